/*
 * Stores an item kind, count and tag as bytes. The two-argument constructor reads the tag from the
 * item table.
 */
package unnamed;

public final class IntPair {
    // stack limit per item kind, from the item table
    public static byte[] maxCount;
    public byte kind;
    public byte count;
    public byte tag;

    public IntPair(int kind, int count) {
        // A negative kind skips the table lookup and gets tag -1.
        this(kind, count, kind < 0 ? -1 : NumberParser.parse(GameCanvas.itemTable[kind][GameConfig.itemTagColumn]));
    }

    public IntPair(int kind, int count, int tag) {
        this.kind = (byte) kind;
        // Narrowed to a byte, so counts above 127 wrap to negative values.
        this.count = (byte) count;
        this.tag = (byte) tag;
    }
}
