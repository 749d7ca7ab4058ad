/*
 * Tests squad, player and money rules at one club by calling the game's statics and tapping its
 * screens in the shared host. A new career before each test resets squads and cash. Statics that
 * the tests themselves change, such as attributeBonus and screenId, are set back by those tests.
 * Squad positions are read and written through getCellValue and swapCells, while the squads array
 * is edited in place to build full or short squads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Squad, profile, line-up, transfers and finances of a career at club 4 (division A1). */
public class PlayersTest {
    private static final Class<?>[] INT = {int.class};
    private static final Class<?>[] TWO_INTS = {int.class, int.class};

    @BeforeClass
    public static void startHost() throws Exception {
        Host.toMenus();
    }

    @Before
    public void newCareer() throws Exception {
        // startCareer(4, 0) rebuilds the career at club 4, so each test starts from the generated
        // squads and cash.
        Host.call("GameState", "startCareer", TWO_INTS, 4, 0);
        Host.frames(2);
    }

    /**
     * Unboxes any Number result, since the called methods may return a byte, short or int.
     */
    private static int call(String cls, String method, Class<?>[] types, Object... args) throws Exception {
        return ((Number) Host.call(cls, method, types, args)).intValue();
    }

    private static int cell(int club, int position) throws Exception {
        return call("GameCanvas", "getCellValue", TWO_INTS, club, position);
    }

    private static void openPlayers(int state, int club) throws Exception {
        Host.call("GameState", "openPlayers", TWO_INTS, state, club);
        // Two frames let the opened screen be painted before the first tap.
        Host.frames(2);
    }

    @Test
    public void theSquadSwapsTwoPlayersAndOpensAProfile() throws Exception {
        openPlayers(513, 4);
        int first = cell(4, 0);
        int bench = cell(4, 12);
        // The assertions tie this tap to position 0 and, after the tap at (230, 210), the tap at y
        // 124 to position 12 of the second page.
        Host.tap(100, 44);
        Host.tap(230, 210);
        Host.tap(100, 124);
        assertEquals("the bench player joins the eleven", bench, cell(4, 0));
        assertEquals(first, cell(4, 12));
        Host.tap(100, 64);
        // The first touch on a row selects it; only a second touch on the same row opens the
        // profile, screen 518.
        Host.tap(100, 64);
        assertEquals("a second touch opens the profile", 518, Host.intOf("GameState", "screenId"));
        assertEquals("of the player touched on the second page", cell(4, 9), Host.intOf("GameState", "profilePlayer"));
    }

    @Test
    public void ownPlayersGetTheClubsBonusesCappedAt99() throws Exception {
        int own = cell(4, 3);
        int other = cell(9, 3);
        // The live array is changed in place, so getAttribute sees the new bonus on its next call.
        int[] bonus = (int[]) Host.get("GameState", "attributeBonus");
        int before = (Byte) Host.call("GameCanvas", "getAttribute", TWO_INTS, own, 2);
        int otherBefore = (Byte) Host.call("GameCanvas", "getAttribute", TWO_INTS, other, 2);
        bonus[0] = 5;
        // An own player's attribute 2 rises by bonus[0], capped at 99: a base of 97 with a bonus
        // of 5 gives 99, not 102.
        assertEquals("an outfield bonus", Math.min(99, before + 5), (int) (Byte) Host.call("GameCanvas", "getAttribute", TWO_INTS, own, 2));
        assertEquals("not for other clubs", otherBefore, (int) (Byte) Host.call("GameCanvas", "getAttribute", TWO_INTS, other, 2));
        // A bonus this large tests the cap: 99 is expected for any base of 9 or more.
        bonus[0] = 90;
        assertEquals(99, (int) (Byte) Host.call("GameCanvas", "getAttribute", TWO_INTS, own, 2));
        // Set back so the bonus does not change attribute values in later tests.
        bonus[0] = 0;
    }

    @Test
    public void aMatchAllowsThreeSubstitutionsAndNoReturn() throws Exception {
        // Zeroing the swap counters and setting screen 8388615 makes swapCells apply the in-match
        // rules checked below.
        Host.set("GameState", "swapMoveCount", 0);
        Host.set("GameState", "swapListCount", 0);
        Host.set("GameState", "screenId", 8388615);
        Class<?>[] swap = {int.class, int.class, int.class, int.class};
        int off = cell(4, 5);
        // Swapping 5 and 15 is the first substitution; the player taken off ends at position 15.
        Host.call("GameCanvas", "swapCells", swap, 4, 5, 4, 15);
        assertEquals("first substitution", off, cell(4, 15));
        // Repeating the swap would bring him back on, so it is refused and 15 still holds him.
        Host.call("GameCanvas", "swapCells", swap, 4, 5, 4, 15);
        assertEquals("a player taken off does not come back", off, cell(4, 15));
        Host.call("GameCanvas", "swapCells", swap, 4, 6, 4, 16);
        Host.call("GameCanvas", "swapCells", swap, 4, 7, 4, 17);
        int fourth = cell(4, 8);
        // Swaps 6-16 and 7-17 used up the three substitutions, so this one leaves position 8
        // unchanged.
        Host.call("GameCanvas", "swapCells", swap, 4, 8, 4, 18);
        assertEquals("a fourth substitution is refused", fourth, cell(4, 8));
        int a = cell(4, 1);
        Host.call("GameCanvas", "swapCells", swap, 4, 1, 4, 2);
        assertEquals("moves inside the eleven stay free", a, cell(4, 2));
        // Back on the club's screen, so later tests swap under the normal rules.
        Host.set("GameState", "screenId", 16384);
    }

    @Test
    public void buyingAndSellingMoveThePlayerAndBookTheFee() throws Exception {
        int player = cell(9, 2);
        int fee = call("GameCanvas", "getMarketValue", INT, player);
        int cash = call("GameCanvas", "getClubCash", INT, 4);
        Host.call("GameCanvas", "addToShortlist", INT, player);
        // transfer returns a text id, 62 for a done transfer; the second argument is the player's
        // current club, here the seller 9.
        assertEquals("TRANSFER DONE", 62, call("GameState", "transfer", TWO_INTS, player, 9));
        assertEquals("he joins the squad", 4, call("GameCanvas", "getCellOwner", INT, player));
        // The new career's squad fills positions 0 to 20, so the signing lands at 21.
        assertEquals("at its end", player, cell(4, 21));
        // findFreeSlot(9) giving 20 means the seller has 20 players left, with no gap where the
        // player was.
        assertEquals("and leaves the seller, whose row closes up", 19, call("GameCanvas", "findFreeSlot", INT, 9) - 1);
        assertEquals("the fee is paid", cash - fee, call("GameCanvas", "getClubCash", INT, 4));
        assertEquals("and he leaves the shortlist", -1, ((short[]) Host.get("GameCanvas", "shortlistIds"))[0]);

        int sold = cell(4, 20);
        int price = call("GameCanvas", "getMarketValue", INT, sold);
        // With club 4, the user's own, as the player's club, the transfer is a sale.
        assertEquals(62, call("GameState", "transfer", TWO_INTS, sold, 4));
        assertNotEquals("he has left", 4, call("GameCanvas", "getCellOwner", INT, sold));
        // incomeTotal equals the price only because the new career starts with no income.
        assertEquals("the fee is received", price, Host.intOf("GameCanvas", "incomeTotal"));
    }

    @Test
    public void aTransferIsRefusedWithoutCashOrRoom() throws Exception {
        // With cashBase 0 the club cannot pay, so transfer returns 65.
        Host.set("GameCanvas", "cashBase", 0);
        int player = cell(9, 2);
        assertEquals("NOT ENOUGH CASH", 65, call("GameState", "transfer", TWO_INTS, player, 9));
        assertEquals("he stays", 9, call("GameCanvas", "getCellOwner", INT, player));
        assertEquals("and his offer is withdrawn", -1, ((short[]) Host.get("GameCanvas", "transferOffers"))[0]);
        // Enough cash and wage room that only squad sizes can refuse the next attempts.
        Host.set("GameCanvas", "cashBase", 1000000);
        Host.set("GameCanvas", "wageBudgetBonus", 30000);
        short[] squad = ((short[][]) Host.get("GameCanvas", "clubSquads"))[4];
        // Positions 21 to 27 get players 1 to 7 of club 12, making 28 players, which the next
        // transfer treats as a full squad (63).
        for (int i = 21; i < 28; i++) {
            squad[i] = (short) cell(12, i - 20);
        }
        assertEquals("YOUR SQUAD IS FULL", 63, call("GameState", "transfer", TWO_INTS, player, 9));
        short[] seller = ((short[][]) Host.get("GameCanvas", "clubSquads"))[9];
        for (int i = 16; i < 21; i++) {
            seller[i] = -1;
        }
        // With the seller's positions 16 to 20 emptied he has 16 players, and one place is freed
        // at club 4, so the refusal 64 can only come from the seller's count.
        squad[27] = -1;
        assertEquals("the seller keeps 16 players", 64, call("GameState", "transfer", TWO_INTS, player, 9));
    }

    @Test
    public void anOfferListDropsAnEntryByPlayer() throws Exception {
        for (int p = 100; p < 110; p++) {
            Host.call("GameCanvas", "addOffer", INT, p);
        }
        // Removing 103 closes the gap: 104 to 109 move up one and 110 takes the last of the ten
        // slots.
        Host.call("GameCanvas", "removeOffer", INT, 103);
        Host.call("GameCanvas", "addOffer", INT, 110);
        short[] offers = (short[]) Host.get("GameCanvas", "transferOffers");
        short[] expected = new short[10];
        int[] players = {100, 101, 102, 104, 105, 106, 107, 108, 109, 110};
        for (int i = 0; i < 10; i++) {
            // Each entry is the player id with 0x4000 added, as addOffer stores it.
            expected[i] = (short) (0x4000 | players[i]);
        }
        assertArrayEquals(expected, offers);
    }

    @Test
    public void theCurrencyConvertsBothWays() throws Exception {
        // Screen 1048579 and currency 0 are set before converting; screen 16384 is put back at the
        // end.
        Host.set("GameState", "screenId", 1048579);
        Host.set("GameCanvas", "currencyIndex", 0);
        Host.set("GameCanvas", "incomeTotal", 10800);
        Host.set("GameCanvas", "expenseTotal", 5400);
        int cash = call("GameCanvas", "getClubCash", INT, 4);
        // Currency 2 scales the totals by 14000 / 10800, about 1.296; converting back restores
        // 10800 and 5400.
        Host.call("GameState", "changeCurrency", INT, 2);
        assertEquals("euros to dollars", 14000, Host.intOf("GameCanvas", "incomeTotal"));
        Host.call("GameState", "changeCurrency", INT, 0);
        assertEquals("and back", 10800, Host.intOf("GameCanvas", "incomeTotal"));
        assertEquals(5400, Host.intOf("GameCanvas", "expenseTotal"));
        // Cash may differ by up to 2 because each of the two conversions rounds.
        assertTrue("cash within rounding", Math.abs(call("GameCanvas", "getClubCash", INT, 4) - cash) <= 2);
        Host.set("GameState", "screenId", 16384);
    }
}
