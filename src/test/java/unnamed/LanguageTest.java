package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class LanguageTest extends GameHarness {

    /** The languages in the order of the language menu. */
    private static final String[] CODES = {"EN", "ES", "FR", "IT", "PT", "PO"};

    /**
     * Reads a language's resource file, such as FR_main.txt, as UTF-8 by a relative path, so the
     * tests must run from the project directory.
     */
    private static List<String> file(String code) throws Exception {
        return Files.readAllLines(new File("src/main/resources/" + code + "_main.txt").toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void theChosenLanguageIsLoadedAndRememberedOnTheNextStart() throws Exception {
        // Deletes MicroEmulator's file record stores, so the game starts as if for the first time
        // and then saves the choice to files.
        deleteFileStores(new File(System.getProperty("user.home"), ".microemulator"));
        List<String> fr = file("FR");
        start("file");
        waitFor("state", 12005);
        // DOWN, DOWN picks index 2 in the language menu, which is FR in CODES.
        press(DOWN, DOWN, FIRE);
        waitFor("state", 13005);
        assertEquals(fr.get(42), get("currentText"));
        press(RIGHT_SOFT);
        waitFor("state", 14005);
        press(FIRE);
        waitFor("state", 15005);
        assertArrayEquals(new String[] {fr.get(9), fr.get(10), fr.get(11), fr.get(12), fr.get(13), fr.get(39)}, (String[]) menu("labels"));
        stop();

        // On the second start the stored language skips the language menu: the game goes straight
        // to state 13005 with index 2.
        start("file");
        waitFor("state", 13005);
        assertEquals(2, get("languageIndex"));
        assertEquals(fr.get(42), get("currentText"));
    }

    @Test
    public void optionsLanguageShowsTheMenusInEachLanguage() throws Exception {
        start("memory");
        toMainMenu(false);
        press(DOWN, FIRE);
        waitFor("state", 18005);
        for (int language = CODES.length - 1; language >= 0; language--) {
            press(DOWN, FIRE);
            waitFor("state", 17005);
            for (int i = 0; i < language; i++)
                press(DOWN);
            press(FIRE);
            waitFor("state", 18005);
            List<String> lines = file(CODES[language]);
            assertArrayEquals(CODES[language], new String[] {lines.get(15) + ": " + lines.get(41), lines.get(16), lines.get(17)}, (String[]) menu("labels"));
        }
    }

    @Test
    public void everyLanguageHasEachLineTheGameReads() throws Exception {
        // These are the line numbers the game reads. A line that is empty in any language fails
        // the test, and a file that is too short throws.
        int[] read = {0, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 20, 21, 24, 25, 28, 30, 31, 32, 33, 34, 35,
                      39, 40, 41, 42, 43, 44, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56};
        for (String code : CODES)
            for (int line : read)
                assertNotNull(code + " line " + line, file(code).get(line).isEmpty() ? null : "");
    }
}
