package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * EquipSlots — 游戏内菜单的物品列表（CraftScreen.itemMenu）。
 * 类别：0 三个装备部位（武器、护甲、饰品）；1-3 适合该部位的装备（第 0 行为“返回”）；
 * 4-7 物品界面的四个分组（可使用、装备、材料、其他）；8 商店物品；9 商店装备；10 技能；12 兑换材料。
 * 上下键在可见行内移动光标并滚动。
 */
public class EquipSlots {

    public static final EquipSlots instance = new EquipSlots();

    /** 装备部位对应的角色属性下标与 Item.getPart 的部位值 */
    private static final int[] SLOT_PROPS = {20, 21, 24};
    private static final int[] SLOT_KINDS = {0, 1, 4};

    private int category = -1;
    private Vector rows = new Vector();
    private int cursorRow;
    private int scrollOffset;
    private int[] savedRows = new int[13];
    private int[] savedOffsets = new int[13];

    /**
     * 切换到一个类别并重建列表。reset 为 true 时光标回到第一行，否则回到该类别上次的位置。
     */
    public void setCategory(int newCategory, boolean reset) {
        if (this.category >= 0) {
            this.savedRows[this.category] = this.cursorRow;
            this.savedOffsets[this.category] = this.scrollOffset;
        }
        this.category = newCategory;
        if (reset) {
            this.cursorRow = 0;
            this.scrollOffset = 0;
        } else {
            this.cursorRow = this.savedRows[newCategory];
            this.scrollOffset = this.savedOffsets[newCategory];
        }
        this.build();
        this.clamp();
    }

    /** 重建当前类别的列表，保留光标 */
    public void refresh() {
        if (this.category < 0) {
            return;
        }
        this.build();
        this.clamp();
    }

    /** 清空列表（离开商店、兑换店时） */
    public void clear() {
        this.rows.removeAllElements();
        this.category = -1;
        this.cursorRow = 0;
        this.scrollOffset = 0;
    }

    private void build() {
        this.rows.removeAllElements();
        Hero hero = GameCore.player;
        switch (this.category) {
            case 0:
                for (int i = 0; i < SLOT_PROPS.length; i++) {
                    this.rows.addElement(equippedAt(hero, i));
                }
                break;
            case 1:
            case 2:
            case 3: {
                this.rows.addElement(null);
                int kind = SLOT_KINDS[this.category - 1];
                Enumeration e = hero.items.elements();
                while (e.hasMoreElements()) {
                    Item item = (Item) e.nextElement();
                    if (item.getType() == 0 && item.getPart() == kind && !hero.isEquipped(item)) {
                        this.rows.addElement(item);
                    }
                }
                break;
            }
            case 4:
            case 6:
            case 7: {
                int group = (this.category == 4) ? 0 : ((this.category == 6) ? 1 : 2);
                Enumeration e = hero.bag.elements();
                while (e.hasMoreElements()) {
                    Item item = (Item) e.nextElement();
                    if (item.getCount() > 0 && item.getStat(2) == group) {
                        this.rows.addElement(item);
                    }
                }
                break;
            }
            case 5: {
                Enumeration e = hero.items.elements();
                while (e.hasMoreElements()) {
                    Item item = (Item) e.nextElement();
                    if (item.getCount() > 0 && !hero.isEquipped(item)) {
                        this.rows.addElement(item);
                    }
                }
                break;
            }
            case 8:
                this.addAll(Item.createByCategory((byte) 0, (byte) 1));
                break;
            case 9:
                this.addAll(Item.createByCategory((byte) 0, (byte) 0));
                break;
            case 10:
                for (int i = 0; i < hero.skills.length; i++) {
                    if (hero.skills[i] != null) {
                        this.rows.addElement(hero.skills[i]);
                    }
                }
                break;
            case 12:
                this.addAll(Item.createByCategory((byte) 1, (byte) 1));
                break;
        }
    }

    private void addAll(Item[] items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            this.rows.addElement(items[i]);
        }
    }

    private static Item equippedAt(Hero hero, int slot) {
        short key = hero.properties[SLOT_PROPS[slot]];
        if (key < 0) {
            return null;
        }
        return (Item) hero.items.get(String.valueOf(key));
    }

    private void clamp() {
        int count = this.getCount();
        int visible = this.getVisibleCount();
        if (this.scrollOffset > count - visible) {
            this.scrollOffset = count - visible;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        int rowsShown = Math.min(count - this.scrollOffset, visible);
        if (this.cursorRow > rowsShown - 1) {
            this.cursorRow = rowsShown - 1;
        }
        if (this.cursorRow < 0) {
            this.cursorRow = 0;
        }
    }

    /** 上下键移动光标；选中行变化时返回 true */
    public boolean handleInput() {
        int before = this.getSelectedIndex();
        int count = this.getCount();
        if (count <= 0) {
            return false;
        }
        int visible = Math.min(this.getVisibleCount(), count);
        if (KeyInput.isPressed(1)) {
            if (this.cursorRow > 0) {
                this.cursorRow--;
            } else if (this.scrollOffset > 0) {
                this.scrollOffset--;
            } else {
                this.cursorRow = visible - 1;
                this.scrollOffset = count - visible;
            }
        } else if (KeyInput.isPressed(2)) {
            if (this.cursorRow < visible - 1) {
                this.cursorRow++;
            } else if (this.scrollOffset < count - visible) {
                this.scrollOffset++;
            } else {
                this.cursorRow = 0;
                this.scrollOffset = 0;
            }
        }
        return before != this.getSelectedIndex();
    }

    /** 选中的物品；“返回”行和空列表为 null。商店里已买走的物品换成新的一件。 */
    public Item getSelected() {
        int index = this.getSelectedIndex();
        if (index < 0 || index >= this.rows.size()) {
            return null;
        }
        Item item = (Item) this.rows.elementAt(index);
        if (item != null && (this.category == 8 || this.category == 9) && item.state[2] > 0) {
            item = Item.create(item.getType(), item.getId());
            this.rows.setElementAt(item, index);
        }
        return item;
    }

    public int getSelectedIndex() {
        return this.scrollOffset + this.cursorRow;
    }

    public int getCount() {
        return this.rows.size();
    }

    /** 当前界面能显示的行数 */
    public int getVisibleCount() {
        switch (this.category) {
            case 0:
            case 1:
            case 2:
            case 3:
                return 3;
            case 4:
            case 5:
            case 6:
            case 7:
                return 4;
            case 8:
            case 9:
                return 5;
            case 10:
                return 2;
            case 12:
                return 7;
            default:
                return 0;
        }
    }

    public int getCursorRow() {
        return this.cursorRow;
    }

    /** 触摸选中可见的一行 */
    public void setCursorRow(int row) {
        if (row + this.scrollOffset < this.getCount() && row >= 0 && row < this.getVisibleCount()) {
            this.cursorRow = row;
        }
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    public Item getItem(int index) {
        if (index < 0 || index >= this.rows.size()) {
            return null;
        }
        return (Item) this.rows.elementAt(index);
    }

    /** 去掉一行（物品用完或卖光），光标留在原处 */
    public void removeItem(int index) {
        if (index < 0 || index >= this.rows.size()) {
            return;
        }
        this.rows.removeElementAt(index);
        this.clamp();
    }
}
