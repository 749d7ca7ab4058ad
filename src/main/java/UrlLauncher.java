/**
 * Opens a URL through the MIDlet's platformRequest, on a new thread running UrlLaunchTask or
 * directly via launchUrl. launching is true from openUrl until launchUrl starts, and request
 * exceptions are ignored.
 */
public final class UrlLauncher {
   public static boolean launching = false;
   private static boolean threaded = true;
   private static String url = "";

   public static void openUrl(String newUrl) {
      launching = true;
      url = newUrl;
      if(threaded) {
         (new Thread(new UrlLaunchTask())).start();
      } else {
         launchUrl();
      }

   }

   public static void launchUrl() {
      launching = false;
      if(url != null) {
         try {
            GloftRFM3.midlet.platformRequest(url);
         } catch (Exception e) {
            ;
         }
      }

   }
}
