/*
 * Loads a bitmap font from the "/font.bin" resource, turns each glyph's packed one-bit rows into
 * an image on demand, and draws or measures text with it. loadFont fills four shared static
 * tables: per-glyph widths, one array of glyph bitmap bytes, each glyph's start offset in that
 * array, and a charset string whose n-th character maps to glyph n. The draw methods load the font
 * lazily, render a glyph at most once per cache layer, and mark the font busy. release drops the
 * image cache only if no draw happened since the previous release.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * Pixel width of each glyph by glyph index; draw and measure calls also return it as the
	 * advance for that character.
	 */
	public static byte[] glyphWidths;

	public static byte[] glyphData;

	/**
	 * Start index of each glyph's bytes in glyphData; each glyph's length in bytes follows from
	 * its width and glyphSize.
	 */
	public static int[] glyphOffsets;

	/**
	 * The character at position n uses glyph n; the draw and measure methods treat null as "font
	 * not loaded yet".
	 */
	public static String charset;

	/**
	 * Cached glyph images, indexed first by layerIndex and then by glyph index; entries are filled
	 * lazily by the draw methods.
	 */
	public static Image[][] glyphCache;

	public static int layerCount = 1;

	public static int glyphSize = 12;

	/**
	 * Every draw call sets this to 1 and release sets it back to 0, so the cache survives one
	 * release after any draw.
	 */
	public static int busy;

	public static int layerIndex = 0;

	public static void init() {
		Game.glyphSize = (byte)glyphSize;
		loadFont();
	}

	private static void loadFont() {
		try {
			DataInputStream stream;
			// Stream layout: an int holding the total bitmap byte count, a short glyph count, then
			// for each glyph a width byte followed by its bitmap bytes, and finally one two-byte
			// char per glyph.
			int dataLength = (stream = new DataInputStream(BitmapFont.class.getResourceAsStream("/font.bin"))).readInt();
			short glyphCount;
			glyphWidths = new byte[glyphCount = stream.readShort()];
			glyphData = new byte[dataLength];
			glyphOffsets = new int[glyphCount];
			BitmapFont.charset = "";
			BitmapFont.glyphCache = new Image[layerCount][glyphCount];
			int dataPos = 0;
			try {
				for (int glyph = 0; glyph < glyphCount; glyph++) {
					glyphOffsets[glyph] = dataPos;
					int width = stream.readByte() & 255;
					glyphWidths[glyph] = (byte)(width & 255);
					// Rounds width*glyphSize bits up to whole bytes: a 5-pixel glyph at size 12
					// has 60 bits, 60 % 8 = 4, padded to 64 bits, so 8 bytes are read.
					int bitCount = (glyphWidths[glyph] * glyphSize) + ((glyphWidths[glyph] * glyphSize % 8) != 0 ? (8 - (glyphWidths[glyph] * glyphSize % 8)) : 0);
					for (int k = 0; k < (bitCount / 8); k++) {
						glyphData[dataPos++] = stream.readByte();
					}
				}
			} catch (Exception e) {
				Exception err = e;
				e.printStackTrace();
			}
			// The characters are read in glyph order, so glyph n and charset.charAt(n) correspond.
			for (int glyph = 0; glyph < glyphCount; glyph++) {
				char readChar = stream.readChar();
				String current = BitmapFont.charset;
				BitmapFont.charset = (new StringBuffer(String.valueOf(current))).append(readChar).toString();
			}
			stream.close();
			return;
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
			return;
		}
	}

	public static final void release() {
		// A draw since the last release leaves busy at 1, so that call keeps the cache; the next
		// release with no draw in between frees it.
		if ((busy == 0) && (glyphCache != null)) {
			glyphCache = null;
		}
		busy = 0;
	}

	public static final int drawCharFlagged(final Graphics graphics, final char ch, final int x, final int y, final boolean flagged) {
		busy = 1;
		int total = 0;
		short glyph;
		try {
			if (charset == null) {
				loadFont();
			}
			if (glyphCache == null) {
				glyphCache = new Image[layerCount][glyphWidths.length];
			}
			graphics.getColor();
			int spare = 0;
			int textColor = Gfx.colorText + 0;
			// A space draws nothing and advances half the glyph size, e.g. 6 pixels at size 12.
			if (ch == ' ') {
				return glyphSize / 2;
			}
			// A character not in charset gives index -1, so the array access below throws and the
			// catch makes the call return 0.
			glyph = (short)charset.indexOf((new StringBuffer()).append(ch).toString());
			// When flagged is false, the glyph is only measured and nothing is rendered or drawn.
			if (flagged) {
				if (glyphCache[layerIndex][glyph] == null) {
					final Image image = renderGlyph(textColor, glyph);
					glyphCache[layerIndex][glyph] = image;
				}
				graphics.drawImage(glyphCache[layerIndex][glyph], x, y, 0);
			}
			return glyphWidths[glyph];
		} catch (Exception e) {
			return 0;
		}
	}

	public static final int drawChar(final Graphics graphics, final char ch, final int x, final int y) {
		busy = 1;
		int total = 0;
		short glyph;
		try {
			if (charset == null) {
				loadFont();
			}
			if (glyphCache == null) {
				glyphCache = new Image[layerCount][glyphWidths.length];
			}
			graphics.getColor();
			int spare = 0;
			int textColor = Gfx.colorText + 0;
			if (ch == ' ') {
				return glyphSize / 2;
			}
			glyph = (short)charset.indexOf((new StringBuffer()).append(ch).toString());
			if (glyphCache[layerIndex][glyph] == null) {
				final Image image = renderGlyph(textColor, glyph);
				glyphCache[layerIndex][glyph] = image;
			}

			graphics.drawImage(glyphCache[layerIndex][glyph], x, y, 0);
		} catch (Exception e) {
			return 0;
		}
		return glyphWidths[glyph];
	}

	private static Image renderGlyph(final int color, final short glyph) {
		int paint = color;
		final byte width;
		final int[] pixels = new int[glyphSize * (width = glyphWidths[glyph])];
		int bitPos = 0;
		// Same byte-padded length that loadFont used to read this glyph, so the loop walks exactly
		// this glyph's bytes.
		final int bitCount = (glyphSize * width) + (((glyphSize * width) % 8) != 0 ? (8 - ((glyphSize * width) % 8)) : 0);
		for (int k = glyphOffsets[glyph]; k < (glyphOffsets[glyph] + (bitCount / 8)); k++) {
			int bits = glyphData[k] & 255;
			bitPos += 8;
			int pos = bitPos;
			// Each byte covers the next 8 pixels; the lowest bit goes to the last of those 8, so
			// the highest bit is the first pixel, and clear bits leave the pixel at 0.
			for (; bits > 0; bits >>= 1) {
				pos--;
				if ((bits % 2) == 1) {
					pixels[pos] = paint;
				}
			}
		}
		return Gfx.createImage(pixels, width, glyphSize, true);
	}

	public static final int charAdvance(final char ch) {
		int total = 0;
		short glyph;
		try {
			if (charset == null) {
				loadFont();
			}
			// Space and all control characters below it share the half-size advance used for
			// spaces when drawing.
			if (ch <= ' ') {
				return glyphSize / 2;
			}
			glyph = (short)charset.indexOf((new StringBuffer()).append(ch).toString());
			return glyphWidths[glyph];
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sums the advances of all characters, so characters missing from the font add 0.
	 */
	public static final int stringWidth(final String text) {
		int width = 0;
		for (int index = 0; index < text.length(); index++) {
			width += charAdvance(text.charAt(index));
		}
		return width;
	}
}
