package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * One flower on the field. Every live flower sits in the static flowers list, and witheredCount goes up
 * each time one turns into a seed.
 */
public final class Flower {
  public byte frame = 0;	
  public int kind = 0;		// 花的类型 种花那里也要多次用上花的类型，都是看kind的值来判断

  public byte state;   // 表示花的状态 0为花朵，1为撒到地上的种子
  
  public static final String[] colorNames = new String[] {
		"红玫瑰", "黄玫瑰", "蓝玫瑰", 
		"绿玫瑰", "紫玫瑰", "橙玫瑰", 
		"白玫瑰", "黑玫瑰"};

  public int x = 0;
  public int y = 0;

  public boolean watered = false;
  public static Vector flowers = new Vector();
  public static int witheredCount = 0;

  public boolean visible = true;
  
  /**
   * A new flower always starts blooming with frame 0, so its animation begins on the first image.
   */
  public Flower(int kind) {
    state = 0;        // 0 表示花，重新画出开花状态
    this.kind = kind;
  }

  // 开花状态下前42帧画第一幅图，后41帧画第二幅图，循环播放
  public final void draw(Graphics g, int left, int top) {
	// Each kind has a 12x15 cell in cropImage, and its glow cell is the one 12 pixels to the
	// right. Both cells and the seed image are drawn at +1,+2 from the view offset.
	if( state == 0 ) {    // 开花状态
	  if(frame >= 0 && frame < 42) {
		switch(kind) {
	      case 0:	{	// red
	        g.drawRegion(MainCanvas.cropImage, 0, 0, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
	        break;
	      }
	      case 1:	{	// yellow             24
	        g.drawRegion(MainCanvas.cropImage, 24, 0, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
	        break;
	      }
	      case 2:	{	// blue
	    	g.drawRegion(MainCanvas.cropImage, 0, 15, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
	        break;
	      }
	      case 3:	{	// green             24
	    	g.drawRegion(MainCanvas.cropImage, 24, 45, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
	        break;
	      }
	      case 4: {	// purple             0
		    g.drawRegion(MainCanvas.cropImage, 0, 45, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
		    break;
		  }
		  case 5: {	// orange		    0
		    g.drawRegion(MainCanvas.cropImage, 0, 30, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
		    break;
		  }      
		  case 6: {	// white              24
		    g.drawRegion(MainCanvas.cropImage, 24, 30, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
		    break;
		   }        
		  case 7: {	// black              24
		    g.drawRegion(MainCanvas.cropImage, 24, 15, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);
		    break;
		  }
		}
	  }
	  else if(frame > 41 && frame < 83){     // 开花后发光的效果
		switch(kind) {
          case 0:		{			g.drawRegion(MainCanvas.cropImage, 12, 0, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);           break;}
 	      case 1:		{			g.drawRegion(MainCanvas.cropImage, 36, 0, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);            break;}
	      case 2:		{			g.drawRegion(MainCanvas.cropImage, 12, 15, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);          break;}
	      case 3: 	   	{			g.drawRegion(MainCanvas.cropImage, 36, 45, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);            break;}
	      case 4: 		{			g.drawRegion(MainCanvas.cropImage, 12, 45, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);            break;}
		  case 5: 	   	{           g.drawRegion(MainCanvas.cropImage, 12, 30, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);            break;}
		  case 6: 		{ 		    g.drawRegion(MainCanvas.cropImage, 36, 30, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);    			break;}
		  case 7: 		{ 		    g.drawRegion(MainCanvas.cropImage, 36, 15, 12, 15, Sprite.TRANS_NONE, x - left + 1, y - top + 2, 0);    			break;}
		}
      }
      // Only a blooming flower advances frame; a seed keeps its value. frame stays within 0..82,
      // so it fits a byte.
      frame ++;
	  if (frame > 82) {          // 花颤动一轮后吧花存回颤动开始时的状态
	  	frame = 0;
	  }
	}
	else if(state == 1){    // 落在地上的
	  g.drawImage(MainCanvas.dryFlowerImage, x - left + 1, y - top + 2, 0);
	}
  }

  // 一次把所有的花遍历完，如果这个花还没被处理过，处于开花状态就变为种子状态，处于种子状态则把格子设为湿土并移除。最后清除处理标记
  public static void updateFlowers(TileMap map){
	// Removing at i and then stepping i back keeps the next element from being skipped.
	for (int i = 0; i < flowers.size(); i ++) {
	  Flower ui = (Flower) flowers.elementAt(i);  	
	  // Kinds 6 and 7 leave the loop before the reset below, so their watered flag is never
	  // cleared here.
	  if(ui.kind == 6 || ui.kind == 7) continue;   //  跳过黑花和白花
	  if (!ui.watered  ) {      // 是没被处理过的 
	    if(ui.state == 0) {
          ui.state = 1;
	      witheredCount++;
	    }
	    else if(ui.state == 1) {
	      // Tiles are indexed [row][column] in 16-pixel cells. x 460 gives column 28 and tile 9,
	      // while x 448 gives tile 8.
	      if(ui.x > 448)
		    map.tiles[ui.y / 16][ui.x / 16] = 9;
	      else
		    map.tiles[ui.y / 16][ui.x / 16] = 8;
			flowers.removeElementAt(i);
			i --;
          } 
      }
      // This also runs for a seed just removed. A flower marked watered is passed over for this
      // one pass only.
      ui.watered = false;   // 清除处理标记
    }
  }

  // 把两朵花的颜色混合，随机得到新花的颜色
  public static int mixFlower(int kind1, int kind2) {
    // Equal kinds always breed true.
    if (kind1 == kind2) return kind1;
    if((kind1 == 6 && kind2 == 7) || (kind2 == 6 && kind1 == 7))      // 白花和黑花混合只会得到白花或黑花
      return MainCanvas.nextRandom(2) == 0 ? 6 : 7;
    // Each nextRandom call is a fresh draw. If nextRandom(n) is uniform over 0..n-1, the first
    // kind gets 1/3, the second 2/9, and 6 and 7 get 2/9 each.
    if((kind1 == 0 && kind2 == 3) || (kind2 == 0 && kind1 == 3))
      return MainCanvas.nextRandom(3) == 0 ? 0 : (MainCanvas.nextRandom(3) == 1 ? 3 : (MainCanvas.nextRandom(2) == 0 ? 6 : 7));
    if((kind1 == 2 && kind2 == 5) || (kind2 == 2 && kind1 == 5)) 
      return MainCanvas.nextRandom(3) == 0 ? 2 : (MainCanvas.nextRandom(3) == 1 ? 5 : (MainCanvas.nextRandom(2) == 0 ? 6 : 7));
    if((kind1 == 1 && kind2 == 4) || (kind2 == 1 && kind1 == 4)) 
      return MainCanvas.nextRandom(3) == 0 ? 1 : (MainCanvas.nextRandom(3) == 1 ? 4 : (MainCanvas.nextRandom(2) == 0 ? 6 : 7));
	// Any other pair, including 6 or 7 with a coloured kind, yields one of 0 to 5 and never 6 or
	// 7.
	return MainCanvas.nextRandom(6) == 0 ? 0 : (MainCanvas.nextRandom(6) == 1 ? 1 : (MainCanvas.nextRandom(6) == 2 ? 2 :
	  (MainCanvas.nextRandom(6) == 3 ? 5 : (MainCanvas.nextRandom(6) == 4 ? 4 : 3))));
  }

  
  /**
   * Rewrites the FLOWER store from scratch. Record 1 holds the flower count. Each later record
   * holds one flower as byte kind, int x, int y, boolean watered and byte state, 11 bytes in all.
   * Any failure is only printed, and the last save's records are put back.
   */
  public static void saveFlowers(){
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(bos);
	RecordStore recordStore = null;
	byte[] buf = null;
	// The last save's records, held while the new ones are written and put back if a write fails,
	// so that a failed save leaves the last one and not a part of the new one.
	Vector old = null;
    try {
      // Deleting first makes the new records start again at id 1, which loadFlowers relies on.
      old = MainCanvas.keepRecords("FLOWER");
	  recordStore = RecordStore.openRecordStore("FLOWER", true);
	  ByteArrayOutputStream bos0 = new ByteArrayOutputStream();
      DataOutputStream dos0 = new DataOutputStream(bos0);  
	  dos0.writeInt(flowers.size());    // 先存花的个数
      System.out.println("存入了" + flowers.size() + "朵花"); 
	  buf = bos0.toByteArray();
	  recordStore.addRecord(buf, 0, buf.length);
	  bos0 = null;      
	  for (int i = 0; i < flowers.size(); i ++) {
		Flower ui = (Flower) flowers.elementAt(i);
		  
		bos = new ByteArrayOutputStream();
		dos = new DataOutputStream(bos);  

		// kind is written as a byte, so only kinds in byte range survive a round trip. The field
		// order must match loadFlowers.
		dos.writeByte(ui.kind);
		dos.writeInt(ui.x);
		dos.writeInt(ui.y);	 
		dos.writeBoolean(ui.watered);	 
		dos.writeByte(ui.state);
 	    buf = bos.toByteArray();
	    recordStore.addRecord(buf, 0, buf.length);

	  }
      bos.close();
      bos = null;
	  dos.close();  
	  dos = null;
	  old = null;

	  recordStore.closeRecordStore();
	  recordStore = null;      
 	  buf=null;
	}
	catch (Exception ex) 
	{
	  ex.printStackTrace();
	}	
	finally {
	  MainCanvas.closeStore(recordStore);
	  if (old != null)
	    MainCanvas.putBack("FLOWER", old);
	}
  }
  
  /**
   * Appends the stored flowers to the current list without clearing it. An empty or newly created
   * store loads nothing.
   */
  public static void loadFlowers() {
    byte[] buf = new byte[10];
	ByteArrayInputStream bis = new ByteArrayInputStream(buf);
	DataInputStream dis = new DataInputStream(bis);
	RecordStore recordStore = null;
 
	try 
	{
	  recordStore = RecordStore.openRecordStore("FLOWER", true);
      if (recordStore.getNumRecords() != 0) {  // 游戏存档存在
	    int i = 0;
  		i++;
		// 第一条记录是花的个数
		buf = recordStore.getRecord(i);
		bis = new ByteArrayInputStream(buf);
		dis = new DataInputStream(bis);

		int amount = dis.readInt();
		System.out.println("读出花的总数是"+amount);
		buf = null; 
		// Flower k is in record k + 2 and is read in the order saveFlowers wrote it.
		for (int k = 0; k < amount; k ++) {
	      i++;
		  buf = recordStore.getRecord(i);
		  bis = new ByteArrayInputStream(buf);
		  dis = new DataInputStream(bis);
		  
		  // frame and count are not stored, so a loaded flower restarts its animation.
		  Flower ui = new Flower(dis.readByte());
		  ui.x = dis.readInt();
		  ui.y = dis.readInt();
          ui.watered = dis.readBoolean();
          ui.state = dis.readByte();
		  flowers.addElement(ui);
	    }
		bis.close();  bis = null;
		dis.close();  dis = null;
        recordStore.closeRecordStore();
        recordStore = null;
      }
	}
	catch (RecordStoreFullException e) { e.printStackTrace();} 
	catch (RecordStoreNotFoundException e) {  e.printStackTrace();} 
	catch (RecordStoreException e) {  e.printStackTrace();} 
	catch (IOException e) {  e.printStackTrace(); } 
	finally {
	  MainCanvas.closeStore(recordStore);
	}
  }
}
