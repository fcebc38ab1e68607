/*
 * Runs one playable map: it loads its tiles, actors and scripts, steps them each tick, resolves
 * hits, and draws the scene with text overlays and a HUD. update advances one tick, draw renders
 * the result, and onKey routes key actions to the story image, a question, a dialog or a waiting
 * bubble. Scripts drive the public hooks to move actors, queue actions and show texts; several
 * hooks return false so the script can retry on a later tick. Screen state 0 loads the map, 26
 * shows a full-screen story image, and any other state runs play. The static nextMapCode is read
 * and cleared at the start of each update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameScreen {
    // a map code that a frame event asks to switch to
    public static int nextMapCode;

    /**
     * Row index into GameData.mapCodes, not a map code; update turns nextMapCode into this index.
     */
    public int currentMap;
    /**
     * 0 makes the next update load the map, 26 shows the story image, and any other value runs
     * play.
     */
    public byte screenState = 0;
    /**
     * Pending state from requestState, -1 for none; update applies it unless the screen is in
     * state 7, where it stays pending.
     */
    public byte requestedState = -1;
    public String imagePath;
    public String imageSuffix;
    public Image storyImage;
    public short[][] tileMap;
    public int[] tileMasks;
    public Image tileImage;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;

    public Character[] actors = new Character[0];
    public Character player;
    public Character selectedSprite;
    public Character summon;
    public byte summonState;
    public byte summonFlag;
    public Vector effects = new Vector();
    public ScriptRunner[] scripts = new ScriptRunner[0];
    /**
     * Indexed [row][mapIndex]; null means no counters are set.
     */
    public byte[][] counters;
    public int relics;
    public byte overlayOpen;
    public boolean itemUseAllowed = true;
    public boolean chargeAllowed = true;
    public byte lastItemId = -1;
    /**
     * Grows by 50 each tick while the player's hp is 0 or less; past 2000, update hands control to
     * GAME_OVER.
     */
    public int deathTime;
    /**
     * Four icons drawn by drawHud in the slot boxes.
     */
    public Image[] equipSlots = new Image[4];

    public int activeActorId = -1;
    public Character activeActor;
    public String activeText;
    public String dialogText;
    /**
     * Script id that owns the dialog, -1 when there is none; only that script can clear it.
     */
    public int dialogOwner = -1;
    public boolean dialogDone;
    public Character bubbleActor;
    public String[] bubbleLines;
    public int bubbleOwner = -1;
    /**
     * The owner's pc when the bubble opened; endBubble advances the script only if it is still
     * there.
     */
    public int bubbleStep;
    /**
     * Positive counts down by 50 per tick, negative waits for FIRE and blocks hero input, 0 means
     * idle.
     */
    public int bubbleTime;
    public String question;
    /**
     * 0 or 1 for the highlighted button; answer stores choice + 1, and answer 0 means not yet
     * answered.
     */
    public byte choice;
    public byte answer;
    public String caption;
    public String title;
    public int titleTime;
    public String banner;
    public int bannerX;
    public int bannerY;
    public int bannerColor;
    public int bannerTime;
    public String notice;
    public int noticeTime;

    // script variables (VariableStore)
    public byte collide;
    public byte mCone;
    public byte map;
    public byte mapFly;
    public byte talk;
    public byte storeSwitch;
    public boolean ui;
    public boolean state;
    public boolean shKey;
    public int powerUp;
    public int power;
    public int powerDown;
    public int perPowerAdd;
    public int powerTrough;
    public int rockCurrentL;
    public int rockCurrentR;
    public int rockDirect;
    public int rockTrough;
    public int timerUp;
    public int timerCurrent;
    public int timerSwitch;
    public int passCard;
    public byte tbNum;
    public byte tbNumB;
    public byte hbNum;
    public byte sound;
    public int timerShow;
    public boolean playKey;
    public int gTime;
    public byte tMonster;
    public int mapRe;
    public int time;
    public int rockMaxUp;
    public int rockLine;
    public int rockMin;
    public boolean uiUp;
    public int hpUi;
    /**
     * Boss bar width in pixels, drawn by drawHud when it is above 0; toHpUiValue derives it from a
     * percentage.
     */
    public int hpUiValue;
    public int eFly;
    public int hurtNum;
    public int rockSpeed;
    public boolean pPowerEnabled;
    public int pPowerAmount;
    public byte mPrawnNum;
    public byte mCrabNum;
    public byte mTurtleNum;
    public byte expert;
    public byte trainee;
    public int shItem;
    public int itemEnd;
    public int comboDone;
    public int tNum;
    public int eNum;
    public int shNum;
    public int deathNum;

    // ---- the stage ----

    private void loadMap() {
        // Map row columns: 0 is the map code matched against placements, 1 the map file name, 2
        // the tileset, and 5 the script file (negative for none).
        int[] row = GameData.mapCodes[currentMap];
        String name = GameData.fileNames[GameData.mapNameSet][row[1]];
        tileMap = ResourceLoader.loadShortGrid(new StringBuffer(GameData.pathPrefixes[0]).append(name).append(GameData.fileSuffixes[1]).toString(), 2);
        tileMasks = ResourceLoader.loadIntArray(new StringBuffer(GameData.pathPrefixes[0]).append(name).append(GameData.fileSuffixes[0]).toString());
        tileImage = SpriteLoader.loadImage(new StringBuffer(GameData.pathPrefixes[3]).append(GameData.fileNames[GameData.tileNameSet][row[2]]).toString());
        // Tiles are 32 pixels square, so a 20-by-15 grid gives a 640-by-480 map; the width comes
        // from row 0.
        width = tileMap[0].length * 32;
        height = tileMap.length * 32;
        Vector list = new Vector();
        // Only placements whose column 6 equals this map's code become actors, and the placement
        // index p is what new Character and applyOffset receive.
        for (int p = 0; p < GameData.npcPlacements.length; p++) {
            if (GameData.npcPlacements[p][6] != row[0]) {
                continue;
            }
            // An existing hero object is reused across maps; only a freshly made hero is loaded
            // from playerData.
            Character actor = GameData.npcPlacements[p][1] == 200 && player != null ? player : new Character(p);
            // Zeroed first so a reused player starts from the same origin as a new actor before
            // applyOffset.
            actor.pos_x = 0;
            actor.pos_y = 0;
            actor.applyOffset(p);
            if (actor.id == 200) {
                if (actor != player) {
                    actor.loadFromState(GameCanvas.playerData, true);
                }
                player = actor;
            } else if (actor.level > 0) {
                actor.initEnemyStats();
            }
            list.addElement(actor);
        }
        actors = new Character[list.size()];
        list.copyInto(actors);
        selectedSprite = player;
        effects.removeAllElements();
        deathNum = 0;
        // Runs before scripts is replaced, so a pending bubble's owner is looked up in the old
        // script array.
        endBubble();
        scripts = new ScriptRunner[0];
        if (row[5] >= 0) {
            // Each top-level table in the script file becomes one ScriptRunner.
            String[][][] tables = SpriteLoader.loadNestedTable(new StringBuffer(GameData.pathPrefixes[19]).append(GameData.fileNames[GameData.scriptNameSet][row[5]]).toString(), false);
            scripts = new ScriptRunner[tables.length];
            for (int i = 0; i < tables.length; i++) {
                scripts[i] = ScriptRunner.create(tables[i]);
            }
        }
        if (player != null) {
            // The camera is set only after the hero has been placed.
            player.updateCamera(true);
        }
        GameCanvas.playerData.refreshItems();
    }

    public final void update() {
        // At most one requested state is applied per tick.
        if (requestedState >= 0 && screenState != 7) {
            screenState = requestedState;
            requestedState = -1;
        }
        // Every row is scanned with no break, so the last row with a matching code wins; an
        // unknown code is dropped and nothing changes.
        if (nextMapCode != 0) {
            for (int i = 0; i < GameData.mapCodes.length; i++) {
                if (GameData.mapCodes[i][0] == nextMapCode) {
                    currentMap = i;
                    screenState = 0;
                }
            }
            nextMapCode = 0;
        }
        // State 0 loads the map and then falls through to play in the same tick; state 26 only
        // loads its image and skips all game logic.
        switch (screenState) {
            case 0:
                loadMap();
                screenState = 1;
                break;
            case 26:
                if (storyImage == null) {
                    storyImage = SpriteLoader.loadImage(new StringBuffer(imagePath).append(imageSuffix).toString());
                }
                return;
        }
        // the key that answers a dialog or a question does not also move the hero
        boolean talking = dialogText != null || question != null;
        // Every script is un-halted and run once per tick, in array order, before any actor moves,
        // so script changes take effect this tick.
        for (int i = 0; i < scripts.length; i++) {
            scripts[i].halted = false;
            scripts[i].run();
        }
        if (player != null) {
            // talking was captured before the scripts ran, so a dialog or question that a script
            // closed this tick still blocks input for this tick.
            if (!talking && dialogText == null && question == null && bubbleTime >= 0) {
                player.handleInput();
            }
            // The player is stepped here and skipped in the actor loop below.
            player.updatePlayer();
            player.updateEffects();
        }
        // eNum is recounted each tick as the non-player actors with level and hp above 0 after
        // their update.
        eNum = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != player) {
                actors[i].update();
                if (actors[i].level > 0 && actors[i].hp > 0) {
                    eNum++;
                }
            }
        }
        // Walks backwards so that removeElementAt does not skip the following effect.
        for (int i = effects.size() - 1; i >= 0; i--) {
            Character effect = (Character) effects.elementAt(i);
            effect.updateAnim();
            if (effect.active == 0) {
                effects.removeElementAt(i);
            }
        }
        if (summon != null) {
            summon.updateSummon();
        }
        // Hits are resolved after all movement, and text timers tick last.
        strikes();
        tickTexts();
        if (player != null && player.hp <= 0) {
            deathTime += 50;
            if (deathTime > 2000) {
                Game.canvas.goTo(GameCanvas.GAME_OVER, 0);
            }
        }
    }

    // attack boxes against body boxes, once as each attack frame begins
    private void strikes() {
        // Pairs are formed only for live enemies (active, level above 0, hp above 0). Player,
        // summon and each effect are tested against each enemy, and each enemy against the player,
        // so effects never hit the player.
        for (int i = 0; i < actors.length; i++) {
            Character enemy = actors[i];
            if (enemy == player || enemy.active == 0 || enemy.level <= 0 || enemy.hp <= 0) {
                continue;
            }
            strike(player, enemy);
            strike(enemy, player);
            strike(summon, enemy);
            for (int k = 0; k < effects.size(); k++) {
                strike((Character) effects.elementAt(k), enemy);
            }
        }
    }

    private static void strike(Character attacker, Character target) {
        // A null summon or player, or an attacker with no hit table or sprite, is skipped before
        // the frame and box tests run.
        if (attacker != null && target != null && attacker.hitBoxes != null && attacker.sprite != null
                && attacker.sprite.model.ticks == 0 && isHitFrame(attacker) && attacker.collidesWith(target)) {
            target.takeHit(attacker);
        }
    }

    // the attacker's hit table names its current action and step (takeHit ends the target's timers on any other)
    private static boolean isHitFrame(Character attacker) {
        // Each row holds an action in column 0 and a frame in column 1; a match on both is a hit
        // frame, and an empty table never hits.
        for (int i = 0; i < attacker.hitBoxes.length; i++) {
            if (attacker.hitBoxes[i][0] == attacker.sprite.model.actionIndex && attacker.hitBoxes[i][1] == attacker.sprite.getFrame()) {
                return true;
            }
        }
        return false;
    }

    private void tickTexts() {
        // Each timer drops by 50 per tick and stops at 0 or below, so 1500 lasts 30 ticks; only
        // the bubble acts on expiry, and a negative bubbleTime never counts down.
        if (bubbleTime > 0) {
            bubbleTime -= 50;
            if (bubbleTime <= 0) {
                endBubble();
            }
        }
        if (titleTime > 0) {
            titleTime -= 50;
        }
        if (bannerTime > 0) {
            bannerTime -= 50;
        }
        if (noticeTime > 0) {
            noticeTime -= 50;
        }
    }

    public final void onKey(int action) {
        // A key reaches only one overlay, in priority order: story image, question, dialog,
        // waiting bubble.
        if (screenState == 26) {
            screenState = 1;
            storyImage = null;
        } else if (question != null) {
            if (action == GameCanvas.LEFT || action == GameCanvas.RIGHT || action == GameCanvas.UP || action == GameCanvas.DOWN) {
                // Any direction toggles between the two buttons; FIRE stores 1 for the left button
                // and 2 for the right.
                choice = (byte) (1 - choice);
            } else if (action == GameCanvas.FIRE) {
                answer = (byte) (choice + 1);
            }
        } else if (dialogText != null) {
            // Any key dismisses the dialog; showDialog reacts on its owner's next call.
            dialogDone = true;
        } else if (bubbleLines != null && bubbleTime < 0 && action == GameCanvas.FIRE) {
            endBubble();
        }
    }

    private void endBubble() {
        // A script that has already moved past bubbleStep is not advanced again.
        if (bubbleOwner != -1 && findScriptByIndex(bubbleOwner).pc == bubbleStep) {
            findScriptByIndex(bubbleOwner).advance();
        }
        bubbleLines = null;
        bubbleActor = null;
        bubbleOwner = -1;
        bubbleTime = 0;
    }

    // ---- the camera ----

    private static int clamp(int offset, int size, int view) {
        // Limits the offset to the range from view - size to 0, and a map no larger than the view
        // stays at 0. Example: size 640 and view 240 give -400 for an offset of -500, and 0 for an
        // offset of 20.
        if (offset > 0 || size <= view) {
            return 0;
        }
        return offset < view - size ? view - size : offset;
    }

    public final void jumpTo(int x, int y) {
        // Places the view at once, clamped to the map.
        offsetX = clamp(x, width, GameCanvas.screenWidth);
        offsetY = clamp(y, height, GameCanvas.screenHeight);
    }

    public final void scrollTo(int x, int y) {
        int dx = clamp(x, width, GameCanvas.screenWidth) - offsetX;
        int dy = clamp(y, height, GameCanvas.screenHeight) - offsetY;
        // Moves half the remaining distance per call, or the whole step when half rounds to 0.
        // Example: a distance of 10 passes through 5, 7, 8, 9 and 10.
        offsetX += dx / 2 != 0 ? dx / 2 : dx;
        offsetY += dy / 2 != 0 ? dy / 2 : dy;
    }

    public final void setScroll(int x, int y) {
        jumpTo(x, y);
    }

    // ---- actors ----

    public final Character findActorById(int id) {
        return Character.findById(actors, id);
    }

    public final Character[] findActorsById(int id) {
        // Collects every actor with the id, in array order; returns an empty array when there is
        // none.
        Vector found = new Vector();
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].id == id) {
                found.addElement(actors[i]);
            }
        }
        Character[] result = new Character[found.size()];
        found.copyInto(result);
        return result;
    }

    public final Character findOpponent(Character actor) {
        // A non-player's opponent is the player. The player's opponent is the live enemy nearest
        // along x only, where a tie keeps the earlier actor, or the player itself when none is
        // left.
        if (actor != player) {
            return player;
        }
        Character nearest = null;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != player && actors[i].level > 0 && actors[i].hp > 0 && (nearest == null
                    || Math.abs(actors[i].pos_x - actor.pos_x) < Math.abs(nearest.pos_x - actor.pos_x))) {
                nearest = actors[i];
            }
        }
        return nearest == null ? actor : nearest;
    }

    // walk an actor to a point; the script waits at pc when it gives its id
    public final void walkActorTo(int id, int x, int y, int scriptId, int mode, int pc) {
        // Only stores the goal, mode and owning script step and sets state 11; nothing moves here.
        Character actor = findActorById(id);
        actor.targetX = x;
        actor.targetY = y;
        actor.subMode = 1;
        actor.moveAction = mode;
        actor.moveTriggerId = scriptId;
        actor.moveTriggerStep = pc;
        actor.state = 11;
    }

    // queue an action; false when both slots are taken; a waiting script asks again each tick
    public final boolean queueAction(int id, int action, int facing, int actionState, int scriptId, int pc, int set) {
        Character actor = findActorById(id);
        // If either slot already holds this script's request at this pc, it was queued on an
        // earlier tick, so success is reported without queueing it again.
        if (scriptId != -1 && (actor.triggerIds[0] == scriptId && actor.triggerSteps[0] == pc
                || actor.triggerIds[1] == scriptId && actor.triggerSteps[1] == pc)) {
            return true;
        }
        // Writes the slot other than queueIndex (queueIndex 0 gives slot 1); if that slot is not
        // -1, nothing changes.
        int slot = actor.queueIndex == 0 ? 1 : 0;
        if (actor.queuedActions[slot] != -1) {
            return false;
        }
        // A negative set leaves the sprite's action set untouched.
        if (set >= 0) {
            actor.sprite.actionIndex = set;
        }
        actor.queuedActions[slot] = action;
        actor.queuedFacing[slot] = facing;
        actor.queuedStates[slot] = actionState;
        actor.triggerIds[slot] = scriptId;
        actor.triggerSteps[slot] = pc;
        return true;
    }

    public final void wakeActors(int[] ids, int scriptId) {
        for (int i = 0; i < actors.length; i++) {
            // A null ids wakes every actor; otherwise only actors whose id appears in ids are
            // woken.
            for (int k = 0; ids == null || k < ids.length; k++) {
                if (ids == null || actors[i].id == ids[k]) {
                    actors[i].active = 1;
                    actors[i].dormant = 0;
                    break;
                }
            }
        }
    }

    // a frame event names an Item.npcs row plus one: 0 is none
    public final void useExternalItem(Character owner, int effect) {
        // The new effect aims at the owner's opponent and is updated, drawn and struck against
        // enemies until its active flag reaches 0.
        effects.addElement(new Character(effect - 1, findOpponent(owner), owner));
    }

    public final boolean isEffectDone(Character effect) {
        // Done once the effect's sprite is no longer busy.
        return !effect.sprite.isBusy();
    }

    public final void endSummon() {
        summon = null;
        summonState = 0;
        summonFlag = 0;
    }

    public final boolean canDrop(int kind) {
        Inventory bag = GameCanvas.playerData.attributes;
        // True with an empty slot, or when the kind's total is not a multiple of its stack limit.
        // Example: limit 10 and total 23 leave 3, so true; total 20 with no empty slot gives
        // false.
        return bag.getEmptyCount() > 0 || bag.sumByKind(kind) % IntPair.maxCount[kind] != 0;
    }

    public final int inputLock() {
        return playKey ? 1 : 0;
    }

    public final void onEnemyDefeated(int id) {
        // Counts defeats on this map; loadMap resets the count to 0.
        deathNum++;
    }

    public final void showMessage(int type, String text, int duration) {
        notice = text;
        // A zero or negative duration falls back to 1500, which is 30 ticks.
        noticeTime = duration > 0 ? duration : 1500;
    }

    public final void setEquipSlot(int slot, Image icon) {
        equipSlots[slot] = icon;
    }

    // the boss bar's width in pixels for a percentage
    public final int toHpUiValue(int percent) {
        // Scales 0 to 100 over the screen width less 40, matching a bar drawn from x 20. Example:
        // width 240 and 50 percent give 100 pixels.
        return percent * (GameCanvas.screenWidth - 40) / 100;
    }

    // ---- script hooks ----

    public final ScriptRunner findScriptByIndex(int id) {
        // Linear search by scriptId; returns null when nothing matches.
        for (int i = 0; i < scripts.length; i++) {
            if (scripts[i].scriptId == id) {
                return scripts[i];
            }
        }
        return null;
    }

    public final void requestState(byte next) {
        // Applied at the start of the next update.
        requestedState = next;
    }

    public final void showBanner(String text, int x, int y, int color, int duration) {
        banner = text;
        bannerX = x;
        bannerY = y;
        bannerColor = color;
        bannerTime = duration;
    }

    // a screen wipe: key, 1 = cover / 0 = reveal, phases
    public final void startWipe(int key, int cover, int phases, int unused) {
        Gfx.wipeForward = cover == 1;
        Game.canvas.wipeKey = key;
        // phases is capped at 8 and stored as the starting phase 8 - phases, so 8 phases start at
        // 0 and 3 phases start at 5.
        Game.canvas.wipePhase = 8 - Math.min(8, phases);
    }

    public final void showTitle(String text) {
        title = text;
        // 2000 lasts 40 ticks at 50 per tick.
        titleTime = 2000;
    }

    public final void setCaption(String text) {
        caption = text;
    }

    // a dialog text, shown until a key dismisses it; true once it was dismissed. Keys latched
    // before it shows are forgotten, so the key that dismisses it is the answer a key wait reads
    public final boolean showDialog(int type, String text, int scriptId) {
        // The first call shows the text, if no dialog is up, and returns false. After a key sets
        // dialogDone, the owner's next call clears it and returns true; calls from other scripts
        // return false and change nothing.
        if (dialogOwner == scriptId && dialogDone) {
            dialogText = null;
            dialogOwner = -1;
            dialogDone = false;
            return true;
        }
        if (dialogText == null) {
            dialogText = text;
            dialogOwner = scriptId;
            Game.clearFlags();
        }
        return false;
    }

    // a speech bubble with row of a /text file; duration -1 waits for the fire key
    public final boolean showTextBubbleAt(int id, int file, int row, int scriptId, int pc, int duration) {
        // Only one bubble at a time; a script gets false and can retry later.
        if (bubbleLines != null) {
            return false;
        }
        // The file's path is selected with setLocale before its row is read.
        GameData.setLocale(GameData.pathTable[19][file]);
        bubbleLines = GameData.localeRow(row, 120);
        bubbleActor = findActorById(id);
        bubbleOwner = scriptId;
        bubbleStep = pc;
        bubbleTime = duration;
        return true;
    }

    // a yes/no question; takeAnswer answers it
    public final void askQuestion(String[] args, int scriptId) {
        // Only args[1] becomes the question text, and the owner script is advanced at once instead
        // of waiting here.
        question = args[1];
        choice = 0;
        answer = 0;
        findScriptByIndex(scriptId).advance();
    }

    // 0 = no answer yet, 1 = yes, 2 = no
    public final byte takeAnswer() {
        byte result = answer;
        // A non-zero answer closes the question, so each answer is returned once.
        if (result != 0) {
            question = null;
            answer = 0;
        }
        return result;
    }

    public final void requestStart() {
        // With player cleared, the next loadMap builds a new hero from playerData instead of
        // reusing the old object.
        screenState = 0;
        player = null;
    }

    public final void switchScene(int stage) {
        Game.canvas.startStage(stage, Game.canvas.playMode);
    }

    public final boolean isCounterSet(int mapIndex, int row) {
        // Indexed by row first; false while no counters are loaded.
        return counters != null && counters[row][mapIndex] > 0;
    }

    public final void clearCaches() {
        Character.clearCaches();
        Sprite.clearCaches();
    }

    public final void setTile(int column, int line, int tile) {
        // Indexed by line (y) first, then column (x).
        tileMap[line][column] = (short) tile;
    }

    public final boolean isUnlocked(int relic) {
        // Relics form a bitmask, so relic 3 is bit value 8 and only relics 0 to 31 fit in the int.
        return (relics & (1 << relic)) != 0;
    }

    public final void addRelic(int relic) {
        relics |= 1 << relic;
    }

    public final void removeRelic(int relic) {
        relics &= ~(1 << relic);
    }

    // ---- drawing ----

    public final void draw() {
        // Clears to black, then draws in layers: tiles, actors, effects, summon, texts and HUD,
        // each covering the ones before it.
        int w = GameCanvas.screenWidth;
        int h = GameCanvas.screenHeight;
        Gfx.resetClip();
        Gfx.setPaintColor(0);
        Gfx.fillRectangle(0, 0, w, h);
        if (screenState == 26) {
            if (storyImage != null) {
                Gfx.drawImageAt(storyImage, w / 2, h / 2, 3);
            }
            Gfx.drawTextAligned(TextResources.getString(105), w / 2, h - Game.fontHeight * 2, 17);
            return;
        }
        if (tileMap == null) {
            return;
        }
        // Tile t sits at column t % columns and row t / columns of the tileset. Example: a
        // 256-pixel tileset has 8 columns, so tile 19 is drawn from (96, 64).
        int columns = tileImage == null ? 1 : tileImage.getWidth() / 32;
        // Starts at the first tile row in view (offsets are 0 or less, so -70 starts at row 2) and
        // stops once a row's top is below the screen.
        for (int y = Math.max(0, -offsetY / 32); y < tileMap.length && y * 32 + offsetY < h; y++) {
            for (int x = Math.max(0, -offsetX / 32); x < tileMap[y].length && x * 32 + offsetX < w; x++) {
                int tile = tileMap[y][x];
                Gfx.drawImageRegion(tileImage, tile % columns * 32, tile / columns * 32, 32, 32, 0, x * 32 + offsetX, y * 32 + offsetY, 20);
            }
        }
        // Sorting a copy keeps the actors array order that update and strikes use. The insertion
        // sort is stable, and a lower pos_y is drawn first, so it appears behind.
        Character[] sorted = new Character[actors.length];
        System.arraycopy(actors, 0, sorted, 0, actors.length);
        for (int i = 1; i < sorted.length; i++) {
            for (int k = i; k > 0 && sorted[k - 1].pos_y > sorted[k].pos_y; k--) {
                Character swap = sorted[k];
                sorted[k] = sorted[k - 1];
                sorted[k - 1] = swap;
            }
        }
        for (int i = 0; i < sorted.length; i++) {
            sorted[i].draw(offsetX, offsetY);
            sorted[i].drawStatusIcon(offsetX, offsetY);
        }
        for (int i = 0; i < effects.size(); i++) {
            ((Character) effects.elementAt(i)).draw(offsetX, offsetY);
        }
        if (summon != null) {
            summon.draw(offsetX, offsetY);
        }
        drawTexts(w, h);
        drawHud(w, h);
    }

    private void drawTexts(int w, int h) {
        if (bubbleLines != null && bubbleActor != null) {
            // The bubble is 132 wide, centred on the actor, and rises above it by one line spacing
            // per line.
            int bx = bubbleActor.pos_x + offsetX - 66;
            int by = bubbleActor.pos_y + offsetY - 72 - bubbleLines.length * Game.lineSpacing;
            Game.canvas.drawTextBox(bubbleLines, bx, by, 132, bubbleLines.length * Game.lineSpacing + 12, false, false);
            Gfx.drawImageAt(Character.imgChat, bubbleActor.pos_x + offsetX, by + bubbleLines.length * Game.lineSpacing + 12, 17);
        }
        if (banner != null && bannerTime > 0) {
            Gfx.drawTextAligned(banner, bannerX, bannerY, 0);
        }
        if (title != null && titleTime > 0) {
            Game.canvas.drawTitledBox(title, 20, 40, w - 40, Game.fontHeight + 10, false, false);
        }
        if (caption != null) {
            Gfx.drawTextAligned(caption, w / 2, 24, 17);
        }
        if (notice != null && noticeTime > 0) {
            Game.canvas.drawTitledBox(notice, 20, h / 2 - 20, w - 40, Game.fontHeight + 10, false, false);
        }
        if (dialogText != null) {
            // Wrapped again every frame to the screen width less 24; the box height is fixed at
            // four lines.
            String[] lines = TextWrapper.wrap(new String[]{dialogText}, w - 24)[0];
            Game.canvas.drawTextBox(lines, 4, h - 38 - 4 * Game.lineSpacing, w - 8, 4 * Game.lineSpacing + 10, false, false);
        }
        if (question != null) {
            String[] lines = TextWrapper.wrap(new String[]{question}, w - 24)[0];
            Game.canvas.drawTextBox(lines, 4, h / 2 - 40, w - 8, 80, false, false);
            // The highlighted button follows choice: string 30 on the left for 0, string 31 on the
            // right for 1.
            Game.canvas.drawTitledBox(TextResources.getString(30), w / 2 - 70, h / 2 + 10, 60, Game.fontHeight + 8, choice == 0, false);
            Game.canvas.drawTitledBox(TextResources.getString(31), w / 2 + 10, h / 2 + 10, 60, Game.fontHeight + 8, choice == 1, false);
        }
    }

    private void drawHud(int w, int h) {
        if (player == null) {
            return;
        }
        Gfx.setPaintColor(Gfx.colorPrimary);
        Gfx.fillRectangle(2, 2, 82, 16);
        Gfx.setPaintColor(0xFF0000);
        // Both bars are 80 pixels at full. Hp is floored at 0 and a zero maximum draws nothing; hp
        // 30 of 120 gives 20 pixels.
        Gfx.fillRectangle(3, 3, player.maxHp > 0 ? 80 * Math.max(0, player.hp) / player.maxHp : 0, 6);
        Gfx.setPaintColor(0x3060FF);
        Gfx.fillRectangle(3, 11, player.maxMp > 0 ? 80 * player.mp / player.maxMp : 0, 6);
        TextResources.drawText(88, 0, String.valueOf(Math.max(0, player.hp)), TextResources.fontIdA, 0);
        Gfx.drawTextAligned(new StringBuffer(TextResources.getString(142)).append(player.level).toString(), w - 4, 2, 24);
        if (hpUiValue > 0) {
            Gfx.setPaintColor(0xFF0000);
            Gfx.fillRectangle(20, 22, hpUiValue, 4);
        }
        // Four boxes 30 pixels apart, starting 58 left of centre; the icon and quantity appear
        // only when an icon is set and the slot holds a kind of 0 or more.
        for (int i = 0; i < equipSlots.length; i++) {
            Gfx.setPaintColor(Gfx.colorPrimary);
            Gfx.drawRectOutline(w / 2 - 58 + i * 30, h - 26, 24, 24);
            int slot = GameCanvas.playerData.getSlot(i);
            if (equipSlots[i] != null && slot >= 0 && GameCanvas.playerData.attributes.getItemKind(slot) >= 0) {
                Gfx.drawImageAt(equipSlots[i], w / 2 - 58 + i * 30 + 12, h - 14, 3);
                TextResources.drawText(w / 2 - 58 + i * 30 + 16, h - 25, String.valueOf(GameCanvas.playerData.attributes.getItemQuantity(slot)), TextResources.fontIdA, 0);
            }
        }
    }
}
