/*
 * Plays through the game's screens by key presses and checks each one by the canvas's state and
 * fields: the main menu's wrapping cursor, a free game's moves and pairs, a timed game's
 * countdown, the help texts and their scroller, the more-games entry and the exit prompt. Each
 * test starts its own MIDlet with record stores in memory. It reaches each screen by waiting on
 * state values one after another, so the steps hold only in the order written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class JobsTest extends GameHarness {

    /**
     * Reads the frame's column (axis 0) or row (axis 1) on the board from the canvas's cursor
     * array.
     */
    private static int cursor(int axis) throws Exception {
        return ((int[]) get("cursor"))[axis];
    }

    /**
     * Polls every 20 ms for up to 5 s until the current MIDlet is no longer the game, and fails if
     * it still runs then.
     */
    private static void waitUntilClosed() throws Exception {
        for (long end = System.currentTimeMillis() + 5000; running(); Thread.sleep(20))
            assertTrue("the game is still running", System.currentTimeMillis() < end);
    }

    @Test
    public void press5LeadsToTheMainMenuWhoseCursorWrapsAndPicks() throws Exception {
        start("memory");
        waitFor("state", 12005);
        press(FIRE);
        waitFor("state", 13005);
        press(RIGHT_SOFT);
        waitFor("state", 14005);
        // The digit '5' leaves this screen for state 15005, just as FIRE does in toMainMenu.
        press('5');
        waitFor("state", 15005);
        // UP from entry 0 wraps to entry 5, and DOWN from 5 wraps back to 0.
        press(UP);
        assertEquals(5, menu("cursor"));
        press(DOWN);
        assertEquals(0, menu("cursor"));
        // Digits move the cursor too: '8' steps down and '2' steps up, so 0 → 1 → 2 → 1.
        press('8', '8', '2');
        assertEquals(1, menu("cursor"));
        press(FIRE);
        waitFor("state", 18005);
    }

    @Test
    public void freeGameTurnsCardsCountsMovesAndEndsInTheNameEntry() throws Exception {
        start("memory");
        toMainMenu(false);
        Object[][] tiles = newFreeGame();
        // Counts each pairIndex over the 6 × 6 board, so each of the 18 pairs must lie on exactly
        // two cards, all of them in state 0.
        int[] count = new int[18];
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 6; y++) {
                count[field(tiles[x][y], "pairIndex")]++;
                assertEquals(0, field(tiles[x][y], "state"));
            }
        for (int pair = 0; pair < 18; pair++)
            assertEquals(2, count[pair]);

        // From 0,0 LEFT wraps the column to 5 and '2' wraps the row to 5. Then '6' and DOWN wrap
        // both back to 0, so '6' acts as RIGHT and '2' as UP.
        press(LEFT, '2');
        assertEquals(5, cursor(0));
        assertEquals(5, cursor(1));
        press('6', DOWN);
        assertEquals(0, cursor(0));
        assertEquals(0, cursor(1));

        // two cards that differ turn back after 2 s, and again on fire, each time one move
        Object a = tiles[0][0];
        // b is the first card in column 1 not in a's pair, and c is the first card in column 2 in
        // neither pair, so a, b and c belong to three different pairs.
        int by = 0, cx = 2, cy = 0;
        while (field(tiles[1][by], "pairIndex") == field(a, "pairIndex"))
            by++;
        Object b = tiles[1][by];
        while (field(tiles[cx][cy], "pairIndex") == field(a, "pairIndex") || field(tiles[cx][cy], "pairIndex") == field(b, "pairIndex"))
            cy++;
        Object c = tiles[cx][cy];
        turn(a);
        moveTo(1, by);
        turn(b);
        // The move counts when the second card is turned; the mismatched b stays in state 2 until
        // the 2.3 s sleep has let both cards go back to 0.
        assertEquals(1, get("moveCount"));
        assertEquals(2, field(b, "state"));
        Thread.sleep(2300);
        assertEquals(0, field(a, "state"));
        assertEquals(0, field(b, "state"));
        moveTo(0, 0);
        turn(a);
        moveTo(1, by);
        turn(b);
        assertEquals(2, get("moveCount"));
        // Fire on a third card while a and b are still up turns them back at once, leaving c as
        // the only turned card.
        moveTo(cx, cy);
        turn(c);
        assertEquals(0, field(a, "state"));
        assertEquals(0, field(b, "state"));
        assertEquals(2, field(c, "state"));

        // the pair of c leaves the board
        for (int x = 0; x < 6; x++)
            for (int y = 0; y < 6; y++)
                if (tiles[x][y] != c && field(tiles[x][y], "pairIndex") == field(c, "pairIndex")) {
                    moveTo(x, y);
                    turn(tiles[x][y]);
                }
        // c's partner completes move 3 and leaves 17 pairs; 2.6 s later the game has taken the
        // pair off and set c's slot in tiles to null.
        assertEquals(3, get("moveCount"));
        assertEquals(17, get("pairsLeft"));
        Thread.sleep(2600);
        assertNull(tiles[cx][cy]);

        // clearBoard finds each of the remaining 17 pairs in one move, so the total is 3 + 17 =
        // 20.
        clearBoard();
        assertEquals(20, get("moveCount"));
        press(LEFT_SOFT);
        waitFor("state", 45005);
    }

    @Test
    public void timedGameCountsDownFromTheLevelAndEndsWhenTimeIsUp() throws Exception {
        start("memory");
        toMainMenu(false);
        press(FIRE);
        waitFor("state", 42005);
        // DOWN picks the second entry of the play menu. RIGHT then steps through the level labels
        // "2", "5" and wraps to "1"; LEFT from that first level wraps to level index 2.
        press(DOWN, RIGHT);
        Object canvas = get("Main.Midlet", "brainCanvas");
        assertEquals("2 " + text(34), get(canvas, "selectedLabel"));
        press(RIGHT);
        assertEquals("5 " + text(34), get(canvas, "selectedLabel"));
        press(RIGHT);
        assertEquals("1 " + text(33), get(canvas, "selectedLabel"));
        press(LEFT);
        assertEquals(2, get("selectedLevel"));
        // RIGHT wraps back to level index 0, labelled "1", before FIRE starts the game.
        press(RIGHT, FIRE);
        waitFor("state", 30005);
        // After 2.5 s the count must lie strictly between 55 and 60, so this level starts from
        // about 60 s; the 70 s allowed for state 40005 covers that.
        Thread.sleep(2500);
        int left = (Integer) get("secondsLeft");
        assertTrue(left + " s left", left < 60 && left > 55);
        waitFor("state", 40005, 70);
        // Five seconds after time is up, every card still on the board must be in state 1, the
        // state clearBoard treats as already turned.
        Thread.sleep(5000);
        for (Object[] column : (Object[][]) get("tiles"))
            for (Object card : column)
                assertTrue(card == null || field(card, "state") == 1);
        press(LEFT_SOFT);
        waitFor("state", 15005);
    }

    @Test
    public void helpShowsControlsTextsThatScrollAndAbout() throws Exception {
        start("memory");
        toMainMenu(false);
        press(DOWN, DOWN, DOWN, FIRE);
        waitFor("state", 20005);
        press(FIRE);
        waitFor("state", 22005);
        assertEquals(text(18), get("currentText"));
        assertNotNull(get("controlsImage"));
        press(RIGHT_SOFT);
        waitFor("state", 20005);

        press(DOWN, FIRE);
        waitFor("state", 23005);
        assertEquals(text(20), get("currentText"));
        // scrollY falls as the text moves up, so DOWN must make it smaller and UP larger.
        Object scroller = get("helpScroller");
        assertEquals(text(46), get(scroller, "text").toString());
        int top = field(scroller, "scrollY");
        int down = pressUntilChanged(DOWN, scroller, "scrollY");
        assertTrue(down + " after DOWN from " + top, down < top);
        int up = pressUntilChanged(UP, scroller, "scrollY");
        assertTrue(up + " after UP from " + down, up > down);
        // The soft key is read per frame on this screen too, so it is pressed until state changes.
        pressUntilChanged(RIGHT_SOFT, "state");
        waitFor("state", 20005);

        press(DOWN, DOWN, FIRE);
        waitFor("state", 23005);
        assertEquals(text(19), get("currentText"));
        assertEquals(text(47), get(get("helpScroller"), "text").toString());
        pressUntilChanged(RIGHT_SOFT, "state");
        waitFor("state", 20005);

        press(UP, FIRE);
        waitFor("state", 21005);
        assertEquals(text(30), get("currentText"));
        press(RIGHT_SOFT);
        waitFor("state", 20005);
        press(RIGHT_SOFT);
        waitFor("state", 15005);
    }

    @Test
    public void moreGamesHandsThePublishersAddressToThePhoneAndCloses() throws Exception {
        // Collects the text of each message MicroEmulator reports, so the address the game hands
        // to the phone can be checked after the game has closed.
        final StringBuffer messages = new StringBuffer();
        Message.addListener((level, title, text, throwable) -> messages.append(text));
        start("memory");
        toMainMenu(false);
        // The fifth main-menu entry makes the game close by itself once it has handed on the
        // address.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitUntilClosed();
        Thread.sleep(200);
        assertTrue(messages.toString(), messages.toString().contains("http://wap.publisher.example/"));
    }

    @Test
    public void exitAsksFirstBackReturnsAndOkCloses() throws Exception {
        start("memory");
        toMainMenu(false);
        press(RIGHT_SOFT);
        waitFor("state", 16005);
        assertEquals(text(43), get("currentText"));
        press(RIGHT_SOFT);
        waitFor("state", 15005);
        assertTrue(running());
        // UP wraps from entry 0 to the last main-menu entry, which asks the same question; there
        // the left soft key closes the game.
        press(UP, FIRE);
        waitFor("state", 16005);
        press(LEFT_SOFT);
        waitUntilClosed();
        assertFalse(running());
    }
}
