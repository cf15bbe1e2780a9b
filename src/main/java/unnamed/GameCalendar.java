/*
 * Keeps an in-game date of 30-day months and 12-month years and stores it in the RMS record store
 * named TIME. advance moves one day and recomputes season 0-3 from the month. season is static, so
 * every instance shares it. save and load both use record 1 as four ints in the order day, month,
 * year, season, so the two methods must keep the same order.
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

public final class GameCalendar {
	public int day=1;
	public int month=1;
	public int year=1;
	public static int season=0;
	public final void reset(){
		day=1;month=1;year=1;
	}
	/**
	 * Example: day 30, month 12, year 1 becomes day 1, month 1, year 2, season 0. season is only
	 * recomputed here, so reset leaves it unchanged.
	 */
	public final void advance(){
		day++;
		if(day>30){day=1;month++;}
		if(month>12){year++;month=1;}
		if(month>=1&&month<=3)season=0;
		if(month>=4&&month<=6)season=1;
		if(month>=7&&month<=9)season=2;
		if(month>=10&&month<=12)season=3;
	}
	public final void save(){
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bos);
		RecordStore store=null;byte bt[]=null;
		try {
			store=RecordStore.openRecordStore("TIME", true);
			// An empty store has no record 1 yet, so it is created with addRecord; otherwise
			// record 1 is overwritten with setRecord.
			if(store.getNumRecords()==0){
				dos.writeInt(day);
				dos.writeInt(month);
				dos.writeInt(year);
				dos.writeInt(season);
				bt=bos.toByteArray();
				store.addRecord(bt, 0, bt.length);
				System.out.println("新建时间记录完成");
			}
			else{
				dos.writeInt(day);
				dos.writeInt(month);
				dos.writeInt(year);
				dos.writeInt(season);
				bt=bos.toByteArray();
				store.setRecord(1, bt, 0, bt.length);
				System.out.println("修改时间记录完成");
			}
			bos.close();
			dos.close();
		} catch (RecordStoreFullException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();
		} finally {
			// Runs after success and after every caught error, so the store is always handed to
			// closeStore, even as null if opening failed.
			MainCanvas.closeStore(store);
		}
	}
	public final void load(){
		// This buffer is replaced by the record read below; when no record exists, all four fields
		// keep their current values.
		byte bt[]=new byte[10];
		ByteArrayInputStream bis=new ByteArrayInputStream(bt);
		DataInputStream dis=new DataInputStream(bis);
		RecordStore store=null;
		try {
			store=RecordStore.openRecordStore("TIME", true);
			if(store.getNumRecords()==0)System.out.println("没有时间记录");
			else{
				bt=store.getRecord(1);
				bis=new ByteArrayInputStream(bt);
				dis=new DataInputStream(bis);
				day=dis.readInt();
				month=dis.readInt();
				year=dis.readInt();
				season=dis.readInt();
				System.out.println("读取时间记录完成");
			}
			bis.close();
			dis.close();
		} catch (RecordStoreFullException e) {e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {e.printStackTrace();
		} catch (RecordStoreException e) {e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();
		} finally {
			MainCanvas.closeStore(store);
		}
	}
}
