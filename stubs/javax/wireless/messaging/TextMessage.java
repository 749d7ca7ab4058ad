// Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves.
// Only the members the game uses; the real classes come from the phone.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
