package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An animated model: actions made of steps, steps showing frames, frames made of modules (a region of a part).
 * The parts themselves are Part banks; a model names them by global part id, and draws through the bank that
 * bind() made current (partTable).
 *
 * Model file (big-endian, DataOutputStream):
 *   short modelCount; modelCount x { int byteLength; model block }
 *   short partCount;  partCount  x { int byteLength; Part block (see Part) }
 * Model block: every array is a short length followed by its values
 *   short[] actionLengths   steps per action
 *   short[] actionOffsets   first short of each action in sequenceData
 *   short[] sequenceData    two shorts per step: frame (bits 0-9) | duration (bits 10-14, in updates);
 *                           hit bits: layer 0-3 (hit stop), bank 4-7 (target's action), slot 8-11 (push px),
 *                           flags 12-15 (damage bonus; 11 pushes backwards); 0 = no hit
 *   short[] frameCounts     modules per frame
 *   short[] frameStarts     first module of each frame in frameData
 *   int[]   frameData       transform (bits 28-30) | module ref (bits 18-27) | dx (bits 9-17) | dy (bits 0-8), 9-bit signed
 *   int[]   moduleRefs      part slot << 16 | region of that part
 *   byte[]  poseIndexTable  two per frame: body box, attack box (indices into the box tables)
 *   short[] boxTableA       body boxes, four shorts each: left, top, right, bottom
 *   short[] boxTableB       attack boxes, same; an empty box (left == right) hits nothing
 *   byte[]  byteData        five bytes per record: velX, velY, accelX, accelY (pixels), unused
 *   short[] byteOffsets     record of each action
 *   short[] defaultParts    global part id of each part slot
 *   then per part slot: short[] alternatives (global part ids a suit value 1.. selects)
 */
public class ModelData {
	/** The part bank that drawing looks parts up in; set by bind(). */
	public static Part[] partTable;

	public short[] actionLengths;
	public short[] actionOffsets;
	public short[] sequenceData;
	public short[] frameCounts;
	public short[] frameStarts;
	public int[] frameData;
	public int[] moduleRefs;
	public byte[] poseIndexTable;
	public short[] boxTableA;
	public short[] boxTableB;
	public byte[] byteData;
	public short[] byteOffsets;
	public short[] defaultPose;
	public int partCount;
	public short[] defaultParts;
	public short[][] partAlternatives;
	public short[] activeParts;

	public ModelData() {
	}

	/** Makes a part bank the current one. */
	public static void bind(Part[] parts) {
		partTable = parts;
	}

	/** Loads the models whose index is in ids into models[id], and the parts they name into parts[partId]. */
	public static void load(String path, int[] ids, ModelData[] models, Part[] parts) {
		DataInputStream in = null;
		try {
			in = new DataInputStream("".getClass().getResourceAsStream(path));
			read(in, ids, models, parts);
		} catch (Exception e) {
			System.out.println(path + " LOAD ERROR");
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static void read(DataInputStream in, int[] ids, ModelData[] models, Part[] parts) throws IOException {
		int modelCount = in.readShort();
		boolean[] wanted = new boolean[modelCount];
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] >= 0 && ids[i] < modelCount) {
				wanted[ids[i]] = true;
			}
		}
		int[] neededParts = new int[0];
		for (int i = 0; i < modelCount; i++) {
			int length = in.readInt();
			if (!wanted[i]) {
				skipFully(in, length);
				continue;
			}
			ModelData model = new ModelData();
			model.readModel(in);
			models[i] = model;
			neededParts = model.addPartIds(neededParts);
		}
		int partCount = in.readShort();
		for (int i = 0; i < partCount; i++) {
			int length = in.readInt();
			boolean needed = false;
			for (int k = 0; k < neededParts.length; k++) {
				if (neededParts[k] == i) {
					needed = true;
				}
			}
			if (needed && i < parts.length && parts[i] == null) {
				parts[i] = Part.read(in);
			} else {
				skipFully(in, length);
			}
		}
	}

	private static void skipFully(DataInputStream in, int length) throws IOException {
		while (length > 0) {
			int skipped = (int) in.skip(length);
			if (skipped <= 0) {
				in.readByte();
				skipped = 1;
			}
			length -= skipped;
		}
	}

	private int[] addPartIds(int[] list) {
		int count = this.defaultParts.length;
		for (int i = 0; i < this.partCount; i++) {
			count += this.partAlternatives[i].length;
		}
		int[] result = new int[list.length + count];
		System.arraycopy(list, 0, result, 0, list.length);
		int next = list.length;
		for (int i = 0; i < this.partCount; i++) {
			result[next++] = this.defaultParts[i];
			for (int k = 0; k < this.partAlternatives[i].length; k++) {
				result[next++] = this.partAlternatives[i][k];
			}
		}
		return result;
	}

	private void readModel(DataInputStream in) throws IOException {
		this.actionLengths = readShorts(in);
		this.actionOffsets = readShorts(in);
		this.sequenceData = readShorts(in);
		this.frameCounts = readShorts(in);
		this.frameStarts = readShorts(in);
		this.frameData = readInts(in);
		this.moduleRefs = readInts(in);
		this.poseIndexTable = readBytes(in);
		this.boxTableA = readShorts(in);
		this.boxTableB = readShorts(in);
		this.byteData = readBytes(in);
		this.byteOffsets = readShorts(in);
		this.defaultParts = readShorts(in);
		this.partCount = this.defaultParts.length;
		this.partAlternatives = new short[this.partCount][];
		for (int i = 0; i < this.partCount; i++) {
			this.partAlternatives[i] = readShorts(in);
		}
		this.defaultPose = new short[this.partCount];
		this.activeParts = new short[this.partCount];
		System.arraycopy(this.defaultParts, 0, this.activeParts, 0, this.partCount);
	}

	private static short[] readShorts(DataInputStream in) throws IOException {
		short[] values = new short[in.readShort() & 0xFFFF];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		int[] values = new int[in.readShort() & 0xFFFF];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] values = new byte[in.readShort() & 0xFFFF];
		in.readFully(values);
		return values;
	}

	/** The part that a part slot of this model shows now (its suit choice, see Animation.drawWithPose). */
	public Part findPart(int slot) {
		if (partTable == null || slot < 0 || slot >= this.partCount) {
			return null;
		}
		int id = this.activeParts[slot];
		if (id < 0 || id >= partTable.length) {
			return null;
		}
		return partTable[id];
	}

	/** A suit for this model: one short per part slot, alternative << 8 | attach point; 0 is the default part. */
	public short[] newSuit() {
		short[] suit = new short[this.partCount];
		System.arraycopy(this.defaultPose, 0, suit, 0, this.partCount);
		return suit;
	}
}
