package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest {

    // pause menu, its last entry: 保存退出
    private static void saveAndQuit() {
        Host.press(Host.SOFT_RIGHT);
        // Five steps down reach the last entry.
        for (int i = 0; i < 5; i++) {
            Host.press(Host.DOWN);
        }
        Host.press(Host.FIRE);
    }

    // main menu: 开始游戏, then 往事回忆
    private static void load() {
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
    }

    @Test
    public void savedHeroComesBackWithLevelItemsAndMoney() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            SaveData hero = GameCanvas.playerData;
            Character player = Game.screen.player;
            Host.press(Host.FIRE); // closes the tutorial text
            Host.step(20);
            int x = player.pos_x;
            Host.press(Host.SOFT_RIGHT);
            Host.press(Host.FIRE); // 返回游戏
            Host.step(10);
            assertEquals("the key that picks 返回游戏 does not move the hero", x, player.pos_x);
            // Exactly one level's worth, so the hero reaches level 2.
            player.experience += player.nextLevelExp;
            hero.addStones(250);
            hero.attributes.insertItems(35, 2);
            int stones = hero.stones;
            int items = hero.attributes.sumByKind(35);
            saveAndQuit();
            load();
            assertTrue(Game.canvas.menu == Game.canvas.data.modeMenu);
            // A load builds a new SaveData instead of reusing the one in play.
            assertTrue(GameCanvas.playerData != hero);
            assertEquals(2, GameCanvas.playerData.level);
            assertEquals(stones, GameCanvas.playerData.stones);
            assertEquals(items, GameCanvas.playerData.attributes.sumByKind(35));
        }
    }

    @Test
    public void tamperedSaveIsRefusedWithNoRecord() throws Exception {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            saveAndQuit();
            // Changing the first byte of the saved record must make the load report that there is
            // no record.
            RecordStore store = RecordStore.openRecordStore("Myhero14", false);
            byte[] blob = store.getRecord(1);
            blob[0]++;
            store.setRecord(1, blob, 0, blob.length);
            store.closeRecordStore();
            load();
            assertTrue(Game.canvas.menu == Game.canvas.data.noRecordPrompt);
        }
    }

    @Test
    public void aClearedStageIsSavedButFreeModeIsNot() {
        Host.playFirstStage();
        synchronized (Game.canvas) {
            // Clearing the stage saves on its own; pass 1 is read back after a load.
            Game.showStageClear();
            Game.canvas.goTo(GameCanvas.MAIN_MENU, 0);
            load();
            assertEquals(1, GameCanvas.playerData.pass);
            int stones = GameCanvas.playerData.stones;
            // The second entry of the mode menu starts free mode.
            Host.press(Host.DOWN);
            Host.press(Host.FIRE);
            Host.press(Host.FIRE);
            assertEquals(1, GameCanvas.freeHeroMode);
            SaveData story = Game.canvas.storyHero;
            // Money earned in free mode must not reach the saved hero.
            GameCanvas.playerData.addStones(1000);
            Game.canvas.goTo(GameCanvas.MODE_MENU, 0);
            assertTrue("the mode menu gives the saved hero back", GameCanvas.playerData == story);
            assertEquals(0, GameCanvas.freeHeroMode);
            Host.press(Host.DOWN);
            Host.press(Host.FIRE);
            Host.press(Host.FIRE);
            // A second free-mode run: saving and quitting here must not overwrite the story save.
            GameCanvas.playerData.addStones(1000);
            saveAndQuit();
            load();
            assertTrue("the loaded hero, not the one kept while free mode ran", GameCanvas.playerData != story);
            assertEquals(stones, GameCanvas.playerData.stones);
        }
    }

    @Test
    public void attackModeSettingSurvivesANewSlotManager() {
        Host.start();
        synchronized (Game.canvas) {
            Game.canvas.goTo(GameCanvas.MAIN_MENU, 0);
            // The path to the attack mode setting in the main menu.
            Host.press(Host.DOWN);
            Host.press(Host.FIRE);
            Host.press(Host.DOWN);
            Host.press(Host.DOWN);
            byte mode = Game.settings.getSlotValue(SlotManager.SLOT_ATTACK_MODE);
            byte third = Game.settings.getSlotValue(SlotManager.SLOT_THIRD);
            Host.press(Host.FIRE);
            SlotManager fresh = new SlotManager();
            fresh.loadOrCreate();
            // The first FIRE flipped the 0/1 mode and stored it; the other slot is kept.
            assertEquals(1 - mode, fresh.getSlotValue(SlotManager.SLOT_ATTACK_MODE));
            assertEquals(third, fresh.getSlotValue(SlotManager.SLOT_THIRD));
            // A second press flips it back for the tests that follow.
            Host.press(Host.FIRE);
        }
    }
}
