package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

// starts the real MIDlet once in MicroEmulator's headless host and drives it with keys
public final class Host {
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            new Thread() {
                public void run() {
                    Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "unnamed.Game"});
                }
            }.start();
        }
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return Game.Stats != null && Game.Stats.state != GameCanvas.STATE_LOADING;
            }
        });
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    // a key press and release, each seen by a tick of the game loop
    public static void press(int keyCode) {
        Game.Stats.keyPressed(keyCode);
        sleep(120);
        Game.Stats.keyReleased(keyCode);
        sleep(120);
    }

    public static void hold(int keyCode, long ms) {
        Game.Stats.keyPressed(keyCode);
        sleep(ms);
        Game.Stats.keyReleased(keyCode);
        sleep(120);
    }

    // from the main menu through a new game and the story mode into the first stage
    public static void playFirstStage() {
        Game.Stats.goTo(GameCanvas.MAIN_MENU, 0);
        press(FIRE);
        press(FIRE);
        if (Game.Stats.menu == Game.Stats.data.guardFrames) {
            press(FIRE);
        }
        press(FIRE);
        waitFor("the first stage", new Condition() {
            public boolean holds() {
                return Game.Stats.state == GameCanvas.STATE_PLAY && Game.GameState.player != null;
            }
        });
    }

    static int keyFor(int gameAction) {
        return Game.Stats.getKeyCode(gameAction == Canvas.FIRE ? Canvas.FIRE : gameAction);
    }
}
