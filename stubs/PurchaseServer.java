// Stand-in for the purchase web server (billing): logs each request body and answers with
// `answer`, by default FAILURE|PB12 (not paid). Run: java -cp target/classes PurchaseServer [port]
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PurchaseServer {
   // The body of every request, in order (b=contentpurchase%7C<price>%7C<itemId>%7C<packName>%7C<transactionId>&d=...).
   public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
   // The text every request is answered with.
   public static volatile String answer = "FAILURE|PB12";

   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
      start(port);
      System.out.println("PurchaseServer on http://127.0.0.1:" + port + "/");
   }

   // Serves any path on 127.0.0.1:port until the returned server is stopped.
   public static HttpServer start(int port) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange exchange) throws IOException {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while((n = in.read(buffer)) > 0) {
               body.write(buffer, 0, n);
            }

            String line = body.toString("UTF-8");
            requests.add(line);
            System.out.println("purchase request: " + line);
            byte[] reply = answer.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
         }
      });
      server.start();
      return server;
   }
}
