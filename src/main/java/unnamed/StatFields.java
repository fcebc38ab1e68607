package unnamed;

public final class StatFields {

	public static String[] attributeNames = { "HPL", "Hp", "SP", "ATTL", "STUN", "FR", "AF", "AFS",
			"ATT", "GOD", "PassA", "MaxPsp", "Psp", "Lv", "Exp", "ATT", "LPf", "LSs",
			"LSt", "MaxHp", "Undeath", "Lv", "Show", "Collide", "NPCX", "NPCY", "Money",
			"moveSizeX", "moveSizeY", "AI", "Add", "Actnum", "CR", "GODTIME", "Kdead",
			"IsAtt", "TAtt", "AIestate", "Screen", "runSizeX", "runSizeY", "ATTD",
			"Addon", "Addof", "Mnpc", "Way", "QTEnum", "Aitime", "HpRise", "MaxExp",
			"SPL", "FAT", "FATL", "STO", "Bealive", "Spup", "Nohurt" };

	public static boolean getBoolAttr(Character character, String expression) {
		return LocalizedText.evaluateCondition(LocalizedText.formatString(expression, 2,
				character));
	}

	public static int getIntAttr(Character character, String expression) {
		try {
			return LocalizedText.parseValue(LocalizedText.formatString(expression, 2,
					character));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public static void applyAssignment(Character character, String assignment) {
		int i = assignment.indexOf("=");
		int k = getIntAttr(character, assignment.substring(i + 1, assignment.length()));

		setAttrValue(character, assignment.substring(0, i), k);
	}

	public static int getAttrValue(Character character, int index) {
		switch (index) {
		case 0:
			return character.statOne;
		case 1:
			return character.hp;
		case 2:
			return character.mp;
		case 3:
			return character.statThree;
		case 4:
			return character.flinchTimer;
		case 5:
			return character.stunTimer;
		case 6:
			return character.hitCount;
		case 7:
			return character.interrupt;
		case 8:
			return character.zone;
		case 9:
			return character.guard;
		case 10:
			return character.aiMode;
		case 11:
			return character.maxMp;
		case 12:
			return character.mp;
		case 13:
			return character.level;
		case 14:
			return character.carry;
		case 15:
			return character.zone;
		case 16:
			return character.exp;
		case 17:
			return character.agility;
		case 18:
			return character.luck;
		case 19:
			return character.maxHp;
		case 20:
			return character.pendingDeath;
		case 21:
			return character.level;
		case 22:
			return character.active;
		case 23:
			return character.collidable;
		case 24:
			return character.posX;
		case 25:
			return character.posY;
		case 26:
			return character.gold;
		case 27:
			return character.slowSpeedX;
		case 28:
			return character.slowSpeedY;
		case 29:
			return character.brain.kind;
		case 31:
			return character.sprite.actionIndex;
		case 32:
			return character.poisonTimer;
		case 33:
			return character.cooldown;
		case 34:
			return character.rapid;
		case 35:
			return character.poweredUp;
		case 37:
			return character.brain.phase;
		case 38:
			return character.followCamera;
		case 39:
			return character.fastSpeedX;
		case 40:
			return character.fastSpeedY;
		case 41:
			return character.scale;
		case 44:
			return character.berserk;
		case 45:
			return character.direction;
		case 46:
			return character.effectIndex;
		case 47:
			return character.brain.cooldown;
		case 48:
			return character.regenRate;
		case 49:
			return character.cost;
		case 50:
			return character.statTwo;
		case 51:
			return character.seed;
		case 52:
			return character.statFour;
		case 53:
			return character.gold;
		case 54:
			return character.canRevive;
		case 55:
			return character.bonus;
		case 56:
			return character.blocking;
		default:
			return 0;
		}
	}

	private static int setAttrValue(Character character, String name, int value) {
		int i = -1;
		for (int j = attributeNames.length - 1; j >= 0; j--) {
			if (name.equals(attributeNames[j])) {
				i = j;

				break;
			}
		}
		switch (i) {
		case 0:
			character.statOne = (byte) value;
			break;
		case 1:
			character.hp = value;
			break;
		case 2:
			character.mp = (short) value;
			break;
		case 3:
			character.statThree = (byte) value;
			break;
		case 4:
			character.flinchTimer = (short) value;
			break;
		case 5:
			character.stunTimer = (short) value;
			break;
		case 6:
			character.hitCount = (byte) value;
			break;
		case 7:
			character.interrupt = (byte) value;
			break;
		case 8:
			character.zone = (short) value;
			break;
		case 9:
			character.guard = (byte) value;
			break;
		case 10:
			character.aiMode = (short) value;
			break;
		case 11:
			character.maxMp = (short) value;
			break;
		case 12:
			character.mp = (short) value;
			break;
		case 13:
			character.level = (byte) value;
			break;
		case 14:
			character.carry = (short) value;
			if (character == Game.gameState.companion) {
				character.processRewards();
			}
			break;
		case 15:
			character.zone = (short) value;
			break;
		case 16:
			character.exp = (byte) value;
			break;
		case 17:
			character.agility = (byte) value;
			break;
		case 18:
			character.luck = (byte) value;
			break;
		case 19:
			character.maxHp = value;
			break;
		case 20:
			character.pendingDeath = (byte) value;
			break;
		case 21:
			character.level = (byte) value;
			break;
		case 22:
			character.active = (byte) value;
			break;
		case 23:
			character.collidable = (byte) value;
			break;
		case 24:
			character.posX = (short) value;
			break;
		case 25:
			character.posY = (short) value;
			break;
		case 26:
			character.gold = value;
			if (character.gold > 9999999)
				character.gold = 9999999;
			break;
		case 27:
			character.slowSpeedX = value;
			break;
		case 28:
			character.slowSpeedY = value;
			break;
		case 29:
			character.brain.kind = value;
			break;
		case 30:
			character.showSprite(value);
			break;
		case 31:
			character.sprite.actionIndex = value;
			break;
		case 32:
			character.poisonTimer = value;
			break;
		case 33:
			character.cooldown = (short) value;
			break;
		case 34:
			character.rapid = (byte) value;
			break;
		case 35:
			character.poweredUp = (byte) value;
			break;
		case 38:
			character.followCamera = (byte) value;
			break;
		case 39:
			character.fastSpeedX = value;
			break;
		case 40:
			character.fastSpeedY = value;
			break;
		case 41:
			character.scale = (short) value;
			break;
		case 42:
			character.spriteLayer[value] = 0;
			character.showSprite(value);
			break;
		case 43:
			character.spriteLayer[value] = 1;
			break;
		case 44:
			character.berserk = (byte) value;
			break;
		case 45:
			character.direction = (byte) value;
			character.setDirection(character.direction);
			break;
		case 47:
			character.brain.cooldown = value;
			break;
		case 48:
			character.regenRate = value;
			break;
		case 49:
			character.cost = (short) value;
			break;
		case 50:
			character.statTwo = (byte) value;
			break;
		case 51:
			character.seed = value;
			break;
		case 52:
			character.statFour = (byte) value;
			break;
		case 53:
			character.gold = value;
			if (character.gold > 9999999)
				character.gold = 9999999;
			break;
		case 54:
			character.canRevive = (byte) value;
			break;
		case 55:
			character.bonus = (byte) value;
			break;
		case 56:
			character.blocking = (byte) value;
			break;
		default:
		}

		return 0;
	}
}
