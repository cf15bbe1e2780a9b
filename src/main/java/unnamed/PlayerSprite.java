/*
 * Draws the player sprite from a region of toolImage chosen by direction 0-3, with blinking arrow
 * hints, and shows a two-item option dialog while visible. Each draw advances a 16-step animFrame
 * and then calls updateBounds. updateBounds sets the inherited depth, width and height from the
 * direction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Sprite{
	public byte direction;
	public int spriteWidth = 36;
	public int spriteHeight = 48;
	public boolean visible=false;
	public byte selectedIndex;
	private byte animFrame;
	public PlayerSprite(){
		super();
		selectedIndex=0;direction=0;animFrame=0;
	}
	public final void drawMenu(Graphics graphics){
		if(visible){
			String[] menuItem={"下车","返回"};
			int itemHeight=ScreenConfig.fontHeight;
			// The dialog is as wide as the first label plus 12 pixels on each side. Its height is
			// 1 + 2*(fontHeight+3), e.g. 39 for a 16-pixel font.
			int menuWidth=ScreenConfig.font.stringWidth("下车")+12+12;
			int menuHeight=1+ScreenConfig.fontHeight*menuItem.length+3*menuItem.length;
			MainCanvas.drawOptionDialog(graphics,menuWidth,menuHeight,itemHeight,selectedIndex,menuItem,1);
		}
	}
	public final void draw(Graphics graphics,int cx,int cy){
		// While Player2.stage is 5, nothing is drawn and neither animFrame nor the bounds change.
		if(Player2.stage==5)return;
		switch(direction){
			case 0:{
				graphics.drawRegion(MainCanvas.toolImage,33,101,33,45,0,posX-cx,posY-cy,0);
				// Arrows appear only on frames 0-7 of the 16-frame cycle, so they blink, and only
				// while hintsEnabled is set.
				if(animFrame<8&&MainCanvas.hintsEnabled){
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX+13-cx,posY+32-cy,0);
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX+13-cx,posY+10-cy,0);
				}
				break;
			}
			case 1:{
				graphics.drawRegion(MainCanvas.toolImage,0,111,33,43,0,posX-cx,posY-cy,0);
				if(animFrame<8&&MainCanvas.hintsEnabled){
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX+13-cx,posY-9-cy,0);
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX+13-cx,posY+10-cy,0);
				}
				break;
			}
			case 2:{
				graphics.drawRegion(MainCanvas.toolImage,21,70,44,31,0,posX-cx,posY-cy,0);
				if(animFrame<8&&MainCanvas.hintsEnabled){
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX+39-cx,posY+7-cy,0);
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX+20-cx,posY+7-cy,0);
				}
				break;
			}
			case 3:{
				graphics.drawRegion(MainCanvas.toolImage,66,121,44,31,0,posX-cx,posY-cy,0);
				if(animFrame<8&&MainCanvas.hintsEnabled){
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX-2-cx,posY+7-cy,0);
					graphics.drawRegion(MainCanvas.arrowImage,0,7,7,9,0,posX+17-cx,posY+7-cy,0);
				}
				break;
			}
		}
		animFrame++;
		if(animFrame>15)animFrame=0;
		updateBounds();
	}
	public final void updateBounds(){
		// depth is computed before the size is updated, so it uses spriteHeight from the previous
		// call; directions 0 and 1 are 36x48, and 2 and 3 are 48x36.
		depth=posY+spriteHeight;
		if(direction==0||direction==1){spriteWidth=36;spriteHeight=48;
		}else if(direction==2||direction==3){spriteWidth=48;spriteHeight=36;
		}
		width=spriteWidth;height=spriteHeight;
	}
}
