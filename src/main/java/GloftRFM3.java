import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The game's MIDlet: it creates the GameCanvas, shows it and starts the canvas's frame loop.
public class GloftRFM3 extends MIDlet {
   // The running MIDlet. GameCanvas.run clears it after destroying the MIDlet.
   public static GloftRFM3 midlet;
   /**
    * Kept across a pause and resume, so startApp builds the canvas and starts its loop only once.
    */
   public static GameCanvas canvas;

   protected void startApp() {
      // Set on every start; SmsBilling.getAppAttribute reads descriptor attributes through it.
      midlet = this;
      Display display = Display.getDisplay(this);
      if(canvas == null) {
         canvas = new GameCanvas();
         display.setCurrent(canvas);
         // GameCanvas.run draws one frame and queues itself again with callSerially, so this
         // one call starts the loop for the MIDlet's whole life.
         display.callSerially(canvas);
      } else {
         // On a resume the loop is still queued; only show the canvas again.
         display.setCurrent(canvas);
      }
   }

   // On a host pause the canvas's hideNotify pauses the game, so nothing is needed here.
   protected void pauseApp() {
   }

   // Public so that GameCanvas.run can end the MIDlet once GameCanvas.shutdown has stopped the loop.
   public void destroyApp(boolean unconditional) {
      // Tells the host the MIDlet has ended.
      notifyDestroyed();
   }
}
