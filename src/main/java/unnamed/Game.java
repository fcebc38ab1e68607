package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Game extends MIDlet {
    public static Game instance;
    public static GameCanvas canvas;
    public static GameScreen screen;
    public static SlotManager settings;
    public static Random randomizer = new Random();

    public static int screenWidth;
    public static int screenHeight;
    /**
     * GameCanvas replaces this with glyphSize + 2 once the font is loaded.
     */
    public static byte fontHeight = 14;
    public static byte glyphSize;
    public static int lineSpacing = 14;
    /**
     * delta is rewritten every frame with the real elapsed milliseconds, sleep included. delay is
     * the target frame length.
     */
    public static int delta = 50;
    public static int delay = 50;
    /**
     * Once the mini-game asks to exit, the canvas loop copies this into its state as a byte.
     */
    public static int nextPhase = -1;
    public static int debugLevel = 0;

    // key latches: set by the canvas's key presses, cleared by the scripts
    public static boolean key0Flag;
    public static boolean key2Flag;
    public static boolean upFlag;
    public static boolean key8Flag;
    public static boolean downFlag;
    public static boolean key4Flag;
    public static boolean leftFlag;
    public static boolean key6Flag;
    public static boolean rightFlag;
    public static boolean key5Flag;
    public static boolean fireFlag;
    public static boolean key1Flag;
    public static boolean key3Flag;
    public static boolean key7Flag;
    public static boolean key9Flag;
    public static boolean starFlag;
    public static boolean poundFlag;
    public static boolean softLeftFlag;
    public static boolean softRightFlag;

    protected void startApp() {
        // startApp may be called again after a pause. The instance check keeps a single canvas and
        // a single loop thread.
        if (instance == null) {
            instance = this;
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The loop stops after the iteration in progress ends.
        canvas.running = false;
    }

    public static void exit() {
        Game midlet = instance;
        // instance is cleared before destroyApp and notifyDestroyed run, so a later startApp would
        // build a new canvas.
        instance = null;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    // 0 .. n-1, 0 when n is 0
    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        // The remainder takes the sign of nextInt, so abs keeps the result inside 0..n-1.
        return Math.abs(randomizer.nextInt() % n);
    }

    public static void showMessage(String text) {
        canvas.message = text;
    }

    public static void latchKey(int gameKey, int keyCode) {
        // Number pad and soft keys are matched by key code and return early. Key 2 latches only
        // key2Flag, never upFlag, even where the device maps it to UP. isUpKey reads both flags.
        switch (keyCode) {
            case GameCanvas.KEY_NUM0:
                key0Flag = true;
                return;
            case GameCanvas.KEY_NUM2:
                key2Flag = true;
                return;
            case GameCanvas.KEY_NUM8:
                key8Flag = true;
                return;
            case GameCanvas.KEY_NUM4:
                key4Flag = true;
                return;
            case GameCanvas.KEY_NUM6:
                key6Flag = true;
                return;
            case GameCanvas.KEY_NUM5:
                key5Flag = true;
                return;
            case GameCanvas.KEY_NUM1:
                key1Flag = true;
                return;
            case GameCanvas.KEY_NUM3:
                key3Flag = true;
                return;
            case GameCanvas.KEY_NUM7:
                key7Flag = true;
                return;
            case GameCanvas.KEY_NUM9:
                key9Flag = true;
                return;
            case GameCanvas.KEY_STAR:
                starFlag = true;
                return;
            case GameCanvas.KEY_POUND:
                poundFlag = true;
                return;
            case GameCanvas.SOFT_LEFT:
                softLeftFlag = true;
                return;
            case GameCanvas.SOFT_RIGHT:
                softRightFlag = true;
                return;
        }
        switch (gameKey) {
            case GameCanvas.UP:
                upFlag = true;
                break;
            case GameCanvas.DOWN:
                downFlag = true;
                break;
            case GameCanvas.LEFT:
                leftFlag = true;
                break;
            case GameCanvas.RIGHT:
                rightFlag = true;
                break;
            case GameCanvas.FIRE:
                fireFlag = true;
                break;
        }
    }

    public static void clearFlags() {
        // Every latch is cleared at once, so a script sees only presses made after this call.
        key0Flag = key2Flag = upFlag = key8Flag = downFlag = key4Flag = leftFlag = key6Flag = rightFlag = false;
        key5Flag = fireFlag = key1Flag = key3Flag = key7Flag = key9Flag = starFlag = poundFlag = softLeftFlag = softRightFlag = false;
    }

    public static boolean isUpKey() {
        return key2Flag || upFlag;
    }

    public static boolean isDownKey() {
        return key8Flag || downFlag;
    }

    public static boolean isLeftKey() {
        return key4Flag || leftFlag;
    }

    public static boolean isRightKey() {
        return key6Flag || rightFlag;
    }

    public static boolean isFireKey() {
        return key5Flag || fireFlag;
    }

    // script hooks (opcode 51) into the canvas: each opens a screen of the game
    public static void showStageClear() {
        canvas.goTo(GameCanvas.STAGE_CLEAR, 0);
    }

    public static void showGameOver() {
        canvas.goTo(GameCanvas.GAME_OVER, 0);
    }

    public static void openAlchemyMenu() {
        canvas.goTo(GameCanvas.ALCHEMY_MENU, 0);
    }

    public static void openPurchaseMenu() {
        canvas.goTo(GameCanvas.PURCHASE_MENU, 0);
    }

    public static void openGameMenuAtBag() {
        // Argument 1 puts the cursor on the game menu's second entry, which leads to the bag.
        canvas.goTo(GameCanvas.GAME_MENU, 1);
    }

    public static void openPauseMenu() {
        canvas.goTo(GameCanvas.PAUSE_MENU, 0);
    }

    public static void saveAndQuit() {
        canvas.goTo(GameCanvas.SAVE_QUIT, 0);
    }

    public static void openModeMenu() {
        canvas.goTo(GameCanvas.MODE_MENU, 0);
    }

    public static void openMainMenu() {
        canvas.goTo(GameCanvas.MAIN_MENU, 0);
    }

    public static void retryStage() {
        canvas.goTo(GameCanvas.RETRY_STAGE, 0);
    }

    public static void openGameMenu() {
        canvas.goTo(GameCanvas.GAME_MENU, 0);
    }

    public static void openSettings() {
        canvas.goTo(GameCanvas.SETTINGS_IN_GAME, 0);
    }

    public static void openHelp() {
        canvas.goTo(GameCanvas.HELP_IN_GAME, 0);
    }

    public static void openAbout() {
        canvas.goTo(GameCanvas.ABOUT_IN_GAME, 0);
    }

    public static void openFreeMode() {
        canvas.goTo(GameCanvas.FREE_MODE, 0);
    }

    public static void promptEndGame() {
        // This is the only hook that opens a menu directly rather than through goTo. It opens as a
        // prompt at entry 0.
        canvas.openMenu(canvas.data.endGamePrompt, 0, true);
    }

    public static void promptLeaveMode() {
        canvas.goTo(GameCanvas.LEAVE_MODE, 0);
    }

    public static void nextStage() {
        canvas.goTo(GameCanvas.NEXT_STAGE, 0);
    }

    public static void saveGame() {
        canvas.goTo(GameCanvas.SAVE_GAME, 0);
    }
}
