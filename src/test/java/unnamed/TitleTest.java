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
    }

    private static String menu() throws Exception {
        return Arrays.asList((Object[]) Emulator.call("GameCore", "menuItems", new Object[0])).toString();
    }

    @Test
    public void a_newGameWithRoleOneStartsPlayAsThatRole() throws Exception {
        Emulator.newGame(1, false);
        Object hero = Emulator.get("GameCore", "player");
        assertEquals(1, ((short[]) hero.getClass().getField("properties").get(hero))[37]);
    }

    @Test
    public void b_continueShowsOnlyWhenASaveExists() throws Exception {
        Emulator.mainMenu();
        assertFalse(menu(), menu().contains("\u7ee7\u7eed\u6e38\u620f"));
        Emulator.newGame(0, false);
        Emulator.loadMap(4, 248, 408, true);
        Emulator.mainMenu();
        assertTrue(menu(), menu().contains("\u7ee7\u7eed\u6e38\u620f"));
    }

    @Test
    public void c_confirmedExitEndsTheMidlet() throws Exception {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.mainMenu();
        Emulator.press(-1, 1);
        Emulator.press(-5, 1);
        assertEquals(3, Emulator.waitFor("GameCore", "gameState", 3, 5000));
        Emulator.press(-22, 1);
        Emulator.press(-22, 1);
        for (int i = 0; i < 250 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
