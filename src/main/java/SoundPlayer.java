import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

// Device helper: tells whether the phone can play sound and vibrate, and takes the raw touches
// of screen 38, which has its own touch handling.
final class SoundPlayer {
   private static Display display;

   // The canvas is passed by the loader (GameCanvas step 19) but not needed: only the Display is.
   static void init(MIDlet midlet, Canvas target) {
      // Only the Display is kept; isVibraSupported() answers false until this has run.
      display = Display.getDisplay(midlet);
   }

   // True when the Mobile Media API reports a version or any content type it can play.
   static boolean isSoundSupported() {
      // Throwable, not just Exception, so a phone lacking the Mobile Media API classes also gives
      // false.
      try {
         return System.getProperty("microedition.media.version") != null
               || Manager.getSupportedContentTypes(null).length > 0;
      } catch (Throwable e) {
         return false;
      }
   }

   // vibrate(0) starts nothing (it stops any vibration) and returns false when there is no vibrator.
   static boolean isVibraSupported() {
      try {
         // Before init() display is null and the answer is false, without calling vibrate.
         return display != null && display.vibrate(0);
      } catch (Throwable e) {
         return false;
      }
   }

   // Raw touches of screen 38; its touch handling is not in this commit, so they need no action.
   static void onPress(int x, int y) {
   }

   static void onRelease(int x, int y) {
   }

   static void onDrag(int x, int y) {
   }
}
