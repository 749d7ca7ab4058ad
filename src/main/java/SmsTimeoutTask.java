import java.util.TimerTask;

// Scheduled by SmsSender when a send starts: if it fires, the send has taken too long, so it
// marks the timeout and closes the connection, which makes the pending send() throw.
final class SmsTimeoutTask extends TimerTask {
   public void run() {
      // Set before the close, so the send that throws already sees the timeout.
      SmsBilling.timedOut = true;
      try {
         if(SmsBilling.smsConnection != null) {
            SmsBilling.smsConnection.close();
         }
      } catch (Exception e) {
         ;
      }
   }
}
