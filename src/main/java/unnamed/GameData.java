package unnamed;

/**
 * GameData — the map's events and the game's progress flags; the item, equipment, skill and growth tables.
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
      boolean okPressed = KeyInput.isPressed(16384);
      busy = true;
      switch (kind) {
         case EVENT_DOOR:
            actor.dead = true;
            GameCore.loadMap(actor.getProperty(16400), actor.getProperty(16401), actor.getProperty(16402), 0, true);
            break;
         case EVENT_SHOP:
            if (okPressed) {
               KeyInput.reset();
               CraftScreen.setScreenMode((byte)1);
               CraftScreen.openTransactionMenu();
               GameCore.setGameState(11);
            }
            break;
         case EVENT_EXCHANGE:
            if (okPressed) {
               KeyInput.reset();
               CraftScreen.setScreenMode((byte)2);
               CraftScreen.openExchangeMenu();
               GameCore.setGameState(13);
            }
            break;
         case EVENT_QUEST:
            if (okPressed) {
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
      int itemId = questItem[index];
      int count = questCount[index];
      int gold = questGold[index];
      if (quest.status == QUEST_OPEN) {
         quest.status = QUEST_TAKEN;
         GameCore.showMessage((byte)1, "\u63a5\u53d7\u4efb\u52a1:" + quest.name + "|" + quest.description, (short)242);
      } else if (quest.status == QUEST_READY) {
         GameCore.player.discardItem(0x1000 | itemId, count);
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
      int itemId = questItem[index];
      int count = questCount[index];
      if (quest.status == QUEST_TAKEN && GameCore.player.countItem(itemId, 1) >= count) {
         quest.status = QUEST_READY;
      } else if (quest.status == QUEST_READY && GameCore.player.countItem(itemId, 1) < count) {
         quest.status = QUEST_TAKEN;
      }
   }

   /** the quests taken and not yet finished (indices into ItemTemplates.templates) */
   public static int[] getActiveQuests() {
      if (ItemTemplates.templates == null) {
         return new int[0];
      }
      int count = 0;
      for (int i = 0; i < ItemTemplates.templates.length; i++) {
         refreshQuest(i);
         ItemTemplates quest = ItemTemplates.templates[i];
         if (quest != null && (quest.status == QUEST_TAKEN || quest.status == QUEST_READY)) {
            count++;
         }
      }
      int[] result = new int[count];
      count = 0;
      for (int i = 0; i < ItemTemplates.templates.length; i++) {
         ItemTemplates quest = ItemTemplates.templates[i];
         if (quest != null && (quest.status == QUEST_TAKEN || quest.status == QUEST_READY)) {
            result[count++] = i;
         }
      }
      return result;
   }

   // ==================== 物品、装备、技能与成长数据表 ====================
   // Item 的三种类型：0 装备（可镶嵌升级，equipment*），1 消耗品与材料（consumable*，背包键 0x1000|id），
   // 2 技能（skill*，英雄的 skills）。

   // ==================== 类型 0：装备 ====================

   /** 装备属性：[0] 图标 [1] 价格 [2] 需要等级 [3] 部位（0 武器，1 护甲，4 饰品） */
   public static final short[][] equipmentStats = {
      {13, 100, 1, 0},   // 0 木剑（初始装备）
      {13, 600, 3, 0},   // 1 铁剑
      {13, 1500, 6, 0},  // 2 精钢剑
      {14, 150, 1, 1},   // 3 布甲
      {14, 700, 3, 1},   // 4 皮甲
      {14, 1600, 6, 1},  // 5 锁子甲
      {15, 200, 1, 4},   // 6 护身符
      {15, 800, 3, 4},   // 7 玉佩
      {15, 1800, 6, 4},  // 8 龙牙项链
      {13, 100, 1, 0},   // 9 天狼枪（碎冰的初始武器：名含“天”，Hero 的攻击射出飞弹）
   };

   /** 装备加成（按角色属性下标）：[1] 生命上限 [3] 魔法上限 [4] 攻击 [5] 防御 [6] 暴击 */
   public static final short[][] equipmentBaseStats = {
      {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 45, 0, 3, 0, 0, 0, 0, 0},
      {0, 20, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0},
      {0, 50, 0, 0, 0, 12, 0, 0, 0, 0, 0, 0},
      {0, 100, 0, 0, 0, 22, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 10, 0, 0, 3, 0, 0, 0, 0, 0},
      {0, 0, 0, 30, 0, 0, 6, 0, 0, 0, 0, 0},
      {0, 50, 0, 60, 0, 0, 10, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0},
   };

   /** 装备文字：名称、描述、提示（武器的提示是套装值，Hero.equip 解析为整数） */
   public static final String[][] equipmentTexts = {
      {"\u6728\u5251", "\u7ec3\u4e60\u7528\u7684\u6728\u5251", "0"},                       // 木剑 练习用的木剑
      {"\u94c1\u5251", "\u94c1\u5320\u6253\u9020\u7684\u957f\u5251", "0"},                 // 铁剑 铁匠打造的长剑
      {"\u7cbe\u94a2\u5251", "\u9510\u5229\u7684\u7cbe\u94a2\u5251", "0"},                 // 精钢剑 锐利的精钢剑
      {"\u5e03\u7532", "\u7c97\u5e03\u7f1d\u5236\u7684\u62a4\u7532", "0"},                 // 布甲 粗布缝制的护甲
      {"\u76ae\u7532", "\u517d\u76ae\u5236\u6210\u7684\u62a4\u7532", "0"},                 // 皮甲 兽皮制成的护甲
      {"\u9501\u5b50\u7532", "\u94c1\u73af\u7f16\u6210\u7684\u62a4\u7532", "0"},           // 锁子甲 铁环编成的护甲
      {"\u62a4\u8eab\u7b26", "\u5e73\u5b89\u62a4\u8eab\u7b26", "0"},                       // 护身符 平安护身符
      {"\u7389\u4f69", "\u6e29\u6da6\u7684\u7389\u4f69", "0"},                             // 玉佩 温润的玉佩
      {"\u9f99\u7259\u9879\u94fe", "\u9f99\u7259\u7a7f\u6210\u7684\u9879\u94fe", "0"},     // 龙牙项链 龙牙穿成的项链
      {"\u5929\u72fc\u67aa", "\u5c04\u51fa\u51b0\u5f39\u7684\u77ed\u67aa", "0"},             // 天狼枪 射出冰弹的短枪
   };

   /** 每类商店的装备：0 商店，1 兑换（无） */
   public static final short[][] equipmentLists = {
      {1, 2, 4, 5, 7, 8},
      {},
   };

   // ==================== 类型 1：消耗品与材料 ====================

   /** 消耗品属性：[0] 图标 [1] 价格（卖出为十分之一） [2] 背包分组（0 可使用，1 材料与宝石，2 其他） [3] 保留 */
   public static final short[][] consumableStats = {
      {0, 30, 0, 0},    // 0 小生命药水 4096
      {1, 80, 0, 0},    // 1 中生命药水 4097
      {2, 200, 0, 0},   // 2 大生命药水 4098
      {3, 30, 0, 0},    // 3 小魔法药水 4099
      {4, 80, 0, 0},    // 4 中魔法药水 4100
      {5, 200, 0, 0},   // 5 大魔法药水 4101
      {6, 100, 0, 0},   // 6 回城卷（提示 5）
      {0, 10, 0, 0},    // 7 面包
      {0, 30, 0, 0},    // 8 烤肉
      {3, 10, 0, 0},    // 9 清水
      {3, 30, 0, 0},    // 10 果酒
      {1, 120, 0, 0},   // 11 人参
      {4, 120, 0, 0},   // 12 灵芝
      {2, 250, 0, 0},   // 13 仙桃
      {5, 250, 0, 0},   // 14 仙露
      {7, 500, 0, 0},   // 15 经验汉堡
      {11, 0, 2, 0},    // 16 村长的信（不能出售）
      {8, 300, 1, 0},   // 17 红琥珀（武器宝石）
      {9, 300, 1, 0},   // 18 蓝玛瑙（护甲宝石）
      {10, 300, 1, 0},  // 19 黑曜石（饰品宝石）
      {11, 30, 1, 0},   // 20 狼皮
      {11, 0, 1, 0},    // 21 熊掌（任务物品，不能出售）
      {11, 30, 1, 0},   // 22 蝙蝠翼
      {11, 30, 1, 0},   // 23 蛇胆
      {11, 50, 1, 0},   // 24 虎骨
      {11, 40, 1, 0},   // 25 鹰羽
      {11, 40, 1, 0},   // 26 蜘蛛丝
      {11, 30, 1, 0},   // 27 骷髅头
      {11, 30, 1, 0},   // 28 妖晶
      {11, 20, 1, 0},   // 29 铁矿石
      {12, 500, 1, 0},  // 30 复活十字架 4126（死亡时自动使用，放在材料页只能出售）
   };

   /** 使用效果（按角色属性下标相加）：[0] 生命 [2] 魔法 */
   public static final short[][] consumableEffects = {
      {50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {150, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {400, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 60, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {200, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {100, 0, 200, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
   };

   /** 消耗品文字：名称、描述、提示（Hero.useItem 解析为整数：5 为回城卷） */
   public static final String[][] consumableTexts = {
      {"\u5c0f\u751f\u547d\u836f\u6c34", "\u6062\u590d50\u70b9\u751f\u547d", "1"},             // 小生命药水 恢复50点生命
      {"\u4e2d\u751f\u547d\u836f\u6c34", "\u6062\u590d150\u70b9\u751f\u547d", "1"},            // 中生命药水 恢复150点生命
      {"\u5927\u751f\u547d\u836f\u6c34", "\u6062\u590d400\u70b9\u751f\u547d", "1"},            // 大生命药水 恢复400点生命
      {"\u5c0f\u9b54\u6cd5\u836f\u6c34", "\u6062\u590d30\u70b9\u9b54\u6cd5", "2"},             // 小魔法药水 恢复30点魔法
      {"\u4e2d\u9b54\u6cd5\u836f\u6c34", "\u6062\u590d80\u70b9\u9b54\u6cd5", "2"},             // 中魔法药水 恢复80点魔法
      {"\u5927\u9b54\u6cd5\u836f\u6c34", "\u6062\u590d200\u70b9\u9b54\u6cd5", "2"},            // 大魔法药水 恢复200点魔法
      {"\u56de\u57ce\u5377", "\u4f7f\u7528\u540e\u56de\u5230\u57ce\u9547", "5"},               // 回城卷 使用后回到城镇
      {"\u9762\u5305", "\u6062\u590d30\u70b9\u751f\u547d", "1"},                               // 面包 恢复30点生命
      {"\u70e4\u8089", "\u6062\u590d80\u70b9\u751f\u547d", "1"},                               // 烤肉 恢复80点生命
      {"\u6e05\u6c34", "\u6062\u590d20\u70b9\u9b54\u6cd5", "2"},                               // 清水 恢复20点魔法
      {"\u679c\u9152", "\u6062\u590d60\u70b9\u9b54\u6cd5", "2"},                               // 果酒 恢复60点魔法
      {"\u4eba\u53c2", "\u6062\u590d200\u70b9\u751f\u547d\u548c100\u70b9\u9b54\u6cd5", "3"},   // 人参 恢复200点生命和100点魔法
      {"\u7075\u829d", "\u6062\u590d100\u70b9\u751f\u547d\u548c200\u70b9\u9b54\u6cd5", "3"},   // 灵芝 恢复100点生命和200点魔法
      {"\u4ed9\u6843", "\u6062\u590d500\u70b9\u751f\u547d", "1"},                              // 仙桃 恢复500点生命
      {"\u4ed9\u9732", "\u6062\u590d300\u70b9\u9b54\u6cd5", "2"},                              // 仙露 恢复300点魔法
      {"\u7ecf\u9a8c\u6c49\u5821", "\u5403\u4e0b\u540e\u76f4\u63a5\u5347\u4e00\u7ea7", "4"},   // 经验汉堡 吃下后直接升一级
      {"\u6751\u957f\u7684\u4fe1", "\u6751\u957f\u6258\u4f60\u9001\u7684\u4fe1", "0"},         // 村长的信 村长托你送的信
      {"\u7ea2\u7425\u73c0", "\u9576\u5d4c\u5728\u6b66\u5668\u4e0a\u63d0\u5347\u653b\u51fb", "0"},   // 红琥珀 镶嵌在武器上提升攻击
      {"\u84dd\u739b\u7459", "\u9576\u5d4c\u5728\u62a4\u7532\u4e0a\u63d0\u5347\u9632\u5fa1", "0"},   // 蓝玛瑙 镶嵌在护甲上提升防御
      {"\u9ed1\u66dc\u77f3", "\u9576\u5d4c\u5728\u9970\u54c1\u4e0a\u63d0\u5347\u66b4\u51fb", "0"},   // 黑曜石 镶嵌在饰品上提升暴击
      {"\u72fc\u76ae", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},                     // 狼皮 可在兑换店换钱
      {"\u718a\u638c", "\u4efb\u52a1\u7269\u54c1\uff0c\u4e0d\u80fd\u51fa\u552e", "0"},       // 熊掌 任务物品，不能出售
      {"\u8759\u8760\u7ffc", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},               // 蝙蝠翼
      {"\u86c7\u80c6", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},                     // 蛇胆
      {"\u864e\u9aa8", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},                     // 虎骨
      {"\u9e70\u7fbd", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},                     // 鹰羽
      {"\u8718\u86db\u4e1d", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},               // 蜘蛛丝
      {"\u9ab7\u9ac5\u5934", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},               // 骷髅头
      {"\u5996\u6676", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},                     // 妖晶
      {"\u94c1\u77ff\u77f3", "\u53ef\u5728\u5151\u6362\u5e97\u6362\u94b1", "0"},               // 铁矿石
      {"\u590d\u6d3b\u5341\u5b57\u67b6", "\u6b7b\u4ea1\u65f6\u81ea\u52a8\u590d\u6d3b", "0"},   // 复活十字架 死亡时自动复活
   };

   /** 每类商店的消耗品：0 商店，1 兑换店的十种材料 */
   public static final short[][] consumableLists = {
      {0, 1, 2, 3, 4, 5, 6, 15, 17, 18, 19, 30},
      {20, 21, 22, 23, 24, 25, 26, 27, 28, 29},
   };

   // ==================== 类型 2：技能 ====================

   /** 技能属性：[0] 图标 [1] 部位（不用） [2] 法术行（MapData.spellCosts） [3..5] 保留 [6] 价格（0 不能出售） */
   public static final short[][] skillStats = {
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},
      {16, 0, 0, 0, 0, 0, 0},   // 10 冰刃（初始技能）
      {16, 0, 1, 0, 0, 0, 0},   // 11 寒冰刃
      {16, 0, 2, 0, 0, 0, 0},   // 12 冰魄刃
   };

   /** 技能属性加成：[4] 法术的伤害 */
   public static final short[][] skillBaseStats = {
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 60, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0},
   };

   /** 技能文字：名称、描述、提示 */
   public static final String[][] skillTexts = {
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba", "0"},
      {"\u51b0\u5203", "\u5524\u51fa\u51b0\u5203\u653b\u51fb\u654c\u4eba&\u4f24\u5bb330\uff08\u6309 9 \u65bd\u653e\uff09", "0"},     // 冰刃 唤出冰刃攻击敌人&伤害30（按 9 施放）
      {"\u5bd2\u51b0\u5203", "\u66f4\u591a\u66f4\u5229\u7684\u51b0\u5203&\u4f24\u5bb360\uff08\u6309 9 \u65bd\u653e\uff09", "0"}, // 寒冰刃 更多更利的冰刃&伤害60
      {"\u51b0\u9b44\u5203", "\u51b0\u5203\u7684\u6700\u9ad8\u5883\u754c&\u4f24\u5bb3100\uff08\u6309 9 \u65bd\u653e\uff09", "0"}, // 冰魄刃 冰刃的最高境界&伤害100
   };

   /** 每类商店的技能（商店不卖技能） */
   public static final short[][] skillLists = {
      {},
      {},
   };

   /** 技能升级：[0] 技能 id [1] 阶 [2] 满级后换成的技能 id（-1 为最高阶） [3..5] 保留 [6] 本阶最高等级 */
   public static final short[][] skillTable = {
      {10, 1, 11, 0, 0, 0, 3},
      {11, 2, 12, 0, 0, 0, 4},
      {12, 3, -1, 0, 0, 0, 5},
   };

   // ==================== 成长曲线 ====================

   /**
    * 成长表 [行][属性 0..11][a, b, c, d]。
    * 角色（行 0 碎冰、行 1 哈克斯，Actor.computeStats，i = 等级 - 1）：值 = a*i^3/100 + b*i^2/100 + c*i/100 + d/100；
    * 升级用 [0] 生命、[2] 魔法、[4] 攻击、[5] 防御、[6] 暴击、[11] 升级所需经验。
    * 敌人（Actor.dropRewards 取属性 16411 行的 [11]，L = 敌人等级）：经验 = a/100*L^3 + b/100*L^2 + c/100*L + d/100；
    * 行 2 普通敌人，行 3 首领。
    */
   public static final short[][][] growthTable = {
      {   // 0 碎冰
         {0, 0, 1500, 12000}, {0, 0, 0, 0}, {0, 0, 1000, 8000}, {0, 0, 0, 0},
         {0, 0, 300, 1500}, {0, 0, 150, 500}, {0, 0, 20, 500}, {0, 0, 0, 0},
         {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 3000, 5000},
      },
      {   // 1 哈克斯
         {0, 0, 2000, 15000}, {0, 0, 0, 0}, {0, 0, 500, 5000}, {0, 0, 0, 0},
         {0, 0, 400, 1800}, {0, 0, 200, 800}, {0, 0, 15, 300}, {0, 0, 0, 0},
         {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 3000, 5000},
      },
      {   // 2 普通敌人：经验 5L+10
         {0, 0, 1000, 5000}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
         {0, 0, 200, 1000}, {0, 0, 100, 200}, {0, 0, 0, 0}, {0, 0, 0, 0},
         {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 500, 1000},
      },
      {   // 3 首领：经验 L^2+20L+100
         {0, 0, 5000, 30000}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
         {0, 0, 400, 2500}, {0, 0, 200, 1000}, {0, 0, 0, 0}, {0, 0, 0, 0},
         {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 100, 2000, 10000},
      },
   };
}
