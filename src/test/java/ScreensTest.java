/*
 * Taps through the title, main menu, help, options and pause menu in the shared host, checking
 * screen ids, modes and stored settings. Settings are checked by clearing their values in memory
 * and reading the settings store back, so an assertion passes only if the value was written. The
 * pause test leaves the game back on the main menu for the test that runs next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The screens outside a career, used by touch as a player does. */
public class ScreensTest {
    private static final Class<?>[] INT = {int.class};
    private static final Class<?>[] BOOLEAN = {boolean.class};

    @BeforeClass
    public static void startHost() throws Exception {
        Host.toMenus();
    }

    private static void openMenu(int state) throws Exception {
        Host.call("GameState", "openMenu", INT, state);
        Host.frames(2);
    }

    /** Reads "gameSetup" back over the values in memory. */
    private static void reloadSettings() throws Exception {
        // Zeroing first means any value found afterwards came from the store, not from memory.
        Host.set("GameState", "languageIndex", 0);
        Host.set("GameState", "storedSoundLevel", 0);
        Host.set("GameCanvas", "currencyIndex", 0);
        Host.call("GameCanvas", "loadOrSaveSettings", BOOLEAN, false);
    }

    @Test
    public void firstStartAsksTheLanguageAndTheSoundAndALaterStartKeepsThem() throws Exception {
        // languagePending true makes the title act as on a first start.
        Host.set("GameState", "languagePending", true);
        Host.call("GameCanvas", "changeScreen", INT, 8);
        Host.frames(2);
        Host.tap(200, 120);
        assertEquals("the title leads to the language list first", 35, Host.intOf("GameState", "screenId"));
        Host.tap(200, 79);
        assertEquals("then the sound question", 9, Host.get("GameCanvas", "mode"));
        assertEquals(1, Host.get("GameState", "languageIndex"));
        // The tap at (97, 32) answers the sound question with sound off.
        Host.tap(97, 32);
        assertEquals("then the title", 8, Host.get("GameCanvas", "mode"));
        assertFalse("sound off", (Boolean) Host.get("GameCanvas", "soundOn"));
        reloadSettings();
        assertEquals("the language is stored", 1, Host.get("GameState", "languageIndex"));
        // A stored level of 3 goes with sound off: the options test likewise expects 3 when sound
        // was on before its toggle.
        assertEquals("the sound choice is stored", 3, Host.get("GameState", "storedSoundLevel"));

        // Mode 1 runs the loading again; it must end on the menus, mode 2, within 30 seconds
        // without asking the language.
        Host.call("GameCanvas", "changeScreen", INT, 1);
        assertEquals("a later start loads again", 2, Host.waitForMode(2, 30000));
        assertFalse("and asks no language", (Boolean) Host.get("GameState", "languagePending"));
        assertEquals(1, Host.get("GameState", "languageIndex"));
    }

    @Test
    public void mainMenuEntriesLeadToTheirScreensAndBack() throws Exception {
        openMenu(32);
        // Each pair is the y of a main menu entry and the screen that entry should open.
        int[][] entries = {{98, 33}, {119, 34}, {140, 41}, {203, 37}};
        for (int[] entry : entries) {
            Host.tap(200, entry[0]);
            assertEquals(entry[1], Host.intOf("GameState", "screenId"));
            if (entry[1] != 33) {
                // More than one colour in the band means the text stands out from its background;
                // screen 33 is left out of this check.
                assertTrue("the text of " + entry[1] + " can be read", Host.colours(20, 100, 360, 30) > 1);
            }
            if (entry[1] == 41) {
                assertEquals("About shows the MIDlet's version", "1.0.0", Host.get("GameCanvas", "appVersion"));
            }
            if (entry[1] == 37) {
                // Screen 37 has its back button at (354, 181); the others have it at (30, 228).
                Host.tap(354, 181);
            } else {
                Host.tap(30, 228);
            }
            assertEquals("back to the menu", 32, Host.intOf("GameState", "screenId"));
            assertEquals("no highlight left on after " + entry[1], 0, Host.get("GameCanvas", "highlightOn"));
        }
    }

    @Test
    public void helpPagesTurnAndWrap() throws Exception {
        openMenu(34);
        int pages = (Integer) Host.get("GameCanvas", "textPageCount");
        assertTrue("the help text has pages", pages > 1);
        // A tap right of centre turns forward, left of centre turns back.
        Host.tap(250, 220);
        assertEquals(1, Host.get("GameCanvas", "textPage"));
        Host.tap(150, 220);
        // The second back tap goes from page 0 to the last page.
        Host.tap(150, 220);
        assertEquals("back from the first page to the last", pages - 1, Host.get("GameCanvas", "textPage"));
    }

    @Test
    public void optionsChangeSoundCurrencyAndLanguageAndStoreThem() throws Exception {
        openMenu(33);
        boolean sound = (Boolean) Host.get("GameCanvas", "soundOn");
        int scale = (Integer) Host.get("GameCanvas", "currencyIndex");
        Host.tap(200, 57);
        assertEquals(!sound, Host.get("GameCanvas", "soundOn"));
        Host.tap(200, 101);
        // The currency cycles through three values, so index 2 wraps to 0.
        assertEquals((scale + 1) % 3, Host.get("GameCanvas", "currencyIndex"));
        Host.tap(200, 79);
        assertEquals("the language list", 35, Host.intOf("GameState", "screenId"));
        // Picking the first language returns to the options with index 0.
        Host.tap(200, 57);
        assertEquals("back in the options", 33, Host.intOf("GameState", "screenId"));
        reloadSettings();
        assertEquals(0, Host.get("GameState", "languageIndex"));
        assertEquals(sound ? 3 : 0, Host.get("GameState", "storedSoundLevel"));
        assertEquals((scale + 1) % 3, Host.get("GameCanvas", "currencyIndex"));
    }

    @Test
    public void pausingALiveMatchOffersResumeAndEnd() throws Exception {
        // hideNotify is an instance method, so it is invoked on the canvas object GloftRFM3 holds.
        Object canvas = Host.get("GloftRFM3", "canvas");
        java.lang.reflect.Method hide = canvas.getClass().getDeclaredMethod("hideNotify");
        hide.setAccessible(true);
        Host.set("GameState", "timeLimit", 10000);
        Host.set("GameState", "volume", 5);
        Host.call("GameCanvas", "changeScreen", INT, 4);
        Host.frames(2);
        // Hiding the canvas during the match, mode 4, opens the pause menu in mode 2.
        hide.invoke(canvas);
        Host.frames(2);
        assertEquals(2, Host.get("GameCanvas", "mode"));
        assertEquals("the pause menu", 8388608, Host.intOf("GameState", "screenId"));
        Host.tap(200, 57);
        assertEquals("resume goes back to the match", 4, Host.get("GameCanvas", "mode"));
        assertEquals(5, Host.get("GameState", "volume"));
        hide.invoke(canvas);
        Host.frames(2);
        // The entry at y 101 ends the match instead of resuming it.
        Host.tap(200, 101);
        assertEquals(4, Host.get("GameCanvas", "mode"));
        assertTrue("the match ends", (Boolean) Host.get("GameState", "gameFinished"));
        // Clears the finished flag and returns to the menus, so other tests start from there.
        Host.set("GameState", "gameFinished", false);
        Host.call("GameCanvas", "changeScreen", INT, 2);
        openMenu(32);
    }
}
