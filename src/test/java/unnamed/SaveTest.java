package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/**
 * Save, continue and the music setting, across a restart: the MIDlet started again in a new emulator (a new
 * MIDlet class loader, so every static of the game starts afresh) that keeps the first one's record stores.
 */
public class SaveTest {

    /** Starts the MIDlet again as the phone would after the game was quit: fresh classes, the same record stores. */
    static void restart() throws Exception {
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        RecordStoreManager stores = ((Common) instance.get(null)).getRecordStoreManager();
        Emulator.set("GameCore", "running", Boolean.FALSE);
        Emulator.start(stores);
    }

    /** A first start with empty record stores (a running game from another test is stopped first), up to the splash's sound question. */
    static void freshStart() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null) {
            Emulator.set("GameCore", "running", Boolean.FALSE);
        }
        Emulator.start();
        assertEquals(1, Emulator.waitFor("ActivationScreen", "phase", 1, 20000));
    }

    /** Past the splash to the purchase check, then (behind the check, as a test does) the main menu. */
    static void toMainMenu() throws Exception {
        assertEquals(1, Emulator.waitFor("GameCore", "gameState", 1, 20000));
        Emulator.mainMenu();
    }

    static Object hero() throws Exception {
        return Emulator.get("GameCore", "player");
    }

    static Object field(Object object, String name) throws Exception {
        return object.getClass().getField(name).get(object);
    }

    static int intOf(String cls, String name) throws Exception {
        return ((Integer) Emulator.get(cls, name)).intValue();
    }

    static Object item(int type, int id) throws Exception {
        return Emulator.call("Item", "create", new Object[] {Short.valueOf((short) type), Short.valueOf((short) id)});
    }

    @Test
    public void continueAfterARestartResumesTheSavedGameWithTheSameHero() throws Exception {
        freshStart();
        Emulator.press(-22, 1);
        toMainMenu();
        Emulator.newGame(1, false);
        Object hero = hero();
        Emulator.call(hero, "levelUp", new Object[] {Integer.valueOf(4)});
        Emulator.call(hero, "addExperience", new Object[] {Integer.valueOf(1234)});
        Emulator.call(hero, "addToBag", new Object[] {item(1, 0)});
        Emulator.call(hero, "addToBag", new Object[] {item(1, 0)});
        Emulator.call(hero, "addToBag", new Object[] {item(1, 6)});
        Object armour = item(0, 4);
        Emulator.call(hero, "addItem", new Object[] {armour});
        Emulator.call(hero, "equipItem", new Object[] {armour});
        Emulator.call(armour, "levelUp", new Object[0]);
        ((short[]) field(((Object[]) field(hero, "skills"))[0], "state"))[4] = 3;
        ((Hashtable) Emulator.get("GameCore", "variables")).put("elder", new short[] {2, 5});

        for (int i = 0; i < 12 && intOf("GameCore", "currentMap") == 0; i++) {
            Emulator.press(-4, 30);                   // through the yard's door into the town, which saves
        }
        assertEquals(4, intOf("GameCore", "currentMap"));
        short[] saved = (short[]) ((short[]) field(hero, "properties")).clone();
        assertEquals(4, saved[19]);

        restart();
        assertFalse("the music setting was saved, so the splash asks no more", ((Boolean) Emulator.get("GameCore", "musicEnabled")).booleanValue());
        toMainMenu();
        assertNull("a new hero until continue", Emulator.get("GameCore", "player"));
        Emulator.press(-2, 1);                        // 继续游戏
        Emulator.press(-5, 1);
        assertEquals(4, Emulator.waitFor("GameCore", "gameState", 4, 10000));
        assertEquals(4, intOf("GameCore", "currentMap"));
        assertEquals(1, intOf("GameCore", "role"));
        hero = hero();
        short[] p = (short[]) field(hero, "properties");
        assertEquals(4, p[19]);
        assertEquals(saved[1], p[1]);
        assertEquals("attack with the armour's and the level's bonuses", saved[4], p[4]);
        assertEquals(saved[5], p[5]);
        assertEquals(1234L, ((Long) field(hero, "experience")).longValue());
        Hashtable bag = (Hashtable) field(hero, "bag");
        assertEquals(2, ((short[]) field(bag.get(String.valueOf(0x1000)), "state"))[2]);
        assertEquals(1, ((short[]) field(bag.get(String.valueOf(0x1006)), "state"))[2]);
        Object worn = ((Hashtable) field(hero, "items")).get(String.valueOf(p[21]));
        assertNotNull("the armour is worn", worn);
        assertEquals(4, ((short[]) field(worn, "state"))[1]);
        assertEquals(2, ((short[]) field(worn, "state"))[4]);
        assertNotNull("the weapon is worn", ((Hashtable) field(hero, "items")).get(String.valueOf(p[20])));
        assertEquals(3, ((short[]) field(((Object[]) field(hero, "skills"))[0], "state"))[4]);
        assertTrue(Arrays.equals(new short[] {2, 5}, (short[]) ((Hashtable) Emulator.get("GameCore", "variables")).get("elder")));
    }

    @Test
    public void theMusicSettingSurvivesARestartAndWithMusicOffNoTrackStarts() throws Exception {
        freshStart();
        Emulator.press(-22, 1);                       // the sound question: off
        toMainMenu();
        Emulator.newGame(1, false);
        assertNull("no track started in the menu or in play", Emulator.get("BgmPlayer", "player"));

        restart();
        assertFalse(((Boolean) Emulator.get("GameCore", "musicEnabled")).booleanValue());
        toMainMenu();
        assertNull(Emulator.get("BgmPlayer", "player"));
        Emulator.press(-2, 1);                        // 音乐关 -> 音乐开
        Emulator.press(-5, 1);
        assertTrue(((Boolean) Emulator.get("GameCore", "musicEnabled")).booleanValue());
        for (int i = 0; i < 100 && Emulator.get("BgmPlayer", "player") == null; i++) {
            Thread.sleep(50);                         // the first MIDI player takes a while to make
        }
        assertNotNull("music on starts the main menu's track", Emulator.get("BgmPlayer", "player"));

        restart();
        assertTrue(((Boolean) Emulator.get("GameCore", "musicEnabled")).booleanValue());
    }

    @Test
    public void aSaveThatAFullRecordStoreCannotTakeIsReportedAsFailed() throws Exception {
        if (MIDletBridge.getCurrentMIDlet() != null) {
            Emulator.set("GameCore", "running", Boolean.FALSE);
        }
        Emulator.start(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0;                             // the phone's storage is full
            }
        });
        assertFalse(((Boolean) Emulator.call("EventLog", "saveGame", new Object[] {"CL_GAME_CF", Integer.valueOf(1)})).booleanValue());
    }
}
