/*
 * Keeps the player's bag as a Vector of at most ten CarItem entries, draws it as a ten-slot grid
 * with menus and dialogs, and saves or loads it in a record store named by the player's gender.
 * Items come from sprites, fish, flowers, crops and other items. Most add methods first try to
 * raise the count of a matching entry below its stack limit, and append a new entry only while
 * fewer than ten are held. draw reads the selection, animation and dialog fields that other code
 * sets, and it needs loadImages to have run first because it paints from the static images.
 * saveRecords writes a count record followed by one record per item, and loadRecords reads them
 * back in that order starting at record id 1.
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

//包裹界面
public final class ParcelScreen {
    /**
     * Shared by every instance; loadImages sets both and unloadImages clears them.
     */
    public static Image tileImage = null;
    public static Image iconImage = null;

    /**
     * Bag contents as CarItem objects; their order is the slot order used by draw and the record
     * order used by saveRecords.
     */
    public Vector items = null;

    /**
     * Index into slotPositions for the highlighted slot; draw uses it to place the cursor and to
     * pick which item name to show, so it must stay within 0..9.
     */
    public int selectedSlot = 0;
    /**
     * Alternates between 1 and 2 in updateAnimation; draw picks the first sprite of a pair when it
     * is 1 and the second otherwise, so the starting 0 shows the second sprite.
     */
    public int walkFrame = 0;
    /**
     * Number of updateAnimation calls between two walkFrame flips.
     */
    public byte frameDelay = 4;
    public byte frameTick = 0;

    /**
     * When set, draw overlays the action menu built from actionLabels, with actionIndex as the
     * highlighted row.
     */
    public boolean showActionMenu = false;
    /**
     * When set, draw shows the two-row confirm box; confirmIndex 0 highlights the first label and
     * 1 the second.
     */
    public boolean showConfirm = false;

    public int actionIndex = 0;
    public int confirmIndex = 0;
    /**
     * Highlighted row of the deposit menu that draw shows while storeMenuOpen is set.
     */
    public int menuIndex = 0;

    /**
     * When set, draw shows tooltipText in a framed box; loadRecords changes the text after reading
     * a save but does not set this flag.
     */
    public boolean showTooltip = false;
    public String tooltipText = "";
    /**
     * Menu height and width that draw recomputes on each frame that shows a menu, then passes to
     * MainCanvas.drawOptionDialog.
     */
    public int menuY = 0;
    public int menuX = 0;

    public boolean assetsLoaded = false;
    /**
     * Static, so the deposit menu flag is shared by all instances.
     */
    public static boolean storeMenuOpen = false;

    /**
     * Filled by meetsUpgradeCost when a requirement is met: pendingType gets the coin cost from
     * Shop.levelPrices, pendingName the ore label and pendingCount the required quantity.
     */
    public int pendingType = 0;
    public String pendingName = "";
    public int pendingCount = 0;

    public String[] actionLabels = new String[]{"使用", "卸下", "丢弃", "返回"};
    public String[] confirmLabels = new String[]{"是", "否"};

    /**
     * Top-left pixel of each of the ten slots, laid out in rows of 3, 4 and 3; the index matches
     * the item's position in items. Example: slot 4 is drawn at (39, 75).
     */
    public byte[][] slotPositions = new byte[][]{{24, 51},{53, 51},{82, 51},
                                                 {10, 75},{39, 75},{68, 75},{97, 75},
                                                 {24, 99},{53, 99},{82, 99}};

    /**
     * Starts with an empty bag; the images are loaded separately by loadImages.
     */
    public ParcelScreen() {
        String[][] nameTable = {
            {"锄头", "铁锄头", "铜锄头", "银锄头", "金锄头", "水果锄头"},
            {"水壶", "铁水壶", "铜水壶", "银水壶", "金水壶", "水果水壶"},
            {"锤子", "铁锤子", "铜锤子", "银锤子", "金锤子", "水果锤子"},
            {"鱼竿", "铁鱼竿", "铜鱼竿", "银鱼竿", "金鱼竿", "水果鱼竿"}
        };
        items = new Vector();
    }

    /**
     * Loads both images from resources. assetsLoaded becomes true even when an IOException was
     * caught and printed.
     */
    public final void loadImages() {
        try {
            tileImage = Image.createImage("/game/res/tiles/parcel.png");
            iconImage = Image.createImage("/game/res/tiles/r.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        assetsLoaded = true;
    }

    /**
     * Drops the static image references and clears assetsLoaded, so loadImages must run again
     * before the next draw.
     */
    public final void unloadImages() {
        tileImage = null;
        iconImage = null;
        assetsLoaded = false;
    }

    /**
     * Copies the sprite's name, kind, category and price into a new entry and stores the sprite's
     * frameDelay as bonus. No stacking is tried, and nothing happens when ten entries are already
     * held.
     */
    public final void addFromSource(AnimatedSprite source) {
        if (items.size() < 10) {
            items.addElement(new CarItem());
            ((CarItem) items.elementAt(items.size() - 1)).name = source.name;
            ((CarItem) items.elementAt(items.size() - 1)).kind = source.kind;
            ((CarItem) items.elementAt(items.size() - 1)).category = source.category;
            ((CarItem) items.elementAt(items.size() - 1)).price = source.price;
            ((CarItem) items.elementAt(items.size() - 1)).bonus = source.frameDelay;
        }
    }

    /**
     * Appends a new entry holding copies of the item's name, kind, category, price, count and
     * grade, but not its bonus, status or id. Because the fields are copied into a fresh CarItem,
     * later changes to the argument leave the bag entry unchanged. The call is ignored when the
     * bag holds ten entries.
     */
    public final void addItemCopy(CarItem item) {
        if (items.size() < 10) {
            items.addElement(new CarItem());
            ((CarItem) items.elementAt(items.size() - 1)).name = item.name;
            ((CarItem) items.elementAt(items.size() - 1)).kind = item.kind;
            ((CarItem) items.elementAt(items.size() - 1)).category = item.category;
            ((CarItem) items.elementAt(items.size() - 1)).price = item.price;
            ((CarItem) items.elementAt(items.size() - 1)).count = item.count;
            ((CarItem) items.elementAt(items.size() - 1)).grade = item.grade;
        }
    }

    /**
     * Adds one fish to the first kind-33 entry holding fewer than 20 and returns true. Otherwise
     * it appends a new fish entry with category 5 and price 20 if fewer than ten entries are held.
     * It returns false when every fish stack is at 20 and the bag is full. Example: with stacks of
     * 20 and 7, the second becomes 8.
     */
    public final boolean addFish() {
        boolean success = false;
        if (items.size() < 11) {
            for (int i = 0; i < items.size(); i++) {
                if (((CarItem) items.elementAt(i)).kind == 33 && ((CarItem) items.elementAt(i)).count < 20) {
                    ((CarItem) items.elementAt(i)).count++;
                    success = true;
                    // Returning at once means a single call grows only one stack.
                    return success;
                }
            }
            if (items.size() < 10) {
                items.addElement(new CarItem());
                ((CarItem) items.elementAt(items.size() - 1)).name = "鱼";
                ((CarItem) items.elementAt(items.size() - 1)).kind = 33;
                ((CarItem) items.elementAt(items.size() - 1)).category = 5;
                ((CarItem) items.elementAt(items.size() - 1)).price = 20;
                success = true;
            }
        }
        return success;
    }

    /**
     * Flowers stack by name rather than by kind, up to 10 per entry, comparing against
     * Flower.colorNames[type]. A new entry gets category 10 and price 100. Returns false only when
     * no matching stack has room and the bag already holds ten.
     */
    public final boolean addFlower(int type) {
        boolean success = false;
        if (items.size() < 11) {
            for (int i = 0; i < items.size(); i++) {
                if (Flower.colorNames[type].equals(((CarItem) items.elementAt(i)).name) && ((CarItem) items.elementAt(i)).count < 10) {
                    ((CarItem) items.elementAt(i)).count++;
                    success = true;
                    return success;
                }
            }
            if (items.size() < 10) {
                items.addElement(new CarItem());
                // Each type from 0 to 7 maps to its own kind from 70 to 77, which drawItemIcon
                // uses to pick a flower picture from MainCanvas.cropImage.
                switch (type) {
                    case 0: ((CarItem) items.elementAt(items.size() - 1)).name = "红玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 70; break;
                    case 1: ((CarItem) items.elementAt(items.size() - 1)).name = "黄玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 71; break;
                    case 2: ((CarItem) items.elementAt(items.size() - 1)).name = "蓝玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 72; break;
                    case 3: ((CarItem) items.elementAt(items.size() - 1)).name = "绿玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 73; break;
                    case 4: ((CarItem) items.elementAt(items.size() - 1)).name = "紫玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 74; break;
                    case 5: ((CarItem) items.elementAt(items.size() - 1)).name = "橙玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 75; break;
                    case 6: ((CarItem) items.elementAt(items.size() - 1)).name = "白玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 76; break;
                    case 7: ((CarItem) items.elementAt(items.size() - 1)).name = "黑玫瑰"; ((CarItem) items.elementAt(items.size() - 1)).kind = 77; break;
                }
                ((CarItem) items.elementAt(items.size() - 1)).category = 10;
                ((CarItem) items.elementAt(items.size() - 1)).price = 100;
                success = true;
            }
        }
        return success;
    }

    /**
     * Adds one to the first entry of the same kind holding fewer than 99, whatever its category
     * and whatever item.count is. Only when no such entry exists and fewer than ten are held does
     * it append a copy that carries item's own count. Unlike the fish, flower and crop methods, it
     * reports no result.
     */
    public final void addOrStackItem(CarItem item) {
        if (items.size() < 11) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                if (((CarItem) items.elementAt(i)).kind == item.kind && ((CarItem) items.elementAt(i)).count < 99) {
                    found = true;
                    ((CarItem) items.elementAt(i)).count++;
                    break;
                }
            }
            if (!found && items.size() < 10) {
                items.addElement(new CarItem());
                ((CarItem) items.elementAt(items.size() - 1)).name = item.name;
                ((CarItem) items.elementAt(items.size() - 1)).kind = item.kind;
                ((CarItem) items.elementAt(items.size() - 1)).category = item.category;
                ((CarItem) items.elementAt(items.size() - 1)).price = item.price;
                ((CarItem) items.elementAt(items.size() - 1)).count = item.count;
            }
        }
    }

    // 包裹已满且没有可继续叠加的同类物品时返回 true
    public final boolean canStackItem(CarItem item) {
        boolean canStack = true;
        // With fewer than ten entries there is always a free slot, so false comes back at once.
        if (items.size() < 10) {
            canStack = false;
            return canStack;
        }
        // With exactly ten entries, only a same-kind entry with spare room clears the result:
        // category 5 entries below 20 or category 9 entries below 99. Example: ten entries that
        // include a category-5 kind-33 stack at 12 give false for a kind-33 item.
        if (items.size() == 10) {
            CarItem target = null;
            for (int i = 0; i < items.size(); i++) {
                target = (CarItem) items.elementAt(i);
                if (target.kind == item.kind && target.category != 3 && target.category != 1) {
                    if (target.category == 5 && target.count < 20) {
                        canStack = false;
                        return canStack;
                    }
                    if (target.category == 9 && target.count < 99) {
                        canStack = false;
                        return canStack;
                    }
                }
            }
            canStack = true;
        }
        return canStack;
    }

    /**
     * Harvested crops stack by kind up to 20. A new entry gets count 1 and, when cropType is below
     * 11, a price looked up in Crop.prices by cropType. Returns false only when the bag is full
     * and no stack has room.
     */
    public final boolean addProduct(Crop product) {
        boolean success = false;
        if (items.size() < 11) {
            CarItem target = null;
            for (int i = 0; i < items.size(); i++) {
                target = (CarItem) items.elementAt(i);
                // The limit of 20 applies to any entry of a matching kind, whatever its category.
                if (target.kind == product.kind && target.count < 20) {
                    target.count++;
                    success = true;
                    return success;
                }
            }
            if (items.size() < 10) {
                items.addElement(new CarItem());
                ((CarItem) items.elementAt(items.size() - 1)).name = product.name;
                ((CarItem) items.elementAt(items.size() - 1)).kind = product.kind;
                ((CarItem) items.elementAt(items.size() - 1)).category = product.category;
                // Only crop types below 11 index prices. Any other type leaves price at whatever
                // new CarItem() set.
                if (product.cropType < 11) {
                    ((CarItem) items.elementAt(items.size() - 1)).price = Crop.prices[product.cropType];
                }
                ((CarItem) items.elementAt(items.size() - 1)).count = 1;
                success = true;
            }
        }
        return success;
    }

    /**
     * Checks whether one bag entry holds enough ore of the kind tied to tool.grade and whether the
     * player has at least Shop.levelPrices[grade] coins. On success it records the cost, label and
     * quantity in the pending fields and returns true. Grades 2 to 5 need 3, 5, 15 and 50 of kinds
     * 46, 45, 44 and 44, and any grade outside 1..5 returns false. Each entry is tested alone, so
     * kind-45 stacks of 3 and 4 do not meet grade 3. Nothing is removed or charged here.
     */
    public final boolean meetsUpgradeCost(CarItem tool, Player2 input) {
        boolean triggered = false;
        CarItem target = null;
        switch (tool.grade) {
            case 1:
                for (int i = 0; i < items.size(); i++) {
                    target = (CarItem) items.elementAt(i);
                    // Grade 1 needs 2 of kind 47 and the price it charges. pendingCount repeats the required
                    // quantity.
                    if (target.kind == 47 && target.count >= 2 && input.coins >= Shop.levelPrices[1]) {
                        pendingType = Shop.levelPrices[1];
                        pendingName = "铁矿石";
                        pendingCount = 2;
                        triggered = true;
                        return triggered;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < items.size(); i++) {
                    target = (CarItem) items.elementAt(i);
                    if (target.kind == 46 && target.count >= 3 && input.coins >= Shop.levelPrices[2]) {
                        pendingType = Shop.levelPrices[2];
                        pendingName = "铜矿石";
                        pendingCount = 3;
                        triggered = true;
                        return triggered;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < items.size(); i++) {
                    target = (CarItem) items.elementAt(i);
                    if (target.kind == 45 && target.count >= 5 && input.coins >= Shop.levelPrices[3]) {
                        pendingType = Shop.levelPrices[3];
                        pendingName = "银矿石";
                        pendingCount = 5;
                        triggered = true;
                        return triggered;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < items.size(); i++) {
                    target = (CarItem) items.elementAt(i);
                    if (target.kind == 44 && target.count >= 15 && input.coins >= Shop.levelPrices[4]) {
                        pendingType = Shop.levelPrices[4];
                        pendingName = "金矿石";
                        pendingCount = 15;
                        triggered = true;
                        return triggered;
                    }
                }
                break;
            case 5:
                for (int i = 0; i < items.size(); i++) {
                    target = (CarItem) items.elementAt(i);
                    // Grade 5 uses the same kind as grade 4 but asks for 50, so a single stack
                    // must hold at least 50.
                    if (target.kind == 44 && target.count >= 50 && input.coins >= Shop.levelPrices[5]) {
                        pendingType = Shop.levelPrices[5];
                        pendingName = "金矿石";
                        pendingCount = 50;
                        triggered = true;
                        return triggered;
                    }
                }
                break;
        }
        return triggered;
    }

    /**
     * Paints the whole bag screen from back to front: background, panels, slots and cursor, the
     * selected item's name, the player sprite, item icons with counts, the stage marker, and then
     * whichever menus and dialogs are flagged. This order lets the later overlays cover the grid.
     */
    public final void draw(Graphics g, Player2 input) {
        g.setColor(151, 226, 255);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);

        // The same 49x25 panel region is stamped at three places on the background.
        g.drawRegion(tileImage, 0, 62, 49, 25, 0, 34, 35, 0);
        g.drawRegion(tileImage, 0, 62, 49, 25, 0, 2, 100, 0);
        g.drawRegion(tileImage, 0, 62, 49, 25, 0, 76, 88, 0);

        g.drawRegion(tileImage, 0, 0, 39, 39, 0, 5, 5, 0);
        g.drawRegion(tileImage, 39, 7, 19, 25, 0, 44, 12, 0);
        g.drawRegion(iconImage, 0, 0, 63, 23, 0, 65, 12, 0);

        // All ten slot frames are drawn even when fewer items are held; the 25x25 cursor frame
        // drawn next covers the selected slot.
        for (int i = 0; i < 10; i++) {
            g.drawRegion(tileImage, 0, 39, 23, 23, 0, slotPositions[i][0], slotPositions[i][1], 0);
        }
        g.drawRegion(tileImage, 92, 0, 25, 25, 0, slotPositions[selectedSlot][0], slotPositions[selectedSlot][1], 0);
        g.setColor(0, 0, 0);
        g.setFont(ScreenConfig.font);
        int fontHeight = ScreenConfig.font.getHeight();

        // Only the item in selectedSlot has its name drawn, centred vertically on y 24 using the
        // font height. An empty selected slot shows no name.
        if (items.size() > 0) {
            for (int j = 0; j < items.size(); j++) {
                if (selectedSlot == j) {
                    g.drawString(((CarItem) items.elementAt(j)).name, 70, 24 - fontHeight / 2, 0);
                }
            }
        }

        // gender 0 uses one pair of sprites and any other value uses the other pair; walkFrame 1
        // picks the first sprite of each pair.
        if (input.gender == 0) {
            if (walkFrame == 1) {
                g.drawRegion(tileImage, 123, 58, 19, 29, 0, 15, 10, 0);
            } else {
                g.drawRegion(tileImage, 123, 87, 19, 28, 0, 15, 10, 0);
            }
        } else if (walkFrame == 1) {
            g.drawRegion(tileImage, 117, 0, 21, 29, 0, 15, 10, 0);
        } else {
            g.drawRegion(tileImage, 116, 29, 21, 29, 0, 16, 10, 0);
        }
        g.setColor(255, 0, 0);

        // offset and y advance together, so the item at index y is drawn into slot y.
        int offset = 0;
        int y = 0;
        while (y < items.size()) {
            if (((CarItem) items.elementAt(y)).equipped) {
                ((CarItem) items.elementAt(y)).getClass();
            }
            drawItemIcon(g, (CarItem) items.elementAt(y), offset);

            // Counts above 1 are printed twice, a white copy one pixel down and right under a
            // black copy, which gives a shadow. Entries of kind 0 never show a count.
            if (((CarItem) items.elementAt(y)).kind != 0 && ((CarItem) items.elementAt(y)).count > 1) {
                String countText = String.valueOf(((CarItem) items.elementAt(y)).count);
                g.setColor(255, 255, 255);
                g.drawString(countText, slotPositions[offset][0] + 18, slotPositions[offset][1] + 11, 0);
                g.setColor(0, 0, 0);
                g.drawString(countText, slotPositions[offset][0] + 17, slotPositions[offset][1] + 10, 0);
            }
            y++;
            offset++;
        }

        // Player2.stage values 1 to 4 draw the same regions that drawItemIcon uses for kinds 1 to
        // 4, at a fixed spot; other values draw nothing.
        switch (Player2.stage) {
            case 1: g.drawRegion(tileImage, 46, 46, 10, 12, 0, 48, 18, 0); break;
            case 2: g.drawRegion(tileImage, 23, 39, 15, 15, 0, 48, 18, 0); break;
            case 3: g.drawRegion(tileImage, 38, 40, 8, 16, 0, 48, 18, 0); break;
            case 4: g.drawRegion(tileImage, 46, 32, 13, 14, 0, 48, 18, 0); break;
        }

        // menuY is the dialog height: one font height plus 3 pixels per row, plus 1. Example: a
        // 12-pixel font and two rows give 12*2 + 3*2 + 1 = 31. menuX is the width of a
        // two-character label plus 24.
        if (storeMenuOpen) {
            String[] menuItems = new String[]{"存入", "返回"};
            int charHeight = ScreenConfig.font.getHeight();
            menuY = ScreenConfig.font.getHeight() * menuItems.length + 3 * menuItems.length + 1;
            menuX = ScreenConfig.font.stringWidth("商品") + 24;
            MainCanvas.drawOptionDialog(g, menuX, menuY, charHeight, menuIndex, menuItems, 2);
        }

        // Same sizing with four rows, so a 12-pixel font gives 12*4 + 12 + 1 = 61. If both menus
        // are flagged, this one is drawn over the store menu and its sizes replace menuX and
        // menuY.
        if (showActionMenu) {
            int charHeight = ScreenConfig.font.getHeight();
            menuY = ScreenConfig.font.getHeight() * actionLabels.length + 3 * actionLabels.length + 1;
            menuX = ScreenConfig.font.stringWidth("商品") + 24;
            MainCanvas.drawOptionDialog(g, menuX, menuY, charHeight, actionIndex, actionLabels, 2);
        }

        // The confirm box is a white 70x30 rectangle with a one-pixel border whose corners are cut
        // by single pixels. The highlighted row is filled first, both labels are drawn grey, and
        // then the chosen label is redrawn in a second colour on top.
        if (showConfirm) {
            g.setColor(255, 255, 255);
            g.fillRect(31, 85, 70, 30);
            g.setColor(193, 59, 0);
            g.fillRect(32, 84, 68, 1);
            g.fillRect(31, 85, 1, 1);
            g.fillRect(100, 85, 1, 1);
            g.fillRect(30, 86, 1, 28);
            g.fillRect(101, 86, 1, 28);
            g.fillRect(31, 114, 1, 1);
            g.fillRect(100, 114, 1, 1);
            g.fillRect(32, 115, 68, 1);
            g.setColor(255, 197, 151);

            // A confirmIndex other than 0 or 1 draws the box with no labels.
            if (confirmIndex == 0) {
                g.fillRect(32, 86, 68, 14);
                g.setColor(185, 185, 185);
                g.drawString(confirmLabels[0], 35, 85, 0);
                g.drawString(confirmLabels[1], 35, 100, 0);
                g.setColor(230, 103, 0);
                g.drawString(confirmLabels[0], 35, 85, 0);
            } else if (confirmIndex == 1) {
                g.fillRect(32, 100, 68, 14);
                g.setColor(185, 185, 185);
                g.drawString(confirmLabels[0], 35, 85, 0);
                g.drawString(confirmLabels[1], 35, 100, 0);
                g.setColor(230, 103, 0);
                g.drawString(confirmLabels[1], 35, 100, 0);
            }
        }

        // The tooltip box has a purple fill, darker right and bottom edges and a blue outline,
        // with corners cut like the confirm box, and tooltipText is drawn over it in white.
        if (showTooltip) {
            g.setColor(255, 255, 255);
            g.fillRect(25, 80, 70, 15);
            g.setColor(141, 69, 216);
            g.fillRect(26, 81, 68, 13);
            g.setColor(131, 19, 183);
            g.fillRect(94, 81, 1, 13);
            g.fillRect(26, 94, 68, 1);
            g.setColor(18, 88, 160);
            g.fillRect(26, 79, 68, 1);
            g.fillRect(25, 80, 1, 1);
            g.fillRect(94, 80, 1, 1);
            g.fillRect(24, 81, 1, 13);
            g.fillRect(95, 81, 1, 13);
            g.fillRect(25, 94, 1, 1);
            g.fillRect(94, 94, 1, 1);
            g.fillRect(26, 95, 68, 1);
            g.setColor(255, 255, 255);
            g.drawString(tooltipText, 30, 79, 0);
        }
    }

    /**
     * Draws one item's picture inside the slot at slotIndex. Category 2 takes precedence over kind
     * and always shows the same small picture. Otherwise the kind picks a region from tileImage,
     * or from MainCanvas.cropImage for kinds 70 to 77, each with its own offset so that it sits
     * inside the 23-pixel slot. Kinds with no case, such as 0, 34 or 37 to 40, draw nothing.
     */
    private void drawItemIcon(Graphics g, CarItem item, int slotIndex) {
        if (item.category == 2) {
            g.drawRegion(tileImage, 95, 97, 10, 8, 0, slotPositions[slotIndex][0] + 8, slotPositions[slotIndex][1] + 8, 0);
            return;
        }

        switch (item.kind) {
            case 1: g.drawRegion(tileImage, 46, 46, 10, 12, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 2: g.drawRegion(tileImage, 23, 39, 15, 15, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 3: g.drawRegion(tileImage, 38, 40, 8, 16, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 4: g.drawRegion(tileImage, 46, 32, 13, 14, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 5: g.drawRegion(tileImage, 106, 99, 17, 16, 0, slotPositions[slotIndex][0] + 2, slotPositions[slotIndex][1] + 2, 0); break;
            case 22: g.drawRegion(tileImage, 70, 64, 16, 16, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 23: g.drawRegion(tileImage, 59, 0, 14, 12, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 24: g.drawRegion(tileImage, 59, 12, 15, 11, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 25: g.drawRegion(tileImage, 59, 23, 13, 10, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 26: g.drawRegion(tileImage, 59, 33, 12, 12, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 27: g.drawRegion(tileImage, 59, 45, 11, 9, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 28: g.drawRegion(tileImage, 74, 0, 16, 16, 0, slotPositions[slotIndex][0] + 4, slotPositions[slotIndex][1] + 3, 0); break;
            case 29: g.drawRegion(tileImage, 58, 54, 12, 15, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 30: g.drawRegion(tileImage, 56, 69, 14, 12, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 31: g.drawRegion(tileImage, 70, 48, 16, 16, 0, slotPositions[slotIndex][0] + 4, slotPositions[slotIndex][1] + 4, 0); break;
            case 32: g.drawRegion(tileImage, 72, 33, 16, 16, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 33: g.drawRegion(tileImage, 56, 96, 9, 16, 0, slotPositions[slotIndex][0] + 8, slotPositions[slotIndex][1] + 4, 0); break;
            case 35: g.drawRegion(tileImage, 80, 97, 15, 17, 0, slotPositions[slotIndex][0] + 4, slotPositions[slotIndex][1] + 3, 0); break;
            case 36: g.drawRegion(tileImage, 65, 97, 15, 15, 0, slotPositions[slotIndex][0] + 4, slotPositions[slotIndex][1] + 4, 0); break;
            case 41: g.drawRegion(tileImage, 98, 47, 18, 12, 0, slotPositions[slotIndex][0] + 3, slotPositions[slotIndex][1] + 6, 0); break;
            case 42: g.drawRegion(tileImage, 87, 47, 11, 11, 0, slotPositions[slotIndex][0] + 7, slotPositions[slotIndex][1] + 7, 0); break;
            case 43: g.drawRegion(tileImage, 109, 59, 7, 16, 0, slotPositions[slotIndex][0] + 8, slotPositions[slotIndex][1] + 3, 0); break;
            case 44: g.drawRegion(tileImage, 87, 66, 10, 8, 0, slotPositions[slotIndex][0] + 7, slotPositions[slotIndex][1] + 7, 0); break;
            // Kinds 45 and 47 share one picture.
            case 45: g.drawRegion(tileImage, 97, 61, 10, 6, 0, slotPositions[slotIndex][0] + 7, slotPositions[slotIndex][1] + 9, 0); break;
            case 46: g.drawRegion(tileImage, 97, 67, 11, 8, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 7, 0); break;
            case 47: g.drawRegion(tileImage, 97, 61, 10, 6, 0, slotPositions[slotIndex][0] + 7, slotPositions[slotIndex][1] + 9, 0); break;
            // Kinds 50 to 69 come in groups of four, and each group shares one picture.
            case 50:
            case 51:
            case 52:
            case 53: g.drawRegion(tileImage, 56, 81, 13, 15, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 54:
            case 55:
            case 56:
            case 57: g.drawRegion(tileImage, 82, 81, 13, 16, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 58:
            case 59:
            case 60:
            case 61: g.drawRegion(tileImage, 95, 81, 13, 16, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 62:
            case 63:
            case 64:
            case 65: g.drawRegion(tileImage, 69, 81, 13, 16, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 66:
            case 67:
            case 68:
            case 69: g.drawRegion(tileImage, 108, 81, 13, 16, 0, slotPositions[slotIndex][0] + 5, slotPositions[slotIndex][1] + 5, 0); break;
            case 70: g.drawRegion(MainCanvas.cropImage, 0, 0, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
            case 71: g.drawRegion(MainCanvas.cropImage, 24, 0, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
            case 72: g.drawRegion(MainCanvas.cropImage, 0, 15, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
            case 73: g.drawRegion(MainCanvas.cropImage, 24, 45, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
            case 74: g.drawRegion(MainCanvas.cropImage, 0, 45, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
            case 75: g.drawRegion(MainCanvas.cropImage, 0, 30, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
            case 76: g.drawRegion(MainCanvas.cropImage, 24, 30, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
            case 77: g.drawRegion(MainCanvas.cropImage, 24, 15, 12, 13, 0, slotPositions[slotIndex][0] + 6, slotPositions[slotIndex][1] + 5, 0); break;
        }
    }

    /**
     * Counts calls up to frameDelay, then flips walkFrame between 1 and 2 and restarts the count.
     * With frameDelay 4, the tick goes 1, 2, 3, 4 and the flip happens on every fourth call.
     * Starting from walkFrame 0, the first flip sets it to 1.
     */
    public final void updateAnimation() {
        if (frameTick != frameDelay) {
            frameTick++;
        }
        if (frameTick == frameDelay) {
            if (walkFrame == 1) {
                walkFrame = 2;
            } else {
                walkFrame = 1;
            }
            frameTick = 0;
        }
    }

    /**
     * Writes the bag into a record store named by the player's gender: first a record holding the
     * item count, then one record per item with nine fields in a fixed order that loadRecords
     * reads back. Each record gets its own byte buffer and stream, so every record holds only its
     * own fields. Failures are printed and not reported to the caller.
     */
    public final void saveRecords(Player2 input) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(buffer);
        RecordStore store = null;
        ByteArrayOutputStream entryBuffer = null;
        String name = input.gender == 0 ? "RMS_PARCEL_BOY" : "RMS_PARCEL_GIRL";
        // The last save's records, held while the new ones are written and put back if a write
        // fails, so that a failed save leaves the last one and not a part of the new one.
        Vector old = null;

        try {
            old = MainCanvas.keepRecords(name);
            // Passing true creates the store when it does not exist yet.
            store = RecordStore.openRecordStore(name, true);

            entryBuffer = new ByteArrayOutputStream();
            writer = new DataOutputStream(entryBuffer);
            // The first record holds only the item count, written as a 4-byte int.
            writer.writeInt(items.size());

            byte[] data = entryBuffer.toByteArray();
            store.addRecord(data, 0, data.length);

            for (int i = 0; i < items.size(); i++) {
                CarItem item = (CarItem) items.elementAt(i);
                entryBuffer = new ByteArrayOutputStream();
                writer = new DataOutputStream(entryBuffer);
                // The field order here must match the reads in loadRecords exactly; writeUTF
                // stores the name with a two-byte length prefix.
                writer.writeInt(item.id);
                writer.writeUTF(item.name);
                writer.writeInt(item.kind);
                writer.writeInt(item.category);
                writer.writeInt(item.count);
                writer.writeInt(item.price);
                writer.writeInt(item.bonus);
                writer.writeInt(item.status);
                writer.writeInt(item.grade);

                byte[] entryData = entryBuffer.toByteArray();
                store.addRecord(entryData, 0, entryData.length);
            }

            entryBuffer.close();
            writer.close();
            // Clearing old only after every record has been written tells the finally block that
            // the save completed.
            old = null;
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        } finally {
            // The store is closed on every path, before any restore of the kept records.
            MainCanvas.closeStore(store);
            if (old != null) {
                MainCanvas.putBack(name, old);
            }
        }
    }

    /**
     * Reads the save for the player's gender into items. Record 1 holds the count and the records
     * after it hold one item each, so the store's record ids must start at 1 and follow the save
     * order. Opening with true creates an empty store when none exists, so a first run finds zero
     * records and adds nothing.
     */
    public final void loadRecords(Player2 input) {
        RecordStore store = null;
        // A small buffer gives reader and dataReader initial values, so the close calls after the
        // if still have streams to close when the store holds no records.
        byte[] buffer = new byte[10];
        ByteArrayInputStream reader = new ByteArrayInputStream(buffer);
        DataInputStream dataReader = new DataInputStream(reader);

        try {
            if (input.gender == 0) {
                store = RecordStore.openRecordStore("RMS_PARCEL_BOY", true);
            } else {
                store = RecordStore.openRecordStore("RMS_PARCEL_GIRL", true);
            }

            if (store.getNumRecords() != 0) {
                int itemCount = 0;
                int index = 0;
                // index holds the record id: 1 for the count record, then one more for each item.
                index++;
                buffer = store.getRecord(1);
                reader = new ByteArrayInputStream(buffer);
                dataReader = new DataInputStream(reader);

                itemCount = dataReader.readInt();

                for (int i = 0; i < itemCount; i++) {
                    items.addElement(new CarItem());
                    CarItem item = (CarItem) items.elementAt(i);
                    index++;
                    // Example: with a count of 3, the items are read from record ids 2, 3 and 4.
                    buffer = store.getRecord(index);
                    reader = new ByteArrayInputStream(buffer);
                    dataReader = new DataInputStream(reader);

                    item.id = dataReader.readInt();
                    item.name = dataReader.readUTF();
                    item.kind = dataReader.readInt();
                    item.category = dataReader.readInt();
                    item.count = dataReader.readInt();
                    item.price = dataReader.readInt();
                    item.bonus = dataReader.readInt();
                    item.status = dataReader.readInt();
                    item.grade = dataReader.readInt();
                }

                // Set only when the store held at least one record; showTooltip is left unchanged.
                tooltipText = "读取记录完成";
            }

            reader.close();
            dataReader.close();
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
}
