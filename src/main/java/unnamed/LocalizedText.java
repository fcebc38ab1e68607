/*
 * Gives one entry point for reading and writing character attributes and global variables by
 * expression, passing the work on to EffectApplier, StatFields and VariableStore. formatString
 * splits a key into runs of letters and of other characters and replaces each letter run that
 * names a variable or attribute with its current value. It keeps the split in a shared Hashtable.
 * evaluateCondition splits an expression at one comparison operator and parses each side through
 * parseValue.
 */
package unnamed;

import java.util.Hashtable;

public final class LocalizedText {

	public static void setLocalized(Character subject, Character speaker, String expression) {
		EffectApplier.applyEffect(subject, speaker, expression);
	}
	
	public static int lookupInt(Character character, String expression) {
		return StatFields.getIntAttr(character, expression);
	}
	
	public static void assignValue(Character object, String expression) {
		StatFields.applyAssignment(object, expression);
	}
	
	public static boolean hasValue(Character character, String expression) {
		if (character == null) return false;
		return StatFields.getBoolAttr(character, expression);
	}
	
	public static void setFlag(String expression) {
		VariableStore.applyAssignment(expression);
	}
	
	public static boolean isFlagSet(String expression) {
		return VariableStore.evaluateCondition(expression);
	}
	
	/**
	 * Shared by all callers. cacheCount counts insertions, and the whole table is dropped once it
	 * reaches 59.
	 */
	public static Hashtable cache = new Hashtable(60);
	public static byte cacheCount = 0;

	// Parsed key: runs of letters (kind 1) and of other characters (kind 2)
	private static final class Entry {
		/**
		 * Has fixed 30 slots, so a key may split into at most 30 runs. last indexes the final run
		 * and stays -1 for an empty key.
		 */
		public String[] texts = new String[30];
		public byte[] kinds = new byte[30];
		public byte[] indexes = new byte[30];
		public byte last = -1;
	}
	
	/**
	 * Example with type 2: "hp+2" splits into "hp" and "+2", and if hp names an attribute worth 15
	 * the result is "15+2". On a first call, a letter run matching no name adds nothing, and type
	 * 1 gives 0 for each match. Later calls reuse the stored name indexes and skip the search, but
	 * still read fresh values.
	 */
	public final static String formatString(String key, int type, Character character) {
		Entry entry = null;
		String result = "";
		try { entry = (Entry)cache.get(key); } catch (Exception ignored) {}
		String names[] = null;
		byte index = 0;

		if (entry == null) {
			entry = new Entry();
			char chars[] = key.toCharArray();
			for (int slot = 0; slot < entry.texts.length; slot++) {
				entry.texts[slot] = "";
			}
			int currentKind = 0;

			for (int pos = 0; pos < chars.length; pos++) {
			    // Any character outside A-Z and a-z, digits included, is kind 2, so "x1" splits
			    // into "x" and "1".
			    int kind = chars[pos] >= 'A' && chars[pos] <= 'Z' || chars[pos] >= 'a' && chars[pos] <= 'z' ? 1 : 2;
			    if (currentKind != kind) {
			        currentKind = kind;
					entry.last++;
					entry.kinds[entry.last] = (byte)kind;
				}
				entry.texts[entry.last] = entry.texts[entry.last] + chars[pos];
			}

			switch (type) {
			case 0:
				names = VariableStore.variableNames;
				break;

			case 1:
				names = EffectApplier.effectKeysExpanded;
				break;

			case 2:
				names = StatFields.attributeNames;
				break;
			}

			for (index = 0; index <= entry.last; index++) {
				if (entry.kinds[index] != 1) {
					result = result + entry.texts[index];
				} else {
					for (byte nameIndex = 0; nameIndex < names.length; nameIndex++) {
						if (!entry.texts[index].equals(names[nameIndex])) continue;
						entry.indexes[index] = nameIndex;
						int value = 0;
						switch (type) {
						case 0:
							value = VariableStore.getValue(nameIndex);
							break;

						case 2:
							value = StatFields.getAttrValue(character, nameIndex);
							break;
						}
						result = result + value;
						break;
					}

				}
			}

			try {
				cache.put(key, entry);
				cacheCount++;

				// The entry just added is cleared along with the rest.
				if (cacheCount >= 59) {
					cache.clear();
					cacheCount = 0;
					System.gc();
				}
			} catch (Exception ignored) {}
		} else {
			for (index = 0; index <= entry.last; index++)
				if (entry.kinds[index] != 1) {
					result = result + entry.texts[index];
				} else {
					int value = 0;
					switch (type) {
					case 0:
						value = VariableStore.getValue(entry.indexes[index]);
						break;

					case 2:
						value = StatFields.getAttrValue(character, entry.indexes[index]);
						break;
					}
					result = result + value;
				}

		}
		return result;
	}

	/**
	 * Tries the text as a number first and runs it through StringDecoder only when that fails; an
	 * exception from the second parse goes to the caller.
	 */
	public static int parseValue(String expression) throws Exception {
		try {
			return NumberParser.parse(expression);
		} catch (Exception ex) {
			return NumberParser.parse(StringDecoder.evaluate(expression));
		}
	}

	public static boolean evaluateCondition(String expression) {
		String expr = expression;
		int op = -1;
		int opLength = 0;
		int opIndex;

		// Two-character operators are tested before > and <, so ">=" is not read as ">" with "=3"
		// on the right. Example: "5>=3" gives op 1, left 5 and right 3, so true.
		if ((opIndex = expr.indexOf("==")) != -1) {
			op = 0;	// =
			opLength = 2;	// Länge
		} else if ((opIndex = expr.indexOf(">=")) != -1) {
			op = 1;
			opLength = 2;
		} else if ((opIndex = expr.indexOf("<=")) != -1) {
			op = 2;
			opLength = 2;
		} else if ((opIndex = expr.indexOf("!=")) != -1) {
			op = 3;
			opLength = 2;
		} else if ((opIndex = expr.indexOf(">")) != -1) {
			op = 4;
			opLength = 1;
		} else if ((opIndex = expr.indexOf("<")) != -1) {
			op = 5;
			opLength = 1;
		}
		int left = 0;
		
		// A side that fails to parse is printed and left at 0, and the comparison still runs.
		try {
			left = parseValue(expr.substring(0, opIndex));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		int right = 0;
	
		try {
			right = parseValue(expr.substring(opIndex + opLength, expr.length()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		switch (op) {
			case 0:
			if (left == right) return true;
			break;
			
			case 1:
			if (left >= right) return true;
			break;
			
			case 2:
			if (left <= right) return true;
			break;
			
			case 3:
			if (left != right) return true;
			break;
			
			case 4:
			if (left > right) return true;
			break;
			
			case 5:
			if (left < right) return true;
			break;
		}

		return false;
	}
	
}
