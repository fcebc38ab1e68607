/*
 * Static slots for one shared instance, an exit request flag and a screen.
 */
package unnamed;

public final class App {
    public static App instance;
    public static boolean exitRequested;
    public AlchemyScreen canvas;
}
