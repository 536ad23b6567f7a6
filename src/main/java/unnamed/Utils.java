/*
 * Static helpers for a 240x320 MIDP screen: image loading, random numbers, 256-step fixed-point
 * angles with sine and cosine from Layout tables, tests on four-short [x1, y1, x2, y2] rectangles,
 * big-endian byte and stream reading, and text drawing with outlines, wrapping, scrolling and
 * glyph strips. Several drawing helpers reset the clip to the full 240x320 screen when done.
 * Static fields carry state between calls, so the cached fill tile and the scrolling text position
 * are shared by all callers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils {
	public static Random random = new Random();
	private static int[] colorBuffer = new int[100];
	private static Image tileImage = null;
	private static int scrollOffset = 0;
	private static String lastText = "";

	public static final Image loadImage(String imageName) {
		Image image = null;
		try {
			// Images load as /bin/<name>.png from the classpath; on failure the name is printed
			// and null returned.
			image = Image.createImage("/bin/" + imageName + ".png");
		} catch (Exception e) {
			System.out.println(imageName + "LOAD ERROR");
		}
		return image;
	}

	public static int randomRange(int min, int max) {
		// Inclusive at both ends: randomRange(3, 5) takes the absolute value mod 3 and adds 3,
		// giving 3, 4 or 5.
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	// Direction of (dx, dy) in 1/256 turns
	public static int angleOf(int dx, int dy) {
		// 256 units make a full turn: (5, 0) gives 0, (0, 5) gives 64, (-5, 0) gives 128 and (0,
		// -5) gives 192; (0, 0) returns 0.
		if (dx == 0 && dy == 0) {
			return 0;
		}
		int angle;
		int adx = (dx < 0) ? -dx : dx;
		int ady = (dy < 0) ? -dy : dy;
		// The smaller leg over the larger, times 4096, stays within 0..4096, so the lookup only
		// spans 0..32, an eighth of a turn; the steeper case is reflected from 64.
		if (adx >= ady) {
			angle = lookupAngle((ady << 12) / adx);
		}else { 
			angle = 64 - lookupAngle((adx << 12) / ady);
		}
		// Folds the first-quadrant angle into the quadrant given by the signs of dx and dy.
		if (dx >= 0) {
			if (dy < 0) {
				angle = 256 - angle;
			}
		}else {
			if (dy >= 0) {
				angle = 128 - angle;
			}else {
				angle = 128 + angle;
			}
		}
		return angle;
	}

	/**
	 * Binary search over Layout.tanTable indices 0..32, starting at 16 with steps 8, 4, 2, 1; it
	 * relies on the table rising with its index and returns the nearer of the two bracketing
	 * entries.
	 */
	public static int lookupAngle(int ratio) {
		int high = 32;
		int low = 0;
		int mid = 16;
		int step = 16;
		do {
			step >>= 1;
			if (Layout.tanTable[mid] > ratio) {
				high = mid;
				mid -= step;
				continue;
			}
			low = mid;
			mid += step;
		} while (step > 0);
		return (Layout.tanTable[high] - ratio < ratio - Layout.tanTable[low]) ? high : low;
	}

	public static int cosScaled(int v, int angle) {
		int sign = 1;
		// Reduces an angle in 0..255 to 0..64 by symmetry: 160 becomes 96, then 32. The table
		// product is shifted right by 12.
		int reduced = (angle >= 128) ? 256 - angle : angle;
		reduced = (reduced > 64) ? 128 - reduced : reduced;
		v = v * Layout.cosTable[reduced] >> 12;
		// Cosine is negative strictly between a quarter and three quarters of a turn.
		if (angle > 64 && angle < 192) {
			sign = -1;
		}else {
			sign = 1;
		}
		return v * sign;
	}

	public static int sinScaled(int v, int angle) {
		int sign = 1;
		int reduced = (angle >= 128) ? 256 - angle : angle;
		reduced = (reduced > 64) ? 128 - reduced : reduced;
		v = v * Layout.sinTable[reduced] >> 12;
		// Sine is negative above half a turn.
		if (angle > 128) {
			sign = -1;
		}else {
			sign = 1;
		}
		return v * sign;
	}

	public static int approxLength(int x, int y) {
		int ax = (x < 0) ? -x : x;
		int ay = (y < 0) ? -y : y;
		int min = (ax > ay) ? ay : ax;
		// Approximates the hypotenuse as max plus 3/8 of min: (3, 4) gives 6 and (100, 100) gives
		// 137, against true values 5 and 141.
		return ax + ay - (min >> 1) - (min >> 2) + (min >> 3);
	}

	public static boolean overlaps(short[] a, short[] b) {
		// Edges are inclusive; a rectangle with equal x edges never overlaps anything.
		if (a[0] != a[2] && b[0] != b[2]) {
			return a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
		}
		return false;
	}

	public static final void offsetRect(short[] region, int dx, int dy) {
		region[0] += dx;
		region[2] += dx;
		region[1] += dy;
		region[3] += dy;
	}

	public static void fillBand(Graphics g, int color, int y, int h) {
		// Clips to the band across the full 240-pixel width, then restores the whole-screen clip.
		g.setClip(0, y, 240, h);
		g.setColor(color);
		g.fillRect(0, y, 240, h);
		g.setClip(0, 0, 240, 320);
	}

	public static boolean containsPoint(short[] rect, int x, int y) {
		return rect[0] <= x && rect[2] >= x && rect[1] <= y && rect[3] >= y;
	}

	public static final void fillTiled(Graphics g, int x, int y, int w, int h, int color) {
		int height = h;
		int width = w;
		int ix = 0;
		int iy = 0;
		g.setClip(x, y, width, height);
		// The 10x10 RGB tile with alpha is rebuilt only when the colour changes; colorBuffer[0]
		// holds the last colour used.
		if (colorBuffer[0] != color) {
			tileImage = null;
			for (int i = colorBuffer.length - 1; i >= 0; i--) {
				colorBuffer[i] = color;
			}
			tileImage = Image.createRGBImage(colorBuffer, 10, 10, true);
		}
		// Tiles step 10 pixels each way; the clip trims the last row and column.
		for (; iy < height; iy += 10) {
			while (ix < width) {
				g.drawImage(tileImage, x + ix, y + iy, 20);
				ix += 10;
			}
			ix = 0;
		}
		g.setClip(0, 0, 240, 320);
	}

	public static final int readInt(byte[] buffer, int offset, int size) {
		int result = 0;
		// Big-endian: buffer[offset] is the most significant byte, and each byte is masked so its
		// sign does not spread. Sizes 1 and 2 are then sign-extended: bytes FF 10 with size 2 give
		// 0xFF10, cast to -240; other sizes are kept as assembled.
		for (int i = size - 1; i >= 0; i--) {
			result |= ((buffer[offset + i] << ((size - i - 1) << 3))
					& (0xFF << ((size - i - 1) << 3)));
		}
		switch (size) {
		case 1:
			result = (byte)result; // 带符号byte
			break;
		case 2:
			result = (short)result; // 带符号short
			break;
		case 4:
			break;
		}
		return result;
	}

	public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height, int color,
			int outlineColor) {
		if (text == null || text == "") {
			return;
		}
		// scrollOffset and lastText are static, so one marquee runs at a time; new text restarts
		// it at 0.
		if (!lastText.equals(text)) {
			scrollOffset = 0;
			lastText = text;
		}
		g.setClip(x, y, width - 3, height);
		drawOutlinedText(g, text, x - scrollOffset, y, 20, color, outlineColor);
		// Moves 6 pixels per call; once the text has fully passed, the offset becomes -width so
		// the text re-enters from the right edge.
		scrollOffset += 6;
		if (scrollOffset > Layout.font.stringWidth(text)) {
			scrollOffset = -width;
		}		
		g.setClip(0, 0, 240, 320);
	}

	public static final void drawImageText(Graphics g, Image sourceImg, String text, int x, int y, int anchor,
			int glyphCount) {
		// The strip holds glyphCount equal cells: digits 0-9 in cells 0-9 and : - / + * # in cells
		// 10-15.
		int width = sourceImg.getWidth() / glyphCount;
		int height = sourceImg.getHeight();
		int len = text.length();
		int startX = 0;
		// Anchor bit 8 (RIGHT) shifts the string left by its full width and bit 1 (HCENTER) by
		// half; each glyph is also drawn with the same anchor.
		if ((anchor & 8) != 0) {
			startX -= width * len;
		}else if ((anchor & 1) != 0) {
			startX -= width * len >> 1;
		}
		for (int i = 0; i != len; i++) {
			int index = 0;
			switch (text.charAt(i)) {
			case ':':
				index = 10;
				break;
			case '-':
				index = 11;
				break;
			case '/':
				index = 12;
				break;
			case '+':
				index = 13;
				break;
			case '*':
				index = 14;
				break;
			case '#':
				index = 15;
				break;
			case ' ':
				// A space draws nothing but still takes its cell, since x is based on the
				// character position i.
				continue;
			default:
				index = text.charAt(i) - '0';
				break;
			}
			g.drawRegion(sourceImg, width * index, 0, width, height, 0, x + width * i + startX, y, anchor);
		}
	}

	public static final void writeShorts(short[] data, DataOutputStream output) throws Exception {
		int length = data.length;
		// The count is written as a short before the values; readShorts reads this same layout.
		output.writeShort(length);
		for (int i = 0; i < length; i++) {
			output.writeShort(data[i]);
		}
	}

	public static final short[] readShorts(DataInputStream input) throws Exception {
		short index = 0;
		short length = input.readShort();
		short[] buffer = new short[length];
		while (index < length) {
			buffer[index] = input.readShort();
			index++;
		}
		return buffer;
	}

	// 工具
	// 将两个byte拼接成一个short
	public static short toShort(byte high, byte low) {
		// low is masked so its sign bit does not fill the high byte: 0x01 and (byte) 0x80 give
		// 384.
		return (short) ((high << 8) | (low & 0xFF));
	}

	public static void drawOutlinedText(Graphics g, String str, int x, int y, int anchor, 
		int color, int outlineColor) {
		// x == -1 centres the text on the 240-pixel screen; a negative outlineColor draws no
		// outline.
		if (x == -1) {
			x = (240 - Layout.font.stringWidth(str)) / 2;
		}
		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			// The outline is the string drawn one pixel off in four directions, under the main
			// text.
			g.drawString(str, x + 1, y, anchor);
			g.drawString(str, x - 1, y, anchor);
			g.drawString(str, x, y + 1, anchor);
			g.drawString(str, x, y - 1, anchor);
		}
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}

	public static boolean isPathClear(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int tileSize = 0x10;
		// Samples the segment in 8.8 fixed point, twice per 16-pixel tile along the longer axis
		// and at least once: (0, 0) to (64, 0) takes 8 samples 8 pixels apart, the last at the end
		// point; the start point is not tested.
		int steps = Math.max(Math.abs(dx / tileSize), Math.abs(dy / tileSize)) << 1;
		if (steps < 1)
			steps = 1;
		dx = (dx << 8) / steps;
		dy = (dy << 8) / steps;
		x1 <<= 8;
		y1 <<= 8;
		for (int i = 0; i < steps; i++) {
			x1 += dx;
			y1 += dy;
			// Stops at the first sampled tile whose value is 0xA.
			if (GameCore.world.tileMap.getTile((x1 >> 8) / tileSize, (y1 >> 8) / tileSize) == 0xA) {
				return false;
			}
		}
		return true;
	}

	public static final void drawDialogButtons(Graphics g, String msg, String leftLabel, String rightLabel, int color, int outlineColor) {
		g.setClip(0, 0, 240, 320);
		Utils.fillTiled(g, 10, 106, 220, 106, -1610612736);
		GraphicsUtil.drawWrappedText(g, msg, 0, 10, 116, 220, 116, 17, color, outlineColor);
		if (leftLabel != null) {
			// Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so the labels sit at the lower
			// corners ending at y 212.
			Utils.drawOutlinedText(g, leftLabel, 15, 212, 36, color, outlineColor);
		}
		if (rightLabel != null) {
			Utils.drawOutlinedText(g, rightLabel, 225, 212, 40, color, outlineColor);
		}
	}	

	/**
	 * Positions within the 36-character set of upper-case letters followed by digits.
	 */
	public static final int upperStart=("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").indexOf('A');
	public static final int lowerStart=("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").indexOf('a');
	public static final int digitStart=("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").indexOf('0');
	public static final int charsetLength=("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789").length();

	public static Vector cache = new Vector(1);

	public static String[] wrapText(String str, Font font, int lineWidth) {
		Vector lines = new Vector(10, 5);
		int pos = 0;
		StringBuffer buf = new StringBuffer();
		int strLen = str.length();
		for (pos = 0; pos < strLen; ++pos) {
			char ch = str.charAt(pos);
			// '|' and '&' force a break and are dropped; otherwise a line breaks before the
			// character that would pass lineWidth pixels, so "AB|C" gives ["AB", "C"]. A single
			// character wider than lineWidth still gets its own line.
			if (ch == '|' || ch == '&') {
				lines.addElement(buf.toString());
				buf.delete(0, buf.length());
				continue;
			}
			if (font.stringWidth(buf.toString()) + font.charWidth(ch) > lineWidth) {
				lines.addElement(buf.toString());
				buf.delete(0, buf.length());
			}
			buf.append(ch);
		}
		if (pos == strLen && buf.length() > 0) {
			lines.addElement(buf.toString());
		}
		int lineCount = lines.size();
		if (lineCount > 0) {
			String[] result = new String[lineCount];
			for (pos = 0; pos < lineCount; ++pos) {
				result[pos] = (String) lines.elementAt(pos);
			}
			return result;
		}
		// null, not an empty array, when no lines result, as for an empty string.
		return null;
	}

	public static void drawLines(String[] lines, int x, int y, int color, int outlineColor, int anchor) {
		for (int i = 0; i < lines.length; i++) {
			// Draws on GameCore.screenGraphics, one line every Layout.lineHeight pixels.
			Utils.drawOutlinedText(GameCore.screenGraphics, lines[i], x, y + i * Layout.lineHeight, anchor, color, outlineColor);
		}
	}
	
    /** Point-in-rect test */
    public static boolean pointInRect(int x, int y, short[] r) {
        return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }
}
