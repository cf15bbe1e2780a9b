package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The boy's mine: the farm's mine exit, the hammer, the hoe, the holes and the way back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MineTest {

    static WorldMap floor() throws Exception {
        return (WorldMap) Game.get(Game.canvas(), "floorMap");
    }

    static int[][] grid() throws Exception {
        return floor().level % 5 == 0 ? floor().gridLarge : floor().gridSmall;
    }

    /** Clears the floor and puts the given cell value right of the player, who faces right. */
    static int[] putRightOfPlayer(int value) throws Exception {
        int[][] g = grid();
        for (int r = 0; r < g.length; r++) {
            for (int c = 0; c < g[r].length; c++) {
                g[r][c] = 0;
            }
        }
        Game.set(Game.player(), "facing", new Byte((byte) 3));
        Game.set(Game.player(), "posX", new Integer(20));
        Game.set(Game.player(), "posY", new Integer(40));
        Game.player().updateFrame();
        int[] cell = {Game.intOf(Game.player(), "labelY") / 16,
                (Game.intOf(Game.player(), "centerX") + Game.intOf(Game.player(), "width")) / 16};
        g[cell[0]][cell[1]] = value;
        return cell;
    }

    /** Breaks a rock right of the player; returns the floor's text ("" when the rock held nothing). */
    static String breakRock() throws Exception {
        int[] cell = putRightOfPlayer(1);
        floor().text = "";
        Game.key(Game.FIRE);
        Thread.sleep(800);
        assertEquals("the rock is broken", 0, grid()[cell[0]][cell[1]]);
        String text = floor().text;
        if (floor().showText) {
            Game.key(Game.FIRE); // any key dismisses the text
        }
        return text;
    }

    @Test
    public void a_boyWalksIntoTheMineAndBreaksARockIntoOre() throws Exception {
        Game.startOnFarm(0, "Boy");
        // below the mine mouth (TileMap row 12, columns 2-3), then up into it
        Game.set(Game.player(), "posX", new Integer(24));
        Game.set(Game.player(), "posY", new Integer(204));
        Game.hold(Game.UP, 400);
        Game.waitState(5334);
        Thread.sleep(1500);
        assertEquals(4, MenuConfig.version);
        assertEquals(1, floor().level);

        Game.use("锤子");
        assertEquals(4, Player2.stage);
        String text = "";
        int before = Game.bag().items.size();
        for (int i = 0; i < 20 && text.length() == 0; i++) {
            text = breakRock(); // a rock holds nothing now and then
        }
        assertTrue(text, text.startsWith("获得"));
        assertEquals(before + 1, Game.bag().items.size());
        CarItem ore = (CarItem) Game.bag().items.lastElement();
        assertEquals(text, "获得" + ore.name + "!", text.replace('！', '!'));
        assertEquals(9, ore.category);
        assertEquals(1, ore.count);
    }

    @Test
    public void b_aFullBagLosesTheOreWithItsMessage() throws Exception {
        for (int i = Game.bag().items.size() - 1; i >= 0; i--) {
            if (((CarItem) Game.bag().items.elementAt(i)).category == 9) {
                Game.bag().items.removeElementAt(i);
            }
        }
        Game.fillBag();
        String text = "";
        for (int i = 0; i < 20 && text.length() == 0; i++) {
            text = breakRock();
        }
        assertEquals("包裹已满,矿石丢失", text);
        assertEquals(10, Game.bag().items.size());
        for (int i = 0; i < 10; i++) {
            assertFalse(((CarItem) Game.bag().items.elementAt(i)).category == 9);
        }
        while (Game.bag().items.size() > 5) {
            Game.bag().items.removeElementAt(5);
        }
    }

    @Test
    public void c_theHoeOpensAHoleThatLeadsAFloorDownAndEveryFifthIsLarger() throws Exception {
        Game.use("锄头");
        assertEquals(1, Player2.stage);
        int[] cell = putRightOfPlayer(3); // a hidden hole
        Game.key(Game.FIRE);
        Thread.sleep(800);
        assertEquals(4, grid()[cell[0]][cell[1]]);
        Game.hold(Game.RIGHT, 500);
        Thread.sleep(2500);
        assertEquals(2, floor().level);
        assertEquals(128, floor().mapWidth);

        // ground left bare by the hoe is no hole
        cell = putRightOfPlayer(0);
        Game.key(Game.FIRE);
        Thread.sleep(800);
        assertEquals(2, grid()[cell[0]][cell[1]]);
        Game.hold(Game.RIGHT, 500);
        Thread.sleep(1000);
        assertEquals(2, floor().level);

        floor().level = 4;
        putRightOfPlayer(4);
        Game.hold(Game.RIGHT, 500);
        Thread.sleep(2500);
        assertEquals(5, floor().level);
        assertEquals(256, floor().mapWidth);
        assertEquals(16, floor().rowCount);
    }

    @Test
    public void c_thenTheHoeDigsTheLastRowOfTheLargerFloor() throws Exception {
        assertEquals(5, floor().level);
        assertEquals(1, Player2.stage);
        // a clear way down to the floor's bottom edge
        int col = Game.intOf(Game.player(), "centerX") / 16;
        for (int r = 0; r < 16; r++) {
            floor().gridLarge[r][col] = 0;
        }
        for (int i = 0; i < 10 && Game.intOf(Game.player(), "posY") < floor().mapHeight - 32; i++) {
            Game.hold(Game.DOWN, 500);
        }
        // facing down, the hoe reaches past the last row, which is dug instead
        assertEquals(16, (Game.intOf(Game.player(), "labelY") + 12) / 16);
        Game.key(Game.FIRE);
        Thread.sleep(800);
        assertEquals(2, floor().gridLarge[15][col]);
        int y = Game.intOf(Game.player(), "posY");
        Game.hold(Game.UP, 300);
        assertTrue("the game goes on", Game.intOf(Game.player(), "posY") < y);
    }

    @Test
    public void c_thenTheNextFloorLeavesThePlayersRowAndColumnFreeOfRock() throws Exception {
        // from the large floor 5, then a small floor, then floor 9 to the large floor 10
        int[] from = {5, 6, 9};
        for (int n = 0; n < from.length; n++) {
            floor().level = from[n];
            putRightOfPlayer(4);
            for (int i = 0; i < 10 && floor().level == from[n]; i++) {
                Game.key(Game.RIGHT);
            }
            Thread.sleep(2500);
            assertEquals(from[n] + 1, floor().level);
            int row = Game.intOf(Game.player(), "labelY") / 16;
            int col = Game.intOf(Game.player(), "centerX") / 16;
            assertTrue(row != col);
            int[][] g = grid();
            for (int i = 0; i < g.length; i++) {
                assertTrue("floor " + floor().level + ": rock in row " + row, g[row][i] != 1);
                assertTrue("floor " + floor().level + ": rock in column " + col, g[i][col] != 1);
            }
        }
    }

    @Test
    public void d_theMenusLastEntryLeadsBackToTheFarm() throws Exception {
        Game.key(Game.SOFT_LEFT);
        Game.waitState(5446);
        Game.key(Game.UP); // from the first entry up to the last
        assertEquals("回到地面", ((String[]) Game.get(Game.canvas(), "menuItems"))[4]);
        Game.key(Game.FIRE);
        Thread.sleep(2500);
        assertEquals(5334, MenuConfig.magicNumber);
        assertEquals(1, MenuConfig.version);
        assertEquals(24, Game.intOf(Game.player(), "posX"));
        // next to the mine mouth, but not in it
        assertEquals(14, Game.intOf(Game.player(), "labelY") / 16);
        Game.hold(Game.DOWN, 300);
        assertEquals(1, MenuConfig.version);
    }
}
