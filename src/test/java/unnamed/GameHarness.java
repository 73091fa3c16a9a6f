package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host, in-process, and drives it by the phone's keys.
 * The game's classes are loaded and rewritten by MicroEmulator's MIDletClassLoader, so its state
 * is read through that loader, never through the system class loader.
 */
public abstract class GameHarness {

    /**
     * Codes for the phone's non-character keys; digit keys are passed as their chars, such as '5'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet with its record stores kept in "memory" or in "file"s. */
    static void start(String rms) throws Exception {
        Headless.main(new String[] {"--quiet", "--rms", rms, "Main.Midlet"});
        // The int is boxed to Integer, so it matches only an int field. Any other field type never
        // equals it, and waitFor times out.
        waitFor("state", 11000);
    }

    static boolean running() {
        // True only while the current MIDlet is the game's own class.
        return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Main.Midlet");
    }

    static Object get(String className, String field) throws Exception {
        // The class is loaded through the MIDlet's loader, because the game's classes live there.
        // Only static fields can be read, since get takes null.
        Field f = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object get(String field) throws Exception {
        return get("unnamed.MemoryGameCanvas", field);
    }

    /** A field of one of the game's objects, such as a card's "state" or the canvas's "selectedLabel". */
    static Object get(Object object, String name) throws Exception {
        // getDeclaredField sees only the object's own class, so inherited fields are not found.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    static int field(Object object, String name) throws Exception {
        // The field must hold an int; any other type throws ClassCastException.
        return (Integer) get(object, name);
    }

    static String text(int line) throws Exception {
        Object table = get("textTable");
        return (String) table.getClass().getMethod("getLine", int.class).invoke(table, line);
    }

    /** A field of the game's menu: "labels", "cursor", "menuId" ... */
    static Object menu(String field) throws Exception {
        return get(get("menu"), field);
    }

    /** Presses a key, holds it until the game has read it, then lets it go. */
    static void press(int... keys) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            handedOn(display);
            // Waits up to 5 s for the game to clear pressedKeys; on timeout the key is released
            // anyway without failing.
            for (long end = System.currentTimeMillis() + 5000; (Integer) get("pressedKeys") != 0 && System.currentTimeMillis() < end; )
                Thread.sleep(5);
            display.keyReleased(key);
            handedOn(display);
            // A pause between keys so that each release is read before the next press.
            Thread.sleep(100);
        }
    }

    /**
     * On the screens that read held keys (pollKeys) a key acts once a frame while it is down, and a frame that
     * began before the press can clear it as it ends: presses again, five times at most, until the field has changed.
     */
    static int pressUntilChanged(int key, Object object, String name) throws Exception {
        int before = field(object, name);
        for (int tries = 0; tries < 5 && field(object, name) == before; tries++)
            press(key);
        // Five presses without a change count as a failure.
        if (field(object, name) == before)
            throw new AssertionError(name + " is still " + before + " after five presses of " + key);
        return field(object, name);
    }

    /** The same for a field of the game's canvas, such as its "state" or "category". */
    static int pressUntilChanged(int key, String name) throws Exception {
        // The canvas is read from the static brainCanvas field of Main.Midlet.
        return pressUntilChanged(key, get("Main.Midlet", "brainCanvas"), name);
    }

    /** MicroEmulator hands keys to the game on its event thread: waits till that has handed on all that went before. */
    private static void handedOn(DisplayAccess display) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events queued before it; the 5 s await does not check
        // whether it finished.
        display.getDisplay().callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    static void waitFor(String field, Object value) throws Exception {
        waitFor(field, value, 10);
    }

    static void waitFor(String field, Object value, int seconds) throws Exception {
        // Polls every 20 ms; the failure message reads the field once more.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !value.equals(get(field)); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                throw new AssertionError(field + " is " + get(field) + ", not " + value);
    }

    /** From a first start: English, sound on or off, then through the splash to the main menu. */
    static void toMainMenu(boolean sound) throws Exception {
        waitFor("state", 12005);
        press(FIRE);
        waitFor("state", 13005);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitFor("state", 14005);
        press(FIRE);
        waitFor("state", 15005);
    }

    /** Moves the game's frame to the card at x, y, the short way round. */
    static void moveTo(int x, int y) throws Exception {
        int[] cursor = (int[]) get("cursor");
        // The board wraps at 6. From 5 to 0, (0 - 5 + 6) % 6 = 1 gives one RIGHT; from 0 to 4 it
        // is 4, so two LEFTs. The loops depend on the game updating this same array.
        while (cursor[0] != x)
            press((x - cursor[0] + 6) % 6 <= 3 ? RIGHT : LEFT);
        while (cursor[1] != y)
            press((y - cursor[1] + 6) % 6 <= 3 ? DOWN : UP);
    }

    /** Turns the cards still on the board pair by pair, reading the board from the game, until it is cleared. */
    static void clearBoard() throws Exception {
        // Pairs are taken in pairIndex order, so the two cards of a pair are turned one after the
        // other. Empty slots and cards in state 1 are passed over.
        Object[][] tiles = (Object[][]) get("tiles");
        for (int pair = 0; pair < 18; pair++)
            for (int x = 0; x < 6; x++)
                for (int y = 0; y < 6; y++) {
                    Object card = tiles[x][y];
                    if (card != null && field(card, "pairIndex") == pair && field(card, "state") != 1) {
                        moveTo(x, y);
                        turn(card);
                    }
                }
        waitFor("state", 47005);
    }

    /** Fires at the card under the frame, and again should the game have missed the key: on a turned card it does nothing. */
    static void turn(Object card) throws Exception {
        // State 0 is read as unturned; the key is repeated until it changes.
        do
            press(FIRE);
        while (field(card, "state") == 0);
    }

    /** From the main menu: Play, Free game; returns the board, tiles[x][y]. */
    static Object[][] newFreeGame() throws Exception {
        press(FIRE);
        waitFor("state", 42005);
        press(FIRE);
        waitFor("state", 30005);
        return (Object[][]) get("tiles");
    }

    /** From the main menu: a free game won in 18 moves. */
    static void winFreeGame() throws Exception {
        newFreeGame();
        clearBoard();
    }

    static void deleteFileStores(File file) {
        // listFiles is null for a plain file. Children go first, because a directory that still
        // holds files is not deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteFileStores(child);
        file.delete();
    }

    @After
    public void stop() throws Exception {
        // Runs after each test so that the next start finds no game running.
        if (running())
            MIDletBridge.getMIDletAccess().destroyApp(true);
    }
}
