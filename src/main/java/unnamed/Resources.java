package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Resources — the game's tables, loaded from /bin/res.bin (written by tools/datagen/Levels.java):
 * the class tables (indexed by class id), the actor property table (props, one record per actor id,
 * propOffset[actorId] its start), the cutscene scripts, and the animation models (all in /bin/actors.bin, model i = animations[i]).
 * ParticleEffect reaches the models and their parts through the instance (spriteData, particleData).
 */
public class Resources {
   public static short[] classAi;
   public static short[] classAnim;
   public static int[] classFlags;
   public static short[] classSpeed;
   public static short[] props;
   public static int[] propOffset;
   /** [group][track][9 * steps]: per step frame (short), action, facing, x (short), y (short), flags */
   public static byte[][][] scripts;
   /** the actor id that plays each track of each group */
   public static short[][] scriptActors;
   /** the actor id whose becomeActive() starts each group */
   public static short[] scriptTriggers;
   public static ModelData[] animations;
   /** image banks in the level file (TileMap.sprites) */
   public static int spriteCount;
   public static int publicAnimPrimary;
   public static int publicAnimSecondary;
   public static int publicAnimTertiary;
   public static int publicAnimQuaternary;
   /** per map (the level index of /bin/level.bin): 1 the town (free roam), 0 a side-view stage */
   public static byte[] mapKind;
   /** the BgmPlayer track it plays */
   public static byte[] mapMusic;
   /** 0 none, 5 snow, 6 rain (the ScreenEffects.setEffect index) */
   public static byte[] mapWeather;
   public static boolean[] mapFireflies;
   /** where a new game (map 0) or a map entered without a position puts the hero */
   public static short[] mapStartX;
   public static short[] mapStartY;
   /** the actor ids that loadMap spawns */
   public static short[][] mapActors;
   /** the hero's actor record for role 0 and role 1 */
   public static short[] heroActorIds;
   public static int itemIconId;
   public static int pointerId;
   /** the models (ParticleEffect shows the damage numbers, model 7) and the part banks they draw with */
   public ModelData[] spriteData;
   public Part[] particleData;

   public Resources() {
      load("/bin/res.bin");
      this.spriteData = animations;
      this.particleData = parts;
   }

   public static void load(String path) {
      try {
         InputStream in = "".getClass().getResourceAsStream(path);
         DataInputStream dis = new DataInputStream(in);
         int classCount = dis.readShort();
         classAi = new short[classCount];
         classAnim = new short[classCount];
         classFlags = new int[classCount];
         classSpeed = new short[classCount];
         for (int i = 0; i < classCount; i++) {
            classAi[i] = dis.readShort();
            classAnim[i] = dis.readShort();
            classFlags[i] = dis.readInt();
            classSpeed[i] = dis.readShort();
         }
         int actorCount = dis.readShort();
         propOffset = new int[actorCount];
         props = new short[dis.readInt()];
         int offset = 0;
         for (int i = 0; i < actorCount; i++) {
            int propCount = dis.readShort();
            propOffset[i] = offset;
            for (int k = 0; k < propCount; k++) {
               props[offset++] = dis.readShort();
            }
         }
         int groupCount = dis.readByte();
         scripts = new byte[groupCount][][];
         scriptActors = new short[groupCount][];
         scriptTriggers = new short[groupCount];
         for (int g = 0; g < groupCount; g++) {
            scriptTriggers[g] = dis.readShort();
            int trackCount = dis.readByte();
            scripts[g] = new byte[trackCount][];
            scriptActors[g] = new short[trackCount];
            for (int t = 0; t < trackCount; t++) {
               scriptActors[g][t] = dis.readShort();
               scripts[g][t] = new byte[dis.readShort()];
               dis.readFully(scripts[g][t]);
            }
         }
         spriteCount = dis.readShort();
         publicAnimPrimary = dis.readShort();
         publicAnimSecondary = dis.readShort();
         publicAnimTertiary = dis.readShort();
         publicAnimQuaternary = dis.readShort();
         itemIconId = dis.readShort();
         pointerId = dis.readShort();
         int modelCount = dis.readShort();
         int mapCount = dis.readByte();
         mapKind = new byte[mapCount];
         mapMusic = new byte[mapCount];
         mapWeather = new byte[mapCount];
         mapFireflies = new boolean[mapCount];
         mapStartX = new short[mapCount];
         mapStartY = new short[mapCount];
         mapActors = new short[mapCount][];
         for (int m = 0; m < mapCount; m++) {
            mapKind[m] = dis.readByte();
            mapMusic[m] = dis.readByte();
            mapWeather[m] = dis.readByte();
            mapFireflies[m] = dis.readByte() != 0;
            mapStartX[m] = dis.readShort();
            mapStartY[m] = dis.readShort();
            mapActors[m] = new short[dis.readShort()];
            for (int i = 0; i < mapActors[m].length; i++) {
               mapActors[m][i] = dis.readShort();
            }
         }
         initialProps = new short[props.length];
         System.arraycopy(props, 0, initialProps, 0, props.length);
         heroActorIds = new short[2];
         heroActorIds[0] = dis.readShort();
         heroActorIds[1] = dis.readShort();
         dis.close();
         TileMap.sprites = new Part[spriteCount];
         animations = new ModelData[modelCount];
         parts = new Part[MAX_PARTS];
         int[] ids = new int[modelCount];
         for (int i = 0; i < modelCount; i++) {
            ids[i] = i;
         }
         ModelData.load("/bin/actors.bin", ids, animations, parts);
         ModelData.bind(parts);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /** the property table as the file holds it: despawn writes the dead flag into props, a new game starts from this */
   private static short[] initialProps;

   /** every actor as the file placed it (a new game: nothing killed, nothing picked up, no chest opened) */
   public static void restoreProps() {
      System.arraycopy(initialProps, 0, props, 0, props.length);
   }

   /** the part banks every actor model draws with (ModelData.bind(parts) before drawing the world) */
   public static Part[] parts;
   public static final int MAX_PARTS = 256;
}
