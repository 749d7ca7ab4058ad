import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, with the host's own MIDlet
 * class loader (it serves the jar resources /1, /2, ...), and reads the game's statics by name.
 */
final class Host {
    /**
     * The MIDlet's class loader: game classes must come through it to reach the statics of the
     * running game.
     */
    private static ClassLoader loader;

    static synchronized void start() throws Exception {
        // Only the first call starts the emulator; later test classes share this MIDlet.
        if (loader == null) {
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "400", "--propertiesjad", "GloftRFM3.jad", "GloftRFM3"});
            long end = System.currentTimeMillis() + 10000;
            // Up to 10 seconds; if no MIDlet appears, the next line throws a NullPointerException.
            while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
    }

    /** Ends the MIDlet as its exit does and starts it again in the host, with a new class loader:
     *  every static starts over, the record stores stay. */
    static synchronized void restart() throws Exception {
        Object old = MIDletBridge.getCurrentMIDlet();
        // Ended through the game's own shutdown; the sleep gives it time to finish.
        call("GameCanvas", "shutdown", new Class<?>[0]);
        Thread.sleep(500);
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        long end = System.currentTimeMillis() + 10000;
        // Both tests are needed: a MIDlet other than the old one, and of the game's class.
        while ((MIDletBridge.getCurrentMIDlet() == old || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GloftRFM3"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Every later get, set and call must go through the new loader.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        toMenus();
    }

    static Object get(String cls, String name) throws Exception {
        // Declared fields only, so the name must be declared on cls itself; a static is read with
        // a null target.
        Field f = loader.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object call(String cls, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = loader.loadClass(cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    static Object newInstance(String cls) throws Exception {
        java.lang.reflect.Constructor<?> constructor = loader.loadClass(cls).getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    static int intOf(String cls, String name) throws Exception {
        // Through Number, since the field may be a byte, short, int or long.
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception {
        Field f = loader.loadClass(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the host, waits for the loading and leaves the title for the main menu, as if the
     *  language were chosen already. */
    static void toMenus() throws Exception {
        start();
        waitLoaded();
        set("GameState", "languagePending", false);
        call("GameCanvas", "changeScreen", new Class<?>[] {int.class}, 2);
        call("GameState", "openMenu", new Class<?>[] {int.class}, 32);
        frames(2);
    }

    /** A touch at (x, y) of the game's 400x240 view, then the frames that act on it. */
    static void tap(int x, int y) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        // View (x, y) maps to screen (240 - y, x), e.g. (200, 77) to (163, 200).
        display.pointerPressed(240 - y, x);
        // Frames between press and release so the game sees them apart.
        frames(2);
        display.pointerReleased(240 - y, x);
        // Three frames after the release for any screen change it causes.
        frames(3);
    }

    /** The colour of (x, y) of the game's 400x240 view in the last painted frame: the view is
     *  turned onto the 240x400 device screen as the touches are. The screen image is read anew
     *  each time (its getData() keeps the pixels of its first call). */
    static int pixel(int x, int y) {
        org.microemu.device.j2se.J2SEMutableImage screen = (org.microemu.device.j2se.J2SEMutableImage)
                org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        // Pixel columns run 0..239, so view y maps to column 239 - y here.
        return ((java.awt.image.BufferedImage) screen.getImage()).getRGB(239 - y, x) & 0xFFFFFF;
    }

    /** How many colours the rectangle (x, y, w, h) has, at most, in the next painted frames: 1
     *  where whatever is drawn there is the colour of its background. A frame is read while the
     *  next one is painted over it, so one read can see it half drawn. */
    static int colours(int x, int y, int w, int h) throws Exception {
        int most = 0;
        // The largest count over five frames is returned.
        for (int frame = 0; frame < 5; frame++) {
            java.util.Set<Integer> seen = new java.util.HashSet<>();
            for (int i = x; i < x + w; i++) {
                for (int j = y; j < y + h; j++) {
                    seen.add(pixel(i, j));
                }
            }
            most = Math.max(most, seen.size());
            frames(1);
        }
        return most;
    }

    /** Waits until the game has painted the given number of frames. */
    static void frames(int count) throws Exception {
        // Counts from the frame number now; has no time limit, so a stopped loop waits forever.
        long end = (Long) get("GameCanvas", "frameCount") + count;
        while ((Long) get("GameCanvas", "frameCount") < end) {
            Thread.sleep(10);
        }
    }

    /** The mode the first loading of this JVM ended on. */
    static int modeAfterLoading;

    /** Waits until the loading modes 1 and 5, and the one frame of mode 10 after them, are over. */
    static synchronized void waitLoaded() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        int mode;
        // Up to 30 seconds; after that the mode is taken as it is, possibly still loading.
        while (((mode = (Integer) get("GameCanvas", "mode")) == 1 || mode == 5 || mode == 10) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Kept from the first call only; 0 means not yet set.
        if (modeAfterLoading == 0) {
            modeAfterLoading = mode;
        }
    }

    /** Waits until the canvas's mode is the one given; returns the mode seen last. */
    static int waitForMode(int mode, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        int seen;
        // Returns the mode seen last, which differs from the one asked for when time ran out.
        while ((seen = (Integer) get("GameCanvas", "mode")) != mode && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return seen;
    }
}
