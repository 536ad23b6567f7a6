package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import licence.LicenceServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The purchase check after the splash: the buy-info dialog, its two confirmations, the licence server's refusal
 * and the retry, driven with the soft keys as a player presses them.
 */
public class ActivationTest {

    @BeforeClass
    public static void startAtTheBuyInfo() throws Exception {
        Emulator.start();
        assertEquals(1, Emulator.waitFor("ActivationScreen", "phase", 1, 20000));
        Emulator.press(-22, 1);                       // the sound question: off
        assertEquals("after the splash the purchase check holds the game", 1, Emulator.waitFor("GameCore", "gameState", 1, 20000));
    }

    private static String message() throws Exception {
        return (String) Emulator.get("ActivationScreen", "message");
    }

    /** Confirm on the buy info and then on the second confirmation ([TBCONFIM] true), which sends the request. */
    private static void confirmTwice() throws Exception {
        assertTrue(message().startsWith("\u6e38\u620f\u540d\u79f0"));        // 游戏名称：...
        Emulator.press(-21, 1);
        assertTrue(message().startsWith("\u5c0a\u656c\u7684\u5ba2\u6237"));  // 尊敬的客户，您即将购买
        Emulator.press(-21, 1);
    }

    /** The dialog while the request is out: "please wait", without soft keys. */
    private static void assertWaiting() throws Exception {
        assertEquals("\u8bf7\u7a0d\u7b49\u6e38\u620f\u6fc0\u6d3b\u4e2d...", message());
        assertTrue(((Boolean) Emulator.get("ActivationScreen", "busy")).booleanValue());
    }

    private static String answer() throws Exception {
        for (int i = 0; i < 100 && ((Boolean) Emulator.get("ActivationScreen", "busy")).booleanValue(); i++) {
            Thread.sleep(50);
        }
        return message();
    }

    /** What the ACTIVE record store (ActivationScreen.saveState / loadState) holds. */
    private static boolean purchaseRecorded() throws Exception {
        RecordStore store;
        try {
            store = RecordStore.openRecordStore("ACTIVE", false);
        } catch (RecordStoreNotFoundException e) {
            return false;
        }
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void theStandInRefusesWithItsStatusRetryAsksAgainAndBackLeadsToTheExitScreen() throws Exception {
        LicenceServer server = LicenceServer.start(LicenceServer.DEFAULT_PORT);
        try {
            confirmTwice();
            assertWaiting();
            assertTrue(answer().endsWith("(\u72b6\u6001\u7801: " + LicenceServer.DEFAULT_STATUS + ")"));
            assertEquals(1, server.getRequestCount());
            Emulator.press(-21, 1);                   // 重试
            assertWaiting();
            answer();
            assertEquals("retry sends the request again", 2, server.getRequestCount());
        } finally {
            server.stop();
        }
        assertEquals(1, ((Integer) Emulator.get("GameCore", "gameState")).intValue());
        assertFalse(((Boolean) Emulator.get("ActivationScreen", "purchased")).booleanValue());
        assertFalse("the record store holds no purchase", purchaseRecorded());

        Emulator.press(-22, 1);                       // 返回: the buy info again
        assertTrue(message().startsWith("\u6e38\u620f\u540d\u79f0"));
        Emulator.press(-22, 1);                       // 返回: not on to the main menu, but to the exit screen
        assertEquals(3, Emulator.waitFor("GameCore", "gameState", 3, 2000));
        Emulator.press(-21, 1);                       // 否: back to the buy info
        assertEquals(1, Emulator.waitFor("GameCore", "gameState", 1, 2000));
        assertTrue(message().startsWith("\u6e38\u620f\u540d\u79f0"));
    }

    @Test
    public void withNothingListeningTheFailureCarriesStatusMinusOne() throws Exception {
        confirmTwice();
        assertTrue(answer().endsWith("(\u72b6\u6001\u7801: -1)"));
        Emulator.press(-22, 1);                       // back to the buy info, as the other test starts
    }
}
