/*
 * Runs a shop building: it keeps a fixed catalogue of goods, builds a randomised stock list from
 * it, paints the shop room once into a shared off-screen buffer, and draws whichever shop dialogs
 * its show flags turn on. Code elsewhere sets the flags and cursors (cursorIndex, sellCursor,
 * selectedIndex, confirmCursor, quantity, promptText). paintPanels reads them and changes only
 * layout scratch (sizes, positions, the row arrays), promptText, and the two inventory-list flags
 * it clears when the inventory is empty. The buy list reads the itemNames vector filled by
 * resetItems. The inventory lists, the upgrade box and canUpgradeSelected read the items of a
 * ParcelScreen passed in on each call. loadImage must run before the first paintBackground, and
 * draw and updateBounds give the building its 179 by 132 footprint in world coordinates.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Shop extends Sprite {
    /**
     * Eight rows of eight tile codes for the room floor, indexed [row][column]. paintBackground
     * draws each code as a 16x16 cell at (column*16, row*16), so the grid covers 128x128 pixels.
     * Codes 0 to 3 pick a source cell in shopImage, and the four new byte[8] rows are all zeros.
     */
    public byte[][] tiles;


    /**
     * Catalogue of 40 rows, each {display name, price label}. Row i here, goodsValues[i] and
     * goodsTypes[i] describe the same good, so all three tables must keep the same order and
     * length. The buy list prints column 0 on the left and column 1, as is, right-aligned; the
     * numbers used for values live in goodsValues.
     */
    public String[][] goodsNames;

    /**
     * Three ints per catalogue row, read by index alongside goodsNames. Column 0 repeats the
     * number from the price label on most rows, for example 200 and "200G" on row 0. resetItems
     * puts whole rows into itemValues by reference, so edits to a row here also show in the
     * current stock.
     */
    public int[][] goodsValues;

    /**
     * Two bytes per catalogue row. The second byte groups the rows: 1 for rows 0 to 3, 2 for rows
     * 4 to 14, 3 for rows 15 to 34, 10 for rows 35 to 37, 7 for row 38 and 4 for row 39. The
     * offsets 16 and 35 used by resetItems start inside groups 3 and 10. The first bytes of rows 0
     * to 3 are 1 to 4, the same values the upgrade panel switches on.
     */
    public byte[][] goodsTypes;

    /**
     * Current stock, one goodsNames row (a two-element String[]) per entry. itemTypes and
     * itemValues hold the matching goodsTypes and goodsValues rows at the same positions because
     * resetItems appends to all three together. The buy list reads only this vector, indexed by
     * cursorIndex, and needs at least five entries.
     */
    public Vector itemNames;

    public Vector itemTypes;

    public Vector itemValues;

    /**
     * Six rows of four ints. layoutItems and resetItems write only columns 0 and 1 (x and y of a
     * list row's top-left) of rows 0 to 4, and the buy list draws its text from these.
     */
    public int[][] itemPositions;

    /**
     * Receives exactly the same coordinates as itemPositions in both layout loops. The inventory
     * lists draw their text from here, while their scrolled highlight bar reads itemPositions;
     * that works only because the two arrays match.
     */
    public int[][] slotPositions;

    /**
     * Five labels for the dialog drawn while showSellMenu is on. selectedSlot is the highlighted
     * index, and the dialog height is computed from this array's length.
     */
    public String[] menuOptions;

    /**
     * Two labels for the confirm box: index 0 is drawn on the upper row and index 1 on the lower.
     * confirmCursor selects which one is highlighted.
     */
    public String[] confirmOptions;



    /**
     * Four rows of six names indexed [row][grade]. Column 0 of the rows equals the goodsNames
     * entry of catalogue rows 0, 1, 3 and 2, in that order. The upgrade panel picks the row from
     * the item's kind.
     */
    public String[][] upgradeNames;



    /**
     * Static, so every Shop shows the same costs. It is indexed by grade alongside levelMaterials
     * and a row of upgradeNames.
     */
    public static int[] levelPrices = new int[6];


    /**
     * Static text shown in red in the upgrade box, one entry per grade. The static block sets it,
     * so it is non-null before any Shop instance exists.
     */
    public static String[] levelMaterials;




    /**
     * Shows the option dialog built from menuOptions. The show flags are independent: paintPanels
     * checks each in turn, so several panels can appear in one frame. They are drawn in the order
     * menu, buy list, priced list, graded list, upgrade box, confirm, quantity, message, with
     * later ones over earlier ones.
     */
    public boolean showSellMenu = false;

    /**
     * Shows the 128-pixel-wide buy list over itemNames, with a title bar above it and the coin and
     * exit boxes below it.
     */
    public boolean showBuyMenu = false;

    /**
     * Shows the inventory list with each item's price. paintPanels turns this flag off by itself
     * when the ParcelScreen has no items.
     */
    public boolean showSelectMenu = false;

    /**
     * Shows the two-box quantity prompt. While it is on, every paint overwrites promptText with
     * its fixed question.
     */
    public boolean showQuantityPrompt = false;

    /**
     * Number displayed in the lower prompt box. The box is 26 pixels wider than the number's text,
     * so it grows with the digit count.
     */
    public int quantity = 0;

    // Upper bound of the quantity prompt, set when the prompt opens.
    public int maxQuantity = 0;

    public int shopMode = 0;

    /**
     * Shows the inventory list with a grade column instead of prices. Like showSelectMenu, it is
     * cleared by paintPanels when the inventory is empty.
     */
    public boolean showSelectItemMenu = false;

    /**
     * Shows the upgrade box, pinned to the top of the screen, for the item at selectedIndex.
     */
    public boolean showUpgradePanel = false;

    /**
     * The inventory index shared by the choose-item list, the upgrade panel and canUpgradeSelected.
     * All three must agree on which item is meant.
     */
    public int selectedIndex = 0;

    /**
     * Shows the two-choice box drawn at fixed offsets from the screen centre.
     */
    public boolean showConfirmDialog = false;

    /**
     * Shows promptText alone in a centred box. The quantity prompt also writes promptText, so with
     * both flags on this box shows the prompt's question.
     */
    public boolean showMessage = false;

    /**
     * When true, the list panels drop the grey bar under the cursor row and paint the exit box
     * grey instead. The inventory lists also stop drawing the cursor row in black.
     */
    public boolean highlightDisabled = false;

    /**
     * Highlighted index passed to the option dialog for menuOptions, so it ranges over that
     * array's five entries.
     */
    public int selectedSlot = 0;

    /**
     * Index into itemNames of the highlighted stock entry. It must be at least 0 and below
     * itemNames.size(), and values of 5 or more scroll the list.
     */
    public int cursorIndex = 0;

    /**
     * Index into the ParcelScreen item list for the priced inventory list. It scrolls the same way
     * as cursorIndex.
     */
    public int sellCursor = 0;

    /**
     * Highlighted confirm option. Only 0 and 1 draw the labels; any other value leaves just the
     * bordered box.
     */
    public int confirmCursor = 0;

    /**
     * Text of the message box. It is shared with the quantity prompt, which replaces it on each
     * frame that prompt is shown.
     */
    public String promptText = "";


    /**
     * Per-frame scratch copy of item names. It is built only while an inventory list is scrolled
     * and is set back to null right after drawing.
     */
    public String[] sellNames = (String[])null;

    /**
     * Per-frame scratch numbers for the scrolled inventory lists: prices in the priced list,
     * grades in the graded list. It is not cleared after drawing, so it keeps whichever list
     * filled it last.
     */
    public int[] sellValues;

    /**
     * Per-frame scratch categories for the scrolled graded list. A value of 1 means the grade
     * column is drawn for that row.
     */
    public int[] rowCategories;

    /**
     * Width of the panel being drawn. Each panel in paintPanels rewrites it, and layoutItems and
     * resetItems read it, so after a paint call it holds the last panel's width rather than a
     * fixed value.
     */
    public int panelWidth = 0;

    /**
     * Height counterpart of panelWidth, with the same scratch lifetime. List row positions are
     * centred on it.
     */
    public int panelHeight = 0;

    /**
     * Scratch text width, measured again before each centred string.
     */
    public int textWidth = 0;

    /**
     * Row or box height scratch. Several panels reset it more than once while drawing.
     */
    public int lineHeight = 0;

    /**
     * True once paintBackground has rendered the room into MainCanvas.screenGraphics. Setting it
     * back to false, as the constructors do, forces that render to run again.
     */
    public boolean backgroundDrawn = false;

    /**
     * Tile sheet for the room, set by loadImage and dropped by releaseImage. paintBackground reads
     * it only while backgroundDrawn is false.
     */
    public Image shopImage = null;

    /**
     * Rebuilds the stock from the catalogue with fresh random picks: rows 0 to 15, six random rows
     * from offset 16, two from offset 35, row 38, and row 39 unless MainCanvas.hasCar is set.
     * Random picks are not checked against each other, so the same row can appear twice. The
     * method ends by laying out the five visible rows from the current panelWidth and panelHeight,
     * so those must be set before the call.
     */
    public final void resetItems()
    {
        // Dropping and recreating all three vectors discards the old stock, so the three stay
        // aligned from index zero.
        itemNames = null;
        itemTypes = null;
        itemValues = null;
        itemNames = new Vector();
        itemTypes = new Vector();
        itemValues = new Vector();
        // tools and seeds are always offered
        for (int i = 0; i < 16; i++)
        {
            // The vector stores the catalogue row array itself, not a copy of its strings.
            itemNames.addElement(goodsNames[i]);
            itemTypes.addElement(goodsTypes[i]);
            itemValues.addElement(goodsValues[i]);
        }

        // six random pieces of furniture
        for (int i = 0; i < 6; i++)
        {
            // The offset of 16 moves the pick past the rows already added by the loop above.
            int index = MainCanvas.nextRandom(19) + 16;
            itemNames.addElement(goodsNames[index]);
            itemTypes.addElement(goodsTypes[index]);
            itemValues.addElement(goodsValues[index]);
        }

        // two random roses
        for (int i = 0; i < 2; i++)
        {
            int index = MainCanvas.nextRandom(3) + 35;
            itemNames.addElement(goodsNames[index]);
            itemTypes.addElement(goodsTypes[index]);
            itemValues.addElement(goodsValues[index]);
        }

        // Row 38 is added on every call. For example, with hasCar false the stock holds 16 + 6 + 2
        // + 1 + 1 = 26 entries, so cursor indexes run from 0 to 25.
        itemNames.addElement(goodsNames[38]);
        itemTypes.addElement(goodsTypes[38]);
        itemValues.addElement(goodsValues[38]);
        // Row 39 is offered only while MainCanvas.hasCar is false.
        if (!MainCanvas.hasCar)
        {
            itemNames.addElement(goodsNames[39]);
            itemTypes.addElement(goodsTypes[39]);
            itemValues.addElement(goodsValues[39]);
        }
        // Rows start 2 pixels inside the panel and are spaced fontHeight + 2 apart. For example,
        // with a 176x208 canvas, fontHeight 12 and the 128x72 buy panel, x is 88 - 64 + 2 = 26 and
        // row 2 sits at y 104 - 36 + 2 + 4 + 24 = 98.
        for (int row = 0; row < 5; row++)
        {
            itemPositions[row][0] = slotPositions[row][0] = ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2;
            itemPositions[row][1] = slotPositions[row][1] = ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2 + row * 2 + row * ScreenConfig.fontHeight;
        }

    }

    /**
     * Builds a ready shop. It fills the catalogue tables, sets the buy panel size, then calls
     * resetItems to create the first stock; that call depends on the size and on the position
     * arrays being allocated first.
     */
    public Shop()
    {
        // Rows 0 and 1 use codes 2 and 1. Rows 6 and 7 carry code 3 in columns 3 and 4, and the
        // rest of the grid is 0.
        tiles = new byte[][] {
                {
                        2, 2, 2, 2, 2, 2, 2, 2
                }, {
                1, 1, 1, 1, 1, 1, 1, 1
        }, new byte[8],
                new byte[8],
                new byte[8],
                new byte[8], {
                0, 0, 0, 3, 3, 0, 0, 0
        }, {
                0, 0, 0, 3, 3, 0, 0, 0
        }
        };



        goodsNames = new String[][] {

                {
                        "\u9504\u5934", "200G"
                }, {
                "\u6C34\u58f6", "200G"
        }, {
                "\u9C7C\u7AFF", "200G"
        }, {
                "\u9524\u5B50", "200G"
        }, {
                "\u767D\u83DC\u79CD", "50G"
        }, {
                "\u5C0F\u9EA6\u79CD", "30G"
        }, {
                "\u8304\u74DC\u79CD", "100G"
        }, {
                "\u571F\u8C46\u79CD", "50G"
        }, {
                "\u8FA3\u6912\u79CD", "50G"
        }, {
                "\u756A\u8304\u79CD", "50G"
        }, {
                "\u897F\u74DC\u79CD", "600G"
        }, {
                "\u8349\u8393\u79CD", "500G"
        }, {
                "\u9EC4\u74DC\u79CD", "100G"
        }, {
                "\u6D0B\u8471\u79CD", "100G"
        }, {
                "\u7389\u7C73\u79CD", "100G"
        }, {
                "\u6728\u5E8A  ", "2000G"
        }, {
                "\u6728\u67DC\u5B50", "1000G"
        }, {
                "\u6728\u684C\u5B50", "1000G"
        }, {
                "\u6728\u955C\u53F0", "1500G"
        }, {
                "\u84DD\u5E8A", "3000G"
        }, {
                "\u84DD\u8863\u67DC", "2000G"
        }, {
                "\u84DD\u684C\u5B50", "2000G"
        }, {
                "\u84DD\u4E66\u67DC", "2500G"
        }, {
                "\u91D1\u5E8A", "3000G"
        }, {
                "\u91D1\u67DC\u5B50", "15000G"
        }, {
                "\u91D1\u684C\u5B50", "15000G"
        }, {
                "\u91D1\u955C\u53F0", "20000G"
        }, {
                "\u706B\u6905\u5B50", "4000G"
        }, {
                "\u706B\u67DC\u5B50", "6000G"
        }, {
                "\u706B\u684C\u5B50", "6000G"
        }, {
                "\u706B\u9152\u67DC", "6500G"
        }, {
                "\u767D\u6C99\u53D1", "5000G"
        }, {
                "\u767D\u67DC\u5B50", "4000G"
        }, {
                "\u767D\u684C\u5B50", "4000G"
        }, {
                "\u6D17\u8863\u673A", "3500G"
        }, {
                "\u7EA2\u73AB\u7470", "2500"
        }, {
                "\u9EC4\u73AB\u7470", "2500"
        }, {
                "\u84DD\u73AB\u7470", "2500"
        }, {
                "\u5723\u6C34", "5000G"
        }, {
                "\u5C0F\u6C7D\u8F66", "500000G"
        }
        };

        goodsValues = (new int[][] {

                {
                        200, 100, 1
                }, {
                200, 100, 1
        }, {
                200, 100, 1
        }, {
                200, 100, 1
        }, {
                50, 5, 10
        }, {
                30, 3, 10
        }, {
                100, 10, 10
        }, {
                50, 5, 10
        }, {
                50, 5, 10
        }, {
                50, 5, 10
        }, {
                600, 60, 10
        }, {
                500, 50, 10
        }, {
                100, 10, 10
        }, {
                100, 10, 10
        }, {
                100, 10, 10
        }, {
                2000, 100, 1
        }, {
                1000, 50, 1
        }, {
                1000, 50, 1
        }, {
                1500, 75, 1
        }, {
                3000, 150, 1
        }, {
                2000, 100, 1
        }, {
                2000, 100, 1
        }, {
                2500, 125, 1
        }, {
                30000, 1500, 1
        }, {
                15000, 750, 1
        }, {
                15000, 750, 1
        }, {
                2000, 100, 1
        }, {
                4000, 200, 1
        }, {
                6000, 300, 1
        }, {
                6000, 300, 1
        }, {
                6500, 325, 1
        }, {
                5000, 250, 1
        }, {
                4000, 200, 1
        }, {
                4000, 200, 1
        }, {
                3500, 175, 1
        }, {
                2500, 200, 1
        }, {
                2500, 200, 1
        }, {
                2500, 200, 1
        }, {
                5000, 250, 1
        }, {
                500000, 250000, 1
        }
        });

        goodsTypes = (new byte[][] {

                {
                        1, 1
                }, {
                2, 1
        }, {
                3, 1
        }, {
                4, 1
        }, {
                11, 2
        }, {
                12, 2
        }, {
                13, 2
        }, {
                14, 2
        }, {
                15, 2
        }, {
                16, 2
        }, {
                17, 2
        }, {
                18, 2
        }, {
                19, 2
        }, {
                20, 2
        }, {
                21, 2
        }, {
                50, 3
        }, {
                53, 3
        }, {
                52, 3
        }, {
                51, 3
        }, {
                54, 3
        }, {
                57, 3
        }, {
                56, 3
        }, {
                55, 3
        }, {
                58, 3
        }, {
                61, 3
        }, {
                60, 3
        }, {
                59, 3
        }, {
                62, 3
        }, {
                65, 3
        }, {
                64, 3
        }, {
                63, 3
        }, {
                66, 3
        }, {
                69, 3
        }, {
                68, 3
        }, {
                67, 3
        }, {
                70, 10
        }, {
                71, 10
        }, {
                72, 10
        }, {
                35, 7
        }, {
                5, 4
        }
        });

        itemNames = null;
        itemTypes = null;
        itemValues = null;

        // Must exist before resetItems runs at the end of this constructor, since that method
        // writes into rows 0 to 4.
        itemPositions = (new int[][] {
                new int[4], new int[4], new int[4], new int[4], new int[4], new int[4]
        });



        slotPositions = (new int[][] {
                new int[4], new int[4], new int[4], new int[4], new int[4], new int[4]
        });



        // Five entries, so the option dialog becomes five rows tall plus 3 pixels per row and 1
        // extra.
        menuOptions = (new String[] {
                "\u4E70\u4E1C\u897F", "\u5356\u4E1C\u897F", "\u5347\u7EA7\u519C\u5177", "\u5347\u7EA7\u623F\u5C4B", "\u9000\u51FA"
        });



        confirmOptions = (new String[] {
                "\u662F", "\u5426"
        });



        upgradeNames = (new String[][] {
                {
                        "\u9504\u5934", "\u94C1\u9504\u5934", "\u94DC\u9504\u5934", "\u94F6\u9504\u5934", "\u91D1\u9504\u5934", "\u6C34\u679C\u9504\u5934"
                }, {
                "\u6C34\u58F6", "\u94C1\u6C34\u58F6", "\u94DC\u6C34\u58F6", "\u94F6\u6C34\u58F6", "\u91D1\u6C34\u58F6", "\u6C34\u679C\u6C34\u58F6"
        }, {
                "\u9524\u5B50", "\u94C1\u9524\u5B50", "\u94DC\u9524\u5B50", "\u94F6\u9524\u5B50", "\u91D1\u9524\u5B50", "\u6C34\u679C\u9524\u5B50"
        }, {
                "\u9C7C\u7AFF", "\u94C1\u9C7C\u7AFF", "\u94DC\u9C7C\u7AFF", "\u94F6\u9C7C\u7AFF", "\u91D1\u9C7C\u7AFF", "\u6C34\u679C\u9C7C\u7AFF"
        }
        });

        showSellMenu = false;

        showBuyMenu = false;

        showSelectMenu = false;

        showQuantityPrompt = false;

        quantity = 0;

        shopMode = 0;

        showSelectItemMenu = false;

        showUpgradePanel = false;

        selectedIndex = 0;

        showConfirmDialog = false;

        showMessage = false;

        highlightDisabled = false;

        selectedSlot = 0;

        cursorIndex = 0;

        sellCursor = 0;

        confirmCursor = 0;

        promptText = "";


        sellNames = null;

        sellValues = null;

        rowCategories = null;

        panelWidth = 0;

        panelHeight = 0;

        textWidth = 0;

        lineHeight = 0;

        backgroundDrawn = false;

        shopImage = null;
        // name is inherited from Sprite.
        name = "\u5546\u5E97";
        // Buy panel size, set here because the layout loop in resetItems reads it. With fontHeight
        // 12 the panel is 72 pixels high and 128 wide.
        panelHeight = ScreenConfig.fontHeight * 5 + 12;
        panelWidth = 128;

        itemNames = new Vector();

        resetItems();
    }

    /**
     * Fills the same tables as the no-argument constructor but neither builds a stock nor sets a
     * panel size. itemNames stays null and panelWidth and panelHeight stay 0, so resetItems must
     * run before the buy list is painted.
     */
    public Shop(Image image)
    {
        tiles = new byte[][] {

                {
                        2, 2, 2, 2, 2, 2, 2, 2
                }, {
                1, 1, 1, 1, 1, 1, 1, 1
        }, new byte[8],
                new byte[8],
                new byte[8],
                new byte[8], {
                0, 0, 0, 3, 3, 0, 0, 0
        }, {
                0, 0, 0, 3, 3, 0, 0, 0
        }
        };

        goodsNames = (new String[][] {

                {
                        "\u9504\u5934", "200G"
                }, {
                "\u6C34\u58F6", "200G"
        }, {
                "\u9C7C\u7AFF", "200G"
        }, {
                "\u9524\u5B50", "200G"
        }, {
                "\u767D\u83DC\u79CD", "50G"
        }, {
                "\u5C0F\u9EA6\u79CD", "30G"
        }, {
                "\u8304\u74DC\u79CD", "100G"
        }, {
                "\u571F\u8C46\u79CD", "50G"
        }, {
                "\u8FA3\u6912\u79CD", "50G"
        }, {
                "\u756A\u8304\u79CD", "50G"
        }, {
                "\u897F\u74DC\u79CD", "600G"
        }, {
                "\u8349\u8393\u79CD", "500G"
        }, {
                "\u9EC4\u74DC\u79CD", "100G"
        }, {
                "\u6D0B\u8471\u79CD", "100G"
        }, {
                "\u7389\u7C73\u79CD", "100G"
        }, {
                "\u6728\u5E8A  ", "2000G"
        }, {
                "\u6728\u67DC\u5B50", "1000G"
        }, {
                "\u6728\u684C\u5B50", "1000G"
        }, {
                "\u6728\u955C\u53F0", "1500G"
        }, {
                "\u84DD\u5E8A", "3000G"
        }, {
                "\u84DD\u8863\u67DC", "2000G"
        }, {
                "\u84DD\u684C\u5B50", "2000G"
        }, {
                "\u84DD\u4E66\u67DC", "2500G"
        }, {
                "\u91D1\u5E8A", "3000G"
        }, {
                "\u91D1\u67DC\u5B50", "15000G"
        }, {
                "\u91D1\u684C\u5B50", "15000G"
        }, {
                "\u91D1\u955C\u53F0", "20000G"
        }, {
                "\u706B\u6905\u5B50", "4000G"
        }, {
                "\u706B\u67DC\u5B50", "6000G"
        }, {
                "\u706B\u684C\u5B50", "6000G"
        }, {
                "\u706B\u9152\u67DC", "6500G"
        }, {
                "\u767D\u6C99\u53D1", "5000G"
        }, {
                "\u767D\u67DC\u5B50", "4000G"
        }, {
                "\u767D\u684C\u5B50", "4000G"
        }, {
                "\u6D17\u8863\u673A", "3500G"
        }, {
                "\u7EA2\u73AB\u7470", "2500"
        }, {
                "\u9EC4\u73AB\u7470", "2500"
        }, {
                "\u84DD\u73AB\u7470", "2500"
        }, {
                "\u5723\u6C34", "5000G"
        }, {
                "\u5C0F\u6C7D\u8F66", "500000G"
        }
        });

        goodsValues = (new int[][] {

                {
                        200, 100, 1
                }, {
                200, 100, 1
        }, {
                200, 100, 1
        }, {
                200, 100, 1
        }, {
                50, 5, 10
        }, {
                30, 3, 10
        }, {
                100, 10, 10
        }, {
                50, 5, 10
        }, {
                50, 5, 10
        }, {
                50, 5, 10
        }, {
                600, 60, 10
        }, {
                500, 50, 10
        }, {
                100, 10, 10
        }, {
                100, 10, 10
        }, {
                100, 10, 10
        }, {
                2000, 100, 1
        }, {
                1000, 50, 1
        }, {
                1000, 50, 1
        }, {
                1500, 75, 1
        }, {
                3000, 150, 1
        }, {
                2000, 100, 1
        }, {
                2000, 100, 1
        }, {
                2500, 125, 1
        }, {
                30000, 1500, 1
        }, {
                15000, 750, 1
        }, {
                15000, 750, 1
        }, {
                2000, 100, 1
        }, {
                4000, 200, 1
        }, {
                6000, 300, 1
        }, {
                6000, 300, 1
        }, {
                6500, 325, 1
        }, {
                5000, 250, 1
        }, {
                4000, 200, 1
        }, {
                4000, 200, 1
        }, {
                3500, 175, 1
        }, {
                2500, 200, 1
        }, {
                2500, 200, 1
        }, {
                2500, 200, 1
        }, {
                5000, 250, 1
        }, {
                500000, 250000, 1
        }
        });

        goodsTypes = (new byte[][] {

                {
                        1, 1
                }, {
                2, 1
        }, {
                3, 1
        }, {
                4, 1
        }, {
                11, 2
        }, {
                12, 2
        }, {
                13, 2
        }, {
                14, 2
        }, {
                15, 2
        }, {
                16, 2
        }, {
                17, 2
        }, {
                18, 2
        }, {
                19, 2
        }, {
                20, 2
        }, {
                21, 2
        }, {
                50, 3
        }, {
                53, 3
        }, {
                52, 3
        }, {
                51, 3
        }, {
                54, 3
        }, {
                57, 3
        }, {
                56, 3
        }, {
                55, 3
        }, {
                58, 3
        }, {
                61, 3
        }, {
                60, 3
        }, {
                59, 3
        }, {
                62, 3
        }, {
                65, 3
        }, {
                64, 3
        }, {
                63, 3
        }, {
                66, 3
        }, {
                69, 3
        }, {
                68, 3
        }, {
                67, 3
        }, {
                70, 10
        }, {
                71, 10
        }, {
                72, 10
        }, {
                35, 7
        }, {
                5, 4
        }
        });




        itemNames = null;
        itemTypes = null;
        itemValues = null;
        itemPositions = (new int[][] {
                new int[4], new int[4], new int[4], new int[4], new int[4], new int[4]
        });

        slotPositions = (new int[][] {
                new int[4], new int[4], new int[4], new int[4], new int[4], new int[4]
        });


        menuOptions = (new String[] {
                "\u4E70\u4E1C\u897F", "\u5356\u4E1C\u897F", "\u5347\u7EA7\u519C\u5177", "\u5347\u7EA7\u623F\u5C4B", "\u9000\u51FA"
        });


        confirmOptions = (new String[] {
                "\u662F", "\u5426"
        });

        upgradeNames = (new String[][] {
                {
                        "\u9504\u5934", "\u94C1\u9504\u5934", "\u94DC\u9504\u5934", "\u94F6\u9504\u5934", "\u91D1\u9504\u5934", "\u6C34\u679C\u9504\u5934"
                }, {
                "\u6C34\u58F6", "\u94C1\u6C34\u58F6", "\u94DC\u6C34\u58F6", "\u94F6\u6C34\u58F6", "\u91D1\u6C34\u58F6", "\u6C34\u679C\u6C34\u58F6"
        }, {
                "\u9524\u5B50", "\u94C1\u9524\u5B50", "\u94DC\u9524\u5B50", "\u94F6\u9524\u5B50", "\u91D1\u9524\u5B50", "\u6C34\u679C\u9524\u5B50"
        }, {
                "\u9C7C\u7AFF", "\u94C1\u9C7C\u7AFF", "\u94DC\u9C7C\u7AFF", "\u94F6\u9C7C\u7AFF", "\u91D1\u9C7C\u7AFF", "\u6C34\u679C\u9C7C\u7AFF"
        }
        });

        showSellMenu = false;
        showBuyMenu = false;
        showSelectMenu = false;
        showQuantityPrompt = false;
        quantity = 0;
        shopMode = 0;
        showSelectItemMenu = false;
        showUpgradePanel = false;
        selectedIndex = 0;
        showConfirmDialog = false;
        showMessage = false;
        highlightDisabled = false;
        selectedSlot = 0;
        cursorIndex = 0;
        sellCursor = 0;
        confirmCursor = 0;
        promptText = "";
        sellNames = null;
        sellValues = null;
        rowCategories = null;
        panelWidth = 0;
        panelHeight = 0;
        textWidth = 0;
        lineHeight = 0;
        backgroundDrawn = false;
        shopImage = null;

        name = "\u5546\u5E97";
    }

    /**
     * Recomputes the five visible row positions from the current panelWidth and panelHeight, using
     * the same formula as the end of resetItems. Each list panel sets its size and then calls
     * this, so the rows follow that panel's height.
     */
    private void layoutItems()
    {
        for (int row = 0; row < 5; row++)
        {
            itemPositions[row][0] = slotPositions[row][0] = ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2;
            itemPositions[row][1] = slotPositions[row][1] = ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2 + row * 2 + row * ScreenConfig.fontHeight;
        }

    }

    /**
     * Loads the room tile sheet from the application resources. On an IOException the stack trace
     * is printed and shopImage keeps its previous value.
     */
    public final void loadImage()
    {
        try
        {
            shopImage = Image.createImage("/game/res/tiles/shop.png");
            return;
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Lets the tile sheet be released. backgroundDrawn is left unchanged, so later frames keep
     * copying the cached room from MainCanvas.screenImage.
     */
    public final void releaseImage()
    {
        shopImage = null;
    }

    /**
     * Draws the shop room. The first call, with backgroundDrawn false, renders floor tiles and
     * fixed props into MainCanvas.screenGraphics and draws nothing into graphics. Every later call
     * just copies MainCanvas.screenImage to (0,0). shopImage must be loaded before the first call.
     */
    public final void paintBackground(Graphics graphics)
    {
        if (!backgroundDrawn)
        {
            // the room is rendered once into the screen buffer, later frames reuse it
            MainCanvas.screenGraphics.setColor(255, 255, 255);
            // The white fill covers the 128x128 area that the 8x8 tile grid spans, so any cell
            // code outside 0 to 3 shows white.
            MainCanvas.screenGraphics.fillRect(0, 0, 128, 128);

            for (int i = 0; i < 8; i++)
            {
                for (int j = 0; j < 8; j++)
                {
                    // Each code selects a 16x16 source cell from the top row of shopImage: code 2
                    // at x 0, code 1 at x 16, and both 0 and 3 at x 32.
                    switch (tiles[i][j])
                    {
                        case 0:
                            MainCanvas.screenGraphics.drawRegion(shopImage, 32, 0, 16, 16, 0, j * 16, i * 16, 0);
                            break;

                        case 1:
                            MainCanvas.screenGraphics.drawRegion(shopImage, 16, 0, 16, 16, 0, j * 16, i * 16, 0);
                            break;

                        case 2:
                            MainCanvas.screenGraphics.drawRegion(shopImage, 0, 0, 16, 16, 0, j * 16, i * 16, 0);
                            break;

                        case 3:
                            MainCanvas.screenGraphics.drawRegion(shopImage, 32, 0, 16, 16, 0, j * 16, i * 16, 0);
                            break;

                        default:
                            break;
                    }
                }

            }

            // Fixed props drawn over the tiles at set positions. Anchor 0 places each region's
            // top-left at the given point, and later draws cover earlier ones.
            MainCanvas.screenGraphics.drawRegion(shopImage, 55, 16, 32, 48, 0, 0, 0, 0);
            MainCanvas.screenGraphics.drawRegion(shopImage, 16, 16, 25, 22, 0, 48, 26, 0);
            MainCanvas.screenGraphics.drawRegion(shopImage, 0, 42, 27, 24, 0, 72, 26, 0);
            MainCanvas.screenGraphics.drawRegion(shopImage, 27, 38, 28, 32, 0, 24, 49, 0);
            // Six 16x25 pieces at x -4, 12, 28, 44, 60 and 76, all at y 77; the first starts 4
            // pixels off the left edge.
            for (int k = 0; k < 6; k++)
            {
                MainCanvas.screenGraphics.drawRegion(shopImage, 0, 16, 16, 25, 0, k * 16 - 4, 77, 0);
            }

            // The 1-pixel column at x 90 and the 16x16 piece at x 91 fill the gap between the six
            // pieces, which end at x 91, and the two pieces that start at x 107.
            MainCanvas.screenGraphics.drawRegion(shopImage, 63, 0, 1, 16, 0, 90, 77, 0);
            for (int k = 0; k < 2; k++)
            {
                MainCanvas.screenGraphics.drawRegion(shopImage, 0, 16, 16, 25, 0, k * 16 + 107, 77, 0);
            }

            MainCanvas.screenGraphics.drawRegion(shopImage, 48, 0, 16, 16, 0, 91, 77, 0);
            // Set after all drawing. If any draw throws, the flag stays false and the next call
            // renders again.
            backgroundDrawn = true;
        } else
        {
            graphics.drawImage(MainCanvas.screenImage, 0, 0, 0);
        }
    }

    /**
     * Draws every shop dialog whose flag is on, in a fixed order. It uses the player's coins for
     * the coin boxes and the ParcelScreen's items for the inventory lists and the upgrade box.
     * Each panel recomputes panelWidth, panelHeight and lineHeight before drawing, and the list
     * panels call layoutItems after setting them, so row positions match the panel being drawn.
     */
    public final void paintPanels(Graphics graphics, ParcelScreen parcelscreen, Player2 player)
    {
        graphics.setFont(ScreenConfig.font);
        if (showSellMenu)
        {
            // Menu sizing: with fontHeight 12, lineHeight is 13 and the height is 13*5 + 5*3 + 1 =
            // 81. The width is the width of a fixed label plus 32.
            lineHeight = ScreenConfig.fontHeight + 1;
            panelHeight = lineHeight * menuOptions.length + menuOptions.length * 3 + 1;
            panelWidth = ScreenConfig.font.stringWidth("\u5356\u51FA\u5546\u54C1") + 32;
            MainCanvas.drawOptionDialog(graphics, panelWidth, panelHeight, lineHeight, selectedSlot, menuOptions, 1);
        }
        if (showBuyMenu)
        {
            lineHeight = ScreenConfig.fontHeight;
            // fontHeight*5 + 12 fits five rows exactly: row 4 ends at top + 2 + 4*(fontHeight + 2)
            // + fontHeight = top + 5*fontHeight + 10, which is where the white fill ends.
            panelHeight = ScreenConfig.fontHeight * 5 + 12;
            panelWidth = 128;
            layoutItems();
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2, panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2, panelWidth - 4, panelHeight - 4);
            // The title bar sits 1 pixel above the panel and is drawn as four nested rectangles.
            // Its text is centred horizontally, 2 pixels below the bar's top.
            int titleHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 - titleHeight - 1, panelWidth, titleHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1) - titleHeight - 1, panelWidth - 2, titleHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2) - titleHeight - 1, panelWidth - 4, titleHeight - 4);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 3, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 3) - titleHeight - 1, panelWidth - 6, titleHeight - 6);
            int titleWidth = ScreenConfig.font.stringWidth("\u6B22\u8FCE\u5149\u4E34\uFF01");
            graphics.setColor(0, 0, 0);
            graphics.drawString("\u6B22\u8FCE\u5149\u4E34\uFF01", ScreenConfig.canvasWidth / 2 - titleWidth / 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2) - titleHeight - 1, 0);
            // Coin box: 80 pixels wide, directly under the panel's left edge, drawn as four nested
            // rectangles like the title bar.
            int coinBoxHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight, 80, coinBoxHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 1, 78, coinBoxHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, 76, coinBoxHeight - 4);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 3, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 3, 74, coinBoxHeight - 6);
            // The coin text is right-aligned: it starts at left + 1 + 76 - width, so it ends at
            // left + 77. For example, 1500 coins print as "1500G".
            int coinWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(player.coins).append("G").toString());
            graphics.setColor(0, 0, 0);
            graphics.drawString((new StringBuffer()).append(player.coins).append("G").toString(), (76 - coinWidth) + ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight) + 2, 0);
            graphics.setColor(204, 204, 204);
            // Scrolled view: entries cursorIndex-4 to cursorIndex are drawn, with the cursor entry
            // always on the bottom row. For example, cursorIndex 7 shows entries 3, 4, 5 and 6 in
            // orange, then entry 7 in black on row 4.
            if (cursorIndex >= 5)
            {
                // the list scrolls so that the cursor stays on the last row
                if (!highlightDisabled)
                {
                    graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, itemPositions[4][1], panelWidth - 4, ScreenConfig.fontHeight);
                }
                graphics.setColor(227, 174, 113);
                int first = cursorIndex - 4;
                int second = cursorIndex - 3;
                int third = cursorIndex - 2;
                int fourth = cursorIndex - 1;
                graphics.drawString(((String[])itemNames.elementAt(first))[0], itemPositions[0][0], itemPositions[0][1] + 1, 0);
                int firstWidth = ScreenConfig.font.stringWidth(((String[])itemNames.elementAt(first))[1]);
                // Prices are right-aligned to canvasWidth/2 + 62, the inner edge of the white fill
                // for this 128-pixel panel, whose outer edge is at canvasWidth/2 + 64.
                graphics.drawString(((String[])itemNames.elementAt(first))[1], ScreenConfig.canvasWidth / 2 - 60 + 2 + 120 - firstWidth, itemPositions[0][1] + 1, 0);
                graphics.drawString(((String[])itemNames.elementAt(second))[0], itemPositions[1][0], itemPositions[1][1] + 1, 0);
                int secondWidth = ScreenConfig.font.stringWidth(((String[])itemNames.elementAt(second))[1]);
                graphics.drawString(((String[])itemNames.elementAt(second))[1], ScreenConfig.canvasWidth / 2 - 60 + 2 + 120 - secondWidth, itemPositions[1][1] + 1, 0);
                graphics.drawString(((String[])itemNames.elementAt(third))[0], itemPositions[2][0], itemPositions[2][1] + 1, 0);
                int thirdWidth = ScreenConfig.font.stringWidth(((String[])itemNames.elementAt(third))[1]);
                graphics.drawString(((String[])itemNames.elementAt(third))[1], ScreenConfig.canvasWidth / 2 - 60 + 2 + 120 - thirdWidth, itemPositions[2][1] + 1, 0);
                graphics.drawString(((String[])itemNames.elementAt(fourth))[0], itemPositions[3][0], itemPositions[3][1] + 1, 0);
                int fourthWidth = ScreenConfig.font.stringWidth(((String[])itemNames.elementAt(fourth))[1]);
                graphics.drawString(((String[])itemNames.elementAt(fourth))[1], ScreenConfig.canvasWidth / 2 - 60 + 2 + 120 - fourthWidth, itemPositions[3][1] + 1, 0);
                graphics.setColor(0, 0, 0);
                graphics.drawString(((String[])itemNames.elementAt(cursorIndex))[0], itemPositions[4][0], itemPositions[4][1] + 1, 0);
                int selectedWidth = ScreenConfig.font.stringWidth(((String[])itemNames.elementAt(cursorIndex))[1]);
                graphics.drawString(((String[])itemNames.elementAt(cursorIndex))[1], ScreenConfig.canvasWidth / 2 - 60 + 2 + 120 - selectedWidth, itemPositions[4][1] + 1, 0);
            } else
            if (cursorIndex < 5)
            {
                // The grey bar covers the cursor row itself, before any text is drawn over it.
                if (!highlightDisabled)
                {
                    graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, itemPositions[cursorIndex][1], panelWidth - 4, ScreenConfig.fontHeight);
                }
                // The unscrolled view always draws entries 0 to 4, which needs at least five stock
                // entries; resetItems supplies 25 or more.
                for (int row = 0; row < 5; row++)
                {
                    if (row == cursorIndex)
                    {
                        graphics.setColor(0, 0, 0);
                    } else
                    {
                        graphics.setColor(227, 174, 113);
                    }
                    graphics.drawString(((String[])itemNames.elementAt(row))[0], itemPositions[row][0], itemPositions[row][1] + 1, 0);
                    int priceWidth = ScreenConfig.font.stringWidth(((String[])itemNames.elementAt(row))[1]);
                    graphics.drawString(((String[])itemNames.elementAt(row))[1], (ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - priceWidth, itemPositions[row][1] + 1, 0);
                }

                graphics.setColor(227, 174, 113);
            }
            // Exit box: right-aligned under the panel, as wide as its label plus 6. When
            // highlightDisabled is on, its grey fill takes the place of the grey bar on the list
            // row.
            int exitWidth = ScreenConfig.font.stringWidth("\u9000\u51FA") + 6;
            lineHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight, exitWidth, lineHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 1, exitWidth - 2, lineHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, exitWidth - 4, lineHeight - 4);
            if (highlightDisabled)
            {
                graphics.setColor(204, 204, 204);
                graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, exitWidth - 4, lineHeight - 4);
            }
            graphics.setColor(0, 0, 0);
            graphics.drawString("\u9000\u51FA", (ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, 0);
        }
        // Priced inventory list, drawn only while the ParcelScreen has items; otherwise the flag
        // is cleared further down.
        if (showSelectMenu && parcelscreen.items.size() != 0)
        {
            lineHeight = ScreenConfig.fontHeight;
            // Two pixels taller than the buy panel, which leaves 2 pixels of slack under row 4.
            panelHeight = ScreenConfig.fontHeight * 5 + 14;
            panelWidth = 128;
            layoutItems();
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2, panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2, panelWidth - 4, panelHeight - 4);
            // From here lineHeight serves as the title, coin and exit box height, fontHeight + 4.
            lineHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2) - lineHeight - 1, panelWidth, lineHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1) - lineHeight - 1, panelWidth - 2, lineHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2) - lineHeight - 1, panelWidth - 4, lineHeight - 4);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 3, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 3) - lineHeight - 1, panelWidth - 6, lineHeight - 6);
            int titleWidth = ScreenConfig.font.stringWidth("\u8BF7\u9009\u62E9\u7269\u54C1");
            graphics.setColor(0, 0, 0);
            graphics.drawString("\u8BF7\u9009\u62E9\u7269\u54C1", ScreenConfig.canvasWidth / 2 - titleWidth / 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2) - lineHeight - 1, 0);
            lineHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight, 80, lineHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 1, 78, lineHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, 76, lineHeight - 4);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 3, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 3, 74, lineHeight - 6);
            int coinWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(player.coins).append("G").toString());
            graphics.setColor(0, 0, 0);
            graphics.drawString((new StringBuffer()).append(player.coins).append("G").toString(), (76 - coinWidth) + ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight) + 2, 0);
            int exitWidth = ScreenConfig.font.stringWidth("\u9000\u51FA") + 6;
            lineHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight, exitWidth, lineHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 1, exitWidth - 2, lineHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, exitWidth - 4, lineHeight - 4);
            if (highlightDisabled)
            {
                graphics.setColor(204, 204, 204);
                graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, exitWidth - 4, lineHeight - 4);
            }
            graphics.setColor(0, 0, 0);
            graphics.drawString("\u9000\u51FA", (ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, 0);

            graphics.setFont(ScreenConfig.font);
            graphics.setColor(204, 204, 204);
            // Scrolled view, the same as the buy list: entries sellCursor-4 to sellCursor, with
            // the cursor on row 4. The highlight bar uses itemPositions while the text uses
            // slotPositions; both hold the same coordinates.
            if (sellCursor >= 5)
            {
                if (!highlightDisabled)
                {
                    graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, itemPositions[4][1], panelWidth - 4, ScreenConfig.fontHeight);
                }
                graphics.setColor(227, 174, 113);
                // Names and prices are copied into arrays one longer than the item count, and this
                // happens on every frame while the list is scrolled.
                sellNames = new String[parcelscreen.items.size() + 1];
                sellValues = new int[parcelscreen.items.size() + 1];
                // Indexes 0 to size-1 are filled; the extra last slot keeps a null name and a 0
                // price.
                for (int index = 0; index < parcelscreen.items.size(); index++)
                {
                    CarItem item = (CarItem)parcelscreen.items.elementAt(index);
                    sellNames[index] = item.name;
                    sellValues[index] = item.price;
                }

                int first = sellCursor - 4;
                int second = sellCursor - 3;
                int third = sellCursor - 2;
                int fourth = sellCursor - 1;
                graphics.drawString(sellNames[first], slotPositions[0][0], slotPositions[0][1], 0);
                int firstWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[first]).append("G").toString());
                // Prices in this list end 4 pixels left of the buy list's price column, at
                // canvasWidth/2 + 58.
                graphics.drawString((new StringBuffer()).append(sellValues[first]).append("G").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - firstWidth) - 4, slotPositions[0][1], 0);
                graphics.drawString(sellNames[second], slotPositions[1][0], slotPositions[1][1], 0);
                int secondWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[second]).append("G").toString());
                graphics.drawString((new StringBuffer()).append(sellValues[second]).append("G").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - secondWidth) - 4, slotPositions[1][1], 0);
                graphics.drawString(sellNames[third], slotPositions[2][0], slotPositions[2][1], 0);
                int thirdWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[third]).append("G").toString());
                graphics.drawString((new StringBuffer()).append(sellValues[third]).append("G").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - thirdWidth) - 4, slotPositions[2][1], 0);
                graphics.drawString(sellNames[fourth], slotPositions[3][0], slotPositions[3][1], 0);
                int fourthWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[fourth]).append("G").toString());
                graphics.drawString((new StringBuffer()).append(sellValues[fourth]).append("G").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - fourthWidth) - 4, slotPositions[3][1], 0);
                // With highlightDisabled on, the cursor row keeps the orange colour, so no row
                // stands out.
                if (!highlightDisabled)
                {
                    graphics.setColor(0, 0, 0);
                }
                graphics.drawString(sellNames[sellCursor], slotPositions[4][0], slotPositions[4][1], 0);
                int selectedWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[sellCursor]).append("G").toString());
                graphics.drawString((new StringBuffer()).append(sellValues[sellCursor]).append("G").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - selectedWidth) - 4, slotPositions[4][1], 0);
                sellNames = (String[])null;
            } else
            if (sellCursor < 5)
            {
                if (!highlightDisabled)
                {
                    graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, slotPositions[sellCursor][1], panelWidth - 4, ScreenConfig.fontHeight);
                }
                graphics.setColor(227, 174, 113);
                // Draws at most five rows, and fewer when there are fewer items, unlike the buy
                // list. Rows other than the cursor row are orange, and the cursor row is black
                // unless highlightDisabled is on.
                for (int row = 0; row < parcelscreen.items.size() && row < 5; row++)
                {
                    CarItem item = (CarItem)parcelscreen.items.elementAt(row);
                    if (row == sellCursor)
                    {
                        if (!highlightDisabled)
                        {
                            graphics.setColor(0, 0, 0);
                        }
                    } else
                    {
                        graphics.setColor(227, 174, 113);
                    }
                    graphics.drawString(item.name, slotPositions[row][0], slotPositions[row][1], 0);
                    int priceWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(item.price).append("G").toString());
                    graphics.drawString((new StringBuffer()).append(item.price).append("G").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - priceWidth) - 4, slotPositions[row][1], 0);
                }

            }
        } else
        if (showSelectMenu && parcelscreen.items.size() == 0)
        {
            // Closing the list here means an empty inventory never leaves the panel open; callers
            // see showSelectMenu false after this paint.
            showSelectMenu = false;
        }
        // Graded inventory list: the same frame as the priced list, but the right column shows
        // each item's grade followed by a suffix, and only for items with category 1.
        if (showSelectItemMenu && parcelscreen.items.size() != 0)
        {
            lineHeight = ScreenConfig.fontHeight;
            panelHeight = ScreenConfig.fontHeight * 5 + 14;
            panelWidth = 128;
            layoutItems();
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2, panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2, panelWidth - 4, panelHeight - 4);
            lineHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2) - lineHeight - 1, panelWidth, lineHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1) - lineHeight - 1, panelWidth - 2, lineHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2) - lineHeight - 1, panelWidth - 4, lineHeight - 4);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 3, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 3) - lineHeight - 1, panelWidth - 6, lineHeight - 6);
            int titleWidth = ScreenConfig.font.stringWidth("\u8BF7\u9009\u62E9\u7269\u54C1");
            graphics.setColor(0, 0, 0);
            graphics.drawString("\u8BF7\u9009\u62E9\u7269\u54C1", ScreenConfig.canvasWidth / 2 - titleWidth / 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2) - lineHeight - 1, 0);
            lineHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight, 80, lineHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 1, 78, lineHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, 76, lineHeight - 4);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 3, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 3, 74, lineHeight - 6);
            int coinWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(player.coins).append("G").toString());
            graphics.setColor(0, 0, 0);
            graphics.drawString((new StringBuffer()).append(player.coins).append("G").toString(), (76 - coinWidth) + ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight) + 2, 0);
            int exitWidth = ScreenConfig.font.stringWidth("\u9000\u51FA") + 6;
            lineHeight = ScreenConfig.fontHeight + 4;
            graphics.setColor(18, 88, 160);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight, exitWidth, lineHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 1, exitWidth - 2, lineHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, exitWidth - 4, lineHeight - 4);
            if (highlightDisabled)
            {
                graphics.setColor(204, 204, 204);
                graphics.fillRect((ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, exitWidth - 4, lineHeight - 4);
            }
            graphics.setColor(0, 0, 0);
            graphics.drawString("\u9000\u51FA", (ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2 + panelWidth) - exitWidth + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + panelHeight + 2, 0);
            graphics.setFont(ScreenConfig.font);
            graphics.setColor(204, 204, 204);
            // Scrolled view with selectedIndex on row 4. Names, grades and categories are copied
            // into the three scratch arrays on every frame while scrolled.
            if (selectedIndex >= 5)
            {
                if (!highlightDisabled)
                {
                    graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, itemPositions[4][1], panelWidth - 4, ScreenConfig.fontHeight);
                }
                graphics.setColor(227, 174, 113);
                int index = 0;
                // Same per-frame rebuild as the sell list. Here sellValues holds item.level and
                // rowCategories holds item.category.
                sellNames = new String[parcelscreen.items.size() + 1];
                sellValues = new int[parcelscreen.items.size() + 1];
                rowCategories = new int[parcelscreen.items.size() + 1];
                for (index = 0; index < parcelscreen.items.size(); index++)
                {
                    CarItem item = (CarItem)parcelscreen.items.elementAt(index);
                    sellNames[index] = item.name;
                    sellValues[index] = item.grade;
                    rowCategories[index] = item.category;
                }

                int first = selectedIndex - 4;
                int second = selectedIndex - 3;
                int third = selectedIndex - 2;
                int fourth = selectedIndex - 1;
                // the level is only shown for tools (category 1)
                graphics.drawString(sellNames[first], slotPositions[0][0], slotPositions[0][1], 0);
                int firstWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[first]).append("\u7EA7").toString());
                // The width is measured for every row, but the text is drawn only when the
                // category is 1, so other rows leave the column blank.
                if (rowCategories[first] == 1)
                {
                    graphics.drawString((new StringBuffer()).append(sellValues[first]).append("\u7EA7").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - firstWidth) - 4, slotPositions[0][1], 0);
                }
                graphics.drawString(sellNames[second], slotPositions[1][0], slotPositions[1][1], 0);
                int secondWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[second]).append("\u7EA7").toString());
                if (rowCategories[second] == 1)
                {
                    graphics.drawString((new StringBuffer()).append(sellValues[second]).append("\u7EA7").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - secondWidth) - 4, slotPositions[1][1], 0);
                }
                graphics.drawString(sellNames[third], slotPositions[2][0], slotPositions[2][1], 0);
                int thirdWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[third]).append("\u7EA7").toString());
                if (rowCategories[third] == 1)
                {
                    graphics.drawString((new StringBuffer()).append(sellValues[third]).append("\u7EA7").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - thirdWidth) - 4, slotPositions[2][1], 0);
                }
                graphics.drawString(sellNames[fourth], slotPositions[3][0], slotPositions[3][1], 0);
                int fourthWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[fourth]).append("\u7EA7").toString());
                if (rowCategories[fourth] == 1)
                {
                    graphics.drawString((new StringBuffer()).append(sellValues[fourth]).append("\u7EA7").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - fourthWidth) - 4, slotPositions[3][1], 0);
                }
                if (!highlightDisabled)
                {
                    graphics.setColor(0, 0, 0);
                }
                graphics.drawString(sellNames[selectedIndex], slotPositions[4][0], slotPositions[4][1], 0);
                int selectedWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(sellValues[selectedIndex]).append("\u7EA7").toString());
                if (rowCategories[selectedIndex] == 1)
                {
                    graphics.drawString((new StringBuffer()).append(sellValues[selectedIndex]).append("\u7EA7").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - selectedWidth) - 4, slotPositions[4][1], 0);
                }
                sellNames = (String[])null;
            } else
            if (selectedIndex < 5)
            {
                if (!highlightDisabled)
                {
                    graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, slotPositions[selectedIndex][1], panelWidth - 4, ScreenConfig.fontHeight);
                }
                graphics.setColor(227, 174, 113);
                for (int row = 0; row < parcelscreen.items.size() && row < 5; row++)
                {
                    CarItem item = (CarItem)parcelscreen.items.elementAt(row);
                    if (row == selectedIndex)
                    {
                        if (!highlightDisabled)
                        {
                            graphics.setColor(0, 0, 0);
                        }
                    } else
                    {
                        graphics.setColor(227, 174, 113);
                    }
                    graphics.drawString(item.name, slotPositions[row][0], slotPositions[row][1], 0);
                    // For example, an item with category 1 and grade 2 shows its name on the left
                    // and "2" plus the suffix at the right; other categories show the name alone.
                    if (item.category == 1)
                    {
                        int levelWidth = ScreenConfig.font.stringWidth((new StringBuffer()).append(item.grade).append("\u7EA7").toString());
                        graphics.drawString((new StringBuffer()).append(item.grade).append("\u7EA7").toString(), ((ScreenConfig.canvasWidth / 2 - 60 + 2 + 120) - levelWidth) - 4, slotPositions[row][1], 0);
                    }
                }

            }
        } else
        if (showSelectItemMenu && parcelscreen.items.size() == 0)
        {
            // The same self-closing rule as the priced list.
            showSelectItemMenu = false;
        }
        // Upgrade box: 176 wide and three lines tall, flush with the top of the screen. Its lines
        // show the item's name joined to the upgrade name for its grade, then the materials text
        // for that grade, then its price.
        if (showUpgradePanel)
        {
            lineHeight = ScreenConfig.fontHeight;
            panelHeight = ScreenConfig.fontHeight * 3 + 8;
            panelWidth = 176;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, 0, panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, 1, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, 2, panelWidth - 4, panelHeight - 4);
            int toolRow = 0;
            int index = 0;
            // Walks the inventory only to find the entry at selectedIndex. If selectedIndex is
            // outside the list, the box is drawn empty.
            for (index = 0; index < parcelscreen.items.size(); index++)
            {
                CarItem item = (CarItem)parcelscreen.items.elementAt(index);
                if (index != selectedIndex)
                {
                    continue;
                }
                // map the tool id onto its row in upgradeNames
                switch (item.kind)
                {
                    // Kinds 1 to 4 map to rows 0, 1, 3 and 2. Each mapped row starts with the
                    // catalogue name of the good whose first goodsTypes byte equals that kind. Any
                    // other kind keeps row 0.
                    case 2:
                        toolRow = 1;
                        break;

                    case 3:
                        toolRow = 3;
                        break;

                    case 4:
                        toolRow = 2;
                        break;

                    case 1:
                        toolRow = 0;
                        break;
                }
                graphics.setColor(0, 0, 0);
                // item.level indexes upgradeNames, levelMaterials and levelPrices, all six long, so it
                // must be 0 to 5. For example, level 1 shows the row's second name, levelMaterials[1]
                // and 5000G.
                graphics.drawString((new StringBuffer()).append(item.name).append(" \u8F6C ").append(upgradeNames[toolRow][item.grade]).toString(), 3 + ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, 3, 0);
                // The materials text and the price are both drawn in red, one and two lines below
                // the name line.
                graphics.setColor(255, 0, 0);
                graphics.drawString(levelMaterials[item.grade], 3 + ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, 3 + lineHeight + 2, 0);
                graphics.drawString((new StringBuffer()).append(levelPrices[item.grade]).append("G").toString(), 3 + ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, 3 + 2 * lineHeight + 2, 0);
            }

        }
        // Confirm box positions are fixed offsets from canvasWidth/2 - screenWidth/2 and
        // canvasHeight/2 - screenHeight/2. When the canvas and the screen have the same size these
        // are 0, so the white box spans x 31 to 100 and y 85 to 114.
        if (showConfirmDialog)
        {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(31 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 85 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 70, 30);
            graphics.setColor(193, 59, 0);
            // A 1-pixel border around the white box, built from lines and single pixels with the
            // corners stepped in by one pixel.
            graphics.fillRect(32 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 84 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 68, 1);
            graphics.fillRect(31 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 85 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 1, 1);
            graphics.fillRect(100 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 85 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 1, 1);
            graphics.fillRect(30 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 86 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 1, 28);
            graphics.fillRect(101 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 86 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 1, 28);
            graphics.fillRect(31 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 114 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 1, 1);
            graphics.fillRect(100 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 114 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 1, 1);
            graphics.fillRect(32 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 115 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 68, 1);
            graphics.setColor(255, 197, 151);
            // The selected option gets a 68x14 strip at y 86 or y 100. Both labels are drawn grey
            // first, then the selected one is drawn again in orange over itself.
            if (confirmCursor == 0)
            {
                graphics.fillRect(32 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 86 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 68, 14);
                graphics.setColor(185, 185, 185);
                graphics.drawString(confirmOptions[0], 35 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 85 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 0);
                graphics.drawString(confirmOptions[1], 35 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 100 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 0);
                graphics.setColor(230, 103, 0);
                graphics.drawString(confirmOptions[0], 35 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 85 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 0);
            } else
            if (confirmCursor == 1)
            {
                graphics.fillRect(32 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 100 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 68, 14);
                graphics.setColor(185, 185, 185);
                graphics.drawString(confirmOptions[0], 35 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 85 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 0);
                graphics.drawString(confirmOptions[1], 35 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 100 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 0);
                graphics.setColor(230, 103, 0);
                graphics.drawString(confirmOptions[1], 35 + ScreenConfig.canvasWidth / 2 - ScreenConfig.screenWidth / 2, 100 + ScreenConfig.canvasHeight / 2 - ScreenConfig.screenHeight / 2, 0);
            }
        }
        if (showQuantityPrompt)
        {
            lineHeight = ScreenConfig.fontHeight;
            // The fixed question replaces promptText on every frame this prompt is on.
            promptText = "\u8BF7\u9009\u62E9\u5356\u51FA\u7269\u54C1\u6570\u91CF";
            panelHeight = ScreenConfig.fontHeight + 8;
            panelWidth = ScreenConfig.font.stringWidth(promptText) + 10;
            graphics.setColor(18, 88, 160);
            // The question box sits 30 pixels above the centre, and its width is the text width
            // plus 10.
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2) - 30, panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1) - 30, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, (ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2) - 30, panelWidth - 4, panelHeight - 4);
            graphics.setColor(0, 0, 0);
            // textWidth is reused for both lines of the prompt.
            textWidth = ScreenConfig.font.stringWidth(promptText);
            graphics.drawString(promptText, ScreenConfig.canvasWidth / 2 - textWidth / 2, (ScreenConfig.canvasHeight / 2 - lineHeight / 2) - 30, 0);
            panelHeight = ScreenConfig.fontHeight + 8;
            // The number box is centred. With a two-digit quantity it is as wide as the two digits
            // plus 26.
            panelWidth = ScreenConfig.font.stringWidth(String.valueOf(quantity)) + 26;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2, panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2, panelWidth - 4, panelHeight - 4);
            graphics.setColor(0, 0, 0);
            textWidth = ScreenConfig.font.stringWidth(String.valueOf(quantity));
            graphics.drawString(String.valueOf(quantity), ScreenConfig.canvasWidth / 2 - textWidth / 2, ScreenConfig.canvasHeight / 2 - lineHeight / 2, 0);
        }
        if (showMessage)
        {
            lineHeight = ScreenConfig.fontHeight;
            panelHeight = ScreenConfig.fontHeight + 8;
            // The box width is the message width plus 26, and the box is centred on the canvas.
            panelWidth = ScreenConfig.font.stringWidth(promptText) + 26;
            graphics.setColor(18, 88, 160);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2, panelWidth, panelHeight);
            graphics.setColor(151, 226, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 1, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 1, panelWidth - 2, panelHeight - 2);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(ScreenConfig.canvasWidth / 2 - panelWidth / 2 + 2, ScreenConfig.canvasHeight / 2 - panelHeight / 2 + 2, panelWidth - 4, panelHeight - 4);
            graphics.setColor(0, 0, 0);
            textWidth = ScreenConfig.font.stringWidth(promptText);
            graphics.drawString(promptText, ScreenConfig.canvasWidth / 2 - textWidth / 2, ScreenConfig.canvasHeight / 2 - lineHeight / 2, 0);
        }
    }

    /**
     * Returns true when the inventory entry at selectedIndex has category 1 and a grade below 6.
     * It returns false for an empty inventory or a selectedIndex outside the list. For example, a
     * category-1 item at grade 5 passes and one at grade 6 fails.
     */
    public final boolean canUpgradeSelected(ParcelScreen parcelscreen)
    {
        CarItem item = null;
        for (int i = 0; i < parcelscreen.items.size(); i++)
        {
            item = (CarItem)parcelscreen.items.elementAt(i);
            // The loop only serves to reach index selectedIndex. It returns on the first match,
            // and entries at other indexes never pass the test.
            if (i == selectedIndex && item.category == 1 && item.grade < 6)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * x and y are inherited from Sprite. The offsets i and j are subtracted from them, and the
     * 179x132 region copied from MainCanvas.buildingImage matches the size set in setSize.
     */
    public final void draw(Graphics graphics, int camX, int camY)
    {
        // For example, a shop at posX 300 seen with camX 250 is drawn at screen x 50.
        graphics.drawRegion(MainCanvas.buildingImage, 0, 98, 179, 132, 0, posX - camX, posY - camY, 0);
    }

    /**
     * Sets the sprite's width and height to the 179x132 region that draw paints.
     */
    public final void updateBounds()
    {
        width = 179;
        height = 132;
    }

    /**
     * Index 0 of levelPrices is left at 0, and levelMaterials has one entry per level from 0 to 5, so
     * both line up with upgradeNames rows.
     */
    static 
    {
        // Costs rise with grade; for example, grade 3 shows 50000G.
        levelPrices[1] = 5000;
        levelPrices[2] = 20000;
        levelPrices[3] = 50000;
        levelPrices[4] = 100000;
        levelPrices[5] = 500000;
        // One materials text per grade. Index 0 holds "0", the counterpart of price 0.
        levelMaterials = (new String[] {
                "0", "2\u94C1\u77FF", "10\u94DC\u77FF", "20\u94F6\u77FF", "30\u91D1\u77FF", "50\u91D1\u77FF"
        });
    }
}
