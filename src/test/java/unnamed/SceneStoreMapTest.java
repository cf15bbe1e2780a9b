/*
 * Checks three parts of one shared boy's game set on the farm. First, every kind of sprite in the
 * scene list must be in a depth bucket and be drawn by its own draw method. Second, the parcel and
 * plant stores must load back exactly what was saved. Third, the farm map must stop or let the
 * player through at known cells. The tests run in name order, and each first calls farm(), which
 * builds the game only once and keeps it in c and p. The first test swaps Recorder in as the
 * frame's Graphics to watch drawing from the frame loop's side.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 3: the scene list draws each kind through its own draw, the parcel and plant stores give back
 * what they saved, and the farm map blocks and opens the cells the walk and zone code read.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SceneStoreMapTest {
    /**
     * Shared by all tests; farm() sees a null value as the sign that setup has not run yet.
     */
    private static MainCanvas c;
    private static Player2 p;

    /** A new boy's game, the intro clicked through, walked out of the house onto the farm. */
    private static void farm() throws Exception {
        if (c != null) {
            return;
        }
        Game.start();
        c = Game.canvas();
        Game.key(Game.FIRE);
        // Each waitState and settle lets a screen finish before the next key, so each FIRE press
        // reaches the screen meant.
        Game.waitState(343);
        Game.settle();
        Game.key(Game.FIRE);
        Game.enterName("Tom");
        Game.waitState(5334);
        Game.settle();
        // Presses FIRE only once the intro's animation is done and otherwise waits. The loop runs
        // at most 80 rounds, 16 s if every round sleeps.
        for (int i = 0; i < 80 && Game.flag(c, "introPlaying"); i++) {
            if (Game.flag(c, "animationDone")) {
                Game.key(Game.FIRE);
            } else {
                Thread.sleep(200);
            }
        }
        p = Game.player();
        // Holds DOWN until MenuConfig.version is 1, the value these tests read as the farm, trying
        // at most 12 times before the assertion.
        for (int i = 0; i < 12 && MenuConfig.version != 1; i++) {
            Game.hold(Game.DOWN, 400);
        }
        Game.settle();
        assertEquals(1, MenuConfig.version);
    }

    /**
     * Moves the player by setting the position directly. updateFrame refreshes what is derived
     * from it, and the sleep lets a frame pass before the caller goes on.
     */
    private static void at(int x, int y) throws Exception {
        p.posX = x;
        p.posY = y;
        p.updateFrame();
        Thread.sleep(100);
    }

    /**
     * The settle after the hold lets any scene change through a door finish before the caller
     * reads the version or the position.
     */
    private static void walk(int key, int ms) throws Exception {
        Game.hold(key, ms);
        Game.settle();
    }

    @Test
    public void a_sceneListDrawsEachKindThroughItsOwnDraw() throws Exception {
        farm();
        // Keeps the first sprite of each class, in list order, as the one sprite to test for that
        // kind.
        Map<Class<?>, Sprite> firstOfKind = new LinkedHashMap<Class<?>, Sprite>();
        for (Sprite s = (Sprite) Game.get(c, "sceneHead"); s != null; s = s.next) {
            if (!firstOfKind.containsKey(s.getClass())) {
                firstOfKind.put(s.getClass(), s);
            }
        }
        Set<Class<?>> kinds = new HashSet<Class<?>>(Arrays.<Class<?>>asList(FurnitureScene.class,
                Shop.class, Structure.class, HudBanner.class, MenuPanel.class));
        // A PlayerSprite is expected only when the canvas has a cursor set.
        if (Game.get(c, "cursor") != null) {
            kinds.add(PlayerSprite.class);
        }
        assertEquals(kinds, firstOfKind.keySet());
        // The player is not in the scene list, so it is added after the key-set check and
        // drawn-tested as well.
        firstOfKind.put(Player2.class, p);

        // The finally block puts the original Graphics back even if an assertion fails.
        Recorder rec = new Recorder(MainCanvas.bufferGraphics);
        MainCanvas.bufferGraphics = rec;
        try {
            for (Map.Entry<Class<?>, Sprite> e : firstOfKind.entrySet()) {
                Sprite s = e.getValue();
                if (s != p) {
                    // Moves the player onto the sprite so the sprite is in view while frames are
                    // drawn; when the player itself is tested, it stays where it is.
                    at(s.posX, s.posY);
                }
                // Resetting before the wait means only the four frames drawn with the player at
                // the new place count.
                rec.frames = 0;
                rec.drawnBy.clear();
                while (rec.frames < 4) {
                    Thread.sleep(20);
                }
                String kind = e.getKey().getSimpleName();
                // bucketed is the snapshot taken by the latest counted frame and is checked by
                // identity.
                assertTrue(kind + " in view is in a depth bucket", rec.bucketed.containsKey(s));
                assertTrue(kind + " drawn by its own draw", rec.drawnBy.contains(e.getKey().getName()));
            }
        } finally {
            MainCanvas.bufferGraphics = rec.g;
            // 800, 604 is where leaving the house puts the player, so later tests start from
            // there.
            at(800, 604);
        }
    }

    @Test
    public void b_parcelItemsComeBackWholePerGender() throws Exception {
        farm();
        // Every stored field is set to a value other than zero, so any field lost or mixed up by
        // the store shows in the comparison.
        CarItem full = item(9, "金锄头", 1, 1, 3, 5000, 7, 2, 4);
        ParcelScreen boyBag = new ParcelScreen();
        // The boy's saved bag holds the player's own entries plus the full item; the game's own
        // bag is not changed.
        java.util.Vector own = Game.bag().items;
        for (int i = 0; i < own.size(); i++) {
            boyBag.items.addElement(own.elementAt(i));
        }
        boyBag.items.addElement(full);
        ParcelScreen girlBag = new ParcelScreen();
        girlBag.items.addElement(item(0, "红玫瑰", 70, 10, 9, 100, 0, 0, 0));
        // A second player of gender 1 makes the girl's store be written and read alongside the
        // boy's.
        Player2 girl = new Player2((byte) 1);
        assertEquals(0, p.gender);
        // the game loads the store of the player's gender at setup, before any save
        new ParcelScreen().loadRecords(girl);
        boyBag.saveRecords(p);
        girlBag.saveRecords(girl);
        assertTrue(boyBag.items.size() > 1);
        // Pass 0 checks the boy's store against boyBag and pass 1 the girl's against girlBag.
        // Entries must come back in the same order with all nine fields equal.
        for (int g = 0; g < 2; g++) {
            ParcelScreen saved = g == 0 ? boyBag : girlBag;
            ParcelScreen back = new ParcelScreen();
            back.loadRecords(g == 0 ? p : girl);
            assertEquals(saved.items.size(), back.items.size());
            for (int i = 0; i < saved.items.size(); i++) {
                assertEquals(fields((CarItem) saved.items.elementAt(i)), fields((CarItem) back.items.elementAt(i)));
            }
        }
    }

    @Test
    public void c_cropFieldComesBackTheSame() throws Exception {
        farm();
        // Keeps the canvas's own plant store and crop count so both can be put back after spawning
        // into a fresh store.
        PlantStore own = (PlantStore) Game.get(c, "carList");
        Object count = Game.get(c, "cropCount");
        PlantStore field = new PlantStore();
        // spawnItem is private to MainCanvas, so it is called through reflection on this canvas.
        Method spawn = MainCanvas.class.getDeclaredMethod("spawnItem", int.class, int.class, int.class);
        spawn.setAccessible(true);
        // While carList points at the fresh store, the three spawned crops go into it and not into
        // the game's own list.
        Game.set(c, "carList", field);
        try {
            spawn.invoke(c, 11, 31 * 16, 43 * 16);
            spawn.invoke(c, 17, 32 * 16, 43 * 16);
            spawn.invoke(c, 21, 33 * 16, 44 * 16);
        } finally {
            Game.set(c, "carList", own);
            Game.set(c, "cropCount", count);
        }
        Crop ripe = field.head, weed = ripe.nextCrop, growing = weed.nextCrop;
        // ripe: stage 3, daysLeft keeps falling below zero; weed: withered; growing: mid-animation
        ripe.stage = 3; ripe.daysLeft = -2; ripe.phase = 2; ripe.visible = false; ripe.accumulator = 5;
        weed.cropType = 20; weed.dryDays = 2;
        growing.stage = 1; growing.phase = 1; growing.frameCount = 9; growing.dryDays = 1;

        // the first save adds record 1, the second overwrites it
        field.savePlants(3);
        assertEquals(cropList(field.head), cropList(loaded(3)));
        // Cutting the link after the second crop leaves two crops, so the second save must write a
        // shorter list over the first.
        growing.prevCrop.nextCrop = null;
        field.savePlants(2);
        assertEquals(cropList(field.head), cropList(loaded(2)));
    }

    /**
     * Loads into a new PlantStore and checks the count it reports. It also checks that each crop's
     * prevCrop points back at the crop before it, then returns the head for comparison.
     */
    private static Crop loaded(int count) {
        PlantStore back = new PlantStore();
        assertEquals(count, back.loadPlants());
        for (Crop k = back.head; k.nextCrop != null; k = k.nextCrop) {
            assertSame(k, k.nextCrop.prevCrop);
        }
        return back.head;
    }

    @Test
    public void d_farmMapBlocksWallsAndPondAndOpensTheExits() throws Exception {
        farm();
        // the cell where leaving the house puts the player is free
        at(800, 604);
        // posX is noted so the walk left can be seen to have moved the player.
        int x = p.posX;
        walk(Game.LEFT, 300);
        assertTrue(p.posX < x);
        // the house wall beside the door blocks; the door (3) leads into the house
        at(750, 604);
        // At x 750 the player is in column 47. Walking up stops at row 39 and the version stays 1,
        // so the wall holds.
        assertEquals(47, p.centerX / 16);
        walk(Game.UP, 500);
        assertEquals(39, p.labelY / 16);
        assertEquals(1, MenuConfig.version);
        // From 800, 604 the same walk up goes through the door, and the version becomes 2.
        at(800, 604);
        walk(Game.UP, 500);
        assertEquals(2, MenuConfig.version);
        // inside, the door is a step to the right of where the player is put
        Game.hold(Game.RIGHT, 100);
        // Walking down from inside leads back to the farm at row 39.
        walk(Game.DOWN, 800);
        assertEquals(1, MenuConfig.version);
        assertEquals(39, p.labelY / 16);
        // the pond blocks from below
        at(790, 247);
        // Starting in row 17, the walk up stops one row further, in row 16.
        assertEquals(17, p.labelY / 16);
        walk(Game.UP, 800);
        assertEquals(16, p.labelY / 16);
        // the shop door (2), from where leaving the shop puts the player, and back out
        at(112, 780);
        walk(Game.UP, 800);
        assertEquals(3, MenuConfig.version);
        // Walking right inside the shop leads out to the farm at row 50.
        walk(Game.RIGHT, 1500);
        assertEquals(1, MenuConfig.version);
        assertEquals(50, p.labelY / 16);
        // the mine entrance (4), from where leaving the mine puts the player
        at(24, 204);
        walk(Game.UP, 800);
        assertEquals(4, MenuConfig.version);
    }

    private static CarItem item(int id, String name, int kind, int category, int count, int price, int bonus,
            int status, int grade) {
        // Sets the fields newItem does not take: id, price, bonus, status and grade.
        CarItem it = Game.newItem(name, kind, category, count);
        it.id = id;
        it.price = price;
        it.bonus = bonus;
        it.status = status;
        it.grade = grade;
        return it;
    }

    /**
     * All nine stored fields in one string, so a mismatch shows which field differs.
     */
    private static String fields(CarItem it) {
        return it.id + " " + it.name + " " + it.kind + " " + it.category + " " + it.count + " " + it.price + " "
                + it.bonus + " " + it.status + " " + it.grade;
    }

    /**
     * One string per crop, from head along nextCrop, holding every field the store is expected to
     * save.
     */
    private static List<String> cropList(Crop head) {
        List<String> l = new ArrayList<String>();
        for (Crop k = head; k != null; k = k.nextCrop) {
            l.add(k.name + " " + k.kind + " " + k.category + " " + k.cropType + " " + k.stage + " " + k.posX + ","
                    + k.posY + " " + k.accumulator + " " + k.daysLeft + " " + k.dryDays + " " + k.visible + " "
                    + k.phase + " " + k.frameCount);
        }
        return l;
    }

    /**
     * Passes every call to the frame's Graphics. Notes which scene class's own draw, called from the map
     * scene, made each drawing call, and what the depth buckets hold when the map scene starts drawing.
     */
    private static final class Recorder extends Graphics {
        /**
         * The real Graphics that every call is passed on to.
         */
        final Graphics g;
        /**
         * Set to zero by the test thread and raised on the frame thread, hence volatile.
         */
        volatile int frames;
        /**
         * Replaced whole by each frame and never changed in place, so the test thread reads either
         * the old or the new complete map.
         */
        volatile Map<Sprite, Boolean> bucketed = new IdentityHashMap<Sprite, Boolean>();
        /**
         * Synchronized because the frame thread adds to it while the test thread clears and reads
         * it.
         */
        final Set<String> drawnBy = Collections.synchronizedSet(new HashSet<String>());

        Recorder(Graphics g) {
            this.g = g;
        }

        /**
         * Index 0 is drawn itself and index 1 the Graphics method that called it, so the search
         * starts at 2. The first frame named draw whose caller is drawMapScene gives the class to
         * record; a call not made under such a draw records nothing.
         */
        private void drawn() {
            StackTraceElement[] st = new Throwable().getStackTrace();
            for (int i = 2; i + 1 < st.length; i++) {
                if (st[i].getMethodName().equals("draw") && st[i + 1].getMethodName().equals("drawMapScene")) {
                    drawnBy.add(st[i].getClassName());
                    return;
                }
            }
        }

        public void setClip(int x, int y, int w, int h) {
            // Index 1 is the caller of setClip; only a setClip made directly by drawMapScene
            // counts as the start of a map-scene frame.
            if (new Throwable().getStackTrace()[1].getMethodName().equals("drawMapScene")) {
                try {
                    Map<Sprite, Boolean> m = new IdentityHashMap<Sprite, Boolean>();
                    // Reads each actorSlots bucket, a chain along nextInBucket, into an identity
                    // map so sprites are matched by reference.
                    Sprite[] slots = (Sprite[]) Game.get(c, "actorSlots");
                    for (int i = 0; i < slots.length; i++) {
                        for (Sprite s = slots[i]; s != null; s = s.nextInBucket) {
                            m.put(s, Boolean.TRUE);
                        }
                    }
                    bucketed = m;
                } catch (Exception e) {
                    // setClip cannot throw checked exceptions, so a reflection failure is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
                frames++;
            }
            g.setClip(x, y, w, h);
        }

        public void drawImage(Image img, int x, int y, int a) { drawn(); g.drawImage(img, x, y, a); }
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {
            drawn();
            g.drawRegion(img, sx, sy, w, h, t, x, y, a);
        }
        public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean a) {
            drawn();
            g.drawRGB(d, o, s, x, y, w, h, a);
        }
        public void fillRect(int x, int y, int w, int h) { drawn(); g.fillRect(x, y, w, h); }
        public void drawRect(int x, int y, int w, int h) { drawn(); g.drawRect(x, y, w, h); }
        public void drawLine(int a, int b, int x, int y) { drawn(); g.drawLine(a, b, x, y); }
        public void drawString(String s, int x, int y, int a) { drawn(); g.drawString(s, x, y, a); }
        public void drawSubstring(String s, int o, int l, int x, int y, int a) { drawn(); g.drawSubstring(s, o, l, x, y, a); }
        public void drawChar(char ch, int x, int y, int a) { drawn(); g.drawChar(ch, x, y, a); }
        public void drawChars(char[] d, int o, int l, int x, int y, int a) { drawn(); g.drawChars(d, o, l, x, y, a); }
        public void drawArc(int x, int y, int w, int h, int s, int a) { drawn(); g.drawArc(x, y, w, h, s, a); }
        public void fillArc(int x, int y, int w, int h, int s, int a) { drawn(); g.fillArc(x, y, w, h, s, a); }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { drawn(); g.drawRoundRect(x, y, w, h, aw, ah); }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { drawn(); g.fillRoundRect(x, y, w, h, aw, ah); }
        public void fillTriangle(int a, int b, int x, int y, int u, int v) { drawn(); g.fillTriangle(a, b, x, y, u, v); }
        /**
         * Calls that draw nothing are passed on without recording.
         */
        public void copyArea(int x, int y, int w, int h, int dx, int dy, int a) { g.copyArea(x, y, w, h, dx, dy, a); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public void translate(int x, int y) { g.translate(x, y); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public void setGrayScale(int v) { g.setGrayScale(v); }
        public void setFont(Font f) { g.setFont(f); }
        public void setStrokeStyle(int s) { g.setStrokeStyle(s); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
        public int getColor() { return g.getColor(); }
        public int getRedComponent() { return g.getRedComponent(); }
        public int getGreenComponent() { return g.getGreenComponent(); }
        public int getBlueComponent() { return g.getBlueComponent(); }
        public int getGrayScale() { return g.getGrayScale(); }
        public int getStrokeStyle() { return g.getStrokeStyle(); }
        public int getDisplayColor(int c) { return g.getDisplayColor(c); }
        public Font getFont() { return g.getFont(); }
    }
}
