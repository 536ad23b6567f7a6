/*
 * Global switches for pause, mute and debug, all starting false.
 */
package unnamed;

public class GameFlags {
   public static boolean paused = false;
   public static boolean muted = false;
   public static boolean debug = false;
}
