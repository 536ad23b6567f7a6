package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Cutscenes, the tutorial's scripted keys and the screen effects. */
public class ScriptTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    private static int intOf(String cls, String field) throws Exception {
        return ((Number) Emulator.get(cls, field)).intValue();
    }

    private static Object actor(int actorId) throws Exception {
        return ((Object[]) Emulator.get("GameCore", "actors"))[((int[]) Emulator.get("GameCore", "linkSlots"))[actorId]];
    }

    private static int posX(Object actor) throws Exception {
        return actor.getClass().getField("posX").getInt(actor) >> 8;
    }

    @Test
    public void theBossEntrancePlaysToItsEndAndGivesControlBack() throws Exception {
        Emulator.newGame(0, false);
        ((boolean[]) Emulator.get("PayGame", "sendedFlags"))[0] = true;
        Emulator.loadMap(6, 40, 300, false);
        Thread.sleep(300);
        int trigger = ((short[]) Emulator.get("Resources", "scriptTriggers"))[0];
        int boss = ((short[][]) Emulator.get("Resources", "scriptActors"))[0][1];
        Emulator.call(actor(trigger), "becomeActive", new Object[0]);
        for (int i = 0; i < 100 && ((Boolean) Emulator.get("GameCore", "controlEnabled")).booleanValue(); i++) {
            Thread.sleep(50);
        }
        assertFalse(((Boolean) Emulator.get("GameCore", "controlEnabled")).booleanValue());
        assertTrue(posX(actor(boss)) > 640);
        for (int i = 0; i < 150 && intOf("GameCore", "scriptGroup") >= 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(-1, intOf("GameCore", "scriptGroup"));
        assertTrue(((Boolean) Emulator.get("GameCore", "controlEnabled")).booleanValue());
        assertTrue(Math.abs(posX(actor(boss)) - 640) < 16);
    }

    @Test
    public void theTutorialsScriptedKeysMoveTheHero() throws Exception {
        Emulator.newGame(0, true);
        int x = posX(Emulator.get("GameCore", "player"));
        Emulator.press(-5, 1);
        for (int i = 0; i < 150 && !((Boolean) Emulator.get("GameCore", "tutorialWaiting")).booleanValue(); i++) {
            Thread.sleep(100);
        }
        assertTrue(posX(Emulator.get("GameCore", "player")) > x + 20);
        Emulator.press(-3, 2);
        assertEquals(1, intOf("GameCore", "tutorialStep"));
    }

    @Test
    public void theTransitionIsDrawnWhileItsEffectIsOn() throws Exception {
        Image image = Image.createImage(240, 320);
        int[] pixel = new int[1];
        Emulator.set("ScreenEffects", "transitionMode", Integer.valueOf(1));
        Emulator.set("ScreenEffects", "transitionStep", Integer.valueOf(15));
        Emulator.call("ScreenEffects", "setEffect", new Object[] {Integer.valueOf(0), Integer.valueOf(8)});
        Emulator.call("ScreenEffects", "drawAll", new Object[] {image.getGraphics()});
        image.getRGB(pixel, 0, 1, 120, 5, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
        Emulator.call("ScreenEffects", "setEffect", new Object[] {Integer.valueOf(1), Integer.valueOf(8)});
        Emulator.call("ScreenEffects", "drawAll", new Object[] {image.getGraphics()});
        image.getRGB(pixel, 0, 1, 120, 5, 1, 1);
        assertEquals(0, pixel[0] & 0xffffff);
    }

    private static void draw(String method, Object[] args) throws Exception {
        Emulator.call("ScreenEffects", method, args);
    }

    @Test
    public void theStripeFadeRunsItsElevenStagesEachTimeItIsSet() throws Exception {
        int[] on = (int[]) Emulator.get("ScreenEffects", "effectFlags");
        int[] saved = (int[]) on.clone();
        int[] pixel = new int[1];
        Emulator.set("GameFlags", "paused", Boolean.TRUE);
        Emulator.frameEnd();
        try {
            Emulator.call("ScreenEffects", "clearEffectValues", new Object[0]);
            for (int run = 1; run <= 2; run++) {
                Emulator.call("ScreenEffects", "setFadeMode", new Object[] {Byte.valueOf((byte) 1)});
                Image image = null;
                for (int stage = 0; stage < 11; stage++) {
                    image = Image.createImage(240, 320);
                    draw("drawAll", new Object[] {image.getGraphics()});
                    assertTrue("run " + run + ", stage " + stage, on[2] > 0);
                }
                image.getRGB(pixel, 0, 1, 5, 160, 1, 1);
                assertEquals("the last stage's stripes", 0, pixel[0] & 0xffffff);
                draw("drawAll", new Object[] {image.getGraphics()});
                assertEquals("then the effect ends", 0, on[2]);
            }
        } finally {
            System.arraycopy(saved, 0, on, 0, on.length);
            Emulator.set("GameFlags", "paused", Boolean.FALSE);
        }
    }

    @Test
    public void aWindowAfterAFramedOneClosesAndTheNextInItsSlotOpens() throws Exception {
        int[][] windows = (int[][]) Emulator.get("ScreenEffects", "windows");
        int[][] saved = new int[windows.length][];
        for (int i = 0; i < windows.length; i++) {
            saved[i] = (int[]) windows[i].clone();
        }
        Object repeats = Emulator.get("ScreenEffects", "repeatCount");
        Object g = Image.createImage(240, 320).getGraphics();
        Emulator.set("GameFlags", "paused", Boolean.TRUE);
        Emulator.frameEnd();
        try {
            Emulator.call("ScreenEffects", "clearWindows", new Object[0]);
            Object[] style4 = {Integer.valueOf(16), Integer.valueOf(100), Integer.valueOf(208), Integer.valueOf(40), Integer.valueOf(4), Integer.valueOf(0x202040), Integer.valueOf(0)};
            int framed = ((Integer) Emulator.call("ScreenEffects", "addWindow", style4)).intValue();
            draw("drawWindow", new Object[] {g, Integer.valueOf(framed)});      // its three steps a frame stay for the windows after it
            Emulator.call("ScreenEffects", "removeWindow", new Object[] {Integer.valueOf(framed)});
            Object[] style2 = (Object[]) style4.clone();
            style2[4] = Integer.valueOf(2);
            int index = ((Integer) Emulator.call("ScreenEffects", "addWindow", style2)).intValue();
            for (int i = 0; i < 20 && windows[index][0] != 1; i++) {
                draw("drawWindow", new Object[] {g, Integer.valueOf(index)});
            }
            assertEquals("open", 1, windows[index][0]);
            Emulator.call("ScreenEffects", "activateWindow", new Object[] {Integer.valueOf(index)});
            assertEquals("closing", 3, windows[index][0]);
            for (int i = 0; i < 20 && windows[index][0] != 0; i++) {
                draw("drawWindow", new Object[] {g, Integer.valueOf(index)});
            }
            assertEquals("closed", 0, windows[index][0]);
            Object[] style6 = (Object[]) style4.clone();
            style6[4] = Integer.valueOf(6);
            assertEquals(index, ((Integer) Emulator.call("ScreenEffects", "addWindow", style6)).intValue());
            for (int i = 0; i < 20 && windows[index][0] != 1; i++) {
                draw("drawWindow", new Object[] {g, Integer.valueOf(index)});
            }
            assertEquals("the window in the closed one's slot opens", 1, windows[index][0]);
        } finally {
            for (int i = 0; i < windows.length; i++) {
                windows[i] = saved[i];
            }
            Emulator.set("ScreenEffects", "repeatCount", repeats);
            Emulator.set("GameFlags", "paused", Boolean.FALSE);
        }
    }
}
