/*
 * Draws one of two image regions at the sprite position minus the player offset; updateBounds sets
 * the matching width and height, and any other variant draws nothing and keeps its bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends Sprite
{
	public final void draw(Graphics g, int playerX, int playerY)
	{
		switch (variant)
		{
		case 1:
			// Seasons 2 and 3 swap in the season image; any other season uses the building image
			// region.
			switch (GameCalendar.season)
			{
				case 2:
					g.drawRegion(MainCanvas.seasonImage, 51, 0, 51, 64, 0, posX - playerX, posY - playerY, 0);
					break;
				case 3:
					g.drawRegion(MainCanvas.seasonImage, 0, 0, 51, 64, 0, posX - playerX, posY - playerY, 0);
					break;
				default:
					g.drawRegion(MainCanvas.buildingImage, 179, 166, 51, 64, 0, posX - playerX, posY - playerY, 0);
					break;
			}
			break;
		case 2:
			g.drawRegion(MainCanvas.buildingImage, 216, 0, 135, 144, 0, posX - playerX, posY - playerY, 0);
			break;
		}
	}

	public final void updateBounds()
	{
		switch (variant)
		{
		case 1:
			width = 51;
			height = 70;
			break;
		case 2:
			width = 135;
			height = 144;
			break;
		}
	}
}
