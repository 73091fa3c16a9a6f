/*
 * Checks the sounds by looking at the players held by SoundManager. A sound counts as playing only
 * while a player with its id is STARTED. With sound chosen at the first start, the menu tune plays
 * again and again, and turned cards and found pairs play their own sounds. The options entry
 * switches sound off and on and updates its label.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;

/** Runs with ALSA's null device as the speaker (see the surefire settings in pom.xml). */
public class SoundTest extends GameHarness {

    /** Whether the game's player for the sound id (0 menu tune, 1 card, 2 pair) is playing. */
    private static boolean playing(int id) throws Exception {
        // players and playerIds are read as parallel arrays, and a player slot may be null.
        Player[] players = (Player[]) get("unnamed.SoundManager", "players");
        byte[] ids = (byte[]) get("unnamed.SoundManager", "playerIds");
        for (int i = 0; i < players.length; i++)
            if (ids[i] == id && players[i] != null && players[i].getState() == Player.STARTED)
                return true;
        return false;
    }

    /** The game loads a player afresh on its frame thread when the last one has closed: waits a while for that. */
    private static void waitForPlaying(int id) throws Exception {
        // Polls every 10 ms for up to 1.5 s.
        for (long end = System.currentTimeMillis() + 1500; !playing(id); Thread.sleep(10))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("sound " + id + " is not playing");
    }

    private static boolean anyPlaying() throws Exception {
        return playing(0) || playing(1) || playing(2);
    }

    @Test
    public void okAtStartPlaysTheMenuTuneOverAndOverAndTheGameGoesOn() throws Exception {
        start("memory");
        toMainMenu(true);
        assertEquals(true, get("soundEnabled"));
        waitForPlaying(0);
        // The tune must be playing again after 3 s, and the menu must still take keys while it
        // plays.
        Thread.sleep(3000);
        waitForPlaying(0);
        press(DOWN);
        assertEquals(1, menu("cursor"));
    }

    @Test
    public void aTurnedCardAndAFoundPairEachPlayTheirOwnSoundAgainAndAgain() throws Exception {
        start("memory");
        toMainMenu(true);
        Object[][] tiles = newFreeGame();
        for (int pair = 0; pair < 2; pair++) {
            boolean first = true;
            for (int x = 0; x < 6; x++)
                for (int y = 0; y < 6; y++)
                    if (tiles[x][y] != null && field(tiles[x][y], "pairIndex") == pair) {
                        moveTo(x, y);
                        turn(tiles[x][y]);
                        // The first card of a pair plays sound 1 and its partner plays sound 2;
                        // 2.5 s later nothing is playing.
                        waitForPlaying(first ? 1 : 2);
                        first = false;
                    }
            Thread.sleep(2500);
            assertFalse(anyPlaying());
        }
        // Finding two pairs leaves 16 of the 18.
        waitFor("pairsLeft", 16);
    }

    @Test
    public void noAtStartOrSoundOffPlaysNothingAndOptionsTurnsItBackOn() throws Exception {
        start("memory");
        toMainMenu(false);
        assertFalse(anyPlaying());
        press(DOWN, FIRE);
        waitFor("state", 18005);
        assertEquals(text(15) + ": " + text(41), ((String[]) menu("labels"))[0]);
        press(FIRE);
        waitFor("soundEnabled", true);
        waitForPlaying(0);
        assertEquals(text(15) + ": " + text(40), ((String[]) menu("labels"))[0]);
        press(FIRE);
        waitFor("soundEnabled", false);
        // Gives the game 200 ms to stop the tune before checking.
        Thread.sleep(200);
        assertFalse(anyPlaying());
        assertEquals(text(15) + ": " + text(41), ((String[]) menu("labels"))[0]);
    }
}
