/*
 * Shared 240x320 screen size and default font with its height; canvas size starts as a copy of
 * screen size.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ScreenConfig {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int canvasWidth = screenWidth;
	public static int canvasHeight = screenHeight;
	public static Font font = Font.getFont(0, 0, 0);
	public static int fontHeight = font.getHeight();
}
