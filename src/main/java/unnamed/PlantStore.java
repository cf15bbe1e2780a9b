package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

// 把植物存入农场记录 和 读出 的贮存器
public final class PlantStore {

  // 植物链表的头节点，读取时新植物接在尾部
  public Crop head;

  public PlantStore() {
    head = null;
  }
  
  // 根据植物的个数一次性把所有的植物存入和修改农场记录
  public final void savePlants(int cntPlant) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(bos);

	RecordStore recordStore = null;
	try 
	{
      recordStore = RecordStore.openRecordStore("PLANT", true);
      boolean newRecordStore = false;
      // An empty store gets its first record added; otherwise record 1 is overwritten in place.
      if(recordStore.getNumRecords() == 0)
        newRecordStore = true;
      if(newRecordStore) {	
	    dos.writeInt(cntPlant);     
		if(head != null) {
  		  Crop p = head;
		  // The loop writes every node except the last, and the block after it writes the last
		  // one. With head null only the count is written.
		  while(p.nextCrop != null) {
		    dos.writeUTF(p.name);
		    dos.writeInt(p.kind - 11);
		    dos.writeInt(p.cropType);
		    // stage, daysLeft, timer, phase and frameCount are written as bytes and read back signed, -128
		    // to 127.
		    dos.writeByte(p.stage);
		    dos.writeInt(p.posX);
		    dos.writeInt(p.posY);
		    dos.writeInt(p.accumulator);
		    dos.writeByte(p.daysLeft);
		    dos.writeByte(p.timer);
		    dos.writeBoolean(p.visible);
		    dos.writeByte(p.phase);
		    dos.writeByte(p.frameCount);
			p = p.nextCrop;
	      }
		  dos.writeUTF(p.name);
	      dos.writeInt(p.kind - 11);
	      dos.writeInt(p.cropType);
	      dos.writeByte(p.stage);
	      dos.writeInt(p.posX);
	      dos.writeInt(p.posY);
	      dos.writeInt(p.accumulator);
	      dos.writeByte(p.daysLeft);
	      dos.writeByte(p.timer);
	      dos.writeBoolean(p.visible);
	      dos.writeByte(p.phase);
	      dos.writeByte(p.frameCount);
		  p = null;    
		}  
		byte[] buf = bos.toByteArray();
        recordStore.addRecord(buf, 0, buf.length);
        System.out.println("新建农场记录完成");
      } else {
	    dos.writeInt(cntPlant);     
		if(head != null) {
  		  Crop p = head;
		  while(p.nextCrop != null) {
		    dos.writeUTF(p.name);
		    dos.writeInt(p.kind - 11);
		    dos.writeInt(p.cropType);
		    dos.writeByte(p.stage);
		    dos.writeInt(p.posX);
		    dos.writeInt(p.posY);
		    dos.writeInt(p.accumulator);
		    dos.writeByte(p.daysLeft);
		    dos.writeByte(p.timer);
		    dos.writeBoolean(p.visible);
		    dos.writeByte(p.phase);
		    dos.writeByte(p.frameCount);
			p = p.nextCrop;
	      }
		  dos.writeUTF(p.name);
	      dos.writeInt(p.kind - 11);
	      dos.writeInt(p.cropType);
	      dos.writeByte(p.stage);
	      dos.writeInt(p.posX);
	      dos.writeInt(p.posY);
	      dos.writeInt(p.accumulator);
	      dos.writeByte(p.daysLeft);
	      dos.writeByte(p.timer);
	      dos.writeBoolean(p.visible);
	      dos.writeByte(p.phase);
	      dos.writeByte(p.frameCount);
		  p = null;    
		}
		byte[] buf = bos.toByteArray();
        recordStore.setRecord(1, buf, 0, buf.length);
        System.out.println("修改农场记录完成");
	  }
      bos.close();
      bos = null;
	  dos.close();
	  dos = null;
	  recordStore.closeRecordStore();
	  recordStore = null; 
	}
	catch (RecordStoreFullException e) { e.printStackTrace();} 
	catch (RecordStoreNotFoundException e) {  e.printStackTrace();} 
	catch (RecordStoreException e) {  e.printStackTrace();} 
	catch (IOException e) {  e.printStackTrace(); } 
  }

  /**
   * Rebuilds the list from record 1 and returns the stored count. head is reset even when no
   * record exists. If a read fails part way, the count is still returned although fewer plants
   * were linked.
   */
  public final int loadPlants() {
	int total = 0;
	RecordStore recordStore = null;
 	ByteArrayInputStream bis = null;
	DataInputStream dis = null;
	try 
	{
      recordStore = RecordStore.openRecordStore("PLANT", true);
      head = null;
      if (recordStore.getNumRecords() != 0) {  // 游戏存档存在
		byte[] buf = recordStore.getRecord(1);   // 读取存档第一条记录的数据
	    bis = new ByteArrayInputStream(buf);
		dis = new DataInputStream(bis);
		total = dis.readInt();
		System.out.println("种植物总数: "+total);
		for (int i = 0; i < total; i ++) {      // 一共total个植物
		  // Each plant is appended by walking from head, so loading n plants follows about n²/2
		  // links. prev is set on every node except head.
		  if(head != null) {
            Crop p = head;
            while(p.nextCrop != null) {
              p = p.nextCrop;
	        }
			String k = dis.readUTF();
			System.out.println("植物名: "+k);
		    int pid = dis.readInt();
		    p.nextCrop = new Crop(pid);
			p.nextCrop.name = k;
			k = null;
		    p.nextCrop.prevCrop = p;
		    p.nextCrop.cropType = dis.readInt();
		    p.nextCrop.stage = dis.readByte();
		    p.nextCrop.posX = dis.readInt();
  		    p.nextCrop.posY = dis.readInt();
		    p.nextCrop.accumulator = dis.readInt();
		    p.nextCrop.daysLeft = dis.readByte();
		    p.nextCrop.timer = dis.readByte();
			p.nextCrop.visible = dis.readBoolean();
			p.nextCrop.phase = dis.readByte();
			p.nextCrop.frameCount = dis.readByte();
			p = null;
		  }
		  else {
		    String k = dis.readUTF();
			System.out.println("植物名: "+k);
		    int pid = dis.readInt();
		    head = new Crop(pid);
			head.name = k;
			k = null;
		    head.cropType = dis.readInt();
		    head.stage = dis.readByte();
		    head.posX = dis.readInt();
  		    head.posY = dis.readInt();
		    head.accumulator = dis.readInt();
		    head.daysLeft = dis.readByte();
		    head.timer = dis.readByte();
			head.visible = dis.readBoolean();
			head.phase = dis.readByte();
			head.frameCount = dis.readByte();
		  }
		}
  	    System.out.println("读取种植物记录完成");
  	    bis.close();
		bis = null;
	    dis.close();
		dis = null;
		recordStore.closeRecordStore();
		recordStore = null; 
      } else {
		System.out.println("没有种植物记录");
	  }
	}
	catch (RecordStoreFullException e) { e.printStackTrace();} 
	catch (RecordStoreNotFoundException e) {  e.printStackTrace();} 
	catch (RecordStoreException e) {  e.printStackTrace();} 
	catch (IOException e) {  e.printStackTrace(); } 
	return total;
  }
}
