/*
 * Shows a ten-slot storage grid of CarItem entries, and saves and loads that list in the record
 * store "CAR_RMS". paint draws the background and frames from ParcelScreen images, then for each
 * item its icon (through drawItem), its stack count, and the name of the item under the cursor,
 * plus an option dialog while ParcelScreen.storeMenuOpen is set. saveCars and loadCars share one
 * record layout: a count record, then one record per item with fields in a fixed order. The shared
 * state is items, cursor and xy, where list index i always maps to slot xy[i].
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GarageScreen
{
	/**
	 * Index into both xy and items; paint draws the highlight frame at xy[cursor], so it must stay
	 * within 0..9.
	 */
	public int cursor=0;
	/**
	 * selection is the highlighted option passed to drawOptionDialog; menuHeight and menuWidth are
	 * recomputed on every paint while the menu is open.
	 */
	public int selection =0,menuHeight=0,menuWidth=0;
	public boolean menuShown=false;
	/**
	 * Items in slot order; paint places item i at xy[i], so the list must hold no more than ten
	 * entries.
	 */
	public Vector items = null;
	/**
	 * Top-left pixel of each slot, in rows of 3, 4 and 3 spaced 29 pixels apart horizontally and
	 * 24 vertically; the middle row starts 14 pixels further left so the grid stays centred.
	 */
	public int[][] xy =
	{
		{24, 51},
		{53, 51},
		{82, 51},
		{10, 75},
		{39, 75},
		{68, 75},
		{97, 75},
		{24, 99},
		{53, 99},
		{82, 99}
	};

//------------------------------------------------------------------------------------
	public GarageScreen()
	{
		// 主字串
		String[][] itemNames =
		{
			{"锄头","铁锄头","铜锄头","银锄头","金锄头","水果锄头"},
			{"水壶","铁水壶","铜水壶","银水壶","金水壶","水果水壶"},
			{"锤子","铁锤子","铜锤子","银锤子","金锤子","水果锤子"},
			{"鱼竿","铁鱼竿","铜鱼竿","银鱼竿","金鱼竿","水果鱼竿"}
		};
		// Starts empty; loadCars appends the saved entries to it.
		items=new Vector();
	}

	/**
	 * Draw order matters because each call paints over the last: background, decoration, frames,
	 * cursor, text, icons, counts, then the menu on top.
	 */
	public final void paint(Graphics g)
	{
		g.setColor(151, 226, 255);
		g.fillRect(0,0,ScreenConfig.screenWidth,ScreenConfig.screenHeight);


		// The same 49x25 source region is stamped at three places on the background.
		g.drawRegion(ParcelScreen.tileImage, 0, 62, 49, 25,  0, 34, 35, 0);
		g.drawRegion(ParcelScreen.tileImage, 0, 62, 49, 25,  0, 2, 100, 0);
		g.drawRegion(ParcelScreen.tileImage, 0, 62, 49, 25,  0, 76, 88, 0);


		g.drawRegion(ParcelScreen.tileImage, 0, 0, 39, 39,  0, 5, 5, 0);
		g.drawRegion(ParcelScreen.tileImage, 39, 7, 19, 25, 0, 44, 12, 0);
		g.drawRegion(ParcelScreen.iconImage, 0, 0,  63, 23, 0, 65, 12, 0);


		// All ten frames are drawn whether or not the slot holds an item.
		for (int i=0; i<10; i++)
			g.drawRegion(ParcelScreen.tileImage, 0, 39, 23, 23,  0,xy[i][0],xy[i][1],0);
		// The 25x25 cursor frame is drawn at the same origin as the 23x23 slot frame and after it,
		// so it overlaps the slot's edge.
		g.drawRegion(ParcelScreen.tileImage, 92, 0, 25, 25,  0, xy[cursor][0],xy[cursor][1],0);

		g.setColor(0, 0, 0);
		g.setFont(ScreenConfig.font);
		int strHeight = ScreenConfig.font.getHeight();
		// Only the item at the cursor gets its name drawn; if cursor is past the last item, no
		// name appears. The y value centres the text on y=24, e.g. a 12-pixel font draws at y=18.
		int i=0;
		if (items.size()>0)
			for (i=0; i<items.size(); i++)
				if (cursor==i)
					g.drawString(((CarItem)items.elementAt(i)).name,70,24-strHeight/2,0);
					
		// 金钱
		g.drawRegion( ParcelScreen.tileImage, 106, 99, 17, 16,   0,17,15,0);
		
		
		

		// i is reused from the name loop, so it is reset before walking the items again.
		i=0;
		g.setColor(255, 0, 0);
		for (; i< items.size(); i++)
		{
			// 画物品
			drawItem(g, (CarItem)items.elementAt(i), i);

			// Counts appear only for items whose kind is nonzero and whose count exceeds 1.
			if (((CarItem)items.elementAt(i)).kind!=0)
				if (((CarItem)items.elementAt(i)).count>1)
				{
					// White text offset by one pixel under black text gives a shadow; for slot 0
					// at (24,51) the white text lands at (42,62) and the black at (41,61).
					String	count=String.valueOf(((CarItem)items.elementAt(i)).count);
					g.setColor(255,255,255);
					g.drawString(count, xy[i][0]+18, xy[i][1]+11, 0);
					g.setColor(0, 0, 0);
					g.drawString(count, xy[i][0]+17, xy[i][1]+10, 0);
				}
		}
		
		//菜单开启
		if (ParcelScreen.storeMenuOpen)
		{
			String options[] = {"取出", "返回"};
			
			int itemH = ScreenConfig.font.getHeight();
			// Each option takes a font height plus 3 pixels, plus 1 more overall; with a 12-pixel
			// font and two options: 24+6+1=31.
			menuHeight = ScreenConfig.font.getHeight() * options.length + 3 * options.length + 1;
			// Width is based on a fixed two-character string plus 24 pixels of padding, not on the
			// option texts themselves.
			menuWidth = ScreenConfig.font.stringWidth("商品") + 24;
			MainCanvas.drawOptionDialog(g,menuWidth, menuHeight, itemH, selection, options,2);
			return;
		}
	}
//------------------------------------------------------------------------------------
	private void drawItem(Graphics g,CarItem item, int i)
	{
				// Category 2 overrides kind: it gets one small 10x8 mark and returns before the
				// switch.
				if (item.category==2)
				{
					g.drawRegion(ParcelScreen.tileImage, 95, 97, 10, 8,    0,xy[i][0]+8,xy[i][1]+8,0);
					return;
				}
					
				// Each kind selects a source rectangle and an offset that places the icon inside
				// the 23x23 frame. Kinds 50-53, 54-57, 58-61, 62-65 and 66-69 share one image per
				// group, and 45 and 47 share one. Any kind not listed draws nothing.
				switch (item.kind)//-------------------------画物品----------------------
				{
				case 1:
				  	g.drawRegion( ParcelScreen.tileImage, 46, 46, 10, 12,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 2:
				  	g.drawRegion( ParcelScreen.tileImage, 23, 39, 15, 15,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 3:
				  	g.drawRegion( ParcelScreen.tileImage, 38, 40, 8, 16,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 4:
				  	g.drawRegion( ParcelScreen.tileImage, 46, 32, 13, 14,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 5:
				  	g.drawRegion( ParcelScreen.tileImage, 106, 99, 17, 16,   0, xy[i][0]+2, xy[i][1]+2, 0);
				  	break;
				case 22:
				  	g.drawRegion( ParcelScreen.tileImage, 70, 64, 16, 16,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 23:
				  	g.drawRegion( ParcelScreen.tileImage, 59, 0, 14, 12,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 24:
				  	g.drawRegion( ParcelScreen.tileImage, 59, 12, 15, 11,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 25:
				  	g.drawRegion( ParcelScreen.tileImage, 59, 23, 13, 10,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 26:
				  	g.drawRegion( ParcelScreen.tileImage, 59, 33, 12, 12,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 27:
				  	g.drawRegion( ParcelScreen.tileImage, 59, 45, 11, 9,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 28:
				  	g.drawRegion( ParcelScreen.tileImage, 74, 0, 16, 16,   0, xy[i][0]+4, xy[i][1]+3, 0);
				  	break;
				case 29:
				  	g.drawRegion( ParcelScreen.tileImage, 58, 54, 12, 15,  0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 30:
				  	g.drawRegion( ParcelScreen.tileImage, 56, 69, 14, 12,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 31:
				  	g.drawRegion( ParcelScreen.tileImage, 70, 48, 16, 16,  0, xy[i][0]+4, xy[i][1]+4, 0);
				  	break;
				case 32:
				  	g.drawRegion( ParcelScreen.tileImage, 72, 33, 16, 16,   0, xy[i][0]+5, xy[i][1]+5, 0);
				  	break;
				case 33:
				  	g.drawRegion( ParcelScreen.tileImage, 56, 96, 9, 16,  0, xy[i][0]+8, xy[i][1]+4, 0);
				  	break;
				case 35:
				  	g.drawRegion( ParcelScreen.tileImage, 80, 97, 15, 17,   0, xy[i][0]+4, xy[i][1]+3, 0);
				  	break;
				case 36:
				  	g.drawRegion( ParcelScreen.tileImage, 65, 97, 15, 15,   0, xy[i][0]+4, xy[i][1]+4, 0);
					break;
				case 41:
				  	g.drawRegion( ParcelScreen.tileImage, 98, 47, 18, 12,  0, xy[i][0]+3, xy[i][1]+6, 0);
					break;
				case 42:
				  	g.drawRegion( ParcelScreen.tileImage, 87, 47, 11, 11,  0, xy[i][0]+7, xy[i][1]+7, 0);
					break;
				case 43:
				  	g.drawRegion( ParcelScreen.tileImage, 109, 59, 7, 16,  0, xy[i][0]+8, xy[i][1]+3, 0);
					break;
				case 44:
				  	g.drawRegion( ParcelScreen.tileImage, 87, 66, 10, 8,  0, xy[i][0]+7, xy[i][1]+7, 0);
					break;
				case 45:
				  	g.drawRegion( ParcelScreen.tileImage, 97, 61, 10, 6,  0, xy[i][0]+7, xy[i][1]+9, 0);
					break;
				case 46:
				  	g.drawRegion( ParcelScreen.tileImage, 97, 67, 11, 8,  0, xy[i][0]+6, xy[i][1]+7, 0);
					break;
				case 47:
				  	g.drawRegion( ParcelScreen.tileImage, 97, 61, 10, 6,  0, xy[i][0]+7, xy[i][1]+9, 0);
					break;
				case 50:
				 g.drawRegion( ParcelScreen.tileImage, 56, 81, 13, 15,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 51:
				 g.drawRegion( ParcelScreen.tileImage, 56, 81, 13, 15,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 52:
				 g.drawRegion( ParcelScreen.tileImage, 56, 81, 13, 15,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 53:
				 g.drawRegion( ParcelScreen.tileImage, 56, 81, 13, 15,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 54:
				 g.drawRegion( ParcelScreen.tileImage, 82, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 55:
				 g.drawRegion( ParcelScreen.tileImage, 82, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 56:
				 g.drawRegion( ParcelScreen.tileImage, 82, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 57:
				 g.drawRegion( ParcelScreen.tileImage, 82, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 58:
				 g.drawRegion( ParcelScreen.tileImage, 95, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 59:
				 g.drawRegion( ParcelScreen.tileImage, 95, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 60:
				 g.drawRegion( ParcelScreen.tileImage, 95, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 61:
				 g.drawRegion( ParcelScreen.tileImage, 95, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 62:
				 g.drawRegion( ParcelScreen.tileImage, 69, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 63:
				 g.drawRegion( ParcelScreen.tileImage, 69, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 64:
				 g.drawRegion( ParcelScreen.tileImage, 69, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 65:
				 g.drawRegion( ParcelScreen.tileImage, 69, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 66:
				 g.drawRegion( ParcelScreen.tileImage, 108, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 67:
				 g.drawRegion( ParcelScreen.tileImage, 108, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 68:
				 g.drawRegion( ParcelScreen.tileImage, 108, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;
				case 69:
				 g.drawRegion( ParcelScreen.tileImage, 108, 81, 13, 16,  0, xy[i][0]+5, xy[i][1]+5, 0);
					break;	
			   default:
				  break;
			}
	}
//------------------------------------------------------------------------------------
	public final void saveCars()
	{
		// These first streams are used only by the close calls when the store already has records;
		// the write branch replaces them.
		ByteArrayOutputStream	bs	=	new ByteArrayOutputStream();
		DataOutputStream		ds	=	new DataOutputStream(bs);
		RecordStore	rs	=	null;
		// The last save's records, held while the new ones are written and put back if a write
		// fails, so that a failed save leaves the last one and not a part of the new one.
		Vector	old	=	null;
		try
		{
			old	=	MainCanvas.keepRecords("CAR_RMS");
			rs	=	RecordStore.openRecordStore("CAR_RMS", true);
			// Records are written only into an empty store; when records already exist, the store
			// is closed with nothing added.
			if (rs.getNumRecords() == 0)
			{
				int	i;
				// 第一条记录是物品数量，其后每件物品一条记录
				bs = new ByteArrayOutputStream();
				ds = new DataOutputStream(bs);
				// Record ids start at 1, so this count becomes record 1 and item i becomes record
				// i+2, which is the numbering loadCars walks.
				ds.writeInt(items.size());
				byte[]	data = bs.toByteArray();
				rs.addRecord(data, 0, data.length);
				for (i=0; i<items.size(); i++)
				{
					CarItem	b = (CarItem)items.elementAt(i);
					bs = new ByteArrayOutputStream();
					ds = new DataOutputStream(bs);
					// Field order and types must match the reads in loadCars exactly, because the
					// records carry no field tags.
					ds.writeInt(b.id);
					ds.writeUTF(b.name);
					ds.writeInt(b.kind);
					ds.writeInt(b.category);
					ds.writeInt(b.count);
					ds.writeInt(b.price);
					ds.writeInt(b.bonus);
					ds.writeInt(b.status);
					ds.writeInt(b.grade);
					data = bs.toByteArray();
					rs.addRecord(data, 0, data.length);
				}
			}
			bs.close();
			ds.close();
			// Cleared only after every write succeeds, so finally puts the old records back only
			// when an exception skipped this line.
			old	=	null;
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e1)
		{
			e1.printStackTrace();
		}
		catch (RecordStoreException e2)
		{
			e2.printStackTrace();
		}
		finally
		{
			// Runs on success and on every caught exception, so the store is closed before any
			// put-back of the kept records.
			MainCanvas.closeStore(rs);
			if (old != null)
				MainCanvas.putBack("CAR_RMS", old);
		}
		return;
	}

//------------------------------------------------------------------------------------
	public final void loadCars()
	{
		RecordStore 			rs = null;
		// A dummy buffer gives the streams a value so the empty-store branch can close them before
		// any record is read.
		byte[]					data = new byte[10];
		ByteArrayInputStream	bis=new ByteArrayInputStream(data);
		DataInputStream			dis=new DataInputStream(bis);
		try
		{
			rs = RecordStore.openRecordStore("CAR_RMS",true);
			// With no records, items is left as it was and the method returns early.
			if (rs.getNumRecords() == 0)
			{
				System.out.println("没有包裹记录");
				bis.close();
				dis.close();
				return;
			}
			// This local shadows the cursor field and holds a record id; it is incremented before
			// each read, so reads start at record 1.
			int cursor	= 0;
			cursor++;
			data 	= 	rs.getRecord(cursor);
			bis 	= 	new ByteArrayInputStream(data);
			dis 	= 	new DataInputStream(bis);
			// The first record holds the number of item records that follow; n records after it
			// are read in order.
			int	n	=	dis.readInt();
			System.out.println("读出的汽车包裹大小是"+n);
			int	i;
			for (i=0; i<n; i++)
			{

				// Appends a blank item and then fills it through elementAt(i), which is only the
				// new entry if items was empty when loading began.
				items.addElement(new CarItem());
				CarItem	b = (CarItem)items.elementAt(i);
				cursor++;
				data = rs.getRecord(cursor);
				bis = new ByteArrayInputStream(data);
				dis = new DataInputStream(bis);
				// Reads mirror the writes in saveCars field by field; a record shorter than
				// expected ends in an IOException caught below, and items loaded so far stay in
				// the list.
				b.id	=	dis.readInt();
				b.name	=	dis.readUTF();
				b.kind	=	dis.readInt();
				b.category	=	dis.readInt();
				b.count	=	dis.readInt();
				b.price	=	dis.readInt();
				b.bonus	=	dis.readInt();
				b.status	=	dis.readInt();
				b.grade	=	dis.readInt();
			}
			bis.close();
			dis.close();
		}
		catch (RecordStoreFullException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the store on every path, including the early return for an empty store.
			MainCanvas.closeStore(rs);
		}
	}
}
