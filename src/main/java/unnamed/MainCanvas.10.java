package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class MainCanvas extends GameCanvas implements Runnable{
    public static byte gameSpeed
    = 5;
    private ScreenTransition dialog2
    = null;
    public static Image screenImage
    = null;
    public static Image cropImage
    = null;
    public static Image arrowImage2
    = null;
    public static Image iconImage3
    = null;
    public static Image imageCoin
    = null;
    public static Graphics screenGraphics
    = null;

    private TileMap tileMap
    = null;
    public Player player2;
    private PlantStore carList
    = null;
    private Player2 player
    = null;
    private WorldMap floorMap
    = null;
    private Shop menu
    = null;
    private FurnitureScene map
    = null;
    private ParcelScreen inventory
    = null;
    private FurnitureScene backupCursor
    = null;
    private PlayerSprite cursor
    = null;
    private int carCount
    = 0;
    private byte parkCounter
    = 0;
    private boolean messageShown
    = false;
    private String message
    = "";
    public static boolean gameOver
    = false;
    public boolean dirty
    = false;
    private Sprite[] actorSlots
    = new Sprite[45];

    public static Image boxImage
    = null;
    public static Image carImage
    = null;
    public static Image buttonImage2
    = null;
    public static int frameCount
    = 0;
    public String[] menuLabels
    = new String[] {
      "\u9605\u8BFB", "\u5199\u65E5\u8BB0", "\u5220\u9664", "\u8FD4\u56DE"
    };


    /**
     * Buys the item under the shop cursor into the parcel. The parcel holds at most 10 entries. At
     * 10 it can only top up matching stacks, and at fewer than 10 it can also add a new entry.
     * Item subTypes 1 and 3 never stack.
     */
    private void packItem() {
        if (this.inventory.items.size() == 10) {
            int stacked = 0;
            for (int slot = 0; slot < 10; slot++) {
                int limit
                = 99;
                // A slot matches when its category and subType equal the shop row's itemTypes
                // pair. The price is charged once for each matching slot that is below its limit.
                if (((Item)this.inventory.items.elementAt(slot)).subType != 1 && ((Item)this.inventory.items.elementAt(slot)).subType != 3 && ((Item)this.inventory.items.elementAt(slot)).category == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] && ((Item)this.inventory.items.elementAt(slot)).subType == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1]) {
                    // SubType 10 stacks only to 20; everything else stacks to 99.
                    if (((Item)this.inventory.items.elementAt(slot)).subType == 10) {
                        limit
                        = 20;
                    }
                    if (((Item)this.inventory.items.elementAt(slot)).count < limit) {
                        this.player.coins
                        = this.player.coins - ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[0];
                        Item item = (Item)this.inventory.items.elementAt(slot);
                        item.count += ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[2];
                        stacked = 1;
                        // Any amount over the limit is dropped. For example, a count of 95 plus 10
                        // gives 105, which is clamped to 99, so 6 are lost.
                        if (((Item)this.inventory.items.elementAt(slot)).count > limit) {
                            ((Item)this.inventory.items.elementAt(slot)).count
                            = limit;
                            if (slot != 9) {
                                continue;
                            }
                            this.menu.promptText
                            = "\u5305\u88F9\u5DF2\u6EE1!";
                            this.menu.showMessage
                            = true;
                        }
                        // Shop rows past index 16 are one-off stock and leave the list once
                        // bought. The cursor steps back so it still points inside the shortened
                        // lists.
                        if (this.menu.cursorIndex > 16) {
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
        // The coin check happens only on this path, before anything is charged.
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
                this.inventory.items.addElement(new Item());
                ((Item)this.inventory.items.elementAt(0)).name
                = ((String[])this.menu.itemNames.elementAt(this.menu.cursorIndex))[0];
                ((Item)this.inventory.items.elementAt(0)).category
                = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0];
                ((Item)this.inventory.items.elementAt(0)).subType
                = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1];
                ((Item)this.inventory.items.elementAt(0)).value
                = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[1];
                ((Item)this.inventory.items.elementAt(0)).count
                = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[2];
            } else if (this.inventory.items.size() > 0) {
                // The purchased amount spills across matching stacks. For example, a stack at 95
                // plus 10 gives remaining = 95 + 10 - 99 = 6, and that stack is set to 99. The 6
                // move on to the next matching stack, or into a new entry.
                int remaining = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[2];
                int stacked = 0;
                for (int index = 0; index < this.inventory.items.size(); index++) {
                    if (((Item)this.inventory.items.elementAt(index)).subType != 1 && ((Item)this.inventory.items.elementAt(index)).subType != 3 && ((Item)this.inventory.items.elementAt(index)).category == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] && ((Item)this.inventory.items.elementAt(index)).subType == ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1] && ((Item)this.inventory.items.elementAt(index)).count != 99) {
                        if (((Item)this.inventory.items.elementAt(index)).count + remaining <= 99) {
                            Item item = (Item)this.inventory.items.elementAt(index);
                            item.count += remaining;
                            stacked = 1;
                            break;
                        }
                        remaining = ((Item)this.inventory.items.elementAt(index)).count + remaining - 99;
                        ((Item)this.inventory.items.elementAt(index)).count
                        = 99;
                    }
                }
                // A new entry is added only if no stack absorbed the rest. Because size was below
                // 10, the parcel ends with at most 10 entries.
                if (stacked == 0 && ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] != 5) {
                    this.inventory.items.addElement(new Item());
                    ((Item)this.inventory.items.elementAt(this.inventory.items.size() - 1)).name
                    = ((String[])this.menu.itemNames.elementAt(this.menu.cursorIndex))[0];
                    ((Item)this.inventory.items.elementAt(this.inventory.items.size() - 1)).category
                    = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0];
                    ((Item)this.inventory.items.elementAt(this.inventory.items.size() - 1)).subType
                    = ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[1];
                    ((Item)this.inventory.items.elementAt(this.inventory.items.size() - 1)).value
                    = ((int[])this.menu.itemValues.elementAt(this.menu.cursorIndex))[1];
                    ((Item)this.inventory.items.elementAt(this.inventory.items.size() - 1)).count
                    = remaining;
                }
            }
            // Category 35 stays in the shop even past index 16, so it can be bought again.
            if (this.menu.cursorIndex > 16 && ((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] != 35) {
                // Category 5 spawns a PlayerSprite at pixel (568, 576) instead of adding a parcel
                // entry, and it sets gameOver.
                if (((byte[])this.menu.itemTypes.elementAt(this.menu.cursorIndex))[0] == 5) {
                    gameOver
                    = true;
                    this.cursor
                    = new PlayerSprite();
                    this.cursor.pixelX
                    = 568;
                    this.cursor.pixelY
                    = 576;
                    // Append the new car at the end of the actor chain
                    Sprite tail = backupCursor;
                    // backupCursor must be non-null here, because the new sprite is linked after
                    // the last node of its chain.
                    while(tail.next != null)
                        tail = tail.next;
                    tail.next
                    = this.cursor;
                    tail.next.pixelX
                    = this.cursor.pixelX;
                    tail.next.pixelY
                    = this.cursor.pixelY;
                    tail.next.updateFrame();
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
                if (this.tileMap.zoneMap[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][this.player.centerX / 16] == 2 || this.tileMap.zoneMap[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][(this.player.centerX + 10) / 16] == 2 || this.tileMap.zoneMap[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][this.player.centerX / 16] == 2 || this.tileMap.zoneMap[(this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16][(this.player.centerX + 10) / 16] == 2) {
                    // Leaving a zone while rideState is 5 resets the ride, restores moveSpeed 4
                    // and moves the cursor sprite 10 pixels down.
                    if (Player2.rideState == 5) {
                        Player2.rideState = 0;
                        this.player.moveSpeed = 4;
                        this.cursor.pixelY += 10;
                    }
                    this.menu.backgroundDrawn = false;
                    // The transition starts only if one is not already running. Standing in the
                    // zone on later frames then does not restart it or reposition the player
                    // again.
                    if (!this.dialog2.active) {
                        this.dialog2.state = 0;
                        this.dialog2.begin();
                        this.dialog2.scrollY = 3;
                        this.dirty = false;
                        this.player.posX = 30;
                        this.player.posY = 90;
                        this.player.updateFrame();
                    }
                    this.menu.loadImage();
                }
                if (this.tileMap.zoneMap[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][this.player.centerX / 16] == 3 || this.tileMap.zoneMap[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][(this.player.centerX + 10) / 16] == 3 || this.tileMap.zoneMap[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][this.player.centerX / 16] == 3 || this.tileMap.zoneMap[(this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16][(this.player.centerX + 10) / 16] == 3) {
                    if (Player2.rideState == 5) {
                        Player2.rideState = 0;
                        this.player.moveSpeed = 4;
                        this.cursor.pixelY += 10;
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
                if (this.tileMap.zoneMap[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][this.player.centerX / 16] == 4 || this.tileMap.zoneMap[this.player.labelY / 16 > 59 ? 59 : this.player.labelY / 16][(this.player.centerX + 10) / 16] == 4 || this.tileMap.zoneMap[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][this.player.centerX / 16] == 4 || this.tileMap.zoneMap[((this.player.labelY + 10) / 16 > 59 ? 59 : (this.player.labelY + 10) / 16)][(this.player.centerX + 10) / 16] == 4) {
                    if (Player2.rideState == 5) {
                        Player2.rideState = 0;
                        this.player.moveSpeed = 4;
                        this.cursor.pixelY += 10;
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
    private void markSearchArea() {
        int colStart = 0;
        int rowStart = 0;
        int colEnd = 0;
        int rowEnd = 0;
        // The area size for each speed level is given as columns × rows, with facing 0/1 first and
        // 2/3 second. Level 1 is one cell, level 2 is 3×1 / 1×3, level 3 is 3×2 / 2×3, level 4 is
        // 4×3 / 3×4, level 5 is 5×4 / 4×5 and level 6 is 7×5 / 5×7.
        switch(player.speed) {
        case 1:
            switch(player.facing) {
            case 0:
                // The front cell uses the same offsets as checkFrontCell. Facing 0 looks 20 px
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
                    if (tileMap.tiles[row][col] == 5) {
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
                    if (tileMap.tiles[row][col] == 5) {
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
                    if (tileMap.tiles[row][col] == 5) {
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
                    if (tileMap.tiles[row][col] == 5) {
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
                    if (tileMap.tiles[row][col] == 5) {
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
    private void drawNearbyTiles(int itemType) {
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
        if (tileMap.tiles[row + 1][col - 1] == 6) {
            spawnItem(itemType, (col - 1) * 16, (row + 1) * 16);
            tileMap.tiles[row + 1][col - 1]
            = 7;
        }
        if (tileMap.tiles[row + 1][col] == 6) {
            spawnItem(itemType, col * 16, (row + 1) * 16);
            tileMap.tiles[row + 1][col]
            = 7;
        }
        if (tileMap.tiles[row + 1][col + 1] == 6) {
            spawnItem(itemType, (col + 1) * 16, (row + 1) * 16);
            tileMap.tiles[row + 1][col + 1]
            = 7;
        }
    }

    /**
     * Acts on the cell in front of the player. Rows 43 to 59 with columns 31 to 55 form the crop
     * field and go to pickUpCar. Any other cell goes to placeItemAt. A facing outside 0 to 3
     * leaves the cell at (0, 0).
     */
    private boolean checkFrontCell() {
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

        return row >= 43 && row <= 59 && col >= 31 && col <= 55 ? pickUpCar(row, col) : placeItemAt(row, col);
    }

    private boolean placeItemAt(int row, int col) {
        // Acts only when not riding (rideState 0).
        if (Player2.rideState != 0) {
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

    private boolean pickUpCar(int row, int col) {
        if (Player2.rideState != 0) {
            return false;
        } else if (!drainEnergy()) {
            return false;
        } else {
            Crop crop;
            if ((crop = this.carList.head) != null) {
                // Every node except the last is checked inside the loop, and the last node is
                // checked after it. A crop can be taken when it is at stage 3 or is type 20.
                while(crop.nextCrop != null) {
                    if (crop.pixelY / 16 == row && crop.pixelX / 16 == col && (crop.stage == 3 || crop.cropType == 20)) {
                        if (this.inventory.addProduct(crop)) {
                            this.updateFieldMap();
                            // Type 20 pickups do not count. Every 100th counted pickup grants
                            // addPowerItem and resets the counter, which keeps it within byte
                            // range.
                            if (crop.cropType != 20) {
                                this.parkCounter++;
                                if (this.parkCounter > 99) {
                                    this.addPowerItem();
                                    this.parkCounter 
                                    = 0;
                                }
                            }
                            this.removeCar(crop);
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

                if (crop.pixelY / 16 == row && crop.pixelX / 16 == col && (crop.stage == 3 || crop.cropType == 20)) {
                    if (this.inventory.addProduct(crop)) {
                        this.updateFieldMap();
                        if (crop.cropType != 20) {
                            this.parkCounter++;
                            if (this.parkCounter > 99) {
                                this.addPowerItem();
                                this.parkCounter 
                                = 0;
                            }
                        }

                        this.removeCar(crop);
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
        this.player.life -= this.player.step;
        if (this.player.life <= 0) {
            if (this.player.state != 8) {
                this.player.state 
                = 8;
                this.player.waitTimer 
                = 0;
                this.player.frame 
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
     * identity. carCount drops by one even if no node matches.
     */
    private void removeCar(Crop target) {
        Crop first = this.carList.head;
        this.carCount--;
        if (first != null) {
            // A one-node list is cleared without comparing positions.
            if (first.nextCrop == null) {
                this.carList.head 
                = null;
            } else if (first.nextCrop != null) {
                Crop node;
                for(node = this.carList.head; node.nextCrop != null; node = node.nextCrop) {
                    if (node.pixelX == target.pixelX && node.pixelY == target.pixelY) {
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
                if (node.pixelX == target.pixelX && node.pixelY == target.pixelY) {
                    node.prevCrop.nextCrop 
                    = null;
                }
            }
        }

        TileMap.upToDate 
        = false;
    }

}
