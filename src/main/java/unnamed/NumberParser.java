package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;

public final class NumberParser {
    public static Graphics graphics;
    public static int noTransform = 0;
    public static int layerId = 0;
    public static int sendDelay = 0;
    public static byte stateReady = 0;

    public static int parse(String text) {
        return Integer.parseInt(text);
    }

    public static void renderAll(Graphics g) {
        graphics = g;
        Game.canvas.render();
    }

    public static Image createImage(int[] rgb, int width, int height, boolean alpha) {
        return Image.createRGBImage(rgb, width, height, alpha);
    }

    public static void drawRegion(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        graphics.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
    }

    public static void sendTextMessage(MessageConnection connection, Message message) throws Exception {
        connection.send(message);
    }
}
