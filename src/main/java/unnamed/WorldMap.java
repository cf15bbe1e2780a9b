/*
 * Keeps the underground map: the level number, a random 8x8 or 16x16 grid of tile codes, the
 * camera, and the text and button overlays. resetMap() returns to level 1, and nextLevel() moves
 * up one level. Both rebuild gridSmall, except that nextLevel() rebuilds gridLarge on each level
 * divisible by 5 and clears cached. render() clamps the camera, works out the visible cell range
 * and draws into MainCanvas.screenGraphics. It does a full redraw when not cached, or on the large
 * map a strip of rows or columns after the camera moves, then copies MainCanvas.screenImage to the
 * target. render() draws nothing until loadImages() has set loaded.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图和其他界面信息
 */
public final class WorldMap {
    // 地下的层数
    public int level = 1;
    // 实际绘图的地图区域 单位像素
    public int mapWidth = 128;
    public int mapHeight = 128;

    // 地图上的网格大小 single size 16
    public int rowCount = 8;
    /**
     * rowCount and colCount equal mapHeight and mapWidth divided by 16: 8 on ordinary levels and
     * 16 on every fifth level.
     */
    public int colCount = 8;

    // 屏幕相机
    public int cameraX = 0;
    public int cameraY = 0;

    // 区域 绘制 部分
    public int firstCol;
    /**
     * render() rebuilds firstCol to lastRow on each call as a half-open cell range, with the first
     * value inclusive and the last exclusive, clamped to 0–16.
     */
    public int firstRow;
    public int lastCol;
    public int lastRow;
    public boolean loaded = false;
    /**
     * dirty is true when render() found cached false or saw the camera move since its previous
     * call. nextLevel() clears cached to force a full redraw.
     */
    public boolean dirty = false;
    public boolean cached = false;
    // 0 - 上 1 - 下 2 - 左 3 - 右
    public int scrollDir = 0;

    // map图片
    public Image tileSheet = null;
    public Image holeTile = null;
    // 选项指针 图片
    public Image panelSprite = null;
    // 闪烁周期
    public byte blinkPeriod = 4;
    // -> 小于周期
    public byte blinkCounter = 0;
    // 闪烁开关
    public boolean blinkOn = true;
    // 按钮选框是否显示
    public boolean showPanel = false;
    public boolean showText = false;
    /**
     * 0 highlights the left button and 1 the right one. Any other value highlights neither.
     */
    public int panelChoice = 0;

    /**
     * These are shared by drawPanel(), which sets 58x29 for two 29-pixel buttons, and drawText(),
     * which overwrites them with the text box size when showText is set.
     */
    public int panelWidth = 0;
    public int panelHeight = 0;
    /**
     * This is read once when the map is created and never recomputed here.
     */
    public int fontHeight = ScreenConfig.font.getHeight();
    public int textWidth = 0;
    public String text = "";

    /// tile 种类 16 * 16
    /// 方便快速索引判断
    /// floor 0
    /// obstacle 1
    /// nearby 2
    /// null 3
    /// hole 4
    // 小地图
    public int[][] gridSmall = {new int[8],
            new int[8],
            new int[8],
            new int[8],
            new int[8],
            new int[8],
            new int[8],
            new int[8]};
    // 大地图
    public int[][] gridLarge = {new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16],
            new int[16]};
    /**
     * The camera position from the previous render(). render() detects movement by comparing it
     * with cameraX and cameraY.
     */
    private int lastCameraX = 0;
    private int lastCameraY = 0;

    public WorldMap() {
        String[] options = {"进入下一层", "回到地面", "返回"};
    }

    public final void loadImages() {
        try {
            tileSheet = Image.createImage("/game/res/tiles/building.png");
            holeTile = Image.createImage("/game/res/tiles/h.png");

        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is set after the try block, so it becomes true even if an IOException was caught.
        loaded = true;
    }

    public final void unloadImages() {
        tileSheet = null;
        holeTile = null;
        panelSprite = null;
        loaded = false;
    }

    // 回到第一层
    public final void resetMap() {
        /// 先清空数据
        level = 1;
        mapWidth = 128;
        mapHeight = 128;
        rowCount = 8;
        colCount = 8;
        // All 64 cells are cleared to floor (0) first, because the previous level's codes stay in
        // the array.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                gridSmall[i][j] = 0;
            }
        }
        // Eight random picks set obstacles (1), with the first index as the row. Picks can repeat,
        // so a level gets between one and eight obstacles.
        for (int j = 0; j < 8; j++) {
            int rx = MainCanvas.nextRandom(8);
            int ry = MainCanvas.nextRandom(8);
            gridSmall[rx][ry] = 1;
        }

        // Then eight picks mark code 3 on any picked cell that is not an obstacle. A repeated or
        // blocked pick adds nothing, and no cell is kept clear for the player here.
        for (int i = 0; i < 8; i++) {
            int rx = MainCanvas.nextRandom(8);
            int ry = MainCanvas.nextRandom(8);
            if (gridSmall[rx][ry] != 1) {
                gridSmall[rx][ry] = 3;
            }
        }
    }

    // 每第5层是大地图
    public final void nextLevel(int playerX, int playerY) {
        /// 不在主角所在的行列上生成障碍
        level++;
        // level is raised first, so the new level decides the map size. For example, going from 4
        // to 5 builds the 16x16 map, and going from 5 to 6 builds the 8x8 one.
        switch (level % 5) {
            case 0:
                /// 256 256 地图
                mapWidth = 256;
                mapHeight = 256;
                rowCount = 16;
                colCount = 16;
                for (int i = 0; i < 16; i++) {
                    for (int j = 0; j < 16; j++) {
                        gridLarge[i][j] = 0;
                    }
                }
                // 32 picks place obstacles on the 16x16 grid, so at most 32 of its 256 cells
                // become 1.
                for (int i = 0; i < 32; i++) {
                    int rx = MainCanvas.nextRandom(16);
                    int ry = MainCanvas.nextRandom(16);
                    // rx is the row and ry the column. A cell is set only when rx differs from
                    // playerY/16 and ry from playerX/16, so the player's row and column stay free.
                    // For example, a player at (40, 70) excludes 4 for rx and 2 for ry.
                    if ((playerY / 16 != rx) && (playerX / 16 != ry)) {
                        /// 随机生成障碍
                        gridLarge[rx][ry] = 1;
                    }
                }

                // Code 3 never replaces an obstacle, but it can land on the player's row or
                // column.
                for (int i = 0; i < 32; i++) {
                    int rx = MainCanvas.nextRandom(16);
                    int ry = MainCanvas.nextRandom(16);
                    if (gridLarge[rx][ry] != 1) {
                        gridLarge[rx][ry] = 3;
                    }
                }
                // Clearing cached makes the next render() redraw the whole visible area instead of
                // patching a strip.
                cached = false;
                return;
            default:
                /// 128 128 地图
                mapWidth = 128;
                mapHeight = 128;
                rowCount = 8;
                colCount = 8;
                for (int i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        gridSmall[i][j] = 0;
                    }
                }
                for (int j = 0; j < 8; j++) {
                    int rx = MainCanvas.nextRandom(8);
                    int ry = MainCanvas.nextRandom(8);

                    // On levels 6, 11, 16 and so on, the previous level was the 256-pixel map.
                    // The caller has already halved a coordinate over 90 from it, so the position
                    // is on the 128-pixel map and divides by 16 here too; for example, x 200
                    // becomes 100, which gives 6.
                    if ((level % 5 == 1) && (level != 1)) {
                        if ((playerY / 16 != rx) && (playerX / 16 != ry)) {
                            gridSmall[rx][ry] = 1;
                        }
                    } else {
                        if ((playerY / 16 != rx) && (playerX / 16 != ry)) {
                            gridSmall[rx][ry] = 1;
                        }
                    }
                }

                for (int i = 0; i < 8; i++) {
                    int rx = MainCanvas.nextRandom(8);
                    int ry = MainCanvas.nextRandom(8);
                    if (gridSmall[rx][ry] != 1) {
                        gridSmall[rx][ry] = 3;
                    }
                }
                // As on the large map, this forces the next render() to redraw all 64 cells.
                cached = false;
        }
    }

    // 绘制 地表
    public final void render(Graphics graphics) {
        // - 逻辑处理 -
        // 修正绘制起点
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        // This upper clamp runs after the clamp to 0, so it wins if the map is smaller than the
        // screen. For example, mapWidth 256 with a 128-pixel-wide screen caps cameraX at 128.
        if (cameraX >= mapWidth - ScreenConfig.screenWidth) {
            cameraX = mapWidth - ScreenConfig.screenWidth;
        }
        if (cameraY >= mapHeight - ScreenConfig.screenHeight) {
            cameraY = mapHeight - ScreenConfig.screenHeight;
        }

        // dirty draw
        if (!cached || cameraX != lastCameraX || cameraY != lastCameraY) {
            dirty = true;
        } else {
            dirty = false;
        }

        // 更新相机记录
        lastCameraX = cameraX;
        lastCameraY = cameraY;

        // 计算要绘制的区域
        firstCol = (cameraX / 16) - 1;
        // The ranges reach one cell past each screen edge. For example, cameraX 40 on a 128-pixel
        // screen gives firstCol 1 and lastCol 2 + 8 + 1 = 11, so columns 1–10 are drawn.
        firstRow = (cameraY / 16) - 1;
        // 本次是左上角起点绘制
        lastCol = (cameraX / 16) + (ScreenConfig.screenWidth / 16) + 1;
        lastRow = (cameraY / 16) + (ScreenConfig.screenHeight / 16) + 1;
        if (firstCol < 0) {
            firstCol = 0;
        }
        if (firstRow < 0) {
            firstRow = 0;
        }
        // The ranges are clamped to 16, the large grid's size. On the 8x8 map the full redraw
        // ignores this range and loops over all 8 rows and columns.
        if (lastCol > 16) {
            lastCol = 16;
        }
        if (lastRow > 16) {
            lastRow = 16;
        }

        // - 绘图部分 -
        if (loaded) {
            // 绘制全地图
            if (!cached) {
                // Only levels where level % 5 == 0 use gridLarge. Every other level draws
                // gridSmall, which has 8 rows and 8 columns.
                switch (level % 5) {
                    case 0:
                        // On the large map only the visible range is drawn. Each cell first gets
                        // the floor tile and then an overlay for code 2, 1 or 4. Codes 0 and 3
                        // show the floor only.
                        for (int i = firstRow; i < lastRow; i++) {
                            for (int j = firstCol; j < lastCol; j++) {
                                MainCanvas.screenGraphics.drawRegion(tileSheet, 320, 230, 16, 16, 0,
                                        (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                if (gridLarge[i][j] == 2) {
                                    MainCanvas.screenGraphics.drawRegion(tileSheet, 304, 230, 16, 16, 0,
                                            (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                } else if (gridLarge[i][j] == 1) {
                                    MainCanvas.screenGraphics.drawRegion(tileSheet, 336, 230, 16, 16, 0,
                                            (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                } else if ((gridLarge[i][j] != 3)) {
                                    if (gridLarge[i][j] == 4) {
                                        MainCanvas.screenGraphics.drawImage(holeTile, (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        // The small map is drawn in full, all 64 cells, whatever the visible range
                        // is.
                        for (int i = 0; i < 8; i++) {
                            for (int j = 0; j < 8; j++) {
                                MainCanvas.screenGraphics.drawRegion(tileSheet, 320, 230, 16, 16, 0,
                                        (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                if (gridSmall[i][j] == 2) {
                                    MainCanvas.screenGraphics.drawRegion(tileSheet, 304, 230, 16, 16, 0,
                                            (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                } else if (gridSmall[i][j] == 1) {
                                    MainCanvas.screenGraphics.drawRegion(tileSheet, 336, 230, 16, 16, 0,
                                            (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                } else if ((gridSmall[i][j] != 3)) {
                                    if (gridSmall[i][j] == 4) {
                                        MainCanvas.screenGraphics.drawImage(holeTile, (j * 16) - cameraX, (i * 16) - cameraY, 0);
                                    }
                                }
                            }
                        }
                        break;
                }
                graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
                // From now on, calls take the patch path or the plain-copy path below until
                // nextLevel() clears cached.
                cached = true;
                return;
            }

            // 只绘制出现的区域
            if (dirty) {
                // Only the large map is patched on movement. On the small map, a moved camera just
                // re-shows MainCanvas.screenImage.
                if (level % 5 == 0) {
                    // 先对基础绘制的干净体进行保存
                    MainCanvas.bufferGraphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
                    // scrollDir picks the edge to patch. MainCanvas.drawImageClipped first draws
                    // part of MainCanvas.frameImage onto screenGraphics, with arguments that
                    // differ per direction. Then drawTileRange redraws only the cells along the
                    // edge that came into view.
                    switch (scrollDir) {
                        case 0:
                            // Up: rows from firstRow up to cameraY/16 + 1, exclusive. For example,
                            // cameraY 40 gives rows 1 and 2.
                            lastRow = (cameraY / 16) + 1;
                            if (lastRow > 16) {
                                lastRow = 16;
                            }
                            MainCanvas.drawImageClipped(MainCanvas.screenGraphics, MainCanvas.frameImage, 0, 0, 128, 124, 0, 4);
                            drawTileRange(firstCol, firstRow, lastCol, lastRow);
                            graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
                            break;
                        case 1:
                            // Down: the two rows ending at the bottom edge's row. For example,
                            // cameraY 40 with a 128-pixel screen gives 168/16 + 1 = 11, so rows 9
                            // and 10.
                            lastRow = ((cameraY + ScreenConfig.screenHeight) / 16) + 1;
                            if (lastRow > 16) {
                                lastRow = 16;
                            }
                            MainCanvas.drawImageClipped(MainCanvas.screenGraphics, MainCanvas.frameImage, 0, 4, 128, 124, 0, 0);
                            drawTileRange(firstCol, lastRow - 2, lastCol, lastRow);
                            graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
                            break;
                        case 2:
                            // Left: three columns starting at firstCol. For example, cameraX 40
                            // gives columns 1 to 3.
                            lastCol = (cameraX / 16) + 2;
                            if (lastCol > 16) {
                                lastCol = 16;
                            }
                            MainCanvas.drawImageClipped(MainCanvas.screenGraphics, MainCanvas.frameImage, 0, 0, 124, 128, 4, 0);
                            drawTileRange(firstCol, firstRow, lastCol, lastRow);
                            graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
                            break;
                        case 3:
                            // Right: three columns around the right edge. For example, cameraX 40
                            // with a 128-pixel screen gives firstCol 9 and lastCol 12, so columns
                            // 9–11.
                            firstCol = ((cameraX + ScreenConfig.screenWidth) / 16) - 1;
                            lastCol = ((cameraX + ScreenConfig.screenWidth) / 16) + 2;
                            if (firstCol > 16) {
                                firstCol = 16;
                            }
                            if (lastCol > 16) {
                                lastCol = 16;
                            }

                            MainCanvas.drawImageClipped(MainCanvas.screenGraphics, MainCanvas.frameImage, 4, 0, 124, 128, 0, 0);
                            drawTileRange(firstCol, firstRow, lastCol, lastRow);
                            graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
                            break;
                    }
                }
                dirty = false;
                // 绘制
                graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
                return;
            }
            // With a cached frame and a camera that has not moved, the stored screenImage is shown
            // as it is.
            graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
        }
    }

    /**
     * Redraws rows startRow up to endRow and columns startCol up to endCol, with both ends
     * exclusive, in the same floor-then-overlay order as the full redraw. The bounds must fit the
     * current grid, 8 on ordinary levels and 16 on every fifth level, or the array access throws.
     */
    private void drawTileRange(int startCol, int startRow, int endCol, int endRow) {
        if (level % 5 != 0) {
            for (int i = startRow; i < endRow; i++) {
                for (int j = startCol; j < endCol; j++) {
                    MainCanvas.screenGraphics.drawRegion(tileSheet, 320, 230, 16, 16, 0,
                            (j * 16) - cameraX, (i * 16) - cameraY, 0);
                    if (gridSmall[i][j] == 2) {
                        MainCanvas.screenGraphics.drawRegion(tileSheet, 304, 230, 16, 16, 0,
                                (j * 16) - cameraX, (i * 16) - cameraY, 0);
                    } else if (gridSmall[i][j] == 1) {
                        MainCanvas.screenGraphics.drawRegion(tileSheet, 336, 230, 16, 16, 0,
                                (j * 16) - cameraX, (i * 16) - cameraY, 0);
                    } else if ((gridSmall[i][j] != 3)) {
                        if (gridSmall[i][j] == 4) {
                            MainCanvas.screenGraphics.drawImage(holeTile, (j * 16) - cameraX, (i * 16) - cameraY, 0);
                        }
                    }
                }
            }
            return;
        }
        // 大地图
        for (int i = startRow; i < endRow; i++) {
            for (int j = startCol; j < endCol; j++) {
                MainCanvas.screenGraphics.drawRegion(tileSheet, 320, 230, 16, 16, 0,
                        (j * 16) - cameraX, (i * 16) - cameraY, 0);
                if (gridLarge[i][j] == 2) {
                    MainCanvas.screenGraphics.drawRegion(tileSheet, 304, 230, 16, 16, 0,
                            (j * 16) - cameraX, (i * 16) - cameraY, 0);
                } else if (gridLarge[i][j] == 1) {
                    MainCanvas.screenGraphics.drawRegion(tileSheet, 336, 230, 16, 16, 0,
                            (j * 16) - cameraX, (i * 16) - cameraY, 0);
                } else if ((gridLarge[i][j] != 3)) {
                    if (gridLarge[i][j] == 4) {
                        MainCanvas.screenGraphics.drawImage(holeTile, (j * 16) - cameraX, (i * 16) - cameraY, 0);
                    }
                }
            }
        }
    }

    /**
     * 绘制 RPG 风格的选项按钮
     */
    private void drawPanel(Graphics graphics) {
        // The width holds two 29-pixel buttons. The pair is centred on the screen, with the right
        // button starting 29 pixels after the left.
        panelWidth = 58;
        panelHeight = 29;
        if (showPanel) {
            graphics.drawRegion(panelSprite, 0, 0, 29, 29, 0,
                    (ScreenConfig.screenWidth / 2) - (panelWidth / 2),
                    (ScreenConfig.screenHeight / 2) - (panelHeight / 2), 0);
            graphics.drawRegion(panelSprite, 0, 0, 29, 29, 0,
                    ((ScreenConfig.screenWidth / 2) - (panelWidth / 2)) + 29,
                    (ScreenConfig.screenHeight / 2) - (panelHeight / 2), 0);
            // blinkOn is flipped by toggleBlink(), which makes the highlight over the chosen
            // button flash.
            if (blinkOn) {
                switch (panelChoice) {
                    case 0:
                        graphics.drawRegion(panelSprite, 29, 0, 29, 29, 0,
                                (ScreenConfig.screenWidth / 2) - (panelWidth / 2),
                                (ScreenConfig.screenHeight / 2) - (panelHeight / 2), 0);
                        break;
                    case 1:
                        graphics.drawRegion(panelSprite, 29, 0, 29, 29, 0,
                                ((ScreenConfig.screenWidth / 2) - (panelWidth / 2)) + 29,
                                (ScreenConfig.screenHeight / 2) - (panelHeight / 2), 0);
                        break;
                }
            }
            // Each icon sits inside its button. 29/2 is 14 in integer maths, so the 17-pixel icon
            // starts 6 pixels in. The 15-pixel icon starts 7 pixels into the right button, which
            // is 36 pixels from the pair's left edge.
            graphics.drawRegion(panelSprite, 58, 0, 17, 14, 0,
                    ((ScreenConfig.screenWidth / 2) - (panelWidth / 2)) + (29 / 2) - 8,
                    ((ScreenConfig.screenHeight / 2) - (panelHeight / 2)) + 7, 0);
            graphics.drawRegion(panelSprite, 58, 14, 15, 13, 0,
                    ((ScreenConfig.screenWidth / 2) - (panelWidth / 2)) + (29 / 2) - 7 + 29,
                    ((ScreenConfig.screenHeight / 2) - (panelHeight / 2)) + 8, 0);
        }
    }

    // 绘制角色前方格子的边框
    public final void drawCursor(Graphics graphics, Player2 player) {
        // Draws only while MainCanvas.hintsEnabled is true.
        if (!MainCanvas.hintsEnabled) {
            return;
        }
        // 在角色前方一块区格上
        // 四个方向
        graphics.setColor(255, 255, 255);
        // Each case finds a point one step ahead of the player and snaps it to its cell with (v /
        // 16) * 16; for example, 37 becomes 32. Facing 0 looks 20 pixels above labelY and facing 1
        // looks 12 below it. Facings 2 and 3 look past centerX by about the player's width, to the
        // left or to the right.
        switch (player.facing) {
            case 0:
                // pos / 16 * 16 求出这个点所在的格 再根据上下左右移动16个像素单位
                graphics.drawRect((((player.centerX) / 16) * 16) - cameraX, (((player.labelY - 20) / 16) * 16) - cameraY, 16, 16);
                break;
            case 1:
                graphics.drawRect((((player.centerX) / 16) * 16) - cameraX, (((player.labelY + 12) / 16) * 16) - cameraY, 16, 16);
                break;
            case 2:
                graphics.drawRect(((((player.centerX - player.width) + 4) / 16) * 16) - cameraX, (((player.labelY + 4) / 16) * 16) - cameraY, 16, 16);
                break;
            case 3:
                graphics.drawRect((((player.centerX + player.width) / 16) * 16) - cameraX, (((player.labelY + 4) / 16) * 16) - cameraY, 16, 16);
                break;
        }
    }

    public final void drawText(Graphics graphics) {
        graphics.setFont(ScreenConfig.font);
        if (showPanel) {
            drawPanel(graphics);
        }
        // 提示文字
        if (showText) {
            // The box is 10 pixels wider and 8 pixels taller than the text, and it is centred. For
            // example, text 60 pixels wide with a 12-pixel font gives a 70x20 box.
            textWidth = ScreenConfig.font.stringWidth(text);
            panelHeight = fontHeight + 8;
            panelWidth = textWidth + 10;
            /// 绘制提示框
            graphics.setColor(18, 88, 160);
            // There are three fills, each inset one more pixel than the last. They leave a
            // one-pixel dark blue rim, a one-pixel light blue rim and a white inside.
            graphics.fillRect((ScreenConfig.screenWidth / 2) - (panelWidth / 2),
                    (ScreenConfig.screenHeight / 2) - (panelHeight / 2), panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect((ScreenConfig.screenWidth / 2) - (panelWidth / 2) + 1,
                    (ScreenConfig.screenHeight / 2) - (panelHeight / 2) + 1, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect((ScreenConfig.screenWidth / 2) - (panelWidth / 2) + 2,
                    (ScreenConfig.screenHeight / 2) - (panelHeight / 2) + 2, panelWidth - 4, panelHeight - 4);
            graphics.setColor(0, 0, 0);
            graphics.drawString(text, (ScreenConfig.screenWidth / 2) - (textWidth / 2),
                    (ScreenConfig.screenHeight / 2) - (fontHeight / 2), 0);
        }
    }

    public final void toggleBlink() {
        // Counts up to blinkPeriod, then flips blinkOn and starts again from 0. With the period of
        // 4, blinkOn changes on every fourth call.
        if (blinkCounter != blinkPeriod) {
            blinkCounter = (byte) (blinkCounter + 1);
        }
        if (blinkCounter == blinkPeriod) {
            if (blinkOn) {
                blinkOn = false;
            } else {
                blinkOn = true;
            }
            blinkCounter = 0;
        }
    }
}
