/*
 * Stand-in for the JSR-120 Wireless Messaging API, which no package serves:
 * only the members the game calls.
 */
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
