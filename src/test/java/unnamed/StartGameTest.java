/*
 * Drives the game through the shared Game helper by pressing keys, waiting for MenuConfig state
 * numbers and reading private fields by name, then checks the title menu, help, farm reset, new
 * and saved players and exit. The tests share one running game and its record stores, and only the
 * first test calls Game.start. NAME_ASCENDING therefore matters: each test relies on where the one
 * before left the menu cursor and which records it saved. For example, d expects the boy saved by
 * b and kept by c, and z expects the cursor on frame 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From the logos to the farm: title menu, help, reset farm, new and saved players, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartGameTest {

    @Test
    public void a_titleMenuWrapsAndHelpOpensScrollsAndGoesBack() throws Exception {
        Game.start();
        MainCanvas c = Game.canvas();
        Object title = Game.get(c, "gameController");
        assertEquals(0, Game.get(title, "frame"));
        // Pressing UP on frame 0 wraps the cursor to 3, and DOWN from 3 wraps back to 0.
        Game.key(Game.UP);
        assertEquals(3, Game.get(title, "frame"));
        Game.key(Game.DOWN);
        assertEquals(0, Game.get(title, "frame"));
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState(535);
        // help lays its pages out on the 240 x 320 screen and leaves that size set
        assertEquals(240, ScreenConfig.screenWidth);
        assertEquals(320, ScreenConfig.screenHeight);
        // UP on the first topic wraps to topic 7.
        Game.key(Game.UP);
        assertEquals(7, Game.get(c, "helpTopic"));
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        // SOFT_LEFT opens the selected topic at helpLevel 1, where DOWN and UP change helpScroll
        // rather than helpTopic.
        Game.key(Game.SOFT_LEFT);
        assertEquals(1, Game.get(c, "helpLevel"));
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        assertEquals(2, Game.get(c, "helpScroll"));
        Game.key(Game.UP);
        assertEquals(1, Game.get(c, "helpScroll"));
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, Game.get(c, "helpLevel"));
        // a one-line topic does not scroll
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        assertEquals(0, Game.get(c, "helpScroll"));
        // The first SOFT_RIGHT goes back from the topic and the second leaves help for the title
        // state 2312.
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        Game.waitState(2312);
        assertEquals(2, Game.get(title, "frame"));
        // Moves the cursor from 2 back to 0, because toRoleSelect in the next test asserts frame
        // 0.
        Game.key(Game.UP);
        Game.key(Game.UP);
    }

    @Test
    public void b_newBoyNeedsANameThenHearsTheIntroAndGetsHisKit() throws Exception {
        MainCanvas c = Game.canvas();
        toRoleSelect();
        Game.key(Game.FIRE);
        // An empty name leaves the TextBox on screen and the state at 356 instead of moving on.
        Game.enterName("");
        assertTrue(Game.display().getCurrent() instanceof TextBox);
        assertEquals(356, MenuConfig.magicNumber);
        Game.enterName("Tom");
        Game.waitState(5334);
        Player2 boy = Game.player();
        assertEquals("Tom", boy.name);
        assertEquals(0, boy.gender);
        // The boy's kit, in bag order, begins with the hammer.
        assertEquals(names("锤子", "锄头", "水壶", "金镜台", "蓝柜子"), bag(c));
        String[] lines = (String[]) Game.get(c, "dialogTexts");
        assertTrue(lines[0].startsWith("Tom"));
        assertTrue(lines[8].indexOf("锤子") >= 0);
        hearIntro(c, lines.length);
    }

    @Test
    public void c_saveAndExitThenResetFarmNoKeepsTheStores() throws Exception {
        // Adds a note before saving so that the later resets can check it survives in
        // QDogStoreNote.
        MainCanvas.dialog.addNote("Tom", "1", "a diary entry the reset must keep");
        Game.saveAndExit();
        String[] stores = RecordStore.listRecordStores();
        assertTrue(has(stores, "PLAYER_BOY") && has(stores, "SYSTEM_RMS") && has(stores, "QDogStoreNote"));
        Object title = Game.get(Game.canvas(), "gameController");
        // DOWN selects frame 1, reset farm, whose dialog opens with dialogChoice 1.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(title, "showDialog"));
        assertEquals((byte) 1, Game.get(title, "dialogChoice"));
        // SOFT_LEFT closes the dialog without deleting, so the store count stays the same and the
        // boy's one record remains.
        Game.key(Game.SOFT_LEFT);
        assertFalse(Game.flag(title, "showDialog"));
        assertEquals(stores.length, RecordStore.listRecordStores().length);
        assertEquals(1, records("PLAYER_BOY"));
        Game.key(Game.UP);
        assertEquals(0, Game.get(title, "frame"));
    }

    @Test
    public void d_savedBoySkipsTheNameBoxAndIsLoaded() throws Exception {
        MainCanvas c = Game.canvas();
        toRoleSelect();
        Game.key(Game.FIRE);
        Game.waitState(5334);
        Game.waitTransition();
        // With a saved PLAYER_BOY record, FIRE loads the boy with no name box and no intro.
        assertFalse(Game.display().getCurrent() instanceof TextBox);
        Player2 boy = Game.player();
        assertEquals("Tom", boy.name);
        assertFalse(Game.flag(c, "introPlaying"));
        assertEquals(names("锤子", "锄头", "水壶", "金镜台", "蓝柜子"), bag(c));
        Game.saveAndExit();
    }

    @Test
    public void e_resetFarmYesDeletesAllButTheDiaryAndTheBoyIsNewAgain() throws Exception {
        MainCanvas c = Game.canvas();
        Object title = Game.get(c, "gameController");
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        // RIGHT moves the dialog choice from 1 to 0, and FIRE then runs the reset.
        Game.key(Game.RIGHT);
        assertEquals((byte) 0, Game.get(title, "dialogChoice"));
        Game.key(Game.FIRE);
        assertFalse(Game.flag(title, "showDialog"));
        // the stores are gone; loading the role screen's names opens PLAYER_BOY/GIRL again, empty
        String[] stores = RecordStore.listRecordStores();
        // records opens stores without creating them, so only listed names are counted; every
        // store must now be empty except the diary, which keeps its one note.
        for (int i = 0; i < stores.length; i++) {
            assertEquals(stores[i], stores[i].equals("QDogStoreNote") ? 1 : 0, records(stores[i]));
        }
        assertTrue(has(stores, "QDogStoreNote"));
        assertFalse(MainCanvas.hasBoyRecord);
        assertNull(((RoleSelectScreen) Game.get(c, "roleScreen")).nameF);
        // Moves the cursor from 1 back to 0 before toRoleSelect asserts frame 0.
        Game.key(Game.UP);
        toRoleSelect();
        Game.key(Game.FIRE);
        Game.enterName("Ann");
        Game.waitState(5334);
        assertEquals("Ann", Game.player().name);
        assertEquals(names("锤子", "锄头", "水壶", "金镜台", "蓝柜子"), bag(c));
        hearIntro(c, ((String[]) Game.get(c, "dialogTexts")).length);
        Game.saveAndExit();
    }

    @Test
    public void f_newGirlHearsHerLinesAndGetsHerKit() throws Exception {
        MainCanvas c = Game.canvas();
        toRoleSelect();
        // RIGHT selects the girl; her kit swaps the hammer for the fishing rod.
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        Game.enterName("Amy");
        Game.waitState(5334);
        Player2 girl = Game.player();
        assertEquals(1, girl.gender);
        assertEquals(names("锄头", "水壶", "鱼竿", "金镜台", "蓝柜子"), bag(c));
        String[] lines = (String[]) Game.get(c, "dialogTexts");
        assertTrue(lines[8].indexOf("鱼竿") >= 0 && lines[10].indexOf("鱼塘") >= 0);
        hearIntro(c, lines.length);
        Game.saveAndExit();
    }

    @Test
    public void g_aNewBoyAfterTheGirlHearsTheBoysLines() throws Exception {
        MainCanvas c = Game.canvas();
        // 重置农场, 是: the boy's record goes, so the next boy is new
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        Game.key(Game.UP);
        toRoleSelect();
        // LEFT returns the selection to the boy after the girl was chosen in f.
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        Game.enterName("Ben");
        Game.waitState(5334);
        assertEquals(0, Game.player().gender);
        String[] lines = (String[]) Game.get(c, "dialogTexts");
        assertTrue(lines[8].indexOf("锤子") >= 0 && lines[9].indexOf("锤子") >= 0);
        assertTrue(lines[10].indexOf("矿山") >= 0);
        hearIntro(c, lines.length);
        Game.saveAndExit();
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        // UP on frame 0 wraps to 3, which FIRE treats as exit.
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        // Gives the MIDlet time to stop before its running flag and static instance are checked.
        Thread.sleep(500);
        assertFalse(Game.flag(Game.canvas(), "running"));
        assertNull(Game.get(game.GameMIDlet.class, "instance"));
    }

    private static void toRoleSelect() throws Exception {
        Game.waitState(2312);
        assertEquals(0, Game.get(Game.get(Game.canvas(), "gameController"), "frame"));
        Game.key(Game.FIRE);
        // Role select is reached once state 343 is set and the screen transition has finished.
        Game.waitState(343);
        Game.waitTransition();
    }

    /** Pages through the pumpkin's lines with any key until he is gone; the bag and menu wait for him. */
    private static void hearIntro(MainCanvas c, int count) throws Exception {
        // Keys pressed before animationDone are not used; the wait keeps the presses below in step
        // with the lines.
        while (!Game.flag(c, "animationDone")) {
            Thread.sleep(20);
        }
        // SOFT_LEFT and STAR must leave the state at 5334.
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.STAR);
        assertEquals(5334, MenuConfig.magicNumber);
        // Rotating FIRE, DOWN and LEFT checks that any of these keys advances a line.
        int[] keys = {Game.FIRE, Game.DOWN, Game.LEFT};
        int pressed = 0;
        for (int i = 1; i <= count; i++) {
            // Presses until introLine reaches i % count, or gives up after 12 presses; for i ==
            // count the target is 0, so the last line wraps to 0 and the assertion below then
            // catches a line that never arrived.
            for (int k = 0; k < 12 && line(c) != i % count; k++) {
                Game.display().keyPressed(keys[pressed % 3]);
                // Each press and release are 60 ms apart so the game sees them as separate events.
                Thread.sleep(60);
                Game.display().keyReleased(keys[pressed++ % 3]);
                Thread.sleep(60);
            }
            assertEquals(i % count, line(c));
        }
        // More presses than lines were needed.
        assertTrue(pressed > count);
        assertFalse(Game.flag(c, "animationDone"));
        long end = System.currentTimeMillis() + 10000;
        // Waits at most 10 seconds for the intro to end, so a stuck intro fails the assertion
        // instead of hanging.
        while (Game.flag(c, "introPlaying") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(Game.flag(c, "introPlaying"));
    }

    private static int line(MainCanvas c) throws Exception {
        return Game.intOf(c, "introLine");
    }

    private static Vector bag(MainCanvas c) throws Exception {
        // Collects the bag's item names in order, so the comparison with names also checks the
        // order.
        Vector names = new Vector();
        Vector items = Game.bag().items;
        for (int i = 0; i < items.size(); i++) {
            names.addElement(((CarItem) items.elementAt(i)).name);
        }
        return names;
    }

    private static Vector names(String a, String b, String c, String d, String e) {
        Vector v = new Vector();
        v.addElement(a);
        v.addElement(b);
        v.addElement(c);
        v.addElement(d);
        v.addElement(e);
        return v;
    }

    private static int records(String store) throws Exception {
        // Passing false means a missing store throws rather than being created, and the store is
        // closed after counting.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        int n = rs.getNumRecords();
        rs.closeRecordStore();
        return n;
    }

    private static boolean has(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }
}
