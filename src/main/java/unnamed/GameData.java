package unnamed;

/**
 * GameData — the map's events and the game's progress flags.
 * An actor with a priority (property 5 >= 0) is an event; Actor.tryPickup hands it to checkTrigger every frame.
 * Its kind is property 15: 0 a door (16 map, 17 x, 18 y; walking into it changes the map), 1 the shop,
 * 2 the exchange, 3 a quest giver (16 the quest, an ItemTemplates index; questItem/questCount/questGold say
 * which consumable it asks for, how many, and the gold it pays), 4 a cutscene (its script group starts, Actor.becomeActive).
 * Shop, exchange and quests answer the OK key while the hero stands at the actor; doors and cutscenes fire on touch.
 */
public class GameData {
   public static final int EVENT_DOOR = 0;
   public static final int EVENT_SHOP = 1;
   public static final int EVENT_EXCHANGE = 2;
   public static final int EVENT_QUEST = 3;
   public static final int EVENT_SCRIPT = 4;

   /** actors playing a scripted animation / a scripted walk; triggers wait while any does */
   public static int animActorCounter;
   public static int autoMoveActorCounter;
   /** an event is being handled */
   public static boolean busy;
   /** progress flags; [10] set: the return scroll cannot be used here (a camera-lock fight) */
   public static int[] flags = new int[32];
   /** version of each record store (EventLog) */
   public static short[] storeVersions = new short[4];
   /** quest status values (ItemTemplates.status) */
   public static final int QUEST_OPEN = 0;
   public static final int QUEST_TAKEN = 1;
   public static final int QUEST_READY = 99;
   public static final int QUEST_DONE = 100;
   /** per quest: the consumable id asked for, how many, the gold paid */
   public static final short[] questItem = {20, 21};
   public static final short[] questCount = {3, 1};
   public static final short[] questGold = {300, 1000};

   /** an actor enters the world: its event is live again */
   public static void attach(Actor actor) {
      actor.dead = false;
      actor.resetBox();
   }

   /** fires the actor's event when the hero reaches it */
   public static void checkTrigger(Actor actor) {
      Hero hero = GameCore.player;
      if (hero == null || actor == hero || hero.animation == null || hero.properties[0] <= 0) {
         return;
      }
      Actor.copyPropertyBox(actor.actorId, Actor.scratchBoxA);
      hero.fillBox(1, Actor.scratchBoxB);
      if (!Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
         return;
      }
      int kind = actor.getProperty(16399);
      boolean ok = KeyInput.isPressed(16384);
      busy = true;
      switch (kind) {
         case EVENT_DOOR:
            actor.dead = true;
            GameCore.loadMap(actor.getProperty(16400), actor.getProperty(16401), actor.getProperty(16402), 0, true);
            break;
         case EVENT_SHOP:
            if (ok) {
               KeyInput.reset();
               CraftScreen.setScreenMode((byte)1);
               CraftScreen.openTransactionMenu();
               GameCore.setGameState(11);
            }
            break;
         case EVENT_EXCHANGE:
            if (ok) {
               KeyInput.reset();
               CraftScreen.setScreenMode((byte)2);
               CraftScreen.openExchangeMenu();
               GameCore.setGameState(13);
            }
            break;
         case EVENT_QUEST:
            if (ok) {
               KeyInput.reset();
               talkQuest(actor);
            }
            break;
         case EVENT_SCRIPT:
            actor.dead = true;
            actor.becomeActive();
            break;
         default:
            break;
      }
      busy = false;
   }

   /** gives the quest, or takes the asked items and pays */
   private static void talkQuest(Actor actor) {
      int index = actor.getProperty(16400);
      if (ItemTemplates.templates == null || index < 0 || index >= ItemTemplates.templates.length) {
         return;
      }
      ItemTemplates quest = ItemTemplates.templates[index];
      refreshQuest(index);
      int want = questItem[index];
      int count = questCount[index];
      int gold = questGold[index];
      if (quest.status == QUEST_OPEN) {
         quest.status = QUEST_TAKEN;
         GameCore.showMessage((byte)1, "\u63a5\u53d7\u4efb\u52a1:" + quest.name + "|" + quest.description, (short)242);
      } else if (quest.status == QUEST_READY) {
         GameCore.player.discardItem(0x1000 | want, count);
         GameCore.player.addExperience(gold);
         quest.status = QUEST_DONE;
         GameCore.showMessage((byte)1, "\u4efb\u52a1\u5b8c\u6210:" + quest.name + "|\u91d1\u94b1+" + gold, (short)242);
      } else if (quest.status == QUEST_TAKEN) {
         GameCore.showMessage((byte)1, quest.description, (short)242);
      } else {
         GameCore.showMessage((byte)1, "\u8c22\u8c22\u4f60\u7684\u5e2e\u52a9!", (short)242);
      }
   }

   /** a taken quest whose items are in the bag is ready to hand in */
   private static void refreshQuest(int index) {
      ItemTemplates quest = ItemTemplates.templates[index];
      if (quest == null || index >= questItem.length || GameCore.player == null) {
         return;
      }
      int want = questItem[index];
      int count = questCount[index];
      if (quest.status == QUEST_TAKEN && GameCore.player.countItem(want, 1) >= count) {
         quest.status = QUEST_READY;
      } else if (quest.status == QUEST_READY && GameCore.player.countItem(want, 1) < count) {
         quest.status = QUEST_TAKEN;
      }
   }

   /** the quests taken and not yet finished (indices into ItemTemplates.templates) */
   public static int[] getActiveQuests() {
      if (ItemTemplates.templates == null) {
         return new int[0];
      }
      int n = 0;
      for (int i = 0; i < ItemTemplates.templates.length; i++) {
         refreshQuest(i);
         ItemTemplates t = ItemTemplates.templates[i];
         if (t != null && (t.status == QUEST_TAKEN || t.status == QUEST_READY)) {
            n++;
         }
      }
      int[] result = new int[n];
      n = 0;
      for (int i = 0; i < ItemTemplates.templates.length; i++) {
         ItemTemplates t = ItemTemplates.templates[i];
         if (t != null && (t.status == QUEST_TAKEN || t.status == QUEST_READY)) {
            result[n++] = i;
         }
      }
      return result;
   }
}
