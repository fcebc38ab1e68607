/*
 * Loads resources bundled with the class: packed sprite frames from .spx files, and tables of
 * strings, ints or bytes from bracketed text. For sprites, readPackedBytes rebuilds one byte array
 * per frame from four stored parts, and toImage turns each array into an Image, either directly or
 * through ResourceLoader.recolorImage. All text tables share one scheme: a parse*Grid method loads
 * the text or takes it as given, treats what follows each closing bracket as a row, and a split*
 * method cuts that row at the separator. Most read failures are printed and end in a null result
 * or a zeroed slot.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {

	/**
	 * Appends ".spx" when the name lacks it, so "hero" becomes "hero.spx". If readPackedBytes
	 * returns null, packed.length throws, the trace is printed and null is returned. A failure
	 * partway through the loop returns the array with its later entries still null.
	 */
	public static Image[] loadSprites(String filename, int[][][] decode) throws Exception {
		if (filename.endsWith(".spx")) {
		} else {
			filename = new StringBuffer(String.valueOf(filename)).append(".spx").toString();
		}
		Image[] images = (Image[]) null;
		try {
			byte[][] packed = readPackedBytes(filename);
			images = new Image[packed.length];
			for (int i = 0; i < images.length; i++) {
				images[i] = toImage(packed[i], decode);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return images;
	}
	/**
	 * Expects one byte holding the frame count. Each frame then has four 16-bit sizes followed by
	 * the four parts in stored order. Returns null if anything fails, including a missing
	 * resource.
	 */
	private static byte[][] readPackedBytes(String filename) {
		try {
			InputStream myIO;
			DataInputStream myDis;
			int ints = 0;
			myIO = SpriteLoader.class.getResourceAsStream(filename);
			myDis = new DataInputStream(myIO);

			// reads number of frames
			ints = myDis.read();
			if (ints < 0) {
				ints += 256;
			}

			byte[][] dim2 = new byte[ints][];

			for (int frame = 0; frame < dim2.length; frame++) {

				int[] ints1 = new int[4];
				for (byte byt2 = 0; byt2 < ints1.length; byt2++) {
					// reads two bytes (low byte first) for the size of each of the four parts
					ints1[byt2] = myDis.read();
					// The second byte is shifted into the high half, so bytes 44 then 1 give 44 |
					// 256 = 300.
					ints1[byt2] |= (myDis.read() << 8);
				}

				byte[][] dim3 = new byte[4][];

				dim3[0] = new byte[ints1[0]];
				dim3[1] = new byte[ints1[1]];
				dim3[2] = new byte[ints1[2]];
				dim3[3] = new byte[ints1[3]];

				// The frame array holds all four parts back to back, so its length is the sum of
				// the four sizes.
				dim2[frame] = new byte[ints1[0] + ints1[1] + ints1[2] + ints1[3]];
				myDis.readFully(dim3[0], 0, dim3[0].length);
				myDis.readFully(dim3[1], 0, dim3[1].length);
				myDis.readFully(dim3[2], 0, dim3[2].length);
				myDis.readFully(dim3[3], 0, dim3[3].length);
				// the parts are joined in the order 2, 1, 0, 3
				int j;
				// With sizes 10, 20, 30 and 5, part 2 fills offsets 0 to 29, part 1 fills 30 to
				// 49, part 0 fills 50 to 59 and part 3 fills 60 to 64.
				for (j = 0; j < ints1[2]; j++) {
					dim2[frame][j] = dim3[2][j];
				}
				for (j = 0; j < ints1[1]; j++) {
					dim2[frame][(j + ints1[2])] = dim3[1][j];
				}
				for (j = 0; j < ints1[0]; j++) {
					dim2[frame][(j + ints1[2] + ints1[1])] = dim3[0][j];
				}
				for (j = 0; j < ints1[3]; j++) {
					dim2[frame][(j + ints1[2] + ints1[1] + ints1[0])] = dim3[3][j];
				}

			}

			myIO.close();
			System.gc();
			return dim2;

		} catch (Exception e) {
			new StringBuffer("Exception readpakIO filename=").append(filename).toString();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null decode means the bytes are already a complete image. Otherwise decode[0][0][0]
	 * selects the method, and decode[1] is passed on as its data.
	 */
	private static Image toImage(byte[] ibytes, int[][][] decode) {
		Image image = null;
		if (decode == null) {
			image = Image.createImage(ibytes, 0, ibytes.length);
		} else {
			// Only method 0 is handled; any other value leaves the result null.
			switch (decode[0][0][0]) {
			case 0:
				image = ResourceLoader.recolorImage(ibytes, decode[1]);
				break;
			}
		}
		return image;
	}

	/**
	 * The first two bytes give the row and column counts as signed bytes, so each count must be at
	 * most 127. Entries follow row by row, three bytes each.
	 */
	public static int[][] readIntMatrix(String filename) {
		byte[] data = ResourceLoader.readFileBytes(filename);
		int[][] matrix = new int[data[0]][data[1]];
		int i = 2;
		for (int j = 0; j < matrix.length; j++) {
			for (int k = 0; k < matrix[j].length; k++) {
				// For a 2 by 3 matrix, the six entries start at offsets 2, 5, 8, 11, 14 and 17, so
				// bytes 2 through 19 are read.
				matrix[j][k] = ResourceLoader.readInt24(i, data);
				i += 3;
			}
		}
		return matrix;
	}

	/**
	 * Returns the first frame of the sprite file, or null when loading fails.
	 */
	public static Image loadImage(String filename) {
		try {
			Image[] images = loadSprites(filename, null);
			return images[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike parseIntTable, this appends GameData.fileSuffixes[17] to the name before loading it
	 * as a resource.
	 */
	public static int[][] readIntTable(String name) {
		return parseIntGrid(new StringBuffer(String.valueOf(name)).append(GameData.fileSuffixes[17]).toString(), 0, "[", "]", '|');
	}

	public static int[][] parseIntTable(String name) {
		return parseIntGrid(name, 0, "[", "]", '|');
	}

	public static byte[][] parseByteTable(String name) {
		return parseByteGrid(name, 0, "[", "]", '|');
	}

	public static String[][] readStringTable(String name) {
		return parseStringGrid(new StringBuffer(String.valueOf(name)).append(GameData.fileSuffixes[17]).toString(), 0, "[", "]", '|');
	}

	public static String[][] parseStringTable(String name) {
		return parseStringGrid(name, 0, "[", "]", '|');
	}

	static {
		new SpriteLoader();
	}

	/**
	 * Returns the file's bytes without the first one, so the result is one byte shorter than the
	 * file.
	 */
	private static byte[] decodeOffsetBytes(String filename) {
		byte[] data = ResourceLoader.readFileBytes(filename);
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (data[i] - data[0]);
		}
		byte[] result = new byte[data.length - 1];
		System.arraycopy(data, 1, result, 0, result.length);
		return result;
	}

	/**
	 * Blocks are rows split at '$' within '{'…'}' sections, and each block's first field is parsed
	 * again as a '['…']' table split at '|'. With encoded set, the bytes go through
	 * decodeOffsetBytes and are read as UTF-8.
	 */
	public static String[][][] loadNestedTable(String name, boolean encoded) {
		String text = null;
		if (encoded) {
			try {
				text = new String(decodeOffsetBytes(new StringBuffer(String.valueOf(name)).append(GameData.fileSuffixes[17]).toString()), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			text = ResourceLoader.loadString(new StringBuffer(String.valueOf(name)).append(GameData.fileSuffixes[17]).toString());
		}
		String[][] blocks = parseStringGrid(text, 1, "{", "}", '$');
		String[][][] tables = new String[blocks.length][][];
		for (int i = 0; i < tables.length; i++) {
			tables[i] = parseStringGrid(blocks[i][0], 1, "[", "]", '|');
		}
		return tables;
	}

	/**
	 * Mode 0 treats source as a resource name to load; mode 1 treats source as the text itself.
	 */
	private static String[][] parseStringGrid(String source, int mode, String open, String close, char separator) {
		String[][] grid = (String[][]) null;
		String text = null;
		switch (mode) {
		case 0:
			text = ResourceLoader.loadString(source);
			// Text with no opening marker at all is returned whole as a single cell.
			if (text.indexOf(open) == -1) {
				String[][] single = new String[1][1];
				single[0][0] = text;
				return single;
			}
			break;
		case 1:
			text = source;
			break;
		}
		int i = 0;
		int j = -1;
		int k = 0;
		// Returns null when the text has no closing marker.
		if ((i = countChar(text, close.charAt(0))) <= 0) {
			return grid;
		}
		grid = new String[i][];
		for (int i1 = 0; i1 < i; i1++) {
			// A row is the text between a closing marker and the next opening marker, or the end
			// of the text. The label inside the brackets is skipped, so "[a]1|2|[b]3|" gives rows
			// {"1","2"} and {"3"}.
			if ((j = text.indexOf(close, j + 1)) != -1) {
				k = text.indexOf(open, j + 1);
				if (k == -1) {
					k = text.length();
				}
				StringBuffer buffer = new StringBuffer(text.substring(j + 1, k));
				for (int i2 = 0; i2 < buffer.length(); i2++) {
					char c = buffer.charAt(i2);
					// Line breaks are removed anywhere inside a row, so one row may span several
					// lines of the file.
					if ((c == '\r') || (c == '\n')) {
						buffer.deleteCharAt(i2);
						i2--;
					}
				}
				grid[i1] = splitStrings(buffer.toString(), separator);
			}
		}
		return grid;
	}

	/**
	 * Works like parseStringGrid, but a text that fails to load returns null, and text without an
	 * opening marker is parsed rather than returned whole.
	 */
	private static int[][] parseIntGrid(String source, int mode, String open, String close, char separator) {
		int[][] grid = (int[][]) null;
		String text = null;
		switch (mode) {
		case 0:
			text = ResourceLoader.loadString(source);
			if (text == null) {
				return null;
			}
			break;
		case 1:
			text = source;
			break;
		}
		int i = 0;
		int j = -1;
		int k = 0;
		if ((i = countChar(text, close.charAt(0))) <= 0) {
			return grid;
		}
		grid = new int[i][];
		for (int i1 = 0; i1 < i; i1++) {
			if ((j = text.indexOf(close, j + 1)) != -1) {
				k = text.indexOf(open, j + 1);
				if (k == -1) {
					k = text.length();
				}
				StringBuffer buffer = new StringBuffer(text.substring(j + 1, k));
				for (int i2 = 0; i2 < buffer.length(); i2++) {
					char c = buffer.charAt(i2);
					if ((c == '\r') || (c == '\n')) {
						buffer.deleteCharAt(i2);
						i2--;
					}
				}
				grid[i1] = splitInts(buffer.toString(), separator);
			}
		}
		return grid;
	}

	/**
	 * Same row extraction as parseIntGrid, with each field narrowed to a byte.
	 */
	private static byte[][] parseByteGrid(String source, int mode, String open, String close, char separator) {
		byte[][] grid = (byte[][]) null;
		String text = null;
		switch (mode) {
		case 0:
			text = ResourceLoader.loadString(source);
			if (text == null) {
				return null;
			}
			break;
		case 1:
			text = source;
			break;
		}
		int i = 0;
		int j = -1;
		int k = 0;
		if ((i = countChar(text, close.charAt(0))) <= 0) {
			return grid;
		}
		grid = new byte[i][];
		for (int i1 = 0; i1 < i; i1++) {
			if ((j = text.indexOf(close, j + 1)) != -1) {
				k = text.indexOf(open, j + 1);
				if (k == -1) {
					k = text.length();
				}
				StringBuffer buffer = new StringBuffer(text.substring(j + 1, k));
				for (int i2 = 0; i2 < buffer.length(); i2++) {
					char c = buffer.charAt(i2);
					if ((c == '\r') || (c == '\n')) {
						buffer.deleteCharAt(i2);
						i2--;
					}
				}
				grid[i1] = splitBytes(buffer.toString(), separator);
			}
		}
		return grid;
	}

	/**
	 * Only fields followed by a separator are kept, so "1|2|3" yields two bytes. The cast keeps
	 * the low 8 bits, so "300|" stores 44.
	 */
	private static byte[] splitBytes(String s, char c) {
		int i;
		byte[] bytes = new byte[i = countChar(s, c)];
		int n = 0;
		int i2 = 0;
		int i3 = 0;
		while (i3 < s.length()) {
			if (s.charAt(i3) == c) {
				char[] chars = new char[i3 - i2];
				s.getChars(i2, i3, chars, 0);
				try {
					// The index n++ is evaluated before the parse, so a field whose parse throws
					// leaves its slot at 0 while later fields keep their positions.
					bytes[(n++)] = ((byte) NumberParser.parse(new String(chars)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				i2 = ++i3;
			} else {
				i3++;
			}
		}
		return bytes;
	}

	/**
	 * Same splitting as splitBytes without narrowing: one int per separator, and trailing text
	 * after the last separator is dropped.
	 */
	private static int[] splitInts(String s, char c) {
		int i;
		int[] ints = new int[i = countChar(s, c)];
		int k = 0;
		int m = 0;
		int n = 0;
		while (n < s.length()) {
			if (s.charAt(n) == c) {
				char[] chars = new char[n - m];
				s.getChars(m, n, chars, 0);
				try {
					ints[(k++)] = NumberParser.parse(new String(chars));
				} catch (Exception e) {
					e.printStackTrace();
				}
				m = ++n;
			} else {
				n++;
			}
		}
		return ints;
	}

	/**
	 * "a|b|c" yields {"a","b"}, because text after the last separator never ends a field. Empty
	 * fields become empty strings.
	 */
	private static String[] splitStrings(String text, char separator) {
		int i = 0;
		int j;
		String[] parts = new String[j = countChar(text, separator)];
		int k = 0;
		for (int n = 0; n < text.length();) {
			if (text.charAt(n) == separator) {
				parts[(i++)] = text.substring(k, n);
				k = ++n;
			} else {
				n++;
			}
		}
		return parts;
	}

	/**
	 * Used to size each row and grid before filling it, so the counts must match what the split
	 * loops find.
	 */
	private static int countChar(String s, char c) {
		int k = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c) {
				k++;
			}
		}
		return k;
	}

}
