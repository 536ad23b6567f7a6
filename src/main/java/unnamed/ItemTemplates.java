package unnamed;

/**
 * ItemTemplates — 任务表。任务列表（CraftScreen 状态 6）列出 GameData.getActiveQuests 给出的下标；
 * 第 i 个任务要的物品、数量和奖励在 GameData.questItem/questCount/questGold[i]。
 * status 是任务的进度（GameData.QUEST_OPEN 未接，QUEST_TAKEN 已接，QUEST_READY 99 可提交，QUEST_DONE 已完成）；
 * cooldown 是 EventLog 随存档保存的值。
 */
public class ItemTemplates {

    public String name;
    public String description;
    public int status;
    public short cooldown;

    public static final ItemTemplates[] templates = {
        new ItemTemplates("\u6536\u96c6\u72fc\u76ae",   // 收集狼皮
            "\u6751\u957f\u9700\u89813\u5f20\u72fc\u76ae\uff0c\u5230\u57ce\u5916\u6253\u72fc\u5427\u3002\u62a5\u916c300\u91d1\u3002"),   // 村长需要3张狼皮，到城外打狼吧。报酬300金。
        new ItemTemplates("\u718a\u638c",               // 熊掌
            "\u53a8\u5e08\u60f3\u8981\u4e00\u53ea\u718a\u638c\uff0c\u68ee\u6797\u6df1\u5904\u7684\u718a\u738b\u8eab\u4e0a\u6709\u3002\u62a5\u916c1000\u91d1\u3002"), // 厨师想要一只熊掌，森林深处的熊王身上有。报酬1000金。
    };

    public ItemTemplates(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
