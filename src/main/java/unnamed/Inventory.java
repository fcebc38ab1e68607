/*
 * Keeps a fixed-length array of slots, each an IntPair with a kind, a count and a tag, where kind
 * -2 marks an empty slot and kind -1 a locked one. Most methods edit items in place. beginChanges
 * copies the slots into pendingItems, addItem edits only that copy, and commitChanges swaps it in,
 * so batched edits reach items only on commit. Stacks are capped per kind by IntPair.maxCount, and
 * any surplus spills into later matching or empty slots.
 */
package unnamed;

public final class Inventory {

    /**
     * A cleared slot always gets count 0, kind -2 and tag -1 together, and free-slot searches test
     * kind -2 alone.
     */
    public IntPair[] items;

    /**
     * Only the two table constructors allocate this, with every entry set to -1; after the byte[]
     * constructor it stays null.
     */
    public byte[] slotIndex;

    public IntPair[] pendingItems;

    public Inventory(byte[] itemTypes) {
        items = new IntPair[itemTypes.length];
        for (int i = items.length - 1; i >= 0; i--) {
            items[i] = new IntPair(itemTypes[i], 1);
        }
    }

    public Inventory(int[][] config) {
        items = new IntPair[config.length];
        slotIndex = new byte[config.length];
        for (int i = items.length - 1; i >= 0; i--) {
            slotIndex[i] = -1;
            items[i] = new IntPair(config[i][0], config[i][1]);
        }
    }

    public Inventory(byte[][] config) {
        items = new IntPair[config.length];
        slotIndex = new byte[config.length];
        for (int i = items.length - 1; i >= 0; i--) {
            slotIndex[i] = -1;
            items[i] = new IntPair(config[i][0], config[i][1]);
        }
    }

    public final byte getSlotIndex(int itemIndex) {
        return slotIndex[itemIndex];
    }

    public final byte getItemKind(int itemIndex) {
        return items[itemIndex].kind;
    }

    public final byte getItemTag(int itemIndex) {
        return items[itemIndex].tag;
    }

    public final byte getItemQuantity(int itemIndex) {
        return items[itemIndex].count;
    }

    /**
     * Reads row itemIndex of requirements. Column 2 is a minimum player level, columns 3 and 4 are
     * a kind and the amount of it needed, and columns 5 and 6 are a second kind and amount.
     * Returns 3 if the level is below the minimum, 1 if no free slot is found, 2 if either amount
     * is short, and 0 otherwise. The checks run in that order, so a low level hides every other
     * result.
     */
    public final byte checkRequirements(int itemIndex, String[][] requirements) {
        if (GameCanvas.playerData.level < NumberParser.parse(requirements[itemIndex][2])) {
            return 3;
        }
        int occupied = 0;
        // Counts from the start only up to the first empty slot, so slots [kind 3, empty, kind 5]
        // stop at 1, which is below the length, and the inventory counts as having room.
        for (int i = 0; i < items.length && items[i].kind != -2; i++) {
            occupied++;
        }
        if (occupied == items.length) {
            return 1;
        }
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].kind == NumberParser.parse(requirements[itemIndex][3])) {
                total += items[i].count;
            }
        }
        if (total < NumberParser.parse(requirements[itemIndex][4])) {
            return 2;
        }
        int typeCount = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].kind == NumberParser.parse(requirements[itemIndex][5])) {
                typeCount += items[i].count;
            }
        }
        if (typeCount < NumberParser.parse(requirements[itemIndex][6])) {
            return 2;
        }
        return 0;
    }

    public final int size() {
        return items.length;
    }

    public final byte getEmptyCount() {
        return countEmptySlots(items);
    }

    public final byte getUnlockedCount() {
        return countUnlocked(items);
    }

    private static byte countUnlocked(IntPair[] itemList) {
        byte count = 0;
        for (int i = itemList.length - 1; i >= 0; i--) {
            if (itemList[i].kind != -1) {
                count++;
            }
        }
        return count;
    }

    public static byte countEmptySlots(IntPair[] itemList) {
        byte count = 0;
        for (int i = itemList.length - 1; i >= 0; i--) {
            if (itemList[i].kind == -2) {
                count++;
            }
        }
        return count;
    }

    /**
     * A slot that reaches zero or below is cleared rather than left negative.
     */
    public final void reduceItem(int itemIndex, int amount) {
        items[itemIndex].count -= amount;
        if (items[itemIndex].count <= 0) {
            items[itemIndex].count = 0;
            items[itemIndex].kind = -2;
            items[itemIndex].tag = -1;
        }
        (new StringBuffer("item[index].kind=")).append(items[itemIndex].kind).toString();
    }

    /**
     * Takes count of one kind from matching slots in order and carries any shortfall to the next
     * match. With stacks of 3 and 4, removing 5 clears the first (3-5=-2, so 2 remain) and leaves
     * 2 in the second. Returns false if the matches run out first, and slots already emptied stay
     * emptied.
     */
    public final boolean removeItems(int kind, int count) {
        int length = items.length;
        int remaining = count;
        for (int i = 0; i < length; i++) {
            if (items[i].kind == kind) {
                items[i].count -= remaining;
                if (items[i].count > 0) {
                    return true;
                }
                remaining = (byte) (-items[i].count);
                items[i].count = 0;
                items[i].kind = -2;
                items[i].tag = -1;
                if (remaining == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void consumeItem(int itemIndex, byte amount) {
        items[itemIndex].count -= amount;
        if (items[itemIndex].count <= 0) {
            items[itemIndex].count = 0;
            items[itemIndex].kind = -2;
            items[itemIndex].tag = -1;
        }
    }

    /**
     * Each slot is copied into a new IntPair, so edits through pendingItems leave items untouched
     * until commitChanges.
     */
    public final void beginChanges() {
        pendingItems = new IntPair[items.length];
        for (int i = 0; i < pendingItems.length; i++) {
            pendingItems[i] = new IntPair(items[i].kind, items[i].count, items[i].tag);
        }
    }

    /**
     * Swaps by reference, so afterwards items and pendingItems are one array until beginChanges
     * builds a new copy.
     */
    public final void commitChanges() {
        items = pendingItems;
    }

    /**
     * First tops up existing stacks of the kind that sit below the cap, then fills empty slots
     * with the rest. With a cap of 10, a stack of 7 given 5 becomes 10 and 2 carry on. Returns
     * false only when no empty slot is left, and the part already placed stays.
     */
    public final boolean insertItems(int kind, int count) {
        int length = items.length;
        IntPair newItem = new IntPair(kind, count);
        for (int i = 0; i < length; i++) {
            if (items[i].kind == newItem.kind && items[i].count < IntPair.maxCount[newItem.kind]) {
                items[i].count += newItem.count;
                if (items[i].count <= IntPair.maxCount[newItem.kind]) {
                    return true;
                }
                newItem.count = (byte) (items[i].count - IntPair.maxCount[newItem.kind]);
                items[i].count = IntPair.maxCount[newItem.kind];
            }
        }
        length = items.length;
        while (countEmptySlots(items) > 0) {
            for (int i = 0; i < length; i++) {
                if (items[i].kind == -2) {
                    items[i].kind = newItem.kind;
                    items[i].count += newItem.count;
                    items[i].tag = newItem.tag;
                    if (items[i].count <= IntPair.maxCount[newItem.kind]) {
                        return true;
                    }
                    newItem.count = (byte) (items[i].count - IntPair.maxCount[newItem.kind]);
                    items[i].count = IntPair.maxCount[newItem.kind];
                }
            }
        }
        return false;
    }

    /**
     * Needs beginChanges first. A positive count tops up matching stacks below the cap. A negative
     * count is taken from matching stacks in order: a stack of 3 given -5 is cleared and -2 moves
     * on to the next match. A positive leftover goes to empty slots. If none remain, pendingItems
     * becomes null and false is returned, so another beginChanges is needed before further adds.
     */
    public final boolean addItem(IntPair newItem) {
        (new StringBuffer("additem=")).append(newItem.kind).toString();
        int length = pendingItems.length;
        for (int i = 0; i < length; i++) {
            if (pendingItems[i].kind == newItem.kind) {
                if (!(newItem.count > 0 && pendingItems[i].count < IntPair.maxCount[newItem.kind] || newItem.count < 0)) {
                    continue;
                }
                pendingItems[i].count += newItem.count;
                if (pendingItems[i].count > IntPair.maxCount[newItem.kind]) {
                    newItem.count = (byte) (pendingItems[i].count - IntPair.maxCount[newItem.kind]);
                    pendingItems[i].count = IntPair.maxCount[newItem.kind];
                } else if (pendingItems[i].count > 0) {
                    return true;
                } else {
                    newItem.count = pendingItems[i].count;
                    pendingItems[i].count = 0;
                    pendingItems[i].kind = -2;
                    pendingItems[i].tag = -1;
                }
            }
        }
        if (newItem.count <= 0) {
            return true;
        }
        length = pendingItems.length;
        while (countEmptySlots(pendingItems) > 0) {
            for (int i = 0; i < length; i++) {
                if (pendingItems[i].kind == -2) {
                    pendingItems[i].kind = newItem.kind;
                    pendingItems[i].count += newItem.count;
                    pendingItems[i].tag = newItem.tag;
                    newItem.count = 0;
                    if (pendingItems[i].count <= IntPair.maxCount[newItem.kind]) {
                        return true;
                    }
                    newItem.count = (byte) (pendingItems[i].count - IntPair.maxCount[newItem.kind]);
                    pendingItems[i].count = IntPair.maxCount[newItem.kind];
                }
            }
        }
        pendingItems = null;
        return false;
    }

    public final int sumByTag(int itemTag) {
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].tag == itemTag) {
                total += items[i].count;
            }
        }
        return total;
    }

    public final void removeByTag(int itemTag) {
        (new StringBuffer("deltype=")).append(itemTag).toString();
        for (int i = 0; i < items.length; i++) {
            if (items[i].tag == itemTag) {
                items[i].count = 0;
                items[i].kind = -2;
                items[i].tag = -1;
            }
        }
    }

    public final int sumByKind(int kind) {
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].kind == kind) {
                total += items[i].count;
            }
        }
        return total;
    }

    /**
     * Turns up to count locked slots into empty ones in slot order, then refreshes the canvas's
     * unlocked count from the player's attribute inventory. Returns text resource 143 if too few
     * locked slots were found, else null. A count of 0 goes to -1 on its first decrement and never
     * equals zero, so it unlocks every locked slot and returns null.
     */
    public final String unlockSlots(int count) {
        int remaining = count;
        for (int i = 0; i < items.length; i++) {
            if (items[i].kind == -1) {
                items[i].kind = -2;
                if (--remaining == 0) {
                    break;
                }
            }
        }
        Game.canvas.unlockedSlots = GameCanvas.playerData.attributes.getUnlockedCount();
        if (remaining > 0) {
            return TextResources.getString(143);
        }
        return null;
    }
}
