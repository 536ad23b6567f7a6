/*
 * Draws part of an image through one lazily created shared instance. The caller's transform index
 * is mapped through a table, the source rectangle is trimmed to the image, and the clip is reset
 * before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RegionDrawer {
   public static RegionDrawer instance = null;
   /**
    * Maps a caller index 0 to 7 onto the transform passed to Graphics.drawRegion, so index 1
    * becomes 6.
    */
   public static final int[] transformOrder = new int[]{0, 6, 3, 5, 2, 1, 7, 4};
   public static final int[] transformFlags = new int[]{0, 90, 180, 270, 8192, 16384, 8282, 8462};

   public static RegionDrawer getInstance() {
      if (instance == null) {
         instance = new RegionDrawer();
      }

      return instance;
   }

   private RegionDrawer() {
   }

   public void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor, int transform) {
      int mappedTransform = transformOrder[transform];
      if (srcX < 0) {
         srcX = 0;
      }

      if (srcY < 0) {
         srcY = 0;
      }

      // Trims width at the image edge, so srcX 10, width 30 on a 32-pixel image gives width 22.
      if (srcX + width > image.getWidth()) {
         width -= srcX + width - image.getWidth();
      }

      if (srcY + height > image.getHeight()) {
         height -= srcY + height - image.getHeight();
      }

      // Replaces any earlier clip on g with the whole buffer.
      g.setClip(0, 0, MapView.bufferWidth, MapView.bufferHeight);
      g.drawRegion(image, srcX, srcY, width, height, mappedTransform, destX, destY, anchor);
   }
}
