import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// One HTTP POST at a time, sent on its own thread; the caller polls isBusy(), then reads failed
// and response.
final class WebRequest implements Runnable {
   // The body of the last reply, or null when there is none.
   String response;
   // True when the last request failed: no connection, or a reply other than HTTP 200.
   boolean failed;

   // Written last by the request thread, so a caller that sees it false also sees the results.
   private volatile boolean busy;
   // How many times a failed request is tried again.
   private final int retries;
   private String url;
   private String body;
   // The thread of the current request; a thread that is no longer it drops its result.
   private volatile Thread worker;
   // The open connection, kept so that reset() can close it.
   private HttpConnection connection;

   WebRequest(byte retries) {
      this.retries = retries;
   }

   final boolean isBusy() {
      return this.busy;
   }

   // Forgets the last result and closes a request still open.
   final void reset() {
      // Cleared first, so a request thread still running stops retrying and drops its result.
      this.worker = null;
      this.closeConnection();
      this.response = null;
      this.failed = false;
      this.busy = false;
   }

   // Posts body (already URL-encoded form data) to url on a new thread.
   final void send(String url, String body) {
      this.url = url;
      this.body = body;
      this.response = null;
      this.failed = false;
      this.busy = true;
      // A new thread per send; an older one still running is no longer worker and discards its
      // reply.
      this.worker = new Thread(this);
      this.worker.start();
   }

   public final void run() {
      String reply = null;
      // At most retries + 1 posts, e.g. retries 2 gives 3; stops at the first reply or once
      // reset() or send() replaces this thread.
      for(int attempt = 0; attempt <= this.retries && reply == null
            && this.worker == Thread.currentThread(); ++attempt) {
         reply = this.post(this.url, this.body);
      }

      // A thread replaced meanwhile leaves the fields of the newer request untouched.
      if(this.worker == Thread.currentThread()) {
         this.response = reply;
         this.failed = reply == null;
         this.busy = false;
      }
   }

   // Returns the reply body, or null if the request failed.
   private String post(String url, String body) {
      HttpConnection conn = null;
      InputStream in = null;
      OutputStream out = null;
      try {
         // Platform default encoding; Content-Length counts these bytes, not characters.
         byte[] data = body.getBytes();
         conn = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
         // Kept so reset() on another thread can close it and end a blocked read or write.
         this.connection = conn;
         conn.setRequestMethod(HttpConnection.POST);
         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         conn.setRequestProperty("Content-Length", String.valueOf(data.length));
         out = conn.openOutputStream();
         out.write(data);
         out.close();
         // Cleared so the finally block does not close it a second time.
         out = null;
         // Any status but 200 fails this attempt and leads to a retry while retries remain.
         if(conn.getResponseCode() != HttpConnection.HTTP_OK) {
            return null;
         }

         in = conn.openInputStream();
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         byte[] buffer = new byte[256];
         int n;
         while((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
         }

         return new String(bytes.toByteArray());
      } catch (Exception e) {
         // Any exception, including one from reset() closing the connection, fails only this
         // attempt.
         return null;
      } finally {
         try {
            if(out != null) {
               out.close();
            }
            if(in != null) {
               in.close();
            }
            if(conn != null) {
               conn.close();
            }
         } catch (Exception e) {
            ;
         }

         // Cleared only if a later post has not already put its own connection here.
         if(this.connection == conn) {
            this.connection = null;
         }
      }
   }

   private void closeConnection() {
      try {
         if(this.connection != null) {
            this.connection.close();
         }
      } catch (Exception e) {
         ;
      }

      // Cleared even when close throws.
      this.connection = null;
   }
}
