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

public final class MainCanvas extends GameCanvas implements Runnable 
{    
    private static Displayable instance = null;
    private GameController controller = null;
    private boolean running = true;
    private long frameStart = 0L;
    private long frameTime = 0L;
    /**
     * 41 ms per frame works out to about 24.4 frames per second (1000 / 41).
     */
    private long frameDelay = 41L;
    private Thread thread = null;
    public static Image bufferImage = null;
    public static Graphics bufferGraphics = null;
    public static boolean screenDirty = false;
    public Player musicPlayer;
    public boolean soundEnabled = false;
    public boolean hintEnabled = false;
    public static boolean paused = false;
    public static Image overlayImage = null;
    public static Graphics overlayGraphics = null;
    public static boolean overlayReady = false;
    public static byte speed = 5;
    public static Image flowerImage = null;
    public static Image dryFlowerImage = null;
    public static Image leafImage = null;
    private Image shadingBuffer = null;
    public static Image menuImage = null;
    public static Image eatingImage = null;
    public static Image personImage = null;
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
    public static Image wallpaperImage = null;
    private Image cupboardImage = null;
    private Image bedBeginImage = null;
    private Image sleepImage = null;
    private Image popupImage = null;
    public static Image fishImage = null;
    public static Image fishFloatImage = null;
    private boolean resourcesLoaded = false;
    private boolean sceneChanged = false;
    private boolean firstRun = true;
    private boolean menuOpen = false;
    public static boolean inputBlocked;
    public static boolean dialogOpen;
    private boolean showStatus = false;
    private boolean showSave = false;
    public static boolean saving = false;
    private int cameraX;
    private int cameraY;
    private SaveData saveData = null;
    private TitleMenu titleMenu = null;
    private IntroStory introStory = null;
    private Hud hud = null;
    private Farmland farmland = null;
    private Mine mine = null;
    private Pond pond = null;
    private Hero hero = null;
    private Weather weather = null;
    private Shop shop = null;
    private Building homeBuilding = null;
    private Helper helper = null;
    private Villager villager = null;
    private Animal animal = null;
    private Inventory inventory = null;
    private Building sceneHead = null;
    private OwnedProp ownedProp = null;
    private int objectCount = 0;
    private Pet pet = null;
    private byte menuIndex = 0;
    private byte subMenuIndex = 0;
    private byte selectedItem = 0;
    private Dialog dialog = null;
    public static Random random = new Random();
    private SceneObject[] sceneObjects = new SceneObject[45];
    private SceneObject[] sortedObjects = new SceneObject[45];
    private int objectLimit = 10;
    private byte spawnIndex = 0;
    private Random spawnRandom = null;
    private byte messageIndex = 0;
    private boolean messageShown = false;
    private String message = "";
    private boolean messageDone = false;
    public boolean inDialog = false;
    private boolean dialogDone = false;
    public String[] menuItems = {"\u67e5\u770b\u72b6\u6001", "\u6253\u5f00\u58f0\u97f3", "\u6253\u5f00\u63d0\u793a",
            "\u5b58\u76d8\u9000\u51fa", "\u8fd4\u56de\u6e38\u620f"};
    /**
     * There is one speaker id per entry of introLines. Both arrays hold 19 entries and must stay
     * the same length.
     */
    public byte[] introSpeakers = {1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1};
    public String[] introLines = {"\uff0c\u4f60\u597d\uff0c\u6b22\u8fce\u6765\u5230\u68a6\u5e7b\u5e84\u56ed\u3002",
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
    private byte currentDay = 1;
    private byte currentSeason = 1;
    private int stamina = 182;
    private byte weatherType = 1;
    private byte year = 1;
    public byte cellWidth = 47;
    public byte cellHeight = 39;
    public Vector itemList = null;
    public Vector storageList = null;
    /**
     * areaLeft, areaTop, areaRight and areaBottom are parallel: index i gives the edges of one
     * rectangle. In every entry left is below right and top is below bottom. Values must fit in a
     * byte, so 127 at most.
     */
    public byte[] areaLeft = {30, 12, 32, 56, 24, 24, 49, 24};
    public byte[] areaTop = {5, 25, 25, 25, 33, 63, 59, 77};
    public byte[] areaRight = {40, 18, 38, 62, 34, 49, 62, 58};
    public byte[] areaBottom = {17, 29, 29, 29, 57, 71, 71, 83};
    private int offsetX = 0;
    private int offsetY = 0;
    private int offsetStep = 0;
    public Image dialogImage = null;
    public Image portraitImage = null;
    public static GameRecord record = new GameRecord();
    public boolean diaryOpen = false;
    public static int diaryCount = 0;
    public int diaryPage = 0;
    public static int diaryIndex = 0;
    public String[] diaryMenu = {"\u9605\u8bfb", "\u5199\u65e5\u8bb0", "\u5220\u9664", "\u8fd4\u56de"};
    public int diaryMenuIndex = 0;
    public int selectedEntry = -1;
    public static String diaryText = null;
    public int textLine = 0;
    public int textOffset = 0;
    public int textScroll = 0;
    public int screenWidth = Screen.width;
    public int screenHeight = Screen.height;
    public Font font = Screen.font;
    public String[] textLines = null;
    public String[][] pagedLines = null;
    public int[][] lineWidths = null;
    public static boolean textDirty = false;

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
        // releaseFarmResources. Any other Game.state leaves everything untouched.
        if (Game.state == 5665 && !resourcesLoaded)
        {
            // An IOException skips every image after the failing one, but the scene is still set
            // up.
            try
            {
                Thread.yield();
                // The title and intro assets are let go before the farm images are decoded, so
                // both sets never have to fit in the heap together.
                titleMenu.release();
                introStory.release();
                menuImage = null;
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
                fishFloatImage = Image.createImage("/game/res/sprite/fishfloat.png");
                personImage = Image.createImage("/game/res/person/t.png");
                arrowImage = Image.createImage("/game/res/tiles/arrow.png");
                smokeImage = Image.createImage("/game/res/person/smoke.png");
                plantSmokeImage = Image.createImage("/game/res/tiles/plantsmoke.png");
                eatingImage = Image.createImage("/game/res/person/eating.png");
                flowerImage = Image.createImage("/game/res/tiles/flower.png");
                wallpaperImage = Image.createImage("/game/res/tiles/wallpaper.png");
                shadingTiles = Image.createImage("/game/res/tiles/shading.png");
                if (shadingBuffer == null)
                {
                    // 240 x 320 is exactly 15 columns by 20 rows of 16-pixel tiles. An existing
                    // buffer is kept and fully repainted on every load.
                    shadingBuffer = Image.createImage(240, 320);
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
                                shadingBuffer.getGraphics().drawRegion(shadingTiles, 32, 0, 16, 16, 0, col * 16, row * 16, 0);
                            }
                            else
                            {
                                shadingBuffer.getGraphics().drawRegion(shadingTiles, 48, 0, 16, 16, 0, col * 16, row * 16, 0);
                            }
                        }
                        else if (col % 2 == 0)
                        {
                            shadingBuffer.getGraphics().drawRegion(shadingTiles, 48, 0, 16, 16, 0, col * 16, row * 16, 0);
                        }
                        else
                        {
                            shadingBuffer.getGraphics().drawRegion(shadingTiles, 32, 0, 16, 16, 0, col * 16, row * 16, 0);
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
            setupScene();
            // releaseFarmResources clears homeBuilding, so setupScene must run first or this
            // dereference fails.
            homeBuilding.applyLayout(homeBuilding.layout);
            if (!saveData.loaded)
            {
                // The chapter is set before startChapter runs. eventId and eventStep are assigned
                // afterwards, so these values stand even if startChapter sets them.
                saveData.chapter = 3;
                saveData.startChapter();
                saveData.eventId = 5334;
                saveData.eventStep = 2;
                hero.posX = 122;
                hero.posY = 64;
                hero.updateCell();
                // Move the hero down until it stands on a free cell
                while (homeBuilding.blockMap[hero.cellY / 4][hero.cellX / 4] == 1)
                {
                    hero.posY += 4;
                    hero.updateCell();
                }
                hero.direction = 1;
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
        personImage = null;
        arrowImage = null;
        menuImage = null;
        vImage = null;
        tilesImage = null;
        buildingImage = null;
        poolImage = null;
        seasonImage = null;
        fishImage = null;
        fishFloatImage = null;
        bedroomImage = null;
        shadingTiles = null;
        sleepImage = null;
        leafImage = null;
        flowerImage = null;
        shadingBuffer = null;
        ownedProp = null;
        mine = null;
        farmland = null;
        pond = null;
        hero = null;
        pet = null;
        weather = null;
        helper = null;
        villager = null;
        animal = null;
        shop = null;
        homeBuilding = null;
        System.gc();
        resourcesLoaded = false;
    }

    /**
     * Builds the scene as a singly linked list through next, in this order: head building,
     * optional ownedProp, shop, one shrub, two structures, 15 listed shrubs, 30 trees, then 8
     * random spawns. Each object gets x and y before updateBounds, so its bounds follow the final
     * position.
     */
    private void buildScene()
    {
        this.sceneHead = new Building(buildingImage);
        this.sceneHead.x = 734;
        this.sceneHead.y = 524;
        this.sceneHead.updateBounds();
        this.sceneHead.depth = 616;
        SceneObject tail;
        // Walk to the end of the linked scene list
        for (tail = this.sceneHead; tail.next != null; tail = tail.next)
        {
        }
        if (ownedProp != null)
        {
            // ownedProp goes right after the building chain. Its own next link is then overwritten
            // by the shop below, so anything chained after it is cut off.
            tail.next = ownedProp;
            // x and y are reassigned to themselves; updateBounds still runs, so the bounds match
            // the current position.
            tail.next.x = ownedProp.x;
            tail.next.y = ownedProp.y;
            tail.next.updateBounds();
            tail = tail.next;
        }
        tail.next = new Shop(buildingImage);
        tail.next.x = 32;
        tail.next.y = 651;
        tail.next.depth = 738;
        tail.next.updateBounds();
        SceneObject current = tail.next;
        current.next = new Shrub();
        current.next.x = 662;
        current.next.y = 324;
        current.next.depth = 468;
        current.next.variant = 3;
        current.next.updateBounds();
        current = current.next;
        current.next = new Structure();
        current.next.x = 515;
        current.next.y = 502;
        current.next.depth = 548;
        current.next.updateBounds();
        current = current.next;
        current.next = new Structure();
        current.next.variant = 2;
        current.next.x = 528;
        current.next.y = 645;
        current.next.depth = 672;
        current.next.updateBounds();
        current = current.next;
        for (int i = 0; i < shrubPositions.length; i++)
        {
            current.next = new Shrub();
            current.next.x = shrubPositions[i][0];
            current.next.y = shrubPositions[i][1];
            current.next.variant = shrubPositions[i][2];
            // Shrub depth is its y plus 30; the first entry, at y 525, gets 555.
            current.next.depth = shrubPositions[i][1] + 30;
            current.next.updateBounds();
            current = current.next;
        }
        for (int i = 0; i < treePositions.length; i++)
        {
            current.next = new Tree();
            current.next.x = treePositions[i][0];
            current.next.y = treePositions[i][1];
            current.next.variant = treePositions[i][2];
            // Tree depth is its y plus 66; the first entry, at y 61, gets 127.
            current.next.depth = treePositions[i][1] + 66;
            current.next.updateBounds();
            current = current.next;
        }
        // A fresh generator is created for each build, separate from the shared static random.
        spawnRandom = new Random();
        for (int i = 0; i < 8; i++)
        {
            spawnRandomObject();
        }
    }

}
