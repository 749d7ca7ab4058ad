/*
 * Starts the host and checks that the canvas exists and that its frame counter keeps rising, which
 * every Host wait on frames relies on.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the MIDlet in MicroEmulator and watches the canvas's frame loop run. */
public class GameStartTest {
    @BeforeClass
    public static void startHost() throws Exception {
        Host.start();
    }

    @Test
    public void midletCreatesTheCanvasAndPaintsFrameAfterFrame() throws Exception {
        assertNotNull("GloftRFM3 creates the canvas", Host.get("GloftRFM3", "canvas"));
        long first = (Long) Host.get("GameCanvas", "frameCount");
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 seconds; the assertion after the loop repeats the check,
        // so a timeout fails.
        while ((Long) Host.get("GameCanvas", "frameCount") < first + 10 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("frames follow one another", (Long) Host.get("GameCanvas", "frameCount") >= first + 10);
    }
}
