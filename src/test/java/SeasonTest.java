/*
 * Tests the season rules of the game by calling and setting members of GameState and GameCanvas by
 * name through Host, then reading their fields or the drawn pixels back. Host.toMenus runs once
 * for the class, and newCareer starts a fresh career before each test, so no test depends on
 * another's season. Most tests move time forward with playToMatch, which plays day slots up to the
 * user's pre-match screen, and then write goals into matchGoals before finishUserMatch so the
 * stored result is known in advance. The checks cover calendar lookahead, table arithmetic and
 * ranking, cup draws and ties, and the rollover into the next season.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The season: calendar, match day, tables, cups, news and the season's end. */
public class SeasonTest {
    /**
     * Parameter-type lists handed to Host.call along with a method name, so the right signature is
     * picked; STEP fits prepareSlot's (int, boolean, int, int, int) as it is called below.
     */
    private static final Class<?>[] NONE = {};
    private static final Class<?>[] INT = {int.class};
    private static final Class<?>[] TWO_INTS = {int.class, int.class};
    private static final Class<?>[] STEP = {int.class, boolean.class, int.class, int.class, int.class};

    /**
     * Runs once for the whole class; each test builds its own career on top of the menus reached
     * here.
     */
    @BeforeClass
    public static void startHost() throws Exception {
        Host.toMenus();
    }

    /** A career at club 4 of division A1; the screens stay quiet (state 0) while the test plays. */
    @Before
    public void newCareer() throws Exception {
        Host.call("GameState", "startCareer", TWO_INTS, 4, 0);
        Host.set("GameState", "screenId", 0);
        // One frame is run so the new career and the cleared screen are in place before the test
        // reads fields or taps.
        Host.frames(1);
    }

    /** Plays slots until the user's club has a match (the pre-match screen). */
    private static void playToMatch() throws Exception {
        // Capped at 40 slots so a season without a user match fails at the assert below instead of
        // looping forever; screenId is cleared before each playSlot so a screen left over from the
        // previous slot does not stay current.
        for (int i = 0; i < 40 && Host.intOf("GameState", "screenId") != 2052; i++) {
            Host.set("GameState", "screenId", 0);
            Host.call("GameState", "playSlot", NONE);
        }
        assertEquals("a match day of the user's club", 2052, Host.intOf("GameState", "screenId"));
    }

    /** Ends the user's one-match day first - second (the first-listed side's goals first) and
     *  reads the day's results: "club-club goals-goals" of the first, then the next one's first byte. */
    private static String finishOneMatch(int first, int second) throws Exception {
        // matchGoals is indexed [side][0], side 0 being the first-listed club, so writing it
        // before finishUserMatch fixes the stored result; finishOneMatch(1, 0) stores 1-0 for the
        // first-listed side.
        short[][] scores = (short[][]) Host.get("GameState", "matchGoals");
        scores[0][0] = (short) first;
        scores[1][0] = (short) second;
        Host.call("GameState", "finishUserMatch", NONE);
        // The first match of the day takes bytes 0 to 3 of dayResults: two indices into dayClubs,
        // then the two goal counts; byte 4 is the next match's first byte, and the tests expect -1
        // there when the user's match was the only one, e.g. "5-11 1-0 -1".
        byte[] results = (byte[]) Host.get("GameState", "dayResults");
        short[] clubs = (short[]) Host.get("GameState", "dayClubs");
        return clubs[results[0]] + "-" + clubs[results[1]] + " " + results[2] + "-" + results[3] + " " + results[4];
    }

    /**
     * Rows are clubs; the tests read byte 1 as points, bytes 2 to 4 as wins, draws and losses,
     * bytes 5 and 6 as a signed goal difference and byte 7 as goals scored.
     */
    private static byte[][] cards() throws Exception {
        return (byte[][]) Host.get("GameCanvas", "tableStats");
    }

    /**
     * Big-endian: the high byte keeps its sign and the low byte is masked to 0..255, so bytes (-1,
     * -1) give -1 and (0, 1) give 1.
     */
    private static short readShort(byte[] bytes, int at) {
        return (short) ((bytes[at] << 8) | (bytes[at + 1] & 0xFF));
    }

    @Test
    public void theCalendarFindsTheNextMatchAndPagesByMonth() throws Exception {
        // openCalendar both switches to the calendar screen and fills nextMatchIn and nextOpponent
        // by looking ahead from the current slot.
        Host.call("GameState", "openCalendar", NONE);
        assertEquals(2051, Host.intOf("GameState", "screenId"));
        assertTrue("findNextMatch finds the next match", Host.intOf("GameState", "nextMatchIn") > 0);
        int opponent = Host.intOf("GameState", "nextOpponent");
        // newCareer puts the user at club 4, and opponents below 20 are taken as clubs of the same
        // division; a club never meets itself, so 4 is excluded.
        assertTrue("findNextOpponent names its opponent, a club of the same division", opponent >= 0 && opponent < 20 && opponent != 4);
        // Two frames put the calendar on screen before the tap; the tap turns calendarPage from 0
        // to 1.
        Host.frames(2);
        Host.tap(260, 20);
        assertEquals("the next half month", 1, Host.intOf("GameState", "calendarPage"));
    }

    @Test
    public void aMatchDayIsPlayedLiveAndTheTableAddsUp() throws Exception {
        playToMatch();
        int events = Host.intOf("GameState", "eventCount");
        // A time limit of 1 lets the live match end within the 10-second poll below.
        Host.set("GameState", "timeLimit", 1);
        Host.tap(380, 228);
        assertEquals("the live match", 4, Host.intOf("GameCanvas", "mode"));
        // Polls every 20 ms for at most 10 seconds; if gameFinished never turns true, the loop
        // still ends and the screen assert that follows fails.
        long end = System.currentTimeMillis() + 10000;
        while (!(Boolean) Host.get("GameState", "gameFinished") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Host.frames(3);
        // the final score: a 1-0 win of the user's club, a result the match report covers
        boolean first = (Boolean) Host.get("GameCanvas", "userListedFirst");
        ((short[][]) Host.get("GameState", "matchGoals"))[first ? 0 : 1][0] = 1;
        ((short[][]) Host.get("GameState", "matchGoals"))[first ? 1 : 0][0] = 0;
        Host.tap(380, 228);
        assertEquals("the day's results", 2053, Host.intOf("GameState", "screenId"));
        Host.set("GameState", "messageFrames", 0);
        Host.frames(2);
        // the rows' shapes: a match drawn twice gives the same shape twice
        Set<String> lines = new HashSet<>();
        // Rows 18 pixels apart from y 38, each read as a 14-pixel-high, 200-pixel-wide bit string;
        // blank rows are skipped and equal strings merge in the set, so its size counts distinct
        // drawn results, e.g. 10 for a 20-club division.
        for (int y = 38; y < 230; y += 18) {
            StringBuilder shape = new StringBuilder();
            for (int x = 100; x < 300; x++) {
                for (int j = y; j < y + 14; j++) {
                    shape.append(Host.pixel(x, j) != 0 ? '1' : '0');
                }
            }
            if (shape.indexOf("1") >= 0) {
                lines.add(shape.toString());
            }
        }
        assertEquals("every match of the round once", ((int[]) Host.get("GameCanvas", "divisionSize"))[0] / 2, lines.size());
        Host.set("GameState", "screenId", 0);
        Host.frames(1);
        short[][] scores = (short[][]) Host.get("GameState", "matchGoals");
        // Called before cards() is read, so the table checks below see the rows this call leaves
        // in tableStats.
        Host.call("GameCanvas", "loadOrSaveSlot", new Class<?>[] {boolean.class, int.class}, false, 1);
        byte[][] table = cards();
        int clubs = ((int[]) Host.get("GameCanvas", "divisionSize"))[0];
        int difference = 0;
        int goals = 0;
        // After one round, each club has exactly one of win, draw or loss, and its points must
        // equal 3 per win plus 1 per draw.
        for (int i = 0; i < clubs; i++) {
            assertEquals("every club played once", 1, table[i][2] + table[i][3] + table[i][4]);
            assertEquals("3 points a win, 1 a draw", 3 * table[i][2] + table[i][3], table[i][1]);
            difference += readShort(table[i], 5);
            goals += table[i][7];
        }
        // Every goal one club scores is conceded by another, so the signed differences of a full
        // round cancel to 0.
        assertEquals("goal differences add up to nothing", 0, difference);
        // At least, not equal: goals counts the whole round, and the user's match is only one part
        // of it.
        assertTrue("goals were scored", goals >= scores[0][0] + scores[1][0]);
        int user = Host.intOf("GameCanvas", "userTeamIndex");
        // The user's row must carry exactly the goals forced into the user's side of matchGoals,
        // i.e. 1.
        assertEquals("the user's goals reach the table", scores[(Boolean) Host.get("GameCanvas", "userListedFirst") ? 0 : 1][0], table[user][7]);
        assertTrue("a news item is posted", Host.intOf("GameState", "eventCount") > events);
        // The newest event sits at eventCount - 1; byte 0 holds its kind.
        byte[] news = (byte[]) Host.call("GameState", "getEvent", INT, Host.intOf("GameState", "eventCount") - 1);
        assertEquals("the match report", 110, news[0]);
    }

    @Test
    public void theCalendarNamesTheClubsOfTheCupDays() throws Exception {
        // no bracket in memory, as after a start
        java.util.Arrays.fill((byte[]) Host.get("GameCanvas", "bracketSlots"), (byte) 0);
        // The last dayRound seen in competition 3 (european) and competition 2 (national); the
        // loop runs until these reach 8 and 5, and the forced 3-0 wins keep the club in both cups.
        int european = -1;
        int national = -1;
        // the club wins every match, on to the quarter-finals of both cups
        while (european < 8 || national < 5) {
            playToMatch();
            int kind = Host.intOf("GameCanvas", "dayCompetition");
            int day = Host.intOf("GameCanvas", "dayRound");
            // Read before drawing, because drawUpcomingFixture can change userListedFirst; the
            // saved value is written back and then used to place the forced score.
            boolean home = (Boolean) Host.get("GameCanvas", "userListedFirst");
            if (kind == 2 || kind == 3) {
                // the calendar's cell of the day, as it is drawn before the match
                Host.call("GameCanvas", "drawUpcomingFixture", INT, 0);
                // Compared as sets, so the cell may list the two clubs in either order;
                // matchOpponent indexes teamList, which holds club numbers like userClub.
                Set<Object> named = new HashSet<>(java.util.Arrays.asList(Host.get("GameCanvas", "shownClubA"), Host.get("GameCanvas", "shownClubB")));
                short opponent = ((short[]) Host.get("GameCanvas", "teamList"))[Host.intOf("GameCanvas", "matchOpponent")];
                assertEquals("cup " + kind + " day " + day, new HashSet<>(java.util.Arrays.asList(Host.get("GameCanvas", "userClub"), opponent)), named);
                Host.set("GameCanvas", "userListedFirst", home);
                european = kind == 3 ? day : european;
                national = kind == 2 ? day : national;
            }
            short[][] scores = (short[][]) Host.get("GameState", "matchGoals");
            // A 3-0 win for the user, on whichever side the user is listed.
            scores[home ? 0 : 1][0] = 3;
            scores[home ? 1 : 0][0] = 0;
            Host.call("GameState", "finishUserMatch", NONE);
            // Cleared so the next playToMatch begins from a quiet screen.
            Host.set("GameState", "screenId", 0);
        }
    }

    @Test
    public void theCalendarNamesTheQualifyingTiesBeforeTheyArePlayed() throws Exception {
        // club 20, the first of division A2, skips the first qualifying round and plays the others
        Host.call("GameState", "startCareer", TWO_INTS, 20, 1);
        Host.set("GameState", "screenId", 0);
        int national = -1;
        // At most 8 matches, stopping once the national cup's round 2 is played; the final assert
        // then requires that round to have been reached.
        for (int match = 0; match < 8 && national < 2; match++) {
            // the calendar looks ahead to the next match, then draws the cells up to its day
            Host.call("GameState", "openCalendar", NONE);
            // Slots are numbered month * 8 + daySlot, eight per month, so month 2, slot 5 gives
            // 21; slot >> 3 and slot & 7 split it back into month and day.
            int now = (Host.intOf("GameCanvas", "seasonMonth") << 3) + Host.intOf("GameCanvas", "daySlot");
            int at = now + Host.intOf("GameState", "nextMatchIn");
            Object named = null;
            // Draws each calendar cell from today up to the match's day; every cell before that
            // day must leave shownClubA at -1, and named keeps the match day's cell because it is
            // drawn last.
            for (int slot = now; slot <= at; slot++) {
                Host.call("GameCanvas", "decodeRow", new Class<?>[] {int.class, int.class, boolean.class, boolean.class}, slot >> 3, 1, true, false);
                Host.call("GameCanvas", "prepareSlot", STEP, slot & 7, true, slot >> 3, 0, -1);
                Host.call("GameCanvas", "drawUpcomingFixture", INT, 0);
                named = Host.get("GameCanvas", "shownClubA") + "-" + Host.get("GameCanvas", "shownClubB");
                assertTrue("no clubs before the match's day, slot " + slot, slot == at || Host.intOf("GameCanvas", "shownClubA") == -1);
            }
            Host.set("GameState", "screenId", 0);
            playToMatch();
            short[] clubs = (short[]) Host.get("GameCanvas", "teamList");
            if (Host.intOf("GameCanvas", "dayCompetition") == 2) {
                national = Host.intOf("GameCanvas", "dayRound");
                // Built in the same "first-second" order as named, so here the cell's order must
                // match the order the sides are listed in play.
                Object played = clubs[(Integer) Host.call("GameState", "firstSide", NONE)] + "-" + clubs[(Integer) Host.call("GameState", "secondSide", NONE)];
                assertEquals("qualifying round " + national, played, named);
            }
            boolean home = (Boolean) Host.get("GameCanvas", "userListedFirst");
            short[][] scores = (short[][]) Host.get("GameState", "matchGoals");
            scores[home ? 0 : 1][0] = 3;
            scores[home ? 1 : 0][0] = 0;
            Host.call("GameState", "finishUserMatch", NONE);
        }
        assertEquals("through to the last qualifying round", 2, national);
    }

    @Test
    public void anEmptyJulyDayTakesAFriendlyThatIsPlayed() throws Exception {
        // CLUB 006 on 2 July: the calendar's 07/09 cell, then its soft key
        Host.call("GameState", "startCareer", TWO_INTS, 5, 0);
        Host.call("GameState", "openCalendar", NONE);
        Host.frames(2);
        Host.tap(110, 150);
        assertEquals("the soft key of an empty July day", 630, Host.intOf("GameState", "softKeyTextId"));
        Host.tap(385, 228);
        // the opponent is chosen as a new career's club: DIVISION A1, then CLUB 012
        Host.tap(200, 142);
        Host.tap(300, 112);
        Host.tap(385, 228);
        assertEquals("back on the calendar", 2051, Host.intOf("GameState", "screenId"));
        assertEquals("NEXT MATCH names it", 11, Host.intOf("GameState", "nextOpponent"));
        Host.frames(2);
        Host.set("GameState", "screenId", 0);
        Host.frames(1);
        // the 07/09 cell as drawCalendar names it, after the calendar's frame
        Host.call("GameCanvas", "prepareSlot", STEP, 2, true, 0, 0, -1);
        Host.call("GameCanvas", "drawUpcomingFixture", INT, 2);
        // Expected "5-11 5": clubs 5 and 11 and dayCompetition 5, the friendly.
        assertEquals("A06 and A12 under FRIENDLY", "5-11 5", Host.get("GameCanvas", "shownClubA") + "-" + Host.get("GameCanvas", "shownClubB") + " " + Host.get("GameCanvas", "dayCompetition"));
        playToMatch();
        // "5 2" reads competition 5 on daySlot 2, the slot just drawn.
        assertEquals("9 July's friendly", "5 2", Host.intOf("GameCanvas", "dayCompetition") + " " + Host.intOf("GameCanvas", "daySlot"));
        assertEquals("its result, the day's only one", "5-11 1-0 -1", finishOneMatch(1, 0));
    }

    @Test
    public void aClubOfItsCountrysPairPlaysTheSuperCup() throws Exception {
        playToMatch();
        // Club 4's first match is not competition 4; after a restart at club 0, that club's first
        // match is.
        assertTrue("club 4 is not of the pair", Host.intOf("GameCanvas", "dayCompetition") != 4);
        Host.call("GameState", "startCareer", TWO_INTS, 0, 0);
        Host.set("GameState", "screenId", 0);
        playToMatch();
        assertEquals("the super cup", 4, Host.intOf("GameCanvas", "dayCompetition"));
        // "0-2 2-1 -1": club 0 listed first beats club 2 2-1, and no other result follows that
        // day.
        assertEquals("its result, the day's only one", "0-2 2-1 -1", finishOneMatch(2, 1));
    }

    @Test
    public void theNationalCupBracketHoldsTheRoundOf16OnceItIsDrawn() throws Exception {
        // Cleared so cupSlotSaved is not already set at the start and the loop has to reach the
        // draw.
        java.util.Arrays.fill((byte[]) Host.get("GameCanvas", "competitionSlots"), (byte) 0);
        // Each pass lets findNextOpponent try to draw the round; if nothing is saved yet, one slot
        // is played and any user match is finished with whatever matchGoals holds, for at most 40
        // slots.
        for (int slot = 0; slot < 40 && !(Boolean) Host.get("GameCanvas", "cupSlotSaved"); slot++) {
            // the calendar looks ahead to the club's next match (findNextOpponent), which draws the round
            Host.call("GameCanvas", "findNextOpponent", NONE);
            if (!(Boolean) Host.get("GameCanvas", "cupSlotSaved")) {
                Host.set("GameState", "screenId", 0);
                Host.call("GameState", "playSlot", NONE);
                if (Host.intOf("GameState", "screenId") == 2052) {
                    Host.call("GameState", "finishUserMatch", NONE);
                }
            }
        }
        assertTrue("drawn before the season's 40th slot", (Boolean) Host.get("GameCanvas", "cupSlotSaved"));
        // Loads slot 2 into teamList; its first 16 entries must be the 16 clubs in cupDraws, in
        // the same order.
        Host.call("GameCanvas", "loadOrSaveSlot", new Class<?>[] {boolean.class, int.class}, false, 2);
        short[] bracket = (short[]) Host.get("GameCanvas", "teamList");
        short[] drawn = (short[]) Host.get("GameCanvas", "cupDraws");
        for (int i = 0; i < 16; i++) {
            assertEquals("club " + i + " of the round of 16", drawn[i], bracket[i]);
        }
        Host.set("GameState", "cupKind", 2);
        Host.set("GameState", "screenId", 4194306);
        Host.frames(3);
        // More than one colour in that area means something was drawn over the background.
        assertTrue("the bracket's club codes can be read", Host.colours(24, 66, 34, 114) > 1);
        Host.set("GameState", "screenId", 0);
        Host.frames(1);
    }

    @Test
    public void aQualifyingRoundPutsExactlyItsWinnersThrough() throws Exception {
        // Reset so the loop waits until playSlot itself reports competition 2, round 0.
        Host.set("GameCanvas", "playedCompetition", 0);
        for (int i = 0; i < 16 && !(Host.intOf("GameCanvas", "playedCompetition") == 2 && Host.intOf("GameCanvas", "playedRound") == 0); i++) {
            Host.call("GameState", "playSlot", NONE);
            Host.set("GameState", "screenId", 0);
        }
        assertEquals("the national cup's first qualifying playedCompetition", 2, Host.intOf("GameCanvas", "playedCompetition"));
        byte[] results = (byte[]) Host.get("GameState", "dayResults");
        short[] clubs = (short[]) Host.get("GameState", "dayClubs");
        short[] through = (short[]) Host.get("GameCanvas", "firstQualWinners");
        int pairs = 0;
        // Each match takes 4 bytes at k * 4: first side, second side, then their goals, so k = 3
        // reads bytes 12 to 15; the scan stops at a negative goal byte or a row whose two sides
        // are the same index.
        for (int k = 0; k < 16 && results[(k << 2) + 2] >= 0 && results[k << 2] != results[(k << 2) + 1]; k++, pairs++) {
            // The side with more goals wins; a draw is ruled out by the next assert.
            int winner = results[(k << 2) + 2] > results[(k << 2) + 3] ? results[k << 2] : results[(k << 2) + 1];
            assertTrue("no draws in a one-match tie", results[(k << 2) + 2] != results[(k << 2) + 3]);
            assertEquals("pair " + k, clubs[winner], through[k]);
        }
        assertTrue("the round had ties", pairs > 0);
        // The winners list ends with -1 right after the last pair, so no extra club is marked as
        // through.
        assertEquals("and nobody else goes through", -1, through[pairs]);
    }

    @Test
    public void roundRobinMeetsEveryPairOncePerHalf() throws Exception {
        // Leagues 0, 1 and 8, each with its own size from divisionSize.
        for (int league : new int[] {0, 1, 8}) {
            Host.call("GameCanvas", "buildFixtureTable", new Class<?>[] {int.class, boolean.class, boolean.class}, league, true, true);
            int clubs = ((int[]) Host.get("GameCanvas", "divisionSize"))[league];
            Set<Integer> pairs = new HashSet<>();
            for (int round = 0; round < clubs - 1; round++) {
                // In candidateBuffer, entry i is -1 or holds the opponent of club i in its low 6
                // bits; because both clubs must be new to playing, each pair is listed under only
                // one of its two clubs.
                Host.call("GameCanvas", "loadMatchday", new Class<?>[] {int.class, boolean.class}, round, false);
                byte[] fixtures = (byte[]) Host.get("GameCanvas", "candidateBuffer");
                Set<Integer> playing = new HashSet<>();
                for (int i = 0; i < clubs; i++) {
                    if (fixtures[i] != -1) {
                        int opponent = fixtures[i] & 0x3F;
                        assertTrue("league " + league + " round " + round + ": " + i + " plays once", playing.add(i) && playing.add(opponent));
                        // Pairs are keyed i * 64 + opponent, which stays unique because the 6-bit
                        // mask keeps opponents below 64.
                        assertTrue("league " + league + ": " + i + "-" + opponent + " meet once", pairs.add(i * 64 + opponent));
                    }
                }
                assertEquals("everybody plays each round", clubs, playing.size());
            }
            // A single round robin of n clubs has n(n-1)/2 pairs, e.g. 190 for 20 clubs.
            assertEquals(clubs * (clubs - 1) / 2, pairs.size());
        }
    }

    @Test
    public void twoLeggedTiesGoByAggregateThenAwayGoals() throws Exception {
        short[] teams = (short[]) Host.get("GameCanvas", "teamList");
        teams[0] = 4;
        teams[1] = 9;
        Host.set("GameCanvas", "secondLeg", true);
        Host.set("GameCanvas", "userFixture", 0);
        // first leg away at club 9: lost 1-2, so club 4 has 1 goal and a difference of -1
        int[][] secondLegs = {{2, 0, 3}, {0, 0, 1}, {1, 0, 3}, {2, 1, 1}};
        for (int[] leg : secondLegs) {
            // The first-leg rows are rewritten on every pass so one case's scoring cannot carry
            // into the next.
            byte[][] table = cards();
            table[0][5] = -1;
            table[0][6] = -1;
            table[0][7] = 1;
            table[1][5] = 0;
            table[1][6] = 1;
            table[1][7] = 2;
            short[][] scores = (short[][]) Host.get("GameState", "matchGoals");
            scores[0][0] = (short) leg[0];
            scores[1][0] = (short) leg[1];
            Host.call("GameCanvas", "scorePair", new Class<?>[] {int.class, int.class, boolean.class, boolean.class, boolean.class, int.class}, 0, 1, true, false, true, 0);
            assertEquals("second leg " + leg[0] + "-" + leg[1], leg[2], Host.intOf("GameCanvas", "tieOutcome"));
        }
    }

    @Test
    public void tablesRankByPointsThenGoalDifferenceThenGoals() throws Exception {
        byte[][] table = cards();
        // Rows 4 to 7 with points 4, 6, 4, 4, differences 2, 1, 2, 3 and goals 5, 2, 7, 1: the
        // 6-point row comes first, then difference 3, then the two rows at difference 2 by goals,
        // 7 before 5, which gives [1, 3, 2, 0].
        byte[][] rows = {{0, 4, 0, 0, 0, 0, 2, 5}, {0, 6, 0, 0, 0, 0, 1, 2}, {0, 4, 0, 0, 0, 0, 2, 7}, {0, 4, 0, 0, 0, 0, 3, 1}};
        for (int i = 0; i < 4; i++) {
            System.arraycopy(rows[i], 0, table[4 + i], 0, 8);
        }
        byte[] order = (byte[]) Host.call("GameState", "buildOrder", TWO_INTS, 4, 1);
        assertEquals("[1, 3, 2, 0]", java.util.Arrays.toString(order));
    }

    @Test
    public void aClubOutsideTheEuropeanCupPlaysOnThroughItsMatchDays() throws Exception {
        Host.call("GameState", "startCareer", TWO_INTS, 25, 1);
        // Each slot either stops at the user's own pre-match screen or goes straight to the
        // results, so the loop never stalls on some other screen.
        for (int slot = 0; slot < 40; slot++) {
            Host.set("GameState", "screenId", 0);
            Host.call("GameState", "playSlot", NONE);
            if (Host.intOf("GameState", "screenId") == 2052) {
                assertTrue("a match of the club itself", Host.intOf("GameCanvas", "userTeamIndex") >= 0);
                Host.call("GameState", "finishUserMatch", NONE);
            } else {
                assertEquals("slot " + slot + " is played at once", 2053, Host.intOf("GameState", "screenId"));
            }
        }
        // 40 slots at 8 per month moves the calendar 5 months on from month 0.
        assertEquals("into November", 5, Host.intOf("GameCanvas", "seasonMonth"));
    }

    @Test
    public void afterJuneTheNextSeasonBegins() throws Exception {
        // Month 11, slot 7 is the last slot of a 12-month, 8-slot-a-month season.
        Host.set("GameCanvas", "seasonMonth", 11);
        Host.set("GameCanvas", "daySlot", 7);
        Host.set("GameCanvas", "dayCompetition", 0);
        int year = Host.intOf("GameCanvas", "currentYear");
        // the cups' last ties of the season end
        byte[] lastTies = (byte[]) Host.get("GameCanvas", "tieRounds");
        // Entries 1 and 2 are set, and finishSlot must put all three back to -1.
        lastTies[1] = 10;
        lastTies[2] = 12;
        Host.call("GameState", "finishSlot", new Class<?>[] {boolean.class}, false);
        assertEquals("the cups start over", "[-1, -1, -1]", java.util.Arrays.toString(lastTies));
        assertEquals("July again", 0, Host.intOf("GameCanvas", "seasonMonth"));
        assertEquals(0, Host.intOf("GameCanvas", "daySlot"));
        assertEquals(year + 1, Host.intOf("GameCanvas", "currentYear"));
        // The new season must still reach a match day for the user.
        playToMatch();
    }
}
