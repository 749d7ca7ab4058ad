import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;

// The state of one SMS purchase, shared with SmsSender (the thread that sends the message) and
// SmsTimeoutTask, and the record store where the outcome is kept as key/value strings.
final class SmsBilling {
   // Record store of the key/value records; the game's own stores have other names.
   private static final String STORE_NAME = "sms";

   // Keys of the stored records: 0 sent ("1"/"0"), 1 item name, 2 item price, 3 the pending
   // record, 4 not written by the present code, 5 item code.
   static String[] recordKeys = new String[]{"sent", "item", "price", "pending", "reserved", "code"};

   // Addresses get the "sms://" scheme that Connector.open needs for a MessageConnection.
   static boolean useSmsScheme = true;
   // A number that overrides the short code and the profiles when not "".
   static String fixedNumber = "";
   // "1": the number is the descriptor's IAP-ShortCode-PP<profileKey> attribute.
   static String shortCodeMode = "";
   static String shortCode = "";
   static String profileKey = "";
   // Billing profiles; column 11 is the number to send to. -1: no profile chosen.
   static String[][] profiles = new String[0][];
   static int profileIndex = -1;

   static String messageText = "";
   static String itemName = "";
   static int itemPrice;
   static String itemCode = "";
   // Stored after a send that did not go to a short code.
   static String pendingRecord = "";

   // Milliseconds before SmsTimeoutTask aborts the send; 0 means no timeout.
   static long timeoutMillis;
   static Timer timeoutTimer;
   static MessageConnection smsConnection;
   // Set by SmsTimeoutTask on the timer's thread, read by SmsSender.
   static volatile boolean timedOut;

   static boolean sendFinished;
   static boolean smsSent;
   // 0 until a send fails: -1 failed or no number, -4 timed out, -9 not permitted.
   static int sendStatus;

   // Reads an attribute of the MIDlet's descriptor (JAD or manifest); "" when it is missing.
   static String getAppAttribute(String name) {
      String value = null;
      try {
         // Before startApp sets midlet, this throws; the catch leaves the result as "".
         value = GloftRFM3.midlet.getAppProperty(name);
      } catch (Exception e) {
         ;
      }

      return value == null ? "" : value;
   }

   // Ends a send, whatever its outcome: stops the timeout and forgets the connection.
   static void finishSend() {
      if(timeoutTimer != null) {
         // A cancelled Timer cannot schedule again, so it is dropped and the next send needs a new
         // one.
         timeoutTimer.cancel();
         timeoutTimer = null;
      }

      smsConnection = null;
      // Cleared so a timeout from this send is not taken as the next send's outcome.
      timedOut = false;
   }

   static void storePendingRecord(String record) {
      saveRecord(recordKeys[3], record);
   }

   // Stores value under key, replacing the record that holds that key if there is one. Each
   // record is the key then the value, both written with writeUTF. Errors are ignored.
   static void saveRecord(String key, String value) {
      RecordStore store = null;
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         out.writeUTF(key);
         out.writeUTF(value);
         out.close();
         // writeUTF puts a two-byte length before each string, so key "sent" with value "1" gives
         // 2+4+2+1 = 9 bytes.
         byte[] data = bytes.toByteArray();

         // Creates the store on the first save.
         store = RecordStore.openRecordStore(STORE_NAME, true);
         int found = -1;
         int next = store.getNextRecordID();
         // Record IDs start at 1 and stay below getNextRecordID. Deleted IDs throw and are skipped
         // by the inner catch. The scan stops at the first record with the key, so only that one
         // is replaced.
         for(int id = 1; id < next && found == -1; ++id) {
            try {
               DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
               if(in.readUTF().equals(key)) {
                  found = id;
               }
            } catch (Exception e) {
               // a deleted or unreadable record
            }
         }

         if(found == -1) {
            store.addRecord(data, 0, data.length);
         } else {
            store.setRecord(found, data, 0, data.length);
         }
      } catch (Exception e) {
         ;
      }

      // In its own try so the store is closed even when reading or writing failed.
      try {
         if(store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         ;
      }
   }
}
