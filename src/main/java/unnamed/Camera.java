package unnamed;

/**
 * Camera — the 240x320 view over the loaded map. Positions are world pixels.
 * centerX/centerY is the view's centre; cameraX/cameraY its top-left corner, which everything drawn in the world
 * subtracts.
 */
public class Camera {
   /** the actor whose applyCamera() feeds moveTo() every frame (the hero) */
   public static Actor target;
   public static int centerX;
   public static int centerY;
   private static int goalX;
   private static int goalY;
   public static int cameraX;
   public static int cameraY;
   /** the view as a box {left, top, right, bottom} */
   public static short[] viewRect = new short[4];
   /** a camera-lock zone holds: the view stays inside savedBox until the zone's enemies are gone */
   public static boolean active;
   public static short[] savedBox = new short[4];
   /** gold handed to the hero on its next frame (Hero.canAct) */
   public static boolean expPending;
   public static int expGain;
   /** when set, every ground enemy rolls syncChance each frame (Enemy.tickFrame) */
   public static boolean syncRandom;
   public static int syncChance;

   /** where the view's centre should go (Actor.applyCamera) */
   public static void moveTo(int cx, int cy) {
      goalX = cx;
      goalY = cy;
   }

   /** moves the view towards the goal (smooth) or onto it, keeps it in the map and in a lock zone */
   public static void update(boolean smooth) {
      int gx = goalX;
      int gy = goalY;
      if (active) {
         if (gx < savedBox[0] + 120) {
            gx = savedBox[0] + 120;
         }
         if (gx > savedBox[2] - 120) {
            gx = savedBox[2] - 120;
         }
      }
      if (smooth) {
         int dx = gx - centerX;
         int dy = gy - centerY;
         centerX += dx / 4 != 0 ? dx / 4 : dx;
         centerY += dy / 4 != 0 ? dy / 4 : dy;
      } else {
         centerX = gx;
         centerY = gy;
      }
      TileMap map = MapView.tileMap;
      if (map != null && map.columns > 0) {
         if (centerX > map.pixelWidth - 120) {
            centerX = map.pixelWidth - 120;
         }
         if (centerX < 120) {
            centerX = 120;
         }
         if (centerY > map.pixelHeight - 160) {
            centerY = map.pixelHeight - 160;
         }
         if (centerY < 160) {
            centerY = 160;
         }
      }
      cameraX = centerX - 120;
      cameraY = centerY - 160;
      ScreenEffects.updateShake();
      if (!ScreenEffects.isShaking()) {
         cameraX = centerX - 120;
         cameraY = centerY - 160;
      }
      viewRect[0] = (short)(centerX - 120);
      viewRect[1] = (short)(centerY - 160);
      viewRect[2] = (short)(centerX + 120);
      viewRect[3] = (short)(centerY + 160);
      GameData.flags[10] = active ? 1 : 0;
      if (active && target != null && target.animation != null) {
         target.clampToBox(savedBox);
      }
   }

   /** forgets the lock and the goal; the next update(false) jumps to the target */
   public static void reset() {
      active = false;
      expPending = false;
      syncRandom = false;
      Actor.inputBits = 0;
   }
}
