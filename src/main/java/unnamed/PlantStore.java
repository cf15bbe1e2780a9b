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
  public Product head;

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
  		  Product p = head;
		  // The loop writes every node except the last, and the block after it writes the last
		  // one. With head null only the count is written.
		  while(p.next != null) {
		    dos.writeUTF(p.name);
		    dos.writeInt(p.id);
		    dos.writeInt(p.growth);
		    // quality, slot and row keep only their low 8 bits and read back as signed bytes, -128
		    // to 127.
		    dos.writeByte(p.quality);
		    dos.writeInt(p.age);
		    dos.writeInt(p.maxAge);
		    dos.writeInt(p.water);
		    dos.writeByte(p.slot);
		    dos.writeByte(p.row);
		    dos.writeBoolean(p.watered);
			p = p.next;
	      }
		  dos.writeUTF(p.name);
	      dos.writeInt(p.id);
	      dos.writeInt(p.growth);
	      dos.writeByte(p.quality);
	      dos.writeInt(p.age);
	      dos.writeInt(p.maxAge);
	      dos.writeInt(p.water);
	      dos.writeByte(p.slot);
	      dos.writeByte(p.row);
	      dos.writeBoolean(p.watered);
		  p = null;    
		}  
		byte[] buf = bos.toByteArray();
        recordStore.addRecord(buf, 0, buf.length);
        System.out.println("新建农场记录完成");
      } else {
	    dos.writeInt(cntPlant);     
		if(head != null) {
  		  Product p = head;
		  while(p.next != null) {
		    dos.writeUTF(p.name);
		    dos.writeInt(p.id);
		    dos.writeInt(p.growth);
		    dos.writeByte(p.quality);
		    dos.writeInt(p.age);
		    dos.writeInt(p.maxAge);
		    dos.writeInt(p.water);
		    dos.writeByte(p.slot);
		    dos.writeByte(p.row);
		    dos.writeBoolean(p.watered);
			p = p.next;
	      }
		  dos.writeUTF(p.name);
	      dos.writeInt(p.id);
	      dos.writeInt(p.growth);
	      dos.writeByte(p.quality);
	      dos.writeInt(p.age);
	      dos.writeInt(p.maxAge);
	      dos.writeInt(p.water);
	      dos.writeByte(p.slot);
	      dos.writeByte(p.row);
	      dos.writeBoolean(p.watered);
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
            Product p = head;
            while(p.next != null) {
              p = p.next;
	        }
			String k = dis.readUTF();
			System.out.println("植物名: "+k);
		    int pid = dis.readInt();
		    p.next = new Product(pid);
			p.next.name = k;
			k = null;
		    p.next.prev = p;
		    p.next.growth = dis.readInt();
		    p.next.quality = dis.readByte();
		    p.next.age = dis.readInt();
  		    p.next.maxAge = dis.readInt();
		    p.next.water = dis.readInt();
		    p.next.slot = dis.readByte();
		    p.next.row = dis.readByte();
			p.next.watered = dis.readBoolean();
			p = null;
		  }
		  else {
		    String k = dis.readUTF();
			System.out.println("植物名: "+k);
		    int pid = dis.readInt();
		    head = new Product(pid);
			head.name = k;
			k = null;
		    head.growth = dis.readInt();
		    head.quality = dis.readByte();
		    head.age = dis.readInt();
  		    head.maxAge = dis.readInt();
		    head.water = dis.readInt();
		    head.slot = dis.readByte();
		    head.row = dis.readByte();
			head.watered = dis.readBoolean();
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
