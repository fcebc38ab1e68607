/*
 * Represents one actor: the player, a placed NPC or enemy, a spawned attack effect or a summon,
 * each chosen by its constructor and tagged in kind. Position, stats, status timers, effect
 * sprites, floating damage labels and a two-slot action queue all live in public fields. Per-tick
 * methods (update for NPCs, updatePlayer and handleInput for the player, updateAnim for effects,
 * updateSummon) step sprites, apply frame events, count timers down by 50 and advance a numeric
 * state machine. takeHit turns an attacker's hit boxes into damage, rewards and reaction states,
 * and two static caches share parsed frame-event and hit-box tables by path.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class Character {
    /**
     * Placement id from npcPlacements; the value 200 is handled specially: it gets its own effect
     * slots, gives no kill rewards, and is knocked down by three quick hits in takeHit.
     */
    public int id;
    public int level;
    public byte strength;
    public byte constitution;
    public byte intelligence;
    public byte dexterity;
    /**
     * Skill levels are used in tens: chargeSkillLevel / 10 + 1 caps charging, comboSkillLevel / 10
     * picks the combo table row, and specialSkillLevel / 10 picks the special action.
     */
    public byte chargeSkillLevel;
    public byte comboSkillLevel;
    public byte specialSkillLevel;
    public int experience;
    /**
     * Set by GameData.applyLevelStats; checkLevelUp subtracts it once per level gained, and 0
     * marks the level cap.
     */
    public short nextLevelExp;
    public int gold;
    /**
     * hp 0 means dying and -1 (set when the final sequence runs out of frames) means gone; drawing
     * labels and stepping the main sprite require hp >= 0.
     */
    public int hp;
    public short mp;
    public int maxHp;
    public byte reservedFlag;
    public short maxMp;
    public short attack;
    public int critRate;
    /**
     * Attack scaling that the effect and summon constructors copy from their owner.
     */
    public short attackPercent = 100;
    /**
     * When 1, a hit that would drop hp to 0 or below leaves 1 hp instead.
     */
    public byte invincible = 0;
    public byte strengthBonus;
    public byte constitutionBonus;
    public byte intelligenceBonus;
    public byte dexterityBonus;
    /**
     * Charge meter: chargeProgress grows by chargeStep on each held call in state 19, and reaching
     * chargeThresholds[chargeLevel] raises chargeLevel, up to maxChargeLevel (at most 3).
     */
    public byte chargeLevel;
    public byte maxChargeLevel;
    public byte chargeProgress;
    public byte[] chargeThresholds = {8, 13, 18};
    public byte chargeStep = 1;
    /**
     * Status timers: -1 is inactive, a positive value counts down by 50 per tick, and exactly 0 is
     * the single tick on which the expiry handling runs.
     */
    public int hurtTimer = -1;
    public int freezeTimer = -1;
    public int curseTimer = -1;
    /**
     * Guards the curse effect sprites so they are started once per curse instead of on every tick.
     */
    public boolean curseShown = false;
    public int auraTimer = -1;
    /**
     * Combo counter read when this character is the attacker: above 10 multiplies damage by 1.1,
     * above 50 by 1.3.
     */
    public int comboCount = 0;
    /**
     * takeHit ignores hits while this is positive; frame events, item use and buffs add to it, and
     * each tick removes 50.
     */
    public int invulnerableTimer;
    /**
     * While 1, a hit deals no damage and clears the status timers; tryHit reports 2 when it stays
     * 1 across a hit effect.
     */
    public byte immune = 0;
    /**
     * pendingDeath is turned into a death by update only while deathGuard is 0.
     */
    public byte deathGuard = 0;
    public byte pendingDeath = 0;
    public int actionTimer = 0;
    public byte knockdown = 0;
    public byte counterMode = 0;
    public int counterCooldown = 0;
    /**
     * When nonzero, the first charge threshold reached jumps straight to maxChargeLevel.
     */
    public int instantCharge;
    /**
     * Kill rewards are multiplied by (bonus + 1): goldBonus 4 gives five times the gold.
     */
    public byte goldBonus = 0;
    public byte expBonus = 0;
    /**
     * Auto-potion switches toggled by items 37 and 38 and switched off when the potions run out.
     */
    public byte autoHeal;
    public byte autoMana;
    /**
     * Trait flags set by applyTrait; explodes routes death through sequence 7 and state 7.
     */
    public byte shielded;
    public byte airborne = 0;
    public int bonusDamage;
    public int damage;
    /**
     * Nonzero when the last hit was critical; the damage label then gets the imgChat backdrop.
     */
    public byte critical;
    /**
     * hp restored per tick is regenRate / 20.
     */
    public int regenRate;
    public byte trait;
    /**
     * Nine parallel regeneration slots per resource; a timer of 0 marks a slot as free for
     * useItem.
     */
    public int[] hpRegenTimers = new int[9];
    public int[] hpRegenAmounts = new int[9];
    public int hpRegenInterval;
    public int[] mpRegenTimers = new int[9];
    public int[] mpRegenAmounts = new int[9];
    public int mpRegenInterval;
    public byte explodes;
    public byte agile;
    public byte explodeTriggered;
    public boolean damageShown = false;
    /**
     * Index of the next combo step in the comboTables row, or -1 when no combo step is pending.
     */
    public byte comboStep = -1;
    /**
     * pos_x, pos_y are the box centre in world pixels and pos_w, pos_h its full width and height;
     * the overlap tests extend half the size to each side.
     */
    public int pos_x;
    public int pos_y;
    public short pos_w;
    public short pos_h;
    /**
     * Position after the last successful moveToward step, compared against to detect being
     * blocked.
     */
    public int lastX;
    public int lastY;
    /**
     * Calls left in which a fire press in state 0 starts the quick attack.
     */
    public int quickAttackFrames;
    public boolean comboQueued = false;
    /**
     * Numeric action state read by update, updatePlayer and handleInput, e.g. 0 idle, 3 attacking,
     * 5 hurt, 6 and 11 moving to a target, 19 charging.
     */
    public byte state = 0;
    public int attackAction = 0;
    /**
     * Movement goal for state 6: 0 follows target, 1 heads for targetX/targetY.
     */
    public byte subMode;
    /**
     * 1 selects run speeds in moveToward; state 11 also replays it as the movement sequence.
     */
    public int moveAction;
    public Character target;
    /**
     * -1 means unset for followCamera, while scaleToScreen treats 0 as unset.
     */
    public int targetX = -1;
    public int targetY;
    /**
     * When 0 the character is skipped by draw and the tick methods, except update when forceUpdate
     * is set.
     */
    public byte active = 1;
    public Sprite sprite;
    /**
     * Nine effect slots indexed like resources; effectActive and effectOneShot are allocated by
     * setupAnimations, which only the placement constructor calls.
     */
    public byte effectCount = 9;
    public Sprite[] effectSprites;
    public byte[] effectHidden = new byte[effectCount];
    public Sprite chargeSprite;
    public boolean[] effectActive;
    public boolean[] effectOneShot;
    public int runSpeedY = 1;
    public int runSpeedX = 2;
    public int walkSpeedY = 3;
    public int walkSpeedX = 4;
    public static Image imgChat;
    /**
     * Per-step (dx, dy) offsets of a floating damage label, 24 steps long: the label moves 3
     * pixels sideways per step while rising to -30 and settling back to -6.
     */
    public static byte[][] labelOffsets = {new byte[2], {3, -6}, {6, -11}, {9, -16}, {12, -20}, {15, -23}, {18, -26}, {21, -28},
            {24, -29}, {27, -30}, {30, -30}, {33, -30}, {36, -29}, {39, -28}, {42, -26}, {45, -23}, {48, -20},
            {51, -16}, {54, -11}, {57, -6}, {60, -6}, {63, -6}, {66, -6}, {69, -6}};
    public AiState ai;
    public byte direction;
    /**
     * Ten-slot ring buffer of damage labels written by addLabel at labelIndex; labelPositions[0]
     * holds x and labelPositions[1] holds y.
     */
    public String[] labels = new String[10];
    public boolean[] labelCritical = new boolean[10];
    public byte[] labelTimers = new byte[10];
    public byte labelIndex = 0;
    public byte[] labelFacing = new byte[10];
    public int[][] labelPositions = new int[2][10];
    public boolean forceUpdate = false;
    /**
     * While 1, an idle character with id below 200 parks in state 100 until this becomes 0.
     */
    public int dormant = 1;
    /**
     * Shared by all instances and keyed by file path; clearCaches replaces it.
     */
    public static Hashtable hitBoxCache = new Hashtable<>(60);
    /**
     * Rows of [action, frame, hit group]: when this character is at that action and frame, takeHit
     * on the target applies GameData.hitGroups[group].
     */
    public byte[][] hitBoxes;
    /**
     * Two-slot action queue: the slot consumed is always the one opposite queueIndex, which flips
     * after each use. queuedFacing 2 keeps the current facing, and queuedStates 0 means idle,
     * anything else attack state 3.
     */
    public byte queueIndex = 0;
    public boolean queuedCombo = false;
    public int[] queuedActions = {-1, -1};
    public int[] queuedFacing = {-1, -1};
    public int[] queuedStates = {-1, -1};
    /**
     * Constructor tag: -2 default, -3 summon, 0 attack effect, -1 placed NPC.
     */
    public int kind = -1;
    /**
     * Row of effectDefs or summonDefs; -1 for other characters, which updateAnim never
     * deactivates.
     */
    public int effectIndex = -1;
    public byte effectPower;
    public static Hashtable frameEventCache = new Hashtable<>(60);
    /**
     * Rows of [action, frame, push, invulnerability steps, shake, quake, flash, external item,
     * optional map code] run by applyEvents.
     */
    public int[][] frameEvents;
    /**
     * Status icon sprites shared by every character; statusIndex -1 means no icon.
     */
    public static Sprite[] statusSprites;
    public byte statusIndex = -1;
    /**
     * Hit chain: hitChainCount counts hits while hitChainTimer (set to 1500 per hit, minus 50 per
     * tick) stays positive.
     */
    public long hitChainTimer;
    public byte hitChainCount;
    /**
     * Quick-slot item chosen in handleInput and consumed when state 14 finishes.
     */
    public byte usedSlot = -1;
    public byte usedItemId = -1;
    /**
     * 0 makes tryMove ignore tiles entirely.
     */
    public byte clipToMap = 1;
    public byte cameraFollow = 0;
    /**
     * Script triggers per queue slot: the script index and the pc it must still be at for the
     * finished action to advance it; -1 means none.
     */
    public int[] triggerIds = {-1, -1};
    public int[] triggerSteps = {-1, -1};
    /**
     * The same trigger pair for the state 11 walk.
     */
    public int moveTriggerId = -1;
    public int moveTriggerStep = -1;
    /**
     * Levels gained but not yet shown; updatePlayer plays one animation for all of them.
     */
    public byte pendingLevelUps = 0;
    /**
     * Row of GameData.dropTables rolled on death; 0 or below drops nothing.
     */
    public int dropTable = -1;
    /**
     * Path of the frame-event table, kept so dispose can evict it from the cache.
     */
    public String cacheKey;
    /**
     * Paths for the nine effect slots; each path serves as both the frame and the image source.
     */
    public static String[] resources = {"/other/11", "/other/4", "/other/5", "/other/3", "/other/1", "/other/10", "/other/2",
            "/other/12", "/other/13"};
    /**
     * Two rows (x offsets, y offsets) of eight probe points filled by buildCollisionPoints.
     */
    public byte[][] collisionPoints;
    /**
     * Last random goal picked by chase, wander or tryFlee.
     */
    public int[] destination = new int[2];
    /**
     * Parallax factor for scaleToScreen; 0 means default to half the map width.
     */
    public int scaleDiff = 0;
    /**
     * How long each direction has been held while running, in steps of 50.
     */
    public long holdUpTime = 0L;
    public long holdDownTime = 0L;
    public long holdLeftTime = 0L;
    public long holdRightTime = 0L;
    /**
     * Double-tap state per direction: presses add 1, each idle tick adds 50, and the value is
     * cleared after passing 500.
     */
    public long tapUpTime = 0L;
    public long tapDownTime = 0L;
    public long tapLeftTime = 0L;
    public long tapRightTime = 0L;
    /**
     * Set to 1 on a fire press and aged in idle; a fire release while positive starts a combo.
     */
    public long firePressTime = 0L;
    /**
     * Fire hold time in idle; reaching 500 starts charging.
     */
    public long chargeHoldTime = 0L;
    /**
     * Auto-potion hysteresis: once started, potions continue until full even above the 70%
     * trigger.
     */
    public boolean autoManaActive = false;
    public boolean autoHealActive = false;
    /**
     * Nonzero doubles damage taken in takeHit.
     */
    public byte doubleDamage = 0;
    public short aiMode;
    public byte bonus;

    /**
     * Zeroes only the positive status timers so the next tick sees exactly 0 and runs each timer's
     * expiry branch; timers already at -1 stay inactive and are not restarted.
     */
    private void reset() {
        if (hurtTimer > 0) {
            hurtTimer = 0;
        }
        if (freezeTimer > 0) {
            freezeTimer = 0;
        }
        if (curseTimer > 0) {
            curseTimer = 0;
        }
    }

    /**
     * Builds a summon (kind -3) from GameData.summonDefs row effectIndex, copying the source's
     * combat stats so its hits scale like the source's. Column 0 names the files under
     * pathPrefixes[15], and column 1 is parsed into the starting sequence. Its box covers the
     * whole screen, and it starts in state 23, which updateSummon handles.
     */
    private Character(int effectIndex, Character source) {
        kind = -3;
        this.effectIndex = effectIndex;
        level = source.level;
        attack = source.attack;
        attackPercent = source.attackPercent;
        critRate = source.critRate;
        // Screen centre minus the camera offset gives world coordinates; e.g. offsetX -300 on a
        // 240-wide screen puts it at 300 + 120 = 420.
        pos_x = (short) (-Game.screen.offsetX + GameCanvas.screenWidth / 2);
        pos_y = (short) (-Game.screen.offsetY + GameCanvas.screenHeight / 2);
        String framePath = new StringBuffer(String.valueOf(GameData.pathPrefixes[15])).append(GameData.summonDefs[effectIndex][0])
                .append(GameData.fileSuffixes[18]).toString();
        String imagePath = new StringBuffer(String.valueOf(GameData.pathPrefixes[15])).append(GameData.summonDefs[effectIndex][0]).toString();
        sprite = new Sprite(framePath, imagePath, 0);
        sprite.actionIndex = 0;
        sprite.checkSequence(NumberParser.parse(GameData.summonDefs[effectIndex][1]));
        loadFrameEvents(new StringBuffer(String.valueOf(GameData.pathPrefixes[15])).append(GameData.summonDefs[effectIndex][0])
                .append(GameData.fileSuffixes[19]).toString());
        loadHitBoxes(new StringBuffer(String.valueOf(GameData.pathPrefixes[15])).append(GameData.summonDefs[effectIndex][0])
                .append(GameData.fileSuffixes[17]).toString());
        pos_w = GameCanvas.screenWidth;
        pos_h = GameCanvas.screenHeight;
        hp = source.maxHp;
        maxHp = source.maxHp;
        state = 23;
    }

    /**
     * Looks the table up in hitBoxCache first; on a miss it parses the file with SpriteLoader and
     * stores the result. A null parse result is not cached, so the next character using that path
     * parses again, and a parse error is only printed, leaving hitBoxes null.
     */
    private void loadHitBoxes(String path) {
        hitBoxes = (byte[][]) hitBoxCache.get(path);
        try {
            if (hitBoxes != null) {
                return;
            }
            hitBoxes = SpriteLoader.parseByteTable(path);
            if (hitBoxes == null) {
                return;
            }
            hitBoxCache.put(path, hitBoxes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bare instance tagged kind -2; every other field keeps its declared default, and setDirection
     * and the tick methods dereference sprite, so it must be filled in before use.
     */
    public Character() {
        kind = -2;
    }

    /**
     * Spawns an attack effect (kind 0) from GameData.effectDefs row effectIndex for owner, aimed
     * at target. Columns: 0 file name under pathPrefixes[13], 1 start sequence, 2 and 3 box size,
     * 4 forward offset, 5 effectPower. Combat stats come from owner so damage scales with the
     * caster, and clipToMap 0 means tryMove never blocks it on tiles. It starts in state 22, which
     * updateAnim checks.
     */
    public Character(int effectIndex, Character target, Character owner) {
        kind = 0;
        this.effectIndex = effectIndex;
        this.target = target;
        level = owner.level;
        attack = owner.attack;
        attackPercent = owner.attackPercent;
        critRate = owner.critRate;
        pos_x = owner.pos_x;
        pos_y = owner.pos_y;
        switch (effectIndex) {
            // Effect 10 is placed on the player rather than on the owner.
            case 10:
                pos_x = Game.screen.player.pos_x;
                pos_y = Game.screen.player.pos_y;
                break;
            default:
                break;
        }
        String framePath = new StringBuffer(String.valueOf(GameData.pathPrefixes[13])).append(GameData.effectDefs[effectIndex][0])
                .append(GameData.fileSuffixes[18]).toString();
        String imagePath = new StringBuffer(String.valueOf(GameData.pathPrefixes[13])).append(GameData.effectDefs[effectIndex][0]).toString();
        sprite = new Sprite(framePath, imagePath, 0);
        sprite.actionIndex = 0;
        // Facing must be set before the forward offset below, which reads direction.
        setDirection(owner.direction);
        sprite.checkSequence(GameData.effectDefs[effectIndex][1]);
        loadFrameEvents(new StringBuffer(String.valueOf(GameData.pathPrefixes[13])).append(GameData.effectDefs[effectIndex][0])
                .append(GameData.fileSuffixes[19]).toString());
        loadHitBoxes(new StringBuffer(String.valueOf(GameData.pathPrefixes[13])).append(GameData.effectDefs[effectIndex][0])
                .append(GameData.fileSuffixes[17]).toString());
        sprite.checkSequence(GameData.effectDefs[effectIndex][1]);
        pos_w = (short) GameData.effectDefs[effectIndex][2];
        pos_h = (short) GameData.effectDefs[effectIndex][3];
        // Pushes the spawn point along the owner's facing: facing 0 adds the offset, facing 1
        // subtracts it, e.g. x 100 with offset 20 gives 120 or 80.
        pos_x += (direction == 0 ? 1 : -1) * GameData.effectDefs[effectIndex][4];
        hp = owner.maxHp;
        maxHp = owner.maxHp;
        effectPower = (byte) GameData.effectDefs[effectIndex][5];
        state = 22;
        clipToMap = 0;
    }

    /**
     * Drops every cached frame-event and hit-box table and installs fresh maps with the same
     * initial capacity of 60, then requests garbage collection and sleeps 5 ms. Characters already
     * built keep their own table references; a later dispose removes its key from the new map.
     */
    public static void clearCaches() {
        if (frameEventCache != null) {
            frameEventCache.clear();
        }
        frameEventCache = null;
        if (hitBoxCache != null) {
            hitBoxCache.clear();
        }
        hitBoxCache = null;
        frameEventCache = new Hashtable<>(60);
        hitBoxCache = new Hashtable<>(60);
        System.gc();
        try {
            Thread.sleep(5L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a placed NPC or enemy from GameData.npcPlacements row placement, whose columns are
     * type, id, facing, x and y offset, and start action index. The npcTypes row is parsed to
     * ints: 0 level, 1 image name (-1 means no sprite), 2 data name, 3 sprite argument, 4 AI
     * setup, 5 drop table, 6 trait, 7-10 walk and run speeds, 12-13 box size. hp starts at 1 with
     * every status timer inactive.
     */
    public Character(int placement) {
        int type = GameData.npcPlacements[placement][0];
        int[] data = toIntArray(GameData.npcTypes[type]);
        new StringBuffer("npc index=").append(placement).toString();
        // When the image column is -1 no sprite is created and the sprite setup, including
        // setDirection, is skipped; sprite stays null.
        if (data[1] != -1) {
            String framePath = new StringBuffer(String.valueOf(GameData.pathPrefixes[7]))
                    .append(GameData.fileNames[GameData.dataNameSet][data[2]]).append(GameData.fileSuffixes[18]).toString();
            String imagePath = new StringBuffer(String.valueOf(GameData.pathPrefixes[7]))
                    .append(GameData.fileNames[GameData.imageNameSet][data[1]]).toString();
            sprite = new Sprite(framePath, imagePath, data[3]);
            sprite.actionIndex = GameData.npcPlacements[placement][5];
            setDirection(GameData.npcPlacements[placement][2]);
            sprite.checkSequence(0);
        }
        id = GameData.npcPlacements[placement][1];
        walkSpeedX = data[7];
        walkSpeedY = data[8];
        runSpeedX = data[9];
        runSpeedY = data[10];
        pos_w = (short) data[12];
        pos_h = (short) data[13];
        ai = new AiState(data[4]);
        level = NumberParser.parse(GameData.npcTypes[type][0]);
        dropTable = data[5];
        trait = (byte) data[6];
        hp = 1;
        curseTimer = -1;
        curseShown = false;
        auraTimer = -1;
        freezeTimer = -1;
        hurtTimer = -1;
        // level is assigned above because setupAnimations and the frame-data check both read it;
        // id 200 is passed as the boss flag.
        setupAnimations(id == 200);
        if (level > 0 || id == 200) {
            // Frame events, hit boxes and collision points are loaded only for level above 0 or id
            // 200; pos_w and pos_h must already be set, since buildCollisionPoints derives its
            // points from them.
            loadFrameData(data);
        }
        // Trait flags are applied last; applyTrait does nothing while GameConfig.isPaused() is
        // true.
        applyTrait(trait);
        // imgChat is static: the first NPC built loads it and every later instance reuses it; draw
        // shows it behind critical damage labels.
        if (imgChat == null) {
            imgChat = SpriteLoader.loadImage(GameData.pathTable[11][15]);
        }
    }

    /**
     * Parses each string with NumberParser.parse, keeping positions, so column n of the text row
     * becomes element n.
     */
    private static int[] toIntArray(String[] values) {
        int[] result = new int[values.length];
        for (int idx = 0; idx < values.length; idx++) {
            result[idx] = NumberParser.parse(values[idx]);
        }
        return result;
    }

    /**
     * Maps a trait id to the flags combat code tests: 1 shielded, 2 explodes, 3 agile, 6 airborne,
     * 7 a regenRate of 100 (5 hp per tick). Traits 0, 4 and 5 set nothing here; 4 and 5 instead
     * change hit and death handling in takeHit and update.
     */
    private void applyTrait(int traitId) {
        if (GameConfig.isPaused()) {
            return;
        }
        switch (traitId) {
            case 0:
                return;
            case 1:
                shielded = 1;
                return;
            case 2:
                explodes = 1;
                return;
            case 3:
                agile = 1;
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                airborne = 1;
                return;
            case 7:
                regenRate = 100;
                break;
            default:
                break;
        }
    }

    /**
     * Each load has its own catch so a missing frame-event file doesn't stop the hit boxes from
     * loading, and vice versa; both paths use the data-name column with a different suffix.
     */
    private void loadFrameData(int[] data) {
        try {
            loadFrameEvents(new StringBuffer(String.valueOf(GameData.pathPrefixes[7]))
                    .append(GameData.fileNames[GameData.dataNameSet][data[2]]).append(GameData.fileSuffixes[19]).toString());
        } catch (Exception e) {
        }
        try {
            loadHitBoxes(new StringBuffer(String.valueOf(GameData.pathPrefixes[7]))
                    .append(GameData.fileNames[GameData.dataNameSet][data[2]]).append(GameData.fileSuffixes[17]).toString());
        } catch (Exception e) {
        }
        buildCollisionPoints();
    }

    /**
     * cacheKey is recorded before the lookup, even if parsing later fails, because dispose removes
     * this key from frameEventCache. As with hit boxes, a null result is not cached.
     */
    private void loadFrameEvents(String key) {
        this.cacheKey = key;
        frameEvents = (int[][]) frameEventCache.get(this.cacheKey);
        if (frameEvents == null) {
            try {
                frameEvents = SpriteLoader.parseIntTable(this.cacheKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (frameEvents != null) {
                frameEventCache.put(this.cacheKey, frameEvents);
            }
        }
    }

    /**
     * Adds the placement's x and y offset columns to the current position; the placement
     * constructor leaves pos_x and pos_y at 0, so calling this right after construction sets the
     * spawn point.
     */
    public final void applyOffset(int placement) {
        pos_x += GameData.npcPlacements[placement][3];
        pos_y += GameData.npcPlacements[placement][4];
    }

    /**
     * Recomputes derived stats for the current level through applyLevelStats mode 0
     * (initEnemyStats uses mode 1). At level 99 experience and nextLevelExp are zeroed, which
     * checkLevelUp reads as the cap.
     */
    public final void advance() {
        GameData.applyLevelStats(this, 0);
        if (level == 99) {
            experience = 0;
            nextLevelExp = 0;
        }
    }

    /**
     * Copies saved attributes and skills, then re-derives stats via advance; experience is
     * assigned first so the level-99 cap in advance can clear it. Nothing happens while
     * GameConfig.isPaused() is true.
     */
    public final void loadFromState(SaveData data, boolean restore) {
        if (GameConfig.isPaused()) {
            return;
        }
        level = data.level;
        strength = data.strength;
        constitution = data.constitution;
        intelligence = data.intelligence;
        dexterity = data.dexterity;
        chargeSkillLevel = data.chargeSkill;
        comboSkillLevel = data.comboSkill;
        specialSkillLevel = data.specialSkill;
        autoHeal = data.autoHeal;
        autoMana = data.autoMana;
        experience = data.experience;
        advance();
        // One charge level per 10 skill points plus one, capped at 3: skill 0-9 gives 1, 15 gives
        // 2, and 20 and above give 3.
        maxChargeLevel = (byte) (chargeSkillLevel / 10 + 1);
        if (maxChargeLevel > 3) {
            maxChargeLevel = 3;
        }
        // A restore refills hp from the freshly computed maxHp and resets mp to 0 with a ceiling
        // of 999; otherwise hp and mp keep their current values.
        if (restore) {
            hp = this.maxHp;
            mp = 0;
            maxMp = 999;
        }
        // All status timers return to -1 (inactive) and the camera starts following this
        // character.
        curseTimer = -1;
        curseShown = false;
        auraTimer = -1;
        freezeTimer = -1;
        hurtTimer = -1;
        invulnerableTimer = 0;
        actionTimer = 0;
        cameraFollow = 1;
    }

    /**
     * Pending experience is converted into levels first, so the saved level and experience
     * remainder agree. level is narrowed to a byte.
     */
    public final void saveToState(SaveData data) {
        if (experience >= nextLevelExp) {
            checkLevelUp();
        }
        data.level = (byte) level;
        data.experience = experience;
        data.strength = strength;
        data.constitution = constitution;
        data.intelligence = intelligence;
        data.dexterity = dexterity;
        data.chargeSkill = chargeSkillLevel;
        data.comboSkill = comboSkillLevel;
        data.specialSkill = specialSkillLevel;
    }

    /**
     * Temporarily adds the item bonuses to the base attributes so advance derives its stats from
     * boosted values, then writes the unboosted base values back. The attribute fields therefore
     * never include bonuses, but everything advance computed from them does.
     */
    public final void refreshStats() {
        level = GameCanvas.playerData.level;
        strength = (byte) (GameCanvas.playerData.strength + strengthBonus);
        constitution = (byte) (GameCanvas.playerData.constitution + constitutionBonus);
        intelligence = (byte) (GameCanvas.playerData.intelligence + intelligenceBonus);
        dexterity = (byte) (GameCanvas.playerData.dexterity + dexterityBonus);
        chargeSkillLevel = GameCanvas.playerData.chargeSkill;
        comboSkillLevel = GameCanvas.playerData.comboSkill;
        specialSkillLevel = GameCanvas.playerData.specialSkill;
        advance();
        strength = GameCanvas.playerData.strength;
        constitution = GameCanvas.playerData.constitution;
        intelligence = GameCanvas.playerData.intelligence;
        dexterity = GameCanvas.playerData.dexterity;
        maxChargeLevel = (byte) (chargeSkillLevel / 10 + 1);
        if (maxChargeLevel > 3) {
            maxChargeLevel = 3;
        }
    }

    /**
     * Copies only the three skill levels; unlike refreshStats it neither re-derives stats nor
     * updates maxChargeLevel.
     */
    public final void applyStats(SaveData data) {
        chargeSkillLevel = data.chargeSkill;
        comboSkillLevel = data.comboSkill;
        specialSkillLevel = data.specialSkill;
    }

    /**
     * Fills enemy stats through applyLevelStats mode 1, then starts at full hp, empty mp, no
     * invulnerability and every status timer inactive.
     */
    public final void initEnemyStats() {
        GameData.applyLevelStats(this, 1);
        hp = maxHp;
        mp = 0;
        invulnerableTimer = 0;
        actionTimer = 0;
        curseTimer = -1;
        curseShown = false;
        auraTimer = -1;
        freezeTimer = -1;
        hurtTimer = -1;
    }

    /**
     * Linear search returning the first character with a matching id, or null when none matches;
     * every array element must be non-null.
     */
    public static Character findById(Character[] characters, int id) {
        for (int idx = 0; idx < characters.length; idx++) {
            if (characters[idx].id == id) {
                return characters[idx];
            }
        }
        return null;
    }

    /**
     * Activates effect slot slot, creating its sprite from resources on first use, and sets how
     * the tick methods treat it: slots 0, 1 and 4-7 loop until a timer clears them, while 2, 3 and
     * 8 are one-shot and freed once their frames run out.
     */
    public final void showEffect(int slot) {
        if (effectSprites[slot] == null) {
            effectSprites[slot] = new Sprite(resources[slot], resources[slot], 0);
        }
        effectSprites[slot].setDirection(direction);
        effectActive[slot] = true;
        switch (slot) {
            case 0:
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
                effectOneShot[slot] = false;
                break;
            // Slot 3 sits 30 above the anchor and restarts on each hit; for trait 4 it shifts a
            // quarter of the width toward the facing, e.g. pos_w 40 facing 1 gives offsetX -10. It
            // then falls through to the one-shot setup.
            case 3:
                effectSprites[slot].offsetY = -30;
                switch (trait) {
                    case 4:
                        effectSprites[slot].offsetX = (short) (pos_w / 4 * (direction == 0 ? 1 : -1));
                        break;
                    default:
                        break;
                }
                effectSprites[slot].reset();
                // falls through
            case 2:
            case 8:
                // One-shot effects always use direction 0, replacing the facing set above.
                effectSprites[slot].setDirection(0);
                effectOneShot[slot] = true;
                break;
            default:
                break;
        }
    }

    /**
     * Allocates the nine effect slots as inactive and looping. Characters above level 0 get slots
     * 3-6 created up front; non-boss ones also get slot 2, and the boss gets slot 8 instead. Other
     * slots are created lazily by showEffect.
     */
    private void setupAnimations(boolean boss) {
        effectActive = new boolean[effectCount];
        this.effectSprites = new Sprite[effectCount];
        effectOneShot = new boolean[effectCount];
        for (int idx = effectActive.length - 1; idx >= 0; idx--) {
            effectActive[idx] = false;
            effectOneShot[idx] = false;
        }
        if (level > 0) {
            this.effectSprites[3] = new Sprite(resources[3], resources[3], 0);
            this.effectSprites[4] = new Sprite(resources[4], resources[4], 0);
            this.effectSprites[5] = new Sprite(resources[5], resources[5], 0);
            this.effectSprites[6] = new Sprite(resources[6], resources[6], 0);
            if (!boss) {
                this.effectSprites[2] = new Sprite(resources[2], resources[2], 0);
            } else {
                chargeSprite = new Sprite(GameData.pathTable[12][0],
                        new StringBuffer(String.valueOf(GameData.pathTable[12][1])).append(6).toString(), 0);
                chargeSprite = null;
                this.effectSprites[8] = new Sprite(resources[8], resources[8], 0);
            }
        }
    }

    /**
     * Places the current status icon 48 pixels above the anchor; a missing icon sprite is rebuilt
     * through showStatusIcon first. Nothing happens while statusIndex is -1.
     */
    public final void drawStatusIcon(int dx, int dy) {
        if (statusIndex != -1) {
            if (statusSprites[statusIndex] == null) {
                showStatusIcon(statusIndex);
            }
            statusSprites[statusIndex].setPosition(pos_x + dx, pos_y + dy - 48);
        }
    }

    /**
     * Positions every visible sprite at the world position shifted by the camera offset dx, dy.
     * The charge sprite comes first; the main sprite is skipped while curseTimer is positive;
     * effect slots go from last to first and are skipped while effectHidden marks them.
     */
    public final void draw(int dx, int dy) {
        if (active == 1) {
            if (chargeSprite != null) {
                chargeSprite.setPosition(pos_x + dx, pos_y + dy);
            }
            if (sprite != null && curseTimer <= 0) {
                sprite.setPosition(pos_x + dx, pos_y + dy);
            }
            if (effectSprites != null) {
                for (int idx = effectSprites.length - 1; idx >= 0; idx--) {
                    if (effectActive[idx] && effectHidden[idx] == 0) {
                        try {
                            effectSprites[idx].setPosition(pos_x + dx, pos_y + dy);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Labels appear only while hp is not below 0 and no overlay is open. A label's step is
            // labelOffsets.length minus its timer: timer 24 gives step 0 at (0, 0), timer 14 gives
            // step 10 at (30, -30).
            if (hp >= 0 && Game.screen.overlayOpen == 0) {
                for (int idx = 0; idx < labelTimers.length; idx++) {
                    if (labelTimers[idx] > 0) {
                        if (!damageShown) {
                            damageShown = true;
                        }
                        // Text width is estimated at 11 pixels per character to centre it on the
                        // stored x; facing 0 mirrors the sideways drift to negative x.
                        int textWidth = labels[idx].length() * 11;
                        // Critical labels draw imgChat 6 pixels below the text's vertical
                        // position, following the same path.
                        if (labelCritical[idx]) {
                            Gfx.drawImageAt(imgChat,
                                    labelPositions[0][idx] + dx + labelOffsets[labelOffsets.length - labelTimers[idx]][0] * (labelFacing[idx] == 0 ? -1 : 1),
                                    labelPositions[1][idx] + dy - 40 + 6 + labelOffsets[labelOffsets.length - labelTimers[idx]][1], 3);
                        }
                        TextResources.drawText(labelPositions[0][idx] + dx - textWidth / 2
                                + labelOffsets[labelOffsets.length - labelTimers[idx]][0] * (labelFacing[idx] == 0 ? -1 : 1),
                                labelPositions[1][idx] + dy - 40 + labelOffsets[labelOffsets.length - labelTimers[idx]][1],
                                labels[idx], TextResources.fontIdC, 3);
                    }
                }
            }
        }
    }

    /**
     * Creates a sprite for every status icon whose image column is positive, skipping index 0; the
     * rest stay null, and showStatusIcon builds them on demand.
     */
    public static void initStatusIcons() {
        statusSprites = new Sprite[GameData.statusIcons.length];
        for (int idx = 1; idx < GameData.statusIcons.length; idx++) {
            if (GameData.statusIcons[idx][0] > 0) {
                statusSprites[idx] = new Sprite(new StringBuffer(String.valueOf(GameData.pathPrefixes[14])).append(GameData.statusIcons[idx][1]).toString(),
                        GameData.pathTable[15][GameData.statusIcons[idx][0]], 0);
            }
        }
    }

    /**
     * Switches the shown status icon, building its sprite if needed and restarting sequence 0;
     * calling again with the same index while its sprite exists does not restart the animation.
     * Ignored while paused.
     */
    public final void showStatusIcon(int index) {
        if (GameConfig.isPaused()) {
            return;
        }
        if (index != statusIndex || statusSprites[statusIndex] == null) {
            statusIndex = (byte) index;
            if (statusSprites[statusIndex] == null) {
                statusSprites[statusIndex] = new Sprite(
                        new StringBuffer(String.valueOf(GameData.pathPrefixes[14])).append(GameData.statusIcons[statusIndex][1]).toString(),
                        GameData.pathTable[15][GameData.statusIcons[statusIndex][0]], 0);
            }
            statusSprites[statusIndex].playSequence(0);
        }
    }

    /**
     * Only clears the index; the shared sprite stays in statusSprites.
     */
    public final void hideStatusIcon() {
        statusIndex = -1;
    }

    /**
     * Discards every shared status-icon sprite by allocating an empty array of the same length;
     * icons are rebuilt lazily.
     */
    public static void resetEffects() {
        statusSprites = null;
        statusSprites = new Sprite[GameData.statusIcons.length];
    }

    /**
     * Runs each effect id in GameData.hitGroups[group] against this character. Returns 1 as soon
     * as an exploding character's explosion has been triggered (clearing that flag), 2 when the
     * character was immune before the hit and still is, and otherwise 0 after the whole group.
     */
    private byte tryHit(Character attacker, int group) {
        byte wasImmune = immune;
        for (int idx = 0; idx < GameData.hitGroups[group].length; idx++) {
            applyHit(attacker, GameData.hitGroups[group][idx]);
            if (explodes == 1 && explodeTriggered == 1) {
                explodeTriggered = 0;
                return 1;
            }
            if (wasImmune == 1 && wasImmune == immune) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Applies each entry of GameData.hitEffects[effectId] through EffectApplier with this
     * character as the target; ids 0 and below apply nothing. takeHit zeroes damage before this
     * runs and reads damage and critical afterwards.
     */
    private void applyHit(Character attacker, int effectId) {
        if (effectId > 0) {
            for (int idx = 0; idx < GameData.hitEffects[effectId].length; idx++) {
                EffectApplier.applyEffect(attacker, this, GameData.hitEffects[effectId][idx]);
            }
        }
    }

    /**
     * Converts experience into levels while it covers nextLevelExp, levelling the shared
     * playerData and re-deriving stats each time; e.g. 250 experience with thresholds 100 then 120
     * gains two levels, leaves 30 and adds 2 to pendingLevelUps. Reaching 99 makes advance zero
     * experience, which ends the loop. The remainder is written back to playerData.
     */
    public final void checkLevelUp() {
        if (GameConfig.isLevelUpLocked()) {
            return;
        }
        // A zero threshold marks the cap, so any gained experience is discarded.
        if (nextLevelExp == 0) {
            experience = 0;
            return;
        }
        while (experience > 0 && experience >= nextLevelExp) {
            if (level < 99) {
                GameCanvas.playerData.levelUp();
                level = GameCanvas.playerData.level;
                experience -= nextLevelExp;
                // Same bonus handling as refreshStats: boosted attributes while advance runs, base
                // attributes afterwards.
                strength = (byte) (GameCanvas.playerData.strength + strengthBonus);
                constitution = (byte) (GameCanvas.playerData.constitution + constitutionBonus);
                intelligence = (byte) (GameCanvas.playerData.intelligence + intelligenceBonus);
                dexterity = (byte) (GameCanvas.playerData.dexterity + dexterityBonus);
                advance();
                strength = GameCanvas.playerData.strength;
                constitution = GameCanvas.playerData.constitution;
                intelligence = GameCanvas.playerData.intelligence;
                dexterity = GameCanvas.playerData.dexterity;
                pendingLevelUps++;
            }
        }
        GameCanvas.playerData.experience = experience;
    }

    /**
     * Resolves a hit from attacker's current action and frame; it is ignored while this character
     * is dead or invulnerable. Positive status timers are zeroed first, with their previous values
     * kept to choose the reaction, damage is cleared, and the first hit-box row matching action
     * and frame is applied through tryHit. With no matching row nothing else happens.
     */
    public final void takeHit(Character attacker) {
        if (hp > 0 && invulnerableTimer <= 0) {
            int prevFreeze = freezeTimer;
            int prevHurt = hurtTimer;
            int prevCurse = curseTimer;
            reset();
            damage = 0;
            int action = attacker.sprite.model.actionIndex;
            int frame = attacker.sprite.getFrame();
            // While charging (state 19) a hit deals no damage and moves to state 15 if sequence 21
            // starts; in state 15 a hit is ignored too.
            if (state == 19) {
                if (sprite.checkSequence(21)) {
                    state = 15;
                }
                reset();
                return;
            }
            if (state == 15) {
                reset();
                return;
            }
            int idx;
            for (idx = 0; idx < attacker.hitBoxes.length; idx++) {
                if (attacker.hitBoxes[idx][0] == action && attacker.hitBoxes[idx][1] == frame) {
                    byte result;
                    // The first matching row decides: result 0 or 1 proceeds to damage, and 2
                    // means the target stayed immune, so the hit ends without a reaction.
                    if ((result = tryHit(attacker, attacker.hitBoxes[idx][2])) == 0 || result == 1) {
                        break;
                    }
                    if (result == 2) {
                        return;
                    }
                }
            }
            if (idx == attacker.hitBoxes.length) {
                return;
            }
            if (immune == 0) {
                // Damage scales by the attacker's combo count (×1.0, ×1.1 above 10, ×1.3 above 50)
                // and doubles when doubleDamage is set, in integer arithmetic: 50 damage, combo 20
                // and doubled gives 50 × 2 × 11 / 10 = 110.
                if (damage > 0) {
                    int multiplier = 10;
                    if (attacker.comboCount > 10) {
                        multiplier = 11;
                        if (attacker.comboCount > 50) {
                            multiplier = 13;
                        }
                    }
                    damage = damage * (doubleDamage == 0 ? 1 : 2) * multiplier / 10;
                    if (hp > 0) {
                        hp -= damage;
                        // invincible keeps the character at 1 hp instead of letting this hit kill
                        // it.
                        if (hp <= 0 && invincible == 1) {
                            hp = 1;
                        }
                    }
                    addLabel(damage, critical != 0);
                    showEffect(3);
                }
                // On a kill, every id except 200 pays out: experience times (expBonus + 1) to the
                // player followed by its level-up check, gold times (goldBonus + 1) as stones, and
                // a loot roll when dropTable is positive.
                if (hp <= 0) {
                    hp = 0;
                    if (this.id != 200) {
                        if (this.experience > 0) {
                            Game.screen.player.experience += this.experience * (Game.screen.player.expBonus + 1);
                            Game.screen.player.checkLevelUp();
                        }
                        int reward = gold * (Game.screen.player.goldBonus + 1);
                        GameCanvas.playerData.addStones(reward);
                        if (dropTable > 0) {
                            dropLoot();
                        }
                    }
                }
                // Traits 4 and 5 shed status effects and knockdown entirely; other characters
                // killed here pick the death sequence, 7 for exploders and 4 otherwise, and change
                // state only if that sequence starts.
                switch (trait) {
                    case 4:
                    case 5:
                        hurtTimer = -1;
                        freezeTimer = -1;
                        curseTimer = -1;
                        auraTimer = -1;
                        knockdown = 0;
                        pendingDeath = 0;
                        ai.phase = 0;
                        break;
                    default:
                        if (hp == 0) {
                            hurtTimer = -1;
                            freezeTimer = -1;
                            curseTimer = -1;
                            curseShown = false;
                            if (explodes == 1) {
                                if (!sprite.checkSequence(7)) {
                                    break;
                                }
                                state = 7;
                            } else {
                                if (!sprite.checkSequence(4)) {
                                    break;
                                }
                                state = 4;
                            }
                        }
                        break;
                }
                // Every non-immune hit resets the AI to phase 6 with no cooldown before the
                // reaction below is chosen.
                ai.phase = 6;
                ai.cooldown = 0;
                // Reaction order matters: a character in state 4 that took damage restarts
                // sequence 4, one in state 9 replays sequence 5, and one that was frozen before
                // this hit goes to state 4; only otherwise are the leftover timers cleared and the
                // flinch reaction run.
                if (state == 4 && damage > 0) {
                    sprite.reset();
                    sprite.checkSequence(4);
                    return;
                }
                if (state == 9) {
                    sprite.reset();
                    sprite.checkSequence(5);
                    return;
                }
                if (prevFreeze >= 0) {
                    reset();
                    if (sprite.checkSequence(4)) {
                        state = 4;
                    }
                    return;
                }
                if (prevCurse >= 0) {
                    freezeTimer = -1;
                }
                if (prevHurt >= 0) {
                    hurtTimer = -1;
                }
                // Without counterMode the character flinches into state 5 (id 200 uses sequence 29
                // when its current frame index is 3). For id 200, three hits within the 1500-unit
                // chain window (30 ticks) force sequence 4 and clear its status timers.
                if (counterMode == 0) {
                    if (this.id == 200 && sprite.findFrameIndex() == 3 ? sprite.checkSequence(29) : sprite.checkSequence(3)) {
                        state = 5;
                    }
                    if (this.id == 200) {
                        hitChainCount++;
                        hitChainTimer = 1500L;
                        if (hitChainCount == 3) {
                            hitChainCount = 0;
                            hitChainTimer = 0L;
                            hurtTimer = -1;
                            curseTimer = -1;
                            freezeTimer = -1;
                            if (sprite.checkSequence(4)) {
                                state = 4;
                                return;
                            }
                        }
                    }
                } else {
                    // With counterMode on, other ids count hits instead: the third within the
                    // window starts a counterattack via beginAttack and blocks counting for a
                    // 3000-unit cooldown, during which the flinch is also skipped.
                    if (this.id != 200 && counterCooldown == 0) {
                        hitChainCount++;
                        hitChainTimer = 1500L;
                        if (hitChainCount == 3) {
                            hitChainCount = 0;
                            hitChainTimer = 0L;
                            counterCooldown = 3000;
                            beginAttack();
                        }
                    }
                    if (counterCooldown == 0 && sprite.checkSequence(3)) {
                        state = 5;
                        return;
                    }
                }
            } else {
                // An immune target takes no damage and loses every status timer.
                hurtTimer = -1;
                freezeTimer = -1;
                curseTimer = -1;
                auraTimer = -1;
            }
        }
    }

    /**
     * Forces death regardless of invulnerability: removes the shield, sets hp to 0 and enters
     * state 5, where the tick methods choose the death path.
     */
    public final void kill() {
        shielded = 0;
        hp = 0;
        sprite.checkSequence(3);
        state = 5;
    }

    /**
     * Writes a label into the ten-slot ring buffer, overwriting the oldest once full; its timer
     * starts at labelOffsets.length (24) so draw walks the whole path. Position and facing are
     * captured now, so the label stays where the hit landed while the character moves.
     */
    private void addLabel(int value, boolean crit) {
        labelTimers[labelIndex] = (byte) labelOffsets.length;
        labels[labelIndex] = String.valueOf(value);
        labelCritical[labelIndex] = crit;
        labelFacing[labelIndex] = direction;
        labelPositions[0][labelIndex] = pos_x;
        labelPositions[1][labelIndex] = pos_y;
        labelIndex++;
        if (labelIndex == labels.length) {
            labelIndex = 0;
        }
    }

    /**
     * Delegates to sprite-level collision, passing both characters; a character without a sprite
     * never collides.
     */
    public final boolean collidesWith(Character other) {
        if (sprite != null && other.sprite != null) {
            return sprite.collidesWith(other.sprite, this, other);
        }
        return false;
    }

    /**
     * True when the sprite has an action at index action and its model is not locked.
     */
    public final boolean canPlayAction(int action) {
        if (sprite != null && sprite.model.actionCount() > action && !sprite.model.locked) {
            return true;
        }
        return false;
    }

    public final boolean canPlayMove(int action) {
        if (sprite != null && sprite.model.actionCount() > action && !sprite.model.locked) {
            return true;
        }
        return false;
    }

    /**
     * Like canPlayAction but ignores the model lock.
     */
    public final boolean canPlay(int action) {
        if (sprite != null && sprite.model.actionCount() > action) {
            return true;
        }
        return false;
    }

    /**
     * Runs the frame-event rows matching the sprite's current action and frame until the sprite
     * finishes. Per row: column 2 pushes the character along its facing (not in state 12), 3 adds
     * that many 50-unit steps of invulnerability, 4 starts a screen shake tied to the current
     * frame, 5 and 6 set quake and flash strength, 7 hands an external item id to the screen, and
     * an optional column 8 sets the next map code.
     */
    private void applyEvents() {
        if (frameEvents != null && !sprite.isFinished()) {
            int action = sprite.model.actionIndex;
            int frame = sprite.getFrame();
            for (int idx = 0; idx < frameEvents.length; idx++) {
                if (frameEvents[idx][0] == action && frameEvents[idx][1] == frame) {
                    // In state 13 the whole row, not only the push, is skipped when the opponent's
                    // tryMove call returns false.
                    if (state != 12 && frameEvents[idx][2] != 0) {
                        if (state == 13 && !Game.screen.findOpponent(this).tryMove(pos_x, pos_y,
                                Game.screen.tileMap, Game.screen.tileMasks, false)) {
                            continue;
                        }
                        // The push goes through move, so tiles can still block it, and the camera
                        // is updated right after.
                        move((direction == 0 ? 1 : -1) * frameEvents[idx][2], 0, Game.screen.tileMap, Game.screen.tileMasks);
                        updateCamera(false);
                    }
                    if (frameEvents[idx][3] != 0) {
                        invulnerableTimer += frameEvents[idx][3] * 50;
                    }
                    if (frameEvents[idx][4] != 0) {
                        GameCanvas.screenShake = frameEvents[idx][4];
                        GameCanvas.screenShakeFrame = sprite.model.currentFrame();
                    }
                    if (frameEvents[idx][5] != 0) {
                        GameCanvas.quakeStrength = frameEvents[idx][5];
                    }
                    if (frameEvents[idx][6] != 0) {
                        GameCanvas.flashStrength = frameEvents[idx][6];
                    }
                    if (frameEvents[idx][7] != 0) {
                        new StringBuffer("\u5916\u90e8\u9053\u5177=").append(frameEvents[idx][7]).toString();
                        Game.screen.useExternalItem(this, frameEvents[idx][7]);
                    }
                    if (frameEvents[idx].length > 8) {
                        GameScreen.nextMapCode = frameEvents[idx][8];
                    }
                }
            }
        }
    }

    /**
     * Ticks an attack effect and switches it off when done: effect 10 ends once its sprite stops
     * being busy, and effects 0-9 and 11-18 end only in state 22 once the screen reports the
     * effect done. Any other effectIndex, including -1, never ends here.
     */
    public final void updateAnim() {
        if (active == 1) {
            applyEvents();
            sprite.stepFrame();
            switch (effectIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    switch (state) {
                        case 22:
                            if (Game.screen.isEffectDone(this)) {
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    break;
                case 10:
                    if (!sprite.isBusy()) {
                        break;
                    }
                    return;
                default:
                    return;
            }
            active = 0;
        }
    }

    /**
     * Ticks a summon; in state 23 the screen's endSummon is called once the sprite is no longer
     * busy.
     */
    public final void updateSummon() {
        applyEvents();
        sprite.stepFrame();
        switch (state) {
            case 23:
                if (!sprite.isBusy()) {
                    Game.screen.endSummon();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the queued action immediately, only from state 0 or 7 and only while alive. The slot
     * read is the one opposite queueIndex, and queueIndex then flips, so successive queued actions
     * alternate slots.
     */
    public final void checkQueue() {
        if (state != 0 && state != 7) {
            return;
        }
        int slot = 0;
        if (queueIndex == 0) {
            slot = 1;
        }
        if (queuedActions[slot] != -1 && hp > 0) {
            sprite.checkSequence(queuedActions[slot]);
            setDirection(queuedFacing[slot] == 2 ? direction : queuedFacing[slot]);
            queuedActions[slot] = -1;
            queueIndex = (byte) (queueIndex == 0 ? 1 : 0);
            state = (byte) (queuedStates[slot] == 0 ? 0 : 3);
        }
    }

    /**
     * Per-tick update for NPCs and enemies, run while active or forced. Order: regeneration,
     * status clearing on knockdown, label and status-icon timers, AI, the action queue, frame
     * events and sprite steps, effect slots, the status timers, and finally the state machine and
     * camera. Any exception is printed and the rest of the tick skipped.
     */
    public final void update() {
        if (active == 1 || forceUpdate) {
            try {
                // regenRate / 20 hp per tick, capped at maxHp: trait 7's 100 gives 5 hp.
                if (regenRate > 0 && hp > 0) {
                    hp += regenRate / 20;
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                }
                if (knockdown == 1) {
                    hurtTimer = -1;
                    freezeTimer = -1;
                    curseTimer = -1;
                    auraTimer = -1;
                }
                for (int idx = 0; idx < labelTimers.length; idx++) {
                    if (labelTimers[idx] > 0) {
                        labelTimers[idx]--;
                    }
                }
                if (statusIndex != -1) {
                    statusSprites[statusIndex].stepFrame();
                }
                // AI runs only while alive and in state 0, 1, 3 or 6; other states are driven only
                // by the switch below.
                if (ai != null && hp > 0 && (state == 3 || state == 0 || state == 1 || state == 6)) {
                    ai.tick(this);
                }
                int slot = 0;
                if (queueIndex == 0) {
                    slot = 1;
                }
                // Unlike checkQueue, the queued action starts only when playSequence accepts it,
                // so a refusal leaves it queued for the next tick.
                if (queuedActions[slot] != -1 && hp > 0 && sprite.playSequence(queuedActions[slot])) {
                    setDirection(queuedFacing[slot] == 2 ? direction : queuedFacing[slot]);
                    queuedActions[slot] = -1;
                    queueIndex = (byte) (queueIndex == 0 ? 1 : 0);
                    state = (byte) (queuedStates[slot] == 0 ? 0 : 3);
                }
                applyEvents();
                if (sprite != null && hp >= 0) {
                    sprite.stepFrame();
                }
                if (effectSprites != null) {
                    for (int idx = 0; idx < effectSprites.length; idx++) {
                        if (effectSprites[idx] != null && effectActive[idx]) {
                            effectSprites[idx].stepFrame();
                            // One-shot slots are freed once their model has no frames left;
                            // looping slots stay until a timer clears them.
                            if (effectOneShot[idx] && !effectSprites[idx].model.hasFrames()) {
                                effectActive[idx] = false;
                                effectSprites[idx] = null;
                            }
                        }
                    }
                }
                // A pending death applies only while deathGuard is 0; it zeroes hp, starts effect
                // slot 2 and moves to state 16, which waits for that effect.
                if (deathGuard == 0 && pendingDeath == 1) {
                    hp = 0;
                    pendingDeath = 0;
                    showEffect(2);
                    state = 16;
                }
                // Each status timer has three phases: positive counts down and keeps its effect
                // on, exactly 0 is the expiry tick, and -1 cleans up leftovers. curseShown makes
                // the curse effects start once per curse.
                if (curseTimer > 0) {
                    curseTimer -= 50;
                    if (!curseShown) {
                        curseShown = true;
                        showEffect(2);
                        showEffect(6);
                    }
                } else if (curseTimer == 0) {
                    curseTimer = -1;
                    curseShown = false;
                    effectSprites[6] = null;
                    effectActive[6] = false;
                } else if (effectSprites[6] != null) {
                    curseShown = false;
                    effectSprites[6] = null;
                    effectActive[6] = false;
                }
                if (auraTimer > 0) {
                    auraTimer -= 50;
                    showEffect(7);
                } else if (auraTimer == 0) {
                    auraTimer = -1;
                    effectSprites[7] = null;
                    effectActive[7] = false;
                }
                // A frozen NPC is forced into sequence 3 and state 5 on every tick; at expiry the
                // freeze sprite switches to sequence 1 and is freed once no longer busy.
                if (freezeTimer > 0) {
                    freezeTimer -= 50;
                    showEffect(4);
                    sprite.checkSequence(3);
                    state = 5;
                } else if (freezeTimer == 0) {
                    if (effectSprites[4] != null) effectSprites[4].checkSequence(1);
                    freezeTimer = -1;
                } else if (effectSprites[4] != null && !effectSprites[4].isBusy()) {
                    effectSprites[4] = null;
                    effectActive[4] = false;
                }
                if (hurtTimer > 0) {
                    hurtTimer -= 50;
                    showEffect(5);
                } else if (hurtTimer == 0) {
                    hurtTimer = -1;
                } else {
                    effectSprites[5] = null;
                    effectActive[5] = false;
                }
                if (invulnerableTimer > 0) {
                    invulnerableTimer -= 50;
                }
                // Death check for states 0, 4 and 5: exploders restart sequence 7 in state 7,
                // others in state 0 or 5 go to state 5 so its case can choose the death path;
                // state 4 is left alone.
                if (hp == 0 && (state == 0 || state == 5 || state == 4)) {
                    if (explodes == 1) {
                        sprite.checkSequence(7);
                        state = 7;
                    } else if (state != 4) {
                        sprite.checkSequence(3);
                        state = 5;
                    }
                }
                // The hit chain forgets its count once 1500 units (30 ticks) pass without another
                // hit.
                if (hitChainTimer > 0L) {
                    hitChainTimer -= 50L;
                    if (hitChainTimer <= 0L) {
                        hitChainCount = 0;
                    }
                }
                if (counterCooldown > 0) {
                    counterCooldown -= 50;
                }
                switch (state) {
                    // Idle: a finished action advances its script trigger only if the script is
                    // still at the recorded step, then clears it; a dormant character with id
                    // below 200 parks in state 100.
                    case 0:
                        {
                            int current = 0;
                            if (queueIndex == 1) {
                                current = 1;
                            }
                            if (triggerIds[current] != -1) {
                                if (Game.screen.findScriptByIndex(triggerIds[current]).pc == triggerSteps[current]) {
                                    Game.screen.findScriptByIndex(triggerIds[current]).advance();
                                }
                                triggerIds[current] = -1;
                                triggerSteps[current] = -1;
                            }
                            if (id < 200 && sprite != null && dormant == 1) {
                                sprite.checkSequence(0);
                                state = 100;
                            }
                            break;
                        }
                    // Attack: once sequence 0 is accepted the attack is over, the current slot's
                    // trigger is advanced, the AI re-enters phase 6 and the other slot's queued
                    // action, if any, starts immediately.
                    case 3:
                        if (sprite.playSequence(0)) {
                            int current = 0;
                            if (queueIndex == 1) {
                                current = 1;
                            }
                            if (triggerIds[current] != -1) {
                                if (Game.screen.findScriptByIndex(triggerIds[current]).pc == triggerSteps[current]) {
                                    Game.screen.findScriptByIndex(triggerIds[current]).advance();
                                }
                                triggerIds[current] = -1;
                                triggerSteps[current] = -1;
                            }
                            ai.phase = 6;
                            state = 0;
                            int next = current == 0 ? 1 : 0;
                            if (queuedActions[next] != -1 && hp > 0) {
                                sprite.checkSequence(queuedActions[next]);
                                setDirection(queuedFacing[next] == 2 ? direction : queuedFacing[next]);
                                queuedActions[next] = -1;
                                queueIndex = (byte) (queueIndex == 0 ? 1 : 0);
                                if (queuedStates[next] == 0) {
                                    state = 0;
                                    break;
                                }
                                state = 3;
                            }
                        }
                        break;
                    // State 4 moves to 9 once sequence 5 is accepted.
                    case 4:
                        if (sprite.playSequence(5)) {
                            state = 9;
                        }
                        break;
                    // State 5 with hp gone takes its trait's path: trait 4 gets up with 1 hp via
                    // sequence 9, trait 5 goes to state 7, others to state 4. A knockdown goes to
                    // state 4; otherwise it returns to idle once every status timer is -1 and
                    // sequence 0 is accepted.
                    case 5:
                        if (hp <= 0) {
                            switch (trait) {
                                case 4:
                                    {
                                        hp = 1;
                                        sprite.checkSequence(9);
                                        state = 0;
                                        break;
                                    }
                                case 5:
                                    {
                                        sprite.checkSequence(7);
                                        state = 7;
                                        break;
                                    }
                                default:
                                    {
                                        sprite.checkSequence(4);
                                        state = 4;
                                        break;
                                    }
                            }
                            break;
                        }
                        if (knockdown == 1) {
                            knockdown = 0;
                            sprite.checkSequence(4);
                            state = 4;
                            reset();
                            break;
                        }
                        if (curseTimer < 0 && freezeTimer < 0 && hurtTimer < 0 && sprite.playSequence(0)) {
                            ai.phase = 6;
                            state = 0;
                        }
                        break;
                    // subMode 0 follows the target character, 1 the point targetX/targetY;
                    // movement ends when moveToward makes no progress or the goal lies inside this
                    // character's box.
                    case 6:
                        switch (subMode) {
                            case 0:
                                {
                                    if (moveToward(target.pos_x, target.pos_y) && !contains(target.pos_x, target.pos_y)) {
                                        break;
                                    }
                                    sprite.checkSequence(0);
                                    state = 0;
                                    target = null;
                                    break;
                                }
                            case 1:
                                {
                                    if (moveToward(targetX, targetY) && !contains(targetX, targetY)) {
                                        break;
                                    }
                                    sprite.checkSequence(0);
                                    state = 0;
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    // When the sequence has no frames left hp becomes -1; non-exploders are also
                    // deactivated, while exploders stay active.
                    case 7:
                        if (!sprite.model.hasFrames()) {
                            if (explodes == 1) {
                                hp = -1;
                                break;
                            }
                            hp = -1;
                            active = 0;
                            state = 0;
                        }
                        break;
                    // State 9 with hp gone: exploders go to state 7, others start effect slot 2,
                    // mark slot 1 one-shot and wait in state 16; living characters get up via
                    // sequence 6 and state 10.
                    case 9:
                        if (hp <= 0) {
                            if (explodes == 1) {
                                sprite.checkSequence(7);
                                state = 7;
                                break;
                            }
                            showEffect(2);
                            effectOneShot[1] = true;
                            state = 16;
                            break;
                        }
                        if (sprite.playSequence(6)) {
                            state = 10;
                        }
                        break;
                    case 10:
                        if (sprite.playSequence(0)) {
                            state = 0;
                        }
                        break;
                    // Walk to targetX/targetY using moveAction's sequence and speeds; once no
                    // further progress is possible it returns to idle and advances the move
                    // trigger if its script is still at the recorded step.
                    case 11:
                        switch (subMode) {
                            case 0:
                            case 1:
                                {
                                    if (!moveToward(targetX, targetY)) {
                                        sprite.checkSequence(0);
                                        ai.phase = 6;
                                        state = 0;
                                        if (moveTriggerId != -1) {
                                            if (Game.screen.findScriptByIndex(moveTriggerId).pc == moveTriggerStep) {
                                                Game.screen.findScriptByIndex(moveTriggerId).advance();
                                            }
                                            moveTriggerStep = -1;
                                            moveTriggerId = -1;
                                        }
                                        break;
                                    }
                                    sprite.checkSequence(moveAction);
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    // Waits until effect slot 2 has finished, then reports the defeat by id, turns
                    // around, plays sequence 7 in state 7 and stops clipping to the map.
                    case 16:
                        if (!effectActive[2]) {
                            state = 7;
                            Game.screen.onEnemyDefeated(id);
                            sprite.checkSequence(7);
                            setDirection(direction == 0 ? 1 : 0);
                            clipToMap = 0;
                        }
                        break;
                    case 21:
                        if (sprite.playSequence(0)) {
                            state = 0;
                        }
                        break;
                    // Dormant characters wake when dormant becomes 0, playing sequence 9 and
                    // returning to idle.
                    case 100:
                        if (id < 200 && sprite != null && dormant == 0) {
                            sprite.checkSequence(9);
                            state = 0;
                        }
                        break;
                    default:
                        break;
                }
                updateCamera(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-tick update for the player while active: it steps timers, the main sprite and effect
     * slots, applies the action queue, pending level-ups and status timers, then runs the player's
     * state machine, whose cases return directly. Any exception is printed and the rest of the
     * tick skipped.
     */
    public final void updatePlayer() {
        try {
            if (active == 1) {
                if (knockdown == 1) {
                    hurtTimer = -1;
                    freezeTimer = -1;
                    curseTimer = -1;
                    auraTimer = -1;
                }
                // Leaving the attack state abandons any combo step in progress.
                if (state != 3) {
                    comboStep = -1;
                }
                for (int idx = 0; idx < labelTimers.length; idx++) {
                    if (labelTimers[idx] > 0) {
                        labelTimers[idx]--;
                    }
                }
                if (statusIndex != -1) {
                    statusSprites[statusIndex].stepFrame();
                }
                if (chargeSprite != null) {
                    chargeSprite.stepFrame();
                }
                applyEvents();
                if (sprite != null && hp >= 0) {
                    sprite.stepFrame();
                }
                int slot = 0;
                if (queueIndex == 0) {
                    slot = 1;
                }
                // A queued non-idle action sets queuedCombo, which keeps case 3 from starting a
                // combo step over it.
                if (queuedActions[slot] != -1 && hp > 0 && sprite.playSequence(queuedActions[slot])) {
                    setDirection(queuedFacing[slot] == 2 ? direction : queuedFacing[slot]);
                    queuedActions[slot] = -1;
                    queueIndex = (byte) (queueIndex == 0 ? 1 : 0);
                    if (queuedStates[slot] == 0) {
                        state = 0;
                    } else {
                        state = 3;
                        queuedCombo = true;
                    }
                }
                if (effectSprites != null) {
                    for (int idx = 0; idx < effectSprites.length; idx++) {
                        try {
                            if (effectSprites[idx] != null && effectActive[idx]) {
                                effectSprites[idx].stepFrame();
                                if (effectOneShot[idx] && !effectSprites[idx].model.hasFrames()) {
                                    effectActive[idx] = false;
                                    effectSprites[idx] = null;
                                }
                            }
                        } catch (Exception e) {
                            new StringBuffer("other=").append(idx).toString();
                            e.printStackTrace();
                        }
                    }
                }
                // Charge progress is discarded whenever the player is in neither state 19 nor
                // state 15.
                if (state != 19 && state != 15 && (chargeProgress > 0 || chargeLevel > 0)) {
                    chargeProgress = 0;
                    chargeLevel = 0;
                    chargeSprite = null;
                }
                // The level-up animation waits for state 0, 1, 2, 5 or 12 while alive; all pending
                // levels share one animation, and reset sets running status timers to expire.
                if (pendingLevelUps > 0 && hp > 0 && (state == 0 || state == 1 || state == 2 || state == 5 || state == 12)) {
                    pendingLevelUps = 0;
                    reset();
                    showEffect(8);
                    sprite.checkSequence(23);
                    state = 18;
                }
                // Unlike NPCs, a cursed player loses 1 hp per tick but never drops below 1; at
                // expiry the player plays sequence 13 in state 20, and slot 6 is cleared on every
                // uncursed tick.
                if (curseTimer > 0) {
                    if (hp > 1) {
                        hp--;
                    }
                    curseTimer -= 50;
                    if (!curseShown) {
                        curseShown = true;
                        showEffect(2);
                        showEffect(6);
                    }
                } else {
                    if (curseTimer == 0) {
                        sprite.checkSequence(13);
                        state = 20;
                    }
                    effectSprites[6] = null;
                    effectActive[6] = false;
                    curseShown = false;
                    curseTimer = -1;
                }
                // Freeze does not hold the player's state here; at expiry, unless in state 4, the
                // player plays sequence 13 in state 20 and the freeze sprite plays sequence 1.
                if (freezeTimer > 0) {
                    freezeTimer -= 50;
                    showEffect(4);
                } else if (freezeTimer == 0) {
                    freezeTimer = -1;
                    if (state != 4) {
                        sprite.checkSequence(13);
                        state = 20;
                        showEffect(4);
                        effectSprites[4].checkSequence(1);
                    }
                } else if (effectSprites[4] != null && !effectSprites[4].isBusy()) {
                    effectSprites[4] = null;
                    effectActive[4] = false;
                }
                // Hurt holds the player in state 5 for its duration.
                if (hurtTimer > 0) {
                    if (state != 5) {
                        sprite.checkSequence(3);
                        state = 5;
                    }
                    hurtTimer -= 50;
                    showEffect(5);
                } else if (hurtTimer == 0) {
                    hurtTimer = -1;
                } else {
                    effectSprites[5] = null;
                    effectActive[5] = false;
                }
                if (hitChainTimer > 0L) {
                    hitChainTimer -= 50L;
                    if (hitChainTimer <= 0L) {
                        hitChainCount = 0;
                    }
                }
                if (invulnerableTimer > 0) {
                    invulnerableTimer -= 50;
                }
                // A player at 0 hp in idle is sent to state 5, whose case handles the fall.
                if (hp == 0 && state == 0) {
                    sprite.checkSequence(3);
                    state = 5;
                }
                switch (state) {
                    case 0:
                        {
                            int current = 0;
                            if (queueIndex == 1) {
                                current = 1;
                            }
                            if (triggerIds[current] != -1) {
                                if (Game.screen.findScriptByIndex(triggerIds[current]).pc == triggerSteps[current]) {
                                    Game.screen.findScriptByIndex(triggerIds[current]).advance();
                                }
                                triggerSteps[current] = -1;
                                triggerIds[current] = -1;
                            }
                            // Tap timers start at 1 on a direction press in handleInput and age
                            // here by 50 per idle tick, clearing after passing 500; a second press
                            // before then pushes the value to 2 or more, which handleInput reads
                            // as a double tap and starts running.
                            if (tapUpTime >= 1L) {
                                tapUpTime += 50L;
                                if (tapUpTime > 500L) {
                                    tapUpTime = 0L;
                                }
                            }
                            if (tapDownTime >= 1L) {
                                tapDownTime += 50L;
                                if (tapDownTime > 500L) {
                                    tapDownTime = 0L;
                                }
                            }
                            if (tapLeftTime >= 1L) {
                                tapLeftTime += 50L;
                                if (tapLeftTime > 500L) {
                                    tapLeftTime = 0L;
                                }
                            }
                            if (tapRightTime >= 1L) {
                                tapRightTime += 50L;
                                if (tapRightTime > 500L) {
                                    tapRightTime = 0L;
                                }
                            }
                            // The fire-press stamp ages the same way; once past 500 it is cleared,
                            // so a later release no longer starts a combo.
                            if (firePressTime > 0L) {
                                firePressTime += 50L;
                                if (firePressTime > 500L) {
                                    firePressTime = 0L;
                                    return;
                                }
                            }
                            return;
                        }
                    case 1:
                        return;
                    // Combo: each step's action comes from comboTables[tier][comboStep], where
                    // values 1-8 map to actions 30-37 and tier is comboSkillLevel / 10 capped at 3
                    // (27 gives tier 2). A step starts when the combo just began or the previous
                    // step's sprite is not busy, and fire is not held unless a release was queued.
                    // After the last step comboDone becomes 1.
                    case 3:
                        Game.screen.comboDone = 0;
                        if (!queuedCombo && (comboStep == 0 || comboStep > 0 && !sprite.isBusy())
                                && (!GameCanvas.isFireHeld() || comboQueued)) {
                            comboQueued = false;
                            int tier = comboSkillLevel / 10 < 4 ? comboSkillLevel / 10 : 3;
                            if (comboStep >= 0) {
                                switch (GameData.comboTables[tier][comboStep]) {
                                    case 1:
                                        attackAction = 30;
                                        break;
                                    case 2:
                                        attackAction = 31;
                                        break;
                                    case 3:
                                        attackAction = 32;
                                        break;
                                    case 4:
                                        attackAction = 33;
                                        break;
                                    case 5:
                                        attackAction = 34;
                                        break;
                                    case 6:
                                        attackAction = 35;
                                        break;
                                    case 7:
                                        attackAction = 36;
                                        break;
                                    case 8:
                                        attackAction = 37;
                                        break;
                                    default:
                                        break;
                                }
                                sprite.checkSequence(attackAction);
                            }
                            if (comboStep < GameData.comboTables[tier].length - 1) {
                                comboStep++;
                            } else {
                                comboStep = -1;
                                Game.screen.comboDone = 1;
                            }
                        }
                        // When sequence 0 is accepted the combo is over: the trigger advances and
                        // the other slot's queued action, if any, begins.
                        if (sprite.playSequence(0)) {
                            comboStep = -1;
                            state = 0;
                            queuedCombo = false;
                            int current = 0;
                            if (queueIndex == 1) {
                                current = 1;
                            }
                            if (triggerIds[current] != -1) {
                                if (Game.screen.findScriptByIndex(triggerIds[current]).pc == triggerSteps[current]) {
                                    Game.screen.findScriptByIndex(triggerIds[current]).advance();
                                }
                                triggerSteps[current] = -1;
                                triggerIds[current] = -1;
                            }
                            int next = current == 0 ? 1 : 0;
                            if (queuedActions[next] != -1 && hp > 0) {
                                sprite.checkSequence(queuedActions[next]);
                                setDirection(queuedFacing[next] == 2 ? direction : queuedFacing[next]);
                                queuedActions[next] = -1;
                                queueIndex = (byte) (queueIndex == 0 ? 1 : 0);
                                if (queuedStates[next] == 0) {
                                    state = 0;
                                    return;
                                }
                                state = 3;
                                queuedCombo = true;
                                return;
                            }
                        }
                        return;
                    case 4:
                        if (sprite.playSequence(5)) {
                            state = 9;
                            return;
                        }
                        return;
                    // Player state 5: death or knockdown both go to sequence 4 and state 4 and
                    // clear the status timers; otherwise the player returns to idle once no status
                    // timer runs.
                    case 5:
                        if (hp <= 0) {
                            sprite.checkSequence(4);
                            state = 4;
                            hurtTimer = -1;
                            curseTimer = -1;
                            freezeTimer = -1;
                            return;
                        }
                        if (knockdown == 1) {
                            sprite.checkSequence(4);
                            state = 4;
                            knockdown = 0;
                            hurtTimer = -1;
                            curseTimer = -1;
                            freezeTimer = -1;
                            return;
                        }
                        if (curseTimer < 0 && freezeTimer < 0 && hurtTimer < 0 && sprite.playSequence(0)) {
                            state = 0;
                            return;
                        }
                        return;
                    // A revived player in state 7 stands up again; otherwise hp becomes -1 once
                    // the sequence has no frames left.
                    case 7:
                        if (hp > 0) {
                            sprite.checkSequence(0);
                            state = 0;
                            return;
                        }
                        if (!sprite.model.hasFrames()) {
                            hp = -1;
                            return;
                        }
                        return;
                    // Player state 9 goes to state 7 via sequence 7 at 0 hp, or gets up via
                    // sequence 6 and state 10.
                    case 9:
                        if (hp == 0) {
                            if (sprite.playSequence(7)) {
                                state = 7;
                                return;
                            }
                            return;
                        }
                        if (sprite.playSequence(6)) {
                            state = 10;
                            return;
                        }
                        return;
                    case 10:
                        if (sprite.playSequence(0)) {
                            state = 0;
                            return;
                        }
                        return;
                    // Walk to a point as for NPCs, advancing the move trigger when no further
                    // progress is possible, with the camera updated every call.
                    case 11:
                        switch (subMode) {
                            case 0:
                            case 1:
                                if (!moveToward(targetX, targetY)) {
                                    sprite.checkSequence(0);
                                    state = 0;
                                    if (moveTriggerId != -1) {
                                        if (Game.screen.findScriptByIndex(moveTriggerId).pc == moveTriggerStep) {
                                            Game.screen.findScriptByIndex(moveTriggerId).advance();
                                        }
                                        moveTriggerStep = -1;
                                        moveTriggerId = -1;
                                    }
                                } else {
                                    sprite.checkSequence(moveAction);
                                }
                                updateCamera(false);
                                return;
                            default:
                                return;
                        }
                    // States 12, 13, 17, 18 and 20 return to idle as soon as sequence 0 is
                    // accepted.
                    case 12:
                        if (sprite.playSequence(0)) {
                            state = 0;
                            return;
                        }
                        return;
                    case 13:
                        if (sprite.playSequence(0)) {
                            state = 0;
                            return;
                        }
                        return;
                    // Item use: once sequence 0 is accepted, useItem applies the item; null means
                    // success, so one unit is consumed from the slot (clearing it when empty) and
                    // items 52 and above also start summon usedItemId - 51 (52 gives 1). A
                    // returned string is shown as a message and nothing is consumed.
                    case 14:
                        if (sprite.playSequence(0)) {
                            state = 0;
                            String message;
                            if ((message = Game.screen.player.useItem(usedItemId, (byte) 1, GameCanvas.itemTable)) == null) {
                                Game.screen.lastItemId = usedItemId;
                                GameCanvas.playerData.attributes.consumeItem(usedSlot, (byte) 1);
                                if (GameCanvas.playerData.attributes.getItemQuantity(usedSlot) == 0) {
                                    GameCanvas.playerData.clearItem(usedSlot);
                                }
                                if (usedItemId >= 52) {
                                    Game.screen.summon = new Character(usedItemId - 51, this);
                                    Game.screen.summonState = 1;
                                    Game.screen.summonFlag = 1;
                                }
                                Game.screen.itemEnd++;
                                return;
                            }
                            Game.screen.showMessage(1, message, -1);
                            return;
                        }
                        return;
                    case 17:
                        if (sprite.playSequence(0)) {
                            state = 0;
                            return;
                        }
                        return;
                    case 18:
                        if (sprite.playSequence(0)) {
                            state = 0;
                            return;
                        }
                        return;
                    case 20:
                        if (sprite.playSequence(0)) {
                            state = 0;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only in states 0, 1, 2, 6, 11 and 19.
     */
    public final boolean canInteract() {
        if (state != 0 && state != 1 && state != 2 && state != 19 && state != 11 && state != 6) {
            return false;
        }
        return true;
    }

    /**
     * Steps at most one speed unit per axis toward the goal, clamped so it never overshoots: from
     * x 100 to 103 at walkSpeedX 4 the step is 3. moveAction 1 uses run speeds, anything else walk
     * speeds. Returns false when already there or when the position after moving equals the last
     * successful one, which happens when tiles block it.
     */
    private boolean moveToward(int destX, int destY) {
        int dx = 0;
        int dy = 0;
        if (pos_x < destX) {
            dx = moveAction == 1 ? runSpeedX : walkSpeedX;
            if (pos_x + dx > destX) {
                dx = destX - pos_x;
            }
        }
        if (pos_x > destX) {
            dx = -(moveAction == 1 ? runSpeedX : walkSpeedX);
            if (pos_x + dx < destX) {
                dx = destX - pos_x;
            }
        }
        if (pos_y < destY) {
            dy = moveAction == 1 ? runSpeedY : walkSpeedY;
            if (pos_y + dy > destY) {
                dy = destY - pos_y;
            }
        }
        if (pos_y > destY) {
            dy = -(moveAction == 1 ? runSpeedY : walkSpeedY);
            if (pos_y + dy < destY) {
                dy = destY - pos_y;
            }
        }
        if (dx == 0 && dy == 0) {
            return false;
        }
        moveAndFace(dx, dy, Game.screen.tileMap, Game.screen.tileMasks);
        if (lastX == pos_x && lastY == pos_y) {
            return false;
        }
        lastX = pos_x;
        lastY = pos_y;
        return true;
    }

    /**
     * Eight probe points around the box centre: 0-2 top-left, top-middle, top-right; 3-4
     * middle-left, middle-right; 5-7 bottom-left, bottom-middle, bottom-right. tryMove's sliding
     * checks rely on this order, and since offsets are bytes the half sizes must stay within
     * -128..127.
     */
    private void buildCollisionPoints() {
        byte[][] points = new byte[2][];
        byte[] xs = new byte[8];
        xs[0] = (byte) (-pos_w / 2);
        xs[2] = (byte) (pos_w / 2);
        xs[3] = (byte) (-pos_w / 2);
        xs[4] = (byte) (pos_w / 2);
        xs[5] = (byte) (-pos_w / 2);
        xs[7] = (byte) (pos_w / 2);
        points[0] = xs;
        byte[] ys = new byte[8];
        ys[0] = (byte) (-pos_h / 2);
        ys[1] = (byte) (-pos_h / 2);
        ys[2] = (byte) (-pos_h / 2);
        ys[5] = (byte) (pos_h / 2);
        ys[6] = (byte) (pos_h / 2);
        ys[7] = (byte) (pos_h / 2);
        points[1] = ys;
        collisionPoints = points;
    }

    /**
     * Moves one axis at a time so a wall on one axis does not cancel movement on the other; facing
     * is unchanged.
     */
    private void move(int dx, int dy, short[][] tileMap, int[] tileMasks) {
        if (dx != 0) {
            tryMove(dx, 0, tileMap, tileMasks, true);
        }
        if (dy != 0) {
            tryMove(0, dy, tileMap, tileMasks, true);
        }
    }

    /**
     * Sets facing 0 for positive dx and 1 for negative dx, keeps it when dx is 0, then moves one
     * axis at a time like move.
     */
    private void moveAndFace(int dx, int dy, short[][] tileMap, int[] tileMasks) {
        if (dx > 0) {
            direction = 0;
        }
        if (dx < 0) {
            direction = 1;
        }
        setDirection(direction);
        if (dx != 0) {
            tryMove(dx, 0, tileMap, tileMasks, true);
        }
        if (dy != 0) {
            tryMove(0, dy, tileMap, tileMasks, true);
        }
    }

    /**
     * Moves by (dx, dy) when none of the eight probe points lands in a solid tile cell. Collision
     * is skipped when the screen's collide flag is 1, when clipToMap is 0, or when the character
     * is outside the map bounds, and such moves always succeed. A blocked move may nudge 2 pixels
     * to slide around corners and returns false; true means the full step was applied.
     */
    private boolean tryMove(int dx, int dy, short[][] tileMap, int[] tileMasks, boolean slide) {
        if (Game.screen.collide != 1 && clipToMap != 0) {
            if (pos_x >= 0 && pos_x <= Game.screen.width && pos_y >= 0 && pos_y <= Game.screen.height) {
                int newX = pos_x + dx;
                int newY = pos_y + dy;
                int blocked = 0;
                boolean[] free = new boolean[collisionPoints[0].length];
                // Example: a probe at (45, 70) reads tile row 2, column 1; inside that tile y 6
                // and x 13 give cell row 0, column 1, so bit 0 * 4 + 1 = 1 is tested.
                for (int idx = 0; idx < collisionPoints[0].length; idx++) {
                    // each 32px tile has a 4x4 bit mask of 8px cells; an odd bit means solid
                    if ((tileMasks[tileMap[(newY + collisionPoints[1][idx]) / 32][(newX + collisionPoints[0][idx]) / 32]]
                            >> (newY + collisionPoints[1][idx]) % 32 / 8 * 4 + (newX + collisionPoints[0][idx]) % 32 / 8) % 2 != 0) {
                        blocked++;
                        free[idx] = false;
                    } else {
                        free[idx] = true;
                    }
                }
                if (blocked == 0) {
                    pos_x = (short) newX;
                    pos_y = (short) newY;
                    return true;
                }
                // Horizontal slide: if only a top corner is blocked while the bottom corner on
                // that side is free, nudge 2 pixels down; the reverse nudges up. Applies only to
                // pure horizontal moves with slide set.
                if (dx != 0 && slide) {
                    if ((!free[0] && free[5] || !free[2] && free[7]) && dy == 0) {
                        pos_y += 2;
                        return false;
                    }
                    if ((free[0] && !free[5] || free[2] && !free[7]) && dy == 0) {
                        pos_y -= 2;
                        return false;
                    }
                }
                // Vertical slide: a blocked left corner with the right one free nudges 2 pixels
                // right unless facing is 1; the mirror case nudges left unless facing is 0.
                // Applies only to pure vertical moves.
                if (dy != 0) {
                    if (!free[0] && free[2] || !free[5] && free[7]) {
                        if (dx == 0) {
                            if (direction == 1) {
                                return false;
                            }
                            pos_x += 2;
                            return false;
                        }
                    } else if ((free[0] && !free[2] || free[5] && !free[7]) && dx == 0) {
                        if (direction == 0) {
                            return false;
                        }
                        pos_x -= 2;
                        return false;
                    }
                }
                return false;
            }
            pos_x = (short) (pos_x + dx);
            pos_y = (short) (pos_y + dy);
            return true;
        }
        pos_x = (short) (pos_x + dx);
        pos_y = (short) (pos_y + dy);
        return true;
    }

    /**
     * True when the player's box overlaps this character's position grown by range on every side.
     */
    public final boolean isPlayerWithin(int range) {
        return isWithin(this, Game.screen.player, range);
    }

    /**
     * From idle only, starts moving (state 6, subMode 1, AI phase 2) toward a random point near
     * the player. Modes 1 and 10 are swapped at random; mode 1 then moves on the axis with the
     * larger gap when within range of the player's y, and vertically otherwise; mode 10 mirrors
     * this for x; mode 11 moves on both axes.
     */
    public final void chase(int mode, int range) {
        if (state == 0) {
            ai.phase = 2;
            state = 6;
            subMode = 1;
            sprite.checkSequence(1);
            // Per axis the point is the player's coordinate minus range plus 10 plus
            // Game.random((range - 10) * 2).
            destination = randomAround(Game.screen.player, 10, range);
            if (mode == 1 || mode == 10) {
                mode = Game.random(2) == 0 ? 1 : 10;
            }
            switch (mode) {
                case 1:
                    if (pos_y > Game.screen.player.pos_y - range && pos_y < Game.screen.player.pos_y + range) {
                        if (Math.abs(Game.screen.player.pos_y - pos_y) > Math.abs(Game.screen.player.pos_x - pos_x)) {
                            targetY = destination[1];
                            targetX = pos_x;
                            return;
                        }
                        targetX = destination[0];
                        targetY = pos_y;
                        return;
                    }
                    targetY = destination[1];
                    targetX = pos_x;
                    return;
                case 10:
                    if (pos_x > Game.screen.player.pos_x - range && pos_x < Game.screen.player.pos_x + range) {
                        if (Math.abs(Game.screen.player.pos_y - pos_y) < Math.abs(Game.screen.player.pos_x - pos_x)) {
                            targetX = destination[0];
                            targetY = pos_y;
                            return;
                        }
                        targetY = destination[1];
                        targetX = pos_x;
                        return;
                    }
                    targetX = destination[0];
                    targetY = pos_y;
                    return;
                case 11:
                    targetX = destination[0];
                    targetY = destination[1];
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * From idle only, moves (state 6, AI phase 3) to a random point within half a screen width of
     * the current position. Mode 1 moves vertically when the point's y exceeds its x and
     * horizontally otherwise, mode 10 the reverse, mode 11 on both axes; other modes leave the
     * targets unchanged.
     */
    public final void wander(int mode) {
        if (state == 0) {
            state = 6;
            ai.phase = 3;
            subMode = 1;
            sprite.checkSequence(1);
            destination = randomOffset(GameCanvas.screenWidth / 2);
            switch (mode) {
                case 1:
                    if (destination[1] > destination[0]) {
                        targetY = destination[1];
                        targetX = pos_x;
                        return;
                    }
                    targetX = destination[0];
                    targetY = pos_y;
                    return;
                case 10:
                    if (destination[0] > destination[1]) {
                        targetX = destination[0];
                        targetY = pos_y;
                        return;
                    }
                    targetY = destination[1];
                    targetX = pos_x;
                    return;
                case 11:
                    targetX = destination[0];
                    targetY = destination[1];
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * True when the player is alive, not cursed (curseTimer exactly -1), and this character lies
     * strictly within rangeX by rangeY of the player's position.
     */
    public final boolean isNearPlayer(int rangeX, int rangeY) {
        if (Game.screen.player.hp > 0 && Game.screen.player.curseTimer == -1 && inside(Game.screen.player, rangeX, rangeY)) {
            return true;
        }
        return false;
    }

    /**
     * Enters attack state 3 with sequence 8, turning toward the player; an equal x keeps the
     * current facing.
     */
    public final void beginAttack() {
        state = 3;
        sprite.checkSequence(8);
        attackAction = 8;
        if (pos_x > Game.screen.player.pos_x) {
            setDirection(1);
        }
        if (pos_x < Game.screen.player.pos_x) {
            setDirection(0);
        }
    }

    /**
     * Keeps direction and the sprite's facing in step; requires a sprite.
     */
    public final void setDirection(int dir) {
        direction = (byte) dir;
        sprite.setDirection(dir);
    }

    /**
     * From idle, flees when hp as a whole percentage of maxHp is at or below hpPercent (30 of 200
     * is 15). The goal is a random point between range/2 and range away; mode 1 moves horizontally
     * when already within 8 pixels of the goal's y and vertically otherwise, mode 10 mirrors this,
     * mode 11 moves on both axes. Returns true whenever fleeing starts, whatever the mode.
     */
    public final boolean tryFlee(int mode, int hpPercent, int range) {
        if (state == 0 && hp * 100 / maxHp <= hpPercent) {
            state = 6;
            sprite.checkSequence(1);
            ai.phase = 5;
            subMode = 1;
            destination = randomRange(range / 2, range);
            switch (mode) {
                case 1:
                    if (pos_y > destination[1] - 8 && pos_y < destination[1] + 8) {
                        targetX = destination[0];
                        targetY = pos_y;
                        break;
                    }
                    targetY = destination[1];
                    targetX = pos_x;
                    return true;
                case 10:
                    if (pos_x > destination[0] - 8 && pos_x < destination[0] + 8) {
                        targetY = destination[1];
                        targetX = pos_x;
                        return true;
                    }
                    targetX = destination[0];
                    targetY = pos_y;
                    break;
                case 11:
                    targetX = destination[0];
                    targetY = destination[1];
                    break;
                default:
                    return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Per axis, the current coordinate plus GameCanvas.random() % range; the offset takes the sign
     * of the random value.
     */
    private int[] randomOffset(int range) {
        int[] point = new int[2];
        point[0] = pos_x + GameCanvas.random() % range;
        point[1] = pos_y + GameCanvas.random() % range;
        return point;
    }

    /**
     * Per axis, the current coordinate plus GameCanvas.randomBetween(range, halfRange).
     */
    private int[] randomRange(int halfRange, int range) {
        int[] point = new int[2];
        point[0] = pos_x + GameCanvas.randomBetween(range, halfRange);
        point[1] = pos_y + GameCanvas.randomBetween(range, halfRange);
        return point;
    }

    /**
     * Applies the formula described in chase on each axis, relative to center.
     */
    private static int[] randomAround(Character center, int minDistance, int maxDistance) {
        int[] point = new int[2];
        point[0] = center.pos_x - maxDistance + Game.random((maxDistance - minDistance) * 2) + minDistance;
        point[1] = center.pos_y - maxDistance + Game.random((maxDistance - minDistance) * 2) + minDistance;
        return point;
    }

    /**
     * Strict overlap of self's position grown by range with other's box; touching edges do not
     * count.
     */
    private static boolean isWithin(Character self, Character other, int range) {
        if (self.pos_x - range < other.pos_x + other.pos_w / 2 && self.pos_x + range > other.pos_x - other.pos_w / 2
                && self.pos_y - range < other.pos_y + other.pos_h / 2 && self.pos_y + range > other.pos_y - other.pos_h / 2) {
            return true;
        }
        return false;
    }

    /**
     * Axis-aligned box overlap from each centre and half size; a null argument or edges that only
     * touch give false.
     */
    public static boolean overlaps(Character first, Character second) {
        if (first != null && second != null && first.pos_x + first.pos_w / 2 > second.pos_x - second.pos_w / 2
                && first.pos_x - first.pos_w / 2 < second.pos_x + second.pos_w / 2
                && first.pos_y + first.pos_h / 2 > second.pos_y - second.pos_h / 2
                && first.pos_y - first.pos_h / 2 < second.pos_y + second.pos_h / 2) {
            return true;
        }
        return false;
    }

    /**
     * Strict point-in-box test; points on the border count as outside.
     */
    public final boolean contains(int px, int py) {
        if (pos_x - pos_w / 2 < px && pos_x + pos_w / 2 > px && pos_y - pos_h / 2 < py && pos_y + pos_h / 2 > py) {
            return true;
        }
        return false;
    }

    /**
     * True when this character's position lies strictly within rangeX horizontally and rangeY
     * vertically of other's position.
     */
    private boolean inside(Character other, int rangeX, int rangeY) {
        if (other.pos_x - rangeX < pos_x && other.pos_x + rangeX > pos_x && other.pos_y - rangeY < pos_y && other.pos_y + rangeY > pos_y) {
            return true;
        }
        return false;
    }

    /**
     * Places the character for parallax: with scaleDiff defaulting to half the map width it moves
     * at scaleDiff / width of the camera rate. Example: width 800, scaleDiff 400, targetX 300,
     * offsetX -100 gives 150 + 50 - 100 = 100. A targetX of 0 is taken as unset and replaced by
     * pos_x.
     */
    public final void scaleToScreen() {
        if (scaleDiff == 0) {
            scaleDiff = Game.screen.width / 2;
        }
        int shift = Game.screen.offsetX * scaleDiff / Game.screen.width;
        if (targetX == 0) {
            targetX = pos_x;
        }
        pos_x = (short) (targetX * scaleDiff / Game.screen.width);
        pos_x = (short) (pos_x - shift + Game.screen.offsetX);
    }

    /**
     * Keeps the character at a fixed screen position: targetX becomes twice pos_x on first use
     * (while still -1), and the camera offset is added on every call.
     */
    public final void followCamera() {
        if (targetX == -1) {
            targetX = pos_x * 2;
        }
        pos_x = (short) (targetX + Game.screen.offsetX);
    }

    /**
     * Walks horizontally at speed and wraps one box width past either map edge: dir 0 moves toward
     * positive x, dir 1 toward negative x.
     */
    public final void walkAcross(int dir, int speed) {
        switch (dir) {
            case 0:
                setDirection(1);
                pos_x += speed;
                if (pos_x > Game.screen.width + pos_w) {
                    pos_x = (short) (-pos_w);
                }
                return;
            case 1:
                setDirection(0);
                pos_x -= speed;
                if (pos_x < -pos_w) {
                    pos_x = (short) (Game.screen.width + pos_w);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Player input for one tick: a special attack, when enabled and affordable, takes priority;
     * otherwise the current state interprets fire and direction keys, quick keys may start an item
     * use, and the resulting movement, discarded under an input lock, is applied before the camera
     * update.
     */
    public final void handleInput() {
        int dx = 0;
        int dy = 0;
        if (GameCanvas.specialEnabled && trySpecial()) {
            return;
        }
        switch (state) {
            case 0:
                {
                    // For 5 calls after stopping a walk, a fire press starts the quick attack,
                    // sequence 24, in state 3.
                    if (quickAttackFrames > 0) {
                        quickAttackFrames--;
                        if (GameCanvas.isFirePressed()) {
                            quickAttackFrames = 0;
                            state = 3;
                            sprite.checkSequence(24);
                            break;
                        }
                    }
                    // Holding fire for 10 calls (500 in steps of 50) with no charge in progress,
                    // while the screen allows charging, starts charging in state 19.
                    if (GameCanvas.isFireHeld()) {
                        chargeHoldTime += 50L;
                        if (chargeHoldTime >= 500L && chargeProgress == 0 && Game.screen.chargeAllowed) {
                            sprite.checkSequence(22);
                            state = 19;
                            chargeHoldTime = 0L;
                            break;
                        }
                    }
                    if (GameCanvas.isFirePressed()) {
                        firePressTime = 1L;
                    }
                    // Releasing fire after a recorded press starts a combo; the press stamp ages
                    // in updatePlayer and is dropped after 500.
                    if (GameCanvas.isFireReleased()) {
                        chargeHoldTime = 0L;
                        if (firePressTime > 0L) {
                            startCombo();
                            break;
                        }
                    }
                    if (!GameCanvas.isUpPressed() && !GameCanvas.isDownPressed() && !GameCanvas.isLeftPressed() && !GameCanvas.isRightPressed()
                            && !GameCanvas.isUpHeld() && !GameCanvas.isDownHeld() && !GameCanvas.isLeftHeld() && !GameCanvas.isRightHeld()) {
                        break;
                    }
                    // Opposite keys cancel: up sets -walkSpeedY and down adds walkSpeedY, so both
                    // together give 0. A tap value of 2 or more means a second press within the
                    // tap window and starts running in state 1; otherwise the player walks in
                    // state 2.
                    if (GameCanvas.isUpPressed() || GameCanvas.isUpHeld()) {
                        tapUpTime += 1L;
                        dy = -walkSpeedY;
                    }
                    if (GameCanvas.isDownPressed() || GameCanvas.isDownHeld()) {
                        tapDownTime += 1L;
                        dy += walkSpeedY;
                    }
                    if (GameCanvas.isLeftPressed() || GameCanvas.isLeftHeld()) {
                        tapLeftTime += 1L;
                        dx = -walkSpeedX;
                    }
                    if (GameCanvas.isRightPressed() || GameCanvas.isRightHeld()) {
                        tapRightTime += 1L;
                        dx += walkSpeedX;
                    }
                    if (tapUpTime >= 2L || tapDownTime >= 2L || tapLeftTime >= 2L || tapRightTime >= 2L) {
                        sprite.checkSequence(1);
                        state = 1;
                        break;
                    }
                    sprite.checkSequence(2);
                    state = 2;
                    break;
                }
            // Running: each held direction accumulates hold time; holding any one past 1000 (21
            // calls) drops back to walking and clears all tap and hold timers, so a new double tap
            // is needed to run again. Releasing every key returns to idle and counts the release
            // toward the next double tap.
            case 1:
                if (GameCanvas.isFirePressed()) {
                    firePressTime = 1L;
                }
                if (GameCanvas.isFireReleased() && firePressTime > 0L) {
                    startCombo();
                    break;
                }
                if (GameCanvas.isUpHeld()) {
                    holdUpTime += 50L;
                    dy = -runSpeedY;
                } else {
                    holdUpTime = 0L;
                }
                if (GameCanvas.isDownHeld()) {
                    holdDownTime += 50L;
                    dy += runSpeedY;
                } else {
                    holdDownTime = 0L;
                }
                if (GameCanvas.isLeftHeld()) {
                    holdLeftTime += 50L;
                    dx = -runSpeedX;
                } else {
                    holdLeftTime = 0L;
                }
                if (GameCanvas.isRightHeld()) {
                    holdRightTime += 50L;
                    dx += runSpeedX;
                } else {
                    holdRightTime = 0L;
                }
                if (holdUpTime > 1000L || holdDownTime > 1000L || holdLeftTime > 1000L || holdRightTime > 1000L) {
                    state = 2;
                    sprite.checkSequence(2);
                    holdUpTime = 0L;
                    holdDownTime = 0L;
                    holdLeftTime = 0L;
                    holdRightTime = 0L;
                    tapUpTime = 0L;
                    tapDownTime = 0L;
                    tapLeftTime = 0L;
                    tapRightTime = 0L;
                }
                if (dx == 0 && dy == 0) {
                    state = 0;
                    if (GameCanvas.isUpReleased()) {
                        tapUpTime += 1L;
                    }
                    if (GameCanvas.isDownReleased()) {
                        tapDownTime += 1L;
                    }
                    if (GameCanvas.isLeftReleased()) {
                        tapLeftTime += 1L;
                    }
                    if (GameCanvas.isRightReleased()) {
                        tapRightTime += 1L;
                    }
                    sprite.checkSequence(0);
                }
                break;
            // Walking: fire starts the quick attack directly; stopping arms quickAttackFrames for
            // 5 calls.
            case 2:
                if (GameCanvas.isFirePressed()) {
                    state = 3;
                    sprite.checkSequence(24);
                    break;
                }
                if (GameCanvas.isUpHeld()) {
                    dy = -walkSpeedY;
                }
                if (GameCanvas.isDownHeld()) {
                    dy += walkSpeedY;
                }
                if (GameCanvas.isLeftHeld()) {
                    dx = -walkSpeedX;
                }
                if (GameCanvas.isRightHeld()) {
                    dx += walkSpeedX;
                }
                if (dy == 0 && dx == 0) {
                    quickAttackFrames = 5;
                    sprite.checkSequence(0);
                    state = 0;
                }
                break;
            // During a combo a fire release queues the next step for updatePlayer.
            case 3:
                if (GameCanvas.isFireReleased()) {
                    comboQueued = true;
                }
                break;
            // State 15 releases the charge once its sprite is no longer busy.
            case 15:
                if (!sprite.isBusy()) {
                    releaseCharge();
                }
                break;
            // Charging: each held call adds chargeStep to the progress; reaching
            // chargeThresholds[chargeLevel] raises the level (straight to maxChargeLevel with
            // instantCharge) and swaps in the charge sprite for the new level. With step 1 the
            // first level needs 8 calls and the second 13 more.
            case 19:
                if (GameCanvas.isFireHeld()) {
                    if (chargeSprite == null) {
                        chargeSprite = new Sprite(GameData.pathTable[12][0],
                                new StringBuffer(String.valueOf(GameData.pathTable[12][1])).append(chargeLevel + 6).toString(), 0);
                    }
                    if (chargeLevel < maxChargeLevel) {
                        chargeProgress += chargeStep;
                        if (chargeProgress >= chargeThresholds[chargeLevel]) {
                            if (chargeLevel < maxChargeLevel) {
                                chargeLevel = instantCharge == 0 ? (byte) (chargeLevel + 1) : maxChargeLevel;
                                chargeSprite = new Sprite(GameData.pathTable[12][0],
                                        new StringBuffer(String.valueOf(GameData.pathTable[12][1])).append(chargeLevel + 6).toString(), 0);
                                chargeProgress = 0;
                                break;
                            }
                            chargeProgress = chargeThresholds[chargeLevel];
                        }
                    }
                    break;
                }
                // Once fire is no longer held, a fire or alt-fire release on this call fires the
                // charge; anything else cancels it back to idle.
                if (!GameCanvas.isFireReleased() && !GameCanvas.isAltFireReleased()) {
                    chargeProgress = 0;
                    chargeLevel = 0;
                    chargeHoldTime = 0L;
                    sprite.checkSequence(0);
                    state = 0;
                    chargeSprite = null;
                    break;
                }
                releaseCharge();
                break;
            default:
                break;
        }
        // Quick keys work only in state 0 or 1; with several pressed the later checks win, so key
        // 4 beats key 3 and so on. An item use needs the screen's permission, no active summon and
        // a non-empty slot, adds 100 units of invulnerability and plays sequence 20 in state 14.
        if ((GameCanvas.quickKey1 || GameCanvas.quickKey2 || GameCanvas.quickKey3 || GameCanvas.quickKey4) && (state == 0 || state == 1)) {
            byte slot = 0;
            if (GameCanvas.quickKey1) {
                slot = GameCanvas.playerData.slot0;
            }
            if (GameCanvas.quickKey2) {
                slot = GameCanvas.playerData.slot1;
            }
            if (GameCanvas.quickKey3) {
                slot = GameCanvas.playerData.slot2;
            }
            if (GameCanvas.quickKey4) {
                slot = GameCanvas.playerData.slot3;
            }
            if (Game.screen.itemUseAllowed && Game.screen.summon == null && slot >= 0
                    && GameCanvas.playerData.attributes.getItemQuantity(slot) > 0) {
                usedItemId = GameCanvas.playerData.attributes.getItemKind(slot);
                usedSlot = slot;
                invulnerableTimer += 100;
                sprite.checkSequence(20);
                state = 14;
            }
        }
        // An input lock of 1 keeps the state changes made on this call but discards the movement.
        switch (Game.screen.inputLock()) {
            case 1:
                dx = 0;
                dy = 0;
                break;
            default:
                break;
        }
        if (dx != 0 || dy != 0) {
            moveAndFace(dx, dy, Game.screen.tileMap, Game.screen.tileMasks);
        }
        updateCamera(false);
    }

    /**
     * Moves the camera only when the character leaves a dead zone of 3/8 to 5/8 of the screen
     * width and 1/8 to 7/8 of its height; e.g. on a 240-wide screen a character at screen x 160
     * gives the camera target 150 - pos_x. instant jumps there, otherwise the screen scrolls.
     */
    public final void updateCamera(boolean instant) {
        if (cameraFollow == 1) {
            int screenX = pos_x + Game.screen.offsetX;
            int screenY = pos_y + Game.screen.offsetY;
            int cameraX = screenX < GameCanvas.screenWidth * 3 / 8 ? GameCanvas.screenWidth * 3 / 8 - pos_x
                    : screenX > GameCanvas.screenWidth * 5 / 8 ? GameCanvas.screenWidth * 5 / 8 - pos_x : Game.screen.offsetX;
            int cameraY = screenY < GameCanvas.screenHeight * 1 / 8 ? GameCanvas.screenHeight * 1 / 8 - pos_y
                    : screenY > GameCanvas.screenHeight * 7 / 8 ? GameCanvas.screenHeight * 7 / 8 - pos_y : Game.screen.offsetY;
            if (instant) {
                Game.screen.jumpTo(cameraX, cameraY);
                return;
            }
            Game.screen.scrollTo(cameraX, cameraY);
        }
    }

    /**
     * Applies item itemId, count times where the item supports it, and returns null or a message
     * string; state 14 consumes the item only on null. 33/34 start timed regeneration, 35/36
     * restore at once, 37/38 toggle auto potions, odd 39-45 set attribute bonuses, even 40-46
     * raise base attributes, 47-50 and 59 switch on buffs, and 51 unlocks slots.
     */
    public final String useItem(byte itemId, byte count, String[][] itemsTable) {
        switch (itemId) {
            case 33:
                if (hp == maxHp) {
                    return TextResources.getString(106);
                }
                // Fills up to count free regeneration slots (timer 0) with the item's duration and
                // amount; when all nine are busy nothing is added. The interval is shared by every
                // slot, so the latest item sets it.
                for (int idx = 0; idx < hpRegenTimers.length; idx++) {
                    if (count > 0 && hpRegenTimers[idx] == 0) {
                        hpRegenTimers[idx] = NumberParser.parse(itemsTable[itemId][GameConfig.itemDurationColumn]);
                        hpRegenAmounts[idx] = LocalizedText.lookupInt(this, itemsTable[itemId][GameConfig.itemAmountColumn]);
                        count--;
                    }
                    if (count == 0) {
                        break;
                    }
                }
                hpRegenInterval = NumberParser.parse(itemsTable[itemId][GameConfig.itemIntervalColumn]);
                break;
            case 34:
                if (mp == maxMp) {
                    return TextResources.getString(107);
                }
                for (int idx = 0; idx < mpRegenTimers.length; idx++) {
                    if (count > 0 && mpRegenTimers[idx] == 0) {
                        mpRegenTimers[idx] = NumberParser.parse(itemsTable[itemId][GameConfig.itemDurationColumn]);
                        mpRegenAmounts[idx] = LocalizedText.lookupInt(this, itemsTable[itemId][GameConfig.itemAmountColumn]);
                        count--;
                    }
                    if (count == 0) {
                        break;
                    }
                }
                mpRegenInterval = NumberParser.parse(itemsTable[itemId][GameConfig.itemIntervalColumn]);
                break;
            case 35:
                if (hp == maxHp) {
                    return TextResources.getString(106);
                }
                hp += LocalizedText.lookupInt(this, itemsTable[itemId][GameConfig.itemValueColumn]);
                if (hp > maxHp) {
                    hp = maxHp;
                }
                break;
            case 36:
                if (mp == maxMp) {
                    return TextResources.getString(107);
                }
                mp += LocalizedText.lookupInt(this, itemsTable[itemId][GameConfig.itemValueColumn]);
                if (mp > maxMp) {
                    mp = maxMp;
                }
                break;
            case 37:
                {
                    autoHeal = (byte) (autoHeal == 0 ? 1 : 0);
                    GameCanvas.playerData.autoHeal = autoHeal;
                    NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]);
                    if (autoHeal == 1) {
                        return TextResources.getString(100);
                    }
                    return TextResources.getString(101);
                }
            case 38:
                {
                    autoMana = (byte) (autoMana == 0 ? 1 : 0);
                    GameCanvas.playerData.autoMana = autoMana;
                    NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]);
                    if (autoMana == 1) {
                        return TextResources.getString(100);
                    }
                    return TextResources.getString(101);
                }
            case 39:
                return applyItemEffect(0, NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]));
            case 40:
                // Permanent attribute items add value × count to the saved attribute, capped at
                // 99, then re-derive stats; at 99 a message is returned instead.
                if (GameCanvas.playerData.strength < 99) {
                    GameCanvas.playerData.strength += NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]) * count;
                    if (GameCanvas.playerData.strength > 99) {
                        GameCanvas.playerData.strength = 99;
                    }
                    refreshStats();
                    break;
                }
                return TextResources.getString(108);
            case 41:
                return applyItemEffect(1, NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]));
            case 42:
                if (GameCanvas.playerData.constitution < 99) {
                    GameCanvas.playerData.constitution += NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]) * count;
                    if (GameCanvas.playerData.constitution > 99) {
                        GameCanvas.playerData.constitution = 99;
                    }
                    refreshStats();
                    break;
                }
                return TextResources.getString(108);
            case 43:
                return applyItemEffect(2, NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]));
            case 44:
                if (GameCanvas.playerData.intelligence < 99) {
                    GameCanvas.playerData.intelligence += NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]) * count;
                    if (GameCanvas.playerData.intelligence > 99) {
                        GameCanvas.playerData.intelligence = 99;
                    }
                    refreshStats();
                    break;
                }
                return TextResources.getString(108);
            case 45:
                return applyItemEffect(3, NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]));
            case 46:
                if (GameCanvas.playerData.dexterity < 99) {
                    GameCanvas.playerData.dexterity += NumberParser.parse(itemsTable[itemId][GameConfig.itemValueColumn]) * count;
                    if (GameCanvas.playerData.dexterity > 99) {
                        GameCanvas.playerData.dexterity = 99;
                    }
                    refreshStats();
                    break;
                }
                return TextResources.getString(108);
            case 47:
                return applyItemEffect(4, 0);
            case 48:
                return applyItemEffect(5, 0);
            case 49:
                return applyItemEffect(6, 0);
            case 50:
                return applyItemEffect(7, 0);
            case 51:
                return GameCanvas.playerData.attributes.unlockSlots(6);
            case 59:
                return applyItemEffect(8, 0);
            default:
                break;
        }
        return null;
    }

    /**
     * Per-tick regeneration and auto potions, skipped while hp is exactly 0. A regeneration slot
     * pays out when its timer is a multiple of the interval, then drops by 50: duration 3000 with
     * interval 1000 pays at 3000, 2000 and 1000, three times in all.
     */
    public final void updateEffects() {
        if (hp == 0) {
            return;
        }
        for (int idx = 0; idx < hpRegenTimers.length; idx++) {
            if (hpRegenTimers[idx] > 0) {
                if (hpRegenTimers[idx] % hpRegenInterval == 0) {
                    hp += hpRegenAmounts[idx];
                    if (hp > maxHp) {
                        hp = maxHp;
                    }
                }
                hpRegenTimers[idx] -= 50;
            }
        }
        for (int idx = 0; idx < mpRegenTimers.length; idx++) {
            if (mpRegenTimers[idx] > 0) {
                if (mpRegenTimers[idx] % mpRegenInterval == 0) {
                    mp += mpRegenAmounts[idx];
                    if (mp > maxMp) {
                        mp = maxMp;
                    }
                }
                mpRegenTimers[idx] -= 50;
            }
        }
        // automatic potions kick in below 70% and keep drinking until full
        if (autoHeal == 1 && hp > 0 && (hp < maxHp * 70 / 100 || autoHealActive)) {
            // Each active call drinks one item 37 for 20% of maxHp, stopping at full; with maxHp
            // 500 it starts below 350 and adds 100 per potion. Running out switches autoHeal off.
            if (autoHealActive && hp == maxHp) {
                autoHealActive = false;
            } else if (GameCanvas.playerData.attributes.removeItems(37, 1)) {
                autoHealActive = true;
                hp += maxHp * 20 / 100;
                if (hp >= maxHp) {
                    autoHealActive = false;
                    hp = maxHp;
                }
            } else {
                autoHealActive = false;
                autoHeal = 0;
            }
        }
        // Mana works the same way with item 38 but does not require the character to be alive.
        if (autoMana == 1 && (mp < maxMp * 70 / 100 || autoManaActive)) {
            if (autoManaActive && mp == maxMp) {
                autoManaActive = false;
            } else if (GameCanvas.playerData.attributes.removeItems(38, 1)) {
                autoManaActive = true;
                mp += maxMp * 20 / 100;
                if (mp >= maxMp) {
                    autoManaActive = false;
                    mp = maxMp;
                }
            } else {
                autoManaActive = false;
                autoMana = 0;
            }
        }
        // Trait regeneration is applied here as well as in update.
        if (regenRate > 0 && hp > 0) {
            hp += regenRate / 20;
            if (hp > maxHp) {
                hp = maxHp;
            }
        }
    }

    /**
     * Rolls loot from GameData.dropTables[dropTable]: a Game.random(3) result of 2 tries the
     * column-2 item and falls through to the column-0 item, 1 tries only column 0, and any other
     * result tries neither; each try succeeds when Game.random(100) is at most the chance in the
     * column beside it. The column-4 item is added whenever it is positive and the screen allows
     * it.
     */
    private void dropLoot() {
        try {
            switch (Game.random(3)) {
                case 2:
                    if (GameData.dropTables[dropTable][2] > 0 && Game.random(100) <= GameData.dropTables[dropTable][3]) {
                        GameCanvas.playerData.attributes.insertItems(GameData.dropTables[dropTable][2], 1);
                    }
                    // falls through
                case 1:
                    if (GameData.dropTables[dropTable][0] > 0 && Game.random(100) <= GameData.dropTables[dropTable][1]) {
                        GameCanvas.playerData.attributes.insertItems(GameData.dropTables[dropTable][0], 1);
                    }
                    break;
                default:
                    break;
            }
            if (GameData.dropTables[dropTable][4] <= 0 || !Game.screen.canDrop(GameData.dropTables[dropTable][4])) {
                return;
            }
            GameCanvas.playerData.attributes.insertItems(GameData.dropTables[dropTable][4], 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every temporary item buff, re-derives stats without attribute bonuses and clamps hp
     * and mp to the possibly lower maxima.
     */
    public final void clearBonuses() {
        strengthBonus = 0;
        constitutionBonus = 0;
        intelligenceBonus = 0;
        dexterityBonus = 0;
        refreshStats();
        counterMode = 0;
        immune = 0;
        goldBonus = 0;
        instantCharge = 0;
        expBonus = 0;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    /**
     * Switches on buff effect and returns a message when it was already in that exact state;
     * invulnerability (effect 5) always adds 10000 and never reports.
     */
    private String applyItemEffect(int effect, int value) {
        String message = null;
        int changed = 1;
        switch (effect) {
            case 0:
                if (strengthBonus == value) {
                    changed = 0;
                    break;
                }
                strengthBonus = (byte) value;
                refreshStats();
                break;
            case 1:
                if (constitutionBonus == value) {
                    changed = 0;
                    break;
                }
                constitutionBonus = (byte) value;
                refreshStats();
                break;
            case 2:
                if (intelligenceBonus == value) {
                    changed = 0;
                    break;
                }
                intelligenceBonus = (byte) value;
                refreshStats();
                break;
            case 3:
                if (dexterityBonus == value) {
                    changed = 0;
                    break;
                }
                dexterityBonus = (byte) value;
                refreshStats();
                break;
            case 4:
                if (counterMode == 1) {
                    changed = 0;
                    break;
                }
                counterMode = 1;
                break;
            case 5:
                invulnerableTimer += 10000;
                break;
            case 6:
                if (goldBonus == 4) {
                    changed = 0;
                    break;
                }
                goldBonus = 4;
                break;
            case 7:
                if (instantCharge == 1) {
                    changed = 0;
                    break;
                }
                instantCharge = 1;
                break;
            case 8:
                if (expBonus == 1) {
                    changed = 0;
                    break;
                }
                expBonus = 1;
                break;
            default:
                break;
        }
        if (changed == 0) {
            message = TextResources.getString(155);
        }
        return message;
    }

    /**
     * Fires the charge: level 0 just returns to idle, and levels 1-3 play actions 25-27 in attack
     * state 3. Charge progress, hold time and level are reset either way.
     */
    private void releaseCharge() {
        chargeSprite = null;
        attackAction = 0;
        switch (chargeLevel) {
            case 0:
                {
                    sprite.checkSequence(0);
                    state = 0;
                    chargeProgress = 0;
                    chargeHoldTime = 0L;
                    chargeLevel = 0;
                    return;
                }
            case 1:
                attackAction = 25;
                break;
            case 2:
                attackAction = 26;
                break;
            case 3:
                attackAction = 27;
                break;
            default:
                break;
        }
        sprite.checkSequence(attackAction);
        chargeProgress = 0;
        chargeHoldTime = 0L;
        chargeLevel = 0;
        state = 3;
    }

    /**
     * Marks a combo as started with a queued step, so case 3 of updatePlayer plays the first step
     * on its next call.
     */
    private void startCombo() {
        comboStep = 0;
        comboQueued = true;
        state = 3;
    }

    /**
     * Fires the special attack when mp is full and the player is in state 0, 1, 2, 5 or 12: the
     * action is 14 plus specialSkillLevel / 10, capped at 19 (37 gives 17). Only if that sequence
     * starts are the status timers cleared, mp spent and state 3 entered.
     */
    private boolean trySpecial() {
        if (mp == maxMp && (state == 0 || state == 1 || state == 2 || state == 12 || state == 5)) {
            int action;
            switch (specialSkillLevel / 10) {
                case 0:
                    action = 14;
                    break;
                case 1:
                    action = 15;
                    break;
                case 2:
                    action = 16;
                    break;
                case 3:
                    action = 17;
                    break;
                case 4:
                    action = 18;
                    break;
                case 5:
                    action = 19;
                    break;
                default:
                    action = 19;
                    break;
            }
            if (sprite.checkSequence(action)) {
                hurtTimer = -1;
                freezeTimer = -1;
                curseTimer = -1;
                mp = 0;
                state = 3;
                return true;
            }
        }
        return false;
    }

    /**
     * Removes this character's frame-event table from the shared cache and releases the sprite
     * from its cache; requires a sprite. Other characters keep their own table references, while
     * later constructions parse the file again.
     */
    public final void dispose() {
        try {
            frameEventCache.remove(cacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sprite.removeFromCache();
    }
}
