/*
 * Checks the loaded data through the game's own readers: strings, clubs, players' attributes and
 * sprites. Host.start is used instead of toMenus, so the game stays where its loading ended and
 * the first test can check that mode. Every test calls waitLoaded first, so they pass in any
 * order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The generated data files load through the game's own readers, up to the title screen. */
public class GameDataTest {
    @BeforeClass
    public static void startHost() throws Exception {
        Host.start();
    }

    @Test
    public void loadingEndsOnTheTitleAndATouchLeavesIt() throws Exception {
        Host.waitLoaded();
        // Only the first waitLoaded of the JVM records modeAfterLoading, so a later reload by
        // another test class does not change it.
        assertEquals("modes 1 and 5 end on the title", 8, Host.modeAfterLoading);
        Host.call("GameCanvas", "changeScreen", new Class<?>[] {int.class}, 8);
        Host.frames(2);
        Host.tap(200, 120);
        // waitForMode returns the last mode seen, so after a 5-second timeout the failure reports
        // the mode the game stayed in.
        assertEquals("a touch on the title goes on to the menus", 2, Host.waitForMode(2, 5000));
    }

    @Test
    public void readersGiveBackTheGeneratedTexts() throws Exception {
        Host.waitLoaded();
        Class<?>[] intArg = {int.class};
        // String 495 is expected to equal the title text the game keeps in GameState.
        assertEquals(Host.get("GameState", "titleText"), Host.call("GameCanvas", "getString", intArg, 495));
        assertTrue("the title prompt has a text", ((String) Host.call("GameCanvas", "getString", intArg, 34)).length() > 0);
        assertTrue("division 0 is named", ((String) Host.call("GameCanvas", "getString", intArg, 162)).length() > 0);
    }

    @Test
    public void databaseHoldsTheClubsAndTheirPlayers() throws Exception {
        Host.waitLoaded();
        assertEquals("clubs in the database", 260, Host.get("GameCanvas", "clubCount"));
        assertNotNull("title sprite loaded", ((Object[]) Host.get("GameCanvas", "sprites"))[8]);
        assertNotNull("font sprite loaded", ((Object[]) Host.get("GameCanvas", "sprites"))[0]);
        Class<?>[] intArg = {int.class};
        Class<?>[] twoInts = {int.class, int.class};
        assertEquals("CLUB 001", Host.call("GameCanvas", "getClubName", intArg, 0));
        assertEquals("A01", Host.call("GameCanvas", "getClubCode", intArg, 0));
        // Player 21 is the first id after club 0's 21 players, so he is the first player of the
        // second club, and a keeper by the checks below.
        assertEquals("the first player of club 2", "PLAYER 0022", Host.call("GameCanvas", "getDisplayText", twoInts, 21, 1));
        int keeperOutfield = (Byte) Host.call("GameCanvas", "getAttribute", twoInts, 21, 0);
        int keeperHandling = (Byte) Host.call("GameCanvas", "getAttribute", twoInts, 21, 1);
        // Masking with 255 reads the byte as unsigned: a stored -96 gives 160, the low end of the
        // expected heights.
        int height = 255 & (Byte) Host.call("GameCanvas", "getAttribute", twoInts, 21, 8);
        assertTrue("a keeper is generated weak in attribute 0", keeperOutfield < 45);
        assertTrue("and strong in attribute 1", keeperHandling > keeperOutfield);
        assertTrue("attribute 8 is stored as 100 more (a height)", height >= 160 && height <= 202);
    }

    @Test
    public void aSpriteSlotDrawsItsGroups() throws Exception {
        Host.waitLoaded();
        Object badges = ((Object[]) Host.get("GameCanvas", "sprites"))[10];
        // A 240x400 image matches the device screen, and the white fill makes any drawn pixel
        // differ from the background.
        Image image = Image.createImage(240, 400);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 400);
        Method drawAllParts = badges.getClass().getDeclaredMethod("drawAllParts", Graphics.class, int.class, int.class, int.class, int.class, int.class, int.class);
        drawAllParts.setAccessible(true);
        // Draws slot 10 at logical (100, 100), with the remaining arguments 0.
        drawAllParts.invoke(badges, g, 0, 100, 100, 0, 0, 0);
        int[] inside = new int[1], edge = new int[1];
        // logical (x, y) is drawn at screen (240 - y - h, x): the 16x16 badge covers x 124..139, y 100..115
        image.getRGB(inside, 0, 1, 131, 108, 1, 1);
        image.getRGB(edge, 0, 1, 124, 108, 1, 1);
        // Masking with 0xFFFFFF drops the alpha, so only the colour is compared.
        assertTrue("the badge is filled in the club's colour", (inside[0] & 0xFFFFFF) != 0xFFFFFF && (inside[0] & 0xFFFFFF) != 0);
        assertEquals("and outlined in black", 0, edge[0] & 0xFFFFFF);
    }
}
