package datagen;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the world: /bin/level.bin (the maps, in the form TileMap.loadLevel reads them), /bin/res.bin (the tables
 * Resources.load reads: classes, actor properties, cutscene scripts, per-map data) and the images MapView and
 * ScreenEffects load (/bin/bk.png, /bin/firefly.png).
 *
 * Maps: 0 the training yard (a new game starts here; 1-3 are copies of it), 4 the town (free roam, top-down),
 * 5 the forest (stage 1), 6 the bear king's den (stage 2, the boss). Doors join 0 -> 4, 4 <-> 5, 5 <-> 6.
 */
public class Levels {

    // ------------------------------------------------------------------ tiles

    /** the frames of tile bank 0 (one 16x16 region each); a tile id in either tile set is its frame */
    static final int T_SKY = 0, T_SKY_LOW = 1, T_GRASS_TOP = 2, T_DIRT = 3, T_PLANK = 4, T_BRICK = 5,
            T_TOWN_GRASS = 6, T_ROAD = 7, T_WALL = 8, T_ROOF = 9, T_DOOR = 10, T_WATER = 11, T_TREE = 12,
            T_CAVE = 13, T_CAVE_FLOOR = 14, T_SNOW_TOP = 15,
            T_RISE3_LO = 16, T_RISE3_MID = 17, T_RISE3_HI = 18, T_FALL2_HI = 19, T_FALL2_LO = 20;
    static final int TILE_COUNT = 21;

    /** collision codes as the file holds them (TileMap.remapTiles: 12 becomes the runtime solid 10, 14 the drop-through platform 17) */
    static final int C_EMPTY = 0, C_SOLID = 12, C_PLATFORM = 14;

    /**
     * slope codes (Actor.findGroundY): runtime 6, 5, 4 climb a third of a tile each (a 16 px rise over three tiles),
     * 9, 8 half a tile each (over two); the attribute 0x80 (file 20-22 and 17-18) makes the ground rise to the right,
     * without it (file 4-6, 8-9) it falls to the right. Each sits on solid ground, its foot at the tile's bottom.
     * A hill's body is 7: ground from above and below (tileMaskSide) that findGroundY joins to the slopes, but no
     * wall (codes from 10 up are walls to checkTileCollision, where an enemy turns back).
     */
    static final int C_RISE3_LO = 20, C_RISE3_MID = 21, C_RISE3_HI = 22, C_FALL2_HI = 8, C_FALL2_LO = 9, C_HILL = 7;

    // ------------------------------------------------------------------ classes

    /** AI types (Resources.classAi): 0 the hero, 1 the script director, 7 an event (door, NPC, trigger) */
    static final int AI_HERO = 0, AI_DIRECTOR = 1, AI_LOCK = 2, AI_EFFECT = 3, AI_PROJECTILE = 4, AI_DROP = 5,
            AI_COIN = 6, AI_EVENT = 7, AI_SWITCH = 8, AI_BOUNCER = 12, AI_BREAKABLE = 13, AI_CRUMBLE = 15,
            AI_PLATFORM = 16, AI_FLYER = 21, AI_FIGHTER = 22, AI_CHEST = 30;

    /** class flags: 1 can be hit by the hero and its projectiles (never the hero: attackNearby tests every actor), 8 collides with tiles, 32 solid to the hero, 128 pays exp and drops on death */
    static final int F_HIT = 1, F_TILES = 8, F_SOLID = 32, F_REWARD = 128;

    /** models in /bin/actors.bin (Resources.animations[i]) */
    static final int M_HERO0 = 0, M_HERO1 = 1, M_WOLF = 2, M_BEAR = 3, M_BAT = 4, M_BALL = 5, M_SHOT = 6,
            M_NUMBERS = 7, M_COIN = 8, M_ITEMS = 9, M_CHEST = 10, M_CRATE = 11, M_CRUMBLE = 12, M_PLATFORM = 13,
            M_SWITCH = 14, M_SPARK = 15, M_NPC = 16, M_POINTER = 17;
    static final int MODEL_COUNT = 18;

    static final int CL_HERO0 = 0, CL_HERO1 = 1, CL_WOLF = 2, CL_BEAR = 3, CL_BAT = 4, CL_BALL = 5, CL_SHOT = 6,
            CL_COIN = 7, CL_DROP = 8, CL_CHEST = 9, CL_CRATE = 10, CL_CRUMBLE = 11, CL_PLATFORM = 12, CL_SWITCH = 13,
            CL_LOCK = 14, CL_SPARK = 15, CL_DOOR = 16, CL_NPC = 17, CL_DIRECTOR = 18, CL_TRIGGER = 19;

    /** {ai, model, flags, speed} per class */
    static final int[][] CLASSES = {
        {AI_HERO, M_HERO0, F_TILES, 100},
        {AI_HERO, M_HERO1, F_TILES, 100},
        {AI_FIGHTER, M_WOLF, F_HIT | F_TILES | F_REWARD, 100},
        {AI_FIGHTER, M_BEAR, F_HIT | F_TILES | F_REWARD, 100},
        {AI_FLYER, M_BAT, F_HIT | F_REWARD, 100},
        {AI_BOUNCER, M_BALL, F_TILES, 100},
        {AI_PROJECTILE, M_SHOT, F_TILES, 100},
        {AI_COIN, M_COIN, F_TILES, 100},
        {AI_DROP, M_ITEMS, F_TILES, 100},
        {AI_CHEST, M_CHEST, F_REWARD, 100},
        {AI_BREAKABLE, M_CRATE, F_SOLID, 100},
        {AI_CRUMBLE, M_CRUMBLE, 0, 100},
        {AI_PLATFORM, M_PLATFORM, F_SOLID, 100},
        {AI_SWITCH, M_SWITCH, 0, 100},
        {AI_LOCK, -1, 0, 100},
        {AI_EFFECT, M_SPARK, 0, 100},
        {AI_EVENT, M_NPC, 0, 100},
        {AI_EVENT, M_NPC, 0, 100},
        {AI_DIRECTOR, -1, 0, 100},
        {AI_EVENT, -1, 0, 100},
    };

    // ------------------------------------------------------------------ actor flags (property 2)

    static final int VISIBLE = 8, DORMANT = 0x20, FACE_LEFT = 1;

    /** every actor record holds properties 0..55 (the highest index any getProperty reads is 16439 & 255 = 55) */
    static final int PROPS = 56;

    static final List<short[]> actors = new ArrayList<>();

    static int addActor(int cls, int x, int y, int action, int flags) {
        short[] p = new short[PROPS];
        p[0] = (short) cls;
        p[2] = (short) flags;
        p[3] = 0;
        p[5] = -1;
        p[7] = (short) action;
        p[8] = (short) x;
        p[9] = (short) y;
        p[10] = (short) (x - 16);
        p[11] = (short) (y - 32);
        p[12] = (short) (x + 16);
        p[13] = (short) y;
        for (int i = 15; i < PROPS; i++) {
            p[i] = -1;
        }
        actors.add(p);
        return actors.size() - 1;
    }

    static void box(int id, int x0, int y0, int x1, int y1) {
        short[] p = actors.get(id);
        p[10] = (short) x0;
        p[11] = (short) y0;
        p[12] = (short) x1;
        p[13] = (short) y1;
    }

    static void set(int id, int prop, int value) {
        actors.get(id)[prop & 255] = (short) value;
    }

    // the templates that spawnActor copies (dormant and hidden, loaded on demand)
    static int tShotEnemy, tShotHero, tCoin, tDrop, tSpark;

    static void makeTemplates() {
        tShotEnemy = addActor(CL_SHOT, 8, 8, 0, DORMANT);
        tShotHero = addActor(CL_SHOT, 8, 8, 9, DORMANT);
        tCoin = addActor(CL_COIN, 8, 8, 0, DORMANT);
        set(tCoin, 15, 10);                 // gold per coin
        tDrop = addActor(CL_DROP, 8, 8, 0, DORMANT);
        tSpark = addActor(CL_SPARK, 8, 8, 0, DORMANT);
    }

    static int hero(int cls) {
        int id = addActor(cls, 60, 271, 3, VISIBLE);
        set(id, 15, tShotHero);             // role 0's projectile (Hero.fireProjectile)
        set(id, 16, tSpark);                // the hit spark (Hero.attackNearby)
        return id;
    }

    /** rewards on death (Actor.dropRewards) */
    static void reward(int id, int coinChance, int coins, int dropChance, int itemType, int itemId, int level, int growth) {
        set(id, 15, coinChance);
        set(id, 16, coins);
        set(id, 17, dropChance);
        set(id, 18, itemType);
        set(id, 19, itemId);
        set(id, 20, 1);                     // pays experience
        set(id, 21, 1);                     // counts as a kill (hero property 36)
        set(id, 22, tCoin);
        set(id, 23, tDrop);
        set(id, 26, level);
        set(id, 27, growth);
    }

    /** a ground fighter (AI 22, Enemy.loadFromData) */
    static int fighter(int cls, int x, int y, int level, int growth, int dropItem, int dropChance) {
        int id = addActor(cls, x, y, 4, VISIBLE | FACE_LEFT);
        reward(id, 70, 2, dropChance, 1, dropItem, level, growth);
        // cumulative chances (chooseBehavior takes the first the roll is under): first, second and third attack, patrol, chase, back off, idle, stand still
        int[] chances = {15, 30, 55, 65, 75, 80, 95, 100};
        for (int i = 0; i < 8; i++) {
            set(id, 28 + i, chances[i]);
        }
        set(id, 36, 5);      // dodge rate
        set(id, 37, 30);     // counter after a hit
        set(id, 38, 20);     // fuse after defending
        set(id, 39, 20);     // retreat when low
        set(id, 40, 50);     // turn-and-walk chance
        set(id, 41, 10);     // low health
        set(id, 42, 40);     // patrol frames
        set(id, 43, 20);     // back-off frames
        set(id, 44, 40);     // chase frames
        set(id, 45, 15);     // idle frames
        set(id, 46, 120);    // ranges (px): sight, first, second and third attack, back off
        set(id, 47, 40);
        set(id, 48, 50);
        set(id, 49, 60);
        set(id, 50, 30);
        set(id, 51, 0);      // Actor.lowHpThreshold
        set(id, 52, -1);     // no linked actor
        set(id, 53, 0);      // not a boss
        set(id, 54, -1);     // attacks in melee
        set(id, 55, 20);     // fuse frames
        return id;
    }

    static int bat(int x, int y) {
        int id = addActor(CL_BAT, x, y, 3, VISIBLE);
        reward(id, 60, 1, 20, 1, 22, 2, 2);  // bat wing
        set(id, 54, tShotEnemy);
        return id;
    }

    static int bouncer(int x, int y) {
        int id = addActor(CL_BALL, x, y, 0, VISIBLE);
        set(id, 15, 8);      // damage
        set(id, 16, -8);     // bounce speed (px/frame)
        set(id, 17, 1);      // gravity on the way up
        set(id, 18, 1);      // gravity at start
        return id;
    }

    static int door(int x0, int y0, int x1, int y1, int map, int x, int y) {
        int id = addActor(CL_DOOR, (x0 + x1) / 2, y1 - 1, 3, VISIBLE);
        box(id, x0, y0, x1, y1);
        set(id, 5, 0);       // an event
        set(id, 15, 0);      // GameData.EVENT_DOOR
        set(id, 16, map);
        set(id, 17, x);
        set(id, 18, y);
        return id;
    }

    static int npc(int x, int y, int look, int kind, int arg) {
        int id = addActor(CL_NPC, x, y, look, VISIBLE);
        box(id, x - 20, y - 40, x + 20, y + 8);
        set(id, 5, 1);
        set(id, 15, kind);
        set(id, 16, arg);
        return id;
    }

    // ------------------------------------------------------------------ maps

    static class MapDef {
        int cols, rows;
        byte[] l0, l1, l2;
        int kind, music, weather, fireflies, startX, startY;
        List<Integer> ids = new ArrayList<>();

        MapDef(int cols, int rows) {
            this.cols = cols;
            this.rows = rows;
            l0 = new byte[cols * rows];
            l1 = new byte[cols * rows];
            l2 = new byte[cols * rows];
            java.util.Arrays.fill(l1, (byte) -1);
        }

        void fill(byte[] layer, int c0, int r0, int c1, int r1, int v) {
            for (int r = Math.max(0, r0); r <= Math.min(rows - 1, r1); r++) {
                for (int c = Math.max(0, c0); c <= Math.min(cols - 1, c1); c++) {
                    layer[r * cols + c] = (byte) v;
                }
            }
        }

        /** solid ground from row r0 down, its top row grass (or snow) */
        void ground(int c0, int c1, int r0, int top) {
            fill(l2, c0, r0, c1, rows - 1, C_SOLID);
            fill(l1, c0, r0, c1, rows - 1, T_DIRT);
            fill(l1, c0, r0, c1, r0, top);
        }

        void platform(int c0, int c1, int r) {
            fill(l2, c0, r, c1, r, C_PLATFORM);
            fill(l1, c0, r, c1, r, T_PLANK);
        }

        /** a hill on the ground whose top row is r + 1: a ramp up a third of a tile a column (c0..c0+2), a flat top
         *  one tile high (to c1), a ramp down half a tile a column (c1+1, c1+2) */
        void hill(int c0, int c1, int r) {
            int[] codes = {C_RISE3_LO, C_RISE3_MID, C_RISE3_HI};
            int[] art = {T_RISE3_LO, T_RISE3_MID, T_RISE3_HI};
            for (int i = 0; i < 3; i++) {
                fill(l2, c0 + i, r, c0 + i, r, codes[i]);
                fill(l1, c0 + i, r, c0 + i, r, art[i]);
            }
            fill(l2, c0 + 3, r, c1, r, C_HILL);
            fill(l1, c0 + 3, r, c1, r, T_GRASS_TOP);
            fill(l2, c1 + 1, r, c1 + 1, r, C_FALL2_HI);
            fill(l1, c1 + 1, r, c1 + 1, r, T_FALL2_HI);
            fill(l2, c1 + 2, r, c1 + 2, r, C_FALL2_LO);
            fill(l1, c1 + 2, r, c1 + 2, r, T_FALL2_LO);
            fill(l1, c0, r + 1, c1 + 2, r + 1, T_DIRT);
        }

        void sky() {
            fill(l0, 0, 0, cols - 1, rows - 1, T_SKY);
            fill(l0, 0, rows / 2, cols - 1, rows - 1, T_SKY_LOW);
        }

        void add(int id) {
            ids.add(id);
        }
    }

    static MapDef yard() {
        MapDef m = new MapDef(30, 20);
        m.sky();
        m.ground(0, 29, 17, T_GRASS_TOP);
        m.platform(10, 14, 13);
        m.kind = 0;
        m.music = 0;
        m.fireflies = 1;
        m.startX = 60;
        m.startY = 271;
        m.add(door(448, 208, 480, 272, 4, 248, 408));
        int gun = addActor(CL_DROP, 12 * 16 + 8, 207, 13, VISIBLE);   // on the platform: the 天狼枪 (equipment 9), role 0's projectile weapon
        set(gun, 15, 0);
        set(gun, 16, 9);
        m.add(gun);
        int wolf = fighter(CL_WOLF, 360, 271, 1, 2, 20, 101);  // the first fight always pays coins and a pelt (the roll is 0..100)
        set(wolf, 15, 101);
        m.add(wolf);
        return m;
    }

    static MapDef town() {
        MapDef m = new MapDef(40, 32);
        m.fill(m.l0, 0, 0, 39, 31, T_TOWN_GRASS);
        m.fill(m.l0, 1, 24, 39, 26, T_ROAD);          // the main road, where the return scroll lands (248, 408)
        m.fill(m.l0, 14, 10, 16, 31, T_ROAD);
        // the town wall
        m.fill(m.l2, 0, 0, 39, 0, C_SOLID);
        m.fill(m.l2, 0, 31, 39, 31, C_SOLID);
        m.fill(m.l2, 0, 0, 0, 31, C_SOLID);
        m.fill(m.l2, 39, 0, 39, 23, C_SOLID);
        m.fill(m.l2, 39, 27, 39, 31, C_SOLID);
        m.fill(m.l1, 0, 0, 39, 0, T_WALL);
        m.fill(m.l1, 0, 31, 39, 31, T_WALL);
        m.fill(m.l1, 0, 0, 0, 31, T_WALL);
        m.fill(m.l1, 39, 0, 39, 23, T_WALL);
        m.fill(m.l1, 39, 27, 39, 31, T_WALL);
        // four houses along the street: shop, exchange, the elder, the cook
        int[] houseCols = {4, 9, 18, 24};
        for (int c : houseCols) {
            m.fill(m.l2, c, 12, c + 3, 16, C_SOLID);
            m.fill(m.l1, c, 12, c + 3, 13, T_ROOF);
            m.fill(m.l1, c, 14, c + 3, 16, T_BRICK);
            m.fill(m.l1, c + 1, 16, c + 2, 16, T_DOOR);
        }
        // a pond
        m.fill(m.l2, 28, 4, 34, 8, C_SOLID);
        m.fill(m.l1, 28, 4, 34, 8, T_WATER);
        m.fill(m.l2, 3, 3, 3, 6, C_SOLID);
        m.fill(m.l1, 3, 3, 3, 6, T_TREE);
        m.kind = 1;
        m.music = 3;
        m.startX = 248;
        m.startY = 408;
        m.add(npc(96, 300, 0, 1, 0));                  // shopkeeper (GameData.EVENT_SHOP)
        m.add(npc(176, 300, 1, 2, 0));                 // exchange (EVENT_EXCHANGE)
        m.add(npc(320, 300, 2, 3, 0));                 // the elder: quest 0, three wolf pelts
        m.add(npc(416, 300, 2, 3, 1));                 // the cook: quest 1, the bear's paw
        m.add(door(600, 384, 640, 432, 5, 100, 319));  // the east gate to the forest
        return m;
    }

    static int stage1LockZone;

    static MapDef forest() {
        MapDef m = new MapDef(120, 24);
        m.sky();
        m.ground(0, 23, 20, T_GRASS_TOP);
        // a pit the crumbling floor covers (cols 24-26), two deep
        m.ground(24, 26, 22, T_GRASS_TOP);
        m.ground(27, 39, 20, T_GRASS_TOP);
        m.hill(29, 34, 19);     // a hill: up cols 29-31, its top 32-34, down 35-36
        // a gap the moving platform crosses (cols 40-47)
        m.ground(40, 47, 22, T_GRASS_TOP);
        m.ground(48, 119, 20, T_GRASS_TOP);
        // drop-through platforms
        m.platform(12, 18, 16);
        m.platform(70, 76, 16);
        m.platform(88, 94, 15);
        // the arena walls are the lock zone's (camera); trees for looks
        m.fill(m.l0, 58, 17, 58, 19, T_TREE);
        m.fill(m.l0, 107, 17, 107, 19, T_TREE);
        m.kind = 0;
        m.music = 4;
        m.weather = 6;
        m.startX = 100;
        m.startY = 319;
        m.add(door(16, 256, 48, 320, 4, 560, 408));
        m.add(door(1872, 256, 1904, 320, 6, 60, 319));
        int spark = addActor(CL_SPARK, 130, 300, 0, VISIBLE);    // a one-shot effect at the start (AI 3)
        m.add(spark);
        int coinA = addActor(CL_COIN, 14 * 16 + 8, 255, 0, VISIBLE);
        set(coinA, 15, 20);
        int coinB = addActor(CL_COIN, 16 * 16 + 8, 255, 0, VISIBLE);
        set(coinB, 15, 20);
        m.add(coinA);
        m.add(coinB);
        int crate = addActor(CL_CRATE, 18 * 16, 255, 0, VISIBLE);  // breakable (role 1's tap attack)
        box(crate, 18 * 16 - 16, 255 - 32, 18 * 16 + 16, 255);
        m.add(crate);
        m.add(fighter(CL_WOLF, 20 * 16, 319, 1, 2, 20, 40));
        int potion = addActor(CL_DROP, 22 * 16, 319, 0, VISIBLE); // an item lying on the ground (AI 5)
        set(potion, 15, 1);
        set(potion, 16, 0);                                       // small HP potion
        m.add(potion);
        int crumble = addActor(CL_CRUMBLE, 24 * 16 + 16, 319, 0, VISIBLE);
        box(crumble, 24 * 16, 304, 27 * 16, 336);
        m.add(crumble);
        m.add(bat(35 * 16, 220));
        int plat = addActor(CL_PLATFORM, 41 * 16, 331, 0, VISIBLE);    // its top (body box top -12) level with the ground
        set(plat, 15, 1);    // always moving
        set(plat, 16, 1);    // px per frame across
        set(plat, 17, 100);  // frames each way (with the pause under 127: MovingActor counts in a byte)
        set(plat, 18, 0);    // no vertical speed
        set(plat, 19, 20);   // pause at each end
        m.add(plat);
        int sw = addActor(CL_SWITCH, 53 * 16, 319, 0, VISIBLE);
        box(sw, 53 * 16 - 12, 300, 53 * 16 + 12, 320);
        m.add(sw);
        m.add(bouncer(56 * 16, 250));
        // the camera-lock arena: cols 60-105 (the zone box is the arena less a screen's width each side)
        int wolf1 = fighter(CL_WOLF, 80 * 16, 319, 2, 2, 20, 50);
        int wolf2 = fighter(CL_WOLF, 92 * 16, 319, 2, 2, 20, 50);
        int lock = addActor(CL_LOCK, 82 * 16, 319, 0, 0);
        box(lock, 60 * 16 + 240, 0, 105 * 16 - 240, 383);
        set(lock, 15, 0);
        set(lock, 16, 0);
        set(lock, 17, 0);
        set(lock, 18, 0);
        set(lock, 19, 1);    // locks the camera
        set(lock, 20, 1);    // until these are gone:
        set(lock, 21, wolf1);
        set(lock, 22, wolf2);
        stage1LockZone = lock;
        m.add(wolf1);
        m.add(wolf2);
        m.add(lock);
        m.add(bat(98 * 16, 200));
        int chest = addActor(CL_CHEST, 112 * 16, 319, 0, VISIBLE);
        reward(chest, 101, 5, 101, 1, 30, 1, 2);   // always coins and the revive cross (the roll is 0..100)
        set(chest, 20, 0);
        m.add(chest);
        return m;
    }

    static int bossId, bossTrigger, director;

    static MapDef den() {
        MapDef m = new MapDef(50, 24);
        m.fill(m.l0, 0, 0, 49, 23, T_CAVE);
        m.ground(0, 49, 20, T_SNOW_TOP);
        m.fill(m.l1, 0, 21, 49, 23, T_CAVE_FLOOR);
        m.platform(20, 25, 16);
        m.kind = 0;
        m.music = 5;
        m.weather = 5;
        m.startX = 60;
        m.startY = 319;
        m.add(door(0, 256, 32, 320, 5, 1800, 319));
        m.add(bat(12 * 16, 200));
        for (int c : new int[] {6, 8}) {                         // two small HP potions before the boss
            int potion = addActor(CL_DROP, c * 16, 319, 0, VISIBLE);
            set(potion, 15, 1);
            set(potion, 16, 0);
            m.add(potion);
        }
        bossId = fighter(CL_BEAR, 40 * 16, 319, 2, 3, 21, 101);   // level 2: 350 HP, a hero of level 1-2 with potions beats it
        set(bossId, 15, 101);   // coins always
        set(bossId, 16, 10);
        set(bossId, 53, 1);     // a boss: its death flashes and slows time
        m.add(bossId);
        bossTrigger = addActor(CL_TRIGGER, 16 * 16, 319, 0, 0);
        box(bossTrigger, 15 * 16, 200, 17 * 16, 320);
        set(bossTrigger, 5, 0);
        set(bossTrigger, 15, 4);   // GameData.EVENT_SCRIPT
        m.add(bossTrigger);
        director = addActor(CL_DIRECTOR, 8, 8, 0, 0);
        m.add(director);
        return m;
    }

    // ------------------------------------------------------------------ writing

    public static void write(File binDir) throws Exception {
        binDir.mkdirs();
        actors.clear();
        int hero0 = -1, hero1 = -1;
        makeTemplates();
        hero0 = hero(CL_HERO0);
        hero1 = hero(CL_HERO1);
        MapDef[] maps = {yard(), yard(), yard(), yard(), town(), forest(), den()};
        writeLevel(new File(binDir, "level.bin"), maps);
        writeRes(new File(binDir, "res.bin"), maps, hero0, hero1);
        writeImages(binDir);
    }

    static void writeLevel(File file, MapDef[] maps) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeByte(0);            // header: one int
        out.writeInt(maps.length);
        // the levels
        byte[][] blocks = new byte[maps.length][];
        for (int i = 0; i < maps.length; i++) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bos);
            MapDef m = maps[i];
            d.writeShort(m.cols);
            d.writeShort(m.rows);
            d.writeByte(16);
            d.writeByte(16);
            d.writeByte(0);          // first tile set
            d.writeByte(0);          // second tile set
            d.write(m.l0);
            d.write(m.l1);
            d.write(m.l2);
            blocks[i] = bos.toByteArray();
        }
        writeTable(out, blocks);
        // the tile sets: one for layer 0, one for layer 1, both tile id t = frame t of bank 0
        byte[] set = tileSet();
        writeTable(out, new byte[][]{set});
        writeTable(out, new byte[][]{set});
        // the image banks (Resources.spriteCount of them)
        byte[] bank = tileBank();
        out.writeInt(0);
        out.writeInt(bank.length);
        out.write(bank);
        out.close();
    }

    /** byte count, int offsets[count + 1] (from the end of the offsets), the blocks */
    static void writeTable(DataOutputStream out, byte[][] blocks) throws Exception {
        out.writeByte(blocks.length);
        int at = 0;
        for (byte[] b : blocks) {
            out.writeInt(at);
            at += b.length;
        }
        out.writeInt(at);
        for (byte[] b : blocks) {
            out.write(b);
        }
    }

    static byte[] tileSet() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bos);
        d.writeByte(1);              // banks used
        d.writeShort(0);             // bank 0
        d.writeShort(0);             // its (empty) animation group
        d.writeByte(TILE_COUNT);     // frame pairs: bank, frame
        for (int i = 0; i < TILE_COUNT; i++) {
            d.writeByte(0);
            d.writeByte(i);
        }
        d.writeByte(TILE_COUNT);     // tile ids: pair, transform
        for (int i = 0; i < TILE_COUNT; i++) {
            d.writeByte(i);
            d.writeByte(0);
        }
        return bos.toByteArray();
    }

    /** a Part block: the regions, no attach points, the PNG */
    static byte[] tileBank() throws Exception {
        BufferedImage img = new BufferedImage(16 * TILE_COUNT, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int t = 0; t < TILE_COUNT; t++) {
            drawTile(g, t, t * 16);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bos);
        d.writeShort(TILE_COUNT);
        for (int t = 0; t < TILE_COUNT; t++) {
            d.writeShort(t * 16);
            d.writeShort(0);
            d.writeShort(16);
            d.writeShort(16);
        }
        d.writeByte(0);
        byte[] pngBytes = png.toByteArray();
        d.writeInt(pngBytes.length);
        d.write(pngBytes);
        return bos.toByteArray();
    }

    static void rect(Graphics2D g, int rgb, int x, int y, int w, int h) {
        g.setColor(new Color(rgb));
        g.fillRect(x, y, w, h);
    }

    static void drawTile(Graphics2D g, int t, int x) {
        switch (t) {
            case T_SKY:
                rect(g, 0x6FA8DC, x, 0, 16, 16);
                break;
            case T_SKY_LOW:
                rect(g, 0x9FC5E8, x, 0, 16, 16);
                break;
            case T_GRASS_TOP:
                rect(g, 0x7F5A3A, x, 0, 16, 16);
                rect(g, 0x4CAF50, x, 0, 16, 5);
                rect(g, 0x2E7D32, x + 3, 5, 2, 2);
                rect(g, 0x2E7D32, x + 11, 5, 2, 2);
                break;
            case T_DIRT:
                rect(g, 0x7F5A3A, x, 0, 16, 16);
                rect(g, 0x6B4A2E, x + 4, 4, 3, 3);
                rect(g, 0x6B4A2E, x + 11, 10, 3, 3);
                break;
            case T_PLANK:
                rect(g, 0xA0522D, x, 0, 16, 6);
                rect(g, 0x5D2E0F, x, 5, 16, 1);
                rect(g, 0x5D2E0F, x + 7, 0, 1, 5);
                break;
            case T_BRICK:
                rect(g, 0xB5651D, x, 0, 16, 16);
                rect(g, 0x8B4513, x, 7, 16, 1);
                rect(g, 0x8B4513, x, 15, 16, 1);
                rect(g, 0x8B4513, x + 7, 0, 1, 7);
                rect(g, 0x8B4513, x + 3, 8, 1, 7);
                break;
            case T_TOWN_GRASS:
                rect(g, 0x8BC34A, x, 0, 16, 16);
                rect(g, 0x689F38, x + 5, 9, 1, 3);
                rect(g, 0x689F38, x + 12, 3, 1, 3);
                break;
            case T_ROAD:
                rect(g, 0xD7CCC8, x, 0, 16, 16);
                rect(g, 0xBCAAA4, x + 2, 2, 4, 3);
                rect(g, 0xBCAAA4, x + 9, 10, 4, 3);
                break;
            case T_WALL:
                rect(g, 0x9E9E9E, x, 0, 16, 16);
                rect(g, 0x616161, x, 7, 16, 1);
                rect(g, 0x616161, x + 8, 0, 1, 7);
                break;
            case T_ROOF:
                rect(g, 0xC62828, x, 0, 16, 16);
                rect(g, 0x8E0000, x, 5, 16, 1);
                rect(g, 0x8E0000, x, 11, 16, 1);
                break;
            case T_DOOR:
                rect(g, 0xB5651D, x, 0, 16, 16);
                rect(g, 0x4E342E, x + 3, 2, 10, 14);
                break;
            case T_WATER:
                rect(g, 0x1E88E5, x, 0, 16, 16);
                rect(g, 0x90CAF9, x + 2, 4, 5, 1);
                rect(g, 0x90CAF9, x + 9, 11, 5, 1);
                break;
            case T_TREE:
                rect(g, 0x8BC34A, x, 0, 16, 16);
                rect(g, 0x1B5E20, x + 2, 0, 12, 11);
                rect(g, 0x5D4037, x + 6, 11, 4, 5);
                break;
            case T_CAVE:
                rect(g, 0x37474F, x, 0, 16, 16);
                rect(g, 0x263238, x + 5, 5, 4, 3);
                break;
            case T_CAVE_FLOOR:
                rect(g, 0x455A64, x, 0, 16, 16);
                rect(g, 0x607D8B, x + 1, 1, 6, 2);
                break;
            case T_SNOW_TOP:
                rect(g, 0x455A64, x, 0, 16, 16);
                rect(g, 0xFAFAFA, x, 0, 16, 5);
                break;
            case T_RISE3_LO:
            case T_RISE3_MID:
            case T_RISE3_HI:
                slope(g, x, 3, t - T_RISE3_LO, true);
                break;
            case T_FALL2_HI:
            case T_FALL2_LO:
                slope(g, x, 2, t - T_FALL2_HI, false);
                break;
            default:
                rect(g, 0xFF00FF, x, 0, 16, 16);
        }
    }

    /** a slope tile: grass over dirt below the line the ground follows (Actor.findGroundY), part i of n, rising to the right or falling */
    static void slope(Graphics2D g, int x, int n, int i, boolean rising) {
        for (int px = 0; px < 16; px++) {
            int along = rising ? i * 16 + px : (n - i) * 16 - px;
            int top = 16 - along / n;
            rect(g, 0x4CAF50, x + px, top, 1, 16 - top);
            if (16 - top > 4) {
                rect(g, 0x7F5A3A, x + px, top + 4, 1, 12 - top);
            }
        }
    }

    /** one boss-entrance cutscene: script group 0, started by the den's trigger */
    static byte[] step(int frame, int action, int x, int y, int flags) {
        return new byte[]{(byte) (frame >> 8), (byte) frame, (byte) action, 0, (byte) (x >> 8), (byte) x,
                (byte) (y >> 8), (byte) y, (byte) flags};
    }

    static byte[] track(byte[]... steps) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (byte[] s : steps) {
            bos.write(s, 0, s.length);
        }
        return bos.toByteArray();
    }

    static void writeRes(File file, MapDef[] maps, int hero0, int hero1) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeShort(CLASSES.length);
        for (int[] c : CLASSES) {
            out.writeShort(c[0]);
            out.writeShort(c[1]);
            out.writeInt(c[2]);
            out.writeShort(c[3]);
        }
        out.writeShort(actors.size());
        out.writeInt(actors.size() * PROPS);
        for (short[] p : actors) {
            out.writeShort(p.length);
            for (short v : p) {
                out.writeShort(v);
            }
        }
        // scripts: the director turns control off (action 12) and back on (13); the bear walks in from the right,
        // stands, roars (its attack action 8) and the track ends (flag 8)
        int bossX = 40 * 16, bossY = 319;
        byte[] directorTrack = track(step(0, 12, 8, 8, 2), step(40, 13, 8, 8, 2 | 8));
        byte[] bossTrack = track(step(0, 4, bossX + 96, bossY, 1), step(24, 4, bossX, bossY, 1), step(28, 8, bossX, bossY, 1),
                step(40, 4, bossX, bossY, 1 | 8));
        out.writeByte(1);
        out.writeShort(bossTrigger);
        out.writeByte(2);
        out.writeShort(director);
        out.writeShort(directorTrack.length);
        out.write(directorTrack);
        out.writeShort(bossId);
        out.writeShort(bossTrack.length);
        out.write(bossTrack);
        out.writeShort(1);                 // image banks in level.bin
        out.writeShort(M_SPARK);           // the shared animations
        out.writeShort(M_SPARK);
        out.writeShort(M_SPARK);
        out.writeShort(M_SPARK);
        out.writeShort(M_ITEMS);           // itemIconId
        out.writeShort(M_POINTER);         // pointerId
        out.writeShort(MODEL_COUNT);
        out.writeByte(maps.length);
        for (MapDef m : maps) {
            out.writeByte(m.kind);
            out.writeByte(m.music);
            out.writeByte(m.weather);
            out.writeByte(m.fireflies);
            out.writeShort(m.startX);
            out.writeShort(m.startY);
            out.writeShort(m.ids.size());
            for (int id : m.ids) {
                out.writeShort(id);
            }
        }
        out.writeShort(hero0);
        out.writeShort(hero1);
        out.close();
    }

    static void writeImages(File binDir) throws Exception {
        // the minimap's corner (MapView.drawMinimap)
        BufferedImage bk = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bk.createGraphics();
        g.setColor(new Color(0xC8A165));
        g.fillRect(0, 10, 12, 2);
        g.fillRect(0, 0, 2, 12);
        g.setColor(new Color(0x6D4C1F));
        g.fillRect(2, 8, 2, 2);
        g.dispose();
        ImageIO.write(bk, "png", new File(binDir, "bk.png"));
        // two firefly frames, 12x13 each (ScreenEffects.drawFireflies)
        BufferedImage fireflies = new BufferedImage(24, 13, BufferedImage.TYPE_INT_ARGB);
        g = fireflies.createGraphics();
        for (int f = 0; f < 2; f++) {
            int r = f == 0 ? 3 : 5;
            g.setColor(new Color(255, 255, 120, 90));
            g.fillOval(f * 12 + 6 - r, 6 - r, 2 * r, 2 * r);
            g.setColor(new Color(255, 255, 180, 255));
            g.fillOval(f * 12 + 5, 5, 3, 3);
        }
        g.dispose();
        ImageIO.write(fireflies, "png", new File(binDir, "firefly.png"));
    }
}
