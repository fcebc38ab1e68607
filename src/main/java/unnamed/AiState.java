/*
 * Drives one character's behaviour each frame from table data. tick reads the kind's row in
 * GameData.aiKinds, whose nonzero entries pick rows of GameData.aiActions that supply ranges and
 * parameters, then calls movement or attack methods on the Character passed in. Kinds -1 and 0 do
 * nothing, kinds 3 to 10 forward to one Character method per tick, and all other kinds advance
 * phase. cooldown and timer persist across ticks and change by Game.delta, so timing assumes tick
 * runs once per frame.
 */
package unnamed;

/*
 * Per-character state machine.
 *
 * kind selects a row of GameData.aiKinds; the entries of that row index into
 * GameData.aiActions. Kinds 3 to 10 run a single fixed action; every other kind
 * runs the phase-driven behaviour below.
 *
 * Phases:
 *   1 - wait until isPlayerWithin, then go to 2 or 3
 *   4 - wait for Character.state == 0, then go to 8
 *   6 - 500 ms delay, then go to 8
 *   7 - 500 ms timer, then beginAttack and go to 4
 *   others - pick the next action
 */
public final class AiState {
    public int kind;
    public byte phase = 0;
    /**
     * Milliseconds counted toward the next decision or the end of the phase 6 pause. Starting at
     * 1500 makes the first pass through the default phase choose an action at once, since it
     * already exceeds 200.
     */
    public int cooldown = 1500;
    /**
     * Countdown for phase 7, restored to 500 each time it expires.
     */
    public long timer = 500L;

    public AiState(int kind) {
        this.kind = kind;
        // Replaces the field's initial 0 so a new character starts by waiting for the player.
        this.phase = 1;
    }

    public final void tick(Character character) {
        switch(this.kind) {
            case -1:
                return;
            case 0:
                return;
            case 3:
                character.scaleToScreen();
                return;
            case 4:
                character.followCamera();
                return;
            case 5:
                // Kinds 5 to 7 pass 1 and kinds 8 to 10 pass 0 as the first argument. The second
                // is field 2 of the action named in column 0 of the kind's row.
                character.walkAcross(1, GameData.aiActions[GameData.aiKinds[this.kind][0]][2]);
                return;
            case 6:
                character.walkAcross(1, GameData.aiActions[GameData.aiKinds[this.kind][0]][2]);
                return;
            case 7:
                character.walkAcross(1, GameData.aiActions[GameData.aiKinds[this.kind][0]][2]);
                return;
            case 8:
                character.walkAcross(0, GameData.aiActions[GameData.aiKinds[this.kind][0]][2]);
                return;
            case 9:
                character.walkAcross(0, GameData.aiActions[GameData.aiKinds[this.kind][0]][2]);
                return;
            case 10:
                character.walkAcross(0, GameData.aiActions[GameData.aiKinds[this.kind][0]][2]);
                return;
            default:
                switch(this.phase) {
                    case 1:
                        // Field 1 of column 0's action is the detection range. A nonzero column 1
                        // sends phase 2, otherwise 3, and both are handled by the default branch
                        // on the next tick.
                        if (character.isPlayerWithin(GameData.aiActions[GameData.aiKinds[this.kind][0]][1])) {
                            if (GameData.aiKinds[this.kind][1] != 0) {
                                this.phase = 2;
                            } else {
                                this.phase = 3;
                            }
                            return;
                        }

                        return;
                    case 4:
                        // Phase 7 sets this right after beginAttack. Phase 8 has no case of its
                        // own, so it also falls to the default branch.
                        if (character.state == 0) {
                            this.phase = 8;
                            return;
                        }

                        return;
                    case 6:
                        this.cooldown += Game.delta;
                        // Phase 6 is only entered right after cooldown is reset to 0, so this
                        // waits 500 ms of accumulated delta before deciding again.
                        if (this.cooldown >= 500) {
                            this.cooldown = 0;
                            this.phase = 8;
                            return;
                        }

                        return;
                    case 7:
                        this.timer -= Game.delta;
                        if (this.timer <= 0L) {
                            this.timer = 500L;
                            this.phase = 4;
                            // Zeroing cooldown lets the default branch accumulate from zero once
                            // the attack state returns to 0.
                            this.cooldown = 0;
                            character.beginAttack();
                        }

                        return;
                    default:
                        // A negative cooldown is worked off by 50 per tick regardless of delta.
                        // For example, -200 takes four ticks.
                        if (this.cooldown < 0) {
                            this.cooldown += 50;
                            return;
                        } else {
                            if (!character.isPlayerWithin(GameData.aiActions[GameData.aiKinds[this.kind][0]][1])) {
                                this.phase = 1;
                                return;
                            }

                            // Column 3 names an attack action whose fields 3 and 4 are passed to
                            // isNearPlayer. A hit starts the phase 7 wind-up.
                            if (GameData.aiKinds[this.kind][3] != 0 && character.isNearPlayer(GameData.aiActions[GameData.aiKinds[this.kind][3]][3], GameData.aiActions[GameData.aiKinds[this.kind][3]][4])) {
                                this.phase = 7;
                                return;
                            }

                            // When tryFlee returns true, the tick ends without adding delta, so
                            // the decision timer pauses while fleeing.
                            if (GameData.aiKinds[this.kind][4] != 0 && character.tryFlee(GameData.aiActions[GameData.aiKinds[this.kind][4]][1], GameData.aiActions[GameData.aiKinds[this.kind][4]][3], GameData.aiActions[GameData.aiKinds[this.kind][4]][4])) {
                                return;
                            }

                            this.cooldown += Game.delta;
                            // Decisions come about every 200 ms. With a delta of 16, cooldown
                            // passes 200 on the 13th tick (208).
                            if (this.cooldown > 200) {
                                this.cooldown = 0;
                                // collect the actions this route allows and pick one at random
                                int[] choices = new int[3];
                                int count = 0;
                                // Slots fill from index 0 in order. For example, if only columns 1
                                // and 5 are set, choices starts {1, 3} and count is 2.
                                if (GameData.aiKinds[this.kind][1] != 0) {
                                    count++;
                                    choices[0] = 1;
                                }

                                if (GameData.aiKinds[this.kind][2] != 0) {
                                    choices[count++] = 2;
                                }

                                if (GameData.aiKinds[this.kind][5] != 0) {
                                    choices[count++] = 3;
                                }

                                Game.random(count);
                                int choice = choices[Game.random(count)];
                                switch(choice) {
                                    case 1:
                                        // Chase and wander leave phase unchanged, so the next
                                        // decision comes after another 200 ms.
                                        character.chase(GameData.aiActions[GameData.aiKinds[this.kind][1]][1], GameData.aiActions[GameData.aiKinds[this.kind][1]][3]);
                                        return;
                                    case 2:
                                        character.wander(GameData.aiActions[GameData.aiKinds[this.kind][2]][1]);
                                        return;
                                    case 3:
                                        this.phase = 6;
                                        return;
                                }
                            }

                            return;
                        }
                }
        }
    }
}
