package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * EventLog — Save/load subsystem for the game state.
 *
 * Data is kept in RMS record stores named after the record id:
 *   "CL_GAME_RL" — hero items, bag, attributes and slots
 *   "CL_GAME_TL" — progress value, variable table, store versions, template values
 *   "CL_GAME_CF" — one boolean config flag (music)
 *   "CL_GAME_CLEAR" / "CL_GAME_JS" — empty records
 *
 * In-memory state:
 *   recordData[2][16] — first 16 bytes of the last RL/TL payload per slot
 *   recordSaved[2]    — per-slot flags
 *   gameData          — Hero instance filled in by loading
 */
public class EventLog
{
	// ------------------------------------------------------------------ //
	// Save slot statics
	// ------------------------------------------------------------------ //

	/**
	 * Raw byte cache for both save slots. Each slot is 16 bytes.
	 * recordData[slot-1] — byte buffer for slot 1 or 2.
	 */
	public static byte[][] recordData = new byte[2][16];

	/** recordSaved[slot-1] — flag for each slot. */
	public static boolean[] recordSaved = new boolean[2];

	/** Hero state that loading restores into. */
	public static Hero gameData = new Hero();

	/** Value read back from the "CL_GAME_TL" record (written from attributes[37]). */
	public static short restoredAttribute;

	/** Time of the last save (seconds since 1970), kept in "CL_GAME_TL"; stamina there is properties[2]. */
	public static int lastSaveTime;

	/** 2-slot save grid. */
	public static Item[] cells = new Item[2];

	// ------------------------------------------------------------------ //
	// Serialization helpers — write data to DataOutputStream.
	// ------------------------------------------------------------------ //

	/**
	 * 序列化: Writes the save payload for the given RMS name into the
	 * DataOutputStream. For "CL_GAME_RL" and "CL_GAME_TL" the first bytes
	 * are also copied into recordData[slot-1].
	 *
	 * @return the serialized byte array, or null for an unknown record id
	 */
	private static byte[] serialize(String recordId, int slot,
			ByteArrayOutputStream buf, DataOutputStream dos) throws Exception
	{
		byte[] result;

		// ---- CL_GAME_RL: hero state ----
		if (recordId.equals("CL_GAME_RL"))
		{
			dos.writeInt(Hero.itemKeyCounter);

			Enumeration itemKeys = GameCore.player.items.keys();

			// Write the items table
			dos.writeInt(GameCore.player.items.size());
			while (itemKeys.hasMoreElements())
			{
				Item item = (Item)GameCore.player.items.get(itemKeys.nextElement());
				dos.writeShort(item.state[0]);
				dos.writeShort(item.state[1]);
				dos.writeShort(item.state[4]);
				dos.writeShort(item.state[2]);
				dos.writeShort(item.state[3]);
			}

			// Write bag items
			Enumeration bagKeys = GameCore.player.bag.keys();
			dos.writeInt(GameCore.player.bag.size());
			while (bagKeys.hasMoreElements())
			{
				Item item = (Item)GameCore.player.bag.get(bagKeys.nextElement());
				Utils.writeShorts(item.state, dos);
			}
			Utils.writeShorts(GameCore.player.properties, dos);
			dos.writeLong(GameCore.player.experience);
			dos.writeInt(GameCore.player.skills.length);

			// Write slots
			for (int i = 0; i < GameCore.player.skills.length; i++)
			{
				Utils.writeShorts(GameCore.player.skills[i].state, dos);
				Utils.writeShorts(GameCore.player.skills[i].stats, dos);
			}

			result = buf.toByteArray();
			System.arraycopy(result, 0, recordData[slot - 1], 0,
				recordData[slot - 1].length);


			// ---- CL_GAME_TL: progress, variable table, store versions ----
		}
		else if (recordId.equals("CL_GAME_TL"))
		{
			System.out.println("-------write DB_NAME_GAME--------");
			// Write progress value
			dos.writeInt(GameCore.gameProgress);

			// Write variable table (named game flags)
			Enumeration variableNames = GameCore.variables.keys();
			dos.writeShort(GameCore.variables.size());
			String key = null;
			short[] values = null;
			while (variableNames.hasMoreElements())
			{
				key = (String)variableNames.nextElement();
				values = (short[])GameCore.variables.get(key);
				dos.writeUTF(key);
				Utils.writeShorts(values, dos);
			}

			// Write store version numbers
			Utils.writeShorts(GameData.storeVersions, dos);

			// Write template cooldowns (null entries are skipped)
			dos.writeInt(ItemTemplates.templates.length);
			for (int i = 0; i < ItemTemplates.templates.length; i++)
			{
				if (ItemTemplates.templates[i] != null)
				{
					dos.writeShort(ItemTemplates.templates[i].cooldown);
					dos.writeShort(ItemTemplates.templates[i].status);
				}
			}

			// Write attribute 37
			dos.writeShort(GameCore.player.properties[37]);

			// Write stamina and last-save time
			dos.writeInt(GameCore.player.properties[2]);
			dos.writeInt(lastSaveTime = (int)(System.currentTimeMillis() / 1000));
			System.out.println("-------write rms end--------");

			result = buf.toByteArray();
			System.arraycopy(result, 0, recordData[slot - 1], 0,
				recordData[slot - 1].length);

			// ---- CL_GAME_CF: boolean config flag ----
		}
		else if (recordId.equals("CL_GAME_CF"))
		{
			dos.writeBoolean(GameCore.musicEnabled);

			result = buf.toByteArray();

			// ---- CL_GAME_CLEAR: empty record ----
		}
		else if (recordId.equals("CL_GAME_CLEAR"))
		{
			result = buf.toByteArray();

			// ---- CL_GAME_JS: empty record ----
		}
		else if (recordId.equals("CL_GAME_JS"))
		{
			result = buf.toByteArray();
		}
		else
		{
			result = null;
		}

		return result;
	}

	// ------------------------------------------------------------------ //
	// Deserialization helpers — read data from DataInputStream.
	// ------------------------------------------------------------------ //

	/**
	 * 反序列化: Restores state from the DataInputStream for
	 * a specific RMS name. Called by loadGame() after readRecord().
	 *
	 * "CL_GAME_RL" fills gameData; "CL_GAME_TL" and "CL_GAME_CF"
	 * fill GameCore, GameData and ItemTemplates globals.
	 */
	private static boolean deserialize(String recordId, int slot,
			DataInputStream dis) throws Exception
	{
		// ---- CL_GAME_RL: hero state ----
		if (recordId.equals("CL_GAME_RL"))
		{
			// Restore hero counter
			Hero.itemKeyCounter = dis.readInt();

			// Restore the items table
			int itemCount = dis.readInt();
			gameData.items = new Hashtable();
			for (int i = 0; i < itemCount; i++)
			{
				short itemType = dis.readShort();
				short itemId = dis.readShort();
				Item item = Item.create(itemType, itemId);
				item.setLevel(dis.readShort());
				item.recalcStats();
				item.state[2] = dis.readShort();
				item.state[3] = dis.readShort();
				gameData.items.put(item.getUid() + "", item);
			}

			// Restore bag items
			int bagCount = dis.readInt();
			gameData.bag = new Hashtable();
			for (int i = 0; i < bagCount; i++)
			{
				Item bagItem = new Item();
				bagItem.state = Utils.readShorts(dis);
				gameData.bag.put(bagItem.getUid() + "", bagItem);
			}

			// Restore hero attributes and slots
			gameData.properties = Utils.readShorts(dis);
			gameData.experience = dis.readLong();
			int skillCount = dis.readInt();
			gameData.skills = new Item[skillCount];
			for (int i = 0; i < skillCount; i++)
			{
				gameData.skills[i] = new Item();
				gameData.skills[i].state = Utils.readShorts(dis);
				gameData.skills[i].stats = Utils.readShorts(dis);
			}


			// ---- CL_GAME_TL: progress, variable table, store versions ----
		}
		else if (recordId.equals("CL_GAME_TL"))
		{
			System.out.println("-------read DB_NAME_GAME--------");
			// Restore progress value
			GameCore.gameProgress = dis.readInt();

			// Reinstate variable table with named flags
			GameCore.variables.clear();
			short varCount = dis.readShort();
			for (int i = 0; i < varCount; i++)
			{
				String varName = dis.readUTF();
				short[] varValues = Utils.readShorts(dis);
				GameCore.variables.put(varName, varValues);
			}

			// Restore store version numbers
			GameData.storeVersions = Utils.readShorts(dis);

			// Restore template cooldowns
			int templateCount = dis.readInt();
			for (int i = 0; i < templateCount; i++)
			{
				if (ItemTemplates.templates[i] != null)
				{
					ItemTemplates.templates[i].cooldown = dis.readShort();
					ItemTemplates.templates[i].status = dis.readShort();
				}
			}

			// Restore attribute 37, stamina and last-save time
			restoredAttribute = dis.readShort();
			gameData.properties[2] = (short)dis.readInt();
			lastSaveTime = dis.readInt();
			System.out.println("-------read rms end--------");

			// ---- CL_GAME_CF: boolean config flag ----
		}
		else if (recordId.equals("CL_GAME_CF"))
		{
			GameCore.musicEnabled = dis.readBoolean();

			// ---- CL_GAME_CLEAR / CL_GAME_JS: no deserialization needed ----
		}
		else if (recordId.equals("CL_GAME_CLEAR") || recordId.equals("CL_GAME_JS"))
		{
			// Nothing is read for these records.
		}

		return true;
	}

	// ------------------------------------------------------------------ //
	// Public API
	// ------------------------------------------------------------------ //

	/**
	 * 判断是否有存档 - Returns true if the CL_GAME_TL RMS record store exists and
	 * contains at least one record.
	 */
	public static boolean hasSavedGame()
	{
		boolean result;
		try
		{
			// Open the store without creating it; throws if it does not exist.
			RecordStore rs = RecordStore.openRecordStore(
				"CL_GAME_TL", false);
			result = (rs != null && rs.getNumRecords() > 0);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			// Record store does not exist or is inaccessible —
			// treat as no saved game.
			result = false;
		}
		return result;
	}

	/**
	 * 保存数据逻辑 - Serializes the current game state and writes it to the
	 * RMS record for the given slot.
	 *
	 * @param recordId   one of: "CL_GAME_RL" / "CL_GAME_TL" / "CL_GAME_CF" / "CL_GAME_CLEAR" / "CL_GAME_JS"
	 * @param slot       record number (1-based)
	 * @return true when the record was written; false if serializing or writing it fails
	 */
	public static boolean saveGame(String recordId, int slot)
	{
		boolean result;
		try
		{
			// Build the full save payload via typed DataOutputStream writes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			byte[] payload = serialize(recordId, slot, baos, dos);
			// Write to RecordStore
			result = writeRecord(recordId, slot, payload);
			baos.close();
		}
		catch (Exception e)
		{
			// Any exception while serializing — save fails.
			result = false;
		}
		return result;
	}

	/**
	 * Opens or creates the RMS record store `recordId`,
	 * expands it to at least `slot` records if necessary,
	 * writes `data` over the existing record at that slot,
	 * then closes the store.
	 */
	private static boolean writeRecord(String recordId, int slot, byte[] data)
	{
		RecordStore rs = null;
		try
		{
			// Open (or create) the record store.
			rs = RecordStore.openRecordStore(recordId, true);
			if (rs != null)
			{
				// If the store has fewer records than the target slot,
				// append one-byte placeholder records until we reach it.
				while (rs.getNumRecords() < slot)
				{
					byte[] placeholder = {0};
					rs.addRecord(placeholder, 0, 1);
				}

				// Overwrite the record at `slot` with the data.
				rs.setRecord(slot, data, 0, data.length);

				rs.closeRecordStore();
				return true;
			}
			else
			{
				rs.closeRecordStore();
				return false;
			}
		}
		catch (Exception e)
		{
			// Any exception during open/write — close the store, return false.
			e.printStackTrace();
			try
			{
				if (rs != null)
				{
					rs.closeRecordStore();
				}
			}
			catch (Exception ignored)
			{
			}
		}
		return false;
	}

	/**
	 * 读取存档 - Restores state from the RMS record for the given slot.
	 *
	 * Reads the raw byte array from the RMS store, wraps it in a
	 * DataInputStream, then calls deserialize() which performs typed reads.
	 *
	 * @param recordId   one of: "CL_GAME_RL" / "CL_GAME_TL" / "CL_GAME_CF" / "CL_GAME_CLEAR" / "CL_GAME_JS"
	 * @param slot       record number (1-based)
	 * @return true on success, false if the record is missing or an error occurs
	 */
	public static boolean loadGame(String recordId, int slot)
	{
		boolean result;
		try
		{
			// Read the raw record bytes from the RMS store.
			byte[] data = readRecord(recordId, slot);
			if (data == null)
			{
				result = false;
			}
			else
			{
				// Wrap in a DataInputStream for typed reads.
				DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(data));
				// Deserialize.
				result = deserialize(recordId, slot, dis);
				dis.close();
			}
		}
		catch (Exception e)
		{
			// Any exception (IO error, bad data) — load fails.
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * 读取记录 - Opens (or creates) the RMS record store `recordId` and returns
	 * the raw byte array at `slot`, or null if the store has fewer records
	 * or an error occurs.
	 */
	private static byte[] readRecord(String recordId, int slot)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(recordId, true);
			byte[] result;
			if (rs != null && rs.getNumRecords() >= slot)
			{
				result = rs.getRecord(slot);
				rs.closeRecordStore();
			}
			else
			{
				rs.closeRecordStore();
				result = null;
			}
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
