package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SmsTest {

    @Before
    public void start() {
        Host.start();
    }

    // pause menu -> 购买 -> option 2 (two messages) -> 购买; returns the text SmsSender's thread shows
    private static String buyOptionTwo() throws Exception {
        synchronized (Game.canvas) {
            // Cleared first so the poll below sees only the new text.
            Game.canvas.message = null;
            Host.playFirstStage();
            Host.press(Host.SOFT_RIGHT);
            for (int i = 0; i < 4; i++) {
                Host.press(Host.DOWN);
            }
            Host.press(Host.FIRE);
            assertTrue(Game.canvas.menu == Game.canvas.data.purchaseMenu);
            for (int i = 0; i < 4; i++) {
                Host.press(Host.UP);
            }
            Host.press(Host.DOWN);
            Host.press(Host.FIRE);
            Host.press(Host.FIRE);
        }
        // Polls outside the lock, so the sender's thread and the game loop can run; at most 5 s.
        for (int i = 0; i < 250 && Game.canvas.message == null; i++) {
            Thread.sleep(20);
        }
        String text = Game.canvas.message;
        Game.canvas.message = null;
        return text;
    }

    // the count that the sender's thread keeps in "MySMS", once it is the expected one
    private static int stored(int option, int expected) throws Exception {
        int value = -1;
        for (int i = 0; i < 100 && value != expected; i++) {
            RecordStore store = RecordStore.openRecordStore("MySMS", false);
            // Option n is kept in record n + 1, because record ids start at 1.
            value = store.getRecord(option + 1)[0];
            store.closeRecordStore();
            Thread.sleep(20);
        }
        return value;
    }

    @Test
    public void acceptedSendsTheMissingMessagesAndResetsTheCount() throws Exception {
        // Option 2 needs two messages; a count of 1 means one is still missing.
        SmsSender.counters[1] = 1;
        int sent = Connection.sent.size();
        // The connection accepts sends only while this is set; the finally clears it for the other
        // test.
        Connection.accepting = true;
        try {
            assertEquals(SmsSender.messages[0][2], buyOptionTwo());
        } finally {
            Connection.accepting = false;
        }
        assertEquals(sent + 1, Connection.sent.size());
        assertEquals(0, SmsSender.counters[1]);
        assertEquals(0, stored(1, 0));
    }

    @Test
    public void refusedKeepsTheCountAndShowsTheFailure() throws Exception {
        SmsSender.counters[1] = 1;
        int sent = Connection.sent.size();
        assertEquals(SmsSender.messages[0][3], buyOptionTwo());
        assertEquals(sent, Connection.sent.size());
        assertEquals(1, SmsSender.counters[1]);
        assertEquals(1, stored(1, 1));
        // Resets the shared count for later tests.
        SmsSender.counters[1] = 0;
    }
}
