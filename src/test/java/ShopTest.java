/*
 * Tests the cheat codes and credit purchases by SMS and over the web by driving GameState,
 * GameCanvas and SmsBilling through Host. Purchases go through PurchaseServer on port 8765, whose
 * reply is set per test, and through the microemu SMS Connection class, which records each message
 * and refuses it unless accept is set. buy starts a purchase and waits for purchaseWay to fall
 * back to 0 and for the SMS connection to be released before it reads purchaseCode; answer wraps
 * buy with a chosen server reply and then restores the FAILURE|PB12 default. The server starts
 * once for the class and stops after it, and the test that stops it starts it again in a finally
 * block.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Cheat codes, buying credits by SMS and on the web through the stand-ins, and the web link. */
public class ShopTest {
    private static final Class<?>[] NONE = {};
    private static final Class<?>[] INT = {int.class};
    /**
     * Shared by every test; it is reassigned when restarted, so stopServer always stops the
     * running instance.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startHost() throws Exception {
        Host.toMenus();
        server = PurchaseServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static void touches(int x, int y, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            Host.tap(x, y);
        }
    }

    @Test
    public void cheatCodesOnTheHubAddCashAndCreditsUnlessLocked() throws Exception {
        Host.call("GameState", "startCareer", new Class<?>[] {int.class, int.class}, 4, 0);
        Host.frames(2);
        // With cheatsLocked set, the same top-then-bottom taps that turn cheat mode on further
        // down must do nothing.
        Host.set("GameState", "cheatsLocked", true);
        touches(80, 6, 1);
        touches(130, 226, 5);
        assertFalse("locked: no cheat mode", (Boolean) Host.get("GameCanvas", "cheatMode"));
        Host.set("GameState", "cheatsLocked", false);
        touches(80, 6, 1);
        touches(130, 226, 5);
        assertTrue("top, then bottom five times", (Boolean) Host.get("GameCanvas", "cheatMode"));
        int cash = Host.intOf("GameCanvas", "cashBase");
        // The cash and credit codes are counted from the values read just before, so earlier
        // balances do not matter.
        touches(375, 143, 6);
        assertEquals("right six times", cash + 10000, Host.intOf("GameCanvas", "cashBase"));
        int credits = Host.intOf("GameState", "credits");
        touches(130, 226, 5);
        touches(375, 143, 1);
        assertEquals("bottom five times, then right", credits + 200, Host.intOf("GameState", "credits"));
        boolean forced = (Boolean) Host.get("GameCanvas", "forcedScoreOn");
        touches(20, 143, 6);
        assertEquals("left six times flips the forced result", !forced, Host.get("GameCanvas", "forcedScoreOn"));
        touches(130, 226, 5);
        touches(80, 6, 1);
        assertFalse("bottom five times, then top", (Boolean) Host.get("GameCanvas", "cheatMode"));
        // Compared with equals, so the check holds whatever boxed value the field returns.
        assertFalse(Host.get("GameCanvas", "forcedScoreOn").equals(true));
    }

    /**
     * way 1 is SMS and way 2 the web purchase; both waits share one 10-second deadline, after
     * which purchaseCode is read as it stands.
     */
    private static int buy(int way) throws Exception {
        Host.call("GameState", "buyCredits", INT, way);
        long end = System.currentTimeMillis() + 10000;
        while (Host.intOf("GameState", "purchaseWay") != 0 && System.currentTimeMillis() < end) {
            Host.frames(1);
        }
        // the SMS thread ends a little after its result: its connection is dropped last
        while (Host.get("SmsBilling", "smsConnection") != null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return Host.intOf("GameState", "purchaseCode");
    }

    @Test
    public void theShopBuysNothingFromTheUnpaidStandIns() throws Exception {
        Host.call("GameState", "openMenu", INT, 256);
        int credits = Host.intOf("GameState", "credits");
        // The counts of sent messages and server requests are read before each purchase, so the
        // new entry is the one at that index.
        int sent = org.microemu.cldc.sms.Connection.sent.size();
        assertEquals("the SMS is refused", -9, buy(1));
        assertEquals("SENDING THE SMS IS NOT PERMITTED", 84, Host.intOf("GameState", "purchaseTextId"));
        assertEquals("to the descriptor's short code", "SMS to 5555: CREDITS 200", org.microemu.cldc.sms.Connection.sent.get(sent));
        int requests = PurchaseServer.requests.size();
        assertEquals("the server answers FAILURE|PB12", 112, buy(2));
        assertEquals("THE PURCHASE FAILED, CODE", 86, Host.intOf("GameState", "purchaseTextId"));
        // The request body is URL-encoded, %7C being '|'.
        assertTrue(PurchaseServer.requests.get(requests).startsWith("b=contentpurchase%7C0.99%7Ccredits200%7C"));
        assertEquals("no credits", credits, Host.intOf("GameState", "credits"));

        // Reset in finally so the other tests still see the SMS refused.
        org.microemu.cldc.sms.Connection.accept = true;
        try {
            assertEquals("a paid SMS", 0, buy(1));
            assertEquals(credits + 200, Host.intOf("GameState", "credits"));
        } finally {
            org.microemu.cldc.sms.Connection.accept = false;
        }
    }

    private static int answer(String text) throws Exception {
        PurchaseServer.answer = text;
        try {
            return buy(2);
        } finally {
            PurchaseServer.answer = "FAILURE|PB12";
        }
    }

    @Test
    public void purchaseAnswersAreReadByTheirFields() throws Exception {
        int credits = Host.intOf("GameState", "credits");
        assertEquals("SUCCESS pays", 0, answer("SUCCESS|1|RECEIPT7"));
        assertEquals(credits + 200, Host.intOf("GameState", "credits"));
        Object client = Host.get("GameState", "purchase");
        assertEquals("RECEIPT7", client.getClass().getMethod("getReceipt").invoke(client));
        assertEquals("FAILURE|code", 107, answer("FAILURE|7"));
        assertEquals("FAILURE|PBnn", 113, answer("FAILURE|PB13"));
        assertEquals("an empty answer", 140, answer(""));
        assertEquals("a broken answer", 140, answer("WHATEVER"));
        // Without the server a web purchase ends with -2 and text 85; the server is started again
        // in finally so later tests have it.
        server.stop(0);
        try {
            assertEquals("no server", -2, buy(2));
            assertEquals("NO CONNECTION TO THE SHOP", 85, Host.intOf("GameState", "purchaseTextId"));
        } finally {
            server = PurchaseServer.start(8765);
        }
    }

    /**
     * Sets up a fixed number and timeout, with no short code and no profile, then runs SmsSender
     * on the test thread through run(), so sendStatus is final when it is read; delayMillis slows
     * the connection and is put back to 0 afterwards.
     */
    private static int send(String number, long timeout, long delay) throws Exception {
        Host.set("SmsBilling", "fixedNumber", number);
        Host.set("SmsBilling", "shortCodeMode", "");
        Host.set("SmsBilling", "profileIndex", -1);
        Host.set("SmsBilling", "timeoutMillis", timeout);
        Host.set("SmsBilling", "sendStatus", 0);
        org.microemu.cldc.sms.Connection.delayMillis = delay;
        try {
            Object sender = Host.newInstance("SmsSender");
            ((Runnable) sender).run();
        } finally {
            org.microemu.cldc.sms.Connection.delayMillis = 0;
            Host.set("SmsBilling", "fixedNumber", "");
        }
        return Host.intOf("SmsBilling", "sendStatus");
    }

    @Test
    public void smsSenderReportsRefusedTimedOutAndNoNumber() throws Exception {
        assertEquals("refused", -9, send("5555", 0, 0));
        // A 100 ms timeout against a 1000 ms connection delay gives -4; with no delay and accept
        // off the send is refused, giving -9.
        assertEquals("timed out", -4, send("5555", 100, 1000));
        assertEquals("no number, no short code and no profile", -1, send("", 0, 0));
    }

    @Test
    public void theWebLinkReachesPlatformRequest() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The platform request is only seen in System.out, so output is captured for up to 5
        // seconds and restored in finally before the assert, which then reports the captured text
        // if it fails.
        System.setOut(new PrintStream(log, true));
        try {
            Host.call("GameState", "openMenu", INT, 32);
            Host.frames(2);
            Host.tap(200, 182);
            long end = System.currentTimeMillis() + 5000;
            while (!log.toString().contains("http://localhost:8765/") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().contains("handle the following URL: http://localhost:8765/"));
    }
}
