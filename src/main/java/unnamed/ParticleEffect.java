/*
 * Shows a number as rising digit sprites kept in one shared static list. showNumber with effect 0
 * adds one particle per digit, drawParticles moves, draws and ages every particle on each call,
 * and clearParticles empties the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class ParticleEffect {
  private MapSprite sprite = null;
  private int delay = 0;
  private int life = 0;
  
  private int x = 0;
  private int y = 0;
  private int velX = 0;
  private int velY = 0;
  private int accelX = 0;
  private int accelY = 0;
  
  private static Vector particles = new Vector();

  private static void addNumberParticles(int num, int startX, int y, int colorType) {
    int digitCount = 0;
    int base = 1;
    
    // Counts decimal digits; a number of zero or below yields no digits, so no particles are
    // added.
    for (int n = num; n > 0; n /= 10)
      digitCount++;
    
    // Base becomes 10 to the power digits minus one, e.g. 472 gives base 100 and digits 4, 7, 2
    // placed 15 pixels apart.
    for (int i = 0; i < digitCount - 1; i++)
      base *= 10;
    
    // one rising sprite per decimal digit, most significant first
    for (int i = 0; i < digitCount; i++) {
      int digit = num / base;
      num %= base;
      base /= 10;
      
      ParticleEffect p = new ParticleEffect();
      
      p.x = startX + i * 15;
      p.y = y;
      p.velX = 0;
      p.velY = -1;
      p.accelX = 0;
      p.accelY = 0;
      p.delay = 0;
      p.life = 0;
      
      if (p.sprite == null) {
        p.sprite = new MapSprite(GameCore.resources.spriteData[7]);
        ModelData.bind(GameCore.resources.particleData);
        p.sprite.setPosition(p.x, p.y);
      }
      
      // Colour type 0 uses actions 0 to 9, any other value uses actions 10 to 19.
      if (colorType == 0)
        p.sprite.actionId = digit;
      else
        p.sprite.actionId = digit + 10;
      
      p.sprite.frameTimer = 0;
      p.sprite.sequenceIndex = 0;
      
      particles.addElement(p);
    }
  }

  public static void showNumber(int effect, int number, int x, int y, int colorType, int extra) {
    switch (effect) {
      case 0: {
        addNumberParticles(number, x, y, colorType);
        break;
      }
      default:
        break;
    }
  }

  public static final void clearParticles() {
    particles.removeAllElements();
  }

  public static void drawParticles(Graphics g) {
    if (particles.size() > 0) {
      // Particle data is bound once before the loop so each sprite draws from it.
      ModelData.bind(GameCore.resources.particleData);
    }
    for (int i = 0; i < particles.size(); i++) {
      ParticleEffect p = (ParticleEffect) particles.elementAt(i);

      p.x += p.velX;
      p.y += p.velY;
      
      p.velX += p.accelX;
      p.velY += p.accelY;
      
      p.sprite.setPosition(p.x, p.y);

      // Stepping i back keeps the element shifted into slot i from being skipped.
      if (p.sprite.hasFlag(4)) {
        particles.removeElementAt(i);
        i--;
      } else if (p.delay > 0) {
        p.delay--;
      } else {
        p.sprite.draw(g);
        
        if (p.life > 0)
          p.life--;
        else
          p.sprite.advance();
      }
    }
  }
}
