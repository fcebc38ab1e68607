/*
 * Holds the palette and the drawing helpers used elsewhere, all static and all drawing through the
 * shared NumberParser.graphics, so that object must be set before any draw call here. The static
 * block loads fifteen colours from a resource and builds preset colour arrays from them.
 * wipeTransition then uses backgroundColor and the wipe fields to animate a screen transition one
 * frame per call. BitmapFont draws text one character at a time, and a running offset holds the
 * pen position. Clip, origin and colour changes stay on the shared Graphics until something resets
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public  final class Gfx {

    public static int colorPrimary;
    public static int colorSecondary;
    public static int colorAccent;
    public static int colorText;
    public static int backgroundColor;
    public static int colorShadow;
    public static int colorWhite;
    public static int colorGray;

    public static int colorYellow;
    public static int colorLight;
    public static int colorHighlight;

    static {

        byte hexValues[];
        int colorValues[];
        int offset;
        int index;


        // Every one of these literal values is overwritten below by a colour read from /color.bin.
        colorText = 0x00316F;
        colorPrimary = 0x00469D;


        colorSecondary = 0x75D3FF;

        colorAccent = 0xC3ECFF;

        colorShadow = 0x91CDF5;

        colorWhite = 0xFFFFFF;

        colorGray = 0x00A0E9;

        colorLight = 0xFFFFFF;

        colorYellow = 0xFFFF00;

        colorHighlight = 0x7D0000;


        // colours are stored as three bytes each, starting at byte 3
        hexValues = ResourceLoader.readFileBytes("/color.bin");
        // Fifteen entries are read three bytes each starting at offset 3, so the file must hold at
        // least 48 bytes; entry n comes from bytes 3+3n to 5+3n.
        colorValues = new int[15];
        offset = 0;
        for (index = 0; index < colorValues.length; index++, offset += 3) {
            // Adding 0xff000000 sets the alpha byte to opaque; the 24-bit value has nothing in
            // those bits, so the sum works as an OR.
            colorValues[index] = addBytesToInt(3 + offset, hexValues) + 0xff000000;
        }
        colorPrimary = colorValues[0];
        colorSecondary = colorValues[1];
        colorAccent = colorValues[2];
        colorText = colorValues[3];
        colorShadow = colorValues[4];
        colorWhite = colorValues[5];
        colorGray = colorValues[6];

        colorHighlight = colorValues[8];
        colorLight = colorValues[13];
        colorYellow = colorValues[14];

        // Built after the palette is loaded, so these arrays hold the file colours, not the
        // literal defaults.
        gradientColors = new int[]{
                colorPrimary,
                colorWhite,
                colorSecondary,
                colorPrimary,
                colorSecondary
        };
        borderColors = new int[]{
                colorPrimary,
                colorSecondary,
                colorAccent
        };
        buttonColors = new int[]{
                colorPrimary,
                colorSecondary,
                colorGray
        };
        panelColors = new int[]{
                colorPrimary,
                colorSecondary,
                colorYellow
        };
        // backgroundColor is not read from the file; wipeTransition paints with it.
        backgroundColor = 0xFFFFFF;
        // The wipe starts in mode 6 with key -1, so the first wipeTransition call with any other
        // key replaces the mode through Game.random(5).
        wipeMode = 6;
        wipeForward = true;
        wipeKey = -1;
    }

    private static int addBytesToInt(int k, byte data[]) {
        // Packs three bytes big-endian into a 24-bit RGB value; the & 0xff masks stop bytes of
        // 0x80 and above from sign-extending. Example: bytes 0x12, 0x34, 0x56 give 0x123456.
        return (data[k + 0] & 0xff) << 16 | (data[k + 1] & 0xff) << 8 | data[k + 2] & 0xff;
    }

    /**
     * Declared after the static block that fills them; they have no initialisers, so the values
     * set in the block remain.
     */
    public static int gradientColors[];
    public static int borderColors[];
    public static int buttonColors[];
    public static int panelColors[];

    public static void renderAll(Graphics g) {
        NumberParser.renderAll(g);
    }

    public static Image createImage(int[] image, int width, int height, boolean alpha) {
        return Image.createRGBImage(image, width, height, alpha);
    }

    public static void drawImageAt(Image i, int x, int y, int a) {
        NumberParser.graphics.drawImage(i, x, y, a);
    }

    // the mirrored right half of a symmetric image whose left half is drawn at x - width
    public static void drawMirroredImage(Image i, int x, int y) {
        drawImageRegion(i, 0, 0, i.getWidth(), i.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, 0);
    }

    public static void drawFullImage(Image image, int x, int y) {
        drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, 0);
    }

    /**
     * A null image is skipped silently. drawMirroredImage and drawFullImage both pass the whole
     * image with anchor 0, which MIDP treats as top-left.
     */
    public static void drawImageRegion(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (image != null) {
            NumberParser.graphics.drawRegion(image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
        }
    }

    /**
     * Uses the Graphics font and its current colour, unlike the BitmapFont helpers below, which
     * set colorText themselves.
     */
    public static void drawText(String text, int x, int y, int anchor) {
        NumberParser.graphics.drawString(text, x, y, anchor);
    }

    /**
     * In MIDP Graphics, 17 is HCENTER|TOP and 24 is RIGHT|TOP. For these the start is pulled left
     * by half or all of the BitmapFont width, and any other anchor draws from x. The value each
     * drawChar returns moves the pen on. Example: a 40-pixel string with anchor 17 starts its
     * first glyph at x-20.
     */
    public static void drawTextAligned(String text, int x, int y, int anchor) {
        int i;
        int z = 0;
        NumberParser.graphics.setColor(colorText);
        if (text != null) {
            switch (anchor) {
                default:
                    break;

                case 17:
                    z = 0;
                    z -= BitmapFont.stringWidth(text) / 2;
                    break;

                case 24:
                    z = 0;
                    z -= BitmapFont.stringWidth(text);
                    break;
            }
            i = 0;
            while (i < text.length()) {
                z += BitmapFont.drawChar(NumberParser.graphics, text.charAt(i), x + z, y);
                i++;
            }
        }
    }

    /**
     * Lays out the whole string but gives each glyph a visible flag. The flag is true only when
     * the glyph's start x lies strictly between xmin-12 and xmax, so a glyph starting up to 11
     * pixels left of xmin is still flagged. The pen also moves past hidden glyphs, and the return
     * value counts the flagged ones. Example: x=0, xmin=0, xmax=30 and 8-pixel glyphs start at 0,
     * 8, 16, 24 and 32, so four are counted.
     */
    public static int drawClippedText(String text, int xmin, int xmax, int x, int y) {
        NumberParser.graphics.setColor(colorText);
        int chars_shown = 0;
        int z;
        int i;
        boolean visible;

        if (text != null) {
            z = 0;
            i = 0;
            while (i < text.length()) {
                if (x + z > xmin - 12 && x + z < xmax) {
                    chars_shown++;
                    visible = true;
                } else {
                    visible = false;
                }
                z = z + BitmapFont.drawCharFlagged(NumberParser.graphics, text.charAt(i), x + z, y, visible);
                i++;
            }
        }
        return chars_shown;
    }

    /**
     * Draws the characters in a column, each at x and Game.lineSpacing below the one before.
     * Anchor 17 moves the first row up by half the string's BitmapFont width; any other anchor
     * starts at y.
     */
    public static void drawLines(String text, int x, int y, int anchor) {
        int i;
        int z = 0;
        NumberParser.graphics.setColor(colorText);
        if (text != null) {
            switch (anchor) {
                default:
                    break;

                case 17:
                    z = 0;
                    z -= BitmapFont.stringWidth(text) / 2;

            }
            for (i = 0; i < text.length(); i++) {
                BitmapFont.drawChar(NumberParser.graphics, text.charAt(i), x, y + 0 + z);
                z += Game.lineSpacing;
            }
        }
    }

    public static void drawLine(int x1, int y1, int x2, int y2) {
        NumberParser.graphics.drawLine(x1, y1, x2, y2);
    }

    public static void drawRectOutline(int x, int y, int width, int height) {
        NumberParser.graphics.drawRect(x, y, width, height);
    }

    public static void fillRectangle(int x, int y, int width, int height) {
        NumberParser.graphics.fillRect(x, y, width, height);
    }

    /**
     * Fills a rectangle with trimmed corners. The body spans x+2 to x+width-3 at full height, and
     * the side strips start 1 or 2 pixels down and end as far from the bottom, so the corner
     * pixels stay unpainted. Width and height need to be at least 4, or the strip sizes reach zero
     * or below.
     */
    public static void drawRoundedRect(int x, int y, int width, int height) {
        fillRectangle(x + 2, y, width - 4, height);
        fillRectangle(x + 1, y + 1, 1, height - 2);
        fillRectangle(x, y + 2, 2, height - 4);
        fillRectangle((x + width) - 2, y + 1, 1, height - 2);
        fillRectangle((x + width) - 2, y + 2, 2, height - 4);
    }

    public static void setPaintColor(int color) {
        NumberParser.graphics.setColor(color);
    }

    public static void resetClip() {
        NumberParser.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
    }

    public static void setClipRect(int x, int y, int width, int height) {
        NumberParser.graphics.setClip(x, y, width, height);
    }

    /**
     * Graphics.translate adds to the current translation, so calls add up; save getOriginX and
     * getOriginY first to restore an origin.
     */
    public static void translateOrigin(int x, int y) {
        NumberParser.graphics.translate(x, y);
    }

    public static int getOriginX() {
        return NumberParser.graphics.getTranslateX();
    }

    public static int getOriginY() {
        return NumberParser.graphics.getTranslateY();
    }

    /**
     * Paints depth rectangles, each inset one pixel further, so each layer covers all of the one
     * before except a one-pixel ring. Layer i uses colors[i], and past the end of the array the
     * last colour set is kept. Example: depth 5 with a three-colour array paints layers 3 and 4 in
     * colors[2]. An empty array keeps whatever colour was current.
     */
    public static void drawGradientFrame(int x, int y, int width, int height, int depth, int colors[]) {
        for (int i = 0; i < depth; i++) {
            if (i < colors.length) {
                setPaintColor(colors[i]);
            }
            fillRectangle(x + i, y + i, width - i * 2, height - i * 2);
        }

    }

    /**
     * Shared wipe state. wipeOffsets holds start delays as zero or negative values, wipeSteps the
     * step count for the current mode and size, and wipeProgress the step reached in the last
     * call. wipeForward says whether progress rises with phase or falls from wipeSteps, and
     * wipeKey is the key that picked the current mode.
     */
    public static byte wipeOffsets[];
    public static int wipeSteps;
    public static int wipeProgress;
    public static int wipeMode;
    public static boolean wipeForward;
    public static int wipeKey;


    /**
     * Paints one frame in backgroundColor and returns true while the wipe is running. Progress is
     * phase*wipeSteps/totalPhases going forward, or wipeSteps minus that going backward. Below 0
     * it returns false with nothing drawn; past wipeSteps it fills the area and returns false.
     * totalPhases must not be zero.
     */
    public static boolean wipeTransition(int width, int height, int reserved, int key, int phase, int totalPhases) {
        int divisor = 9;
        // Builds the 9-entry delay table 0, -1, ..., -8 whenever the table is missing or has
        // another length. Stripe i grows only once progress is above i.
        if ((wipeOffsets == null) || (wipeOffsets.length != divisor)) {

            int offsets = 9;

            wipeOffsets = new byte[offsets];
            for (int i = 0; i < wipeOffsets.length; i++) {
                wipeOffsets[i] = (byte) (-i);
            }

        }

        // Only a new key picks a new random mode, so repeated calls with one key keep the same
        // pattern from frame to frame.
        if (wipeKey != key) {
            wipeKey = key;
            wipeMode = Game.random(5);
        }

        switch (wipeMode) {
            case 0: {
                int stepW = divisor;
                // Example: width 240 gives 9 + 26 + 1 = 36 steps. At phase 10 of 20 going forward,
                // progress is 18 and stripe 3 is 15 pixels thick.
                wipeSteps = stepW + width / stepW + 1;
                setPaintColor(backgroundColor);
                wipeProgress = 0;

                wipeProgress = wipeForward ? (phase * wipeSteps) / totalPhases : wipeSteps - ((phase * wipeSteps) / totalPhases);
                if (wipeProgress < 0) {
                    wipeProgress = 0;
                    return false;
                }
                if (wipeProgress > wipeSteps) {
                    wipeProgress = wipeSteps;
                    fillRectangle(0, 0, width, height);
                    return false;
                }

                // Mode 0 draws a grid: nine horizontal bands from evenly spaced tops and nine
                // vertical bands from evenly spaced lefts, each as thick as progress plus its
                // delay.
                for (int i = 0; i < wipeOffsets.length; i++) {
                    if (wipeOffsets[i] + wipeProgress > 0) {
                        fillRectangle(0, i * height / stepW, width, wipeOffsets[i] + wipeProgress);
                        fillRectangle(i * width / stepW, 0, wipeOffsets[i] + wipeProgress, height);
                    }
                }
                break;
            }

            case 1: {
                int stepH = divisor;
                // Mode 1 grows bands from both ends of each ninth, downward and rightward as well
                // as upward and leftward. Example: height 320 gives 320/9/2 + 1 = 18 steps.
                wipeSteps = (height / stepH) / 2 + 1;
                setPaintColor(backgroundColor);
                wipeProgress = 0;

                wipeProgress = wipeForward ? (phase * wipeSteps) / totalPhases : wipeSteps - ((phase * wipeSteps) / (totalPhases));
                if (wipeProgress < 0) {
                    wipeProgress = 0;
                    return false;
                }

                if (wipeProgress > wipeSteps) {
                    wipeProgress = wipeSteps;
                    fillRectangle(0, 0, width, height);
                    return false;
                }

                for (int i = 0; i < wipeOffsets.length; i++) {
                    if (wipeOffsets[i] + wipeProgress > 0) {
                        fillRectangle(0, height - i * height / stepH - wipeOffsets[i] - wipeProgress, width, wipeOffsets[i] + wipeProgress);
                        fillRectangle(width - i * width / stepH - wipeOffsets[i] - wipeProgress, 0, wipeOffsets[i] + wipeProgress, height);
                        fillRectangle(0, height - i * height / stepH - wipeOffsets[i] - wipeProgress, width, wipeOffsets[i] + wipeProgress);
                        fillRectangle(i * width / stepH, 0, wipeOffsets[i] + wipeProgress, height);
                        fillRectangle(0, i * height / stepH, width, wipeOffsets[i] + wipeProgress);
                        fillRectangle(width - i * width / stepH - wipeOffsets[i] - wipeProgress, 0, wipeOffsets[i] + wipeProgress, height);
                        fillRectangle(0, i * height / stepH, width, wipeOffsets[i] + wipeProgress);
                        fillRectangle(i * width / stepH, 0, wipeOffsets[i] + wipeProgress, height);
                    }
                }
                break;
            }

            case 2: {
                int center_x = width / 2, center_y = height / 2;
                // Mode 2 works like mode 1 inside each quadrant, with bands at ninths of half the
                // width or height. Example: height 320 gives 9 + 160/9 + 1 = 27 steps.
                wipeSteps = 9 + center_y / 9 + 1;
                setPaintColor(backgroundColor);
                wipeProgress = 0;
                wipeProgress = wipeForward ? (phase * wipeSteps) / totalPhases : wipeSteps - ((phase * wipeSteps) / totalPhases);
                if (wipeProgress < 0) {
                    wipeProgress = 0;
                    return false;
                }
                if (wipeProgress > wipeSteps) {
                    wipeProgress = wipeSteps;
                    fillRectangle(0, 0, center_x * 2, center_y * 2);
                    return false;
                }
                for (int i = 0; i < wipeOffsets.length; i++) {
                    if (wipeOffsets[i] + wipeProgress > 0) {
                        fillRectangle(center_x, center_y + center_y - i * center_y / 9 - wipeOffsets[i] - wipeProgress, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(center_x + center_x - i * center_x / 9 - wipeOffsets[i] - wipeProgress, center_y, wipeOffsets[i] + wipeProgress, center_y);
                        fillRectangle(0, center_y + center_y - i * center_y / 9 - wipeOffsets[i] - wipeProgress, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(i * center_x / 9, center_y, wipeOffsets[i] + wipeProgress, center_y);
                        fillRectangle(center_x, i * center_y / 9, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(center_x + center_x - i * center_x / 9 - wipeOffsets[i] - wipeProgress, 0, wipeOffsets[i] + wipeProgress, center_y);
                        fillRectangle(0, i * center_y / 9, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(i * center_x / 9, 0, wipeOffsets[i] + wipeProgress, center_y);
                    }
                }
                break;
            }

            case 3: {
                int center_x = width / 2, center_y = height / 2;
                // Mode 3 places bands at ninths outward from the centre lines, each growing away
                // from the centre, with the same step count as mode 2.
                wipeSteps = 9 + center_y  / 9 + 1;
                setPaintColor(backgroundColor);
                wipeProgress = 0;

                wipeProgress = wipeForward ? (phase * wipeSteps) / totalPhases : wipeSteps - ((phase * wipeSteps) / totalPhases);
                if (wipeProgress < 0) {
                    wipeProgress = 0;
                    return false;
                }
                if (wipeProgress > wipeSteps) {
                    wipeProgress = wipeSteps;
                    fillRectangle(0, 0, center_x * 2, center_y * 2);
                    return false;
                }

                for (int i = 0; i < wipeOffsets.length; i++) {
                    if (wipeOffsets[i] + wipeProgress > 0) {
                        fillRectangle(0, center_y - i * center_y / 9 - wipeOffsets[i] - wipeProgress, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(center_x - i * center_x / 9 - wipeOffsets[i] - wipeProgress, 0, wipeOffsets[i] + wipeProgress, center_y);
                        fillRectangle(center_x + 0, center_y - i * center_y / 9 - wipeOffsets[i] - wipeProgress, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(center_x + i * center_x / 9, 0, wipeOffsets[i] + wipeProgress, center_y);
                        fillRectangle(0, center_y + i * center_y / 9, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(center_x - i * center_x / 9 - wipeOffsets[i] - wipeProgress, center_y + 0, wipeOffsets[i] + wipeProgress, center_y);
                        fillRectangle(center_x + 0, center_y + i * center_y / 9, center_x, wipeOffsets[i] + wipeProgress);
                        fillRectangle(center_x + i * center_x / 9, center_y + 0, wipeOffsets[i] + wipeProgress, center_y);
                    }
                }
                break;
            }

            case 4: {
                // Mode 4 ignores the delays and grows a square of side 2*progress in the centre of
                // each cell of a 9 by 9 grid. The +1 on the cell sizes lets the grid reach the far
                // edges. Example: height 320 gives cells 36 tall and 18 steps, so the squares
                // reach 36 pixels.
                int boxW = width / divisor + 1;
                int boxH = height / divisor + 1;
                int size = height / divisor / 2 + 1;
                wipeSteps = size;
                setPaintColor(backgroundColor);
                wipeProgress = 0;

                wipeProgress = wipeForward ? (phase * wipeSteps) / totalPhases : wipeSteps - ((phase * wipeSteps) / totalPhases);

                if (wipeProgress < 0) {
                    wipeProgress = 0;
                    return false;
                }
                if (wipeProgress > wipeSteps) {
                    wipeProgress = wipeSteps;
                    fillRectangle(0, 0, width, height);
                    return false;
                }

                for (int i = 0; i < divisor; i++) {
                    for (int j = 0; j < divisor; j++) {
                        fillRectangle(i * boxW + boxW / 2 - wipeProgress, j * boxH + boxH / 2 - wipeProgress, wipeProgress * 2, wipeProgress * 2);
                    }
                }
                break;
            }

            case 5: {
                // Mode 5 sweeps vertical bars 20 pixels apart. Going forward, bar i widens
                // rightward from its left edge once progress passes 3i, with no limit on its
                // width. Going backward, bars are counted from the right edge and grow leftward;
                // from 20 wide on, each is drawn as a full 20-pixel bar. Example: width 240 gives
                // 12 bars and 12*3 + 20 + 1 = 57 steps.
                int barW = 20;
                int barCnt = width / barW;
                int length = 20;

                byte[] newArray = new byte[barCnt];
                // Runs after the 9-entry check at the top, so when the bar count is not 9 this
                // table is rebuilt on every call. Delays are bytes, so -3i stays exact only up to
                // i=42.
                if (wipeOffsets == null || wipeOffsets.length != newArray.length) {
                    wipeOffsets = newArray;
                    for (int i = 0; i < wipeOffsets.length; i++) {
                        wipeOffsets[i] = (byte) (-i * 3);
                    }
                }
                wipeSteps = barCnt * 3 + length + 1;
                setPaintColor(backgroundColor);
                wipeProgress = 0;
                wipeProgress = (wipeForward ? (phase * wipeSteps) / totalPhases : wipeSteps - ((phase * wipeSteps) / totalPhases));
                if (wipeProgress < 0) {
                    wipeProgress = 0;
                    return false;
                }
                // Here, reaching exactly wipeSteps already counts as finished.
                if (wipeProgress >= wipeSteps) {
                    wipeProgress = wipeSteps;
                    fillRectangle(0, 0, width, height);
                    return false;
                }
                for (int i = 0; i < wipeOffsets.length; i++) {
                    if (wipeForward && wipeOffsets[i] + wipeProgress > 0) {
                        fillRectangle(i * barW, 0, wipeOffsets[i] + wipeProgress, height);
                    }
                    if (wipeForward) continue;
                    if (wipeOffsets[i] + wipeProgress > 0 && wipeOffsets[i] + wipeProgress < barW) {
                        fillRectangle(width - i * barW - wipeOffsets[i] - wipeProgress, 0, wipeOffsets[i] + wipeProgress, height);
                        continue;
                    }
                    if (wipeOffsets[i] + wipeProgress < barW) continue;
                    fillRectangle(width - i * barW - barW, 0, barW, height);
                }
                break;
            }

            case 6: {
                // Mode 6 is mode 5 turned sideways: horizontal bars 20 pixels tall, counted from
                // the height, stacked down from the top going forward and up from the bottom going
                // backward.
                int barW = 20;
                int barCnt = height / barW;
                int length = 20;
                byte[] newArray = new byte[barCnt];
                if (wipeOffsets == null || wipeOffsets.length != newArray.length) {
                    wipeOffsets = newArray;
                    for (int i = 0; i < wipeOffsets.length; i++) {
                        wipeOffsets[i] = (byte) (-i * 3);
                    }
                }
                wipeSteps = barCnt * 3 + length + 1;
                setPaintColor(backgroundColor);
                wipeProgress = 0;
                wipeProgress = (wipeForward ? (phase * wipeSteps) / totalPhases : wipeSteps - ((phase * wipeSteps) / totalPhases));
                if (wipeProgress < 0) {
                    wipeProgress = 0;
                    return false;
                }
                if (wipeProgress >= wipeSteps) {
                    wipeProgress = wipeSteps;
                    fillRectangle(0, 0, width, height);
                    return false;
                }
                for (int i = 0; i < wipeOffsets.length; i++) {
                    if (wipeForward && wipeOffsets[i] + wipeProgress > 0) {
                        fillRectangle(0, i * barW, width, wipeOffsets[i] + wipeProgress);
                    }
                    if (wipeForward) continue;
                    if (wipeOffsets[i] + wipeProgress > 0 && wipeOffsets[i] + wipeProgress < barW) {
                        fillRectangle(0, height - i * barW - wipeOffsets[i] - wipeProgress, width, wipeOffsets[i] + wipeProgress);
                        continue;
                    }
                    if (wipeOffsets[i] + wipeProgress < barW) continue;
                    fillRectangle(0, height - i * barW - barW, width, barW);
                }
                break;
            }
        }
        return true;
    }


}
