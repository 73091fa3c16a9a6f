/*
 * Wins free games and checks the ranking the game keeps: four lists of five names and scores, read
 * through reflection. A win in 18 moves enters list 0 under a name typed by multi-tap, unless the
 * list is already full of scores of 18. Results saved in file record stores survive a restart, and
 * reset asks first, emptying every list only on OK.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RankingTest extends GameHarness {

    private static String[] names(int list) throws Exception {
        // Copies the row, so a later change in the game does not alter a list already read.
        return ((String[][]) get("names"))[list].clone();
    }

    private static int[] scores(int list) throws Exception {
        return ((int[][]) get("scores"))[list].clone();
    }

    /** Won, then the name typed by multi-tap on the keypad and saved with the left soft key. */
    private static void winAndSave() throws Exception {
        winFreeGame();
        press(LEFT_SOFT);
        waitFor("state", 45005);
        // Multi-tap: '2' twice gives "B", and the 1.6 s pause lets that letter settle. Then '2'
        // once gives "A" and '3' three times gives "F", and the right soft key deletes the last
        // letter, leaving "BA".
        press('2', '2');
        waitFor("enteredName", "B");
        Thread.sleep(1600);
        press('2', '3', '3', '3');
        waitFor("enteredName", "BAF");
        press(RIGHT_SOFT);
        waitFor("enteredName", "BA");
        press(LEFT_SOFT);
        waitFor("state", 15005);
    }

    @Test
    public void aWonGameEntersTheRankingUnderTheTypedName() throws Exception {
        start("memory");
        toMainMenu(false);
        winAndSave();
        assertEquals("BA", names(0)[0]);
        // The score is the move count, 18 for a board cleared without a miss; slot 1 keeps the
        // "---" placeholder and list 1 stays at 0.
        assertEquals(18, scores(0)[0]);
        assertEquals("---", names(0)[1]);
        assertEquals(0, scores(1)[0]);
    }

    /** The colour of an image's top left pixel: the placeholder backgrounds are each of one colour. */
    private static int colour(Object image) {
        // getRGB copies the pixel at 0,0 into pixel[0] as ARGB.
        int[] pixel = new int[1];
        ((Image) image).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0];
    }

    @Test
    public void aWonGameThatDoesNotBeatAFullListLeadsBackToTheMainMenuOnItsOwnBackground() throws Exception {
        start("memory");
        toMainMenu(false);
        int menuBackground = colour(get("backgroundImage"));
        press(DOWN, DOWN, FIRE);
        waitFor("state", 43005);
        // Fills the game's own list 0, not a copy, with 18s while the ranking is open, so a win in
        // 18 moves beats none of them.
        Arrays.fill(((int[][]) get("scores"))[0], 18);
        pressUntilChanged(RIGHT_SOFT, "state");
        waitFor("state", 15005);
        winFreeGame();
        // With no place in the list, the left soft key goes straight back to state 15005 instead
        // of the name entry, and the menu's background image must be restored.
        press(LEFT_SOFT);
        waitFor("state", 15005);
        assertEquals(menuBackground, colour(get("backgroundImage")));
        assertEquals(18, scores(0)[4]);
    }

    @Test
    public void savedResultsStayInPlaceAfterRestartAndListsSwitchWithLeftAndRight() throws Exception {
        deleteFileStores(new File(System.getProperty("user.home"), ".microemulator"));
        start("file");
        toMainMenu(false);
        press(DOWN, DOWN, FIRE);
        waitFor("state", 43005);
        pressUntilChanged(RIGHT_SOFT, "state");
        waitFor("state", 15005);
        // Resets with OK so that list 0 starts empty before the win is saved to files.
        resetRanking(LEFT_SOFT);
        winAndSave();
        stop();

        // The second start remembers the language and so begins at state 13005. The right soft key
        // turns sound off, and FIRE, DOWN, DOWN, FIRE then open the ranking from the main menu.
        start("file");
        waitFor("state", 13005);
        press(RIGHT_SOFT);
        waitFor("state", 14005);
        press(FIRE, DOWN, DOWN, FIRE);
        waitFor("state", 43005);
        assertEquals("BA", names(0)[0]);
        assertEquals(18, scores(0)[0]);
        assertEquals(text(24), get("headerText"));
        // RIGHT moves to another list whose first entry is still the placeholder; LEFT switches
        // again and checks that list's header.
        assertEquals("---", names(switchList(RIGHT))[0]);
        switchList(LEFT);
    }

    @Test
    public void resetEmptiesEveryListOnOkOnlyAndKeepsThemOnNo() throws Exception {
        start("memory");
        toMainMenu(false);
        winAndSave();
        String[] kept = names(0);
        resetRanking(RIGHT_SOFT);
        assertArrayEquals(kept, names(0));
        assertEquals(18, scores(0)[0]);
        resetRanking(LEFT_SOFT);
        for (int list = 0; list < 4; list++) {
            assertArrayEquals(new String[] {"---", "---", "---", "---", "---"}, names(list));
            assertArrayEquals(new int[5], scores(list));
        }
    }

    /** LEFT or RIGHT on the ranking: another list, whichever one the frames that saw the key lead to, under its own header. */
    private static int switchList(int key) throws Exception {
        int list = pressUntilChanged(key, "category");
        assertEquals(new String[] {text(24), "1 " + text(33), "2 " + text(34), "5 " + text(34)}[list], get("headerText"));
        return list;
    }

    /** Options > Reset ranking, answered with the given soft key, then back to the main menu. */
    private static void resetRanking(int answer) throws Exception {
        // Main menu DOWN, FIRE opens options, and its third entry asks in state 46005. LEFT_SOFT
        // answers OK and RIGHT_SOFT answers no; either way the game returns to options.
        press(DOWN, FIRE);
        waitFor("state", 18005);
        press(DOWN, DOWN, FIRE);
        waitFor("state", 46005);
        press(answer);
        waitFor("state", 18005);
        press(RIGHT_SOFT);
        waitFor("state", 15005);
    }
}
