package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ItemTest {

    @Before
    public void start() {
        Host.start();
    }

    /**
     * Low hp so that healing shows.
     */
    private static Character startHurt() {
        Host.playFirstStage();
        Host.press(Host.FIRE);
        Host.step(30);
        Character hero = Game.screen.player;
        hero.hp = 10;
        return hero;
    }

    @Test
    public void potionSetOnKeyOneInTheBagHealsTheHero() {
        synchronized (Game.canvas) {
            Character hero = startHurt();
            Host.press(Host.SOFT_LEFT);
            Host.press(Host.DOWN);
            Host.press(Host.FIRE);
            assertEquals(GameCanvas.STATE_MENU, Game.canvas.state);
            Host.press(Host.FIRE);
            assertTrue(Game.canvas.menu == Game.canvas.data.itemActions);
            Host.press(Host.DOWN);
            Host.press(Host.FIRE);
            Host.press(Host.FIRE);
            // Bag slot 0 is now bound to quick key 1.
            assertEquals(0, GameCanvas.playerData.slot0);
            Host.press(Host.SOFT_RIGHT);
            Host.press(Host.SOFT_RIGHT);
            assertEquals(GameCanvas.STATE_PLAY, Game.canvas.state);
            // Using the potion costs one of its three.
            Host.press(GameCanvas.KEY_NUM1);
            Host.step(20);
            assertTrue(hero.hp > 10);
            assertEquals(2, GameCanvas.playerData.attributes.getItemQuantity(0));
        }
    }

    @Test
    public void summonFromAQuickKeyComesAndGoes() {
        synchronized (Game.canvas) {
            startHurt();
            Inventory bag = GameCanvas.playerData.attributes;
            // insertItems returns false on a full bag; the search below needs the item to be
            // present.
            assertTrue(bag.insertItems(52, 1));
            byte slot = 0;
            while (bag.getItemKind(slot) != 52) {
                slot++;
            }
            // Quick key index 1 is the one fired by KEY_NUM3.
            GameCanvas.playerData.setItem(1, slot);
            Host.press(GameCanvas.KEY_NUM3);
            for (int i = 0; i < 20 && Game.screen.summon == null; i++) {
                Host.step(1);
            }
            assertNotNull(Game.screen.summon);
            // Using the summon empties its slot to -2.
            assertEquals(-2, bag.getItemKind(slot));
            // 40 ticks give the summon time to leave.
            Host.step(40);
            assertNull(Game.screen.summon);
        }
    }

    @Test
    public void stacksFillUpThenSpillIntoEmptySlots() {
        // -2 marks an empty slot; a stack holds at most 9.
        Inventory bag = new Inventory(new int[][]{{35, 8}, {33, 1}, {-2, 0}, {-2, 0}});
        assertTrue(bag.insertItems(35, 3));
        // 8 + 1 fills stack 0 and the other 2 spill into the first empty slot.
        assertEquals(9, bag.getItemQuantity(0));
        assertEquals(35, bag.getItemKind(2));
        assertEquals(2, bag.getItemQuantity(2));
        assertEquals(3, bag.getItemTag(2));
        assertEquals(-2, bag.getItemKind(3));
    }

    @Test
    public void aFullBagRefuses() {
        // -1 is not a free slot as -2 is, so there is no room.
        Inventory bag = new Inventory(new int[][]{{35, 9}, {-1, 0}});
        assertFalse(bag.insertItems(35, 1));
        assertEquals(9, bag.getItemQuantity(0));
        assertEquals(-1, bag.getItemKind(1));
    }

    @Test
    public void removingRunsAcrossStacks() {
        // 5 of kind 33: 2 come from slot 0, which empties to -2, and 3 from slot 2 (9 down to 6);
        // slot 1 is not touched.
        Inventory bag = new Inventory(new int[][]{{33, 2}, {35, 1}, {33, 9}});
        assertTrue(bag.removeItems(33, 5));
        assertEquals(-2, bag.getItemKind(0));
        assertEquals(1, bag.getItemQuantity(1));
        assertEquals(6, bag.getItemQuantity(2));
    }

    @Test
    public void useItemRefusesAtFullHpAndAtTheStatCap() {
        synchronized (Game.canvas) {
            Character hero = startHurt();
            hero.hp = hero.maxHp;
            // Healing at full hp is refused with message 106, and nothing changes.
            assertEquals(TextResources.getString(106), hero.useItem((byte) 35, (byte) 1, GameCanvas.itemTable));
            assertEquals(hero.maxHp, hero.hp);
            // 99 is the cap, so raising strength is refused with message 108.
            GameCanvas.playerData.strength = 99;
            assertEquals(TextResources.getString(108), hero.useItem((byte) 40, (byte) 1, GameCanvas.itemTable));
            assertEquals(99, GameCanvas.playerData.strength);
        }
    }
}
