/*
 * Drives careers in the one shared emulator host by reflection on the game's static fields and
 * methods. Each test either taps through the new-career screens or calls startCareer directly.
 * Stores are checked by wiping the career in memory, continuing, and comparing with what was
 * saved. Taps use the game's 400x240 view and wait for the frames that act on them, so each
 * assertion reads the state after the touch was handled. Every static is shared, so each test
 * begins its own career instead of relying on what another test left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starting, saving and continuing a career through the game's own screens and stores. */
public class CareerTest {
    /**
     * Parameter lists for the reflective lookups, which find a method only by its exact declared
     * types; NONE finds the no-argument methods.
     */
    private static final Class<?>[] INT = {int.class};
    private static final Class<?>[] TWO_INTS = {int.class, int.class};
    private static final Class<?>[] NONE = {};

    /**
     * toMenus starts the host only once per JVM and leaves the game on the main menu, where
     * startCareerByTouch expects to begin.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        Host.toMenus();
    }

    /**
     * Reflection boxes the int that getCellValue returns, so the cast to Integer unboxes it.
     */
    private static int cellValue(int club, int position) throws Exception {
        return (Integer) Host.call("GameCanvas", "getCellValue", TWO_INTS, club, position);
    }

    /** New career from the main menu: country 2 (C), its first division, the club in row 1, column 1. */
    private static int startCareerByTouch(int countrySteps) throws Exception {
        Host.call("GameState", "openMenu", INT, 32);
        Host.frames(2);
        Host.tap(200, 77);
        assertEquals("new career", 36, Host.intOf("GameState", "screenId"));
        // Setting the country to 0 before stepping makes the step count absolute, whatever country
        // an earlier test left chosen.
        Host.set("GameState", "careerCountry", 0);
        for (int i = 0; i < countrySteps; i++) {
            Host.tap(283, 91);
        }
        Host.tap(200, 142);
        // Two divisions per country step: countrySteps 2 gives division 4, which the first test
        // checks against userLeague.
        int division = countrySteps << 1;
        // The tapped club is expected to be four ids past the first club of its division.
        int club = ((int[]) Host.get("GameCanvas", "divisionStart"))[division] + 4;
        Host.tap(150, 71);
        Host.tap(380, 228);
        assertEquals("the club's screen", 16384, Host.intOf("GameState", "screenId"));
        return club;
    }

    @Test
    public void aNewCareerSetsTheClubAndBuildsSquadsAndTables() throws Exception {
        int club = startCareerByTouch(2);
        assertEquals((short) club, Host.get("GameCanvas", "userClub"));
        assertEquals("division", 4, Host.get("GameCanvas", "userLeague"));
        // findFreeSlot giving 21 means positions 0 to 20 are filled and 21 is the first free one.
        assertEquals("a squad of 21", 21, Host.call("GameCanvas", "findFreeSlot", INT, club));
        assertEquals("the club's own players", 21 * club, cellValue(club, 0));
        // Squads are laid out 21 ids per club, position by position: club 7, position 20 holds 21
        // × 7 + 20 = 167.
        assertEquals("another club's squad", 21 * 7 + 20, cellValue(7, 20));
        assertNotNull("the league fixtures", Host.get("GameCanvas", "fixtureTable"));
        assertEquals("the season starts in July", 0, Host.get("GameCanvas", "seasonMonth"));
        assertTrue("the club has its cash", (Integer) Host.call("GameCanvas", "getClubCash", INT, club) > 0);
        assertTrue("and pays wages", (Integer) Host.get("GameCanvas", "wageBill") > 0);
    }

    @Test
    public void aSavedCareerComesBackFromEveryStore() throws Exception {
        int club = startCareerByTouch(1);
        Host.set("GameCanvas", "seasonMonth", 3);
        Host.set("GameCanvas", "daySlot", 5);
        Host.set("GameCanvas", "incomeTotal", 1234);
        // Swapping positions 0 and 12 makes the saved squad differ from the generated order, so a
        // reload that rebuilt the squads would fail the comparison.
        Host.call("GameCanvas", "swapCells", new Class<?>[] {int.class, int.class, int.class, int.class}, club, 0, club, 12);
        Host.call("GameCanvas", "addToShortlist", INT, 500);
        Host.call("GameCanvas", "addOffer", INT, 600);
        ((byte[]) Host.get("GameCanvas", "rmRecord"))[0] = 7;
        // The clone keeps the expected row, since the resets below may rewrite the live array.
        short[] squads = ((short[][]) Host.get("GameCanvas", "clubSquads"))[club].clone();
        // The tap at (370, 205) saves; dirtyFlags 0 shows nothing was left unsaved.
        Host.tap(370, 205);
        assertEquals("saved", 0, Host.get("GameState", "dirtyFlags"));

        // another career in memory, then continue from the stores
        Host.call("GameCanvas", "resetProgress", NONE);
        Host.call("GameCanvas", "resetSquads", NONE);
        Host.call("GameCanvas", "resetStats", NONE);
        ((byte[]) Host.get("GameCanvas", "rmRecord"))[0] = 0;
        Host.call("GameState", "openMenu", INT, 32);
        Host.frames(2);
        // On the main menu the tap at y 56 continues the stored career and lands on the club's
        // screen.
        Host.tap(200, 56);
        assertEquals(16384, Host.intOf("GameState", "screenId"));
        assertEquals((short) club, Host.get("GameCanvas", "userClub"));
        assertEquals(3, Host.get("GameCanvas", "seasonMonth"));
        assertEquals(5, Host.get("GameCanvas", "daySlot"));
        assertEquals(1234, Host.get("GameCanvas", "incomeTotal"));
        // Each message names the store whose contents that assertion checks.
        assertArrayEquals("squads (td)", squads, ((short[][]) Host.get("GameCanvas", "clubSquads"))[club]);
        assertEquals("shortlist (tdata)", (short) 500, ((short[]) Host.get("GameCanvas", "shortlistIds"))[0]);
        assertEquals("rm", 7, ((byte[]) Host.get("GameCanvas", "rmRecord"))[0]);
    }

    @Test
    public void storedListsKeepTheirEmptyMarkersAndCounts() throws Exception {
        startCareerByTouch(0);
        short[] firstStage = (short[]) Host.get("GameCanvas", "firstQualWinners");
        // 200 does not fit in a signed byte, so this shows whether the stored list keeps ids above
        // 127.
        firstStage[0] = 200;
        Host.call("GameCanvas", "addToShortlist", INT, 11);
        Host.call("GameCanvas", "addToShortlist", INT, 12);
        Host.call("GameCanvas", "addOffer", INT, 13);
        // Saving and continuing by direct calls, without taps, round-trips the lists through the
        // stores.
        Host.call("GameState", "saveCareer", NONE);
        Host.call("GameState", "continueCareer", NONE);
        firstStage = (short[]) Host.get("GameCanvas", "firstQualWinners");
        assertEquals("a club id above 127 comes back", 200, firstStage[0]);
        assertEquals("an empty play-off place stays -1", -1, firstStage[1]);
        // 14 lands at index 2 only if the stored shortlist count came back as 2; the entry after
        // it stays -1.
        Host.call("GameCanvas", "addToShortlist", INT, 14);
        Host.call("GameCanvas", "addOffer", INT, 15);
        short[] shortlist = (short[]) Host.get("GameCanvas", "shortlistIds");
        assertArrayEquals("the shortlist grows after a load", new short[] {11, 12, 14, -1}, java.util.Arrays.copyOf(shortlist, 4));
        // Offers are kept with 0x4000 added: 15 becomes 16399, at index 1 behind the offer 13
        // stored before the save.
        assertEquals("offers too", 0x4000 | 15, ((short[]) Host.get("GameCanvas", "transferOffers"))[1]);
    }

    /** Plays match days from the club's screen as PLAY does; the user's matches end at once. */
    private static void playDays(int days) throws Exception {
        for (int i = 0; i < days; i++) {
            Host.call("GameState", "playSlot", NONE);
            // When playSlot leaves screen 2052 up, the user's own match is waiting;
            // finishUserMatch ends it so the next day can be played.
            if (Host.intOf("GameState", "screenId") == 2052) {
                Host.call("GameState", "finishUserMatch", NONE);
            }
        }
        // Going back to the club's screen leaves the game where PLAY starts, ready for a save or
        // the next days.
        Host.call("GameState", "openMenu", INT, 16384);
    }

    @Test
    public void aCareerContinuedAfterARestartAndSavedAgainKeepsItsDay() throws Exception {
        // startCareer(5, 0) sets the career up directly, skipping the touch screens.
        Host.call("GameState", "startCareer", TWO_INTS, 5, 0);
        playDays(3);
        Host.call("GameState", "saveCareer", NONE);
        // restart gives a new class loader, so every static starts over and only the record stores
        // carry the career across.
        Host.restart();
        Host.call("GameState", "continueCareer", NONE);
        playDays(3);
        // A day counts as seasonMonth × 8 + daySlot; three days before the restart and three after
        // must reach 6, so the restored day neither repeats nor skips.
        int day = (Host.intOf("GameCanvas", "seasonMonth") << 3) + Host.intOf("GameCanvas", "daySlot");
        assertEquals("the sixth day", 6, day);
        Host.call("GameState", "saveCareer", NONE);
        // Continuing right after a save must land on the same day, with its match not yet played.
        Host.call("GameState", "continueCareer", NONE);
        assertEquals("the same day, still to play", day, (Host.intOf("GameCanvas", "seasonMonth") << 3) + Host.intOf("GameCanvas", "daySlot"));
    }
}
