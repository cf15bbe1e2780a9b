/*
 * Holds the splash-screen images and draws them, together with an optional reset-confirmation box.
 * render() draws the artwork only after loadImages() has set loaded, and unloadImages() drops the
 * images and clears that flag again. The box is drawn whenever showDialog is set, and dialogChoice
 * decides which answer gets the rollImage marker.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {

    public Image bgImage = null;
    /// logo
    public Image logoImage = null;
    public Image rollImage = null;
    public boolean loaded = false;
    public int frame = 0;
    // 是否显示重置确认框
    public boolean showDialog = false;
    // 0 yes 1 no
    public byte dialogChoice = 0;
    /**
     * Each entry is 11 rows below the previous one, which matches the 11-pixel-high strip render()
     * cuts at that y, just under the 24-pixel logo. frame must stay within 0–3.
     */
    public int[] lineOffsets = {24, 35, 46, 57};

    public final void loadImages() {
        try {
            bgImage = Image.createImage("/game/res/splash/splash.png");
            logoImage = Image.createImage("/game/res/splash/s.png");
            rollImage = Image.createImage("/game/res/splash/roll.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This is set after the try block, so loaded turns true even when an IOException was
        // caught.
        loaded = true;
    }

    public final void unloadImages() {
        loaded = false;
        bgImage = null;
        logoImage = null;
        rollImage = null;
    }

    public final void render(Graphics graphics) {
        if (loaded) {
            graphics.drawImage(bgImage, 0, 0, 0);
            // Anchor 40 is BOTTOM|RIGHT, so the 75x24 logo's bottom-right corner lands at (232,
            // 297). The strip below uses the same anchor at (224, 290).
            graphics.drawRegion(logoImage, 0, 0, 75, 24, 0, 232, 297, 40);
            graphics.drawRegion(logoImage, 0, lineOffsets[frame], 47, 11, 0, 224, 290, 40);
        }
        if (showDialog) {
            graphics.setFont(ScreenConfig.font);
            // The box is three font lines plus 5 pixels high and 10 pixels wider than the first
            // prompt line. It is centred on x 120 with its bottom edge at y 240. For example, a
            // 12-pixel font gives a box 41 pixels high with its top at 199.
            int dialogHeight = ScreenConfig.font.getHeight() * 3 + 5;
            int dialogWidth = ScreenConfig.font.stringWidth("重置庄园将清空") + 10;
            int dialogX = (240 / 2) - (dialogWidth / 2);
            // 绘制提示框
            graphics.setColor(16777215);
            graphics.fillRect(dialogX + 1, 240 - dialogHeight + 1,
                    dialogWidth - 2, dialogHeight - 2);

            graphics.setColor(0x003157);
            graphics.drawRect(dialogX, 240 - dialogHeight, dialogWidth, dialogHeight);
            graphics.setColor(0x81cef8);
            graphics.drawRect(dialogX + 1, 240 - dialogHeight + 1, dialogWidth - 2, dialogHeight - 2);
            graphics.setColor(0x538db2);
            graphics.drawRect(dialogX + 2, 240 - dialogHeight + 2, dialogWidth - 4, dialogHeight - 4);
            graphics.setColor(0x000000);
            graphics.drawString("重置庄园将清空", dialogX + 5, 240 - dialogHeight + 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("所有记录", dialogX + 5, 240 - dialogHeight + 3 + ScreenConfig.font.getHeight(), Graphics.TOP | Graphics.LEFT);
            graphics.drawString("是", 122, 240 - dialogHeight + 3 + (ScreenConfig.font.getHeight() * 2), 0);
            graphics.drawString("否", 122 + ScreenConfig.font.stringWidth("重置"), 240 - dialogHeight + 3 + (ScreenConfig.font.getHeight() * 2), 0);
            graphics.setColor(0x4A9CD4);
            // The chosen answer gets rollImage and the other answer gets an empty 9x9 circle. Both
            // sit 9 pixels left of their word, at x 113 and at 113 plus the width of two
            // characters.
            if (dialogChoice == 0) {
                graphics.drawArc(113 + ScreenConfig.font.stringWidth("重置"),
                        240 - dialogHeight + 6 + (ScreenConfig.font.getHeight() * 2), 9, 9, 0, 360);
                graphics.drawImage(rollImage, 113,
                        240 - dialogHeight + 6 + (ScreenConfig.font.getHeight() * 2),
                        Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawArc(113,
                        240 - dialogHeight + 6 + (ScreenConfig.font.getHeight() * 2), 9, 9, 0, 360);
                graphics.drawImage(rollImage,
                        113 + ScreenConfig.font.stringWidth("重置"),
                        240 - dialogHeight + 6 + (ScreenConfig.font.getHeight() * 2),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
