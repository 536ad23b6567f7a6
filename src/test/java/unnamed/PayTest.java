package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game's pay screens (PayGame, state 24): the revive after a death and the stage purchase at the den's door. */
public class PayTest {

    private static int state() throws Exception {
        return ((Integer) Emulator.get("GameCore", "gameState")).intValue();
    }

    private static String offer() throws Exception {
        return (String) Emulator.get("PayGame", "message");
    }

    /** Confirm on the offer, wait for the "message" to go out (PayGame's state past paying, 1); returns that state. */
    private static int send() throws Exception {
        Emulator.press(-21, 1);
        int state = ((Integer) Emulator.get("PayGame", "state")).intValue();
        for (int i = 0; i < 250 && state <= 1; i++) {
            Thread.sleep(20);
            state = ((Integer) Emulator.get("PayGame", "state")).intValue();
        }
        return state;
    }

    private static void die() throws Exception {
        short[] p = (short[]) SaveTest.field(SaveTest.hero(), "properties");
        for (int i = 0; i < 20 && p[0] > 0; i++) {                      // a hit lands once the hero isn't stunned
            Emulator.call(SaveTest.hero(), "tryHit", new Object[] {Integer.valueOf(1000)});
            Thread.sleep(100);
        }
        assertEquals("the offer follows the death", 24, Emulator.waitFor("GameCore", "gameState", 24, 5000));
        assertTrue(offer().startsWith("\u6b7b\u4ea1\u590d\u6d3b"));      // 死亡复活
    }

    @Test
    public void theReviveOfferFollowsADeathConfirmRevivesAndCancelEndsTheGame() throws Exception {
        SaveTest.freshStart();
        Emulator.press(-22, 1);
        SaveTest.toMainMenu();
        Emulator.newGame(1, false);
        die();
        Emulator.press(-22, 1);                       // 返回
        assertEquals("game over", 23, Emulator.waitFor("GameCore", "gameState", 23, 5000));
        Emulator.press(-5, 1);
        assertEquals(2, Emulator.waitFor("GameCore", "gameState", 2, 5000));

        Emulator.newGame(1, false);
        short[] p = (short[]) SaveTest.field(SaveTest.hero(), "properties");
        p[2] = 3;
        die();
        assertEquals(2, send());                      // 复活成功！
        Emulator.press(-22, 1);
        assertEquals(4, Emulator.waitFor("GameCore", "gameState", 4, 5000));
        assertEquals(p[1], p[0]);
        assertEquals(p[3], p[2]);
    }

    @Test
    public void theStageOfferShowsOnceAndAfterItsPurchaseNotAgain() throws Exception {
        SaveTest.freshStart();
        Emulator.press(-22, 1);
        SaveTest.toMainMenu();
        Emulator.newGame(1, false);
        Emulator.loadMap(5, 1800, 319, true);         // where the den's door leads
        for (int i = 0; i < 10 && state() == 4; i++) {
            Emulator.press(-4, 10);                   // east, into the den's door
        }
        assertEquals(24, state());
        assertTrue(offer().startsWith("\u6e38\u620f\u5173\u5361"));      // 游戏关卡
        assertEquals("the first of two messages", 4, send());
        Emulator.press(-22, 1);
        assertEquals(2, send());
        Emulator.press(-22, 1);
        assertEquals(6, Emulator.waitFor("GameCore", "currentMap", 6, 10000));
        assertEquals(4, Emulator.waitFor("GameCore", "gameState", 4, 5000));

        SaveTest.restart();
        assertTrue(((boolean[]) Emulator.get("PayGame", "sendedFlags"))[0]);
        SaveTest.toMainMenu();
        Emulator.press(-2, 1);                        // 继续游戏: into the den, saved at its door
        Emulator.press(-5, 1);
        assertEquals(6, Emulator.waitFor("GameCore", "currentMap", 6, 10000));
        assertEquals(4, Emulator.waitFor("GameCore", "gameState", 4, 5000));
    }
}
