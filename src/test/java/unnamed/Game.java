package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts game.GameMIDlet in MicroEmulator without a window (record stores in memory),
 * presses keys as the player does and reads the game's fields. Each test class runs in its own JVM.
 */
public final class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, STAR = 42;

    private static boolean started;

    public static void start() throws Exception {
        if (!started) {
            started = true;
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                    "game.GameMIDlet"});
        }
        waitState(2312);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, leaving the frame loop time to poll it. */
    public static void key(int code) throws Exception {
        hold(code, 150);
    }

    public static void hold(int code, int ms) throws Exception {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    public static void waitState(int state) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (MenuConfig.magicNumber != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (MenuConfig.magicNumber != state) {
            throw new AssertionError("state " + MenuConfig.magicNumber + ", expected " + state);
        }
        Thread.sleep(300);
    }

    /** Waits until the screen wipe (ScreenTransition) has ended; keys pressed during it are lost. */
    public static void waitTransition() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (((ScreenTransition) get(canvas(), "dialog2")).active && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    public static MainCanvas canvas() {
        return (MainCanvas) MainCanvas.getInstance();
    }

    public static Player2 player() throws Exception {
        return (Player2) get(canvas(), "player");
    }

    public static ParcelScreen bag() throws Exception {
        return (ParcelScreen) get(canvas(), "inventory");
    }

    public static FurnitureScene house() throws Exception {
        return (FurnitureScene) get(canvas(), "map");
    }

    public static boolean flag(Object owner, String name) throws Exception {
        return ((Boolean) get(owner, name)).booleanValue();
    }

    public static int intOf(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }

    public static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** From the title menu: start, pick the sex (0 boy, 1 girl) and, for a new player, type the name. */
    public static void newGame(int sex, String name) throws Exception {
        waitState(2312);
        waitTransition();
        key(FIRE);
        waitState(343);
        waitTransition();
        if (sex == 1) {
            key(RIGHT);
        }
        key(FIRE);
        if (name != null) {
            enterName(name);
        }
        waitState(5334);
    }

    public static void enterName(String name) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!(display().getCurrent() instanceof TextBox) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Displayable box = display().getCurrent();
        ((TextBox) box).setString(name);
        display().commandAction((Command) get(PlayerNameScreen.class, "okCommand"), box);
        Thread.sleep(300);
    }

    /** Waits until no screen transition runs, and a little more. */
    public static void settle() throws Exception {
        ScreenTransition t = (ScreenTransition) get(canvas(), "dialog2");
        long end = System.currentTimeMillis() + 10000;
        while (t.active && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(150);
    }

    /** Puts the player at a spot. */
    public static void place(int x, int y, int facing) throws Exception {
        Player2 p = player();
        p.posX = x;
        p.posY = y;
        p.facing = (byte) facing;
        p.updateFrame();
    }

    /** The bag slot holding the item of that name, or -1. */
    public static int slotOf(String name) throws Exception {
        for (int i = 0; i < bag().items.size(); i++) {
            if (name.equals(((CarItem) bag().items.elementAt(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the bag with *, steps to the item and chooses 使用 (the bag then closes itself). */
    public static void use(String name) throws Exception {
        int slot = slotOf(name);
        assertTrue(name + " in the bag", slot >= 0);
        key(STAR);
        waitState(3535);
        Thread.sleep(1000);
        for (int n = (slot - bag().selectedSlot + 10) % 10; n > 0; n--) {
            key(RIGHT);
        }
        key(FIRE);
        key(FIRE);
        waitState(5334);
        Thread.sleep(500);
    }

    /** An item record as the bag holds it. */
    public static CarItem newItem(String name, int kind, int category, int count) {
        CarItem it = new CarItem();
        it.name = name;
        it.kind = kind;
        it.category = category;
        it.count = count;
        return it;
    }

    /** Fills the bag up to 10 entries with furniture, which neither ores nor fish stack on. */
    public static void fillBag() throws Exception {
        while (bag().items.size() < 10) {
            bag().items.addElement(newItem("蓝柜子", 57, 3, 1));
        }
    }

    /** From the logos: a new boy with that name, in the house with the intro clicked through. */
    public static void startPastIntro(String name) throws Exception {
        start();
        key(FIRE);
        waitState(343);
        settle();
        key(FIRE);
        enterName(name);
        waitState(5334);
        clickThroughIntro();
        settle();
    }

    /** Pages through the shopkeeper's intro story with FIRE until he is gone. */
    public static void clickThroughIntro() throws Exception {
        for (int i = 0; i < 80 && (flag(canvas(), "introPlaying") || flag(canvas(), "animationDone")); i++) {
            key(FIRE);
        }
    }

    /** In-game menu (left soft key) -> 存盘退出, back at the title. */
    public static void saveAndExit() throws Exception {
        key(SOFT_LEFT);
        waitState(5446);
        // the menu keeps its place after a FIRE choice, so walk down to 存盘退出
        for (int i = 0; i < 5 && intOf(canvas(), "gameMenuIndex") != 3; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitState(2312);
        settle();
    }

    /** From the title: start and the first sex, for a saved player (no name box). */
    public static void continueGame() throws Exception {
        key(FIRE);
        waitState(343);
        settle();
        key(FIRE);
        waitState(5334);
        settle();
    }

    /** From the title: a new player of the given sex, past the intro, walked out of the house. */
    public static void startOnFarm(int sex, String name) throws Exception {
        start();
        newGame(sex, name);
        // the shopkeeper's intro story (19 lines) is not this job's
        set(canvas(), "introPlaying", Boolean.FALSE);
        set(canvas(), "animationDone", Boolean.FALSE);
        for (int i = 0; i < 10 && MenuConfig.version != 1; i++) {
            hold(DOWN, 400); // the house's south door
        }
        Thread.sleep(1500);
        assertEquals(1, MenuConfig.version);
    }
}
