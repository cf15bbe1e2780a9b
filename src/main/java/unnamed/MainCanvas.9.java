package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas for moving furniture over a grid of 4-pixel cells, and for the inventory menu's
 * upgrade and sell actions.
 */
public final class MainCanvas extends GameCanvas implements Runnable {
    public static Image screenImage = null;
    public static Graphics screenGraphics = null;
    public static Graphics bufferGraphics = null;
    public static boolean active = false;

    public static Image buttonImage = null;
    public static Image iconImage2 = null;
    public static Image arrowImage2 = null;

    private boolean dragging = false;       // whether currently dragging
    private Player player = null;           // player character
    private Menu menu = null;               // menu system
    private GameMap map = null;             // map system
    private Inventory inventory = null;     // inventory system
    private MovableObject dragTarget = null;    // current drag object

    /**
     * Highest grid row and column indices. Probe indices are clamped to them so edge objects do
     * not read past the grid.
     */
    public byte maxRow = 47;                  // max row count
    public byte maxCol = 39;                  // max column count
    public static int frameCount = 0;
    public String[] menuLabels = {"\u9605\u8bfb", "\u5199\u65e5\u8bb0", "\u5220\u9664", "\u8fd4\u56de"}; // menu labels

    /**
     * Tries to advance the drag target's frame by one step. The step is kept only if the cells
     * right of the target are free, the target stays on screen and, for facing 2 and 3, it does
     * not collide with the mover.
     */
    private void moveSprite(Player mover) {
        MovableObject target = this.dragTarget;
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
        MovableObject target = this.dragTarget;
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
                                    this.player.attackUp();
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
                            otherRow = target.bottomY / 4 > this.maxRow ? this.maxRow : target.bottomY / 4;
                            if (this.map.occupiedGrid[row][this.player.centerX / 4 > this.maxCol ? this.maxCol : this.player.centerX / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4] != 1 && this.map.occupiedGrid[otherRow][target.x / 4 > this.maxCol ? this.maxCol : target.x / 4] != 1 && this.map.occupiedGrid[otherRow][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[otherRow][(target.x + target.width / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width / 3) / 4] != 1 && this.map.occupiedGrid[otherRow][(target.x + target.width * 2 / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width * 2 / 3) / 4] != 1) {
                                // Here it is the player's posY that is held at screenHeight -
                                // height, not the target's y.
                                if (this.player.posY < this.map.screenHeight - this.player.height) {
                                    target.y += 2;
                                    this.player.lungeDown();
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
                    this.player.state = 0;
                    this.player.frame = 0;
                    break;
                }
                break;
            }
            case 1: {
                if (target != null) {
                    if (this.player.labelY > target.y && this.player.labelY < target.y + target.height && this.player.posX + this.player.width / 2 > target.x && this.player.posX + this.player.width / 2 < target.x + target.width) {
                        int row;
                        if ((keys & 0x40) != 0) {
                            if (this.map.occupiedGrid[target.bottomY / 4 + 1 > this.maxRow ? this.maxRow : target.bottomY / 4 + 1][target.x / 4 > this.maxCol ? this.maxCol : target.x / 4] != 1 && this.map.occupiedGrid[target.bottomY / 4 + 1 > this.maxRow ? this.maxRow : target.bottomY / 4 + 1][(target.x + target.width) / 4 > this.maxCol ? this.maxCol : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[target.bottomY / 4 + 1 > this.maxRow ? this.maxRow : target.bottomY / 4 + 1][(target.x + target.width / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width / 3) / 4] != 1 && this.map.occupiedGrid[target.bottomY / 4 + 1 > this.maxRow ? this.maxRow : target.bottomY / 4 + 1][(target.x + target.width * 2 / 3) / 4 > this.maxCol ? this.maxCol : (target.x + target.width * 2 / 3) / 4] != 1) {
                                if (target.y < this.map.screenHeight - target.height) {
                                    this.player.lungeUp();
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
                            if (this.map.occupiedGrid[(target.bottomY - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.bottomY - target.offsetY) / 4][target.x / 4 < 0 ? 0 : target.x / 4] != 1 && this.map.occupiedGrid[(target.bottomY - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.bottomY - target.offsetY) / 4][(target.x + target.width) / 4 < 0 ? 0 : (target.x + target.width) / 4] != 1 && this.map.occupiedGrid[(target.bottomY - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.bottomY - target.offsetY) / 4][(target.x + target.width / 3) / 4 < 0 ? 0 : (target.x + target.width / 3) / 4] != 1 && this.map.occupiedGrid[(target.bottomY - target.offsetY) / 4 > this.maxRow ? this.maxRow : (target.bottomY - target.offsetY) / 4][(target.x + target.width * 2 / 3) / 4 < 0 ? 0 : (target.x + target.width * 2 / 3) / 4] != 1 && this.map.occupiedGrid[row][this.player.centerX / 4 > this.maxCol ? this.maxCol : this.player.centerX / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX - 8) / 4 < 0 ? 0 : (this.player.centerX - 8) / 4] != 1 && this.map.occupiedGrid[row][(this.player.centerX + 8) / 4 > this.maxCol ? this.maxCol : (this.player.centerX + 8) / 4] != 1 && this.player.posY > 10) {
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
                    this.player.state = 0;
                    this.player.frame = 0;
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
                                    this.player.attackLeft();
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
                                this.player.lungeRight();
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
                    this.player.state = 0;
                    this.player.frame = 0;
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
                                    this.player.attackRight();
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
                                    this.player.lungeLeft();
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
                    this.player.state = 0;
                    this.player.frame = 0;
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
        Object object = null;
        for (int i = 0; i < this.inventory.items.size(); ++i) {
            CarItem carItem = (CarItem)this.inventory.items.elementAt(i);
            if (i == this.menu.selectedIndex) {
                if (carItem.category != 1) {
                    this.menu.promptText = "\u6b64\u7269\u54c1\u4e0d\u80fd\u5347\u7ea7!";
                    this.menu.showMessage = true;
                } else if (carItem.level > 5) {
                    this.menu.promptText = "\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7!";
                    this.menu.showMessage = true;
                } else {
                    // On success, pendingType is taken from coins, and pendingCount is taken from
                    // every entry whose name equals pendingName, not only the first.
                    if (this.inventory.tryMineOre(carItem, this.player)) {
                        ++carItem.level;
                        this.player.coins -= this.inventory.pendingType;
                        Object object2 = null;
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
                        this.clearSelections();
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
    private void consumeItem(int amount) {
        Object object = null;
        int i = 0;
        if (this.inventory.items.size() > 0) {
            while (i < this.inventory.items.size()) {
                CarItem carItem = (CarItem)this.inventory.items.elementAt(i);
                if (i == this.menu.sellCursor) {
                    carItem.count -= amount;
                    this.player.coins += carItem.value * amount;
                    // An emptied entry is removed from the list, and the cursor steps back one to
                    // follow the shorter list.
                    if (carItem.count <= 0) {
                        --this.menu.sellCursor;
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
     * sellCursor must be a valid index. An empty list is left alone.
     */
    private void removeSelectedItem() {
        if (this.inventory.items.size() > 0) {
            this.player.coins += ((CarItem)this.inventory.items.elementAt(this.menu.sellCursor)).value;
            this.inventory.items.removeElementAt(this.menu.sellCursor);
        }
    }

}
