/*
 * Drives the rose feature through the running game: planting and picking roses, watering and the
 * overnight withering, breeding between neighbours, keeping roses across save and continue, and
 * crushing by the car. The tests run in name order and share one game. Only the first test starts
 * it, and each later test takes the farm, bag, flowers and player as the one before left them.
 * Roses are checked through the static Flower.flowers list and the farm tile under each rose: 29
 * while a rose stands there, 9 once it is gone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Roses: plant in the rose areas, pick, water, wither at a new day, breed, save and load. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoseTest {

    /** nextInt() gives the scripted values first, then ordinary random ones. */
    static final class Scripted extends Random {
        private final int[] values;
        private int next;

        Scripted(int[] values) {
            this.values = values;
        }

        public int nextInt() {
            // Only the no-argument nextInt() is scripted; other Random methods draw their own
            // values. With {0, 5}, the first two calls give 0 and 5 and the third gives an
            // ordinary random int.
            return next < values.length ? values[next++] : super.nextInt();
        }
    }

    @Test
    public void a_roseIsPlantedOnlyInARoseAreaAndPickedBackIntoTheBag() throws Exception {
        // Only this first test starts the game; the tests after it rely on the state it leaves.
        Game.start();
        RoseDiarySteps.play("Tom");
        RoseDiarySteps.toFarm();
        MainCanvas c = Game.canvas();
        ParcelScreen bag = (ParcelScreen) RoseDiarySteps.field("inventory");
        TileMap farm = RoseDiarySteps.farm();
        // Gives the bag exactly one rose of kind 0, so the test can see its count stay at 1 or its
        // entry disappear.
        assertTrue(bag.addFlower(0));
        // row 37, column 20: grass outside every area
        RoseDiarySteps.place(320, 576, 2);
        RoseDiarySteps.use(Game.slotOf("红玫瑰"));
        // The refusal only shows the message: no flower is created and the bag count stays at 1.
        assertEquals("这里不可以种花", Game.get(c, "message"));
        assertTrue(Game.flag(c, "messageShown"));
        assertEquals(0, Flower.flowers.size());
        assertEquals(1, ((CarItem) bag.items.elementAt(Game.slotOf("红玫瑰"))).count);

        // facing left at column 64, row 37: inside area 5
        RoseDiarySteps.place(1040, 576, 2);
        RoseDiarySteps.use(Game.slotOf("红玫瑰"));
        assertEquals(1, Flower.flowers.size());
        Flower rose = (Flower) Flower.flowers.elementAt(0);
        assertEquals(0, rose.kind);
        // A rose keeps its position in pixels: row 37 and column 64 give y = 592 and x = 1024.
        assertEquals(37 * 16, rose.y);
        assertEquals(64 * 16, rose.x);
        assertEquals(29, farm.tiles[37][64]);
        // slotOf gives -1 once the last rose is planted, so a bag entry whose count reaches zero
        // leaves the bag.
        assertEquals(-1, Game.slotOf("红玫瑰"));

        // a full bag keeps the rose on the field
        int size = bag.items.size();
        // Pads the bag with stones up to 10 entries, the size at which this test expects picking
        // to be refused.
        while (bag.items.size() < 10) {
            bag.items.addElement(Game.newItem("石头", 40, 0, 1));
        }
        // FIRE, with the player still facing the rose, tries to pick it.
        Game.key(Game.FIRE);
        assertEquals("包裹已满", Game.get(c, "message"));
        assertEquals(1, Flower.flowers.size());
        // Removes only the padding added after the original entries, which leaves the bag as it
        // was.
        while (bag.items.size() > size) {
            bag.items.removeElementAt(size);
        }

        Game.key(Game.FIRE);
        assertEquals(0, Flower.flowers.size());
        assertEquals(1, ((CarItem) bag.items.elementAt(Game.slotOf("红玫瑰"))).count);
        // Picking puts the tile back to 9.
        assertEquals(9, farm.tiles[37][64]);
    }

    @Test
    public void b_unwateredRoseTurnsToSeedThenGoesWhileWateredAndWhiteOnesStay() throws Exception {
        MainCanvas c = Game.canvas();
        TileMap farm = RoseDiarySteps.farm();
        // rose(kind, row, col) puts a rose straight onto the field without using the bag.
        Flower yellow = RoseDiarySteps.rose(1, 37, 64);
        Flower red = RoseDiarySteps.rose(0, 35, 66);
        Flower white = RoseDiarySteps.rose(6, 33, 66);
        int notes = MainCanvas.dialog.titles.size();
        // Using the watering can sets Player2.stage to 2; the rose in front is watered by the FIRE
        // below.
        RoseDiarySteps.use(Game.slotOf("水壶"));
        assertEquals(2, Player2.stage);
        // This is the planting spot from the first test, facing the yellow rose at row 37, column
        // 64, so only that rose gets watered.
        RoseDiarySteps.place(1040, 576, 2);
        Game.key(Game.FIRE);
        assertTrue(yellow.watered);
        assertFalse(red.watered);
        RoseDiarySteps.waitIdle();

        RoseDiarySteps.toHouse();
        RoseDiarySteps.sleep();
        // After one night the watered rose keeps state 0 and the unwatered red one goes to 1. The
        // white one was also left unwatered and still keeps 0. No rose is removed yet.
        assertEquals(0, yellow.state);
        assertEquals(1, red.state);
        assertEquals(0, white.state);
        assertEquals(3, Flower.flowers.size());
        // the diary tells of it and the desk blinks until the diary is opened
        assertEquals(notes + 1, MainCanvas.dialog.titles.size());
        assertTrue(((String) MainCanvas.dialog.bodies.lastElement()).indexOf("1朵花枯萎了") >= 0);
        assertTrue(Game.flag(c, "blinkOn"));
        RoseDiarySteps.openDiary();
        assertFalse(Game.flag(c, "blinkOn"));
        assertTrue(MainCanvas.diaryText.indexOf("1朵花枯萎了") >= 0);
        Game.key(Game.SOFT_RIGHT);

        // A second night removes the red rose, which was at state 1, and frees its tile. The
        // yellow one was not watered that day, so it now goes to state 1.
        RoseDiarySteps.sleep();
        assertFalse(Flower.flowers.contains(red));
        assertEquals(9, farm.tiles[35][66]);
        assertEquals(1, yellow.state);
        assertEquals(0, white.state);
        assertEquals(2, Flower.flowers.size());
    }

    @Test
    public void c_neighbouringRosesBreedTheColourMixFlowerGives() throws Exception {
        TileMap farm = RoseDiarySteps.farm();
        // Sets the tiles under all remaining roses back to 9 before the list is emptied, so no
        // tile stays at 29 without a flower.
        for (int i = 0; i < Flower.flowers.size(); i++) {
            Flower f = (Flower) Flower.flowers.elementAt(i);
            farm.tiles[f.y / 16][f.x / 16] = 9;
        }
        Flower.flowers.removeAllElements();
        Flower red = RoseDiarySteps.rose(0, 25, 64);
        Flower green = RoseDiarySteps.rose(3, 25, 65);
        // nextRandom(50) = 0 breeds; the parents drawn are red (0) and green (1); mixFlower(0, 3)
        // draws 1 of 3, 2 of 3 and 0 of 2: white; the first free neighbour takes it
        RoseDiarySteps.sleep(new Scripted(new int[] {0, 0, 1, 1, 2, 0, 0}));
        // The child is appended after both parents, which keep their places in the list.
        assertEquals(3, Flower.flowers.size());
        Flower child = (Flower) Flower.flowers.elementAt(2);
        assertEquals(6, child.kind);
        int row = child.y / 16;
        int col = child.x / 16;
        assertEquals(29, farm.tiles[row][col]);
        // The child lies within one row of the parents and between columns 63 and 66, one cell
        // around the pair.
        assertTrue(Math.abs(row - 25) <= 1 && col >= 63 && col <= 66);
        assertSame(red, Flower.flowers.elementAt(0));
        assertSame(green, Flower.flowers.elementAt(1));
    }

    @Test
    public void d_rosesAreSavedOnSaveAndExitAndComeBackOnContinue() throws Exception {
        int n = Flower.flowers.size();
        // Captures the kind, pixel position, state and order of every rose before saving, to
        // compare with what continuing loads.
        String before = describe();
        Game.saveAndExit();
        RoseDiarySteps.play("Tom");
        assertEquals(n, Flower.flowers.size());
        assertEquals(before, describe());
        TileMap farm = RoseDiarySteps.farm();
        for (int i = 0; i < n; i++) {
            Flower f = (Flower) Flower.flowers.elementAt(i);
            // Continuing also puts tile 29 back under each loaded rose.
            assertEquals(29, farm.tiles[f.y / 16][f.x / 16]);
        }
    }

    @Test
    public void e_theCarCrushesTheRosesItDrivesOverButWhiteAndBlack() throws Exception {
        RoseDiarySteps.toFarm();
        MainCanvas c = Game.canvas();
        // a bought car, parked where the shop puts it
        PlayerSprite car = new PlayerSprite();
        car.posX = 568;
        car.posY = 576;
        car.updateBounds();
        // Walks the sceneHead chain to its last sprite.
        Sprite tail = (Sprite) Game.get(c, "sceneHead");
        while (tail.next != null) {
            tail = tail.next;
        }
        // The car joins the end of the chain, becomes the canvas cursor and has hasCar set before
        // the player gets in.
        tail.next = car;
        Game.set(c, "cursor", car);
        Game.set(c, "hasCar", Boolean.TRUE);
        // get in from its left side
        RoseDiarySteps.place(548, 561, 3);
        Game.key(Game.FIRE);
        // Getting in sets Player2.stage to 5.
        assertEquals(5, Player2.stage);
        Player2 p = Game.player();
        // Takes the cell row holding labelY - 28, minus one, and the column of centerX - 10. With
        // labelY 604 and centerX 570 that gives row 576 / 16 - 1 = 35 and column 560 / 16 = 35.
        // The three roses go on that row, one per column.
        int row = (p.labelY - 28) / 16 - 1;
        int col = (p.centerX - 10) / 16;
        Flower red = RoseDiarySteps.rose(0, row, col);
        Flower white = RoseDiarySteps.rose(6, row, col + 1);
        Flower black = RoseDiarySteps.rose(7, row, col + 2);
        Game.hold(Game.UP, 300);
        // Driving up for 300 ms must bring labelY above the rose row's lower edge plus 28, so the
        // car has passed over the roses.
        assertTrue(p.labelY < (row + 1) * 16 + 28);
        // Only the red rose is gone and its tile freed; the white and black roses are still there.
        assertFalse(Flower.flowers.contains(red));
        assertEquals(9, RoseDiarySteps.farm().tiles[row][col]);
        assertTrue(Flower.flowers.contains(white));
        assertTrue(Flower.flowers.contains(black));
    }

    @Test
    public void f_facingLeftTheCarCrushesTheRosesInFrontOfItOnAllThreeRows() throws Exception {
        // Relies on the previous test leaving the player in the car.
        assertEquals(5, Player2.stage);
        Player2 p = Game.player();
        // A short press turns the car to face left (facing 2).
        Game.hold(Game.LEFT, 100);
        assertEquals(2, p.facing);
        // on open grass, set so that one 8-pixel step left puts the front column, (centerX - 23)
        // / 16, mid-cell and leaves the car on three rows (labelY - 24 to labelY)
        RoseDiarySteps.place(p.posX + 631 - p.centerX, p.posY + 528 - p.labelY, 2);
        assertEquals(631, p.centerX);
        assertEquals(528, p.labelY);
        Flower top = RoseDiarySteps.rose(0, 31, 37);
        Flower third = RoseDiarySteps.rose(1, 33, 37);
        // one step: the key is pressed while the frame loop waits
        MainCanvas.framesPaused = true;
        Thread.sleep(300);
        int x = p.posX;
        Game.key(Game.LEFT);
        MainCanvas.framesPaused = false;
        Thread.sleep(500);
        // One step moves 8 pixels: centerX goes from 631 to 623 and the front column is (623 - 23)
        // / 16 = 37. The car covers rows 504 / 16 = 31 to 528 / 16 = 33, so both roses at column
        // 37, rows 31 and 33, are crushed.
        assertEquals(x - 8, p.posX);
        assertFalse(Flower.flowers.contains(top));
        assertFalse(Flower.flowers.contains(third));
        assertEquals(9, RoseDiarySteps.farm().tiles[31][37]);
        assertEquals(9, RoseDiarySteps.farm().tiles[33][37]);
    }

    /**
     * Builds one order-sensitive text of all roses: kind@x,y, then s and the state, separated by
     * spaces.
     */
    private static String describe() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < Flower.flowers.size(); i++) {
            Flower f = (Flower) Flower.flowers.elementAt(i);
            b.append(f.kind).append('@').append(f.x).append(',').append(f.y).append('s').append(f.state).append(' ');
        }
        return b.toString();
    }
}
