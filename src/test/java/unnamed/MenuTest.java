package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu and the town's services, driven with keys from play as a player reaches them. */
public class MenuTest {
    private static Object hero;

    @BeforeClass
    public static void newGame() throws Exception {
        Emulator.start();
        Emulator.newGame(0, false);
        hero = Emulator.get("GameCore", "player");
    }

    private static void key(int code) throws Exception {
        Emulator.press(code, 1);
    }

    private static int state() throws Exception {
        return ((Integer) Emulator.get("GameCore", "gameState")).intValue();
    }

    private static Object field(Object o, String name) throws Exception {
        return o.getClass().getField(name).get(o);
    }

    private static long gold() throws Exception {
        return ((Long) field(hero, "experience")).longValue();
    }

    private static void setGold(long gold) throws Exception {
        hero.getClass().getField("experience").setLong(hero, gold);
    }

    private static Object item(int type, int id) throws Exception {
        return Emulator.call("Item", "create", new Object[] {Short.valueOf((short) type), Short.valueOf((short) id)});
    }

    private static int count(int id) throws Exception {
        return ((Integer) Emulator.call(hero, "countItem", new Object[] {Integer.valueOf(id), Integer.valueOf(1)})).intValue();
    }

    private static short stat(int index) throws Exception {
        return ((short[]) field(hero, "properties"))[index];
    }

    /** Stands the hero at a town NPC (map 4, GameData.checkTrigger) and talks to it with OK. */
    private static void talkTo(int x) throws Exception {
        Emulator.loadMap(4, x, 300, false);
        Thread.sleep(800);
        key(-5);
    }

    @Test
    public void equippingThroughTheEquipmentScreenChangesAttackAndTooLowLevelRefuses() throws Exception {
        Emulator.call(hero, "addItem", new Object[] {item(0, 1)});   // 铁剑, level 3, attack +25
        short attack = stat(4);
        key(-22);
        key(-4);
        key(-5);                                                      // 装备
        assertEquals(2, ((Integer) Emulator.get("CraftScreen", "menuState")).intValue());
        key(-5);                                                      // the weapon slot: 返回, 铁剑
        key(-2);
        key(-5);
        assertTrue("the too-low-level message", ((Boolean) Emulator.get("CraftScreen", "messagePending")).booleanValue());
        assertEquals(attack, stat(4));
        key(-22);
        ((short[]) field(hero, "properties"))[19] = 3;
        key(-5);
        assertEquals(attack - 10 + 25, stat(4));
        key(-22);
        key(-22);
        assertEquals(4, state());
    }

    @Test
    public void shopSellsForItsPriceAndRefusesTooLittleGold() throws Exception {
        talkTo(96);
        assertEquals(11, state());
        Object selected = Emulator.call(Emulator.get("EquipSlots", "instance"), "getSelected", new Object[0]);
        int id = ((Short) Emulator.call(selected, "getId", new Object[0])).intValue();
        int price = ((Short) Emulator.call(selected, "getPrice", new Object[] {Boolean.FALSE})).intValue();
        int before = count(id);
        setGold(price - 1);
        key(-5);
        key(-5);
        assertTrue(((Boolean) Emulator.get("CraftScreen", "goldNotEnoughShown")).booleanValue());
        assertEquals(price - 1, gold());
        assertEquals(before, count(id));
        key(-22);
        setGold(price + 5);
        key(-5);
        key(-5);
        assertEquals(5, gold());
        assertEquals(before + 1, count(id));
        key(-22);
        key(-22);
        assertEquals(4, state());
    }

    @Test
    public void sellingFromTheBagPaysATenth() throws Exception {
        Emulator.call(hero, "addToBag", new Object[] {item(1, 20)});  // 狼皮, the materials tab
        Emulator.call(hero, "addToBag", new Object[] {item(1, 20)});
        int pelts = count(20);
        setGold(0);
        key(-22);
        key(-4);
        key(-4);
        key(-5);                                                      // 物品
        key(-4);
        key(-4);                                                      // the 材料 tab
        Object selected = Emulator.call(Emulator.get("EquipSlots", "instance"), "getSelected", new Object[0]);
        assertEquals(20, ((Short) Emulator.call(selected, "getId", new Object[0])).intValue());
        key(-5);                                                      // quantity 1
        key(-5);
        assertEquals(GameData.consumableStats[20][1] / 10, gold());
        assertEquals(pelts - 1, count(20));
        key(-22);
        key(-22);
        assertEquals(4, state());
    }

    @Test
    public void aQuestFromTheElderShowsInTheQuestListAndIsCompleted() throws Exception {
        talkTo(320);                                                  // the elder: three wolf pelts for 300 gold
        key(-5);
        key(-21);
        assertEquals(6, ((Integer) Emulator.get("CraftScreen", "menuState")).intValue());
        String[][] rows = (String[][]) Emulator.get("CraftScreen", "questRows");
        assertEquals(1, rows.length);
        assertTrue(rows[0][0], rows[0][0].startsWith("\u6536\u96c6\u72fc\u76ae"));
        key(-22);
        for (int i = 0; i < 3; i++) {
            Emulator.call(hero, "addToBag", new Object[] {item(1, 20)});
        }
        int pelts = count(20);
        setGold(0);
        talkTo(320);
        assertEquals(300, gold());
        assertEquals(pelts - 3, count(20));
        key(-5);
        key(-21);
        assertEquals(0, ((String[][]) Emulator.get("CraftScreen", "questRows")).length);
        key(-22);
    }

    @Test
    public void anAmuletInlaidToItsLastLevelGetsTheFullCriticalBonus() throws Exception {
        Object amulet = item(0, 6);                                   // 护身符: critical +3, +2 a level, +25 at the last
        Emulator.call(amulet, "setLevel", new Object[] {Short.valueOf((short) 9)});
        Emulator.call(amulet, "levelUp", new Object[0]);              // what a successful inlay does
        assertTrue(((Boolean) Emulator.call(amulet, "isMaxLevel", new Object[0])).booleanValue());
        assertEquals(3 + 25, ((short[]) field(amulet, "stats"))[6]);
    }

    @Test
    public void theInlayScreenWithNothingWornOpensAndLeaves() throws Exception {
        Object[] worn = (Object[]) Emulator.call(hero, "getEquipped", new Object[0]);
        for (int i = 0; i < worn.length; i++) {
            Emulator.call(hero, "unequipItem", new Object[] {worn[i]});
        }
        try {
            key(-22);
            key(-4);
            key(-4);
            key(-4);
            key(-5);                                                  // 镶嵌
            assertEquals(4, ((Integer) Emulator.get("CraftScreen", "menuState")).intValue());
            key(-22);
            assertEquals(0, ((Integer) Emulator.get("CraftScreen", "menuState")).intValue());
            key(-22);
            assertEquals(4, state());
        } finally {
            for (int i = 0; i < worn.length; i++) {
                Emulator.call(hero, "equipItem", new Object[] {worn[i]});
            }
        }
    }
}
