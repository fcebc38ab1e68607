package unnamed;

public final class GameConfig {
    // columns of the item table (/data/item)
    public static int itemTagColumn = 2;
    public static int itemStackColumn = 3;
    public static int itemValueColumn = 5;
    public static int itemDurationColumn = 6;
    public static int itemAmountColumn = 7;
    public static int itemIntervalColumn = 8;

    public static boolean isPaused() {
        return Game.Stats != null && Game.Stats.state == GameCanvas.STATE_MENU && Game.Stats.menu == Game.Stats.data.shieldFrames;
    }

    public static boolean isLevelUpLocked() {
        return GameCanvas.dialogMode == 1;
    }
}
