package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The girl's fishing at the pond (TileMap rows 6-15, columns 36-72), the power fruit and eating. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FishingTest {

    static Walker float_() throws Exception {
        return (Walker) Game.get(Game.canvas(), "catchState");
    }

    /** Stands the girl on the bank south of the pond, facing it. */
    static void toThePond() throws Exception {
        Thread.sleep(1000); // the line is drawn back in after a catch
        Game.set(Game.player(), "posX", new Integer(800));
        Game.set(Game.player(), "posY", new Integer(250));
        Game.hold(Game.UP, 200);
        assertEquals(0, Game.intOf(Game.player(), "facing"));
    }

    /** Holds fire to fill the power bar, presses the aim keys meanwhile, then lets go. */
    static void cast(int aim) throws Exception {
        Game.display().keyPressed(Game.FIRE);
        Thread.sleep(600);
        assertTrue("fire locks the player", Game.flag(Game.player(), "locked"));
        assertTrue("the power bar fills", Game.intOf(Game.canvas(), "barFill") > 0);
        if (aim != 0) {
            Game.display().keyPressed(aim);
            Thread.sleep(200);
        }
        Game.display().keyReleased(Game.FIRE);
        if (aim != 0) {
            Game.display().keyReleased(aim);
        }
        long end = System.currentTimeMillis() + 3000;
        while (!(float_().visible && !Walker.moving) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the float lies in the pond", float_().visible && !Walker.moving);
    }

    /** Lets the first pond fish swim under the float and waits for it to bite. */
    static Enemy bite() throws Exception {
        Enemy fish = (Enemy) Game.get(Game.canvas(), "fishHead");
        fish.alive = true;
        fish.state = 0;
        fish.x = float_().posX + 3;
        fish.y = float_().posY + 4;
        Game.set(fish, "aiTimer", new Integer(40)); // fish bite only in part of their 100-frame round
        long end = System.currentTimeMillis() + 8000;
        while (!fish.caught && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("the fish bites", fish.caught);
        return fish;
    }

    static int count(String name) throws Exception {
        int slot = Game.slotOf(name);
        return slot < 0 ? 0 : ((CarItem) Game.bag().items.elementAt(slot)).count;
    }

    @Test
    public void a_theGirlCastsAFishBitesAndFireLandsItInTheBag() throws Exception {
        Game.startOnFarm(1, "Girl");
        Game.use("鱼竿");
        assertEquals(3, Player2.stage);
        toThePond();
        cast(0);
        Player2 p = Game.player();
        assertEquals(0, float_().moveDirection);
        assertTrue(float_().posY < p.labelY - 45);
        Enemy fish = bite();
        Game.key(Game.FIRE);
        assertFalse(fish.alive);
        assertEquals(1, count("鱼"));
        assertEquals(33, ((CarItem) Game.bag().items.elementAt(Game.slotOf("鱼"))).kind);
    }

    @Test
    public void b_theArrowsAimTheCast() throws Exception {
        toThePond();
        Player2 p = Game.player();
        cast(Game.LEFT);
        assertEquals(4, float_().moveDirection); // up and to the left
        // as far as the full bar says, after both keys are released
        int power = p.toolGrade * 10 / 3 * 4;
        assertEquals(p.centerX - 45 - power, float_().targetX);
        assertEquals(p.labelY - 45 - power, float_().targetY);
        Game.key(Game.FIRE); // draws the line in
    }

    @Test
    public void c_theHundredthCatchGivesAPowerFruitThatRaisesMaxLife() throws Exception {
        toThePond();
        Game.set(Game.canvas(), "catchCount", new Byte((byte) 99));
        cast(0);
        bite();
        Game.key(Game.FIRE);
        assertEquals(2, count("鱼"));
        assertEquals(1, count("力量果实"));
        assertEquals("获得力量果实！", Game.get(Game.canvas(), "message"));
        Thread.sleep(1000); // the line is drawn in; the banner goes by itself

        int maxLife = Game.player().maxLife;
        Game.use("力量果实");
        assertEquals(maxLife + 20, Game.player().maxLife);
        assertEquals(-1, Game.slotOf("力量果实"));
    }

    @Test
    public void d_eatingAFishOrHolyWaterGivesTwentyLifeUpToTheMaximum() throws Exception {
        Player2 p = Game.player();
        p.life = 50;
        Game.use("鱼");
        assertEquals(70, p.life);
        assertEquals(1, count("鱼"));

        Game.bag().items.addElement(Game.newItem("圣水", 35, 7, 1));
        p.life = p.maxLife - 5;
        Game.use("圣水");
        assertEquals(p.maxLife, p.life);
        assertEquals(-1, Game.slotOf("圣水"));
    }

    @Test
    public void e_aFullBagLosesTheFishWithItsMessage() throws Exception {
        Thread.sleep(1500); // the eating animation
        Game.use("鱼"); // the last fish, so that no stack can take the catch
        Game.fillBag();
        toThePond();
        cast(0);
        Enemy fish = bite();
        Game.key(Game.FIRE);
        assertFalse(fish.alive);
        assertEquals("包裹已满，鱼丢失", Game.get(Game.canvas(), "message"));
        assertEquals(10, Game.bag().items.size());
        assertEquals(0, count("鱼"));
    }
}
