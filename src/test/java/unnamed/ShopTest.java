package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop (issue 7): buy, sell, tool upgrade and house upgrade from the counter menu, the right
 * soft key and the way back to the farm. One boy's game is started once and shared.
 */
public class ShopTest {
    private static MainCanvas c;
    private static Player2 p;

    private static Shop menu() throws Exception {
        return (Shop) Game.get(c, "menu");
    }

    private static void settle() throws Exception {
        ScreenTransition t = (ScreenTransition) Game.get(c, "dialog2");
        for (int i = 0; i < 300 && t.active; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
    }

    private static void waitVersion(int version) throws Exception {
        for (int i = 0; i < 750 && MenuConfig.version != version; i++) {
            Thread.sleep(20);
        }
        settle();
        assertEquals(version, MenuConfig.version);
    }

    /** A new boy's game through the intro; set by the house door, then walks in at the shop door. */
    private static void enterShop() throws Exception {
        if (c == null) {
            Game.start();
            c = Game.canvas();
            Game.newGame(0, "Tom");
            p = Game.player();
            for (int i = 0; i < 200 && (Game.flag(c, "introPlaying") || Game.flag(c, "animationDone")); i++) {
                Game.hold(Game.FIRE, 40);
            }
        }
        if (MenuConfig.version == 2) {
            // by the house door, facing south: the door takes the player to the farm
            FurnitureScene house = Game.house();
            p.facing = 1;
            p.posX = house.screenWidth - 40;
            p.posY = house.screenHeight - 14;
            p.updateFrame();
            waitVersion(1);
        }
        if (MenuConfig.version != 3) {
            // on the farm, just north of the shop door (row 48, columns 7-8)
            p.posX = 120;
            p.posY = 740;
            p.updateFrame();
            Game.hold(Game.DOWN, 600);
            waitVersion(3);
        }
        for (int i = 0; i < 6 && (menu().showSellMenu || menu().showMessage); i++) {
            Game.key(Game.SOFT_RIGHT);
        }
        assertFalse(menu().showSellMenu);
        assertTrue(p.posX >= 20 && p.posX < 45);
    }

    private static CarItem item(String name, int kind, int category, int price, int count, int grade) {
        CarItem it = Game.newItem(name, kind, category, count);
        it.price = price;
        it.grade = grade;
        return it;
    }

    private static void fillBag(CarItem[] items) throws Exception {
        Game.bag().items.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            Game.bag().items.addElement(items[i]);
        }
    }

    /** Opens the counter menu and takes entry slot (0 buy, 1 sell, 2 upgrade, 3 house). */
    private static void choose(int slot) throws Exception {
        for (int i = 0; i < 6 && menu().showSellMenu; i++) {
            Game.key(Game.SOFT_RIGHT);
        }
        Game.key(Game.FIRE);
        assertTrue(menu().showSellMenu);
        for (int i = 0; i < slot; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals(slot, menu().selectedSlot);
        Game.key(Game.FIRE);
    }

    /** Moves a list cursor with DOWN/UP until the field holds the index. */
    private static void moveTo(String cursor, int index) throws Exception {
        for (int i = 0; i < 40 && Game.intOf(menu(), cursor) != index; i++) {
            Game.key(Game.intOf(menu(), cursor) < index ? Game.DOWN : Game.UP);
        }
        assertEquals(index, Game.intOf(menu(), cursor));
    }

    /** In an open yes/no box, picks 是 and presses FIRE. */
    private static void yes() throws Exception {
        assertTrue(menu().showConfirmDialog);
        if (menu().confirmCursor != 0) {
            Game.key(Game.DOWN);
        }
        assertEquals(0, menu().confirmCursor);
        Game.key(Game.FIRE);
    }

    /** Buys the buy list's row at index: FIRE on it, then 是. The buy list stays open. */
    private static void buy(int index) throws Exception {
        moveTo("cursorIndex", index);
        Game.key(Game.FIRE);
        yes();
    }

    private static void assertMessage(String text) throws Exception {
        assertTrue(menu().showMessage);
        assertEquals(text, menu().promptText);
        Game.key(Game.FIRE);
        assertFalse(menu().showMessage);
    }

    @Test
    public void buyingSeedsOrAToolTakesThePriceAndFillsTheBag() throws Exception {
        enterShop();
        fillBag(new CarItem[0]);
        p.coins = 1000;
        choose(0);
        assertTrue(menu().showBuyMenu);
        assertEquals(26, menu().itemNames.size());
        // row 4: cabbage seeds, 50G for 10
        buy(4);
        assertEquals(950, p.coins);
        CarItem seeds = (CarItem) Game.bag().items.elementAt(0);
        assertEquals("\u767D\u83DC\u79CD", seeds.name);
        assertEquals(10, seeds.count);
        assertEquals(11, seeds.kind);
        assertEquals(2, seeds.category);
        buy(4);
        assertEquals(900, p.coins);
        assertEquals(1, Game.bag().items.size());
        assertEquals(20, seeds.count);
        // row 0: a hoe, 200G; a bought tool works at level 1 like the starter tools
        buy(0);
        assertEquals(700, p.coins);
        CarItem hoe = (CarItem) Game.bag().items.elementAt(1);
        assertEquals("\u9504\u5934", hoe.name);
        assertEquals(1, hoe.category);
        assertEquals(1, hoe.grade);
    }

    @Test
    public void buyingIsRefusedWithoutTheCoinsOrRoomAndAFullBagChargesOnce() throws Exception {
        enterShop();
        fillBag(new CarItem[0]);
        p.coins = 49;
        choose(0);
        buy(4);
        assertMessage("\u91D1\u94B1\u4E0D\u8DB3!");
        assertEquals(49, p.coins);
        assertEquals(0, Game.bag().items.size());
        // a full bag with two part-filled cabbage seed stacks: one buy tops up one stack, once
        CarItem first = item("\u767D\u83DC\u79CD", 11, 2, 5, 50, 0);
        CarItem second = item("\u767D\u83DC\u79CD", 11, 2, 5, 50, 0);
        CarItem[] full = new CarItem[10];
        full[0] = first;
        full[1] = second;
        for (int i = 2; i < 10; i++) {
            full[i] = item("\u6728\u67DC\u5B50", 53, 3, 50, 1, 0);
        }
        fillBag(full);
        p.coins = 99;
        buy(4);
        assertEquals(49, p.coins);
        assertEquals(60, first.count);
        assertEquals(50, second.count);
        // full bag, a matching stack, but not the coins
        buy(4);
        assertMessage("\u91D1\u94B1\u4E0D\u8DB3!");
        assertEquals(49, p.coins);
        assertEquals(60, first.count);
        // full bag and nothing to stack on: wheat seeds
        p.coins = 1000;
        buy(5);
        assertMessage("\u5305\u88F9\u5DF2\u6EE1!");
        assertEquals(1000, p.coins);
        assertEquals(10, Game.bag().items.size());
    }

    @Test
    public void sellingAHarvestedCropAddsItsValueTimesTheQuantity() throws Exception {
        enterShop();
        fillBag(new CarItem[] {item("\u9504\u5934", 1, 1, 50, 1, 1)});
        // three watermelons, as a harvest puts them in the bag
        for (int i = 0; i < 3; i++) {
            assertTrue(Game.bag().addProduct(new Crop(17)));
        }
        CarItem melons = (CarItem) Game.bag().items.elementAt(1);
        assertEquals(3, melons.count);
        assertEquals(Crop.prices[6], melons.price);
        p.coins = 0;
        choose(1);
        assertTrue(menu().showSelectMenu);
        moveTo("sellCursor", 1);
        Game.key(Game.FIRE);
        assertTrue(menu().showQuantityPrompt);
        assertEquals(3, menu().quantity);
        Game.key(Game.DOWN);
        assertEquals(2, menu().quantity);
        Game.key(Game.FIRE);
        yes();
        assertEquals(2 * melons.price, p.coins);
        assertEquals(1, melons.count);
        // the last one: no quantity, just yes/no, and the entry leaves the bag
        moveTo("sellCursor", 1);
        Game.key(Game.FIRE);
        assertFalse(menu().showQuantityPrompt);
        yes();
        assertEquals(3 * melons.price, p.coins);
        assertEquals(1, Game.bag().items.size());
        // an empty bag has nothing to sell
        fillBag(new CarItem[0]);
        choose(1);
        assertFalse(menu().showSelectMenu);
        assertMessage("\u6CA1\u6709\u7269\u54C1");
    }

    @Test
    public void afterASaleTheHighlightStaysOnTheListAndTheGameGoesOn() throws Exception {
        enterShop();
        CarItem seeds = item("\u5C0F\u9EA6\u79CD", 12, 2, 3, 10, 0);
        CarItem hoe = item("\u9504\u5934", 1, 1, 50, 1, 1);
        CarItem can = item("\u6C34\u58F6", 2, 1, 60, 1, 1);
        CarItem mirror = item("\u91D1\u955C\u53F0", 59, 3, 1000, 1, 0);
        fillBag(new CarItem[] {seeds, hoe, can, mirror, item("\u84DD\u67DC\u5B50", 57, 3, 500, 1, 0)});
        p.coins = 0;
        // the list gets shorter while the sell list is closed: it opens on the first entry
        choose(1);
        moveTo("sellCursor", 4);
        Game.bag().items.removeElementAt(4);
        choose(1);
        assertEquals(0, menu().sellCursor);
        // the last single item, twice: the highlight follows onto the new last entry
        moveTo("sellCursor", 3);
        Game.key(Game.FIRE);
        yes();
        assertEquals(2, menu().sellCursor);
        Game.key(Game.FIRE);
        yes();
        assertEquals(1060, p.coins);
        assertEquals(1, menu().sellCursor);
        // the whole first stack while another entry is left
        moveTo("sellCursor", 0);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        yes();
        Thread.sleep(300);
        assertTrue("the frame loop runs", ((Thread) Game.get(c, "thread")).isAlive());
        assertEquals(0, menu().sellCursor);
        assertEquals(1090, p.coins);
        assertEquals(1, Game.bag().items.size());
        assertEquals(hoe, Game.bag().items.elementAt(0));
        Game.key(Game.FIRE);
        // 是 and a second FIRE in the same frame: the emptied list is still open for that press
        MainCanvas.framesPaused = true;
        Thread.sleep(300);
        yes();
        Game.key(Game.FIRE);
        MainCanvas.framesPaused = false;
        assertEquals(1140, p.coins);
        assertEquals(0, Game.bag().items.size());
        Thread.sleep(300);
        Game.key(Game.SOFT_RIGHT);
        assertFalse("keys are still handled", menu().showSellMenu);
    }

    /** Chooses the bag entry at index in the upgrade list and confirms when asked. */
    private static void upgrade(int index) throws Exception {
        choose(2);
        assertTrue(menu().showSelectItemMenu);
        moveTo("selectedIndex", index);
        Game.key(Game.FIRE);
        if (menu().showConfirmDialog) {
            assertTrue(menu().showUpgradePanel);
            yes();
        }
    }

    @Test
    public void aToolUpgradeTakesOreAndCoinsAndRaisesTheLevel() throws Exception {
        enterShop();
        CarItem hoe = item("\u9504\u5934", 1, 1, 50, 1, 1);
        CarItem iron = item("\u94C1\u77FF\u77F3", 47, 9, 200, 3, 0);
        fillBag(new CarItem[] {hoe, iron});
        p.coins = Shop.levelPrices[1];
        upgrade(0);
        assertMessage("\u5347\u7EA7\u6210\u529F!");
        assertEquals(2, hoe.grade);
        assertEquals(0, p.coins);
        assertEquals(1, iron.count);
        // level 3 asks for five silver ore: that is what is checked and taken
        CarItem can = item("\u6C34\u58F6", 2, 1, 50, 1, 3);
        CarItem silver = item("\u94F6\u77FF\u77F3", 45, 9, 1000, 6, 0);
        fillBag(new CarItem[] {silver, can});
        p.coins = Shop.levelPrices[3] + 1;
        upgrade(1);
        assertMessage("\u5347\u7EA7\u6210\u529F!");
        assertEquals(4, can.grade);
        assertEquals(1, p.coins);
        assertEquals(1, silver.count);
    }

    @Test
    public void aToolUpgradeIsRefusedOnTheCodesOwnChecks() throws Exception {
        enterShop();
        CarItem hoe = item("\u9504\u5934", 1, 1, 50, 1, 1);
        CarItem iron = item("\u94C1\u77FF\u77F3", 47, 9, 200, 2, 0);
        CarItem mirror = item("\u91D1\u955C\u53F0", 59, 3, 1000, 1, 0);
        CarItem rod = item("\u9C7C\u7AFF", 3, 1, 50, 1, 6);
        fillBag(new CarItem[] {hoe, iron, mirror, rod});
        // the ore but not the price the panel shows
        p.coins = Shop.levelPrices[1] - 1;
        upgrade(0);
        assertMessage("\u6750\u6599\u4E0D\u8DB3!");
        assertEquals(1, hoe.grade);
        assertEquals(Shop.levelPrices[1] - 1, p.coins);
        assertEquals(2, iron.count);
        // the coins but not the ore: level 3 wants silver, iron will not do
        hoe.grade = 3;
        iron.count = 9;
        p.coins = Shop.levelPrices[3];
        upgrade(0);
        assertMessage("\u6750\u6599\u4E0D\u8DB3!");
        assertEquals(3, hoe.grade);
        assertEquals(Shop.levelPrices[3], p.coins);
        upgrade(2);
        assertMessage("\u6B64\u7269\u54C1\u4E0D\u80FD\u5347\u7EA7!");
        upgrade(3);
        assertMessage("\u5DF2\u5347\u81F3\u6700\u9AD8\u7EA7!");
        assertEquals(6, rod.grade);
    }

    @Test
    public void theHouseUpgradeTakes100000AndReloadsTheHouse() throws Exception {
        enterShop();
        FurnitureScene house = Game.house();
        int level = house.houseLevel;
        assertTrue(level < 4);
        p.coins = 99999;
        choose(3);
        assertEquals("\u623F\u5C4B\u5347\u7EA7\u9700\u898110W,\u8D44\u91D1\u4E0D\u8DB3", Game.get(c, "message"));
        assertEquals(level, house.houseLevel);
        assertEquals(99999, p.coins);
        p.coins = 100000;
        Game.key(Game.FIRE);
        FurnitureScene reloaded = Game.house();
        assertNotSame(house, reloaded);
        assertEquals(level + 1, reloaded.houseLevel);
        assertEquals(0, p.coins);
        assertEquals("\u623F\u5C4B\u5347\u7EA7\u5230" + (level + 1) + "\u7EA7", Game.get(c, "message"));
        reloaded.houseLevel = 4;
        p.coins = 200000;
        Game.key(Game.FIRE);
        assertEquals("\u623F\u5C4B\u5DF2\u4E0D\u80FD\u5347\u7EA7", Game.get(c, "message"));
        assertEquals(4, Game.house().houseLevel);
        assertEquals(200000, p.coins);
    }

    @Test
    public void aOneOffPieceBoughtLeavesTheStockUntilTheNextDay() throws Exception {
        enterShop();
        fillBag(new CarItem[0]);
        p.coins = 100000;
        choose(0);
        buy(16);
        assertEquals(25, menu().itemNames.size());
        assertEquals(1, Game.bag().items.size());
        assertEquals(3, ((CarItem) Game.bag().items.elementAt(0)).category);
        // out of the shop, into the house and to bed
        for (int i = 0; i < 6 && menu().showSellMenu; i++) {
            Game.key(Game.SOFT_RIGHT);
        }
        Game.hold(Game.RIGHT, 1500);
        waitVersion(1);
        p.facing = 0;
        p.posX = 790;
        p.posY = 600;
        p.updateFrame();
        Game.hold(Game.UP, 200);
        waitVersion(2);
        FurnitureScene house = Game.house();
        p.facing = 3;
        p.posX = house.screenWidth - 64;
        p.posY = 16;
        p.updateFrame();
        Thread.sleep(100);
        int day = ((GameCalendar) Game.get(c, "calendar")).day;
        Game.key(Game.FIRE);
        assertTrue(house.showShopMenu);
        Game.key(Game.FIRE);
        settle();
        assertEquals(day + 1, ((GameCalendar) Game.get(c, "calendar")).day);
        assertEquals(26, menu().itemNames.size());
    }

    @Test
    public void theRightSoftKeyClosesTheInnermostPanelAndTheWayOutLeadsToTheFarm() throws Exception {
        enterShop();
        choose(0);
        Game.key(Game.FIRE);
        assertTrue(menu().showConfirmDialog);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(menu().showConfirmDialog);
        assertTrue(menu().showBuyMenu);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(menu().showBuyMenu);
        assertTrue(menu().showSellMenu);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(menu().showSellMenu);
        fillBag(new CarItem[] {item("\u767D\u83DC\u79CD", 11, 2, 5, 10, 0)});
        choose(1);
        moveTo("sellCursor", 0);
        Game.key(Game.FIRE);
        assertTrue(menu().showQuantityPrompt);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(menu().showQuantityPrompt);
        assertTrue(menu().showSelectMenu);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(menu().showSelectMenu);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(menu().showSellMenu);
        Game.hold(Game.RIGHT, 1500);
        waitVersion(1);
        assertEquals(5334, MenuConfig.magicNumber);
        assertTrue(p.posX >= 112 && p.posY == 780);
    }
}
