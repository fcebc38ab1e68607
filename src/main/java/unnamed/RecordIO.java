package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Array index i maps to record ID i + 1, since record IDs in a record store start at 1. Each
 * method returns 0 on success and -1 on any failure.
 */
public final class RecordIO {

    /**
     * Saves records into the RecordStore, overwriting existing entries by index.
     * The store is created if missing.
     */
    public final int saveRecords(Record[] records, String storeName) {
        RecordStore repository = null;
        int totalRecords = records.length;

        try {
            repository = RecordStore.openRecordStore(storeName, true);
            if (repository == null) {
                return -1;
            }

            for (int index = 0; index < totalRecords; index++) {
                byte[] serialized = serialize(records[index]);
                // setRecord only overwrites an existing ID, so this fails on a store that
                // addRecords has not filled yet. Slots written before a failure stay written.
                repository.setRecord(index + 1, serialized, 0,
                                    serialized.length);
            }

            repository.closeRecordStore();
            return 0;
        } catch (Exception error) {
            new StringBuffer().append("Set  Error:").append(error.toString()).toString();
            try {
                // repository is still null here when opening threw, and the resulting exception is
                // absorbed by this inner catch.
                repository.closeRecordStore();
            } catch (Exception closeError) {
            }
            return -1;
        }
    }

    /**
     * Appends multiple records to the RecordStore in sequence.
     */
    public final int addRecords(Record[] records, String storeName) {
        RecordStore storeHandle = null;
        int length = records.length;

        try {
            storeHandle = RecordStore.openRecordStore(storeName, true);

            if (storeHandle == null) {
                return -1;
            }

            for (int i = 0; i < length; i++) {
                byte[] element = serialize(records[i]);
                // IDs continue from the store's next free ID, so they line up with index + 1 only
                // in a store that had no records added before.
                storeHandle.addRecord(element, 0, element.length);
            }

            storeHandle.closeRecordStore();
            return 0;
        } catch (Exception ex) {
            new StringBuffer().append("Add  Error:").append(ex.toString()).toString();
            try {
                storeHandle.closeRecordStore();
            } catch (Exception closeError) {
            }
            return -1;
        }
    }

    /**
     * Loads records from the RecordStore into the provided array,
     * deserializing each row by the type of the record already at that index.
     */
    public final int loadRecords(Record[] records, String storeName) {
        RecordStore storage = null;
        int count = records.length;

        try {
            // With false, a missing store is not created; the open throws and the method returns
            // -1.
            storage = RecordStore.openRecordStore(storeName, false);

            if (storage == null) {
                return -1;
            }

            for (int index = 0; index < count; index++) {
                // The existing element only supplies the type and is then replaced.
                records[index] = deserialize(storage.getRecord(index + 1),
                                             records[index].type);
            }

            storage.closeRecordStore();
            return 0;
        } catch (Exception errorInfo) {
            new StringBuffer().append("Get  Error:").append(errorInfo.toString()).toString();
            try {
                storage.closeRecordStore();
            } catch (Exception closeError) {
            }

            return -1;
        }
    }

    /** Serializes a record instance to its binary representation. */
    private static byte[] serialize(Record obj) {
        byte[] bytes = null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);

            // A type outside 1 to 7 writes nothing and yields an empty record.
            switch (obj.type) {
                case 1:
                    dos.writeShort(obj.shortValue);
                    break;
                case 2:
                    dos.writeInt(obj.intValue);
                    break;
                case 3:
                    dos.writeLong(obj.longValue);
                    break;
                case 4:
                    dos.writeBoolean(obj.boolValue);
                    break;
                case 5:
                    // writeUTF adds a two-byte length prefix, so a string over 65535 encoded bytes
                    // fails and null is returned.
                    dos.writeUTF(obj.stringValue);
                    break;
                case 6:
                    dos.writeByte(obj.byteValue);
                    break;
                case 7:
                    // Raw bytes carry no length prefix. deserialize takes every remaining byte,
                    // which works because each record holds exactly one value.
                    dos.write(obj.bytesValue);
                    break;
            }
            bytes = out.toByteArray();
            dos.close();
            out.close();
        } catch (Exception err) {
            new StringBuffer().append("Error:").append(err.toString()).toString();
        }

        return bytes;
    }

    /** Deserializes bytes into the corresponding record using the type descriptor. */
    private static Record deserialize(byte[] data, int type) {
        // Stays null for an unknown type or when data is shorter than the type needs.
        Record rc = null;

        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(in);

            switch (type) {
                case 1:
                    rc = new Record(dis.readShort());
                    break;
                case 2:
                    rc = new Record(dis.readInt());
                    break;
                case 3:
                    rc = new Record(dis.readLong());
                    break;
                case 4:
                    rc = new Record(dis.readBoolean());
                    break;
                case 5:
                    rc = new Record(dis.readUTF());
                    break;
                case 6:
                    rc = new Record(dis.readByte());
                    break;
                case 7:
                    byte[] buff = new byte[dis.available()];
                    dis.readFully(buff);
                    rc = new Record(buff);
                    break;
            }
            dis.close();
            in.close();
        } catch (Exception es) {
            new StringBuffer().append("Error:").append(es.toString()).toString();
        }
        return rc;
    }
}
