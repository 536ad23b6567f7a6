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
}
