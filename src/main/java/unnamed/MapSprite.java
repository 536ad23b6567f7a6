/*
 * Animated map sprite that keeps its own position and draws through drawWithPose, flipped
 * horizontally when its facing is -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapSprite extends Animation {
   private int posX;
   private int posY;
   public byte frame;

   public MapSprite(ModelData model) {
      super(model);
   }

   public MapSprite(ModelData model, int x, int y) {
      super(model);
      this.posX = x;
      this.posY = y;
   }

   public MapSprite(ModelData model, int x, int y, int actionId) {
      super(model);
      this.posX = x;
      this.posY = y;
      // Starts the given action as soon as the model is set.
      this.play(actionId);
   }

   public void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   public void setPosX(int x) {
      this.posX = x;
   }

   public void setPosY(int y) {
      this.posY = y;
   }

   public void drawOffset(Graphics g, short[] suit) {
      boolean flip = this.getFacing() == -1;
      // World position minus the camera, plus the layout origin, gives the screen point; the suit
      // array is passed through to pose drawing.
      this.drawWithPose(g, this.actionId, this.sequenceIndex, this.posX - Camera.cameraX + Layout.originX, this.posY - Camera.cameraY + Layout.originY, flip, suit);
   }

   public void draw(Graphics g) {
      boolean flip = this.getFacing() == -1;
      // Ignores the camera, so the sprite stays fixed on screen at its position plus the layout
      // origin, and no suit is used.
      this.drawWithPose(g, this.actionId, this.sequenceIndex, this.posX + Layout.originX, this.posY + Layout.originY, flip, null);
   }
}
