package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The farm: 82 x 60 tiles of 16 pixels, 1312 x 960 pixels, indexed [row][column].
 * tiles holds the ground: 5 field soil, 6 tilled, 7 sown, 8 grass (columns below 28), 9 grass
 * (column 28 on), 10 rock, 11 water, 12 mine mouth, 29 rose. A tile value is also its cell in
 * the tile sheet, 16 cells of 16 x 16 per row. blocked holds 0 free, 1 blocked, 2 shop door,
 * 3 house door, 4 mine entrance.
 */
public final class TileMap {
    public static boolean cameraLocked = false;
    public static boolean moving = false;
    public static boolean built = false;
    public static boolean locked = false;
    public static boolean pendingMove = false;
    public static boolean upToDate = false;
    public static boolean shown = false;
    public static boolean dirty = false;

    public int[][] tiles = new int[60][82];
    public int[][] blocked = new int[60][82];
    public int cameraX = 0;
    public int cameraY = 0;
    // 0 up, 1 down, 2 left, 3 right (the last step of the player)
    public int pendingDir = 0;
    public boolean moved = false;
    public boolean needsRedraw = false;
    public boolean refresh = false;
    public boolean redraw = false;
    public boolean loaded = false;
    /**
     * true: the camera follows the player; false: it follows the walker (the fishing float).
     */
    public boolean followPlayer = true;

    /**
     * Ground areas as {first row, first column, last row, last column, tile}, inclusive, laid in
     * order over grass.
     */
    private static final int[][] groundAreas = {
            {6, 36, 15, 72, 11},   // pond: holds every fish start (Enemy) and the float area (Walker)
            {43, 31, 58, 55, 5},   // crop field south of the house (pickUpInFront: rows 43-59, columns 31-55)
            {1, 1, 12, 9, 10},     // mine hill in the north-west corner
            {12, 2, 12, 3, 12}};   // mine mouth

    /**
     * Blocked cells as {first row, first column, last row, last column, value}, inclusive, applied
     * in order. Buildings, fences, shrubs and tree trunks follow the scene list of MainCanvas.
     */
    private static final int[][] blockAreas = {
            {0, 0, 0, 81, 1}, {59, 0, 59, 81, 1}, {0, 0, 59, 0, 1}, {0, 80, 59, 81, 1}, // edges
            {6, 36, 15, 72, 1},    // pond
            {1, 1, 12, 9, 1},      // mine hill
            {12, 2, 12, 3, 4},     // mine entrance; the way out puts the player at (24, 204)
            {34, 46, 38, 51, 1},   // house at (734, 524)
            {38, 49, 38, 50, 3},   // house door; the way out puts the player at (800, 600)
            {44, 2, 48, 13, 1},    // shop at (32, 651)
            {48, 7, 48, 8, 2},     // shop door; the way out puts the player at (112, 780)
            {26, 42, 29, 49, 1},   // building at (662, 324)
            {33, 32, 33, 35, 1}, {41, 33, 41, 40, 1}, // fences
            {34, 41, 34, 41, 1}, {37, 41, 37, 41, 1}, {39, 41, 39, 41, 1}, {41, 41, 41, 41, 1}, // shrubs
            {26, 36, 26, 36, 1}, {34, 59, 34, 59, 1}, {31, 61, 31, 61, 1}, {34, 61, 34, 61, 1},
            {42, 58, 42, 58, 1}, {40, 61, 40, 61, 1}, {43, 61, 43, 61, 1}, {49, 58, 49, 58, 1},
            {54, 65, 54, 65, 1}, {35, 44, 35, 44, 1}, {39, 55, 39, 55, 1},
            {7, 75, 7, 76, 1}, {14, 75, 14, 76, 1}, {19, 78, 19, 79, 1}, {24, 79, 24, 80, 1}, // trees
            {29, 79, 29, 80, 1}, {34, 79, 34, 80, 1}, {39, 79, 39, 80, 1}, {53, 79, 53, 80, 1},
            {26, 62, 27, 63, 1}, {28, 62, 28, 63, 1}, {42, 64, 42, 65, 1}, {50, 63, 50, 64, 1},
            {58, 64, 58, 65, 1}, {58, 71, 58, 72, 1}, {29, 52, 29, 53, 1}, {29, 38, 29, 39, 1},
            {25, 12, 25, 13, 1}, {24, 28, 24, 29, 1}, {30, 12, 30, 13, 1}, {33, 24, 33, 25, 1},
            {43, 14, 43, 15, 1}, {39, 27, 39, 28, 1}, {55, 5, 55, 6, 1}, {56, 19, 56, 20, 1},
            {4, 28, 4, 29, 1}, {3, 46, 3, 47, 1}, {12, 24, 12, 25, 1}, {16, 33, 16, 34, 1}};

    public TileMap() {
        fill(tiles, 0, 0, 59, 27, 8);
        fill(tiles, 0, 28, 59, 81, 9);
        for (int i = 0; i < groundAreas.length; i++) {
            fill(tiles, groundAreas[i][0], groundAreas[i][1], groundAreas[i][2], groundAreas[i][3], groundAreas[i][4]);
        }
        for (int i = 0; i < blockAreas.length; i++) {
            fill(blocked, blockAreas[i][0], blockAreas[i][1], blockAreas[i][2], blockAreas[i][3], blockAreas[i][4]);
        }
    }

    private static void fill(int[][] grid, int firstRow, int firstCol, int lastRow, int lastCol, int value) {
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                grid[row][col] = value;
            }
        }
    }

    /**
     * Keeps the camera inside the map, then draws the visible tiles (16 x 21 on a 240 x 320
     * screen) from the tile sheet at the camera offset.
     */
    public final void draw(Graphics g, Player2 p) {
        if (cameraX > 1312 - ScreenConfig.screenWidth) {
            cameraX = 1312 - ScreenConfig.screenWidth;
        }
        if (cameraY > 960 - ScreenConfig.screenHeight) {
            cameraY = 960 - ScreenConfig.screenHeight;
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        int lastCol = (cameraX + ScreenConfig.screenWidth - 1) / 16;
        int lastRow = (cameraY + ScreenConfig.screenHeight - 1) / 16;
        if (lastCol > 81) {
            lastCol = 81;
        }
        if (lastRow > 59) {
            lastRow = 59;
        }
        for (int row = cameraY / 16; row <= lastRow; row++) {
            for (int col = cameraX / 16; col <= lastCol; col++) {
                int tile = tiles[row][col];
                g.drawRegion(MainCanvas.tilesImage, tile % 16 * 16, tile / 16 * 16, 16, 16, 0,
                        col * 16 - cameraX, row * 16 - cameraY, 0);
            }
        }
    }
}
