/*
 * Maps attribute names used in script expressions onto fields of a Character, so text can read and
 * write them. The position of a name in attributeNames is the case number used by both
 * getAttrValue and setAttrValue. applyAssignment evaluates the right side of "name=expression"
 * through LocalizedText with the character, then writes the result under the left-side name. Most
 * reads and writes go straight to fields, with a few writes also calling character methods.
 */
package unnamed;

public final class StatFields {

	/**
	 * Index order matters: reordering or inserting a name shifts the meaning of every later case
	 * in both switches. "ATT" appears at 8 and 15, and "Lv" at 13 and 21.
	 */
	public static String[] attributeNames = { "HPL", "Hp", "SP", "ATTL", "STUN", "FR", "AF", "AFS",
			"ATT", "GOD", "PassA", "MaxPsp", "Psp", "Lv", "Exp", "ATT", "LPf", "LSs",
			"LSt", "MaxHp", "Undeath", "Lv", "Show", "Collide", "NPCX", "NPCY", "Money",
			"moveSizeX", "moveSizeY", "AI", "Add", "Actnum", "CR", "GODTIME", "Kdead",
			"IsAtt", "TAtt", "AIestate", "Screen", "runSizeX", "runSizeY", "ATTD",
			"Addon", "Addof", "Mnpc", "Way", "QTEnum", "Aitime", "HpRise", "MaxExp",
			"SPL", "FAT", "FATL", "STO", "Bealive", "Spup", "Nohurt" };

	/**
	 * The expression is passed through LocalizedText.formatString together with the character,
	 * then evaluated as a condition.
	 */
	public static boolean getBoolAttr(Character character, String expression) {
		return LocalizedText.evaluateCondition(LocalizedText.formatString(expression, 2,
				character));
	}

	/**
	 * Returns -1 when formatting or parsing throws, which callers cannot tell apart from a real
	 * result of -1.
	 */
	public static int getIntAttr(Character character, String expression) {
		try {
			return LocalizedText.parseValue(LocalizedText.formatString(expression, 2,
					character));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * The text must contain '='. For "Hp=50", i is 2, so "50" is evaluated and the result is
	 * stored under "Hp". A failed evaluation stores -1.
	 */
	public static void applyAssignment(Character character, String assignment) {
		int i = assignment.indexOf("=");
		int k = getIntAttr(character, assignment.substring(i + 1, assignment.length()));

		setAttrValue(character, assignment.substring(0, i), k);
	}

	/**
	 * Takes a position in attributeNames, not a name. Indices 30, 36, 42 and 43, and any
	 * out-of-range index, return 0. Some index pairs read the same field: 2 and 12 read mp, 8 and
	 * 15 read attack, 13 and 21 read level, and 26 and 53 read gold.
	 */
	public static int getAttrValue(Character character, int index) {
		switch (index) {
		case 0:
			return character.strength;
		case 1:
			return character.hp;
		case 2:
			return character.mp;
		case 3:
			return character.constitution;
		case 4:
			return character.hurtTimer;
		case 5:
			return character.freezeTimer;
		case 6:
			return character.hitChainCount;
		case 7:
			return character.explodeTriggered;
		case 8:
			return character.attack;
		case 9:
			return character.immune;
		case 10:
			return character.aiMode;
		case 11:
			return character.maxMp;
		case 12:
			return character.mp;
		case 13:
			return character.level;
		case 14:
			return character.experience;
		case 15:
			return character.attack;
		case 16:
			return character.chargeSkillLevel;
		case 17:
			return character.comboSkillLevel;
		case 18:
			return character.specialSkillLevel;
		case 19:
			return character.maxHp;
		case 20:
			return character.pendingDeath;
		case 21:
			return character.level;
		case 22:
			return character.active;
		case 23:
			return character.clipToMap;
		case 24:
			return character.pos_x;
		case 25:
			return character.pos_y;
		case 26:
			return character.gold;
		case 27:
			return character.walkSpeedX;
		case 28:
			return character.walkSpeedY;
		case 29:
			return character.ai.kind;
		case 31:
			return character.sprite.actionIndex;
		case 32:
			return character.curseTimer;
		case 33:
			return character.invulnerableTimer;
		case 34:
			return character.knockdown;
		case 35:
			return character.effectPower;
		case 37:
			return character.ai.phase;
		case 38:
			return character.cameraFollow;
		case 39:
			return character.runSpeedX;
		case 40:
			return character.runSpeedY;
		case 41:
			return character.attackPercent;
		case 44:
			return character.dormant;
		case 45:
			return character.direction;
		case 46:
			return character.effectIndex;
		case 47:
			return character.ai.cooldown;
		case 48:
			return character.regenRate;
		case 49:
			return character.nextLevelExp;
		case 50:
			return character.dexterity;
		case 51:
			return character.critRate;
		case 52:
			return character.intelligence;
		case 53:
			return character.gold;
		case 54:
			return character.invincible;
		case 55:
			return character.bonus;
		case 56:
			return character.shielded;
		default:
			return 0;
		}
	}

	/**
	 * Searches from the end, so the duplicate "ATT" resolves to 15 and "Lv" to 21; both cases
	 * write the same field anyway. An unknown name gives -1 and changes nothing. Writes to byte
	 * and short fields keep only the low bits, so 300 stored as a byte becomes 44. The method
	 * returns 0 in every case.
	 */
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
			character.strength = (byte) value;
			break;
		case 1:
			character.hp = value;
			break;
		case 2:
			character.mp = (short) value;
			break;
		case 3:
			character.constitution = (byte) value;
			break;
		case 4:
			character.hurtTimer = (short) value;
			break;
		case 5:
			character.freezeTimer = (short) value;
			break;
		case 6:
			character.hitChainCount = (byte) value;
			break;
		case 7:
			character.explodeTriggered = (byte) value;
			break;
		case 8:
			character.attack = (short) value;
			break;
		case 9:
			character.immune = (byte) value;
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
			character.experience = (short) value;
			// Level-up checks run only when the changed character is the current player.
			if (character == Game.screen.player) {
				character.checkLevelUp();
			}
			break;
		case 15:
			character.attack = (short) value;
			break;
		case 16:
			character.chargeSkillLevel = (byte) value;
			break;
		case 17:
			character.comboSkillLevel = (byte) value;
			break;
		case 18:
			character.specialSkillLevel = (byte) value;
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
			character.clipToMap = (byte) value;
			break;
		case 24:
			character.pos_x = (short) value;
			break;
		case 25:
			character.pos_y = (short) value;
			break;
		case 26:
			character.gold = value;
			// Gold is capped at 9999999; negative values pass through unchanged.
			if (character.gold > 9999999)
				character.gold = 9999999;
			break;
		case 27:
			character.walkSpeedX = value;
			break;
		case 28:
			character.walkSpeedY = value;
			break;
		case 29:
			character.ai.kind = value;
			break;
		case 30:
			// "Add" shows the effect without touching its effectHidden flag.
			character.showEffect(value);
			break;
		case 31:
			character.sprite.actionIndex = value;
			break;
		case 32:
			character.curseTimer = value;
			break;
		case 33:
			character.invulnerableTimer = (short) value;
			break;
		case 34:
			character.knockdown = (byte) value;
			break;
		case 35:
			character.effectPower = (byte) value;
			break;
		case 38:
			character.cameraFollow = (byte) value;
			break;
		case 39:
			character.runSpeedX = value;
			break;
		case 40:
			character.runSpeedY = value;
			break;
		case 41:
			character.attackPercent = (short) value;
			break;
		case 42:
			// value must be a valid index into effectHidden. "Addon" clears the flag and then
			// shows the effect.
			character.effectHidden[value] = 0;
			character.showEffect(value);
			break;
		case 43:
			character.effectHidden[value] = 1;
			break;
		case 44:
			character.dormant = (byte) value;
			break;
		case 45:
			character.direction = (byte) value;
			// Passes the narrowed stored value, so setDirection sees exactly what the field now
			// holds.
			character.setDirection(character.direction);
			break;
		case 47:
			character.ai.cooldown = value;
			break;
		case 48:
			character.regenRate = value;
			break;
		case 49:
			character.nextLevelExp = (short) value;
			break;
		case 50:
			character.dexterity = (byte) value;
			break;
		case 51:
			character.critRate = value;
			break;
		case 52:
			character.intelligence = (byte) value;
			break;
		case 53:
			// "STO" writes the same gold field as "Money", with the same cap.
			character.gold = value;
			if (character.gold > 9999999)
				character.gold = 9999999;
			break;
		case 54:
			character.invincible = (byte) value;
			break;
		case 55:
			character.bonus = (byte) value;
			break;
		case 56:
			character.shielded = (byte) value;
			break;
		// Indices 36, 37 and 46 have no write here, so those names are accepted but ignored, as is
		// -1.
		default:
		}

		return 0;
	}
}
