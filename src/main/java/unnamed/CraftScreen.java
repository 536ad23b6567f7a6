/*
 * Runs the in-game menu screens as a state machine keyed by integer state numbers. navigateTo
 * keeps a back stack of visited states and calls the matching open routine. Each frame, update and
 * paint dispatch on the current state to a per-screen update and paint routine, and handleTouch
 * turns screen taps into synthetic key presses on the main canvas or moves a cursor directly. The
 * screens share the static EquipSlots list, the Layout slide offsets and many dialog flags, and
 * each update checks its open dialog flags first and returns early. navigateTo must run once
 * before paint, because the history top starts at -1.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Touch-driven menu screen with nested panels
 */
public class CraftScreen {
    /**
     * Shared list model for the equip, item, skill, shop and exchange screens. Each open routine
     * reloads it with setCategory, so its rows and cursor belong to whichever screen set the
     * category last.
     */
    public static EquipSlots itemMenu = EquipSlots.instance;
    /**
     * Entry just below the top of the history after navigateTo, or -1 when the top is the bottom
     * entry.
     */
    private static int previousState;
    private static int currentState;
    /**
     * Back stack of visited states. A repeat cuts the stack back to the earlier copy instead of
     * pushing, so entries stay distinct, and paint draws the entry at stateHistoryTop.
     */
    private static int[] stateHistory = new int[15];
    /**
     * -1 means empty. paint indexes stateHistory with this value, so it needs at least one
     * navigateTo first.
     */
    private static int stateHistoryTop = -1;

    public static Hero player;
    public static MapSprite iconSprite;
    public static GameCore game;

    public static int subIndex = 0;
    /**
     * Extra speed that animateSlide adds per step on the vertical axis. It grows by the
     * acceleration each step and returns to 0 when the slide ends or the view is reset.
     */
    private static int scrollAccumY = 0;
    /**
     * Horizontal counterpart of scrollAccumY, used when animateSlide runs on axis 1.
     */
    private static int scrollAccumX = 0;
    /**
     * Highlighted root button, 0..5. Keys 4 and 8 wrap it, and taps on the six boxes of hitBoxes
     * row 0 set it directly.
     */
    public static int menuButtonIndex = 0;

    /**
     * One row per active quest, built by openQuestList: [0] is the name with a status suffix, [1]
     * the description and [2] the hint text.
     */
    public static String[][] questRows;
    /**
     * Index of the first visible quest row. The selected quest is listOffset + listCursor.
     */
    public static int listOffset;
    /**
     * Cursor inside the window of at most four visible quest rows.
     */
    public static int listCursor;
    /**
     * Slot labels for the three rows of the equip slot list, indexed by row plus scroll offset.
     */
    private static final String[] EQUIP_SLOT_NAMES = {"\u6b66\u5668", "\u62a4\u7532", "\u9970\u54c1"};

    /**
     * Change in each shown stat if the candidate replaced the item equipped in its slot. The five
     * entries map in order to item stat and player property indices 1, 3, 4, 5 and 6.
     */
    public static short[] statDeltas = new short[5];
    /**
     * True while the equip screen lists candidate items for one slot. False while it lists the
     * three slots.
     */
    private static boolean choosingSlot = false;
    /**
     * Player property value for the chosen slot's equipped item, read when a slot row is
     * confirmed.
     */
    private static int equippedKey;
    /**
     * Set when equipItem refuses the chosen item. Until key 8192 clears it, no other equip input
     * is handled.
     */
    public static boolean messagePending;
    public static String equipErrorText = "\u7b49\u7ea7\u4e0d\u591f\uff0c\u65e0\u6cd5\u88c5\u5907";

    /**
     * Equipped items offered on the inlay screen, taken from getEquipped. When it is null, the
     * screen draws nothing and ignores every key except 8192.
     */
    public static Item[] inlayList;
    public static int inlayIndex;
    public static String inlayItemName;
    public static String inlayItemDesc;
    public static String inlayItemEffect;
    public static boolean inlayPending;
    /**
     * Cached by refreshInlayInfo for the current item and tested on key 20480 before any roll.
     */
    public static boolean slotFull;
    /**
     * Cached by refreshInlayInfo from getGemsNeeded against getPackCount, and tested on key 20480
     * before any roll.
     */
    public static boolean notEnoughGems;
    public static boolean inlaySuccess;
    public static String inlaySuccessText = "\u606d\u559c\uff0c\u9576\u5d4c\u6210\u529f\uff01";
    public static boolean slotFullShown;
    public static String slotFullText = "\u88c5\u5907\u63d2\u69fd\u5df2\u6ee1";
    public static boolean gemsShortShown;
    public static String gemsShortText = "\u5b9d\u77f3\u4e0d\u591f";
    public static boolean inlayFailShown;
    public static String inlayFailText = "\u5f88\u9057\u61be\uff0c\u6253\u9020\u5931\u8d25\uff01";
    /**
     * Uid of the inlay item under the cursor, refreshed on every updateInlayMenu call while the
     * list exists.
     */
    public static int inlayItemKey;

    /**
     * Item screen tab. Keys cycle it over 0..2, while touch can pick any of 0..3. Each tab loads
     * category 4 + tab.
     */
    private static int itemTab = 0;
    private static boolean useDialogOpen = false;
    /**
     * 0 uses the item and 1 opens the quantity dialog. It also picks which of frames 2 and 3 of
     * layer 9 is drawn focused.
     */
    private static int useDialogChoice;
    private static boolean quantityOpen = false;
    /**
     * Amount in the item quantity dialog. Wrapping keeps it between 1 and the selected item's
     * count.
     */
    private static int quantity = 1;
    private static String sellLabel = "\u51fa\u552e";
    private static boolean sellErrorShown;
    private static String sellErrorText = "\u65e0\u6cd5\u51fa\u552e\uff01";
    private static boolean confirmUseOpen = false;
    private static String confirmUseText = "\u786e\u5b9a\u4f7f\u7528\u56de\u57ce\u5377?";

    private static boolean upgradeDoneShown;
    private static String upgradeDoneText = "\u606d\u559c\uff0c\u6280\u80fd\u5df2\u5347\u7ea7\uff01";
    private static boolean noPointsShown;
    private static String noPointsText = "\u6ca1\u6709\u6280\u80fd\u70b9\u4e86";
    private static boolean maxLevelShown;
    private static String maxLevelText = "\u6280\u80fd\u5df2\u8fbe\u6700\u9ad8\u7b49\u7ea7";

    /**
     * Created on first use by drawSecondaryCursor and set to null by stopMusicIfOn, so the next
     * draw builds it again.
     */
    public static MapSprite pointerSprite = null;
    /**
     * Top menu row, 0 or 1, matching TOP_MENU_ITEMS and the two boxes of hitBoxes row 5.
     */
    public static int menuCursor;
    private static final String[] TOP_MENU_ITEMS = {"\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};
    private static boolean returnConfirmOpen = false;
    private static String returnConfirmText = "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355?";

    /**
     * Read by openTransactionMenu to choose the starting shop tab: 1 starts on tab 0, and any
     * other value starts on tab 1.
     */
    private static byte screenMode = 0;
    /**
     * Tab 0 lists category 8 and buys through addToBag. Tab 1 lists category 9 and buys through
     * addItem.
     */
    private static int shopTab = 0;
    private static boolean buyOpen = false;
    /**
     * Units in the buy dialog. Key 4 stops lowering it at 1, and key 8 raises it without a limit.
     */
    private static int buyQuantity = 0;
    private static boolean buySuccessShown = false;
    private static boolean goldNotEnoughShown = false;
    private static String buySuccessText = "\u8d2d\u4e70\u6210\u529f";
    private static String notEnoughGoldText = "\u91d1\u94b1\u4e0d\u8db3";

    private static boolean exchangeDone = false;
    private static boolean exchangeFailed = false;
    private static String exchangeSuccessText = "\u5151\u6362\u6210\u529f";
    private static String exchangeFailText = "\u5151\u6362\u5931\u8d25\uff0c\u7d20\u6750\u4e0d\u591f";
    /**
     * Reward added for each exchange, indexed by the list position of the selected row. Positions
     * from 10 upward have no entry here.
     */
    private static final short[] exchangeRewards = {500, 500, 400, 400, 800, 600, 600, 500, 500, 225};
    /**
     * Bag key of the selected exchange material. paintExchangeMenu writes it and
     * updateExchangeMenu reads it, so key 20480 acts on the material shown in the last painted
     * frame.
     */
    private static int selectedKey = 0;

    /**
     * Sub-state that picks which hit areas handleTouch tests. navigateTo sets it to the new state,
     * and dialogs switch it to 9 or 12 and back to the screen's own number.
     */
    public static int menuState;

    // Touch hit boxes for interactive menu elements
    private static final short[][][] hitBoxes = {
        {{30, 159, 30, 45}, {58, 159, 30, 45}, {86, 159, 30, 45}, {114, 159, 30, 45}, {142, 159, 30, 45}, {170, 159, 30, 45}}, // Root buttons
        {{62, 185, 33, 22}, {145, 185, 33, 22}},
        {{0, 190, 45, 24}, {195, 190, 45, 24}},
        {{195, 290, 45, 30}, {0, 290, 45, 30}},
        {{70, 290, 100, 30}},
        {{77, 113, 92, 18}, {77, 148, 92, 18}} // Top menu items
    };

    /**
     * One of five role-select images. loadImages fills them only when null, and updateRoleSelect
     * sets them back to null once a role is confirmed.
     */
    private static Image cornerImage;
    private static Image bottomLineImage;
    private static Image nameBannerImage;
    private static Image confirmKeyImage;
    private static Image backKeyImage;
    private static boolean roleConfirmOpen = false;
    /**
     * 0 or 1. It picks the GameCore.roleSlots entry whose actor is highlighted, animated and
     * confirmed.
     */
    public static byte roleIndex = 0;

    /**
     * Draws only the thumb of a scroll bar inside the track rectangle of a layout frame, and draws
     * nothing when all items fit. The thumb height is the visible share of the track, and its top
     * moves over total - 1 steps. With a 100 px track, 10 items and 4 visible, the thumb is 40 px;
     * offset 3 puts it 3 * 60 / 9 = 20 px down, and offset 9 puts it at the bottom. The clip is
     * left set to the thumb.
     */
    public static void drawScrollBar(Graphics g, int layerIdx, int itemIdx, int totalItems, int visibleItems, int offset, int color) {
        if (totalItems <= visibleItems) return;
        short[] track = Layout.getFrameRect(layerIdx, itemIdx);
        int barHeight = (totalItems <= visibleItems) ? track[3] : (visibleItems * track[3] / totalItems);
        // Layout frames are stored in layout space. Subtracting Layout.offset and adding the slide
        // offset gives screen coordinates, so the bar moves with a sliding panel.
        int barY = track[1] - Layout.offsetY + Layout.textOffsetY;
        if (totalItems > visibleItems) {
            barY += offset * (track[3] - barHeight) / (totalItems - 1);
        }
        g.setClip(track[0] - Layout.offsetX + Layout.textOffsetX, barY, track[2], barHeight);
        g.setColor(color);
        g.fillRect(track[0] - Layout.offsetX + Layout.textOffsetX, barY, track[2], barHeight);
    }

    /**
     * Fills statDeltas with the change the item would bring over whatever is equipped in the same
     * slot. A null item zeroes every entry, which the equip screen uses to show plain current
     * values.
     */
    public static void computeStatDeltas(Item item) {
        if (item == null) {
            for (int i = 0; i < statDeltas.length; i++) {
                statDeltas[i] = 0;
            }
            return;
        }
        short[] newStats = item.stats;
        short[] oldStats = null;
        int slotProperty = -1;
        // Item parts 0, 1 and 4 map to player properties 20, 21 and 24. Those properties hold the
        // equipped item's key into player.items, looked up as a string.
        switch (item.getPart()) {
            case 0:
                slotProperty = 20;
                break;
            case 1:
                slotProperty = 21;
                break;
            case 4:
                slotProperty = 24;
                break;
        }
        // A negative key means the slot is empty, so oldStats stays null and the new stats count
        // in full.
        if (player.properties[slotProperty] >= 0) {
            Item equipped = (Item) player.items.get(String.valueOf(player.properties[slotProperty]));
            if (equipped != null) {
                oldStats = equipped.stats;
            } else {
                System.out.println("------------------\u5f53\u524d\u6b66\u5668\u4e3a\u7a7a");
            }
        }
        // Example: a new stats[1] of 30 against an equipped 20 gives +10, and with nothing
        // equipped it gives +30. Differences are cast back to short.
        statDeltas[0] = (short) (newStats[1] - ((oldStats != null) ? oldStats[1] : 0));
        statDeltas[1] = (short) (newStats[3] - ((oldStats != null) ? oldStats[3] : 0));
        statDeltas[2] = (short) (newStats[4] - ((oldStats != null) ? oldStats[4] : 0));
        statDeltas[3] = (short) (newStats[5] - ((oldStats != null) ? oldStats[5] : 0));
        statDeltas[4] = (short) (newStats[6] - ((oldStats != null) ? oldStats[6] : 0));
    }

    /**
     * Moves the shared icon sprite to the center of a layout frame and sets its animation frame.
     * Callers draw it right after, once per icon, so one sprite serves every row. It is created on
     * first use, and frame -1 returns without changing it.
     */
    public static void placeIconSprite(int layerIdx, int itemIdx, int frame) {
        if (frame == -1) {
            return;
        }
        short[] box = Layout.getFrameRect(layerIdx, itemIdx);
        // Frame center in screen space. Unlike text frames, no slide offset is added here.
        int x = box[0] + box[2] / 2 - Layout.offsetX;
        int y = box[1] + box[3] / 2 - Layout.offsetY;
        if (iconSprite == null) {
            iconSprite = new MapSprite(Resources.animations[Resources.itemIconId], x, y, frame);
            ModelData.bind(Resources.parts);
        }
        iconSprite.setPosX(x);
        iconSprite.setPosY(y);
        iconSprite.play(frame);
    }

    /**
     * Plays BgmPlayer.currentTrack, but only when GameCore.musicEnabled is set.
     */
    public static void startMusicIfOn() {
        if (GameCore.musicEnabled) {
            BgmPlayer.play(BgmPlayer.currentTrack);
        }
    }

    /**
     * Drops the pointer sprite so it is rebuilt on its next draw, then plays track 0 when music is
     * enabled.
     */
    public static void stopMusicIfOn() {
        pointerSprite = null;
        if (GameCore.musicEnabled) {
            BgmPlayer.play(0);
        }
    }

    /**
     * Runs the handler for currentState, which navigateTo keeps equal to the entry at the top of
     * stateHistory.
     */
    public static void update() {
        updateState(currentState);
    }

    /**
     * Clears the full 240x320 screen with a tiled fill and sets the layout font, then draws the
     * state at the top of the history. Binding the parts model data first prepares it for sprites
     * drawn by the screen routines.
     */
    public static void paint(Graphics g) {
        ModelData.bind(Resources.parts);
        g.setClip(0, 0, 240, 320);
        Utils.fillTiled(g, 0, 0, 240, 320, 1610612736);
        g.setFont(Layout.font);
        paintState(g, stateHistory[stateHistoryTop]);
    }

    /**
     * Changes screen while keeping a back stack. A state already in the history cuts the stack
     * back to it: from [0, 2, 4], navigateTo(2) leaves [0, 2] with previousState 0. A new state is
     * pushed: from [0], navigateTo(3) gives [0, 3]. In both cases menuState becomes the new state
     * and the open routine runs, even if the state was already on top.
     */
    public static void navigateTo(int newState) {
        game = CMIDlet.mainCanvas;
        menuState = newState;
        boolean alreadyVisited = false;
        // Only live entries, up to stateHistoryTop, are searched, so stale values above the top
        // are never matched.
        for (int i = 0; i <= stateHistoryTop; i++) {
            if (stateHistory[i] == newState) {
                alreadyVisited = true;
                stateHistoryTop = i;
                currentState = stateHistory[stateHistoryTop];
                if (stateHistoryTop > 0) {
                    previousState = stateHistory[stateHistoryTop - 1];
                } else {
                    previousState = -1;
                }
                break;
            }
        }
        if (!alreadyVisited) {
            previousState = currentState;
            currentState = newState;
            stateHistoryTop++;
            stateHistory[stateHistoryTop] = currentState;
        }
        enterState(currentState);
    }

    /**
     * Clears the slide offsets and accumulators, then runs the open routine that loads the
     * screen's list and sets its starting slide offset. A state number without a case only gets
     * the reset.
     */
    private static void enterState(int state) {
        resetViewOffset();
        switch (state) {
            case 0:
                loadPlayer();
                break;
            case 1:
                slideInPanel();
                break;
            case 2:
                openEquipMenu();
                break;
            case 3:
                openItemScreen();
                break;
            case 4:
                openInlayMenu();
                break;
            case 5:
                openSkillMenu();
                break;
            case 6:
                openQuestList();
                break;
            case 7:
                openTopMenu();
                break;
            case 10:
                loadImages();
                break;
            case 11:
                openTransactionMenu();
                break;
            case 13:
                openExchangeMenu();
                break;
        }
    }

    /**
     * After the screen handler has run, clears Layout.pointerState on frames where no key press is
     * new.
     */
    private static void updateState(int state) {
        switch (state) {
            case 0:
                updateRoot();
                break;
            case 1:
                updateStatus();
                break;
            case 2:
                updateEquipMenu();
                break;
            case 3:
                updateItemScreen();
                break;
            case 4:
                updateInlayMenu();
                break;
            case 5:
                updateSkillMenu();
                break;
            case 6:
                updateQuestList();
                break;
            case 7:
                updateTopMenu();
                break;
            case 10:
                updateRoleSelect();
                break;
            case 11:
                updateTransactionMenu();
                break;
            case 13:
                updateExchangeMenu();
                break;
        }
        if (!KeyInput.hasNewPress()) {
            Layout.pointerState = 0;
        }
    }

    /**
     * Uses the same state numbers as updateState, so each screen with an update handler also has a
     * paint routine.
     */
    private static void paintState(Graphics g, int state) {
        switch (state) {
            case 0:
                paintRoot(g);
                break;
            case 1:
                paintStatus(g);
                break;
            case 2:
                paintEquipMenu(g);
                break;
            case 3:
                paintItemScreen(g);
                break;
            case 4:
                paintInlayMenu(g);
                break;
            case 5:
                paintSkillMenu(g);
                break;
            case 6:
                paintQuestList(g);
                break;
            case 7:
                paintTopMenu(g);
                break;
            case 10:
                paintRoleSelect(g);
                break;
            case 11:
                paintTransactionMenu(g);
                break;
            case 13:
                paintExchangeMenu(g);
                break;
        }
    }

    /**
     * Draws every frame of a layout layer in index order, so later frames paint over earlier ones.
     */
    public static void drawLayer(Graphics g, int layerIdx) {
        for (int i = 0; i < Layout.frameData[layerIdx].length; i++) {
            Layout.drawFrame(g, layerIdx, i);
        }
    }

    /**
     * Sets the slide offset added to layout positions. Open routines use it to start a panel off
     * screen, and animateSlide then brings the offset back to 0.
     */
    public static void setViewOffset(int offsetX, int offsetY) {
        Layout.textOffsetX = offsetX;
        Layout.textOffsetY = offsetY;
    }

    public static void resetViewOffset() {
        Layout.textOffsetX = 0;
        Layout.textOffsetY = 0;
        scrollAccumY = 0;
        scrollAccumX = 0;
    }

    /**
     * Moves one axis's slide offset toward zero with acceleration, one step per call. Axis 0 is
     * vertical with a 16 px snap line, and axis 1 is horizontal with an 8 px line. Direction 0
     * raises the offset and other values lower it. Each step adds speed plus the accumulator, then
     * grows the accumulator. From -200 with speed 16 and acceleration 4 the offset goes -184,
     * -164, -140, -112, -80, -44, -4, 40, and then snaps to 0.
     */
    public static void animateSlide(int speed, int acceleration, int axis, int direction) {
        switch (axis) {
            case 0:
                if (direction == 0) {
                    // An offset of exactly 0 means no slide is running, so it falls through to
                    // resetViewOffset at the end.
                    if (Layout.textOffsetY < 16 && Layout.textOffsetY != 0) {
                        Layout.textOffsetY += speed + scrollAccumY;
                        scrollAccumY += acceleration;
                        return;
                    }
                    if (Layout.textOffsetY >= 16) {
                        Layout.textOffsetY = 0;
                        scrollAccumY = 0;
                        return;
                    }
                } else if (Layout.textOffsetY > -16 && Layout.textOffsetY != 0) {
                    Layout.textOffsetY -= speed + scrollAccumY;
                    scrollAccumY += acceleration;
                    return;
                } else if (Layout.textOffsetY <= -16) {
                    Layout.textOffsetY = 0;
                    scrollAccumY = 0;
                    return;
                }
                break;
            case 1:
                if (direction == 0) {
                    if (Layout.textOffsetX < 8 && Layout.textOffsetX != 0) {
                        Layout.textOffsetX += speed + scrollAccumX;
                        scrollAccumX += acceleration;
                        return;
                    }
                    if (Layout.textOffsetX >= 8) {
                        Layout.textOffsetX = 0;
                        scrollAccumX = 0;
                        return;
                    }
                } else if (Layout.textOffsetX > -8 && Layout.textOffsetX != 0) {
                    Layout.textOffsetX -= speed + scrollAccumX;
                    scrollAccumX += acceleration;
                    return;
                } else if (Layout.textOffsetX <= -8) {
                    Layout.textOffsetX = 0;
                    scrollAccumX = 0;
                    return;
                }
                break;
            default:
                // An unknown axis only prints a message, then falls through to the reset like an
                // idle call.
                System.out.println("\u79fb\u52a8\u7c7b\u578b\u4e0d\u5bf9");
                break;
        }
        resetViewOffset();
    }

    /**
     * Caches the canvas and the current player for the screen routines that read player.
     */
    private static void loadPlayer() {
        game = CMIDlet.mainCanvas;
        player = GameCore.player;
    }

    /**
     * Keys 4 and 8 move over six buttons with wraparound. Key 20480 opens state index + 1, so
     * buttons 0..4 open states 1..5, and button 5 opens state 7.
     */
    private static void updateRoot() {
        if (KeyInput.isPressed(4)) {
            if (menuButtonIndex > 0) {
                menuButtonIndex--;
            } else {
                menuButtonIndex = 5;
            }
        }
        if (KeyInput.isPressed(8)) {
            if (menuButtonIndex < 5) {
                menuButtonIndex++;
            } else {
                menuButtonIndex = 0;
            }
        }
        if (KeyInput.isPressed(20480)) {
            if (menuButtonIndex == 5) {
                navigateTo(7);
            } else {
                navigateTo(menuButtonIndex + 1);
            }
        }
        // Key 8192 leaves the menu by switching GameCore to state 4.
        if (KeyInput.isPressed(8192)) {
            GameCore.setGameState(4);
        }
    }

    private static void paintRoot(Graphics g) {
        drawLayer(g, 0);
        // Highlight frames 2..7 of layer 0 line up with buttons 0..5.
        Layout.drawHighlight(g, 0, 2 + menuButtonIndex, new short[]{0, 0});
        Utils.fillTiled(g, 0, 320 - UiMetrics.barHeight, 240, UiMetrics.barHeight, -1862270976);
        GameCore.drawSoftKey(g, "\u786e\u5b9a", UiMetrics.softKeyAnchors[1], 16764672, 0);
    }

    /**
     * Starts the status panel 200 px to the left. updateStatus slides it in horizontally.
     */
    private static void slideInPanel() {
        setViewOffset(-200, 0);
    }

    private static void updateStatus() {
        animateSlide(16, 4, 1, 0);
        if (KeyInput.isPressed(8192)) {
            navigateTo(0);
        }
    }

    private static void paintStatus(Graphics g) {
        drawLayer(g, 1);
        // Text frames 13..20 of layer 1 show player properties, paired values joined with a slash.
        Layout.drawTextFrame(g, GameCore.player.properties[5] + "", 1, 14, 0, 14089984, -1, 14);
        Layout.drawTextFrame(g, GameCore.player.properties[4] + "", 1, 15, 0, 14089984, -1, 15);
        Layout.drawTextFrame(g, GameCore.player.properties[6] + "%", 1, 20, 0, 14089984, -1, 20);
        Layout.drawTextFrame(g, GameCore.player.properties[2] + "/" + GameCore.player.properties[3], 1, 16, 0, 14089984, -1, 16);
        Layout.drawTextFrame(g, GameCore.player.properties[0] + "/" + GameCore.player.properties[1], 1, 17, 0, 14089984, -1, 17);
        // Property 35 as a whole percentage of property 11: 50 of 200 shows 25%.
        Layout.drawTextFrame(g, 100 * GameCore.player.properties[35] / GameCore.player.properties[11] + "%", 1, 18, 0, 14089984, -1, 18);
        Layout.drawTextFrame(g, GameCore.player.properties[19] + "", 1, 19, 0, 14089984, -1, -1);
        Layout.drawTextFrame(g, GameCore.player.experience + "", 1, 13, 0, 14089984, -1, -1);
        drawSecondaryCursor(g, 14, 1);
    }

    /**
     * Builds questRows from the active quest ids. Each name gets one of two suffixes, depending on
     * whether the quest's status equals GameData.QUEST_READY. It then resets the cursor, offset,
     * marquee id and scroll key, and starts the panel 200 px above.
     */
    private static void openQuestList() {
        int[] questIds = GameData.getActiveQuests();
        questRows = new String[questIds.length][3];
        for (int i = 0; i < questIds.length; i++) {
            questRows[i][0] = ItemTemplates.templates[questIds[i]].name;
            if (ItemTemplates.templates[questIds[i]].status == GameData.QUEST_READY) {
                questRows[i][0] += "(\u672a\u63d0\u4ea4)";
            } else {
                questRows[i][0] += "(\u672a\u5b8c\u6210)";
            }
            questRows[i][1] = ItemTemplates.templates[questIds[i]].description;
            questRows[i][2] = GameCore.getQuestHint(questIds[i]);
        }
        listOffset = 0;
        listCursor = 0;
        Layout.lastMarqueeId = -1;
        Layout.setScrollKey(0);
        setViewOffset(0, -200);
    }

    /**
     * Moves the selection through a window of four rows. The cursor moves first, and the offset
     * scrolls only at the window's edge. With 6 quests, key 2 on row 3 raises listOffset up to 2,
     * which brings quest 5 into the last row. The scroll key is set to the selected quest. With no
     * quests, neither index moves.
     */
    private static void updateQuestList() {
        animateSlide(16, 4, 0, 0);
        if (KeyInput.isPressed(8192)) {
            // Key 8192 here leaves the menu through GameCore state 4, not back to the root screen.
            GameCore.setGameState(4);
        } else if (KeyInput.isPressed(1)) {
            if (listCursor > 0) {
                listCursor--;
            } else if (listOffset > 0) {
                listOffset--;
            }
            Layout.setScrollKey(listCursor + listOffset);
        } else if (KeyInput.isPressed(2)) {
            int maxVisible = Math.min(4, questRows.length);
            if (listCursor < maxVisible - 1) {
                listCursor++;
            } else if (listOffset < questRows.length - 4) {
                listOffset++;
            }
            Layout.setScrollKey(listCursor + listOffset);
        }
    }

    private static void paintQuestList(Graphics g) {
        drawLayer(g, 6);
        // With an empty list there is no row to highlight and no scroll bar to draw.
        if (questRows.length > 0) {
            Layout.drawHighlight(g, 6, 10 + listCursor, null);
        }
        int maxVisible = Math.min(4, questRows.length);
        if (questRows.length > 0) {
            drawScrollBar(g, 6, 9, questRows.length, 4, listOffset, 16711680);
        }
        // maxVisible never exceeds the row count, and listOffset stays at most length - 4, so
        // listOffset + i is always a real row.
        for (int i = 0; i < maxVisible; i++) {
            short[] pos = Layout.getFrameRect(6, 14 + i);
            Rect rect = new Rect(pos[0] - Layout.offsetX, pos[1] - Layout.offsetY, pos[2], pos[3]);
            Layout.drawScrollingText(g, questRows[listOffset + i][0], rect, 14089984, -1, i + listOffset);
        }
        // The selected index points past the end only when the list is empty, and then no detail
        // text is drawn.
        if (listCursor + listOffset < questRows.length) {
            Layout.drawTextFrame(g, questRows[listCursor + listOffset][1], 6, 8, Layout.getFrameFlags(6, 8), 14089984, -1, listCursor + listOffset);
        }
        if (listCursor + listOffset < questRows.length) {
            short[] pos = Layout.getFrameRect(6, 18);
            Rect rect = new Rect(pos[0] - Layout.offsetX, pos[1] - Layout.offsetY, pos[2], pos[3]);
            Layout.drawScrollingText(g, questRows[listCursor + listOffset][2], rect, 14089984, -1, listCursor + listOffset);
        }
    }

    /**
     * Opens on the slot list (category 0) with zeroed deltas and the panel 300 px to the right.
     */
    private static void openEquipMenu() {
        choosingSlot = false;
        computeStatDeltas(null);
        itemMenu.setCategory(0, true);
        setViewOffset(300, 0);
    }

    /**
     * Two modes share this handler: the slot list, and the candidate list for one slot. An open
     * error dialog takes priority and swallows every key except 8192.
     */
    private static void updateEquipMenu() {
        animateSlide(16, 4, 1, 1);
        if (messagePending) {
            if (KeyInput.isPressed(8192)) {
                messagePending = false;
            }
            return;
        }
        // handleInput reports whether the selection moved. Deltas are recomputed only then, and
        // only in candidate mode.
        boolean selectionChanged = itemMenu.handleInput();
        Item item = itemMenu.getSelected();
        if (selectionChanged && choosingSlot) {
            computeStatDeltas(item);
        }
        if (choosingSlot) {
            if (KeyInput.isPressed(8192)) {
                choosingSlot = false;
                computeStatDeltas(null);
                itemMenu.setCategory(0, false);
            }
            if (KeyInput.isPressed(20480)) {
                // Row 0 of the candidate list returns to the slot list without equipping anything,
                // and the deltas are cleared.
                if (itemMenu.getSelectedIndex() == 0) {
                    choosingSlot = false;
                    computeStatDeltas(null);
                    itemMenu.setCategory(0, false);
                } else if (player.equipItem(item)) {
                    choosingSlot = false;
                    computeStatDeltas(null);
                    itemMenu.setCategory(0, false);
                } else {
                    messagePending = true;
                }
            }
            return;
        }
        if (KeyInput.isPressed(8192)) {
            // If the menu was reached from GameCore state 15, 16 or 18, key 8192 returns to state
            // 16. Otherwise it goes back to the root screen.
            if (GameCore.lastState == 15 || GameCore.lastState == 16 || GameCore.lastState == 18) {
                GameCore.setGameState(16);
            } else {
                navigateTo(0);
            }
        } else if (KeyInput.isPressed(20480)) {
            // Slot rows 0..2 open candidate categories 1..3 and record the equipped key from
            // properties 20, 21 or 24.
            choosingSlot = true;
            switch (itemMenu.getSelectedIndex()) {
                case 0:
                    itemMenu.setCategory(1, true);
                    equippedKey = player.properties[20];
                    break;
                case 1:
                    itemMenu.setCategory(2, true);
                    equippedKey = player.properties[21];
                    break;
                case 2:
                    itemMenu.setCategory(3, true);
                    equippedKey = player.properties[24];
                    break;
            }
        }
    }

    private static void paintEquipMenu(Graphics g) {
        drawLayer(g, 2);
        // Each stat is shown as the player's property plus its delta, with color and marker text
        // chosen by the delta's sign. The fifth value ends in a percent sign and uses frames 34
        // and 35 instead of 12 - i and 32 - i.
        for (int i = 0; i < statDeltas.length; i++) {
            int propertyIndex = 0;
            switch (i) {
                case 0:
                    propertyIndex = 1;
                    break;
                case 1:
                    propertyIndex = 3;
                    break;
                case 2:
                    propertyIndex = 4;
                    break;
                case 3:
                    propertyIndex = 5;
                    break;
                case 4:
                    propertyIndex = 6;
                    break;
            }
            int color = 0;
            String arrow = " ";
            if (statDeltas[i] > 0) {
                color = 65280;
                arrow = "\u5347";
            } else if (statDeltas[i] < 0) {
                color = 16711680;
                arrow = "\u964d";
            } else {
                color = 14089984;
            }
            if (i == 4) {
                Layout.drawTextFrame(g, (GameCore.player.properties[propertyIndex] + statDeltas[i]) + "%", 2, 34, 0, color, -1, 12 - i);
                Layout.drawTextFrame(g, arrow, 2, 35, 0, color, -1, 32 - i);
            } else {
                Layout.drawTextFrame(g, (GameCore.player.properties[propertyIndex] + statDeltas[i]) + "", 2, 12 - i, 0, color, -1, 12 - i);
                Layout.drawTextFrame(g, arrow, 2, 32 - i, 0, color, -1, 32 - i);
            }
        }
        if (choosingSlot) {
            int maxVisible = Math.min(itemMenu.getVisibleCount(), itemMenu.getCount());
            Layout.drawHighlight(g, 2, 15 + itemMenu.getCursorRow(), null);
            for (int i = 0; i < maxVisible; i++) {
                // Absolute row 0 of the candidate list has no item, so a fixed label is drawn
                // instead of a name.
                if (i + itemMenu.getScrollOffset() == 0) {
                    Layout.drawTextFrame(g, (equippedKey < 0) ? "\u8fd4\u56de" : "\u8fd4\u56de", 2, 15, 0, 14089984, -1, 15);
                } else {
                    Item item = itemMenu.getItem(i + itemMenu.getScrollOffset());
                    Layout.drawTextFrame(g, "\u88c5\u5907" + item.getName(), 2, 15 + i, 0, 14089984, -1, 15);
                }
            }
        } else {
            Layout.drawHighlight(g, 2, 15 + itemMenu.getCursorRow(), null);
            for (int i = 0; i < itemMenu.getVisibleCount(); i++) {
                // Slot rows are three frames apart: the label at 18 + 3i, the icon at 19 + 3i and
                // the item name at 20 + 3i.
                Layout.drawTextFrame(g, EQUIP_SLOT_NAMES[i + itemMenu.getScrollOffset()], 2, 18 + i * 3, 0, 14089984, -1, 18);
                Item slotItem = itemMenu.getItem(i + itemMenu.getScrollOffset());
                if (slotItem != null) {
                    Layout.drawTextFrame(g, slotItem.getName(), 2, 20 + i * 3, 0, 14089984, -1, 20);
                    placeIconSprite(2, 19 + i * 3, slotItem.getIconId());
                    GameCore.drawSprite(g, iconSprite);
                } else {
                    Layout.drawTextFrame(g, "\u672a\u88c5\u5907", 2, 20 + i * 3, 0, 14089984, -1, 20);
                }
            }
        }
        if (itemMenu.getCount() > 0) {
            // The selected index is passed as the scroll offset, so the thumb reaches the bottom
            // on the last row.
            drawScrollBar(g, 2, 27, itemMenu.getCount(), itemMenu.getVisibleCount(), itemMenu.getSelectedIndex(), 16711680);
        }
        if (itemMenu.getSelected() != null) {
            Layout.drawTextFrame(g, itemMenu.getSelected().getDescription(), 2, 14, 17, 14089984, -1, 15 + itemMenu.getSelectedIndex());
        }
        if (messagePending) {
            Utils.drawDialogButtons(g, equipErrorText, null, "\u8fd4\u56de", 14089984, 0);
        }
    }

    /**
     * Loads the equipped items, selects the first and computes its text and flags. A null list
     * returns early, leaving the flags and slide offset as they were.
     */
    private static void openInlayMenu() {
        inlayList = GameCore.player.getEquipped();
        if (inlayList == null) {
            return;
        }
        inlayIndex = 0;
        notEnoughGems = false;
        slotFull = false;
        inlayPending = false;
        refreshInlayInfo();
        // The panel starts 320 px below and slides up via animateSlide on axis 0, direction 1.
        setViewOffset(0, 320);
    }

    /**
     * Four result dialogs are checked in a fixed order, and only key 8192 closes each one. Closing
     * the success or failure dialog reruns refreshInlayInfo, since level and gem count have
     * changed.
     */
    private static void updateInlayMenu() {
        animateSlide(16, 4, 0, 1);
        if (inlayList != null) {
            inlayItemKey = inlayList[inlayIndex].getUid();
        }
        if (inlaySuccess) {
            if (KeyInput.isPressed(8192)) {
                refreshInlayInfo();
                inlaySuccess = false;
            }
            return;
        }
        if (gemsShortShown) {
            if (KeyInput.isPressed(8192)) {
                gemsShortShown = false;
            }
            return;
        }
        if (slotFullShown) {
            if (KeyInput.isPressed(8192)) {
                slotFullShown = false;
            }
            return;
        }
        if (inlayFailShown) {
            if (KeyInput.isPressed(8192)) {
                refreshInlayInfo();
                inlayFailShown = false;
            }
            return;
        }
        if (KeyInput.isPressed(8192)) {
            if (GameCore.lastState == 15 || GameCore.lastState == 16 || GameCore.lastState == 18) {
                GameCore.setGameState(16);
            } else {
                navigateTo(0);
            }
        }
        if (inlayList == null) {
            return;
        }
        // Key 20480 shows a dialog when the cached flags block it. Otherwise it rolls 1..100 and
        // succeeds when the roll is at most getSuccessRate for the next level.
        if (KeyInput.isPressed(20480)) {
            if (slotFull) {
                slotFullShown = true;
                return;
            }
            if (notEnoughGems) {
                gemsShortShown = true;
                return;
            }
            int roll = Utils.randomRange(1, 100);
            int nextLevel = inlayList[inlayIndex].getLevel() + 1;
            if (roll <= inlayList[inlayIndex].getSuccessRate(nextLevel)) {
                // The item is unequipped before levelUp and equipped again afterwards, so the
                // level changes while the item is off the player.
                GameCore.player.unequipItem(inlayList[inlayIndex]);
                inlayList[inlayIndex].levelUp();
                GameCore.player.equipItem(inlayList[inlayIndex]);
                // Gems are discarded on success and on failure alike. The key is 0x1000 combined
                // with the item's slot, so slot 2 gives 0x1002.
                GameCore.player.discardItem(0x1000 | inlayList[inlayIndex].getSlot(), inlayList[inlayIndex].getGemsNeeded(nextLevel));
                inlaySuccess = true;
                EventLog.saveGame("CL_GAME_RL", 1);
            } else {
                GameCore.player.discardItem(0x1000 | inlayList[inlayIndex].getSlot(), inlayList[inlayIndex].getGemsNeeded(nextLevel));
                inlayFailShown = true;
                KeyInput.reset();
            }
            return;
        }

        // Switching needs at least two items. Keys 4 and 8 move the index with wraparound, then
        // refresh the text.
        if (inlayList.length < 2) {
            return;
        }
        if (KeyInput.isPressed(4)) {
            inlayIndex--;
            if (inlayIndex < 0) {
                inlayIndex = inlayList.length - 1;
            }
            refreshInlayInfo();
        } else if (KeyInput.isPressed(8)) {
            inlayIndex++;
            if (inlayIndex >= inlayList.length) {
                inlayIndex = 0;
            }
            refreshInlayInfo();
        }
    }

    /**
     * Draws the icon, name, wrapped description and effect line for the current item, then any
     * open result dialog on top.
     */
    private static void paintInlayMenu(Graphics g) {
        if (inlayList == null) {
            return;
        }
        drawLayer(g, 4);
        if (inlayList == null) {
            return;
        }
        ModelData.bind(Resources.parts);
        placeIconSprite(4, 10, inlayList[inlayIndex].getIconId());
        GameCore.drawSprite(g, iconSprite);
        Layout.drawTextFrame(g, inlayItemName, 4, 9, 17, 14089984, -1, 9);
        short[] descPos = Layout.getFrameRect(4, 12);
        GraphicsUtil.drawWrappedText(g, inlayItemDesc, 0, descPos[0] - Layout.offsetX + Layout.textOffsetX, descPos[1] - Layout.offsetY + Layout.textOffsetY, descPos[2], descPos[3], 17, 14089984, -1);
        Layout.drawTextFrame(g, inlayItemEffect, 4, 11, 17, 14089984, -1, 11);
        if (inlaySuccess) {
            Utils.drawDialogButtons(g, inlaySuccessText, null, "\u8fd4\u56de", 14089984, 0);
        }
        if (gemsShortShown) {
            Utils.drawDialogButtons(g, gemsShortText, null, "\u8fd4\u56de", 14089984, 0);
        }
        if (slotFullShown) {
            Utils.drawDialogButtons(g, slotFullText, null, "\u8fd4\u56de", 14089984, 0);
        }
        if (inlayFailShown) {
            Utils.drawDialogButtons(g, inlayFailText, null, "\u8fd4\u56de", 14089984, 0);
        }
    }

    /**
     * Recomputes the name, description, effect line and the slotFull and notEnoughGems flags for
     * the item at inlayIndex. It also resets the marquee so new text scrolls from the start. For a
     * max-level item it sets slotFull and returns early, leaving notEnoughGems as it was.
     */
    public static void refreshInlayInfo() {
        if (inlayList == null) {
            return;
        }
        Layout.lastMarqueeId = -1;
        Item item = inlayList[inlayIndex];
        inlayItemName = item.getName();
        if (item.isMaxLevel()) {
            inlayItemDesc = "\u88c5\u5907\u63d2\u69fd\u5df2\u6ee1\uff01";
            inlayItemEffect = " ";
            slotFull = true;
            return;
        }
        int nextLevel = item.getLevel() + 1;
        // The item's part picks both the gem name and which bonus appears: parts 0 and 1 each have
        // their own, and any other part uses the third.
        short gemKind = item.getPart();
        String gemName;
        if (gemKind == 0) {
            gemName = "\u7ea2\u7425\u73c0";
        } else if (gemKind == 1) {
            gemName = "\u84dd\u739b\u7459";
        } else {
            gemName = "\u9ed1\u66dc\u77f3";
        }
        int gemsNeeded = item.getGemsNeeded(nextLevel);
        int gemsOwned = GameCore.player.getPackCount(item);
        if (gemsNeeded > gemsOwned) {
            notEnoughGems = true;
        } else {
            notEnoughGems = false;
        }
        // The shown rate is read from this table by next level, while the roll in updateInlayMenu
        // uses getSuccessRate. nextLevel must stay within 0..10 to index it.
        int[] successRates = {100, 100, 90, 85, 80, 75, 65, 60, 50, 40, 30};
        // Example: level 3 with state[5] of 6 shows 2/5 and rate successRates[4] = 80. The parts
        // are joined with '&' before being drawn as wrapped text.
        inlayItemDesc = "\u6709" + gemName + gemsOwned + "&\u5df2\u9576\u5d4c\u5b9d\u77f3" + (item.getLevel() - 1) + "/" + (item.state[5] - 1) + "&\u6210\u529f\u7387\uff1a" + successRates[nextLevel] + "%";
        // Bonuses for the next level. Entries 4, 5 and 6 feed the effect line for part 0, part 1
        // and other parts.
        short[] bonuses = item.getBonuses((short) (item.getLevel() + 1));
        short attackBonus = bonuses[4];
        short defenseBonus = bonuses[5];
        short critBonus = bonuses[6];
        if (gemKind == 0) {
            inlayItemEffect = "\u653b\u51fb + " + attackBonus;
        } else if (gemKind == 1) {
            inlayItemEffect = "\u9632\u5fa1 + " + defenseBonus;
        } else {
            inlayItemEffect = "\u66b4\u51fb + " + critBonus + "%";
        }
        slotFull = false;
    }

    /**
     * Starts on tab 0 with category 4, both dialogs closed, and the panel 200 px above.
     */
    private static void openItemScreen() {
        quantityOpen = false;
        useDialogOpen = false;
        itemTab = 0;
        itemMenu.setCategory(4, true);
        setViewOffset(0, -200);
    }

    /**
     * Dialogs are handled in priority order: sell error, use confirmation, quantity, then the use
     * choice. Each returns, so lower layers ignore that frame's keys. With no dialog open, it
     * moves the list, cycles tabs and opens the dialog for the current tab.
     */
    private static void updateItemScreen() {
        animateSlide(16, 4, 0, 0);
        if (sellErrorShown) {
            if (KeyInput.isPressed(8192)) {
                sellErrorShown = false;
            }
            return;
        }
        if (confirmUseOpen) {
            if (KeyInput.isPressed(20480)) {
                // The item is used only after this second confirmation, and either key closes the
                // dialog.
                GameCore.player.useItemObj(itemMenu.getSelected());
                confirmUseOpen = false;
            } else if (KeyInput.isPressed(8192)) {
                confirmUseOpen = false;
            }
            return;
        }
        if (quantityOpen) {
            // The quantity wraps: going below 1 jumps to the item's count, and going above it
            // jumps back to 1.
            if (KeyInput.isPressed(4)) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = itemMenu.getSelected().getCount();
                }
            } else if (KeyInput.isPressed(8)) {
                if (quantity < itemMenu.getSelected().getCount()) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (KeyInput.isPressed(20480)) {
                // Tab 1 removes through removeItemCount, and other tabs through discardItemObj.
                // Either way the player gains quantity times getPrice(true): 3 at 20 adds 60. A
                // row whose count reaches 0 is removed from the list.
                switch (itemTab) {
                    case 1:
                        player.removeItemCount(itemMenu.getSelected(), quantity);
                        break;
                    default:
                        player.discardItemObj(itemMenu.getSelected(), quantity);
                        break;
                }
                player.experience += quantity * itemMenu.getSelected().getPrice(true);
                quantityOpen = false;
                menuState = 3;
                if (itemMenu.getSelected().getCount() <= 0) {
                    itemMenu.removeItem(itemMenu.getSelectedIndex());
                }
            } else if (KeyInput.isPressed(8192)) {
                quantityOpen = false;
                menuState = 3;
            }
            return;
        }
        if (useDialogOpen) {
            if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
                useDialogChoice = (useDialogChoice == 0) ? 1 : 0;
            }
            if (KeyInput.isPressed(20480)) {
                switch (useDialogChoice) {
                    case 0:
                        useDialogOpen = false;
                        Item selected = itemMenu.getSelected();
                        // An item whose tip parses to 5 needs GameData.flags[10] to be 0 plus a
                        // second confirmation; otherwise a message is shown. getTip must return a
                        // number, or parseInt throws.
                        if (Integer.parseInt(selected.getTip()) == 5) {
                            if (GameData.flags[10] != 0) {
                                GameCore.showMessage((byte) 2, "提示:当前不能使用回城卷！", (short) 242);
                            } else {
                                confirmUseOpen = true;
                            }
                        } else {
                            GameCore.player.useItemObj(selected);
                            menuState = 3;
                            if (itemMenu.getSelected().getCount() <= 0) {
                                itemMenu.removeItem(itemMenu.getSelectedIndex());
                            }
                        }
                        break;
                    case 1:
                        useDialogOpen = false;
                        quantityOpen = true;
                        menuState = 12;
                        quantity = 1;
                        break;
                }
            }
            if (KeyInput.isPressed(8192)) {
                useDialogOpen = false;
                menuState = 3;
            }
            return;
        }
        itemMenu.handleInput();
        // A tab change reloads the list with category 4 + tab and resets the marquee, so the old
        // text stops scrolling.
        int previousTab = itemTab;
        if (KeyInput.isPressed(4)) {
            if (itemTab > 0) {
                itemTab--;
            } else {
                itemTab = 2;
            }
        }
        if (KeyInput.isPressed(8)) {
            if (itemTab < 2) {
                itemTab++;
            } else {
                itemTab = 0;
            }
        }
        if (previousTab != itemTab) {
            Layout.lastMarqueeId = -1;
            switch (itemTab) {
                case 0:
                    itemMenu.setCategory(4, true);
                    break;
                case 1:
                    itemMenu.setCategory(5, true);
                    break;
                case 2:
                    itemMenu.setCategory(6, true);
                    break;
                case 3:
                    itemMenu.setCategory(7, true);
                    break;
            }
        }
        if (KeyInput.isPressed(20480)) {
            if (itemMenu.getCount() <= 0) {
                return;
            }
            Item currentItem = itemMenu.getSelected();
            switch (itemTab) {
                case 0:
                    useDialogOpen = true;
                    useDialogChoice = 0;
                    menuState = 9;
                    break;
                case 1:
                case 2:
                case 3:
                    // Tabs 1..3 open the quantity dialog only for items with a positive
                    // getPrice(false). Other items show the sell error instead.
                    if (currentItem.getPrice(false) > 0) {
                        quantityOpen = true;
                        menuState = 12;
                        quantity = 1;
                    } else {
                        sellErrorShown = true;
                        return;
                    }
                    break;
            }
        }
        if (KeyInput.isPressed(8192)) {
            navigateTo(0);
        }
    }

    /**
     * Focus is shown on the active tab frame by overriding its image and color for this draw only.
     * Both are set back to -1 right after, so later draws of layer 3 are not left focused.
     */
    private static void paintItemScreen(Graphics g) {
        int tabFrame = 5 + itemTab;
        Layout.setImageOverride(3, tabFrame, Layout.getFocusImage(3, tabFrame));
        Layout.setColorOverride(3, tabFrame, Layout.getFocusColor(3, tabFrame));
        drawLayer(g, 3);
        Layout.setImageOverride(3, tabFrame, (short) -1);
        Layout.setColorOverride(3, tabFrame, (short) -1);
        int maxVisible = Math.min(itemMenu.getCount(), itemMenu.getVisibleCount());
        Layout.drawHighlight(g, 3, 19 + itemMenu.getCursorRow(), null);
        for (int i = 0; i < maxVisible; i++) {
            Item item = itemMenu.getItem(i + itemMenu.getScrollOffset());
            // Drawing stops at the first missing item, which skips the description, scroll bar and
            // dialogs for that frame.
            if (item == null) {
                return;
            }
            // Rows are three frames apart: the icon at 23 + 3i, the name at 24 + 3i and the count
            // at 25 + 3i.
            Layout.drawTextFrame(g, item.getName(), 3, 24 + i * 3, 0, 14089984, -1, 24);
            Layout.drawTextFrame(g, item.getCount() + "", 3, 25 + i * 3, 0, 14089984, -1, 25);
            placeIconSprite(3, 23 + i * 3, item.getIconId());
            GameCore.drawSprite(g, iconSprite);
        }
        if (itemMenu.getSelected() != null) {
            Layout.drawTextFrame(g, itemMenu.getSelected().getDescription(), 3, 18, 17, 14089984, -1, itemMenu.getSelectedIndex());
        }
        if (itemMenu.getCount() > 0) {
            drawScrollBar(g, 3, 36, itemMenu.getCount(), itemMenu.getVisibleCount(), itemMenu.getSelectedIndex(), 16711680);
        }
        // The same temporary focus override marks the current choice in the layer 9 dialog.
        if (useDialogOpen) {
            Layout.setImageOverride(9, 2 + useDialogChoice, Layout.getFocusImage(9, 2 + useDialogChoice));
            Layout.setColorOverride(9, 2 + useDialogChoice, Layout.getFocusColor(9, 2 + useDialogChoice));
            drawLayer(g, 9);
            Layout.setImageOverride(9, 2 + useDialogChoice, (short) -1);
            Layout.setColorOverride(9, 2 + useDialogChoice, (short) -1);
        } else if (quantityOpen) {
            drawLayer(g, 12);
            Layout.drawTextFrame(g, sellLabel, 12, 5, 17, 240895, -1, 5);
            Layout.drawTextFrame(g, itemMenu.getSelected().getName(), 12, 7, 17, 14089984, -1, 7);
            Layout.drawTextFrame(g, quantity + "", 12, 4, 17, 14089984, -1, 4);
            // The shown total is quantity times getPrice(true), the amount the player gains on
            // confirm.
            Layout.drawTextFrame(g, quantity * itemMenu.getSelected().getPrice(true) + "", 12, 6, 17, 14089984, -1, 6);
        }
        if (sellErrorShown) {
            Utils.drawDialogButtons(g, sellErrorText, null, "\u8fd4\u56de", 14089984, 0);
        } else if (confirmUseOpen) {
            Utils.drawDialogButtons(g, confirmUseText, "\u786e\u5b9a", "\u53d6\u6d88", 14089984, 0);
        }
    }

    /**
     * Loads the skill list (category 10) and clears pending keys, so the press that opened the
     * screen is not read as an upgrade.
     */
    private static void openSkillMenu() {
        itemMenu.setCategory(10, true);
        KeyInput.reset();
        setViewOffset(-150, 0);
        Layout.setScrollKey(0);
    }

    /**
     * Each key 20480 press spends one skill point from property 36 and raises the selected skill's
     * state[4]. While 20480 is held, this repeats once per frame.
     */
    private static void updateSkillMenu() {
        animateSlide(16, 4, 1, 0);
        Hero player = GameCore.player;
        // The no-points and max-level dialogs block input until key 8192, which clears all three
        // flags and pending keys.
        if (noPointsShown || maxLevelShown) {
            if (KeyInput.isPressed(8192)) {
                maxLevelShown = false;
                noPointsShown = false;
                upgradeDoneShown = false;
                KeyInput.reset();
            }
            return;
        }
        if (upgradeDoneShown) {
            if (KeyInput.isPressed(8192)) {
                maxLevelShown = false;
                noPointsShown = false;
                upgradeDoneShown = false;
                KeyInput.reset();
                // The list is reloaded because the upgraded skill has been replaced in
                // player.skills.
                itemMenu.refresh();
            }
            return;
        }
        itemMenu.handleInput();
        if (KeyInput.isPressed(8192)) {
            if (GameCore.lastState == 15 || GameCore.lastState == 16 || GameCore.lastState == 18) {
                GameCore.setGameState(16);
            } else {
                navigateTo(0);
            }
        } else if (KeyInput.isPressed(20480) || KeyInput.isHeld(20480)) {
            if (player.properties[36] <= 0) {
                noPointsShown = true;
                return;
            }
            if (itemMenu.getSelected().getNextLevel() < 0) {
                maxLevelShown = true;
                return;
            }
            // Column 6 of skillTable is the level cap, and column 2 the follow-up skill id,
            // negative when there is none.
            short maxLevel = GameData.skillTable[itemMenu.getSelected().getTemplateIndex()][6];
            player.properties[36]--;
            itemMenu.getSelected().state[4]++;
            // Reaching the cap with a follow-up replaces every matching entry in player.skills
            // with Item.create(2, id) and shows the upgrade dialog. Below the cap no dialog
            // appears.
            if (itemMenu.getSelected().state[4] >= maxLevel && GameData.skillTable[itemMenu.getSelected().getTemplateIndex()][2] >= 0) {
                Item nextSkill = Item.create((short) 2, GameData.skillTable[itemMenu.getSelected().getTemplateIndex()][2]);
                for (int i = 0; i < player.skills.length; i++) {
                    if (player.skills[i] == itemMenu.getSelected()) {
                        player.skills[i] = nextSkill;
                    }
                }
                upgradeDoneShown = true;
                KeyInput.reset();
            }
        }
    }

    private static void paintSkillMenu(Graphics g) {
        drawLayer(g, 5);
        Layout.drawTextFrame(g, player.properties[36] + "", 5, 13, 17, 14089984, -1, 13);
        Layout.drawHighlight(g, 5, 6 + itemMenu.getCursorRow(), new short[]{0, 0});
        for (int i = 0; i < Math.min(itemMenu.getVisibleCount(), itemMenu.getCount()); i++) {
            short[] pos = Layout.getFrameRect(5, 9 + i);
            Rect rect = new Rect(pos[0] - Layout.offsetX, pos[1] - Layout.offsetY, pos[2], pos[3]);
            short maxLevel = GameData.skillTable[itemMenu.getItem(i + itemMenu.getScrollOffset()).getTemplateIndex()][6];
            short skillLevel = itemMenu.getItem(i + itemMenu.getScrollOffset()).state[4];
            if (maxLevel > 0) {
                // The bar width scales with level: a 100 px frame at level 3 of 5 gives 60 px. A
                // cap of 0 draws no bar.
                int barWidth = pos[2] * skillLevel / maxLevel;
                g.setClip(0, 0, 240, 320);
                g.setColor(16763648);
                g.fillRoundRect(pos[0] - Layout.offsetX + Layout.textOffsetX, pos[1] - Layout.offsetY + 1 + Layout.textOffsetY, barWidth, pos[3] - 2, 3, 3);
            }
            // The marquee key is 0 for the cursor row and 1 for other rows.
            Layout.drawScrollingText(g, itemMenu.getItem(i + itemMenu.getScrollOffset()).getName() + " " + skillLevel + "/" + maxLevel, rect, 14089984, -1, (i == itemMenu.getCursorRow()) ? 0 : 1);
        }
        Layout.drawTextFrame(g, itemMenu.getSelected().getDescription(), 5, 4, 17, 14089984, -1, itemMenu.getSelectedIndex());
        if (upgradeDoneShown) {
            Utils.drawDialogButtons(g, upgradeDoneText, null, "\u8fd4\u56de", 14089984, 0);
        } else if (noPointsShown) {
            Utils.drawDialogButtons(g, noPointsText, null, "\u8fd4\u56de", 14089984, 0);
        } else if (maxLevelShown) {
            Utils.drawDialogButtons(g, maxLevelText, null, "\u8fd4\u56de", 14089984, 0);
        }
    }

    /**
     * The top menu panel starts 300 px to the right and slides in leftward.
     */
    private static void openTopMenu() {
        setViewOffset(300, 0);
    }

    /**
     * Draws the pointer sprite centered in a layout frame, 20 px lower, following the slide
     * offset. The sprite is created on first use and reused afterwards.
     */
    private static void drawSecondaryCursor(Graphics g, int layerIdx, int itemIdx) {
        boolean blink = (player.getFacing() == 0);
        int frame = blink ? 0 : 0;
        short[] pos = Layout.getFrameRect(layerIdx, itemIdx);
        int x = pos[0] + (pos[2] >> 1) - Layout.offsetX + Layout.textOffsetX;
        int y = pos[1] + (pos[3] >> 1) - Layout.offsetY + Layout.textOffsetY + 20;
        ModelData.bind(Resources.parts);
        if (pointerSprite == null) {
            pointerSprite = new MapSprite(Resources.animations[Resources.pointerId], x, y, frame);
        }
        pointerSprite.setPosX(x);
        pointerSprite.setPosY(y);
        pointerSprite.play(frame);
        pointerSprite.draw(g);
    }

    /**
     * Rows wrap over TOP_MENU_ITEMS. With the return dialog open, key 20480 resets the game and
     * enters the main menu. Otherwise row 0 switches GameCore to state 9 and row 1 opens the
     * dialog. Key 8192 closes the dialog first, then returns to the root screen.
     */
    private static void updateTopMenu() {
        animateSlide(16, 4, 1, 1);
        if (KeyInput.isPressed(1)) {
            menuCursor--;
            if (menuCursor < 0) {
                menuCursor = TOP_MENU_ITEMS.length - 1;
            }
        } else if (KeyInput.isPressed(2)) {
            menuCursor++;
            if (menuCursor > TOP_MENU_ITEMS.length - 1) {
                menuCursor = 0;
            }
        } else if (KeyInput.isPressed(20480)) {
            if (returnConfirmOpen) {
                returnConfirmOpen = false;
                GameCore.resetGame(true);
                GameCore.enterMainMenu();
            } else {
                switch (menuCursor) {
                    case 0:
                        GameCore.setGameState(9);
                        break;
                    case 1:
                        returnConfirmOpen = true;
                        break;
                    case -1:
                        GameCore.musicEnabled = !GameCore.musicEnabled;
                        break;
                }
            }
        } else if (KeyInput.isPressed(8192)) {
            if (returnConfirmOpen) {
                returnConfirmOpen = false;
            } else {
                navigateTo(0);
            }
        }
    }

    /**
     * With the dialog open, only the layer and the question text are drawn, horizontally centered
     * with its bottom at (120, 160).
     */
    private static void paintTopMenu(Graphics g) {
        drawLayer(g, 7);
        if (returnConfirmOpen) {
            g.setColor(14089984);
            g.drawString(returnConfirmText, 120, 160, 33);
            return;
        }
        Layout.drawHighlight(g, 7, 4 + menuCursor, null);
        for (int i = 0; i < TOP_MENU_ITEMS.length; i++) {
            Layout.drawTextFrame(g, TOP_MENU_ITEMS[i], 7, i + 8, 17, 14089984, -1, 0);
        }
    }

    /**
     * openTransactionMenu reads this value, so it must be set before navigating to state 11.
     */
    public static void setScreenMode(byte mode) {
        screenMode = mode;
    }

    public static byte getScreenMode() {
        return screenMode;
    }

    /**
     * Clears the buy dialog flags and count and picks the starting tab from screenMode. The view
     * offset is reset, so the shop opens without a slide.
     */
    public static void openTransactionMenu() {
        goldNotEnoughShown = false;
        buySuccessShown = false;
        buyQuantity = 0;
        buyOpen = false;
        loadPlayer();
        resetViewOffset();
        menuState = 11;
        shopTab = (screenMode == 1) ? 0 : 1;
        itemMenu.setCategory((shopTab == 0) ? 8 : 9, true);
    }

    /**
     * Empties the shared list when the shop is left, before the game state changes.
     */
    public static void closeShop() {
        itemMenu.clear();
    }

    /**
     * Result dialogs come first, then the buy dialog, then tab switching and list input. Key 20480
     * on the list opens the buy dialog with one unit.
     */
    public static void updateTransactionMenu() {
        if (buySuccessShown) {
            if (KeyInput.isPressed(8192)) {
                buySuccessShown = false;
            }
            return;
        }
        if (goldNotEnoughShown) {
            // Closed by key 8192 only on frames where 20480 is not also pressed.
            if (!KeyInput.isPressed(20480) && KeyInput.isPressed(8192)) {
                goldNotEnoughShown = false;
            }
            return;
        }
        if (buyOpen) {
            if (KeyInput.isPressed(4) && buyQuantity > 1) {
                buyQuantity--;
            }
            if (KeyInput.isPressed(8)) {
                buyQuantity++;
            }
            // The total is recomputed every frame from getPrice(false): 3 units at 50 cost 150,
            // checked against player.experience.
            int totalCost = itemMenu.getSelected().getPrice(false) * buyQuantity;
            if (KeyInput.isPressed(20480)) {
                if (totalCost > player.experience) {
                    goldNotEnoughShown = true;
                    return;
                }
                buyOpen = false;
                buySuccessShown = true;
                // The full cost is taken once, then one add call is made per unit bought.
                player.addExperience(-totalCost);
                switch (shopTab) {
                    case 0:
                        for (int i = 0; i < buyQuantity; i++) {
                            player.addToBag(itemMenu.getSelected());
                        }
                        break;
                    case 1:
                        for (int i = 0; i < buyQuantity; i++) {
                            player.addItem(itemMenu.getSelected());
                        }
                        break;
                }
                menuState = 11;
            }
            if (KeyInput.isPressed(8192)) {
                buyOpen = false;
                menuState = 11;
                buyQuantity = 0;
            }
            return;
        }
        // Keys 4 and 8 both toggle between the two tabs and reload the list. List input runs only
        // on frames without a tab switch.
        if (KeyInput.isPressed(4) || KeyInput.isPressed(8)) {
            shopTab = (shopTab == 0) ? 1 : 0;
            itemMenu.setCategory((shopTab == 0) ? 8 : 9, true);
        } else {
            itemMenu.handleInput();
        }
        // Key 8192 or 16 closes the shop. It returns to GameCore state 16 when that was the last
        // state, and to state 4 otherwise.
        if (KeyInput.isPressed(8192) || KeyInput.isPressed(16)) {
            if (GameCore.lastState == 16) {
                closeShop();
                GameCore.setGameState(GameCore.lastState);
            } else {
                closeShop();
                GameCore.setGameState(4);
            }
        }
        if (KeyInput.isPressed(20480)) {
            buyQuantity = 1;
            buyOpen = true;
            menuState = 12;
        }
    }

    /**
     * Draws the tabs, the player.experience total and up to the visible number of priced rows,
     * then the buy dialog and result dialogs on top.
     */
    public static void paintTransactionMenu(Graphics g) {
        drawLayer(g, 11);
        Layout.drawHighlight(g, 11, 6 + shopTab, new short[]{0, 0});
        Layout.drawFrame(g, 11, 10);
        Layout.drawFrame(g, 11, 12);
        Layout.drawTextFrame(g, player.experience + "", 11, 20, 17, 14089984, -1, 20);
        int maxVisible = Math.min(itemMenu.getVisibleCount(), itemMenu.getCount());
        Layout.drawHighlight(g, 11, 15 + itemMenu.getCursorRow(), new short[]{0, 0});
        for (int i = 0; i < maxVisible; i++) {
            Item item = itemMenu.getItem(i + itemMenu.getScrollOffset());
            // Names and icons are two frames apart per row, while prices sit one frame apart
            // starting at 32.
            Layout.drawTextFrame(g, item.getName(), 11, 23 + i * 2, 0, 14089984, -1, 29);
            placeIconSprite(11, 22 + i * 2, item.getIconId());
            GameCore.drawSprite(g, iconSprite);
            Layout.drawTextFrame(g, item.getPrice(false) + "", 11, 32 + i, 0, 14089984, -1, 32);
        }
        if (itemMenu.getCount() > 0) {
            drawScrollBar(g, 11, 21, itemMenu.getCount(), itemMenu.getVisibleCount(), itemMenu.getSelectedIndex(), 16711680);
        }
        if (itemMenu.getSelected() != null) {
            Layout.drawTextFrame(g, itemMenu.getSelected().getDescription(), 11, 14, 17, 14089984, -1, itemMenu.getSelectedIndex());
        }
        if (buyOpen) {
            drawLayer(g, 12);
            Layout.drawTextFrame(g, "\u8d2d\u4e70", 12, 5, 17, 240895, -1, 5);
            Layout.drawTextFrame(g, itemMenu.getSelected().getName(), 12, 7, 17, 14089984, -1, 7);
            Layout.drawTextFrame(g, buyQuantity + "", 12, 4, 17, 14089984, -1, 4);
            Layout.drawTextFrame(g, itemMenu.getSelected().getPrice(false) * buyQuantity + "", 12, 6, 17, 14089984, -1, 6);
        }
        if (buySuccessShown) {
            Utils.drawDialogButtons(g, buySuccessText, null, "\u8fd4\u56de", 14089984, 0);
        } else if (goldNotEnoughShown) {
            Utils.drawDialogButtons(g, notEnoughGoldText, null, "\u8fd4\u56de", 14089984, 0);
        }
    }

    /**
     * Loads the exchange list (category 12) with no slide, and sets menuState for touch handling.
     */
    public static void openExchangeMenu() {
        loadPlayer();
        resetViewOffset();
        menuState = 13;
        itemMenu.setCategory(12, true);
    }

    /**
     * Empties the shared list before leaving the exchange screen.
     */
    public static void closeExchange() {
        itemMenu.clear();
    }

    /**
     * Trades ten of the selected material from the bag for the reward at the selected list
     * position, paid through addExperience. Either result dialog blocks input until key 8192.
     */
    public static void updateExchangeMenu() {
        if (exchangeDone || exchangeFailed) {
            if (KeyInput.isPressed(8192)) {
                exchangeDone = false;
                exchangeFailed = false;
            }
            return;
        }
        if (KeyInput.isPressed(8192)) {
            closeExchange();
            GameCore.setGameState(GameCore.lastState);
        }
        if (KeyInput.isPressed(20480)) {
            // selectedKey comes from the last paint, and a missing bag entry counts as a failed
            // exchange.
            Item selectedItem = (Item) GameCore.player.bag.get(selectedKey + "");
            if (selectedItem == null) {
                exchangeFailed = true;
                return;
            }
            if (selectedItem.getCount() >= 10) {
                // state[2] is lowered by ten, and the bag entry is removed once getCount reports
                // zero or less.
                selectedItem.state[2] -= 10;
                GameCore.player.addExperience(exchangeRewards[itemMenu.getCursorRow() + itemMenu.getScrollOffset()]);
                if (selectedItem.getCount() <= 0) {
                    GameCore.player.bag.remove(selectedKey + "");
                }
                exchangeDone = true;
            } else {
                exchangeFailed = true;
            }
        }
        itemMenu.handleInput();
    }

    public static void paintExchangeMenu(Graphics g) {
        drawLayer(g, 13);
        Layout.drawHighlight(g, 13, 9 + itemMenu.getCursorRow(), new short[]{0, 0});
        Layout.drawFrame(g, 13, 40 + itemMenu.getCursorRow());
        int maxVisible = Math.min(itemMenu.getVisibleCount(), itemMenu.getCount());
        for (int i = 0; i < maxVisible; i++) {
            Item item = itemMenu.getItem(i + itemMenu.getScrollOffset());
            Layout.drawTextFrame(g, item.getName() + "x10", 13, 24 + i, 0, 14089984, -1, -1);
            Layout.drawTextFrame(g, exchangeRewards[i + itemMenu.getScrollOffset()] + "", 13, 31 + i, 0, 14089984, -1, -1);
            placeIconSprite(13, 17 + i, item.getIconId());
            GameCore.drawSprite(g, iconSprite);
        }
        // The bag key is 0x1000 combined with state[1] of the selected row, the same form used for
        // discards in updateInlayMenu.
        selectedKey = (short) (0x1000 | itemMenu.getSelected().state[1]);
        Item selectedItem = (Item) GameCore.player.bag.get(selectedKey + "");
        short selectedCount = 0;
        if (selectedItem != null) {
            selectedCount = selectedItem.getCount();
        }
        Layout.drawTextFrame(g, selectedCount + "", 13, 39, 0, 14089984, -1, -1);
        Layout.drawTextFrame(g, GameCore.player.experience + "", 13, 38, 0, 14089984, -1, -1);
        if (itemMenu.getCount() > 0) {
            drawScrollBar(g, 13, 6, itemMenu.getCount(), itemMenu.getVisibleCount(), itemMenu.getSelectedIndex(), 16711680);
        }
        if (exchangeDone) {
            Utils.drawDialogButtons(g, exchangeSuccessText, null, "\u8fd4\u56de", 14089984, 0);
        } else if (exchangeFailed) {
            Utils.drawDialogButtons(g, exchangeFailText, null, "\u8fd4\u56de", 14089984, 0);
        }
    }

    /**
     * Turns a tap into a synthetic key press on the canvas, or a direct cursor change. Checks run
     * from most to least modal: single-button dialogs take any tap as key 22, two-button dialogs
     * test hitBoxes row 2, then come the soft key areas and hitBoxes row 4, then areas for the
     * current menuState. On lists, a tap on the current row sends key 5, and a tap on another row
     * only moves the cursor.
     */
    public static void handleTouch(int x, int y) {
        if (sellErrorShown || slotFullShown || gemsShortShown || inlaySuccess || buySuccessShown || noPointsShown || upgradeDoneShown || messagePending) {
            game.keyPressed(22);
            return;
        }
        if (inlayFailShown || goldNotEnoughShown) {
            if (isInside(x, y, hitBoxes[2][0], true)) {
                game.keyPressed(21);
            } else if (isInside(x, y, hitBoxes[2][1], true)) {
                game.keyPressed(22);
            }
            return;
        }
        // On the root screen the soft keys use the fixed boxes of hitBoxes row 3. Other states use
        // frames 12 and 11 of layout layer 1.
        if (menuState != 0 ? isInside(x, y, Layout.getFrameRect(1, 12), false) : isInside(x, y, hitBoxes[3][0], true)) {
            game.keyPressed(22);
            return;
        }
        if (menuState != 0 ? isInside(x, y, Layout.getFrameRect(1, 11), false) : isInside(x, y, hitBoxes[3][1], true)) {
            game.keyPressed(21);
            return;
        }
        if (isInside(x, y, hitBoxes[4][0], true)) {
            game.keyPressed(48);
            return;
        }
        switch (menuState) {
            case 0:
                for (int i = 0; i < 6; i++) {
                    if (isInside(x, y, hitBoxes[0][i], true)) {
                        if (menuButtonIndex == i) {
                            game.keyPressed(5);
                        } else {
                            menuButtonIndex = i;
                        }
                    }
                }
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    if (isInside(x, y, Layout.getFrameRect(2, 15 + i), false)) {
                        if (itemMenu.getCursorRow() == i) {
                            game.keyPressed(5);
                        } else {
                            itemMenu.setCursorRow(i);
                        }
                    }
                }
                // Deltas are recomputed for whichever row the touch selected.
                computeStatDeltas(itemMenu.getSelected());
                break;
            case 3:
                for (int i = 0; i < 4; i++) {
                    if (isInside(x, y, Layout.getFrameRect(3, 5 + i), false)) {
                        itemTab = i;
                        switch (itemTab) {
                            case 0:
                                itemMenu.setCategory(4, true);
                                break;
                            case 1:
                                itemMenu.setCategory(5, true);
                                break;
                            case 2:
                                itemMenu.setCategory(6, true);
                                break;
                            case 3:
                                itemMenu.setCategory(7, true);
                                break;
                        }
                    }
                }
                // Frames 19..22 of layer 3 are the four item rows.
                for (int i = 0; i < 4; i++) {
                    if (isInside(x, y, Layout.getFrameRect(3, 19 + i), false)) {
                        if (itemMenu.getCursorRow() == i) {
                            game.keyPressed(5);
                        } else {
                            itemMenu.setCursorRow(i);
                        }
                    }
                }
                break;
            case 4:
                if (isInside(x, y, Layout.getFrameRect(4, 1), false)) {
                    game.keyPressed(5);
                } else if (isInside(x, y, Layout.getFrameRect(4, 2), false)) {
                    game.keyPressed(4);
                } else if (isInside(x, y, Layout.getFrameRect(4, 8), false)) {
                    game.keyPressed(3);
                }
                break;
            case 5:
                for (int i = 0; i < 2; i++) {
                    if (isInside(x, y, Layout.getFrameRect(5, 9 + i), false)) {
                        if (itemMenu.getCursorRow() == i) {
                            game.keyPressed(5);
                        } else {
                            itemMenu.setCursorRow(i);
                        }
                    }
                }
                Layout.setScrollKey(itemMenu.getSelectedIndex());
                break;
            case 6:
                for (int i = 0; i < Math.min(4, questRows.length); i++) {
                    if (isInside(x, y, Layout.getFrameRect(6, 10 + i), false)) {
                        listCursor = i;
                        Layout.setScrollKey(listCursor + listOffset);
                    }
                }
                break;
            case 7:
                for (int i = 0; i < 2; i++) {
                    if (isInside(x, y, hitBoxes[5][i], true)) {
                        if (menuCursor == i) {
                            game.keyPressed(5);
                        } else {
                            menuCursor = i;
                        }
                    }
                }
                break;
            case 9:
                for (int i = 0; i < 2; i++) {
                    if (isInside(x, y, Layout.getFrameRect(9, 2 + i), false)) {
                        if (useDialogChoice == i) {
                            game.keyPressed(5);
                        } else {
                            useDialogChoice = i;
                        }
                    }
                }
                break;
            case 11:
                // Tab frames switch the shop tab directly, and frames 15..19 select or confirm the
                // five rows.
                for (int i = 0; i < 2; i++) {
                    if (isInside(x, y, Layout.getFrameRect(11, 6 + i), false)) {
                        shopTab = i;
                        itemMenu.setCategory((shopTab == 0) ? 8 : 9, true);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    if (isInside(x, y, Layout.getFrameRect(11, 15 + i), false)) {
                        if (itemMenu.getCursorRow() == i) {
                            game.keyPressed(5);
                        } else {
                            itemMenu.setCursorRow(i);
                        }
                    }
                }
                break;
            case 12:
                // Quantity dialog: two fixed boxes send keys 21 and 22, and frames 2 and 3 send
                // keys 3 and 4.
                if (isInside(x, y, hitBoxes[1][0], true)) {
                    game.keyPressed(21);
                } else if (isInside(x, y, hitBoxes[1][1], true)) {
                    game.keyPressed(22);
                } else if (isInside(x, y, Layout.getFrameRect(12, 2), false)) {
                    game.keyPressed(3);
                } else if (isInside(x, y, Layout.getFrameRect(12, 3), false)) {
                    game.keyPressed(4);
                }
                break;
        }
    }

    /**
     * Strict hit test against x, y, width, height, so edges do not count: box {30, 159, 30, 45}
     * accepts x 31..59 and y 160..203. Layout frames are in layout space, so when rawCoords is
     * false the tap is shifted by Layout.offsetX/Y first. hitBoxes already hold screen
     * coordinates.
     */
    private static boolean isInside(int x, int y, short[] hitArea, boolean rawCoords) {
        if (!rawCoords) {
            x += Layout.offsetX;
            y += Layout.offsetY;
        }
        return x > hitArea[0] && x < hitArea[0] + hitArea[2] && y > hitArea[1] && y < hitArea[1] + hitArea[3];
    }

    /**
     * Loads each role-select image only while it is null, so re-entering the state reuses images
     * that are already loaded.
     */
    private static void loadImages() {
        if (cornerImage == null) {
            cornerImage = Utils.loadImage("bk1");
        }
        if (bottomLineImage == null) {
            bottomLineImage = Utils.loadImage("bk2");
        }
        if (nameBannerImage == null) {
            nameBannerImage = Utils.loadImage("bk3");
        }
        if (confirmKeyImage == null) {
            confirmKeyImage = Utils.loadImage("q");
        }
        if (backKeyImage == null) {
            backKeyImage = Utils.loadImage("n");
        }
    }

    /**
     * Key 4 picks role 0 and key 8 picks role 1. Key 4096 plays action 41 on that actor and opens
     * the confirm view. There, 4096 sets action 3, releases the five images and switches to
     * GameCore state 16, while 8192 sets action 3 and returns to picking.
     */
    private static void updateRoleSelect() {
        if (roleConfirmOpen) {
            if (KeyInput.isPressed(4096)) {
                GameCore.actors[GameCore.roleSlots[roleIndex]].setAction(3);
                roleConfirmOpen = false;
                cornerImage = null;
                bottomLineImage = null;
                nameBannerImage = null;
                confirmKeyImage = null;
                backKeyImage = null;
                GameCore.setGameState(16);
            } else if (KeyInput.isPressed(8192)) {
                GameCore.actors[GameCore.roleSlots[roleIndex]].setAction(3);
                roleConfirmOpen = false;
            }
            return;
        }
        if (KeyInput.isPressed(4)) {
            roleIndex = 0;
        } else if (KeyInput.isPressed(8)) {
            roleIndex = 1;
        } else if (KeyInput.isPressed(4096)) {
            GameCore.actors[GameCore.roleSlots[roleIndex]].setAction(41);
            roleConfirmOpen = true;
        }
    }

    /**
     * The confirm view builds symmetric framing from half images: each is drawn once plainly and
     * again with a transform, around the screen's centre line or into the other corners.
     */
    private static void paintRoleSelect(Graphics g) {
        if (roleConfirmOpen) {
            if (nameBannerImage != null) {
                // The banner's right edge meets x 120, and its mirrored copy (TRANS_MIRROR) starts
                // there. Both are bottom-anchored at y 54.
                g.drawImage(nameBannerImage, 120 - nameBannerImage.getWidth(), 54, 36);
                g.drawRegion(nameBannerImage, 0, 0, nameBannerImage.getWidth(), nameBannerImage.getHeight(), 2, 120, 54, 36);
            }
            Utils.drawOutlinedText(g, "\u6240\u9009\u89d2\u8272\uff1a" + ((roleIndex == 0) ? " \u788e \u51b0 " : "\u54c8\u514b\u65af"), 120 - 4 * Layout.charWidth, 48, 36, 58869, 3816255);
            GameCore.actors[GameCore.roleSlots[roleIndex]].animation.setPosition(Camera.cameraX + 120, Camera.cameraY + 160 + 30);
            GameCore.actors[GameCore.roleSlots[roleIndex]].animation.drawOffset(g, null);
            GameCore.actors[GameCore.roleSlots[roleIndex]].updateAnim();
            if (confirmKeyImage != null) {
                g.drawImage(confirmKeyImage, 4, 315, 36);
            }
            if (backKeyImage != null) {
                g.drawImage(backKeyImage, 236, 315, 40);
            }
            if (cornerImage != null) {
                g.drawImage(cornerImage, 0, 0, 20);
                // Corners: plain at top-left, TRANS_MIRROR at top-right, TRANS_MIRROR_ROT180 at
                // bottom-left and TRANS_ROT180 at bottom-right.
                g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, 240, 0, 24);
                g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 1, 0, 300, 36);
                g.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 3, 240, 300, 40);
            }
            if (bottomLineImage != null) {
                g.drawImage(bottomLineImage, 0, 320, 36);
                g.drawRegion(bottomLineImage, 0, 0, bottomLineImage.getWidth(), bottomLineImage.getHeight(), 2, 240, 320, 40);
            }
        } else {
            drawLayer(g, 10);
            Layout.drawHighlight(g, 10, 3 + roleIndex, null);
            ModelData.bind(Resources.parts);
            Layout.drawTextFrame(g, "\u54c8\u514b\u65af", 10, 8, 17, 14089984, -1, 5);
            Layout.drawTextFrame(g, "\u788e\u51b0", 10, 7, 17, 14089984, -1, 5);
            short[] firstRolePos = Layout.getFrameRect(10, 3);
            // Each actor stands at the bottom center of its frame, converted to world coordinates
            // by adding the camera position.
            GameCore.actors[GameCore.roleSlots[0]].animation.setPosition(Camera.cameraX + firstRolePos[0] + firstRolePos[2] / 2 - Layout.offsetX, Camera.cameraY + firstRolePos[1] + firstRolePos[3] - Layout.offsetY);
            GameCore.actors[GameCore.roleSlots[0]].animation.drawOffset(g, null);
            GameCore.actors[GameCore.roleSlots[0]].updateAnim();
            short[] secondRolePos = Layout.getFrameRect(10, 4);
            GameCore.actors[GameCore.roleSlots[1]].animation.setPosition(Camera.cameraX + secondRolePos[0] + secondRolePos[2] / 2 - Layout.offsetX, Camera.cameraY + secondRolePos[1] + secondRolePos[3] - Layout.offsetY);
            // The second actor is flipped only for this draw and set back to facing 1 afterwards.
            GameCore.actors[GameCore.roleSlots[1]].animation.setFacing(-1);
            GameCore.actors[GameCore.roleSlots[1]].animation.drawOffset(g, null);
            GameCore.actors[GameCore.roleSlots[1]].updateAnim();
            GameCore.actors[GameCore.roleSlots[1]].animation.setFacing(1);
        }
    }
}
