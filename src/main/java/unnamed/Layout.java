/*
 * Loads a UI layout table from a bundled binary resource and draws its segments as sprite images
 * centred in a segment rectangle, as coloured outlines, or as text. Text can be outlined, wrapped
 * and scrolled vertically, or clipped and scrolled horizontally. The constructor sets the font
 * metrics, reads the layout with loadResource (named frame-id lists, then frames of 18-short
 * segments), and loads sprite resources; drawing needs both loads done first. All state is static:
 * offsetX/offsetY move layout coordinates onto the screen, and textOffsetX/textOffsetY shift text
 * and outlines further. The marquee fields persist between calls, so scrolling advances one step
 * per draw. mainSprite serves drawFrame and selectFrame, while secondarySprite serves
 * drawHighlight.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Layout {

    /**
     * Subtracted from every layout x before drawing; the constructor sets -32, so a segment at
     * layout x 0 lands at screen x 32 (offsetY works the same way with 56).
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * frameData[frame][segment] is an 18-short record: [2] must be non-negative for drawFrame to
     * show an image, [3] is the default animation id, [9..12] are rectangle x, y, width and
     * height, [13] is a scaled parameter, [14] is the text type, [15] holds flags and [16] is the
     * highlight animation id.
     */
    public static short[][][] frameData;
    public static String[] names;
    /**
     * names[i] and frameIdLists[i] are read from the same record, so the two arrays share indices.
     */
    public static short[][] frameIdLists;
    /**
     * Only set 0 is requested by loadResources; its null check is what makes loading happen once.
     */
    public static ModelData[] resourceSets = new ModelData[20];
    public static Part[] animations = new Part[20];
    public static MapSprite mainSprite;
    private static ModelData resourceLoader;
    public static short animationId;
    /**
     * Holds the animation id last chosen by selectFrame or drawHighlight.
     */
    public static short currentAnimationId;
    private static MapSprite secondarySprite;
    private static int colorMask = 0xFFFFFF;
    private static short[] offset = new short[]{0, 0};
    public static int textOffsetX = 0;
    public static int textOffsetY = 0;
    /**
     * Vertical shift of wrapped text for type-1 segments: starts at 0, then falls by one pixel per
     * draw once scrollDelay milliseconds have passed.
     */
    public static int scrollOffset = 0;
    /**
     * scrollId of the type-1 text drawn last; a different id restarts its scroll.
     */
    public static int lastMarqueeId = 0;
    public static int scrollDelay = 1500;
    public static long scrollStartTime;
    /**
     * Horizontal marquee state for drawScrollingText: the key that may scroll, its pixel position
     * and the time its delay started, all reset by setScrollKey.
     */
    public static int scrollKey;
    public static int scrollPosition;
    public static long scrollTimerStart;
    public static long scrollDelayMillis = 1500;
    /** Text metrics of the game's font (set when the Layout is made). */
    public static Font font;
    public static int lineHeight;
    public static int charWidth;
    /** Where the screen's origin lies for sprites drawn with MapSprite. */
    public static int originX = 0;
    public static int originY = 0;
    /** Touch state of the menus' pointer (0: no tap pending). */
    public static int pointerState = 0;
    /** tan of 0..32 (an eighth of a turn of 256), 12 fraction bits (Utils.angleOf). */
    public static final short[] tanTable = {0, 101, 201, 302, 403, 505, 608, 711, 815, 920, 1026, 1134, 1243, 1353, 1466, 1580, 1697, 1816, 1937, 2062, 2189, 2320, 2455, 2594, 2737, 2885, 3038, 3197, 3362, 3533, 3712, 3900, 4096};
    /** sin and cos of 0..64 (a quarter turn of 256), 12 fraction bits. */
    public static final short[] sinTable = {0, 101, 201, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1285, 1380, 1474, 1567, 1660, 1751, 1842, 1931, 2019, 2106, 2191, 2276, 2359, 2440, 2520, 2598, 2675, 2751, 2824, 2896, 2967, 3035, 3102, 3166, 3229, 3290, 3349, 3406, 3461, 3513, 3564, 3612, 3659, 3703, 3745, 3784, 3822, 3857, 3889, 3920, 3948, 3973, 3996, 4017, 4036, 4052, 4065, 4076, 4085, 4091, 4095, 4096};
    public static final short[] cosTable = {4096, 4095, 4091, 4085, 4076, 4065, 4052, 4036, 4017, 3996, 3973, 3948, 3920, 3889, 3857, 3822, 3784, 3745, 3703, 3659, 3612, 3564, 3513, 3461, 3406, 3349, 3290, 3229, 3166, 3102, 3035, 2967, 2896, 2824, 2751, 2675, 2598, 2520, 2440, 2359, 2276, 2191, 2106, 2019, 1931, 1842, 1751, 1660, 1567, 1474, 1380, 1285, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 201, 101, 0};
    /** Segment fields (18 shorts, see loadResource): [4] focus image, [5] focus colour, [6] image override, [7] colour override. */
    public static final int FOCUS_IMAGE = 4, FOCUS_COLOR = 5, IMAGE_OVERRIDE = 6, COLOR_OVERRIDE = 7;

    public Layout() {
        Layout.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Layout.lineHeight = Layout.font.getHeight();
        // Width of a single fixed character, used as a per-character width estimate.
        Layout.charWidth = Layout.font.charWidth('\u5bbd');
        // The layout table must be read before sprites load, and both must happen before any draw
        // call indexes frameData or mainSprite.
        Layout.loadResource("/bin/uiform.bin");
        Layout.loadResources();
        Layout.offsetX = -32;
        Layout.offsetY = -56;
    }

    /**
     * Reads names and then frames from one stream, in that order. Any exception is printed and
     * swallowed, so a failed read leaves whichever arrays were already assigned.
     */
    public static final void loadResource(String resPath) {
        DataInputStream dataInputStream = null;
        try {
            // An absolute path is resolved on the classpath through the String class's loader.
            dataInputStream = new DataInputStream("".getClass().getResourceAsStream(resPath));
            Layout.readNames(dataInputStream);
            Layout.readFrames(dataInputStream);
            dataInputStream.close();
            dataInputStream = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readNames(DataInputStream dataInputStream) throws IOException {
        // Layout: a short count, then per entry a short id count, that many shorts and a UTF
        // string.
        int count = dataInputStream.readShort();
        Layout.names = new String[count];
        Layout.frameIdLists = new short[count][];
        
        for (int i = 0; i < count; i++) {
            int idCount = dataInputStream.readShort();
            Layout.frameIdLists[i] = new short[idCount];
            for (int j = 0; j < idCount; j++) {
                Layout.frameIdLists[i][j] = dataInputStream.readShort();
            }
            String name = dataInputStream.readUTF();
            Layout.names[i] = name;
        }
    }

    private static void readFrames(DataInputStream dataInputStream) throws IOException {
        // Layout: a short frame count, then per frame a short segment count and 18 shorts per
        // segment; for example, a frame with 3 segments takes 2 + 3·36 = 110 bytes.
        int count = dataInputStream.readShort();
        Layout.frameData = new short[count][][];
        
        for (int i = 0; i < count; i++) {
            int segmentCount = dataInputStream.readShort();
            Layout.frameData[i] = new short[segmentCount][];
            for (int j = 0; j < segmentCount; j++) {
                Layout.frameData[i][j] = new short[18];
                for (int k = 0; k < 18; k++) {
                    Layout.frameData[i][j][k] = dataInputStream.readShort();
                }
            }
        }
        int index = 0;
    }

    public static void loadResources() {
        if (Layout.resourceSets[0] == null) {
            Layout.resourceLoader = new ModelData();
            // The int array asks for set 0 only; it fills resourceSets[0] and the shared
            // animations array.
            ModelData.load("/bin/uires.bin", new int[]{0}, Layout.resourceSets, Layout.animations);
            // Both sprites are built only on the first load and share set 0.
            Layout.mainSprite = new MapSprite(Layout.resourceSets[0], 0, 0, 0);
            Layout.secondarySprite = new MapSprite(Layout.resourceSets[0], 0, 0, 0);
        }
    }

    public static short getFrameX(int frameId, int segmentIndex) {
        return Layout.frameData[frameId][segmentIndex][2];
    }

    public static short getFrameY(int frameId, int segmentIndex) {
        return Layout.frameData[frameId][segmentIndex][3];
    }

    public static void setFrameX(int frameId, int segmentIndex, short value) {
        Layout.frameData[frameId][segmentIndex][2] = value;
    }

    public static void setFrameY(int frameId, int segmentIndex, short value) {
        Layout.frameData[frameId][segmentIndex][3] = value;
    }

    public static short[] getFrameRect(int frameId, int segmentIndex) {
        short[] rectData = new short[4];
        // Copies shorts 9..12 into a fresh array, so callers can alter the result without touching
        // the table.
        System.arraycopy(Layout.frameData[frameId][segmentIndex], 9, rectData, 0, 4);
        return rectData;
    }

    public static short getFrameParam(int frameId, int segmentIndex) {
        // The stored value goes through GameCore.scaleValue before being narrowed back to short.
        return (short) GameCore.scaleValue(Layout.frameData[frameId][segmentIndex][13]);
    }

    public static int getFrameType(int frameId, int segmentIndex) {
        return Layout.frameData[frameId][segmentIndex][14];
    }

    public static short getFrameFlags(int frameId, int segmentIndex) {
        return Layout.frameData[frameId][segmentIndex][15];
    }

    public static short getFrameLink(int frameId, int segmentIndex) {
        return Layout.frameData[frameId][segmentIndex][16];
    }

    public static void drawFrame(Graphics graphics, int frameId, int segmentIndex) {
        // An index of -1 marks a segment dropped from use; a message is printed and nothing is
        // drawn.
        if (segmentIndex == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }
        // The image is drawn only when short [2] is non-negative; the outline below is checked
        // independently.
        if (Layout.getFrameX(frameId, segmentIndex) >= 0) {
            Layout.selectFrame(frameId, segmentIndex);
            Layout.drawCurrent(graphics);
        }
        short color = Layout.frameData[frameId][segmentIndex][COLOR_OVERRIDE];
        // A negative colour override means no outline.
        if (color >= 0) {
            short[] frameRect = Layout.getFrameRect(frameId, segmentIndex);
            // Expands 12-bit 0x0RGB to 24-bit by repeating each nibble: 0x0F80 gives 0xFF0000 |
            // 0x8800 | 0x00, that is 0xFF8800.
            graphics.setColor((color >> 8 & 15) * 0x110000 | (color >> 4 & 15) * 0x1100 | (color & 15) * 0x11);
            // Width and height are reduced by one because drawRect covers width+1 by height+1
            // pixels.
            graphics.drawRect(frameRect[0] - Layout.offsetX + Layout.textOffsetX, frameRect[1] - Layout.offsetY + Layout.textOffsetY, frameRect[2] - 1, frameRect[3] - 1);
        }
    }

    /**
     * Plays the segment's link animation (short [16]) on secondarySprite, centred in the rectangle
     * without textOffsetX/Y. It restarts only when the id changes, so the animation runs on across
     * calls; a negative link draws nothing.
     */
    public static void drawHighlight(Graphics graphics, int frameId, int segmentIndex, short[] offsetBox) {
        Layout.currentAnimationId = Layout.getFrameLink(frameId, segmentIndex);
        if (Layout.currentAnimationId < 0) {
            return;
        }
        short[] frameRect = Layout.getFrameRect(frameId, segmentIndex);
        // Centre on screen: for example, rect x 10 and width 40 with offsetX -32 gives 10 + 20 +
        // 32 = 62.
        int centerX = frameRect[0] + frameRect[2] / 2 - Layout.offsetX;
        int centerY = frameRect[1] + frameRect[3] / 2 - Layout.offsetY;
        Layout.secondarySprite.setPosX(centerX);
        Layout.secondarySprite.setPosY(centerY);
        if (Layout.secondarySprite.actionId != Layout.currentAnimationId) {
            Layout.secondarySprite.play(Layout.currentAnimationId);
        }
        ModelData modelData = Layout.secondarySprite.model;
        // The shared animations must be bound before advance and draw use them.
        ModelData.bind(Layout.animations);
        Layout.secondarySprite.advance();
        Layout.secondarySprite.draw(graphics);
    }

    public static void selectFrame(int frameId, int segmentIndex) {
        // The image override (short [6]), when non-negative, wins over short [3]. A negative
        // result prints a message and leaves mainSprite untouched. Unlike drawHighlight, play is
        // called on every call.
        Layout.currentAnimationId = Layout.getFrameY(frameId, segmentIndex);
        if (Layout.frameData[frameId][segmentIndex][IMAGE_OVERRIDE] >= 0) {
            Layout.currentAnimationId = Layout.frameData[frameId][segmentIndex][IMAGE_OVERRIDE];
        }
        if (Layout.currentAnimationId < 0) {
            System.out.println("动画ID不存在");
            return;
        }
        short[] frameRect = Layout.getFrameRect(frameId, segmentIndex);
        int centerX = frameRect[0] + frameRect[2] / 2 - Layout.offsetX;
        int centerY = frameRect[1] + frameRect[3] / 2 - Layout.offsetY;
        Layout.mainSprite.setPosX(centerX);
        Layout.mainSprite.setPosY(centerY);
        Layout.mainSprite.play(Layout.currentAnimationId);
        ModelData modelData = Layout.mainSprite.model;
        ModelData.bind(Layout.animations);
    }

    /**
     * Draws whatever selectFrame last positioned and started on mainSprite.
     */
    public static void drawCurrent(Graphics graphics) {
        Layout.mainSprite.advance();
        Layout.mainSprite.draw(graphics);
    }

    public static void drawOutlinedText(Graphics graphics, String text, int frameId, int segmentIndex, int anchor, int fillColor, int outlineColor) {
        short[] frameRect = Layout.getFrameRect(frameId, segmentIndex);
        int startX = 0, textX = 0;
        int startY = 0, textY = 0;
        // Anchor 17 is HCENTER|TOP in MIDP Graphics: text is centred on the rectangle, 1 px below
        // its top. Any other anchor places text 2 px in from the top-left corner.
        if (anchor == 17) {
            textX = frameRect[0] + frameRect[2] / 2 - Layout.offsetX + Layout.textOffsetX;
            textY = frameRect[1] - Layout.offsetY + 1 + Layout.textOffsetY;
        } else {
            textX = frameRect[0] + 2 - Layout.offsetX + Layout.textOffsetX;
            textY = frameRect[1] + 2 - Layout.offsetY + Layout.textOffsetY;
        }
        // The outline is four copies shifted one pixel left, right, up and down under the fill; a
        // negative outlineColor skips it.
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, textX + 1, textY, anchor);
            graphics.drawString(text, textX - 1, textY, anchor);
            graphics.drawString(text, textX, textY + 1, anchor);
            graphics.drawString(text, textX, textY - 1, anchor);
        }
        graphics.setColor(fillColor);
        graphics.drawString(text, textX, textY, anchor);
    }

    public static final void drawTextFrame(Graphics graphics, String text, int frameId, int segmentIndex, int anchor, int fillColor, int outlineColor, int scrollId) {
        short[] frameRect = Layout.getFrameRect(frameId, segmentIndex);
        // Type 0 draws single-line scrolling text, type 1 draws wrapped text that scrolls
        // vertically, and any other type draws plain outlined text.
        switch (Layout.getFrameType(frameId, segmentIndex)) {
            case 0:
                GraphicsUtil.drawScrollingText(graphics, text, new Rect(frameRect[0] - Layout.offsetX + Layout.textOffsetX, frameRect[1] - Layout.offsetY + Layout.textOffsetY, frameRect[2], frameRect[3]), fillColor, outlineColor);
                break;
            case 1:
                if (Layout.lastMarqueeId != scrollId) {
                    Layout.scrollOffset = 0;
                    Layout.lastMarqueeId = scrollId;
                    Layout.scrollStartTime = System.currentTimeMillis();
                }
                int textHeight = GraphicsUtil.drawWrappedText(graphics, text, Layout.scrollOffset, frameRect[0] - Layout.offsetX + Layout.textOffsetX, frameRect[1] - Layout.offsetY + Layout.textOffsetY, frameRect[2], frameRect[3], anchor, fillColor, outlineColor);
                // Scrolls only after the delay, and only when the wrapped text is taller than the
                // box.
                if (System.currentTimeMillis() - Layout.scrollStartTime >= Layout.scrollDelay && textHeight > frameRect[3]) {
                    Layout.scrollOffset--;
                }
                // Once the whole text has scrolled out, it restarts from the box bottom; for
                // example, with text height 60 and box 40, the offset reaches -61 and is then set
                // to 40.
                if (-Layout.scrollOffset > textHeight) {
                    Layout.scrollOffset = frameRect[3];
                }
                break;
            default:
                Layout.drawOutlinedText(graphics, text, frameId, segmentIndex, anchor, fillColor, outlineColor);
        }
    }

    /**
     * Scrolls only when scrollId equals scrollKey, the delay has passed, and the estimated width
     * (length × width of one character) exceeds rect.width; otherwise the text is drawn unshifted.
     * A null text draws nothing.
     */
    public static void drawScrollingText(Graphics graphics, String text, Rect rect, int fillColor, int outlineColor, int scrollId) {
        if (text == null || text == "") {
            return;
        }

        boolean scrolling = false;
        if (scrollId == Layout.scrollKey && System.currentTimeMillis() - Layout.scrollTimerStart >= Layout.scrollDelayMillis
                && text.length() * graphics.getFont().stringWidth("宽") > rect.width) {
            scrolling = true;
        }
        int shift = scrolling ? Layout.scrollPosition : 0;

        // The clip is 3 px narrower than the rectangle and is left in place on return.
        graphics.setClip(rect.x + Layout.textOffsetX, rect.y + Layout.textOffsetY, rect.width - 3, rect.height);

        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            // Anchor 20 is TOP|LEFT.
            graphics.drawString(text, rect.x - shift + 1 + Layout.textOffsetX, rect.y + Layout.textOffsetY, 20);
            graphics.drawString(text, rect.x - shift - 1 + Layout.textOffsetX, rect.y + Layout.textOffsetY, 20);
            graphics.drawString(text, rect.x - shift + Layout.textOffsetX, rect.y + 1 + Layout.textOffsetY, 20);
            graphics.drawString(text, rect.x - shift + Layout.textOffsetX, rect.y - 1 + Layout.textOffsetY, 20);
        }

        graphics.setColor(fillColor);
        graphics.drawString(text, rect.x - shift + Layout.textOffsetX, rect.y + Layout.textOffsetY, 20);

        if (scrolling) {
            // Advances 3 px per draw; past the string width minus 8 it jumps to -rect.width, so
            // text re-enters from the right. For example, with width 100 and a 150 px string,
            // positions run 0, 3 … 144 (> 142), then -100.
            Layout.scrollPosition += 3;
            if (Layout.scrollPosition > graphics.getFont().stringWidth(text) - 8) {
                Layout.scrollPosition = (short) (-rect.width);
            }
        }
    }

    /**
     * Switching key restarts position and delay; calling again with the same key keeps scrolling.
     */
    public static void setScrollKey(int scrollId) {
        if (Layout.scrollKey != scrollId) {
            Layout.scrollKey = scrollId;
            Layout.scrollPosition = 0;
            Layout.scrollTimerStart = System.currentTimeMillis();
        }
    }

    /** The image a segment shows when it has the focus (-1: none). */
    public static short getFocusImage(int frameId, int segmentIndex) {
        return Layout.frameData[frameId][segmentIndex][FOCUS_IMAGE];
    }

    /** The frame colour (0x0RGB, four bits each) a segment shows when it has the focus (-1: none). */
    public static short getFocusColor(int frameId, int segmentIndex) {
        return Layout.frameData[frameId][segmentIndex][FOCUS_COLOR];
    }

    /** Shows another image in a segment until set back to -1. */
    public static void setImageOverride(int frameId, int segmentIndex, short imageId) {
        Layout.frameData[frameId][segmentIndex][IMAGE_OVERRIDE] = imageId;
    }

    /** Frames a segment in a colour (0x0RGB) until set back to -1. */
    public static void setColorOverride(int frameId, int segmentIndex, short color) {
        Layout.frameData[frameId][segmentIndex][COLOR_OVERRIDE] = color;
    }

}
