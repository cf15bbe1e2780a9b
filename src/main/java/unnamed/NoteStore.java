/*
 * Keeps diary notes as three parallel vectors: titles, dates and bodies. One index names the same
 * note in each, so every add and remove touches all three. The constructor loads them from the
 * QDogStoreNote record store, one record per note, and saveNotes writes them back in the same
 * layout.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

// 日记的存储和读取管理
public final class NoteStore {
  public Vector bodies;
  public Vector titles;
  public Vector dates;

  public NoteStore() {
    this.bodies = new Vector();
    this.titles = new Vector();
	this.dates = new Vector();
	loadNotes();
  }

  public final void addNote(String date, String title, String body) {
    titles.addElement(title);
	dates.addElement(date);
    bodies.addElement(body);  
    // The first note added to an empty list resets MainCanvas.noteIndex to -1.
    if(titles.size() == 1)
      MainCanvas.noteIndex = -1;
  }

  public final void removeNote(int index) {
    bodies.removeElementAt(index);
	titles.removeElementAt(index);
    dates.removeElementAt(index);
  }

  // 读取日记
  private void loadNotes(){
    String body, title = "";
	RecordStore recordStore = null;
	try 
	{
      recordStore = RecordStore.openRecordStore("QDogStoreNote", true);
      int i = 0, num;
      num = recordStore.getNumRecords(); 
      // Reads record ids 1 to num, taking the ids as contiguous from 1.
      for (i = 0; i < num; i ++) {
		byte[] buf = recordStore.getRecord(i + 1);
		title = "";

		try {
  		  body = new String(buf, "UTF-8"); 
        } catch (Exception e) {
		  body = new String(buf); 
		}
		// a表示日记标题分隔符。b表示日期分隔符。c表示内容结束符
		int a = body.indexOf(0x11);   
		int b = body.indexOf(0x12);   
		int c = body.indexOf(0x13);   
		// If a record lacks a separator, indexOf gives -1 and substring throws. The outer catch
		// then ends the load, keeping the notes read so far.
		title = body.substring(0, a);
		titles.addElement(title);

		dates.addElement(body.substring(a + 1, b));
		bodies.addElement(body.substring(b + 1, c));
	  }
	  recordStore.closeRecordStore();
      recordStore = null;
	}
	catch (Exception e) {  
	}
	finally {
	  MainCanvas.closeStore(recordStore);
	}
  }

  // 保存日记
  public final void saveNotes(){
	byte[] buf = null;
	RecordStore recordStore = null;
	// The last save's notes, held while the new ones are written and put back if a write fails,
	// so that a failed save leaves the last one and not a part of the new one.
	Vector old = null;
    try {
      old = MainCanvas.keepRecords("QDogStoreNote");
      recordStore = RecordStore.openRecordStore("QDogStoreNote", true);   
	  // Each record is title, 0x11, date, 0x12, body, 0x13, encoded as UTF-8 with the platform
	  // default as fallback; this is the layout loadNotes splits.
	  for(int i = 0; i < titles.size(); i ++) {
		String k = (String)titles.elementAt(i);
        char c = (char)0x11;
		k = k + c;
		k = k + (String)dates.elementAt(i);
        c = (char)0x12;
		k = k + c;
		k = k + (String)bodies.elementAt(i);
		c = (char)0x13;
		k = k + c;
		try {
          buf = k.getBytes("UTF-8");
		} 
		catch(Exception e) {
		  buf = k.getBytes();
		}
		recordStore.addRecord(buf, 0, buf.length);
	  }			
      // Cleared only once every note has been added, so the finally block puts the old records
      // back only after a failure.
      old = null;
      recordStore.closeRecordStore();
	  recordStore = null; 
      buf = null;
	}
	catch (Exception ex) 
	{
 	}
	finally {
	  MainCanvas.closeStore(recordStore);
	  if (old != null)
	    MainCanvas.putBack("QDogStoreNote", old);
	}
  }
}
