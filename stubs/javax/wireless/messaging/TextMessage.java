/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no package serves:
 * only the members the game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
