package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import game.GameMIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sleep and the new day, fainting, the in-game menu with status, sound and hints, and save & exit
 * followed by continue. The methods run in name order on one boy's game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DayAndMenuTest {

    /** A farm scene object that counts how often it is drawn. */
    static class Probe extends Sprite {
        int draws;

        Probe(int x, int y) {
            posX = x;
            posY = y;
            width = 4;
            height = 4;
            depth = y + 4;
        }

        public void draw(Graphics g, int camX, int camY) {
            draws++;
        }
    }

    static GameCalendar calendar() throws Exception {
        return (GameCalendar) Game.get(Game.canvas(), "calendar");
    }

    /** Waits until the screen wipe has finished, so a key is not swallowed by it. */
    static void idle() throws Exception {
        ScreenTransition t = (ScreenTransition) Game.get(Game.canvas(), "dialog2");
        long end = System.currentTimeMillis() + 10000;
        while (t.active && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("transition still running", t.active);
        Thread.sleep(100);
    }

    /** Title -> role select (boy) -> the game; for a new player also types the name. */
    static void startBoy(String name) throws Exception {
        Game.waitState(2312);
        idle();
        Game.key(Game.FIRE);
        Game.waitState(343);
        idle();
        Game.key(Game.FIRE);
        if (name != null) {
            Game.enterName(name);
        }
        Game.waitState(5334);
        idle();
    }

    /** In room 1 of the house: walks left of the bed, faces it and presses FIRE. */
    static void fireAtBed() throws Exception {
        Player2 p = Game.player();
        for (int i = 0; i < 60 && p.centerX < 97; i++) {
            Game.hold(Game.RIGHT, 40);
        }
        for (int i = 0; i < 60 && p.centerX > 104; i++) {
            Game.hold(Game.LEFT, 40);
        }
        for (int i = 0; i < 60 && p.labelY > 50; i++) {
            Game.hold(Game.UP, 40);
        }
        Game.hold(Game.RIGHT, 40);
        assertEquals(3, p.facing);
        Game.key(Game.FIRE);
        assertTrue("bed menu open", Game.house().showShopMenu);
    }

    static void sleep() throws Exception {
        FurnitureScene h = Game.house();
        if (h.pendingRedraw) {
            Game.key(Game.FIRE);
        }
        if (!h.showShopMenu) {
            fireAtBed();
        }
        assertEquals(0, h.shopMenuIndex);
        Game.key(Game.FIRE);
        assertFalse(h.showShopMenu);
        idle();
    }

    static int[] pixels(Image img) {
        int[] rgb = new int[240 * 20];
        img.getRGB(rgb, 0, 240, 0, 0, 240, 20);
        return rgb;
    }

    static Graphics blackStrip(Image img) {
        Graphics g = img.getGraphics();
        g.setFont(ScreenConfig.font);
        g.setColor(0);
        g.fillRect(0, 0, 240, 20);
        return g;
    }

    static int[] statusBar() throws Exception {
        Image img = Image.createImage(240, 20);
        Method draw = MainCanvas.class.getDeclaredMethod("drawStatusBar", new Class[] {Graphics.class});
        draw.setAccessible(true);
        draw.invoke(Game.canvas(), new Object[] {blackStrip(img)});
        return pixels(img);
    }

    static int[] expectedStatusBar(String date, int coins) {
        Image img = Image.createImage(240, 20);
        Graphics g = blackStrip(img);
        g.setColor(0xFFFFFF);
        g.drawString(date, 3, 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(String.valueOf(coins), 237, 3, Graphics.TOP | Graphics.RIGHT);
        return pixels(img);
    }

    static void openMenuAt(int index) throws Exception {
        Game.key(Game.SOFT_LEFT);
        assertEquals(5446, MenuConfig.magicNumber);
        // a FIRE choice keeps the index, a soft-key choice resets it
        for (int i = 0; i < 5 && Game.intOf(Game.canvas(), "gameMenuIndex") != index; i++) {
            Game.key(Game.DOWN);
        }
        assertEquals(index, Game.intOf(Game.canvas(), "gameMenuIndex"));
    }

    @Test
    public void a_introBlocksMenuThenSleepStartsTheNextDay() throws Exception {
        Game.start();
        startBoy("Sam");
        // the pumpkin intro runs: the left soft key does not open the menu
        assertTrue(Game.flag(Game.canvas(), "introPlaying"));
        Game.key(Game.SOFT_LEFT);
        assertEquals(5334, MenuConfig.magicNumber);
        // the intro's own keys are another job; jump to its last line and end it with keys
        for (int i = 0; i < 100 && !Game.flag(Game.canvas(), "animationDone"); i++) {
            Thread.sleep(100);
        }
        Game.set(Game.canvas(), "introLine",
                Integer.valueOf(((String[]) Game.get(Game.canvas(), "dialogTexts")).length - 1));
        for (int i = 0; i < 200 && Game.flag(Game.canvas(), "introPlaying"); i++) {
            if (Game.flag(Game.canvas(), "animationDone")) {
                Game.key(Game.FIRE);
            } else {
                Thread.sleep(100);
            }
        }
        assertFalse(Game.flag(Game.canvas(), "introPlaying"));
        assertEquals(2, MenuConfig.version);

        Player2 p = Game.player();
        GameCalendar cal = calendar();
        assertEquals("1-1-1", cal.year + "-" + cal.month + "-" + cal.day);
        p.life = 7;
        Shop shop = (Shop) Game.get(Game.canvas(), "menu");
        Vector stock = shop.itemNames;
        Crop.witheredCount = 2;
        NoteStore notes = (NoteStore) Game.get(Game.canvas(), "dialog");
        int noteCount = notes.titles.size();

        fireAtBed();
        // -7 closes the bed menu, 什么也不做 (third entry) closes it too: no new day
        Game.key(Game.SOFT_RIGHT);
        assertFalse(Game.house().showShopMenu);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        assertEquals(2, Game.house().shopMenuIndex);
        Game.key(Game.FIRE);
        assertFalse(Game.house().showShopMenu);
        assertEquals(1, cal.day);
        assertEquals(7, p.life);

        // 上床睡觉
        Game.key(Game.FIRE);
        sleep();
        assertEquals("1-1-2", cal.year + "-" + cal.month + "-" + cal.day);
        assertEquals(p.maxLife, p.life);
        assertNotSame("shop restocked", stock, shop.itemNames);
        assertTrue(shop.itemNames.size() >= 24);
        assertEquals("withered crops reported", noteCount + 1, notes.titles.size());
        assertEquals(0, Crop.witheredCount);
        // the status bar shows the date top left and the coins top right
        assertArrayEquals(expectedStatusBar("1年1月2日", p.coins), statusBar());
        assertFalse(Arrays.equals(expectedStatusBar("1年1月1日", p.coins), statusBar()));
        // the next FIRE only clears the bed view
        assertTrue(Game.house().pendingRedraw);
        Game.key(Game.FIRE);
        assertFalse(Game.house().pendingRedraw);
        assertFalse(Game.house().showShopMenu);

        // month and season roll over; the year too after month 12
        cal.day = 30;
        cal.month = 3;
        sleep();
        assertEquals("1-4-1", cal.year + "-" + cal.month + "-" + cal.day);
        assertEquals(1, GameCalendar.season);
        cal.day = 30;
        cal.month = 12;
        sleep();
        assertEquals("2-1-1", cal.year + "-" + cal.month + "-" + cal.day);
        assertEquals(0, GameCalendar.season);
        Game.key(Game.FIRE);
    }

    @Test
    public void b_menuShowsStatusTogglesSoundAndHints() throws Exception {
        assertEquals(5334, MenuConfig.magicNumber);
        StatusPanel status = (StatusPanel) Game.get(Game.canvas(), "archive");
        openMenuAt(0);
        Game.key(Game.FIRE);
        assertTrue(status.active);
        assertEquals(5446, MenuConfig.magicNumber);
        Game.key(Game.FIRE);
        assertFalse(status.active);
        assertEquals(5334, MenuConfig.magicNumber);
        // 返回游戏 and the right soft key leave the menu
        openMenuAt(4);
        assertEquals("返回游戏", Game.canvas().menuItems[4]);
        Game.key(Game.FIRE);
        assertEquals(5334, MenuConfig.magicNumber);
        Game.key(Game.SOFT_LEFT);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(5334, MenuConfig.magicNumber);

        // 打开声音 creates and starts the looping music; 关闭声音 stops it
        openMenuAt(1);
        assertEquals("打开声音", Game.canvas().menuItems[1]);
        // opening the MIDI player can take a while; the state changes after it
        Game.key(Game.FIRE);
        Game.waitState(5334);
        assertTrue(Game.canvas().soundEnabled);
        Player music = Game.canvas().musicPlayer;
        assertNotNull(music);
        assertEquals(Player.STARTED, music.getState());
        openMenuAt(1);
        assertEquals("关闭声音", Game.canvas().menuItems[1]);
        Game.key(Game.FIRE);
        Game.waitState(5334);
        assertFalse(Game.canvas().soundEnabled);
        assertEquals(Player.CLOSED, music.getState());

        // another screen hides the canvas: the music stops with the flag
        openMenuAt(1);
        Game.key(Game.FIRE);
        Game.waitState(5334);
        music = Game.canvas().musicPlayer;
        assertEquals(Player.STARTED, music.getState());
        GameMIDlet.showScreen(new TextBox("t", "", 5, 0));
        Thread.sleep(300);
        GameMIDlet.showScreen(Game.canvas());
        Thread.sleep(300);
        assertFalse(Game.canvas().soundEnabled);
        assertEquals(Player.CLOSED, music.getState());
        openMenuAt(1);
        assertEquals("打开声音", Game.canvas().menuItems[1]);
        Game.key(Game.SOFT_RIGHT);

        // 打开提示 / 关闭提示
        openMenuAt(2);
        Game.key(Game.FIRE);
        assertTrue(Game.flag(MainCanvas.class, "hintsEnabled"));
        openMenuAt(2);
        assertEquals("关闭提示", Game.canvas().menuItems[2]);
        Game.key(Game.FIRE);
        assertFalse(Game.flag(MainCanvas.class, "hintsEnabled"));
    }

    @Test
    public void c_faintingWakesInTheHouseWithLifeOne() throws Exception {
        Player2 p = Game.player();
        FurnitureScene h = Game.house();
        for (int i = 0; i < 60 && p.labelY < h.screenHeight - 20; i++) {
            Game.hold(Game.DOWN, 40);
        }
        for (int i = 0; i < 60 && p.posX < 120; i++) {
            Game.hold(Game.RIGHT, 40);
        }
        for (int i = 0; i < 60 && MenuConfig.version == 2; i++) {
            Game.hold(Game.DOWN, 40);
        }
        idle();
        assertEquals(1, MenuConfig.version);

        // after the bag (128x128 view) closes, the first farm frame buckets the lower part of the
        // 240x320 view too
        TileMap map = (TileMap) Game.get(Game.canvas(), "tileMap");
        Probe high = new Probe(map.cameraX + 100, map.cameraY + 20);
        Probe low = new Probe(map.cameraX + 100, map.cameraY + 250);
        Sprite tail = (Sprite) Game.get(Game.canvas(), "sceneHead");
        while (tail.next != null) {
            tail = tail.next;
        }
        tail.next = high;
        high.next = low;
        Game.key(Game.STAR);
        Game.waitState(3535);
        idle();
        int highDraws = high.draws;
        int lowDraws = low.draws;
        Game.key(Game.STAR);
        Game.waitState(5334);
        idle();
        assertTrue(high.draws > highDraws);
        assertEquals(high.draws - highDraws, low.draws - lowDraws);
        tail.next = null;

        // out of strength: FIRE makes the player faint, and he wakes in the house with life 1
        p.life = 0;
        Game.key(Game.FIRE);
        assertEquals(8, p.stageState);
        long end = System.currentTimeMillis() + 10000;
        while ((MenuConfig.version != 2 || p.stageState != 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        idle();
        assertEquals(5334, MenuConfig.magicNumber);
        assertEquals(2, MenuConfig.version);
        assertEquals(0, p.stageState);
        assertEquals(1, p.life);
        assertEquals(64, p.posX);
    }

    static String bag() throws Exception {
        Vector items = Game.bag().items;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            CarItem it = (CarItem) items.elementAt(i);
            sb.append(it.name).append('/').append(it.kind).append('/').append(it.count).append('/')
                    .append(it.grade).append(';');
        }
        return sb.toString();
    }

    static String date() throws Exception {
        GameCalendar cal = calendar();
        return cal.year + "-" + cal.month + "-" + cal.day;
    }

    @Test
    public void d_saveAndExitThenTheSameSexContinues() throws Exception {
        assertEquals(2, MenuConfig.version);
        ParcelScreen parcel = Game.bag();
        assertTrue(parcel.addFish());
        Game.player().coins = 12345;
        String bag = bag();
        assertTrue(bag, bag.indexOf("鱼/33/") >= 0);
        assertEquals("2-1-1", date());

        // the bed's 退出并存盘 saves and goes to the title
        fireAtBed();
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitState(2312);
        idle();
        assertEquals(2312, MenuConfig.magicNumber);

        startBoy(null);
        assertFalse("no intro on continue", Game.flag(Game.canvas(), "introPlaying"));
        assertEquals(2, MenuConfig.version);
        assertEquals(12345, Game.player().coins);
        assertEquals(bag, bag());
        assertEquals("2-1-1", date());
        assertEquals("Sam", Game.player().name);

        // the menu's 存盘退出 after another day
        Game.player().coins = 777;
        sleep();
        Game.key(Game.FIRE);
        assertEquals("2-1-2", date());
        openMenuAt(3);
        Game.key(Game.FIRE);
        Game.waitState(2312);
        startBoy(null);
        assertEquals(777, Game.player().coins);
        assertEquals(bag, bag());
        assertEquals("2-1-2", date());
    }
}
