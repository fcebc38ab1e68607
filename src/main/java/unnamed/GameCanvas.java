package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    public static final byte STATE_LOADING = 0;
    public static final byte STATE_MENU = 1;
    public static final byte STATE_PLAY = 2;
    public static final byte STATE_PAGE = 3;
    public static final byte STATE_ALCHEMY = 4;

    // screen codes, as GameData's menu tables name them
    public static final int MAIN_MENU = 3;
    public static final int SETTINGS = 9;
    public static final int HELP = 12;
    public static final int HELP_BACK = 14;
    public static final int ABOUT = 15;
    public static final int ABOUT_BACK = 17;
    public static final int TOGGLE_SETTING = 18;
    public static final int EXIT_PROMPT = 21;
    public static final int LOAD_NEW_MENU = 24;
    public static final int LOAD_GAME = 26;
    public static final int MODE_MENU = 30;
    public static final int NEW_GAME = 33;
    public static final int START_NEW = 35;
    public static final int NEXT_STAGE = 39;
    public static final int EXIT = 40;
    public static final int ALCHEMY_MENU = 42;
    public static final int MODE_MENU_BACK = 44;
    public static final int FREE_MODE = 48;
    public static final int ALCHEMY_INTRO = 51;
    public static final int ALCHEMY_START = 54;
    public static final int GAME_MENU = 58;
    public static final int PAUSE_MENU = 63;
    public static final int SAVE_QUIT = 79;
    public static final int HELP_IN_GAME = 85;
    public static final int HELP_IN_GAME_BACK = 87;
    public static final int ABOUT_IN_GAME = 88;
    public static final int ABOUT_IN_GAME_BACK = 90;
    public static final int SETTINGS_IN_GAME = 91;
    public static final int END_GAME = 94;
    public static final int END_GAME_B = 98;
    public static final int PURCHASE_MENU = 99;
    public static final int PURCHASE_CONFIRM = 103;
    public static final int PURCHASE_SEND = 106;
    public static final int ALCHEMY_LEVEL = 113;
    public static final int START_STAGE = 116;
    public static final int RESUME = 127;
    public static final int CONTINUE = 208;
    public static final int STAGE_CLEAR = 200;
    public static final int GAME_OVER = 201;
    public static final int BAG_MENU = 202;
    public static final int LEAVE_MODE = 203;
    public static final int RETRY_STAGE = 204;
    public static final int SAVE_GAME = 205;
    public static final int ITEM_MENU = 206;
    public static final int ITEM_ACTION = 207;
    public static final int QUICK_KEY_MENU = 209;
    public static final int SET_QUICK_KEY = 210;
    public static final int STATUS_PAGE = 211;
    public static final int SKILL_PAGE = 212;
    public static final int QUEST_PAGE = 213;
    // the game menu's entries (状态 锦囊 棍法 任务 奇宝天书)
    private static final int[] GAME_MENU_TARGETS = {STATUS_PAGE, BAG_MENU, SKILL_PAGE, QUEST_PAGE, ALCHEMY_MENU};
    private static final String KEY_NAMES = "1379";

    private static final int K_UP = 1;
    private static final int K_DOWN = 2;
    private static final int K_LEFT = 4;
    private static final int K_RIGHT = 8;
    private static final int K_FIRE = 16;
    private static final int K_5 = 32;
    private static final int K_0 = 64;
    private static final int K_1 = 128;
    private static final int K_3 = 256;
    private static final int K_7 = 512;
    private static final int K_9 = 1024;

    public static short screenWidth;
    public static short screenHeight;
    public static SaveData playerData;
    public static String[][] itemTable;
    public static byte itemIconColumn = 1;
    public static int freeHeroMode;
    public static int leftLabel = -1;
    public static int rightLabel;
    public static int screenShake;
    public static int screenShakeFrame;
    public static int quakeStrength;
    public static int flashStrength;
    public static boolean quickKey1;
    public static boolean quickKey2;
    public static boolean quickKey3;
    public static boolean quickKey4;
    public static boolean specialEnabled;

    private static int keysDown;
    private static int keysPressed;
    private static int keysReleased;
    private static int tickPressed;
    private static int tickReleased;
    private static int tickHeld;
    /**
     * Up to 16 key codes are queued between ticks. Further presses still set their bits but never
     * reach onKey.
     */
    private int[] keyQueue = new int[16];
    private int queued;

    public boolean running = true;
    public byte state = STATE_LOADING;
    public GameData data = new GameData();
    public GameSaver saver;
    // the saved hero, kept while free mode plays its full-attribute hero
    public SaveData storyHero;
    public SmsSender sms;
    /**
     * menu[0] holds the entries, each starting with its string id. menu[1] holds the soft keys as
     * {label, code, optional arg}, and a label of -1 means the key is absent.
     */
    public byte[][][] menu;
    public boolean prompt;
    public int cursor;
    public int playMode;
    public String[] page;
    public String[] listRows;
    public int bagSlot;
    public String message;
    public String[] questLines = new String[2];
    public int currentStage;
    public int waitFlag;
    public int msShow;
    public int unlockedSlots;
    public int recipe;
    public int purchase;
    public Image[] icons;
    public Image defaultIcon;
    public Image[] equipIcons;
    public int wipeKey;
    /**
     * A value of 8 means no wipe is running.
     */
    public int wipePhase = 8;

    public GameCanvas() {
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        Game.screenWidth = screenWidth;
        Game.screenHeight = screenHeight;
        BitmapFont.init();
        // The font height is known only after BitmapFont.init sets glyphSize.
        Game.fontHeight = (byte) (Game.glyphSize + 2);
        Game.lineSpacing = Game.fontHeight;
    }

    public final void run() {
        load();
        while (running) {
            long start = System.currentTimeMillis();
            // Key events are synchronized on this canvas too, so they wait while a tick runs.
            synchronized (this) {
                tick();
            }
            repaint();
            serviceRepaints();
            long spent = System.currentTimeMillis() - start;
            try {
                // This sleeps out the rest of delay, but never less than 5 ms. With delay 50, a 38
                // ms tick sleeps 12 ms and a 60 ms tick sleeps 5 ms.
                Thread.sleep(Math.max(5, Game.delay - spent));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                Game.delta = (int) (System.currentTimeMillis() - start);
            }
        }
    }

    private void load() {
        GameData.loadTables();
        Game.settings = new SlotManager();
        Game.settings.loadOrCreate();
        playerData = new SaveData(0);
        saver = new GameSaver();
        sms = new SmsSender();
        Character.initStatusIcons();
        for (byte font = 0; font < TextResources.fontPaths.length; font++) {
            TextResources.loadFontImage(font);
        }
        icons = new Image[]{SpriteLoader.loadImage(GameData.pathTable[5][0]), SpriteLoader.loadImage(GameData.pathTable[5][1])};
        defaultIcon = icons[0];
        goTo(MAIN_MENU, 0);
    }

    // ---- input ----

    private static int keyBit(int keyCode, int gameAction) {
        switch (keyCode) {
            case KEY_NUM0:
                return K_0;
            case KEY_NUM1:
                return K_1;
            case KEY_NUM3:
                return K_3;
            case KEY_NUM7:
                return K_7;
            case KEY_NUM9:
                return K_9;
            case KEY_NUM5:
                // Key 5 sets both bits, so it counts as fire and also shows in isAltFireReleased.
                return K_5 | K_FIRE;
        }
        switch (gameAction) {
            case UP:
                return K_UP;
            case DOWN:
                return K_DOWN;
            case LEFT:
                return K_LEFT;
            case RIGHT:
                return K_RIGHT;
            case FIRE:
                return K_FIRE;
        }
        return 0;
    }

    private int gameAction(int keyCode) {
        try {
            return getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        int action = gameAction(keyCode);
        int bit = keyBit(keyCode, action);
        keysDown |= bit;
        keysPressed |= bit;
        if (queued < keyQueue.length) {
            keyQueue[queued++] = keyCode;
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        int bit = keyBit(keyCode, gameAction(keyCode));
        // A press and a release within one tick are both recorded, even though the held bit ends
        // up cleared.
        keysDown &= ~bit;
        keysReleased |= bit;
    }

    public static boolean isUpPressed() {
        return (tickPressed & K_UP) != 0;
    }

    public static boolean isDownPressed() {
        return (tickPressed & K_DOWN) != 0;
    }

    public static boolean isLeftPressed() {
        return (tickPressed & K_LEFT) != 0;
    }

    public static boolean isRightPressed() {
        return (tickPressed & K_RIGHT) != 0;
    }

    public static boolean isFirePressed() {
        return (tickPressed & K_FIRE) != 0;
    }

    public static boolean isUpHeld() {
        return (tickHeld & K_UP) != 0;
    }

    public static boolean isDownHeld() {
        return (tickHeld & K_DOWN) != 0;
    }

    public static boolean isLeftHeld() {
        return (tickHeld & K_LEFT) != 0;
    }

    public static boolean isRightHeld() {
        return (tickHeld & K_RIGHT) != 0;
    }

    public static boolean isFireHeld() {
        return (tickHeld & K_FIRE) != 0;
    }

    public static boolean isUpReleased() {
        return (tickReleased & K_UP) != 0;
    }

    public static boolean isDownReleased() {
        return (tickReleased & K_DOWN) != 0;
    }

    public static boolean isLeftReleased() {
        return (tickReleased & K_LEFT) != 0;
    }

    public static boolean isRightReleased() {
        return (tickReleased & K_RIGHT) != 0;
    }

    public static boolean isFireReleased() {
        return (tickReleased & K_FIRE) != 0;
    }

    public static boolean isAltFireReleased() {
        return (tickReleased & K_5) != 0;
    }

    public static boolean checkKey0() {
        return (keysDown & K_0) != 0;
    }

    public static boolean checkKey1() {
        return (keysDown & K_1) != 0;
    }

    public static int random() {
        return Game.randomizer.nextInt();
    }

    // a distance of min..max-1 in either direction
    public static int randomBetween(int max, int min) {
        // For example, randomBetween(10, 4) gives 4..9 or -4..-9. When max <= min, it gives min or
        // -min.
        int distance = min + Game.random(max - min);
        return Game.random(2) == 0 ? distance : -distance;
    }

    // ---- loop ----

    public final void tick() {
        int[] keys;
        synchronized (this) {
            // Presses and releases collected since the last tick are frozen here. The is*Pressed
            // and is*Released checks see them during this tick only.
            tickPressed = keysPressed;
            tickReleased = keysReleased;
            tickHeld = keysDown;
            keysPressed = 0;
            keysReleased = 0;
            keys = new int[queued];
            System.arraycopy(keyQueue, 0, keys, 0, queued);
            queued = 0;
        }
        // This is taken before the keys are handled, because onKey may clear message.
        boolean playing = state == STATE_PLAY && message == null;
        for (int i = 0; i < keys.length; i++) {
            int action = gameAction(keys[i]);
            Game.latchKey(action, keys[i]);
            onKey(keys[i], action);
        }
        // the key that closes a menu or a message does not also move the hero
        if (!playing && state == STATE_PLAY) {
            tickPressed = tickReleased = tickHeld = 0;
        }
        quickKey1 = (tickPressed & K_1) != 0;
        quickKey2 = (tickPressed & K_3) != 0;
        quickKey3 = (tickPressed & K_7) != 0;
        quickKey4 = (tickPressed & K_9) != 0;
        specialEnabled = isFirePressed();
        switch (state) {
            case STATE_PLAY:
                if (message == null) {
                    Game.screen.update();
                }
                break;
            case STATE_ALCHEMY:
                AlchemyScreen alchemy = alchemy();
                if (App.exitRequested) {
                    App.exitRequested = false;
                    // The state comes from Game.nextPhase before goTo reopens the recipe list.
                    state = (byte) Game.nextPhase;
                    goTo(ALCHEMY_MENU, 0);
                } else if (alchemy != null) {
                    alchemy.update();
                }
                break;
        }
        if (screenShake > 0) {
            screenShake--;
            // The device vibrates 50 ms on every tick while screenShake counts down, and only when
            // the vibration slot is 1.
            if (Game.settings.getSlotValue(SlotManager.SLOT_VIBRATION) == 1) {
                Display.getDisplay(Game.instance).vibrate(50);
            }
        }
    }

    private void onKey(int keyCode, int action) {
        // While a message shows, any key only dismisses it, except during loading.
        if (message != null && state != STATE_LOADING) {
            message = null;
            return;
        }
        switch (state) {
            case STATE_MENU:
                if (action == UP && cursor > 0) {
                    cursor--;
                } else if (action == DOWN && cursor < menu[0].length - 1) {
                    cursor++;
                } else if (keyCode == SOFT_RIGHT) {
                    if (menu[1].length > 1 && menu[1][1][0] != -1) {
                        // Codes above 127 are stored as signed bytes. For example, 208 is stored
                        // as -48, and -48 & 0xff gives 208 back.
                        goTo(menu[1][1][1] & 0xff, menu[1][1].length > 2 ? menu[1][1][2] : 0);
                    }
                } else if (keyCode == SOFT_LEFT || action == FIRE) {
                    select();
                }
                break;
            case STATE_PAGE:
                if (action == FIRE || keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT) {
                    state = STATE_MENU;
                }
                break;
            case STATE_PLAY:
                if (keyCode == SOFT_RIGHT) {
                    goTo(PAUSE_MENU, 0);
                } else if (keyCode == SOFT_LEFT) {
                    goTo(GAME_MENU, 0);
                } else {
                    Game.screen.onKey(action);
                }
                break;
            case STATE_ALCHEMY:
                AlchemyScreen alchemy = alchemy();
                if (alchemy != null) {
                    // The three flags describe only this key. menuOpened is cleared right after
                    // the call, while the quit and retry flags keep their values until the next
                    // key.
                    alchemy.quitRequested = keyCode == SOFT_LEFT;
                    alchemy.retryRequested = keyCode == SOFT_RIGHT;
                    alchemy.menuOpened = action == FIRE;
                    alchemy.onKey(keyCode);
                    alchemy.menuOpened = false;
                }
                break;
        }
    }

    private void select() {
        // The special menus are checked first. Next comes a left soft key that carries a code, run
        // with the cursor as its arg, and last the entry's own code.
        byte[] entry = menu[0].length > 0 ? menu[0][cursor] : null;
        if (menu == data.helpMenu || menu == data.helpMenuInGame) {
            showPage(GameData.pathTable[0][0], entry[1]);
        } else if (menu == data.aboutMenu || menu == data.aboutMenuInGame) {
            showPage(GameData.pathTable[0][1], entry[1]);
        } else if (menu == data.leaveModePrompt) {
            goTo(MODE_MENU, 0);
        } else if (menu == data.gameMenu) {
            goTo(GAME_MENU_TARGETS[cursor], 0);
        } else if (menu[1][0].length > 1 && menu[1][0][1] != -1) {
            goTo(menu[1][0][1] & 0xff, cursor);
        } else if (entry != null && entry.length > 1 && entry[1] != -1) {
            if (entry.length > 3) {
                // An entry with a fourth byte also sets the play mode that START_STAGE reads.
                playMode = entry[3];
            }
            goTo(entry[1] & 0xff, cursor);
        }
    }

    public final void openMenu(byte[][][] frames, int position, boolean isPrompt) {
        menu = frames;
        listRows = null;
        prompt = isPrompt;
        // A position beyond the entries resets the cursor to 0.
        cursor = position < frames[0].length ? position : 0;
        state = STATE_MENU;
        // This starts an 8-frame wipe that render steps through. A new wipeKey makes each
        // transition differ.
        wipeKey++;
        wipePhase = 0;
    }

    private void showPage(String path, int row) {
        GameData.setLocale(path);
        page = GameData.localeRow(row, screenWidth - 24);
        state = STATE_PAGE;
    }

    // a page of label/value lines over the game menu
    private void showLines(int[] labels, String[] values) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < labels.length; i++) {
            text.append(TextResources.getString(labels[i]).trim()).append(' ').append(values[i] == null ? "" : values[i]).append('^');
        }
        page = TextWrapper.wrap(new String[]{text.toString()}, screenWidth - 24)[0];
        state = STATE_PAGE;
    }

    // a bag slot as the bag lists it: name×count and its quick key, 【 空 】 or 锁定
    private String slotText(int slot) {
        Inventory bag = playerData.attributes;
        int kind = bag.getItemKind(slot);
        if (kind < 0) {
            // Kind -1 shows string 28, and any other negative kind shows string 91.
            return TextResources.getString(kind == -1 ? 28 : 91);
        }
        StringBuffer text = new StringBuffer(itemTable[kind][0]).append(TextResources.getString(145)).append(bag.getItemQuantity(slot));
        if (bag.getSlotIndex(slot) >= 0) {
            // Quick keys 0..3 are shown as the digits 1, 3, 7 and 9.
            text.append(" (").append(KEY_NAMES.charAt(bag.getSlotIndex(slot))).append(')');
        }
        return text.toString();
    }

    private void useFromBag() {
        Inventory bag = playerData.attributes;
        byte kind = bag.getItemKind(bagSlot);
        // Kinds 52 and above cannot be used from the bag.
        if (kind >= 52) {
            message = new StringBuffer(TextResources.getString(102)).append(TextResources.getString(103)).append(TextResources.getString(104)).toString();
            return;
        }
        message = Game.screen.player.useItem(kind, (byte) 1, itemTable);
        // useItem returns null on success. Any other value is shown as the message, and nothing is
        // consumed.
        if (message == null) {
            Game.screen.lastItemId = kind;
            Game.screen.itemEnd++;
            bag.consumeItem(bagSlot, (byte) 1);
            // The slot is emptied once its last unit is used.
            if (bag.getItemQuantity(bagSlot) == 0) {
                playerData.clearItem((byte) bagSlot);
            }
            message = TextResources.getString(99);
        }
    }

    // runs the screen that a menu entry, a soft key or a script names
    public final void goTo(int code, int arg) {
        switch (code) {
            case MAIN_MENU:
            case HELP_BACK:
            case ABOUT_BACK:
                // Leaving for the main or mode menu brings back the story hero that free mode
                // replaced, and drops the running map.
                if (freeHeroMode == 1) {
                    playerData = storyHero;
                    freeHeroMode = 0;
                }
                Game.screen = null;
                openMenu(data.mainMenu, arg, false);
                break;
            case SETTINGS:
                openMenu(data.settingsMenu, 0, false);
                break;
            case SETTINGS_IN_GAME:
                openMenu(data.settingsMenuInGame, 0, false);
                break;
            case TOGGLE_SETTING:
                byte slot = settingSlot(cursor);
                Game.settings.setSlot(slot, (byte) (Game.settings.getSlotValue(slot) == 0 ? 1 : 0));
                break;
            case HELP:
                openMenu(data.helpMenu, 0, false);
                break;
            case HELP_IN_GAME:
                openMenu(data.helpMenuInGame, 0, false);
                break;
            case ABOUT:
                openMenu(data.aboutMenu, 0, false);
                break;
            case ABOUT_IN_GAME:
                openMenu(data.aboutMenuInGame, 0, false);
                break;
            case EXIT_PROMPT:
                openMenu(data.exitPrompt, 0, true);
                break;
            case EXIT:
                Game.exit();
                break;
            case LOAD_NEW_MENU:
                openMenu(hasRecord() ? data.loadOrNewMenu : data.newGameMenu, arg, false);
                break;
            case LOAD_GAME:
                if (loadGame()) {
                    goTo(MODE_MENU, 0);
                } else {
                    openMenu(data.noRecordPrompt, 0, true);
                }
                break;
            case NEW_GAME:
                if (hasRecord()) {
                    openMenu(data.overwritePrompt, 0, true);
                } else {
                    goTo(START_NEW, 0);
                }
                break;
            case START_NEW:
                // This is read before playerData is replaced. runMode gets 2 when a store already
                // exists and 1 when none does.
                boolean existed = hasRecord();
                playerData = new SaveData(0);
                saver.runMode(existed ? (byte) 2 : (byte) 1);
                goTo(MODE_MENU, 0);
                break;
            case MODE_MENU:
            case MODE_MENU_BACK:
                if (freeHeroMode == 1) {
                    playerData = storyHero;
                    freeHeroMode = 0;
                }
                Game.screen = null;
                openMenu(data.modeMenu, arg, false);
                break;
            case FREE_MODE:
                if (playerData.pass == 0) {
                    openMenu(data.freeModeNotice, 0, true);
                } else {
                    openMenu(data.stageMenuFor(Math.min(playerData.level, data.stagesByLevel.length - 1)), 0, false);
                }
                break;
            case START_STAGE:
                // In free mode the stage is the chosen entry's second byte. Otherwise it is the
                // furthest stage passed.
                startStage(playMode == 2 ? menu[0][arg][1] : playerData.pass, playMode);
                break;
            case NEXT_STAGE:
                startStage(currentStage + 1, playMode);
                break;
            case RETRY_STAGE:
                startStage(currentStage, playMode);
                break;
            case RESUME:
            case CONTINUE:
                state = STATE_PLAY;
                break;
            case PAUSE_MENU:
            case HELP_IN_GAME_BACK:
            case ABOUT_IN_GAME_BACK:
                openMenu(data.pauseMenu, arg, false);
                break;
            case GAME_MENU:
                openMenu(data.gameMenu, arg, false);
                break;
            case BAG_MENU:
                // One empty row per bag slot is built, with the text kept in listRows. The left
                // key runs ITEM_MENU with the cursor as the slot. The right key goes back to the
                // game menu with the bag entry selected.
                openMenu(new byte[][][]{new byte[playerData.attributes.size()][1], {{6, (byte) ITEM_MENU}, {7, GAME_MENU, 1}}}, arg, false);
                listRows = new String[menu[0].length];
                for (int i = 0; i < listRows.length; i++) {
                    listRows[i] = slotText(i);
                }
                break;
            case ITEM_MENU:
                // An empty or locked slot opens nothing.
                if (playerData.attributes.getItemKind(arg) < 0) {
                    break;
                }
                bagSlot = arg;
                int tag = playerData.attributes.getItemTag(arg);
                data.setItemActions(tag == 3 ? 1 : 0, tag != 2 ? 1 : 0, tag == 1 ? 1 : 0);
                if (tag == 3) {
                    // Tag 3 items get the quick-key entry {71} inserted right after the first
                    // action row.
                    byte[][] actions = new byte[data.itemActions[0].length + 1][];
                    actions[0] = data.itemActions[0][0];
                    actions[1] = new byte[]{71};
                    System.arraycopy(data.itemActions[0], 1, actions, 2, actions.length - 2);
                    data.itemActions[0] = actions;
                }
                // The soft keys return to the bag at this slot, so the cursor does not jump.
                data.itemActions[1] = new byte[][]{{6, (byte) ITEM_ACTION}, {7, (byte) BAG_MENU, (byte) arg}};
                openMenu(data.itemActions, 0, false);
                break;
            case ITEM_ACTION:
                // Rows are told apart by their string id: 70 and 72 use the item, 71 binds a quick
                // key, and 73 discards the whole stack.
                switch (data.itemActions[0][arg][0]) {
                    case 70:
                    case 72:
                        useFromBag();
                        break;
                    case 71:
                        goTo(QUICK_KEY_MENU, 0);
                        // This returns so the bag is not reopened over the quick-key list.
                        return;
                    case 73:
                        playerData.attributes.consumeItem(bagSlot, playerData.attributes.getItemQuantity(bagSlot));
                        playerData.clearItem((byte) bagSlot);
                        message = TextResources.getString(98);
                        break;
                }
                // The bag is rebuilt so the counts and key marks shown are current.
                goTo(BAG_MENU, bagSlot);
                break;
            case QUICK_KEY_MENU:
                openMenu(new byte[][][]{new byte[4][1], {{6, (byte) SET_QUICK_KEY}, {7, (byte) BAG_MENU, (byte) bagSlot}}}, arg, false);
                listRows = new String[4];
                for (int i = 0; i < 4; i++) {
                    int onKey = playerData.getSlot(i);
                    listRows[i] = new StringBuffer().append(KEY_NAMES.charAt(i)).append(' ')
                            .append(onKey < 0 || playerData.attributes.getItemKind(onKey) < 0 ? TextResources.getString(91) : slotText(onKey)).toString();
                }
                break;
            case SET_QUICK_KEY:
                playerData.setItem(arg, (byte) bagSlot);
                goTo(BAG_MENU, bagSlot);
                break;
            case STATUS_PAGE:
                Character hero = Game.screen.player;
                showLines(new int[]{142, 81, 83, 84, 85, 86, 82}, new String[]{String.valueOf(hero.level),
                        new StringBuffer().append(hero.experience).append('/').append(hero.nextLevelExp).toString(),
                        String.valueOf(hero.strength), String.valueOf(hero.constitution), String.valueOf(hero.intelligence),
                        String.valueOf(hero.dexterity), String.valueOf(playerData.stones)});
                break;
            case SKILL_PAGE:
                showLines(new int[]{92, 93, 94}, new String[]{String.valueOf(playerData.chargeSkill),
                        String.valueOf(playerData.comboSkill), String.valueOf(playerData.specialSkill)});
                break;
            case QUEST_PAGE:
                showLines(new int[]{89, 90}, questLines);
                break;
            case SAVE_GAME:
                save();
                break;
            case SAVE_QUIT:
                save();
                goTo(MAIN_MENU, 0);
                break;
            case END_GAME:
            case END_GAME_B:
                goTo(MAIN_MENU, 0);
                break;
            case STAGE_CLEAR:
                // The pass only advances in story mode (playMode 0) and only when the furthest
                // stage is cleared. With pass 3, clearing stage 3 sets pass to 4, while replaying
                // stage 1 keeps 3. The last map never raises it.
                if (playMode == 0 && currentStage + 1 < GameData.mapIndex.length && playerData.pass <= currentStage) {
                    playerData.pass = (byte) (currentStage + 1);
                }
                save();
                openMenu(data.stageClearPrompt, 0, true);
                break;
            case GAME_OVER:
                openMenu(data.gameOverPrompt, 0, true);
                break;
            case LEAVE_MODE:
                openMenu(data.leaveModePrompt, 0, true);
                break;
            case ALCHEMY_MENU:
                byte[][] rows = new byte[GameData.recipes.length][];
                for (int i = 0; i < rows.length; i++) {
                    // Every recipe reuses the first row, so the list has one entry per recipe. The
                    // cursor stays on the last recipe chosen.
                    rows[i] = data.alchemyMenu[0][0];
                }
                data.alchemyMenu[0] = rows;
                openMenu(data.alchemyMenu, recipe, false);
                break;
            case ALCHEMY_INTRO:
                if (arg >= 0) {
                    // A negative arg keeps the recipe chosen before.
                    recipe = arg;
                }
                openMenu(data.alchemyIntroPrompt, 0, true);
                break;
            case ALCHEMY_LEVEL:
                openMenu(data.alchemyLevelMenu, 0, false);
                break;
            case ALCHEMY_START:
                startAlchemy(arg);
                break;
            case PURCHASE_MENU:
                openMenu(data.purchaseMenu, purchase, false);
                break;
            case PURCHASE_CONFIRM:
                purchase = arg;
                // The prompt's first string becomes the chosen entry's string.
                data.purchasePrompt[0][0][0] = data.purchaseMenu[0][arg][0];
                openMenu(data.purchasePrompt, 0, true);
                break;
            case PURCHASE_SEND:
                sms.startSend((byte) purchase);
                goTo(PURCHASE_MENU, 0);
                break;
            default:
                break;
        }
    }

    // ---- games and saves ----

    public final boolean hasRecord() {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no stores.
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(saver.storeName)) {
                return true;
            }
        }
        return false;
    }

    private boolean loadGame() {
        if (!hasRecord()) {
            return false;
        }
        playerData = new SaveData(0);
        saver.runMode((byte) 0);
        return playerData.read();
    }

    public final void save() {
        if (Game.screen != null && Game.screen.player != null) {
            // The live hero is copied into playerData before the saver writes it.
            Game.screen.player.saveToState(playerData);
        }
        saver.refresh();
    }

    // the running mini-game; its exit thread may clear App.instance at any time
    private static AlchemyScreen alchemy() {
        // The local copy keeps a null written between the check and the use from reaching the
        // caller.
        App app = App.instance;
        return app == null ? null : app.canvas;
    }

    public final void startStage(int stage, int mode) {
        currentStage = stage;
        playMode = mode;
        if (mode == 2) {
            if (freeHeroMode == 0) {
                // The story hero is kept only on the first free-mode stage. Later free stages must
                // not store the free-mode hero over it.
                storyHero = playerData;
            }
            playerData = new SaveData(1);
            freeHeroMode = 1;
        }
        GameData.loadMapData();
        Game.screen = new GameScreen();
        // One update before play gives the first paint a map state to draw.
        Game.screen.update();
        state = STATE_PLAY;
        wipeKey++;
        wipePhase = 0;
    }

    // level 0: the apprentice's 50% try; 1: the master's mini-game
    private void startAlchemy(int level) {
        String[] row = GameData.recipes[recipe];
        byte fault = playerData.attributes.checkRequirements(recipe, GameData.recipes);
        if (fault != 0) {
            // Fault 1 shows string 144, fault 2 shows string 126, and any other fault shows string
            // 130 followed by the recipe's column 2.
            Game.showMessage(fault == 1 ? TextResources.getString(144) : fault == 2 ? TextResources.getString(126) : TextResources.getString(130) + row[2]);
            return;
        }
        // Columns 3-4 and 5-6 are {kind, count} pairs. Both are taken before either level runs, so
        // a failed try loses them too.
        takeItems(NumberParser.parse(row[3]), NumberParser.parse(row[4]));
        takeItems(NumberParser.parse(row[5]), NumberParser.parse(row[6]));
        if (level == 0) {
            // This is a 1 in 2 chance.
            boolean made = Game.random(2) == 0;
            if (made) {
                playerData.attributes.insertItems(NumberParser.parse(row[1]), 1);
            }
            save();
            Game.showMessage(TextResources.getString(made ? 119 : 120));
            return;
        }
        save();
        App.instance = new App();
        App.instance.canvas = new AlchemyScreen((byte) (NumberParser.parse(row[2]) - 1));
        App.instance.canvas.reset();
        // The mini-game runs at 100 ms per frame.
        Game.delay = 100;
        waitFlag = 1;
        state = STATE_ALCHEMY;
    }

    // the mini-game's result (from its exit thread): 2 items on success, 1 on failure
    public final synchronized void finishAlchemy(boolean passed) {
        playerData.attributes.insertItems(NumberParser.parse(GameData.recipes[recipe][1]), passed ? 2 : 1);
        save();
    }

    // the hero hands in count items of a kind
    public final boolean takeItems(int kind, int count) {
        if (playerData.attributes.sumByKind(kind) < count) {
            return false;
        }
        playerData.attributes.removeItems(kind, count);
        return true;
    }

    // the hero pays stones
    public final boolean payStones(int amount) {
        if (playerData.stones < amount) {
            return false;
        }
        playerData.addStones(-amount);
        return true;
    }

    // sets a stage counter of the current map; true when it changed
    public final boolean setCounter(int row, int value) {
        GameScreen screen = Game.screen;
        if (screen.counters == null) {
            // The counters are created on first use: 2 rows of one byte per map. A value outside
            // -128..127 wraps when stored.
            screen.counters = new byte[2][GameData.mapCodes.length];
        }
        boolean changed = screen.counters[row][screen.currentMap] != value;
        screen.counters[row][screen.currentMap] = (byte) value;
        return changed;
    }

    // quest lines: 0 the main quest, 1 the side quest (strings 89, 90); a new one is announced
    public final void setQuestLine(String text, int line) {
        questLines[line] = text;
        // A null text clears the line without a message.
        if (text != null && Game.screen != null) {
            Game.screen.showMessage(0, new StringBuffer(TextResources.getString(89 + line)).append('：').append(text).toString(), 2000);
        }
    }

    public final void loadEquipIcons(int icon) {
        try {
            equipIcons = SpriteLoader.loadSprites(new StringBuffer(GameData.pathPrefixes[16]).append("icons").toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- drawing ----

    protected final void paint(Graphics g) {
        Gfx.renderAll(g);
    }

    public final void render() {
        Gfx.resetClip();
        switch (state) {
            case STATE_LOADING:
                beginFrame(0);
                drawTitledBox(TextResources.getString(15), 20, screenHeight / 2 - 15, screenWidth - 40, 30, false, false);
                break;
            case STATE_PLAY:
                Game.screen.draw();
                break;
            case STATE_MENU:
                drawMenu();
                break;
            case STATE_PAGE:
                beginFrame(1);
                drawTextBox(page, 6, 22, screenWidth - 12, screenHeight - 44, false, false);
                leftLabel = 7;
                endFrame();
                break;
            case STATE_ALCHEMY:
                AlchemyScreen alchemy = alchemy();
                if (alchemy != null) {
                    alchemy.paint();
                }
                break;
        }
        // The wipe advances one phase per rendered frame and stops at 8.
        if (wipePhase < 8) {
            Gfx.wipeForward = false;
            Gfx.wipeTransition(screenWidth, screenHeight, 0, wipeKey, wipePhase++, 8);
        }
        // While a send is pending, its box takes the place of any message.
        if (NumberParser.sendDelay > 0) {
            drawTitledBox(TextResources.getString(15), 20, screenHeight / 2 - 15, screenWidth - 40, 30, false, false);
        } else if (message != null) {
            String[] lines = TextWrapper.wrap(new String[]{message}, screenWidth - 60)[0];
            drawTextBox(lines, 20, screenHeight / 2 - 40, screenWidth - 40, 80, false, false);
        }
    }

    private String entryText(int row) {
        if (menu == data.settingsMenu || menu == data.settingsMenuInGame) {
            // A setting row shows its own string id when the setting is on and the next id when it
            // is off.
            return TextResources.getString((menu[0][row][0] & 0xff) + (Game.settings.getSlotValue(settingSlot(row)) == 1 ? 0 : 1));
        }
        return TextResources.getString(menu[0][row][0]);
    }

    // the settings rows: music, vibration, attack mode (the slot the scripts read)
    private static byte settingSlot(int row) {
        // Rows 0 and 1 are their own slot numbers. Row 2 maps to the attack-mode slot.
        return row == 2 ? SlotManager.SLOT_ATTACK_MODE : (byte) row;
    }

    private void drawMenu() {
        // In-game menus draw over the paused map, and overlayOpen is set only for that draw.
        if (Game.screen != null && menu != data.mainMenu && menu != data.modeMenu && menu != data.loadOrNewMenu
                && menu != data.newGameMenu && menu != data.settingsMenu && menu != data.helpMenu && menu != data.aboutMenu
                && menu != data.alchemyMenu && menu != data.alchemyIntroPrompt && menu != data.alchemyLevelMenu) {
            Game.screen.overlayOpen = 1;
            Game.screen.draw();
            Game.screen.overlayOpen = 0;
        } else {
            beginFrame(1);
        }
        if (prompt) {
            StringBuffer text = new StringBuffer();
            for (int i = 0; menu[0].length > 0 && i < menu[0][0].length; i++) {
                text.append(TextResources.getString(menu[0][0][i]));
            }
            if (menu == data.alchemyIntroPrompt) {
                String[] row = GameData.recipes[recipe];
                text.append('^').append(TextResources.getString(174)).append(row[0]).append(' ').append(itemTable[NumberParser.parse(row[1])][9])
                        .append('^').append(TextResources.getString(175))
                        .append(itemTable[NumberParser.parse(row[3])][0]).append(TextResources.getString(145)).append(row[4]).append(' ')
                        .append(itemTable[NumberParser.parse(row[5])][0]).append(TextResources.getString(145)).append(row[6]);
            }
            String[] lines = TextWrapper.wrap(new String[]{text.toString()}, screenWidth - 60)[0];
            drawTextBox(lines, 20, screenHeight / 2 - 50, screenWidth - 40, 100, false, false);
        } else if (listRows != null) {
            drawList(listRows);
        } else {
            String[] rows = new String[menu == data.alchemyMenu ? GameData.recipes.length : menu[0].length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = menu == data.alchemyMenu ? GameData.recipes[i][0] : entryText(i);
            }
            int rowHeight = Game.fontHeight + 8;
            int top = (screenHeight - rows.length * rowHeight) / 2;
            if (menu == data.alchemyMenu) {
                drawTitledBox(TextResources.getString(menu[0][0][0]), 40, top - rowHeight - 8, screenWidth - 80, rowHeight, false, false);
            } else if (menu == data.alchemyLevelMenu) {
                String[] lines = TextWrapper.wrap(new String[]{TextResources.getString(123 + cursor)}, screenWidth - 60)[0];
                drawTextBox(lines, 20, top + rows.length * rowHeight + 6, screenWidth - 40, 6 * Game.lineSpacing, false, false);
            }
            drawList(rows);
        }
        // The labels come from the soft-key rows on every frame, because endFrame resets them to
        // -1.
        leftLabel = menu[1][0][0];
        rightLabel = menu[1].length > 1 ? menu[1][1][0] : -1;
        endFrame();
    }

    // the rows around the cursor that fit the screen
    private void drawList(String[] rows) {
        int rowHeight = Game.fontHeight + 8;
        int shown = Math.min(rows.length, (screenHeight - 60) / rowHeight);
        // The window centres on the cursor but stops at both ends. With 20 rows and 8 fitting,
        // cursor 10 shows rows 6..13, cursor 1 shows 0..7, and cursor 19 shows 12..19.
        int first = Math.max(0, Math.min(cursor - shown / 2, rows.length - shown));
        int top = (screenHeight - shown * rowHeight) / 2;
        for (int i = 0; i < shown; i++) {
            drawBox(40, top + i * rowHeight, screenWidth - 80, rowHeight - 4, first + i == cursor);
            Gfx.drawTextAligned(rows[first + i], screenWidth / 2, top + i * rowHeight + 3, 17);
        }
    }

    public final void beginFrame(int kind) {
        Gfx.resetClip();
        Gfx.setPaintColor(kind == 0 ? 0 : Gfx.colorShadow);
        Gfx.fillRectangle(0, 0, screenWidth, screenHeight);
        if (kind == 1) {
            drawTabBackground(0, 17, screenWidth, screenHeight - GameData.timeSlotA - GameData.timeSlotB);
        }
    }

    // the soft-key bar: leftLabel and rightLabel are the string ids of its two labels
    public final void endFrame() {
        Gfx.resetClip();
        Gfx.setPaintColor(Gfx.colorAccent);
        Gfx.fillRectangle(0, screenHeight - Game.fontHeight - 4, screenWidth, Game.fontHeight + 4);
        if (leftLabel >= 0) {
            Gfx.drawTextAligned(TextResources.getString(leftLabel), 4, screenHeight - Game.fontHeight - 2, 0);
        }
        if (rightLabel >= 0) {
            // During the mini-game a right label of 1 is shown as string 32.
            Gfx.drawTextAligned(TextResources.getString(rightLabel == 1 && state == STATE_ALCHEMY ? 32 : rightLabel),
                    screenWidth - 4, screenHeight - Game.fontHeight - 2, 24);
        }
        leftLabel = -1;
        rightLabel = -1;
    }

    public final void drawBox(int x, int y, int width, int height, boolean selected) {
        Gfx.drawGradientFrame(x, y, width, height, 3, selected ? Gfx.panelColors : Gfx.borderColors);
    }

    public final void drawTitledBox(String title, int x, int y, int width, int height, boolean selected, boolean framed) {
        drawBox(x, y, width, height, selected);
        Gfx.drawTextAligned(title, x + width / 2, y + (height - Game.fontHeight) / 2 + 1, 17);
    }

    public final void drawTextBox(String[] lines, int x, int y, int width, int height, boolean selected, boolean framed) {
        drawBox(x, y, width, height, selected);
        // Lines that do not fit are dropped. With a line spacing of 14 and a height of 80, five
        // lines show.
        for (int i = 0; lines != null && i < lines.length && (i + 1) * Game.lineSpacing < height; i++) {
            Gfx.drawTextAligned(lines[i], x + width / 2, y + 6 + i * Game.lineSpacing, 17);
        }
    }

    public static void drawPanel(int x, int y, int width, int height) {
        Gfx.drawGradientFrame(x, y, width, height, 2, Gfx.buttonColors);
    }

    public static void drawTabBackground(int x, int y, int width, int height) {
        Gfx.drawGradientFrame(x, y, width, height, 5, Gfx.gradientColors);
    }
}
