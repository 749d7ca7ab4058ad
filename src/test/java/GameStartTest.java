import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the MIDlet in MicroEmulator (headless) and watches the canvas's frame loop run. */
public class GameStartTest {
    @BeforeClass
    public static void startHost() throws Exception {
        if (GloftRFM3.canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader",
                "--resizableDevice", "240", "400", "GloftRFM3"});
        }
        long end = System.currentTimeMillis() + 10000;
        while (GloftRFM3.canvas == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void midletCreatesTheCanvasAndPaintsFrameAfterFrame() throws Exception {
        assertTrue("GloftRFM3 creates the canvas", GloftRFM3.canvas != null);
        long first = GameCanvas.frameCount;
        long end = System.currentTimeMillis() + 10000;
        while (GameCanvas.frameCount < first + 10 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("frames follow one another", GameCanvas.frameCount >= first + 10);
        assertTrue("paint runs the loading steps of mode 1", GameCanvas.pendingTask > 0 || GameCanvas.mode != 1);
    }
}
