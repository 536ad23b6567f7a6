/*
 * Holds the currently loaded level as a singleton: three per-tile byte grids (terrain, surface and
 * collision), the sprite ids and animation data of the terrain and surface tile sets, and a static
 * table of sprite parts shared across levels. loadLevel reads one packed resource in a fixed
 * order: header, level table, chosen level, terrain set table, surface set table and sprite table.
 * It skips the records it does not need by offset differences, keeps sprites that are still
 * needed, releases those that are not and reads only the new ones. getTile, setTile and fillTiles
 * then query and edit the grids, and reset clears them before another load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public class TileMap {
   public int pixelWidth;
   public int pixelHeight;
   public int columns;
   public int rows;
   public int drawnLayers = 2;
   public byte[] terrainLayer;
   public byte[] surfaceLayer;
   /**
    * Holds collision codes after remapTiles. The low 7 bits are the tile kind, and the high nibble
    * holds attribute bits that getTile reports.
    */
   public byte[] collisionLayer;
   private static TileMap instance;
   public static Part[] sprites;
   /**
    * Bitset of the sprite ids currently held in sprites, 64 ids per long: id 70 is bit 6 of word
    * 1.
    */
   public static long[] loadedSpriteBits;
   public byte terrainSpriteCount;
   public short[] terrainSpriteIds;
   public short[][] terrainAnimationGroups;
   public byte[] terrainFrames;
   public byte[] terrainTiles;
   public byte surfaceSpriteCount;
   public short[] surfaceSpriteIds;
   public short[][] surfaceAnimationGroups;
   public byte[] surfaceFrames;
   public byte[] surfaceTiles;
   public static byte tileWidth;
   public static byte tileHeight;
   /**
    * High-nibble bits of the last in-range cell read by getTile; out-of-range reads leave it
    * unchanged.
    */
   public static int lastAttribute;

   private TileMap() {
   }

   public static TileMap getInstance() {
      if (instance == null) {
         instance = new TileMap();
      }

      return instance;
   }

   /**
    * Any read error is printed and swallowed, which can leave the map partly loaded. The skips
    * assume each record spans exactly the bytes between its offset and the next, and that
    * Part.read consumes exactly one sprite record.
    */
   public void loadLevel(int levelIndex, String path) {
      Object unusedRef = null;

      try {
         if (loadedSpriteBits == null) {
            loadedSpriteBits = new long[Resources.spriteCount / 64 + 1];
         }

         long[] required = new long[loadedSpriteBits.length];
         long[] toRelease = new long[loadedSpriteBits.length];
         long[] toLoad = new long[loadedSpriteBits.length];
         InputStream input = "".getClass().getResourceAsStream(path);
         DataInputStream stream = new DataInputStream(input);
         // The header ints are read only to move the stream past them.
         int[] header = new int[stream.readByte() + 1];

         for (int i = 0; i < header.length; ++i) {
            header[i] = stream.readInt();
         }

         byte levelCount = stream.readByte();
         int[] levelOffsets = new int[levelCount + 1];

         for (int i = 0; i < levelOffsets.length; ++i) {
            levelOffsets[i] = stream.readInt();
         }

         // Level offsets count from the end of the offset table, so skipping offsets[levelIndex]
         // lands on the chosen level.
         stream.skip(levelOffsets[levelIndex]);
         // Sizes are stored as shorts but masked to 0 to 255 tiles per side.
         this.columns = stream.readShort() & 255;
         this.rows = stream.readShort() & 255;
         tileWidth = stream.readByte();
         tileHeight = stream.readByte();
         this.pixelWidth = (short)(this.columns * tileWidth);
         this.pixelHeight = (short)(this.rows * tileHeight);
         byte terrainSetIndex = stream.readByte();
         byte surfaceSetIndex = stream.readByte();
         this.terrainLayer = new byte[this.columns * this.rows];
         stream.readFully(this.terrainLayer);
         this.surfaceLayer = new byte[this.columns * this.rows];
         stream.readFully(this.surfaceLayer);
         this.collisionLayer = new byte[this.columns * this.rows];
         stream.readFully(this.collisionLayer);
         // Remapping must run exactly once per load, right after the collision grid is read.
         this.remapTiles();
         // Reading the level leaves the stream at offsets[levelIndex + 1], and skipping to
         // offsets[levelCount] reaches the terrain set table, so levelIndex must be below
         // levelCount.
         stream.skip(levelOffsets[levelCount] - levelOffsets[levelIndex + 1]);
         int terrainSetCount = stream.readByte() & 255;
         int[] terrainSetOffsets = new int[terrainSetCount + 1];

         for (int i = 0; i < terrainSetOffsets.length; ++i) {
            terrainSetOffsets[i] = stream.readInt();
         }

         stream.skip(terrainSetOffsets[terrainSetIndex]);
         this.terrainSpriteCount = stream.readByte();
         this.terrainSpriteIds = new short[this.terrainSpriteCount];
         this.terrainAnimationGroups = new short[this.terrainSpriteCount][];

         for (int i = 0; i < this.terrainSpriteCount; ++i) {
            this.terrainSpriteIds[i] = stream.readShort();
            // Each sprite id used by the set is marked as required, in the same word and bit
            // layout as loadedSpriteBits.
            required[this.terrainSpriteIds[i] / 64] |= 1L << this.terrainSpriteIds[i] % 64;
         }

         for (int i = 0; i < this.terrainSpriteCount; ++i) {
            short length = stream.readShort();
            this.terrainAnimationGroups[i] = new short[length];

            for (int k = 0; k < length; ++k) {
               this.terrainAnimationGroups[i][k] = stream.readShort();
            }
         }

         // The count byte counts two-byte entries, so a count of 5 reads 10 bytes.
         this.terrainFrames = new byte[(stream.readByte() & 255) << 1];
         stream.readFully(this.terrainFrames);
         this.terrainTiles = new byte[(stream.readByte() & 255) << 1];
         stream.readFully(this.terrainTiles);
         // The same skip pattern as for levels moves the stream from the end of the chosen terrain
         // set to the surface set table.
         stream.skip(terrainSetOffsets[terrainSetCount] - terrainSetOffsets[terrainSetIndex + 1]);
         int surfaceSetCount = stream.readByte() & 255;
         int[] surfaceSetOffsets = new int[surfaceSetCount + 1];

         for (int i = 0; i < surfaceSetOffsets.length; ++i) {
            surfaceSetOffsets[i] = stream.readInt();
         }

         stream.skip(surfaceSetOffsets[surfaceSetIndex]);
         this.surfaceSpriteCount = stream.readByte();
         this.surfaceSpriteIds = new short[this.surfaceSpriteCount];
         this.surfaceAnimationGroups = new short[this.surfaceSpriteCount][];

         for (int i = 0; i < this.surfaceSpriteCount; ++i) {
            this.surfaceSpriteIds[i] = stream.readShort();
            required[this.surfaceSpriteIds[i] / 64] |= 1L << this.surfaceSpriteIds[i] % 64;
         }

         for (int i = 0; i < this.surfaceSpriteCount; ++i) {
            short length = stream.readShort();
            this.surfaceAnimationGroups[i] = new short[length];

            for (int k = 0; k < length; ++k) {
               this.surfaceAnimationGroups[i][k] = stream.readShort();
            }
         }

         this.surfaceFrames = new byte[(stream.readByte() & 255) << 1];
         stream.readFully(this.surfaceFrames);
         this.surfaceTiles = new byte[(stream.readByte() & 255) << 1];
         stream.readFully(this.surfaceTiles);
         stream.skip(surfaceSetOffsets[surfaceSetCount] - surfaceSetOffsets[surfaceSetIndex + 1]);
         int[] spriteOffsets = new int[Resources.spriteCount + 1];

         for (int i = 0; i < spriteOffsets.length; ++i) {
            spriteOffsets[i] = stream.readInt();
         }

         // sprites loaded but no longer needed are released, newly needed ones are loaded
         for (int i = 0; i < loadedSpriteBits.length; ++i) {
            // toRelease holds sprites that are loaded but not required, and toLoad those required
            // but not loaded; sprites in both sets are left alone. With loaded 0b0110 and required
            // 0b0011, toRelease is 0b0100, toLoad is 0b0001, and loaded becomes 0b0011.
            toRelease[i] = (loadedSpriteBits[i] ^ required[i]) & loadedSpriteBits[i];
            toLoad[i] = (loadedSpriteBits[i] ^ required[i]) & required[i];
            loadedSpriteBits[i] |= toLoad[i];
            loadedSpriteBits[i] &= ~toRelease[i];
         }

         // All releases run before any new sprite is read from the stream.
         for (int i = 0; i < Resources.spriteCount; ++i) {
            if ((toRelease[i / 64] & 1L << i % 64) != 0L) {
               sprites[i].release();
            }
         }

         // Sprite records sit in id order, so each one is either read or skipped by its length
         // from spriteOffsets, which keeps the stream aligned with the next id. Sprites that are
         // already loaded are skipped as well.
         for (int i = 0; i < Resources.spriteCount; ++i) {
            if ((toLoad[i / 64] & 1L << i % 64) != 0L) {
               sprites[i] = Part.read(stream);
               // When GameCore.resumed is set, each newly read sprite is activated at once.
               if (GameCore.resumed) {
                  sprites[i].setActive(true);
               }
            } else {
               stream.skip(spriteOffsets[i + 1] - spriteOffsets[i]);
            }
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // converts the tile codes stored in the level file to the codes used at runtime
   public void remapTiles() {
      // The first chain covers codes 4 to 6 and 20 to 22, and the second covers the rest. The
      // second chain sees the first chain's result, but negative outputs match none of its cases.
      // In one pass 10 and 12 swap and 14 becomes 17, so a second run would change them again: 17
      // would become -119. Unlisted codes stay as they are.
      for(int i = 0; i < this.collisionLayer.length; ++i) {
         if (this.collisionLayer[i] == 6) {
            this.collisionLayer[i] = 6;
         } else if (this.collisionLayer[i] == 5) {
            this.collisionLayer[i] = 5;
         } else if (this.collisionLayer[i] == 4) {
            this.collisionLayer[i] = 4;
         } else if (this.collisionLayer[i] == 20) {
            // Traced through getTile, -122 is 0x86 as a byte, which gives tile 6 with
            // lastAttribute 128.
            this.collisionLayer[i] = -122;
         } else if (this.collisionLayer[i] == 21) {
            this.collisionLayer[i] = -123;
         } else if (this.collisionLayer[i] == 22) {
            this.collisionLayer[i] = -124;
         }

         if (this.collisionLayer[i] == 9) {
            this.collisionLayer[i] = 9;
         } else if (this.collisionLayer[i] == 8) {
            this.collisionLayer[i] = 8;
         } else if (this.collisionLayer[i] == 17) {
            this.collisionLayer[i] = -119;
         } else if (this.collisionLayer[i] == 18) {
            this.collisionLayer[i] = -120;
         } else if (this.collisionLayer[i] == 10) {
            this.collisionLayer[i] = 12;
         } else if (this.collisionLayer[i] == 19) {
            this.collisionLayer[i] = -116;
         } else if (this.collisionLayer[i] == 0) {
            this.collisionLayer[i] = 0;
         } else if (this.collisionLayer[i] == 12) {
            this.collisionLayer[i] = 10;
         } else if (this.collisionLayer[i] == 15) {
            this.collisionLayer[i] = 1;
         } else if (this.collisionLayer[i] == 7) {
            this.collisionLayer[i] = 7;
         } else if (this.collisionLayer[i] == 14) {
            this.collisionLayer[i] = 17;
         } else if (this.collisionLayer[i] == 13) {
            this.collisionLayer[i] = 13;
         }
      }

   }

   /**
    * Clears the map buffer and the grids. With clearSprites, it also releases and drops every
    * sprite and forgets the loaded bitset, so the next loadLevel reads all sprites again instead
    * of reusing them; sprites must then be allocated.
    */
   public void reset(boolean clearSprites) {
      MapView.clearBuffer();
      this.columns = 0;
      this.rows = 0;
      this.terrainLayer = null;
      this.surfaceLayer = null;
      this.collisionLayer = null;
      this.terrainSpriteIds = null;
      this.terrainFrames = null;
      this.terrainTiles = null;
      this.terrainSpriteCount = 0;
      this.surfaceSpriteIds = null;
      this.surfaceFrames = null;
      this.surfaceTiles = null;
      this.surfaceSpriteCount = 0;
      if (clearSprites) {
         loadedSpriteBits = null;
         for(int i = 0; i < sprites.length; ++i) {
            if (sprites[i] != null) {
               sprites[i].release();
               sprites[i] = null;
            }
         }
      }

      System.gc();
   }

   /**
    * For an in-range cell, returns the collision tile kind from the low 7 bits and stores the
    * high-nibble bits in lastAttribute. Outside the map it returns 15, or 0 when no collision grid
    * is loaded.
    */
   public int getTile(int x, int y) {
      if (x >= 0 && x < this.columns && y >= 0 && y < this.rows) {
         byte tile = this.collisionLayer[this.columns * y + x];
         lastAttribute = tile & 240;
         return tile & 127;
      } else {
         return this.collisionLayer == null ? 0 : 15;
      }
   }

   /**
    * Layer 2 is collision, 0 is terrain and 1 is surface. Returns false when the cell already
    * holds value and true after writing. The index y * columns + x is not range-checked.
    */
   public boolean setTile(int layer, int x, int y, int value) {
      int index = y * this.columns + x;
      byte current = 0;
      if (layer == 2) {
         current = this.collisionLayer[index];
      } else if (layer == 0) {
         current = this.terrainLayer[index];
      } else if (layer == 1) {
         current = this.surfaceLayer[index];
      }

      // current is a sign-extended byte, so values must be passed as signed bytes: 134 compares
      // unequal to a stored -122, although both write the same byte.
      if (current == value) {
         return false;
      } else {
         if (layer == 2) {
            this.collisionLayer[index] = (byte)value;
         } else if (layer == 0) {
            this.terrainLayer[index] = (byte)value;
         } else if (layer == 1) {
            this.surfaceLayer[index] = (byte)value;
         }

         if (!GameConfig.debugMode) {
            return true;
         } else {
            return true;
         }
      }
   }

   /**
    * area holds pixel x1, y1, x2, y2 and is divided by 16 in place, so the caller's array comes
    * back in tile units. Rows run from y1 to y2 inclusive, and columns from x1 up to but not
    * including x2. {32, 16, 80, 48} becomes {2, 1, 5, 3} and covers rows 1 to 3, columns 2 to 4 of
    * the collision grid only. When fill is false, 0 is written instead of tile.
    */
   public void fillTiles(short[] area, int tile, boolean fill) {
      area[0] /= 16;
      area[2] /= 16;
      area[1] /= 16;
      area[3] /= 16;
      int rowStart = this.columns * area[1] + area[0];

      // rowStart moves down one map row per pass while row counts up toward area[3].
      for(int row = area[1]; row <= area[3]; rowStart += this.columns) {
         int index = rowStart;

         for(int column = area[0]; column < area[2]; ++column) {
            if (fill) {
               this.collisionLayer[index] = (byte)tile;
            } else {
               this.collisionLayer[index] = 0;
            }

            ++index;
         }

         ++row;
      }

   }
}
