/*
 * Sends text messages listed in a shared string table and keeps a persistent count of sends for
 * each of five indexes. The constructor loads the table and restores the counters from a record
 * store, seeding the store from the current counter values when loading returns -1. startSend
 * records an index and starts a thread that sends the remaining messages for it and counts them.
 * The thread then resets or keeps the counter, shows a result string from row 0 of the table and
 * saves the counter back. Row idx + 1 of the table holds the address in column 0, the body in
 * column 1 and the count text in column 3.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
    /**
     * Static and shared by every instance, indexed by the same idx as startSend; it seeds new
     * records and receives the values restored from storage.
     */
    public static byte[] counters = new byte[5];
    private Record[] items;
    /**
     * Must not exceed counters.length, since the constructor reads counters[i] for each of the
     * itemCount records.
     */
    private int itemCount = 5;
    private String storeName = "MySMS";
    private RecordIO recordStore;
    public byte state;
    public MessageConnection connection = null;
    private byte pendingAction;
    public static String[][] messages;

    /**
     * Loads the stored send counters and the message table.
     */
    public SmsSender() {
        recordStore = new RecordIO();
        items = new Record[itemCount];

        for (int i = 0; i < items.length; ++i) {
            items[i] = new Record(counters[i]);

        }
        // When loading returns -1, the records built from the in-memory counters become the
        // initial store contents; in either case the loop below copies the record values back into
        // counters.
        if (recordStore.loadRecords(items, storeName) == -1) {
            recordStore.addRecords(items, storeName);
        }
        for (int i = 0; i < items.length; ++i) {
            counters[i] = items[i].byteValue;
        }
        loadTable();
    }

    /**
     * Save Items
     */
    private void saveItems() {
        recordStore.saveRecords(items, storeName);
    }

    /**
     * setItem
     *
     * @param idx byte
     * @param value byte
     */
    private void setItem(byte idx, byte value) {
        // Replaces the record rather than changing it; the new value reaches storage only when
        // saveItems runs afterwards.
        items[idx] = new Record(value);
    }

    public final void startSend(byte idx) {
        // Stored before the thread starts; the thread reads it through getPending at each use
        // instead of keeping a copy, so it follows the latest startSend call.
        pendingAction = idx;
        new Thread() {
            public final void run() {
                try {
                    // Remaining sends are the target from parseCount minus sends already counted;
                    // a target of 3 with a counter of 1 gives 2, and a counter at or above the
                    // target skips the loop.
                    int times = parseCount((int) getPending(SmsSender.this)) - counters[
                        getPending(SmsSender.this)];
                    for (int i = 0; i < times; ++i) {
                        sendOne(getPending(SmsSender.this));
                        incrementCounterOf(SmsSender.this,
                                           getPending(SmsSender.this));
                    }
                    // Compares against only the first character of column 3, while parseCount uses
                    // all but the last; for a cell "315" these are "3" and "31".
                    if (counters[getPending(SmsSender.this)] == NumberParser.parse(
                            messages[getPending(SmsSender.this) + 1][3]
                            .substring(0, 1))) {

                        counters[getPending(SmsSender.this)] = 0;
                        Game.showMessage(messages[0][2]);
                    } else {
                        state = 3;
                        Game.showMessage(messages[0][3]);
                    }
                    // Saved in both branches, so a partial count survives a restart.
                    setItemOf(SmsSender.this, getPending(SmsSender.this),
                               counters[getPending(SmsSender.this)]);
                    saveItemsOf(SmsSender.this);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }

            private void sendOne(byte idx) {
                state = 1;
                // NumberParser.sendDelay is raised for the duration of one send and set back to 0
                // afterwards, including after a failed send.
                NumberParser.sendDelay = 1500;
                try {
                    sendMessageOf(SmsSender.this, idx);
                } catch (Exception error) {
                    error.printStackTrace();
                    state = 3;
                }
                // The connection is closed after every message; a null connection counts as a
                // failure and sets state to 3.
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception error2) {
                        state = 3;
                        error2.printStackTrace();
                    }
                } else {
                    state = 3;
                }
                NumberParser.sendDelay = 0;
            }
        }.start();
    }

    /**
     * Increment Counter
     *
     * @param idx byte
     */
    private void incrementCounter(byte idx) {
        // Counts the send only if state equals NumberParser.stateReady at this point; the failure
        // paths in sendOne set state to 3 first.
        if (state == NumberParser.stateReady) {
            ++counters[idx];
        }
    }

    /**
     * Send Message
     *
     * @param idx int
     */
    private void sendMessage(int idx) throws Exception {
        String dst = addressOf(idx);
        String bodyText = textOf(idx);

        state = 0;

        // The same table string serves both as the connection URL and as the message address.
        connection = (MessageConnection) Connector.open(dst);
        // "text" is the MessageConnection type for text messages, which is what makes the cast to
        // TextMessage hold.
        TextMessage txt = (TextMessage) connection.newMessage("text");
        txt.setAddress(dst);
        txt.setPayloadText(bodyText);
        NumberParser.sendTextMessage(connection, txt);
    }

    /**
     * address Of
     *
     * @param idx int
     * @return String
     */
    private static String addressOf(int idx) {
        // Row 0 of the table holds the strings shown to the user, so message idx lives in row idx
        // + 1.
        return messages[idx + 1][0];
    }

    /**
     * text Of
     *
     * @param idx int
     * @return String
     */
    private static String textOf(int idx) {
        return messages[idx + 1][1];
    }

    /**
     * parse Count
     *
     * @param idx int
     * @return int
     */
    public static int parseCount(int idx) {
        // Drops the last character of column 3 and parses the rest; a cell "21" parses "2".
        return NumberParser.parse(messages[idx + 1][3].substring(0, messages[idx + 1][3].length() - 1));
    }

    /**
     * Load Table
     */
    private static void loadTable() {
        // Loaded once and shared; parseCount, addressOf and textOf index it, so a constructor must
        // have run before they are used.
        if (messages == null) {
            messages = SpriteLoader.readStringTable(GameData.pathTable[0][8]);
        }
    }

    /**
     * Static wrappers through which the sending thread reaches this instance's private members.
     */
    public static byte getPending(SmsSender o) {
        return o.pendingAction;
    }

    public static void incrementCounterOf(SmsSender o, byte idx) {
        o.incrementCounter(idx);
    }

    public static void setItemOf(SmsSender o, byte idx, byte value) {
        o.setItem(idx, value);
    }

    public static void saveItemsOf(SmsSender o) {
        o.saveItems();
    }

    public static void sendMessageOf(SmsSender o, int idx) throws Exception {
        o.sendMessage(idx);
    }
}
