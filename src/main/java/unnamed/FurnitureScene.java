/*
 * Keeps a house interior of furniture sprites in a list linked from furnitureHead, and draws, lays
 * out, saves and restores it. Four room flags say which room is active, and setRoomType leaves
 * exactly one of them set. rebuildOccupancy then marks a 48 by 40 grid of 4-pixel cells with that
 * room's fixed blocked cells and the footprints of pieces whose flag matches the room.
 * drawBackground paints tiles for sceneMode and the room's edge pieces through
 * MainCanvas.screenGraphics, then copies MainCanvas.screenImage to the screen; drawMenus overlays
 * the furniture and shop dialogs. saveGame renumbers the list and writes a header record plus one
 * record per piece to the FURNITURE store, and loadGame reads the same fields back in the same
 * order and relinks the list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * name, variant, posX, posY, width and height are not declared here, so they come from Sprite; the
 * constructors set name and updateBounds sets width and height.
 */
public final class FurnitureScene extends Sprite {

   /**
    * drawMenus draws the furniture dialog only while this is true, and the wallpaper panel beside
    * it also needs showDetailPanel.
    */
   public boolean showFurnitureMenu;
   public boolean showRecycleMenu;
   /**
    * setRoomType clears all four room flags and sets one; rebuildOccupancy and drawBackground read
    * them to pick the room.
    */
   public boolean hasFurnitureRoomOne;
   public boolean hasFurnitureRoomTwo;
   public boolean hasFurnitureRoomThree;
   public boolean hasFurnitureRoomFour;
   /**
    * Row highlighted in the furniture dialog, passed straight to drawOptionDialog.
    */
   public int furnitureMenuIndex;
   public byte shopMenuIndex;
   /**
    * Number of tickBlink calls between flips of blinkState.
    */
   public byte blinkPeriod;
   public byte blinkCounter;
   public boolean blinkState;
   /**
    * Recomputed on every drawMenus call; after the call they hold the size of the last dialog
    * drawn, or 99 by 66 when none is shown.
    */
   public int menuWidth;
   public int menuHeight;
   /**
    * Row pitch for the dialogs: font height plus one pixel.
    */
   public int lineHeight;
   public int scrollOffset;
   /**
    * Set by numberFurniture from the list length and written as the count in the save header.
    */
   public int itemCount;
   public boolean showShopMenu;
   public boolean pendingRedraw;
   /**
    * First node of the furniture list, linked through next; null means no furniture.
    */
   public AnimatedSprite furnitureHead;
   /**
    * Picks the building region in draw and how many extra edge pieces room one shows; saved and
    * restored with the list.
    */
   public int houseLevel;
   /**
    * Size of the tiled area; the no-argument constructor sets 160 by 192, which is 10 by 12 tiles
    * of 16 px, and the black strip drawn at y = screenHeight lies just below it.
    */
   public int screenWidth;
   public int screenHeight;
   public int spareW;
   public int spareX;
   /**
    * Selects one of the five background styles, 0 to 4, in drawBackground; any other value paints
    * no tiles, but the room edges are still drawn.
    */
   public byte sceneMode;
   /**
    * detailIndex indexes wallpaperNames, so it must stay in 0 to 4 while the panel is shown.
    */
   public boolean showDetailPanel;
   public byte detailIndex;
   /**
    * Running total of frameDelay over every piece loaded; loadGame adds to it and nothing here
    * resets it after class initialisation.
    */
   public static int totalFurnitureSize;
   public static final String[] furnitureMenuItems;
   public static final String[] wallpaperNames;
   /**
    * 12 rows by 10 columns of tile codes, each drawn as a 16 px tile by drawBackground.
    */
   public int[][] tileMap;
   /**
    * 48 rows by 40 columns of 4 by 4 px cells, spanning the same 160 by 192 pixels as tileMap; 1
    * marks a blocked cell.
    */
   public byte[][] occupiedGrid;

   /**
    * Leaves all room flags false and the screen size 0, so rebuildOccupancy marks nothing until
    * setRoomType runs, and the fills in drawBackground that use screenWidth have zero width.
    */
   public FurnitureScene(Image image) {
      showFurnitureMenu = false;
      showRecycleMenu = false;
      hasFurnitureRoomOne = false;
      hasFurnitureRoomTwo = false;
      hasFurnitureRoomThree = false;
      hasFurnitureRoomFour = false;
      furnitureMenuIndex = 0;
      shopMenuIndex = 0;
      blinkPeriod = 4;
      blinkCounter = 0;
      blinkState = true;
      menuWidth = 0;
      menuHeight = 0;
      lineHeight = ScreenConfig.font.getHeight() + 1;
      scrollOffset = 0;
      itemCount = 0;
      showShopMenu = false;
      pendingRedraw = false;
      houseLevel = 1;
      screenWidth = 0;
      screenHeight = 0;
      spareW = 0;
      spareX = 0;
      sceneMode = 0;
      showDetailPanel = false;
      detailIndex = 0;
      // Row 0 holds code 2 and row 1 code 1, together the 32 px band at the top; rows 2 to 11 hold
      // 0.
      tileMap = new int[][]{{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10]};
      this.occupiedGrid = new byte[48][40];
      this.name = "房子";
      this.variant = 1;
   }

   /**
    * Starts in room one with a 160 by 192 area, so the grid and background can be built without
    * further setup.
    */
   public FurnitureScene() {
      showFurnitureMenu = false;
      showRecycleMenu = false;
      hasFurnitureRoomOne = false;
      hasFurnitureRoomTwo = false;
      hasFurnitureRoomThree = false;
      hasFurnitureRoomFour = false;
      furnitureMenuIndex = 0;
      shopMenuIndex = 0;
      blinkPeriod = 4;
      blinkCounter = 0;
      blinkState = true;
      menuWidth = 0;
      menuHeight = 0;
      lineHeight = ScreenConfig.font.getHeight() + 1;
      scrollOffset = 0;
      itemCount = 0;
      showShopMenu = false;
      pendingRedraw = false;
      houseLevel = 1;
      screenWidth = 0;
      screenHeight = 0;
      spareW = 0;
      spareX = 0;
      sceneMode = 0;
      showDetailPanel = false;
      detailIndex = 0;
      tileMap = new int[][]{{2, 2, 2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1}, new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10], new int[10]};
      this.occupiedGrid = new byte[48][40];
      this.name = "房子";
      this.houseLevel = 1;
      this.hasFurnitureRoomOne = true;
      this.screenWidth = 160;
      this.screenHeight = 192;
   }

   /**
    * Only the head is dropped; itemCount keeps its old value until numberFurniture runs again.
    */
   public final void clearFurnitureList() {
      this.furnitureHead = null;
   }

   // assigns consecutive indices along the list and stores the count
   public final void numberFurniture() {
      AnimatedSprite sprite = this.furnitureHead;
      if((sprite = this.furnitureHead) != null) {
         sprite.index = 0;

         int index;
         // Each new index is printed after it is assigned. Three sprites get indices 0, 1 and 2
         // and give itemCount 3. An empty list gives itemCount 0.
         for(index = 0; sprite.next != null; System.out.println(sprite.index)) {
            sprite = sprite.next;
            ++index;
            sprite.index = index;
         }

         this.itemCount = index + 1;
      } else {
         this.itemCount = 0;
      }
   }

   /**
    * Rebuilds occupiedGrid from scratch: clear it, mark room one's fixed cells, then walk the list
    * from first, marking each piece's footprint. Because it starts from a cleared grid, calling it
    * again after the list or the room changes gives the grid for the new state.
    */
   public final void rebuildOccupancy(AnimatedSprite first) {
      // Clearing starts at row 0, so cells a later piece marked in rows 0 to 3 are reset too.
      int row = 0;

      int col;
      for(; row < 48; ++row) {
         for(col = 0; col < 40; ++col) {
            this.occupiedGrid[row][col] = 0;
         }
      }

      // fixed blocked cells of room one
      if(this.hasFurnitureRoomOne) {
         // Rows 8 to 9 by columns 0 to 7 block x 0 to 31, y 32 to 39; rows 13 to 14 by columns 30
         // to 39 block the right 40 px at y 52 to 59; columns 30 to 31 by rows 6 to 13 join them
         // vertically. Cells (13,30) and (13,31) are set twice.
         this.occupiedGrid[8][0] = 1;
         this.occupiedGrid[8][1] = 1;
         this.occupiedGrid[8][2] = 1;
         this.occupiedGrid[8][3] = 1;
         this.occupiedGrid[8][4] = 1;
         this.occupiedGrid[8][5] = 1;
         this.occupiedGrid[8][6] = 1;
         this.occupiedGrid[8][7] = 1;
         this.occupiedGrid[9][0] = 1;
         this.occupiedGrid[9][1] = 1;
         this.occupiedGrid[9][2] = 1;
         this.occupiedGrid[9][3] = 1;
         this.occupiedGrid[9][4] = 1;
         this.occupiedGrid[9][5] = 1;
         this.occupiedGrid[9][6] = 1;
         this.occupiedGrid[9][7] = 1;
         this.occupiedGrid[13][30] = 1;
         this.occupiedGrid[13][31] = 1;
         this.occupiedGrid[13][32] = 1;
         this.occupiedGrid[13][33] = 1;
         this.occupiedGrid[13][34] = 1;
         this.occupiedGrid[13][35] = 1;
         this.occupiedGrid[13][36] = 1;
         this.occupiedGrid[13][37] = 1;
         this.occupiedGrid[13][38] = 1;
         this.occupiedGrid[13][39] = 1;
         this.occupiedGrid[14][30] = 1;
         this.occupiedGrid[14][31] = 1;
         this.occupiedGrid[14][32] = 1;
         this.occupiedGrid[14][33] = 1;
         this.occupiedGrid[14][34] = 1;
         this.occupiedGrid[14][35] = 1;
         this.occupiedGrid[14][36] = 1;
         this.occupiedGrid[14][37] = 1;
         this.occupiedGrid[14][38] = 1;
         this.occupiedGrid[14][39] = 1;
         this.occupiedGrid[6][30] = 1;
         this.occupiedGrid[7][30] = 1;
         this.occupiedGrid[8][30] = 1;
         this.occupiedGrid[9][30] = 1;
         this.occupiedGrid[10][30] = 1;
         this.occupiedGrid[11][30] = 1;
         this.occupiedGrid[12][30] = 1;
         this.occupiedGrid[13][30] = 1;
         this.occupiedGrid[6][31] = 1;
         this.occupiedGrid[7][31] = 1;
         this.occupiedGrid[8][31] = 1;
         this.occupiedGrid[9][31] = 1;
         this.occupiedGrid[10][31] = 1;
         this.occupiedGrid[11][31] = 1;
         this.occupiedGrid[12][31] = 1;
         this.occupiedGrid[13][31] = 1;
      }

      AnimatedSprite sprite;
      if((sprite = first) != null) {
         // updateFrame runs before x, width, offsetX and depth are read, so the footprint uses
         // whatever values it leaves.
         sprite.updateFrame();
         // Example: x 20, width 32, y 40, offsetX 0, depth 72 gives columns 6 to 12 (startCol 6,
         // endCol 13 exclusive) and rows 12 to 17 (startRow 12, endRow 18 exclusive).
         int startCol = sprite.x / 4 + 1;
         int startRow = (sprite.y + sprite.offsetX) / 4 + 2;
         int endCol = (sprite.x + sprite.width) / 4;
         int endRow = sprite.depth / 4;
         if(startCol < 0) {
            startCol = 0;
         }

         // Holding the first piece at row 4 or below keeps it out of the top 16 px of the grid.
         if(startRow < 4) {
            startRow = 4;
         }

         // Capping the exclusive ends at 40 and 48 keeps the last index at 39 and 47, inside the
         // array.
         if(endCol > 40) {
            endCol = 40;
         }

         if(endRow > 48) {
            endRow = 48;
         }

         if(startCol < 0 || startRow < 0) {
            startCol = 0;
            startRow = 0;
         }

         while(startRow < endRow) {
            for(int cell = startCol; cell < endCol; ++cell) {
               // A cell is marked only when the piece's flag equals the number of the active room;
               // a piece of another room, or with a flag outside 1 to 4, leaves the grid
               // untouched.
               if(sprite.flag == 1 && this.hasFurnitureRoomOne) {
                  this.occupiedGrid[startRow][cell] = 1;
               } else if(sprite.flag == 2 && this.hasFurnitureRoomTwo) {
                  this.occupiedGrid[startRow][cell] = 1;
               } else if(sprite.flag == 3 && this.hasFurnitureRoomThree) {
                  this.occupiedGrid[startRow][cell] = 1;
               } else if(sprite.flag == 4 && this.hasFurnitureRoomFour) {
                  this.occupiedGrid[startRow][cell] = 1;
               }
            }

            ++startRow;
         }

         // Later pieces use the same footprint formula without the row-4 floor. Java division
         // rounds toward zero: x = -10 gives startCol -2 + 1 = -1, so startCol and startRow are
         // both reset to 0 and the footprint starts at the grid's top-left.
         while(sprite.next != null) {
            (sprite = sprite.next).updateFrame();
            startCol = sprite.x / 4 + 1;
            startRow = (sprite.y + sprite.offsetX) / 4 + 2;
            endCol = (sprite.x + sprite.width) / 4;
            endRow = sprite.depth / 4;
            if(endCol > 40) {
               endCol = 40;
            }

            if(endRow > 48) {
               endRow = 48;
            }

            if(startCol < 0 || startRow < 0) {
               startCol = 0;
               startRow = 0;
            }

            for(int cellRow = startRow; cellRow < endRow; ++cellRow) {
               for(int cell = startCol; cell < endCol; ++cell) {
                  if(sprite.flag == 1 && this.hasFurnitureRoomOne) {
                     this.occupiedGrid[cellRow][cell] = 1;
                  } else if(sprite.flag == 2 && this.hasFurnitureRoomTwo) {
                     this.occupiedGrid[cellRow][cell] = 1;
                  } else if(sprite.flag == 3 && this.hasFurnitureRoomThree) {
                     this.occupiedGrid[cellRow][cell] = 1;
                  } else if(sprite.flag == 4 && this.hasFurnitureRoomFour) {
                     this.occupiedGrid[cellRow][cell] = 1;
                  }
               }
            }
         }

      }
   }

   /**
    * Every tile and strip is drawn through MainCanvas.screenGraphics; the graphics argument only
    * receives MainCanvas.screenImage in the last step.
    */
   public final void drawBackground(Graphics graphics) {
      int row;
      int col;
      switch(this.sceneMode) {
      case 0:
         // Each code picks a 16 px region of bedroomImage, and tile (row, col) lands at (col*16,
         // row*16); codes outside 0 to 2 draw nothing.
         for(row = 0; row < 12; ++row) {
            for(col = 0; col < 10; ++col) {
               switch(this.tileMap[row][col]) {
               case 0:
                  MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 245, 223, 16, 16, 0, col * 16, row * 16, 0);
                  break;
               case 1:
                  MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 0, 57, 16, 16, 0, col * 16, row * 16, 0);
                  break;
               case 2:
                  MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 0, 41, 16, 16, 0, col * 16, row * 16, 0);
               }
            }
         }
         break;
      case 1:
         // Modes 1 and 4 fill the top 32 px with a flat colour and tile only cells holding code 0,
         // which in the initial map are rows 2 to 11; the line at y 32 marks the band's lower
         // edge.
         MainCanvas.screenGraphics.setColor(16764896);
         MainCanvas.screenGraphics.fillRect(0, 0, this.screenWidth, 32);

         for(row = 0; row < 12; ++row) {
            for(col = 0; col < 10; ++col) {
               if(this.tileMap[row][col] == 0) {
                  MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 0, 0, 16, 16, 0, col * 16, row * 16, 0);
               }
            }
         }

         MainCanvas.screenGraphics.setColor(12928004);
         MainCanvas.screenGraphics.drawLine(0, 32, this.screenWidth, 32);
         break;
      case 2:
         for(row = 0; row < 12; ++row) {
            for(col = 0; col < 10; ++col) {
               switch(this.tileMap[row][col]) {
               case 0:
                  MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 32, 16, 16, 16, 0, col * 16, row * 16, 0);
                  break;
               case 1:
               // In mode 2, codes 1 and 2 share one tile, so the whole top band looks the same.
               case 2:
                  MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 32, 0, 16, 16, 0, col * 16, row * 16, 0);
               }
            }
         }

         MainCanvas.screenGraphics.setColor(0);
         MainCanvas.screenGraphics.drawLine(0, 32, this.screenWidth, 32);
         break;
      case 3:
         MainCanvas.screenGraphics.setColor(16768256);
         MainCanvas.screenGraphics.fillRect(0, 32, this.screenWidth, this.screenHeight - 32);
         MainCanvas.screenGraphics.setColor(36585);
         MainCanvas.screenGraphics.fillRect(0, 0, this.screenWidth, 32);

         // The loop variable counts columns here: each pass puts the same tile at y 0 and y 16 in
         // that column, covering the 32 px band.
         for(row = 0; row < 10; ++row) {
            MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 0, 16, 16, 0, 16 * row, 16, 0);
            MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 0, 16, 16, 0, 16 * row, 0, 0);
         }

         // Fixed scatter of one 16 px tile over the lower area; the copies at (62,40) appear
         // twice.
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 62, 40, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 46, 64, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 18, 82, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 76, 96, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 16, 50, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 86, 70, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 62, 40, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 42, 96, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 100, 84, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 10, 106, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 110, 42, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 132, 70, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 30, 136, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 50, 166, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 80, 116, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 130, 156, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 70, 160, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 10, 150, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 100, 136, 0);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 16, 16, 16, 16, 0, 140, 106, 0);
         break;
      case 4:
         MainCanvas.screenGraphics.setColor(16776880);
         MainCanvas.screenGraphics.fillRect(0, 0, this.screenWidth, 32);

         for(row = 0; row < 12; ++row) {
            for(col = 0; col < 10; ++col) {
               if(this.tileMap[row][col] == 0) {
                  MainCanvas.screenGraphics.drawRegion(MainCanvas.imgTool, 0, 16, 16, 16, 0, col * 16, row * 16, 0);
               }
            }
         }

         MainCanvas.screenGraphics.setColor(12928004);
         MainCanvas.screenGraphics.drawLine(0, 31, this.screenWidth, 31);
         MainCanvas.screenGraphics.drawLine(0, 33, this.screenWidth, 33);
         MainCanvas.screenGraphics.setColor(16624898);
         MainCanvas.screenGraphics.drawLine(0, 32, this.screenWidth, 32);
      }

      // The else-if chain uses only the first room flag that is set. Each branch blackens the 16
      // px strip at y = screenHeight and draws the 32 by 16 region at (112,214) of bedroomImage.
      // In drawRegion, transform 5 is a 90-degree and 6 a 270-degree rotation, turning the region
      // into a 16 by 32 piece against the right or left edge at screenHeight - 48.
      if(this.hasFurnitureRoomOne) {
         MainCanvas.screenGraphics.setColor(0);
         MainCanvas.screenGraphics.fillRect(0, this.screenHeight, this.screenWidth, 16);
         // Room one draws the region 33 px wide at screenWidth - 43; with a width of 160 that
         // covers x 117 to 149.
         MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 112, 214, 33, 16, 0, this.screenWidth - 43, this.screenHeight, 0);
         // Levels add up: level 2 adds the left piece, level 3 also the right one, and level 4
         // also the small framed block at (43,9).
         if(this.houseLevel > 1) {
            MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 112, 214, 32, 16, 6, 0, this.screenHeight - 48, 0);
         }

         if(this.houseLevel > 2) {
            MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 112, 214, 32, 16, 5, this.screenWidth - 16, this.screenHeight - 48, 0);
         }

         if(this.houseLevel > 3) {
            MainCanvas.screenGraphics.setColor(0);
            MainCanvas.screenGraphics.drawRect(43, 9, 16, 22);
            MainCanvas.screenGraphics.setColor(6763290);
            MainCanvas.screenGraphics.fillRect(44, 10, 16, 21);
            MainCanvas.screenGraphics.setColor(10641152);
            MainCanvas.screenGraphics.fillRect(56, 21, 2, 1);
            MainCanvas.screenGraphics.fillRect(56, 22, 1, 1);
         }
      } else if(this.hasFurnitureRoomTwo) {
         MainCanvas.screenGraphics.setColor(0);
         MainCanvas.screenGraphics.fillRect(0, this.screenHeight, this.screenWidth, 16);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 112, 214, 32, 16, 5, this.screenWidth - 16, this.screenHeight - 48, 0);
      } else if(this.hasFurnitureRoomThree) {
         MainCanvas.screenGraphics.setColor(0);
         MainCanvas.screenGraphics.fillRect(0, this.screenHeight, this.screenWidth, 16);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 112, 214, 32, 16, 6, 0, this.screenHeight - 48, 0);
      } else if(this.hasFurnitureRoomFour) {
         MainCanvas.screenGraphics.setColor(0);
         MainCanvas.screenGraphics.fillRect(0, this.screenHeight, this.screenWidth, 16);
         MainCanvas.screenGraphics.drawRegion(MainCanvas.bedroomImage, 112, 214, 32, 16, 0, 48, this.screenHeight, 0);
      }

      graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
   }

   public final void drawMenus(Graphics graphics) {
      // Defaults in case no dialog is drawn. If both dialogs are shown, the shop dialog is drawn
      // last, on top, and its size is what remains.
      this.menuWidth = 99;
      this.menuHeight = 66;
      if(this.showFurnitureMenu) {
         // With a font height of 12, lineHeight is 13, giving 13*4 + 3*4 + 1 = 65 for the four
         // items.
         this.menuHeight = this.lineHeight * furnitureMenuItems.length + 3 * furnitureMenuItems.length + 1;
         // The width is the first label's width plus 16 px.
         this.menuWidth = ScreenConfig.font.stringWidth("移动家具") + 16;
         MainCanvas.drawOptionDialog(graphics, this.menuWidth, this.menuHeight, this.lineHeight, this.furnitureMenuIndex, furnitureMenuItems, 1);
         if(this.showDetailPanel) {
            // The panel's left edge is canvasWidth/2 + menuWidth/2 + 1, just past the right side
            // of a box of menuWidth centred on the canvas; its top is canvasHeight/2 -
            // menuHeight/2.
            int canvasWidth = ScreenConfig.canvasWidth;
            int canvasHeight = ScreenConfig.canvasHeight;
            int panelWidth = ScreenConfig.font.stringWidth("家具") + 24;
            graphics.setColor(7898879);
            // Height (lineHeight + 2) * 5 - 4 fits five rows; with lineHeight 13 it is 71 px.
            graphics.fillRect(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2, panelWidth - 2, (this.lineHeight + 2) * 5 - 4);
            graphics.setColor(5631);
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 + 1, canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 + 1);
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 - 1 + this.lineHeight + 1, canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 - 1 + this.lineHeight + 1);
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 + 1 + this.lineHeight + 1, canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 + 1 + this.lineHeight + 1);
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 - 1 + 2 * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 - 1 + 2 * (this.lineHeight + 1));
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 + 1 + 2 * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 + 1 + 2 * (this.lineHeight + 1));
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 - 1 + 3 * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 - 1 + 3 * (this.lineHeight + 1));
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 + 1 + 3 * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 + 1 + 3 * (this.lineHeight + 1));
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 - 1 + 4 * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 - 1 + 4 * (this.lineHeight + 1));
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 + 1 + 4 * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 + 1 + 4 * (this.lineHeight + 1));
            graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 1, canvasHeight / 2 - this.menuHeight / 2 - 1 + 5 * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 2, canvasHeight / 2 - this.menuHeight / 2 - 1 + 5 * (this.lineHeight + 1));

            // Six separators in two tones: separator k lies at top + k*(lineHeight + 1), the inner
            // one shorter by 1 px at the left and 2 px at the right.
            for(int line = 0; line < 6; ++line) {
               graphics.setColor(5631);
               graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 2, canvasHeight / 2 - this.menuHeight / 2 + line * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 4, canvasHeight / 2 - this.menuHeight / 2 + line * (this.lineHeight + 1));
               graphics.setColor(2214);
               graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 3, canvasHeight / 2 - this.menuHeight / 2 + line * (this.lineHeight + 1), canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 6, canvasHeight / 2 - this.menuHeight / 2 + line * (this.lineHeight + 1));
            }

            graphics.setColor(12108287);

            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so each name is centred near the
            // panel's middle, 2 px below its row top; the two lines bracket the row 2 px inside
            // its edges.
            for(int item = 0; item < 5; ++item) {
               graphics.drawString(wallpaperNames[item], canvasWidth / 2 + this.menuWidth / 2 + 2 + panelWidth / 2, canvasHeight / 2 - this.menuHeight / 2 + item * (this.lineHeight + 1) + 2, 17);
               graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 2, canvasHeight / 2 - this.menuHeight / 2 + item * (this.lineHeight + 1) + 2, canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 4, canvasHeight / 2 - this.menuHeight / 2 + item * (this.lineHeight + 1) + 2);
               graphics.drawLine(canvasWidth / 2 + this.menuWidth / 2 + 2, canvasHeight / 2 - this.menuHeight / 2 + (item + 1) * (this.lineHeight + 1) - 2, canvasWidth / 2 + this.menuWidth / 2 + panelWidth - 4, canvasHeight / 2 - this.menuHeight / 2 + (item + 1) * (this.lineHeight + 1) - 2);
            }

            // highlight the selected wallpaper
            graphics.setColor(16777215);
            // The selected name is drawn again at its row, over the text drawn in the loop; a
            // detailIndex outside 0 to 4 throws ArrayIndexOutOfBoundsException.
            graphics.drawString(wallpaperNames[this.detailIndex], canvasWidth / 2 + this.menuWidth / 2 + 2 + panelWidth / 2, canvasHeight / 2 - this.menuHeight / 2 + this.detailIndex * (this.lineHeight + 1) + 2, 17);
         }
      }

      if(this.showShopMenu) {
         String[] options = new String[]{"上床睡觉", "退出并存盘", "什么也不做"};
         // With lineHeight 13 this gives 13*3 + 3*3 + 2 = 50; the width is one fixed label's width
         // plus 32.
         this.menuHeight = this.lineHeight * options.length + 3 * options.length + 2;
         this.menuWidth = ScreenConfig.font.stringWidth("卖出商品") + 32;
         MainCanvas.drawOptionDialog(graphics, this.menuWidth, this.menuHeight, this.lineHeight, this.shopMenuIndex, options, 1);
      }

   }

   /**
    * Drawn at posX, posY shifted by the view origin, so posX 200 with viewX 150 lands at x 50.
    * Level 1 uses the 85 by 98 region at (0,0) of buildingImage, level 2 the 131 by 88 region at
    * (85,0), and any other level draws nothing.
    */
   public final void draw(Graphics graphics, int viewX, int viewY) {
      switch(this.houseLevel) {
      case 1:
         graphics.drawRegion(MainCanvas.buildingImage, 0, 0, 85, 98, 0, this.posX - viewX, this.posY - viewY, 0);
         break;
      case 2:
         graphics.drawRegion(MainCanvas.buildingImage, 85, 0, 131, 88, 0, this.posX - viewX, this.posY - viewY, 0);
      }

   }

   /**
    * Any roomType outside 1 to 4 falls back to room one, so exactly one flag is set afterwards;
    * the grid is then rebuilt for that room from first.
    */
   public final void setRoomType(int roomType, Player2 player, AnimatedSprite first) {
      this.hasFurnitureRoomOne = false;
      this.hasFurnitureRoomTwo = false;
      this.hasFurnitureRoomThree = false;
      this.hasFurnitureRoomFour = false;
      switch(roomType) {
      case 1:
         this.hasFurnitureRoomOne = true;
         break;
      case 2:
         this.hasFurnitureRoomTwo = true;
         break;
      case 3:
         this.hasFurnitureRoomThree = true;
         break;
      case 4:
         this.hasFurnitureRoomFour = true;
         break;
      default:
         this.hasFurnitureRoomOne = true;
      }

      this.rebuildOccupancy(first);
   }

   // record 1 holds mode, level and count; one record per furniture follows
   public final void saveGame() {
      // Renumbering first makes itemCount and each stored index agree with the list as it is now.
      this.numberFurniture();
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      DataOutputStream dataOut = new DataOutputStream(byteOut);
      RecordStore store = null;
      // The last save's records, held while the new ones are written and put back if a write
      // fails, so that a failed save leaves the last one and not a part of the new one.
      Vector old = null;

      AnimatedSprite sprite;
      try {
         // Deleting the store first restarts record ids at 1. loadGame depends on that, reading
         // the header from record 1 and items from 2 to count + 1.
         old = MainCanvas.keepRecords("FURNITURE");
         store = RecordStore.openRecordStore("FURNITURE", true);
         sprite = this.furnitureHead;
         // Fresh streams for each record, so each addRecord gets only that record's bytes. The
         // header is one byte and two ints, 9 bytes.
         byteOut = new ByteArrayOutputStream();
         dataOut = new DataOutputStream(byteOut);
         dataOut.writeByte(this.sceneMode);
         dataOut.writeInt(this.houseLevel);
         dataOut.writeInt(this.itemCount);
         byte[] data = byteOut.toByteArray();
         store.addRecord(data, 0, data.length);
         // Field order here must match loadGame's reads exactly. Each piece takes 35 bytes plus
         // the name's UTF-8 bytes: eight ints, one byte, and the 2-byte length writeUTF puts
         // before the name.
         if(sprite != null) {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeInt(sprite.index);
            dataOut.writeUTF(sprite.name);
            dataOut.writeInt(sprite.kind);
            dataOut.writeByte(sprite.flag);
            dataOut.writeInt(sprite.category);
            dataOut.writeInt(sprite.frameIndex);
            dataOut.writeInt(sprite.x);
            dataOut.writeInt(sprite.y);
            dataOut.writeInt(sprite.price);
            dataOut.writeInt(sprite.frameDelay);
            data = byteOut.toByteArray();
            store.addRecord(data, 0, data.length);

            while(sprite.next != null) {
               sprite = sprite.next;
               byteOut = new ByteArrayOutputStream();
               dataOut = new DataOutputStream(byteOut);
               dataOut.writeInt(sprite.index);
               dataOut.writeUTF(sprite.name);
               dataOut.writeInt(sprite.kind);
               dataOut.writeByte(sprite.flag);
               dataOut.writeInt(sprite.category);
               dataOut.writeInt(sprite.frameIndex);
               dataOut.writeInt(sprite.x);
               dataOut.writeInt(sprite.y);
               dataOut.writeInt(sprite.price);
               dataOut.writeInt(sprite.frameDelay);
               data = byteOut.toByteArray();
               store.addRecord(data, 0, data.length);
            }
         }

         byteOut.close();
         dataOut.close();
         // Reached only after the last addRecord; any exception above skips this line, so old
         // stays set and finally restores the previous save.
         old = null;
      } catch (RecordStoreFullException ex) {
         ex.printStackTrace();
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      } finally {
         // The store is closed whether or not the writes succeeded, and before any putBack runs.
         MainCanvas.closeStore(store);

         if(old != null) {
            MainCanvas.putBack("FURNITURE", old);
         }
      }

   }

   /**
    * Fields are only assigned from what is read, so with an empty store sceneMode, houseLevel and
    * furnitureHead keep their current values.
    */
   public final void loadGame() {
      byte[] record = new byte[10];
      ByteArrayInputStream byteIn = new ByteArrayInputStream(record);
      DataInputStream dataIn = new DataInputStream(byteIn);
      RecordStore store = null;

      try {
         // Passing true creates the store if it is absent, so a first run finds 0 records and
         // reads nothing.
         if((store = RecordStore.openRecordStore("FURNITURE", true)).getNumRecords() != 0) {
            int recordId = 0 + 1;
            record = store.getRecord(1);
            byteIn = new ByteArrayInputStream(record);
            dataIn = new DataInputStream(byteIn);
            this.sceneMode = dataIn.readByte();
            this.houseLevel = dataIn.readInt();
            int count;
            // A count of 0 leaves furnitureHead as it was; only numberFurniture runs.
            if((count = dataIn.readInt()) != 0) {
               ++recordId;
               record = store.getRecord(2);
               byteIn = new ByteArrayInputStream(record);
               dataIn = new DataInputStream(byteIn);
               // The head comes from record 2, the first record after the header.
               this.furnitureHead = new AnimatedSprite();
               this.furnitureHead.index = dataIn.readInt();
               this.furnitureHead.name = dataIn.readUTF();
               this.furnitureHead.kind = dataIn.readInt();
               this.furnitureHead.flag = dataIn.readByte();
               this.furnitureHead.category = dataIn.readInt();
               this.furnitureHead.frameIndex = dataIn.readInt();
               this.furnitureHead.x = dataIn.readInt();
               this.furnitureHead.y = dataIn.readInt();
               this.furnitureHead.price = dataIn.readInt();
               this.furnitureHead.frameDelay = dataIn.readInt();
               this.furnitureHead.updateFrame();
               totalFurnitureSize += this.furnitureHead.frameDelay;

               AnimatedSprite tail = this.furnitureHead;
               // recordId is 2 after the head, and each pass reads the next id: a count of 3 reads
               // records 2, 3 and 4.
               for(int loaded = 1; loaded < count; ++loaded) {
                  ++recordId;
                  record = store.getRecord(recordId);
                  ByteArrayInputStream itemByteIn = new ByteArrayInputStream(record);
                  DataInputStream itemIn = new DataInputStream(itemByteIn);
                  tail.next = new AnimatedSprite();
                  tail.next.index = itemIn.readInt();
                  tail.next.name = itemIn.readUTF();
                  tail.next.kind = itemIn.readInt();
                  tail.next.flag = itemIn.readByte();
                  tail.next.category = itemIn.readInt();
                  tail.next.frameIndex = itemIn.readInt();
                  tail.next.x = itemIn.readInt();
                  tail.next.y = itemIn.readInt();
                  tail.next.price = itemIn.readInt();
                  tail.next.frameDelay = itemIn.readInt();
                  tail.next.updateFrame();
                  // Each appended piece links back to the one before it as well as forward.
                  tail.next.previous = tail;
                  totalFurnitureSize += tail.next.frameDelay;
                  tail = tail.next;
               }
            }

            // Renumbering replaces the stored indices with list positions and sets itemCount from
            // the chain actually built.
            this.numberFurniture();
         }
      } catch (RecordStoreFullException ex) {
         ex.printStackTrace();
      } catch (RecordStoreNotFoundException ex) {
         ex.printStackTrace();
      } catch (RecordStoreException ex) {
         ex.printStackTrace();
      } catch (IOException ex) {
         ex.printStackTrace();
      } finally {
         MainCanvas.closeStore(store);
      }

   }

   /**
    * With period 4 and counter 0, calls 1 to 3 only count, and call 4 flips blinkState and resets
    * the counter, so the state changes every 4 calls.
    */
   public final void tickBlink() {
      if(this.blinkCounter != this.blinkPeriod) {
         ++this.blinkCounter;
      }

      if(this.blinkCounter == this.blinkPeriod) {
         if(this.blinkState) {
            this.blinkState = false;
         } else {
            this.blinkState = true;
         }

         this.blinkCounter = 0;
      }

   }

   /**
    * 131 by 98 covers both building regions that draw uses, 85 by 98 and 131 by 88.
    */
   public final void updateBounds() {
      this.height = 98;
      this.width = 131;
   }

   static {
      // The length of furnitureMenuItems sets the furniture dialog's height, but the wallpaper
      // panel always draws five rows, one per wallpaperNames entry.
      furnitureMenuItems = new String[]{"移动家具", "回收家具", "更换壁纸", "返回"};
      wallpaperNames = new String[]{"原木", "红粉", "东方", "宝贝", "复古"};
      totalFurnitureSize = 0;
   }
}
