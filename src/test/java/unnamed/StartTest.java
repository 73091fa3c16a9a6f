/*
 * Checks the first start: languageIndex is -1 before any choice, and the first menu is menu 0 with
 * "English" as its first label.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void firstRunShowsTheLogoThenTheLanguageMenu() throws Exception {
        start("memory");
        assertEquals(-1, get("languageIndex"));
        waitFor("state", 12005);
        assertEquals(0, menu("menuId"));
        assertEquals("English", ((String[]) menu("labels"))[0]);
    }
}
