package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The title flow behind the activation check: main menu, new game with the role screen, continue, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Thread.sleep(1000);
    }

    private static void mainMenu() throws Exception {
        Emulator.call("GameCore", "enterMainMenu", new Object[0]);
        Thread.sleep(200);
    }

    private static int state() throws Exception {
        return ((Integer) Emulator.get("GameCore", "gameState")).intValue();
    }

    private static String menu() throws Exception {
        return Arrays.asList((Object[]) Emulator.call("GameCore", "menuItems", new Object[0])).toString();
    }

    @Test
    public void a_newGameWithRoleOneStartsPlayAsThatRole() throws Exception {
        mainMenu();
        Emulator.press(-5, 1);
        assertEquals(20, state());
        Emulator.press(-4, 1);
        Emulator.press(-21, 1);
        Emulator.press(-21, 1);
        assertEquals(18, state());
        Emulator.press(-2, 1);
        Emulator.press(-5, 1);
        assertEquals(4, state());
        Object hero = Emulator.get("GameCore", "player");
        assertEquals(1, ((short[]) hero.getClass().getField("properties").get(hero))[37]);
    }

    @Test
    public void b_continueShowsOnlyWhenASaveExists() throws Exception {
        mainMenu();
        assertFalse(menu(), menu().contains("\u7ee7\u7eed\u6e38\u620f"));
        Emulator.press(-5, 1);
        Emulator.press(-21, 1);
        Emulator.press(-21, 1);
        Emulator.press(-2, 1);
        Emulator.press(-5, 1);
        Emulator.call("GameCore", "loadMap", new Object[] {Integer.valueOf(4), Integer.valueOf(248), Integer.valueOf(408), Integer.valueOf(0), Boolean.TRUE});
        mainMenu();
        assertTrue(menu(), menu().contains("\u7ee7\u7eed\u6e38\u620f"));
    }

    @Test
    public void c_confirmedExitEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        mainMenu();
        Emulator.press(-1, 1);
        Emulator.press(-5, 1);
        assertEquals(3, state());
        Emulator.press(-22, 1);
        Emulator.press(-22, 1);
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
