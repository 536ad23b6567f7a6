package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play (state 4), driven with keys from a new game: the map's actors, a fight and its rewards, doors, the camera lock. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    private static Object hero;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.set("GameCore", "musicEnabled", Boolean.FALSE);
    }

    /** a new game from the main menu: role 0, no tutorial, play on map 0 */
    @Before
    public void newGame() throws Exception {
        Emulator.newGame(0, false);
        assertEquals(0, intField("GameCore", "currentMap"));
        hero = Emulator.get("GameCore", "player");
    }

    private static void key(int code) throws Exception {
        Emulator.press(code, 1);
    }

    private static int intField(String cls, String name) throws Exception {
        return ((Integer) Emulator.get(cls, name)).intValue();
    }

    private static int field(Object o, String name) throws Exception {
        return ((Integer) o.getClass().getField(name).get(o)).intValue();
    }

    private static short[] props(Object o) throws Exception {
        return (short[]) o.getClass().getField("properties").get(o);
    }

    /** the actor loaded for an actor id, or null */
    private static Object actor(int id) throws Exception {
        int slot = ((int[]) Emulator.get("GameCore", "linkSlots"))[id];
        return slot < 0 ? null : ((Object[]) Emulator.get("GameCore", "actors"))[slot];
    }

    /** the first actor id on the map whose class has the AI type */
    private static int idOfAi(int map, int ai) throws Exception {
        short[] ids = ((short[][]) Emulator.get("Resources", "mapActors"))[map];
        for (int i = 0; i < ids.length; i++) {
            if (aiOf(ids[i]) == ai) {
                return ids[i];
            }
        }
        return -1;
    }

    private static int aiOf(int id) throws Exception {
        short[] table = (short[]) Emulator.get("Resources", "props");
        int cls = table[((int[]) Emulator.get("Resources", "propOffset"))[id]];
        return ((short[]) Emulator.get("Resources", "classAi"))[cls];
    }

    /** holds a direction until the hero is within reach of the target */
    private static void walkTo(Object target, int reach) throws Exception {
        Object canvas = Emulator.get("GameCore", "instance");
        int dx = (field(target, "posX") - field(hero, "posX")) >> 8;
        Integer key = Integer.valueOf(dx > 0 ? -4 : -3);
        Emulator.call(canvas, "keyPressed", new Object[] {key});
        for (int i = 0; i < 300 && Math.abs((field(target, "posX") - field(hero, "posX")) >> 8) > reach; i++) {
            Thread.sleep(20);
        }
        Emulator.call(canvas, "keyReleased", new Object[] {key});
        Thread.sleep(300);
    }

    /** holds a direction until the map changes to the expected one */
    private static void walkUntilMap(int key, int map) throws Exception {
        Object canvas = Emulator.get("GameCore", "instance");
        Emulator.call(canvas, "keyPressed", new Object[] {Integer.valueOf(key)});
        Emulator.waitFor("GameCore", "currentMap", map, 8000);
        Emulator.call(canvas, "keyReleased", new Object[] {Integer.valueOf(key)});
        assertEquals(map, intField("GameCore", "currentMap"));
        Thread.sleep(200);
    }

    private static void loadMap(int map, int x, int y) throws Exception {
        Emulator.loadMap(map, x, y, false);
        Thread.sleep(300);
    }

    @Test
    public void actorsOfTheMapLoadIntoTheirSlotsAsTheirAiNeeds() throws Exception {
        short[] ids = ((short[][]) Emulator.get("Resources", "mapActors"))[0];
        assertTrue(ids.length > 0);
        for (int i = 0; i < ids.length; i++) {
            Object a = actor(ids[i]);
            assertNotNull("actor " + ids[i] + " has its slot", a);
            assertEquals(ids[i], field(a, "actorId"));
        }
        int heroId = ((short[]) Emulator.get("Resources", "heroActorIds"))[0];
        assertSame(hero, actor(heroId));
        // the second stage holds every kind: each gets the class its AI type needs
        loadMap(5, 100, 319);
        int[] enemies = {22, 21, 12};
        int[] others = {6, 5, 13, 15, 16, 8, 2, 30};
        for (int i = 0; i < enemies.length; i++) {
            assertEquals("Enemy", actor(idOfAi(5, enemies[i])).getClass().getSimpleName());
        }
        for (int i = 0; i < others.length; i++) {
            assertEquals("MovingActor", actor(idOfAi(5, others[i])).getClass().getSimpleName());
        }
        // the chain of active slots holds exactly the loaded actors
        int count = 0;
        int[] next = (int[]) Emulator.get("GameCore", "nextSlot");
        for (int s = intField("GameCore", "firstActive"); s != -1; s = next[s]) {
            count++;
        }
        int loaded = 0;
        int[] links = (int[]) Emulator.get("GameCore", "linkSlots");
        for (int i = 0; i < links.length; i++) {
            loaded += links[i] >= 0 ? 1 : 0;
        }
        assertTrue(count >= loaded && loaded > ids.length);
    }

    @Test
    public void theHerosAttackKillsTheWolfAndItsExpCoinsAndPeltFollow() throws Exception {
        int wolfId = idOfAi(0, 22);
        Object wolf = actor(wolfId);
        // the wolf roams: with the frame loop held, it is put 80 px left of its start and the hero beside it, far from the
        // yard's door (x 448); before each blow the hero turns to it, or walks to it if it went out of reach
        Emulator.hold();
        wolf.getClass().getField("posX").setInt(wolf, 280 << 8);
        hero.getClass().getField("posX").setInt(hero, 250 << 8);
        Emulator.set("GameCore", "gameState", Integer.valueOf(4));
        for (int i = 0; i < 40 && props(wolf)[0] > 0; i++) {
            walkTo(wolf, 30);
            key(-5);
        }
        assertEquals(0, props(wolf)[0]);
        assertTrue("exp paid", props(hero)[35] > 0);
        assertEquals("a kill counted", 1, props(hero)[36]);
        for (int i = 0; i < 250 && actor(wolfId) != null; i++) {
            Thread.sleep(20);
        }
        assertEquals("the wolf is gone", null, actor(wolfId));
        // walk on over the coins and the pelt (0x1000 | 20), which the blow threw ahead of him
        Object canvas = Emulator.get("GameCore", "instance");
        Emulator.call(canvas, "keyPressed", new Object[] {Integer.valueOf(-4)});
        for (int i = 0; i < 250 && (gold() == 0 || pelts() == 0); i++) {
            Thread.sleep(20);
        }
        Emulator.call(canvas, "keyReleased", new Object[] {Integer.valueOf(-4)});
        assertTrue("gold from the coins", gold() > 0);
        assertEquals(1, pelts());
    }

    private static long gold() throws Exception {
        return ((Long) hero.getClass().getField("experience").get(hero)).longValue();
    }

    private static int pelts() throws Exception {
        return ((Integer) Emulator.call(hero, "countItem", new Object[] {Integer.valueOf(4096 | 20), Integer.valueOf(1)})).intValue();
    }

    @Test
    public void doorsLeadFromTheYardToTheTownAndOnToTheForest() throws Exception {
        walkUntilMap(-4, 4);
        assertTrue("the town is walked freely", ((Boolean) Emulator.get("GameCore", "freeRoam")).booleanValue());
        assertEquals(248, field(hero, "posX") >> 8, 24);
        assertEquals(408, field(hero, "posY") >> 8);
        walkUntilMap(-4, 5);
        assertFalse(((Boolean) Emulator.get("GameCore", "freeRoam")).booleanValue());
    }

    @Test
    public void theCameraLockHoldsUntilItsWolvesAreGone() throws Exception {
        loadMap(5, 1150, 319);
        int lockId = idOfAi(5, 2);
        Object lock = actor(lockId);
        assertNotNull(lock);
        Object canvas = Emulator.get("GameCore", "instance");
        Emulator.call(canvas, "keyPressed", new Object[] {Integer.valueOf(-4)});
        for (int i = 0; i < 250 && !((Boolean) Emulator.get("Camera", "active")).booleanValue(); i++) {
            Thread.sleep(20);
        }
        Emulator.call(canvas, "keyReleased", new Object[] {Integer.valueOf(-4)});
        assertTrue(((Boolean) Emulator.get("Camera", "active")).booleanValue());
        short[] box = (short[]) Emulator.get("Camera", "savedBox");
        // walking back left stops at the zone's edge
        Emulator.press(-3, 60);
        assertTrue(((Boolean) Emulator.get("Camera", "active")).booleanValue());
        assertTrue(field(hero, "posX") >> 8 > box[0]);
        assertTrue(intField("Camera", "cameraX") >= box[0]);
        // the zone names its wolves (properties 21, 22): strike them down as a hit does
        short[] table = (short[]) Emulator.get("Resources", "props");
        int at = ((int[]) Emulator.get("Resources", "propOffset"))[lockId];
        for (int k = 21; k <= 22; k++) {
            assertTrue("held while a wolf stands", ((Boolean) Emulator.get("Camera", "active")).booleanValue());
            Object wolf = actor(table[at + k]);
            for (int i = 0; i < 20 && props(wolf)[0] > 0; i++) {
                Emulator.call(wolf, "tryHit", new Object[] {Integer.valueOf(9999)});
                Thread.sleep(100);
            }
        }
        for (int i = 0; i < 500 && (((Boolean) Emulator.get("Camera", "active")).booleanValue() || actor(lockId) != null); i++) {
            Thread.sleep(20);
        }
        assertFalse("the lock lets go", ((Boolean) Emulator.get("Camera", "active")).booleanValue());
        assertEquals(null, actor(lockId));
    }

    @Test
    public void theHeroWalksUpTheForestHillsSlope() throws Exception {
        loadMap(5, 440, 319);   // the hill (Levels.hill): its ramp rises over cols 29-31 (x 464-511) to its top at y 303
        Emulator.set("PayGame", "bonusAmount", Integer.valueOf(200));   // the bat over the hill can't knock him back
        Object canvas = Emulator.get("GameCore", "instance");
        Emulator.call(canvas, "keyPressed", new Object[] {Integer.valueOf(-4)});
        boolean onRamp = false;
        for (int i = 0, last = 319; i < 1000 && field(hero, "posX") >> 8 < 530; i++) {
            int y = field(hero, "posY") >> 8;
            assertTrue("only rises, never sinks into the ground: " + y + " after " + last, y <= last);
            onRamp |= y > 303 && y < 319;
            last = y;
            Thread.sleep(20);
        }
        int top = field(hero, "posY") >> 8;
        Emulator.call(canvas, "keyReleased", new Object[] {Integer.valueOf(-4)});
        assertTrue("rose along the ramp", onRamp);
        assertTrue(field(hero, "posX") >> 8 >= 530);
        assertEquals("walks on the hilltop", 303, top);
    }

    @Test
    public void tileImagesOfTheNextMapLoadAfterTheTileMapLetItsImagesGo() throws Exception {
        Emulator.hold();
        Object map = Emulator.call("TileMap", "getInstance", new Object[0]);
        Emulator.call(map, "reset", new Object[] {Boolean.TRUE});
        loadMap(5, 100, 319);
        Object[] sprites = (Object[]) Emulator.get("TileMap", "sprites");
        short[][] sets = {(short[]) map.getClass().getField("terrainSpriteIds").get(map), (short[]) map.getClass().getField("surfaceSpriteIds").get(map)};
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < sets[k].length; i++) {
                assertNotNull("tile image " + sets[k][i], sprites[sets[k][i]]);
            }
        }
    }

    @Test
    public void theBossesExperienceToTheNextLevelFollowsTheSquareOfItsLevel() throws Exception {
        ((boolean[]) Emulator.get("PayGame", "sendedFlags"))[0] = true;
        loadMap(6, 40, 300);
        Object boss = actor(((short[][]) Emulator.get("Resources", "scriptActors"))[0][1]);
        // growth row 3, [11] = a, b, c, d of 0, 100, 2000, 10000; level 2 (i = 1): b*i*i/100 + c*i/100 + d/100
        assertEquals(1 + 20 + 100, props(boss)[11]);
    }

    @Test
    public void aWolfThatFusesWaitsItsFramesBeforeItChoosesAgain() throws Exception {
        Object wolf = actor(idOfAi(0, 22));
        Emulator.hold();
        Emulator.call(wolf, "playAnimation", new Object[] {Integer.valueOf(8), Boolean.TRUE});
        for (int i = 1; i < 20; i++) {
            Emulator.call(wolf, "tickFrame", new Object[0]);
            assertEquals("still fusing after " + i + " frames", 8, field(wolf, "stateId"));
        }
        Emulator.call(wolf, "tickFrame", new Object[0]);
        assertTrue("its fuse time (20 frames) ends the fuse", field(wolf, "stateId") != 8);
    }

    /** the pixels of the health bar's frame (0xABE53C) that the enemy draws */
    private static int healthBar(Object enemy) throws Exception {
        Image image = Image.createImage(240, 320);
        Emulator.set("Camera", "cameraX", Integer.valueOf((field(enemy, "posX") >> 8) - 120));
        Emulator.set("Camera", "cameraY", Integer.valueOf((field(enemy, "posY") >> 8) - 160));
        Emulator.call(enemy, "render", new Object[] {image.getGraphics()});
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            n += (pixels[i] & 0xffffff) == 0xABE53C ? 1 : 0;
        }
        return n;
    }

    @Test
    public void onlyTheHitWolfShowsItsHealthBarAndForItsOwnTime() throws Exception {
        loadMap(5, 1150, 319);
        short[] table = (short[]) Emulator.get("Resources", "props");
        int at = ((int[]) Emulator.get("Resources", "propOffset"))[idOfAi(5, 2)];
        Object hit = actor(table[at + 21]);
        Object other = actor(table[at + 22]);
        Emulator.hold();
        Emulator.call(hit, "tryHit", new Object[] {Integer.valueOf(1)});
        Emulator.call(hit, "tickFrame", new Object[0]);
        for (int i = 0; i < 30; i++) {
            assertEquals("the wolf that was not hit shows no bar", 0, healthBar(other));
        }
        assertTrue("the hit wolf's bar is still shown", healthBar(hit) > 0);
    }

    @Test
    public void theBatsShotFliesAlongTheLineItAimsAt() throws Exception {
        loadMap(5, 100, 319);
        Object bat = actor(idOfAi(5, 21));
        Emulator.hold();
        bat.getClass().getField("posX").setInt(bat, field(hero, "posX") + (100 << 8));
        bat.getClass().getField("posY").setInt(bat, field(hero, "posY") - (130 << 8));
        int shot = ((Short) Emulator.call(bat, "getProperty", new Object[] {Integer.valueOf(16438)})).intValue();
        List before = new ArrayList();
        Object[] actors = (Object[]) Emulator.get("GameCore", "actors");
        for (int i = 0; i < actors.length; i++) {
            before.add(actors[i]);
        }
        Emulator.call(bat, "setState", new Object[] {Integer.valueOf(3)});
        Emulator.call(bat, "setAction", new Object[] {Integer.valueOf(4)});
        Object animation = bat.getClass().getField("animation").get(bat);
        Object spawned = null;
        for (int k = 0; k < 40 && spawned == null; k++) {
            Emulator.call(bat, "updateDive", new Object[0]);
            Emulator.call(animation, "advance", new Object[0]);
            for (int i = 0; i < actors.length; i++) {
                if (actors[i] != null && actors[i] != before.get(i) && field(actors[i], "linkIndex") == shot) {
                    spawned = actors[i];
                }
            }
        }
        assertNotNull("the bat shoots", spawned);
        short[] box = new short[4];
        Emulator.call(hero, "fillBox", new Object[] {Integer.valueOf(1), box});
        int dx = (box[0] + box[2]) / 2 - (field(spawned, "posX") >> 8);
        int dy = (box[1] + box[3]) / 2 - (field(spawned, "posY") >> 8);
        double vx = field(spawned, "velX"), vy = field(spawned, "velY");
        assertTrue("aimed down and to the left", dx < -40 && dy > 40);
        double cross = (vx * dy - vy * dx) / Math.sqrt(vx * vx + vy * vy) / Math.sqrt(dx * dx + dy * dy);
        assertEquals("the shot's direction is the aim's", 0, cross, 0.05);
    }
}
