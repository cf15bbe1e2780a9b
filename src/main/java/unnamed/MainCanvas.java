package unnamed;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import game.GameMIDlet;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class MainCanvas extends GameCanvas implements Runnable 
{    
    private static Displayable instance = null;
	private PlayerNameScreen nameScreen = null;// 名字输入
    private boolean running = true;
    private long frameStartTime = 0;
    private long frameElapsed = 0;
    /**
     * 41 ms per frame works out to about 24.4 frames per second (1000 / 41).
     */
    private long frameDelay = 41L;
    private Thread thread = null;
    public static Image screenImage = null;
    public static Graphics screenGraphics = null;
    public static boolean framesPaused = false;
    public Player musicPlayer;
    public boolean soundEnabled = false;
  public boolean trunkOpen = false;
    public static boolean hintsEnabled = false;
    public static Image frameImage = null;
    /**
     * Target for the 128x128 scene; paintInventoryScreen clears it and lets one screen draw into it.
     */
    public static Graphics bufferGraphics = null;
    public static boolean noteWritten = false;
    public static byte diaryReaderGender = 5;
    public static Image cropImage = null;
    public static Image dryFlowerImage = null;
    public static Image leafImage = null;
    private Image backgroundImage = null;
	public static Image playerSheet = null;
    public static Image eatingImage = null;
    public static Image toolImage = null;
    public static Image arrowImage = null;
    public static Image smokeImage = null;
    public static Image plantSmokeImage = null;
    public static Image vImage = null;
    public static Image seasonImage = null;
    private Image shadingTiles = null;
    public static Image buildingImage = null;
    public static Image tilesImage = null;
    public static Image poolImage = null;
    public static Image bedroomImage = null;
	public static Image imgTool = null;
    private Image cupboardImage = null;
    private Image bedBeginImage = null;
    private Image sleepImage = null;
    private Image iconImage = null;
  public static Image fishImage = null;
	public static Image cursorImage = null;
    private boolean resourcesLoaded = false;
    private boolean sceneChanged = false;
    private boolean dragging = false;
	private boolean newPlayer = true;
    private boolean menuOpen = false;
    public static boolean hasBoyRecord;
    public static boolean hasGirlRecord;
    private boolean introPlaying = false;
    private boolean animationDone = false;
    public static boolean hasCar = false;
    private int carX;
    private int carY;
    private ScreenTransition dialog2 = null;
    private SplashScreen gameController = null;
    private RoleSelectScreen roleScreen = null;
    private StatusPanel archive = null;
    private GameCalendar calendar = null;
    private TileMap tileMap = null;
    private PlantStore carList = null;
    private Player2 player = null;
    private WorldMap floorMap = null;
    private Shop menu = null;
    private FurnitureScene map = null;
    private ParcelScreen inventory = null;
    private GarageScreen clock = null;
    private CupboardCanvas animation = null;
    private Walker catchState = null;
    private FurnitureScene sceneHead = null;
    private PlayerSprite cursor = null;
  private int cropCount = 0;
    private Enemy fishHead = null;
  private byte catchCount = 0;
    private byte harvestCount
    = 0;
	private byte mineCounter=0;
    private AnimatedSprite dragTarget = null;
    public static Random random = new Random();
	/**
	 * One bucket per bucketHeight pixels of depth below cameraY. Indexes are clamped to 0..44.
	 */
	private Sprite[] actorSlots = new Sprite[45];
	/**
	 * One bucket per 10 pixels of world depth. Indexes are clamped to 0..44.
	 */
	private Sprite[] backLayers = new Sprite[45];
	private int bucketHeight = 10;
	private byte gameMenuIndex = 0;
    private Random localRandom = null;
    private byte barFill = 0;
    private boolean blocked = false;
    private String message = "";
    private boolean messageShown = false;
    public boolean houseUpgrading = false;
    private boolean blinkOn = false;
    public String[] menuItems = {"\u67e5\u770b\u72b6\u6001", "\u6253\u5f00\u58f0\u97f3", "\u6253\u5f00\u63d0\u793a",
            "\u5b58\u76d8\u9000\u51fa", "\u8fd4\u56de\u6e38\u620f"};
    /**
     * Alternates 1 and 2 across 19 entries.
     * There is one speaker id per entry of dialogTexts. Both arrays hold 19 entries and must stay
     * the same length.
     */
    public byte[] speakers = {1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1};
    public String[] dialogTexts = {"\uff0c\u4f60\u597d\uff0c\u6b22\u8fce\u6765\u5230\u68a6\u5e7b\u5e84\u56ed\u3002",
            "\u4f60\u597d\uff0c\u4f60\u662f\uff1f",
            "\u6211\u662f\u5546\u5e97\u5e97\u5458\u5357\u74dc\u5934\u3002\u6211\u7684\u5546\u5e97\u5c31\u5728\u5e84\u56ed\u7684\u897f\u5357\u3002\u6b22\u8fce\u6765\u6211\u8fd9\u91cc\u8d2d\u7269\u554a\u3002",
            "\u6211\u90fd\u6ca1\u591a\u5c11\u94b1......",
            "\u94b1\u8981\u9760\u4f60\u81ea\u5df1\u6323\uff0c\u4f60\u8fd9\u4e2a\u5c0f\u5c4b\u7684\u5357\u9762\u5c31\u662f\u4f60\u7684\u519c\u7530\u3002\u4f60\u5728\u6211\u7684\u5546\u5e97\u91cc\u4e70\u4e9b\u79cd\u5b50\uff0c\u7528\u9504\u5934\u628a\u5730\u9504\u4e00\u4e0b\u4e4b\u540e\u5c31\u53ef\u4ee5\u628a\u79cd\u5b50\u79cd\u4e0b\u53bb\uff0c\u7136\u540e\u6bcf\u5929\u6d47\u6c34\uff0c\u7b49\u5230\u4f5c\u7269\u957f\u6210\uff0c\u5c31\u53ef\u4ee5\u6536\u5230\u6211\u7684\u5546\u5e97\u91cc\u6765\u6362\u94b1\u4e86\u3002",
            "\u5929\u54ea\uff0c\u8fd9\u4e48\u591a\u5de5\u4f5c\uff0c\u8fd8\u4e0d\u628a\u6211\u7d2f\u6b7b\uff1f",
            "\u7d2f\u4e86\u4f60\u53ef\u4ee5\u56de\u5230\u5c4b\u91cc\u8fd9\u5f20\u5e8a\u4e0a\u7761\u89c9\uff0c\u4f53\u529b\u5c31\u53ef\u4ee5\u6062\u590d\u4e86\u3002\u7761\u89c9\u65f6\uff0c\u65f6\u95f4\u90fd\u4f1a\u8fc7\u53bb\u4e00\u5929\u3002",
            "\u8fd9\u91cc\u5c31\u4e00\u5f20\u5e8a\u4e00\u4e2a\u67dc\u5b50\uff0c\u8fde\u4e2a\u6905\u5b50\u90fd\u6ca1\u6709\u3002",
            "\u7b49\u4f60\u6709\u4e86\u94b1\uff0c\u5c31\u53ef\u4ee5\u4ece\u6211\u90a3\u91cc\u4e70\u81ea\u5df1\u559c\u6b22\u7684\u5bb6\u5177\u4e86\u3002\u770b\u4f60\u602a\u7a77\u7684\uff0c\u9001\u4f60\u4e00\u7ec4\u5de5\u5177\u5427\u3002\u9504\u5934\uff0c\u9524\u5b50\uff0c\u6c34\u58f6\uff0c\u8fd9\u6837\u5c31\u591f\u4e86\u5427\u3002",
            "\u9504\u5934\u662f\u9504\u5730\u7528\u7684\uff0c\u6c34\u58f6\u662f\u6d47\u6c34\u7528\u7684\u5427\u3002\u9524\u5b50\u662f\u5e72\u4ec0\u4e48\u7528\u7684\u5462\uff1f",
            "\u5728\u5e84\u56ed\u7684\u897f\u5317\u89d2\uff0c\u6709\u4e00\u4e2a\u77ff\u5c71\uff0c\u5728\u91cc\u9762\u4f60\u53ef\u4ee5\u7528\u9524\u5b50\u6316\u77ff\u3002\u77ff\u77f3\u662f\u5347\u7ea7\u4f60\u7684\u5de5\u5177\u7684\u5fc5\u9700\u54c1\u3002\u5bf9\u4e86\uff0c\u5347\u7ea7\u5de5\u5177\u4e5f\u5728\u6211\u7684\u5546\u5e97\u8fdb\u884c\u3002\u662f\u8981\u6536\u8d39\u7684\u3002",
            "\u54e6\uff0c\u6211\u660e\u767d\u4e86\uff0c\u4e0d\u8fc7\u600e\u4e48\u4f7f\u7528\u8fd9\u4e9b\u5de5\u5177\u5462\uff1f",
            "\u4f60\u6309*\u53f7\u952e\uff0c\u6253\u5f00\u968f\u8eab\u7684\u5305\u88f9\u3002\u7136\u540e\u9009\u62e9\u5de5\u5177\u518d\u9009\u62e9\u88c5\u5907\uff0c\u5c31\u53ef\u4ee5\u4f7f\u7528\u4e86\u3002\u4ece\u5546\u5e97\u4e70\u6765\u7684\u4e1c\u897f\uff0c\u9664\u4e86\u6c7d\u8f66\u4e4b\u5916\uff0c\u90fd\u80fd\u4ece\u5305\u88f9\u91cc\u9762\u4f7f\u7528\u3002",
            "\u4f60\u8fd8\u5356\u6c7d\u8f66\uff1f",
            "\u54c8\u54c8\uff0c\u8fd8\u5356\u73ab\u7470\u82b1\u548c\u623f\u5b50\u5462\u3002\u6709\u4e86\u66f4\u5927\u7684\u623f\u5b50\uff0c\u5bb6\u91cc\u5c31\u80fd\u6446\u66f4\u591a\u5bb6\u5177\u4e86\u3002",
            "\u6c7d\u8f66\u548c\u5bb6\u5177\u9664\u4e86\u597d\u770b\uff0c\u8fd8\u6709\u522b\u7684\u4f5c\u7528\u5417\uff1f",
            "\u6446\u5bb6\u5177\u80fd\u589e\u52a0\u4f60\u7684\u4f53\u529b\u4e0a\u9650\u3002\u6c7d\u8f66\u9664\u4e86\u8dd1\u5f97\u5feb\u4e4b\u5916\uff0c\u8fd8\u6709\u4e00\u4e2a\u540e\u5907\u7bb1\uff0c\u80fd\u591f\u589e\u52a0\u643a\u5e26\u4e1c\u897f\u7684\u6570\u91cf\u3002",
            "\u771f\u68d2\uff0c\u8fd9\u4e9b\u6211\u90fd\u8981\u3002",
            "\u795d\u4f60\u6210\u529f\u3002\u5bf9\u4e86\uff0c\u6709\u4e9b\u5de5\u4f5c\u9700\u8981\u4e00\u4e2a\u5e2e\u624b\u624d\u80fd\u5b8c\u6210\uff0c\u4f60\u81ea\u5df1\u53bb\u627e\u5427\u3002\u6211\u56de\u5e97\u91cc\u53bb\u5566\u3002"};
    /**
     * The boy's lines 8 to 10 of dialogTexts, which a new girl's lines replace.
     */
    private final String[] boyLines = {dialogTexts[8], dialogTexts[9], dialogTexts[10]};
    /**
     * Each entry is {x, y, variant}, and buildScene adds one tree per entry.
     */
    public int[][] treePositions = {{1192, 61, 1}, {1192, 173, 1}, {1240, 255, 1}, {1258, 335, 1}, {1258, 413, 1}, {1258, 492, 1},
            {1258, 575, 1}, {1258, 798, 1}, {983, 375, 1}, {988, 400, 1}, {1013, 621, 1}, {1000, 748, 1},
            {1015, 878, 1}, {1128, 878, 1}, {826, 415, 1}, {601, 415, 1}, {184, 351, 1}, {443, 333, 1}, {184, 431, 1},
            {375, 479, 1}, {218, 639, 1}, {425, 575, 1}, {218, 639, 1}, {72, 831, 1}, {298, 845, 1}, {443, 15, 1},
            {726, -1, 1}, {377, 143, 1}, {522, 207, 1}, {1258, 798, 1}};
    /**
     * Each entry is {x, y, variant}, and buildScene adds one shrub per entry.
     */
    public int[][] shrubPositions = {{652, 525, 2}, {652, 565, 2}, {652, 609, 2}, {652, 644, 2}, {573, 392, 2}, {932, 519, 2},
            {972, 474, 2}, {972, 520, 2}, {931, 650, 2}, {972, 618, 2}, {972, 664, 2}, {926, 761, 2}, {1038, 841, 2},
            {708, 540, 1}, {872, 608, 1}};
	private byte animState = 1;
	private byte animFrame = 1;
	private int animY = 182;
    private byte blinkFrame = 1;
    private byte messageTimer = 1;
    /**
     * Highest row and column indexes for occupiedGrid in version 2 movement, so that grid needs at
     * least 48 rows and 40 columns.
     */
    public byte maxRow = 47;
    public byte maxCol = 39;
	public Vector itemsList = null;
	public Vector extraList = null;
	/**
	 * These four arrays are parallel, and index i describes one area. The loops take their length
	 * from areaRowStart, so all four must stay the same length.
	 */
	public byte[] areaRowStart = {30,12,32,56,24,24,49,24};
	public byte[] areaColStart = {5,25,25,25,33,63,59,77};
	public byte[] areaRowEnd = {40,18,38,62,34,49,62,58};
	public byte[] areaColEnd = {17,29,29,29,57,71,71,83};
    private int introLine = 0;
    private int textStart = 0;
    private int textEnd = 0;
    public Image logo1Image = null;
    public Image logo2Image = null;
    public static NoteStore dialog = new NoteStore();
    public boolean diaryOpen = false;
    public static int diaryLevel = 0;
    public int diaryMenuIndex = 0;
    public static int noteIndex = 0;
    // Read, write diary, delete, back
    public String[] menuLabels = {"\u9605\u8bfb", "\u5199\u65e5\u8bb0", "\u5220\u9664", "\u8fd4\u56de"}; // menu labels
    public int diaryScroll = 0;
    public int diaryLineCount = -1;
    public static String diaryText = null;
   public int helpTopic = 0;
   public int helpScroll = 0;
   public int helpLevel = 0;
   public int helpWidth = ScreenConfig.screenWidth;
   public int helpHeight = ScreenConfig.screenHeight;
   public Font font = ScreenConfig.font;
   public String[] helpTitles = null;
   public String[][] helpPages = null;
   public int[][] helpLineCounts = null;
   public static boolean helpInitialized = false;

    /**
     * The canvas is created lazily on the first call, and later calls return the same object.
     */
    public static Displayable getInstance()
    {
        if (instance == null)
        {
            instance = new MainCanvas();
        }
        return instance;
    }

    public MainCanvas() 
    {
        // false keeps key events flowing to the key callbacks instead of suppressing them.
        super(false);
        
        // The constructor registers itself, so a canvas built directly also becomes the one
        // getInstance returns.
        instance = this;
        this.setFullScreenMode(true);

        // The thread starts running this canvas's run method as the constructor ends; field
        // initializers have already run by then.
        thread = new Thread(this);
        thread.start();
    }

    private void loadFarmResources()
    {
        // The body runs only once per load: the flag is set at the end and cleared by
        // releaseFarmResources. Any other MenuConfig.magicNumber leaves everything untouched.
        if (MenuConfig.magicNumber == 5665 && !resourcesLoaded)
        {
            // An IOException skips every image after the failing one, but the scene is still set
            // up.
            try
            {
                Thread.yield();
                // The title and intro assets are let go before the farm images are decoded, so
                // both sets never have to fit in the heap together.
                gameController.unloadImages();
                roleScreen.releaseImages();
                playerSheet = null;
                bedroomImage = Image.createImage("/game/res/tiles/bedroom.png");
                cupboardImage = Image.createImage("/game/res/tiles/guizi.png");
                bedBeginImage = Image.createImage("/game/res/tiles/bed_begin.png");
                sleepImage = Image.createImage("/game/res/tiles/sleep.png");
                leafImage = Image.createImage("/game/res/tiles/leafblow.png");
                vImage = Image.createImage("/game/res/tiles/v.png");
                tilesImage = Image.createImage("/game/res/tiles/tiles.png");
                dryFlowerImage = Image.createImage("/game/res/tiles/dryflower.png");
                buildingImage = Image.createImage("/game/res/tiles/building.png");
                poolImage = Image.createImage("/game/res/tiles/pool.png");
                seasonImage = Image.createImage("/game/res/tiles/season.png");
                fishImage = Image.createImage("/game/res/sprite/fish.png");
                cursorImage = Image.createImage("/game/res/sprite/fishfloat.png");
                toolImage = Image.createImage("/game/res/person/t.png");
                arrowImage = Image.createImage("/game/res/tiles/arrow.png");
                smokeImage = Image.createImage("/game/res/person/smoke.png");
                plantSmokeImage = Image.createImage("/game/res/tiles/plantsmoke.png");
                eatingImage = Image.createImage("/game/res/person/eating.png");
                cropImage = Image.createImage("/game/res/tiles/flower.png");
                imgTool = Image.createImage("/game/res/tiles/wallpaper.png");
                shadingTiles = Image.createImage("/game/res/tiles/shading.png");
                if (backgroundImage == null)
                {
                    // 240 x 320 is exactly 15 columns by 20 rows of 16-pixel tiles. An existing
                    // buffer is kept and fully repainted on every load.
                    backgroundImage = Image.createImage(240, 320);
                }
                // Fill the buffer with a 16x16 checkerboard of two shading tiles
                for (int row = 0; row < 20; row++)
                {
                    for (int col = 0; col < 15; col++)
                    {
                        // Cells where row + col is even take the tile at source x 32, and odd
                        // cells take the tile at x 48.
                        if (row % 2 == 0)
                        {
                            if (col % 2 == 0)
                            {
                                backgroundImage.getGraphics().drawRegion(shadingTiles, 32, 0, 16, 16, 0, col * 16, row * 16, 0);
                            }
                            else
                            {
                                backgroundImage.getGraphics().drawRegion(shadingTiles, 48, 0, 16, 16, 0, col * 16, row * 16, 0);
                            }
                        }
                        else if (col % 2 == 0)
                        {
                            backgroundImage.getGraphics().drawRegion(shadingTiles, 48, 0, 16, 16, 0, col * 16, row * 16, 0);
                        }
                        else
                        {
                            backgroundImage.getGraphics().drawRegion(shadingTiles, 32, 0, 16, 16, 0, col * 16, row * 16, 0);
                        }
                    }
                }
                // The tile sheet is only needed to fill the buffer, so its reference is dropped
                // right away.
                shadingTiles = null;
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            setupGame();
            // releaseFarmResources clears map, so setupGame must run first or this
            // dereference fails.
            map.rebuildOccupancy(map.furnitureHead);
            if (!dialog2.active)
            {
                // The chapter is set before begin runs. scrollX and scrollY are assigned
                // afterwards, so these values stand even if begin sets them.
                dialog2.state = 3;
                dialog2.begin();
                dialog2.scrollX = 5334;
                dialog2.scrollY = 2;
                player.posX = 122;
                player.posY = 64;
                player.updateFrame();
                // Move the hero down until it stands on a free cell
                while (map.occupiedGrid[player.labelY / 4][player.centerX / 4] == 1)
                {
                    player.posY += 4;
                    player.updateFrame();
                }
                player.facing = 1;
            }
            // This is set even when an image failed to load, so the load is not tried again until
            // releaseFarmResources runs.
            resourcesLoaded = true;
        }
    }

    /**
     * References are dropped before System.gc() so the collector can reclaim them. The static
     * images read by other classes stay null until loadFarmResources runs again. dryFlowerImage,
     * eatingImage, smokeImage, plantSmokeImage, wallpaperImage, cupboardImage and bedBeginImage
     * stay referenced until the next load replaces them.
     */
    private void releaseFarmResources()
    {
        toolImage = null;
        arrowImage = null;
        playerSheet = null;
        vImage = null;
        tilesImage = null;
        buildingImage = null;
        poolImage = null;
        seasonImage = null;
        fishImage = null;
        cursorImage = null;
        bedroomImage = null;
        shadingTiles = null;
        sleepImage = null;
        leafImage = null;
        cropImage = null;
        backgroundImage = null;
        cursor = null;
        tileMap = null;
        calendar = null;
        carList = null;
        player = null;
        fishHead = null;
        floorMap = null;
        inventory = null;
        clock = null;
        animation = null;
        menu = null;
        map = null;
        System.gc();
        resourcesLoaded = false;
    }

    /**
     * Builds the scene as a singly linked list through next, in this order: head building,
     * optional cursor (the car), shop, one shrub, two structures, 15 listed shrubs, 30 trees, then 8
     * random spawns. Each object gets x and y before updateBounds, so its bounds follow the final
     * position.
     */
    private void buildScene()
    {
        this.sceneHead = new FurnitureScene(buildingImage);
        this.sceneHead.posX = 734;
        this.sceneHead.posY = 524;
        this.sceneHead.updateBounds();
        this.sceneHead.depth = 616;
        Sprite tail;
        // Walk to the end of the linked scene list
        for (tail = this.sceneHead; tail.next != null; tail = tail.next)
        {
        }
        if (cursor != null)
        {
            // The car goes right after the building chain. Its own next link is then overwritten
            // by the shop below, so anything chained after it is cut off.
            tail.next = cursor;
            // x and y are reassigned to themselves; updateBounds still runs, so the bounds match
            // the current position.
            tail.next.posX = cursor.posX;
            tail.next.posY = cursor.posY;
            tail.next.updateBounds();
            tail = tail.next;
        }
        tail.next = new Shop(buildingImage);
        tail.next.posX = 32;
        tail.next.posY = 651;
        tail.next.depth = 738;
        tail.next.updateBounds();
        Sprite current = tail.next;
        current.next = new Structure();
        current.next.posX = 662;
        current.next.posY = 324;
        current.next.depth = 468;
        current.next.variant = 3;
        current.next.updateBounds();
        current = current.next;
        current.next = new HudBanner();
        current.next.posX = 515;
        current.next.posY = 502;
        current.next.depth = 548;
        current.next.updateBounds();
        current = current.next;
        current.next = new HudBanner();
        current.next.variant = 2;
        current.next.posX = 528;
        current.next.posY = 645;
        current.next.depth = 672;
        current.next.updateBounds();
        current = current.next;
        for (int i = 0; i < shrubPositions.length; i++)
        {
            current.next = new Structure();
            current.next.posX = shrubPositions[i][0];
            current.next.posY = shrubPositions[i][1];
            current.next.variant = shrubPositions[i][2];
            // A shrub's depth is its y plus 30; the first entry, at y 525, gets 555.
            current.next.depth = shrubPositions[i][1] + 30;
            current.next.updateBounds();
            current = current.next;
        }
        for (int i = 0; i < treePositions.length; i++)
        {
            current.next = new MenuPanel();
            current.next.posX = treePositions[i][0];
            current.next.posY = treePositions[i][1];
            current.next.variant = treePositions[i][2];
            // A tree's depth is its y plus 66; the first entry, at y 61, gets 127.
            current.next.depth = treePositions[i][1] + 66;
            current.next.updateBounds();
            current = current.next;
        }
        // A fresh generator is created for each build, separate from the shared static random.
        localRandom = new Random();
        for (int i = 0; i < 8; i++)
        {
            spawnFish();
        }
    }

	/**
	 * Builds all game state for a new or resumed session. roleScreen must already exist, because
	 * its theme picks the gender.
	 */
	private void setupGame(){
		archive = new StatusPanel();
		calendar = new GameCalendar();
		calendar.reset();
		tileMap = new TileMap();
		carList = new PlantStore();
		// An existing player is kept; only a missing one is created from the theme.
		if (player == null) {
			player = new Player2((byte) (roleScreen.theme));
		}
		if (hasCar) {
			cursor = new PlayerSprite();
			cursor.posX = carX;
			cursor.posY = carY;
		}
		if (!resourcesLoaded) {
			// Theme 0 sets gender 0 and sprite b.png; any other theme sets gender 1 and g.png. If
			// loading fails, playerSheet keeps its previous value.
			if (roleScreen.theme == 0) {
				player.gender = 0;
				try {
					playerSheet = Image.createImage("/game/res/person/b.png");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				player.gender = 1;
				try {
					playerSheet = Image.createImage("/game/res/person/g.png");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			player.spriteSheet = playerSheet;
		}
		player.reset();
		fishHead = new Enemy();
		player.fishingFloat = (catchState = new Walker());
		floorMap = new WorldMap();
		inventory = new ParcelScreen();
		clock = new GarageScreen();
		animation = new CupboardCanvas();
		menu = new Shop();
		map = new FurnitureScene();
		map.clearFurnitureList();
		// Must follow the creation of map and the other scenes, since the chain links their
		// objects.
		buildScene();
		MenuConfig.magicNumber = 5334;
		MenuConfig.version = 2;
		if (introPlaying) {
			try {
				iconImage = Image.createImage("/game/res/tiles/pumpkin.png");
			} catch (Exception ex) {
				// Nothing to do
			}
		}
		// Runs before the flower loop below, because reloadGameState is what loads Flower.flowers.
		reloadGameState();
		for (int i = 0; i < Flower.flowers.size(); i++) {
			// Flower positions are in pixels and tiles are 16 pixels wide, so x 100 maps to column
			// 6. The positions must lie inside tileMap.tiles, which is indexed [row][column].
			final int x = ((Flower) Flower.flowers.elementAt(i)).x / 16;
			final int y = ((Flower) Flower.flowers.elementAt(i)).y / 16;
			tileMap.tiles[y][x] = 29;
		}
		this.textStart = 0;
		this.dialogTexts[this.textStart] = String.valueOf(new StringBuffer(String.valueOf(this.player.name))
				.append("，你好，欢迎来到梦幻庄园。"));
		// Starter items are given only when no record exists for the player's gender. The gender 1
		// branch also replaces dialog lines 8 to 10, and the gender 0 branch puts the boy's back.
		if (!hasBoyRecord && player.gender == 0) {
			System.arraycopy(boyLines, 0, this.dialogTexts, 8, 3);
			final CarItem item1;
			(item1 = new CarItem()).name = "锤子";
			item1.kind = 4;
			item1.category = 1;
			item1.price = 50;
			item1.grade = 1;
			item1.count = 1;
			this.inventory.addItemCopy(item1);

			final CarItem item2;
			(item2 = new CarItem()).name = "锄头";
			item2.kind = 1;
			item2.category = 1;
			item2.price = 50;
			item2.grade = 1;
			item2.count = 1;
			this.inventory.addItemCopy(item2);

			final CarItem item3;
			(item3 = new CarItem()).name = "水壶";
			item3.kind = 2;
			item3.category = 1;
			item3.price = 50;
			item3.grade = 1;
			item3.count = 1;
			this.inventory.addItemCopy(item3);

			final CarItem item4;
			(item4 = new CarItem()).kind = 59;
			item4.category = 3;
			item4.count = 1;
			item4.name = "金镜台";
			this.inventory.addItemCopy(item4);

			final CarItem item5;
			(item5 = new CarItem()).kind = 57;
			item5.category = 3;
			item5.count = 1;
			item5.name = "蓝柜子";
			this.inventory.addItemCopy(item5);
		} else if (!hasGirlRecord && player.gender == 1) {
			this.dialogTexts[8] = "等你有了钱，就可以从我那里买自己喜欢的家具了。看你怪可怜的，我行个善，送你一组工具吧。锄头，鱼竿，水壶，恩，这样就够了吧。";
			this.dialogTexts[9] = "锄头是锄地用的，水壶是浇水用的吧。鱼竿是干什么用的呢？";
			this.dialogTexts[10] = "在庄园北面，有一个鱼塘，在那里你可以用鱼竿钓鱼。钓到的鱼可以用来补充体力。";

			final CarItem item1;
			(item1 = new CarItem()).name = "锄头";
			item1.kind = 1;
			item1.category = 1;
			item1.price = 50;
			item1.grade = 1;
			item1.count = 1;
			this.inventory.addItemCopy(item1);

			final CarItem item2;
			(item2 = new CarItem()).name = "水壶";
			item2.kind = 2;
			item2.category = 1;
			item2.price = 50;
			item2.grade = 1;
			item2.count = 1;
			this.inventory.addItemCopy(item2);

			final CarItem item3;
			(item3 = new CarItem()).name = "鱼竿";
			item3.kind = 3;
			item3.category = 1;
			item3.price = 50;
			item3.grade = 1;
			item3.count = 1;
			this.inventory.addItemCopy(item3);

			final CarItem item4;
			(item4 = new CarItem()).kind = 59;
			item4.category = 3;
			item4.count = 1;
			item4.name = "金镜台";
			this.inventory.addItemCopy(item4);

			final CarItem item5;
			(item5 = new CarItem()).kind = 57;
			item5.category = 3;
			item5.count = 1;
			item5.name = "蓝柜子";
			this.inventory.addItemCopy(item5);
		}
		introLine = 0;
		textStart = 0;
		textEnd = 0;
	}
	
	/**
	 * A non-empty saved name clears newPlayer, which makes reloadGameState load the save.
	 */
	private void updateNameFlag() {
		this.player.load();
		if (this.player.name.length() > 0){
			this.newPlayer = false;
		}
	}
	
	private void reloadGameState() {
		// Lists and counters are cleared before loading, so a reload rebuilds them instead of
		// appending to stale data.
		this.carList.head = null;
		this.calendar.reset();
		this.player.reset();
		this.map.furnitureHead = null;
		Flower.flowers.removeAllElements();
		if (!this.newPlayer) {
			this.player.load();
		}
		if (this.player.gender == 0) {
			try {
				playerSheet = Image.createImage("/game/res/person/b.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				playerSheet = Image.createImage("/game/res/person/g.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		this.player.spriteSheet = playerSheet;
		this.inventory.loadRecords(this.player);
		this.clock.loadCars();
		this.animation.loadGame(this.player);
		// Zeroed first so map.loadGame computes a fresh total. That total is added to maxLife once
		// per reload, after player.reset.
		FurnitureScene.totalFurnitureSize = 0;
		this.map.loadGame();
		this.player.maxLife+=FurnitureScene.totalFurnitureSize;
		Flower.loadFlowers();
		this.cropCount = this.carList.loadPlants();
		this.carList.loadPlants();
		this.updateFieldMap();
		this.calendar.load();
		this.player.updateFrame();
		if (diaryReaderGender != this.player.gender) {
			if (noteWritten) {
				this.blinkOn = true;
			}
		}
		this.resourcesLoaded = false;
	}
	
	private void bucketRoomItems() {
		AnimatedSprite furnitureHead;
		if ((furnitureHead = this.map.furnitureHead) != null) {
			furnitureHead.updateFrame();
			int slot;
			// Ten pixels per bucket: depthY 137 goes to slot 13, and depthY 600 is clamped to 44.
			// Java division truncates toward zero, so depthY -5 gives slot 0 and -15 gives -1,
			// which is then clamped.
			if ((slot = furnitureHead.depth / 10) < 0) {
				slot = 0;
			}
			if (slot > 44) {
				slot = 44;
			}
			// Items are appended at the tail, so items sharing a bucket keep their furniture-list
			// order. This method only appends and never empties backLayers.
			if (this.backLayers[slot] != null) {
				Sprite sprite;
				for (sprite = this.backLayers[slot]; sprite.nextInBucket != null; sprite = sprite.nextInBucket) {
					;
				}
				// Furniture joins a bucket only when its flag (1 to 4) matches a room the map has.
				// In every case its nextInBucket is reset, so stale links are not carried over.
				if ((this.map.hasFurnitureRoomOne && furnitureHead.flag == 1)) {
					sprite.nextInBucket = furnitureHead;
				} else if (this.map.hasFurnitureRoomTwo && furnitureHead.flag == 2) {
					sprite.nextInBucket = furnitureHead;
				} else if ((this.map.hasFurnitureRoomThree && furnitureHead.flag == 3)) {
					sprite.nextInBucket = furnitureHead;
				} else if (this.map.hasFurnitureRoomFour && furnitureHead.flag == 4) {
					sprite.nextInBucket = furnitureHead;
				}
				furnitureHead.nextInBucket = null;
			} else {
				if ((this.map.hasFurnitureRoomOne && furnitureHead.flag == 1)) {
					this.backLayers[slot] = furnitureHead;
				} else if (this.map.hasFurnitureRoomTwo && furnitureHead.flag == 2) {
					this.backLayers[slot] = furnitureHead;
				} else if ((this.map.hasFurnitureRoomThree && furnitureHead.flag == 3)) {
					this.backLayers[slot] = furnitureHead;
				} else if (this.map.hasFurnitureRoomFour && furnitureHead.flag == 4) {
					this.backLayers[slot] = furnitureHead;
				}
				furnitureHead.nextInBucket = null;
			}
			while (furnitureHead.next != null) {
				furnitureHead = furnitureHead.next;
				furnitureHead.updateFrame();
				if ((slot = furnitureHead.depth / 10) < 0) {
					slot = 0;
				}
				if (slot > 44) {
					slot = 44;
				}
				if (this.backLayers[slot] == null) {
					if ((this.map.hasFurnitureRoomOne && furnitureHead.flag == 1)) {
						this.backLayers[slot] = furnitureHead;
					} else if (this.map.hasFurnitureRoomTwo && furnitureHead.flag == 2) {
						this.backLayers[slot] = furnitureHead;
					} else if ((this.map.hasFurnitureRoomThree && furnitureHead.flag == 3)) {
						this.backLayers[slot] = furnitureHead;
					} else if (this.map.hasFurnitureRoomFour && furnitureHead.flag == 4) {
						this.backLayers[slot] = furnitureHead;
					}
					furnitureHead.nextInBucket = null;
				} else {
					Sprite sprite;
					for (sprite = this.backLayers[slot]; sprite.nextInBucket != null; sprite = sprite.nextInBucket) {
						;
					}
					if ((this.map.hasFurnitureRoomOne && furnitureHead.flag == 1)) {
						sprite.nextInBucket = furnitureHead;
					} else if (this.map.hasFurnitureRoomTwo && furnitureHead.flag == 2) {
						sprite.nextInBucket = furnitureHead;
					} else if ((this.map.hasFurnitureRoomThree && furnitureHead.flag == 3)) {
						sprite.nextInBucket = furnitureHead;
					} else if (this.map.hasFurnitureRoomFour && furnitureHead.flag == 4) {
						sprite.nextInBucket = furnitureHead;
					}
					furnitureHead.nextInBucket = null;
				}
			}
		}
		// The player goes in after all furniture, so in a shared bucket it comes last in the list.
		this.player.updateFrame();
		int playerSlot;
		if ((playerSlot = this.player.labelY / 10) < 0) {
			playerSlot = 0;
		}
		if (playerSlot > 44) {
			playerSlot = 44;
		}
		if (this.backLayers[playerSlot] == null) {
			this.backLayers[playerSlot] = this.player;
			this.player.nextInBucket = null;
		} else {
			Sprite tail;
			for (tail = this.backLayers[playerSlot]; tail.nextInBucket != null; tail = tail.nextInBucket) {
				;
			}
			tail.nextInBucket = this.player;
			this.player.nextInBucket = null;
		}
	}
	
	
	private void bucketVisibleItems() {
		ScreenConfig.screenWidth = 240;
		ScreenConfig.screenHeight = 320;
		Sprite sprite;
		// backupCursor must be non-null; it is dereferenced before any check.
		for (sprite = this.sceneHead; sprite.next != null; sprite = sprite.next) {
			// Only sprites within 30 pixels of the camera rectangle are bucketed. The horizontal
			// test is strict, while the vertical test includes its edges.
			if (sprite.posX + sprite.width + 30 > this.tileMap.cameraX
					&& sprite.posX < this.tileMap.cameraX + ScreenConfig.screenWidth + 30) {
				if (sprite.posY + sprite.height + 30 >= this.tileMap.cameraY
						&& sprite.posY <= this.tileMap.cameraY + ScreenConfig.screenHeight + 30) {

					int slot;
					// Depth is taken relative to the camera, so slots follow screen rows rather
					// than world rows.
					if ((slot = (sprite.depth - this.tileMap.cameraY) / this.bucketHeight) < 0) {
						slot = 0;
					}
					if (slot > 44) {
						slot = 44;
					}
					if (this.actorSlots[slot] == null) {
						this.actorSlots[slot] = sprite;
						this.actorSlots[slot].nextInBucket = null;
					} else {
						Sprite tail;
						for (tail = this.actorSlots[slot]; tail.nextInBucket != null; tail = tail.nextInBucket) {
							;
						}
						tail.nextInBucket = sprite;
						sprite.nextInBucket = null;
					}
				}
			}
		}
		// the last element of the chain is not visited by the loop above
		if (((sprite.posX + sprite.width + 30 > this.tileMap.cameraX
				&& sprite.posX < this.tileMap.cameraX + ScreenConfig.screenWidth + 30)
				&& sprite.posY + sprite.height + 30 >= this.tileMap.cameraY)
				&& sprite.posY <= this.tileMap.cameraY + ScreenConfig.screenHeight + 30) {
			int slot;
			if ((slot = (sprite.depth - this.tileMap.cameraY) / this.bucketHeight) < 0) {
				slot = 0;
			}
			if (slot > 44) {
				slot = 44;
			}
			if (this.actorSlots[slot] == null) {
				this.actorSlots[slot] = sprite;
				this.actorSlots[slot].nextInBucket = null;
			} else {
				Sprite tail;
				for (tail = this.actorSlots[slot]; tail.nextInBucket != null; tail = tail.nextInBucket) {
					;
				}
				tail.nextInBucket = sprite;
				sprite.nextInBucket = null;
			}
		}
		int playerSlot;
		// The player is bucketed even when outside the visible area. Example: labelY 250 with
		// cameraY 100 and bucketHeight 10 gives slot 15.
		if ((playerSlot = (this.player.labelY - this.tileMap.cameraY) / this.bucketHeight) < 0) {
			playerSlot = 0;
		}
		if (playerSlot > 44) {
			playerSlot = 44;
		}
		if (this.actorSlots[playerSlot] == null) {
			this.actorSlots[playerSlot] = this.player;
			this.player.nextInBucket = null;
			return;
		}
		Sprite next;
		for (next = this.actorSlots[playerSlot]; next.nextInBucket != null; next = next.nextInBucket) {
			;
		}
		next.nextInBucket = this.player;
		this.player.nextInBucket = null;
	}
	
	private void spawnFish() {
		// The first call only creates the head with its defaults. Later calls append a new Enemy
		// at the tail and randomise it, which needs localRandom to be set.
		if (this.fishHead == null) {
			this.fishHead = new Enemy();
			return;
		}
		Enemy next;
		for (next = this.fishHead; next.next != null; next = next.next) {
			;
		}
		next.next = new Enemy();
		// nextInt() % 7 lies in -6..6, so the absolute value gives a state of 0..6.
		next.next.state = Math.abs(localRandom.nextInt() % 7);
		int speed;
		if ((speed = localRandom.nextInt() % 1) == 0) {
			speed = 1;
		}
		next.next.speedX = speed;
		if ((speed = localRandom.nextInt() % 1) == 0) {
			speed = 1;
		}
		next.next.speedY = speed;

	}
	
	/**
	 * Appends at the tail of the crop list and links prevCrop back to the old tail. The head's
	 * prevCrop is not set here. cropCount counts every spawn.
	 */
	private void spawnItem(final int kind, final int x, final int y) {
		if (this.carList.head != null) {
			Crop nextCrop;
			for (nextCrop = this.carList.head; nextCrop.nextCrop != null; nextCrop = nextCrop.nextCrop) {
				;
			}
			(nextCrop.nextCrop = new Crop(kind)).prevCrop = nextCrop;
			nextCrop.nextCrop.posX = x;
			nextCrop.nextCrop.posY = y;
		} else {
			(this.carList.head = new Crop(kind)).posX = x;
			this.carList.head.posY = y;
		}
		++this.cropCount;
	}
	
	private void paintTitle(final Graphics graphics) {
		// While dialog2 is inactive, both the screen and the buffer are cleared first.
		if (!this.dialog2.active) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			MainCanvas.bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		MainCanvas.bufferGraphics.setClip(0, 0, 240, 320);
		if (this.gameController != null && this.gameController.loaded) {
			this.gameController.render(MainCanvas.bufferGraphics);
		}
		// The 240x320 buffer is centred: on a 360x640 screen it is drawn at (60, 160).
		graphics.drawImage(frameImage, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160, 0);
		this.dialog2.renderOffset(graphics, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);
	}
	
	private void paintPumpkinAnim(final Graphics graphics) {
		// The sprite starts 40 pixels right of the clip centre. iconImage is loaded in setupGame
		// only when introPlaying is set.
		final int left = graphics.getClipWidth() / 2 + 40;
		switch (animState) {
		case 1: {
			graphics.drawRegion(iconImage, 0, 0, 28, 23, 0, left, this.animY, 0);
			// animFrame % 2 + 1 flips between 1 and 2 on each call, alternating the lower part of
			// the sprite.
			if (this.animFrame == 1) {
				graphics.drawRegion(this.iconImage, 5, 23, 17, 9, 0, left + 5, this.animY + 23, 0);
			} else {
				graphics.drawRegion(this.iconImage, 56, 0, 17, 9, 0, left + 5, this.animY + 23, 0);
			}
			--this.animY;
			// State 1 rises 1 pixel per call and stops at 128. It then marks the animation done,
			// draws the dialog panel, and stops flipping frames.
			if (this.animY < 128) {
				this.animY = 128;
				this.animationDone = true;
				this.drawDialogPanel(graphics, this.speakers[this.introLine]);
			}
			if (this.animY != 128) {
				this.animFrame = (byte) (this.animFrame % 2 + 1);
				return;
			}
			break;
		}
		case 2: {
			graphics.drawRegion(this.iconImage, 28, 0, 28, 23, 0, left, this.animY, 0);
			if (this.animFrame == 1) {
				graphics.drawRegion(this.iconImage, 33, 23, 17, 9, 0, left + 5, this.animY + 23, 0);
			} else {
				graphics.drawRegion(this.iconImage, 56, 9, 17, 9, 0, left + 5, this.animY + 23, 0);
			}
			++this.animY;
			this.animFrame = (byte) (this.animFrame % 2 + 1);
			// State 2 sinks 1 pixel per call. Once past 184 it clears introPlaying and returns to state
			// 1.
			if (this.animY > 184) {
				this.introPlaying = false;
				this.animState = 1;
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void paintGameMenu(final Graphics graphics) {
		final int lineHeight = ScreenConfig.fontHeight;
		// Example: 5 items with fontHeight 16 gives 80 + 15 + 1 = 96 pixels. The box sits on the
		// bottom edge of the clip.
		final int boxHeight = ScreenConfig.fontHeight * this.menuItems.length + this.menuItems.length * 3 + 1;
		final int boxWidth = ScreenConfig.font.stringWidth("卖出商品") + 32;
		int top = graphics.getClipHeight() - boxHeight;
		graphics.setColor(16777215);
		graphics.fillRect(3, top + 1, boxWidth - 2, boxHeight - 2);
		graphics.setColor(12377);
		graphics.drawRect(2, top, boxWidth, boxHeight);
		graphics.setColor(7918591);
		graphics.drawRoundRect(3, top + 1, boxWidth - 2, boxHeight - 2, 2, 2);
		graphics.setColor(3447499);
		graphics.drawRect(4, top + 2, boxWidth - 4, boxHeight - 4);
		graphics.setColor(1532303);
		graphics.drawRect(5, top + 3, boxWidth - 6, boxHeight - 6);
		// Single pixels beside each corner give the frame a dotted edge.
		graphics.fillRect(5, top + 1, 1, 1);
		graphics.fillRect(7, top + 1, 1, 1);
		graphics.fillRect(9, top + 1, 1, 1);
		graphics.fillRect(3, top + 3, 1, 1);
		graphics.fillRect(3, top + 5, 1, 1);
		graphics.fillRect(3, top + 7, 1, 1);
		graphics.fillRect(2 + boxWidth - 3, top + 1, 1, 1);
		graphics.fillRect(2 + boxWidth - 5, top + 1, 1, 1);
		graphics.fillRect(2 + boxWidth - 7, top + 1, 1, 1);
		graphics.fillRect(2 + boxWidth - 1, top + 3, 1, 1);
		graphics.fillRect(2 + boxWidth - 1, top + 5, 1, 1);
		graphics.fillRect(2 + boxWidth - 1, top + 7, 1, 1);
		graphics.fillRect(3, top + boxHeight - 3, 1, 1);
		graphics.fillRect(3, top + boxHeight - 5, 1, 1);
		graphics.fillRect(3, top + boxHeight - 7, 1, 1);
		graphics.fillRect(5, top + boxHeight - 1, 1, 1);
		graphics.fillRect(7, top + boxHeight - 1, 1, 1);
		graphics.fillRect(9, top + boxHeight - 1, 1, 1);
		graphics.fillRect(2 + boxWidth - 1, top + boxHeight - 3, 1, 1);
		graphics.fillRect(2 + boxWidth - 1, top + boxHeight - 5, 1, 1);
		graphics.fillRect(2 + boxWidth - 1, top + boxHeight - 7, 1, 1);
		graphics.fillRect(2 + boxWidth - 3, top + boxHeight - 1, 1, 1);
		graphics.fillRect(2 + boxWidth - 5, top + boxHeight - 1, 1, 1);
		graphics.fillRect(2 + boxWidth - 7, top + boxHeight - 1, 1, 1);
		++top;
		graphics.setColor(7918591);
		// The highlight steps lineHeight + 2 per row, the same step as the text rows below.
		graphics.fillRect(3, top + 5 + (lineHeight + 2) * this.gameMenuIndex, boxWidth - 1, lineHeight - 2);
		graphics.setColor(1532303);
		graphics.drawLine(5, top + 3 + (lineHeight + 2) * this.gameMenuIndex, 2 + boxWidth + 1 - 6 + 1,
				top + 3 + (lineHeight + 2) * this.gameMenuIndex);
		graphics.drawLine(5, top + 3 + lineHeight + 2 + (lineHeight + 2) * this.gameMenuIndex,
				2 + boxWidth + 1 - 6 + 1,
				top + 3 + lineHeight + 2 + (lineHeight + 2) * this.gameMenuIndex);
		graphics.setColor(3447499);
		graphics.drawLine(2, top + 4 + (lineHeight + 2) * this.gameMenuIndex, 2 + boxWidth + 1 - 2,
				top + 4 + (lineHeight + 2) * this.gameMenuIndex);
		graphics.drawLine(3, top + 4 + lineHeight + (lineHeight + 2) * this.gameMenuIndex,
				2 + boxWidth + 1 - 2 + 1,
				top + 4 + lineHeight + (lineHeight + 2) * this.gameMenuIndex);
		graphics.setColor(12250111);
		graphics.drawLine(4, top + 5 + (lineHeight + 2) * this.gameMenuIndex, 2 + boxWidth + 1 - 4 + 1,
				top + 5 + (lineHeight + 2) * this.gameMenuIndex);
		graphics.drawLine(4, top + 5 + lineHeight - 2 + (lineHeight + 2) * this.gameMenuIndex,
				2 + boxWidth + 1 - 4 + 1,
				top + 5 + lineHeight - 2 + (lineHeight + 2) * this.gameMenuIndex);
		// Labels are set from the current sound, hint and version state on every paint, so they
		// always match the toggles.
		if (this.soundEnabled) {
			this.menuItems[1] = "关闭声音";
		} else {
			this.menuItems[1] = "打开声音";
		}
		if (MainCanvas.hintsEnabled) {
			this.menuItems[2] = "关闭提示";
		} else {
			this.menuItems[2] = "打开提示";
		}
		if (MenuConfig.version == 4) {
			this.menuItems[4] = "回到地面";
		} else {
			this.menuItems[4] = "返回游戏";
		}

		--top;
		for (int i = 0; i < this.menuItems.length; ++i) {
			graphics.setColor(8566483);
			if (i == this.gameMenuIndex) {
				graphics.setColor(16777215);
			}
			// Anchor 17 is HCENTER | TOP.
			graphics.drawString(this.menuItems[i], 2 + boxWidth / 2, i * 2 + 5 + top + i * ScreenConfig.fontHeight, 17);
		}
	}
	
	private void paintRoleSelect(final Graphics graphics) {
		if (!this.dialog2.active) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			MainCanvas.bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		MainCanvas.bufferGraphics.setClip(0, 0, 240, 320);
		if (this.roleScreen != null && this.roleScreen.imagesLoaded) {
			this.roleScreen.paint(MainCanvas.bufferGraphics);
		}
		graphics.drawImage(frameImage, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160, 0);
		this.dialog2.renderOffset(graphics, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);
	}
	
	private void paintLoading(final Graphics graphics) {
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		graphics.setColor(255, 255, 255);
		// Anchor 33 is HCENTER | BOTTOM.
		graphics.drawString("读取中,请稍候...", this.getWidth() / 2, this.getHeight() / 2, 33);
		this.dialog2.renderOffset(graphics, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);
		// Requests another paint, so this screen keeps redrawing for as long as it is the one
		// being painted.
		this.repaint();
	}

    private void drawMessageBox(Graphics graphics) {
        int fontHeight = ScreenConfig.fontHeight;
        int boxHeight = fontHeight + 8;

        // Three nested fills, 116, 114 and 112 wide, form a two-pixel frame. The box is centred on
        // screenWidth/screenHeight, so it follows whatever viewport the current scene set. For
        // example, fontHeight 12 gives a 20 px box with a 16 px white interior. The message is not
        // wrapped or clipped.
        graphics.setColor(18, 88, 160);
        graphics.fillRect(ScreenConfig.screenWidth / 2 - 58, ScreenConfig.screenHeight / 2 - boxHeight / 2, 116, boxHeight);

        graphics.setColor(151, 226, 255);
        graphics.fillRect(ScreenConfig.screenWidth / 2 - 58 + 1, ScreenConfig.screenHeight / 2 - boxHeight / 2 + 1, 114, boxHeight - 2);

        graphics.setColor(255, 255, 255);
        graphics.fillRect(ScreenConfig.screenWidth / 2 - 58 + 2, ScreenConfig.screenHeight / 2 - boxHeight / 2 + 2, 112, boxHeight - 4);

        graphics.setColor(0, 0, 0);
        int stringWidth = ScreenConfig.font.stringWidth(this.message);
        graphics.drawString(this.message, ScreenConfig.screenWidth / 2 - stringWidth / 2, ScreenConfig.screenHeight / 2 - fontHeight / 2, 0);
    }

    private void drawDialogPanel(Graphics graphics, byte speaker) {
        try {
            int boxTop = 68;
            // Mode 2 places the 59 px panel 30 px lower. In mode 1 the arrow sticks out of the
            // bottom edge; in mode 2 it sticks out of the top.
            if (speaker == 2) {
                boxTop = 98;
            }

            int rightEdge = ScreenConfig.screenWidth - 10;
            graphics.setColor(46335);
            graphics.fillRoundRect(3, boxTop, ScreenConfig.screenWidth - 6, 59, 3, 3);

            graphics.setColor(16777215);
            graphics.fillRoundRect(5, boxTop + 2, ScreenConfig.screenWidth - 6 - 4, 55, 2, 2);

            graphics.setColor(46335);
            graphics.drawRect(6, boxTop + 3, ScreenConfig.screenWidth - 6 - 7, 52);

            if (speaker == 1) {
                graphics.drawRegion(iconImage, 57, 18, 8, 10, 0, rightEdge - 29, boxTop + 59 - 4, 24);
            } else if (speaker == 2) {
                graphics.drawRegion(iconImage, 65, 18, 8, 10, 0, rightEdge - 29, boxTop - 6, 24);
            }

            graphics.setColor(0);
            if (speaker == 2) {
                drawTextFrom(graphics, this.dialogTexts[this.introLine], 10, boxTop + 5, rightEdge - 3 - 4, 0, 2);
                // blinkFrame is shared with the marker blink in drawRoomScene. Here it runs 2..20,
                // the indicator shows from 11 to 20, and then the counter returns to 1.
                this.blinkFrame = (byte)(this.blinkFrame + 1);
                if (this.blinkFrame > 10) {
                    graphics.drawRegion(iconImage, 57, 28, 5, 3, 0, rightEdge - 10, boxTop + 59 - 8, 0);
                }

                if (this.blinkFrame > 19) {
                    this.blinkFrame = 1;
                    return;
                }
                return;
            }

            if (speaker != 1) {
                return;
            }

            drawTextFrom(graphics, this.dialogTexts[this.introLine], 10, boxTop + 5, rightEdge - 3 - 4, 0, 2);
            this.blinkFrame = (byte)(this.blinkFrame + 1);
            if (this.blinkFrame > 10) {
                graphics.drawRegion(iconImage, 57, 28, 5, 3, 0, rightEdge - 10, boxTop + 59 - 8, 0);
            }

            if (this.blinkFrame <= 19) {
                return;
            }

            this.blinkFrame = 1;
            return;
        } catch (Exception ignored) {
            return;
        }
    }

    private void drawStatusBar(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        String dateText = new StringBuffer(String.valueOf(calendar.year)).append("年").append(String.valueOf(calendar.month)).append("月").append(String.valueOf(calendar.day)).append("日").toString();

        graphics.setColor(16777215);
        graphics.drawString(dateText, 3, 3, 0);

        // Anchor 24 is TOP|RIGHT, so the coin count ends at x 237.
        graphics.drawString(String.valueOf(player.coins), 237, 3, 24);
        if (this.messageShown) {
            this.messageTimer = (byte)(this.messageTimer + 1);
            int bannerHeight = ScreenConfig.fontHeight + 3;
            int boxHeight = ScreenConfig.fontHeight + 8;
            // The banner is stringWidth + 14 wide and is centred on the canvas 28 px above the
            // middle. For example, a 60 px message gives a 74 px banner.
            int bannerWidth = ScreenConfig.font.stringWidth(this.message) + 14;
            graphics.setColor(7918591);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - bannerWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 - 28, bannerWidth - 1, bannerHeight - 2);
            graphics.setColor(3447499);
            graphics.drawRect(ScreenConfig.canvasWidth / 2 - bannerWidth / 2, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 4 - 28, bannerWidth, bannerHeight);
            graphics.setColor(12250111);
            graphics.drawLine(ScreenConfig.canvasWidth / 2 - bannerWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 - 28,
                    ScreenConfig.canvasWidth / 2 + bannerWidth / 2 + 1 - 2, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 - 28);
            graphics.drawLine(ScreenConfig.canvasWidth / 2 - bannerWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 + bannerHeight - 2 - 28,
                    ScreenConfig.canvasWidth / 2 + bannerWidth / 2 + 1 - 2, ScreenConfig.canvasHeight / 2 - boxHeight / 2 + 5 + bannerHeight - 2 - 28);
            graphics.setColor(16777215);
            graphics.drawString(this.message, ScreenConfig.canvasWidth / 2, ScreenConfig.canvasHeight / 2 - bannerHeight / 2 + 2 - 28, 17);
            // messageTimer starts at 1 and rises once per drawn frame, so the banner stays up for 49
            // frames before it hides and the counter resets.
            if (this.messageTimer == 50) {
                this.messageShown = false;
                this.messageTimer = 1;
            }
        }
    }

    private void drawMapScene(Graphics graphics) {
        // The clamps apply only while no dialog is open, with map bounds 0..1312 by 0..960. In
        // stage 5 the cursor is moved 8 px in the same inward direction as each clamp.
        if (!this.dialog2.active) {
            if (player.posX < 0) {
                player.posX = 0;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posX += 8;
                }
            }

            if (player.posY < 0) {
                player.posY = 0;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posY += 8;
                }
            }

            if (player.posX > 1312) {
                player.posX = 1312;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posX -= 8;
                }
            }

            if (player.posY > 960) {
                player.posY = 960;
                player.updateFrame();
                if (Player2.stage == 5) {
                    cursor.posY -= 8;
                }
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        }

        // Other scenes change these shared sizes, so the map scene resets them each frame before
        // the camera and message box read them.
        ScreenConfig.screenWidth = 240;
        ScreenConfig.screenHeight = 320;

        if (tileMap.followPlayer) {
            // This centres the 240x320 view on the followed sprite, shifted by 8. For example,
            // posX 400 gives cameraX 400 - 120 + 8 = 288.
            tileMap.cameraX = player.posX - ScreenConfig.screenWidth / 2 + 8;
            tileMap.cameraY = player.posY - ScreenConfig.screenHeight / 2 + 8;
        } else if (!tileMap.followPlayer) {
            tileMap.cameraX = catchState.posX - ScreenConfig.screenWidth / 2 + 8;
            tileMap.cameraY = catchState.posY - ScreenConfig.screenHeight / 2 + 8;
            // cameraLocked is cleared on every frame in which the camera follows catchState.
            TileMap.cameraLocked = false;
        }

        bufferGraphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        bufferGraphics.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        tileMap.draw(bufferGraphics, player);
        bufferGraphics.setColor(0, 0, 255);

        if (player.posY < 350) {
            int anyCaught = 0;

            Enemy cur = fishHead;
            // This assumes fishHead is never null. The loop stops on the last node, which is
            // drawn after the loop.
            while (cur.next != null) {
                cur.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                if (cur.caught) {
                    anyCaught = 1;
                }

                cur = cur.next;
                if (anyCaught != 0) {
                    // Once one enemy is found caught, every later node's caught flag is cleared,
                    // so at most the first caught enemy keeps it. Walker stays hooked while any
                    // enemy is caught.
                    cur.caught = false;
                }
            }

            cur.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
            if (anyCaught != 0) {
                Walker.hooked = true;
            } else {
                Walker.hooked = false;
            }
        }

        if (catchState.visible) {
            if (player.animFrame == 3) {
                catchState.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY, tileMap);
            }
        }

        if (player.posY > 608) {
            if (carList.head != null) {
                Crop crop;
                // The loop stops at the last crop, which is grown and then drawn after it without
                // the view test. grow() runs for every crop on each frame this area is shown,
                // whether the crop is visible or not.
                for (crop = carList.head; crop.nextCrop != null; crop = crop.nextCrop) {
                    // This culls crops outside the view, with a 16 px allowance to the left and
                    // above.
                    if (crop.posX > tileMap.cameraX - 16 && crop.posX < tileMap.cameraX + ScreenConfig.screenWidth
                            && crop.posY > tileMap.cameraY - 16 && crop.posY < tileMap.cameraY + ScreenConfig.screenHeight) {
                        crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                    }

                    crop.grow();
                }

                crop.grow();
                crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
            }
            drawTargetTiles(bufferGraphics);
        }

        for(int idx = 0; idx < Flower.flowers.size(); ++idx) {
            ((Flower) Flower.flowers.elementAt(idx)).draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
        }

        for (int idx = 0; idx < 45; idx++) {
            if (actorSlots[idx] != null) {
                while (actorSlots[idx].nextInBucket != null) {
                    actorSlots[idx].draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                    // This advances the slot itself, so after drawing, the slot holds only its
                    // list's tail. The lists must be rebuilt before the next frame, or the earlier
                    // sprites are not drawn again.
                    actorSlots[idx] = actorSlots[idx].nextInBucket;
                }

                actorSlots[idx].draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
            }
        }

        // Crops below the player's feet are drawn again so they overlap the player
        if (player.posY > 648 && Player2.stage != 5) {
            if (carList.head != null) {
                Crop crop;
                for (crop = carList.head; crop.nextCrop != null; crop = crop.nextCrop) {
                    if (crop.posX > tileMap.cameraX - 16 && crop.posX < tileMap.cameraX + ScreenConfig.screenWidth
                            && crop.posY > tileMap.cameraY - 16 && crop.posY < tileMap.cameraY + ScreenConfig.screenHeight
                            && crop.posY > player.labelY) {
                        crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                    }
                }

                // The last crop is tested here with the labelY check only and no view check.
                if (crop.posY > player.labelY) {
                    crop.draw(bufferGraphics, tileMap.cameraX, tileMap.cameraY);
                }
            }

            drawTargetTiles(bufferGraphics);
        }

        if (player.locked) {
            // barFill grows by one per frame up to toolGrade * 10, which is also the bar's width. For
            // example, toolGrade 5 gives a 50 px bar that fills after 50 frames, its green dropping 3
            // per step to 255 - 150 = 105.
            if (this.barFill < player.toolGrade * 10) {
                this.barFill++;
            }

            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.fillRect(ScreenConfig.screenWidth / 2 - player.toolGrade * 10 / 2, player.posY - 7 - tileMap.cameraY, player.toolGrade * 10, 4);
            bufferGraphics.setColor(255, 255 - this.barFill * 3, 0);
            bufferGraphics.fillRect(ScreenConfig.screenWidth / 2 - player.toolGrade * 10 / 2, player.posY - 7 - tileMap.cameraY, this.barFill, 4);
        }

        if (this.blocked) {
            this.drawMessageBox(bufferGraphics);
        }

        if (this.houseUpgrading) {
            this.drawMessageBox(bufferGraphics);
        }

        graphics.drawImage(frameImage, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 0);
        this.drawStatusBar(graphics);
        if (cursor != null) {
            cursor.drawMenu(graphics);
        }

        dialog2.renderOffset(graphics, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2);
    }

    private void drawRoomScene(Graphics graphics) {
        if (!this.dialog2.active) {
            if (player.posX < 0) {
                player.posX = 0;
            } else if (player.posX > map.screenWidth - player.width) {
                player.posX = map.screenWidth - player.width;
                player.updateFrame();
            }

            if (player.posY < 8) {
                player.posY = 8;
            }

            // && binds tighter than ||. The player is clamped at the bottom in room one unless x
            // lies between screenWidth-48 and screenWidth-24, and in room four unless x lies
            // between 47 and 68. Rooms two and three always clamp. Inside those gaps the player
            // can move past the bottom edge.
            if (player.posY > map.screenHeight - player.height && (map.hasFurnitureRoomOne && (player.posX > map.screenWidth - 24 || player.posX < map.screenWidth - 48) || (player.posX > 68 || player.posX < 47) && map.hasFurnitureRoomFour || map.hasFurnitureRoomTwo || map.hasFurnitureRoomThree)) {
                player.posY = map.screenHeight - player.height;
            }

            // Walking through a doorway switches to the adjoining room
            if (player.posX == 0 && player.posY + player.height < map.screenHeight - 16 && (map.hasFurnitureRoomOne || map.hasFurnitureRoomThree) && player.posY + player.height > map.screenHeight - 48 && player.facing == 2) {
                if (map.hasFurnitureRoomOne && map.houseLevel > 1) {
                    map.setRoomType(2, player, map.furnitureHead);
                    // The player is placed 4 px inside the opposite edge, so the exact-edge tests
                    // above do not fire again on the next frame.
                    player.posX = map.screenWidth - player.width - 4;
                } else if (map.hasFurnitureRoomThree) {
                    map.setRoomType(1, player, map.furnitureHead);
                    player.posX = map.screenWidth - player.width - 4;
                }
            } else if (player.posX == map.screenWidth - player.width && player.posY + player.height < map.screenHeight - 16 && player.posY + player.height > map.screenHeight - 48 && (map.hasFurnitureRoomOne || map.hasFurnitureRoomTwo) && player.facing == 3) {
                if (map.hasFurnitureRoomOne && map.houseLevel > 2) {
                    map.setRoomType(3, player, map.furnitureHead);
                    player.posX = 4;
                } else if (map.hasFurnitureRoomTwo) {
                    map.setRoomType(1, player, map.furnitureHead);
                    player.posX = 4;
                }
            } else if (player.posY == 8 && player.facing == 0 && map.hasFurnitureRoomOne && player.posX < 50 && player.posX > 35 & map.houseLevel > 3) {
                map.setRoomType(4, player, map.furnitureHead);
                player.posX = 52;
                player.posY = map.screenHeight - player.height - 4;
            } else if (player.posY == map.screenHeight - player.height + 16 && player.facing == 1 && map.hasFurnitureRoomFour && player.posX < 68 && player.posX > 47) {
                map.setRoomType(1, player, map.furnitureHead);
                player.posX = 44;
                player.posY = 12;
            }

            player.updateFrame();
        }

        // The room view is the room size plus a 16 px strip below it.
        ScreenConfig.screenWidth = map.screenWidth;
        ScreenConfig.screenHeight = map.screenHeight + 16;

        graphics.drawImage(backgroundImage, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160, 0);
        bufferGraphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        map.drawBackground(bufferGraphics);

        if (map.hasFurnitureRoomOne) {
            bufferGraphics.drawImage(cupboardImage, -map.spareW, 10 - map.spareX, 0);
            // The marker shows while blinkFrame is 9..15, and the counter wraps to 0 after 15,
            // giving a 16-frame cycle. It shares the counter with drawDialogPanel.
            if (this.blinkOn) {
                if (this.blinkFrame > 8) {
                    bufferGraphics.drawRegion(bedroomImage, 46, 56, 7, 9, 0, 21, 4, 0);
                }

                this.blinkFrame++;
                if (this.blinkFrame > 15) {
                    this.blinkFrame = 0;
                }
            }

            bufferGraphics.drawImage(bedBeginImage, map.screenWidth - map.spareW, 10 - map.spareX, 24);

            // The two figures are regions x 0 and x 19 of sleepImage, drawn 20 or 38 px left of the
            // bed edge. With pendingRedraw set, the gender pairing is the reverse of the one used
            // for drawPending/hasGirlRecord.
            if (hasBoyRecord && player.gender == 1) {
                bufferGraphics.drawRegion(sleepImage, 19, 0, 19, 25, 0, map.screenWidth - map.spareW - 38, 13 - map.spareX, 0);
            } else if (hasGirlRecord && player.gender == 0) {
                bufferGraphics.drawRegion(sleepImage, 0, 0, 19, 25, 0, map.screenWidth - map.spareW - 20, 13 - map.spareX, 0);
            }
            if (map.pendingRedraw) {
                if (player.gender == 0) {
                    bufferGraphics.drawRegion(sleepImage, 19, 0, 19, 25, 0, map.screenWidth - map.spareW - 38, 13 - map.spareX, 0);
                } else if (player.gender == 1) {
                    bufferGraphics.drawRegion(sleepImage, 0, 0, 19, 25, 0, map.screenWidth - map.spareW - 20, 13 - map.spareX, 0);
                }
            }
        }

        for (int idx = 0; idx < 45; idx++) {
            if (backLayers[idx] != null) {
                while (backLayers[idx].nextInBucket != null) {
                    if (backLayers[idx] != player || !map.pendingRedraw) {
                        backLayers[idx].draw(bufferGraphics, map.spareW, map.spareX);
                        // As with actorSlots, the slot is left pointing at its list's tail. While
                        // map.pendingRedraw is set, the player sprite is stepped past without
                        // being drawn.
                        backLayers[idx] = backLayers[idx].nextInBucket;
                    } else {
                        backLayers[idx] = backLayers[idx].nextInBucket;
                    }
                }

                if (backLayers[idx] != player || !map.pendingRedraw) {
                    backLayers[idx].draw(bufferGraphics, map.spareW, map.spareX);
                }
            }
        }

        if (this.diaryOpen) {
            this.drawDiaryScreen(bufferGraphics);
        }

        // This clips the frame copy to the room viewport. The full clip is restored before the
        // status bar and menus are drawn.
        graphics.setClip(this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        if (this.introPlaying) {
            this.paintPumpkinAnim(bufferGraphics);
        }

        graphics.drawImage(frameImage, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 0);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        this.drawStatusBar(graphics);
        // These are set after drawStatusBar has already run, so this frame's banner is centred on
        // last frame's canvas size.
        ScreenConfig.canvasWidth = this.getWidth();
        ScreenConfig.canvasHeight = this.getHeight();
        map.drawMenus(graphics);
        dialog2.renderOffset(graphics, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);
    }

    private void drawFloorView(Graphics graphics) {
        ScreenConfig.screenWidth = 128;
        ScreenConfig.screenHeight = 128;

        if (!dialog2.active) {
            // The camera follows the player only on every fifth level; on other levels cameraX and
            // cameraY keep their previous values. It is updated before the clamps below, from the
            // unclamped position.
            if (floorMap.level % 5 == 0) {
                floorMap.cameraX = player.posX - ScreenConfig.screenWidth / 2 + 8;
                floorMap.cameraY = player.posY - ScreenConfig.screenHeight / 2 + 8;
            }

            // These limits are 0..mapWidth-20 and -8..mapHeight-32, and they apply only while no
            // dialog is open.
            if (player.posX < 0) {
                player.posX = 0;
                player.updateFrame();
            }

            if (player.posY < -8) {
                player.posY = -8;
                player.updateFrame();
            }

            if (player.posX > floorMap.mapWidth - 20) {
                player.posX = floorMap.mapWidth - 20;
                player.updateFrame();
            }

            if (player.posY > floorMap.mapHeight - 32) {
                player.posY = floorMap.mapHeight - 32;
                player.updateFrame();
            }

            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            bufferGraphics.setColor(0, 0, 0);
            bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            bufferGraphics.setClip(0, 0, 128, 128);
        }

        floorMap.render(bufferGraphics);
        floorMap.drawCursor(bufferGraphics, player);
        player.draw(bufferGraphics, floorMap.cameraX, floorMap.cameraY);
        floorMap.drawText(bufferGraphics);
        dialog2.render(bufferGraphics);

        graphics.drawImage(frameImage, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 0);
        graphics.setColor(16777215);
        // Anchor 17 is HCENTER|TOP, which places the floor label on the viewport's top edge.
        graphics.drawString(new StringBuffer("第").append(floorMap.level).append("层").toString(), this.getWidth() / 2 - 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 17);
        this.drawStatusBar(graphics);
    }

    private void drawShopScene(Graphics graphics) {
        if (!this.dialog2.active) {
            // The player is confined to x 0..108 and y 90..96.
            if (player.posX < 0) {
                player.posX = 0;
                player.updateFrame();
            }

            if (player.posY < 90) {
                player.posY = 90;
                player.updateFrame();
            }

            if (player.posX > 108) {
                player.posX = 108;
                player.updateFrame();
            }

            if (player.posY > 96) {
                player.posY = 96;
                player.updateFrame();
            }
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        ScreenConfig.screenWidth = 128;
        ScreenConfig.screenHeight = 128;

        graphics.drawImage(backgroundImage, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160, 0);
        graphics.setClip(this.getWidth() / 2 - 64, this.getHeight() / 2 - 64, 128, 128);
        bufferGraphics.setClip(0, 0, 128, 128);
        menu.paintBackground(bufferGraphics);
        player.draw(bufferGraphics, 0, 0);

        graphics.drawImage(frameImage, this.getWidth() / 2 - 64, this.getHeight() / 2 - 64, 0);
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        menu.paintPanels(graphics, inventory, player);
        dialog2.renderOffset(graphics, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);

        // The status bar is hidden while the upgrade panel is shown.
        if (!menu.showUpgradePanel) {
            this.drawStatusBar(graphics);
        }
    }

    /**
     * Highlights the tile in front of the player and, for speeds 2 to 6, a grid of tiles ahead of
     * it. Only the probe tile picks a colour: type 5 white, type 6 green. Other types keep the
     * colour the Graphics already has.
     */
    private void drawTargetTiles(Graphics g) {
        // Nothing is drawn unless posX is strictly between 488 and 900 and posY strictly between
        // 672 and 960.
        if (this.player.posX <= 488 || this.player.posX >= 900 || this.player.posY <= 672 || this.player.posY >= 960) {
            return;
        }
        // Facing 3 probes at centerX + width, 0 at centerY - 20, 2 at centerX - width + 4 and 1 at
        // centerY + 12. The grid code below repeats these offsets, so change them together.
        switch (this.player.facing) {
            case 3: {
                switch (this.tileMap.tiles[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.toolGrade == 1 && MainCanvas.hintsEnabled) {
                    // Dividing and multiplying by 16 snaps to the tile's edge before the camera is
                    // subtracted. For example, centerX 500 and width 16 give tile 32, drawn at 512
                    // - cameraX.
                    g.drawRect((this.player.centerX + this.player.width) / 16 * 16 - this.tileMap.cameraX, this.player.labelY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                }
                // Stage 2 overrides the colour with blue, and its outline is drawn at any speed.
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.hintsEnabled) {
                        g.drawRect((this.player.centerX + this.player.width) / 16 * 16 - this.tileMap.cameraX, this.player.labelY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                    }
                }
                break;
            }
            case 0: {
                switch (this.tileMap.tiles[(this.player.labelY - 20) / 16][this.player.centerX / 16]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.toolGrade == 1 && MainCanvas.hintsEnabled) {
                    g.drawRect(this.player.centerX / 16 * 16 - this.tileMap.cameraX, (this.player.labelY - 20) / 16 * 16 - this.tileMap.cameraY, 16, 16);
                }
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.hintsEnabled) {
                        g.drawRect(this.player.centerX / 16 * 16 - this.tileMap.cameraX, (this.player.labelY - 20) / 16 * 16 - this.tileMap.cameraY, 16, 16);
                    }
                }
                break;
            }
            case 2: {
                switch (this.tileMap.tiles[this.player.labelY / 16][(this.player.centerX - this.player.width + 4) / 16]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.toolGrade == 1 && MainCanvas.hintsEnabled) {
                    g.drawRect((this.player.centerX - this.player.width + 4) / 16 * 16 - this.tileMap.cameraX, this.player.labelY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                }
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.hintsEnabled) {
                        g.drawRect((this.player.centerX - this.player.width + 4) / 16 * 16 - this.tileMap.cameraX, this.player.labelY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                    }
                }
                break;
            }
            case 1: {
                int y = (this.player.labelY + 12) / 16;
                int x2 = this.player.centerX / 16;
                // Only the downward probe caps its row, at 59, the same last row the movement code
                // clamps to.
                if (y > 59) {
                    y = 59;
                }
                switch (this.tileMap.tiles[y][x2]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.toolGrade == 1 && MainCanvas.hintsEnabled) {
                    g.drawRect(x2 * 16 - this.tileMap.cameraX, y * 16 - this.tileMap.cameraY, 16, 16);
                }
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.hintsEnabled) {
                        g.drawRect(x2 * 16 - this.tileMap.cameraX, y * 16 - this.tileMap.cameraY, 16, 16);
                    }
                }
                break;
            }
        }
        // The grid is always white. Speeds 2 to 6 widen it from 3 up to 7 tiles along one axis.
        // Its start is pulled back by up to four tiles so it spans either side of the player's row
        // or column. The two size arguments swap between horizontal and vertical facings. Speed 1
        // or any other value draws no grid.
        g.setColor(255, 255, 255);
        switch (this.player.toolGrade) {
            case 2: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.labelY / 16 - 1, 3, 1);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.labelY - 20) / 16, 1, 3);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16, this.player.labelY / 16 - 1, 3, 1);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.labelY + 12) / 16, 1, 3);
                        break;
                    }
                }
                return;
            }
            case 3: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.labelY / 16 - 1, 3, 2);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.labelY - 20) / 16 - 1, 2, 3);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 1, this.player.labelY / 16 - 1, 3, 2);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.labelY + 12) / 16, 2, 3);
                        break;
                    }
                }
                return;
            }
            case 4: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.labelY / 16 - 2, 4, 3);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.labelY - 20) / 16 - 2, 3, 4);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 2, this.player.labelY / 16 - 2, 4, 3);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.labelY + 12) / 16, 3, 4);
                        break;
                    }
                }
                return;
            }
            case 5: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.labelY / 16 - 3, 5, 4);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.labelY - 20) / 16 - 3, 4, 5);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 3, this.player.labelY / 16 - 3, 5, 4);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.labelY + 12) / 16, 4, 5);
                        break;
                    }
                }
                return;
            }
            case 6: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.labelY / 16 - 3, 7, 5);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 3, (this.player.labelY - 20) / 16 - 4, 5, 7);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 4, this.player.labelY / 16 - 3, 7, 5);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 3, (this.player.labelY + 12) / 16, 5, 7);
                    }
                }
            }
        }
    }

    /**
     * Draws the 128x128 scene viewport centred on the canvas, over a background laid out for a
     * 240x320 area, then the dialog on top.
     */
    private void paintInventoryScreen(Graphics g2) {
        // The buffer clear, the clip and the centring below all depend on these values.
        ScreenConfig.screenWidth = 128;
        ScreenConfig.screenHeight = 128;
        g2.setColor(0, 0, 0);
        g2.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Offsets of half of 240 and half of 320 centre the background on the canvas.
        g2.drawImage(this.backgroundImage, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160, 0);
        // While the dialog is active the buffer is neither cleared nor redrawn.
        if (!this.dialog2.active) {
            MainCanvas.bufferGraphics.setColor(0, 0, 0);
            MainCanvas.bufferGraphics.setClip(0, 0, 128, 128);
            MainCanvas.bufferGraphics.fillRect(0, 0, 128, 128);
            // At most one screen draws per frame, in this priority: inventory, clock, animation.
            // With no inventory none of them draws and the buffer stays black.
            if (this.inventory != null) {
                if (this.inventory.assetsLoaded) {
                    this.inventory.draw(MainCanvas.bufferGraphics, this.player);
                } else if (this.clock.menuShown) {
                    this.clock.paint(MainCanvas.bufferGraphics);
                } else if (this.animation.needsRedraw) {
                    this.animation.paint(MainCanvas.bufferGraphics);
                }
            }
        }
        // The clip keeps frameImage inside the centred viewport even if the image is larger.
        g2.setClip(this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        g2.drawImage(frameImage, this.getWidth() / 2 - ScreenConfig.screenWidth / 2, this.getHeight() / 2 - ScreenConfig.screenHeight / 2, 0);
        // The clip is reset to the whole canvas before the dialog, which is placed in the 240x320
        // area rather than the viewport.
        g2.setClip(0, 0, this.getWidth(), this.getHeight());
        this.dialog2.renderOffset(g2, this.getWidth() / 2 - 120, this.getHeight() / 2 - 160);
    }

    /**
     * Moves the player from the held keys, with collision rules chosen by MenuConfig.version. At
     * most one direction acts per call, and the first held key in the order tested wins.
     */
    private void handleKeys() {
        // getKeyStates also clears key presses latched since the last call, so presses made while
        // diaryOpen or animationDone are dropped rather than handled later. Bits follow the GameCanvas
        // *_PRESSED values: 2 up, 0x40 down, 4 left, 0x20 right.
        int keys = this.getKeyStates();
        int blockedTileRow = 0;
        int blockedTileCol = 0;
        if (this.diaryOpen || this.animationDone) {
            return;
        }
        switch (MenuConfig.version) {
            case 1: {
                // A visible cursor in stage 5, or player state 9, freezes movement entirely.
                if (Player2.stage == 5 && this.cursor != null && this.cursor.visible || this.player.stageState == 9) {
                    return;
                }
                // Only states 0, 1 and 4 reach the movement code.
                if (this.player.stageState != 1 && this.player.stageState != 0 && this.player.stageState != 4) {
                    break;
                }
                // A locked player only turns. Left or up stores lookup[facing][0], right or down
                // stores lookup[facing][2], and the position is untouched.
                if (this.player.locked) {
                    if ((keys & 4) != 0) {
                        this.player.aimDirection = this.player.aimDirections[this.player.facing][0];
                        return;
                    }
                    if ((keys & 0x20) != 0) {
                        this.player.aimDirection = this.player.aimDirections[this.player.facing][2];
                        return;
                    }
                    if ((keys & 2) != 0) {
                        this.player.aimDirection = this.player.aimDirections[this.player.facing][0];
                        return;
                    }
                    if ((keys & 0x40) != 0) {
                        this.player.aimDirection = this.player.aimDirections[this.player.facing][2];
                        return;
                    }
                    break;
                }
                if (this.player.stageState == 4) {
                    return;
                }
                // Set even when no key is held.
                this.tileMap.needsRedraw = true;
                if ((keys & 4) != 0) {
                    if (this.player.stageState == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 2;
                    this.player.aimDirection = 2;
                    if (Player2.stage != 5) {
                        // The probe tile comes from the centre before the move and is clamped at
                        // column 0. The step is kept only if that tile is not 1 in blocked;
                        // otherwise posX is stepped back by moveSpeed.
                        int leftTileX = (this.player.centerX - 8) / 16 < 0 ? 0 : (this.player.centerX - 8) / 16;
                        this.player.moveLeft();
                        if (this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][leftTileX] != 1) {
                            // A step that passes the tile check but fails isWalkable is stepped
                            // back, yet pendingDir and moved are still set. The map still sees a
                            // move in this direction.
                            if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                                this.player.posX += this.player.moveSpeed;
                                this.player.updateFrame();
                            }
                            this.tileMap.pendingDir = 2;
                            this.tileMap.moved = true;
                            return;
                        }
                        // Each direct write to posX or posY is followed by updateFrame; keep that
                        // pairing.
                        this.player.posX += this.player.moveSpeed;
                        this.player.updateFrame();
                        return;
                    }
                    // Stage 5 probes further ahead (16 left, 30 right, 24 up, 16 down). It also
                    // checks two rows (centre and 10 above) or three columns (centre and plus or
                    // minus 10), so a blocked tile beside the centre line also stops the step.
                    int leftTileX = (this.player.centerX - 16) / 16 < 0 ? 0 : (this.player.centerX - 16) / 16;
                    this.player.moveLeft();
                    if (this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][leftTileX] != 1 && this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : (this.player.labelY - 10) / 16][leftTileX] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                            this.player.posX += this.player.moveSpeed;
                            this.player.updateFrame();
                        } else {
                            // The car moves its 8 pixels only when the step stands, so it keeps
                            // with a driver whose blocked step is undone above. In stage 5,
                            // crushRosesAhead runs after every attempt, accepted or not.
                            this.cursor.posX -= 8;
                        }
                        this.tileMap.pendingDir = 2;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posX += this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.crushRosesAhead(this.player);
                    return;
                }
                if ((keys & 0x20) != 0) {
                    if (this.player.stageState == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 3;
                    this.player.aimDirection = 3;
                    if (Player2.stage != 5) {
                        // Right probes clamp to column 81, and rows everywhere clamp to 59, the
                        // highest indexes this code uses in blocked.
                        int rightTileX = (this.player.centerX + 4) / 16 > 81 ? 81 : (this.player.centerX + 4) / 16;
                        this.player.moveRight();
                        if (this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][rightTileX] != 1) {
                            if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                                this.player.posX -= this.player.moveSpeed;
                                this.player.updateFrame();
                            }
                            this.tileMap.pendingDir = 3;
                            this.tileMap.moved = true;
                            return;
                        }
                        this.player.posX -= this.player.moveSpeed;
                        this.player.updateFrame();
                        return;
                    }
                    int rightTileX = (this.player.centerX + 30) / 16 > 81 ? 81 : (this.player.centerX + 30) / 16;
                    this.player.moveRight();
                    if (this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][rightTileX] != 1 && this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : (this.player.labelY - 10) / 16][rightTileX] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                            this.player.posX -= this.player.moveSpeed;
                            this.player.updateFrame();
                        } else {
                            this.cursor.posX += 8;
                        }
                        this.tileMap.pendingDir = 3;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posX -= this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.crushRosesAhead(this.player);
                    return;
                }
                if ((keys & 2) != 0) {
                    if (this.player.stageState == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 0;
                    this.player.aimDirection = 0;
                    if (Player2.stage != 5) {
                        int upTileY = (this.player.labelY - 8) / 16 < 0 ? 0 : (this.player.labelY - 8) / 16;
                        this.player.moveUp();
                        if (this.tileMap.blocked[upTileY][this.player.centerX / 16] != 1) {
                            if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                                this.player.posY += this.player.moveSpeed;
                                this.player.updateFrame();
                            }
                            this.tileMap.pendingDir = 0;
                            this.tileMap.moved = true;
                            return;
                        }
                        this.player.posY += this.player.moveSpeed;
                        this.player.updateFrame();
                        return;
                    }
                    int upTileY = (this.player.labelY - 24) / 16 < 0 ? 0 : (this.player.labelY - 24) / 16;
                    this.player.moveUp();
                    if (this.tileMap.blocked[upTileY][this.player.centerX / 16] != 1 && this.tileMap.blocked[upTileY][(this.player.centerX - 10) / 16] != 1 && this.tileMap.blocked[upTileY][(this.player.centerX + 10) / 16] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                            this.player.posY += this.player.moveSpeed;
                            this.player.updateFrame();
                        } else {
                            this.cursor.posY -= 8;
                        }
                        this.tileMap.pendingDir = 0;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posY += this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.crushRosesAhead(this.player);
                    return;
                }
                if ((keys & 0x40) != 0) {
                    if (this.player.stageState == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 1;
                    this.player.aimDirection = 1;
                    if (Player2.stage != 5) {
                        int downTileY = (this.player.labelY + 4) / 16 > 59 ? 59 : (this.player.labelY + 4) / 16;
                        this.player.moveDown();
                        if (this.tileMap.blocked[downTileY][this.player.centerX / 16] != 1) {
                            if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                                this.player.posY -= this.player.moveSpeed;
                                this.player.updateFrame();
                            }
                            this.tileMap.pendingDir = 1;
                            this.tileMap.moved = true;
                            return;
                        }
                        this.player.posY -= this.player.moveSpeed;
                        this.player.updateFrame();
                        return;
                    }
                    int downTileY = (this.player.labelY + 16) / 16 > 59 ? 59 : (this.player.labelY + 16) / 16;
                    this.player.moveDown();
                    if (this.tileMap.blocked[downTileY][this.player.centerX / 16] != 1 && this.tileMap.blocked[downTileY][(this.player.centerX - 10) / 16] != 1 && this.tileMap.blocked[downTileY][(this.player.centerX + 10) / 16] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.labelY)) {
                            this.player.posY -= this.player.moveSpeed;
                            this.player.updateFrame();
                        } else {
                            this.cursor.posY += 8;
                        }
                        this.tileMap.pendingDir = 1;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posY -= this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.crushRosesAhead(this.player);
                    return;
                }
                break;
            }
            case 2: {
                // Version 2 moves on the furniture scene's occupiedGrid. It is frozen while a
                // redraw is pending, in state 9 or while introPlaying. Keys are tested up, down, left,
                // right, unlike version 1.
                if (this.map.pendingRedraw || this.player.stageState == 9 || this.introPlaying) {
                    return;
                }
                // Walking is allowed only with no furniture, recycle or shop menu and with
                // scrollOffset outside 1 to 3.
                if (!this.map.showFurnitureMenu && !this.map.showRecycleMenu && this.map.scrollOffset != 3 && this.map.scrollOffset != 2 && this.map.scrollOffset != 1 && !this.map.showShopMenu) {
                    if ((keys & 2) != 0) {
                        this.player.facing = 0;
                        this.player.moveUp();
                        // Cells are 4 pixels, so centerY 100 gives (100 - 4) / 4 = row 24. Rows
                        // clamp to 0..maxRow and columns to 0..maxCol. A hit reverts the move by
                        // exactly 4 pixels.
                        blockedTileRow = (this.player.labelY - 4) / 4 < 0 ? 0 : (this.player.labelY - 4) / 4;
                        if (blockedTileRow > this.maxRow) {
                            blockedTileRow = this.maxRow;
                        }
                        // Up and down test three columns (centre and plus or minus 8 pixels); left
                        // and right test only the centre row.
                        if (this.map.occupiedGrid[blockedTileRow][this.player.centerX / 4 < 0 ? 0 : this.player.centerX / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4] == 1) {
                            this.player.posY += 4;
                            this.player.updateFrame();
                        }
                    } else if ((keys & 0x40) != 0) {
                        this.player.facing = 1;
                        this.player.moveDown();
                        blockedTileRow = this.player.labelY / 4 > this.maxRow ? this.maxRow : this.player.labelY / 4;
                        if (this.map.occupiedGrid[blockedTileRow][this.player.centerX / 4 > this.maxCol ? this.maxCol : this.player.centerX / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4] == 1) {
                            this.player.posY -= 4;
                            this.player.updateFrame();
                        }
                    } else if ((keys & 4) != 0) {
                        this.player.facing = 2;
                        this.player.moveLeft();
                        blockedTileCol = (this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4;
                        if (this.map.occupiedGrid[this.player.labelY / 4 > this.maxRow ? this.maxRow : this.player.labelY / 4][blockedTileCol] == 1) {
                            this.player.posX += 4;
                            this.player.updateFrame();
                        }
                    } else if ((keys & 0x20) != 0) {
                        this.player.facing = 3;
                        this.player.moveRight();
                        blockedTileCol = (this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4;
                        if (this.map.occupiedGrid[this.player.labelY / 4 > this.maxRow ? this.maxRow : this.player.labelY / 4][blockedTileCol] == 1) {
                            this.player.posX -= 4;
                            this.player.updateFrame();
                        }
                    }
                }
                // With no furniture menu and scrollOffset 1 the keys go to handleDrag. That case
                // only arises when the walking block above was skipped.
                if (this.map.showFurnitureMenu || this.map.scrollOffset != 1) break;
                this.handleDrag(keys);
                return;
            }
            case 3: {
                // Version 3 moves with no collision test, and only while neither the dialog nor
                // the list is shown.
                if (!this.menu.showMessage && !this.menu.showSellMenu) {
                    if ((keys & 4) != 0) {
                        this.player.moveLeft();
                        return;
                    }
                    if ((keys & 0x20) != 0) {
                        this.player.moveRight();
                        return;
                    }
                    if ((keys & 2) != 0) {
                        this.player.moveUp();
                        return;
                    }
                    if ((keys & 0x40) != 0) {
                        this.player.moveDown();
                        return;
                    }
                }
                break;
            }
            case 4: {
                // Version 4 uses 16-pixel tiles: gridSmall (8x8) on most levels and gridLarge
                // (16x16) on every level divisible by 5. A blocked cell reverts the move by 4
                // pixels.
                if ((this.player.stageState == 1 || this.player.stageState == 0) && !this.floorMap.showPanel) {
                    if ((keys & 2) != 0) {
                        this.player.moveUp();
                        if (this.floorMap.level % 5 != 0) {
                            // Rows are clamped only at 0 when moving up or left, and only at 7 or
                            // 15 when moving down or right. Columns are not clamped.
                            if (this.floorMap.gridSmall[this.player.labelY / 16 > 0 ? this.player.labelY / 16 : 0][this.player.centerX / 16] == 1) {
                                this.player.posY += 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.labelY / 16 > 0 ? this.player.labelY / 16 : 0][this.player.centerX / 16] == 1) {
                            this.player.posY += 4;
                        }
                        // scrollDir records the last direction: 0 up, 1 down, 2 left, 3 right.
                        this.floorMap.dirty = true;
                        this.floorMap.scrollDir = 0;
                    } else if ((keys & 0x40) != 0) {
                        this.player.moveDown();
                        if (this.floorMap.level % 5 != 0) {
                            if (this.floorMap.gridSmall[this.player.labelY / 16 < 8 ? this.player.labelY / 16 : 7][this.player.centerX / 16] == 1) {
                                this.player.posY -= 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.labelY / 16 < 16 ? this.player.labelY / 16 : 15][this.player.centerX / 16] == 1) {
                            this.player.posY -= 4;
                        }
                        this.floorMap.dirty = true;
                        this.floorMap.scrollDir = 1;
                    } else if ((keys & 4) != 0) {
                        this.player.moveLeft();
                        if (this.floorMap.level % 5 != 0) {
                            if (this.floorMap.gridSmall[this.player.labelY / 16 > 0 ? this.player.labelY / 16 : 0][this.player.centerX / 16] == 1) {
                                this.player.posX += 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.labelY / 16 > 0 ? this.player.labelY / 16 : 0][this.player.centerX / 16] == 1) {
                            this.player.posX += 4;
                        }
                        this.floorMap.dirty = true;
                        this.floorMap.scrollDir = 2;
                    } else if ((keys & 0x20) != 0) {
                        this.player.moveRight();
                        if (this.floorMap.level % 5 != 0) {
                            if (this.floorMap.gridSmall[this.player.labelY / 16 < 8 ? this.player.labelY / 16 : 7][this.player.centerX / 16] == 1) {
                                this.player.posX -= 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.labelY / 16 < 16 ? this.player.labelY / 16 : 15][this.player.centerX / 16] == 1) {
                            this.player.posX -= 4;
                        }
                        this.floorMap.dirty = true;
                        this.floorMap.scrollDir = 3;
                    }
                    this.player.updateFrame();
                }
                // Value 4 marks a target cell. The inside test runs on every cell against the last
                // target seen, so each target is tested right after it is found. Before the first
                // one, 20,20 puts the test square at pixels 320 to 336. The centre must be
                // strictly inside, so a tile border does not count. This search runs even when the
                // movement above was skipped.
                boolean onTarget = false;
                int targetTileCol = 20;
                int targetTileRow = 20;
                if (this.floorMap.level % 5 != 0) {
                    for (int ty = 0; ty < 8; ++ty) {
                        for (int tx = 0; tx < 8; ++tx) {
                            if (this.floorMap.gridSmall[ty][tx] == 4) {
                                targetTileRow = ty;
                                targetTileCol = tx;
                            }
                            if (this.player.centerX <= 16 * targetTileCol || this.player.centerX >= 16 * targetTileCol + 16 || this.player.labelY <= 16 * targetTileRow || this.player.labelY >= 16 * targetTileRow + 16) continue;
                            onTarget = true;
                        }
                    }
                } else {
                    for (int ty = 0; ty < 16; ++ty) {
                        for (int tx = 0; tx < 16; ++tx) {
                            if (this.floorMap.gridLarge[ty][tx] == 4) {
                                targetTileRow = ty;
                                targetTileCol = tx;
                            }
                            if (this.player.centerX <= 16 * targetTileCol || this.player.centerX >= 16 * targetTileCol + 16 || this.player.labelY <= 16 * targetTileRow || this.player.labelY >= 16 * targetTileRow + 16) continue;
                            onTarget = true;
                        }
                    }
                }
                if (!onTarget) break;
                // On large levels, coordinates over 90 are halved before the next level, so posX
                // 200 becomes 100; smaller values are kept.
                if (this.floorMap.level % 5 == 0) {
                    if (this.player.posX > 90) {
                        this.player.posX /= 2;
                    }
                    if (this.player.posY > 90) {
                        this.player.posY /= 2;
                    }
                }
                // The camera centres the player in the 128-pixel viewport, offset by 8, so posX
                // 100 gives cameraX 44. It is clamped only at 0, not at the far edge.
                this.floorMap.cameraX = this.player.posX - ScreenConfig.screenWidth / 2 + 8;
                this.floorMap.cameraY = this.player.posY - ScreenConfig.screenHeight / 2 + 8;
                if (this.floorMap.cameraX < 0) {
                    this.floorMap.cameraX = 0;
                }
                if (this.floorMap.cameraY < 0) {
                    this.floorMap.cameraY = 0;
                }
                // updateFrame runs before nextLevel, which receives the centre after the halving
                // and the camera update.
                this.player.updateFrame();
                this.floorMap.nextLevel(this.player.centerX, this.player.labelY);
                this.dialog2.state = 4;
                this.dialog2.begin();
                // scrollY is set after begin(), so any value begin assigns is replaced by 4.
                this.dialog2.scrollY = 4;
                break;
            }
        }
    }

	public final synchronized void keyPressed(int key) {
		// 如果处于忙碌状态,处理日记按键并返回
		if (diaryOpen) {
			// While diaryOpen, every key goes to the diary handler and the state switch below is
			// skipped.
			handleDiaryKey(key);
			return;
		}
		// 根据游戏状态处理按键
		switch (MenuConfig.magicNumber) {
		case 343: // 标题界面
			handleRoleSelectKey(key);
			return;
		case 535:
			handleHelpKey(key);
			break;
		case 2312:
			handleMainMenuKey(key);
			paintTitle(getGraphics());
			flushGraphics();
			return;
		case 3535:
			if (key == -7 || key == 42) {
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				inventory.assetsLoaded = false;
				clock.menuShown = false;
				animation.needsRedraw = false;
				animation.open = false;
				ParcelScreen.storeMenuOpen = false;
				trunkOpen = false;
				// The panel flags are cleared even when a transition is already running. Only the
				// transition start and the image unload wait until dialog2 is inactive.
				if (!dialog2.active) {
					dialog2.state = 1;
					dialog2.begin();
					// scrollX is given the state code the transition leads to, as at the other
					// begin() calls. Here that is 5334.
					dialog2.scrollX = 5334;
					inventory.unloadImages();
				}
				return;
			}
			handleInventoryKey(key);
			return;
		case 5334:
			// While a transition runs, keys are ignored. The break leaves the switch without
			// handling the key.
			if (dialog2.active)
				break;
			if (houseUpgrading)
				return;
			// Any key press clears the blocked flag, including keys handled no further.
			if (blocked)
				blocked = false;
			if (key == 42) {
				// 按下 * 键，打开库存
				if (animationDone || introPlaying)
					return;
				if (player.stageState == 4)
					return;
				inventory.assetsLoaded = true;
				// The inventory opens only when the shop's sell menu is closed. assetsLoaded is
				// set either way.
				if (!menu.showSellMenu) {
					ScreenConfig.screenWidth = 128;
					ScreenConfig.screenHeight = 128;
					dialog2.state = 0;
					dialog2.begin();
					dialog2.scrollX = 3535;
					inventory.loadImages();
				}
			} else if (key == -6) {
				// 按下左软键，打开菜单
				if (animationDone || introPlaying)
					return;
				if (player.stageState == 7)
					return;
				MenuConfig.magicNumber = 5446;
				return;
			}
			// 根据游戏进度处理按键
			switch (MenuConfig.version) {
			case 1:
				handleFarmKey(key);
				return;
			case 2:
				// 对话逐行显示
				if (animationDone) {
					// If the current line is fully shown, the key moves to the next line. After
					// the last line it resets to line 0, clears animationDone and sets animState
					// to 2. Otherwise textStart jumps to textEnd, so the rest of the line
					// appears at once.
					if (textEnd >= dialogTexts[introLine].length()) {
						if (introLine < dialogTexts.length - 1) {
							introLine++;
							textStart = 0;
							return;
						}
						introLine = 0;
						animationDone = false;
						animState = 2;
						return;
					}
					textStart = textEnd;
					return;
				}
				if (key == -7) {
					if (map.showDetailPanel) {
						map.showDetailPanel = false;
					} else if (map.showFurnitureMenu) {
						map.showFurnitureMenu = false;
					} else if (map.showShopMenu)
						map.showShopMenu = false;
				}
				// 处理按键操作
				handleHouseKey(key);
				if (animationDone || introPlaying)
					return;
				return;
			case 3:
				// 商店
				if (menu.showUpgradePanel && (key == -7
						|| getGameAction(key) == Canvas.FIRE))
				// 退出购买界面
				{
					menu.showUpgradePanel = false;
				}
				// An open shop message takes the whole key press and closes itself.
				if (menu.showMessage) {
					menu.showMessage = false;
					return;
				}
				// The right soft key closes only the innermost open shop panel. The nested
				// conditions rule out closing a parent while a child is open.
				if (key == -7) {
					// 退回菜单选项
					if (menu.showConfirmDialog) {
						menu.showConfirmDialog = false;
					} else if (menu.showQuantityPrompt) {
						menu.showQuantityPrompt = false;
					} else if (menu.showSellMenu && !menu.showBuyMenu
							&& !menu.showSelectMenu
							&& !menu.showSelectItemMenu) {
						menu.showSellMenu = false;
					} else if (menu.showSellMenu && menu.showBuyMenu
							&& !menu.showSelectMenu
							&& !menu.showSelectItemMenu) {
						menu.showBuyMenu = false;
					} else if (menu.showSellMenu && !menu.showBuyMenu
							&& menu.showSelectMenu && !menu.showSelectItemMenu) {
						menu.showSelectMenu = false;
					} else if (menu.showSellMenu && !menu.showBuyMenu
							&& !menu.showSelectMenu && menu.showSelectItemMenu)
						menu.showSelectItemMenu = false;
				}
				handleShopKey(key);
				return;
			case 4:
				handleMineKey(key);
				break;
			}
			return;
		case 5446:
			// 游戏菜单
			if (key == -7) {
				// The right soft key always returns to state 5334, whether or not the status panel
				// is open.
				if (archive.active) {
					archive.active = false;
					MenuConfig.magicNumber = 5334;
					return;
				}
				MenuConfig.magicNumber = 5334;
				return;
			}
			// The left soft key does the same as the select action below. The return-to-game
			// branch uses posY 204, while the select branch uses 208.
			if (key == -6) {
				if (gameMenuIndex == 0) {// 查看状态
					if (archive.active) {
						archive.active = false;
						MenuConfig.magicNumber = 5334;
					} else
						archive.active = true;
				} else if (gameMenuIndex == 1) {// 音效
					if (soundEnabled) {
						soundEnabled = false;
						try {
							musicPlayer.close();
						} catch (Exception ex) {
						}
					} else {
						soundEnabled = true;
						playMusic("/game/audio/back.mid", true);
					}
					MenuConfig.magicNumber = 5334;
				} else if (gameMenuIndex == 2) {// 提示
					hintsEnabled = !hintsEnabled;
					MenuConfig.magicNumber = 5334;
				} else if (gameMenuIndex == 3) {// 存档退出
					saveAndExit();
				} else {// 返回游戏
					if (MenuConfig.version != 4) {
						MenuConfig.magicNumber = 5334;
					} else {
						TileMap.built = false;
						gameMenuIndex = 0;
						if (!dialog2.active) {
							dialog2.state = 4;
							dialog2.begin();
							dialog2.scrollY = 1;
						}
						floorMap.unloadImages();
						player.posX = 24;
						player.posY = 204;
						player.updateFrame();
						// From x = 24 the player moves right in 4-pixel steps until isWalkable
						// accepts the new centre and label point.
						while (!isWalkable(player.centerX, player.labelY)) {
							player.posX += 4;
							player.updateFrame();
						}
						MenuConfig.magicNumber = 5334;
					}
				}
				// The index resets after any soft-key choice, so the menu reopens on its first
				// item.
				gameMenuIndex = 0;
				return;
			}
			switch (getGameAction(key)) {
			case 1:// 上
				if (!archive.active) {
					gameMenuIndex--;
					// The index runs 0 to 4. Going up from 0 wraps to 4, and going down from 4
					// wraps to 0.
					if (gameMenuIndex < 0) {
						gameMenuIndex = 4;
						return;
					}
				}
				break;
			case 6:// 下
				if (!archive.active) {
					gameMenuIndex++;
					if (gameMenuIndex > 4) {
						gameMenuIndex = 0;
						return;
					}
				}
				break;
			case 8:// 选择
				if (archive.active) {
					archive.active = false;
					MenuConfig.magicNumber = 5334;
					return;
				}
				if (gameMenuIndex == 0) {
					archive.active = true;
					break;
				}
				if (gameMenuIndex == 1) {
					if (soundEnabled) {
						soundEnabled = false;
						try {
							musicPlayer.close();
						} catch (Exception ex) {
						}
					} else {
						soundEnabled = true;
						playMusic("/game/audio/back.mid", true);
					}
					MenuConfig.magicNumber = 5334;
					break;
				}
				if (gameMenuIndex == 2) {
					hintsEnabled = !hintsEnabled;
					MenuConfig.magicNumber = 5334;
					break;
				}
				if (gameMenuIndex == 3) {
					saveAndExit();
					break;
				}
				if (MenuConfig.version != 4) {
					MenuConfig.magicNumber = 5334;
					break;
				}
				TileMap.built = false;
				gameMenuIndex = 0;
				if (!dialog2.active) {
					dialog2.state = 4;
					dialog2.begin();
					dialog2.scrollY = 1;
				}
				floorMap.unloadImages();
				player.posX = 24;
				player.posY = 208;
				player.updateFrame();
				while (!isWalkable(player.centerX, player.labelY)) {
					player.posX += 4;
					player.updateFrame();
				}
				MenuConfig.magicNumber = 5334;
				break;
			}
			return;
		}
	}

	public final void keyReleased(int key) {
		// 如果处于忙碌状态,不执行任何操作
		if (diaryOpen) {

			return;
		}
		// 游戏中且玩家装备类型为 3 时
		if (MenuConfig.magicNumber == 5334 && Player2.stage == 3) {
			// 检查玩家是否处于特定状态和帧
			if (player.locked && player.stageState == 4 && player.animFrame == 0) {
				// The throw is only set up by the release that ends the hold (the player is still
				// locked), when state is 4 and frame is 0. Up, left, right and the two upper
				// diagonals reach 45 pixels plus the offset bonus; down and the two lower
				// diagonals reach 35. The start point depends on the facing.
				catchState.moveDirection = player.aimDirection;
				switch (player.aimDirection) {
				case 0: // 上
					catchState.posX = player.centerX - 8;
					catchState.posY = player.labelY - 20;
					catchState.targetX = player.centerX - 8;
					// Worked example: with animOffset 7, 7 / 3 is 2 in integer division, so 8
					// pixels are added and the upward target lies 53 pixels above labelY. Offsets
					// of 0 to 2 add nothing.
					catchState.targetY = player.labelY - 45 - barFill / 3 * 4;
					break;
				case 1: // 下
					catchState.posX = player.centerX - 8;
					catchState.posY = player.labelY;
					catchState.targetX = player.centerX - 8;
					catchState.targetY = player.labelY + 35 + barFill / 3 * 4;
					break;
				case 2: // 左
					catchState.targetX = player.centerX - 45 - barFill / 3
							* 4;
					catchState.targetY = player.labelY - 8;
					catchState.posX = player.centerX;
					catchState.posY = player.labelY - 8;
					break;
				case 3: // 右
					catchState.targetX = player.centerX + 45 + barFill / 3
							* 4;
					catchState.targetY = player.labelY - 8;
					catchState.posX = player.centerX;
					catchState.posY = player.labelY - 8;
					break;
				case 4: // 左上
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY - 45 - barFill / 3 * 4;
					catchState.targetX = player.centerX - 45 - barFill / 3
							* 4;
					break;
				case 5: // 右上
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY - 45 - barFill / 3 * 4;
					catchState.targetX = player.centerX + 45 + barFill / 3
							* 4;
					break;
				case 6: // 左下
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY + 35 + barFill / 3 * 4;
					catchState.targetX = player.centerX - 35 - barFill / 3
							* 4;
					break;
				case 7: // 右下
					catchState.posX = player.centerX;
					catchState.posY = player.labelY;
					catchState.targetY = player.labelY + 35 + barFill / 3 * 4;
					catchState.targetX = player.centerX + 35 + barFill / 3
							* 4;
					break;
				}
			}
			// This runs on every key release while in state 5334 with stage 3, whether or not a
			// throw was set up. The next hold therefore starts with the player unlocked and the
			// offset bonus at zero.
			player.locked = false;
			barFill = 0;
		}
	}

	private void handleMainMenuKey(int key) {
		// 左软键确认当前菜单项或对话框
		if (key == -6) {
			if (!gameController.showDialog) {
				// 根据当前菜单项进行不同的动作
				switch (gameController.frame) {
				case 0:// 开始游戏
					if (!dialog2.active) {

						loadSystemRecord();
						dialog2.state = 4;
						dialog2.begin();
						dialog2.scrollX = 343;// 前往标题界面
					}
					break;
				case 1:// 显示确认对话框
					gameController.showDialog = true;
					// The dialog opens with choice 1, so resetSaves runs only after the user moves
					// to choice 0 and confirms.
					gameController.dialogChoice = 1;
					break;
				case 2:
					initHelpContent();
					MenuConfig.magicNumber = 535;
					renderHelp();
					break;
				case 3:// 退出游戏
					// Resources are released before the loop flags are cleared and the MIDlet
					// exits.
					releaseFarmResources();
					framesPaused = true;
					running = false;
					GameMIDlet.exit();
					break;
				}
			}

			else if (gameController.dialogChoice == 0) {// 选择“是”
				gameController.showDialog = false;
				resetSaves();
			} else {// 隐藏对话框
				gameController.showDialog = false;
			}
		}
		switch (getGameAction(key)) {
		case 0:
		case 3:
		case 4:
		case 7:
		default:
			break;
		case 1:// 上
			if (!dialog2.active && !gameController.showDialog) {
				// Decrementing and then testing for -1 means going up from item 0 lands on the
				// last item, at index lineOffsets.length - 1.
				if (gameController.frame > -1)
					gameController.frame--;
				// 越过第一项时回到最后一项
				if (gameController.frame == -1) {
					gameController.frame = gameController.lineOffsets.length - 1;
					break;
				}
			}
			break;
		case 6:// 下
			if (!dialog2.active && !gameController.showDialog) {
				// 如果当前选项小于数组长度，则向下移动一个选项
				if (gameController.frame < gameController.lineOffsets.length)
					gameController.frame++;
				// 如果当前选项等于数组长度，则将当前选项设为 0
				if (gameController.frame == gameController.lineOffsets.length) {
					gameController.frame = 0;
					break;
				}
			}
			break;
		case 2:
		case 5: // 切换“是”/“否”
			// ++ followed by % 2 flips the choice: 0 becomes 1 and 1 becomes 0.
			if (gameController.showDialog)
				gameController.dialogChoice = (byte) (++gameController.dialogChoice % 2);
			break;
		case 8:
			if (!gameController.showDialog) {
				switch (gameController.frame) {
				case 0:
					if (!dialog2.active) {
						loadSystemRecord();
						dialog2.state = 4;
						dialog2.begin();
						dialog2.scrollX = 343;
					}
					break;
				case 1:
					gameController.showDialog = true;
					gameController.dialogChoice = 1;
					break;
				case 2:
					initHelpContent();
					MenuConfig.magicNumber = 535;
					renderHelp();
					break;
				case 3:
					releaseFarmResources();
					framesPaused = true;
					running = false;
					GameMIDlet.exit();
					break;
				}
			} else if (gameController.dialogChoice == 0) {
				gameController.showDialog = false;
				resetSaves();
			} else {
				gameController.showDialog = false;
			}
			break;
		}
	}

	private void handleRoleSelectKey(int key) {
		// 确认键
		if (getGameAction(key) == Canvas.FIRE) {
			// The player is built once, with the theme selected at that moment. Later theme
			// changes do not rebuild it.
			if (player == null) {
				player = new Player2((byte) roleScreen.theme);
				newPlayer = true;
				updateNameFlag();
			}
			if (newPlayer) {
				if (nameScreen == null) {
					introPlaying = true;
					nameScreen = new PlayerNameScreen();
				}
				// The state changes to 356 before the name box is shown.
				MenuConfig.magicNumber = 356;
				GameMIDlet.showScreen(nameScreen.nameBox);
			} else if (!dialog2.active) {
				dialog2.state = 2;
				dialog2.begin();
				dialog2.scrollX = 5665;
				dialog2.scrollY = 0;
			}
		}
		// 左键切换主题
		if (getGameAction(key) == Canvas.LEFT) {
			if (!dialog2.active) {
				// Left and right both swap theme 0 and theme 1. Any other theme value stays as it
				// is.
				if (roleScreen.theme == 1)
					roleScreen.theme = 0;
				else if (roleScreen.theme == 0) {
					roleScreen.theme = 1;
				}
			}
		}
		// 右键切换主题
		if (getGameAction(key) == Canvas.RIGHT) {
			if (!dialog2.active) {
				if (roleScreen.theme == 1)
					roleScreen.theme = 0;
				else if (roleScreen.theme == 0) {
					roleScreen.theme = 1;
				}
			}
		}
	}

	private void handleInventoryKey(int key) {
		// 左键
		if (getGameAction(key) == Canvas.LEFT) {
			// 只有在没有显示操作菜单或确认菜单时才响应
			if (!inventory.showActionMenu && !inventory.showConfirm)
				if (inventory.assetsLoaded) {
					// The slot cursor covers 0 to 9 and wraps at both ends. The first panel flag
					// that is set decides which cursor moves.
					if (inventory.selectedSlot > -1)
						inventory.selectedSlot--;
					if (inventory.selectedSlot == -1)
						inventory.selectedSlot = 9;
				} else if (clock.menuShown) {
					if (clock.cursor > -1)
						clock.cursor--;
					if (clock.cursor == -1)
						clock.cursor = 9;
				} else if (animation.needsRedraw) {
					if (animation.selectedSlot > -1)
						animation.selectedSlot--;
					if (animation.selectedSlot == -1)
						animation.selectedSlot = 9;
				}
		}
		// 右键
		if (getGameAction(key) == Canvas.RIGHT) {
			if (!inventory.showActionMenu && !inventory.showConfirm)
				if (inventory.assetsLoaded) {
					if (inventory.selectedSlot < 10)
						inventory.selectedSlot++;
					if (inventory.selectedSlot == 10)
						inventory.selectedSlot = 0;
				} else if (clock.menuShown) {
					if (clock.cursor < 10)
						clock.cursor++;
					if (clock.cursor == 10)
						clock.cursor = 0;
				} else if (animation.needsRedraw) {
					if (animation.selectedSlot < 10)
						animation.selectedSlot++;
					if (animation.selectedSlot == 10)
						animation.selectedSlot = 0;
				}
		}
		// 上键
		if (getGameAction(key) == Canvas.UP) {
			// With trunkOpen set, up and down switch between the inventory panel and the
			// clock panel. While the store menu is open, they flip its two-item choice instead.
			if (trunkOpen) {
				// 存取菜单已打开时切换选项
				if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (clock.menuShown) {
						clock.selection = clock.selection == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
				if (!inventory.showActionMenu && !inventory.showConfirm) {
					inventory.assetsLoaded = !inventory.assetsLoaded;
					clock.menuShown = !clock.menuShown;
					return;
				}
			}
			// With animation open, the inventory panel pairs with the animation panel instead of
			// the clock panel.
			if (animation.open) {
				if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
				if (inventory.assetsLoaded || animation.needsRedraw) {
					inventory.assetsLoaded = !inventory.assetsLoaded;
					animation.needsRedraw = !animation.needsRedraw;
					return;
				}
			}
			if (!inventory.showActionMenu) {
				// The slots form three rows: 0 to 2, 3 to 6 and 7 to 9. Up moves to the first slot
				// of the row above and wraps from the top row to the bottom row.
				if (!inventory.showConfirm)
					if (inventory.selectedSlot > 2
							&& inventory.selectedSlot <= 6)
						inventory.selectedSlot = 0;
					else if (inventory.selectedSlot >= 7
							&& inventory.selectedSlot < 10)
						inventory.selectedSlot = 3;
					else if (inventory.selectedSlot >= 0
							&& inventory.selectedSlot < 3)
						inventory.selectedSlot = 7;
			} else if (!inventory.showConfirm) {
				if (inventory.actionIndex > -1)
					inventory.actionIndex--;
				if (inventory.actionIndex == -1)
					inventory.actionIndex = 3;
			} else if (inventory.showConfirm) {
				if (inventory.confirmIndex > -1)
					inventory.confirmIndex--;
				if (inventory.confirmIndex == -1)
					inventory.confirmIndex = 1;
			}
		}
		// 下键
		if (getGameAction(key) == Canvas.DOWN) {
			if (trunkOpen) {
				// 存取菜单已打开时切换选项
				if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (clock.menuShown) {
						clock.selection = clock.selection == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
				if (!inventory.showActionMenu && !inventory.showConfirm) {
					inventory.assetsLoaded = !inventory.assetsLoaded;
					clock.menuShown = !clock.menuShown;
					return;
				}
			}
			if (animation.open) {
				if (!ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded || animation.needsRedraw) {
						inventory.assetsLoaded = !inventory.assetsLoaded;
						animation.needsRedraw = !animation.needsRedraw;
						return;
					}
				} else if (ParcelScreen.storeMenuOpen) {
					if (inventory.assetsLoaded) {
						inventory.menuIndex = inventory.menuIndex == 0 ? 1 : 0;
					} else if (animation.needsRedraw)
						animation.menuSelected = animation.menuSelected == 0 ? 1
								: 0;
					return;
				}
			}
			if (!inventory.showActionMenu) {
				// Down moves to the first slot of the row below and wraps from the bottom row to
				// slot 0.
				if (!inventory.showConfirm)
					if (inventory.selectedSlot >= 0 && inventory.selectedSlot < 3)
						inventory.selectedSlot = 3;
					else if (inventory.selectedSlot >= 3
							&& inventory.selectedSlot < 7)
						inventory.selectedSlot = 7;
					else if (inventory.selectedSlot >= 7
							&& inventory.selectedSlot < 10)
						inventory.selectedSlot = 0;
			} else if (!inventory.showConfirm) {
				if (inventory.actionIndex < 4)
					inventory.actionIndex++;
				if (inventory.actionIndex == 4)
					inventory.actionIndex = 0;
			} else if (inventory.showConfirm) {
				if (inventory.confirmIndex < 2)
					inventory.confirmIndex++;
				if (inventory.confirmIndex == 2)
					inventory.confirmIndex = 0;
			}
		}
		if (getGameAction(key) == Canvas.FIRE) {
			// 存取物品
			if ((trunkOpen || animation.open) && !inventory.showActionMenu
					&& !inventory.showConfirm) {
				// The first fire press opens the store menu when the slot holds an item. The
				// second press, with choice 0, moves the item. Any other choice only closes the
				// menu.
				if (inventory.assetsLoaded) {
					if (inventory.items.size() > 0) {
						if (!ParcelScreen.storeMenuOpen) {
							if (inventory.selectedSlot < inventory.items.size()) {
								ParcelScreen.storeMenuOpen = true;
								inventory.menuIndex = 0;
								return;
							}
						} else if (inventory.menuIndex == 0) {
							ParcelScreen.storeMenuOpen = false;
							if (inventory.selectedSlot < inventory.items.size()) {
								if (!animation.open) {
									// Each container holds at most 10 items. If the target is
									// full, the item stays where it is and the menu is already
									// closed.
									if (clock.items.size() < 10) {
										clock.items.addElement(inventory.items
												.elementAt(inventory.selectedSlot));
										inventory.items.removeElementAt(inventory.selectedSlot);
										return;
									}
								} else if (animation.items.size() < 10) {
									animation.items.addElement(inventory.items
											.elementAt(inventory.selectedSlot));
									inventory.items.removeElementAt(inventory.selectedSlot);
									return;
								}
							}
						} else
							ParcelScreen.storeMenuOpen = false;
					}
					return;
				} else if (clock.menuShown) {
					if (clock.items.size() > 0) {
						if (!ParcelScreen.storeMenuOpen) {
							if (clock.cursor < clock.items.size()) {
								ParcelScreen.storeMenuOpen = true;
								clock.selection = 0;
								return;
							}
						} else if (clock.selection == 0) {
							ParcelScreen.storeMenuOpen = false;
							if (clock.cursor < clock.items.size() && inventory.items.size() < 10) {
								inventory.items.addElement(clock.items
										.elementAt(clock.cursor));
								clock.items.removeElementAt(clock.cursor);
								return;
							}
						} else
							ParcelScreen.storeMenuOpen = false;
					}
					return;
				} else if (animation.needsRedraw) {
					if (animation.items.size() > 0) {
						if (!ParcelScreen.storeMenuOpen) {
							if (animation.selectedSlot < animation.items.size()) {
								ParcelScreen.storeMenuOpen = true;
								animation.menuSelected = 0;
								return;
							}
						} else if (animation.menuSelected == 0) {
							ParcelScreen.storeMenuOpen = false;
							if (animation.selectedSlot < animation.items.size()
									&& inventory.items.size() < 10) {
								inventory.items.addElement(animation.items
										.elementAt(animation.selectedSlot));
								animation.items.removeElementAt(animation.selectedSlot);
								return;
							}
						} else
							ParcelScreen.storeMenuOpen = false;
					}
					return;
				}
			}
			if (!inventory.showActionMenu) {
				for (int i = 0; i < inventory.items.size(); i++) {
					CarItem inventoryItem = (CarItem) inventory.items.elementAt(i);
					// The action menu opens only when the selected slot holds an item whose type
					// is not 0.
					if (i == inventory.selectedSlot && inventoryItem.kind != 0) {
						inventory.showActionMenu = true;
						inventory.actionIndex = 0;
					}
				}
				return;
			}
			if (inventory.actionIndex == 3) {
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				return;
			}
			if (inventory.actionIndex == 1) {
				unequipAll();
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				return;
			}
			if (inventory.actionIndex == 0) {
				if (inventory.items.size() > 0) {
					for (int i = 0; i < inventory.items.size(); i++) {
						CarItem item = (CarItem) inventory.items.elementAt(i);
						// Every item's equipped flag is cleared on each use. Only a successful
						// equip sets the flag again, on that one item.
						item.equipped = false;
						if (i == inventory.selectedSlot && Player2.stage != 5)
							if (item.category == 1 && (MenuConfig.version == 1 || MenuConfig.version == 4)) {
								Player2.stage = item.kind;
								// Gender 0 cannot use stage 3 and gender 1 cannot use stage 4. A
								// rejected equip resets the stage to 0.
								if (player.gender == 0
										&& Player2.stage == 3
										|| player.gender == 1
										&& Player2.stage == 4) {
									messageShown = true;
									message = "我不能使用这个装备";
									Player2.stage = 0;
								} else {
									player.lifeCost = item.grade;
									player.toolGrade = item.grade;
									item.equipped = true;
								}
							} else if (item.category == 10) {
								if (tryPlantRose(inventory.selectedSlot)) {
									item.count--;
									if (item.count == 0)
										removeSelectedBagItem();
								} else {
									message = "这里不可以种花";
									messageShown = true;
								}
							} else if (item.category == 2
									&& MenuConfig.version == 1) {
								// The use is counted before the tile check and given back if
								// isNearBlocked fails. The item is therefore removed only after a
								// successful last use.
								item.count--;
								sowSeeds(item.kind);
								if (!isNearSownTile()) {
									item.count++;
									message = "这里不可以播种";
									messageShown = true;
								}
								if (item.count == 0)
									removeSelectedBagItem();
							} else if (item.category == 3) {
								if (MenuConfig.version == 2) {
									placeSelectedFurniture();
								} else {
									message = "这里不可以摆放家具";
									messageShown = true;
								}
							} else if (item.category == 8) {
								// This item is used up at once and raises the life cap by 20.
								player.maxLife += 20;
								Player2.eatPending = true;
								removeSelectedBagItem();
							} else if (item.category == 7) {
								// Healing is capped at maxLife. For example, life 90 with a cap of
								// 100 becomes 110, then 100.
								player.life += 20;
								Player2.eatPending = true;
								if (player.life > player.maxLife)
									player.life = player.maxLife;
								removeSelectedBagItem();
							} else if (item.category == 5) {
								item.count--;
								player.life += 20;
								Player2.eatPending = true;
								if (player.life > player.maxLife)
									player.life = player.maxLife;
								if (item.count == 0)
									removeSelectedBagItem();
							}
					}
				}
				inventory.unloadImages();
				// In stage 5 the loop above does nothing, and only this message shows.
				if (Player2.stage == 5) {
					messageShown = true;
					message = "不能在车上使用装备";
				}
				// After a use attempt the inventory always closes back to state 5334. This start
				// does not check dialog2.active.
				dialog2.state = 1;
				dialog2.begin();
				dialog2.scrollX = 5334;
				inventory.showConfirm = false;
				inventory.showActionMenu = false;
				return;
			}
			if (inventory.actionIndex == 2) {
				if (!inventory.showConfirm) {
					inventory.showConfirm = true;
					return;
				}
				if (inventory.showConfirm) {
					// Choice 0 discards the item. Either choice closes both the dialog and the
					// action menu.
					if (inventory.confirmIndex == 0) {
						// Dropping the tool in hand empties the hand, as 卸下 does.
						CarItem dropped = (CarItem) inventory.items.elementAt(inventory.selectedSlot);
						if (dropped.category == 1 && dropped.kind == Player2.stage)
							unequipAll();
						removeSelectedBagItem();
					}
					inventory.showConfirm = false;
					inventory.showActionMenu = false;
				}
			}
		}
	}

    /**
     * Shop input, active only while posX is in the half-open range 20 to 44. Game action 8 (FIRE)
     * steps into or confirms a sub-menu; 1 and 6 (UP and DOWN) move cursors; 2 and 5 (LEFT and
     * RIGHT) jump within lists.
     */
    private void handleShopKey(int keyCode) {
        if (player.posX >= 20 && player.posX < 45) {
            // The sub-menu branches each require exactly one of the buy, select and select-item
            // flags, so only one can handle a single FIRE.
            if (getGameAction(keyCode) == Canvas.FIRE) {
                if (!menu.showSellMenu) {
                    player.facing = 0;
                    menu.showSellMenu = true;
                    menu.selectedSlot = 0;
                } else if (!menu.showBuyMenu && !menu.showSelectMenu && !menu.showSelectItemMenu) {
                    if (menu.selectedSlot == 0) {
                        menu.showBuyMenu = true;
                        menu.cursorIndex = 0;
                    }

                    // With an empty inventory, FIRE on slot 1 or 2 toggles the prompt: the first
                    // press shows it and the next press hides it.
                    if (menu.selectedSlot == 1 && inventory.items.size() != 0) {
                        menu.showSelectMenu = true;
                        menu.sellCursor = 0;
                    } else if (menu.selectedSlot == 1 && inventory.items.size() == 0) {
                        if (!menu.showMessage) {
                            menu.promptText = "\u6ca1\u6709\u7269\u54c1";
                            menu.showMessage = true;
                        } else {
                            menu.showMessage = false;
                        }
                    }

                    if (menu.selectedSlot == 2 && inventory.items.size() != 0) {
                        menu.showSelectItemMenu = true;
                    } else if (menu.selectedSlot == 2 && inventory.items.size() == 0) {
                        if (!menu.showMessage) {
                            menu.promptText = "\u6ca1\u6709\u7269\u54c1";
                            menu.showMessage = true;
                        } else {
                            menu.showMessage = false;
                        }
                    }

                    if (menu.selectedSlot == 3) {
                        if (map.houseLevel < 4) {
                            if (player.coins >= 100000) {
                                player.coins -= 100000;
                                map.houseLevel++;
                                message = "正在升级，请稍后";
                                // houseUpgrading stays true only while the scene is being reloaded.
                                houseUpgrading = true;
                                // Saves before the scene is rebuilt and reloaded. The level in the
                                // success message is read from the reloaded scene, not the one
                                // incremented above.
                                map.saveGame();
                                map = null;
                                map = new FurnitureScene();
                                map.clearFurnitureList();
                                FurnitureScene.totalFurnitureSize = 0;
                                map.loadGame();
                                map.rebuildOccupancy(map.furnitureHead);
                                houseUpgrading = false;
                                message = new StringBuffer("房屋升级到").append(map.houseLevel).append("级").toString();
                                messageShown = true;
                            } else {
                                message = "房屋升级需要10W,资金不足";
                                messageShown = true;
                            }
                        } else {
                            message = "房屋已不能升级";
                            messageShown = true;
                        }
                    }

                    if (menu.selectedSlot == 4) {
                        menu.showSellMenu = false;
                    }
                } else if (!menu.showBuyMenu && menu.showSelectMenu && !menu.showSelectItemMenu) {
                    if (!menu.highlightDisabled) {
                        boolean processed = false;
                        int index = 0;
                        CarItem item = null;

                        // Scans up to sellCursor. A kind of 1 is a single item: the first FIRE
                        // asks for confirmation, the second removes it when confirmCursor is 0. A
                        // larger kind is a stack count: a quantity prompt opens first, preset to
                        // the whole stack.
                        for (; index < inventory.items.size(); index++) {
                            item = (CarItem)inventory.items.elementAt(index);
                            if (index == menu.sellCursor) {
                                if (item.count == 1) {
                                    if (menu.showConfirmDialog) {
                                        if (menu.confirmCursor == 0) {
                                            sellSelectedEntry();
                                            // Steps back after a removal so the index still
                                            // matches the shifted list; the loop is left right
                                            // after.
                                            index--;
                                        }
                                        menu.showConfirmDialog = false;
                                        processed = true;
                                        break;
                                    }
                                    menu.showConfirmDialog = true;
                                } else if (item.count > 1) {
                                    if (!menu.showQuantityPrompt) {
                                        menu.showQuantityPrompt = true;
                                        menu.quantity = item.count;
                                        menu.maxQuantity = item.count;
                                    } else if (menu.showQuantityPrompt) {
                                        if (menu.showConfirmDialog) {
                                            if (menu.confirmCursor == 0) {
                                                sellSelectedUnits(menu.quantity);
                                            }
                                            menu.showQuantityPrompt = false;
                                            menu.showConfirmDialog = false;
                                            processed = true;
                                            break;
                                        }
                                        menu.showConfirmDialog = true;
                                    }
                                }
                            }
                        }

                        // Handles the cursor sitting one past the last item, which the loop never
                        // matches. It acts on the last item the loop read; an empty list, before
                        // the next frame closes it, has none.
                        if (!processed && index == menu.sellCursor && item != null) {
                            if (item.count == 1) {
                                if (menu.showConfirmDialog) {
                                    if (menu.confirmCursor == 0) {
                                        sellSelectedEntry();
                                    }
                                    menu.showConfirmDialog = false;
                                } else {
                                    menu.showConfirmDialog = true;
                                }
                            } else if (item.count > 1) {
                                if (!menu.showQuantityPrompt) {
                                    menu.showQuantityPrompt = true;
                                    menu.quantity = item.count;
                                    menu.maxQuantity = item.count;
                                } else if (menu.showQuantityPrompt) {
                                    if (menu.showConfirmDialog) {
                                        if (menu.confirmCursor == 0) {
                                            sellSelectedUnits(menu.quantity);
                                        }
                                        menu.showQuantityPrompt = false;
                                        menu.showConfirmDialog = false;
                                    } else {
                                        menu.showConfirmDialog = true;
                                    }
                                }
                            }
                        }
                    } else if (menu.highlightDisabled) {
                        // FIRE while the highlight is off the list closes the whole sell
                        // selection, including any pending prompt.
                        menu.showQuantityPrompt = false;
                        menu.showConfirmDialog = false;
                        menu.showSelectMenu = false;
                    }
                } else if (!menu.showBuyMenu && !menu.showSelectMenu && menu.showSelectItemMenu) {
                    if (menu.showMessage) {
                        menu.showMessage = false;
                    } else if (!menu.showConfirmDialog && inventory.items.size() != 0) {
                        if (!menu.highlightDisabled) {
                            // When canUpgradeSelected is true, the upgrade needs a confirmation
                            // first; otherwise it runs at once.
                            if (menu.canUpgradeSelected(inventory)) {
                                menu.showUpgradePanel = true;
                                menu.showConfirmDialog = true;
                            } else {
                                upgradeItem();
                            }
                        } else {
                            menu.showConfirmDialog = false;
                            menu.showSelectItemMenu = false;
                        }
                    } else if (menu.showConfirmDialog && inventory.items.size() != 0) {
                        // confirmCursor 1 means cancel and 0 means accept; both close the dialog.
                        if (menu.confirmCursor == 1) {
                            menu.showConfirmDialog = false;
                            menu.showUpgradePanel = false;
                        }
                        if (menu.confirmCursor == 0) {
                            upgradeItem();
                            menu.showConfirmDialog = false;
                            menu.showUpgradePanel = false;
                        }
                    }
                } else if (menu.showBuyMenu && !menu.showSelectMenu && !menu.showSelectItemMenu) {
                    if (!menu.highlightDisabled) {
                        if (!menu.showMessage) {
                            if (!menu.showConfirmDialog) {
                                menu.showConfirmDialog = true;
                                menu.confirmCursor = 0;
                            } else if (menu.showConfirmDialog) {
                                if (menu.confirmCursor == 1) {
                                    menu.showConfirmDialog = false;
                                }
                                if (menu.confirmCursor == 0) {
                                    menu.showConfirmDialog = false;
                                    buySelectedItem();
                                }
                            }
                        } else {
                            menu.showMessage = false;
                        }
                    } else {
                        menu.showBuyMenu = false;
                    }
                }
            }

            if (menu.showSellMenu && !menu.showMessage) {
                if (getGameAction(keyCode) == Canvas.UP) {
                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu && !menu.showSelectItemMenu) {
                        // The slot wraps from 0 to the last menu option, and from the last option
                        // back to 0 in the down branch.
                        if (menu.selectedSlot > -1) {
                            menu.selectedSlot--;
                        }
                        if (menu.selectedSlot == -1) {
                            menu.selectedSlot = menu.menuOptions.length - 1;
                        }
                    }

                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showSelectMenu) {
                        if (!menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                // Moving up past the first entry parks the cursor off the list
                                // with highlightDisabled set. The next move up re-enters at the
                                // last entry. Example with 3 names: 0, then off, then 2.
                                if (menu.cursorIndex > -1) {
                                    menu.cursorIndex--;
                                }
                                if (menu.cursorIndex == -1) {
                                    menu.highlightDisabled = true;
                                }
                            } else {
                                menu.cursorIndex = menu.itemNames.size() - 1;
                                menu.highlightDisabled = false;
                            }
                        } else {
                            if (menu.confirmCursor > -1) {
                                menu.confirmCursor--;
                            }
                            if (menu.confirmCursor == -1) {
                                menu.confirmCursor = 1;
                            }
                        }
                    }

                    if (menu.showSellMenu && !menu.showBuyMenu && menu.showSelectMenu) {
                        if (!menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                if (menu.sellCursor > -1) {
                                    menu.sellCursor--;
                                }
                                if (menu.sellCursor == -1) {
                                    menu.highlightDisabled = true;
                                    menu.sellCursor = 0;
                                }
                            } else {
                                // Re-entering from off the list clamps to 0, so an empty inventory
                                // never gets a negative cursor here.
                                menu.sellCursor = inventory.items.size() - 1 > 0 ? inventory.items.size() - 1 : 0;
                                menu.highlightDisabled = false;
                            }
                        } else if (menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            // Up raises the quantity and wraps to 1 after maxQuantity. Example
                            // with max 5: 5 goes to 1.
                            if (menu.quantity < menu.maxQuantity + 1) {
                                menu.quantity++;
                            }
                            if (menu.quantity == menu.maxQuantity + 1) {
                                menu.quantity = 1;
                            }
                        } else if (menu.showQuantityPrompt && menu.showConfirmDialog) {
                            // confirmCursor only ever holds 0 or 1, so both directions just toggle
                            // it.
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        } else if (!menu.showQuantityPrompt && menu.showConfirmDialog) {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        }
                    }

                    // Skipped while blocked. The returns only end the handler early, since nothing
                    // else is checked after this block.
                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu && menu.showSelectItemMenu && !blocked) {
                        if (!menu.showConfirmDialog) {
                            if (menu.highlightDisabled) {
                                menu.selectedIndex = inventory.items.size() - 1 > 0 ? inventory.items.size() - 1 : 0;
                                menu.highlightDisabled = false;
                                return;
                            }
                            if (menu.selectedIndex > -1) {
                                menu.selectedIndex--;
                            }
                            if (menu.selectedIndex == -1) {
                                menu.highlightDisabled = true;
                                menu.selectedIndex = 0;
                                return;
                            }
                        } else {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                                return;
                            }
                        }
                    }
                } else if (getGameAction(keyCode) == Canvas.DOWN) {
                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu && !menu.showSelectItemMenu) {
                        if (menu.selectedSlot < menu.menuOptions.length) {
                            menu.selectedSlot++;
                        }
                        if (menu.selectedSlot == menu.menuOptions.length) {
                            menu.selectedSlot = 0;
                        }
                    }

                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showSelectMenu) {
                        if (!menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                // Moving down past the last entry parks off the list and keeps
                                // cursorIndex at the last entry; the next move down re-enters at
                                // 0.
                                if (menu.cursorIndex < menu.itemNames.size()) {
                                    menu.cursorIndex++;
                                }
                                if (menu.cursorIndex == menu.itemNames.size()) {
                                    menu.highlightDisabled = true;
                                    menu.cursorIndex = menu.itemNames.size() - 1;
                                }
                            } else {
                                menu.highlightDisabled = false;
                                menu.cursorIndex = 0;
                            }
                        } else {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        }
                    }

                    if (menu.showSellMenu && !menu.showBuyMenu && menu.showSelectMenu) {
                        if (!menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            if (!menu.highlightDisabled) {
                                if (menu.sellCursor < inventory.items.size()) {
                                    menu.sellCursor++;
                                }
                                if (menu.sellCursor == inventory.items.size()) {
                                    menu.highlightDisabled = true;
                                    menu.sellCursor = inventory.items.size() - 1;
                                }
                            } else {
                                menu.highlightDisabled = false;
                                menu.sellCursor = 0;
                            }
                        } else if (menu.showQuantityPrompt && !menu.showConfirmDialog) {
                            // Down lowers the quantity and wraps to maxQuantity below 1. Example
                            // with max 5: 1 goes to 5.
                            if (menu.quantity > 0) {
                                menu.quantity--;
                            }
                            if (menu.quantity == 0) {
                                menu.quantity = menu.maxQuantity;
                            }
                        } else if (menu.showQuantityPrompt && menu.showConfirmDialog) {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        } else if (!menu.showQuantityPrompt && menu.showConfirmDialog) {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                            }
                        }
                    }

                    if (menu.showSellMenu && !menu.showBuyMenu && !menu.showSelectMenu && menu.showSelectItemMenu && !blocked) {
                        if (!menu.showConfirmDialog) {
                            if (menu.highlightDisabled) {
                                menu.highlightDisabled = false;
                                menu.selectedIndex = 0;
                                return;
                            }
                            if (menu.selectedIndex < inventory.items.size()) {
                                menu.selectedIndex++;
                            }
                            if (menu.selectedIndex == inventory.items.size()) {
                                menu.highlightDisabled = true;
                                menu.selectedIndex = inventory.items.size() - 1;
                                return;
                            }
                        } else {
                            if (menu.confirmCursor < 2) {
                                menu.confirmCursor++;
                            }
                            if (menu.confirmCursor == 2) {
                                menu.confirmCursor = 0;
                                return;
                            }
                        }
                    }
                } else if (getGameAction(keyCode) == Canvas.LEFT) {
                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showConfirmDialog) {
                        menu.cursorIndex = 0;
                    }
                    // LEFT or RIGHT while off the list brings the highlight back at the first
                    // item.
                    if (menu.showSellMenu && menu.highlightDisabled && !menu.showConfirmDialog) {
                        menu.highlightDisabled = false;
                        menu.sellCursor = 0;
                        return;
                    }
                } else if (getGameAction(keyCode) == Canvas.RIGHT) {
                    if (menu.showSellMenu && menu.showBuyMenu && !menu.showConfirmDialog) {
                        menu.cursorIndex = menu.itemNames.size() - 1;
                    }
                    if (menu.showSellMenu && menu.highlightDisabled && !menu.showConfirmDialog) {
                        menu.highlightDisabled = false;
                        menu.sellCursor = 0;
                    }
                }
            }
        }
    }

    /**
     * Handles keys inside the house. Open panels are checked in a fixed priority: detail panel,
     * then furniture menu, then shop menu, then dragging. A key goes to the first one that is
     * open.
     */
    private synchronized void handleHouseKey(int keyCode) {
        switch (getGameAction(keyCode)) {
            case 1:
                if (map.showDetailPanel) {
                    // detailIndex wraps over five entries, 0 to 4. Up from 0 gives 4; down from 4
                    // gives 0.
                    --map.detailIndex;
                    if (map.detailIndex < 0) {
                        map.detailIndex = 4;
                    }
                    return;
                }

                if (map.showFurnitureMenu) {
                    --map.furnitureMenuIndex;
                    if (map.furnitureMenuIndex < 0) {
                        map.furnitureMenuIndex = FurnitureScene.furnitureMenuItems.length - 1;
                    }
                    return;
                }

                if (map.showShopMenu) {
                    // shopMenuIndex wraps over three entries, 0 to 2.
                    --map.shopMenuIndex;
                    if (map.shopMenuIndex < 0) {
                        map.shopMenuIndex = 2;
                    }
                    return;
                }

                // While dragging, keys along the player's facing axis call handleDrag with
                // scrollOffset 1. Keys across that axis call turnDragTarget with scrollOffset 3.
                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        case 1:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        case 2:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        case 3:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 2:
                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        case 1:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        case 2:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        case 3:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 5:
                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        case 1:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        case 2:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        case 3:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 6:
                if (map.showDetailPanel) {
                    ++map.detailIndex;
                    if (map.detailIndex > 4) {
                        map.detailIndex = 0;
                    }
                    return;
                }

                if (map.showFurnitureMenu) {
                    ++map.furnitureMenuIndex;
                    if (map.furnitureMenuIndex > FurnitureScene.furnitureMenuItems.length - 1) {
                        map.furnitureMenuIndex = 0;
                    }
                    return;
                }

                if (map.showShopMenu) {
                    ++map.shopMenuIndex;
                    if (map.shopMenuIndex > 2) {
                        map.shopMenuIndex = 0;
                    }
                    return;
                }

                if (dragging) {
                    switch (player.facing) {
                        case 0:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        case 1:
                            map.scrollOffset = 1;
                            handleDrag(1 << getGameAction(keyCode));
                            return;
                        case 2:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        case 3:
                            map.scrollOffset = 3;
                            turnDragTarget(player);
                            return;
                        default:
                            return;
                    }
                }
                break;

            case 8:
                if (map.showDetailPanel) {
                    map.sceneMode = map.detailIndex;
                    map.showDetailPanel = false;
                    return;
                }

                // Facing up at the left spot by the wall
                if (!animation.needsRedraw
                        && player.centerX > 0 && player.centerX < 20
                        && player.labelY > 40 && player.labelY < 58
                        && player.facing == 0
                        && map.hasFurnitureRoomOne) {
                    // The screen size is forced to 128 by 128 before the transition begins.
                    ScreenConfig.screenWidth = 128;
                    ScreenConfig.screenHeight = 128;
                    dialog2.state = 0;
                    dialog2.begin();
                    dialog2.scrollX = 3535;
                    inventory.loadImages();
                    inventory.assetsLoaded = true;
                    animation.open = true;
                    return;
                }

                // The spot ranges are open at both ends, so centerX exactly 20 matches neither the
                // left-wall spot nor this one.
                if (!animation.needsRedraw
                        && player.centerX > 20 && player.centerX < 36
                        && player.labelY > 40 && player.labelY < 58
                        && player.facing == 0
                        && map.hasFurnitureRoomOne) {
                    // Clears the blink that new-day notes turn on, so opening the diary
                    // acknowledges them.
                    blinkOn = false;
                    openDiary();
                    return;
                }

                // This check comes before the shop spot and the shop menu. Starting a new day sets
                // pendingRedraw, so the first FIRE after a new day only clears this flag.
                if (map.pendingRedraw) {
                    map.pendingRedraw = false;
                    return;
                }

                // The shop spot is measured from the scene's right edge. With screenWidth 176,
                // centerX must lie strictly between 116 and 128.
                if (player.facing == 3
                        && player.centerX > map.screenWidth - 60
                        && player.centerX < map.screenWidth - 48
                        && player.labelY > 35
                        && player.labelY < 58
                        && !map.showShopMenu
                        && map.hasFurnitureRoomOne) {
                    map.showShopMenu = true;
                    map.shopMenuIndex = 0;
                    return;
                }

                if (dragging) {
                    dragging = false;
                    dragTarget = null;
                    map.scrollOffset = 0;
                    player.stageState = 0;
                    player.animFrame = 0;
                    return;
                }

                if (map.showShopMenu) {
                    if (map.shopMenuIndex == 0) {
                        // Makes the next FIRE get swallowed by the pendingRedraw check above.
                        map.pendingRedraw = true;
                        TileMap.locked = false;

                        // Start a new day
                        dialog2.state = 3;
                        dialog2.begin();
                        ScreenTransition.ready = false;

                        player.life = player.maxLife;
                        calendar.advance();

                        if (nextRandom(50) == 0) {
                            breedRoses();
                        }

                        menu.resetItems();
                        updateFieldMap();
                        Flower.updateFlowers(tileMap);

                        if (Crop.witheredCount > 0) {
                            dialog.addNote("系统信息",
                                new StringBuffer("水果历").append(calendar.year)
                                    .append("-").append(calendar.month)
                                    .append("-").append(calendar.day).toString(),
                                new StringBuffer("由于你的疏忽，已经有").append(Crop.witheredCount)
                                    .append("个农作物枯萎了，你需要将他除掉才能在那块地上继续耕种。").toString());
                            // Resets the counter after the note is written, so each withered batch
                            // is reported in only one note.
                            Crop.witheredCount = 0;
                            // Set whenever a new-day note is added; only opening the diary clears
                            // it.
                            blinkOn = true;
                        }

                        if (Flower.witheredCount > 0) {
                            dialog.addNote("系统信息",
                                new StringBuffer("水果历").append(calendar.year)
                                    .append("-").append(calendar.month)
                                    .append("-").append(calendar.day).toString(),
                                new StringBuffer("由于你的疏忽，已经有").append(Flower.witheredCount)
                                    .append("朵花枯萎了，如果你再不浇水他们将会死掉消失。").toString());
                            Flower.witheredCount = 0;
                            blinkOn = true;
                        }

                        checkDrought();
                        map.showShopMenu = false;
                        return;
                    }

                    if (map.shopMenuIndex == 1) {
                        map.showShopMenu = false;
                        // Saving happens only while no transition is active; otherwise the menu
                        // just closes.
                        if (!dialog2.active) {
                            saveAndExit();
                            return;
                        }
                    } else {
                        map.showShopMenu = false;
                    }
                    return;
                }

                if (map.showFurnitureMenu) {
                    if (map.furnitureMenuIndex == 0) {
                        // Starts dragging the current target; player.state 7 is cleared back to 0
                        // when FIRE ends the drag. State 7 has 2 frames, so the frame starts at 0.
                        dragging = true;
                        player.stageState = 7;
                        player.animFrame = 0;
                        map.showFurnitureMenu = false;
                        return;
                    }

                    if (map.furnitureMenuIndex == 1) {
                        // Removes the current target before the reference is cleared; swapping
                        // these two steps would pass null.
                        pickUpFurniture(dragTarget);
                        dragTarget = null;
                        map.scrollOffset = 0;
                        map.showFurnitureMenu = false;
                        return;
                    }

                    // furnitureMenuIndex 2 leaves the furniture menu open under the detail panel.
                    // Since detail is checked first, keys go to the panel until FIRE confirms a
                    // mode.
                    if (map.furnitureMenuIndex == 2) {
                        map.showDetailPanel = true;
                        map.showFurnitureMenu = true;
                        return;
                    }

                    dragging = false;
                    dragTarget = null;
                    map.scrollOffset = 0;
                    map.showFurnitureMenu = false;
                    return;
                }

                // The search walks the whole furniture list without stopping at a hit, so when
                // pieces overlap the probe point, the last match in list order becomes the target.
                if (dragTarget == null) {
                    map.furnitureMenuIndex = 0;
                    AnimatedSprite item;

                    switch (player.facing) {
                        case 0:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 0 tests posY against the item's rows and the player's
                                // horizontal centre against its columns. Example: posX 30 and
                                // width 16 give centre 38, which misses an item at x 40.
                                if (player.posY > item.y && player.posY < item.y + item.height
                                        && player.posX + (player.width / 2) > item.x
                                        && player.posX + (player.width / 2) < item.x + item.width) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.posY > item.y && player.posY < item.y + item.height
                                            && player.posX + (player.width / 2) > item.x
                                            && player.posX + (player.width / 2) < item.x + item.width) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;

                        case 1:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 1 uses the same column test as facing 0, but tests labelY
                                // instead of posY for the row.
                                if (player.labelY > item.y && player.labelY < item.y + item.height
                                        && player.posX + (player.width / 2) > item.x
                                        && player.posX + (player.width / 2) < item.x + item.width) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.labelY > item.y && player.labelY < item.y + item.height
                                            && player.posX + (player.width / 2) > item.x
                                            && player.posX + (player.width / 2) < item.x + item.width) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;

                        case 2:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 2 probes 10 px left of posX at the player's vertical
                                // middle. All bounds are strict, so a probe exactly on an item
                                // edge misses it.
                                if (player.posY + (player.height / 2) > item.y
                                        && player.posX - 10 > item.x
                                        && player.posX - 10 < item.x + item.width
                                        && player.posY + (player.height / 2) < item.y + item.height) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.posY + (player.height / 2) > item.y
                                            && player.posX - 10 > item.x
                                            && player.posX - 10 < item.x + item.width
                                            && player.posY + (player.height / 2) < item.y + item.height) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;

                        case 3:
                            if ((item = map.furnitureHead) != null) {
                                // Facing 3 probes 10 px beyond the player's right edge at
                                // mid-height. Example: posX 30, width 16 gives a probe x of 56.
                                if (player.posY + (player.height / 2) > item.y
                                        && player.posY + (player.height / 2) < item.y + item.height
                                        && player.posX + player.width + 10 > item.x
                                        && player.posX + player.width + 10 < item.x + item.width) {
                                    dragTarget = item;
                                }
                                while (item.next != null) {
                                    item = item.next;
                                    if (player.posY + (player.height / 2) > item.y
                                            && player.posY + (player.height / 2) < item.y + item.height
                                            && player.posX + player.width + 10 > item.x
                                            && player.posX + player.width + 10 < item.x + item.width) {
                                        dragTarget = item;
                                    }
                                }
                            }
                            break;
                    }

                    if (dragTarget != null) {
                        map.showFurnitureMenu = true;
                        return;
                    }
                    break;
                }

                // Reached only when a target is already set but no panel or drag consumed FIRE.
                // The empty-hit case above leaves the switch before this point, so a FIRE here
                // drops the current target instead of searching again.
                map.scrollOffset = 0;
                dragTarget = null;
                return;
        }
    }

    /**
     * Menu keys. Any key first dismisses floor text and does nothing else.
     */
    private void handleMineKey(int keyCode) {
        if (floorMap.showText) {
            floorMap.showText = false;
            return;
        }
        // Raw key code -6 is tested directly rather than as a game action. It closes the status
        // panel if open, otherwise sets MenuConfig.magicNumber.
        if (keyCode == -6) {
            if (archive.active) {
                archive.active = false;
                return;
            }
            MenuConfig.magicNumber = 5334;
            return;
        }

        switch (getGameAction(keyCode)) {
            case 8:
                // FIRE starts the stage's action only when the player is not already in it and
                // drainEnergy returns true; frame 0 restarts the animation.
                if (Player2.stage == 4) {
                    if (player.stageState != 6) {
                        if (!drainEnergy()) {
                            return;
                        }
                        player.stageState = 6;
                        player.animFrame = 0;
                        return;
                    }
                    break;
                }
                if (Player2.stage == 1 && player.stageState != 2) {
                    if (!drainEnergy()) {
                        return;
                    }
                    player.stageState = 2;
                    player.animFrame = 0;
                    return;
                }
                break;
        }
    }

  /**
   * Handles a key press in the field. FIRE steps out of mode 5, enters it beside the cursor
   * object, closes a catch, or uses the current tool. UP and DOWN toggle the cursor's two-entry
   * choice.
   */
  private void handleFarmKey(int keyCode)
  {
    // Game action 8 is Canvas.FIRE.
    if (getGameAction(keyCode) == Canvas.FIRE)
    {
      // In mode 5 FIRE always returns here, so the catch and tool code below never runs in this
      // mode.
      if (Player2.stage == 5)
      {
        if (this.cursor.visible)
        {
          // Index 0 means step out. Any other index just hides the cursor and leaves the player
          // where it is.
          if (this.cursor.selectedIndex == 0)
          {
            // Both positions are saved so an illegal landing spot can be undone exactly.
            int px = this.player.posX;
            int py = this.player.posY;
            int cx = this.cursor.posX;
            int cy = this.cursor.posY;

            this.cursor.visible = false;
            switch (this.player.facing)
            {
            case 0:
              this.cursor.posX = (this.player.posX + 1);
              this.cursor.posY = (this.player.posY + 4);
              // Landing coordinates are snapped down to a multiple of 4 to match the movement
              // grid. For example, cursor.posX 103 gives (103 - 20) / 4 * 4 = 80.
              this.player.posX = ((this.cursor.posX - 20) / 4 * 4);
              this.player.posY = ((this.cursor.posY + 2) / 4 * 4);

              this.cursor.direction = 0;
              break;
            case 1:
              this.cursor.posX = (this.player.posX + 1);
              this.cursor.posY = this.player.posY;
              this.player.posX = ((this.cursor.posX + 36) / 4 * 4);
              this.player.posY = ((this.cursor.posY + 6) / 4 * 4);

              this.cursor.direction = 1;
              break;
            case 2:
              this.cursor.posX = this.player.posX;
              this.cursor.posY = (this.player.posY - 2);
              this.player.posX = ((this.cursor.posX + 10) / 4 * 4);
              this.player.posY = ((this.cursor.posY + 10) / 4 * 4);

              this.cursor.direction = 2;
              break;
            case 3:
              this.cursor.posX = (this.player.posX - 1);
              this.cursor.posY = this.player.posY;
              this.player.posX = ((this.cursor.posX + 20) / 4 * 4);
              this.player.posY = ((this.cursor.posY - 30) / 4 * 4);

              this.cursor.direction = 3;
            }

            this.player.updateFrame();

            // Row and column indexes are clamped to 59 and 81 so a spot past the map edge still
            // reads the last grid cell. A posY of 0 or less is rejected outright.
            if ((isWalkable(this.player.centerX, this.player.labelY)) && (this.player.posY > 0))
            {
              // Cells marked 1 block the landing spot: undo the move
              if (this.tileMap.blocked[(this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16)][(this.player.centerX / 16> 81 ? 81 : this.player.centerX / 16)] == 1)
              {
                this.cursor.visible = false;
                this.cursor.posX = cx;
                this.cursor.posY = cy;
                this.player.posX = px;
                this.player.posY = py;
                this.player.updateFrame();

                this.cursor.updateBounds();
                return;
              }

              // A legal landing leaves mode 5 and restores the normal speed of 4. Entering mode 5
              // set it to 8.
              Player2.stage = 0;
              this.cursor.visible = false;

              TileMap.pendingMove = false;
              this.player.moveSpeed = 4;
            }
            else
            {
              this.cursor.visible = false;
              this.cursor.posX = cx;
              this.cursor.posY = cy;
              this.player.posX = px;
              this.player.posY = py;
            }

            this.player.updateFrame();

            this.cursor.updateBounds();
            return;
          }

          this.cursor.visible = false;
        }
        else {
          // Opening the cursor always preselects index 0.
          this.cursor.selectedIndex = 0;
          this.cursor.visible = true;
        }

        return;
      }


      if (Player2.stage != 5)
      {
        if (this.cursor != null)
        {
            // Case 2 falls into case 3 and case 0 into case 1 when the action test fails. That is
            // why the case 3 and case 1 blocks still test for direction 2 and direction 0.
            switch (this.cursor.direction)
            {
                case 2:
                    if ((this.player.centerX > this.cursor.posX + this.cursor.spriteWidth) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth + 20) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (!this.trunkOpen) && (this.player.facing == 2))
                    {
                      // The action tests require trunkOpen to be false, so only the first
                      // matching FIRE opens the transition. The mode 5 entry tests below do not
                      // check this flag.
                      this.inventory.assetsLoaded = true;

                      if (!this.menu.showSellMenu) {
                          // While the sell menu is showing, only the flags are set and no
                          // transition starts.
                          ScreenConfig.screenWidth = 128;
                          ScreenConfig.screenHeight = 128;
                          this.dialog2.state = 0;
                          this.dialog2.begin();
                          this.dialog2.scrollX = 3535;

                          this.inventory.loadImages();
                      }

                      this.trunkOpen = true;

                      return;
                    }
                    // falls through
                case 3:
                    if ((this.player.centerX > this.cursor.posX - 20) && (this.player.centerX < this.cursor.posX) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (!this.trunkOpen) && (this.player.facing == 3))
                    {
                      this.inventory.assetsLoaded = true;

                      if (!this.menu.showSellMenu) {
                          ScreenConfig.screenWidth = 128;
                          ScreenConfig.screenHeight = 128;
                          this.dialog2.state = 0;
                          this.dialog2.begin();
                          this.dialog2.scrollX = 3535;

                          this.inventory.loadImages();
                      }

                      this.trunkOpen = true;

                      return;
                    }

                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth) && (this.player.labelY < this.cursor.posY) && (this.player.labelY > this.cursor.posY - 20) && (this.player.facing == 1))
                    {
                      // Entering mode 5 snaps the player onto the cursor object and turns it to
                      // face along the object's direction. Speed doubles to 8 until the player
                      // leaves at a legal spot.
                      Player2.stage = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 2)
                      {
                        this.player.posX = this.cursor.posX;
                        this.player.posY = (this.cursor.posY + 2);
                        this.player.facing = 2;

                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX + 1);
                        this.player.posY = this.cursor.posY;

                        this.player.facing = 3;
                        this.player.updateFrame();
                      }
                    }

                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth) && (this.player.labelY > this.cursor.posY + this.cursor.spriteHeight) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight + 20) && (this.player.facing == 0))
                    {
                      Player2.stage = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 2)
                      {
                        this.player.posX = this.cursor.posX;
                        this.player.posY = (this.cursor.posY + 2);
                        this.player.facing = 2;

                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX + 1);
                        this.player.posY = this.cursor.posY;

                        this.player.facing = 3;
                        this.player.updateFrame();
                      }
                    }

                    break;
                case 0:
                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth) && (this.player.labelY > this.cursor.posY + this.cursor.spriteHeight) && (this.player.facing == 0) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight + 20)&& (!this.trunkOpen))
                    {
                      this.inventory.assetsLoaded = true;

                      if (!this.menu.showSellMenu) {
                          ScreenConfig.screenWidth = 128;
                          ScreenConfig.screenHeight = 128;
                          this.dialog2.state = 0;
                          this.dialog2.begin();
                          this.dialog2.scrollX = 3535;

                          this.inventory.loadImages();
                      }

                      this.trunkOpen = true;

                      return;
                    }
                    // falls through
                case 1:
                    if ((this.player.centerX > this.cursor.posX) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth) && (this.player.labelY < this.cursor.posY) && (this.player.labelY > this.cursor.posY - 20) && (!this.trunkOpen) && (this.player.facing == 1))
                    {
                        this.inventory.assetsLoaded = true;

                        if (!this.menu.showSellMenu) {
                            ScreenConfig.screenWidth = 128;
                            ScreenConfig.screenHeight = 128;
                            this.dialog2.state = 0;
                            this.dialog2.begin();
                            this.dialog2.scrollX = 3535;

                            this.inventory.loadImages();
                        }

                        this.trunkOpen = true;

                        return;
                    }

                    if ((this.player.centerX < this.cursor.posX) && (this.player.centerX > this.cursor.posX - 20) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (this.player.facing == 3)) {
                      Player2.stage = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 0)
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = (this.cursor.posY - 4);
                        this.player.facing = 0;
                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = this.cursor.posY;
                        this.player.facing = 1;

                        this.player.updateFrame();
                      }
                    }

                    if ((this.player.centerX > this.cursor.posX + this.cursor.spriteWidth) && (this.player.centerX < this.cursor.posX + this.cursor.spriteWidth + 20) && (this.player.labelY > this.cursor.posY) && (this.player.labelY < this.cursor.posY + this.cursor.spriteHeight) && (this.player.facing == 2))
                    {
                      Player2.stage = 5;

                      TileMap.pendingMove = false;
                      this.player.moveSpeed = 8;
                      if (this.cursor.direction == 0)
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = (this.cursor.posY - 4);
                        this.player.facing = 0;
                        this.player.updateFrame();
                      }
                      else
                      {
                        this.player.posX = (this.cursor.posX - 1);
                        this.player.posY = this.cursor.posY;
                        this.player.facing = 1;

                        this.player.updateFrame();
                      }
                    }

                    break;
                default:
                    break;
            }
        }
      }

      // State 4 is a pending catch. It requires fishHead to be non-null, because the list is
      // walked from it without a check.
      if (this.player.stageState == 4)
      {
        Enemy c = this.fishHead;
        // Only the first node that is both caught and alive is taken, and the loop then stops.
        // Clearing c.caught before the break keeps the tail check below from counting the same
        // node twice.
        while (c.next != null)
        {
          if ((c.caught) && (c.alive))
          {
            if (this.catchState.visible)
            {
              // A full bag still consumes the catch. The fish is marked dead and only the message
              // is shown.
              if (!this.inventory.addFish())
              {
                this.message = "包裹已满，鱼丢失";
                this.messageShown = true;
              }
              this.catchState.visible = false;
              c.alive = false;
              this.player.animFrame = 0;
              this.player.stageState = 5;
              this.player.showCatch = true;
              Walker.hooked = false;
              c.caught = false;
              // The counter is reset after the 100th catch, so the byte never passes 100 and
              // cannot overflow. The 100th catch adds one power item.
              this.catchCount = ((byte)(this.catchCount + 1));
              if (this.catchCount > 99)
              {
                addPowerItem();
                this.catchCount = 0;
              }
              break;
            }
          }
          c = c.next;
        }

        // The last node of the list is not covered by the loop above
        if ((c.caught) && (c.alive))
        {
          if (this.catchState.visible)
          {
            // Unlike the loop, the tail node is taken only while no bubble is showing.
            if (!this.player.showCatch)
            {
              if (!this.inventory.addFish())
              {
                this.message = "包裹已满，鱼丢失";
                this.messageShown = true;
              }
              this.catchState.visible = false;
              c.alive = false;
              this.player.animFrame = 0;
              this.player.stageState = 5;
              this.player.showCatch = true;
              Walker.hooked = false;
              c.caught = false;
              this.catchCount = ((byte)(this.catchCount + 1));
              if (this.catchCount > 99)
              {
                addPowerItem();
                this.catchCount = 0;
              }
            }
          }
        }

        // These resets run whether or not anything was caught, so FIRE in state 4 always ends the
        // catch.
        this.player.stageState = 5;
        this.player.aimDirection = this.player.facing;
        this.player.animFrame = 0;
        this.tileMap.refresh = true;
        this.player.moveSpeed = 4;
        TileMap.pendingMove = false;
        this.catchState.visible = false;

        return;
      }


      if (this.player.life > 0)
      {
        // When pickUpInFront returns true, the tool is not used and no life is spent.
        if (!pickUpInFront())
        {
          if (Player2.stage == 1)
          {
            if (this.player.stageState != 2)
            {
              this.player.stageState = 2;
              this.player.animFrame = 0;
            }
            // Every tool use costs player.step of life, even when the state was already set.
            this.player.life -= this.player.lifeCost;
          }
          else if (Player2.stage == 2)
          {
            waterArea();
            this.player.life -= this.player.lifeCost;
          }
          else if (Player2.stage == 3)
          {
            Walker.hooked = false;

            // Fishing locks the player in state 4 until the next FIRE resolves the catch above.
            this.player.locked = true;
            this.player.stageState = 4;
            this.player.animFrame = 0;
            this.catchState.visible = false;
            this.player.life -= this.player.lifeCost;

            TileMap.pendingMove = false;
          }
          else if (Player2.stage == 4)
          {
            if (this.player.stageState != 6)
            {
              this.player.stageState = 6;
              this.player.animFrame = 0;
            }
            this.player.life -= this.player.lifeCost;
          }
        }
      }
      else if ((this.player.life <= 0) && (this.player.stageState != 8))
      {
        // This runs once on reaching zero life. The state 8 guard stops waitTimer and frame from
        // being reset on later presses. Negative life is clamped to 0.
        this.player.stageState = 8;
        this.player.exhaustedSteps = 0;
        this.player.animFrame = 0;
        this.player.life = 0;
      }
    }


    // Game action 1 is Canvas.UP. With only two entries, UP and DOWN both toggle the index.
    if (getGameAction(keyCode) == Canvas.UP)
    {
      if ((this.cursor != null) && (this.cursor.visible))
      {
        if (this.cursor.selectedIndex == 0) {
          this.cursor.selectedIndex = 1;
        }
        else {
          this.cursor.selectedIndex = 0;
        }
      }

    }

    // Game action 6 is Canvas.DOWN.
    if (getGameAction(keyCode) == Canvas.DOWN)
    {
      if ((this.cursor != null) && (this.cursor.visible))
      {
        if ( this.cursor.selectedIndex == 0) {
          this.cursor.selectedIndex = 1;
        }
        else {
          this.cursor.selectedIndex = 0;
        }
      }
    }
  }


  /**
   * Writes every store before leaving the field, then starts transition state 4. The saves must
   * finish before releaseResources runs.
   */
  private void saveAndExit()
  {
    this.player.save();
    saveSystemRecord();
    Flower.saveFlowers();
    this.inventory.saveRecords(this.player);
    this.animation.saveGame(this.player);
    this.clock.saveCars();

    this.map.saveGame();
    this.carList.savePlants(this.cropCount);
    this.calendar.save();
    dialog.saveNotes();
    this.gameController.loadImages();
    this.roleScreen.loadImages();
    this.roleScreen.loadSexNames();
    this.dialog2.state = 4;
    this.dialog2.begin();
    this.dialog2.scrollX = 2312;
    this.dialog2.scrollY = 0;
    // The value is assigned both before and after releaseResources, so it holds 2312 during and
    // after the release.
    MenuConfig.magicNumber = 2312;
    releaseFarmResources();
    MenuConfig.magicNumber = 2312;
  }


  /**
   * Deactivates every inventory item and drops back to mode 0. An empty inventory only resets the
   * mode.
   */
  private void unequipAll()
  {
    CarItem item = null;

    for (int i = 0; i < this.inventory.items.size(); i++)
    {
      item = (CarItem)this.inventory.items.elementAt(i);

      item.equipped = false;
    }

    Player2.stage = 0;
  }


  private void removeSelectedBagItem()
  {
    // An out-of-range slot does nothing, so an empty inventory is harmless.
    if (this.inventory.selectedSlot < this.inventory.items.size())
    {
      this.inventory.items.removeElementAt(this.inventory.selectedSlot);
    }
  }

  // Removes the flowers (all kinds but 6 and 7) on up to three tiles in front of the actor
  // and turns each cleared cell into 9 past row 28, else into 8.
  private void crushRosesAhead(Player2 actor) {
    int thirdRow = -1;
    int thirdCol = -1;

    switch (actor.facing) {
      //========================
      // Up
      //========================
      case 0:
      {
        // With labelY 100 and centerX 50: frontRow is 72 / 16 = 4 and leftCol is 40 / 16 = 2.
        // Since 69 / 16 - 2 = 2 > 1, column 4 is checked as well.
        int frontRow = (actor.labelY - 28) / 16;
        int leftCol = (actor.centerX - 10) / 16;
        int midCol = leftCol + 1;
        if ((actor.centerX + 19) / 16 - (actor.centerX - 10) / 16 > 1) {
          thirdCol = leftCol + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == frontRow && col == leftCol || row == frontRow && col == midCol || row == frontRow && col == thirdCol) {
              // consumed is set once per removed flower. It stays false when nothing in front
              // matches.
              actor.showHit = true;
              Flower.flowers.removeElementAt(i);
              // Stepping back keeps the flower that slid into index i from being skipped after the
              // removal.
              i--;
              // Rows past 28 get cell value 9 and rows 0 to 28 get 8, so the cleared ground
              // matches its part of the map.
              if (row > 28) {
                this.tileMap.tiles[row][col] = 9;
              } else {
                this.tileMap.tiles[row][col] = 8;
              }
            }
          }
        }
        return;
      }
      //========================
      // Down
      //========================
      case 1:
      {
        // With labelY 100, frontRow is 113 / 16 = 7, the row just below the actor.
        int frontRow = (actor.labelY + 13) / 16;
        int leftCol = (actor.centerX - 10) / 16;
        int midCol = leftCol + 1;
        if ((actor.centerX + 19) / 16 - (actor.centerX - 10) / 16 > 1) {
          thirdCol = leftCol + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == frontRow && col == leftCol || row == frontRow && col == midCol || row == frontRow && col == thirdCol) {
              actor.showHit = true;
              Flower.flowers.removeElementAt(i);
              i--;
              if (row > 28) {
                this.tileMap.tiles[row][col] = 9;
              } else {
                this.tileMap.tiles[row][col] = 8;
              }
            }
          }
        }
        return;
      }
      //========================
      // Left
      //========================
      case 2:
      {
        // The column just left of the actor, where the hit effect is drawn (centerX - 23).
        int frontCol = (actor.centerX - 23) / 16;
        int topRow = (actor.labelY - 24) / 16;
        int midRow = topRow + 1;
        if (actor.labelY / 16 - (actor.labelY - 24) / 16 > 1) {
          thirdRow = topRow + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == topRow && col == frontCol || row == midRow && col == frontCol || row == thirdRow && col == frontCol) {
              actor.showHit = true;
              Flower.flowers.removeElementAt(i);
              i--;
              if (row > 28) {
                this.tileMap.tiles[row][col] = 9;
              } else {
                this.tileMap.tiles[row][col] = 8;
              }
            }
          }
        }
        return;
      }
      //========================
      // Right
      //========================
      case 3:
      {
        // With centerX 50, frontCol is 83 / 16 = 5, the column to the right of the actor.
        int frontCol = (actor.centerX + 33) / 16;
        int topRow = (actor.labelY - 24) / 16;
        int midRow = topRow + 1;
        if (actor.labelY / 16 - (actor.labelY - 24) / 16 > 1) {
          thirdRow = topRow + 2;
        }
        for (int i = 0; i < Flower.flowers.size(); i++) {
          Flower f = (Flower) Flower.flowers.elementAt(i);
          if (f.kind != 7 && f.kind != 6) {
            int row = f.y / 16;
            int col = f.x / 16;
            if (row == topRow && col == frontCol || row == midRow && col == frontCol || row == thirdRow && col == frontCol) {
              actor.showHit = true;
              Flower.flowers.removeElementAt(i);
              i--;
              if (row > 28) {
                this.tileMap.tiles[row][col] = 9;
              } else {
                this.tileMap.tiles[row][col] = 8;
              }
            }
          }
        }
        break;
      }
      default:
        break;
    }
  }


  /**
   * The item leaves the inventory only if tryPlaceFurniture accepted it. On failure it stays in its slot
   * and a message is shown.
   */
  private void placeSelectedFurniture()
  {
    if (this.inventory.selectedSlot < this.inventory.items.size())
    {
      CarItem item = (CarItem)this.inventory.items.elementAt(this.inventory.selectedSlot);

      if (tryPlaceFurniture(item))
      {
        this.inventory.items.removeElementAt(this.inventory.selectedSlot);
      } else {
        this.message = "我站的这个方向太窄了";
        this.messageShown = true;
      }
    }
  }

    /**
     * Tries to place a piece of furniture in front of the player, depending on
     * the direction the player faces (0..3). The candidate spot is clamped to the
     * room and rejected if it covers a blocked cell of the occupancy grid.
     * On success the new sprite is appended to the placed-furniture chain and
     * true is returned.
     */
    private boolean tryPlaceFurniture(CarItem item) {
        AnimatedSprite newSprite = null;
        AnimatedSprite animatedSprite1;

        // This sprite only measures the item for the candidate position and is never linked into
        // the chain. Each accepted spot builds a fresh AnimatedSprite from the same item.
        animatedSprite1 = new AnimatedSprite(item);
        animatedSprite1.updateFrame();
        // ScreenConfig's screen bounds are overwritten from the map on every call. The height gets 16
        // extra pixels, so in most directions a piece may reach 16 px below screenHeight.
        ScreenConfig.screenWidth = map.screenWidth;
        ScreenConfig.screenHeight = map.screenHeight + 16;
        if (map.furnitureHead == null) {
            int posX;
            int posY;
            switch (player.facing) {
                case 0: { // up
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.posY - animatedSprite1.height - 1 + player.height / 2;
                    if (posX < 0) posX = 0;
                    // posX is clamped so the piece ends at most at ScreenConfig.screenWidth. The right edge posX
                    // + width can then fall one cell past the last column, which is why column
                    // indices below are capped at maxCol. For example, with ScreenConfig.screenWidth 160, 160 /
                    // 4 = 40 is capped to 39.
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    // The top 28 pixels, which is 7 grid rows, are never used as a piece's top
                    // edge.
                    if (posY < 28) posY = 28;
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height) posY = ScreenConfig.screenHeight - animatedSprite1.height;
                    // The up direction rejects any spot that had to be pushed down to y = 28. The
                    // extra test below is the unclamped top plus one. For example, with
                    // player.posY 40, player height 16 and item height 20, the spot is 40 - 20 - 1
                    // + 8 = 27, clamped to 28, and the test gives 40 - 20 + 8 = 28, which is not
                    // above 28, so the spot is refused.
                    if (map.occupiedGrid[posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posY - animatedSprite1.height + player.height / 2 > 28) {
                        // The head gets layer 0. Its position, name and team come from the
                        // accepted spot and the item.
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.price = item.price;
                        map.furnitureHead.index = 0;
                        // The first room flag that is set decides the piece's flag, checked in
                        // order one to four. If none is set, flag keeps whatever value the
                        // constructor gave it.
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        // Every placed piece raises the player's maxLife and the shared total by
                        // its frameDelay, and pickUpFurniture subtracts the same amount. The two
                        // must stay paired or the totals drift. For example, frameDelay 5 takes
                        // maxLife from 100 to 105.
                        player.maxLife = player.maxLife + map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize = FurnitureScene.totalFurnitureSize + map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        // The grid is rebuilt from the head after the new piece has its position,
                        // so that piece's cells count as occupied before any later placement.
                        // Numbering follows the rebuild.
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 1: { // down
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.labelY + 6;
                    if (posX < 0) posX = 0;
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    // In this direction the bottom bound is 16 px tighter than in the others,
                    // which works out to screenHeight minus the piece height.
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height - 16) posY = ScreenConfig.screenHeight - animatedSprite1.height - 16;
                    // The down direction starts at labelY + 6, and the last test needs posY to
                    // stay at least labelY + 6. So a spot that the bottom clamp pulled upward is
                    // refused, while the top clamp to 28 only moves it further down and still
                    // passes.
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && posY - 5 > player.labelY) {
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.price = item.price;
                        map.furnitureHead.index = 0;
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        player.maxLife += map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize += map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 2: { // left
                    posX = player.posX - animatedSprite1.width - 1;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height) posY = ScreenConfig.screenHeight - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX > animatedSprite1.x + animatedSprite1.width) {
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.price = item.price;
                        map.furnitureHead.index = 0;
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        player.maxLife += map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize += map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 3: { // right
                    posX = player.posX + player.width + 1;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height) posY = ScreenConfig.screenHeight - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX + player.width + animatedSprite1.width < ScreenConfig.screenWidth) {
                        map.furnitureHead = new AnimatedSprite(item);
                        map.furnitureHead.x = posX;
                        map.furnitureHead.y = posY;
                        map.furnitureHead.name = item.name;
                        map.furnitureHead.price = item.price;
                        map.furnitureHead.index = 0;
                        if (map.hasFurnitureRoomOne) map.furnitureHead.flag = 1;
                        else if (map.hasFurnitureRoomTwo) map.furnitureHead.flag = 2;
                        else if (map.hasFurnitureRoomThree) map.furnitureHead.flag = 3;
                        else if (map.hasFurnitureRoomFour) map.furnitureHead.flag = 4;
                        player.maxLife += map.furnitureHead.frameDelay;
                        FurnitureScene.totalFurnitureSize += map.furnitureHead.frameDelay;
                        map.itemCount = 1;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
            // This point is reached only when no spot was accepted, so the head is still null and
            // the rebuild runs on an empty chain.
            map.rebuildOccupancy(map.furnitureHead);
        } else if (map.itemCount < 15) {
            // The walk stops on the last node so the new piece can be appended after it. The chain
            // has at most 15 nodes.
            for (newSprite = map.furnitureHead; newSprite.next != null; newSprite = newSprite.next) {
                // walk to tail
            }
            int posX, posY;
            switch (player.facing) {
                case 0: { // up
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.posY - animatedSprite1.height - 1 + player.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height) posY = ScreenConfig.screenHeight - animatedSprite1.height;
                    // Only the listed sample points are tested against the grid (corners, edges
                    // and points on the vertical centre line). Cells lying between those points
                    // are not looked at. A cell counts as blocked only when it holds exactly 1.
                    if (map.occupiedGrid[posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posY - animatedSprite1.height + player.height / 2 > 28) {
                        // The back link is set before newSprite moves onto the new node. After
                        // that, newSprite names the node that was just added.
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.price = item.price;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        // The rebuild runs over the whole chain after linking, so the new piece
                        // blocks its cells. itemCount is raised only on success.
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 1: { // down
                    posX = player.posX + player.width / 2 - animatedSprite1.width / 2;
                    posY = player.labelY + 6;
                    if (posX < 0) posX = 0;
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height) posY = ScreenConfig.screenHeight - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height * 2 / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && posY - 5 > player.labelY) {
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.price = item.price;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 2: { // left
                    posX = player.posX - animatedSprite1.width;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height) posY = ScreenConfig.screenHeight - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 < 0 ? 0 : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][posX / 4 < 0 ? 0 : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height * 2 / 3) / 4][(posX + animatedSprite1.width / 2) / 4 < 0 ? 0 : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX > animatedSprite1.x + animatedSprite1.width) {
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.price = item.price;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                case 3: { // right
                    posX = player.posX + player.width + 1;
                    posY = player.posY + player.height / 2 - animatedSprite1.height / 2;
                    if (posX < 0) posX = 0;
                    if (posX > ScreenConfig.screenWidth - animatedSprite1.width) posX = ScreenConfig.screenWidth - animatedSprite1.width;
                    if (posY < 28) posY = 28;
                    if (posY > ScreenConfig.screenHeight - animatedSprite1.height) posY = ScreenConfig.screenHeight - animatedSprite1.height;
                    if (map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[posY / 4 > maxRow ? maxRow : posY / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][posX / 4 > maxCol ? maxCol : posX / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 2) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 2) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && map.occupiedGrid[(posY + animatedSprite1.height * 2 / 3) / 4 > maxRow ? maxRow : (posY + animatedSprite1.height * 2 / 3) / 4][(posX + animatedSprite1.width / 2) / 4 > maxCol ? maxCol : (posX + animatedSprite1.width / 2) / 4] != 1
                        && player.posX + player.width + animatedSprite1.width < ScreenConfig.screenWidth) {
                        newSprite.next = new AnimatedSprite(item);
                        newSprite.next.previous = newSprite;
                        newSprite = newSprite.next;
                        newSprite.x = posX;
                        newSprite.y = posY;
                        newSprite.name = item.name;
                        if (map.hasFurnitureRoomOne) newSprite.flag = 1;
                        else if (map.hasFurnitureRoomTwo) newSprite.flag = 2;
                        else if (map.hasFurnitureRoomThree) newSprite.flag = 3;
                        else if (map.hasFurnitureRoomFour) newSprite.flag = 4;
                        newSprite.price = item.price;
                        player.maxLife += newSprite.frameDelay;
                        FurnitureScene.totalFurnitureSize += newSprite.frameDelay;
                        map.rebuildOccupancy(map.furnitureHead);
                        map.itemCount++;
                        map.numberFurniture();
                        return true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // This point is reached when the facing is not 0 to 3, the spot is refused, or the chain
        // is full. Nothing is added to the chain.
        map.numberFurniture();
        return false;
    }

    /**
     * Moves a placed piece of furniture back into the inventory, unlinking it
     * from the chain of placed sprites, rebuilding the occupancy grid and
     * lowering the player's maximum life. Shows a message when the inventory is full.
     */
    private void pickUpFurniture(AnimatedSprite end) {
        // The inventory holds at most 10 items. When it is full, the chain is left untouched, and
        // the drag, the scroll offset and the player's state and frame are reset, so the drag ends
        // without any move.
        if (inventory.items.size() >= 10) {
            // The escaped text is shown as the inventory-full message.
            message = "\u5305\u88f9\u5df2\u6ee1!";
            messageShown = true;
            dragging = false;
            dragTarget = null;
            map.scrollOffset = 0;
            player.stageState = 0;
            player.animFrame = 0;
            return;
        }

        AnimatedSprite animatedSprite1 = null;

        if (map.furnitureHead != null) {
            // This branch handles a chain of one piece. Emptying it also resets itemCount to 0, so
            // the next tryPlaceFurniture starts a new head.
            if (map.furnitureHead.next == null) {
                // single-segment chain: pull it from the world and put it in the bag
                inventory.addFromSource(map.furnitureHead);
                player.maxLife -= map.furnitureHead.frameDelay;
                FurnitureScene.totalFurnitureSize -= map.furnitureHead.frameDelay;
                // Removing a piece lowers maxLife first, and life is then capped to it. For
                // example, life 105 and maxLife 105 with a frameDelay of 5 give maxLife 100 and
                // life 100.
                if (player.life > player.maxLife) player.life = player.maxLife;
                map.furnitureHead = null;
                map.itemCount = 0;
            } else if (map.furnitureHead.next != null) {
                animatedSprite1 = map.furnitureHead;
                AnimatedSprite cursor = animatedSprite1;
                // walk the chain; the tail is handled after the loop
                while (cursor.next != null) {
                    if (end == cursor) {
                        // This branch handles a node with neighbours on both sides. Its neighbours
                        // are joined directly, which drops it from the chain.
                        if (cursor.previous != null && cursor.next != null) {
                            inventory.addFromSource(cursor);
                            player.maxLife -= cursor.frameDelay;
                            FurnitureScene.totalFurnitureSize -= cursor.frameDelay;
                            if (player.life > player.maxLife) player.life = player.maxLife;
                            cursor.previous.next = cursor.next;
                            cursor.next.previous = cursor.previous;
                            map.itemCount--;
                        } else if (cursor.previous == null && cursor.next != null) {
                            inventory.addFromSource(cursor);
                            player.maxLife -= cursor.frameDelay;
                            FurnitureScene.totalFurnitureSize -= cursor.frameDelay;
                            if (player.life > player.maxLife) player.life = player.maxLife;
                            map.furnitureHead = cursor.next;
                            map.furnitureHead.previous = null;
                            cursor.next.previous = null;
                            map.itemCount--;
                        }
                    }
                    // A node unlinked above still holds its own next reference, so stepping on
                    // from it continues the walk over the rest of the chain.
                    cursor = cursor.next;
                }
                // The chain has at least two nodes here, so the tail always has a previous node to
                // detach it from.
                if (end == cursor) {
                    inventory.addFromSource(cursor);
                    player.maxLife -= cursor.frameDelay;
                    FurnitureScene.totalFurnitureSize -= cursor.frameDelay;
                    if (player.life > player.maxLife) player.life = player.maxLife;
                    cursor.previous.next = null;
                    map.numberFurniture();
                }
            }
        }

        // Renumbering and the grid rebuild run whether or not a piece was found. After a removal,
        // the cells that piece covered become free. The head may be null here.
        map.numberFurniture();
        map.rebuildOccupancy(map.furnitureHead);
    }

    /**
     * Tries to advance the drag target's frame by one step. The step is kept only if the cells
     * right of the target are free, the target stays on screen and, for facing 2 and 3, it does
     * not collide with the mover.
     */
    private void turnDragTarget(Player2 mover) {
        AnimatedSprite target = this.dragTarget;
        switch (mover.facing) {
            case 0: {
                if (target != null) {
                    // The frame is saved before advancing so that any rejected step can restore it
                    // and call updateFrame again, leaving the target as it was.
                    int savedFrame = target.frameIndex;
                    // frameIndex cycles 0, 1, 2, 0: a value that reaches 3 is set back to 0.
                    if (target.frameIndex < 3) {
                        ++target.frameIndex;
                    }
                    if (target.frameIndex == 3) {
                        target.frameIndex = 0;
                    }
                    // The four probes sample the column just right of the target's right edge, at
                    // offsetX, offsetX + offsetY/3, offsetX + offsetY/2 and offsetX + 2*offsetY/3
                    // below target.y. Any cell equal to 1 blocks the step. Grid cells are 4
                    // pixels, so pixel / 4 gives the index, and columns are clamped to maxCol: for
                    // x + width = 170, 170/4 + 1 = 43, which is clamped to 39.
                    if (map.occupiedGrid[(target.y + target.offsetX) / 4 + 1][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 2) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1) {
                        target.updateFrame();
                        // A step is kept only if the target stays fully inside screenWidth by
                        // screenHeight. Otherwise it is rolled back.
                        if (target.x >= 0 && target.y >= 0 && target.x + target.width <= map.screenWidth && target.y + target.height <= map.screenHeight) break;
                        target.frameIndex = savedFrame;
                        target.updateFrame();
                        break;
                    }
                    target.frameIndex = savedFrame;
                    target.updateFrame();
                    break;
                }
                break;
            }
            case 1: {
                if (target != null) {
                    int savedFrame = target.frameIndex;
                    if (target.frameIndex < 3) {
                        ++target.frameIndex;
                    }
                    if (target.frameIndex == 3) {
                        target.frameIndex = 0;
                    }
                    if (map.occupiedGrid[(target.y + target.offsetX) / 4 + 1][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 2) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1) {
                        target.updateFrame();
                        if (target.x >= 0 && target.y >= 0 && target.x + target.width <= map.screenWidth && target.y + target.height <= map.screenHeight) break;
                        target.frameIndex = savedFrame;
                        target.updateFrame();
                        break;
                    }
                    target.frameIndex = savedFrame;
                    target.updateFrame();
                    break;
                }
                break;
            }
            case 2: {
                if (target != null) {
                    int savedFrame = target.frameIndex;
                    if (target.frameIndex < 3) {
                        ++target.frameIndex;
                    }
                    if (target.frameIndex == 3) {
                        target.frameIndex = 0;
                    }
                    if (map.occupiedGrid[(target.y + target.offsetX) / 4 + 1][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 2) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1) {
                        target.updateFrame();
                        // Facing 2 and 3 also roll back when the mover overlaps the new rectangle,
                        // or when the mover extends above and below the target with its posX
                        // strictly inside the target's width. The bounds check below still runs
                        // after this rollback.
                        if (this.overlapsArea(mover, target.x, target.y, target.width, target.height) || mover.posY < target.y && mover.posY + mover.height > target.y + target.height && mover.posX > target.x && mover.posX < target.x + target.width) {
                            target.frameIndex = savedFrame;
                            target.updateFrame();
                        }
                        if (target.x >= 0 && target.y >= 0 && target.x + target.width <= map.screenWidth && target.y + target.height <= map.screenHeight) break;
                        target.frameIndex = savedFrame;
                        target.updateFrame();
                        break;
                    }
                    target.frameIndex = savedFrame;
                    target.updateFrame();
                    break;
                }
                break;
            }
            case 3: {
                if (target != null) {
                    int savedFrame = target.frameIndex;
                    if (target.frameIndex < 3) {
                        ++target.frameIndex;
                    }
                    if (target.frameIndex == 3) {
                        target.frameIndex = 0;
                    }
                    if (map.occupiedGrid[(target.y + target.offsetX) / 4 + 1][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 2) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1 && map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4][(target.x + target.width) / 4 + 1 > maxCol ? maxCol : (target.x + target.width) / 4 + 1] != 1) {
                        target.updateFrame();
                        if (this.overlapsArea(mover, target.x, target.y, target.width, target.height) || mover.posY < target.y && mover.posY + mover.height > target.y + target.height && mover.posX > target.x && mover.posX < target.x + target.width) {
                            target.frameIndex = savedFrame;
                            target.updateFrame();
                        }
                        if (target.x >= 0 && target.y >= 0 && target.x + target.width <= map.screenWidth && target.y + target.height <= map.screenHeight) break;
                        target.frameIndex = savedFrame;
                        target.updateFrame();
                        break;
                    }
                    target.frameIndex = savedFrame;
                    target.updateFrame();
                    break;
                }
                break;
            }
        }
        // Runs on every call, even with no drag target, so the grid matches the current furniture
        // positions.
        this.map.rebuildOccupancy(this.map.furnitureHead);
    }

    /**
     * Moves the drag target 2 pixels per call for as long as the player stays lined up with it on
     * the facing side. keys is a GameCanvas key-state mask: 2 is UP_PRESSED, 0x40 is DOWN_PRESSED,
     * 4 is LEFT_PRESSED and 0x20 is RIGHT_PRESSED. Within each facing the first key tested wins
     * when both are held.
     */
    private void handleDrag(int keys) {
        AnimatedSprite target = this.dragTarget;
        switch (this.player.facing) {
            case 0: {
                if (target != null) {
                    // The player's posY must lie inside the target's vertical span and the
                    // player's horizontal centre inside its width. Otherwise the drag ends below.
                    if (this.player.posY > target.y && this.player.posY < target.y + target.height && this.player.posX + this.player.width / 2 > target.x && this.player.posX + this.player.width / 2 < target.x + target.width) {
                        int row;
                        int otherRow;
                        if ((keys & 2) != 0) {
                            // Probes the row one cell above the target's collision top, clamped at
                            // row 0. It checks the left edge, the right edge and the two thirds of
                            // the width.
                            row = (target.y + target.offsetX) / 4 - 1 < 0 ? 0 : (target.y + target.offsetX) / 4 - 1;
                            if (this.map.occupiedGrid[row][target.x / 4 > this.maxCol ? this.maxCol : target.x / 4] != 1 && this.map.occupiedGrid[row][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[row][(target.x + target.width / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width / 3) / 4] != 1 && this.map.occupiedGrid[row][(target.x + target.width * 2 / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width * 2 / 3) / 4] != 1) {
                                // The target moves up only while y > 18, and a result under 18 is
                                // pulled back. For example, y = 19 steps to 17 and is reset to 18.
                                if (target.y > 18) {
                                    this.player.pushUp();
                                    target.y -= 2;
                                }
                                if (target.y < 18) {
                                    target.y = 18;
                                }
                            }
                        } else if ((keys & 0x40) != 0) {
                            // Moving down needs two sets of cells free. The first is the row 4
                            // pixels below the player's labelY, at centerX - 8, centerX and
                            // centerX + 8. The second is the row holding the target's bottomY.
                            row = (this.player.labelY + 4) / 4 > this.maxRow ? this.maxRow : (this.player.labelY + 4) / 4;
                            otherRow = target.depth / 4 > this.maxRow ? this.maxRow : target.depth / 4;
                            if (this.map.occupiedGrid[row][this.player.centerX / 4 > this.maxCol ? this.maxCol : this.player.centerX / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4] != 1 && this.map.occupiedGrid[otherRow][target.x / 4 > this.maxCol ? this.maxCol : target.x / 4] != 1 && this.map.occupiedGrid[otherRow][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[otherRow][(target.x + target.width / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width / 3) / 4] != 1 && this.map.occupiedGrid[otherRow][(target.x + target.width * 2 / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width * 2 / 3) / 4] != 1) {
                                // Here it is the player's posY that is held at screenHeight -
                                // height, not the target's y.
                                if (this.player.posY < this.map.screenHeight - this.player.height) {
                                    target.y += 2;
                                    this.player.pullDown();
                                }
                                if (this.player.posY > this.map.screenHeight - this.player.height) {
                                    this.player.posY = this.map.screenHeight - this.player.height;
                                }
                            }
                        }
                        // The new rectangle is applied and the grid rebuilt at once, so the next
                        // call's probes see the target's new cells.
                        target.updateFrame();
                        this.map.rebuildOccupancy(this.map.furnitureHead);
                        break;
                    }
                    // Losing alignment ends the drag and resets the scroll offset and the player's
                    // state and frame to 0. Every facing does the same reset.
                    this.dragging = false;
                    this.dragTarget = null;
                    this.map.scrollOffset = 0;
                    this.player.stageState = 0;
                    this.player.animFrame = 0;
                    break;
                }
                break;
            }
            case 1: {
                if (target != null) {
                    if (this.player.labelY > target.y && this.player.labelY < target.y + target.height && this.player.posX + this.player.width / 2 > target.x && this.player.posX + this.player.width / 2 < target.x + target.width) {
                        int row;
                        if ((keys & 0x40) != 0) {
                            if (this.map.occupiedGrid[target.depth / 4 + 1 > this.maxRow ? this.maxRow : target.depth / 4 + 1][target.x / 4 > this.maxCol ? this.maxCol : target.x / 4] != 1 && this.map.occupiedGrid[target.depth / 4 + 1 > this.maxRow ? this.maxRow : target.depth / 4 + 1][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[target.depth / 4 + 1 > this.maxRow ? this.maxRow : target.depth / 4 + 1][(target.x + target.width / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width / 3) / 4] != 1 && this.map.occupiedGrid[target.depth / 4 + 1 > this.maxRow ? this.maxRow : target.depth / 4 + 1][(target.x + target.width * 2 / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width * 2 / 3) / 4] != 1) {
                                if (target.y < this.map.screenHeight - target.height) {
                                    this.player.pushDown();
                                    target.y += 2;
                                }
                                if (target.y > this.map.screenHeight - target.height) {
                                    target.y = this.map.screenHeight - target.height;
                                }
                            }
                        } else if ((keys & 2) != 0) {
                            row = (this.player.labelY - 4) / 4 < 0 ? 0 : (this.player.labelY - 4) / 4;
                            // Pulling up also needs the player's posY above 10 and free cells 4
                            // pixels above labelY, at centerX and at 8 pixels either side.
                            if (this.map.occupiedGrid[(target.depth - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.depth - target.offsetY) / 4][target.x / 4 < 0 ? 0 : target.x / 4] != 1 && this.map.occupiedGrid[(target.depth - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.depth - target.offsetY) / 4][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[(target.depth - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.depth - target.offsetY) / 4][(target.x + target.width / 3) / 4 < 0 ? 0 : (target.x + target.width / 3) / 4] != 1 && this.map.occupiedGrid[(target.depth - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.depth - target.offsetY) / 4][(target.x + target.width * 2 / 3) / 4 < 0 ? 0 : (target.x + target.width * 2 / 3) / 4] != 1 && this.map.occupiedGrid[row][this.player.centerX / 4 > this.maxCol ? this.maxCol : this.player.centerX / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4] != 1 && this.player.posY > 10) {
                                target.y -= 2;
                                this.player.pullUp();
                            }
                        }
                        target.updateFrame();
                        this.map.rebuildOccupancy(this.map.furnitureHead);
                        break;
                    }
                    this.dragging = false;
                    this.dragTarget = null;
                    this.map.scrollOffset = 0;
                    this.player.stageState = 0;
                    this.player.animFrame = 0;
                    break;
                }
                break;
            }
            case 2: {
                if (target != null) {
                    // Facing 2 reaches 10 pixels left of posX. That point, at the player's
                    // vertical centre, must fall inside the target.
                    if (this.player.posY + this.player.height / 2 > target.y && this.player.posX - 10 > target.x && this.player.posX - 10 < target.x + target.width && this.player.posY + this.player.height / 2 < target.y + target.height) {
                        if ((keys & 4) != 0) {
                            if (this.map.occupiedGrid[(target.y + target.offsetX) / 4][target.x / 4 - 1 < 0 ? 0 : target.x / 4 - 1] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY) / 4][target.x / 4 - 1 < 0 ? 0 : target.x / 4 - 1] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY * 2 / 3) / 4][target.x / 4 - 1 < 0 ? 0 : target.x / 4 - 1] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY / 3) / 4][target.x / 4 - 1 < 0 ? 0 : target.x / 4 - 1] != 1) {
                                if (target.x > 0) {
                                    this.player.pushLeft();
                                    target.x -= 2;
                                }
                                if (target.x < 0) {
                                    target.x = 0;
                                }
                            }
                        } else if ((keys & 0x20) != 0) {
                            // This holds a column index: the cell 8 pixels right of centerX,
                            // clamped to maxCol.
                            int row = (this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4;
                            if (this.map.occupiedGrid[(target.y + target.offsetX) / 4][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY) / 4][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY * 2 / 3) / 4][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY / 3) / 4][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[this.player.labelY / 4 > this.maxRow ? this.maxRow : this.player.labelY / 4][row] != 1 && this.player.posX < this.map.screenWidth - this.player.width) {
                                this.player.pullRight();
                                target.x += 2;
                            }
                        }
                        target.updateFrame();
                        this.map.rebuildOccupancy(this.map.furnitureHead);
                        break;
                    }
                    this.dragging = false;
                    this.dragTarget = null;
                    this.map.scrollOffset = 0;
                    this.player.stageState = 0;
                    this.player.animFrame = 0;
                    break;
                }
                break;
            }
            case 3: {
                if (target != null) {
                    // Facing 3 reaches 10 pixels past the player's right edge.
                    if (this.player.posY + this.player.height / 2 > target.y && this.player.posY + this.player.height / 2 < target.y + target.height && this.player.posX + this.player.width + 10 > target.x && this.player.posX + this.player.width + 10 < target.x + target.width) {
                        int col;
                        if ((keys & 0x20) != 0) {
                            if (this.map.occupiedGrid[(target.y + target.offsetX) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX) / 4][(target.x + target.width) / 4 + 1 > this.maxCol ? this.maxCol : (target.x + target.width) / 4 + 1] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY / 3) / 4][(target.x + target.width) / 4 + 1 > this.maxCol ? this.maxCol : (target.x + target.width) / 4 + 1] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY * 2 / 3) / 4][(target.x + target.width) / 4 + 1 > this.maxCol ? this.maxCol : (target.x + target.width) / 4 + 1] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY) / 4][(target.x + target.width) / 4 + 1 > this.maxCol ? this.maxCol : (target.x + target.width) / 4 + 1] != 1) {
                                if (target.x < this.map.screenWidth - target.width) {
                                    this.player.pushRight();
                                    target.x += 2;
                                }
                                if (target.x > this.map.screenWidth - target.width) {
                                    target.x = this.map.screenWidth - target.width;
                                }
                            }
                        } else if ((keys & 4) != 0) {
                            col = (this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4;
                            if (this.map.occupiedGrid[(target.y + target.offsetX) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX) / 4][target.x / 4 < 0 ? 0 : target.x / 4] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY / 3) / 4][target.x / 4 < 0 ? 0 : target.x / 4] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY * 2 / 3) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY * 2 / 3) / 4][target.x / 4 < 0 ? 0 : target.x / 4] != 1 && this.map.occupiedGrid[(target.y + target.offsetX + target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.y + target.offsetX + target.offsetY) / 4][target.x / 4 < 0 ? 0 : target.x / 4] != 1 && this.map.occupiedGrid[this.player.labelY / 4 > this.maxRow ? this.maxRow : this.player.labelY / 4][col] != 1) {
                                // Here it is the player's posX that is held at 0 or more, not the
                                // target's x.
                                if (this.player.posX > 0) {
                                    target.x -= 2;
                                    this.player.pullLeft();
                                }
                                if (this.player.posX < 0) {
                                    this.player.posX = 0;
                                }
                            }
                        }
                        target.updateFrame();
                        this.map.rebuildOccupancy(this.map.furnitureHead);
                        break;
                    }
                    this.dragging = false;
                    this.dragTarget = null;
                    this.map.scrollOffset = 0;
                    this.player.stageState = 0;
                    this.player.animFrame = 0;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Upgrades only the item at menu.selectedIndex. Only category 1 can be upgraded, and a level
     * above 5 is refused, so a level at or under 5 is raised to at most 6 here.
     */
    private void upgradeItem() {
        for (int i = 0; i < this.inventory.items.size(); ++i) {
            CarItem carItem = (CarItem)this.inventory.items.elementAt(i);
            if (i == this.menu.selectedIndex) {
                if (carItem.category != 1) {
                    this.menu.promptText = "\u6b64\u7269\u54c1\u4e0d\u80fd\u5347\u7ea7!";
                    this.menu.showMessage = true;
                } else if (carItem.grade > 5) {
                    this.menu.promptText = "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7!";
                    this.menu.showMessage = true;
                } else {
                    // On success, pendingType is taken from coins, and pendingCount is taken from
                    // every entry whose name equals pendingName, not only the first.
                    if (this.inventory.meetsUpgradeCost(carItem, this.player)) {
                        ++carItem.grade;
                        this.player.coins -= this.inventory.pendingType;
                        int j = 0;
                        while (j < this.inventory.items.size()) {
                            CarItem carItem2;
                            carItem2 = (CarItem)this.inventory.items.elementAt(j);
                            if (carItem2.name.equals(this.inventory.pendingName)) {
                                carItem2.count -= this.inventory.pendingCount;
                            }
                            ++j;
                        }
                        this.menu.promptText = "\u5347\u7ea7\u6210\u529f!";
                        this.menu.showMessage = true;
                        this.unequipAll();
                        continue;
                    }
                    this.menu.promptText = "\u6750\u6599\u4e0d\u8db3!";
                    this.menu.showMessage = true;
                }
            }
        }
    }

    /**
     * Sells amount units of the entry at sellCursor and credits value × amount. For example, value
     * 5 and amount 3 add 15 coins. An empty list is left alone.
     */
    private void sellSelectedUnits(int amount) {
        int i = 0;
        if (this.inventory.items.size() > 0) {
            while (i < this.inventory.items.size()) {
                CarItem carItem = (CarItem)this.inventory.items.elementAt(i);
                if (i == this.menu.sellCursor) {
                    carItem.count -= amount;
                    this.player.coins += carItem.price * amount;
                    // An emptied entry is removed from the list, and the cursor steps back one to
                    // follow the shorter list, but not above the first entry.
                    if (carItem.count <= 0) {
                        if (this.menu.sellCursor > 0) {
                            --this.menu.sellCursor;
                        }
                        this.inventory.items.removeElementAt(i);
                        break;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Removes the whole entry at sellCursor but credits only one unit's value, whatever its count.
     * sellCursor must be a valid index; after removing the last entry it steps back onto the list.
     * An empty list is left alone.
     */
    private void sellSelectedEntry() {
        if (this.inventory.items.size() > 0) {
            this.player.coins += ((CarItem)this.inventory.items.elementAt(this.menu.sellCursor)).price;
            this.inventory.items.removeElementAt(this.menu.sellCursor);
            if (this.menu.sellCursor > 0 && this.menu.sellCursor == this.inventory.items.size()) {
                --this.menu.sellCursor;
            }
        }
    }

    /**
     * Buys the item under the shop cursor into the parcel. The parcel holds at most 10 entries. At
     * 10 it can only top up matching stacks, and at fewer than 10 it can also add a new entry.
     * Item categories 1 and 3 never stack.
     */
    private void buySelectedItem() {
        if (this.inventory.items.size() == 10) {
            int stacked = 0;
            for (int slot = 0; slot < 10; slot++) {
                int limit
                = 99;
                // A slot matches when its category and subType equal the shop row's itemTypes
                // pair. Only the first matching slot below its limit is topped up and charged.
                if (stacked == 0 && ((CarItem)this.inventory.items.elementAt(slot)).category != 1 && ((CarItem)this.inventory.items.elementAt(slot)).category != 3 && ((CarItem)this.inventory.items.elementAt(slot)).kind == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] && ((CarItem)this.inventory.items.elementAt(slot)).category == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1]) {
                    // SubType 10 stacks only to 20; everything else stacks to 99.
                    if (((CarItem)this.inventory.items.elementAt(slot)).category == 10) {
                        limit
                        = 20;
                    }
                    if (((CarItem)this.inventory.items.elementAt(slot)).count < limit) {
                        if (this.player.coins - ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[0] < 0) {
                            this.menu.promptText
                            = "\u91D1\u94B1\u4E0D\u8DB3!";
                            this.menu.showMessage
                            = true;
                            return;
                        }
                        this.player.coins
                        = this.player.coins - ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[0];
                        CarItem item = (CarItem)this.inventory.items.elementAt(slot);
                        item.count += ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[2];
                        stacked = 1;
                        // Any amount over the limit is dropped. For example, a count of 95 plus 10
                        // gives 105, which is clamped to 99, so 6 are lost.
                        if (((CarItem)this.inventory.items.elementAt(slot)).count > limit) {
                            ((CarItem)this.inventory.items.elementAt(slot)).count
                            = limit;
                            if (slot != 9) {
                                continue;
                            }
                            this.menu.promptText
                            = "\u5305\u88F9\u5DF2\u6EE1!";
                            this.menu.showMessage
                            = true;
                        }
                        // Shop rows past index 15 are one-off stock and leave the list once
                        // bought. The cursor steps back so it still points inside the shortened
                        // lists.
                        if (this.menu.cursorIndex > 15) {
                            this.menu.itemNames.removeElementAt(this.menu.cursorIndex);
                            this.menu.itemTypes.removeElementAt(this.menu.cursorIndex);
                            this.menu.itemValues.removeElementAt(this.menu.cursorIndex);
                            this.menu.cursorIndex--;
                        }
                    } else if (slot == this.inventory.items.size() - 1) {
                        this.menu.promptText
                        = "\u5305\u88F9\u5DF2\u6EE1!";
                        this.menu.showMessage
                        = true;
                    }
                }
            }
            if (stacked == 0) {
                this.menu.promptText
                = "\u5305\u88F9\u5DF2\u6EE1!";
                this.menu.showMessage
                = true;
                return;
            }
            return;
        }
        // The coin check happens before anything is charged.
        if (this.inventory.items.size() < 10) {
            if (this.player.coins - ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[0] < 0) {
                this.menu.promptText
                = "\u91D1\u94B1\u4E0D\u8DB3!";
                this.menu.showMessage
                = true;
                return;
            }
            this.player.coins
            = this.player.coins - ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[0];
            // An empty parcel takes the purchase as its first entry directly. Category 5 never
            // becomes a parcel entry.
            if (this.inventory.items.size() == 0 && ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] != 5) {
                this.inventory.items.addElement(new CarItem());
                ((CarItem)this.inventory.items.elementAt(0)).name
                = ((String[])this.menu.itemNames.elementAt(this.menu.cursorIndex))[0];
                ((CarItem)this.inventory.items.elementAt(0)).kind
                = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0];
                ((CarItem)this.inventory.items.elementAt(0)).category
                = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1];
                ((CarItem)this.inventory.items.elementAt(0)).price
                = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[1];
                ((CarItem)this.inventory.items.elementAt(0)).count
                = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[2];
            } else if (this.inventory.items.size() > 0) {
                // The purchased amount spills across matching stacks. For example, a stack at 95
                // plus 10 gives remaining = 95 + 10 - 99 = 6, and that stack is set to 99. The 6
                // move on to the next matching stack, or into a new entry.
                int remaining = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[2];
                int stacked = 0;
                for (int index = 0; index < this.inventory.items.size(); index++) {
                    if (((CarItem)this.inventory.items.elementAt(index)).category != 1 && ((CarItem)this.inventory.items.elementAt(index)).category != 3 && ((CarItem)this.inventory.items.elementAt(index)).kind == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] && ((CarItem)this.inventory.items.elementAt(index)).category == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1] && ((CarItem)this.inventory.items.elementAt(index)).count != 99) {
                        if (((CarItem)this.inventory.items.elementAt(index)).count + remaining <= 99) {
                            CarItem item = (CarItem)this.inventory.items.elementAt(index);
                            item.count += remaining;
                            stacked = 1;
                            break;
                        }
                        remaining = ((CarItem)this.inventory.items.elementAt(index)).count + remaining - 99;
                        ((CarItem)this.inventory.items.elementAt(index)).count
                        = 99;
                    }
                }
                // A new entry is added only if no stack absorbed the rest. Because size was below
                // 10, the parcel ends with at most 10 entries.
                if (stacked == 0 && ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] != 5) {
                    this.inventory.items.addElement(new CarItem());
                    ((CarItem)this.inventory.items.elementAt(this.inventory.items.size() - 1)).name
                    = ((String[])this.menu.itemNames.elementAt(this.menu.cursorIndex))[0];
                    ((CarItem)this.inventory.items.elementAt(this.inventory.items.size() - 1)).kind
                    = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0];
                    ((CarItem)this.inventory.items.elementAt(this.inventory.items.size() - 1)).category
                    = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1];
                    ((CarItem)this.inventory.items.elementAt(this.inventory.items.size() - 1)).price
                    = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[1];
                    ((CarItem)this.inventory.items.elementAt(this.inventory.items.size() - 1)).count
                    = remaining;
                }
            }
            // Category 35 stays in the shop even past index 15, so it can be bought again.
            if (this.menu.cursorIndex > 15 && ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] != 35) {
                // Category 5 spawns a PlayerSprite at pixel (568, 576) instead of adding a parcel
                // entry, and it sets hasCar.
                if (((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] == 5) {
                    hasCar
                    = true;
                    this.cursor
                    = new PlayerSprite();
                    this.cursor.posX
                    = 568;
                    this.cursor.posY
                    = 576;
                    // Append the new car at the end of the actor chain
                    Sprite tail = sceneHead;
                    // backupCursor must be non-null here, because the new sprite is linked after
                    // the last node of its chain.
                    while(tail.next != null)
                        tail = tail.next;
                    tail.next
                    = this.cursor;
                    tail.next.posX
                    = this.cursor.posX;
                    tail.next.posY
                    = this.cursor.posY;
                    tail.next.updateBounds();
                    message = "\u8F66\u5DF2\u7ECF\u653E\u5165\u505C\u8F66\u573A";
                    messageShown = true;
                }
                this.menu.itemNames.removeElementAt(this.menu.cursorIndex);
                this.menu.itemTypes.removeElementAt(this.menu.cursorIndex);
                this.menu.itemValues.removeElementAt(this.menu.cursorIndex);
                this.menu.cursorIndex--;
            }
        }
    }

    /**
     * MenuConfig.version selects which scene's exits are checked each frame.
     */
    private void checkZoneEvents() {
        switch (MenuConfig.version) {
        case 1:
            // The zone test samples the four corners of a 10-pixel box starting at (centerX,
            // labelY). Rows are clamped to 59, so zoneMap needs at least 60 rows. For example,
            // labelY 950 gives row 59 rather than 59.375 truncated to 59, and labelY 960 would
            // give 60, so it is clamped.
            if (this.player.posY < 800) {
                if (this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][this.player.centerX / 16] == 2 || this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][(this.player.centerX + 10) / 16] == 2 || this.tileMap.blocked[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][this.player.centerX / 16] == 2 || this.tileMap.blocked[(this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16][(this.player.centerX + 10) / 16] == 2) {
                    // Leaving a zone while rideState is 5 resets the ride, restores moveSpeed 4
                    // and moves the cursor sprite 10 pixels down.
                    if (Player2.stage == 5) {
                        Player2.stage = 0;
                        this.player.moveSpeed = 4;
                        this.cursor.posY += 10;
                    }
                    this.menu.backgroundDrawn = false;
                    // The transition starts only if one is not already running. Standing in the
                    // zone on later frames then does not restart it or reposition the player
                    // again.
                    if (!this.dialog2.active) {
                        this.dialog2.state = 0;
                        this.dialog2.begin();
                        this.dialog2.scrollY = 3;
                        this.houseUpgrading = false;
                        this.player.posX = 30;
                        this.player.posY = 90;
                        this.player.updateFrame();
                    }
                    this.menu.loadImage();
                }
                if (this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][this.player.centerX / 16] == 3 || this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][(this.player.centerX + 10) / 16] == 3 || this.tileMap.blocked[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][this.player.centerX / 16] == 3 || this.tileMap.blocked[(this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16][(this.player.centerX + 10) / 16] == 3) {
                    if (Player2.stage == 5) {
                        Player2.stage = 0;
                        this.player.moveSpeed = 4;
                        this.cursor.posY += 10;
                    }
                    if (!this.dialog2.active) {
                        this.dialog2.state = 0;
                        this.dialog2.begin();
                        this.dialog2.scrollY = 2;
                        this.player.posX = this.map.screenWidth - 52;
                        this.player.posY = this.map.screenHeight - 30;
                        this.player.updateFrame();
                    }

                    // Entering zone 3 empties all 45 actor slots.
                    for (int slot = 0; slot < 45; slot++) {
                        this.actorSlots[slot] = null;
                    }
                }
                if (this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][this.player.centerX / 16] == 4 || this.tileMap.blocked[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][(this.player.centerX + 10) / 16] == 4 || this.tileMap.blocked[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][this.player.centerX / 16] == 4 || this.tileMap.blocked[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][(this.player.centerX + 10) / 16] == 4) {
                    if (Player2.stage == 5) {
                        Player2.stage = 0;
                        this.player.moveSpeed = 4;
                        this.cursor.posY += 10;
                    }
                    // Zone 4 forces the floor map to rebuild before its images are reloaded.
                    this.floorMap.cached = false;
                    if (!this.dialog2.active) {
                        this.dialog2.state = 0;
                        this.dialog2.begin();
                        this.dialog2.scrollY = 4;
                        this.player.posX = 0;
                        this.player.posY = 0;
                        this.player.updateFrame();
                    }
                    this.floorMap.resetMap();
                    this.floorMap.loadImages();
                }
            }
            break;
        case 2:
            // This exit fires only while facing 1, with posX strictly between screenWidth - 49 and
            // screenWidth - 23, and labelY in (screenHeight + 14, screenHeight + 20]. It also
            // requires hasFurnitureRoomOne.
            if (this.player.posX > this.map.screenWidth - 49 && this.player.facing == 1 && this.player.posX < this.map.screenWidth - 23 && this.map.hasFurnitureRoomOne && this.player.labelY > this.map.screenHeight + 14 && this.player.labelY <= this.map.screenHeight + 20) {
                TileMap.upToDate
                = false;
                this.dialog2.state = 4;
                this.dialog2.begin();
                this.dialog2.scrollX = 5334;
                this.dialog2.scrollY = 1;
                for (int slot = 0; slot < 45; slot++) {
                    this.actorSlots[slot] = null;
                }
                this.player.posX = 800;
                this.player.posY = 600;
                this.player.updateFrame();
                // Shift right until the player stands on a walkable tile
                while (!isWalkable(this.player.centerX, this.player.labelY)) {
                    this.player.posX += 4;
                    this.player.updateFrame();
                }
            }
            break;
        case 3:
            // Past x = 90 this scene hands over to the transition. The image is released only when
            // a new transition actually starts.
            if (this.player.posX > 90) {
                TileMap.upToDate
                = false;
                if (!this.dialog2.active) {
                    this.dialog2.state = 4;
                    this.dialog2.begin();
                    this.dialog2.scrollX = 5334;
                    this.dialog2.scrollY = 1;
                    this.menu.releaseImage();
                    this.player.posX = 112;
                    this.player.posY = 780;
                    this.player.updateFrame();
                    while (!isWalkable(this.player.centerX, this.player.labelY)) {
                        this.player.posX += 4;
                        this.player.updateFrame();
                    }
                    return;
                }
            }
            break;
        default:
            return;
        }
    }

    // Turns tiles in state 5 into state 6 over an area in front of the player; its size grows with the speed level
    private void tillArea() {
        int colStart = 0;
        int rowStart = 0;
        int colEnd = 0;
        int rowEnd = 0;
        // The area size for each speed level is given as columns × rows, with facing 0/1 first and
        // 2/3 second. Level 1 is one cell, level 2 is 3×1 / 1×3, level 3 is 3×2 / 2×3, level 4 is
        // 4×3 / 3×4, level 5 is 5×4 / 4×5 and level 6 is 7×5 / 5×7.
        switch(player.toolGrade) {
        case 1:
            switch(player.facing) {
            case 0:
                // The front cell uses the same offsets as pickUpInFront. Facing 0 looks 20 px
                // above labelY, facing 1 looks 12 px below it, and facing 2/3 look past the left
                // or right edge of the sprite.
                if (tileMap.tiles[(player.labelY - 20) / 16][player.centerX / 16] == 5) {
                    tileMap.tiles[(player.labelY - 20) / 16][player.centerX / 16]
                    = 6;
                }
                break;
            case 1:
                int row = (player.labelY + 12) / 16;
                int col = player.centerX / 16;
                // Here the row is clamped to 59, the last row the map code indexes. For example,
                // labelY 950 gives (950 + 12) / 16 = 60, which becomes 59.
                if(row > 59) {
                    row = 59;
                }
                if (tileMap.tiles[row][col] == 5) {
                    tileMap.tiles[row][col]
                    = 6;
                }
                break;
            case 2:
                if (tileMap.tiles[player.labelY / 16][(player.centerX - player.width + 4) / 16] == 5) {
                    tileMap.tiles[player.labelY / 16][(player.centerX - player.width + 4) / 16]
                    = 6;
                }
                break;
            case 3:
                if (tileMap.tiles[player.labelY / 16][(player.centerX + player.width) / 16] == 5) {
                    tileMap.tiles[player.labelY / 16][(player.centerX + player.width) / 16]
                    = 6;
                }
                break;
            default:
                break;
            }
            break;
        case 2:
            switch(player.facing) {
            case 0:
                // The end bounds are exclusive. For example, centerX 80 and labelY 100 give
                // columns 4 to 6 and row 5.
                colStart = player.centerX / 16 - 1;
                rowStart = (player.labelY - 20) / 16;
                colEnd = colStart + 3;
                rowEnd = rowStart + 1;
                break;
            case 1:
                colStart = player.centerX / 16 - 1;
                rowStart = (player.labelY + 12) / 16;
                colEnd = colStart + 3;
                rowEnd = rowStart + 1;
                break;
            case 2:
                colStart = (player.centerX - player.width + 4) / 16;
                rowStart = player.labelY / 16 - 1;
                colEnd = colStart + 1;
                rowEnd = rowStart + 3;
                break;
            case 3:
                colStart = (player.centerX + player.width) / 16;
                rowStart = player.labelY / 16 - 1;
                colEnd = colStart + 1;
                rowEnd = rowStart + 3;
                break;
            default:
                break;
            }
            for(int row = rowStart; row < rowEnd; row++) {
                for(int col = colStart; col < colEnd; col++) {
                    if (row >= 0 && row < 60 && col >= 0 && col < 82 && tileMap.tiles[row][col] == 5) {
                        tileMap.tiles[row][col]
                        = 6;
                    }
                }
            }
            break;
        case 3:
            switch(player.facing) {
            case 0:
                colStart = player.centerX / 16 - 1;
                // When facing up, larger areas extend further upward. Here the area covers rows
                // (labelY - 20) / 16 - 1 and the row below it.
                rowStart = (player.labelY - 20) / 16 - 1;
                colEnd = colStart + 3;
                rowEnd = rowStart + 2;
                break;
            case 1:
                colStart = player.centerX / 16 - 1;
                rowStart = (player.labelY + 12) / 16;
                colEnd = colStart + 3;
                rowEnd = rowStart + 2;
                break;
            case 2:
                colStart = (player.centerX - player.width + 4) / 16 - 1;
                rowStart = player.labelY / 16 - 1;
                colEnd = colStart + 2;
                rowEnd = rowStart + 3;
                break;
            case 3:
                colStart = (player.centerX + player.width) / 16;
                rowStart = player.labelY / 16 - 1;
                colEnd = colStart + 2;
                rowEnd = rowStart + 3;
                break;
            default:
                break;
            }
            for(int row = rowStart; row < rowEnd; row++) {
                for(int col = colStart; col < colEnd; col++) {
                    if (row >= 0 && row < 60 && col >= 0 && col < 82 && tileMap.tiles[row][col] == 5) {
                        tileMap.tiles[row][col]
                        = 6;
                    }
                }
            }
            break;
        case 4:
            switch(player.facing) {
            case 0:
                colStart = player.centerX / 16 - 2;
                rowStart = (player.labelY - 20) / 16 - 2;
                colEnd = colStart + 4;
                rowEnd = rowStart + 3;
                break;
            case 1:
                colStart = player.centerX / 16 - 2;
                rowStart = (player.labelY + 12) / 16;
                colEnd = colStart + 4;
                rowEnd = rowStart + 3;
                break;
            case 2:
                colStart = (player.centerX - player.width + 4) / 16 - 2;
                rowStart = player.labelY / 16 - 2;
                colEnd = colStart + 3;
                rowEnd = rowStart + 4;
                break;
            case 3:
                colStart = (player.centerX + player.width) / 16;
                rowStart = player.labelY / 16 - 2;
                colEnd = colStart + 3;
                rowEnd = rowStart + 4;
                break;
            default:
                break;
            }
            for(int row = rowStart; row < rowEnd; row++) {
                for(int col = colStart; col < colEnd; col++) {
                    if (row >= 0 && row < 60 && col >= 0 && col < 82 && tileMap.tiles[row][col] == 5) {
                        tileMap.tiles[row][col]
                        = 6;
                    }
                }
            }
            break;
        case 5:
            switch(player.facing) {
            case 0:
                colStart = player.centerX / 16 - 2;
                rowStart = (player.labelY - 20) / 16 - 3;
                colEnd = colStart + 5;
                rowEnd = rowStart + 4;
                break;
            case 1:
                colStart = player.centerX / 16 - 2;
                rowStart = (player.labelY + 12) / 16;
                colEnd = colStart + 5;
                rowEnd = rowStart + 4;
                break;
            case 2:
                colStart = (player.centerX - player.width + 4) / 16 - 3;
                rowStart = player.labelY / 16 - 3;
                colEnd = colStart + 4;
                rowEnd = rowStart + 5;
                break;
            case 3:
                colStart = (player.centerX + player.width) / 16;
                rowStart = player.labelY / 16 - 3;
                colEnd = colStart + 4;
                rowEnd = rowStart + 5;
                break;
            default:
                break;
            }
            for(int row = rowStart; row < rowEnd; row++) {
                for(int col = colStart; col < colEnd; col++) {
                    if (row >= 0 && row < 60 && col >= 0 && col < 82 && tileMap.tiles[row][col] == 5) {
                        tileMap.tiles[row][col]
                        = 6;
                    }
                }
            }
            break;
        case 6:
            switch(player.facing) {
            case 0:
                colStart = player.centerX / 16 - 3;
                rowStart = (player.labelY - 20) / 16 - 4;
                colEnd = colStart + 7;
                rowEnd = rowStart + 5;
                break;
            case 1:
                colStart = player.centerX / 16 - 3;
                rowStart = (player.labelY + 12) / 16;
                colEnd = colStart + 7;
                rowEnd = rowStart + 5;
                break;
            case 2:
                colStart = (player.centerX - player.width + 4) / 16 - 4;
                rowStart = player.labelY / 16 - 3;
                colEnd = colStart + 5;
                rowEnd = rowStart + 7;
                break;
            case 3:
                colStart = (player.centerX + player.width) / 16;
                rowStart = player.labelY / 16 - 3;
                colEnd = colStart + 5;
                rowEnd = rowStart + 7;
                break;
            default:
                break;
            }
            for(int row = rowStart; row < rowEnd; row++) {
                for(int col = colStart; col < colEnd; col++) {
                    if (row >= 0 && row < 60 && col >= 0 && col < 82 && tileMap.tiles[row][col] == 5) {
                        tileMap.tiles[row][col]
                        = 6;
                    }
                }
            }
            break;
        default:
            break;
        }

        // Tile states have changed, so the map is flagged for a redraw.
        TileMap.upToDate = false;
    }

    // Spawns an item on each tile in state 6 around the player and moves it to state 7
    private void sowSeeds(int itemType) {
        // The scan covers the 3×3 block around the player's tile. The column comes from posX +
        // width / 2; for example, posX 40 and width 16 give column 3, so the spawn is at x = 48.
        int row = player.labelY / 16 > 59 ? 59 : player.labelY / 16;
        int col = (player.posX + player.width / 2) / 16;
        if (tileMap.tiles[row][col] == 6) {
            // Each tile moves from 6 to 7 when its item spawns. A repeated call therefore never
            // spawns twice on the same tile.
            spawnItem(itemType, col * 16, row * 16);
            tileMap.tiles[row][col]
            = 7;
        }
        if (tileMap.tiles[row - 1][col - 1] == 6) {
            spawnItem(itemType, (col - 1) * 16, (row - 1) * 16);
            tileMap.tiles[row - 1][col - 1]
            = 7;
        }
        if (tileMap.tiles[row - 1][col] == 6) {
            spawnItem(itemType, col * 16, (row - 1) * 16);
            tileMap.tiles[row - 1][col]
            = 7;
        }
        if (tileMap.tiles[row - 1][col + 1] == 6) {
            spawnItem(itemType, (col + 1) * 16, (row - 1) * 16);
            tileMap.tiles[row - 1][col + 1]
            = 7;
        }
        if (tileMap.tiles[row][col - 1] == 6) {
            spawnItem(itemType, (col - 1) * 16, row * 16);
            tileMap.tiles[row][col - 1]
            = 7;
        }
        if (tileMap.tiles[row][col + 1] == 6) {
            spawnItem(itemType, (col + 1) * 16, row * 16);
            tileMap.tiles[row][col + 1]
            = 7;
        }
        // On the last row, 59, the row below is clamped to 59, whose cells were handled above.
        if (tileMap.tiles[row + 1 > 59 ? 59 : row + 1][col - 1] == 6) {
            spawnItem(itemType, (col - 1) * 16, (row + 1) * 16);
            tileMap.tiles[row + 1][col - 1]
            = 7;
        }
        if (tileMap.tiles[row + 1 > 59 ? 59 : row + 1][col] == 6) {
            spawnItem(itemType, col * 16, (row + 1) * 16);
            tileMap.tiles[row + 1][col]
            = 7;
        }
        if (tileMap.tiles[row + 1 > 59 ? 59 : row + 1][col + 1] == 6) {
            spawnItem(itemType, (col + 1) * 16, (row + 1) * 16);
            tileMap.tiles[row + 1][col + 1]
            = 7;
        }
    }

    /**
     * Acts on the cell in front of the player. Rows 43 to 59 with columns 31 to 55 form the crop
     * field and go to harvestCrop. Any other cell goes to pickUpRose. A facing outside 0 to 3
     * leaves the cell at (0, 0).
     */
    private boolean pickUpInFront() {
        int row
        = 0;
        int col
        = 0;
        switch(player.facing) {
        case 0:
            row
            = (player.labelY - 20) / 16;
            col
            = player.centerX / 16;
            break;
        case 1:
            row
            = (player.labelY + 12) / 16;
            col
            = player.centerX / 16;
            break;
        case 2:
            row
            = player.labelY / 16;
            col
            = (player.centerX - player.width + 4) / 16;
            break;
        case 3:
            row
            = player.labelY / 16;
            col
            = (player.centerX + player.width) / 16;
            break;
        default:
            break;
        }

        return row >= 43 && row <= 59 && col >= 31 && col <= 55 ? harvestCrop(row, col) : pickUpRose(row, col);
    }

    private boolean pickUpRose(int row, int col) {
        // Acts only when not riding (rideState 0).
        if (Player2.stage != 0) {
            return false;
        } else {
            for(int i = 0; i < Flower.flowers.size(); i++) {
                Flower flower = (Flower)Flower.flowers.elementAt(i);
                // A flower matches by the tile containing its x and y, and only while it is
                // visible.
                if (flower.y / 16 == row && flower.x / 16 == col && flower.visible) {
                    if (inventory.addFlower(flower.kind)) {
                        // The picked tile becomes 9 right of column 28 and 8 otherwise.
                        if (col > 28) {
                            tileMap.tiles[row][col]
                            = 9;
                        } else {
                            tileMap.tiles[row][col]
                            = 8;
                        }
                        // The method returns right after removal, so the shifted indices are never
                        // read.
                        Flower.flowers.removeElement(flower);
                        return true;
                    }

                    // If the parcel refuses the flower, it stays on the map and the message is
                    // shown.
                    message = "\u5305\u88F9\u5DF2\u6EE1";
                    messageShown = true;
                    return false;
                }
            }

            return false;
        }
    }

    private boolean harvestCrop(int row, int col) {
        if (Player2.stage != 0) {
            return false;
        } else if (!drainEnergy()) {
            return false;
        } else {
            Crop crop;
            if ((crop = this.carList.head) != null) {
                // Every node except the last is checked inside the loop, and the last node is
                // checked after it. A crop can be taken when it is at stage 3 or is type 20.
                while(crop.nextCrop != null) {
                    if (crop.posY / 16 == row && crop.posX / 16 == col && (crop.stage == 3 || crop.cropType == 20)) {
                        if (this.inventory.addProduct(crop)) {
                            this.updateFieldMap();
                            // Type 20 pickups do not count. Every 100th counted pickup grants
                            // addPowerItem and resets the counter, which keeps it within byte
                            // range.
                            if (crop.cropType != 20) {
                                this.harvestCount++;
                                if (this.harvestCount > 99) {
                                    this.addPowerItem();
                                    this.harvestCount 
                                    = 0;
                                }
                            }
                            this.removeCrop(crop);
                            return true;
                        }

                        this.message 
                        = "\u5305\u88F9\u5DF2\u6EE1";
                        this.messageShown 
                        = true;
                        return false;
                    }

                    crop 
                    = crop.nextCrop;
                }

                if (crop.posY / 16 == row && crop.posX / 16 == col && (crop.stage == 3 || crop.cropType == 20)) {
                    if (this.inventory.addProduct(crop)) {
                        this.updateFieldMap();
                        if (crop.cropType != 20) {
                            this.harvestCount++;
                            if (this.harvestCount > 99) {
                                this.addPowerItem();
                                this.harvestCount 
                                = 0;
                            }
                        }

                        this.removeCrop(crop);
                        return true;
                    }

                    this.message 
                    = "\u5305\u88F9\u5DF2\u6EE1";
                    this.messageShown 
                    = true;
                    return false;
                }

                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Takes step from life and returns whether the player still has energy. At or below zero, life
     * is clamped to 0. State 8 is entered only once, resetting waitTimer and frame. For example,
     * life 3 with step 5 gives -2, which is clamped to 0.
     */
    private boolean drainEnergy() {
        this.player.life -= this.player.lifeCost;
        if (this.player.life <= 0) {
            if (this.player.stageState != 8) {
                this.player.stageState 
                = 8;
                this.player.exhaustedSteps 
                = 0;
                this.player.animFrame 
                = 0;
                this.player.life 
                = 0;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlinks the crop at target's pixel position. Nodes are compared by position, not by
     * identity. cropCount drops by one even if no node matches.
     */
    private void removeCrop(Crop target) {
        Crop first = this.carList.head;
        this.cropCount--;
        if (first != null) {
            // A one-node list is cleared without comparing positions.
            if (first.nextCrop == null) {
                this.carList.head 
                = null;
            } else if (first.nextCrop != null) {
                Crop node;
                for(node = this.carList.head; node.nextCrop != null; node = node.nextCrop) {
                    if (node.posX == target.posX && node.posY == target.posY) {
                        if (node.prevCrop != null && node.nextCrop != null) {
                            node.prevCrop.nextCrop = node.nextCrop;
                            node.nextCrop.prevCrop = node.prevCrop;
                        } else if (node.prevCrop == null && node.nextCrop != null) {
                            this.carList.head = node.nextCrop;
                            node.nextCrop.prevCrop 
                            = null;
                        }
                    }
                }

                // The last node can only be reached here in a list of two or more nodes, so it has
                // a predecessor to detach it from.
                if (node.posX == target.posX && node.posY == target.posY) {
                    node.prevCrop.nextCrop 
                    = null;
                }
            }
        }

        TileMap.upToDate 
        = false;
    }

	// Advances the dry-day counter of every crop; crops left dry too long wither.
	private void checkDrought() {
		boolean showAlert = false;

		Crop crop;
		if ((crop = carList.head) != null) {
			// The loop stops on the last crop, whose nextCrop is null, so that crop is handled
			// again after the loop. A change to the per-crop rule must be made in both places.
			for (; crop.nextCrop != null; crop = crop.nextCrop) {
				// Crops in phase 2 skip this call's dry count. Every crop is then reset to phase
				// 0, so it counts on the next call unless something sets it back to 2.
				if (crop.phase != 2) {
					crop.dryDays++;
					// Only a crop reaching exactly 2 raises the note. One note covers all crops,
					// however many reach 2 in the same call.
					if (crop.dryDays == 2) {
						showAlert = true;
					} else if (crop.dryDays > 2) {
						crop.cropType = 20;
						Crop.witheredCount++;
					}
				}
				crop.phase = 0;
				crop.visible = true;
			}
			if (crop.phase != 2) {
				crop.dryDays++;
				if (crop.dryDays == 2) {
					showAlert = true;
				} else if (crop.dryDays > 2) {
					crop.cropType = 20;
					Crop.witheredCount++;
				}
			}
			// The last crop is reset only when its phase is not already 0. A last crop already in
			// phase 0 keeps its visible flag as it was.
			if (crop.phase != 0) {
				crop.phase = 0;
				crop.visible = true;
			}
		}

		// The date line is built from the calendar's year, month and day at the time of the check.
		if (showAlert) {
			MainCanvas.dialog.addNote(
					"\u7cfb\u7edf\u4fe1\u606f",
					"\u6c34\u679c\u5386"
							+ this.calendar.year
							+ "-"
							+ this.calendar.month
							+ "-"
							+ this.calendar.day,
					"\u4f60\u5730\u91cc\u7684\u519c\u4f5c\u7269\u6709\u7684\u5df2\u7ecf2\u5929\u6ca1\u6d47\u6c34\uff0c\u518d\u4e0d\u6d47\u5c06\u4f1a\u67af\u840e\u53d8\u6210\u6742\u8349\uff0c\u6ca1\u6709\u4efb\u4f55\u7ecf\u6d4e\u4ef7\u503c\u4e86");
			// blinkOn is set only when a note was added.
			this.blinkOn = true;
		}
	}

	/**
	 * Writes tile code 7 under each growing crop, and 5 under crops at stage 3 or of type 20.
	 * waterArea looks for 7 to find crops. Positions are pixels on a 16-pixel grid, so posX 40 and
	 * posY 70 give cells[4][2].
	 */
	private void updateFieldMap() {
		Crop crop;
		if ((crop = carList.head) != null) {
			for (; crop.nextCrop != null; crop = crop.nextCrop) {
				if (crop.stage != 3 && crop.cropType != 20) {
					this.tileMap.tiles[crop.posY / 16][crop.posX / 16] = 7;
				} else {
					this.tileMap.tiles[crop.posY / 16][crop.posX / 16] = 5;
				}
			}
			// Same rule for the last crop, which the loop above leaves out.
			if (!(crop.stage == 3) && !(crop.cropType == 20)) {
				this.tileMap.tiles[crop.posY / 16][crop.posX / 16] = 7;
				return;
			}
			this.tileMap.tiles[crop.posY / 16][crop.posX / 16] = 5;
			return;
		}
	}

	// Marks crops and flowers inside the reach of the tool in front of the player;
	// the reach grows with the tool level.
	private void waterArea() {
		// The state is only reset when it changes, so repeated calls do not restart the frame
		// counter.
		if (this.player.stageState != 3) {
			this.player.stageState = 3;
			this.player.animFrame = 0;
		}
		int l2 = 0;
		int i3 = 0;
		int j3 = 0;
		int k3 = 0;
		Crop crop1;
		// speed selects the reach. 1 is the single tile in front, and 2 to 6 are pixel rectangles
		// [l2, j3) by [i3, k3) that grow with it. An unknown speed marks nothing but still leaves
		// the player in state 3.
		switch (this.player.toolGrade) {
		case 1:
			switch (this.player.facing) {
			// Facing 0 looks at row (labelY - 20) / 16. Integer division truncates toward zero, so
			// labelY from 5 to 19 still gives row 0.
			case 0:
				if (this.tileMap.tiles[(this.player.labelY - 20) / 16][this.player.centerX / 16] == 7) {
					// Only crops on the faced tile that are not at stage 3 and are visible get
					// marked. Positions are compared after snapping to the tile's top-left corner.
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == this.player.centerX / 16 * 16
								&& crop1.stage != 3
								&& crop1.posY == (this.player.labelY - 20) / 16 * 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					// This covers the last crop, which the loop stops on without testing. crop1 is
					// null only when the list is empty.
					if ((crop1 != null)
							&& (crop1.posX == this.player.centerX / 16 * 16)
							&& (crop1.stage != 3)
							&& (crop1.posY == (this.player.labelY - 20) / 16 * 16)
							&& (crop1.visible)) {
						crop1.phase = 1;
					}
				}

				if (this.tileMap.tiles[(this.player.labelY - 20) / 16][this.player.centerX / 16] == 29) {
					for (int l4 = 0; l4 < Flower.flowers.size(); l4++) {
						Flower flower1;
						if (((flower1 = (Flower) Flower.flowers.elementAt(l4)).x == this.player.centerX / 16 * 16)
								&& (flower1.y == (this.player.labelY - 20) / 16 * 16)) {
							flower1.watered = true;
							flower1.state = 0;
						}

					}

				}
				return;

			case 1:
				int i1 = (this.player.labelY + 12) / 16;
				int l1 = this.player.centerX / 16;
				// Clamps to row 59 so facing down from the bottom row stays in the grid.
				if (i1 > 59) {
					i1 = 59;
				}
				if (this.tileMap.tiles[i1][l1] == 7) {
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == l1 * 16 && crop1.stage != 3
								&& crop1.posY == i1 * 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					if (crop1 != null && crop1.posX == l1 * 16
							&& crop1.stage != 3
							&& crop1.posY == i1 * 16
							&& crop1.visible) {
						crop1.phase = 1;
					}
				}
				if (this.tileMap.tiles[i1][l1] == 29) {
					for (int i4 = 0; i4 < Flower.flowers.size(); i4++) {
						Flower flower2;
						if (((flower2 = (Flower) Flower.flowers.elementAt(i4)).x == l1 * 16)
								&& (flower2.y == i1 * 16)) {
							flower2.watered = true;
							flower2.state = 0;
						}
					}

				} else {
					return;
				}
				break;

			case 2:
				// Facing 2 tests the column at centerX - width + 4, and facing 3 the one at
				// centerX + width.
				if (this.tileMap.tiles[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16] == 7) {
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == (this.player.centerX
								- this.player.width + 4)
								/ 16
								* 16
								&& crop1.stage != 3
								&& crop1.posY == this.player.labelY / 16
										* 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					if (crop1 != null
							&& crop1.posX == (this.player.centerX
									- this.player.width + 4)
									/ 16 * 16
							&& crop1.stage != 3
							&& crop1.posY == this.player.labelY / 16 * 16
							&& crop1.visible) {
						crop1.phase = 1;
					}
				}
				if (this.tileMap.tiles[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16] == 29) {
					for (int j4 = 0; j4 < Flower.flowers.size(); j4++) {
						Flower flower3;
						if (((flower3 = (Flower) Flower.flowers
								.elementAt(j4)).x == (this.player.centerX
								- this.player.width + 4)
								/ 16 * 16)
								&& (flower3.y == this.player.labelY / 16 * 16)) {
							flower3.watered = true;
							flower3.state = 0;
						}
					}

				} else {
					return;
				}
				break;

			case 3:
				if (this.tileMap.tiles[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16] == 7) {
					for (crop1 = carList.head; crop1 != null
							&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
						if (crop1.posX == (this.player.centerX + this.player.width)
								/ 16
								* 16
								&& crop1.stage != 3
								&& crop1.posY == this.player.labelY / 16
										* 16
								&& crop1.visible) {
							crop1.phase = 1;
						}
					}

					if (crop1 != null
							&& crop1.posX == (this.player.centerX + this.player.width)
									/ 16 * 16
							&& crop1.stage != 3
							&& crop1.posY == this.player.labelY / 16 * 16
							&& crop1.visible) {
						crop1.phase = 1;
					}
				}
				if (this.tileMap.tiles[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16] == 29) {
					for (int k4 = 0; k4 < Flower.flowers.size(); k4++) {
						Flower flower4;
						if (((flower4 = (Flower) Flower.flowers
								.elementAt(k4)).x == (this.player.centerX + this.player.width)
								/ 16 * 16)
								&& (flower4.y == this.player.labelY / 16 * 16)) {
							flower4.watered = true;
							flower4.state = 0;
						}
					}

				}
				return;
			default:
				return;
			}
			return;

		case 2:
			switch (this.player.facing) {
			case 0:
				// Speed 2 covers three tiles across the front row, centred on the player's column.
				// centerX 40 gives column 2, so l2 = 16 and j3 = 64, covering columns 1 to 3.
				l2 = (this.player.centerX / 16 - 1) * 16;
				i3 = (this.player.labelY - 20) / 16 * 16;
				j3 = l2 + 48;
				k3 = i3 + 16;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 1) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 48;
				k3 = i3 + 16;
				break;

			case 2:
				l2 = (this.player.centerX - this.player.width + 4) / 16 * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 16;
				k3 = i3 + 48;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 16;
				k3 = i3 + 48;
				break;
			// An unknown facing leaves all bounds at 0, an empty rectangle, so nothing is marked.
			default:
				break;
			}

			// Rectangle reaches do not check tile codes. Bounds that fall off the map simply match
			// nothing, since no array is indexed here.
			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			// Flowers are marked by position alone, without the stage and visible tests that crops
			// get.
			for (int l3 = 0; l3 < Flower.flowers.size(); l3++) {
				Flower flower;
				if ((flower = (Flower) Flower.flowers.elementAt(l3)).x >= l2
						&& flower.x < j3 && flower.y >= i3
						&& flower.y < k3) {
					flower.state = 0;
					flower.watered = true;
				}
			}

			return;

		case 3:
			switch (this.player.facing) {
			case 0:
				l2 = (this.player.centerX / 16 - 1) * 16;
				// For facing 0 the rectangle ends at the faced row and extends upward. Facing 1
				// starts at the faced row and extends down, and facings 2 and 3 do the same to the
				// left and right.
				i3 = ((this.player.labelY - 20) / 16 - 1) * 16;
				j3 = l2 + 48;
				k3 = i3 + 32;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 1) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 48;
				k3 = i3 + 32;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 1) * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 32;
				k3 = i3 + 48;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 1) * 16;
				j3 = l2 + 32;
				k3 = i3 + 48;
				break;

			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int i4 = 0; i4 < Flower.flowers.size(); i4++) {
				Flower flower1;
				if ((flower1 = (Flower) Flower.flowers.elementAt(i4)).x >= l2
						&& flower1.x < j3 && flower1.y >= i3
						&& flower1.y < k3) {
					flower1.state = 0;
					flower1.watered = true;
				}
			}

			return;

		case 4:
			switch (this.player.facing) {
			case 0:
				// From speed 4 the width is even, so the rectangle is off centre: 2 tiles left of
				// the player's column and 1 right. Here it is 4 tiles wide and 3 deep.
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = ((this.player.labelY - 20) / 16 - 2) * 16;
				j3 = l2 + 64;
				k3 = i3 + 48;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 64;
				k3 = i3 + 48;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 2) * 16;
				i3 = (this.player.labelY / 16 - 2) * 16;
				j3 = l2 + 48;
				k3 = i3 + 64;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 2) * 16;
				j3 = l2 + 48;
				k3 = i3 + 64;
				break;
			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int j4 = 0; j4 < Flower.flowers.size(); j4++) {
				Flower flower2;
				if ((flower2 = (Flower) Flower.flowers.elementAt(j4)).x >= l2
						&& flower2.x < j3 && flower2.y >= i3
						&& flower2.y < k3) {
					flower2.state = 0;
					flower2.watered = true;
				}
			}

			return;

		case 5:
			switch (this.player.facing) {
			case 0:
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = ((this.player.labelY - 20) / 16 - 3) * 16;
				j3 = l2 + 80;
				k3 = i3 + 64;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 2) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 80;
				k3 = i3 + 64;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 3) * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 64;
				k3 = i3 + 80;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 64;
				k3 = i3 + 80;
				break;

			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int k4 = 0; k4 < Flower.flowers.size(); k4++) {
				Flower flower3;
				if ((flower3 = (Flower) Flower.flowers.elementAt(k4)).x >= l2
						&& flower3.x < j3 && flower3.y >= i3
						&& flower3.y < k3) {
					flower3.state = 0;
					flower3.watered = true;
				}
			}

			return;

		case 6:
			switch (this.player.facing) {
			case 0:
				l2 = (this.player.centerX / 16 - 3) * 16;
				i3 = ((this.player.labelY - 20) / 16 - 4) * 16;
				// Speed 6 reaches 7 tiles across and 5 deep, centred on the player's column.
				j3 = l2 + 112;
				k3 = i3 + 80;
				break;

			case 1:
				l2 = (this.player.centerX / 16 - 3) * 16;
				i3 = (this.player.labelY + 12) / 16 * 16;
				j3 = l2 + 112;
				k3 = i3 + 80;
				break;

			case 2:
				l2 = ((this.player.centerX - this.player.width + 4) / 16 - 4) * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 80;
				k3 = i3 + 112;
				break;

			case 3:
				l2 = (this.player.centerX + this.player.width) / 16 * 16;
				i3 = (this.player.labelY / 16 - 3) * 16;
				j3 = l2 + 80;
				k3 = i3 + 112;
				break;

			default:
				break;
			}

			for (crop1 = carList.head; crop1 != null
					&& crop1.nextCrop != null; crop1 = crop1.nextCrop) {
				if (crop1.posX >= l2 && crop1.posX < j3 && crop1.stage != 3
						&& crop1.posY >= i3 && crop1.posY < k3
						&& crop1.visible) {
					crop1.phase = 1;
				}
			}

			if (crop1 != null && crop1.posX >= l2 && crop1.posX < j3
					&& crop1.stage != 3 && crop1.posY >= i3
					&& crop1.posY < k3 && crop1.visible) {
				crop1.phase = 1;
			}
			for (int l4 = 0; l4 < Flower.flowers.size(); l4++) {
				Flower flower4;
				if ((flower4 = (Flower) Flower.flowers.elementAt(l4)).x >= l2
						&& flower4.x < j3 && flower4.y >= i3
						&& flower4.y < k3) {
					flower4.state = 0;
					flower4.watered = true;
				}
			}
			break;
		}
	}

	// Picks up the item on the tile the player faces, clamping the index to the grid.
	private void breakRock() {
		// Levels that are multiples of 5, including 0, use gridLarge, and others use gridSmall.
		// Both branches apply the same steps.
		if (this.floorMap.level % 5 != 0) {
			switch (this.player.facing) {
			case 0:
				// The clamp only takes effect when labelY - 20 is -16 or less, that is labelY up
				// to 4. From 5 to 19, truncation already gives row 0.
				if (this.floorMap.gridSmall[(this.player.labelY - 20) / 16 < 0 ? 0
						: (this.player.labelY - 20) / 16][this.player.centerX / 16] == 1) {
					// A cell holding 1 is collected and then set to 0, so the same tile yields
					// only once. cached is cleared after each change to the grid.
					tryCollectMineral();
					this.floorMap.gridSmall[(this.player.labelY - 20) / 16 < 0 ? 0
							: (this.player.labelY - 20) / 16][this.player.centerX / 16] = 0;
					this.floorMap.cached = false;
				}
				return;

			case 1:
				// Downward rows are clamped to rowCount - 1 and rightward columns to
				// colCount - 1, keeping the index on the last row or column.
				if (this.floorMap.gridSmall[(this.player.labelY + 12) / 16 > this.floorMap.rowCount - 1 ? this.floorMap.rowCount - 1
						: (this.player.labelY + 12) / 16][this.player.centerX / 16] == 1) {
					tryCollectMineral();
					this.floorMap.gridSmall[(this.player.labelY + 12) / 16 > this.floorMap.rowCount - 1 ? this.floorMap.rowCount - 1
							: (this.player.labelY + 12) / 16][this.player.centerX / 16] = 0;
					this.floorMap.cached = false;
				}
				return;

			case 2:
				if (this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16 < 0 ? 0
						: (this.player.centerX - this.player.width + 4) / 16] == 1) {
					tryCollectMineral();
					this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX
							- this.player.width + 4)
							/ 16 < 0 ? 0
							: (this.player.centerX - this.player.width + 4) / 16] = 0;
					this.floorMap.cached = false;
				}
				return;

			case 3:
				if (this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.colCount - 1 ? this.floorMap.colCount - 1
						: (this.player.centerX + this.player.width) / 16] == 1) {
					tryCollectMineral();
					this.floorMap.gridSmall[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.colCount - 1 ? this.floorMap.colCount - 1
							: (this.player.centerX + this.player.width) / 16] = 0;
					this.floorMap.cached = false;
				}
				return;
			default:
				return;
			}
		}

		switch (this.player.facing) {
		case 0:
			if (this.floorMap.gridLarge[(this.player.labelY - 20) / 16 < 0 ? 0
					: (this.player.labelY - 20) / 16][this.player.centerX / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[(this.player.labelY - 20) / 16 < 0 ? 0
						: (this.player.labelY - 20) / 16][this.player.centerX / 16] = 0;
				this.floorMap.cached = false;
				return;
			}
			break;

		case 1:
			if (this.floorMap.gridLarge[(this.player.labelY + 12) / 16 > this.floorMap.rowCount - 1 ? this.floorMap.rowCount - 1
					: (this.player.labelY + 12) / 16][this.player.centerX / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[(this.player.labelY + 12) / 16 > this.floorMap.rowCount - 1 ? this.floorMap.rowCount - 1
						: (this.player.labelY + 12) / 16][this.player.centerX / 16] = 0;
				this.floorMap.cached = false;
				return;
			}
			break;

		case 2:
			if (this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX
					- this.player.width + 4)
					/ 16 < 0 ? 0
					: (this.player.centerX - this.player.width + 4) / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX
						- this.player.width + 4)
						/ 16 < 0 ? 0
						: (this.player.centerX - this.player.width + 4) / 16] = 0;
				this.floorMap.cached = false;
				return;
			}
			break;

		case 3:
			if (this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.colCount - 1 ? this.floorMap.colCount - 1
					: (this.player.centerX + this.player.width) / 16] == 1) {
				tryCollectMineral();
				this.floorMap.gridLarge[this.player.labelY / 16][(this.player.centerX + this.player.width) / 16 > this.floorMap.colCount - 1 ? this.floorMap.colCount - 1
						: (this.player.centerX + this.player.width) / 16] = 0;
				this.floorMap.cached = false;
			}
			break;
		default:
			break;
		}
	}

	private void digTile() {
		// Levels that are multiples of 5 use the large grid. Digging turns tile 0 into 2 and tile
		// 3 into 4, and leaves every other tile unchanged.
		if (floorMap.level % 5 != 0) {
			switch (player.facing) {
			// Up probes the tile 20 px above labelY. Integer division truncates toward zero, so
			// labelY 5 gives (5-20)/16 = 0 even before the clamp.
			case 0:
				if (floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 0) {

					floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 2;
					// Cleared so the changed grid is not treated as cached.
					floorMap.cached = false;
				} else if (floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 3) {
					floorMap.gridSmall[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 1:
				if (floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 0) {

					floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 3) {
					floorMap.gridSmall[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 2:
				// Left probes from centerX - width + 4 and right from centerX + width. Each is
				// clamped to the first or last column.
				if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 0) {
					floorMap.gridSmall[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 3) {
					floorMap.gridSmall[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 3:
				if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
						: (player.centerX + player.width) / 16] == 0) {

					floorMap.gridSmall[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
							: (player.centerX + player.width) / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridSmall[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
						: (player.centerX + player.width) / 16] == 3) {
					floorMap.gridSmall[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
							: (player.centerX + player.width) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			}
		} else {
			switch (player.facing) {
			case 0:
				if (floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 0) {

					floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 2;
					floorMap.cached = false;

				} else if (floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
						: (player.labelY - 20) / 16][player.centerX / 16] == 3) {
					floorMap.gridLarge[(player.labelY - 20) / 16 < 0 ? 0
							: (player.labelY - 20) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 1:
				if (floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 0) {

					floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
						: (player.labelY + 12) / 16][player.centerX / 16] == 3) {
					floorMap.gridLarge[(player.labelY + 12) / 16 > floorMap.rowCount - 1 ? floorMap.rowCount - 1
							: (player.labelY + 12) / 16][player.centerX / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 2:
				if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 0) {
					floorMap.gridLarge[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 2;
					floorMap.cached = false;
				} else if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						- player.width + 4) / 16 < 0 ? 0
						: (player.centerX - player.width + 4) / 16] == 3) {
					floorMap.gridLarge[player.labelY / 16][(player.centerX
							- player.width + 4) / 16 < 0 ? 0
							: (player.centerX - player.width + 4) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			case 3:
				if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
						: (player.centerX + player.width) / 16] == 0) {

					floorMap.gridLarge[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
							: (player.centerX + player.width) / 16] = 2;
					floorMap.cached = false;

				} else if (floorMap.gridLarge[player.labelY / 16][(player.centerX
						+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
						: (player.centerX + player.width) / 16] == 3) {
					floorMap.gridLarge[player.labelY / 16][(player.centerX
							+ player.width) / 16 > floorMap.colCount - 1 ? floorMap.colCount - 1
							: (player.centerX + player.width) / 16] = 4;
					floorMap.cached = false;
				}
				break;
			}
		}

	}

	private void addPowerItem() {
		// Ten or more entries counts as full, so the fruit is dropped instead of added; the same
		// limit of 10 is used in tryCollectMineral.
		if (inventory.items.size() > 9) {
			message = "包裹已满,果实消失";
			messageShown=true;
			return;
		}
		CarItem ic = new CarItem();
		ic.name = "力量果实";
		ic.kind = 36;
		ic.category = 8;
		ic.price = 5000;
		ic.count = 1;
		inventory.addItemCopy(ic);
		switch(MenuConfig.version){
		case 1:	 
			message = "获得力量果实！";
			messageShown=true;
			break;
		case 4:
			message = "获得力量果实！";
			messageShown=true;
			break;
		}
	}
	private void tryCollectMineral() {
		// Below 10 entries the result is ignored. At exactly 10 a true result reports the ore as
		// lost. Above 10 no roll happens at all.
		if (inventory.items.size() < 10) {
			rollMineral();
		} else if (inventory.items.size() == 10) {
			if (rollMineral()) {
				floorMap.text = "包裹已满,矿石丢失";
				floorMap.showText = true;
			}
		}
	}
	
	 
	private void breedRoses() {

		/*
		 * 在每个区域里找出相连的花格(29)，若一次找到多于一格，就在附近的空地上长出一朵新花
		 */

		int clusterStart = 0;
		for (int i = 0; i < areaRowStart.length; i++) {
			// The found list is per area. Cells found earlier in this area are skipped by
			// floodFill through containsCell.
			itemsList = new Vector();
			clusterStart = 0;
			// Areas are stored in tile units offset from the tiles array: rows are shifted by 3
			// and columns by 2 here.
			for (int j = areaRowStart[i] - 3; j < areaRowEnd[i] - 3; j++) {
				for (int k = areaColStart[i] - 2; k < areaColEnd[i] - 2; k++) {
					extraList = new Vector();
					// Only tiles found from this scan cell count toward the more-than-one test
					// below.
					int startSize = itemsList.size();
					
					//找到一片花格
					if (tileMap.tiles[j][k] == 29) {
						floodFill(j, k, i);
					}
					if (itemsList.size() - startSize > 1) {
						/*
						 * 把目前找到的花格周围的空地加到extraList
						 */
						for (int m = clusterStart; m < itemsList.size(); m++) {
							addNeighborTiles(m);
						}
						if (extraList != null) {
							/*
							 * 随机取两朵花的种类，合成新花的种类
							 */
							int firstIndex =	nextRandom( Flower.flowers.size());
							// The new flower's kind is merged from the kinds of two randomly
							// chosen existing flowers.
							int firstKind = ( (Flower) Flower.flowers
									.elementAt(firstIndex)).kind;
							
							int secondIndex = 
								nextRandom(Flower.flowers.size());
							int secondKind = (( (Flower) Flower.flowers
									.elementAt(secondIndex))).kind;
							Flower newFlower=null;
							int finalKind =
								Flower.mixFlower(firstKind, secondKind);
							
							/*
							 * 挑出来一块空地（坐标），在这个坐标放新的花
							 */
							if (extraList.size() > 0) {
								int spotIndex = 
									nextRandom(extraList.size());

								int spotRow = ((int[]) extraList
										.elementAt(spotIndex))[0];
								int spotCol = ((int[]) extraList
										.elementAt(spotIndex))[1];
								newFlower = new Flower(finalKind);

								newFlower.x = spotCol * 16;
								newFlower.y = spotRow * 16;

								int[] coords = new int[] { spotRow, spotCol };
								// The new tile is recorded as found and set to 29, so later scan
								// cells in this area will not count it as new growth.
								itemsList.addElement(coords);
								Flower.flowers.addElement(newFlower);
								tileMap.tiles[spotRow][spotCol] = 29;
							} else {
								/* 在区域里随机找一个可以放新花的地方 */
								int num3 = areaRowStart[i] - 3
										+ nextRandom(areaRowEnd[i]
												- areaRowStart[i] - 1);
								int num4 = areaColStart[i] - 2
										+ nextRandom(areaColEnd[i]
												- areaColStart[i] - 1);
								// The random fallback only plants on tile 8 or 9; otherwise
								// nothing grows this time.
								if(tileMap.tiles[num3][num4]==8||tileMap.tiles[num3][num4]==9){
								newFlower = new Flower(finalKind);

								newFlower.x = num4 * 16;
								newFlower.y = num3 * 16;

								int[] coords = new int[] { num3, num4 };
								itemsList.addElement(coords);
								Flower.flowers.addElement(newFlower);
								tileMap.tiles[num3][num4] = 29;}
							}

						}

					}
					clusterStart = itemsList.size();
				}
			}
		}
	}

	/*
	 * 把这个花格周围八个方向上可种花的空地加到extraList
	 */
	private void addNeighborTiles(int i) {
		int m = ((int[]) itemsList.elementAt(i))[0];
		int n = ((int[]) itemsList.elementAt(i))[1];

		// A ground cell adjacent to several flowers is added once per flower, which makes it more
		// likely to be picked.
		if ((tileMap.tiles[m - 1][n] == 8 || tileMap.tiles[m - 1][n] == 9)
				&& tileMap.blocked[m - 1][n] != 1) {
			int[] num = new int[] { m - 1, n };
			if ((m - 1 < 59) && (n < 80)) {
				extraList.addElement(num);
			}
		}
		// A straight-down neighbour row is clamped to 60, and diagonal rows to 58. Only rows below
		// 59 and columns below 80 are kept.
		if ((tileMap.tiles[(m + 1 > 60 ? 60 : m + 1)][n] == 8 || tileMap.tiles[(m + 1 > 60 ? 60
				: m + 1)][n] == 9)
				&& tileMap.blocked[m + 1][n] != 1) {
			int[] num = new int[] { m + 1 > 60 ? 60 : m + 1, n };
			if ((m + 1 < 59) && (n < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m][(n - 1)] == 8 || tileMap.tiles[m][(n - 1)] == 9)
				&& tileMap.blocked[m][(n - 1)] != 1) {
			int[] num = new int[] { m, (n - 1) };
			if ((m < 59) && ((n - 1) < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m][(n + 1)] == 8 || tileMap.tiles[m][(n + 1)] == 9)
				&& tileMap.blocked[m][(n + 1)] != 1) {
			int[] num = new int[] { m, (n + 1) };
			if ((m < 59) && ((n + 1) < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m - 1][n - 1] == 8 ||
				tileMap.tiles[m - 1][n - 1] == 9)&&tileMap.blocked[m-1][n-1]!=1) {
			int[] num = new int[] { m - 1, n - 1 };
			if ((m - 1 < 59) && ((n - 1) < 80)) {
				extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[(m + 1 > 58 ? 58 : m + 1)][n - 1] == 8 || tileMap.tiles[(m + 1 > 58 ? 58
				: m + 1)][n - 1] == 9)
				&& tileMap.blocked[m + 1][n - 1]!= 1) {
			int[] num = new int[] { m + 1 > 58 ? 58 : m + 1, n - 1 };
			if ((m + 1 < 59) && ((n - 1) < 80)) {
				this.extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[m - 1][n + 1] == 8 || tileMap.tiles[m - 1][n + 1] == 9)
				&& tileMap.blocked[m - 1][n + 1]!=1) {
			int[] num = new int[] { m - 1, n + 1 };
			if ((m - 1 < 59) && ((n + 1) < 80)) {
				this.extraList.addElement(num);
			}
		}
		if ((tileMap.tiles[(m + 1 > 58 ? 58 : m + 1)][n + 1] == 8 || tileMap.tiles[(m + 1 > 58 ? 58
				: m + 1)][n + 1] == 9)
				&& tileMap.blocked[m + 1][n + 1]!= 1) {
			int[] num = new int[] { m + 1 > 58 ? 58 : m + 1, n + 1 };
			if ((m + 1 < 59) && ((n + 1) < 80)) {
				this.extraList.addElement(num);
			}
		}

	}

	/*
	 * 递归找出与(row, col)相连的花格，加到itemsList
	 */
	private void floodFill(int row, int col, int num) {
		if (row > 58 || col > 80 ||row<0|| col<0) {
			return;

		}
		// The caps count the whole area's list, not just this cluster. Area 0 stops growing past
		// half its interior: (40-30-1)*(17-5-1)=99, so it stops at 50 cells. Areas 3-7 stop past a
		// third, and areas 1 and 2 have no cap.
		if(num==0){
			if(itemsList.size()*2>(areaRowEnd[num]-areaRowStart[num]-1)*(areaColEnd[num]-areaColStart[num]-1)){
				return ;
			}
		}else if(num>2&&num<8){
			if(itemsList.size()*3>(areaRowEnd[num]-areaRowStart[num]-1)*(areaColEnd[num]-areaColStart[num]-1)){
				return ;
			}
		}
		if (tileMap.tiles[row - 1][col] == 29
				&& !containsCell(row - 1, col )) {
			int[] coords = new int[] { row - 1, col };
			itemsList.addElement(coords);
			// Recursion depth equals the cluster size. Each step also scans the list in
			// containsCell, so large clusters cost quadratic time.
			floodFill(row - 1, col , num);
		}
		if (tileMap.tiles[row + 1 > 58 ? 58 : row + 1][col] == 29
				&& !containsCell(row + 1 > 58 ? 58 : row + 1, col)) {
			int[] coords = new int[] { row + 1 > 58 ? 58 : row + 1, col };
			itemsList.addElement(coords);
			floodFill(row + 1 > 58 ? 58: row + 1, col, num);
		}
		if (tileMap.tiles[row][col - 1] == 29
				&& !containsCell(row, col - 1)) {
			int[] coords = new int[] { row, col - 1 };
			itemsList.addElement(coords);
			floodFill(row, col - 1, num);
		}
		if (tileMap.tiles[row][col + 1] == 29
				&&!containsCell(row, col+1)) {
			int[] coords = new int[] { row, col + 1 };
			itemsList.addElement(coords);
			floodFill(row, col + 1, num);
		}
	}

	private boolean containsCell(int row, int col ) {
		for (int i = 0; i < itemsList.size(); i++) {
			if (((int[]) itemsList.elementAt(i))[0] == row
					&& ((int[]) itemsList.elementAt(i))[1] == col) {
				return true;
			}
		}
		return false;
	}

	private boolean rollMineral() {

		int level = floorMap.level > 11 ? 11 : floorMap.level;
		Random rng = new Random();
		int roll = rng.nextInt();
		CarItem ic = new CarItem();
		// The remainder is in -9999..9999, so roll is 0..9999. A roll of 0 matches no band and
		// yields nothing.
		roll = Math.abs(roll % 10000);

		// Each band's upper edge grows with level, capped at 11. At level 11 the bands are: iron
		// 1-3000, copper 3001-5550, silver 5551-7100, gold 7101-8150, sapphire 8151-8800, ruby
		// 8801-9400, diamond 9401-9960. Rolls of 9961-9999 give nothing.
		if (roll > 0 && roll <= 3000) {
			// Every 100th ore from any band also grants a strength fruit. The counter is a byte,
			// so it must be reset at 100 before it can pass 127.
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "铁矿石";
			ic.kind = 47;
			ic.category = 9;
			ic.price = 200;
			ic.count = 1;
			floorMap.text = "获得铁矿石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			// The item is already added. The caller only acts on this result when the pack holds
			// exactly 10 entries.
			return inventory.canStackItem(ic);
		} else if (roll > 3000 && roll <= 5000 + 50 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "铜矿石";
			ic.kind = 46;
			ic.category = 9;
			ic.price = 500;
			ic.count = 1;
			floorMap.text = "获得铜矿石！";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 5000 + 50 * level && roll <= 6000 + 100 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "银矿石";
			ic.kind = 45;
			ic.category = 9;
			ic.price = 1000;
			ic.count = 1;
			floorMap.text = "获得银矿石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6000 + 100 * level && roll <= 6500 + 150 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "金矿石";
			ic.kind = 44;
			ic.category = 9;
			ic.price = 2000;
			ic.count = 1;
			floorMap.text = "获得金矿石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6500 + 150 * level && roll <= 6600 + 200 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "蓝宝石";
			ic.kind = 43;
			ic.category = 9;
			ic.price = 8000;
			ic.count = 1;
			floorMap.text = "获得蓝宝石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6600 + 200 * level && roll <= 6650 + 250 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "红宝石";
			ic.kind = 42;
			ic.category = 9;
			ic.price = 20000;
			ic.count = 1;
			floorMap.text = "获得红宝石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else if (roll > 6650 + 250 * level && roll <= 6660 + 300 * level) {
			mineCounter++;
			if (mineCounter > 99) {
				this.addPowerItem();
				mineCounter = 0;
			}
			ic.name = "钻石";
			ic.kind = 41;
			ic.category = 9;
			ic.price = 50000;
			ic.count = 1;
			floorMap.text = "获得钻石!";
			floorMap.showText = true;
			inventory.addOrStackItem(ic);
			return inventory.canStackItem(ic);
		} else {
			return false;
		}
	}

	private void drawGrid(Graphics g, int col, int row, int rows, int cols) {
		// The grid outline is drawn only while hintsEnabled is set; offsets follow the map scroll.
		if (!hintsEnabled)
			return;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				g.drawRect((col + j) * 16-tileMap.cameraX,

				(row + i) * 16-tileMap.cameraY, 16, 16);

			}
		}

	}

	private boolean isWalkable(int cx, int cy) {

		// The cursor blocks a band 8 px wider on each side than its sprite, except in stage 5.
		if (cursor != null && Player2.stage != 5) {
			if (cx > cursor.posX - 8
					&& cx < cursor.posX + cursor.spriteWidth + 8
					&& cy > cursor.posY
					&& cy < cursor.posY + cursor.spriteHeight) {
				return false;
			}
		}

		// The world is 1296 x 944 px. Points exactly on a building's edge are not blocked because
		// the tests are strict.
		if (cx < 0 || cx > 1296 || cy < 0 || cy > 944) {
			return false;
		}

		for (int i = 0; i < shrubPositions.length; i++) {
			// Kind 2 buildings block a 24 x 14 footprint starting 20 px below their y. Kind 1
			// buildings block 18 x 10 starting 18 px down.
			if (shrubPositions[i][2] == 2) {
				if (cx > shrubPositions[i][0]
						&& cx < shrubPositions[i][0] + 24
						&& cy > shrubPositions[i][1] + 20
						&& cy < shrubPositions[i][1] + 34) {
					return false;
				}
			} else if (shrubPositions[i][2] == 1) {
				if (cx > shrubPositions[i][0]
						&& cx < shrubPositions[i][0] + 18
						&& cy > shrubPositions[i][1] + 18
						&& cy < shrubPositions[i][1] + 28) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Only the entity's four corners are tested, strictly inside the area. An area lying wholly
	 * inside the entity gives false: entity (0,0,10,10) against area (2,2,4,4) touches no corner.
	 */
	private static boolean overlapsArea(Player2 entity, int area2X, int area2Y,
			int area2W, int area2H) {
		if (entity.posX > area2X && entity.posX < area2X + area2W && entity.posY > area2Y
				&& entity.posY < area2Y + area2H) {
			return true;
		}
		if (entity.posX + entity.width > area2X && entity.posX + entity.width < area2X + area2W
				&& entity.posY > area2Y && entity.posY < area2Y + area2H) {
			return true;
		}
		if (entity.posX > area2X && entity.posX < area2X + area2W && entity.posY
				+ entity.height > area2Y && entity.posY + entity.height < area2Y + area2H) {
			return true;
		}
		if (entity.posX + entity.width > area2X && entity.posX + entity.width < area2X + area2W
				&& entity.posY + entity.height > area2Y
				&& entity.posY + entity.height < area2Y + area2H) {
			return true;
		}
		return false;
	}

	/**
	 * Each store is deleted in its own try, so a store that does not exist does not stop the
	 * remaining deletions.
	 */
	private void resetSaves() {
		try {
			RecordStore.deleteRecordStore("PLANT");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("PLAYER_BOY");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("PLAYER_GIRL");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("RMS_PARCEL_BOY");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("RMS_PARCEL_GIRL");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("CUPBOARD_RMS");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("CAR_RMS");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("FURNITURE");
		} catch (Exception e) {
		}
		try {
			// Cleared before the delete, so it is reset even if SYSTEM_RMS is absent.
			hasCar = false;
			RecordStore.deleteRecordStore("SYSTEM_RMS");
		} catch (Exception e) {
		}
		try {
			RecordStore.deleteRecordStore("FLOWER");
		} catch (Exception e) {
		}

		try {
			RecordStore.deleteRecordStore("TIME");
		} catch (Exception e) {
		}

		MainCanvas.hasBoyRecord = false;
		MainCanvas.hasGirlRecord = false;

		// Runs after all stores are gone so the role screen reloads from the emptied records.
		// roleScreen must already be set.
		roleScreen.loadSexNames();

	}

    // Turns the tile in front of the player into a planted crop when it lies inside one of the
    // field regions and is still free.
    private boolean tryPlantRose(int index) {
        int found = 0;
        int row = 0;
        int col = 0;
        byte[] rowStarts = { 30, 12, 32, 56, 24, 24, 49, 24 };
        byte[] colStarts = { 5, 25, 25, 25, 33, 63, 59, 77 };
        byte[] rowEnds = { 40, 18, 38, 62, 34, 49, 62, 58 };
        byte[] colEnds = { 17, 29, 29, 29, 57, 71, 71, 83 };
        // Picks the tile probed in the facing direction. Facing 0 looks 20 px above labelY, facing
        // 1 looks 12 px below it, facing 2 looks left of the body and facing 3 looks right.
        switch (player.facing) {
            case 0:
                row = (player.labelY - 20) / 16;
                col = player.centerX / 16;
                break;
            case 1:
                row = (player.labelY + 12) / 16;
                col = player.centerX / 16;
                break;
            case 2:
                row = player.labelY / 16;
                col = (player.centerX - player.width + 4) / 16;
                break;
            case 3:
                row = player.labelY / 16;
                col = (player.centerX + player.width) / 16;
                break;
            default:
                break;
        }
        // Region i covers rows [rowStarts[i]-3, rowEnds[i]-3) and columns [colStarts[i]-2,
        // colEnds[i]-2). For region 0 that is rows 27..39 and columns 3..14. The tile arrays are
        // indexed only after these bounds pass, and an unknown facing leaves (0,0), which lies in
        // no region.
        for (int i = 0; i < rowStarts.length; i++) {
            if (row >= rowStarts[i] - 3 && row < rowEnds[i] - 3 && col >= colStarts[i] - 2 && col < colEnds[i] - 2
                    && (tileMap.tiles[row][col] == 8 || tileMap.tiles[row][col] == 9) && tileMap.blocked[row][col] != 1) {
                found = 1;
            }
        }
        if (found != 0) {
            Flower flower;
            (flower = new Flower(((CarItem) inventory.items.elementAt(index)).kind - 70)).x = col * 16;
            flower.y = row * 16;
            Flower.flowers.addElement(flower);
            // Tile 29 is neither 8 nor 9, so the same tile cannot be planted a second time.
            tileMap.tiles[row][col] = 29;
            return true;
        }
        return false;
    }

    // Whether the player stands on or next to a tile of type 7.
    private boolean isNearSownTile() {
        // Rows are capped at 59 and columns at 82 before the 3x3 neighbourhood is read, and the +1
        // neighbours are capped again, so the last row and column test themselves in place of the
        // cell beyond.
        int row = player.labelY / 16 > 59 ? 59 : player.labelY / 16;
        int col = (player.posX + player.width / 2) / 16 > 82 ? 82 : (player.posX + player.width / 2) / 16;
        if (tileMap.tiles[row][col] != 7 && tileMap.tiles[row > 59 ? 59 : row][col - 1] != 7
                && tileMap.tiles[row > 59 ? 59 : row][col + 1 > 82 ? 82 : col + 1] != 7
                && tileMap.tiles[row - 1 > 59 ? 59 : row - 1][col + 1 > 82 ? 82 : col + 1] != 7 && tileMap.tiles[row - 1][col - 1] != 7
                && tileMap.tiles[row - 1][col > 82 ? 82 : col] != 7 && tileMap.tiles[row + 1 > 59 ? 59 : row + 1][col - 1] != 7
                && tileMap.tiles[row + 1 > 59 ? 59 : row + 1][col] != 7
                && tileMap.tiles[row + 1 > 59 ? 59 : row + 1][col + 1 > 82 ? 82 : col + 1] != 7) {
            return false;
        }
        return true;
    }

    // Draws the text character by character from index textStart on, wrapping at the given width;
    // textEnd receives the index at which drawing stopped.
    private void drawTextFrom(Graphics graphics, String text, int x, int y, int width, int firstLine, int maxLines) {
        // When textStart is at or past the end of the text nothing is drawn and textEnd
        // keeps its old value.
        int length = text.length();
        int line = 0;
        int penX = x;
        for (int index = this.textStart; index < length; index++) {
            char ch = text.charAt(index);
            if (penX + ScreenConfig.font.stringWidth(text.substring(index, index + 1)) > width + x) {
                line++;
                penX = x;
                // textEnd becomes the index of the first character that did not fit, so the
                // next call can continue from it.
                if (line >= maxLines) {
                    textEnd = index;
                    return;
                }
            }
            // Lines before firstLine are laid out but not drawn, which scrolls the text by whole
            // lines of 23 px. Anchor 20 is TOP|LEFT.
            if (line >= firstLine) {
                graphics.drawString(new StringBuffer().append(ch).toString(), penX, y + (line - firstLine) * 23, 20);
            }
            penX += ScreenConfig.font.stringWidth(text.substring(index, index + 1));
            if (index == length - 1) {
                textEnd = length;
            }
        }
    }

    public final void run() {
        dialog2 = new ScreenTransition();
        gameController = new SplashScreen();
        gameController.loadImages();
        roleScreen = new RoleSelectScreen();
        roleScreen.loadImages();
        Graphics graphics = this.getGraphics();
        graphics.setFont(ScreenConfig.font);
        // Outer loop keeps the thread alive while framesPaused is set and polls every 200 ms. The inner
        // loop runs one frame per pass.
        while (running) {
            while (!framesPaused) {
                frameStartTime = System.currentTimeMillis();
                switch (MenuConfig.magicNumber) {
                    case 13423:
                        // Show both logos, allocating the off-screen buffers in between
                        try {
                            if (logo1Image == null) {
                                try {
                                    logo1Image = Image.createImage("/game/res/logo1.png");
                                } catch (Exception ex) {
                                }
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(0, 0, getWidth(), getHeight());
                            graphics.drawImage(logo1Image, getWidth() / 2, getHeight() / 2, 3);
                            repaint();
                            serviceRepaints();
                            frameImage = Image.createImage(240, 320);
                            bufferGraphics = frameImage.getGraphics();
                            screenImage = Image.createImage(240, 320);
                            screenGraphics = screenImage.getGraphics();
                            // The off-screen buffers are created while the first logo is on
                            // screen, so the allocation is hidden behind the 1.5 s wait.
                            Thread.sleep(1500);
                            logo1Image = null;
                            if (logo2Image == null) {
                                try {
                                    logo2Image = Image.createImage("/game/res/logo2.png");
                                } catch (Exception ex) {
                                }
                            }
                            graphics.setColor(0xFFFFFF);
                            graphics.fillRect(0, 0, getWidth(), getHeight());
                            graphics.drawImage(logo2Image, getWidth() / 2, getHeight() / 2, 3);
                            repaint();
                            serviceRepaints();
                            logo2Image = null;
                            Thread.sleep(1500);
                        } catch (Exception ex) {
                        }
                        // Any failure during the logos is swallowed, and the title screen follows
                        // regardless.
                        MenuConfig.magicNumber = 2312;
                        System.gc();
                        // continue skips flushGraphics, dialog2.advance and frame pacing for this
                        // pass, because the logos were already painted directly.
                        continue;
                    case 2312:
                        paintTitle(graphics);
                        if (gameController != null) {
                        }
                        break;
                    case 343:
                        paintRoleSelect(graphics);
                        if (roleScreen != null) {
                            roleScreen.tick();
                        }
                        break;
                    case 356:
                        if (nameScreen != null) {
                            if (nameScreen.done == 1) {
                                // An empty name keeps the name screen open. scene is cleared on
                                // leaving so its result is handled only once.
                                if (nameScreen.nameBox.getString().length() > 0) {
                                    player.name = nameScreen.nameBox.getString();
                                    MenuConfig.magicNumber = 5665;
                                    GameMIDlet.showScreen(getInstance());
                                    nameScreen = null;
                                }
                            } else if (nameScreen.done == 2) {
                                MenuConfig.magicNumber = 343;
                                GameMIDlet.showScreen(getInstance());
                                nameScreen = null;
                            }
                        }
                        break;
                    case 535:
                        renderHelp();
                        break;
                    case 5446:
                        if (!archive.active) {
                            paintGameMenu(graphics);
                        } else {
                            archive.drawStatus(graphics, player, map, calendar);
                        }
                        break;
                    case 5334:
                        // Held against keyPressed: saving from the bed releases the farm there.
                        synchronized (this) {
                        if (MenuConfig.magicNumber != 5334)
                            break;
                        if (!dialog2.active) {
                            if (Player2.eatPending) {
                                player.stageState = 9;
                                player.facing = 1;
                                player.animFrame = 0;
                                Player2.eatPending = false;
                            }
                            handleKeys();
                        }
                        switch (MenuConfig.version) {
                            case 1:
                                // Action 5 doubles the walk speed to 8. In state 4 the speed set
                                // from catchState is left alone.
                                if (Player2.stage == 5) {
                                    player.moveSpeed = 8;
                                } else if (player.stageState != 4) {
                                    player.moveSpeed = 4;
                                }
                                bucketVisibleItems();
                                if (resourcesLoaded) {
                                    if (player.stageState != 8) {
                                        drawMapScene(graphics);
                                    } else {
                                        drawMapScene(graphics);
                                        if (player.stageState == 8 && player.exhaustedSteps == 10 && (MenuConfig.version == 1 || MenuConfig.version == 4)) {
                                            TileMap.shown = false;
                                            if (!dialog2.active) {
                                                dialog2.state = 0;
                                                dialog2.begin();
                                                dialog2.scrollY = 2;
                                                // Puts the player back at (64,64), then steps down 4
                                                // px at a time until the occupiedGrid cell under the
                                                // player is free. occupiedGrid is indexed in 4 px
                                                // cells.
                                                player.posX = 64;
                                                player.posY = 64;
                                                player.updateFrame();
                                                while (map.occupiedGrid[player.labelY / 4][player.centerX / 4] == 1) {
                                                    player.posY += 4;
                                                    player.updateFrame();
                                                }
                                            }
                                            for (int i = 0; i < 45; ++i) {
                                                actorSlots[i] = null;
                                            }
                                        }
                                    }
                                }
                                // Enemies form a linked list from fishHead. The loop stops at
                                // the tail, which is updated after it, so fishHead must not be
                                // null.
                                if (player.posY < 296) {
                                    Enemy enemy = fishHead;
                                    while (enemy.next != null) {
                                        enemy.update(tileMap, catchState, localRandom, player.toolGrade);
                                        enemy = enemy.next;
                                    }
                                    enemy.update(tileMap, catchState, localRandom, player.toolGrade);
                                }
                                catchState.move();
                                // actorSlots is emptied after every draw, so bucketVisibleItems
                                // must refill it before each drawMapScene.
                                for (int i = 0; i < 45; ++i) {
                                    actorSlots[i] = null;
                                }
                                if (Player2.stage == 1 && player.animFrame == 2 && player.stageState == 2) {
                                    tillArea();
                                }
                                player.tick();
                                // catchState.visible guards this block, so the walker is started
                                // only once per state-4 action.
                                if (player.stageState == 4 && player.animFrame > 2 && !catchState.visible) {
                                    Walker.moving = true;
                                    catchState.setHitbox(player);
                                    player.moveSpeed = catchState.moveSpeed;
                                    catchState.visible = true;
                                    tileMap.redraw = false;
                                    TileMap.shown = false;
                                    tileMap.loaded = true;
                                }
                                break;
                            case 2:
                                bucketRoomItems();
                                drawRoomScene(graphics);
                                // backLayers is emptied after drawing for the same reason as
                                // actorSlots in version 1.
                                for (int i = 0; i < 45; backLayers[i++] = null) {
                                }
                                player.tick();
                                map.tickBlink();
                                break;
                            case 3:
                                drawShopScene(graphics);
                                break;
                            case 4:
                                drawFloorView(graphics);
                                player.tick();
                                if (floorMap.showPanel) {
                                    floorMap.toggleBlink();
                                }
                                if (Player2.stage == 4 && player.animFrame == 2 && player.stageState == 6 && player.frameTick == 3) {
                                    breakRock();
                                } else if (Player2.stage == 1 && player.animFrame == 2 && player.stageState == 2 && player.frameTick == 3) {
                                    digTile();
                                }
                                if (player.stageState == 8 && player.exhaustedSteps == 10 && (MenuConfig.version == 1 || MenuConfig.version == 4)) {
                                    TileMap.shown = false;
                                    if (!dialog2.active) {
                                        dialog2.state = 0;
                                        dialog2.begin();
                                        dialog2.scrollY = 2;
                                        player.posX = 64;
                                        player.posY = 64;
                                        player.updateFrame();
                                        for (; map.occupiedGrid[player.labelY / 4][player.centerX / 4] == 1; player.updateFrame()) {
                                            player.posY += 4;
                                        }
                                    }
                                    for (int i = 0; i < 45; ++i) {
                                        actorSlots[i] = null;
                                    }
                                }
                        }
                        checkZoneEvents();
                        }
                        break;
                    case 3535:
                        try {
                            paintInventoryScreen(graphics);
                            inventory.updateAnimation();
                        } catch (Exception ex) {
                        }
                        break;
                    case 5665:
                        paintLoading(graphics);
                        loadFarmResources();
                }
                // dialog2 advances on every screen, not only the map screen, while it is active.
                if (dialog2.active) {
                    dialog2.advance();
                }
                flushGraphics();
                frameElapsed = System.currentTimeMillis() - frameStartTime;
                if (frameElapsed == 0L) {
                    frameElapsed = 1L;
                }
                // Paces frames to about 41 ms each. A frame that took 15 ms sleeps 26 ms, and a
                // slower frame does not sleep at all.
                if (frameElapsed < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - frameElapsed);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Writes the single system record of 13 bytes: boy-save flag, girl-save flag, hasCar, noteWritten
     * (1 byte each), diaryReaderGender (1 byte), carX and carY (4 bytes each). loadSystemRecord reads the
     * fields in this order, so both must change together.
     */
    private void saveSystemRecord() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        RecordStore rs = null;
        byte[] bytes = null;
        // Without a cursor, the position loaded earlier is saved again unchanged.
        if (cursor != null) {
            this.carX = this.cursor.posX;
            this.carY = this.cursor.posY;
        }
        try {
            rs = RecordStore.openRecordStore("SYSTEM_RMS", true);
            if (rs.getNumRecords() == 0) {
                RecordStore rs2 = null;
                // Opening with create set to true makes an empty store when none exists, so a
                // missing player save is recorded as false.
                rs2 = RecordStore.openRecordStore("PLAYER_BOY", true);
                if (rs2.getNumRecords() == 0) {
                    dos.writeBoolean(false);
                } else {
                    dos.writeBoolean(true);
                }
                rs2.closeRecordStore();
                rs2 = null;
                rs2 = RecordStore.openRecordStore("PLAYER_GIRL", true);
                if (rs2.getNumRecords() == 0) {
                    dos.writeBoolean(false);
                } else {
                    dos.writeBoolean(true);
                }
                rs2.closeRecordStore();
                dos.writeBoolean(hasCar);
                dos.writeBoolean(noteWritten);
                dos.writeByte(diaryReaderGender);
                dos.writeInt(this.carX);
                dos.writeInt(this.carY);
                bytes = baos.toByteArray();
                rs.addRecord(bytes, 0, bytes.length);
            } else {
                RecordStore rs2 = null;
                rs2 = RecordStore.openRecordStore("PLAYER_BOY", true);
                if (rs2.getNumRecords() == 0) {
                    dos.writeBoolean(false);
                } else {
                    dos.writeBoolean(true);
                }
                rs2.closeRecordStore();
                rs2 = null;
                rs2 = RecordStore.openRecordStore("PLAYER_GIRL", true);
                if (rs2.getNumRecords() == 0) {
                    dos.writeBoolean(false);
                } else {
                    dos.writeBoolean(true);
                }
                rs2.closeRecordStore();
                dos.writeBoolean(hasCar);
                dos.writeBoolean(noteWritten);
                dos.writeByte(diaryReaderGender);
                dos.writeInt(this.carX);
                dos.writeInt(this.carY);
                bytes = baos.toByteArray();
                rs.setRecord(1, bytes, 0, bytes.length);
            }
            baos.close();
            dos.close();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            // The store is closed after a failed write too.
            closeStore(rs);
        }
    }

    private void loadSystemRecord() {
        // This 10-byte buffer is only read when the store is empty, and then no fields are read at
        // all. In that case the statics and the cursor keep their current values.
        byte[] bytes = new byte[10];
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SYSTEM_RMS", true);
            if (rs.getNumRecords() != 0) {
                bytes = rs.getRecord(1);
                bais = new ByteArrayInputStream(bytes);
                dis = new DataInputStream(bais);
                // Same field order as saveSystemRecord. A shorter record ends in an EOFException, which is
                // printed, leaving only the fields before it updated.
                hasBoyRecord = dis.readBoolean();
                hasGirlRecord = dis.readBoolean();
                hasCar = dis.readBoolean();
                noteWritten = dis.readBoolean();
                diaryReaderGender = dis.readByte();
                this.carX = dis.readInt();
                this.carY = dis.readInt();
            }
            bais.close();
            dis.close();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            closeStore(rs);
        }
    }

    private void playMusic(String resource, boolean loop) {
        // No-op while sound is off. The current player keeps whatever state it had.
        if (!soundEnabled) {
            return;
        }
        try {
            InputStream is = this.getClass().getResourceAsStream(resource);
            // The previous player is closed first, so only one song plays at a time.
            if (musicPlayer != null) {
                musicPlayer.close();
            }
            musicPlayer = Manager.createPlayer(is, "audio/midi");
            if (loop) {
                // A loop count of -1 repeats the song indefinitely. Failures, including a missing
                // resource, are swallowed silently.
                musicPlayer.setLoopCount(-1);
            }
            musicPlayer.start();
        } catch (Exception ex) {
        }
    }

    private void openDiary() {
        diaryOpen = true;
        diaryLevel = 0;
        diaryMenuIndex = 0;
        // Opens on the last note in the store. With no notes this is -1, which updateDiaryText
        // raises to 0.
        noteIndex = dialog.titles.size() - 1;
        updateDiaryText();
    }

    private void updateDiaryText() {
        if (noteIndex < 0) {
            noteIndex = 0;
        }
        String date = "没有日记";
        String author = "没有日记";
        String body = "没有日记";
        // An out-of-range index, as with an empty store, shows the placeholder in all three
        // fields. The 日期 line takes its entry from titles and the 作者 line from dates.
        if (noteIndex < dialog.titles.size() && noteIndex >= 0) {
            date = (String) dialog.titles.elementAt(noteIndex);
            author = (String) dialog.dates.elementAt(noteIndex);
            body = (String) dialog.bodies.elementAt(noteIndex);
        }
        diaryText = new StringBuffer("日期:").append(date).append('\n').append("作者:").append(author).append('\n').append('\n').append("  ").append(body).toString();
        // Scrolling restarts at the top. diaryLineCount is the wrapped-line count and serves as the
        // scroll limit.
        diaryScroll = 0;
        diaryLineCount = countWrappedLines(diaryText, ScreenConfig.screenWidth);
    }

    private void drawDiaryScreen(Graphics graphics) {
        int i = 0;
        int boxWidth = map.screenWidth - 10;
        int boxHeight = map.screenHeight - 32;
        graphics.setColor(0xFFFFFF);
        graphics.fillRoundRect(5, 30, boxWidth, boxHeight, 2, 2);
        graphics.setColor(0x1258A0);
        graphics.drawRoundRect(5, 30, boxWidth, boxHeight, 2, 2);
        graphics.setColor(0x97E2FF);
        graphics.fillRect(6, 32, boxWidth - 2, 6);
        if (diaryText == null || noteIndex < 0) {
            updateDiaryText();
        }
        // The clip keeps scrolled text inside the box and below the header strip. It is reset to
        // the full screen afterwards so later drawing is not cut off.
        graphics.setClip(5, 38, boxWidth, boxHeight - 9);
        // Text moves up by fontHeight + 2 px for each scrolled line.
        drawWrappedText(graphics, diaryText, 6, 38 - diaryScroll * (ScreenConfig.fontHeight + 2), 5 + boxWidth - 1, 30 + boxHeight, 2, 0);
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        int itemHeight = ScreenConfig.fontHeight + 4;
        // The menu column is split into equal slots stacked at the right edge. If map.screenHeight
        // is 320, boxHeight is 288, each slot is (288-10)/4 = 69 px and slotY starts at
        // 30+288-276-2 = 40.
        int slotHeight = (boxHeight - 10) / menuLabels.length;
        int slotY = 30 + boxHeight - slotHeight * menuLabels.length - 2;
        if (diaryLevel == 1) {
            for (i = 0; i < menuLabels.length; ++i) {
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(5 + boxWidth - 2, slotY, 2, slotHeight - 1);
                graphics.setColor(0x24A2);
                graphics.drawRoundRect(5 + boxWidth - 2, slotY, 2, slotHeight - 1, 2, 2);
                graphics.setColor(0x97E2FF);
                graphics.fillRect(5 + boxWidth - 1, slotY + 2, 1, slotHeight - 1 - 2);
                slotY += slotHeight;
                if (diaryMenuIndex == i) {
                    int itemY = slotY - (itemHeight + slotHeight) / 2;
                    // Only the selected label is drawn. The last one is aligned to the bottom of
                    // its slot so it stays inside the box.
                    if (i == menuLabels.length - 1) {
                        itemY = slotY - itemHeight;
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(5 + boxWidth - ScreenConfig.font.stringWidth(menuLabels[i]) - 4, itemY, ScreenConfig.font.stringWidth(menuLabels[i]) + 4, itemHeight);
                    graphics.setColor(0x24A2);
                    graphics.drawRoundRect(5 + boxWidth - ScreenConfig.font.stringWidth(menuLabels[i]) - 4, itemY, ScreenConfig.font.stringWidth(menuLabels[i]) + 4, itemHeight, 2, 2);
                    graphics.setColor(0x97E2FF);
                    graphics.fillRect(5 + boxWidth - ScreenConfig.font.stringWidth(menuLabels[i]) - 4 + 2, itemY + 2, ScreenConfig.font.stringWidth(menuLabels[i]) + 2, itemHeight - 2);
                    graphics.setColor(0);
                    // Anchor 24 is TOP|RIGHT, so the label ends 2 px inside the box edge.
                    graphics.drawString(menuLabels[i], 5 + boxWidth - 2, itemY + 1, 24);
                }
            }
        }
    }

    private void handleDiaryKey(int keyCode) {
        if (noteWritten) {
            // While noteWritten is set, diaryReaderGender is overwritten with player.gender on every diary key.
            diaryReaderGender = player.gender;
        }
        if (diaryLevel == 0) {
            // Level 0 is reading: key -6 or FIRE opens the menu, key -7 closes the viewer, and UP
            // and DOWN scroll between 0 and diaryLineCount.
            if (keyCode == -6 || getGameAction(keyCode) == Canvas.FIRE) {
                diaryLevel = 1;
                diaryMenuIndex = 0;
            } else if (keyCode == -7) {
                diaryOpen = false;
                diaryText = null;
            } else if (getGameAction(keyCode) == Canvas.UP) {
                if (diaryScroll > 0) {
                    --diaryScroll;
                }
            } else if (getGameAction(keyCode) == Canvas.DOWN && diaryScroll < diaryLineCount) {
                ++diaryScroll;
            }
        } else if (diaryLevel == 1) {
            if (keyCode == -6 || getGameAction(keyCode) == Canvas.FIRE) {
                switch (diaryMenuIndex) {
                    case 0:
                        if (noteIndex < dialog.titles.size() && noteIndex >= 0) {
                            diaryLevel = 0;
                            GameMIDlet.showScreen(new DiaryViewer(noteIndex).textBox);
                        }
                        break;
                    case 1:
                        diaryLevel = 0;
                        GameMIDlet.showScreen(new DiaryEditorScreen(player.name).textBox);
                        break;
                    case 2:
                        // After a delete the view moves to the last remaining note. Deleting the
                        // only note gives -1, which updateDiaryText turns into the placeholder.
                        if (noteIndex < dialog.titles.size() && noteIndex >= 0) {
                            dialog.removeNote(noteIndex);
                            noteIndex = dialog.bodies.size() - 1;
                            updateDiaryText();
                        }
                        break;
                    case 3:
                        diaryLevel = 0;
                }
            } else if (keyCode == -7) {
                diaryLevel = 0;
            } else if (getGameAction(keyCode) == Canvas.UP) {
                // UP and DOWN wrap around. With four labels, UP from 0 gives (0+3)%4 = 3.
                diaryMenuIndex = (diaryMenuIndex + menuLabels.length - 1) % menuLabels.length;
            } else if (getGameAction(keyCode) == Canvas.DOWN) {
                diaryMenuIndex = (diaryMenuIndex + 1) % menuLabels.length;
            }
        }
        // LEFT and RIGHT step between notes at either level, after the keys above have been
        // handled, and stop at the first and last note.
        if (getGameAction(keyCode) == Canvas.LEFT) {
            if (noteIndex > 0) {
                --noteIndex;
                updateDiaryText();
            }
        } else if (getGameAction(keyCode) == Canvas.RIGHT && noteIndex < dialog.titles.size() - 1) {
            ++noteIndex;
            updateDiaryText();
        }
    }

   /**
    * Draws text from index start, breaking on '\n' or when the next char would pass maxX. Only
    * lines whose top lies in (-lineHeight, maxY) are drawn, and the loop stops once the next line
    * would start at or below maxY.
    */
   private static void drawWrappedText(Graphics g, String text, int x, int y, int maxX, int maxY, int lineGap, int start) {
      int lineHeight = ScreenConfig.fontHeight;
      Font textFont = ScreenConfig.font;
      int length = text.length();
      int drawX = x;
      int drawY = y;
      StringBuffer line = new StringBuffer();

      for(int index = start; index < length; ++index) {
         char ch;
         // The break is checked before ch is appended, so the char that overflows starts the next
         // line and a '\n' is never drawn.
         if ((ch = text.charAt(index)) == '\n' || drawX + textFont.stringWidth(line.toString()) + textFont.charWidth(ch) > maxX) {
            if (drawY < maxY && drawY > -lineHeight) {
               g.drawString(line.toString(), drawX, drawY, 20);
            }

            line.delete(0, line.length());
            drawX = x;
            if ((drawY += lineHeight + lineGap) >= maxY) {
               break;
            }
         }

         if (ch != '\n') {
            line.append(ch);
         }
      }

      // Flushes the last partial line. After a break at maxY the line is already empty and drawY
      // is out of range, so nothing is drawn.
      if (drawY < maxY && drawY > -lineHeight) {
         g.drawString(line.toString(), drawX, drawY, 20);
      }

   }

   /**
    * Starts at 1, so an empty string still counts as one line.
    */
   private static int countWrappedLines(String text, int maxWidth) {
      Font textFont = ScreenConfig.font;
      int length = text.length();
      int lines = 1;
      int lineWidth = 0;

      for(int index = 0; index < length; ++index) {
         char ch = text.charAt(index);
         int charWidth = textFont.charWidth(ch);
         if (ch == '\n' || lineWidth + charWidth > maxWidth) {
            ++lines;
            lineWidth = 0;
         }

         lineWidth += charWidth;
      }

      return lines;
   }

   public static int nextRandom(int bound) {
      // bound must be non-zero; zero throws ArithmeticException.
      return Math.abs(random.nextInt() % bound);
   }

   /**
    * Reads every record of a store (made empty if it does not exist yet), then deletes it, so that
    * a save rewrites it from record id 1. The save hands what this returns to putBack when a write
    * fails, so that a failed save leaves the last one and not a part of the new one.
    */
   static Vector keepRecords(String name) throws RecordStoreException {
      Vector kept = new Vector();
      RecordStore rs = RecordStore.openRecordStore(name, true);
      try {
         for (int k = 1; k <= rs.getNumRecords(); k++) {
            kept.addElement(rs.getRecord(k));
         }
      } finally {
         rs.closeRecordStore();
      }
      RecordStore.deleteRecordStore(name);
      return kept;
   }

   /** Closes a store that a save or load opened, on its way out whether or not it failed. */
   static void closeStore(RecordStore rs) {
      try {
         if (rs != null) {
            rs.closeRecordStore();
         }
      } catch (RecordStoreException e) {
         e.printStackTrace();
      }
   }

   /** Replaces a half-written store, closed by its save, with the records keepRecords kept. */
   static void putBack(String name, Vector kept) {
      RecordStore rs = null;
      try {
         try {
            RecordStore.deleteRecordStore(name);
         } catch (RecordStoreNotFoundException e) {
            // opening the new store failed, so there is none to delete
         }
         rs = RecordStore.openRecordStore(name, true);
         for (int k = 0; k < kept.size(); k++) {
            byte[] data = (byte[]) kept.elementAt(k);
            rs.addRecord(data, 0, data.length);
         }
      } catch (RecordStoreException e) {
         e.printStackTrace();
      } finally {
         closeStore(rs);
      }
   }

   /**
    * Centres the box on the canvas size for mode 1 and on the screen size otherwise. Rows are
    * itemH + 2 apart. For example, with sh=320, boxH=60 and itemH=16, item 2 is drawn at y = 4 + 6
    * + 130 + 32 - 1 = 171.
    */
   public static void drawOptionDialog(Graphics g, int boxW, int boxH, int itemH, int selected, String[] items, int mode) {
      int sw;
      int sh;
      if (mode == 1) {
         sw = ScreenConfig.canvasWidth;
         sh = ScreenConfig.canvasHeight;
      } else {
         sw = ScreenConfig.screenWidth;
         sh = ScreenConfig.screenHeight;
      }

      g.setColor(16777215);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 1, boxW - 2, boxH - 2);
      g.setColor(12377);
      g.drawRect(sw / 2 - boxW / 2, sh / 2 - boxH / 2, boxW, boxH);
      g.setColor(7918591);
      g.drawRoundRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 1, boxW - 2, boxH - 2, 2, 2);
      g.setColor(3447499);
      g.drawRect(sw / 2 - boxW / 2 + 2, sh / 2 - boxH / 2 + 2, boxW - 4, boxH - 4);
      g.setColor(1532303);
      g.drawRect(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 3, boxW - 6, boxH - 6);
      // Single-pixel dots, 2 px apart, placed along each edge near the four corners.
      g.fillRect(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 5, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 7, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 3, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 5, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 7, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 3, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 5, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 7, sh / 2 - boxH / 2 + 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 - boxH / 2 + 3, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 - boxH / 2 + 5, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 - boxH / 2 + 7, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 + boxH / 2 - 3, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 + boxH / 2 - 5, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 + boxH / 2 - 7, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 3, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 5, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 - boxW / 2 + 7, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 + boxH / 2 - 3, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 + boxH / 2 - 5, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 1, sh / 2 + boxH / 2 - 7, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 3, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 5, sh / 2 + boxH / 2 - 1, 1, 1);
      g.fillRect(sw / 2 + boxW / 2 - 7, sh / 2 + boxH / 2 - 1, 1, 1);
      g.setColor(7918591);
      // The highlight band moves by (itemH + 2) per selected index, the same pitch as the text
      // rows below.
      g.fillRect(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 5 + (itemH + 2) * selected, boxW - 1, itemH - 2);
      g.setColor(1532303);
      g.drawLine(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 3 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 6 + 1, sh / 2 - boxH / 2 + 3 + (itemH + 2) * selected);
      g.drawLine(sw / 2 - boxW / 2 + 3, sh / 2 - boxH / 2 + 3 + itemH + 2 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 6 + 1, sh / 2 - boxH / 2 + 3 + itemH + 2 + (itemH + 2) * selected);
      g.setColor(3447499);
      g.drawLine(sw / 2 - boxW / 2, sh / 2 - boxH / 2 + 4 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 2, sh / 2 - boxH / 2 + 4 + (itemH + 2) * selected);
      g.drawLine(sw / 2 - boxW / 2 + 1, sh / 2 - boxH / 2 + 4 + itemH + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 2 + 1, sh / 2 - boxH / 2 + 4 + itemH + (itemH + 2) * selected);
      g.setColor(12250111);
      g.drawLine(sw / 2 - boxW / 2 + 2, sh / 2 - boxH / 2 + 5 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 4 + 1, sh / 2 - boxH / 2 + 5 + (itemH + 2) * selected);
      g.drawLine(sw / 2 - boxW / 2 + 2, sh / 2 - boxH / 2 + 5 + itemH - 2 + (itemH + 2) * selected, sw / 2 + boxW / 2 + 1 - 4 + 1, sh / 2 - boxH / 2 + 5 + itemH - 2 + (itemH + 2) * selected);

      for(int item = 0; item < items.length; ++item) {
         g.setColor(8566483);
         if (item == selected) {
            g.setColor(16777215);
         }

         // Anchor 17 is TOP|HCENTER, so each label is centred on sw / 2.
         g.drawString(items[item], sw / 2, item * 2 + 6 + sh / 2 - boxH / 2 + item * itemH - 1, 17);
      }

   }

   // Builds the help titles, pages and their line counts once
   private void initHelpContent() {
      // helpInitialized is static, so this once-only guard covers every instance, not just this one.
      if (helpInitialized) {
         return;
      }
      ScreenConfig.screenWidth = 240;
      ScreenConfig.screenHeight = 320;
      // From here on helpWidth and helpHeight act as the width and height of the drawing area.
      // renderHelp and countHelpLines both read them.
      helpWidth = ScreenConfig.screenWidth;
      helpHeight = ScreenConfig.screenHeight;
      font = ScreenConfig.font;
      helpTopic = 0;
      helpScroll = 0;
      helpLevel = 0;
      String[] titles = {"一、游戏操作", "二、梦幻庄园的系统", "三、耕种", "四、钓鱼", "五、挖矿", "六、装备系统", "七、玫瑰花系统", "八、关于游戏"};
      String[][] pages = {
         {"在游戏的各种菜单界面中，按上下键控制菜单的选项，按确定键或左功能键选定菜单选项。", "在游戏过程中，按上下左右键控制主角移动的方向，按确定建控制主角的动作，按*键打开及关闭主角的包裹。"},
         {"梦幻庄园是一个经营型的角色扮演游戏。玩家在自己的农场里通过耕种、钓鱼、挖矿来赚钱并收集装备。玩家的这些工作都会消耗一定的体力，体力不足的时候，可以通过回家睡觉补充体力。每次睡觉，时间都会过去一天。", "每个庄园可以容纳一男一女两个角色。两个人的分工不同。男孩可以挖矿，女孩可以钓鱼。男孩女孩分别进行游戏，两个人可以通过书桌上的交换日记来沟通感情。（很适合恋爱中的情侣呦。）"},
         {"耕种是玩家主要的收入来源。从商店买来种子即可在农田里进行耕种。播种时，必须在用锄头锄过的农田上进行。播种后要每天浇水。不同植物的生长周期不同。植物长成后主角面对植物按确定键即可收割，收割后可以拿到商店卖掉。"},
         {"装备鱼竿，在水池边按确定键即可开始钓鱼，女孩专用。"},
         {"进入庄园西北角的矿山，装备锤子即可开始挖矿。男孩专用。在矿山中使用锄头锄地有可能找到下一层的入口，越深的地方，越有可能挖到更好的矿石。"},
         {"具备特定条件后，在商店里可以升级房屋和农具。升级后的房屋有更大的面积，升级后的农具效率更高。同时，在商店可以购买到家具，家具布置到房间中后，不但美观，还能增加玩家的体力。"},
         {"从商店里买到的玫瑰花可以种在草地上，用来装点你的庄园。玫瑰花需要每天浇水，把两朵玫瑰花种在一起，将有可能培育出新的玫瑰花。其中，极品的黑玫瑰和白玫瑰不用浇水，也不怕汽车的碾压"},
         {"示例发行商中国地区独家发行", "服务提供：示例发行商科技有限公司", "www.publisher.example", "电话：000-00000000  0000000000", "email: service@publisher.example"}
      };
      // This must run after font and helpWidth are set, because countHelpLines depends on both. It
      // has one entry per page string, matching the shape of pages, since renderHelp and handleHelpKey
      // index the two arrays together.
      int[][] lineCounts = {
         {countHelpLines(pages[0][0]), countHelpLines(pages[0][1])},
         {countHelpLines(pages[1][0]), countHelpLines(pages[1][1])},
         {countHelpLines(pages[2][0])},
         {countHelpLines(pages[3][0])},
         {countHelpLines(pages[4][0])},
         {countHelpLines(pages[5][0])},
         {countHelpLines(pages[6][0])},
         {countHelpLines(pages[7][0]), countHelpLines(pages[7][1]), countHelpLines(pages[7][2]), countHelpLines(pages[7][3]), countHelpLines(pages[7][4])}
      };
      helpTitles = titles;
      helpPages = pages;
      helpLineCounts = lineCounts;
      helpInitialized = true;
   }

   /**
    * helpLevel 0 shows the title list. Otherwise it shows the pages of the selected title,
    * scrolled up by helpScroll lines. The bottom row is reserved for the back label.
    */
   private void renderHelp() {
      Graphics gfx;
      (gfx = bufferGraphics).setColor(0);
      gfx.fillRect(0, 0, helpWidth, helpHeight);
      int y = 2;
      if (helpLevel == 0) {
         // If the selected row would fall within two rows of the bottom, the whole list is shifted
         // so it ends just above the reserved bottom row.
         if (2 + helpTopic * (ScreenConfig.fontHeight + 2) > helpHeight - 2 * (ScreenConfig.fontHeight + 2)) {
            y = helpHeight - (ScreenConfig.fontHeight + 2) - helpTitles.length * (ScreenConfig.fontHeight + 2);
         }

         for(int item = 0; item < helpTitles.length; ++item) {
            if (helpTopic == item) {
               gfx.setColor(47615);
            } else {
               gfx.setColor(16777215);
            }

            gfx.drawString(helpTitles[item], 1, y, 20);
            y += ScreenConfig.fontHeight + 2;
         }
      } else {
         gfx.setColor(16777215);
         // Each helpScroll step moves the text up by one fontHeight.
         int textY = 2 - helpScroll * ScreenConfig.fontHeight;

         for(int part = 0; part < helpPages[helpTopic].length; ++part) {
            // maxLines is the string length, so the line limit never cuts a part short.
            drawHelpText(gfx, helpPages[helpTopic][part], 1, textY, helpWidth - 1, 0, helpPages[helpTopic][part].length());
            // Leaves one blank line between parts.
            textY += helpLineCounts[helpTopic][part] * ScreenConfig.fontHeight + ScreenConfig.fontHeight;
         }
      }

      gfx.setColor(0);
      // This is cleared after the text is drawn so scrolled text cannot show through the back
      // label.
      gfx.fillRect(0, helpHeight - (ScreenConfig.fontHeight + 2), helpWidth, ScreenConfig.fontHeight + 2);
      gfx.setColor(47615);
      gfx.drawString("返回", helpWidth - 2, helpHeight - 1, 40);
      this.getGraphics().drawImage(frameImage, getWidth() / 2 - 120, getHeight() / 2 - 160, 0);
   }

   private void handleHelpKey(int keyCode) {
      if (helpLevel == 0) {
         if (keyCode == -7) {  // right soft key = BACK
            helpTopic = 0;
            gameController.loaded = true;
            dialog2.scrollX = 2312;
            dialog2.scrollY = 0;
            MenuConfig.magicNumber = 2312;
            return;
         }

         if (keyCode != -6 && getGameAction(keyCode) != Canvas.FIRE) {
            switch(getGameAction(keyCode)) {
            case Canvas.UP:
            case Canvas.LEFT:
               // Wraps across exactly 8 titles, which must match the titles array. Adding 7 steps
               // back without going negative.
               helpTopic = (helpTopic + helpTitles.length - 1) % helpTitles.length;
               break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
               helpTopic = (helpTopic + 1) % helpTitles.length;
               break;
            default:
               break;
            }
         } else {
            // FIRE or the left soft key (-6) opens the selected title.
            helpLevel = 1;
            helpScroll = 0;
         }

         repaint();
      } else if (helpLevel == 1) {
         if (keyCode == -7) {  // right soft key = BACK
            helpScroll = 0;
            helpLevel = 0;
            repaint();
            serviceRepaints();
            return;
         }

         switch(getGameAction(keyCode)) {
         case Canvas.UP:
            --helpScroll;
            if (helpScroll < 0) {
               helpScroll = 0;
            }
            break;
         case Canvas.DOWN:
            ++helpScroll;
            int total = 0;

            for(int part = 0; part < helpLineCounts[helpTopic].length; ++part) {
               total += helpLineCounts[helpTopic][part];
            }

            // Total lines plus one blank line between parts. For parts of 3 and 4 lines, lastLine
            // is 8, so helpScroll stops at 3. Text shorter than that is clamped to 0.
            int lastLine = total + (helpLineCounts[helpTopic].length - 1);
            if (helpScroll > lastLine - 5) {
               helpScroll = lastLine - 5;
            }

            if (helpScroll < 0) {
               helpScroll = 0;
            }
            break;
         default:
            break;
         }
      }

      repaint();
   }

   /**
    * Draws one char at a time and wraps when the next char would pass x + width. Lines above y 0
    * are skipped, and drawing stops at helpHeight - 20. '\n' gets no special handling.
    */
   private void drawHelpText(Graphics g, String text, int x, int y, int width, int firstLine, int maxLines) {
      int lineHeight = ScreenConfig.fontHeight;
      int length = text.length();
      int line = 0;
      int drawX = x;

      for(int index = 0; index < length; ++index) {
         char ch = text.charAt(index);
         if (drawX + font.stringWidth(text.substring(index, index + 1)) > width + x) {
            ++line;
            drawX = x;
            if (line >= maxLines) {
               return;
            }
         }

         int drawY;
         if ((drawY = y + (line - firstLine) * lineHeight) >= 0) {
            if (drawY >= helpHeight - 20) {
               return;
            }

            g.drawString(new StringBuffer().append(ch).toString(), drawX, drawY, 20);
         }

         drawX += font.stringWidth(text.substring(index, index + 1));
      }
   }

   /**
    * The counts from here set the scroll limit in handleHelpKey. Returns at least 1.
    */
   private int countHelpLines(String text) {
      int maxWidth = helpWidth - 4;
      int length = text.length();
      int lineWidth = 0;
      int lines = 1;

      for(int index = 0; index < length; ++index) {
         if (lineWidth + font.stringWidth(text.substring(index, index + 1)) > maxWidth) {
            lineWidth = 0;
            ++lines;
         }

         lineWidth += font.stringWidth(text.substring(index, index + 1));
      }

      return lines;
   }

    // Draws the (sx, sy, sw, sh) region of img at (x, y), limited by the current clip, then restores the clip.
    public static void drawImageClipped(Graphics g, Image img, int sx, int sy, int sw, int sh,int x, int y) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int left = x < cx ? cx : x;
        int top = y < cy ? cy : y;
        int w;
        if (x + sw > cx + cw) {
            w = (cx + cw) - x;
        } else {
            w = sw;
        }
        int h;
        if (y + sh > cy + ch) {
            h = (cy + ch) - y;
        } else {
            h = sh;
        }
        g.setClip(left, top, w - (left - x), h - (top - y));
        // The whole image is drawn shifted so source pixel (sx, sy) lands on (x, y), and the clip
        // shows only the region; e.g. sx=16, x=40 puts the image origin at 24.
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
    
    

    /**
     * Called when the canvas leaves the screen, and turns sound off.
     */
    public final void hideNotify() {
        if (soundEnabled) {
            soundEnabled = false;
            if (musicPlayer != null) {
                musicPlayer.close();
            }
        }
    }
    
    public final void showNotify() {

    }

}
