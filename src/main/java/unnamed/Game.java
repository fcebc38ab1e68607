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
    public static byte fontHeight = 14;
    public static byte glyphSize;
    public static int lineSpacing = 14;
    public static int delta = 50;
    public static int delay = 50;
    public static int nextPhase = -1;
    public static int debugLevel = 0;

    // key latches: set by the canvas's key presses, cleared by the scripts
    public static boolean skipFlag;
    public static boolean dialogFlag;
    public static boolean hintFlag;
    public static boolean blinkFlag;
    public static boolean stepFlag;
    public static boolean showFlag;
    public static boolean wipeFlag;
    public static boolean reviveFlag;
    public static boolean menuFlag;
    public static boolean markFlag;
    public static boolean clearFlag;
    public static boolean fadeFlag;
    public static boolean lockFlag;
    public static boolean waitFlag;
    public static boolean holdFlag;
    public static boolean musicFlag;
    public static boolean soundFlag;
    public static boolean lightFlag;
    public static boolean moveFlag;

    protected void startApp() {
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
        canvas.running = false;
    }

    public static void exit() {
        Game midlet = instance;
        instance = null;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    // 0 .. n-1, 0 when n is 0
    public static int random(int n) {
        if (n <= 0) {
            return 0;
        }
        return Math.abs(randomizer.nextInt() % n);
    }

    public static void showMessage(String text) {
        canvas.message = text;
    }

    public static void latchKey(int gameKey, int keyCode) {
        switch (keyCode) {
            case GameCanvas.KEY_NUM0:
                skipFlag = true;
                return;
            case GameCanvas.KEY_NUM2:
                dialogFlag = true;
                return;
            case GameCanvas.KEY_NUM8:
                blinkFlag = true;
                return;
            case GameCanvas.KEY_NUM4:
                showFlag = true;
                return;
            case GameCanvas.KEY_NUM6:
                reviveFlag = true;
                return;
            case GameCanvas.KEY_NUM5:
                markFlag = true;
                return;
            case GameCanvas.KEY_NUM1:
                fadeFlag = true;
                return;
            case GameCanvas.KEY_NUM3:
                lockFlag = true;
                return;
            case GameCanvas.KEY_NUM7:
                waitFlag = true;
                return;
            case GameCanvas.KEY_NUM9:
                holdFlag = true;
                return;
            case GameCanvas.KEY_STAR:
                musicFlag = true;
                return;
            case GameCanvas.KEY_POUND:
                soundFlag = true;
                return;
            case GameCanvas.SOFT_LEFT:
                lightFlag = true;
                return;
            case GameCanvas.SOFT_RIGHT:
                moveFlag = true;
                return;
        }
        switch (gameKey) {
            case GameCanvas.UP:
                hintFlag = true;
                break;
            case GameCanvas.DOWN:
                stepFlag = true;
                break;
            case GameCanvas.LEFT:
                wipeFlag = true;
                break;
            case GameCanvas.RIGHT:
                menuFlag = true;
                break;
            case GameCanvas.FIRE:
                clearFlag = true;
                break;
        }
    }

    public static void resetDialog() {
        skipFlag = dialogFlag = hintFlag = blinkFlag = stepFlag = showFlag = wipeFlag = reviveFlag = menuFlag = false;
        markFlag = clearFlag = fadeFlag = lockFlag = waitFlag = holdFlag = musicFlag = soundFlag = lightFlag = moveFlag = false;
    }

    public static boolean isSlotOne() {
        return dialogFlag || hintFlag;
    }

    public static boolean isSlotTwo() {
        return blinkFlag || stepFlag;
    }

    public static boolean isSlotThree() {
        return showFlag || wipeFlag;
    }

    public static boolean isSlotFour() {
        return reviveFlag || menuFlag;
    }

    public static boolean isSlotFive() {
        return markFlag || clearFlag;
    }

    // script hooks (opcode 51) into the canvas: each opens a screen of the game
    public static void action0() {
        canvas.goTo(GameCanvas.STAGE_CLEAR, 0);
    }

    public static void action1() {
        canvas.goTo(GameCanvas.GAME_OVER, 0);
    }

    public static void action2() {
        canvas.goTo(GameCanvas.ALCHEMY_MENU, 0);
    }

    public static void action3() {
        canvas.goTo(GameCanvas.PURCHASE_MENU, 0);
    }

    public static void action4() {
        canvas.goTo(GameCanvas.GAME_MENU, 1);
    }

    public static void action5() {
        canvas.goTo(GameCanvas.PAUSE_MENU, 0);
    }

    public static void action6() {
        canvas.goTo(GameCanvas.SAVE_QUIT, 0);
    }

    public static void action7() {
        canvas.goTo(GameCanvas.MODE_MENU, 0);
    }

    public static void action8() {
        canvas.goTo(GameCanvas.MAIN_MENU, 0);
    }

    public static void action9() {
        canvas.goTo(GameCanvas.RETRY_STAGE, 0);
    }

    public static void action10() {
        canvas.goTo(GameCanvas.GAME_MENU, 0);
    }

    public static void action11() {
        canvas.goTo(GameCanvas.SETTINGS_IN_GAME, 0);
    }

    public static void action12() {
        canvas.goTo(GameCanvas.HELP_IN_GAME, 0);
    }

    public static void action13() {
        canvas.goTo(GameCanvas.ABOUT_IN_GAME, 0);
    }

    public static void action14() {
        canvas.goTo(GameCanvas.FREE_MODE, 0);
    }

    public static void action15() {
        canvas.openMenu(canvas.data.companionFrames, 0, true);
    }

    public static void action16() {
        canvas.goTo(GameCanvas.LEAVE_MODE, 0);
    }

    public static void action17() {
        canvas.goTo(GameCanvas.NEXT_STAGE, 0);
    }

    public static void action18() {
        canvas.goTo(GameCanvas.SAVE_GAME, 0);
    }
}
