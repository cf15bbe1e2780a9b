/*
 * Shows a character selection screen: a scrolling checkered tile background, a prompt box, two
 * portraits and the saved name of the highlighted one. theme chooses which portrait is highlighted
 * and which tile colours are used. loadImages must run before paint draws anything, and
 * releaseImages drops the images and names again. tick drives the portrait frame toggle and eye
 * blinking that paint reads, and the constructor reads both names from Player2 saves.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//角色选择界面
public final class RoleSelectScreen {
	public String prompt="请选择角色";
	public int fontHeight=ScreenConfig.font.getHeight();
	public int textWidth=0;
	public int cHeight=fontHeight+8;
	public int cWidth=118;
	public int theme=0;
	public Image texture1;
	public Image texture2;
	public Image texture3;
	public Image texture4;
	public Image texture5;
	public int animationFrame=0;
	public byte maxAniFrame=4;
	public byte animationCount=0;
	public boolean showEyes=false;
	public byte maxBlinkTime=28;
	public byte blinkTime=0;
	public boolean imagesLoaded=false;
	public Random random=null;
	public String nameF=null;
	public String nameM=null;
	
	/**
	 * 22 rows by 18 columns of background tiles, each holding a screen x, a screen y and a colour
	 * parity.
	 */
	public int[][][] position=new int[22][18][3];

	public RoleSelectScreen() {
		for(int i=0;i<22;i++){
			for(int j=0;j<18;j++){
				position[i][j][0]=j*16;
				position[i][j][1]=i*16;
				// (j+i+1)%2 alternates between 1 and 0 along rows and columns, giving a
				// checkerboard; tile (0,0) gets 1.
				position[i][j][2]=(j+i+1)%2;
			}
		}
		random=new Random();
		loadSexNames();
	}
	public final void loadSexNames(){
		nameF=null;nameM=null;
		Player2 player=new Player2((byte)0);
		player.load();
		// Slot 0 fills nameF and slot 1 fills nameM; an empty saved name leaves the field null, so
		// paint draws no name box for it.
		if(player.name.length()>0)nameF=player.name;
		player=new Player2((byte)1);
		player.load();
		if(player.name.length()>0)nameM=player.name;
	}
	public final void loadImages() {

		try {
			texture1 = Image.createImage("/game/res/tiles/shading.png");
			texture2 = Image.createImage("/game/res/tiles/parcel.png");
			texture3 = Image.createImage("/game/res/splash/g.png");
			texture4 = Image.createImage("/game/res/splash/b.png");
			texture5 = Image.createImage("/game/res/splash/eyes.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// paint draws nothing until this flag is set.
		imagesLoaded = true;

	}
	public final void releaseImages() {
		imagesLoaded=false;
		texture1=null;texture2=null;texture3=null;texture4=null;texture5=null;
		nameF=null;nameM=null;
	}
	//界面绘制-------------------------------------------------------------------
	public final void paint(Graphics graphics) {
		if(imagesLoaded){
		//背景，字体绘制
		graphics.setFont(ScreenConfig.font);
		graphics.setColor(0,0,0);
		// Each paint moves every tile up and left by one pixel. A tile whose x reaches -16 jumps
		// to 272, and one whose y reaches -16 jumps to 336, so the grid keeps cycling at a speed
		// tied to the paint rate.
		for(int i=0;i<22;i++){
			for(int j=0;j<18;j++){
				position[i][j][0]-=1;position[i][j][1]-=1;
				if(position[i][j][0]+16==0)position[i][j][0]=272;
				if(position[i][j][1]+16==0)position[i][j][1]=320+16;
				switch(theme){
					case 0:{
						if(position[i][j][2]==0)graphics.drawRegion(texture1,0,0,16,16,0,position[i][j][0],position[i][j][1],0);
						else graphics.drawRegion(texture1,16,0,16,16,0,position[i][j][0],position[i][j][1],0);
						break;
					}
					case 1:{
						if(position[i][j][2]==0)graphics.drawRegion(texture1,32,0,16,16,0,position[i][j][0],position[i][j][1],0);
						else graphics.drawRegion(texture1,48,0,16,16,0,position[i][j][0],position[i][j][1],0);
						break;
					}
				}
			}
		}
		graphics.setColor(18,88,160);
		// Three nested rectangles, each inset by one pixel, form a dark border, a light border and
		// a white field centred on x=120, half the 240-pixel width.
		graphics.fillRect(120-cWidth/2,15,cWidth,cHeight);
		graphics.setColor(151,226,255);
		graphics.fillRect(120-cWidth/2+1,16,cWidth-2,cHeight-2);
		graphics.setColor(255,255,255);
		graphics.fillRect(120-cWidth/2+2,17,cWidth-4,cHeight-4);
		graphics.setColor(0,0,0);
		textWidth=ScreenConfig.font.stringWidth(prompt);
		graphics.drawString(prompt,120-textWidth/2,17,0);
		//男女角色绘制
		graphics.setColor(122,204,229);
		// Anchor 20 is TOP|LEFT in Graphics, and the 17 used below is TOP|HCENTER.
		graphics.drawRegion(texture2,0,0,39,39,0,61,95,20);
		graphics.drawRegion(texture2,0,0,39,39,0,141,95,20);
		switch(theme){
			case 0:{
				graphics.drawImage(texture4,95,229,0);
				if(showEyes)graphics.drawImage(texture5,104,260,0);
				// Theme 0 fills the square behind the left portrait in the colour set above and
				// animates that portrait between two regions, while the right one stays still.
				graphics.fillRect(66,100,29,29);
				if(animationFrame==1)graphics.drawRegion(texture2,123,58,19,29,0,80,100,17);
				else graphics.drawRegion(texture2,123,87,19,28,0,80,100,17);
				graphics.drawRegion(texture2,117,0,21,29,0,160,100,17);
				if(nameF!=null){
					int boxHeight=fontHeight+8;
					textWidth=ScreenConfig.font.stringWidth(nameF);
					int boxWidth=textWidth+5+5;
					//文本栏外边框
					graphics.setColor(18,88,160);
					// The box is the name width plus 10 and starts 4 pixels left of the centred
					// text; e.g. a 40-pixel name gives a 50-pixel box from x=96.
					graphics.fillRect(120-textWidth/2-4,173,boxWidth,boxHeight);
					//文本栏内层蓝色边框
					graphics.setColor(151,226,255);
					graphics.fillRect(120-textWidth/2+1-4,173+1,boxWidth-2,boxHeight-2);
					//文本栏白色背景
					graphics.setColor(255,255,255);
					graphics.fillRect(120-textWidth/2+2-4,173+2,boxWidth-4,boxHeight-4);
					//文本栏文字
					graphics.setColor(0,0,0);
					graphics.drawString(nameF,120-textWidth/2+1,175,0);
				}
				break;
			}
			case 1:{
				graphics.drawImage(texture3,95,229,0);
				if(showEyes)graphics.drawImage(texture5,105,258,0);
				// Theme 1 mirrors theme 0: the right portrait is highlighted and animated, and
				// nameM is shown.
				graphics.fillRect(146,100,29,29);
				if(animationFrame==1)graphics.drawRegion(texture2,117,0,21,29,0,160,100,17);
				else graphics.drawRegion(texture2,116,29,21,29,0,160,100,17);
				graphics.drawRegion(texture2,123,58,19,29,0,80,100,17);
				if(nameM!=null){
					int boxHeight=fontHeight+8;
					textWidth=ScreenConfig.font.stringWidth(nameM);
					int boxWidth=textWidth+5+5;
					//文本栏外边框
					graphics.setColor(18,88,160);
					graphics.fillRect(120-textWidth/2-4,173,boxWidth,boxHeight);
					//文本栏内层蓝色边框
					graphics.setColor(151,226,255);
					graphics.fillRect(120-textWidth/2+1-4,173+1,boxWidth-2,boxHeight-2);
					//文本栏白色背景
					graphics.setColor(255,255,255);
					graphics.fillRect(120-textWidth/2+2-4,173+2,boxWidth-4,boxHeight-4);
					//文本栏文字
					graphics.setColor(0,0,0);
					graphics.drawString(nameM,120-textWidth/2+1,175,0);
				}
				break;
			}
		}
	}
	}
	//动画帧更新-----------------------------------------------------------------------
	public final void tick(){
		//眨眼睛帧检测
		if(blinkTime!=maxBlinkTime){
			// Eyes shown at a reset stay up for five ticks, until blinkTime reaches 5.
			blinkTime++;
			if(blinkTime==5)showEyes=false;
		}
		//箭头闪烁动画
		if(animationCount!=maxAniFrame)animationCount++;
		// Every fourth tick animationFrame flips between 1 and 2; it starts at 0 and becomes 1 on
		// the first flip.
		if(animationCount==maxAniFrame){
			if(animationFrame==1)animationFrame=2;
			else animationFrame=1;
			animationCount=0;
		}
		//下一次眨眼时间确定帧检测
		if(blinkTime==maxBlinkTime){
			// Every 28 ticks there is an even chance of starting a blink.
			if(Math.abs(random.nextInt())%2==0)showEyes=true;
			blinkTime=0;
		}
	}
}
