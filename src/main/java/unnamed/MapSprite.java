package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapSprite extends Animation {
   private int posX;
   private int posY;
   public byte frame;

   public MapSprite(ModelData model) {
      super(model);
   }

   public MapSprite(ModelData model, int mx, int my) {
      super(model);
      this.posX = mx;
      this.posY = my;
   }

   public MapSprite(ModelData model, int mx, int my, int palette) {
      super(model);
      this.posX = mx;
      this.posY = my;
      this.play(palette);
   }

   public void setPosition(int mx, int my) {
      this.posX = mx;
      this.posY = my;
   }

   public void setPosX(int px) {
      this.posX = px;
   }

   public void setPosY(int py) {
      this.posY = py;
   }

   public void drawOffset(Graphics g, short[] off) {
      boolean flip = this.getFacing() == -1;
      this.drawWithPose(g, this.actionId, this.sequenceIndex, this.posX - Camera.cameraX + Layout.originX, this.posY - Camera.cameraY + Layout.originY, flip, off);
   }

   public void draw(Graphics g) {
      boolean flip = this.getFacing() == -1;
      this.drawWithPose(g, this.actionId, this.sequenceIndex, this.posX + Layout.originX, this.posY + Layout.originY, flip, null);
   }
}
