/*
 * Moves one enemy over a tile map and toward a walker, and draws it from fishImage. Each update
 * first keeps the enemy on tiles of value 11 by jumping back to its last good position. Then,
 * inside an aiTimer window, it turns the enemy toward the walker or marks it caught. It rerolls
 * the direction every 100 updates and finally steps the enemy once every moveInterval updates.
 * state is the direction 0-7 and indexes both frameRects and hitboxes, so it must stay within 0-7.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Enemy{
	public Enemy next=null;
	public int x;
	public int y;
	public int state=0;
	/**
	 * Counts updates from 0 up to 100; it gates steering, frame toggling and the periodic
	 * direction reroll.
	 */
	private int aiTimer=0;
	private int animFrame=0;
	public int speedX=1;
	public int speedY=1;
	/**
	 * Last position whose four corner tiles were all 11; update jumps back here when a step leaves
	 * such tiles.
	 */
	private int savedX=800;
	private int savedY=160;
	private int moveInterval=2; //帧间隔绘制时间
	private int moveTick=0; //帧时间参数
	public boolean caught=false; //被角色抓住
	/**
	 * draw skips the enemy while this is false; the 100-update reroll sets it true again.
	 */
	public boolean alive=true;
	public int frameRects[][][];
	public int hitboxes[][];
	public Enemy() {
		x=590+MainCanvas.nextRandom(530);
		y=110+MainCanvas.nextRandom(90);
		// Indexed [state][animFrame]: source x, y, width and height in fishImage. State 0-7 is the
		// direction.
		frameRects = new int[][][]{
			//方向，帧
			//原点X方向，原点Y方向，宽度，高度
				{{64,0,13,32},{77,0,13,32}}, //向北
				{{64,32,13,32},{77,32,13,32}}, //向南
				{{0,0,32,13},{0,13,32,13}}, //向西
				{{32,0,32,13},{32,13,32,13}}, //向东
				{{0,26,25,24},{0,50,25,20}}, //向西北
				{{25,26,25,24},{25,50,25,20}}, //向东北
				{{0,70,25,24},{50,64,24,20}}, //向西南
				{{25,70,25,24},{74,64,24,20}}, //向东南
			};
		// Only columns 2 and 3 are read here: the probe point that is tested against the walker.
		hitboxes = new int[][]{
			//后两项为检测点相对x、y的偏移
				{0,0,4,5}, //向北
				{0,14,4,28}, //向南
				{0,0,5,4}, //向西
				{0,14,28,5}, //向东
				{0,0,5,4}, //向西北
				{25,0,20,4}, //向东北
				{0,25,5,19}, //向西南
				{25,24,20,19}, //向东南
			};
	}
	public final void draw(Graphics graphics,int cx,int cy){
		int dy=0;
		// Frame 1 of states 6 and 7 is 20 pixels high against 24 for frame 0, so moving it down 4
		// keeps the bottom edge in place.
		if((state==6||state==7)&&animFrame==1)dy=4;
		if(alive)graphics.drawRegion(MainCanvas.fishImage,
				frameRects[state][animFrame][0],frameRects[state][animFrame][1],
				frameRects[state][animFrame][2],frameRects[state][animFrame][3],
				0,x-cx,y-cy+dy,0);
	}
	/**
	 * The tiles checked lie under (x,y), (x+24,y), (x,y+25) and (x+24,y+25), each divided by 16 to
	 * give a tile index; e.g. x=600, y=120 checks columns 37 and 39 and rows 7 and 9.
	 */
	public final void update(TileMap tilemap,Walker walker,Random random,int toolGrade){
		//1.可通行时记下位置，不可通行便退回上次位置并换方向
		if(tilemap.tiles[y/16][x/16]==11&&tilemap.tiles[(y+25)/16][x/16]==11
		&&tilemap.tiles[y/16][(x+24)/16]==11&&tilemap.tiles[(y+25)/16][(x+24)/16]==11){
			if(tilemap.tiles[y/16][x/16]==11&&tilemap.tiles[(y+25)/16][x/16]==11
			&&tilemap.tiles[y/16][(x+24)/16]==11&&tilemap.tiles[(y+25)/16][(x+24)/16]==11){
				savedX=x;savedY=y;
			}
		}else{
			x=savedX;y=savedY;
			// Math.abs of nextInt()%7 is 0-6, so the new state is 1-7 and never north.
			state=Math.abs(random.nextInt()%7)+1;
		}
		//2.ai判断移动状态
		if(walker.visible&&aiTimer>30-(toolGrade-1)*3&&aiTimer<70+(toolGrade-1)*3
		&&!Walker.moving&&x+hitboxes[state][2]>walker.boxX+walker.hitLeft//横向距离
		&&x+hitboxes[state][2]<walker.boxX+walker.hitRight
		&&y+hitboxes[state][3]>walker.boxY+walker.hitTop//纵向距离
		&&y+hitboxes[state][3]<walker.boxY+walker.hitBottom){
			// Steering only happens while aiTimer is strictly between 30-(toolGrade-1)*3 and
			// 70+(toolGrade-1)*3, e.g. 24 and 76 for toolGrade 3. The probe point inside the walker's 15x15
			// square counts as caught.
			if(x+hitboxes[state][2]>walker.posX&&x+hitboxes[state][2]<walker.posX+15
			&&y+hitboxes[state][3]>walker.posY&&y+hitboxes[state][3]<walker.posY+15){//抓到
				caught=true;
			}
			if(!caught){
				switch(state){
					case 0:{//向北移动
						// Heading north with the probe left of the walker's 15-pixel square turns
						// to north-east (5), and right of it to north-west (4); inside the span
						// the heading is kept.
						if(x+hitboxes[state][2]<walker.posX){state=5;}	
						else if(x+hitboxes[state][2]>walker.posX+15){state=4;}	
						break;
					}case 1:{//向南移动
						if(x+hitboxes[state][2]<walker.posX){state=7;}	
						else if(x+hitboxes[state][2]>walker.posX+15){state=6;}	
						break;
					}case 2:{//向西移动
						if(y+hitboxes[state][3]<walker.posY){state=6;}	
						else if(y+hitboxes[state][3]>walker.posY+15){state=4;}	
						break;
					}case 3:{//向东移动
						if(y+hitboxes[state][3]<walker.posY){state=7;}	
						else if(y+hitboxes[state][3]>walker.posY+15){state=5;}	
						break;
					}case 4:{//向西北移动
						if(y+hitboxes[state][3]<walker.posY){state=6;}	
						else if(x+hitboxes[state][2]<walker.posX){state=5;}	
						break;
					}case 5:{//向东北移动
						if(y+hitboxes[state][3]<walker.posY){state=7;}	
						else if(x+hitboxes[state][2]>walker.posX+15){state=4;}	
						break;
					}case 6:{//向西南移动
						if(x+hitboxes[state][2]<walker.posX){state=7;}	
						else if(y+hitboxes[state][3]>walker.posY+15){state=4;}	
						break;
					}case 7:{//向东南移动
						if(x+hitboxes[state][2]>walker.posX+15){state=6;}	
						else if(y+hitboxes[state][3]>walker.posY+15){state=5;}	
						break;
					}
				}
			}
		}
		//3.计时满100帧后随机换方向
		if(aiTimer==100){
			// Here the full range 0-7 is possible, and clearing caught lets the enemy move again.
			state=Math.abs(random.nextInt()%8);
			aiTimer=0;caught=false;
			if(!alive)alive=true;
		}
		// Stops at 100 so the reroll check above fires on the next update.
		if(aiTimer<100)aiTimer++;
		//4.进行移动
		moveTick++;
		// While caught, the frame toggles on every update; on step updates with aiTimer 11-59 the
		// second toggle below cancels it.
		if(caught)animFrame=(animFrame+1)%2;
		if(moveTick==moveInterval){
			if(aiTimer>10&&aiTimer<60){
				if(animFrame==0)animFrame=1;
				else animFrame=0;
			}
			if(!caught){
				switch(state){
					case 0:y-=speedY;break;//向北移动
					case 1:y+=speedY;break;//向南移动
					case 2:x-=speedX;break;//向西移动
					case 3:x+=speedX;break;//向东移动
					case 4:x-=speedX;y-=speedX;break;//向西北移动
					case 5:x+=speedX;y-=speedY;break;//向东北移动
					case 6:x-=speedX;y+=speedY;break;//向西南移动
					case 7:x+=speedX;y+=speedY;break;//向东南移动
				}
			}
			// Reset here, so with moveInterval 2 a step happens on every second update.
			moveTick=0;
		}
	}
}
