/*
 * A structure drawn as one of three fixed image regions chosen by variant. Two regions come from
 * MainCanvas.tilesImage and one from MainCanvas.buildingImage. updateBounds() sets width and
 * height to the same region sizes, so its switch must match the one in draw().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/// 建筑
public final class Structure extends Sprite {
    public final void draw(Graphics graphics, int screenX, int screenY) {
        // 根据不同的 形象 和位置来绘制
        switch (variant) {
            case 1:
                graphics.drawRegion(MainCanvas.tilesImage, 96, 80, 16, 28, 0,
                        posX - screenX, posY - screenY, 0);
                break;
            case 2:
                graphics.drawRegion(MainCanvas.tilesImage, 112, 80, 26, 33, 0,
                        posX - screenX, posY - screenY, 0);
                break;
            case 3:
                graphics.drawRegion(MainCanvas.buildingImage, 216, 0, 135, 144, 0,
                        posX - screenX, posY - screenY, 0);
                break;
        }
    }

    public final void updateBounds() {
        // width height
        switch (variant) {
            case 1:
                // 16 28
                width = 16;
                height = 28;
                break;
            case 2:
                // 26 33
                width = 26;
                height = 33;
                break;
            case 3:
                height = 144;
                width = 135;
                break;
            // Any other variant draws nothing and leaves width and height unchanged.
            default:
                return;
        }
    }
}
