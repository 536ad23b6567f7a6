/*
 * Renders a tile map for a 240x320 screen through a 256x352 off-screen image that works as a ring
 * buffer. updateViewport draws only the tile columns and rows that newly enter view, each placed
 * at its map position modulo the buffer size, and paintMap copies the visible window back out with
 * up to four clipped blits. It also builds a one-pixel-per-tile minimap from the collision layer,
 * slides it onto the screen, and plots queued actor markers on a cropped window of it. The map,
 * buffer and Graphics are static and shared, so the constructor must set tileMap and createBuffer
 * must run before drawing or clearBuffer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView {
   public static TileMap tileMap;
   public static int bufferWidth;
   public static int bufferHeight;
   /**
    * Holds 16 columns by 22 rows of 16-pixel tiles, exactly the tile range updateViewport keeps
    * cached.
    */
   public static Image buffer;
   public static Graphics graphics;
   /**
    * Inclusive tile range last drawn into the buffer; updateViewport redraws only the parts of a
    * new range that fall outside it.
    */
   public static int cachedLeft;
   public static int cachedTop;
   public static int cachedRight;
   public static int cachedBottom;
   /**
    * When false, paintMap copies nothing from the buffer to the screen.
    */
   public static boolean wrapping;
   /**
    * Set by setLevel for game states 2 and 4. Positions are then remapped onto a scaleWidth by
    * scaleHeight area, and surface tiles are painted onto the screen instead of into the buffer.
    */
   public static boolean scaled;
   public static int scaleWidth;
   public static int scaleHeight;
   /**
    * Width and height pairs per level, read at levelId*2 and levelId*2+1.
    */
   public static short[] levelSizes = new short[]{464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320, 464, 320};
   public static final short[] levelHeights = new short[]{320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320};
   public static Image cacheImage;
   public static short currentHeight;
   /**
    * Layer numbers compared with the layer loop index in drawTiles.
    */
   public static byte layerTerrain = 0;
   public static byte layerSurface = 1;
   public static byte layerCollision = 2;
   public static boolean enabled = true;
   /** the camera follows the hero (off while it casts or recoils) */
   public static boolean trackHero = true;
   public short viewCols = 0;
   public short viewRows = 0;
   public short halfCols = 0;
   public short halfRows = 0;
   private int drawX = 0;
   private int drawY = 0;
   private int viewX = 0;
   private int viewY = 0;
   private Image borderImage;
   /**
    * Top-left of the minimap, which drawMinimap moves from here towards a centred target.
    */
   public static int miniX = 240;
   public static int miniY = 0;
   private int panStep = 20;
   /**
    * Stack of actor ids for drawPending; pendingCount is the top index, -1 when empty.
    */
   private int[] pendingIds;
   public int pendingCount;
   private static Image minimap;

   public static void setLevel(int levelId) {
      // Only game states 2 and 4 use the scaled view; any other state clears cacheImage and draws
      // unscaled.
      if (!GameCore.isState((byte)2) && !GameCore.isState((byte)4)) {
         scaled = false;
         cacheImage = null;
      } else {
         scaled = true;
         scaleWidth = levelSizes[levelId * 2];
         scaleHeight = levelSizes[levelId * 2 + 1];
         resetLevel(levelId);
         currentHeight = levelHeights[levelId];
      }
   }

   private static void resetLevel(int levelId) {
   }

   public static void createBuffer() {
      bufferWidth = 256;
      bufferHeight = 352;
      buffer = Image.createImage(bufferWidth, bufferHeight);
      graphics = buffer.getGraphics();
   }

   public void updateViewport(int x, int y, boolean forceRedraw) {
      if (GameConfig.mapFrozen) {
         return;
      }

      if (scaled) {
         // Maps the camera proportionally: with scaleWidth 464 and a 960-pixel-wide map, x 360
         // becomes 360*224/720 = 112.
         x = x * (scaleWidth - 240) / (tileMap.pixelWidth - 240);
         y = y * (scaleHeight - 320) / (tileMap.pixelHeight + 1 - 320);
      }

      // 16-pixel tiles covering a 240x320 screen
      int left = x / 16;
      // 240 rounded up to whole tiles gives right = left + 15 and bottom = top + 21, so 16 by 22
      // tiles, which covers partial edge tiles and matches the buffer size.
      int right = left + (240 + 16 - 1) / 16;
      int top = y / 16;
      int bottom = top + 320 / 16 + 1;
      // A forced redraw fills the whole range and resets the cache, so the checks below find
      // nothing left to draw.
      if (forceRedraw) {
         this.drawTiles(left, top, right, bottom);
         cachedLeft = left;
         cachedTop = top;
         cachedRight = right;
         cachedBottom = bottom;
      }

      if (cachedLeft != left || cachedRight != right) {
         int redrawLeft;
         int redrawRight;
         // Scrolling right draws from past the old right edge to the new one, and scrolling left
         // draws from the new left edge up to the old one. Moving from 10..25 to 11..26 draws only
         // column 26, into the buffer slot column 10 used.
         if (cachedLeft < left) {
            redrawLeft = cachedRight + 1;
            redrawRight = right;
         } else {
            redrawLeft = left;
            redrawRight = cachedLeft - 1;
         }

         this.drawTiles(redrawLeft, top, redrawRight, bottom);
         cachedLeft = left;
         cachedRight = right;
      }

      // Rows are handled after columns and span the new left..right, so the newly exposed corner
      // is drawn once, here.
      if (cachedTop != top || cachedBottom != bottom) {
         int redrawTop;
         int redrawBottom;
         if (cachedTop < top) {
            redrawTop = cachedBottom + 1;
            redrawBottom = bottom;
         } else {
            redrawTop = top;
            redrawBottom = cachedTop - 1;
         }

         this.drawTiles(left, redrawTop, right, redrawBottom);
         cachedTop = top;
         cachedBottom = bottom;
      }

   }

   public void drawTiles(int startCol, int startRow, int endCol, int endRow) {
      int tileId = 0;
      int unusedValue = 0;
      // Clamped to the map, so buffer areas outside it are left untouched.
      if (startCol < 0) {
         startCol = 0;
      }

      if (startRow < 0) {
         startRow = 0;
      }

      if (endCol >= tileMap.columns) {
         endCol = tileMap.columns - 1;
      }

      if (endRow >= tileMap.rows) {
         endRow = tileMap.rows - 1;
      }

      // Positions wrap modulo the buffer size, so each map tile always lands in the same buffer
      // slot.
      int pixelY = startRow * 16 % bufferHeight;

      for(int row = startRow; row <= endRow; ++row) {
         int pixelX = startCol * 16 % bufferWidth;

         for(int col = startCol; col <= endCol; ++col) {
            for(int layer = 0; layer < tileMap.drawnLayers; ++layer) {
               int cell = tileMap.columns * row + col;
               if (layer == layerTerrain) {
                  tileId = tileMap.terrainLayer[cell];
                  // -1 marks an empty cell; other negative values are masked back to 0 to 255 tile
                  // indices.
                  if (tileId < -1) {
                     tileId &= 255;
                  }
               } else if (layer == layerSurface) {
                  tileId = tileMap.surfaceLayer[cell];
                  if (tileId < -1) {
                     tileId &= 255;
                  }
               } else if (layer == layerCollision) {
                  tileId = tileMap.getTile(col, row);
               }

               if (tileId >= 0) {
                  if (layer == 0) {
                     // Two byte-pair lookups: the tile table gives a frame index and transform,
                     // and the frame table gives a sprite and frame. Tile 3 reads terrainTiles[6]
                     // and [7], and frame index 5 reads terrainFrames[10] and [11]. Anchor 20 is
                     // TOP|LEFT.
                     int frameIndex = tileMap.terrainTiles[tileId << 1] & 255;
                     byte transform = tileMap.terrainTiles[(tileId << 1) + 1];
                     tileId = frameIndex << 1;
                     byte spriteIndex = tileMap.terrainFrames[tileId++];
                     int frame = tileMap.terrainFrames[tileId] & 255;
                     TileMap.sprites[spriteIndex].drawFrame(graphics, frame, pixelX, pixelY, 20, transform);
                  } else if (layer == 1) {
                     // Scaled levels skip the surface here because drawTileLayers paints it
                     // directly on the screen.
                     if (!scaled) {
                        int frameIndex = tileMap.surfaceTiles[tileId << 1] & 255;
                        byte transform = tileMap.surfaceTiles[(tileId << 1) + 1];
                        tileId = frameIndex << 1;
                        byte spriteIndex = tileMap.surfaceFrames[tileId++];
                        int frame = tileMap.surfaceFrames[tileId] & 255;
                        TileMap.sprites[spriteIndex].drawFrame(graphics, frame, pixelX, pixelY, 20, transform);
                     }
                  } else if (layer == 2 && GameConfig.showMarkers) {
                     this.drawMarker(tileId, pixelX, pixelY, row);
                  }
               } else if (layer == 0) {
                  graphics.setColor(0);
                  graphics.setClip(pixelX, pixelY, 16, 16);
                  graphics.fillRect(pixelX, pixelY, 16, 16);
               }
            }

            pixelX += 16;
            if (pixelX >= bufferWidth) {
               pixelX -= bufferWidth;
            }
         }

         pixelY += 16;
         if (pixelY >= bufferHeight) {
            pixelY -= bufferHeight;
         }
      }

   }

   public void drawMarker(int tileId, int x, int y, int row) {
      // Resets the clip that the black fill narrows to one cell. Each known collision code gets a
      // 15x15 square, and codes 3 and 10 also print the row number.
      graphics.setClip(0, 0, bufferWidth, bufferHeight);
      switch (tileId) {
         case 1:
            graphics.setColor(1193046);
            graphics.fillRect(x, y, 15, 15);
            break;
         case 3:
            graphics.setColor(255);
            graphics.fillRect(x, y, 15, 15);
            graphics.setColor(0);
            graphics.drawString(String.valueOf(row), x, y, 20);
            break;
         case 4:
         case 5:
         case 6:
            graphics.setColor(291);
            graphics.fillRect(x, y, 15, 15);
            break;
         case 8:
         case 9:
            graphics.setColor(16715270);
            graphics.fillRect(x, y, 15, 15);
            break;
         case 10:
            graphics.setColor(65280);
            graphics.fillRect(x, y, 15, 15);
            graphics.setColor(0);
            graphics.drawString(String.valueOf(row), x, y, 20);
            break;
         case 12:
            graphics.setColor(16776966);
            graphics.fillRect(x, y, 15, 15);
            break;
         case 17:
            graphics.setColor(255);
            graphics.fillRect(x, y, 15, 15);
      }

   }

   public void paintMap(Graphics g, int x, int y) {
      int posY = 0;
      int startY = 0;
      int tileRowY = y;
      int tileColX = x;
      int x0;
      int x1;
      if (scaled) {
         // Only x is remapped here; y is used unscaled.
         int scaledX = x * (scaleWidth - 240) / (tileMap.pixelWidth - 240);
         // These are the window edges inside the ring buffer, and when the right edge wraps below
         // the left one the window is split. For example, x 100 gives x0 100 and x1 84, so the
         // blits are 156 wide from 100 and 84 wide from 0, placed at 156.
         x0 = scaledX % bufferWidth;
         x1 = (scaledX + 240) % bufferWidth;
      } else {
         x0 = x % bufferWidth;
         x1 = (x + 240) % bufferWidth;
      }

      int y0;
      int y1;
      if (scaled) {
         // At or past the last scaled screen, the top is pinned to scaleHeight-320 and y1 is 0, so
         // drawing takes the split branches with a zero-height second piece.
         if (y >= scaleHeight - 320) {
            y0 = scaleHeight - 320;
            y1 = posY;
         } else {
            y0 = y;
            y1 = (y + 320) % bufferHeight;
         }
      } else {
         y0 = y % bufferHeight;
         y1 = (y + 320) % bufferHeight;
      }

      if (wrapping) {
         // Each wrapped axis splits into two pieces, one up to the buffer edge (240-x1 equals
         // 256-x0) and one from 0, giving up to four quadrant blits.
         if (x1 > x0) {
            if (y1 > y0) {
               drawClipped(g, x0, y0, 240, 320, 0, 0);
            } else {
               drawClipped(g, x0, y0, 240, 320 - y1, 0, 0);
               drawClipped(g, x0, 0, 240, y1, 0, 320 - y1);
            }
         } else if (y1 > y0) {
            drawClipped(g, x0, y0, 240 - x1, 320, 0, 0);
            drawClipped(g, 0, y0, x1, 320, 240 - x1, 0);
         } else {
            drawClipped(g, x0, y0, 240 - x1, 320 - y1, 0, 0);
            drawClipped(g, x0, 0, 240 - x1, y1, 0, 320 - y1);
            drawClipped(g, 0, y0, x1, 320 - y1, 240 - x1, 0);
            drawClipped(g, 0, 0, x1, y1, 240 - x1, 320 - y1);
         }
      }

      if (scaled && wrapping) {
         // Uses the unscaled position for the starting tile and the sub-tile pixel offset.
         this.drawTileLayers(g, (short)(tileColX / 16), (short)(tileRowY / 16), (byte)(tileColX % 16), (byte)(tileRowY % 16));
      }

   }

   private void drawTileLayers(Graphics g, int startCol, int startRow, int offsetX, int offsetY) {
      int unusedValue = 0;
      // 21 rows and 16 columns cover the screen plus the partly visible tile at each edge.
      int endRow = startRow + 20;
      int endCol = startCol + 15;

      for(int row = startRow; row <= endRow; ++row) {
         if (row >= 0) {
            // Rows only increase, so the first row past the map ends the whole draw, while a
            // column past the edge ends just that row.
            if (row >= tileMap.rows) {
               return;
            }

            for(int col = startCol; col <= endCol; ++col) {
               if (col >= 0) {
                  if (col >= tileMap.columns) {
                     break;
                  }

                  int screenX = (col - startCol) * TileMap.tileWidth - offsetX;
                  int screenY = (row - startRow) * TileMap.tileHeight - offsetY;
                  int tile = tileMap.terrainLayer[row * tileMap.columns + col];
                  if (tile != -1) {
                     tile &= 255;
                  }

                  // paintMap calls this only with scaled set, so on that path terrain is skipped
                  // and only surface tiles are drawn over the copied buffer.
                  if (!scaled && tile > -1) {
                     byte frameIndex = tileMap.terrainTiles[tile << 1];
                     byte transform = tileMap.terrainTiles[(tile << 1) + 1];
                     int frameOffset = frameIndex << 1;
                     byte spriteIndex = tileMap.terrainFrames[frameOffset++];
                     byte frame = tileMap.terrainFrames[frameOffset];
                     TileMap.sprites[spriteIndex].drawFrame(g, frame, screenX, screenY, 20, transform);
                  }

                  tile = tileMap.surfaceLayer[row * tileMap.columns + col];
                  if (tile != -1) {
                     tile &= 255;
                  }

                  if (tile > -1) {
                     int frameOffset = tileMap.surfaceTiles[tile << 1] & 255;
                     byte transform = tileMap.surfaceTiles[(tile << 1) + 1];
                     frameOffset <<= 1;
                     byte spriteIndex = tileMap.surfaceFrames[frameOffset++];
                     int frame = tileMap.surfaceFrames[frameOffset] & 255;
                     if (frame < 0) {
                        int unusedFrame = 0;
                     }

                     TileMap.sprites[spriteIndex].drawFrame(g, frame, screenX, screenY, 20, transform);
                  }
               }
            }
         }
      }

   }

   public static void drawClipped(Graphics g, int sx, int sy, int w, int h, int dx, int dy) {
      // Clips to the destination rectangle and offsets the whole buffer so that source point (sx,
      // sy) lands on (dx, dy).
      g.setClip(dx, dy, w, h);
      g.drawImage(buffer, dx - sx, dy - sy, 20);
   }

   public static void clearBuffer() {
      // The cached tile range is kept, so only a forced updateViewport refills the unchanged range
      // after this.
      minimap = null;
      graphics.setColor(0);
      graphics.setClip(0, 0, bufferWidth, bufferHeight);
      graphics.fillRect(0, 0, bufferWidth, bufferHeight);
   }

   public void computeViewSize() {
      // The window is at most 60 by 40 minimap pixels, centred on 202,20: a 100x80 map gives a
      // 60x40 window drawn at 172,0.
      buildMinimap();
      this.viewRows = tileMap.rows < 40 ? (short)tileMap.rows : 40;
      this.viewCols = tileMap.columns < 60 ? (short)tileMap.columns : 60;
      this.halfCols = (short)(this.viewCols >> 1);
      this.halfRows = (short)(this.viewRows >> 1);
      this.drawX = 202 - (this.viewCols >> 1);
      this.drawY = 20 - (this.viewRows >> 1);
   }

   public void drawMinimapView(int worldX, int worldY, Graphics g) {
      // World pixels become tiles via >>4; the window is centred on that tile and clamped to stay
      // inside the map.
      this.viewX = (worldX >> 4) - this.halfCols;
      this.viewY = (worldY >> 4) - this.halfRows;
      if (this.viewX < 0) {
         this.viewX = 0;
      } else if (this.viewX > tileMap.columns - this.viewCols) {
         this.viewX = tileMap.columns - this.viewCols;
      }

      if (this.viewY < 0) {
         this.viewY = 0;
      } else if (this.viewY > tileMap.rows - this.viewRows) {
         this.viewY = tileMap.rows - this.viewRows;
      }

      g.drawRegion(minimap, this.viewX, this.viewY, this.viewCols, this.viewRows, 0, this.drawX, this.drawY, 20);
      // Restores a full-screen clip after the drawRegion call.
      g.setClip(0, 0, 240, 320);
   }

   public void drawMinimap(Graphics g) {
      // Target position that centres a columns-by-rows image on the 240x320 screen.
      int targetX = 120 - (tileMap.columns >> 1);
      int targetY = 160 - (tileMap.rows >> 1);
      int left = miniX;
      int top = miniY;
      g.drawImage(minimap, left, top, 20);
      // lastAnimation serves as the marker colour, and -1 hides the player. Positions drop 8 low
      // bits and then divide by 16 to give tile coordinates, one minimap pixel each.
      if (GameCore.player.lastAnimation != -1) {
         int playerMarkerX = GameCore.player.posX >> 8 >> 4;
         int playerMarkerY = GameCore.player.posY >> 8 >> 4;
         g.setColor(GameCore.player.lastAnimation);
         g.fillRect(left + playerMarkerX, top + playerMarkerY - 3, 2, 4);
      }

      g.setColor(4081246);
      g.drawRect(left, top, tileMap.columns, tileMap.rows);
      if (this.borderImage == null) {
         this.borderImage = Utils.loadImage("bk");
      }

      // Only maps over 40 tiles in both directions get the four corner pieces, each drawn from one
      // image with its own Sprite transform and anchor.
      if (this.borderImage != null && tileMap.columns > 40 && tileMap.rows > 40) {
         g.drawImage(this.borderImage, left - 5, top + tileMap.rows + 5 - this.borderImage.getHeight(), 20);
         g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 3, left + tileMap.columns + 5, top - 5, 24);
         g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 1, left - 5, top - 5, 20);
         g.drawRegion(this.borderImage, 0, 0, this.borderImage.getWidth(), this.borderImage.getHeight(), 2, left + tileMap.columns + 5, top + tileMap.rows + 5, 40);
      }

      // slide the minimap towards the screen centre
      if (miniX > targetX) {
         // miniX moves 20 per call while miniY moves proportionally so both arrive together. For a
         // 100x80 map the target is 70,120, giving y steps of 120*20/170 = 14, and both are then
         // clamped to the target.
         miniX -= this.panStep;
      }

      if (miniY < targetY) {
         miniY += targetY * this.panStep / (240 - targetX);
      }

      if (miniY > targetY) {
         miniY = targetY;
      }

      if (miniX < targetX) {
         miniX = targetX;
      }

   }

   public void queueMarker(Actor actor) {
      // Skips actors with a negative colour or id and holds at most 30 entries, since the top
      // index can reach 29.
      if (actor.lastAnimation < 0 || this.pendingCount >= this.pendingIds.length - 1 || actor.actorId < 0) {
         return;
      }

      ++this.pendingCount;
      this.pendingIds[this.pendingCount] = actor.actorId;
   }

   public void drawPending(Graphics g) {
      while(true) {
         // Pops every entry from the top, resolving each id through linkSlots, and draws a 1x3 dot
         // only when strictly inside the window set by the last drawMinimapView. The stack is
         // always empty afterwards.
         if (this.pendingCount >= 0) {
            Actor actor = GameCore.actors[GameCore.linkSlots[this.pendingIds[this.pendingCount]]];
            int x = (actor.posX >> 8 >> 4) - this.viewX;
            int y = (actor.posY >> 8 >> 4) - this.viewY;
            if (x < this.viewCols && x > 0 && y < this.viewRows && y > 0) {
               g.setColor(actor.lastAnimation);
               g.fillRect(this.drawX + x, this.drawY + y - 2, 1, 3);
               --this.pendingCount;
               continue;
            }

            --this.pendingCount;
            continue;
         }

         return;
      }
   }

   private static void buildMinimap() {
      // One ARGB pixel per tile: the listed collision codes get the blocked colour, code 17 gets
      // the special colour, and everything else gets the default.
      int defaultColor = -1072481641;
      int blockedColor = -1;
      int specialColor = -256;
      int[] pixels = new int[tileMap.columns * tileMap.rows];

      for(int i = pixels.length - 1; i >= 0; --i) {
         switch (tileMap.collisionLayer[i]) {
            case -124:
            case -123:
            case -122:
            case -120:
            case -119:
            case -116:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
               pixels[i] = blockedColor;
               break;
            case 17:
               pixels[i] = specialColor;
               break;
            default:
               pixels[i] = defaultColor;
         }
      }

      // Alpha processing is on, so each pixel's alpha byte is kept in the image.
      minimap = Image.createRGBImage(pixels, tileMap.columns, tileMap.rows, true);
      Object cleared = null;
   }

   public MapView(TileMap parent) {
      this.borderImage = null;
      this.pendingIds = new int[30];
      this.pendingCount = -1;
      // Replaces the static map shared by every MapView and by the static methods.
      tileMap = parent;
   }
}
