/**
 * Runs one content-purchase request over a WebRequest and reads its '|'-separated reply.
 * sendPurchase builds and sends the parameters, and parseResponse is polled until the request is
 * no longer busy, then sets resultCode and receipt. getStatus reports progress, and resultCode
 * holds -100 from sending until a parse replaces it.
 */
public final class PurchaseClient {
   private WebRequest connection;
   private int resultCode;
   private String receipt = "";

   public PurchaseClient() {
      this.connection = new WebRequest((byte)0);
   }

   /**
    * Gives -1 while the request is in flight, -2 if it failed, and otherwise the code set by
    * sendPurchase or parseResponse.
    */
   public final int getStatus() {
      return this.connection.isBusy()?-1:(this.connection.failed?-2:this.resultCode);
   }

   // Returns the index-th '|'-separated field of the text, "" for an empty field, or null if it is missing.
   private static String splitField(String field, int index) {
      // Fields are bounded by '|' (char 124), and the first search starts at 1, so a '|' at
      // position 0 stays in field 0. Example: "SUCCESS|x|r" with index 2 has end at 7, then 9,
      // then -1, which becomes the length 11; start moves past the bar at 9 to 10, giving "r".
      int start = 0;
      int originalIndex = index;
      int end = field.indexOf(124, 1);

      for(; index > 0; --index) {
         if(start == -1) {
            return null;
         }

         start = end;
         end = field.indexOf(124, start + 1);
      }

      if(start == -1) {
         return null;
      } else {
         if(end == -1) {
            end = field.length();
         }

         if(originalIndex > 0) {
            ++start;
         }

         if(start == end) {
            return "";
         } else if(start > end) {
            return null;
         } else {
            try {
               char[] chars = new char[end - start];
               field.getChars(start, end, chars, 0);
               return new String(chars);
            } catch (IndexOutOfBoundsException e) {
               return null;
            }
         }
      }
   }

   public final void sendPurchase(String endpoint, String itemId, String packName, String price, String transactionId, String rawData) {
      this.connection.reset();
      String separator = "%7C";
      String url = endpoint;
      // The first argument is kept as the URL, and this variable is reused for the parameters.
      // They use '|' URL-encoded as %7C and list price, itemId, packName and transactionId in that
      // order, which is not the argument order.
      endpoint = "b=contentpurchase" + separator;
      endpoint = endpoint + price + separator;
      endpoint = endpoint + itemId + separator;
      endpoint = endpoint + packName + separator;
      endpoint = endpoint + transactionId;
      if(!rawData.equals("")) {
         endpoint = endpoint + "&d=" + rawData;
      }

      // -100 marks a request that was sent but not yet parsed.
      this.resultCode = -100;
      this.connection.send(url, endpoint);
   }

   /**
    * Returns false while busy and true once finished; if the request failed, resultCode is left
    * unchanged.
    */
   public final boolean parseResponse() {
      if(this.connection.isBusy()) {
         return false;
      } else if(this.connection.failed) {
         return true;
      } else {
         String code = null;
         String status = null;
         if(this.connection.response != null && this.connection.response != "") {
            status = splitField(this.connection.response, 0);

            try {
               // For FAILURE the second field is the numeric code. A non-numeric one falls back to
               // 40, or to the digits after its first two characters when it contains PB, so PB12
               // gives 12.
               if(status.equals("FAILURE")) {
                  splitField(this.connection.response, 1);
                  this.resultCode = Integer.parseInt(splitField(this.connection.response, 1));
                  return true;
               }
            } catch (NumberFormatException e) {
               this.resultCode = 40;
               if((code = splitField(this.connection.response, 1)).indexOf("PB") != -1) {
                  try {
                     this.resultCode = Integer.parseInt(code.substring(2, code.length()));
                  } catch (NumberFormatException e1) {
                     ;
                  }
               }

               return true;
            }

            // SUCCESS stores the third field as the receipt with code 0; any other status, or an
            // empty response, gives 40.
            if(status.equals("SUCCESS")) {
               this.receipt = splitField(this.connection.response, 2);
               this.resultCode = 0;
               return true;
            }
         }

         this.resultCode = 40;
         return true;
      }
   }

   public final String getReceipt() {
      return this.receipt;
   }
}
