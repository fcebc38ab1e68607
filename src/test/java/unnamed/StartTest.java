package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheFirstStageWithTheHero() {
        Host.start();
        synchronized (Game.Stats) {
            Game.Stats.goTo(GameCanvas.MAIN_MENU, 0);
            assertTrue(Game.Stats.menu == Game.Stats.data.monsterFrames);
            Host.playFirstStage();
            assertEquals(GameCanvas.STATE_PLAY, Game.Stats.state);
            assertEquals(0, Game.Stats.currentMap);
            assertEquals(200, Game.GameState.player.id);
            assertTrue(Game.GameState.player.hp > 0);
            assertTrue(Game.GameState.tileMap.length > 0);
        }
    }
}
