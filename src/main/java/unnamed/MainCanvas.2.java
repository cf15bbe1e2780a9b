package unnamed;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Game canvas that runs its own loop as a Runnable. Images and the off-screen graphics are static,
 * so every screen shares them. Depth sorting uses fixed arrays of 45 bucket lists, linked through
 * Sprite.nextInBucket.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
	public static Image screenImage = null;
	public static Graphics screenGraphics = null;
	public static boolean paused2 = false;
	public Player player2;
	public boolean soundEnabled = false;
	public static boolean paused3 = false;
	public static Image frameImage = null;
	public static Graphics bufferGraphics = null;
	public static boolean active = false;
	public static byte gameSpeed = 5;
	public static Image cropImage = null;
	public static Image buttonImage = null;
	public static Image backgroundImage2 = null;
	public static Image arrowImage2 = null;
	public static Image iconImage3 = null;
	public static Image carImage = null;
	public static Image buttonImage2 = null;
	public static Image markerImage = null;
	private Image iconImage = null;
	private boolean mapBuilt = false;
	private boolean canContinue = true;
	public static boolean hasBoyRecord;
	public static boolean hasGirlRecord;
	private boolean paused = false;
	private boolean animationDone = false;
	public static boolean gameOver = false;
	private int cursorX;
	private int cursorY;
	private ScreenTransition dialog2 = null;
	private SplashScreen gameController = null;
	private RoleSelectScreen hintScreen = null;
	private StatusPanel archive = null;
	private GameCalendar resourceLoader = null;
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
	private FurnitureScene backupCursor = null;
	private PlayerSprite cursor = null;
	private int carCount = 0;
	private Enemy bubbleHead = null;
	/**
	 * One bucket per bucketHeight pixels of depth below cameraY. Indexes are clamped to 0..44.
	 */
	private Sprite[] actorSlots = new Sprite[45];
	/**
	 * One bucket per 10 pixels of world depth. Indexes are clamped to 0..44.
	 */
	private Sprite[] backLayers = new Sprite[45];
	private int bucketHeight = 10;
	private byte menuIndex2 = 0;
	private Random localRandom = null;
	private boolean blinkOn = false;
	public String[] menuItems = { "查看状态", "打开声音", "打开提示", "存盘退出", "返回游戏" };
	/**
	 * Indexed by menuIndex3 for drawDialogPanel, so menuIndex3 must stay below 19.
	 */
	public byte[] alternation = { 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1 };
	private byte animState = 1;
	private byte animFrame = 1;
	private int animY = 182;
	private int menuIndex3 = 0;
	private int selectedRow = 0;
	private int selectedCol = 0;
	public static int frameCount = 0;
	public String[] menuLabels = { "阅读", "写日记", "删除", "返回" };
	public int bookChoice = -1;
	/**
	 * Builds all game state for a new or resumed session. hintScreen must already exist, because
	 * its theme picks the gender.
	 */
	private void setupGame(){
		archive = new StatusPanel();
		resourceLoader = new GameCalendar();
		resourceLoader.reset();
		tileMap = new TileMap();
		carList = new PlantStore();
		// An existing player is kept; only a missing one is created from the theme.
		if (player == null) {
			player = new Player2((byte) (hintScreen.theme));
		}
		if (gameOver) {
			cursor = new PlayerSprite();
			cursor.posX = cursorX;
			cursor.posY = cursorY;
		}
		if (!mapBuilt) {
			// Theme 0 sets gender 0 and sprite b.png; any other theme sets gender 1 and g.png. If
			// loading fails, backgroundImage2 keeps its previous value.
			if (hintScreen.theme == 0) {
				player.gender = 0;
				try {
					backgroundImage2 = Image.createImage("/game/res/person/b.png");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				player.gender = 1;
				try {
					backgroundImage2 = Image.createImage("/game/res/person/g.png");
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			player.spriteSheet = backgroundImage2;
		}
		player.reset();
		bubbleHead = new Enemy();
		player.target = (catchState = new Walker());
		floorMap = new WorldMap();
		inventory = new ParcelScreen();
		clock = new GarageScreen();
		animation = new CupboardCanvas();
		menu = new Shop();
		map = new FurnitureScene();
		map.clearFurnitureList();
		// Must follow the creation of map and the other scenes, since the chain links their
		// objects.
		buildEntityChain();
		MenuConfig.magicNumber = 5334;
		MenuConfig.version = 2;
		if (paused) {
			try {
				iconImage = Image.createImage("/game/res/tiles/pumpkin.png");
			} catch (Exception ex) {
				// Nothing to do
			}
		}
		// Runs before the flower loop below, because reloadPlayer is what loads Flower.flowers.
		reloadPlayer();
		for (int i = 0; i < Flower.flowers.size(); i++) {
			// Flower positions are in pixels and tiles are 16 pixels wide, so x 100 maps to column
			// 6. The positions must lie inside tileMap.tiles, which is indexed [row][column].
			final int x = ((Flower) Flower.flowers.elementAt(i)).x / 16;
			final int y = ((Flower) Flower.flowers.elementAt(i)).y / 16;
			tileMap.tiles[y][x] = 29;
		}
		this.selectedRow = 0;
		this.dialogTexts[this.selectedRow] = String.valueOf(new StringBuffer(String.valueOf(this.player.name))
				.append("，你好，欢迎来到梦幻庄园。"));
		// Starter items are given only when no record exists for the player's gender. The gender 1
		// branch also replaces dialog lines 8 to 10.
		if (!hasBoyRecord && player.gender == 0) {
			final Item item1;
			(item1 = new Item()).name = "锤子";
			item1.kind = 4;
			item1.category = 1;
			item1.price = 50;
			item1.stackLimit = 1;
			item1.count = 1;
			this.inventory.addItemCopy(item1);

			final Item item2;
			(item2 = new Item()).name = "锄头";
			item2.kind = 1;
			item2.category = 1;
			item2.price = 50;
			item2.stackLimit = 1;
			item2.count = 1;
			this.inventory.addItemCopy(item2);

			final Item item3;
			(item3 = new Item()).name = "水壶";
			item3.kind = 2;
			item3.category = 1;
			item3.price = 50;
			item3.stackLimit = 1;
			item3.count = 1;
			this.inventory.addItemCopy(item3);

			final Item item4;
			(item4 = new Item()).kind = 59;
			item4.category = 3;
			item4.count = 1;
			item4.name = "金镜台";
			this.inventory.addItemCopy(item4);

			final Item item5;
			(item5 = new Item()).kind = 57;
			item5.category = 3;
			item5.count = 1;
			item5.name = "蓝柜子";
			this.inventory.addItemCopy(item5);
		} else if (!hasGirlRecord && player.gender == 1) {
			this.dialogTexts[8] = "等你有了钱，就可以从我那里买自己喜欢的家具了。看你怪可怜的，我行个善，送你一组工具吧。锄头，鱼竿，水壶，恩，这样就够了吧。";
			this.dialogTexts[9] = "锄头是锄地用的，水壶是浇水用的吧。鱼竿是干什么用的呢？";
			this.dialogTexts[10] = "在庄园北面，有一个鱼塘，在那里你可以用鱼竿钓鱼。钓到的鱼可以用来补充体力。";

			final Item item1;
			(item1 = new Item()).name = "锄头";
			item1.kind = 1;
			item1.category = 1;
			item1.price = 50;
			item1.stackLimit = 1;
			item1.count = 1;
			this.inventory.addItemCopy(item1);

			final Item item2;
			(item2 = new Item()).name = "水壶";
			item2.kind = 2;
			item2.category = 1;
			item2.price = 50;
			item2.stackLimit = 1;
			item2.count = 1;
			this.inventory.addItemCopy(item2);

			final Item item3;
			(item3 = new Item()).name = "鱼竿";
			item3.kind = 3;
			item3.category = 1;
			item3.price = 50;
			item3.stackLimit = 1;
			item3.count = 1;
			this.inventory.addItemCopy(item3);

			final Item item4;
			(item4 = new Item()).kind = 59;
			item4.category = 3;
			item4.count = 1;
			item4.name = "金镜台";
			this.inventory.addItemCopy(item4);

			final Item item5;
			(item5 = new Item()).kind = 57;
			item5.category = 3;
			item5.count = 1;
			item5.name = "蓝柜子";
			this.inventory.addItemCopy(item5);
		}
		menuIndex3 = 0;
		selectedRow = 0;
		selectedCol = 0;
	}
	
	/**
	 * A non-empty saved name clears canContinue, which makes reloadPlayer load the save.
	 */
	private void updateNameFlag() {
		this.player.load();
		if (this.player.name.length() > 0){
			this.canContinue = false;
		}
	}
	
	private void reloadPlayer() {
		// Lists and counters are cleared before loading, so a reload rebuilds them instead of
		// appending to stale data.
		this.carList.head = null;
		this.resourceLoader.reset();
		this.player.reset();
		this.map.furnitureHead = null;
		if (!this.canContinue) {
			this.player.load();
		}
		if (this.player.gender == 0) {
			try {
				backgroundImage2 = Image.createImage("/game/res/person/b.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				backgroundImage2 = Image.createImage("/game/res/person/g.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		this.player.spriteSheet = backgroundImage2;
		this.inventory.loadRecords(this.player);
		this.clock.loadCars();
		this.animation.loadGame(this.player);
		// Zeroed first so map.loadGame computes a fresh total. That total is added to maxLife once
		// per reload, after player.reset.
		FurnitureScene.totalFurnitureSize = 0;
		this.map.loadGame();
		this.player.maxLife+=FurnitureScene.totalFurnitureSize;
		Flower.loadFlowers();
		this.carCount = this.carList.loadPlants();
		this.carList.loadPlants();
		this.updateFieldMap();
		this.resourceLoader.load();
		this.player.updateFrame();
		if (gameSpeed != this.player.gender) {
			if (active) {
				this.blinkOn = true;
			}
		}
		this.mapBuilt = false;
	}
	
	private void bucketRoomItems() {
		AnimatedSprite furnitureHead;
		if ((furnitureHead = this.map.furnitureHead) != null) {
			furnitureHead.updateFrame();
			int slot;
			// Ten pixels per bucket: depthY 137 goes to slot 13, and depthY 600 is clamped to 44.
			// Java division truncates toward zero, so depthY -5 gives slot 0 and -15 gives -1,
			// which is then clamped.
			if ((slot = furnitureHead.depthY / 10) < 0) {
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
				if ((slot = furnitureHead.depthY / 10) < 0) {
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
		ScreenConfig.screenWidth = 320;
		Sprite sprite;
		// backupCursor must be non-null; it is dereferenced before any check.
		for (sprite = this.backupCursor; sprite.nextInChain != null; sprite = sprite.nextInChain) {
			// Only sprites within 30 pixels of the camera rectangle are bucketed. The horizontal
			// test is strict, while the vertical test includes its edges.
			if (sprite.posX + sprite.width + 30 > this.tileMap.cameraX
					&& sprite.posX < this.tileMap.cameraX + ScreenConfig.screenWidth + 30) {
				if (sprite.posY + sprite.height + 30 >= this.tileMap.cameraY
						&& sprite.posY <= this.tileMap.cameraY + ScreenConfig.screenHeight + 30) {

					int slot;
					// Depth is taken relative to the camera, so slots follow screen rows rather
					// than world rows.
					if ((slot = (sprite.depthY - this.tileMap.cameraY) / this.bucketHeight) < 0) {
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
			if ((slot = (sprite.depthY - this.tileMap.cameraY) / this.bucketHeight) < 0) {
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
	
	private void addBubble() {
		// The first call only creates the head with its defaults. Later calls append a new Enemy
		// at the tail and randomise it, which needs localRandom to be set.
		if (this.bubbleHead == null) {
			this.bubbleHead = new Enemy();
			return;
		}
		Enemy next;
		for (next = this.bubbleHead; next.next != null; next = next.next) {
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
	 * prevCrop is not set here. carCount counts every spawn.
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
		++this.carCount;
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
		// only when paused is set.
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
				this.drawDialogPanel(graphics, this.alternation[this.menuIndex3]);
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
			// State 2 sinks 1 pixel per call. Once past 184 it clears paused and returns to state
			// 1.
			if (this.animY > 184) {
				this.paused = false;
				this.animState = 1;
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void paintSellMenu(final Graphics graphics) {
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
		graphics.fillRect(3, top + 5 + (lineHeight + 2) * this.menuIndex2, boxWidth - 1, lineHeight - 2);
		graphics.setColor(1532303);
		graphics.drawLine(5, top + 3 + (lineHeight + 2) * this.menuIndex2, 2 + boxWidth + 1 - 6 + 1,
				top + 3 + (lineHeight + 2) * this.menuIndex2);
		graphics.drawLine(5, top + 3 + lineHeight + 2 + (lineHeight + 2) * this.menuIndex2,
				2 + boxWidth + 1 - 6 + 1,
				top + 3 + lineHeight + 2 + (lineHeight + 2) * this.menuIndex2);
		graphics.setColor(3447499);
		graphics.drawLine(2, top + 4 + (lineHeight + 2) * this.menuIndex2, 2 + boxWidth + 1 - 2,
				top + 4 + (lineHeight + 2) * this.menuIndex2);
		graphics.drawLine(3, top + 4 + lineHeight + (lineHeight + 2) * this.menuIndex2,
				2 + boxWidth + 1 - 2 + 1,
				top + 4 + lineHeight + (lineHeight + 2) * this.menuIndex2);
		graphics.setColor(12250111);
		graphics.drawLine(4, top + 5 + (lineHeight + 2) * this.menuIndex2, 2 + boxWidth + 1 - 4 + 1,
				top + 5 + (lineHeight + 2) * this.menuIndex2);
		graphics.drawLine(4, top + 5 + lineHeight - 2 + (lineHeight + 2) * this.menuIndex2,
				2 + boxWidth + 1 - 4 + 1,
				top + 5 + lineHeight - 2 + (lineHeight + 2) * this.menuIndex2);
		// Labels are set from the current sound, hint and version state on every paint, so they
		// always match the toggles.
		if (this.soundEnabled) {
			this.menuItems[1] = "关闭声音";
		} else {
			this.menuItems[1] = "打开声音";
		}
		if (MainCanvas.paused3) {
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
			if (i == this.menuIndex2) {
				graphics.setColor(16777215);
			}
			// Anchor 17 is HCENTER | TOP.
			graphics.drawString(this.menuItems[i], 2 + boxWidth / 2, i * 2 + 5 + top + i * ScreenConfig.fontHeight, 17);
		}
	}
	
	private void paintScene(final Graphics graphics) {
		if (!this.dialog2.active) {
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
			MainCanvas.bufferGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		MainCanvas.bufferGraphics.setClip(0, 0, 240, 320);
		if (this.hintScreen != null && this.hintScreen.imagesLoaded) {
			this.hintScreen.paint(MainCanvas.bufferGraphics);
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
}
