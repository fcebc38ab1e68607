package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTest {

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }

    @Test
    public void glyphFromFontBinDrawsItsBits() {
        Host.start();
        // '1' is 6 px wide: its rows run across byte boundaries in font.bin
        String[] rows = {"......", "......", "###...", "..#...", "..#...", "..#...",
                "..#...", "..#...", "..#...", "#####.", "......", "......"};
        Image image = Image.createImage(6, 12);
        // drawChar returns the glyph's advance of 6 px.
        assertEquals(6, BitmapFont.drawChar(image.getGraphics(), '1', 0, 0));
        int[] rgb = pixels(image);
        for (int i = 0; i < rgb.length; i++) {
            // Only RGB is compared; alpha is left out.
            boolean ink = (rgb[i] & 0xFFFFFF) == (Gfx.colorText & 0xFFFFFF);
            assertEquals("pixel " + i, rows[i / 6].charAt(i % 6) == '#', ink);
        }
        // a character that font.bin lacks takes no room
        assertEquals(6, BitmapFont.stringWidth("1\u2603"));
        assertEquals(0, BitmapFont.drawCharFlagged(image.getGraphics(), '\u2603', 0, 0, false));
    }

    @Test
    public void recolouredPalettesStillDecode() {
        Host.playFirstStage();
        // digit font 4 is font 0's strip with black turned red (a new PLTE chunk, so a new CRC)
        int[] black = pixels(TextResources.fontImages[TextResources.fontIdA]);
        int[] red = pixels(TextResources.fontImages[TextResources.fontIdE]);
        int inked = 0;
        for (int i = 0; i < black.length; i++) {
            // Only inked pixels, those with non-zero alpha, are compared.
            if ((black[i] >>> 24) != 0) {
                assertEquals(0xFF000000, black[i]);
                assertEquals(0xFFFF0000, red[i]);
                inked++;
            }
        }
        assertTrue(inked > 0);
        // the demon's npc type has colour set 1: /data/cons/demon.color turns B02020 into 7030B0
        synchronized (Game.canvas) {
            Character demon = Game.screen.findActorById(1);
            assertNotNull(demon.sprite.model.image);
            int[] rgb = pixels(demon.sprite.model.image);
            int purple = 0;
            for (int i = 0; i < rgb.length; i++) {
                // No pixel may keep the old colour, and some must carry the new one.
                assertTrue((rgb[i] & 0xFFFFFF) != 0xB02020);
                purple += (rgb[i] & 0xFFFFFF) == 0x7030B0 ? 1 : 0;
            }
            assertTrue(purple > 0);
        }
    }

    @Test
    public void timerFontHasTheColon() {
        Host.start();
        // the alchemy timer draws "mm:ss" with font 3
        assertEquals(25, TextResources.measureText("00:03", TextResources.fontIdD, 0));
    }

    @Test
    public void wrapBreaksAtCaretAndWhereTheWidthIsFull() {
        Host.start();
        // A width of 24 holds two of these glyphs, so the first four split in pairs, and ^ forces
        // a break before 确认.
        String[][] lines = TextWrapper.wrap(new String[]{"开始游戏^确认"}, 24);
        assertEquals(3, lines[0].length);
        assertEquals("开始", lines[0][0]);
        assertEquals("游戏", lines[0][1]);
        assertEquals("确认", lines[0][2]);
    }

    @Test
    public void screenChangeWipeEnds() throws Exception {
        Host.start();
        synchronized (Game.canvas) {
            Game.canvas.goTo(GameCanvas.MAIN_MENU, 0);
            // goTo starts the wipe at phase 0.
            assertEquals(0, Game.canvas.wipePhase);
        }
        // the game loop paints the wipe, one phase a frame
        long end = System.currentTimeMillis() + 5000;
        int phase = 0;
        while (phase < 8 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            synchronized (Game.canvas) {
                phase = Game.canvas.wipePhase;
            }
        }
        assertEquals(8, phase);
        // The wipe reaches phase 8 while its progress is still below its step count.
        assertTrue(Gfx.wipeProgress < Gfx.wipeSteps);
    }
}
