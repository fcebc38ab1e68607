/*
 * Holds a character record: stats, skill points, four equipment slots, experience, stones and an
 * inventory, mirrored in a byte array that ends in a 4-byte digest. create builds a fresh record
 * from game resource tables and writes the digest. read checks the digest before it unpacks
 * rawData into the fields. pack writes the fields back and recomputes the digest, so any change to
 * the fields must be followed by pack before rawData is stored. The slot methods keep the four
 * slot fields, the inventory's slotIndex array and the on-screen equipment icons in step.
 */
package unnamed;

public final class SaveData {
	public byte level;

	public byte strength;

	public byte constitution;

	public byte intelligence;

	public byte dexterity;

	public byte chargeSkill;

	public byte comboSkill;

	public byte specialSkill;

	public byte fsp;

	public byte ftp;

	/**
	 * create sets this to the number of rows in the int table used to build the inventory, not to
	 * a byte from the template.
	 */
	public byte header10;

	public byte slot0;

	public byte slot1;

	public byte slot2;

	public byte slot3;

	public byte autoHeal;

	public byte autoMana;

	/**
	 * header17..header21 are the raw little-endian bytes behind experience (17-18) and stones
	 * (19-21); pack rebuilds them from those ints.
	 */
	public byte header17;

	public byte header18;

	public byte header19;

	public byte header20;

	public byte header21;

	public byte book;

	public int experience;

	public int stones;

	public byte pass;

	/**
	 * Its size sets the record length, so it must hold the right entry count before unpack or pack
	 * runs.
	 */
	public Inventory attributes;

	/**
	 * Layout: 24 fixed bytes in field order, then a kind byte and a quantity byte for each
	 * inventory entry, then a 4-byte digest, for a total of 28 + 2 * entries.
	 */
	public byte[] rawData;

	public SaveData() {
	}

	/**
	 * Builds a new record from the template chosen by kind; see create.
	 */
	public SaveData(final int kind) {
		rawData = create(kind);
	}

	public final boolean read() {
		byte[] digest;
		// Recomputes the digest over everything except the last 4 bytes and compares it with the
		// stored trailing bytes; any mismatch rejects the record before any field changes.
		for (int i = (digest = Cipher.transform(rawData, rawData.length - 4)).length - 1; i >= 0; i--) {
			if (digest[i] != rawData[(rawData.length - 4) + i]) {
				return false;
			}
		}
		unpack(rawData);
		// Little-endian signed 16-bit value: header17 = 0x10 and header18 = 0x02 give 0x0210 =
		// 528.
		experience = (short)((((header18 & 255) << 8) + (header17 & 255)));
		// Little-endian 24-bit value: 0x40, 0x42, 0x0F give 0x0F4240 = 1000000, which leaves room
		// for the 9999999 cap in addStones.
		stones = ((header21 & 255) << 16) + ((header20 & 255) << 8) + (header19 & 255);
		(new StringBuffer("stone=")).append(stones).toString();
		return true;
	}

	private void unpack(final byte[] bytes) {
		int i = 0;
		++i;
		level = bytes[0];
		++i;
		strength = bytes[1];
		++i;
		constitution = bytes[2];
		++i;
		intelligence = bytes[3];
		++i;
		dexterity = bytes[4];
		++i;
		chargeSkill = bytes[5];
		++i;
		comboSkill = bytes[6];
		++i;
		specialSkill = bytes[7];
		++i;
		fsp = bytes[8];
		++i;
		ftp = bytes[9];
		++i;
		header10 = bytes[10];
		++i;
		slot0 = bytes[11];
		++i;
		slot1 = bytes[12];
		++i;
		slot2 = bytes[13];
		++i;
		slot3 = bytes[14];
		++i;
		autoHeal = bytes[15];
		++i;
		autoMana = bytes[16];
		++i;
		header17 = bytes[17];
		++i;
		header18 = bytes[18];
		++i;
		header19 = bytes[19];
		++i;
		header20 = bytes[20];
		++i;
		header21 = bytes[21];
		++i;
		book = bytes[22];
		++i;
		pass = bytes[23];
		// Uses the current inventory's size to know how many pairs to read, so attributes must
		// already be set before this runs.
		final byte[][] entries = new byte[attributes.size()][2];
		byte b = 0;
		while (b < entries.length) {
			entries[b][0] = bytes[i++];
			entries[b][1] = bytes[i++];
			b = (byte)(b + 1);
		}
		attributes = new Inventory(entries);
		experience = (short)((((header18 & 255) << 8) + (header17 & 255)));
		stones = ((header21 & 255) << 16) + ((header20 & 255) << 8) + (header19 & 255);
	}

	private byte[] create(final int kind) {
		// The inventory comes from the int table at path index 17, and its size fixes the record
		// length.
		final int[][] ints = SpriteLoader.readIntTable(GameData.pathTable[0][17]);
		attributes = new Inventory(ints);
		// The template path index is chosen by kind: 0 gives 18, 1 gives 27, and any other value
		// gives 51.
		final byte[] src = ResourceLoader.loadByteTable(GameData.pathTable[0][kind == 0 ? 18 : (kind == 1 ? 27 : 51)], true)[0];
		final byte[] out = new byte[28 + (attributes.size() * 2)];
		(new StringBuffer("tem.l=")).append(out.length).toString();
		int pos = 0;
		++pos;
		out[0] = (level = src[0]);
		++pos;
		out[1] = (strength = src[1]);
		++pos;
		out[2] = (constitution = src[2]);
		++pos;
		out[3] = (intelligence = src[3]);
		++pos;
		out[4] = (dexterity = src[4]);
		++pos;
		out[5] = (chargeSkill = src[5]);
		++pos;
		out[6] = (comboSkill = src[6]);
		++pos;
		out[7] = (specialSkill = src[7]);
		++pos;
		out[8] = (fsp = src[8]);
		++pos;
		out[9] = (ftp = src[9]);
		++pos;
		// From this point the template index runs one behind the output index, because byte 10 is
		// derived rather than copied.
		out[10] = (header10 = (byte)ints.length);
		++pos;
		out[11] = (slot0 = src[10]);
		++pos;
		out[12] = (slot1 = src[11]);
		++pos;
		out[13] = (slot2 = src[12]);
		++pos;
		out[14] = (slot3 = src[13]);
		++pos;
		out[15] = (autoHeal = src[14]);
		++pos;
		out[16] = (autoMana = src[15]);
		++pos;
		out[17] = (header17 = src[16]);
		++pos;
		out[18] = (header18 = src[17]);
		++pos;
		out[19] = (header19 = src[18]);
		++pos;
		out[20] = (header20 = src[19]);
		++pos;
		out[21] = (header21 = src[20]);
		++pos;
		out[22] = (book = src[21]);
		++pos;
		// Takes the first value of the "/pass" int table.
		out[23] = (pass = (byte)SpriteLoader.parseIntTable("/pass")[0][0]);
		for (int idx = 0; idx < attributes.size(); idx++) {
			out[pos++] = attributes.getItemKind(idx);
			out[pos++] = attributes.getItemQuantity(idx);
		}
		experience = (short)((((header18 & 255) << 8) + (header17 & 255)));
		stones = ((header21 & 255) << 16) + ((header20 & 255) << 8) + (header19 & 255);
		byte[] digest;
		// Seals the record so that read accepts it later.
		System.arraycopy(digest = Cipher.transform(out, out.length - 4), 0, out, out.length - 4, 4);
		return out;
	}

	public final void pack() {
		// Splits the ints back into bytes, e.g. stones 1000000 gives header19 = 0x40, header20 =
		// 0x42 and header21 = 0x0F.
		header17 = (byte)(experience & 255);
		header18 = (byte)((experience & 65280) >> 8);
		header19 = (byte)(stones & 255);
		header20 = (byte)((stones & 65280) >> 8);
		header21 = (byte)((stones & 16711680) >> 16);
		int i = 0;
		this.rawData[i++] = level;
		this.rawData[i++] = strength;
		this.rawData[i++] = constitution;
		this.rawData[i++] = intelligence;
		this.rawData[i++] = dexterity;
		this.rawData[i++] = chargeSkill;
		this.rawData[i++] = comboSkill;
		this.rawData[i++] = specialSkill;
		this.rawData[i++] = fsp;
		this.rawData[i++] = ftp;
		this.rawData[i++] = header10;
		this.rawData[i++] = slot0;
		this.rawData[i++] = slot1;
		this.rawData[i++] = slot2;
		this.rawData[i++] = slot3;
		this.rawData[i++] = autoHeal;
		this.rawData[i++] = autoMana;
		this.rawData[i++] = header17;
		this.rawData[i++] = header18;
		this.rawData[i++] = header19;
		this.rawData[i++] = header20;
		this.rawData[i++] = header21;
		this.rawData[i++] = book;
		this.rawData[i++] = pass;
		for (int idx = 0; idx < attributes.size(); idx++) {
			this.rawData[i++] = attributes.getItemKind(idx);
			this.rawData[i++] = attributes.getItemQuantity(idx);
		}
		byte[] digest;
		System.arraycopy(digest = Cipher.transform(this.rawData, this.rawData.length - 4), 0, this.rawData, this.rawData.length - 4, 4);
	}

	/**
	 * Returns the item id held in the slot, or -1 for an empty slot or a slot number outside 0..3.
	 */
	public final int getSlot(final int slot) {
		switch (slot) {
		case 0:
			return slot0;
		case 1:
			return slot1;
		case 2:
			return slot2;
		case 3:
			return slot3;
		default:
			return -1;
		}

	}

	public final void clearItem(final byte itemId) {
		byte[] bytes = null;
		// When GameCanvas.checkKey1() is true, nothing is cleared.
		if (GameCanvas.checkKey1()) {
			return;
		}
		int slot = -1;
		// Every slot holding the item is emptied, but if several held it, slot keeps only the last
		// one, and only that slot's slotIndex entries are cleared below.
		if (slot0 == itemId) {
			slot0 = -1;
			slot = 0;
		}
		if (slot1 == itemId) {
			slot1 = -1;
			slot = 1;
		}
		if (slot2 == itemId) {
			slot2 = -1;
			slot = 2;
		}
		if (slot3 == itemId) {
			slot3 = -1;
			slot = 3;
		}
		if (slot == -1) {
			return;
		}
		for (int i1 = 0; i1 < attributes.slotIndex.length; i1++) {
			if (attributes.slotIndex[i1] == slot) {
				attributes.slotIndex[i1] = -1;
			}
		}
	}

	public final void setItem(final int slot, final byte itemId) {
		// When getItemKind returns -2 for this id, the call does nothing.
		if (attributes.getItemKind(itemId) == -2) {
			return;
		}
		// Removes the item from any slot it already occupies, so it ends up in the target slot
		// only.
		if (slot0 == itemId) {
			slot0 = -1;
		}
		if (slot1 == itemId) {
			slot1 = -1;
		}
		if (slot2 == itemId) {
			slot2 = -1;
		}
		if (slot3 == itemId) {
			slot3 = -1;
		}
		switch (slot) {
		case 0:
			slot0 = itemId;
			break;
		case 1:
			slot1 = itemId;
			break;
		case 2:
			slot2 = itemId;
			break;
		case 3:
			slot3 = itemId;
			break;
		}
		refreshItems();
		Game.screen.setEquipSlot(slot, Game.canvas.equipIcons[Integer.parseInt(GameCanvas.itemTable[(attributes.getItemKind(itemId))][GameCanvas.itemIconColumn])]);
		// Runs after refreshItems so that the previous occupant's stale index to this slot is
		// cleared; the next line then restores the index for the new item.
		for (int i1 = 0; i1 < attributes.slotIndex.length; i1++) {
			if (attributes.slotIndex[i1] == slot) {
				attributes.slotIndex[i1] = -1;
			}
		}
		attributes.slotIndex[itemId] = (byte)slot;
	}

	public final void refreshItems() {
		try {
			byte[] bytes;
			// Walks slots 3 down to 0; an exception aborts the remaining slots and is only
			// printed.
			for (int i = (bytes = new byte[] { slot0, slot1, slot2, slot3 }).length - 1; i >= 0; i--) {
				if (bytes[i] != -1) {
					if (Game.canvas.equipIcons == null) {
						Game.canvas.loadEquipIcons(Integer.parseInt(GameCanvas.itemTable[(attributes.getItemKind(bytes[i]))][GameCanvas.itemIconColumn]));
					}
					Game.screen.setEquipSlot(i, Game.canvas.equipIcons[Integer.parseInt(GameCanvas.itemTable[(attributes.getItemKind(bytes[i]))][GameCanvas.itemIconColumn])]);
					attributes.slotIndex[bytes[i]] = (byte)i;
				}
			}
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
		}
	}

	public final void equipItem(final int slot) {
		byte[] bytes = null;
		if (GameCanvas.checkKey1()) {
			return;
		}
		try {
			// An empty slot returns early; a slot outside 0..3 throws here and is caught and
			// printed.
			if ((bytes = new byte[] { slot0, slot1, slot2, slot3 })[slot] == -1) {
				return;
			}
			if (Game.canvas.equipIcons == null) {
				Game.canvas.loadEquipIcons(Integer.parseInt(GameCanvas.itemTable[(attributes.getItemKind(bytes[slot]))][GameCanvas.itemIconColumn]));
			}
			Game.screen.setEquipSlot(slot, Game.canvas.equipIcons[Integer.parseInt(GameCanvas.itemTable[(attributes.getItemKind(bytes[slot]))][GameCanvas.itemIconColumn])]);
			attributes.slotIndex[bytes[slot]] = (byte)slot;
		} catch (Exception e) {
			Exception err = e;
			e.printStackTrace();
		}
	}

	public final void levelUp() {
		++level;
		++fsp;
		++ftp;
	}

	public final void addStones(final int amount) {
		stones += amount;
		// Only the upper bound is clamped, which keeps the value within the 24 bits that pack
		// stores.
		if (stones > 9999999) {
			stones = 9999999;
		}
	}
}
