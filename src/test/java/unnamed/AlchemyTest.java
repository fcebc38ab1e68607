package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlchemyTest {

    @Before
    public void start() {
        Host.start();
    }

    // leave no mini-game running for the tests that share the emulator
    @After
    public void stop() {
        synchronized (Game.canvas) {
            // Returns to the main menu and resets delay so the next test starts from the same
            // place.
            Game.canvas.goTo(GameCanvas.MAIN_MENU, 0);
            Game.delay = 50;
        }
    }

    // a new hero (9 of each material), the first recipe (金丹 from materials 1 and 2), the master level, the given mini-game
    private static AlchemyScreen begin(int mode) {
        Host.playFirstStage();
        GameCanvas.playerData = new SaveData(0);
        Game.canvas.message = null;
        // A fixed seed makes the mini-game's random choices repeat from run to run.
        Game.randomizer.setSeed(5);
        Game.canvas.goTo(GameCanvas.ALCHEMY_MENU, 0);
        Host.press(Host.FIRE);
        Host.press(Host.SOFT_LEFT);
        Host.press(Host.DOWN);
        Host.press(Host.FIRE);
        assertEquals(GameCanvas.STATE_ALCHEMY, Game.canvas.state);
        AlchemyScreen a = App.instance.canvas;
        // Selects the mini-game before any step runs in the alchemy state.
        a.mode = (byte) mode;
        Host.step(12);
        for (int i = 0; i < 3; i++) {
            Host.press(Host.FIRE);
        }
        return a;
    }

    private static void stepUntil(AlchemyScreen a, int phase) {
        // Bounded at 500 steps so a stuck phase fails the assertion instead of hanging.
        for (int i = 0; a.phase != phase && i < 500; i++) {
            Host.step(1);
        }
        assertEquals(phase, a.phase);
    }

    private static void answer(AlchemyScreen a, int key, boolean right) {
        Host.press(key);
        // Waits for the countdown to reach 0; one more step lets the verdict show. texts[2] means
        // right and texts[3] means wrong.
        for (int i = 0; a.countdown > 0 && i < 100; i++) {
            Host.step(1);
        }
        Host.step(1);
        assertEquals(a.texts[right ? 2 : 3], a.message);
    }

    @Test
    public void memoryGameRepeatedRightGivesTwoItemsAndSavesThem() throws Exception {
        AlchemyScreen a;
        int made;
        synchronized (Game.canvas) {
            a = begin(0);
            Inventory bag = GameCanvas.playerData.attributes;
            // Starting took 2 of material 1 (9 to 7) and 1 of material 2 (9 to 8).
            assertEquals(7, bag.sumByKind(1));
            assertEquals(8, bag.sumByKind(2));
            made = bag.sumByKind(35);
            for (int round = 0; round < 3; round++) {
                stepUntil(a, 2);
                stepUntil(a, 3);
                // The sequence grows by one each round: 3, 4, 5.
                assertEquals(3 + round, a.answerSeq.length);
                for (int i = 0; i < a.answerSeq.length; i++) {
                    Host.press(GameCanvas.KEY_NUM0 + a.answerSeq[i]);
                    Host.step(5);
                }
                for (int i = 0; a.countdown > 0 && i < 100; i++) {
                    Host.step(1);
                }
                Host.step(1);
                assertEquals(a.texts[2], a.message);
            }
            stepUntil(a, 4);
            assertTrue(a.normalMode);
            for (int i = 0; !App.exitRequested && i < 200; i++) {
                Host.step(1);
            }
        }
        // Sleeps outside the canvas lock while the count of kind 35 changes. The wait is at most
        // 100 × 20 ms = 2 s.
        for (int i = 0; GameCanvas.playerData.attributes.sumByKind(35) == made && i < 100; i++) {
            Thread.sleep(20);
        }
        synchronized (Game.canvas) {
            Host.step(1);
            assertEquals(made + 2, GameCanvas.playerData.attributes.sumByKind(35));
            byte[] saved = Game.canvas.saver.frames[0].bytesValue;
            // Saved items are (kind, count) byte pairs from offset 24, ending 5 bytes before the
            // end. Ending at -2 means the saved total is made + 2.
            for (int i = 24; i < saved.length - 5; i += 2) {
                made -= saved[i] == 35 ? saved[i + 1] : 0;
            }
            assertEquals(-2, made);
            assertTrue(Game.canvas.menu == Game.canvas.data.alchemyMenu);
            assertEquals(50, Game.delay);
        }
    }

    @Test
    public void memoryAnswerWithAWrongElementFails() {
        synchronized (Game.canvas) {
            AlchemyScreen a = begin(0);
            stepUntil(a, 3);
            for (int i = 0; i < a.answerSeq.length; i++) {
                // x % 5 + 1 never equals x for 1..5, because 5 wraps to 1.
                Host.press(GameCanvas.KEY_NUM0 + (i == 2 ? a.answerSeq[i] % 5 + 1 : a.answerSeq[i]));
                Host.step(5);
            }
            for (int i = 0; a.countdown > 0 && i < 100; i++) {
                Host.step(1);
            }
            Host.step(1);
            assertEquals(a.texts[3], a.message);
            assertFalse(a.normalMode);
        }
    }

    @Test
    public void rhythmHitCountsOnlyInsideTheWindow() {
        synchronized (Game.canvas) {
            AlchemyScreen a = begin(1);
            stepUntil(a, -1);
            // One hand-made target replaces the generated ones, so only the values set here decide
            // the hit.
            a.targets = new int[][]{{2, 0, 0, 0}};
            a.hitFlags = new boolean[1];
            // With the target at x 0 the press is outside the window: no hit, texts[7].
            Host.press(GameCanvas.KEY_NUM3);
            assertEquals(0, a.hitsInRound);
            assertEquals(a.texts[7], a.message);
            // baseX - scrollStep + 5 lies inside the window. Key 1 doesn't match this target; key
            // 3 does.
            a.targets[0][1] = a.baseX - a.scrollStep + 5;
            Host.press(GameCanvas.KEY_NUM1);
            assertEquals(0, a.hitsInRound);
            a.targets[0][1] = a.baseX - a.scrollStep + 5;
            Host.press(GameCanvas.KEY_NUM3);
            assertEquals(1, a.hitsInRound);
            assertTrue(a.hitFlags[0]);
            assertTrue(a.normalMode);
        }
    }

    @Test
    public void deductionQuestionsAskWhatWasShown() {
        synchronized (Game.canvas) {
            AlchemyScreen a = begin(2);
            stepUntil(a, 5);
            // Three answers are derived from the shown sequence: how often the shown element
            // occurs, the 1-based position of its first occurrence, and the number of distinct
            // elements.
            byte shown = a.answerSeq[a.randomIndex];
            int count = 0;
            int kinds = 0;
            for (int i = 0; i < a.answerSeq.length; i++) {
                count += a.answerSeq[i] == shown ? 1 : 0;
                boolean earlier = false;
                for (int j = 0; j < i; j++) {
                    earlier |= a.answerSeq[j] == a.answerSeq[i];
                }
                kinds += earlier ? 0 : 1;
            }
            answer(a, GameCanvas.KEY_NUM0 + count, true);
            for (int i = 0; a.subStage == 0 && i < 100; i++) {
                Host.step(1);
            }
            shown = a.answerSeq[a.randomIndex];
            int firstAt = 1;
            for (; a.answerSeq[firstAt - 1] != shown; firstAt++) {
            }
            answer(a, GameCanvas.KEY_NUM0 + firstAt, true);
            for (int i = 0; a.subStage == 1 && i < 100; i++) {
                Host.step(1);
            }
            answer(a, GameCanvas.KEY_NUM0 + kinds, true);
            assertTrue(a.normalMode);
            stepUntil(a, 2);
            stepUntil(a, 5);
            // 9 is taken as a wrong answer here.
            answer(a, GameCanvas.KEY_NUM9, false);
            assertFalse(a.normalMode);
        }
    }

    @Test
    public void fullBagOrMissingMaterialsStopTheAlchemy() {
        synchronized (Game.canvas) {
            Host.playFirstStage();
            GameCanvas.playerData = new SaveData(0);
            Inventory bag = GameCanvas.playerData.attributes;
            while (Inventory.countEmptySlots(bag.items) > 0) {
                // Each insert uses a new kind, 40 + the slots left, until no slot is empty.
                bag.insertItems(40 + Inventory.countEmptySlots(bag.items), 1);
            }
            Game.canvas.goTo(GameCanvas.ALCHEMY_INTRO, 0);
            Game.canvas.goTo(GameCanvas.ALCHEMY_START, 1);
            // A full bag stops the alchemy with text 144, and no material is taken.
            assertEquals(TextResources.getString(144), Game.canvas.message);
            assertEquals(9, bag.sumByKind(1));
            Game.canvas.message = null;
            // Kind 41 went into the last free slot, so removing it frees one. Keeping 1 of
            // material 1 is fewer than the 2 a start takes.
            bag.removeItems(41, 1);
            bag.removeItems(1, 8);
            Game.canvas.goTo(GameCanvas.ALCHEMY_START, 0);
            assertEquals(TextResources.getString(126), Game.canvas.message);
            assertEquals(GameCanvas.STATE_MENU, Game.canvas.state);
            Game.canvas.message = null;
        }
    }
}
