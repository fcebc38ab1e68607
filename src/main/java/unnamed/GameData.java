/*
 * Holds the game's shared lookup data in static fields: resource path prefixes, suffixes and a
 * nested path table built in the static initializer, plus tables read through SpriteLoader at run
 * time. loadTables fills the global tables once, and loadMapData must follow it, since it indexes
 * fileNames and mapIndex with Game.canvas.currentStage to build per-map resource paths. Instance
 * fields hold byte[][][] menu layouts; stageMenuFor trims stageMenu by level, and setItemActions
 * rebuilds the first part of itemActions. The locale methods cache one string table keyed by the
 * last path loaded, and loadWayAndTime reads the way and time tables lazily.
 */
package unnamed;

public final class GameData {
    public static String[][] sceneNames;
    public static int[][] aiActions;
    public static int[][] aiKinds;
    public static String[][] levelFormulas;
    /**
     * Read by loadTables from pathTable[0][21]. loadMapData picks a row with a name-set byte such
     * as passNameSet, then a column with mapIndex[stage][1].
     */
    public static String[][] fileNames;

    public static byte kindNone;

    public static byte mapNameSet;

    public static byte tileNameSet;

    public static byte scriptNameSet;

    public static byte kindSwim;

    /**
     * passNameSet, npcNameSet and placementNameSet are row indexes into fileNames in loadMapData,
     * so changing them changes which file names each map loads.
     */
    public static byte passNameSet;

    public static byte npcNameSet;

    public static byte kindForest;

    public static byte kindSea;

    public static byte kindSnow;

    public static byte kindDesert;

    public static byte placementNameSet;

    public static byte layerTop;

    public static byte layerMid;

    public static byte zeroOffset;

    public static byte threeOffset;

    public static byte fiveOffset;

    public static byte sixOffset;

    /**
     * loadMapData uses index 1 for pass data and index 4 for NPC data; entries are picked by
     * position, so reordering them breaks those paths.
     */
    public static String[] pathPrefixes;

    /**
     * Entries are chosen by index, not by text: ".png" appears three times and ".scr" twice.
     * loadMapData uses indexes 5, 6, 16 and 23.
     */
    public static String[] fileSuffixes;

    public static byte[][] layerCodes;

    public static String[][] effectNames;

    public static String[][] npcTypes;

    public static int[][] npcPlacements;

    public static int[][] npcTriggers;

    public static int[][] mapTextIds;

    public static int[][] mapIndex;

    public static int[][] mapCodes;

    public static byte tileEmpty;

    public static byte tileOne;

    public static byte tileTwo;

    public static byte tileThree;

    public static byte tileFour;

    public static byte tileFive;

    public static byte tileSix;

    /**
     * Built by splitMapEvents with one entry per row of mapCodes; the entry stays null for rows
     * with eight or fewer columns.
     */
    public static int[][][] mapEvents;

    public static int[][] effectDefs;

    public static String[][] summonDefs;

    public static int[][] shopItemIds;

    public static int[][] statusIcons;

    public static int[][] bookIds;

    /**
     * Row 0 holds single resource paths, which loadTables addresses by position. Row 1 lists the
     * four files read into comboTables. Several rows are empty arrays, so any index into them
     * throws.
     */
    public static String[][] pathTable;

    public static byte[] bytePalette;

    public static int[] colorPalette;

    public static String emptyText;

    public static byte[] keyCodes;

    /**
     * Set at its declaration. Static field initializers and the static block run in textual order,
     * so this value exists before the block runs.
     */
    public static byte dataNameSet = 3;

    public static byte imageNameSet = 9;

    public static int[][] hitGroups;

    public static String[][] hitEffects;

    public static int[][] dropTables;

    public static int[][] comboTables;

    public static String[][] recipes;

    static {
        mapNameSet = 1;
        tileNameSet = 2;
        scriptNameSet = 4;
        kindSwim = 5;
        passNameSet = 6;
        npcNameSet = 7;
        kindForest = 8;
        kindSea = 10;
        kindSnow = 12;
        kindDesert = 13;
        placementNameSet = 18;
        layerTop = 19;
        layerMid = 20;
        zeroOffset = 0;
        threeOffset = 3;
        fiveOffset = 5;
        sixOffset = 6;
        pathPrefixes = new String[]{"/data/map/", "/data/pass/", "/img/head/", "/img/map/", "/data/NPC/", "/img/back/",
                "/data/smap/", "/data/cons/", "/img/npc/", "/screensx/", "/item/", "/script/gut/", "/data/mission/",
                "/data/Itemcons/", "/QTE/", "/data/Itemskillcons/", "/img/item/", "/img/smap/", "/img/gut/", "/script/",
                "/text/"};
        fileSuffixes = new String[]{".index", ".map", ".npc", ".spx", ".sMAR", ".pass", ".npcs", ".png", ".con",
                ".png", ".min", ".mins", ".scr", ".scr", ".thi", ".png", ".npcss", ".bin", ".sprite", ".add", ".scrs",
                ".mission", ".color", ".sact", ".pak"};
        // Four rows of growing length, from three to six codes.
        layerCodes = new byte[][]{{1, 2, 3}, {1, 2, 4, 5}, {1, 2, 4, 6, 5}, {1, 2, 4, 6, 7, 8}};
        tileEmpty = 0;
        tileOne = 1;
        tileTwo = 2;
        tileThree = 3;
        tileFour = 4;
        tileFive = 5;
        tileSix = 6;
        pathTable = new String[][]{{"/help", "/about", "/data/treasures", "/logo", "/monternet", "/data/melee",
                "/hjlogo", "/data/sendover", "/data/sms", "/img/UI/loading", "/loadingtext", "/data/item", "/data/skill",
                "/img/UI/power", "/data/book", "/data/shopitem", "/data/name", "/data/myitem", "/data/h",
                "/data/formula_data", "/story/pass1", "/file", "/data/pass", "/data/formula", "/data/formulas",
                "/img/UI/sway", "/script/gut", "/data/h2", "/data/AI", "/data/AIs", "/data/book_formula",
                "/data/smaps", "/img/UI/53", "/img/UI/wh", "/img/UI/jth", "/QTE/1", "/data/QTElist", "/img/UI/sound",
                "/Font/en_font32", "/img/UI/ji", "/QTE/4", "/QTE/5", "", "/data/lose", "/data/Item.npcs",
                "/data/Items.npcs", "/data/cons/c.color", "/data/map_background", "/data/map_foreground",
                "/img/UI/UI", "/img/UI/comb", "/data/h3", "/end"},
                {
                        "/data/treasure0", "/data/treasure1", "/data/treasure2", "/data/treasure3"
                },
                new String[0],
                new String[0],
                {"/img/UI/line", "/img/UI/lineup", "/img/UI/linedown"},
                {"/img/UI/yun0", "/img/UI/yun1"},
                {"/img/UI/oooooo", "/img/UI/xxxxxx"},
                {"/img/UI/menuhead"},
                {"/img/UI/gamemenu", "/img/UI/stone", "/img/UI/state0", "/img/UI/state3", "/img/UI/state1",
                        "/img/UI/state2", "/img/UI/ch_76", "/img/UI/ch_77", "/img/UI/backpack", "/img/UI/backpack1",
                        "/img/UI/backpack2", "/img/UI/backpack3", "/img/UI/29", "/img/UI/56", "/img/UI/book"
                },
                {
                        "/img/UI/gm0", "/img/UI/gm1", "/img/UI/gm2", "/img/UI/gm3", "/img/UI/gm6"
                },
                new String[0],
                {"/img/UI/shkeymenu", "/img/UI/hp", "/img/UI/sp", "/img/UI/h", "/img/UI/gd0", "/img/UI/gd1",
                        "/img/UI/pause", "/img/UI/systemicon", "/img/UI/headyun0", "/img/UI/headyun1",
                        "/img/UI/head", "/img/UI/grade", "/img/UI/story_s", "/img/UI/font1205", "/img/UI/story_g",
                        "/img/UI/boom", "/img/UI/BOSShp", "/img/UI/BOSShp2"
                },
                {
                        "/other/6", "/other/"
                },
                new String[0],
                {"/img/UI/sj0", "/img/UI/sj1", "/img/UI/sj2", "/img/UI/sj3"},
                {"/QTE/0", "/QTE/1", "/QTE/2", "/QTE/3", "/QTE/4", "/QTE/5", "/QTE/6", "/QTE/7"},
                {
                        "/img/bg/1"
                },
                {
                        "/img/UI/books"
                },
                {"f0", "f1", "f2", "f3", "f4", "f5", "f6", "f7"},
                {"/text/1", "/text/2", "/text/3", "/text/4", "/text/5", "/text/6", "/text/7", "/text/8", "/text/9",
                        "/text/10", "/text/11", "/text/12", "/text/13", "/text/14", "/text/15", "/text/16", "/text/17",
                        "/text/18", "/text/19", "/text/20", "/text/21", "/text/22"}};
        bytePalette = new byte[]{4, 3, 6};
        colorPalette = new int[]{16777215, 16777215, 16777215};
        byte[] unusedBytes = {115, 117, 112, 112, 111, 114, 116, 115, 46, 114, 101, 99, 111, 114, 100, 105, 110, 103};
        (new byte[1])[0] = 111;
        emptyText = "";
        keyCodes = new byte[]{80, 81, 82, 83, 86, 84, 85, 87, 88, 92, 93, 94};
    }

    public byte[][][] mainMenu = {{{0, 24}, {1, 9}, {2, 12}, {3, 15}, {5, 21}}, {{6, -1}, {-1, -1, -1}}};

    public byte[][][] loadOrNewMenu = {{{14, 26, 0, 36, 1}, {13, 33, 0, 41, 1}}, {{6, -1}, {7, 3, 0}}};

    public byte[][][] newGameMenu = {{{13, 33, 0, 41, 1}}, {{6, -1}, {7, 3, 0}}};

    public byte[][][] noRecordPrompt =
            {{{50}}, {{6, 24}, {-1, -1, 1}}};

    public byte[][][] overwritePrompt = {{{47, 48, 74}}, {{6, 35}, {49, 24, 0}}};

    public byte[][][] settingsMenu = {{{8, 18}, {10, 18}, {-104, 18}}, {{6, -1}, {7, 3, 1, 10}}};

    public byte[][][] settingsMenuInGame = {{{8, 18}, {10, 18}, {-104, 18}}, {{6, -1}, {7, 63, 1, 92}}};

    public byte[][][] helpMenu = {{{38, 0}, {39, 1}, {40, 2}}, {{-1, -1}, {7, 14, 2}}};

    public byte[][][] helpMenuInGame = {{{38, 0}, {39, 1}, {40, 2}}, {{-1, -1}, {7, 87, 2}}};

    public byte[][][] aboutMenu = {{{41, 0}, {42, 1}, {43, 2}}, {{-1, -1}, {7, 17, 3}}};

    public byte[][][] aboutMenuInGame = {{{41, 0}, {42, 1}, {43, 2}}, {{-1, -1}, {7, 90, 3}}};

    public byte[][][] gameOverPrompt = {{}, {{6, 3}, {-1, -1, -1}}};

    public byte[][][] stageClearPrompt = {{{44, 45}}, {{6, 39}, {7, 3, 4}}};

    public byte[][][] faceFramesB = {{{44, 45}}, {{6, 39}, {7, 63, 4}}};

    public byte[][][] exitPrompt = {{{29}}, {{6, 40}, {7, 3, 4}}};

    public byte[][][] modeMenu = {{{35, 116, 1, 0}, {36, 48, 1, 2}, {37, 42, 1, 3}},
            {{6, -1}, {7, 24, 0}}};

    public byte[][][] tailFrames = {{{-96, 116, 0, 1}}, {{6, -1}, {7, 24, 0}}};

    public byte[][][] shadowFrames = {{{36, 5}}, {{32, -48}, {7, 30, 1}}};

    /**
     * Indexed by level 0 to 16. Each value is how many stageMenu rows stageMenuFor keeps; the
     * largest value, 8, equals the number of rows in stageMenu[0]. For example, level 4 gives 3
     * rows.
     */
    public byte[] stagesByLevel =
            {0, 1, 2, 2, 3, 3, 3, 3, 4, 4, 5, 6, 6, 6, 7, 8, 8};

    /**
     * These seven values match the second byte of stageMenu rows 1 to 7.
     */
    public byte[] levelBreaks = {2, 5, 8, 10, 11, 14, 15};

    /**
     * Eight rows in part 0 and a shared part 1. stageMenuFor exposes only a prefix of part 0.
     */
    public byte[][][] stageMenu =
            {{{-124, 1},
                    {-123, 2},
                    {-122, 5},
                    {-121, 8},
                    {-120, 10},
                    {-119, 11},
                    {-118, 14},
                    {-117, 15}},
                    {{6, 116}, {7, 30, 1}}};

    public byte[][][] alchemyMenu =
            {{{37, -1}}, {{51, 51, -1}, {7, 44, 2}}};

    {
        byte[][][] unusedFrames = {{{51}}, {{-1, -1}, {7, 42, -1}}};
    }

    public byte[][][] alchemyIntroPrompt =
            {{{51}}, {{52, 113}, {7, 42, -1}}};

    public byte[][][] alchemyLevelMenu =
            {{{75, 54}, {76, 54}}, {{6, -1, -1}, {7, 51, -1}}};

    public byte[][][] gameMenu =
            {{{18}, {19}, {20}, {21}, {24}},
                    {{6, -1}, {7, 127, 0}}};

    public byte[][][] pauseMenu =
            {{{53, 127}, {56, 91}, {57, 85}, {58, 88}, {68, 99}, {60, 79}},
                    {{6, -1}, {7, 127, -1}}};

    public byte[][][] purchaseMenu =
            {{{63, 0}, {64, 1}, {65, 2}, {66, 3}, {67, 4}},
                    {{6, 103}, {7, 127, 0}}};

    public byte[][][] purchasePrompt =
            {{{-1}},
                    {{68, 106}, {7, 99, -1}}};

    public byte[][][] mountFramesB =
            {{{-1, -1}},
                    {{6, 99}, {-1, -1, -1}}};

    public byte[][][] endGamePrompt =
            {{{25}},
                    {{6, 94}, {7, 58, 2}}};

    public byte[][][] companionFramesB =
            {{{33}},
                    {{6, 98}, {7, 58, 1}}};

    public byte[][][] freeModeNotice =
            {{{-80}},
                    {{6, 30, -1}, {7, 24, 0}}};

    public byte[][][] leaveModePrompt =
            {{{61, 62}},
                    {{6, -1}, {7, 63, 5}}};

    public byte[][][] guardFramesB =
            {{{125}}, {{6, 40}, {-1, -1, -1}}};

    public byte[][][] effectFrames =
            {{{6, 7}},
                    {{68, 7}},
                    {{6, 7}},
                    {{6, -1}},
                    {{69, 7}},
                    {{6, 7}},
                    {{6, 7}},
                    {{6, 7}},
                    {{6, 7}}};

    /**
     * setItemActions replaces part 0 whenever it is called. Because this is an instance field,
     * each GameData object keeps its own copy.
     */
    public byte[][][] itemActions = {{{70}, {73}, {49}}, {{6}, {7}}};

    public byte[][][] effectFramesB = {{{6, 7}}, {{6, 7}}, {{6, 7}}, {{6, -1}}, {{6, 7}}, {{6, -1}}, {{6, -1}},
            {{6, -1}}, {{6, -1}}, {{6, 7}}};

    public byte[][][] effectFramesC =
            {{},
                    {{-1},
                            {7}}};

    public static String[][] localeTable;

    public static String currentLocale;

    /**
     * The whole body runs only while mapIndex is null, so later calls return without reading
     * anything.
     */
    public static void loadTables() {
        if (mapIndex == null) {
            mapIndex = SpriteLoader.readIntTable(pathTable[0][22]);
            fileNames = SpriteLoader.readStringTable(pathTable[0][21]);
            effectNames = SpriteLoader.readStringTable(pathTable[0][23]);
            mapTextIds = SpriteLoader.readIntTable(pathTable[0][24]);
            SpriteLoader.readIntTable(pathTable[0][26]);
            aiActions = SpriteLoader.readIntTable(pathTable[0][28]);
            aiKinds = SpriteLoader.readIntTable(pathTable[0][29]);
            levelFormulas = SpriteLoader.readStringTable(pathTable[0][19]);
            effectDefs = SpriteLoader.parseIntTable(pathTable[0][44]);
            summonDefs = SpriteLoader.parseStringTable(pathTable[0][45]);
            shopItemIds = SpriteLoader.readIntTable(pathTable[0][47]);
            statusIcons = SpriteLoader.readIntTable(pathTable[0][36]);
            // The item table may already have been filled through GameCanvas; it is read from
            // pathTable[0][11] only when it is missing.
            if (GameCanvas.itemTable == null) {
                GameCanvas.itemTable = SpriteLoader.readStringTable(pathTable[0][11]);
            }
            // One stack limit per item row, parsed from column GameConfig.itemStackColumn. The
            // byte cast wraps values above 127; for example, 200 becomes -56.
            IntPair.maxCount = new byte[GameCanvas.itemTable.length];
            for (int i = 0; i < IntPair.maxCount.length; i++) {
                IntPair.maxCount[i] = (byte) NumberParser.parse(GameCanvas.itemTable[i][GameConfig.itemStackColumn]);
            }
            hitGroups = SpriteLoader.readIntTable(pathTable[0][5]);
            hitEffects = SpriteLoader.readStringTable(pathTable[0][12]);
            dropTables = SpriteLoader.readIntTable(pathTable[0][2]);
            // One array per entry of pathTable[1], which has four entries. Only the first row of
            // each file's table is kept.
            comboTables = new int[pathTable[1].length][];
            for (int i = 0; i < comboTables.length; i++) {
                comboTables[i] = SpriteLoader.readIntTable(pathTable[1][i])[0];
            }
            recipes = SpriteLoader.readStringTable(pathTable[0][30]);
        }
    }

    public static void loadMapData() {
        // Needs fileNames and mapIndex from loadTables. Column 1 of the current stage's mapIndex
        // row selects the name, so the path is "/data/pass/" plus that name plus ".pass".
        mapCodes = SpriteLoader.parseIntTable(pathPrefixes[1] + fileNames[passNameSet][mapIndex[Game.canvas.currentStage][1]] + fileSuffixes[5]);
        // Derived from mapCodes, so it must come after the line above.
        mapEvents = splitMapEvents(mapCodes);
        npcTypes = SpriteLoader.parseStringTable(pathPrefixes[4] + fileNames[npcNameSet][mapIndex[Game.canvas.currentStage][1]] + fileSuffixes[6]);
        // Placements and triggers use the same placementNameSet file name and differ only by
        // suffix (index 16 and index 23).
        npcPlacements = SpriteLoader
                .parseIntTable(pathPrefixes[4] + fileNames[placementNameSet][mapIndex[Game.canvas.currentStage][1]] + fileSuffixes[16]);
        npcTriggers = SpriteLoader
                .parseIntTable(pathPrefixes[4] + fileNames[placementNameSet][mapIndex[Game.canvas.currentStage][1]] + fileSuffixes[23]);
        bookIds = SpriteLoader.readIntTable(pathTable[0][43]);
    }

    // Values after the first eight columns are packed; each is split into three parts.
    private static int[][][] splitMapEvents(int[][] events) {
        int[][][] result = new int[events.length][][];
        for (int i = 0; i < result.length; i++) {
            // Rows with eight or fewer columns get no array, so result[i] stays null for them.
            if (events[i].length > 8) {
                result[i] = new int[events[i].length - 8][3];
                for (int j = 0; j < result[i].length; j++) {
                    // Each packed value splits into the part above the hundreds, two middle digits
                    // and the units digit. For example, 12345 gives 12, 34 and 5. Because Java
                    // division truncates, a negative value gives negative parts.
                    result[i][j][0] = events[i][8 + j] / 1000;
                    result[i][j][1] = events[i][8 + j] / 10 % 100;
                    result[i][j][2] = events[i][8 + j] % 10;
                }
            }
        }
        return result;
    }

    /**
     * Passes each formula string of the row to LocalizedText.assignValue in stored order. It needs
     * levelFormulas from loadTables, and the row must exist.
     */
    public static void applyLevelStats(Character character, int row) {
        for (int j = 0; j < levelFormulas[row].length; j++) {
            LocalizedText.assignValue(character, levelFormulas[row][j]);
        }
    }

    /**
     * Builds a new outer array and a new part-0 array, but the row arrays and part 1 are shared
     * with stageMenu, so writing into the result changes stageMenu. A level outside 0 to 16
     * throws.
     */
    public final byte[][][] stageMenuFor(int level) {
        byte[][][] layers;
        (layers = new byte[2][][])[0] = new byte[stagesByLevel[level]][];
        for (int j = 0; j < layers[0].length; j++) {
            layers[0][j] = stageMenu[0][j];
        }
        layers[1] = stageMenu[1];
        return layers;
    }

    public static byte timeSlotA = 30;

    public static byte timeSlotB = 20;

    public static byte timeSlotC = 0;

    public static byte timeSlotD = 20;

    public static byte timeSlotE = 20;

    public static byte timeSlotF = 36;

    public static byte timeSlotG = 19;

    public static byte timeSlotH = 59;

    public static int maxEnergy = 240;

    public static int[][] wayPoints;

    public static int[][] timePoints;

    public final void setItemActions(int usable, int discardable, int activatable) {
        byte[][] rows;
        int rowIndex;
        // When discardable is 1, the layout gets three one-byte rows: 73 goes in row 1, and 49 is
        // written to the last row below. Without it, there are two rows.
        if (discardable == 1) {
            itemActions[0] = new byte[3][1];
            itemActions[0][1][0] = 73;
            rows = itemActions[0];
            rowIndex = 2;
        } else {
            itemActions[0] = new byte[2][1];
            rows = itemActions[0];
            rowIndex = 1;
        }
        rows[rowIndex][0] = 49;
        byte[] target;
        int targetIndex;
        byte value;
        // usable takes priority over activatable, and only the value 1 counts as set. For example,
        // (1, 1, 1) gives rows 70, 73, 49, and (0, 0, 1) gives 72 and then 49.
        if (usable == 1) {
            target = itemActions[0][0];
            targetIndex = 0;
            value = 70;
        } else if (activatable == 1) {
            target = itemActions[0][0];
            targetIndex = 0;
            value = 72;
        } else {
            // With neither flag set, the array built above is replaced, so the 49 just written is
            // lost. The new array is 73, 49 when discardable is 1, or just 49 when it is not.
            byte[][] rowsAlt;
            int altIndex;
            if (discardable == 1) {
                itemActions[0] = new byte[2][1];
                itemActions[0][0][0] = 73;
                rowsAlt = itemActions[0];
                altIndex = 1;
            } else {
                itemActions[0] = new byte[1][1];
                rowsAlt = itemActions[0];
                altIndex = 0;
            }
            target = rowsAlt[altIndex];
            targetIndex = 0;
            value = 49;
        }
        target[targetIndex] = value;
    }

    /**
     * Clearing currentLocale also makes the next setLocale call load its table even if the path
     * has not changed.
     */
    public static void clearLocaleTable() {
        currentLocale = null;
        localeTable = null;
    }

    public static byte localeRowCount() {
        // The byte cast wraps a table of more than 127 rows to a negative count.
        return (byte) localeTable.length;
    }

    public static void setLocale(String locale) {
        // A repeated path returns early and keeps the cached table, so reloading the same path
        // needs clearLocaleTable first.
        if (currentLocale != null && currentLocale.equals(locale)) {
            return;
        }
        currentLocale = locale;
        localeTable = SpriteLoader.readStringTable(locale);
    }

    public static void setLocaleTable(String[][] table) {
        // Keeps only column 1 of each source row, so each row needs at least two columns.
        // currentLocale is not changed, so a later setLocale with that same path keeps this table
        // and does not reload it.
        localeTable = new String[table.length][1];
        for (int i = table.length - 1; i >= 0; i--) {
            localeTable[i][0] = table[i][1];
        }
    }

    public static String[] localeRow(int row, int column) {
        // Passes the row's whole string array and the column to TextWrapper.wrap, then returns
        // only the first array of its result.
        return TextWrapper.wrap(localeTable[row], column)[0];
    }

    public static void loadWayAndTime() {
        // Each table is read once and checked on its own, so one can be loaded even if the other
        // is already present.
        if (wayPoints == null) {
            wayPoints = SpriteLoader.parseIntTable("/way");
        }
        if (timePoints == null) {
            timePoints = SpriteLoader.parseIntTable("/time");
        }
    }
}
