import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The generated data files load through the game's own readers, up to the title screen. */
public class GameDataTest {
    @BeforeClass
    public static void startHost() throws Exception {
        Host.start();
    }

    @Test
    public void loadingEndsOnTheTitleAndATouchLeavesIt() throws Exception {
        assertEquals("modes 1 and 5 end on the title", 8, Host.waitForMode(8, 30000));
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.pointerPressed(120, 200);
        display.pointerReleased(120, 200);
        assertEquals("a touch on the title goes on to the menus", 2, Host.waitForMode(2, 5000));
    }

    @Test
    public void readersGiveBackTheGeneratedTexts() throws Exception {
        Host.waitLoaded();
        Class<?>[] intArg = {int.class};
        assertEquals(Host.get("GameState", "titleText"), Host.call("GameCanvas", "getString", intArg, 495));
        assertTrue("the title prompt has a text", ((String) Host.call("GameCanvas", "getString", intArg, 34)).length() > 0);
        assertTrue("division 0 is named", ((String) Host.call("GameCanvas", "getString", intArg, 162)).length() > 0);
    }

    @Test
    public void databaseHoldsTheClubsAndTheirPlayers() throws Exception {
        Host.waitLoaded();
        assertEquals("clubs in the database", 260, Host.get("GameCanvas", "levelCount"));
        assertNotNull("title sprite loaded", ((Object[]) Host.get("GameCanvas", "sprites"))[8]);
        assertNotNull("font sprite loaded", ((Object[]) Host.get("GameCanvas", "sprites"))[0]);
    }
}
