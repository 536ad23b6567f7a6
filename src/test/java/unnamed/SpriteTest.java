package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Models from /bin/actors.bin play their actions; the menu's form (/bin/uiform.bin) draws where it says. */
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

    private static Object get(Object o, String name) throws Exception {
        return o.getClass().getField(name).get(o);
    }

    /** A frame's modules drawn at (120, 160) as the game draws them, facing right or flipped. */
    private static int[] drawFrame(Object animation, int action, boolean flip) throws Exception {
        Image image = Image.createImage(240, 320);
        Emulator.call("ModelData", "bind", new Object[] {Emulator.get("Resources", "parts")});
        Emulator.call(animation, "drawFrames", new Object[] {image.getGraphics(), Integer.valueOf(action), Integer.valueOf(0), Integer.valueOf(120), Integer.valueOf(160), Boolean.valueOf(flip)});
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    @Test
    public void aFlippedFrameIsTheMirrorImageOfTheFrameInEachTransform() throws Exception {
        Object hero = Emulator.get("GameCore", "player");
        Object animation = get(hero, "animation");
        Object model = get(animation, "model");
        int action = 5;
        int frame = ((short[]) get(model, "sequenceData"))[((short[]) get(model, "actionOffsets"))[action]] & 0x3FF;
        int start = ((short[]) get(model, "frameStarts"))[frame];
        int count = ((short[]) get(model, "frameCounts"))[frame];
        int[] data = (int[]) get(model, "frameData");
        int[] saved = (int[]) data.clone();
        Class partClass = Emulator.type("Part");
        Field image = partClass.getDeclaredField("image");
        Field attachX = partClass.getDeclaredField("attachX");
        image.setAccessible(true);
        attachX.setAccessible(true);
        Object[] parts = new Object[count];
        Object[] images = new Object[count];
        int[] attached = new int[count];
        Emulator.set("GameFlags", "paused", Boolean.TRUE);
        Emulator.frameEnd();
        try {
            // every module's part gets an image that no turn or mirror leaves the same, drawn where its regions say
            for (int k = 0; k < count; k++) {
                int region = data[start + k] >> 18 & 0x3FF;
                parts[k] = Emulator.call(model, "findPart", new Object[] {Integer.valueOf(((int[]) get(model, "moduleRefs"))[region] >> 16 & 0xFFFF)});
                Emulator.call(parts[k], "setActive", new Object[] {Boolean.TRUE});
                images[k] = image.get(parts[k]);
                attached[k] = attachX.getInt(parts[k]);
                int w = ((Image) images[k]).getWidth(), h = ((Image) images[k]).getHeight();
                int[] rgb = new int[w * h];
                for (int i = 0; i < rgb.length; i++) {
                    rgb[i] = 0xff000080 | (i % w * 255 / w) << 16 | (i / w * 255 / h) << 8;
                }
                image.set(parts[k], Image.createRGBImage(rgb, w, h, false));
                attachX.setInt(parts[k], 0);
            }
            for (int t = 0; t < 8; t++) {
                for (int k = 0; k < count; k++) {
                    data[start + k] = data[start + k] & ~(7 << 28) | t << 28;
                }
                int[] right = drawFrame(animation, action, false);
                int[] flipped = drawFrame(animation, action, true);
                for (int i = 0; i < right.length; i++) {
                    int mirror = i - i % 240 + 239 - i % 240;
                    assertEquals("transform " + t + " at " + i % 240 + ", " + i / 240, right[mirror], flipped[i]);
                }
            }
        } finally {
            System.arraycopy(saved, 0, data, 0, saved.length);
            for (int k = count - 1; k >= 0; k--) {
                if (parts[k] != null) {
                    image.set(parts[k], images[k]);
                    attachX.setInt(parts[k], attached[k]);
                }
            }
            Emulator.set("GameFlags", "paused", Boolean.FALSE);
        }
    }

    @Test
    public void theTextHelpersDrawTheLineBeforeABreakAndTheOutlineWithItsText() throws Exception {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        int line = g.getFont().getHeight() + 1;
        short[] area = {10, 20, 200, 100};
        Object height = Emulator.call("GraphicsUtil", "drawTextInRect", new Object[] {g, "\u7532&\u4e59", Integer.valueOf(0), area, Integer.valueOf(20), Integer.valueOf(0), Integer.valueOf(-1)});
        assertEquals("a forced break followed by one character: two lines", 2 * line, ((Integer) height).intValue());

        image = Image.createImage(240, 320);
        Object rect = Emulator.type("Rect").getConstructor(new Class[] {int.class, int.class, int.class, int.class}).newInstance(new Object[] {Integer.valueOf(20), Integer.valueOf(100), Integer.valueOf(200), Integer.valueOf(40)});
        Emulator.call("Layout", "drawScrollingText", new Object[] {image.getGraphics(), "\u7532\u4e59", rect, Integer.valueOf(0xff0000), Integer.valueOf(0x00ff00), Integer.valueOf(-99)});
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        int fillTop = -1, outlineTop = -1;
        for (int i = pixels.length - 1; i >= 0; i--) {
            int r = pixels[i] >> 16 & 0xff, gr = pixels[i] >> 8 & 0xff, b = pixels[i] & 0xff;
            fillTop = r > 200 && gr < 80 && b < 80 ? i / 240 : fillTop;
            outlineTop = gr > 200 && r < 80 && b < 80 ? i / 240 : outlineTop;
        }
        assertTrue(fillTop >= 0 && outlineTop >= 0);
        assertEquals("the outline lies around the text", fillTop, outlineTop, 1);
    }
}
