/*
 * Models an on-map cursor: move steps it toward targetX/targetY in one of eight directions, and
 * draw clamps its position, paints a trail of arrows while moving or a ground mark when idle, then
 * the bobbing cursor itself. setHitbox sizes the square hitbox from the player's tool grade. The
 * moving and hooked flags are static, so every instance shares them; move clears moving on arrival
 * and draw reads both. move does nothing until moving is set, and draw advances the bob animation,
 * so its speed follows the draw rate.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Walker
{
	public int posX = 0;
	public int posY = 0;
	public boolean visible = false;
	// animation
	public static boolean hooked = false;
	/**
	 * Draw calls per bob frame; frameCounter climbs to it before frameIndex toggles.
	 */
	public byte frameLength = 6;
	public byte frameCounter = 0;
	public int frameIndex = 0;
	// Hitbox
	public int hitLeft = -8;
	/**
	 * Hitbox edge offsets from posX and posY; setHitbox rewrites all four from the player's tool
	 * grade.
	 */
	public int hitTop = -8;
	public int hitRight = 8;
	public int hitBottom = 8;
	// Movement
	public static boolean moving = false;
	/**
	 * Pixels moved per move call on each changed axis; diagonals step both axes by it.
	 */
	public byte moveSpeed = 10;
	public int targetX = 0;
	public int targetY = 0;
	/**
	 * Set to the position plus 7 whenever move reaches its target.
	 */
	public int boxX = 0;
	public int boxY = 0;
	/**
	 * 0 up, 1 down, 2 left, 3 right, 4 left-up, 5 right-up, 6 left-down, 7 right-down; it picks
	 * both the step in move and the trail in draw.
	 */
	public byte moveDirection = 0;

	public final void draw(Graphics graphics, int playerX, int playerY, TileMap map)
	{
		int soffsetx = 0;
		int soffsety = 0;

		// Clamping writes back into posX and posY, so drawing also keeps the position within
		// 0..1312 by 0..960.
		if (posX < 0)
			posX = 0;
		if (posY < 0)
			posY = 0;
		if (posX > 1312)
			posX = 1312;
		if (posY > 960)
			posY = 960;

		int tileRow = posY / 16;
		int tileCol = posX / 16;

		// Draw the cursor
		if (moving == false)
		{
			// The ground mark shows only inside this window and only when all four corners of the
			// 16x16 box sit on tile 11; at posX 540, posY 100 it checks columns 33 and 34 and rows
			// 6 and 7. The window also keeps the tile indices small, at most column 74 and row 16.
			if (posX > 536 && posX < 1180 && posY > 68 && posY < 252)
			{
				if (map.tiles[tileRow][tileCol] == 11
						&& map.tiles[((posY) / 16)][((posX + 15) / 16)] == 11
						&& map.tiles[((posY + 15) / 16)][(posX / 16)] == 11
						&& map.tiles[((posY + 15) / 16)][((posX + 15) / 16)] == 11)
					graphics.drawRegion(MainCanvas.cursorImage, 0, 15, 28, 18, 0, posX - 7 - playerX, posY + 2 - playerY, 0);
			}
		}
		else
		{
			// Each case draws up to three 15x15 arrows behind the cursor, spaced 6 pixels apart on
			// the axis of travel, with more arrows the farther the target; the region at x 15
			// always marks the arrow farthest from the cursor.
			switch (moveDirection)
			{
				case 0: // up
					// A distance over 50 gives three arrows and 26 to 49 gives two; exactly 50
					// fails both tests and, like 25 or less, draws one.
					if ((posY - targetY) > 50)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX, posY - playerY + 18, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX, posY - playerY + 12, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX, posY - playerY + 6, 0);
					}
					else if ((posY - targetY) > 25 && (posY - targetY) < 50)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX, posY - playerY + 12, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX, posY - playerY + 6, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX, posY - playerY + 6, 0);
					break;
				case 1: // down
					if ((targetY - posY) > 50)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX, posY - playerY - 18, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX, posY - playerY - 12, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX, posY - playerY - 6, 0);
					}
					else if ((targetY - posY) < 50 && (targetY - posY) > 25)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX, posY - playerY - 12, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX, posY - playerY - 6, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX, posY - playerY - 6, 0);
					break;
				case 2: // left
					if ((posX - targetX) > 50)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 18, posY - playerY, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 12, posY - playerY, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 6, posY - playerY, 0);
					}
					else if ((posX - targetX) < 50 && (posX - targetX) > 25)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 12, posY - playerY, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 6, posY - playerY, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 6, posY - playerY, 0);
					break;
				case 3: // right
					if ((targetX - posX) > 50)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 18, posY - playerY, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 12, posY - playerY, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 6, posY - playerY, 0);
					}
					else if ((targetX - posX) < 50 && (targetX - posX) > 25)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 12, posY - playerY, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 6, posY - playerY, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 6, posY - playerY, 0);
					break;
				case 4: // left up
					// Diagonal cases space the arrows 5 pixels apart on both axes and choose the
					// arrow count from the vertical distance only, with thresholds 40 and 20.
					if ((posY - targetY) > 40)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 15, posY - playerY + 15, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 10, posY - playerY + 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 5, posY - playerY + 5, 0);
					}
					else if ((posY - targetY) > 20 && (posY - targetY) < 40)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 10, posY - playerY + 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 5, posY - playerY + 5, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 5, posY - playerY + 5, 0);
					break;
				case 5: // right up
					if ((posY - targetY) > 40)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 15, posY - playerY + 15, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 10, posY - playerY + 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 5, posY - playerY + 5, 0);
					}
					else if ((posY - targetY) > 20 && (posY - targetY) < 40)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 10, posY - playerY + 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 5, posY - playerY + 5, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 5, posY - playerY + 5, 0);
					break;
				case 6: // left down
					if ((targetY - posY) > 40)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 15, posY - playerY - 15, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 10, posY - playerY - 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 5, posY - playerY - 5, 0);
					}
					else if ((targetY - posY) < 40 && (targetY - posY) > 20)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 10, posY - playerY - 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX + 5, posY - playerY - 5, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX + 5, posY - playerY - 5, 0);
					break;
				case 7: // right down
					if ((targetY - posY) > 40)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 15, posY - playerY - 15, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 10, posY - playerY - 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 5, posY - playerY - 5, 0);
					}
					else if ((targetY - posY) > 20 && (targetY - posY) < 40)
					{
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 10, posY - playerY - 10, 0);
						graphics.drawRegion(MainCanvas.cursorImage, 0, 33, 15, 15, 0, posX - playerX - 5, posY - playerY - 5, 0);
					}
					else
						graphics.drawRegion(MainCanvas.cursorImage, 15, 33, 15, 15, 0, posX - playerX - 5, posY - playerY - 5, 0);
					break;
			}
		}

		// Trail arrows are drawn first, so the cursor image is painted over them.
		if (hooked == false)
		{
			// animation
			if (frameCounter != frameLength)
				frameCounter += 1;
			// Counting and toggling happen in the same call, so with frameLength 6 frameIndex
			// flips on every 6th draw and the cursor bobs between y offsets 0 and 1.
			if (frameCounter == frameLength)
			{
				frameIndex = (frameIndex + 1) % 2;
				frameCounter = 0;
			}
			graphics.drawRegion(MainCanvas.cursorImage, 0, 0, 15, 15, 0, posX - playerX, posY - playerY + frameIndex, 0);
		}
		else
		{
			// While hooked, a fixed frame is drawn one pixel right and down.
			graphics.drawRegion(MainCanvas.cursorImage, 15, 0, 15, 15, 0, posX - playerX + 1, posY - playerY + 1, 0);
		}
	}

	/**
	 * Grades 1-2 give a box reaching 8 pixels each way, 3-4 give 12 and 5-6 give 16; any other
	 * grade keeps the previous box.
	 */
	public final void setHitbox(Player2 player)
	{
		// set hitbox
		switch (player.toolGrade)
		{
		case 1:
			hitLeft = -8;
			hitTop = -8;
			hitRight = 8;
			hitBottom = 8;
			break;
		case 2:
			hitLeft = -8;
			hitTop = -8;
			hitRight = 8;
			hitBottom = 8;
			break;
		case 3:
			hitLeft = -12;
			hitTop = -12;
			hitRight = 12;
			hitBottom = 12;
			break;
		case 4:
			hitLeft = -12;
			hitTop = -12;
			hitRight = 12;
			hitBottom = 12;
			break;
		case 5:
			hitLeft = -16;
			hitTop = -16;
			hitRight = 16;
			hitBottom = 16;
			break;
		case 6:
			hitLeft = -16;
			hitTop = -16;
			hitRight = 16;
			hitBottom = 16;
			break;
		}
	}

	public final void move()
	{
		// While the shared moving flag is clear nothing moves; a direction outside 0..7 moves
		// nothing and leaves moving set.
		if (moving == true)
		{
			switch (moveDirection)
			{
				case 0:
					// Straight moves step by moveSpeed and snap on reaching or passing the target:
					// from posY 100 to 75 at speed 10 it goes 90, 80, then 70 snapped to 75 on the
					// third call. If already at the target it stops at once.
					if (posY > targetY)
						posY -= moveSpeed;
					if (posY <= targetY)
					{
						posY = targetY;
						// The box point is the position plus 7 on both axes, taken after the snap.
						boxX = posX + 7;
						boxY = posY + 7;
						// Clearing the static flag stops every instance, not just this one.
						moving = false;
					}
					break;
				case 1:
					if (posY < targetY)
						posY += moveSpeed;
					if (posY >= targetY)
					{
						posY = targetY;
						boxX = posX + 7;
						boxY = posY + 7;
						moving = false;
					}
					break;
				case 2:
					if (posX > targetX)
						posX -= moveSpeed;
					if (posX <= targetX)
					{
						posX = targetX;
						boxX = posX + 7;
						boxY = posY + 7;
						moving = false;
					}
					break;
				case 3:
					if (posX < targetX)
						posX += moveSpeed;
					if (posX >= targetX)
					{
						posX = targetX;
						boxX = posX + 7;
						boxY = posY + 7;
						moving = false;
					}
					break;
				// Diagonal moves shift both axes by moveSpeed but compare and snap only posY, and
				// targetX is ignored: from (200, 100) toward targetY 75 the third call leaves posX
				// at 170 and posY at 75.
				case 4:
					if (posY > targetY)
					{
						posY -= moveSpeed;
						posX -= moveSpeed;
					}
					if (posY <= targetY)
					{
						posY = targetY;
						boxX = posX + 7;
						boxY = posY + 7;
						moving = false;
					}
					break;
				case 5:
					if (posY > targetY)
					{
						posY -= moveSpeed;
						posX += moveSpeed;
					}
					if (posY <= targetY)
					{
						posY = targetY;
						boxX = posX + 7;
						boxY = posY + 7;
						moving = false;
					}
					break;
				case 6:
					if (posY < targetY)
					{
						posY += moveSpeed;
						posX -= moveSpeed;
					}
					if (posY >= targetY)
					{
						posY = targetY;
						boxX = posX + 7;
						boxY = posY + 7;
						moving = false;
					}
					break;
				case 7:
					if (posY < targetY)
					{
						posY += moveSpeed;
						posX += moveSpeed;
					}
					if (posY >= targetY)
					{
						posY = targetY;
						boxX = posX + 7;
						boxY = posY + 7;
						moving = false;
					}
					break;
			}
		}
	}
}
