package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AiTest {

    // another key than 5 at the tutorial text skips the lesson: the stage script wakes the demon (id 1, AI kind 1)
    private static Character demon() {
        Host.playFirstStage();
        // 50 ms per step, so the 10 wind-up steps counted below are 500 ms.
        Game.delta = 50;
        Host.press(Host.LEFT);
        Host.step(20);
        return Game.screen.findActorById(1);
    }

    @Test
    public void theDemonWaitsThenChasesWindsUpAndHitsTheHero() {
        Host.start();
        synchronized (Game.canvas) {
            Character demon = demon();
            Character hero = Game.screen.player;
            Host.step(20);
            assertEquals("out of range it waits", 1, demon.ai.phase);
            // 120 to the left on the same row, so the chase must lower pos_x.
            hero.pos_x = demon.pos_x - 120;
            hero.pos_y = demon.pos_y;
            int hp = hero.hp;
            int x = demon.pos_x;
            boolean chased = false;
            int windUp = 0;
            // Stops when state becomes 3, or after 400 steps.
            for (int i = 0; i < 400 && demon.state != 3; i++) {
                Host.step(1);
                chased |= demon.ai.phase == 2;
                windUp += demon.ai.phase == 7 ? 1 : 0;
            }
            assertTrue(chased && demon.pos_x < x);
            assertEquals(4, demon.ai.phase);
            assertEquals("500 ms wind-up", 10, windUp);
            Host.step(10);
            assertTrue(hero.hp < hp);
        }
    }

    @Test
    public void aHitStaggersTheDemonForHalfASecond() {
        Host.start();
        synchronized (Game.canvas) {
            Character demon = demon();
            Character hero = Game.screen.player;
            // Too much hp to die from one hit, so any drop below 10000 marks the hit.
            demon.hp = demon.maxHp = 10000;
            hero.pos_x = demon.pos_x - 30;
            hero.pos_y = demon.pos_y;
            hero.setDirection(0);
            Host.press(Host.FIRE);
            for (int i = 0; i < 20 && demon.hp == 10000; i++) {
                Host.step(1);
            }
            assertEquals(6, demon.ai.phase);
            hero.pos_x = demon.pos_x - 100;
            int stagger = 0;
            for (int i = 0; i < 40 && demon.ai.phase == 6; i++) {
                Host.step(1);
                // Counts only the steps after state returns to 0.
                stagger += demon.state == 0 && demon.ai.phase == 6 ? 1 : 0;
            }
            assertEquals("500 ms in phase 6 once the hurt ends", 10, stagger);
        }
    }

    @Test
    public void kindsFiveToTenWalkOffAtTheirFixedSpeed() {
        Host.start();
        synchronized (Game.canvas) {
            Character demon = demon();
            int speed = GameData.aiActions[GameData.aiKinds[5][0]][2];
            int x = demon.pos_x;
            demon.ai = new AiState(5);
            Host.step(3);
            assertTrue(speed > 0);
            // Kind 5 moves left by speed each step.
            assertEquals(x - 3 * speed, demon.pos_x);
            demon.ai = new AiState(8);
            Host.step(3);
            // Kind 8 moves the other way, so three more steps bring pos_x back to x.
            assertEquals(x, demon.pos_x);
        }
    }
}
