package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.Arkanoid;

/**
 * Test helper: starts game.Arkanoid once in this JVM the way the host does (MicroEmulator's
 * headless host, memory record store) and drives it as a player would.
 */
final class Phone {
    static Arkanoid midlet;
    static DisplayAccess keys;

    static synchronized Arkanoid start() {
        if (midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.Arkanoid"});
            midlet = (Arkanoid) MIDletBridge.getCurrentMIDlet();
            keys = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        }
        return midlet;
    }

    /** Starts the MIDlet and waits for the main menu that follows the splash. */
    static MainCanvas mainMenu() {
        start();
        waitFor(() -> current() instanceof MainCanvas && "TWO-PLAYER GAME".equals(label()), "main menu");
        return (MainCanvas) current();
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static MainCanvas menu() {
        return (MainCanvas) current();
    }

    /** The selected menu item, as drawn between the arrows. */
    static String label() {
        String[] items = (String[]) get(current(), "menuItems");
        return items == null ? null : items[(Integer) get(current(), "selectedIndex")];
    }

    static String[] lines() {
        return (String[]) get(menu(), "textLines");
    }

    /** Presses and releases a key, as the window does. */
    static void press(int keyCode) {
        down(keyCode);
        up(keyCode);
    }

    /** Holds a key for a while, as a player steering a paddle. */
    static void hold(int keyCode, long ms) {
        down(keyCode);
        sleep(ms);
        up(keyCode);
    }

    /** Puts a key press into the host's event queue and waits until the shown screen has had it. */
    static void down(int keyCode) {
        keys.keyPressed(keyCode);
        settle();
    }

    static void up(int keyCode) {
        keys.keyReleased(keyCode);
        settle();
    }

    /** Waits until the host's event thread has carried out everything queued so far, or the MIDlet has ended. */
    static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        keys.getDisplay().callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0 || MIDletBridge.getMIDletContext(midlet) == null, "the event queue");
    }

    static int action(int gameAction) {
        return ((Canvas) current()).getKeyCode(gameAction);
    }

    /** Walks right to the item and presses FIRE on it. */
    static void choose(String item) {
        for (int i = 0; i < 8 && !item.equals(label()); i++) press(action(Canvas.RIGHT));
        if (!item.equals(label())) throw new AssertionError("no menu item " + item);
        press(action(Canvas.FIRE));
    }

    /** Starts a game from the main menu and waits until its level is on the field. */
    static GameThread play(String item) {
        MainCanvas menu = mainMenu();
        choose(item);
        GameThread game = menu.game;
        GameCanvas canvas = canvas(game);
        waitFor(() -> current() == canvas && canvas.brickCount > 0 && !(Boolean) get(canvas, "loading"), "level");
        return game;
    }

    /** A level built by the game's own code on a game that is not running, for the rule tests. */
    static GameThread level(int playerMode) {
        GameThread game = new GameThread(start(), null);
        game.playerMode = playerMode;
        GameResources.getInstance().loadGameImages();
        game.startLevel(0);
        return game;
    }

    /** The settings record as saved: high score, sound, music, background. */
    static DataInputStream record() {
        try {
            RecordStore store = RecordStore.openRecordStore("BBASH SCORES", false);
            int records = store.getNumRecords();
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            assertEquals(1, records);
            return new DataInputStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets every capsule chance of the level to 0, so no capsule changes points or lives. */
    static void noCapsules(GameCanvas c) {
        for (int i = 0; i < c.effects.size(); i++) {
            ((Explosion) c.effects.elementAt(i)).capsuleChance = 0;
        }
    }

    /** Ends a running game by its own rule (no lives left) and leaves the game-over screen. */
    static void endGame(GameCanvas canvas) {
        canvas.player.lives = 0;
        waitFor(() -> current() instanceof MainCanvas && "GAME OVER".equals(lines()[0]), "game over");
        press(Canvas.KEY_NUM1);
    }

    static GameCanvas canvas(GameThread game) {
        return (GameCanvas) get(game, "canvas");
    }

    static void waitFor(java.util.function.BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(10);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            Field f = field(target instanceof Class ? (Class) target : target.getClass(), name);
            return f.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a private method of the game's own code. */
    static Object call(Object target, String name, Object... args) {
        try {
            for (Method m : target.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Class type, String name) throws NoSuchFieldException {
        for (Class c = type; c != null; c = c.getSuperclass()) {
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
}
