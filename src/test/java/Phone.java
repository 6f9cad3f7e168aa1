import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator without a window, as the README's headless command does, and
 * presses its keys as a player would. Fields of the canvas are read by name.
 */
final class Phone {
    final GameCanvas canvas;

    Phone() throws Exception {
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "Main" });
        long end = System.currentTimeMillis() + 10000;
        while (!(display().getCurrent() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet showed no canvas");
            }
            Thread.sleep(20);
        }
        canvas = (GameCanvas) display().getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Starts the MIDlet, answers the music prompt with "off" and opens the menu's list. */
    static Phone atMenu() throws Exception {
        Phone phone = new Phone();
        phone.waitState(10, 5000);
        phone.press(-7);
        phone.waitState(1, 1000);
        phone.press(53);
        return phone;
    }

    /** Saves a role as the game does at a stage's start, then takes "continue" into play. */
    void continueAt(int stage, int plane, int coins) throws Exception {
        set("stage", Byte.valueOf((byte) stage));
        set("planeType", Integer.valueOf(plane));
        set("coinCount", Integer.valueOf(coins));
        set("health", Integer.valueOf(2));
        set("bombCount", Integer.valueOf(3));
        set("powerLevel", Integer.valueOf(1));
        canvas.saveRole();
        choose(1);
        waitState(7, 1000);
        waitState(3, 10000);
    }

    /** Takes "new game" from the menu, skips the intro and plays the first plane. */
    void newGame() throws Exception {
        choose(0);
        waitState(15, 1000);
        while (num("screenState") == 15) {
            press(-7);
        }
        waitState(11, 1000);
        press(-6);
        waitState(3, 10000);
    }

    /** Skips the rest of the stage's table: the next spawn time brings the boss. */
    void toTheBoss() throws Exception {
        waitUntil(new Check() {
            public boolean ok() throws Exception {
                return ((Boolean) get("wavesBuilt")).booleanValue();
            }
        }, 3000);
        set("sequenceIndex", Integer.valueOf(((int[]) get("waveTable")).length));
        waitUntil(new Check() {
            public boolean ok() throws Exception {
                return ((Boolean) get("bossActive")).booleanValue();
            }
        }, 5000);
    }

    /** Turns the story's pages with the left soft key until it goes on. */
    void readStory() throws Exception {
        for (int i = 0; i < 40 && num("screenState") == 13; i++) {
            press(-6);
        }
    }

    /** Moves the cursor of the main menu or the pause menu to an entry and takes it. */
    void choose(int entry) throws Exception {
        for (int i = 0; i < 16 && num("menuCursor") != entry; i++) {
            press(-2);
        }
        press(-6);
    }

    /** Holds once the field has the value. */
    Check is(final String field, final int value) {
        return new Check() {
            public boolean ok() throws Exception {
                return num(field) == value;
            }
        };
    }

    /** Presses a key once: holds it until one frame of the game loop has begun after it. */
    void press(int key) throws Exception {
        display().keyPressed(key);
        long end = System.currentTimeMillis() + 100;
        while (num("keyCode") != key && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        long seen = ((Long) get("nowTime")).longValue();
        while (((Long) get("nowTime")).longValue() == seen) {
            Thread.sleep(1);
        }
        Thread.sleep(10);
        display().keyReleased(key);
        Thread.sleep(60);
    }

    /** Presses a key and holds it until the check holds, then lets go. */
    void pressUntil(int key, Check check) throws Exception {
        display().keyPressed(key);
        waitUntil(check, 5000);
        display().keyReleased(key);
        Thread.sleep(60);
    }

    void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(60);
    }

    Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** Calls a method of the canvas by its name, as the game calls it. */
    Object call(String name, Object... args) throws Exception {
        Method[] methods = GameCanvas.class.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    void waitState(int state, long millis) throws Exception {
        waitUntil(is("screenState", state), millis);
    }

    void waitUntil(Check check, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + num("screenState"));
            }
            Thread.sleep(5);
        }
    }

    /** Ends the game loop so that the next test starts a MIDlet of its own. */
    void stop() throws Exception {
        set("running", Boolean.FALSE);
        Thread.sleep(200);
    }

    private Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    interface Check {
        boolean ok() throws Exception;
    }
}
