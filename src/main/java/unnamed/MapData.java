package unnamed;

/**
 * MapData — the hero's start and set tables.
 * startEquip[role] lists the equipment (Item type 0 ids) a new hero starts with, the first one worn;
 * heroSuits[role][0] is the set (a row of suitItems) whose pieces Hero.isInSet recognises;
 * spellCosts[skill subtype] is a skill row, [6] its extra MP cost (the spell costs [6] + 20 MP).
 */
public class MapData {
   public static final short[][] startEquip = {{0}, {0}};
   public static final short[][] heroSuits = {{0}, {1}};
   public static final short[][] suitItems = {{0, 1, 2}, {3, 4, 5}};
   public static final short[][] spellCosts = {
      {0, 0, 0, 0, 0, 0, 5},
      {0, 0, 0, 0, 0, 0, 10},
      {0, 0, 0, 0, 0, 0, 15},
      {0, 0, 0, 0, 0, 0, 20}
   };
}
