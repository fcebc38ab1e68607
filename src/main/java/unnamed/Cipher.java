/*
 * Provides a table-driven checksum over a byte prefix. The 256-entry lookup table is built on the
 * first call and cached in a static field for later calls.
 */
package unnamed;

public final class Cipher {
    private static int[] table;

    // CRC-32 of buf[0..n), big-endian in 4 bytes
    public static byte[] transform(byte[] buf, int n) {
        if (table == null) {
            table = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int k = 0; k < 8; k++) {
                    // Reflected polynomial 0xEDB88320, applied one bit per round.
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[i] = c;
            }
        }
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < n; i++) {
            // buf[i] is signed, but its sign extension only touches high bits, which the 0xFF mask
            // drops.
            crc = table[(crc ^ buf[i]) & 0xFF] ^ (crc >>> 8);
        }
        crc = ~crc;
        return new byte[]{(byte) (crc >>> 24), (byte) (crc >>> 16), (byte) (crc >>> 8), (byte) crc};
    }
}
