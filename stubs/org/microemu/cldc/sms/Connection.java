// Stand-in for the host phone's SMS connection (billing): MicroEmulator loads it for "sms:"
// addresses. Every message is logged; sending is refused (SecurityException) unless accept.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class Connection implements org.microemu.cldc.ClosedConnection {
   // One line per send: "SMS to <address>: <payload>".
   public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
   // true: sending succeeds; false (default): send() throws SecurityException, as when billing is refused.
   public static volatile boolean accept = false;
   // Milliseconds send() waits before sending (a closed connection then makes it throw).
   public static volatile long delayMillis = 0;

   public javax.microedition.io.Connection open(String name) throws IOException {
      String address = name.startsWith("sms://") ? name.substring("sms://".length()) : name;
      return new SmsConnection(address);
   }

   static final class SmsConnection implements MessageConnection {
      private final String address;
      private volatile boolean closed;

      SmsConnection(String address) {
         this.address = address;
      }

      /**
       * The type is ignored and every message is a text message, whereas JSR 120 returns a binary
       * message for "binary" and throws IllegalArgumentException for unknown types.
       */
      public Message newMessage(String type) {
         return new SmsMessage(address);
      }

      public void send(Message msg) throws IOException {
         if(delayMillis > 0) {
            try {
               Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
               ;
            }
         }

         if(closed) {
            throw new IOException("closed");
         }

         SmsMessage message = (SmsMessage)msg;
         String line = "SMS to " + message.address + ": " + message.payload;
         System.out.println(line);
         sent.add(line);
         if(!accept) {
            throw new SecurityException("SMS billing refused");
         }
      }

      public void close() {
         closed = true;
      }
   }

   static final class SmsMessage implements TextMessage {
      final String address;
      String payload;

      SmsMessage(String address) {
         this.address = address;
      }

      public void setPayloadText(String data) {
         payload = data;
      }
   }
}
