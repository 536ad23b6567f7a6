package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The MIDlet, started as the emulator starts it, passes the ad stand-in and paints its first screen. */
public class StartTest {
    @Test
    public void startsThroughTheAdStandInAndPaintsTheSplash() throws Exception {
        Emulator.start();
        assertTrue(((Boolean) Emulator.get("game.VservManager", "startMainApp")).booleanValue());
        assertNotNull(Emulator.get("game.CMIDlet", "instance"));
        assertNotNull(Emulator.get("game.CMIDlet", "mainCanvas"));
        assertEquals(0, ((Integer) Emulator.get("GameCore", "gameState")).intValue());
        int[] pixels = Emulator.screen();
        int lit = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) != 0) {
                lit++;
            }
        }
        assertTrue("the splash draws its logo", lit > 1000);
    }
}
