package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoveTest {

    @Test
    public void theHeroWalksRunsOnADoubleTapStopsAtRockAndTheCameraFollows() {
        Host.start();
        synchronized (Game.canvas) {
            Host.playFirstStage();
            Host.press(Host.FIRE); // closes the tutorial text
            Host.step(20);
            Character hero = Game.screen.player;
            int x = hero.pos_x;
            Host.hold(Host.RIGHT, 4);
            assertEquals(x + 4 * hero.walkSpeedX, hero.pos_x);
            // 11 idle ticks outlast the 500 ms double-tap window.
            Host.step(11);
            x = hero.pos_x;
            Host.hold(Host.RIGHT, 2);
            assertEquals("a tap older than 500 ms is forgotten", x + 2 * hero.walkSpeedX, hero.pos_x);
            x = hero.pos_x;
            Host.hold(Host.RIGHT, 2);
            // The first tick of this second hold walks and the next one runs.
            assertEquals("a second tap runs", x + hero.walkSpeedX + hero.runSpeedX, hero.pos_x);
            // teach.map: rock (tile 1) in column 8 of rows 3 to 8; the hero walks in row 8
            Host.hold(Host.RIGHT, 40);
            Host.step(11);
            x = hero.pos_x;
            Host.hold(Host.RIGHT, 3);
            assertEquals(x, hero.pos_x);
            // Tiles are 32 px, so column 8 starts at x = 256.
            assertTrue(x + hero.pos_w / 2 + hero.walkSpeedX >= 8 * 32);
            Host.step(5);
            // Once settled, the camera keeps the hero at 5/8 of the screen width.
            assertEquals(GameCanvas.screenWidth * 5 / 8 - x, Game.screen.offsetX);
        }
    }
}
