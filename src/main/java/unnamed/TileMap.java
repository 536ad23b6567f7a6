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
   public byte[] layer2;
   private static TileMap instance;
   public static Part[] sprites;
   public static long[] loadedSpriteBits;
   public byte terrainSpriteCount;
   public short[] ids1;
   public short[][] terrainAnimationGroups;
   public byte[] terrainFrames;
   public byte[] terrainTiles;
   public byte surfaceSpriteCount;
   public short[] ids2;
   public short[][] surfaceAnimationGroups;
   public byte[] surfaceFrames;
   public byte[] surfaceTiles;
   public static byte tileWidth;
   public static byte tileHeight;
   public static int lastAttribute;

   private TileMap() {
   }

   public static TileMap getInstance() {
      if (instance == null) {
         instance = new TileMap();
      }

      return instance;
   }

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
         int[] header = new int[stream.readByte() + 1];

         for (int i = 0; i < header.length; ++i) {
            header[i] = stream.readInt();
         }

         byte levelCount = stream.readByte();
         int[] levelOffsets = new int[levelCount + 1];

         for (int i = 0; i < levelOffsets.length; ++i) {
            levelOffsets[i] = stream.readInt();
         }

         stream.skip(levelOffsets[levelIndex]);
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
         this.layer2 = new byte[this.columns * this.rows];
         stream.readFully(this.layer2);
         this.remapTiles();
         stream.skip(levelOffsets[levelCount] - levelOffsets[levelIndex + 1]);
         int terrainSetCount = stream.readByte() & 255;
         int[] terrainSetOffsets = new int[terrainSetCount + 1];

         for (int i = 0; i < terrainSetOffsets.length; ++i) {
            terrainSetOffsets[i] = stream.readInt();
         }

         stream.skip(terrainSetOffsets[terrainSetIndex]);
         this.terrainSpriteCount = stream.readByte();
         this.ids1 = new short[this.terrainSpriteCount];
         this.terrainAnimationGroups = new short[this.terrainSpriteCount][];

         for (int i = 0; i < this.terrainSpriteCount; ++i) {
            this.ids1[i] = stream.readShort();
            required[this.ids1[i] / 64] |= 1L << this.ids1[i] % 64;
         }

         for (int i = 0; i < this.terrainSpriteCount; ++i) {
            short length = stream.readShort();
            this.terrainAnimationGroups[i] = new short[length];

            for (int k = 0; k < length; ++k) {
               this.terrainAnimationGroups[i][k] = stream.readShort();
            }
         }

         this.terrainFrames = new byte[(stream.readByte() & 255) << 1];
         stream.readFully(this.terrainFrames);
         this.terrainTiles = new byte[(stream.readByte() & 255) << 1];
         stream.readFully(this.terrainTiles);
         stream.skip(terrainSetOffsets[terrainSetCount] - terrainSetOffsets[terrainSetIndex + 1]);
         int surfaceSetCount = stream.readByte() & 255;
         int[] surfaceSetOffsets = new int[surfaceSetCount + 1];

         for (int i = 0; i < surfaceSetOffsets.length; ++i) {
            surfaceSetOffsets[i] = stream.readInt();
         }

         stream.skip(surfaceSetOffsets[surfaceSetIndex]);
         this.surfaceSpriteCount = stream.readByte();
         this.ids2 = new short[this.surfaceSpriteCount];
         this.surfaceAnimationGroups = new short[this.surfaceSpriteCount][];

         for (int i = 0; i < this.surfaceSpriteCount; ++i) {
            this.ids2[i] = stream.readShort();
            required[this.ids2[i] / 64] |= 1L << this.ids2[i] % 64;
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
            toRelease[i] = (loadedSpriteBits[i] ^ required[i]) & loadedSpriteBits[i];
            toLoad[i] = (loadedSpriteBits[i] ^ required[i]) & required[i];
            loadedSpriteBits[i] |= toLoad[i];
            loadedSpriteBits[i] &= ~toRelease[i];
         }

         for (int i = 0; i < Resources.spriteCount; ++i) {
            if ((toRelease[i / 64] & 1L << i % 64) != 0L) {
               sprites[i].release();
            }
         }

         for (int i = 0; i < Resources.spriteCount; ++i) {
            if ((toLoad[i / 64] & 1L << i % 64) != 0L) {
               sprites[i] = Part.read(stream);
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
      for(int i = 0; i < this.layer2.length; ++i) {
         if (this.layer2[i] == 6) {
            this.layer2[i] = 6;
         } else if (this.layer2[i] == 5) {
            this.layer2[i] = 5;
         } else if (this.layer2[i] == 4) {
            this.layer2[i] = 4;
         } else if (this.layer2[i] == 20) {
            this.layer2[i] = -122;
         } else if (this.layer2[i] == 21) {
            this.layer2[i] = -123;
         } else if (this.layer2[i] == 22) {
            this.layer2[i] = -124;
         }

         if (this.layer2[i] == 9) {
            this.layer2[i] = 9;
         } else if (this.layer2[i] == 8) {
            this.layer2[i] = 8;
         } else if (this.layer2[i] == 17) {
            this.layer2[i] = -119;
         } else if (this.layer2[i] == 18) {
            this.layer2[i] = -120;
         } else if (this.layer2[i] == 10) {
            this.layer2[i] = 12;
         } else if (this.layer2[i] == 19) {
            this.layer2[i] = -116;
         } else if (this.layer2[i] == 0) {
            this.layer2[i] = 0;
         } else if (this.layer2[i] == 12) {
            this.layer2[i] = 10;
         } else if (this.layer2[i] == 15) {
            this.layer2[i] = 1;
         } else if (this.layer2[i] == 7) {
            this.layer2[i] = 7;
         } else if (this.layer2[i] == 14) {
            this.layer2[i] = 17;
         } else if (this.layer2[i] == 13) {
            this.layer2[i] = 13;
         }
      }

   }

   public void reset(boolean clearSprites) {
      MapView.clearBuffer();
      this.columns = 0;
      this.rows = 0;
      this.terrainLayer = null;
      this.surfaceLayer = null;
      this.layer2 = null;
      this.ids1 = null;
      this.terrainFrames = null;
      this.terrainTiles = null;
      this.terrainSpriteCount = 0;
      this.ids2 = null;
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

   public int getTile(int x, int y) {
      if (x >= 0 && x < this.columns && y >= 0 && y < this.rows) {
         byte tile = this.layer2[this.columns * y + x];
         lastAttribute = tile & 240;
         return tile & 127;
      } else {
         return this.layer2 == null ? 0 : 15;
      }
   }

   public boolean setTile(int layer, int x, int y, int value) {
      int index = y * this.columns + x;
      byte current = 0;
      if (layer == 2) {
         current = this.layer2[index];
      } else if (layer == 0) {
         current = this.terrainLayer[index];
      } else if (layer == 1) {
         current = this.surfaceLayer[index];
      }

      if (current == value) {
         return false;
      } else {
         if (layer == 2) {
            this.layer2[index] = (byte)value;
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

   public void fillTiles(short[] area, int tile, boolean fill) {
      area[0] /= 16;
      area[2] /= 16;
      area[1] /= 16;
      area[3] /= 16;
      int rowStart = this.columns * area[1] + area[0];

      for(int row = area[1]; row <= area[3]; rowStart += this.columns) {
         int index = rowStart;

         for(int column = area[0]; column < area[2]; ++column) {
            if (fill) {
               this.layer2[index] = (byte)tile;
            } else {
               this.layer2[index] = 0;
            }

            ++index;
         }

         ++row;
      }

   }
}
