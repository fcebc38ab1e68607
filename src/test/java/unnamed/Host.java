package unnamed;

import org.microemu.app.Headless;

// starts the real MIDlet once in MicroEmulator's headless host; while a test holds the
// canvas's lock the game loop waits, so step and press run exact ticks
public final class Host {
    /**
     * Key codes as the canvas's keyPressed and keyReleased receive them.
     */
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    /**
     * Every test calls start, but the MIDlet is launched only on the first call in the JVM.
     */
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            started = true;
            new Thread() {
                public void run() {
                    // Record stores are kept in memory, so they last only for this run.
                    Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "unnamed.Game"});
                }
            }.start();
        }
        // Polls every 20 ms for up to 30 s until the canvas exists and has finished loading.
        long end = System.currentTimeMillis() + 30000;
        while (Game.canvas == null || Game.canvas.state == GameCanvas.STATE_LOADING) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void step(int ticks) {
        // The lock is reentrant, so tests that already hold it can step.
        synchronized (Game.canvas) {
            for (int i = 0; i < ticks; i++) {
                Game.canvas.tick();
            }
        }
    }

    // a key press and its release, each seen by one tick
    public static void press(int keyCode) {
        synchronized (Game.canvas) {
            Game.canvas.keyPressed(keyCode);
            Game.canvas.tick();
            Game.canvas.keyReleased(keyCode);
            Game.canvas.tick();
        }
    }

    /**
     * The key stays down for the given number of ticks, and one more tick sees the release.
     */
    public static void hold(int keyCode, int ticks) {
        synchronized (Game.canvas) {
            Game.canvas.keyPressed(keyCode);
            step(ticks);
            Game.canvas.keyReleased(keyCode);
            Game.canvas.tick();
        }
    }

    // from the main menu through a new game and the story mode into the first stage
    public static void playFirstStage() {
        start();
        synchronized (Game.canvas) {
            Game.canvas.goTo(GameCanvas.MAIN_MENU, 0);
            press(FIRE);
            // A save left by an earlier test makes this menu appear; DOWN moves to the other
            // entry.
            if (Game.canvas.menu == Game.canvas.data.loadOrNewMenu) {
                press(DOWN);
            }
            press(FIRE);
            // The same case asks whether to overwrite, and FIRE confirms.
            if (Game.canvas.menu == Game.canvas.data.overwritePrompt) {
                press(FIRE);
            }
            press(FIRE);
        }
    }
}
