/*
 * Billing stand-in for the SMS service: MicroEmulator's Connector.open finds this class for
 * "sms://" addresses. No message is billed here, so sending is refused (unpaid) unless a
 * test's own call sets accepting; every message handed in is kept in sent.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    public static boolean accepting = false;
    public static Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        if (!"text".equals(type)) {
            throw new IllegalArgumentException(type);
        }
        return new Text(address);
    }

    public void send(Message message) throws IOException {
        if (address == null) {
            throw new IOException("closed");
        }
        if (!accepting) {
            throw new IOException("unpaid: the billing service is not available");
        }
        sent.addElement(message);
    }

    public void close() {
        address = null;
    }

    private static final class Text implements TextMessage {
        private String address;
        private String payload;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
