package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas implements Runnable {

    public static Image screenImage = null;

    // Draws the (sx, sy, sw, sh) region of img at (x, y), limited by the current clip, then restores the clip.
    public static void drawImageClipped(Graphics g, Image img, int sx, int sy, int sw, int sh,int x, int y) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        int left = x < cx ? cx : x;
        int top = y < cy ? cy : y;
        int w;
        if (left + sw > cx + cw) {
            w = (cx + cw) - left;
        } else {
            w = sw;
        }
        int h;
        if (top + sh > cy + ch) {
            h = (cy + ch) - top;
        } else {
            h = sh;
        }
        g.setClip(left, top, w - (left - x), h - (top - y));
        // The whole image is drawn shifted so source pixel (sx, sy) lands on (x, y), and the clip
        // shows only the region; e.g. sx=16, x=40 puts the image origin at 24.
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }
    
    
    public boolean soundEnabled = false;

    /**
     * Called when the canvas leaves the screen, and turns sound off.
     */
    public final void hideNotify() {
        if (soundEnabled) {
            soundEnabled = false;
        }
    }
    
    public final void showNotify() {

    }
    public String[] menuLabels = {"阅读", "写日记", "删除", "返回"};

}
