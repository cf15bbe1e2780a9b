package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Farm work from a new game (a boy): walking and the exits, the bag, the hoe, sowing, watering,
 * growth and withering at each new day, harvest, and the planted field kept by save & exit.
 * Every test starts on the farm or in the house and leaves the game in state 5334.
 */
public class FarmTest {

    interface Cond {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Cond c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A short key press, for keys the canvas handles in keyPressed (all but walking). */
    static void tap(int code) throws Exception {
        Game.display().keyPressed(code);
        Thread.sleep(40);
        Game.display().keyReleased(code);
        Thread.sleep(60);
    }

    static ScreenTransition transition() throws Exception {
        return (ScreenTransition) Game.get(Game.canvas(), "dialog2");
    }

    static Vector items() throws Exception {
        return Game.bag().items;
    }

    static TileMap map() throws Exception {
        return (TileMap) Game.get(Game.canvas(), "tileMap");
    }

    static Crop crops() throws Exception {
        return ((PlantStore) Game.get(Game.canvas(), "carList")).head;
    }

    static Crop cropAt(int row, int col) throws Exception {
        for (Crop c = crops(); c != null; c = c.nextCrop) {
            if (c.posY / 16 == row && c.posX / 16 == col) {
                return c;
            }
        }
        return null;
    }

    static String message() throws Exception {
        return Game.flag(Game.canvas(), "messageShown")
                ? (String) Game.get(Game.canvas(), "message") : null;
    }

    static void clearMessage() throws Exception {
        Game.set(Game.canvas(), "messageShown", Boolean.FALSE);
    }

    static void settle() throws Exception {
        waitFor("the transition to end", () -> !transition().active && MenuConfig.magicNumber == 5334);
        Thread.sleep(100);
    }

    /** Puts the player at a spot, between two frames. */
    static void place(int x, int y, int facing) throws Exception {
        synchronized (Game.canvas()) {
            Player2 p = Game.player();
            p.posX = x;
            p.posY = y;
            p.facing = (byte) facing;
            p.stageState = 0;
            p.animFrame = 0;
            p.updateFrame();
        }
        Thread.sleep(100);
    }

    /** Fire with the tool in hand, and wait until the player has done with it. */
    static void useTool() throws Exception {
        tap(Game.FIRE);
        waitFor("the tool", () -> Game.player().stageState != 2 && Game.player().stageState != 3);
        Thread.sleep(100);
    }

    /** Row and column of the cell the player faces (facing right or down), as the tools read it. */
    static int[] front() throws Exception {
        Player2 p = Game.player();
        return p.facing == 3 ? new int[] {p.labelY / 16, (p.centerX + p.width) / 16}
                : new int[] {(p.labelY + 12) / 16, p.centerX / 16};
    }

    static CarItem add(String name, int kind, int category, int count) throws Exception {
        CarItem it = Game.newItem(name, kind, category, count);
        items().addElement(it);
        return it;
    }

    static CarItem item(int slot) throws Exception {
        return (CarItem) items().elementAt(slot);
    }

    static int slotOf(int kind) throws Exception {
        for (int i = 0; i < items().size(); i++) {
            if (item(i).kind == kind) {
                return i;
            }
        }
        throw new AssertionError("no item of kind " + kind + " in the bag");
    }

    static void openBag() throws Exception {
        tap(Game.STAR);
        Game.waitState(3535);
    }

    static void closeBag() throws Exception {
        tap(Game.STAR);
        settle();
    }

    /** Opens the bag on a slot and chooses 使用: fire, fire. The bag closes by itself. */
    static void use(int slot) throws Exception {
        openBag();
        Game.bag().selectedSlot = slot;
        tap(Game.FIRE);
        tap(Game.FIRE);
        settle();
    }

    static void unequip() throws Exception {
        openBag();
        Game.bag().selectedSlot = slotOf(1);
        tap(Game.FIRE);
        tap(Game.DOWN);
        tap(Game.FIRE);
        closeBag();
        assertEquals(0, Player2.stage);
    }

    /** From the house, walks out of its south door onto the farm. */
    static void toFarm() throws Exception {
        if (MenuConfig.version == 2) {
            place(122, 170, 1);
            Game.hold(Game.DOWN, 600);
            waitFor("the farm", () -> MenuConfig.version == 1);
            settle();
        }
        assertEquals(1, MenuConfig.version);
    }

    /** From the farm: walks into the house door, sleeps in the bed (上床睡觉) and walks out again. */
    static void sleepInBed() throws Exception {
        int day = ((GameCalendar) Game.get(Game.canvas(), "calendar")).day;
        place(796, 640, 0);
        Game.hold(Game.UP, 700);
        waitFor("the house", () -> MenuConfig.version == 2);
        settle();
        place(95, 17, 3);
        tap(Game.FIRE);
        tap(Game.FIRE);
        settle();
        assertTrue(day != ((GameCalendar) Game.get(Game.canvas(), "calendar")).day);
        // the first fire after a new day only clears the bed view
        tap(Game.FIRE);
        toFarm();
    }

    @BeforeClass
    public static void newGameAsBoy() throws Exception {
        Game.start();
        Game.newGame(0, "Farmer");
        // the shopkeeper's story: each key shows a line, then he sinks away
        waitFor("the story", () -> Game.flag(Game.canvas(), "animationDone"));
        while (Game.flag(Game.canvas(), "animationDone")) {
            tap(Game.FIRE);
        }
        waitFor("the end of the story", () -> !Game.flag(Game.canvas(), "introPlaying"));
        assertEquals(2, MenuConfig.version);
    }

    @Test
    public void walkingMovesTheCameraStopsAtBlockedCellsAndTheExitsLeadOutAndBack() throws Exception {
        // farm -> house door (row 38, columns 49-50) -> house, and its south door -> farm at (800, 600)
        toFarm();
        place(796, 640, 0);
        Game.hold(Game.UP, 700);
        waitFor("the house", () -> MenuConfig.version == 2);
        settle();
        toFarm();
        assertEquals(800, Game.player().posX);
        int x = Game.player().posX;
        Game.hold(Game.RIGHT, 400);
        assertTrue(Game.player().posX > x);
        assertEquals(0, (Game.player().posX - x) % 4);
        assertEquals(3, Game.player().facing);
        assertEquals(Game.player().posX - 112, map().cameraX);
        assertEquals(Game.player().posY - 152, map().cameraY);

        // the shrub at row 39, column 41 stops the walk to the left
        place(700, 604, 2);
        Game.hold(Game.LEFT, 1200);
        int stopped = Game.player().posX;
        assertTrue("walked into the shrub: " + Game.player().centerX, Game.player().centerX / 16 >= 42);
        Game.hold(Game.LEFT, 300);
        assertEquals(stopped, Game.player().posX);

        // shop door (row 48, columns 7-8) -> shop, and out past x 90 -> farm at (112, 780)
        place(124, 760, 0);
        Game.hold(Game.UP, 300);
        waitFor("the shop", () -> MenuConfig.version == 3);
        settle();
        Game.hold(Game.RIGHT, 1500);
        waitFor("the farm", () -> MenuConfig.version == 1);
        settle();
        assertEquals(780, Game.player().posY);

        // mine mouth (row 12, columns 2-3) -> mine, and 回到地面 from the menu -> farm at (24, 204)
        place(40, 188, 0);
        Game.hold(Game.UP, 300);
        waitFor("the mine", () -> MenuConfig.version == 4);
        settle();
        tap(Game.SOFT_LEFT);
        Game.waitState(5446);
        tap(Game.UP);
        tap(Game.FIRE);
        waitFor("the farm", () -> MenuConfig.version == 1);
        settle();
        assertTrue(Game.player().posY == 204 || Game.player().posY == 208);
    }

    @Test
    public void bagArrowsMoveUseEquipsUnequipDropsAndTheBoyCannotUseTheRod() throws Exception {
        toFarm();
        place(640, 600, 1);
        openBag();
        Game.bag().selectedSlot = 0;
        tap(Game.RIGHT);
        assertEquals(1, Game.bag().selectedSlot);
        tap(Game.LEFT);
        tap(Game.LEFT);
        assertEquals(9, Game.bag().selectedSlot);
        tap(Game.DOWN);
        assertEquals(0, Game.bag().selectedSlot);
        tap(Game.DOWN);
        assertEquals(3, Game.bag().selectedSlot);
        tap(Game.UP);
        assertEquals(0, Game.bag().selectedSlot);
        // 返回 closes the menu and changes nothing
        tap(Game.FIRE);
        assertTrue(Game.bag().showActionMenu);
        tap(Game.UP);
        tap(Game.FIRE);
        assertFalse(Game.bag().showActionMenu);
        closeBag();

        int hoe = slotOf(1);
        use(hoe);
        assertEquals(1, Player2.stage);
        assertTrue(item(hoe).equipped);
        unequip();
        assertFalse(item(hoe).equipped);

        CarItem rod = add("鱼竿", 3, 1, 1);
        clearMessage();
        use(items().indexOf(rod));
        assertEquals("我不能使用这个装备", message());
        assertEquals(0, Player2.stage);
        clearMessage();

        // 丢弃 asks 是/否; 否 keeps the rod, 是 drops it
        int size = items().size();
        openBag();
        Game.bag().selectedSlot = items().indexOf(rod);
        tap(Game.FIRE);
        tap(Game.DOWN);
        tap(Game.DOWN);
        tap(Game.FIRE);
        assertTrue(Game.bag().showConfirm);
        tap(Game.DOWN);
        tap(Game.FIRE);
        assertEquals(size, items().size());
        tap(Game.FIRE);
        tap(Game.DOWN);
        tap(Game.DOWN);
        tap(Game.FIRE);
        tap(Game.UP);
        tap(Game.FIRE);
        assertFalse(Game.bag().showActionMenu);
        assertEquals(size - 1, items().size());
        assertEquals(-1, items().indexOf(rod));
        closeBag();
    }

    @Test
    public void droppingTheHoeInHandEmptiesTheHand() throws Exception {
        toFarm();
        int slot = slotOf(1);
        CarItem hoe = item(slot);
        use(slot);
        assertEquals(1, Player2.stage);
        openBag();
        Game.bag().selectedSlot = slot;
        tap(Game.FIRE);
        tap(Game.DOWN);
        tap(Game.DOWN);
        tap(Game.FIRE);
        if (Game.bag().confirmIndex != 0) {
            tap(Game.UP);
        }
        tap(Game.FIRE);
        closeBag();
        assertEquals(-1, items().indexOf(hoe));
        assertEquals(0, Player2.stage);
        items().insertElementAt(hoe, slot);
        place(560, 760, 3);
        int[] f = front();
        assertEquals(5, map().tiles[f[0]][f[1]]);
        useTool();
        assertEquals(5, map().tiles[f[0]][f[1]]);
    }

    @Test
    public void hoeTillsTheCellInFrontCostingLifeAndMoreAtAHigherLevelEvenAtTheFieldEdge() throws Exception {
        toFarm();
        int hoe = slotOf(1);
        item(hoe).grade = 1;
        use(hoe);
        place(614, 724, 3);
        int[] f = front();
        assertEquals(5, map().tiles[f[0]][f[1]]);
        int life = Game.player().life;
        useTool();
        assertEquals(6, map().tiles[f[0]][f[1]]);
        assertEquals(5, map().tiles[f[0]][f[1] + 1]);
        assertEquals(life - 1, Game.player().life);

        // level 3 facing down tills 3 columns by 2 rows
        item(hoe).grade = 3;
        use(hoe);
        place(680, 780, 1);
        f = front();
        useTool();
        for (int r = f[0]; r < f[0] + 2; r++) {
            for (int c = f[1] - 1; c <= f[1] + 1; c++) {
                assertEquals("row " + r + " col " + c, 6, map().tiles[r][c]);
            }
        }
        assertEquals(5, map().tiles[f[0] + 2][f[1]]);

        // level 6 facing down on the bottom field row reaches past the map's last row
        item(hoe).grade = 6;
        use(hoe);
        place(520, 860, 1);
        f = front();
        assertEquals(56, f[0]);
        useTool();
        assertEquals(6, map().tiles[58][f[1]]);
        int y = Game.player().posY;
        Game.hold(Game.UP, 300);
        assertTrue("the game goes on", Game.player().posY < y);
        item(hoe).grade = 1;
        unequip();
    }

    @Test
    public void tillPlantWaterAndSleepUntilRipeThenHarvestWhileAnUnwateredCropWithers() throws Exception {
        toFarm();
        int notes = MainCanvas.dialog.bodies.size();
        int hoe = slotOf(1);
        item(hoe).grade = 1;
        use(hoe);
        // till the cell at row 47 column 52, then the one at column 50 (facing left)
        place(806, 724, 3);
        int[] f = front();
        assertEquals(47, f[0]);
        assertEquals(52, f[1]);
        useTool();
        assertEquals(6, map().tiles[47][52]);
        place(814, 724, 2);
        useTool();
        assertEquals(6, map().tiles[47][50]);

        // seeds plant on every tilled cell around the player
        CarItem seed = add("白菜种", 11, 2, 10);
        place(806, 724, 3);
        use(items().indexOf(seed));
        assertEquals(9, seed.count);
        Crop ripe = cropAt(47, 52);
        Crop dry = cropAt(47, 50);
        assertNotNull(ripe);
        assertNotNull(dry);
        assertEquals(7, map().tiles[47][52]);
        assertEquals(0, ripe.stage);

        // the can waters the crop in front: it grows a stage a day (cabbage needs one day a stage)
        use(slotOf(2));
        for (int day = 1; day <= 3; day++) {
            place(806, 724, 3);
            useTool();
            assertEquals(day, ripe.stage);
            if (day < 3) {
                sleepInBed();
                assertEquals(0, ripe.dryDays);
                assertEquals(day, dry.dryDays);
            }
        }
        // two dry days give the diary note
        assertTrue(MainCanvas.dialog.bodies.size() > notes);
        assertTrue(MainCanvas.dialog.bodies.lastElement().toString().indexOf("2天没浇水") >= 0);

        // with empty hands, fire on the ripe crop puts it in the bag
        unequip();
        place(806, 724, 3);
        int size = items().size();
        tap(Game.FIRE);
        assertNull(cropAt(47, 52));
        assertEquals(size + 1, items().size());
        CarItem crop = item(size);
        assertEquals("白菜", crop.name);
        assertEquals(22, crop.kind);
        assertEquals(1, crop.count);

        // the third dry day turns the other crop into a weed
        sleepInBed();
        assertEquals(20, dry.cropType);
        assertTrue(Crop.witheredCount > 0);
    }

    @Test
    public void plantingOffTheFieldRefusesAndKeepsTheSeed() throws Exception {
        toFarm();
        CarItem seed = add("白菜种", 11, 2, 10);
        place(600, 600, 1);
        Crop before = crops();
        int count = 0;
        for (Crop c = before; c != null; c = c.nextCrop) {
            count++;
        }
        clearMessage();
        use(items().indexOf(seed));
        assertEquals("这里不可以播种", message());
        assertEquals(10, seed.count);
        int after = 0;
        for (Crop c = crops(); c != null; c = c.nextCrop) {
            after++;
        }
        assertEquals(count, after);
        clearMessage();
        items().removeElement(seed);
    }

    @Test
    public void aFullBagRefusesTheHarvestAndTheCropStaysWhileStacksHoldTwenty() throws Exception {
        toFarm();
        // a ripe cabbage at row 52 column 40
        map().tiles[52][40] = 6;
        CarItem seed = add("白菜种", 11, 2, 10);
        place(620, 808, 3);
        use(items().indexOf(seed));
        items().removeElement(seed);
        Crop crop = cropAt(52, 40);
        assertNotNull(crop);
        crop.stage = 3;
        Player2.stage = 0;

        Vector saved = (Vector) items().clone();
        items().removeAllElements();
        CarItem stack = add("白菜", 22, 6, 20);
        while (items().size() < 10) {
            add("土豆", 25, 6, 1);
        }
        place(612, 808, 3);
        int[] f = front();
        assertEquals(52, f[0]);
        assertEquals(40, f[1]);
        clearMessage();
        tap(Game.FIRE);
        assertEquals("包裹已满", message());
        assertEquals(crop, cropAt(52, 40));
        assertEquals(20, stack.count);
        assertEquals(10, items().size());
        clearMessage();

        stack.count = 19;
        tap(Game.FIRE);
        assertNull(cropAt(52, 40));
        assertEquals(20, stack.count);
        assertNull(message());
        items().removeAllElements();
        for (int i = 0; i < saved.size(); i++) {
            items().addElement(saved.elementAt(i));
        }
    }

    @Test
    public void plantedFieldIsSavedBySaveAndExitAndComesBackOnContinue() throws Exception {
        toFarm();
        map().tiles[55][45] = 6;
        CarItem seed = add("白菜种", 11, 2, 10);
        place(716, 860, 1);
        use(items().indexOf(seed));
        Crop crop = cropAt(55, 45);
        assertNotNull(crop);
        crop.stage = 2;
        crop.dryDays = 1;

        // 存盘退出 is the fourth menu item
        tap(Game.SOFT_LEFT);
        Game.waitState(5446);
        tap(Game.DOWN);
        tap(Game.DOWN);
        tap(Game.DOWN);
        tap(Game.FIRE);
        Game.waitState(2312);
        Game.waitTransition();
        assertNull(Game.get(Game.canvas(), "carList"));

        tap(Game.FIRE);
        Game.waitState(343);
        Game.waitTransition();
        tap(Game.FIRE);
        Game.waitState(5334);
        settle();
        Crop loaded = cropAt(55, 45);
        assertNotNull(loaded);
        assertEquals("白菜", loaded.name);
        assertEquals(22, loaded.kind);
        assertEquals(2, loaded.stage);
        assertEquals(1, loaded.dryDays);
        assertEquals(7, map().tiles[55][45]);
        toFarm();
    }
}
