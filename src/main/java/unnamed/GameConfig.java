/*
 * Holds item-table column indices and two global checks. One reports whether the canvas is in the
 * menu state showing the pause menu; the other whether freeHeroMode equals 1.
 */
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
        // A null canvas counts as not paused.
        return Game.canvas != null && Game.canvas.state == GameCanvas.STATE_MENU && Game.canvas.menu == Game.canvas.data.pauseMenu;
    }

    public static boolean isLevelUpLocked() {
        return GameCanvas.freeHeroMode == 1;
    }
}
