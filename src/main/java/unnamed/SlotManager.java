/*
 * Keeps four one-byte settings slots in a RecordIO store under saveName. They are filled with
 * defaults, overwritten from the store when a save exists, and written back after every change.
 */
package unnamed;

public final class SlotManager {

    public static byte SLOT_MUSIC = 0;

    public static byte SLOT_VIBRATION = 1;

    public static byte SLOT_THIRD = 2;

    public static byte SLOT_ATTACK_MODE = 3;

    public byte slotCount;

    private Record[] slots;

    public String saveName = "MySystem13";

    public RecordIO store;

    public SlotManager() {
        slotCount = 4;
        try {
            store = new RecordIO();
            slots = new Record[slotCount];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults go in first, so when loadRecords returns -1 the new save is created from them.
     */
    public final void loadOrCreate() {
        createDefaultSlots();
        if (store.loadRecords(slots, saveName) == -1) {
            store.addRecords(slots, saveName);
        }
    }

    private void createDefaultSlots() {
        slots[SLOT_MUSIC] = new Record((byte) 0);
        slots[SLOT_VIBRATION] = new Record((byte) 0);
        slots[SLOT_THIRD] = new Record((byte) 1);
        slots[SLOT_ATTACK_MODE] = new Record((byte) 1);
    }

    public final void saveSlots() {
        store.saveRecords(slots, saveName);
    }

    /**
     * Each single change saves all slots at once.
     */
    public final void setSlot(int slotIndex, byte value) {
        slots[slotIndex] = new Record(value);
        saveSlots();
    }

    public final byte getSlotValue(byte slotIndex) {
        return slots[slotIndex].byteValue;
    }
}
