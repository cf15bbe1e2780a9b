package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

// Game canvas: draws the tile cursor and the scene frame, and moves the player from the held keys.
public final class MainCanvas
extends GameCanvas
implements Runnable {
    public static Image sharedImage = null;
    public Player musicPlayer;

    public static boolean paused3 = false;

    public static Image frameImage = null;
    /**
     * Target for the 128x128 scene; renderFrame clears it and lets one screen draw into it.
     */
    public static Graphics bufferGraphics = null;
    public static byte settingLevel = 5;
    public static Image spareImage = null;
    public static Image extraImage = null;

    private Image backgroundImage = null;
    private boolean paused = false;
    private boolean animationDone = false;
    private ScreenTransition dialog2 = null;
    private TileMap tileMap = null;
    private Player2 player = null;
    private WorldMap floorMap = null;
    private Shop menu = null;
    private FurnitureScene map = null;
    private ParcelScreen inventory = null;
    private GarageScreen clock = null;
    private CupboardCanvas animation = null;
    private SceneCursor cursor = null;

    /**
     * Highest row and column indexes for occupiedGrid in version 2 movement, so that grid needs at
     * least 48 rows and 40 columns.
     */
    public byte maxRow = 47;
    public byte maxCol = 39;
    public boolean busy = false;
    // Read, write diary, delete, back
    public String[] diaryMenuItems = {"\u9605\u8bfb", "\u5199\u65e5\u8bb0", "\u5220\u9664", "\u8fd4\u56de"};

    /**
     * Highlights the tile in front of the player and, for speeds 2 to 6, a grid of tiles ahead of
     * it. Only the probe tile picks a colour: type 5 white, type 6 green. Other types keep the
     * colour the Graphics already has.
     */
    private void drawCursor(Graphics g) {
        // Nothing is drawn unless posX is strictly between 488 and 900 and posY strictly between
        // 672 and 960.
        if (this.player.posX <= 488 || this.player.posX >= 900 || this.player.posY <= 672 || this.player.posY >= 960) {
            return;
        }
        // Facing 3 probes at centerX + width, 0 at centerY - 20, 2 at centerX - width + 4 and 1 at
        // centerY + 12. The grid code below repeats these offsets, so change them together.
        switch (this.player.facing) {
            case 3: {
                switch (this.tileMap.tileTypes[this.player.centerY / 16][(this.player.centerX + this.player.width) / 16]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.speed == 1 && MainCanvas.paused3) {
                    // Dividing and multiplying by 16 snaps to the tile's edge before the camera is
                    // subtracted. For example, centerX 500 and width 16 give tile 32, drawn at 512
                    // - cameraX.
                    g.drawRect((this.player.centerX + this.player.width) / 16 * 16 - this.tileMap.cameraX, this.player.centerY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                }
                // Stage 2 overrides the colour with blue, and its outline is drawn at any speed.
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.paused3) {
                        g.drawRect((this.player.centerX + this.player.width) / 16 * 16 - this.tileMap.cameraX, this.player.centerY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                    }
                }
                break;
            }
            case 0: {
                switch (this.tileMap.tileTypes[(this.player.centerY - 20) / 16][this.player.centerX / 16]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.speed == 1 && MainCanvas.paused3) {
                    g.drawRect(this.player.centerX / 16 * 16 - this.tileMap.cameraX, (this.player.centerY - 20) / 16 * 16 - this.tileMap.cameraY, 16, 16);
                }
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.paused3) {
                        g.drawRect(this.player.centerX / 16 * 16 - this.tileMap.cameraX, (this.player.centerY - 20) / 16 * 16 - this.tileMap.cameraY, 16, 16);
                    }
                }
                break;
            }
            case 2: {
                switch (this.tileMap.tileTypes[this.player.centerY / 16][(this.player.centerX - this.player.width + 4) / 16]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.speed == 1 && MainCanvas.paused3) {
                    g.drawRect((this.player.centerX - this.player.width + 4) / 16 * 16 - this.tileMap.cameraX, this.player.centerY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                }
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.paused3) {
                        g.drawRect((this.player.centerX - this.player.width + 4) / 16 * 16 - this.tileMap.cameraX, this.player.centerY / 16 * 16 - this.tileMap.cameraY, 16, 16);
                    }
                }
                break;
            }
            case 1: {
                int y = (this.player.centerY + 12) / 16;
                int x2 = this.player.centerX / 16;
                // Only the downward probe caps its row, at 59, the same last row the movement code
                // clamps to.
                if (y > 59) {
                    y = 59;
                }
                switch (this.tileMap.tileTypes[y][x2]) {
                    case 5: {
                        g.setColor(255, 255, 255);
                        break;
                    }
                    case 6: {
                        g.setColor(0, 255, 0);
                        break;
                    }
                }
                if (this.player.speed == 1 && MainCanvas.paused3) {
                    g.drawRect(x2 * 16 - this.tileMap.cameraX, y * 16 - this.tileMap.cameraY, 16, 16);
                }
                if (Player2.stage == 2) {
                    g.setColor(0, 0, 255);
                    if (MainCanvas.paused3) {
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
        switch (this.player.speed) {
            case 2: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.centerY / 16 - 1, 3, 1);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.centerY - 20) / 16, 1, 3);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16, this.player.centerY / 16 - 1, 3, 1);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.centerY + 12) / 16, 1, 3);
                        break;
                    }
                }
                return;
            }
            case 3: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.centerY / 16 - 1, 3, 2);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.centerY - 20) / 16 - 1, 2, 3);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 1, this.player.centerY / 16 - 1, 3, 2);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 1, (this.player.centerY + 12) / 16, 2, 3);
                        break;
                    }
                }
                return;
            }
            case 4: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.centerY / 16 - 2, 4, 3);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.centerY - 20) / 16 - 2, 3, 4);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 2, this.player.centerY / 16 - 2, 4, 3);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.centerY + 12) / 16, 3, 4);
                        break;
                    }
                }
                return;
            }
            case 5: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.centerY / 16 - 3, 5, 4);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.centerY - 20) / 16 - 3, 4, 5);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 3, this.player.centerY / 16 - 3, 5, 4);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 2, (this.player.centerY + 12) / 16, 4, 5);
                        break;
                    }
                }
                return;
            }
            case 6: {
                switch (this.player.facing) {
                    case 3: {
                        this.drawGrid(g, (this.player.centerX + this.player.width) / 16, this.player.centerY / 16 - 3, 7, 5);
                        break;
                    }
                    case 0: {
                        this.drawGrid(g, this.player.centerX / 16 - 3, (this.player.centerY - 20) / 16 - 4, 5, 7);
                        break;
                    }
                    case 2: {
                        this.drawGrid(g, (this.player.centerX - this.player.width + 4) / 16 - 4, this.player.centerY / 16 - 3, 7, 5);
                        break;
                    }
                    case 1: {
                        this.drawGrid(g, this.player.centerX / 16 - 3, (this.player.centerY + 12) / 16, 5, 7);
                    }
                }
            }
        }
    }

    /**
     * Draws the 128x128 scene viewport centred on the canvas, over a background laid out for a
     * 240x320 area, then the dialog on top.
     */
    private void renderFrame(Graphics g2) {
        // The buffer clear, the clip and the centring below all depend on these values.
        Viewport.width = 128;
        Viewport.height = 128;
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
        g2.setClip(this.getWidth() / 2 - Viewport.width / 2, this.getHeight() / 2 - Viewport.height / 2, Viewport.width, Viewport.height);
        g2.drawImage(frameImage, this.getWidth() / 2 - Viewport.width / 2, this.getHeight() / 2 - Viewport.height / 2, 0);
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
        // busy or animationDone are dropped rather than handled later. Bits follow the GameCanvas
        // *_PRESSED values: 2 up, 0x40 down, 4 left, 0x20 right.
        int keys = this.getKeyStates();
        int blockedTileRow = 0;
        int blockedTileCol = 0;
        if (this.busy || this.animationDone) {
            return;
        }
        switch (MenuConfig.version) {
            case 1: {
                // A visible cursor in stage 5, or player state 9, freezes movement entirely.
                if (Player2.stage == 5 && this.cursor != null && this.cursor.visible || this.player.state == 9) {
                    return;
                }
                // Only states 0, 1 and 4 reach the movement code.
                if (this.player.state != 1 && this.player.state != 0 && this.player.state != 4) {
                    break;
                }
                // A locked player only turns. Left or up stores lookup[facing][0], right or down
                // stores lookup[facing][2], and the position is untouched.
                if (this.player.locked) {
                    if ((keys & 4) != 0) {
                        this.player.lastFacing = this.player.lookup[this.player.facing][0];
                        return;
                    }
                    if ((keys & 0x20) != 0) {
                        this.player.lastFacing = this.player.lookup[this.player.facing][2];
                        return;
                    }
                    if ((keys & 2) != 0) {
                        this.player.lastFacing = this.player.lookup[this.player.facing][0];
                        return;
                    }
                    if ((keys & 0x40) != 0) {
                        this.player.lastFacing = this.player.lookup[this.player.facing][2];
                        return;
                    }
                    break;
                }
                if (this.player.state == 4) {
                    return;
                }
                // Set even when no key is held.
                this.tileMap.needsRedraw = true;
                if ((keys & 4) != 0) {
                    if (this.player.state == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 2;
                    this.player.lastFacing = 2;
                    if (Player2.stage != 5) {
                        // The probe tile comes from the centre before the move and is clamped at
                        // column 0. The step is kept only if that tile is not 1 in blocked;
                        // otherwise posX is stepped back by moveSpeed.
                        int leftTileX = (this.player.centerX - 8) / 16 < 0 ? 0 : (this.player.centerX - 8) / 16;
                        this.player.moveLeft();
                        if (this.tileMap.blocked[this.player.centerY / 16 > 59 ? 59 : this.player.centerY / 16][leftTileX] != 1) {
                            // A step that passes the tile check but fails isWalkable is stepped
                            // back, yet pendingDir and moved are still set. The map still sees a
                            // move in this direction.
                            if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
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
                    if (this.tileMap.blocked[this.player.centerY / 16 > 59 ? 59 : this.player.centerY / 16][leftTileX] != 1 && this.tileMap.blocked[this.player.centerY / 16 > 59 ? 59 : (this.player.centerY - 10) / 16][leftTileX] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
                            this.player.posX += this.player.moveSpeed;
                            this.player.updateFrame();
                        }
                        // The scene cursor shifts a fixed 8 pixels whenever the tile check passes,
                        // even if isWalkable then steps the player back. In stage 5,
                        // handleCollision runs after every attempt, accepted or not.
                        this.cursor.sceneX -= 8;
                        this.tileMap.pendingDir = 2;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posX += this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.handleCollision(this.player);
                    return;
                }
                if ((keys & 0x20) != 0) {
                    if (this.player.state == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 3;
                    this.player.lastFacing = 3;
                    if (Player2.stage != 5) {
                        // Right probes clamp to column 81, and rows everywhere clamp to 59, the
                        // highest indexes this code uses in blocked.
                        int rightTileX = (this.player.centerX + 4) / 16 > 81 ? 81 : (this.player.centerX + 4) / 16;
                        this.player.moveRight();
                        if (this.tileMap.blocked[this.player.centerY / 16 > 59 ? 59 : this.player.centerY / 16][rightTileX] != 1) {
                            if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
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
                    if (this.tileMap.blocked[this.player.centerY / 16 > 59 ? 59 : this.player.centerY / 16][rightTileX] != 1 && this.tileMap.blocked[this.player.centerY / 16 > 59 ? 59 : (this.player.centerY - 10) / 16][rightTileX] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
                            this.player.posX -= this.player.moveSpeed;
                            this.player.updateFrame();
                        }
                        this.cursor.sceneX += 8;
                        this.tileMap.pendingDir = 3;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posX -= this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.handleCollision(this.player);
                    return;
                }
                if ((keys & 2) != 0) {
                    if (this.player.state == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 0;
                    this.player.lastFacing = 0;
                    if (Player2.stage != 5) {
                        int upTileY = (this.player.centerY - 8) / 16 < 0 ? 0 : (this.player.centerY - 8) / 16;
                        this.player.moveUp();
                        if (this.tileMap.blocked[upTileY][this.player.centerX / 16] != 1) {
                            if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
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
                    int upTileY = (this.player.centerY - 24) / 16 < 0 ? 0 : (this.player.centerY - 24) / 16;
                    this.player.moveUp();
                    if (this.tileMap.blocked[upTileY][this.player.centerX / 16] != 1 && this.tileMap.blocked[upTileY][(this.player.centerX - 10) / 16] != 1 && this.tileMap.blocked[upTileY][(this.player.centerX + 10) / 16] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
                            this.player.posY += this.player.moveSpeed;
                            this.player.updateFrame();
                        }
                        this.cursor.sceneY -= 8;
                        this.tileMap.pendingDir = 0;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posY += this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.handleCollision(this.player);
                    return;
                }
                if ((keys & 0x40) != 0) {
                    if (this.player.state == 4) {
                        TileMap.moving = false;
                    }
                    this.player.facing = 1;
                    this.player.lastFacing = 1;
                    if (Player2.stage != 5) {
                        int downTileY = (this.player.centerY + 4) / 16 > 59 ? 59 : (this.player.centerY + 4) / 16;
                        this.player.moveDown();
                        if (this.tileMap.blocked[downTileY][this.player.centerX / 16] != 1) {
                            if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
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
                    int downTileY = (this.player.centerY + 16) / 16 > 59 ? 59 : (this.player.centerY + 16) / 16;
                    this.player.moveDown();
                    if (this.tileMap.blocked[downTileY][this.player.centerX / 16] != 1 && this.tileMap.blocked[downTileY][(this.player.centerX - 10) / 16] != 1 && this.tileMap.blocked[downTileY][(this.player.centerX + 10) / 16] != 1) {
                        if (!this.isWalkable(this.player.centerX, this.player.centerY)) {
                            this.player.posY -= this.player.moveSpeed;
                            this.player.updateFrame();
                        }
                        this.cursor.sceneY += 8;
                        this.tileMap.pendingDir = 1;
                        this.tileMap.moved = true;
                    } else {
                        this.player.posY -= this.player.moveSpeed;
                        this.player.updateFrame();
                    }
                    this.handleCollision(this.player);
                    return;
                }
                break;
            }
            case 2: {
                // Version 2 moves on the furniture scene's occupiedGrid. It is frozen while a
                // redraw is pending, in state 9 or while paused. Keys are tested up, down, left,
                // right, unlike version 1.
                if (this.map.pendingRedraw || this.player.state == 9 || this.paused) {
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
                        blockedTileRow = (this.player.centerY - 4) / 4 < 0 ? 0 : (this.player.centerY - 4) / 4;
                        if (blockedTileRow > this.maxRow) {
                            blockedTileRow = this.maxRow;
                        }
                        // Up and down test three columns (centre and plus or minus 8 pixels); left
                        // and right test only the centre row.
                        if (this.map.occupiedGrid[blockedTileRow][this.player.centerX / 4 < 0 ? 0 : this.player.centerX / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX + 8) / 4 > this.maxCol ? (int)this.maxCol : (this.player.centerX + 8) / 4] == 1) {
                            this.player.posY += 4;
                            this.player.updateFrame();
                        }
                    } else if ((keys & 0x40) != 0) {
                        this.player.facing = 1;
                        this.player.moveDown();
                        blockedTileRow = this.player.centerY / 4 > this.maxRow ? (int)this.maxRow : this.player.centerY / 4;
                        if (this.map.occupiedGrid[blockedTileRow][this.player.centerX / 4 > this.maxCol ? (int)this.maxCol : this.player.centerX / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] == 1 || this.map.occupiedGrid[blockedTileRow][(this.player.centerX + 8) / 4 > this.maxCol ? (int)this.maxCol : (this.player.centerX + 8) / 4] == 1) {
                            this.player.posY -= 4;
                            this.player.updateFrame();
                        }
                    } else if ((keys & 4) != 0) {
                        this.player.facing = 2;
                        this.player.moveLeft();
                        blockedTileCol = (this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4;
                        if (this.map.occupiedGrid[this.player.centerY / 4 > this.maxRow ? (int)this.maxRow : this.player.centerY / 4][blockedTileCol] == 1) {
                            this.player.posX += 4;
                            this.player.updateFrame();
                        }
                    } else if ((keys & 0x20) != 0) {
                        this.player.facing = 3;
                        this.player.moveRight();
                        blockedTileCol = (this.player.centerX + 8) / 4 > this.maxCol ? (int)this.maxCol : (this.player.centerX + 8) / 4;
                        if (this.map.occupiedGrid[this.player.centerY / 4 > this.maxRow ? (int)this.maxRow : this.player.centerY / 4][blockedTileCol] == 1) {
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
                if (!this.menu.dialogShown && !this.menu.listShown) {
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
                if ((this.player.state == 1 || this.player.state == 0) && !this.floorMap.showPanel) {
                    if ((keys & 2) != 0) {
                        this.player.moveUp();
                        if (this.floorMap.level % 5 != 0) {
                            // Rows are clamped only at 0 when moving up or left, and only at 7 or
                            // 15 when moving down or right. Columns are not clamped.
                            if (this.floorMap.gridSmall[this.player.centerY / 16 > 0 ? this.player.centerY / 16 : 0][this.player.centerX / 16] == 1) {
                                this.player.posY += 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.centerY / 16 > 0 ? this.player.centerY / 16 : 0][this.player.centerX / 16] == 1) {
                            this.player.posY += 4;
                        }
                        // scrollPhase records the last direction: 0 up, 1 down, 2 left, 3 right.
                        this.floorMap.dirty = true;
                        this.floorMap.scrollPhase = 0;
                    } else if ((keys & 0x40) != 0) {
                        this.player.moveDown();
                        if (this.floorMap.level % 5 != 0) {
                            if (this.floorMap.gridSmall[this.player.centerY / 16 < 8 ? this.player.centerY / 16 : 7][this.player.centerX / 16] == 1) {
                                this.player.posY -= 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.centerY / 16 < 16 ? this.player.centerY / 16 : 15][this.player.centerX / 16] == 1) {
                            this.player.posY -= 4;
                        }
                        this.floorMap.dirty = true;
                        this.floorMap.scrollPhase = 1;
                    } else if ((keys & 4) != 0) {
                        this.player.moveLeft();
                        if (this.floorMap.level % 5 != 0) {
                            if (this.floorMap.gridSmall[this.player.centerY / 16 > 0 ? this.player.centerY / 16 : 0][this.player.centerX / 16] == 1) {
                                this.player.posX += 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.centerY / 16 > 0 ? this.player.centerY / 16 : 0][this.player.centerX / 16] == 1) {
                            this.player.posX += 4;
                        }
                        this.floorMap.dirty = true;
                        this.floorMap.scrollPhase = 2;
                    } else if ((keys & 0x20) != 0) {
                        this.player.moveRight();
                        if (this.floorMap.level % 5 != 0) {
                            if (this.floorMap.gridSmall[this.player.centerY / 16 < 8 ? this.player.centerY / 16 : 7][this.player.centerX / 16] == 1) {
                                this.player.posX -= 4;
                            }
                        } else if (this.floorMap.gridLarge[this.player.centerY / 16 < 16 ? this.player.centerY / 16 : 15][this.player.centerX / 16] == 1) {
                            this.player.posX -= 4;
                        }
                        this.floorMap.dirty = true;
                        this.floorMap.scrollPhase = 3;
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
                            if (this.player.centerX <= 16 * targetTileCol || this.player.centerX >= 16 * targetTileCol + 16 || this.player.centerY <= 16 * targetTileRow || this.player.centerY >= 16 * targetTileRow + 16) continue;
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
                            if (this.player.centerX <= 16 * targetTileCol || this.player.centerX >= 16 * targetTileCol + 16 || this.player.centerY <= 16 * targetTileRow || this.player.centerY >= 16 * targetTileRow + 16) continue;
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
                this.floorMap.cameraX = this.player.posX - Viewport.width / 2 + 8;
                this.floorMap.cameraY = this.player.posY - Viewport.height / 2 + 8;
                if (this.floorMap.cameraX < 0) {
                    this.floorMap.cameraX = 0;
                }
                if (this.floorMap.cameraY < 0) {
                    this.floorMap.cameraY = 0;
                }
                // updateFrame runs before nextLevel, which receives the centre after the halving
                // and the camera update.
                this.player.updateFrame();
                this.floorMap.nextLevel(this.player.centerX, this.player.centerY);
                this.dialog2.state = 4;
                this.dialog2.begin();
                // scrollY is set after begin(), so any value begin assigns is replaced by 4.
                this.dialog2.scrollY = 4;
                break;
            }
        }
    }
}
