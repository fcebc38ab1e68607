package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * Every test holds the canvas lock, so the game loop cannot tick in between and only the Host
 * calls move the game.
 */
public class CombatTest {

    @Before
    public void start() {
        Host.start();
    }

    // the first stage with its words dismissed; the demon (id 1, level 1: 50 HP, Exp 35, Money 10) stands to the right
    private static Character enterStage() {
        Host.playFirstStage();
        Host.press(Host.FIRE);
        // 20 ticks let the dismissed words close before the hero is used.
        Host.step(20);
        return Game.screen.player;
    }

    // the hero next to the demon, facing it
    private static Character demonBeside(Character hero) {
        // Actor 1 is the demon from the stage comment above.
        Character demon = Game.screen.findActorById(1);
        demon.ai.kind = 0;
        // 20 px to the left on the same row puts the demon inside the hit frame's reach, which
        // every test below relies on.
        hero.pos_x = demon.pos_x - 20;
        hero.pos_y = demon.pos_y;
        return demon;
    }

    // hero.bin: action 30 step 2 hits with group 1 = Crit|Rand|Hit|Comb
    private static void atHitFrame(Character hero) {
        hero.sprite.model.play(30);
        hero.sprite.model.frame = 2;
    }

    @Test
    public void theFireKeyComboKillsTheDemonForExperienceAndGold() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            Character demon = demonBeside(hero);
            int experience = hero.experience;
            int stones = GameCanvas.playerData.stones;
            Host.press(Host.FIRE);
            // Wait at most 40 ticks, but stop at the first change in hp so the next check sees
            // exactly one hit.
            for (int i = 0; i < 40 && demon.hp == 50; i++) {
                Host.step(1);
            }
            assertEquals(25, hero.attack);
            // With attack 25, critical 0 leaves 50 - 25 = 25 and critical 1 leaves 50 - 50 = 0;
            // the max keeps the check at 0.
            assertEquals(Math.max(0, 50 - hero.attack * (1 + demon.critical)), demon.hp);
            // Each round is one press and 5 ticks, so the combo can land its next hits; at most 20
            // rounds.
            for (int i = 0; i < 20 && demon.active == 1; i++) {
                Host.press(Host.FIRE);
                Host.step(5);
            }
            assertEquals(0, demon.active);
            // The kill pays the Exp 35 and Money 10 of the demon's level-1 row.
            assertEquals(experience + 35, hero.experience);
            assertEquals(stones + 10, GameCanvas.playerData.stones);
        }
    }

    @Test
    public void aChargedStrikeStunsForTheWholeStunTime() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            Character demon = demonBeside(hero);
            // A large hp keeps the demon alive so that every hit can be counted.
            demon.hp = demon.maxHp = 5000;
            Game.canvas.keyPressed(Host.FIRE);
            // Holding fire for 25 ticks reaches the charge state 19 at level 1 before the release.
            Host.step(25);
            assertEquals(19, hero.state);
            assertEquals(1, hero.chargeLevel);
            Game.canvas.keyReleased(Host.FIRE);
            Host.step(8);
            // group 3 = Crit|Rand|Hit3|Stun|Comb3; the attack's later frames must not end the stun
            assertEquals(5000 - 3 * hero.attack * (1 + demon.critical), demon.hp);
            // 8 ticks after the hit the stun must still be far from over.
            assertTrue(demon.hurtTimer > 1000);
        }
    }

    @Test
    public void fullSpReleasesTheSpecialThatFreezesAndItsEffect() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            Character demon = demonBeside(hero);
            demon.hp = demon.maxHp = 5000;
            hero.mp = hero.maxMp;
            Host.press(Host.FIRE);
            // One press at full SP spends all of it.
            assertEquals(0, hero.mp);
            Host.step(4);
            // special skill 0: action 14, group 5 = Crit|Rand|Hit5|Freeze|Comb5
            assertEquals(5000 - 5 * hero.attack * (1 + demon.critical), demon.hp);
            assertTrue(demon.freezeTimer > 4000);
            // hero.add: that step also releases Item.npcs row 0; Itemcons/1.bin: its last step hits with group 1
            assertEquals(1, Game.screen.effects.size());
            Character effect = (Character) Game.screen.effects.elementAt(0);
            int hp = demon.hp;
            // Tick until the effect deactivates, at most 20 ticks.
            for (int i = 0; i < 20 && effect.active == 1; i++) {
                Host.step(1);
            }
            assertEquals(hp - hero.attack * (1 + demon.critical), demon.hp);
            // A spent effect leaves the list.
            assertTrue(Game.screen.effects.isEmpty());
        }
    }

    // a freeze that ran out, then a hit before the next freeze shows its effect: the demon goes on updating
    @Test
    public void aHitEndsAFreezeBeforeItsEffectShows() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            Character demon = demonBeside(hero);
            demon.hp = demon.maxHp = 5000;
            // A short freeze that runs out on its own; the loop waits until its effect sprite is
            // gone.
            demon.freezeTimer = 50;
            for (int i = 0; i < 40 && demon.effectSprites[4] != null; i++) {
                Host.step(1);
            }
            // A new long freeze is set directly, so its effect has not been created yet when the
            // hit lands.
            demon.freezeTimer = 5000;
            atHitFrame(hero);
            demon.takeHit(hero);
            Host.step(2);
            // -1 shows that the hit ended the freeze.
            assertEquals(-1, demon.freezeTimer);
        }
    }

    @Test
    public void aCriticalDoublesAndLongCombosMultiplyTheDamage() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            Character demon = demonBeside(hero);
            demon.hp = demon.maxHp = 5000;
            hero.critRate = 1000; // Crit rolls rand%1000/FAT == 0: always with FAT 1000
            atHitFrame(hero);
            int[] counts = {9, 10, 50}; // Comb adds this hit first: 10, 11 (over 10), 51 (over 50)
            // The attack of 25 doubled is 50; over 10 hits adds a tenth (55) and over 50 adds
            // three tenths (65).
            int[] damage = {50, 55, 65};
            for (int i = 0; i < counts.length; i++) {
                // Reset before every hit, because each hit also raises the count.
                hero.comboCount = counts[i];
                int hp = demon.hp;
                demon.takeHit(hero);
                assertEquals(1, demon.critical);
                assertEquals(damage[i], hp - demon.hp);
            }
        }
    }

    @Test
    public void anImmuneOrInvulnerableDemonTakesNothing() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            Character demon = demonBeside(hero);
            int experience = hero.experience;
            // At hp 1 any damage would kill and pay experience, so unchanged hp and experience
            // prove that neither hit landed.
            demon.hp = 1;
            atHitFrame(hero);
            demon.immune = 1;
            demon.takeHit(hero);
            // Immunity is cleared first, so the second hit checks invulnerability alone.
            demon.immune = 0;
            demon.invulnerableTimer = 1000;
            demon.takeHit(hero);
            assertEquals(1, demon.hp);
            assertEquals(experience, hero.experience);
        }
    }

    @Test
    public void experienceRaisesTheLevelByTheFormulaRows() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            hero.experience = 135; // MaxExp=Lv*30+20: 50 to level 2, 80 to level 3
            hero.checkLevelUp();
            assertEquals(3, hero.level);
            assertEquals(3, GameCanvas.playerData.level);
            // 135 - 50 - 80 leaves 5 over level 3.
            assertEquals(5, hero.experience);
            assertEquals(5, GameCanvas.playerData.experience);
            // 3 * 30 + 20 for level 3.
            assertEquals(110, hero.nextLevelExp);
            assertEquals(5 * 10 + 3 * 20 + 80, hero.maxHp); // MaxHp=HPL*10+Lv*20+80
        }
    }

    @Test
    public void theDemonDropsItsTreasuresIntoTheBag() {
        synchronized (Game.canvas) {
            Character hero = enterStage();
            Character demon = demonBeside(hero);
            Inventory bag = GameCanvas.playerData.attributes;
            int peaches = bag.sumByKind(33);
            int pills = bag.sumByKind(35);
            // Game.randomizer is shared, so the finally below puts it back before other tests
            // roll.
            Random random = Game.randomizer;
            // treasures row 1 = 35 at 60%, 33 at 30%: Game.random(3) == 2 rolls both, Game.random(100) == 2 wins both
            Game.randomizer = new Random() {
                public int nextInt() {
                    return 2;
                }
            };
            try {
                // At hp 1 the hit kills, which rolls the treasure drop.
                demon.hp = 1;
                atHitFrame(hero);
                demon.takeHit(hero);
            } finally {
                Game.randomizer = random;
            }
            assertEquals(peaches + 1, bag.sumByKind(33));
            assertEquals(pills + 1, bag.sumByKind(35));
        }
    }
}
