package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Models from /bin/actors.bin play their actions; the menu's form (/bin/uiform.bin) draws where it says (issue 3). */
public class SpriteTest {
    @BeforeClass
    public static void play() throws Exception {
        Emulator.start();
        Emulator.newGame(0, false);
    }

    private static int field(Object o, String name) throws Exception {
        return ((Integer) o.getClass().getField(name).get(o)).intValue();
    }

    /** Advances until the action ends (flag 4); returns the frames (sequence indices) it showed, one per tick. */
    private static String run(Object sprite, int ticks) throws Exception {
        StringBuffer seen = new StringBuffer();
        for (int i = 0; i < ticks; i++) {
            seen.append(field(sprite, "sequenceIndex"));
            Emulator.call(sprite, "advance", new Object[0]);
        }
        return seen.toString();
    }

    @Test
    public void theHeroModelsWalkLoopsThroughItsFramesAndHoldsWhenFlagged() throws Exception {
        Object hero = Emulator.get("GameCore", "player");
        Object animation = hero.getClass().getField("animation").get(hero);
        Object model = animation.getClass().getField("model").get(animation);
        Object sprite = Emulator.type("MapSprite").getConstructor(new Class[] {Emulator.type("ModelData")}).newInstance(new Object[] {model});
        int walk = 5;
        assertEquals(2, ((short[]) model.getClass().getField("actionLengths").get(model))[walk]);
        Emulator.call(sprite, "play", new Object[] {Integer.valueOf(walk)});
        // two frames of two ticks each, then round again
        assertEquals("001100", run(sprite, 6));
        assertTrue((field(sprite, "flags") & 4) != 0);
        Emulator.call(sprite, "setFlag", new Object[] {Integer.valueOf(8)});
        Emulator.call(sprite, "play", new Object[] {Integer.valueOf(walk)});
        assertFalse((field(sprite, "flags") & 4) != 0);
        assertEquals("001111", run(sprite, 6));
        assertTrue((field(sprite, "flags") & 4) != 0);
    }

    @Test
    public void theRootMenusButtonsDrawInTheirRectangles() throws Exception {
        Emulator.press(-22, 1);
        assertEquals(20, Emulator.waitFor("GameCore", "gameState", 20, 5000));
        int[] screen = Emulator.screen();
        int ox = ((Integer) Emulator.get("Layout", "offsetX")).intValue();
        int oy = ((Integer) Emulator.get("Layout", "offsetY")).intValue();
        for (int i = 3; i < 8; i++) {   // the six buttons are segments 2..7; 2 carries the highlight
            short[] r = (short[]) Emulator.call("Layout", "getFrameRect", new Object[] {Integer.valueOf(0), Integer.valueOf(i)});
            int x = r[0] - ox, y = r[1] - oy;
            assertEquals("button " + i + " inside its rectangle", 0x3A7A4A, screen[(y + 3) * 240 + x + 3] & 0xffffff);
            assertEquals("button " + i + " inside its rectangle", 0x3A7A4A, screen[(y + r[3] - 3) * 240 + x + r[2] - 3] & 0xffffff);
            assertTrue("nothing of it outside", (screen[(y + r[3] / 2) * 240 + x + r[2] + 1] & 0xffffff) != 0x3A7A4A);
        }
        Emulator.press(-22, 1);
    }
}
