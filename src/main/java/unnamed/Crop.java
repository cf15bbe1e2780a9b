/*
 * A crop object, built from a seed number 11–21. The constructor turns that number into one of
 * eleven crop types, a name, an item kind 11 higher, and the day count for each stage taken from
 * stageDays. Each grow() call moves a short frame countdown along while phase is 1. When the
 * countdown ends, the crop is hidden, phase becomes 2, one day comes off daysLeft, and stage rises
 * once the days run out. draw() takes the 16x16 cell for cropType and stage from sprites, adds an
 * underlay in phase 2 and adds smoke late in phase 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Crop extends Sprite {
    // 作物阶段
    public byte stage = 0;
    /**
     * Only the values 1 and 2 are tested. grow() counts frames in phase 1 and sets phase to 2 when
     * the count ends, and draw() reads both values.
     */
    public byte phase = 0;
    // 需经过多少天才能到下一阶段
    public byte daysLeft = 1;
    // 生长计时
    public byte dryDays = 0;
    // 作物类型
    public int cropType = 0;
    // 生长累计
    public int accumulator = 0;
    // 生长动画帧
    public byte frameCount = 0;
    // 作物是否可见
    public boolean visible = true;
    // 相邻的作物
    public Crop prevCrop = null;
    public Crop nextCrop = null;
    public static int witheredCount = 0;
    /**
     * For seeds 11–21 this becomes the seed number plus 11, so seed 16 gives 27. Any other number
     * is kept as it was passed.
     */
    public int kind;
    public int category;

    // 作物成长所需天数
    private static final byte[] stageDays;

    public static final int[] prices = {30, 20, 120, 70, 100, 110, 2000, 700, 250, 300, 250};
    // 精灵图中的位置 [作物类型][阶段]{x, y}
    public static final byte[][][] sprites = {{{96, 64}, {48, 48}, {64, 48}, {80, 48}},
            {{96, 64}, {16, 0}, {16, 0}, {32, 0}},
            {{96, 64}, {0, 16}, {16, 16}, {32, 16}},
            {{96, 64}, {0, 32}, {16, 32}, {32, 32}},
            {{96, 64}, {0, 48}, {16, 48}, {32, 48}},
            {{96, 64}, {0, 64}, {16, 64}, {32, 64}},
            {{96, 64}, {48, 64}, {64, 64}, {96, 0}},
            {{96, 64}, {48, 32}, {64, 32}, {80, 32}},
            {{96, 64}, {48, 64}, {64, 64}, {80, 64}},
            {{96, 64}, {48, 16}, {64, 16}, {96, 48}},
            {{96, 64}, {32, 0}, {96, 16}, {96, 32}}};

    static {
        // 0 白菜 1 小麦 2 茄瓜 3 土豆 4 辣椒 5 番茄 6 西瓜 7 草莓 8 黄瓜 9 洋葱 10 玉米
        stageDays = new byte[]{1, 1, 2, 2, 3, 3, 4, 2, 3, 4, 4};
    }

    /**
     * 根据种子编号创建作物
     *
     * @param type 11 - 21
     */
    public Crop(int type) {
        kind = type;
        category = 6;
        // Each case maps seed n to cropType n-11 and kind n+11. For example, 17 gives cropType 6
        // and kind 28.
        switch (type) {
            case 11:
                cropType = 0;
                name = "白菜";
                kind = 22;
                break;
            case 12:
                cropType = 1;
                name = "小麦";
                kind = 23;
                break;
            case 13:
                cropType = 2;
                name = "茄瓜";
                kind = 24;
                break;
            case 14:
                cropType = 3;
                name = "土豆";
                kind = 25;
                break;
            case 15:
                cropType = 4;
                name = "辣椒";
                kind = 26;
                break;
            case 16:
                cropType = 5;
                name = "番茄";
                kind = 27;
                break;
            case 17:
                cropType = 6;
                name = "西瓜";
                kind = 28;
                break;
            case 18:
                cropType = 7;
                name = "草莓";
                kind = 29;
                break;
            case 19:
                cropType = 8;
                name = "黄瓜";
                kind = 30;
                break;
            case 20:
                cropType = 9;
                name = "洋葱";
                kind = 31;
                break;
            case 21:
                cropType = 10;
                name = "玉米";
                kind = 32;
                break;
        }

        // A seed outside 11–21 matches no case, so cropType stays 0 and the day count of entry 0
        // is used.
        daysLeft = stageDays[cropType];
    }

    /**
     * 生长作物绘图
     */
    public final void draw(Graphics graphics, int screenX, int screenY) {
        if (cropType == 20) {
            graphics.drawRegion(MainCanvas.tilesImage, 80, 112, 16, 16, 0,
                    posX - screenX, posY - screenY,
                    0);
            return;
        }
        // 核心绘制作物生长阶段
        if (phase == 2 && frameCount == 0) {
            // Phase 2 with frameCount 0 is the state grow() leaves behind. This underlay is drawn
            // before the crop sprite so that the crop covers it.
            graphics.drawRegion(MainCanvas.tilesImage, 64, 112, 16, 16, 0,
                    posX - screenX, posY - screenY,
                    0);
        }
        graphics.drawRegion(MainCanvas.vImage, sprites[cropType][stage][0],
                sprites[cropType][stage][1], 16, 16, 0,
                posX - screenX, posY - screenY, 0);

        if (phase != 1 || frameCount <= 8) return;
        graphics.drawImage(MainCanvas.plantSmokeImage, posX - screenX - 7, posY - screenY - 15, 0);
    }

    // 生长发育
    public final void grow() {
        // Trace from frameCount 0 in phase 1. Calls 1–8 raise it to 8 and return. Call 9 takes it
        // to 10 and call 10 takes it to 12. Call 11 takes it to 13, which fails the < 12 test and
        // ends the cycle.
        if (phase == 1) frameCount++;
        if ((phase != 1) || (frameCount <= 8)) return;
        if (frameCount < 12) {
            frameCount++;
        } else {
            visible = false;
            phase = 2;
            frameCount = 0;
            daysLeft--;
            dryDays = 0;
            // Example: a tomato (cropType 5, 3 days) needs three completed cycles at one stage
            // before stage rises and daysLeft is reloaded to 3. Stage stops at 3, the last of the
            // four cells in each sprites row.
            if (cropType != 20 && daysLeft < 1 && stage < 3) {
                stage++;
                daysLeft = stageDays[cropType];
            }
        }
    }

    public final void updateBounds() {
    }
}
