/*
 * Static drawing helpers for MIDP Graphics: word-wrapped text, a marquee that scrolls one string
 * across a rectangle, filled or outlined boxes, and anchor-point math for short[] areas laid out
 * as x, y, width, height. The text helpers can draw a one-pixel outline by drawing the string at
 * four offsets in outlineColor before drawing it in color; a negative outlineColor turns the
 * outline off. Each text helper wraps its drawing in saveClip and restoreClip, which share one
 * static clip slot, so those calls cannot nest. The scroll position is also static, so only one
 * scrolling string is tracked at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil {
   /**
    * Holds a single saved clip rectangle, filled by saveClip; a second saveClip before restoreClip
    * overwrites it.
    */
   private static int clipX;
   private static int clipY;
   private static int clipWidth;
   private static int clipHeight;
   /**
    * Horizontal scroll position in pixels for drawScrollingText. Text is drawn at rect.x minus
    * this value, so a negative value places it right of the left edge.
    */
   public static short scrollOffset = 0;
   /**
    * The string that scrollOffset belongs to; passing a different string resets the scroll
    * position.
    */
   private static String lastScrollText = "";

   public static final void saveClip(Graphics graphics) {
      clipX = graphics.getClipX();
      clipY = graphics.getClipY();
      clipWidth = graphics.getClipWidth();
      clipHeight = graphics.getClipHeight();
   }

   public static final void restoreClip(Graphics graphics) {
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   /**
    * Wraps text into lines no wider than width and draws them downward from y plus yOffset,
    * clipped to the x, y, width, height box. Returns the pixel height used: each line adds the
    * font height plus one, so three lines in a 12-pixel font return 39 and empty text returns 0.
    * Only anchor 17 (HCENTER|TOP, centred in the box) and anchor 20 (LEFT|TOP, at x) draw
    * anything; any other anchor still advances the line position.
    */
   public static int drawWrappedText(Graphics graphics, String text, int yOffset, int x, int y, int width, int height, int anchor, int color, int outlineColor) {
      // '&' forces a line break
      int separator = 38;
      String line = null;
      int lineWidth = 0;
      int drawX = x;
      int drawY = y;
      int maxWidth = width;
      int lineCount = 0;
      int bottom = y;
      int maxHeight = height;
      int lineSpacing = 1;
      int lineStart = 0;
      int lineEnd = 0;

      // Character widths accumulate per line. A line is emitted at '&', when the width limit is
      // passed, or at the last character.
      for(int i = 0; i < text.length(); ++i) {
         lineWidth += graphics.getFont().charWidth(text.charAt(i));
         if (text.charAt(i) == separator) {
            // The separator is left out of the drawn line and is skipped for the next line.
            line = text.substring(lineStart, i - 1 + 1);
            lineStart = i + 1;
            lineStart = i + 1;
            lineWidth = 0;
         } else if (lineWidth > maxWidth) {
            --i;
            line = text.substring(lineStart, i + 1);
            lineWidth = 0;
            lineStart = i + 1;
         } else if (i == text.length() - 1) {
            line = text.substring(lineStart, i + 1);
            lineWidth = 0;
         }

         if (line != null) {
            // The clip is saved, narrowed to the box and restored separately for each line.
            saveClip(graphics);
            graphics.setClip(x, y, width, height);
            switch(anchor) {
            case 17:
               drawX = x + (width >> 1);
               if (outlineColor >= 0) {
                  graphics.setColor(outlineColor);
                  graphics.drawString(line, drawX + 1, drawY + yOffset, anchor);
                  graphics.drawString(line, drawX - 1, drawY + yOffset, anchor);
                  graphics.drawString(line, drawX, drawY + 1 + yOffset, anchor);
                  graphics.drawString(line, drawX, drawY - 1 + yOffset, anchor);
               }

               graphics.setColor(color);
               graphics.drawString(line, drawX, drawY + yOffset, anchor);
               break;
            case 20:
               if (outlineColor >= 0) {
                  graphics.setColor(outlineColor);
                  graphics.drawString(line, drawX + 1, drawY + yOffset, anchor);
                  graphics.drawString(line, drawX - 1, drawY + yOffset, anchor);
                  graphics.drawString(line, drawX, drawY + 1 + yOffset, anchor);
                  graphics.drawString(line, drawX, drawY - 1 + yOffset, anchor);
               }

               graphics.setColor(color);
               graphics.drawString(line, drawX, drawY + yOffset, anchor);
            }

            // drawY advances even when the anchor matched neither case.
            drawY += graphics.getFont().getHeight() + lineSpacing;
            bottom = drawY;
            line = null;
            restoreClip(graphics);
         }
      }

      return bottom - y;
   }

   public static final void fillRectColor(Graphics graphics, int x, int y, int width, int height, int color) {
      int previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(previousColor);
   }

   /**
    * Each call draws the text once with anchor 20 (LEFT|TOP), its top at the vertical middle of
    * rect, and then moves it 5 pixels left for the next call.
    */
   public static final void drawScrollingText(Graphics graphics, String text, Rect rect, int color, int outlineColor) {
      if (text != null && text != "") {
         // A new string starts at -rect.width, just past the right edge: for a width of 100, the
         // first x is rect.x + 100.
         if (!lastScrollText.equals(text)) {
            scrollOffset = (short)(-rect.width);
            lastScrollText = text;
         }

         saveClip(graphics);
         // The clip stops 3 pixels short of the rectangle's right edge.
         graphics.setClip(rect.x, rect.y, rect.width - 3, rect.height);
         if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, rect.x - scrollOffset + 1, rect.y + (rect.height >> 1), 20);
            graphics.drawString(text, rect.x - scrollOffset - 1, rect.y + (rect.height >> 1), 20);
            graphics.drawString(text, rect.x - scrollOffset, rect.y + (rect.height >> 1) + 1, 20);
            graphics.drawString(text, rect.x - scrollOffset, rect.y + (rect.height >> 1) - 1, 20);
         }

         graphics.setColor(color);
         graphics.drawString(text, rect.x - scrollOffset, rect.y + (rect.height >> 1), 20);
         scrollOffset += 5;
         // Once the whole string has passed the left edge, it restarts from the right. A 60-pixel
         // string in a 100-pixel rect goes from -100 in steps of 5 and resets on the 33rd call.
         if (scrollOffset > graphics.getFont().stringWidth(text)) {
            scrollOffset = (short)(-rect.width);
         }

         restoreClip(graphics);
      }

   }

   /**
    * area is x, y, width, height, and -1 for either color skips that part. The fill goes through
    * Utils.fillTiled, and the border is then drawn over it.
    */
   public static void drawBox(Graphics graphics, short[] area, int fillColor, int borderColor) {
      if (fillColor != -1) {
         Utils.fillTiled(graphics, area[0], area[1], area[2], area[3], fillColor);
      }

      if (borderColor != -1) {
         drawRectOutline(graphics, area, borderColor);
      }

   }

   /**
    * Graphics.drawRect covers width+1 by height+1 pixels, so the outline reaches one pixel past a
    * fill of the same area.
    */
   public static void drawRectOutline(Graphics graphics, short[] area, int color) {
      graphics.setColor(color);
      graphics.drawRect(area[0], area[1], area[2], area[3]);
   }

   /**
    * Wraps text the same way as drawWrappedText but inside area (x, y, width, height), with '|'
    * also forcing a break and any anchor accepted. Each line's x comes from getAnchorPoint, while
    * y always starts at the area top. The clip is set once for the whole loop, and the return
    * value is the drawn height at font height plus one per line.
    */
   public static int drawTextInRect(Graphics graphics, String text, int yOffset, short[] area, int anchor, int color, int outlineColor) {
      short left = area[0];
      short drawY = area[1];
      short maxWidth = area[2];
      short lineWidth = 0;
      String line = null;
      short bottom = drawY;
      int lineSpacing = 1;
      int lineStart = 0;
      int lineEnd = 0;
      saveClip(graphics);
      graphics.setClip(area[0], area[1], area[2], area[3]);

      for(int i = 0; i < text.length(); ++i) {
         lineWidth += graphics.getFont().charWidth(text.charAt(i));
         // '&' and '|' force a line break
         if (text.charAt(i) != 38 && text.charAt(i) != 124) {
            if (lineWidth > maxWidth) {
               --i;
               line = text.substring(lineStart, i + 1);
               lineWidth = 0;
               lineStart = i + 1;
            } else if (i == text.length() - 1) {
               line = text.substring(lineStart, i + 1);
               lineWidth = 0;
            }
         } else {
            line = text.substring(lineStart, i - 1 + 1);
            lineStart = i + 1;
            lineStart = i + 1;
            lineWidth = 0;
         }

         if (line != null) {
            // relative is false, so screen coordinates are kept; only the horizontal part of the
            // anchor point is used.
            short drawX = getAnchorPoint(area, anchor, false)[0];
            if (outlineColor >= 0) {
               graphics.setColor(outlineColor);
               graphics.drawString(line, drawX + 1, drawY + yOffset, anchor);
               graphics.drawString(line, drawX - 1, drawY + yOffset, anchor);
               graphics.drawString(line, drawX, drawY + 1 + yOffset, anchor);
               graphics.drawString(line, drawX, drawY - 1 + yOffset, anchor);
            }

            graphics.setColor(color);
            graphics.drawString(line, drawX, drawY + yOffset, anchor);
            drawY += graphics.getFont().getHeight() + lineSpacing;
            bottom = drawY;
            line = null;
         }
      }

      restoreClip(graphics);
      return bottom - area[1];
   }

   /**
    * Returns a new {x, y} for the MIDP anchor bits. BOTTOM (32) adds the height, HCENTER (1) adds
    * half the width, and otherwise RIGHT (8) adds the full width; other bits leave the top-left
    * corner. For area {10, 20, 100, 40}, anchor 17 gives (60, 20) and anchor 40 gives (110, 60).
    */
   public static short[] getAnchorPoint(short[] area, int anchor, boolean relative) {
      short[] point = new short[2];
      point[0] = area[0];
      point[1] = area[1];
      if ((anchor & 32) != 0) {
         point[1] += area[3];
      }

      if ((anchor & 1) != 0) {
         point[0] += area[2] >> 1;
      } else if ((anchor & 8) != 0) {
         point[0] += area[2];
      }

      if (relative) {
         point[0] -= Layout.offsetX;
         point[1] -= Layout.offsetY;
      }

      return point;
   }
}
