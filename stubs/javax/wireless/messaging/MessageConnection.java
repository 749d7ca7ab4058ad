// Stand-in for the Wireless Messaging API (JSR 120), which no package registry serves.
// Only the members the game uses; the real classes come from the phone.
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException, InterruptedIOException;
}
