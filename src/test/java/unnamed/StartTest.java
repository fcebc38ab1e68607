package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheFirstStageWithTheHero() {
        Host.start();
        synchronized (Game.canvas) {
            // Another test may have left the canvas anywhere, so start from the main menu.
            Game.canvas.goTo(GameCanvas.MAIN_MENU, 0);
            assertTrue(Game.canvas.menu == Game.canvas.data.mainMenu);
            Host.playFirstStage();
            assertEquals(GameCanvas.STATE_PLAY, Game.canvas.state);
            assertEquals(0, Game.canvas.currentStage);
            // Actor id 200 is the hero.
            assertEquals(200, Game.screen.player.id);
            assertTrue(Game.screen.player.hp > 0);
            assertTrue(Game.screen.tileMap.length > 0);
        }
    }
}
