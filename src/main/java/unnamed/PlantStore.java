/*
 * Saves and loads the farm's crops, a linked list starting at head, as one record in the PLANT
 * store: an int count, then each crop's fields in list order. savePlants serializes the whole list
 * with writeCrop and either adds record 1 or overwrites it. loadPlants clears head, reads the
 * count and rebuilds the list, building each crop from its stored type and filling it with
 * readCrop. writeCrop and readCrop must keep the same field order, or every later field is read
 * from the wrong bytes.
 */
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
  
  // One plant's record after its count: name, the constructor's type (kind - 11), then its state.
  // stage, daysLeft, dryDays, phase and frameCount are written as bytes and read back signed, -128
  // to 127.
  private static void writeCrop(DataOutputStream dos, Crop p) throws IOException {
    dos.writeUTF(p.name);
    dos.writeInt(p.kind - 11);
    dos.writeInt(p.cropType);
    dos.writeByte(p.stage);
    dos.writeInt(p.posX);
    dos.writeInt(p.posY);
    dos.writeInt(p.accumulator);
    dos.writeByte(p.daysLeft);
    dos.writeByte(p.dryDays);
    dos.writeBoolean(p.visible);
    dos.writeByte(p.phase);
    dos.writeByte(p.frameCount);
  }

  // Reads the state writeCrop wrote after the name and type into a crop built from that type.
  private static void readCrop(DataInputStream dis, Crop c) throws IOException {
    c.cropType = dis.readInt();
    c.stage = dis.readByte();
    c.posX = dis.readInt();
    c.posY = dis.readInt();
    c.accumulator = dis.readInt();
    c.daysLeft = dis.readByte();
    c.dryDays = dis.readByte();
    c.visible = dis.readBoolean();
    c.phase = dis.readByte();
    c.frameCount = dis.readByte();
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
      // An empty store gets its first record added; otherwise record 1 is overwritten in place, so
      // record 1 is the only one written here.
      if(recordStore.getNumRecords() == 0)
        newRecordStore = true;
      if(newRecordStore) {	
	    // cntPlant is written as the count rather than derived from the list, and loadPlants reads
	    // exactly that many crops, so it must equal the list's length. For example, a count of 3
	    // with a two-crop list makes the load run out of bytes on the third crop.
	    dos.writeInt(cntPlant);     
		if(head != null) {
  		  Crop p = head;
		  // The loop writes every node except the last, and the line after the loop writes the
		  // last, so a one-crop list writes one block.
		  while(p.nextCrop != null) {
		    writeCrop(dos, p);
			p = p.nextCrop;
	      }
		  writeCrop(dos, p);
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
		    writeCrop(dos, p);
			p = p.nextCrop;
	      }
		  writeCrop(dos, p);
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
	finally {
	  MainCanvas.closeStore(recordStore);
	}
  }

  public final int loadPlants() {
	int total = 0;
	RecordStore recordStore = null;
 	ByteArrayInputStream bis = null;
	DataInputStream dis = null;
	try 
	{
      recordStore = RecordStore.openRecordStore("PLANT", true);
      head = null;
      // An empty store leaves head null and total 0.
      if (recordStore.getNumRecords() != 0) {  // 游戏存档存在
		byte[] buf = recordStore.getRecord(1);   // 读取存档第一条记录的数据
	    bis = new ByteArrayInputStream(buf);
		dis = new DataInputStream(bis);
		total = dis.readInt();
		System.out.println("种植物总数: "+total);
		for (int i = 0; i < total; i ++) {      // 一共total个植物
		  // Each new crop is appended at the tail, found by walking from head every time, so the
		  // list order matches the save order. head itself gets no prevCrop link here.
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
		    readCrop(dis, p.nextCrop);
			p = null;
		  }
		  else {
		    String k = dis.readUTF();
			System.out.println("植物名: "+k);
		    int pid = dis.readInt();
		    head = new Crop(pid);
			head.name = k;
			k = null;
		    readCrop(dis, head);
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
	finally {
	  MainCanvas.closeStore(recordStore);
	}
	// After an exception caught above, total still holds the count read from the record, even if
	// fewer crops were linked.
	return total;
  }
}
