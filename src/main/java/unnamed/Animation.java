package unnamed;

import javax.microedition.lcdui.Image;

/*
 * Sprite model. The model file (name + ".sprite") is a table with one row per action:
 * [id]frames|ticks|srcX|srcY|w|h|drawX|drawY|bodyX|bodyY|bodyW|bodyH|hitX|hitY|hitW|hitH|
 * The frames of an action lie side by side in the image from (srcX, srcY); draw and box
 * offsets are relative to the actor's position and drawn as facing right. A box of width 0
 * is absent. With separate tile images, srcX is the index of the action's first tile.
 */
public final class Animation {
    public Image image;
    public Image[] tiles;
    public int[][] actions;
    public boolean mirrored;
    public boolean finished = true;
    public int actionIndex = -1;
    public int frame;
    public int ticks;
    public boolean locked;

    public Animation(String name, Image image) {
        this.image = image;
        load(name);
    }

    public Animation(String name, Image[] tiles) {
        this.tiles = tiles;
        load(name);
    }

    public Animation(Animation proto, boolean mirrored) {
        this.actions = proto.actions;
        this.image = proto.image;
        this.tiles = proto.tiles;
        this.mirrored = mirrored;
        // a new sprite plays its first action: the effect sprites (/other/*) are never told one
        play(0);
    }

    private void load(String name) {
        if (!name.endsWith(GameData.fileSuffixes[18])) {
            name = new StringBuffer(String.valueOf(name)).append(GameData.fileSuffixes[18]).toString();
        }
        actions = SpriteLoader.parseIntTable(name);
        // A missing table leaves zero actions, so play always fails and nothing is drawn.
        if (actions == null) {
            actions = new int[0][];
        }
    }

    public final int actionCount() {
        return actions.length;
    }

    public final boolean play(int id) {
        // A row needs all 16 columns to play. An unknown or short id returns false and leaves the
        // current action and frame as they were.
        if (id < 0 || id >= actions.length || actions[id] == null || actions[id].length < 16) {
            return false;
        }
        // Asking again for the action already playing does not restart it. Only a new id or a
        // finished action goes back to frame 0.
        if (id != actionIndex || finished) {
            actionIndex = id;
            reset(0);
        }
        return true;
    }

    // ticks is 0 on the first tick of each frame
    public final void reset(int step) {
        frame = step;
        ticks = -1;
        finished = false;
    }

    public final void update() {
        if (finished || actionIndex < 0) {
            return;
        }
        // Each frame lasts row[1] updates. With 3 frames of 2 ticks, frame moves to 1 on the 3rd
        // update after reset and to 2 on the 5th. finished is set on the 7th, and frame stays at
        // 2.
        if (++ticks >= actions[actionIndex][1]) {
            ticks = 0;
            if (frame < actions[actionIndex][0] - 1) {
                frame++;
            } else {
                finished = true;
            }
        }
    }

    public final void advance(long step) {
        if (actionIndex >= 0) {
            // A step past the last frame holds the last frame. finished is left unchanged.
            frame = (int) Math.min(step, actions[actionIndex][0] - 1);
        }
    }

    public final boolean isBusy() {
        return !finished;
    }

    public final boolean hasFrames() {
        return !finished;
    }

    public final int currentFrame() {
        return frame;
    }

    public final void rebuild() {
        mirrored = !mirrored;
    }

    public final void setAt(int layer, int x, int y) {
        if (actionIndex < 0) {
            return;
        }
        int[] row = actions[actionIndex];
        // Mirrored, the draw offset is reflected around x, so the image's right edge lands at x -
        // drawX. For example, with x=100, drawX=-10 and w=40, facing right covers 90..130 and
        // mirrored covers 70..110.
        int dx = mirrored ? x - row[6] - row[4] : x + row[6];
        int transform = mirrored ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        if (tiles != null) {
            // With tiles, frame n is the whole image at index srcX + n, and the row's w and h are
            // not used.
            Image tile = tiles[row[2] + frame];
            Gfx.drawImageRegion(tile, 0, 0, tile.getWidth(), tile.getHeight(), transform, dx, y + row[7], 20);
        } else {
            Gfx.drawImageRegion(image, row[2] + frame * row[4], row[3], row[4], row[5], transform, dx, y + row[7], 20);
        }
    }

    // box 0 = body, box 1 = attack: {x, y, w, h} in map coordinates, or null
    private int[] box(int which, int x, int y) {
        if (actionIndex < 0) {
            return null;
        }
        int[] row = actions[actionIndex];
        int at = 8 + which * 4;
        // A width of 0 gives null, so collide reports no hit.
        if (row[at + 2] == 0) {
            return null;
        }
        // Boxes use the same reflection as drawing, so a box stays on the same side of the body as
        // the image.
        int bx = mirrored ? -row[at] - row[at + 2] : row[at];
        return new int[]{x + bx, y + row[at + 1], row[at + 2], row[at + 3]};
    }

    /**
     * The other box is placed at target's position with other's action and facing. Note that
     * otherBox comes before ownBox.
     */
    public final boolean collide(Animation other, int otherBox, int ownBox, int minOverlap, Character self, Character target) {
        int[] a = box(ownBox, self.pos_x, self.pos_y);
        int[] b = other.box(otherBox, target.pos_x, target.pos_y);
        if (a == null || b == null) {
            return false;
        }
        // Overlap is measured on each axis separately. Boxes 0..10 and 8..20 overlap by 2, and
        // boxes that only touch overlap by 0.
        return Math.min(a[0] + a[2], b[0] + b[2]) - Math.max(a[0], b[0]) >= minOverlap
                && Math.min(a[1] + a[3], b[1] + b[3]) - Math.max(a[1], b[1]) >= minOverlap;
    }
}
