package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene object. posX and posY are the top-left corner in world pixels; depth is the
 * bottom edge, by which objects are sorted for drawing.
 */
public abstract class Sprite
{
	public int posX;
	public int posY;
	public int width;
	public int height;
	public int depth;
	public int variant = 1;
	public String name;
	// link of the whole-scene chain
	public Sprite next;
	// link of a depth bucket
	public Sprite nextInBucket;

	public Sprite()
	{
	}

	public abstract void draw(Graphics g, int camX, int camY);

	/**
	 * Sets width and height for the current variant. depth is left to the caller.
	 */
	public void updateBounds()
	{
	}
}
