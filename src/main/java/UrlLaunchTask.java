// Opens UrlLauncher's URL on its own thread, since platformRequest may block.
final class UrlLaunchTask implements Runnable {
   public void run() {
      // Any blocking here holds only this thread, not the caller's.
      UrlLauncher.launchUrl();
   }
}
