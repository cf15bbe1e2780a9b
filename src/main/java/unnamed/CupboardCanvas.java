/*
 * Draws a storage-cupboard screen and saves and loads its contents in the record store
 * "CUPBOARD_RMS". paint clears the screen and draws the background and ten slots. It frames
 * selectedSlot, shows the selected item's name, and draws each item's icon (through drawItem) and
 * its count. It also draws an icon for Player2.stage and, while ParcelScreen.storeMenuOpen is set,
 * a two-entry option dialog. The items Vector of CarItem is the shared state: list index i is
 * drawn in slot i. saveGame and loadGame write and read one record layout: a header record with
 * coins and item count, then one record per item, with fields in the same order in both methods.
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

public final class CupboardCanvas
{
  /**
   * Index into both slotPositions and items, so it must stay within 0 to 9; a slot past
   * items.size() still gets the frame but shows no name or icon.
   */
  public int selectedSlot = 0;
  
  /**
   * Highlighted entry of the option dialog, handed to MainCanvas.drawOptionDialog on each paint
   * while the menu is open.
   */
  public int menuSelected = 0;
  
  /**
   * Recomputed by paint only while ParcelScreen.storeMenuOpen is set; otherwise the last values
   * stay.
   */
  public int menuHeight = 0;
  public int menuWidth = 0;
  
  public boolean needsRedraw = false;  //需要重画
  public boolean open = false;                 //储存柜是否打开
  
  /**
   * Holds CarItem objects; paint draws item i at slotPositions[i], so more than 10 items would
   * index past the end of that table.
   */
  public Vector items = null;
  
  /**
   * Top-left x, y of each slot frame, in rows of three, four and three at y 51, 75 and 99, with 29
   * pixels between slots. The four-slot row starts at x 10 so that it sits half a slot left of the
   * rows above and below.
   */
  public byte[][] slotPositions =
  {
          {24, 51}, {53, 51}, {82, 51},
          {10, 75}, {39, 75}, {68, 75}, {97, 75},
          {24, 99}, {53, 99},{82, 99}
  };
  
  
  /** 
   * 创建储存柜界面
   */
  public CupboardCanvas()
  {
     String[][] toolNames = new String[][]
     {
       new String[]
       {
              "锄头", "铁锄头", "铜锄头", "银锄头", "金锄头","水果锄头"
       },
       new String[]
       {
              "水壶", "铁水壶", "铜水壶", "银水壶", "金水壶","水果水壶"
       },
       new String[]
       {
               "锤子", "铁锤子", "铜锤子", "银锤子", "金锤子", "水果锤子"
       },
       new String[]
       {
               "鱼竿", "铁鱼竿", "铜鱼竿", "银鱼竿", "金鱼竿", "水果鱼竿"
       },
     };
     // Starts empty; loadGame appends to it, so a fresh instance is needed before loading.
     items = new Vector();
  }
  
  public final void paint(javax.microedition.lcdui.Graphics g) 
  {
    g.setColor(151, 226, 255);
    // The whole screen is cleared on every paint, so nothing from the previous frame survives.
    g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    
    g.drawRegion(ParcelScreen.tileImage, 0, 62, 49, 25, 0 , 34, 35, 0);
    g.drawRegion(ParcelScreen.tileImage, 0, 62, 49, 25, 0 , 2, 100, 0);
    g.drawRegion(ParcelScreen.tileImage, 0, 62, 49, 25, 0 , 76, 88, 0);
    g.drawRegion(ParcelScreen.tileImage, 0, 0, 
                 39, 39, 0 , 5, 5, 0);
    g.drawRegion(ParcelScreen.tileImage, 39, 7, 19, 25, 0 , 44, 12, 0);
    g.drawRegion(ParcelScreen.iconImage, 0, 0, 63, 23, 0 , 65, 12, 0);
    
    
    for (int i = 0; i < 10; i++)
    {                             
      // Empty frames are drawn for all ten slots whatever the number of items.
      g.drawRegion(ParcelScreen.tileImage, 0, 39, 23, 23, 0, slotPositions[i][0], slotPositions[i][1], 0);
    }
    
    //选中格子的框
    g.drawRegion(ParcelScreen.tileImage, 92, 0, 25, 25, 0, slotPositions[selectedSlot][0], slotPositions[selectedSlot][1], 0);
    
    //画字
    g.setColor(0, 0, 0);
    g.setFont(ScreenConfig.font);
    int height = ScreenConfig.font.getHeight();
    
    if (items.size() > 0)
    {
          // Only the item whose index equals selectedSlot has its name drawn, at x 70 with y set
          // so the text is centred on y 24; with a 16-pixel font the top lands at 16.
          for (int i = 0; i < items.size(); i++)
          {
            if (selectedSlot == i) 
            {
              g.drawString(((CarItem) items.elementAt(i)).name, 70, 24 - height / 2, 0);
            }
          }
    }

    // Uses the same tile region that drawItem uses for kinds 62 to 65, at a fixed spot.
    g.drawRegion(ParcelScreen.tileImage, 69, 81, 13, 16, 0 , 18, 15, 0);
    
    //数量
    
    g.setColor(255, 0, 0);
    
    // n advances with i, so the count is drawn in the same slot as the item's icon.
    for (int i = 0, n = 0; i < items.size(); i++) 
    {
      //道具图形
      drawItem(g, (CarItem) items.elementAt(i), i);
      //绘制物品的数量
      if (((CarItem) items.elementAt(i)).kind != 0) 
      
      {  if( ((CarItem) items.elementAt(i)).count > 1)
        {
                    
            // Reached only for items with a nonzero kind and a count above 1, so single items and
            // kind 0 show no number.
            String s = String.valueOf(((CarItem) items.elementAt(i)).count);
        
            // White is drawn one pixel right and down, then black on top, giving a shadow; for
            // slot 0 at (24, 51) white lands at (42, 62) and black at (41, 61).
            g.setColor(255, 255, 255);
            g.drawString(s, slotPositions[n][0] + 18, slotPositions[n][1] + 11, 0);
            g.setColor(0, 0, 0);
            g.drawString(s, slotPositions[n][0] + 17, slotPositions[n][1] + 10, 0);
        }
      }
      
      n++;
    }
    
    //当前阶段的图标
    switch (Player2.stage)
    {
    // Stages 1 to 4 reuse the tile regions of drawItem kinds 1 to 4 at a fixed spot; any other
    // stage draws no icon.
    case 1:
      g.drawRegion(ParcelScreen.tileImage, 46, 46, 10, 12, 0, 48,18, 0);
      break;
    case 2:
      g.drawRegion(ParcelScreen.tileImage, 23, 39, 15, 15, 0, 48,18, 0);
      break;
    case 3:
      g.drawRegion(ParcelScreen.tileImage, 38, 40, 8, 16, 0, 48,18, 0);
      break;
    case 4:
      g.drawRegion(ParcelScreen.tileImage,  46, 32, 13, 14 , 0,48,18, 0);
      break;
    }
    
   if(ParcelScreen.storeMenuOpen) 
    {
      String[] menuList = {	"取出", "返回"};
      height = ScreenConfig.font.getHeight();
      
      // Each entry takes the font height plus 3, with 1 extra; with a 12-pixel font and two
      // entries this gives (12 + 3) * 2 + 1 = 31.
      menuHeight = (height + 3) * menuList.length + 1;		//获取对话框高和对话框宽
      
      // The width comes from a fixed two-character string plus a 24-pixel margin; the two menu
      // entries are also two characters each.
      menuWidth = ScreenConfig.font.stringWidth("商品") + 24;
      
      //绘制临时对话框
      MainCanvas.drawOptionDialog(g, menuWidth, menuHeight,
                                  height, menuSelected, menuList, 2);
      }
  }
  
    
    
  /** 绘道具 */
  private void drawItem(Graphics g, CarItem item, int i) 
  {
    // Category 2 ignores kind and always draws one small icon 8 pixels into the slot.
    if (item.category == 2) 
    {
      g.drawRegion(ParcelScreen.tileImage, 95, 97, 10, 8, 0 , slotPositions[i][0] + 8, slotPositions[i][1] + 8, 0);
      return;
    }
    
    // Kinds not listed here draw nothing, leaving an empty frame. Most icons sit 5 pixels into the
    // 23-pixel frame, and the offsets shift for icons of other sizes, such as the 9-wide kind 33
    // at +8.
    switch (item.kind)
    {
      case 1:
        g.drawRegion(ParcelScreen.tileImage, 46, 46, 10, 12, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 2:
        g.drawRegion(ParcelScreen.tileImage, 23, 39, 15, 15, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 3:
        g.drawRegion(ParcelScreen.tileImage, 38, 40,  8, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 4:
        g.drawRegion(ParcelScreen.tileImage, 46, 32, 13, 14 , 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 5:
        g.drawRegion(ParcelScreen.tileImage, 106, 99, 17, 16, 0, slotPositions[i][0] + 2, slotPositions[i][1] + 2, 0);
        break;
      case 22:
        g.drawRegion(ParcelScreen.tileImage, 70, 64, 16, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 23:
        g.drawRegion(ParcelScreen.tileImage, 59, 0, 14, 12, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 24:
        g.drawRegion(ParcelScreen.tileImage, 59, 12, 15, 11, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 25:
        g.drawRegion(ParcelScreen.tileImage, 59, 23, 13,  10, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 26:
        g.drawRegion(ParcelScreen.tileImage, 59, 33, 12, 12, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 27:
        g.drawRegion(ParcelScreen.tileImage, 59, 45, 11, 9, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 28:
        g.drawRegion(ParcelScreen.tileImage, 74, 0, 16, 16, 0, slotPositions[i][0] + 4, slotPositions[i][1] + 3, 0);
        break;
      case 29:
        g.drawRegion(ParcelScreen.tileImage, 58, 54, 12, 15, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 30:
        g.drawRegion(ParcelScreen.tileImage, 56, 69, 14, 12, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 31:
        g.drawRegion(ParcelScreen.tileImage, 70, 48, 16, 16, 0, slotPositions[i][0] + 4, slotPositions[i][1] + 4, 0);
        break;
      case 32:
        g.drawRegion(ParcelScreen.tileImage, 72, 33, 16, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 33:
        g.drawRegion(ParcelScreen.tileImage, 56,96, 9, 16, 0, slotPositions[i][0] + 8, slotPositions[i][1] + 4, 0);
        break;
      case 35:
        g.drawRegion(ParcelScreen.tileImage, 80, 97, 15, 17, 0, slotPositions[i][0] + 4, slotPositions[i][1] + 3, 0);
        break;
      case 36:
        g.drawRegion(ParcelScreen.tileImage, 65, 97, 15, 15, 0, slotPositions[i][0] + 4, slotPositions[i][1] + 4, 0);
        break;
      case 41:
        g.drawRegion(ParcelScreen.tileImage, 98, 47, 18, 12, 0, slotPositions[i][0] + 3, slotPositions[i][1] + 6, 0);
        break;
      case 42:
        g.drawRegion(ParcelScreen.tileImage, 87, 47, 11, 11, 0, slotPositions[i][0] + 7, slotPositions[i][1] + 7, 0);
        break;
      case 43:
        g.drawRegion(ParcelScreen.tileImage, 109, 59, 7, 16, 0, slotPositions[i][0] + 8, slotPositions[i][1] + 3, 0);
        break;
      case 44:
        g.drawRegion(ParcelScreen.tileImage, 87, 66, 10, 8, 0, slotPositions[i][0] + 7, slotPositions[i][1] + 7, 0);
        break;
      case 45:
        // Kinds 45 and 47 use the same tile region and offsets.
        g.drawRegion(ParcelScreen.tileImage, 97, 61, 10, 6, 0, slotPositions[i][0] + 7, slotPositions[i][1] + 9, 0);
        break;
      case 46:
        g.drawRegion(ParcelScreen.tileImage, 97, 67, 11, 8, 0, slotPositions[i][0] + 6, slotPositions[i][1] + 7, 0);
        break;
      case 47:
        g.drawRegion(ParcelScreen.tileImage, 97, 61, 10, 6, 0, slotPositions[i][0] + 7, slotPositions[i][1] + 9, 0);
        break;
        
      // Kinds 50 to 53 share one icon; likewise 54 to 57, 58 to 61, 62 to 65 and 66 to 69 each map
      // four kinds to one tile region.
      case 50:
        g.drawRegion(ParcelScreen.tileImage, 56, 81, 13, 15, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 51:
        g.drawRegion(ParcelScreen.tileImage, 56, 81, 13, 15, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 52:
        g.drawRegion(ParcelScreen.tileImage, 56, 81, 13, 15, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 53:
        g.drawRegion(ParcelScreen.tileImage, 56, 81, 13, 15, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 54:
        g.drawRegion(ParcelScreen.tileImage, 82, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 55:
        g.drawRegion(ParcelScreen.tileImage, 82, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 56:
        g.drawRegion(ParcelScreen.tileImage, 82, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 57:
        g.drawRegion(ParcelScreen.tileImage, 82, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 58:
        g.drawRegion(ParcelScreen.tileImage, 95, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 59:
        g.drawRegion(ParcelScreen.tileImage, 95, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 60:
        g.drawRegion(ParcelScreen.tileImage, 95, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 61:
        g.drawRegion(ParcelScreen.tileImage, 95, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
        
      case 62:
        g.drawRegion(ParcelScreen.tileImage, 69, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 63:
        g.drawRegion(ParcelScreen.tileImage, 69, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 64:
        g.drawRegion(ParcelScreen.tileImage, 69, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 65:
        g.drawRegion(ParcelScreen.tileImage, 69, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
        
      case 66:
        g.drawRegion(ParcelScreen.tileImage, 108, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 67:
        g.drawRegion(ParcelScreen.tileImage, 108, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 68:
        g.drawRegion(ParcelScreen.tileImage, 108, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;
      case 69:
        g.drawRegion(ParcelScreen.tileImage, 108, 81, 13, 16, 0, slotPositions[i][0] + 5, slotPositions[i][1] + 5, 0);
        break;

    }
  }
  /** 将储存柜数据存盘 */
  public final void saveGame(Player2 p2) 
  {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(bo);
    RecordStore rs = null;
    // The last save's records, held while the new ones are written and put back if a write fails,
    // so that a failed save leaves the last one and not a part of the new one.
    Vector old = null;

    try 
    {
       // 删除上次存盘记录
        old = MainCanvas.keepRecords("CUPBOARD_RMS");
        // 打开RecordStore，这里必须是true，否则如果没有该RMS系统会默认不创建的
        DataOutputStream out = null;
        rs = RecordStore.openRecordStore("CUPBOARD_RMS", true);
        // 把数据记录转化为字节数组
        ByteArrayOutputStream baos = null;
        int i = 0;
        baos = new ByteArrayOutputStream();
        out = new DataOutputStream(baos);
        // Header record: coins first, then the item count that loadGame uses to know how many item
        // records follow.
        out.writeInt(p2.coins);
        out.writeInt(items.size());
        // 把字节数组存入一条数据记录
        byte[] b = baos.toByteArray();
        // loadGame fetches records by ID 1, 2, 3 and so on, so the header must receive ID 1 and
        // the items the IDs after it, in add order.
        rs.addRecord(b, 0, b.length);
        for (i = 0; i < items.size(); i++)
        {
          CarItem item = (CarItem) items.elementAt(i);
          // 把数据记录转化为字节数组
          baos = new ByteArrayOutputStream();
          out = new DataOutputStream(baos);
          // 写出每个参数
          out.writeInt(item.id);
          // writeUTF writes a length-prefixed modified UTF-8 string and throws on a null name, so
          // every stored item needs a name.
          out.writeUTF(item.name);
          out.writeInt(item.kind);
          out.writeInt(item.category);
          out.writeInt(item.count);
          out.writeInt(item.price);
          out.writeInt(item.bonus);
          out.writeInt(item.status);
          // Nine fields per item in this order; loadGame reads them back in the same order, so
          // adding or moving a field must be done in both methods.
          out.writeInt(item.grade);
          // 把字节数组存入一条数据记录
          b = baos.toByteArray();
          rs.addRecord(b, 0, b.length);
        }
        // 数据全部写入后将其关闭
        baos.close();
        out.close();
        // Cleared only after every record is written, so the finally block restores the last save
        // only when some step threw.
        old = null;
      } 
    
      catch (RecordStoreFullException rsfe) 
      {
        // Full and not-found exceptions are caught before RecordStoreException, their superclass,
        // as the reverse order would not compile. Every failure is only printed, so saveGame
        // returns normally and the caller is not told.
        rsfe.printStackTrace();
      }
      catch (IOException ie) 
      {
        ie.printStackTrace();
      } 
      catch (RecordStoreNotFoundException rsnfe) 
      {
        rsnfe.printStackTrace();
      } 
      catch (RecordStoreException rse) 
      {
        rse.printStackTrace();
      }
      finally
      {
        // 关闭记录存储
        MainCanvas.closeStore(rs);
        if (old != null)
          MainCanvas.putBack("CUPBOARD_RMS", old);
      }
  }
  /** 从存盘记录里读取储存柜资料 */  
  public final void loadGame(Player2 p2)
  {
    // These streams are closed at the end even when the store holds no records, so they must not
    // be null on that path.
    byte[] b = new byte[10];
    ByteArrayInputStream bi = new ByteArrayInputStream(b);
    DataInputStream input = new DataInputStream(bi);
  
    RecordStore rs = null;
    try 
    {
      int i = 0;
      // 打开RecordStore，这里必须是true，否则如果没有该RMS系统会默认不创建的
      rs = RecordStore.openRecordStore("CUPBOARD_RMS", true);
      // 如果有存盘则恢复储存柜数据
      if (rs.getNumRecords() != 0) 
      {
        // 第1条记录：硬币数和物品数量
        int count = 0;

        // count starts at 0, so the header is read from ID 1 and count becomes 1.
        b = rs.getRecord(1 + count++);

        bi = new ByteArrayInputStream(b);
        input = new DataInputStream(bi);
        
        p2.coins = input.readInt();
        // Items are appended after whatever items already holds; it must be empty here for
        // elementAt(i) below to pick the new element.
        int itemCount1 = input.readInt(); 
        System.out.println("读出的储存柜包裹大小是" + itemCount1);
        
        // Each pass reads ID 1 + count and then increments it. With itemCount1 = 3, items come
        // from IDs 2, 3 and 4. A missing ID throws a RecordStoreException, which ends the loop.
        for (i = 0; i < itemCount1; i++) 
        {
          // The item is added before its record is read, so if a read throws, it stays in items
          // with only the fields set so far.
          items.addElement(new CarItem());
          CarItem item = (CarItem) items.elementAt(i);
          // 每个物品一条记录
          b = rs.getRecord(1 + count++);
          bi = new ByteArrayInputStream(b);
          input = new DataInputStream(bi);
          // Fields are read in the order saveGame wrote them.
          item.id = input.readInt();
          item.name = input.readUTF();
          item.kind = input.readInt();
          item.category = input.readInt();
          item.count = input.readInt();
          item.price = input.readInt();
          item.bonus = input.readInt();
          item.status = input.readInt();
          item.grade = input.readInt();
        }
      }

      // 数据全部读取后将其关闭
      bi.close();
      input.close();
    } 
    catch (RecordStoreFullException rsfe) 
    {
      // Failures are only printed; coins and any items read before the failure stay as loaded.
      rsfe.printStackTrace();
    } 
    catch (RecordStoreNotFoundException rsnfe)
    {
      rsnfe.printStackTrace();
    } 
    catch (RecordStoreException rse) 
    {
      rse.printStackTrace();
    } 
    catch (IOException ie) 
    {
      ie.printStackTrace();
    }
    finally
    {
      // 关闭记录存储
      MainCanvas.closeStore(rs);
    }
  }  
 
}
