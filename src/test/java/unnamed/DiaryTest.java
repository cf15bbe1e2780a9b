/*
 * Drives the desk diary through key presses and text-box commands on one shared game, so each test
 * starts where the one before it stopped, in name order. Test a opens an empty diary, b writes two
 * entries and reads the second, c refuses an empty entry, d deletes the first, and e checks that
 * the store outlives a restart and a farm reset. openEditor, write and command fire each command
 * by passing it to the display, then wait so the screen can switch before the asserts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The diary at the desk of room 1: read, write, delete; kept in QDogStoreNote. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiaryTest {

    /**
     * 78 characters (12 + 22 + 44), long enough to scroll the diary view yet under the editor's
     * 200-character limit that openEditor checks.
     */
    private static final String LONG = "今天在庄园里种了很多花。".concat("今天在庄园里种了很多花，浇了水，又去钓了鱼。")
            .concat("今天在庄园里种了很多花，浇了水，又去钓了鱼。今天在庄园里种了很多花，浇了水，又去钓了鱼。");

    @Test
    public void a_theDeskOpensTheDiaryWhichShowsNoEntriesWhenEmpty() throws Exception {
        Game.start();
        RoseDiarySteps.play("Tom");
        MainCanvas c = Game.canvas();
        // Depends on no diary entry being stored when the game starts.
        assertEquals(0, MainCanvas.dialog.titles.size());
        RoseDiarySteps.openDiary();
        assertTrue(MainCanvas.diaryText.indexOf("日期:没有日记") >= 0);
        // Searching from the 作者: label checks that 没有日记 also fills the author field, not only the
        // date.
        assertTrue(MainCanvas.diaryText.indexOf("没有日记", MainCanvas.diaryText.indexOf("作者:")) > 0);
        // 阅读 with no entry opens nothing
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertSame(c, Game.display().getCurrent());
        // the right soft key closes the menu, then the diary
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, MainCanvas.diaryLevel);
        Game.key(Game.SOFT_RIGHT);
        assertFalse(Game.flag(c, "diaryOpen"));
        // The player still faces the desk, so FIRE opens the diary again for the next test.
        Game.key(Game.FIRE);
        assertTrue(Game.flag(c, "diaryOpen"));
    }

    @Test
    public void b_twoEntriesAreWrittenSteppedScrolledAndTheSecondIsRead() throws Exception {
        MainCanvas c = Game.canvas();
        write("first entry");
        assertEquals(1, MainCanvas.dialog.titles.size());
        // titles holds today's date and dates holds the author's name, as these asserts check.
        assertEquals(today(), MainCanvas.dialog.titles.elementAt(0));
        assertEquals("Tom", MainCanvas.dialog.dates.elementAt(0));
        assertTrue(MainCanvas.noteWritten);
        Thread.sleep(200);
        assertTrue(MainCanvas.diaryText.indexOf("first entry") >= 0);
        write(LONG);
        assertEquals(2, MainCanvas.dialog.titles.size());

        // RIGHT steps to the second entry; two DOWNs scroll to 2, and UP brings it back to 1.
        Game.key(Game.RIGHT);
        assertTrue(MainCanvas.diaryText.indexOf(LONG) >= 0);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        assertEquals(2, Game.get(c, "diaryScroll"));
        Game.key(Game.UP);
        assertEquals(1, Game.get(c, "diaryScroll"));
        Game.key(Game.RIGHT);
        Game.key(Game.LEFT);
        assertTrue(MainCanvas.diaryText.indexOf("first entry") >= 0);
        // Ends on the second entry, so 阅读 opens the long text.
        Game.key(Game.RIGHT);

        Game.key(Game.SOFT_LEFT);
        Game.key(Game.FIRE);
        TextBox box = (TextBox) Game.display().getCurrent();
        assertEquals(LONG, box.getString());
        // The viewer's back command returns to the canvas with the diary still open.
        command(box, "backCommand", DiaryViewer.class);
        assertSame(c, Game.display().getCurrent());
        assertTrue(Game.flag(c, "diaryOpen"));
    }

    @Test
    public void c_anEmptyEntryIsNotAdded() throws Exception {
        MainCanvas c = Game.canvas();
        TextBox box = openEditor();
        // OK on an empty box leaves the editor showing and adds nothing, so the count stays 2.
        command(box, "okCommand", DiaryEditorScreen.class);
        assertSame(box, Game.display().getCurrent());
        command(box, "backCommand", DiaryEditorScreen.class);
        assertSame(c, Game.display().getCurrent());
        assertEquals(2, MainCanvas.dialog.titles.size());
    }

    @Test
    public void d_deleteRemovesTheEntryShown() throws Exception {
        // LEFT steps back to the first entry; FIRE opens the menu, two DOWNs reach the third item,
        // and FIRE deletes.
        Game.key(Game.LEFT);
        assertTrue(MainCanvas.diaryText.indexOf("first entry") >= 0);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(1, MainCanvas.dialog.titles.size());
        // Only the long entry is left, and the view moves to it.
        assertEquals(LONG, MainCanvas.dialog.bodies.elementAt(0));
        assertTrue(MainCanvas.diaryText.indexOf(LONG) >= 0);
        // 返回 closes the menu
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(0, MainCanvas.diaryLevel);
        Game.key(Game.SOFT_RIGHT);
    }

    @Test
    public void e_entriesSurviveARestartAndAFarmReset() throws Exception {
        MainCanvas c = Game.canvas();
        Game.saveAndExit();
        // a restart builds the diary from the store as the game's first use of MainCanvas does
        NoteStore restarted = new NoteStore();
        assertEquals(MainCanvas.dialog.titles, restarted.titles);
        assertEquals(MainCanvas.dialog.dates, restarted.dates);
        assertEquals(MainCanvas.dialog.bodies, restarted.bodies);

        Object title = Game.get(c, "gameController");
        // On the title screen these keys confirm the farm reset; afterwards no dialog stays open
        // and the boy record is gone.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.RIGHT);
        Game.key(Game.FIRE);
        assertFalse(Game.flag(title, "showDialog"));
        assertFalse(MainCanvas.hasBoyRecord);
        Game.key(Game.UP);
        // Rebuilding the diary after the reset still gives the same bodies, so a reset does not
        // clear the diary.
        MainCanvas.dialog = new NoteStore();
        assertEquals(restarted.bodies, MainCanvas.dialog.bodies);
        // the boy is new again and is asked for a name
        RoseDiarySteps.play("Ann");
        assertEquals("Ann", Game.player().name);
        RoseDiarySteps.openDiary();
        assertTrue(MainCanvas.diaryText.indexOf(LONG) >= 0);
    }

    private static String today() {
        Calendar cal = Calendar.getInstance();
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        // MONTH counts from zero, hence the +1; month 3 and day 5 give "-03-05" after padding.
        return cal.get(Calendar.YEAR) + "-" + (m < 10 ? "0" : "") + m + "-" + (d < 10 ? "0" : "") + d;
    }

    /** Diary menu -> 写日记; the editor box it opens. */
    private static TextBox openEditor() throws Exception {
        Game.key(Game.FIRE);
        assertEquals(1, MainCanvas.diaryLevel);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Displayable d = Game.display().getCurrent();
        assertTrue(d instanceof TextBox);
        assertEquals("日记内容", ((TextBox) d).getTitle());
        assertEquals(200, ((TextBox) d).getMaxSize());
        return (TextBox) d;
    }

    private static void write(String text) throws Exception {
        TextBox box = openEditor();
        box.setString(text);
        command(box, "okCommand", DiaryEditorScreen.class);
        assertSame(Game.canvas(), Game.display().getCurrent());
    }

    /**
     * Looks up the owner's static Command field by name and fires it on the box, as a soft-key
     * press would.
     */
    private static void command(TextBox box, String name, Class owner) throws Exception {
        Game.display().commandAction((Command) Game.get(owner, name), box);
        Thread.sleep(200);
    }
}
