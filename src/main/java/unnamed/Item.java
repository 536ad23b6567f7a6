/*
 * Represents one inventory entry, which is equipment, a consumable or a skill as chosen by
 * state[0]. Names, prices, icons and stat rows come from indexing the shared GameData tables with
 * the id in state[1]. The state array also holds the count, a packed key, the current level and
 * the level cap, while stats holds the item's own twelve stat values. create fills state and
 * copies base stats, and levelUp and recalcStats rebuild stats from the base row plus level
 * bonuses. The static factories build whole item arrays from the GameData category lists.
 */
package unnamed;

public class Item {
   /**
    * Slots: [0] type (0 equipment, 1 consumable, 2 skill, as the switches below use them), [1]
    * table id, [2] count, [3] key, [4] level, [5] level cap.
    */
   public short[] state;
   public short[] stats;
   /**
    * Indexed by level in getSuccessRate: levels 0 to 8 read it directly, e.g. level 5 gives 70,
    * and levels 9 and 10 read it only after the one call that returns 0.
    */
   public static int[] levelCosts = new int[]{100, 100, 90, 90, 90, 70, 50, 40, 30, 20, 20};
   /**
    * Set in the constructor and cleared by the first getSuccessRate call with level 9 or more, so
    * exactly one such call returns 0.
    */
   private boolean firstCall;
   /**
    * Lets setKey overwrite state[3] only once per item.
    */
   private boolean keyAssigned;

   public short getType() {
      return this.state[0];
   }

   public short getId() {
      return this.state[1];
   }

   public short getCount() {
      return this.state[2];
   }

   public String getName() {
      String name = null;
      switch (this.state[0]) {
         case 0:
            // Equipment at its cap gets one fixed suffix; below the cap, the level number and a
            // different suffix follow the base name.
            if (this.state[4] == this.state[5]) {
               name = GameData.equipmentTexts[this.state[1]][0] + "\u6ee1\u7ea7";
            } else {
               name = GameData.equipmentTexts[this.state[1]][0] + this.state[4] + "\u7ea7";
            }
            break;
         case 1:
            name = GameData.consumableTexts[this.state[1]][0];
            break;
         case 2:
            name = GameData.skillTexts[this.state[1]][0];
            break;
         default:
            name = "\u672a\u547d\u540d";
      }

      return name;
   }

   public String getDescription() {
      String description = null;
      switch (this.state[0]) {
         case 0:
            description = this.buildDescription();
            break;
         case 1:
            description = GameData.consumableTexts[this.state[1]][1];
            break;
         case 2:
            description = GameData.skillTexts[this.state[1]][1];
            break;
         default:
            description = "无描述";
      }

      return description;
   }

   public String getTip() {
      String tip = null;
      switch (this.state[0]) {
         case 0:
            tip = GameData.equipmentTexts[this.state[1]][2];
            break;
         case 1:
            tip = GameData.consumableTexts[this.state[1]][2];
            break;
         case 2:
            tip = GameData.skillTexts[this.state[1]][2];
            break;
         default:
            tip = "无描述";
      }

      return tip;
   }

   /**
    * Equipment adds 100 per level above 1 to the table price: base 500 at level 3 gives 700, or 70
    * when divided. Types outside 0 to 2 keep -1, which divides to 0.
    */
   public short getPrice(boolean divided) {
      short value = -1;
      switch (this.state[0]) {
         case 0:
            value = (short)(GameData.equipmentStats[this.state[1]][1] + (this.state[4] - 1) * 100);
            break;
         case 1:
            value = GameData.consumableStats[this.state[1]][1];
            break;
         case 2:
            value = GameData.skillStats[this.state[1]][6];
      }

      return divided ? (short)(value / 10) : value;
   }

   public short getPart() {
      short value = -1;
      switch (this.state[0]) {
         case 0:
            value = GameData.equipmentStats[this.state[1]][3];
            break;
         case 1:
            value = GameData.consumableStats[this.state[1]][3];
            break;
         case 2:
            value = GameData.skillStats[this.state[1]][1];
      }

      return value;
   }

   public short getIconId() {
      short value = -1;
      switch (this.state[0]) {
         case 0:
            value = GameData.equipmentStats[this.state[1]][0];
            break;
         case 1:
            value = GameData.consumableStats[this.state[1]][0];
            break;
         case 2:
            value = GameData.skillStats[this.state[1]][0];
            break;
         case 3:
            // Type 3 maps to icon 0, and any other unknown type yields -1.
            value = 0;
      }

      return value;
   }

   public boolean equals(Object other) {
      if (other == null || other.getClass() != this.getClass()) {
         return false;
      } else {
         // Distinct items are equal when getName matches, so equipment with the same id but a
         // different level is unequal because the level is part of the name.
         return this == other ? true : this.getName().equals(((Item)other).getName());
      }
   }

   /**
    * Reads column index of this item's row for its type; an index past the row throws, and unknown
    * types return -1.
    */
   public short getStat(int index) {
      short value = -1;
      switch (this.state[0]) {
         case 0:
            value = GameData.equipmentStats[this.state[1]][index];
            break;
         case 1:
            value = GameData.consumableStats[this.state[1]][index];
            break;
         case 2:
            value = GameData.skillStats[this.state[1]][index];
      }

      return value;
   }

   public short[] getStatBonuses() {
      short[] ids = null;
      switch (this.state[0]) {
         case 0:
            // Equipment and skills return this item's own stats array, so a caller writing to it
            // changes the item; consumables return the shared GameData row.
            ids = this.stats;
            break;
         case 1:
            ids = GameData.consumableEffects[this.state[1]];
            break;
         case 2:
            ids = this.stats;
      }

      return ids;
   }

   public static Item create(short type, short id) {
      if (id >= 0 && type >= 0) {
         Item item = new Item();
         item.state[0] = type;
         item.state[1] = id;
         // Packs the type into bits 12 and up: type 2 with id 5 gives 8197. setKey may replace
         // this value once.
         item.state[3] = (short)(type << 12 | id);
         if (item.state[0] == 0) {
            // Equipment starts at level 1 with cap 10, while consumables keep zero stats, level
            // and cap.
            System.arraycopy(GameData.equipmentBaseStats[item.state[1]], 0, item.stats, 0, item.stats.length);
            item.state[4] = 1;
            item.state[5] = 10;
         } else if (item.state[0] == 2) {
            System.arraycopy(GameData.skillBaseStats[item.state[1]], 0, item.stats, 0, item.stats.length);
         }

         return item;
      } else {
         return null;
      }
   }

   public short getUid() {
      return this.state[3];
   }

   public static final boolean sameName(Item first, Item second) {
      // Unlike equals, this throws NullPointerException if either item is null.
      return first.getName().equals(second.getName());
   }

   public static final Item[] createDefaults() {
      // Fills the array with nine consumables whose ids run from 7 to 15 in order.
      int count = 0;
      Item[] items = new Item[9];

      for(short i = 0; i < 9; ++i) {
         items[count++] = create((short)1, (short)(7 + i));
      }

      return items;
   }

   public static final Item[] createByCategory(byte category, byte type) {
      // All three list lengths are read before the switch, so category must be a valid index into
      // every list even when only one type is wanted. A type outside 0 to 2 returns null.
      int equipmentCount = GameData.equipmentLists[category].length;
      int consumableCount = GameData.consumableLists[category].length;
      int skillCount = GameData.skillLists[category].length;
      int count = 0;
      Item[] items;
      switch (type) {
         case 0:
            items = new Item[equipmentCount];

            for(int i = 0; i < equipmentCount; ++i) {
               items[count++] = create((short)0, GameData.equipmentLists[category][i]);
            }

            return items;
         case 1:
            items = new Item[consumableCount];

            for(int i = 0; i < consumableCount; ++i) {
               items[count++] = create((short)1, GameData.consumableLists[category][i]);
            }

            return items;
         case 2:
            items = new Item[skillCount];

            for(int i = 0; i < skillCount; ++i) {
               items[count++] = create((short)2, GameData.skillLists[category][i]);
            }

            return items;
         default:
            return null;
      }
   }

   public void levelUp() {
      // The cap in state[5] is not checked; recalcStats then rebuilds the stats for the new level.
      ++this.state[4];
      this.recalcStats();
   }

   /**
    * Part 0 doubles attack (column 4) and part 1 doubles defence (column 5) with each level, and
    * part 4 adds crit (column 6). After the decrement, level 3 shifts 2 left by 1 to give 4, while
    * level 1 shifts by -1, which Java masks to 31, giving 0.
    */
   public short[] getBonuses(short level) {
      level = (short)(level - 1);
      short[] bonuses = new short[12];
      switch (this.getPart()) {
         case 0:
            bonuses[4] = (short)(2 << level - 1);
            break;
         case 1:
            bonuses[5] = (short)(2 << level - 1);
            return bonuses;
         case 2:
         case 3:
         default:
            break;
         case 4:
            // Compared with the cap minus 1 because level was already decremented: level 10 of cap
            // 10 gives 25, and level 5 gives 8.
            if (level == this.state[5] - 1) {
               bonuses[6] = 25;
            } else {
               bonuses[6] = (short)(2 * level);
            }
      }

      return bonuses;
   }

   public int getGemsNeeded(int index) {
      return 1;
   }

   public int getSlot() {
      // Parts 0, 1 and 4 map to 17, 18 and 19, and any other part falls back to 17.
      byte slot = 17;
      switch (this.getPart()) {
         case 0:
            slot = 17;
            break;
         case 1:
            slot = 18;
            break;
         case 4:
            slot = 19;
      }

      return slot;
   }

   public int getSuccessRate(int level) {
      // Calls with a level below 9 leave firstCall set, so the single 0 is saved for the first
      // call at level 9 or above.
      if (level < 9) {
         return levelCosts[level];
      } else if (this.firstCall) {
         this.firstCall = false;
         return 0;
      } else {
         return levelCosts[level];
      }
   }

   public String buildDescription() {
      StringBuffer buffer = new StringBuffer();
      // The required level comes from static table column 2, while the other figures come from
      // this item's own stats. Each is added only when positive, in the order attack, defence,
      // crit, life, magic, joined with '&'.
      buffer.append("需要等级 " + this.getStat(2));
      if (this.stats[4] > 0) {
         buffer.append("&攻击+ " + this.stats[4]);
      }

      if (this.stats[5] > 0) {
         buffer.append("&防御+ " + this.stats[5]);
      }

      if (this.stats[6] > 0) {
         buffer.append("&暴击+ " + this.stats[6] + "%");
      }

      if (this.stats[1] > 0) {
         buffer.append("&生命+ " + this.stats[1]);
      }

      if (this.stats[3] > 0) {
         buffer.append("&魔法+ " + this.stats[3]);
      }

      return buffer.toString();
   }

   public int getSubtype() {
      // Only skills have a subtype, read from skillStats column 2; other types give -1.
      return this.getType() != 2 ? -1 : GameData.skillStats[this.state[1]][2];
   }

   public void setKey(int key) {
      if (!this.keyAssigned) {
         this.keyAssigned = true;
         this.state[3] = (short)key;
      }
   }

   public void recalcStats() {
      short[] bonuses = this.getBonuses(this.state[4]);

      for(int i = 0; i < this.stats.length; ++i) {
         // Each of the 12 stats is rebuilt as the equipmentBaseStats value for this id plus the
         // level bonus, so any earlier change to stats is replaced. getBonuses returns exactly 12
         // entries to match.
         this.stats[i] = (short)(GameData.equipmentBaseStats[this.state[1]][i] + bonuses[i]);
      }

   }

   public short getLevel() {
      return this.state[4];
   }

   public void setLevel(short level) {
      this.state[4] = level;
   }

   public boolean isMaxLevel() {
      return this.state[4] == this.state[5];
   }

   /** 技能在 GameData.skillTable 中的行（[0] 为技能 id），找不到为 -1 */
   public int getTemplateIndex() {
      for (int i = 0; i < GameData.skillTable.length; i++) {
         if (GameData.skillTable[i][0] == this.state[1]) {
            return i;
         }
      }
      return -1;
   }

   /** 技能加一点后的等级；已到最高阶的最高等级时为 -1 */
   public int getNextLevel() {
      // The id must appear in skillTable, because the -1 returned for a missing id would throw
      // here. Column 6 serves as the level cap.
      short[] row = GameData.skillTable[this.getTemplateIndex()];
      if (this.state[4] >= row[6]) {
         return -1;
      }
      return this.state[4] + 1;
   }

   public Item() {
      // Six state slots and twelve stat slots; every level, key and stat is 0 until create fills
      // them.
      this.state = new short[6];
      this.stats = new short[12];
      this.firstCall = true;
   }
}
