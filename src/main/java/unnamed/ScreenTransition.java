/*
 * Paints a blinds-style black wipe from a grid of cells, each holding x, y, width and height.
 * Callers set state, call begin to load the starting sizes, then call advance each frame and
 * render or renderOffset, which paint only until done is set. Advance moves one edge of each strip
 * by a pixel per call and, on finishing, copies scrollX and scrollY into MenuConfig.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenTransition
{
	public int state = 1;
	public boolean done = true;
	private byte tick = 1;
	public static boolean ready = true;
	public boolean active = false;
	public int scrollX = 0;
	public int scrollY = 0;

	public int[][][] cells = null;

	public ScreenTransition()
	{
		// Positions are set for all 21x16 cells (row 2, column 3 sits at 48, 32), but the other
		// methods use only 20 rows and 15 columns.
		cells = new int[21][16][4];
		for (int i = 0; i < 21; i++)
		{
			for (int j = 0; j < 16; j++)
			{
				cells[i][j][0] = j * 16; // posX
				cells[i][j][1] = i * 16; // posY
				cells[i][j][2] = 0; // width
				cells[i][j][3] = 0; // height
			}
		}
	}

	// Set up the initial parameters of the screen transition
	public final void begin()
	{
		switch (state)
		{
			// State 1 starts with zero-width full-height strips, states 2 and 4 with zero-height
			// full-width strips, and state 3 with row 0 at its full 16-pixel width; state 0 needs
			// no setup.
			case 1:
				for (int i = 0; i < 20; i++)
					for (int j = 0; j < 15; j++)
					{
						cells[i][j][2] = 0;
						cells[i][j][3] = 320;
					}
				break;
			case 2:
				for (int i = 0; i < 20; i++)
					for (int j = 0; j < 15; j++)
					{
						cells[i][j][2] = 320;
						cells[i][j][3] = 0;
					}
				break;
			case 3:
				for (int i = 0; i < 15; i++)
				{
					cells[0][i][2] = 16;
					cells[0][i][3] = 320;
				}
				for (int i = 1; i < 20; i++)
					for (int j = 0; j < 15; j++)
					{
						cells[i][j][2] = 0;
						cells[i][j][3] = 320;
					}
				break;
			case 4:
				for (int i = 0; i < 20; i++)
					for (int j = 0; j < 15; j++)
					{
						cells[i][j][2] = 320;
						cells[i][j][3] = 0;
					}
				break;
		}
		done = false;
		active = true;
	}

	// Paint the current screen transition frame using the pre-loaded parameters
	public final void render(Graphics g)
	{
		g.setColor(0, 0, 0);
		if (done == false)
		{
			for (int i = 0; i < 20; i++)
				for (int j = 0; j < 15; j++)
					g.fillRect(cells[i][j][0], cells[i][j][1], cells[i][j][2], cells[i][j][3]);
		}
	}

	// Paint the current screen transition frame using the pre-loaded parameters
	public final void renderOffset(Graphics g, int offsetX, int offsetY)
	{
		g.setColor(0, 0, 0);
		if (done == false)
		{
			for (int i = 0; i < 20; i++)
				for (int j = 0; j < 15; j++)
					g.fillRect(cells[i][j][0] + offsetX, cells[i][j][1] + offsetY, cells[i][j][2], cells[i][j][3]);
		}
	}

	// Make the next screen transition frame according to the state
	public final void advance()
	{
		if (ready == false)
		{
			// When ready is cleared elsewhere, tick counts up from 1 and ready returns at 30, so
			// the animation pauses for 29 calls.
			tick += 1;
			if (tick == (byte) 30)
			{
				ready = true;
				tick = (byte) 1;
			}
		}
		if (done == false && ready)
		{
			switch (state)
			{
				case 0:
				{
					active = false;
					done = true;
					MenuConfig.magicNumber = scrollX;
					MenuConfig.version = scrollY;
					break;
				}
				case 1:
				{
					// Only row 0 cells change; being 320 tall they cover the screen, so 15 columns
					// widen from 0 to 16 in 16 calls and the 17th call marks done.
					for (int i = 0;i < 15;i++)
					{
						if (cells[0][i][2] != 16)
							cells[0][i][2] += 1;
						else if (cells[0][i][2] == 16)
						{
							done = true;
							MenuConfig.magicNumber = scrollX;
							MenuConfig.version = scrollY;
							active = false;
						}
					}
					break;
				}
				case 2:
				{
					for (int i = 0;i < 20;i++)
					{
						if (cells[i][0][3] != 16)
							cells[i][0][3] += 1;
						else if (cells[i][0][3] == 16)
						{
							MenuConfig.magicNumber = scrollX;
							MenuConfig.version = scrollY;
							done = true;
							active = false;
						}
					}
					break;
				}
				case 3:
				{
					for (int i=0; i<15; i++)
					{
						if (cells[0][i][2] != 0)
							cells[0][i][2] -= 1;
						else if (cells[0][i][2] == 0)
						{
							done = true;
							MenuConfig.magicNumber = scrollX;
							MenuConfig.version = scrollY;
							active = false;
						}
					}
					break;
				}
				case 4:
				{
					for (int i=0; i<20; i++)
					{
						if (cells[i][0][3] != 16)
							cells[i][0][3] += 1;
						else if (cells[i][0][3] == 16)
						{
							// After the horizontal strips close, state 4 switches to state 3 and
							// reloads it so the vertical strips reopen.
							state = 3;
							begin();
							MenuConfig.magicNumber = scrollX;
							MenuConfig.version = scrollY;
						}
					}
					break;
				}
			}
		}
	}

}
