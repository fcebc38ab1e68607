/*
 * Tagged value holder: each constructor fills one typed field and sets type to a code from 1 to 7
 * that names which field holds the value.
 */
package unnamed;

public final class Record {
    /**
     * Only the field matching type is set; the other fields keep Java defaults such as 0, false
     * and null.
     */
    public byte type;
    public short shortValue;
    public int intValue;
    public long longValue;
    public boolean boolValue;
    public String stringValue;
    public byte byteValue;
    public byte[] bytesValue;

    public Record(short value) {
        type = 1;
        shortValue = value;
    }

    public Record(int value) {
        type = 2;
        intValue = value;
    }

    public Record(long value) {
        type = 3;
        longValue = value;
    }

    public Record(boolean value) {
        type = 4;
        boolValue = value;
    }

    public Record(String value) {
        type = 5;
        stringValue = value;
    }

    public Record(byte value) {
        type = 6;
        byteValue = value;
    }

    public Record(byte[] value) {
        type = 7;
        bytesValue = value;
    }
}
