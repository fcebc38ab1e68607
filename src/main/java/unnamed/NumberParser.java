package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

public final class NumberParser {
    public static Graphics graphics;
    public static int layerId = 0;
    public static int sendDelay = 0;
    public static byte stateReady = 0;

    public static int parse(String text) {
        return Integer.parseInt(text);
    }

    public static void renderAll(Graphics g) {
        // Stored before render() so drawing code reached from it can take this Graphics from the
        // static field.
        graphics = g;
        Game.canvas.render();
    }

    public static void sendTextMessage(MessageConnection connection, Message message) throws Exception {
        connection.send(message);
    }
}
