/*
 * Draws one of two fixed regions of the shared building image at the sprite position minus the
 * player view offset, and sets the inherited width to match.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HudBanner extends Sprite
{
	public HudBanner()
	{
		name = "栅栏";
	}

	public final void draw(Graphics g, int playerX, int playerY)
	{
		switch (variant)
		{
		case 1:
			g.drawRegion(MainCanvas.buildingImage, 231, 160, 62, 43, 0, posX - playerX, posY - playerY, 0);
			break;
		case 2:
			g.drawRegion(MainCanvas.buildingImage, 230, 203, 120, 27, 0, posX - playerX, posY - playerY, 0);
			break;
		}
	}

	public final void updateBounds()
	{
		switch (variant)
		{
		case 1:
			width = 62;
			break;
		case 2:
			width = 120;
			break;
		}
	}
}
