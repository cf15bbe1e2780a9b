package unnamed;

import game.GameMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

// Main game canvas: runs the frame loop, dispatches on the current screen, saves and loads the
// system record, plays music and shows the diary viewer.
public final class MainCanvas extends GameCanvas implements Runnable {
    private PlayerNameScreen scene = null;
    private boolean running = true;
    private long frameStartTime = 0;
    private long frameElapsed = 0;
    private long frameDelay = 41;
    public static Image screenImage = null;
    public static Graphics screenGraphics = null;
    public static boolean paused2 = false;
    public Player player2;
    public boolean soundEnabled = false;
    public static Image frameImage = null;
    public static Graphics bufferGraphics = null;
    public static boolean active = false;
    public static byte gameSpeed = 5;
    public static Image menuImage = null;
    public static Image panelImage = null;
    public static Image iconImage = null;
    public static Image tileImage = null;
    public static Image itemImage = null;
    public static Image borderImage = null;
    public static Image arrowImage = null;
    private boolean resourcesLoaded = false;
    public static boolean hasBoyRecord;
    public static boolean hasGirlRecord;
    public static boolean gameOver = false;
    private int cursorX;
    private int cursorY;
    private ScreenTransition dialog2 = null;
    private SplashScreen gameController = null;
    private RoleSelectScreen hintScreen = null;
    private StatusPanel archive = null;
    private GameCalendar resourceLoader = null;
    private TileMap tileMap = null;
    private InputEvent player = null;
    private FloorMap floorMap = null;
    private GameMap map = null;
    private Inventory inventory = null;
    private Walker catchState = null;
    private MapCursor cursor = null;
    private Enemy bubbleHead = null;
    public static Random random = new Random();
    private Sprite[] actorSlots = new Sprite[45];
    private Sprite[] backLayers = new Sprite[45];
    private Random localRandom = null;
    public boolean dirty = false;
    public String[] menuItems = { "查看状态", "打开声音", "打开提示", "存盘退出", "返回游戏" };
    public byte[] blinkPattern = { 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1 };
    private byte menuLevel = 1;
    private int selectedRow = 0;
    private int selectedCol = 0;
    public Image logo1Image = null;
    public Image logo2Image = null;
    public static NoteStore dialog = new NoteStore();
    public boolean busy = false;
    public static int dialogIndex = 0;
    public int diaryMenuIndex = 0;
    public static int frameCount = 0;
    public String[] menuLabels = { "阅读", "写日记", "删除", "返回" };
    public int bookIndex = 0;
    public int bookChoice = -1;
    public static String diaryText = null;

    // Turns the tile in front of the player into a planted crop when it lies inside one of the
    // field regions and is still free.
    private boolean tryPlantItem(int index) {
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
                    && (tileMap.tiles[row][col] == 8 || tileMap.tiles[row][col] == 9) && tileMap.tileFlags[row][col] != 1) {
                found = 1;
            }
        }
        if (found != 0) {
            PlantedCrop crop;
            (crop = new PlantedCrop(((InventoryItem) inventory.items.elementAt(index)).kind - 70)).x = col * 16;
            crop.y = row * 16;
            PlantedCrop.crops.addElement(crop);
            // Tile 29 is neither 8 nor 9, so the same tile cannot be planted a second time.
            tileMap.tiles[row][col] = 29;
            return true;
        }
        return false;
    }

    // Whether the player stands on or next to a tile of type 7.
    private boolean isNearWater() {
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

    // Draws the text character by character from index selectedRow on, wrapping at the given width;
    // selectedCol receives the index at which drawing stopped.
    private void drawTextFrom(Graphics graphics, String text, int x, int y, int width, int firstLine, int maxLines) {
        // When selectedRow is at or past the end of the text nothing is drawn and selectedCol
        // keeps its old value.
        int length = text.length();
        int line = 0;
        int penX = x;
        for (int index = this.selectedRow; index < length; index++) {
            char ch = text.charAt(index);
            if (penX + ScreenConfig.font.stringWidth(text.substring(index, index + 1)) > width + x) {
                line++;
                penX = x;
                // selectedCol becomes the index of the first character that did not fit, so the
                // next call can continue from it.
                if (line >= maxLines) {
                    selectedCol = index;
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
                selectedCol = length;
            }
        }
    }

    public final void run() {
        dialog2 = new ScreenTransition();
        gameController = new SplashScreen();
        gameController.loadImages();
        hintScreen = new RoleSelectScreen();
        hintScreen.loadImages();
        Graphics graphics = this.getGraphics();
        graphics.setFont(ScreenConfig.font);
        // Outer loop keeps the thread alive while paused2 is set and polls every 200 ms. The inner
        // loop runs one frame per pass.
        while (running) {
            while (!paused2) {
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
                        paintScene(graphics);
                        if (hintScreen != null) {
                            hintScreen.tick();
                        }
                        break;
                    case 356:
                        if (scene != null) {
                            if (scene.done == 1) {
                                // An empty name keeps the name screen open. scene is cleared on
                                // leaving so its result is handled only once.
                                if (scene.nameBox.getString().length() > 0) {
                                    player.name = scene.nameBox.getString();
                                    MenuConfig.magicNumber = 5665;
                                    GameMIDlet.showScreen(getInstance());
                                    scene = null;
                                }
                            } else if (scene.done == 2) {
                                MenuConfig.magicNumber = 343;
                                GameMIDlet.showScreen(getInstance());
                                scene = null;
                            }
                        }
                        break;
                    case 535:
                        updatePendingScreen();
                        break;
                    case 5446:
                        if (!archive.active) {
                            paintSellMenu(graphics);
                        } else {
                            archive.drawStatus(graphics, player, map, resourceLoader);
                        }
                        break;
                    case 5334:
                        if (!dialog2.active) {
                            if (InputEvent.pressed) {
                                player.state = 9;
                                player.facing = 1;
                                player.frame = 0;
                                InputEvent.pressed = false;
                            }
                            handleKeys();
                        }
                        switch (MenuConfig.version) {
                            case 1:
                                // Action 5 doubles the walk speed to 8. In state 4 the speed set
                                // from catchState is left alone.
                                if (InputEvent.action == 5) {
                                    player.moveSpeed = 8;
                                } else if (player.state != 4) {
                                    player.moveSpeed = 4;
                                }
                                bucketVisibleItems();
                                if (resourcesLoaded) {
                                    if (player.state != 8) {
                                        drawMapScene(graphics);
                                    } else {
                                        drawMapScene(graphics);
                                        if (player.state == 8 && player.waitTimer == 10 && (MenuConfig.version == 1 || MenuConfig.version == 4)) {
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
                                // Enemies form a linked list from bubbleHead. The loop stops at
                                // the tail, which is updated after it, so bubbleHead must not be
                                // null.
                                if (player.posY < 296) {
                                    Enemy enemy = bubbleHead;
                                    while (enemy.next != null) {
                                        enemy.update(tileMap, catchState, localRandom, player.speed);
                                        enemy = enemy.next;
                                    }
                                    enemy.update(tileMap, catchState, localRandom, player.speed);
                                }
                                catchState.move();
                                // actorSlots is emptied after every draw, so bucketVisibleItems
                                // must refill it before each drawMapScene.
                                for (int i = 0; i < 45; ++i) {
                                    actorSlots[i] = null;
                                }
                                if (InputEvent.action == 1 && player.frame == 2 && player.state == 2) {
                                    markSearchArea();
                                }
                                player.tick();
                                // catchState.visible guards this block, so the walker is started
                                // only once per state-4 action.
                                if (player.state == 4 && player.frame > 2 && !catchState.visible) {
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
                                drawSmallMapScene(graphics);
                                break;
                            case 4:
                                drawFloorView(graphics);
                                player.tick();
                                if (floorMap.showPanel) {
                                    floorMap.toggleBlink();
                                }
                                if (InputEvent.action == 4 && player.frame == 2 && player.state == 6 && player.actionDirection == 3) {
                                    collectItem();
                                } else if (InputEvent.action == 1 && player.frame == 2 && player.state == 2 && player.actionDirection == 3) {
                                    digTile();
                                }
                                if (player.state == 8 && player.waitTimer == 10 && (MenuConfig.version == 1 || MenuConfig.version == 4)) {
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
                        break;
                    case 3535:
                        try {
                            renderFrame(graphics);
                            inventory.updateAnimation();
                        } catch (Exception ex) {
                        }
                        break;
                    case 5665:
                        paintLoading(graphics);
                        loadResources();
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
     * Writes the single system record of 13 bytes: boy-save flag, girl-save flag, gameOver, active
     * (1 byte each), gameSpeed (1 byte), cursorX and cursorY (4 bytes each). loadGame reads the
     * fields in this order, so both must change together.
     */
    private void saveGame() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        Object rs = null;
        byte[] bytes = null;
        // Without a cursor, the position loaded earlier is saved again unchanged.
        if (cursor != null) {
            this.cursorX = this.cursor.lastX;
            this.cursorY = this.cursor.lastY;
        }
        try {
            rs = RecordStore.openRecordStore("SYSTEM_RMS", true);
            if (((RecordStore) rs).getNumRecords() == 0) {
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
                dos.writeBoolean(gameOver);
                dos.writeBoolean(active);
                dos.writeByte(gameSpeed);
                dos.writeInt(this.cursorX);
                dos.writeInt(this.cursorY);
                bytes = baos.toByteArray();
                ((RecordStore) rs).addRecord(bytes, 0, bytes.length);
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
                dos.writeBoolean(gameOver);
                dos.writeBoolean(active);
                dos.writeByte(gameSpeed);
                dos.writeInt(this.cursorX);
                dos.writeInt(this.cursorY);
                bytes = baos.toByteArray();
                ((RecordStore) rs).setRecord(1, bytes, 0, bytes.length);
            }
            baos.close();
            dos.close();
            ((RecordStore) rs).closeRecordStore();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    private void loadGame() {
        // This 10-byte buffer is only read when the store is empty, and then no fields are read at
        // all. In that case the statics and the cursor keep their current values.
        byte[] bytes = new byte[10];
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        Object rs = null;
        try {
            rs = RecordStore.openRecordStore("SYSTEM_RMS", true);
            if (((RecordStore) rs).getNumRecords() != 0) {
                bytes = ((RecordStore) rs).getRecord(1);
                bais = new ByteArrayInputStream(bytes);
                dis = new DataInputStream(bais);
                // Same field order as saveGame. A shorter record ends in an EOFException, which is
                // printed, leaving only the fields before it updated.
                hasBoyRecord = dis.readBoolean();
                hasGirlRecord = dis.readBoolean();
                gameOver = dis.readBoolean();
                active = dis.readBoolean();
                gameSpeed = dis.readByte();
                this.cursorX = dis.readInt();
                this.cursorY = dis.readInt();
            }
            bais.close();
            dis.close();
            ((RecordStore) rs).closeRecordStore();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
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
            if (player2 != null) {
                player2.close();
            }
            player2 = Manager.createPlayer(is, "audio/midi");
            if (loop) {
                // A loop count of -1 repeats the song indefinitely. Failures, including a missing
                // resource, are swallowed silently.
                player2.setLoopCount(-1);
            }
            player2.start();
        } catch (Exception ex) {
        }
    }

    private void openDiary() {
        busy = true;
        dialogIndex = 0;
        diaryMenuIndex = 0;
        // Opens on the last note in the store. With no notes this is -1, which updateDiaryText
        // raises to 0.
        frameCount = dialog.titles.size() - 1;
        updateDiaryText();
    }

    private void updateDiaryText() {
        if (frameCount < 0) {
            frameCount = 0;
        }
        String date = "没有日记";
        String author = "没有日记";
        String body = "没有日记";
        // An out-of-range index, as with an empty store, shows the placeholder in all three
        // fields. The 日期 line takes its entry from titles and the 作者 line from dates.
        if (frameCount < dialog.titles.size() && frameCount >= 0) {
            date = (String) dialog.titles.elementAt(frameCount);
            author = (String) dialog.dates.elementAt(frameCount);
            body = (String) dialog.bodies.elementAt(frameCount);
        }
        diaryText = new StringBuffer("日期:").append(date).append('\n').append("作者:").append(author).append('\n').append('\n').append("  ").append(body).toString();
        // Scrolling restarts at the top. bookChoice is the wrapped-line count and serves as the
        // scroll limit.
        bookIndex = 0;
        bookChoice = countWrappedLines(diaryText, ScreenConfig.screenWidth);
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
        if (diaryText == null || frameCount < 0) {
            updateDiaryText();
        }
        // The clip keeps scrolled text inside the box and below the header strip. It is reset to
        // the full screen afterwards so later drawing is not cut off.
        graphics.setClip(5, 38, boxWidth, boxHeight - 9);
        // Text moves up by fontHeight + 2 px for each scrolled line.
        drawWrappedText(graphics, diaryText, 6, 38 - bookIndex * (ScreenConfig.fontHeight + 2), 5 + boxWidth - 1, 30 + boxHeight, 2, 0);
        graphics.setClip(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        int itemHeight = ScreenConfig.fontHeight + 4;
        // The menu column is split into equal slots stacked at the right edge. If map.screenHeight
        // is 320, boxHeight is 288, each slot is (288-10)/4 = 69 px and slotY starts at
        // 30+288-276-2 = 40.
        int slotHeight = (boxHeight - 10) / menuLabels.length;
        int slotY = 30 + boxHeight - slotHeight * menuLabels.length - 2;
        if (dialogIndex == 1) {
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
        if (active) {
            // While active is set, gameSpeed is overwritten with player.gender on every diary key.
            gameSpeed = player.gender;
        }
        if (dialogIndex == 0) {
            // Level 0 is reading: key -6 or FIRE opens the menu, key -7 closes the viewer, and UP
            // and DOWN scroll between 0 and bookChoice.
            if (keyCode == -6 || ((Canvas) this).getGameAction(keyCode) == 8) {
                dialogIndex = 1;
                diaryMenuIndex = 0;
            } else if (keyCode == -7) {
                busy = false;
                diaryText = null;
            } else if (((Canvas) this).getGameAction(keyCode) == 1) {
                if (bookIndex > 0) {
                    --bookIndex;
                }
            } else if (((Canvas) this).getGameAction(keyCode) == 6 && bookIndex < bookChoice) {
                ++bookIndex;
            }
        } else if (dialogIndex == 1) {
            if (keyCode == -6 || ((Canvas) this).getGameAction(keyCode) == 8) {
                switch (diaryMenuIndex) {
                    case 0:
                        if (frameCount < dialog.titles.size() && frameCount >= 0) {
                            dialogIndex = 0;
                            GameMIDlet.showScreen(new DiaryViewer(frameCount).textBox);
                        }
                        break;
                    case 1:
                        dialogIndex = 0;
                        GameMIDlet.showScreen(new DiaryEditorScreen(player.name).textBox);
                        break;
                    case 2:
                        // After a delete the view moves to the last remaining note. Deleting the
                        // only note gives -1, which updateDiaryText turns into the placeholder.
                        if (frameCount < dialog.titles.size() && frameCount >= 0) {
                            dialog.removeNote(frameCount);
                            frameCount = dialog.bodies.size() - 1;
                            updateDiaryText();
                        }
                        break;
                    case 3:
                        dialogIndex = 0;
                }
            } else if (keyCode == -7) {
                dialogIndex = 0;
            } else if (((Canvas) this).getGameAction(keyCode) == 1) {
                // UP and DOWN wrap around. With four labels, UP from 0 gives (0+3)%4 = 3.
                diaryMenuIndex = (diaryMenuIndex + menuLabels.length - 1) % menuLabels.length;
            } else if (((Canvas) this).getGameAction(keyCode) == 6) {
                diaryMenuIndex = (diaryMenuIndex + 1) % menuLabels.length;
            }
        }
        // LEFT and RIGHT step between notes at either level, after the keys above have been
        // handled, and stop at the first and last note.
        if (((Canvas) this).getGameAction(keyCode) == 2) {
            if (frameCount > 0) {
                --frameCount;
                updateDiaryText();
            }
        } else if (((Canvas) this).getGameAction(keyCode) == 5 && frameCount < dialog.titles.size() - 1) {
            ++frameCount;
            updateDiaryText();
        }
    }
}
