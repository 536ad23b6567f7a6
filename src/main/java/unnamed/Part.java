package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image bank: one PNG and the regions cut from it (a model's modules, or a tile set's 16x16 frames).
 *
 * Part block (big-endian, DataOutputStream):
 *   short regionCount; regionCount x { short x, short y, short width, short height }
 *   byte pointCount;   pointCount  x { short x, short y }     attach points (see attachTo)
 *   int pngLength;     pngLength bytes of PNG
 * The PNG is kept and decoded when the part is first drawn or made active; release() drops both.
 */
public class Part {
	public short[] regions;
	public short[] points;
	private byte[] png;
	private Image image;
	private int attachX;
	private int attachY;

	public static Part read(DataInputStream in) throws IOException {
		Part part = new Part();
		int regionCount = in.readShort();
		part.regions = new short[regionCount << 2];
		for (int i = 0; i < part.regions.length; i++) {
			part.regions[i] = in.readShort();
		}
		int pointCount = in.readByte() & 0xFF;
		part.points = new short[pointCount << 1];
		for (int i = 0; i < part.points.length; i++) {
			part.points[i] = in.readShort();
		}
		part.png = new byte[in.readInt()];
		in.readFully(part.png);
		return part;
	}

	/** Decodes the image now (true) or lets it go until the next draw (false). */
	public void setActive(boolean active) {
		if (!active) {
			this.image = null;
		} else if (this.image == null && this.png != null) {
			this.image = Image.createImage(this.png, 0, this.png.length);
		}
	}

	public void release() {
		this.image = null;
		this.png = null;
	}

	public int regionCount() {
		return this.regions.length >> 2;
	}

	public int widthOf(int region) {
		return this.regions[(region << 2) + 2];
	}

	public int heightOf(int region) {
		return this.regions[(region << 2) + 3];
	}

	/**
	 * Lines this part up with the part it stands in for: its attach point moves onto that part's point of the
	 * same number (a part attached to itself, or without points, draws where its regions say).
	 */
	public void attachTo(Part base, int point) {
		int index = point << 1;
		if (base == null || base == this || index + 1 >= base.points.length || index + 1 >= this.points.length) {
			this.attachX = 0;
			this.attachY = 0;
			return;
		}
		this.attachX = base.points[index] - this.points[index];
		this.attachY = base.points[index + 1] - this.points[index + 1];
	}

	/** Draws a region; transform is the model's (RegionDrawer.transformOrder turns it into a Sprite transform). */
	public void draw(Graphics g, int region, int x, int y, int anchor, int transform) {
		if (region < 0 || region >= regionCount()) {
			return;
		}
		setActive(true);
		if (this.image == null) {
			return;
		}
		int index = region << 2;
		RegionDrawer.getInstance().drawRegion(g, this.image, this.regions[index], this.regions[index + 1], this.regions[index + 2], this.regions[index + 3], x + this.attachX, y + this.attachY, anchor, transform & 7);
	}

	/** Draws a tile frame (a region of a tile bank) at a map cell. */
	public void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform) {
		draw(g, frame, x - this.attachX, y - this.attachY, anchor, transform);
	}
}
