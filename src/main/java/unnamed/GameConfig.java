package unnamed;

/**
 * GameConfig — the developer switches the engine reads (all off in a release build).
 */
public class GameConfig {
   /** editor mode: TileMap.setTile reports every change */
   public static boolean debugMode = false;
   /** MapView.updateViewport leaves the buffer as it is */
   public static boolean mapFrozen = false;
   /** MapView draws the collision codes of layer 2 over the map */
   public static boolean showMarkers = false;

   /** prints the message when the condition does not hold */
   public static void logWarning(boolean condition, String message) {
      if (!condition) {
         System.out.println("warning: " + message);
      }
   }
}
