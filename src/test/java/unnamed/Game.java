package unnamed;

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
}
