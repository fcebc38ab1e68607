package unnamed;

import java.util.Random;

public final class VariableStore {

    public static String variableNames[] = {"Collide", "MCone", "Map", "Mcount", "MapFly", "Random", "Talk", "Storeswitch", "Pass", "SColthNum", "UI", "State", "Shkey", "PowerUP", "Power", "PowerDown", "PerPowerAdd", "PowerTrough", "RockUP", "RockCurrentL", "RockCurrentR", "RockDirect", "PerRockAdd", "RockTrough", "TimerUP", "TimerCurrent", "Timerswitch", "PassCard", "Tbnum",
        "Tbnumb", "Hbnum", "PeachNum", "BananNum", "LonganNum", "RedPeachNum", "BigBananNum", "PowerDown", "Fsp", "Sound", "Timershow", "Playkey", "Gtime", "DXyh", "TMonster", "MapRe", "Xyhcount", "Ucount", "Time", "RockMaxUP", "RockLine", "RockMin", "Temp", "UIUp", "Hpui", "Efly", "Hurtnum", "Ucount", "Scount", "RockSpeed", "TempT", "p_power", "SeaSoulNum", "Mprawnnum", "Mcrabnum", "Mturtlenum", "Book", "Fsp", "Ftp", "QTEkey", "msshow", "Atkmode", "Atkend", "Ppower", "Expert", "Tnum", "Trainee", "Enum", "BSnum", "Shnum", "Psnum", "Shitem", "Deathnum", "Qynum", "Zlnum", "itemend"};
    private static int spareA;
    private static int spareB;
    private static int spareC;

    // Parses "name=expression" and stores the evaluated value under the name.
    public static void applyAssignment(String assignment) {
        int eq = assignment.indexOf("=");
        String varName = assignment.substring(0, eq);
        String expression = assignment.substring(eq + 1, assignment.length());
        try {
            String evaluated = LocalizedText.formatString(expression, 0, null);
            int result = LocalizedText.parseValue(evaluated);
            setValue(varName, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean evaluateCondition(String expression) {
        String evaluated = LocalizedText.formatString(expression, 0, null);
        return LocalizedText.evaluateCondition(evaluated);
    }

    public static int getValue(int varIndex) {
        switch (varIndex) {
            case 0:
                return Game.GameState.collide;
            case 1:
                return Game.GameState.mCone;
            case 2:
                return Game.GameState.map;
            case 3:
                return GameCanvas.playerData.attributes.sumByTag(0);
            case 4:
                return Game.GameState.mapFly;
            case 5:
                return Math.abs(new Random().nextInt());
            case 6:
                return Game.GameState.talk;
            case 7:
                return Game.GameState.storeSwitch;
            case 8:
                return GameCanvas.playerData.pass;
            case 9: {
                int pass = GameCanvas.playerData.attributes.sumByKind(63);
                if (pass > 9) {
                    pass = 9;
                }
                return pass;
            }
            case 13:
                return Game.GameState.powerUp;
            case 14:
                return Game.GameState.power;
            case 15:
                return Game.GameState.powerDown;
            case 16:
                return Game.GameState.perPowerAdd;
            case 17:
                return Game.GameState.powerTrough;
            case 18:
                return Game.GameState.powerUp;
            case 19:
                return Game.GameState.rockCurrentL;
            case 20:
                return Game.GameState.rockCurrentR;
            case 21:
                return Game.GameState.rockDirect;
            case 22:
                return Game.GameState.perPowerAdd;
            case 23:
                return Game.GameState.rockTrough;
            case 24:
                return Game.GameState.timerUp;
            case 25:
                return Game.GameState.timerCurrent;
            case 26:
                return Game.GameState.timerSwitch;
            case 27:
                return Game.GameState.passCard;
            case 28:
                return Game.GameState.tbNum;
            case 29:
                return Game.GameState.tbNumB;
            case 30:
                return Game.GameState.hbNum;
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
                return Game.GameState.powerDown;
            case 37:
                return GameCanvas.playerData.fsp;
            case 38:
                return Game.GameState.sound;
            case 39:
                return Game.GameState.timerShow;
            case 40:
            if (Game.GameState.playKey) {
                return 1;
            }
            return 0;
            case 41:
                return Game.GameState.gTime;
            case 42:
                return 0;
            case 43:
                return Game.GameState.tMonster;
            case 44:
                return Game.GameState.mapRe;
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
                return Game.GameState.time;
            case 48:
                return Game.GameState.rockMaxUp;
            case 49:
                return Game.GameState.rockLine;
            case 50:
                return Game.GameState.rockMin;
            case 51:
                return spareA;
            case 52:
            if (Game.GameState.uiUp) {
                return 1;
            }
            return 0;
            case 53:
                return Game.GameState.hpUi;
            case 54:
                return Game.GameState.eFly;
            case 55:
                return Game.GameState.hurtNum;
            case 56:
                return GameCanvas.playerData.attributes.sumByTag(3);
            case 57:
                return GameCanvas.playerData.attributes.sumByTag(1);
            case 58:
                return Game.GameState.rockSpeed;
            case 59:
                return spareB;
            case 60:
            if (Game.GameState.pPowerEnabled) {
                return 1;
            }
            return 0;
            case 61: {
                int count = GameCanvas.playerData.attributes.sumByKind(62);
                if (count > 10) {
                    count = 10;
                }
                return count;
            }
            case 62:
                return Game.GameState.mPrawnNum;
            case 63:
                return Game.GameState.mCrabNum;
            case 64:
                return Game.GameState.mTurtleNum;
            case 65:
                return GameCanvas.playerData.book;
            case 66:
                return GameCanvas.playerData.fsp;
            case 67:
                return GameCanvas.playerData.ftp;
            case 68:
                return spareC;
            case 69:
                return Game.Stats.msShow;
            case 70:
                return Game.Config.getSlotValue(SlotManager.SLOT_FOURTH);
            case 71:
                return Game.GameState.comboDone;
            case 72:
                return Game.GameState.pPowerAmount;
            case 73:
                return Game.GameState.expert;
            case 74:
                return Game.GameState.tNum;
            case 75:
                return Game.GameState.trainee;
            case 76:
                return Game.GameState.eNum;
            case 77: {
                int level = GameCanvas.playerData.attributes.sumByKind(33);
                if (level > 9) {
                    level = 9;
                }
                return level;
            }
            case 78:
                return Game.GameState.shNum;
            case 79: {
                int armor = GameCanvas.playerData.attributes.sumByKind(57);
                if (armor > 9) {
                    armor = 9;
                }
                return armor;
            }
            case 80:
                return Game.GameState.shItem;
            case 81:
                return Game.GameState.deathNum;
            case 82: {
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
                return Game.GameState.itemEnd;
            default:
                return 0;
        }
    }

    private static void setValue(String name, int value) {
        int index = -1;
        // Scans backwards, so a name listed twice resolves to its lowest index.
        for (int i = variableNames.length - 1; i >= 0; i--) {
            if (name.equals(variableNames[i])) {
                index = i;
            }
        }
        switch (index) {
            case 0:
                Game.GameState.collide = (byte) value;
                break;
            case 1:
                Game.GameState.mCone = (byte) value;
                break;
            case 2:
                Game.GameState.map = (byte) value;
                break;
            case 3:
                break;
            case 4:
                Game.GameState.mapFly = (byte) value;
                break;
            case 6:
                Game.GameState.talk = (byte) value;
                break;
            case 7:
                Game.GameState.storeSwitch = (byte) value;
                break;
            case 8:
                GameCanvas.playerData.pass = (byte) value;
                break;
            case 9:
                break;
            case 10:
            Game.GameState.ui = (value != 0);
            break;
            case 11:
            Game.GameState.state = (value != 0);
            break;
            case 12:
            Game.GameState.shKey = (value != 0);
            break;
            case 13:
                Game.GameState.powerUp = value;
                break;
            case 14:
                Game.GameState.power = value;
                break;
            case 15:
                Game.GameState.powerDown = value;
                break;
            case 16:
                Game.GameState.perPowerAdd = value;
                break;
            case 17:
                Game.GameState.powerTrough = value;
                break;
            case 18:
                Game.GameState.powerUp = value;
                break;
            case 19:
                Game.GameState.rockCurrentL = value;
                break;
            case 20:
                Game.GameState.rockCurrentR = value;
                break;
            case 21:
                Game.GameState.rockDirect = value;
                break;
            case 22:
                Game.GameState.perPowerAdd = value;
                break;
            case 23:
                Game.GameState.rockTrough = value;
                break;
            case 24:
                Game.GameState.timerUp = value;
                break;
            case 25:
                Game.GameState.timerCurrent = value;
                break;
            case 26:
                Game.GameState.timerSwitch = value;
                break;
            case 27:
                Game.GameState.passCard = value;
                break;
            case 28:
                Game.GameState.tbNum = (byte) value;
                break;
            case 29:
                Game.GameState.tbNumB = (byte) value;
                break;
            case 30:
                Game.GameState.hbNum = (byte) value;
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
                Game.GameState.powerDown = value;
                break;
            case 37:
                GameCanvas.playerData.fsp = (byte) value;
                break;
            case 38:
                Game.GameState.sound = (byte) value;
                break;
            case 39:
                Game.GameState.timerShow = value;
                break;
            case 40:
            Game.GameState.playKey = (value == 1);
            break;
            case 41:
                Game.GameState.gTime = value;
                break;
            case 42:
                break;
            case 43:
                Game.GameState.tMonster = (byte) value;
                break;
            case 44:
                Game.GameState.mapRe = value;
                break;
            case 45:
                break;
            case 46:
                break;
            case 47:
                Game.GameState.time = value;
                break;
            case 48:
                Game.GameState.rockMaxUp = value;
                break;
            case 49:
                break;
            case 50:
                Game.GameState.rockMin = value;
                break;
            case 51:
                spareA = value;
                break;
            case 52:
                Game.GameState.uiUp = (value != 0);
                break;
            case 53:
                Game.GameState.hpUi = value;
                Game.GameState.hpUiValue = Game.GameState.toHpUiValue(Game.GameState.hpUi);
                break;
            case 54:
                Game.GameState.eFly = value;
                break;
            case 55:
                Game.GameState.hurtNum = value;
                break;
            case 56:
                break;
            case 57:
                break;
            case 58:
                Game.GameState.rockSpeed = value;
                break;
            case 59:
                spareB = value;
                break;
            case 60:
            Game.GameState.pPowerEnabled = (value != 0);
            break;
            case 61:
                break;
            case 62:
                Game.GameState.mPrawnNum = (byte) value;
                break;
            case 63:
                Game.GameState.mCrabNum = (byte) value;
                break;
            case 64:
                Game.GameState.mTurtleNum = (byte) value;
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
                Game.Stats.msShow = value;
                break;
            case 70:
                Game.Config.setSlot(SlotManager.SLOT_FOURTH, (byte) value);
                break;
            case 71:
                break;
            case 72:
                break;
            case 73:
                Game.GameState.expert = (byte) value;
                break;
            case 74:
                break;
            case 75:
                Game.GameState.trainee = (byte) value;
                break;
            case 76:
                break;
            case 80:
                Game.GameState.shItem = value;
                break;
            case 81:
                break;
            case 82:
                break;
            case 83:
                break;
            case 84:
                Game.GameState.itemEnd = value;
                break;
        }
    }
}
