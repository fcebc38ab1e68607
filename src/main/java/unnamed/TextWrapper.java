/*
 * Splits text cells into lines that fit a pixel width, measuring each character with
 * BitmapFont.charAdvance. The result holds one array of lines per input cell.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {

    // each cell split into lines that fit width; '^' forces a break
    public static String[][] wrap(String[] cells, int width) {
        String[][] lines = new String[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            Vector rows = new Vector();
            StringBuffer line = new StringBuffer();
            int lineWidth = 0;
            for (int k = 0; k < cells[i].length(); k++) {
                char ch = cells[i].charAt(k);
                // The caret itself is dropped and always ends the line, even an empty one, so "^^"
                // gives an empty row.
                if (ch == '^') {
                    rows.addElement(line.toString());
                    line = new StringBuffer();
                    lineWidth = 0;
                    continue;
                }
                int advance = BitmapFont.charAdvance(ch);
                // Breaks before a character that would overflow, but never on an empty line, so a
                // glyph wider than the width still gets its own row. Example: width 10 with
                // 6-pixel glyphs splits "ab" into "a" and "b".
                if (lineWidth + advance > width && line.length() > 0) {
                    rows.addElement(line.toString());
                    line = new StringBuffer();
                    lineWidth = 0;
                }
                line.append(ch);
                lineWidth += advance;
            }
            // A trailing empty line is not added, so an empty cell yields no rows.
            if (line.length() > 0) {
                rows.addElement(line.toString());
            }
            lines[i] = new String[rows.size()];
            rows.copyInto(lines[i]);
        }
        return lines;
    }
}
