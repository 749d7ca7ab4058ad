/*
 * Sends one billing text message on its own thread, working entirely through SmsBilling's shared
 * static fields. It picks the address from a fixed number, else from a short-code app attribute,
 * else from column 11 of the chosen profile. It then records success or failure in record-store
 * keys and sets sendStatus. Every path ends in finishSend.
 */
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
   public final void run() {
      try {
         String prefix = "";
         // Without useSmsScheme the number is passed to Connector.open with no scheme prefix.
         if(SmsBilling.useSmsScheme) {
            prefix = "sms://";
         }

         String address;
         if(!SmsBilling.fixedNumber.equals("")) {
            address = prefix + SmsBilling.fixedNumber;
         } else {
            // The short code is read again on each run, from an attribute keyed by profileKey, and
            // only in mode "1".
            if(SmsBilling.shortCodeMode.equals("1")) {
               SmsBilling.shortCode = SmsBilling.getAppAttribute("IAP-ShortCode-PP" + SmsBilling.profileKey);
            } else {
               SmsBilling.shortCode = "";
            }

            if(!SmsBilling.shortCode.equals("")) {
               address = prefix + SmsBilling.shortCode;
            } else {
               // With no fixed number, no short code and no profile, the send is recorded as
               // failed ("0") with status -1.
               if(SmsBilling.profileIndex == -1) {
                  SmsBilling.smsSent = false;
                  SmsBilling.saveRecord(SmsBilling.recordKeys[0], "0");
                  SmsBilling.finishSend();
                  SmsBilling.sendStatus = -1;
                  return;
               }

               address = prefix + SmsBilling.profiles[SmsBilling.profileIndex][11];
            }
         }

         SmsBilling.smsConnection = (MessageConnection)Connector.open(address);
         TextMessage message = (TextMessage)SmsBilling.smsConnection.newMessage("text");
         message.setPayloadText(SmsBilling.messageText);

         try {
            Thread.sleep(200L);
         } catch (Exception e) {
            ;
         }

         // The timeout timer is armed only for a positive timeoutMillis.
         if(SmsBilling.timeoutMillis > 0) {
            SmsBilling.timeoutTimer = new Timer();
            SmsBilling.timeoutTimer.schedule(new SmsTimeoutTask(), SmsBilling.timeoutMillis);
         }

         SmsBilling.smsConnection.send(message);
         // On success, key 0 gets "1", and keys 1, 2 and 5 get the item name, price and code.
         SmsBilling.sendFinished = true;
         SmsBilling.smsSent = true;
         SmsBilling.saveRecord(SmsBilling.recordKeys[0], "1");
         SmsBilling.saveRecord(SmsBilling.recordKeys[1], SmsBilling.itemName);
         SmsBilling.saveRecord(SmsBilling.recordKeys[2], String.valueOf(SmsBilling.itemPrice));
         SmsBilling.saveRecord(SmsBilling.recordKeys[5], SmsBilling.itemCode);
         // The pending record is stored only outside short-code mode.
         if(!SmsBilling.shortCodeMode.equals("1")) {
            SmsBilling.storePendingRecord(SmsBilling.pendingRecord);
         }

         try {
            Thread.sleep(100L);
         } catch (Exception e) {
            ;
         }
      } catch (SecurityException e) {
         // -9: sending was not permitted
         SmsBilling.smsSent = false;
         SmsBilling.saveRecord(SmsBilling.recordKeys[0], "0");
         SmsBilling.sendStatus = -9;
      } catch (Throwable e) {
         SmsBilling.smsSent = false;
         SmsBilling.saveRecord(SmsBilling.recordKeys[0], "0");
         // A failure counts as -4 when timedOut is set, and as -1 otherwise.
         if(SmsBilling.timedOut) {
         SmsBilling.sendStatus = -4;
         } else {
         SmsBilling.sendStatus = -1;
         }
      }

      // Closing runs after both success and failure, and any close error is ignored.
      try {
         if(SmsBilling.smsConnection != null) {
            SmsBilling.smsConnection.close();
         }
      } catch (Exception e) {
         ;
      }

      SmsBilling.finishSend();
   }
}
