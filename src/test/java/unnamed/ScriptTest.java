package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest {

    /**
     * Appended to the stage's scripts, so the game loop runs it every tick.
     */
    private static ScriptRunner script(String[][] lines) {
        ScriptRunner s = ScriptRunner.create(lines);
        ScriptRunner[] all = new ScriptRunner[Game.screen.scripts.length + 1];
        System.arraycopy(Game.screen.scripts, 0, all, 0, all.length - 1);
        all[all.length - 1] = s;
        Game.screen.scripts = all;
        return s;
    }

    private static void stepUntil(ScriptRunner s, int pc) {
        // At most 200 ticks before the check fails.
        for (int i = 0; i < 200 && s.pc != pc; i++) {
            Host.step(1);
        }
        assertEquals(pc, s.pc);
    }

    @Test
    public void introWaitsThenKey5TeachesRewardsAndTheDemonsDefeatClearsTheStage() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            GameScreen stage = Game.screen;
            ScriptRunner story = stage.findScriptByIndex(0);
            Host.step(10);
            // After 10 ticks the story is waiting at its intro.
            assertEquals(2, story.pc);
            assertTrue(stage.dialogText.startsWith("大圣"));
            int stones = GameCanvas.playerData.stones;
            int pills = GameCanvas.playerData.attributes.sumByKind(35);
            Host.press(GameCanvas.KEY_NUM5);
            assertEquals(1, stage.talk);
            Character monk = stage.findActorById(2);
            assertEquals(11, monk.state);
            stepUntil(story, 8);
            assertEquals(130, monk.pos_x);
            Host.step(1);
            assertTrue(stage.bubbleLines != null && stage.bubbleActor == monk);
            stepUntil(story, 13);
            assertEquals(stones + 100, GameCanvas.playerData.stones);
            assertEquals(pills + 3, GameCanvas.playerData.attributes.sumByKind(35));
            Host.press(GameCanvas.KEY_NUM0);
            stepUntil(story, 16);
            assertEquals("打败右方的妖怪", Game.canvas.questLines[0]);
            // The demon's defeat moves the story on to the stage clear.
            stage.findActorById(1).kill();
            stepUntil(story, 19);
            assertNull(stage.caption);
            Host.press(GameCanvas.KEY_NUM5);
            assertTrue(Game.canvas.menu == Game.canvas.data.stageClearPrompt);
            // Resets pass and saves again, so later tests start with the stage not cleared.
            GameCanvas.playerData.pass = 0;
            Game.canvas.save();
        }
    }

    @Test
    public void anotherKeyAtTheIntroSkipsTheMonk() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            Host.step(2);
            Host.press(Host.LEFT);
            assertEquals(0, Game.screen.talk);
            assertEquals(16, Game.screen.findScriptByIndex(0).pc);
            assertFalse(Game.screen.findActorById(2).state == 11);
            assertEquals(0, Game.screen.findActorById(1).dormant);
        }
    }

    // 32: key 5 jumps to 3, another key to 4, none waits until 100 ms ran out and goes on to 2
    @Test
    public void keyWaitAnswersThisKeyAnotherKeyOrNone() {
        Host.start();
        synchronized (Game.canvas) {
            int[] keys = {GameCanvas.KEY_NUM5, GameCanvas.KEY_NUM0, 0};
            int[] targets = {3, 4, 2};
            for (int k = 0; k < keys.length; k++) {
                // The 99 line gives the script id 7, the one bubbleOwner reports below.
                ScriptRunner s = ScriptRunner.create(new String[][]{{"99", "7"}, {"32", "5", "3", "4", "100"}, {"30"}, {"30"}, {"30"}});
                // Clears any key left over from the previous round.
                Game.clearFlags();
                s.run();
                assertEquals(1, s.pc);
                Game.latchKey(0, keys[k]);
                for (int i = 0; i < 3 && s.pc == 1; i++) {
                    // A waiting line halts the runner, so it has to be released before each run.
                    s.halted = false;
                    s.run();
                }
                assertEquals(targets[k], s.pc);
            }
        }
    }

    @Test
    public void assignmentsAndConditionsComputeOverVariablesAndAttributes() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            Character hero = Game.screen.player;
            // Talk becomes (2+1)*3-10 = -1, so Talk+1==0 is true and jumps to 3. Hp becomes
            // MaxHp/2-1, so Hp*2<MaxHp is true and jumps to 5. Talk becomes -1*-4 = 4, and the run
            // stops at 6.
            ScriptRunner s = ScriptRunner.create(new String[][]{{"99", "7"}, {"8", "Talk=(2+1)*3-10"},
                    {"26", "Talk+1==0", "3", "5"}, {"35", "200", "Hp=MaxHp/2-1"}, {"27", "200", "Hp*2<MaxHp", "5", "6"},
                    {"8", "Talk=Talk*-4"}, {"30"}});
            s.run();
            assertEquals(6, s.pc);
            assertEquals(hero.maxHp / 2 - 1, hero.hp);
            assertEquals(4, Game.screen.talk);
            // With Talk now 4, 4+1 is not 0.
            assertFalse(LocalizedText.isFlagSet("Talk+1==0"));
            LocalizedText.setFlag("UIUp=1");
            LocalizedText.setFlag("Hpui=40");
            // 1*100+40 = 140.
            assertTrue(LocalizedText.isFlagSet("UIUp*100+Hpui==140"));
        }
    }

    // 41 jumps by the relic; a line that throws is passed over; 49 with no answer yet yields the tick
    @Test(timeout = 20000)
    public void relicBranchesAFailingLineAndAnOpenQuestion() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            for (int unlocked = 0; unlocked < 2; unlocked++) {
                if (unlocked == 1) {
                    Game.screen.addRelic(3);
                }
                ScriptRunner s = ScriptRunner.create(new String[][]{{"99", "7"}, {"41", "3", "3", "4"}, {"30"}, {"30"}, {"30"}});
                s.run();
                // Without relic 3 the 41 line jumps to 4, and with it to 3.
                assertEquals(4 - unlocked, s.pc);
            }
            // Removes the relic so that later tests do not see it.
            Game.screen.removeRelic(3);
            // The bare 41 throws and is passed over; 49 then halts at pc 2 to wait for an answer.
            ScriptRunner s = ScriptRunner.create(new String[][]{{"99", "7"}, {"41"}, {"49", "1"}, {"30"}});
            s.run();
            assertEquals(2, s.pc);
            assertTrue(s.halted);
        }
    }

    // a map change drops the bubble of a script that the new map does not have
    @Test
    public void aScriptsBubbleEndsWithItsMap() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            script(new String[][]{{"99", "7"}, {"28", "2", "0", "0", "0", "500"}, {"30"}});
            Host.step(1);
            assertEquals(7, Game.screen.bubbleOwner);
            // A map change to state 0.
            Game.screen.requestState((byte) 0);
            Host.step(20);
            assertNull(Game.screen.bubbleLines);
        }
    }

    // 11 with a script waiting: asked again each tick, the monk acts once and then the script goes on
    @Test
    public void aWaitedActorActionRunsOnceAndMovesTheScriptOn() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            ScriptRunner s = script(new String[][]{{"99", "7"}, {"11", "2", "1", "2", "3"}, {"30"}});
            stepUntil(s, 2);
            Character monk = Game.screen.findActorById(2);
            // After its single action the monk's trigger ids are cleared to -1.
            assertEquals(-1, monk.triggerIds[0]);
            assertEquals(-1, monk.triggerIds[1]);
        }
    }
}
