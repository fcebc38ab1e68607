/*
 * Lets script text read and write game variables by name. A name's position in variableNames is
 * its id; getValue reads by id and setValue writes by name. applyAssignment splits
 * "name=expression", evaluates the right side through LocalizedText and hands the number to
 * setValue, while evaluateCondition runs a whole expression through the same evaluator. Most ids
 * map straight to fields of Game.screen or GameCanvas.playerData. The rest are counted from the
 * player's attribute inventory and cannot be assigned.
 */
package unnamed;

import java.util.Random;

public final class VariableStore {

    /**
     * Order defines the ids shared by getValue and setValue, so inserting or removing a name
     * shifts every id after it. PowerDown, Fsp and Ucount each appear twice (15 and 36, 37 and 66,
     * 46 and 56).
     */
    public static String variableNames[] = {"Collide", "MCone", "Map", "Mcount", "MapFly", "Random", "Talk", "Storeswitch", "Pass", "SColthNum", "UI", "State", "Shkey", "PowerUP", "Power", "PowerDown", "PerPowerAdd", "PowerTrough", "RockUP", "RockCurrentL", "RockCurrentR", "RockDirect", "PerRockAdd", "RockTrough", "TimerUP", "TimerCurrent", "Timerswitch", "PassCard", "Tbnum",
        "Tbnumb", "Hbnum", "PeachNum", "BananNum", "LonganNum", "RedPeachNum", "BigBananNum", "PowerDown", "Fsp", "Sound", "Timershow", "Playkey", "Gtime", "DXyh", "TMonster", "MapRe", "Xyhcount", "Ucount", "Time", "RockMaxUP", "RockLine", "RockMin", "Temp", "UIUp", "Hpui", "Efly", "Hurtnum", "Ucount", "Scount", "RockSpeed", "TempT", "p_power", "SeaSoulNum", "Mprawnnum", "Mcrabnum", "Mturtlenum", "Book", "Fsp", "Ftp", "QTEkey", "msshow", "Atkmode", "Atkend", "Ppower", "Expert", "Tnum", "Trainee", "Enum", "BSnum", "Shnum", "Psnum", "Shitem", "Deathnum", "Qynum", "Zlnum", "itemend"};
    /**
     * Scratch values behind Temp, TempT and QTEkey (ids 51, 59 and 68), tied to no game field;
     * being private, only getValue and setValue touch them.
     */
    private static int spareA;
    private static int spareB;
    private static int spareC;

    // Parses "name=expression" and stores the evaluated value under the name.
    public static void applyAssignment(String assignment) {
        // Splits at the first '=', so "a=b=c" gives name a and expression b=c. Text with no '='
        // makes substring throw here, before the try, so that exception reaches the caller.
        int eq = assignment.indexOf("=");
        String varName = assignment.substring(0, eq);
        String expression = assignment.substring(eq + 1, assignment.length());
        // If evaluation or parsing throws, the trace is printed and no variable is written.
        try {
            String evaluated = LocalizedText.formatString(expression, 0, null);
            int result = LocalizedText.parseValue(evaluated);
            setValue(varName, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean evaluateCondition(String expression) {
        // Expands the expression with formatString as applyAssignment does, then lets
        // LocalizedText judge the result.
        String evaluated = LocalizedText.formatString(expression, 0, null);
        return LocalizedText.evaluateCondition(evaluated);
    }

    /**
     * Returns the current value for an id. Ids without a case, including 10 to 12 (UI, State,
     * Shkey), read as 0 even after being set, and boolean fields come back as 1 or 0.
     */
    public static int getValue(int varIndex) {
        switch (varIndex) {
            case 0:
                return Game.screen.collide;
            case 1:
                return Game.screen.mCone;
            case 2:
                return Game.screen.map;
            case 3:
                // Mcount totals the counts in tag-0 slots of the player's attribute inventory, so
                // it moves as those items are gained or used.
                return GameCanvas.playerData.attributes.sumByTag(0);
            case 4:
                return Game.screen.mapFly;
            case 5:
                // A new Random is built on every read, so each read of Random gives a fresh value.
                return Math.abs(new Random().nextInt());
            case 6:
                return Game.screen.talk;
            case 7:
                return Game.screen.storeSwitch;
            case 8:
                return GameCanvas.playerData.pass;
            // Counts are summed by kind from the attribute inventory and capped at 9, so holding
            // 14 of kind 63 reads as 9.
            case 9: {
                int pass = GameCanvas.playerData.attributes.sumByKind(63);
                if (pass > 9) {
                    pass = 9;
                }
                return pass;
            }
            case 13:
                return Game.screen.powerUp;
            case 14:
                return Game.screen.power;
            case 15:
                return Game.screen.powerDown;
            case 16:
                return Game.screen.perPowerAdd;
            case 17:
                return Game.screen.powerTrough;
            case 18:
                return Game.screen.powerUp;
            case 19:
                return Game.screen.rockCurrentL;
            case 20:
                return Game.screen.rockCurrentR;
            case 21:
                return Game.screen.rockDirect;
            case 22:
                return Game.screen.perPowerAdd;
            case 23:
                return Game.screen.rockTrough;
            case 24:
                return Game.screen.timerUp;
            case 25:
                return Game.screen.timerCurrent;
            case 26:
                return Game.screen.timerSwitch;
            case 27:
                return Game.screen.passCard;
            case 28:
                return Game.screen.tbNum;
            case 29:
                return Game.screen.tbNumB;
            case 30:
                return Game.screen.hbNum;
            case 31:
                return GameCanvas.playerData.attributes.sumByKind(67);
            case 32:
                return GameCanvas.playerData.attributes.sumByKind(68);
            case 33:
                return GameCanvas.playerData.attributes.sumByKind(64);
            case 34:
                return GameCanvas.playerData.attributes.sumByKind(65);
            case 35:
                return GameCanvas.playerData.attributes.sumByKind(66);
            case 36:
                return Game.screen.powerDown;
            case 37:
                return GameCanvas.playerData.fsp;
            case 38:
                return Game.screen.sound;
            case 39:
                return Game.screen.timerShow;
            case 40:
            if (Game.screen.playKey) {
                return 1;
            }
            return 0;
            case 41:
                return Game.screen.gTime;
            case 42:
                return 0;
            case 43:
                return Game.screen.tMonster;
            case 44:
                return Game.screen.mapRe;
            case 45: {
                int shield = GameCanvas.playerData.attributes.sumByKind(71);
                if (shield > 9) {
                    shield = 9;
                }
                return shield;
            }
            case 46:
                return GameCanvas.playerData.attributes.sumByTag(3);
            case 47:
                return Game.screen.time;
            case 48:
                return Game.screen.rockMaxUp;
            case 49:
                return Game.screen.rockLine;
            case 50:
                return Game.screen.rockMin;
            case 51:
                return spareA;
            case 52:
            if (Game.screen.uiUp) {
                return 1;
            }
            return 0;
            case 53:
                return Game.screen.hpUi;
            case 54:
                return Game.screen.eFly;
            case 55:
                return Game.screen.hurtNum;
            case 56:
                return GameCanvas.playerData.attributes.sumByTag(3);
            case 57:
                return GameCanvas.playerData.attributes.sumByTag(1);
            case 58:
                return Game.screen.rockSpeed;
            case 59:
                return spareB;
            case 60:
            if (Game.screen.pPowerEnabled) {
                return 1;
            }
            return 0;
            case 61: {
                // SeaSoulNum caps at 10 instead of 9.
                int count = GameCanvas.playerData.attributes.sumByKind(62);
                if (count > 10) {
                    count = 10;
                }
                return count;
            }
            case 62:
                return Game.screen.mPrawnNum;
            case 63:
                return Game.screen.mCrabNum;
            case 64:
                return Game.screen.mTurtleNum;
            case 65:
                return GameCanvas.playerData.book;
            case 66:
                return GameCanvas.playerData.fsp;
            case 67:
                return GameCanvas.playerData.ftp;
            case 68:
                return spareC;
            case 69:
                return Game.canvas.msShow;
            case 70:
                // Atkmode is read from the persisted settings slot rather than from screen state.
                return Game.settings.getSlotValue(SlotManager.SLOT_ATTACK_MODE);
            case 71:
                return Game.screen.comboDone;
            case 72:
                return Game.screen.pPowerAmount;
            case 73:
                return Game.screen.expert;
            case 74:
                return Game.screen.tNum;
            case 75:
                return Game.screen.trainee;
            case 76:
                return Game.screen.eNum;
            case 77: {
                int level = GameCanvas.playerData.attributes.sumByKind(33);
                if (level > 9) {
                    level = 9;
                }
                return level;
            }
            case 78:
                return Game.screen.shNum;
            case 79: {
                int armor = GameCanvas.playerData.attributes.sumByKind(57);
                if (armor > 9) {
                    armor = 9;
                }
                return armor;
            }
            case 80:
                return Game.screen.shItem;
            case 81:
                return Game.screen.deathNum;
            case 82: {
                // Qynum and Zlnum count kinds 1 and 2 under the same cap of 9.
                int value = GameCanvas.playerData.attributes.sumByKind(1);
                if (value > 9) {
                    value = 9;
                }
                return value;
            }
            case 83: {
                int value = GameCanvas.playerData.attributes.sumByKind(2);
                if (value > 9) {
                    value = 9;
                }
                return value;
            }
            case 84:
                return Game.screen.itemEnd;
            default:
                return 0;
        }
    }

    /**
     * Finds the id for a name and writes value into the matching field. An unknown name leaves the
     * id at -1, which no case matches, so nothing changes. Ids with no case or an empty case, such
     * as Random and every inventory-derived count, ignore assignment.
     */
    private static void setValue(String name, int value) {
        int index = -1;
        // Scans backwards, so a name listed twice resolves to its lowest index.
        for (int i = variableNames.length - 1; i >= 0; i--) {
            if (name.equals(variableNames[i])) {
                index = i;
            }
        }
        // Byte fields keep only the low 8 bits, so assigning 300 to Map stores 44 and assigning
        // 200 stores -56.
        switch (index) {
            case 0:
                Game.screen.collide = (byte) value;
                break;
            case 1:
                Game.screen.mCone = (byte) value;
                break;
            case 2:
                Game.screen.map = (byte) value;
                break;
            // Mcount, SColthNum and the other inventory counts accept an assignment but keep their
            // value, which comes only from the inventory.
            case 3:
                break;
            case 4:
                Game.screen.mapFly = (byte) value;
                break;
            case 6:
                Game.screen.talk = (byte) value;
                break;
            case 7:
                Game.screen.storeSwitch = (byte) value;
                break;
            case 8:
                GameCanvas.playerData.pass = (byte) value;
                break;
            case 9:
                break;
            case 10:
            // UI, State, Shkey, UIUp and p_power become true for any nonzero value.
            Game.screen.ui = (value != 0);
            break;
            case 11:
            Game.screen.state = (value != 0);
            break;
            case 12:
            Game.screen.shKey = (value != 0);
            break;
            case 13:
                // Int fields such as these take the value whole, with no narrowing.
                Game.screen.powerUp = value;
                break;
            case 14:
                Game.screen.power = value;
                break;
            case 15:
                Game.screen.powerDown = value;
                break;
            case 16:
                Game.screen.perPowerAdd = value;
                break;
            case 17:
                Game.screen.powerTrough = value;
                break;
            case 18:
                Game.screen.powerUp = value;
                break;
            case 19:
                Game.screen.rockCurrentL = value;
                break;
            case 20:
                Game.screen.rockCurrentR = value;
                break;
            case 21:
                Game.screen.rockDirect = value;
                break;
            case 22:
                Game.screen.perPowerAdd = value;
                break;
            case 23:
                Game.screen.rockTrough = value;
                break;
            case 24:
                Game.screen.timerUp = value;
                break;
            case 25:
                Game.screen.timerCurrent = value;
                break;
            case 26:
                Game.screen.timerSwitch = value;
                break;
            case 27:
                Game.screen.passCard = value;
                break;
            case 28:
                Game.screen.tbNum = (byte) value;
                break;
            case 29:
                Game.screen.tbNumB = (byte) value;
                break;
            case 30:
                Game.screen.hbNum = (byte) value;
                break;
            case 31:
                break;
            case 32:
                break;
            case 33:
                break;
            case 34:
                break;
            case 35:
                break;
            case 36:
                Game.screen.powerDown = value;
                break;
            case 37:
                GameCanvas.playerData.fsp = (byte) value;
                break;
            case 38:
                Game.screen.sound = (byte) value;
                break;
            case 39:
                Game.screen.timerShow = value;
                break;
            case 40:
            // Playkey becomes true only for exactly 1, so assigning 2 clears it.
            Game.screen.playKey = (value == 1);
            break;
            case 41:
                Game.screen.gTime = value;
                break;
            case 42:
                break;
            case 43:
                Game.screen.tMonster = (byte) value;
                break;
            case 44:
                Game.screen.mapRe = value;
                break;
            case 45:
                break;
            case 46:
                break;
            case 47:
                Game.screen.time = value;
                break;
            case 48:
                Game.screen.rockMaxUp = value;
                break;
            case 49:
                break;
            case 50:
                Game.screen.rockMin = value;
                break;
            case 51:
                spareA = value;
                break;
            case 52:
                Game.screen.uiUp = (value != 0);
                break;
            case 53:
                Game.screen.hpUi = value;
                // Hpui also recomputes the derived hpUiValue, so the two stay in step.
                Game.screen.hpUiValue = Game.screen.toHpUiValue(Game.screen.hpUi);
                break;
            case 54:
                Game.screen.eFly = value;
                break;
            case 55:
                Game.screen.hurtNum = value;
                break;
            case 56:
                break;
            case 57:
                break;
            case 58:
                Game.screen.rockSpeed = value;
                break;
            case 59:
                spareB = value;
                break;
            case 60:
            Game.screen.pPowerEnabled = (value != 0);
            break;
            case 61:
                break;
            case 62:
                Game.screen.mPrawnNum = (byte) value;
                break;
            case 63:
                Game.screen.mCrabNum = (byte) value;
                break;
            case 64:
                Game.screen.mTurtleNum = (byte) value;
                break;
            case 65:
                GameCanvas.playerData.book = (byte) value;
                break;
            case 66:
                GameCanvas.playerData.fsp = (byte) value;
                break;
            case 67:
                GameCanvas.playerData.ftp = (byte) value;
                break;
            case 68:
                spareC = value;
                break;
            case 69:
                Game.canvas.msShow = value;
                break;
            case 70:
                // Atkmode goes through the settings store, whose setSlot saves every slot on each
                // call.
                Game.settings.setSlot(SlotManager.SLOT_ATTACK_MODE, (byte) value);
                break;
            case 71:
                break;
            case 72:
                break;
            case 73:
                Game.screen.expert = (byte) value;
                break;
            case 74:
                break;
            case 75:
                Game.screen.trainee = (byte) value;
                break;
            case 76:
                break;
            case 80:
                Game.screen.shItem = value;
                break;
            case 81:
                break;
            case 82:
                break;
            case 83:
                break;
            case 84:
                Game.screen.itemEnd = value;
                break;
        }
    }
}
