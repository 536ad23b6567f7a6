/*
 * Runs the player character each tick. canAct gates the tick and then calls updateRecover,
 * updateState and moveStep in that order. updateState reads the keys and dispatches on stateId to
 * one update method per state. Those methods move between states through setActionState, pick
 * animation actions from rows of TileGroups.tileGroups, and watch animation flag 4 to chain one
 * action into the next. A small combo machine (setCombo, updateCombo, nextComboAction) keeps
 * static fields across ticks so that ground attacks string together. The class also keeps the
 * equipment table items and the consumable table bag, folds equipment and consumable bonuses into
 * properties, and turns touches into canvas key presses.
 */
package unnamed;

import game.CMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player actor. Per-tick logic lives in canAct and drawing in render. Items are kept in two
 * Hashtables of Item, keyed by String.valueOf(uid).
 */
public class Hero extends Actor implements TileGroups {
    public GameCore game;
    /**
     * Counts 0 to 6 and wraps in updateState; the stamina step fires on the value 6.
     */
    private byte regenTick = 0;
    private static int tickRate = 50;
    /**
     * Spark countdown driven by tickCooldown. reset stores -1, and any value of zero or less stops
     * the bursts.
     */
    private static short sparkTimer = 0;
    /**
     * Static, so one flag is shared by every Hero. It is set when the second jump is spent and
     * cleared in tryLand.
     */
    public static boolean doubleJumpUsed;
    /**
     * Y position compared with posY on entering state 10, to choose between the two landing
     * actions.
     */
    public int jumpPeakY;
    /**
     * Fall-height threshold in 16-pixel tiles. The value 7 gives 112 pixels, checked against posY
     * - jumpPeakY in setActionState.
     */
    public static byte fallTiles = 7;
    /**
     * Ticks left to read the next combo key. updateCombo counts it down and sets it to -1 once a
     * row is picked; setCombo and nextComboAction refill it to 12.
     */
    public int comboTimer;
    /**
     * One key sequence per combo row, indexed by comboStep. Every entry is 16384, the same mask
     * tryAttackCombo treats as the attack key.
     */
    public static final int[][] comboKeys = { { 16384, 16384, 16384 }, { 16384, 16384, 16384 }, { 16384, 16384, 16384 } };
    /**
     * Action ids played by nextComboAction, row by comboRow and column by comboStep, so row 0
     * plays 18, then 19, then 20.
     */
    public static final int[][] comboActions = { { 18, 19, 20 }, { 21, 22, 23 }, { 24, 25, 26 } };
    public static final int comboRowCount = Hero.comboKeys.length;
    /**
     * Bit i allows combo row i. setCombo fills it, and rows are dropped as they finish or fail to
     * continue.
     */
    public static int comboMask;
    /**
     * Index of the next key and action within the chosen row.
     */
    public static byte comboStep;
    /**
     * Row matched by updateCombo for the next hit, or -1 when none is pending; nextComboAction
     * consumes it.
     */
    public static int comboRow;
    /**
     * Set once the death action's animation reaches flag 4; revive clears it.
     */
    public boolean deathFinished;
    public MapSprite heldSprite;
    public boolean casting;
    public long experience = 0L;
    /**
     * Equipment owned by the hero, keyed by String.valueOf(uid). properties[20] to [24] hold the
     * uid worn in each slot, or -1 for an empty slot.
     */
    public Hashtable items = new Hashtable();
    /**
     * Consumables keyed by String.valueOf(uid), with each Item's state[2] as its count. Keys such
     * as 4096 to 4101 and 4126 have the form 1 << 12 | id that countItem builds.
     */
    public Hashtable bag = new Hashtable();
    /**
     * Static counter handed out by addItem, wrapped with % 32767 so that keys fit a short.
     */
    public static int itemKeyCounter;
    /**
     * Slot 0 holds the spell. Its subtype selects the cost row in tryCastSpell, and its stats[4]
     * becomes each spark's properties[4].
     */
    public Item[] skills = new Item[1];
    /**
     * Per-part drawing values passed to drawOffset; setSuitValue creates the array on first use.
     */
    public short[] suit;
    /**
     * Two snapshots rotated by savePrevious: trail[1] is the newest and trail[0] the older one.
     */
    public static MapSprite[] trail = new MapSprite[2];
    public MapSprite trailSprite;
    public int trailFrame;
    private boolean spellUsed = false;
    private int spellStage = 0;
    private boolean critHit = false;
    /** the hero's shadow sprite (none drawn yet) */
    public MapSprite shadow;
    /** taken out of play (the game-over screens) */
    public boolean removed;
    /** dies at once, whatever the HP (canAct turns it into the death action) */
    public boolean killed;
    /** the hit already set its own reaction action: updateRecover keeps it instead of the hurt action */
    public boolean keepHitAction;
    /** in the air (jumping or falling) */
    public boolean airborne;
    /** hits landed (attackNearby) */
    public int hitCount;

    /** the current action's command (the fifth byte of its frame-offset record): 2 a heavy hit, 8 shake, 9 pause, 12-15 debug */
    public int pollCommand() {
        // Any missing link in the animation chain yields command 0, which applyOption ignores.
        if (this.animation == null || this.animation.model == null || this.animation.model.byteOffsets == null) {
            return 0;
        }
        // Each action owns a five-byte record, so an offset of 3 gives index 3 * 5 + 4 = 19.
        final int commandIndex = this.animation.model.byteOffsets[this.actionId] * 5 + 4;
        // An out-of-range index also yields 0 instead of throwing.
        return (commandIndex < this.animation.model.byteData.length) ? this.animation.model.byteData[commandIndex] : 0;
    }

    /**
     * Called by attackNearby once for each actor struck.
     */
    public void registerHit() {
        ++this.hitCount;
    }

    /**
     * Starts lastAnimation at 16754688; render toggles it between that value and -1 every frame.
     */
    public Hero() {
        this.lastAnimation = 16754688;
        this.game = CMIDlet.mainCanvas;
    }

    public void reset() {
        // Runs the base reset first. setActionState(0, -1, true) then puts the hero in the idle
        // state and also plays the idle action.
        super.reset();
        this.moveFlags |= 0x1000001;
        this.resetPhysics();
        this.setActionState(0, -1, true);
        // Rebuilds both trail sprites at the current position, replacing any earlier snapshots.
        this.createTrail();
        this.shadow = null;
        this.heldSprite = null;
        // The value -1 keeps tickCooldown from emitting sparks until a positive count is stored.
        Hero.sparkTimer = -1;
    }

    /**
     * Starts a new game. It empties both item tables and zeroes every property. It then marks the
     * slots with -1 and sets level 1 before any starting gear is equipped.
     */
    public void resetWorld() {
        this.items.clear();
        this.bag.clear();
        this.skills = new Item[1];
        for (int i = 0; i < this.properties.length; ++i) {
            this.properties[i] = 0;
        }
        // A value of -1 marks an empty slot. equip and unequip treat -1 as nothing worn, and the
        // stored uids are looked up as String keys.
        this.properties[21] = -1;
        this.properties[22] = -1;
        this.properties[20] = -1;
        this.properties[24] = -1;
        this.properties[27] = -1;
        this.properties[31] = 1;
        this.properties[33] = 1;
        this.properties[34] = 0;
        // levelUp runs before experience is zeroed, so anything it does to experience is
        // overwritten.
        this.levelUp(1);
        this.experience = 0L;
        this.removed = false;
        this.floatingTexts.removeAllElements();
        this.properties[37] = 0;
        this.animIndex = 0;
        Item equip = null;
        // A negative start-equipment id means no starting weapon. Otherwise the item is added and
        // worn, so its bonuses enter properties.
        if (MapData.startEquip[0][0] >= 0) {
            equip = Item.create((short)0, MapData.startEquip[0][0]);
            this.addItem(equip);
            this.equipItem(equip);
        }
        // The spell slot is filled last; tryCastSpell and spawnSparks both read skills[0].
        this.skills[0] = Item.create((short)2, (short)10);
    }

    /**
     * Takes over another Hero's tables and property array by reference, not by copy, so both
     * objects then share one state.
     */
    public void restoreFrom(final Hero hero) {
        this.items = hero.items;
        this.bag = hero.bag;
        this.skills = hero.skills;
        this.properties = hero.properties;
        this.experience = hero.experience;
        // levelText is rebuilt from properties[19], the level that equip checks against.
        this.levelText = this.properties[19] + "";
        // Re-wearing the weapon in slot 20 first unequips it, subtracting its bonuses, and then
        // equips it again, adding them back. Stats therefore end unchanged, while properties[34]
        // and suit[0] are set again. A slot of -1 finds no item, and equipItem returns false.
        this.equipItem((Item)this.items.get(this.properties[20] + ""));
    }

    /**
     * Bit 0 of moveFlags is set only in states 0, 1 and 2 while not riding a platform; it is
     * cleared in every other case.
     */
    public boolean setState(final int stateId) {
        super.setState(stateId);
        if (stateId == 1 || stateId == 0 || stateId == 2) {
            if (this.riding == null) {
                this.moveFlags |= 0x1;
            }
            else {
                this.moveFlags &= 0xFFFFFFFE;
            }
        }
        else {
            this.moveFlags &= 0xFFFFFFFE;
        }
        // The camera bits are reset to 1548 on every state change.
        this.defaultCameraBits = 1548;
        return true;
    }

    /**
     * Enters a state and, when setDefaultAction is true, plays that state's default action from
     * TileGroups.tileGroups. States with no case keep the current action. An animFlag of -1 leaves
     * the animation flags alone.
     */
    public boolean setActionState(final int stateId, final int animFlag, final boolean setDefaultAction) {
        // While free roaming in action 38 or 39 the state does not change. The hero is put back to
        // action 39, and false is returned.
        if (GameCore.freeRoam && (this.actionId == 38 || this.actionId == 39)) {
            this.setAction(39);
            return false;
        }
        this.setState(stateId);
        // Cleared on every accepted state change. tryFall sets it back after calling setState
        // directly, and the airborne code reads it.
        this.airborne = false;
        if (setDefaultAction) {
            if (animFlag != -1) {
                this.animation.setFlag(animFlag);
            }
            switch (stateId) {
                case 0: {
                    this.setAction(TileGroups.tileGroups[0][0]);
                    break;
                }
                case 2: {
                    this.setAction(TileGroups.tileGroups[2][0]);
                    break;
                }
                case 5: {
                    this.setAction(TileGroups.tileGroups[5][0]);
                    break;
                }
                case 6: {
                    this.setAction(TileGroups.tileGroups[6][1]);
                    break;
                }
                case 9: {
                    this.setAction(TileGroups.tileGroups[9][2]);
                    break;
                }
                case 10: {
                    // Positions are 8-bit fixed point, so 16 * 7 << 8 = 28672, which is 112
                    // pixels. A fall longer than that below jumpPeakY picks the second landing
                    // action.
                    if (this.posY - this.jumpPeakY > 16 * Hero.fallTiles << 8) {
                        this.setAction(TileGroups.tileGroups[10][1]);
                        break;
                    }
                    this.setAction(TileGroups.tileGroups[10][0]);
                    break;
                }
                case 11: {
                    this.setAction(TileGroups.tileGroups[11][0]);
                    break;
                }
                case 12: {
                    this.setAction(TileGroups.tileGroups[12][0]);
                    break;
                }
                case 13: {
                    this.setAction(TileGroups.tileGroups[13][0]);
                    break;
                }
                case 14: {
                    this.setAction(TileGroups.tileGroups[14][0]);
                    break;
                }
                case 17: {
                    this.setAction(38);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Returns the key mask for the facing side when forward is true. With the facing flag clear,
     * forward gives 8 and backward gives 4; with the flag set, the two swap.
     */
    public int sideKeyMask(final boolean forward) {
        return ((forward ^ this.hasFlag(-2147483647)) ? 8 : 4);
    }

    /**
     * Same rule for the diagonals, giving 64 or 32; != on booleans behaves like the ^ above.
     */
    public int diagonalKeyMask(final boolean forward) {
        return ((forward != this.hasFlag(-2147483647)) ? 64 : 32);
    }

    /**
     * A landed hit sets stunTimer to 12, which render uses to blink the sprite.
     */
    public boolean tryHit(final int damage) {
        if (super.tryHit(damage)) {
            this.stunTimer = 12;
            return true;
        }
        return false;
    }

    /**
     * Per-tick driver called from canAct. Stamina regen, menu and potion keys, the action's
     * command, sparks and combo input are handled first. The state-specific update runs after
     * them, and lockFrames counts down last.
     */
    private void updateState() {
        // stamina regenerates by one point every sixth tick
        this.regenTick = (byte)((this.regenTick < 6) ? (this.regenTick + 1) : 0);
        // The counter runs 1, 2, 3, 4, 5, 6, 0, so the increment fires once per seven calls and
        // never goes past properties[3].
        if (this.regenTick == 6) {
            this.properties[2] = (short)((this.properties[2] < this.properties[3]) ? (this.properties[2] + 1) : this.properties[3]);
        }
        // Menu keys respond only while HP (properties[0]) is above zero. The else-if chain handles
        // at most one of these four keys per tick.
        if (KeyInput.isPressed(4096) && this.properties[0] > 0) {
            CraftScreen.navigateTo(6);
            GameCore.setGameState(20);
            CraftScreen.menuButtonIndex = 0;
            KeyInput.reset();
        }
        else if (KeyInput.isPressed(8192) && this.properties[0] > 0) {
            GameCore.setGameState(20);
            CraftScreen.navigateTo(0);
            CraftScreen.menuButtonIndex = 0;
            KeyInput.reset();
        }
        else if (KeyInput.isPressed(16)) {
            // Toggling the mini-map also puts it back at (240, 0).
            GameCore.showMiniMap = !GameCore.showMiniMap;
            MapView.miniX = 240;
            MapView.miniY = 0;
        }
        else if (KeyInput.isPressed(1024) && this.properties[0] > 0) {
            // At full HP a float text is shown. Otherwise bag keys 4096, 4097 and 4098 are tried
            // in order, and the && chain stops at the first useItem that succeeds.
            if (this.properties[0] >= this.properties[1]) {
                final String hpFullText = "\u751f\u547d\u5df2\u6ee1\uff01";
                if (hpFullText != null) {
                    this.addFloatText(0, hpFullText, (byte)1);
                }
            }
            else if (!this.useItem(4096) && !this.useItem(4097) && !this.useItem(4098)) {
                this.addFloatText(0, "\u6ca1\u836f\u5242\u4e86", (byte)1);
            }
        }
        // Stamina works the same way with bag keys 4099 to 4101. It sits outside the else-if
        // chain, so it can run in the same tick as a menu key.
        if (KeyInput.isPressed(2048) && this.properties[0] > 0) {
            if (this.properties[2] >= this.properties[3]) {
                final String staminaFullText = "\u7cbe\u529b\u5df2\u6ee1\uff01";
                if (staminaFullText != null) {
                    this.addFloatText(0, staminaFullText, (byte)1);
                }
            }
            else if (!this.useItem(4099) && !this.useItem(4100) && !this.useItem(4101)) {
                this.addFloatText(0, "\u6ca1\u836f\u5242\u4e86", (byte)1);
            }
        }
        // The current frame's command byte is applied before the state update, so a shake or a
        // pause toggle takes effect this tick.
        this.applyOption(this.pollCommand());
        this.tickCooldown();
        // Runs every tick, so a combo key pressed during a swing is captured while comboTimer is
        // positive.
        this.updateCombo();
        switch (this.stateId) {
            case 0: {
                this.updateIdle();
                break;
            }
            case 1: {
                this.updateNothing();
                break;
            }
            case 2: {
                this.updateWalk();
                break;
            }
            case 3: {
                this.updateGroundAttack();
                break;
            }
            case 4: {
                this.updateDeath();
                break;
            }
            case 5: {
                this.updateHurt();
                break;
            }
            case 6: {
                this.updateAirborne();
                break;
            }
            case 9: {
                this.updateCrouch();
                break;
            }
            case 10: {
                this.updateLanding();
                break;
            }
            case 11: {
                this.updateEmpty();
                break;
            }
            case 12: {
                // States 12 and 13 pin stunTimer at 2 while they last; updateCast zeroes it when
                // the cast ends.
                this.stunTimer = 2;
                this.updateFall();
                break;
            }
            case 13: {
                this.stunTimer = 2;
                this.updateCast();
                break;
            }
            case 14: {
                this.updateRecoil();
                break;
            }
            case 17: {
                this.handleMove();
                break;
            }
            default: {
                break;
            }
        }
        // The key-lock counter is decremented once per tick and stops at zero.
        if (KeyInput.lockFrames > 0) {
            KeyInput.lockFrames--;
        }
    }

    /**
     * The death is marked complete only when the death action from tileGroups[4][0] finishes,
     * which is animation flag 4.
     */
    private void updateDeath() {
        if (this.actionId == TileGroups.tileGroups[4][0] && this.animation.hasFlag(4)) {
            this.deathFinished = true;
        }
    }

    /**
     * Free movement. Velocity is zeroed each tick, so the hero moves only while a direction is
     * held. Up wins over down, then left, then right; vertical speed is 1280 and horizontal speed
     * 2048.
     */
    private void handleMove() {
        this.tryTurn();
        this.velX = 0;
        this.velY = 0;
        if (KeyInput.isHeld(1)) {
            this.velY = -1280;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        }
        else if (KeyInput.isHeld(2)) {
            this.velY = 1280;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        }
        else if (KeyInput.isHeld(4)) {
            this.velX = -2048;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        }
        else if (KeyInput.isHeld(8)) {
            this.velX = 2048;
            if (this.actionId != 38) {
                this.setAction(38);
            }
        }
        else if (this.animation.hasFlag(4)) {
            this.setAction(39);
        }
    }

    /**
     * The forward key, pressed or held, starts walking.
     */
    private boolean tryWalk() {
        if (KeyInput.isHeld(this.sideKeyMask(true)) || KeyInput.isPressed(this.sideKeyMask(true))) {
            this.setActionState(2, -1, true);
            return true;
        }
        return false;
    }

    /**
     * The backward key turns the sprite in place without changing the state.
     */
    private boolean tryTurn() {
        if (KeyInput.isHeld(this.sideKeyMask(false)) || KeyInput.isPressed(this.sideKeyMask(false))) {
            this.flipSprite();
            return true;
        }
        return false;
    }

    /**
     * Up takes priority over the diagonals. A backward diagonal flips the sprite first, so the
     * diagonal jump action tileGroups[6][3] goes in the new facing direction. The diagonals call
     * setActionState with false so the state's default action is not played before the diagonal
     * one.
     */
    private void handleJumpKeys() {
        if (KeyInput.isPressed(1) || KeyInput.isHeld(1)) {
            this.setActionState(6, -1, true);
        }
        else if (KeyInput.isPressed(this.diagonalKeyMask(true)) || KeyInput.isHeld(this.diagonalKeyMask(true))) {
            this.setActionState(6, -1, false);
            this.setAction(TileGroups.tileGroups[6][3]);
        }
        else if (KeyInput.isPressed(this.diagonalKeyMask(false)) || KeyInput.isHeld(this.diagonalKeyMask(false))) {
            this.flipSprite();
            this.setActionState(6, -1, false);
            this.setAction(TileGroups.tileGroups[6][3]);
        }
    }

    private boolean tryCrouch() {
        if (KeyInput.isPressed(2) || KeyInput.isHeld(2)) {
            this.setActionState(9, -1, true);
            return true;
        }
        return false;
    }

    /**
     * Called first in the ground updates. When the hero is not on the ground it enters state 6
     * with the fall action. setState is used rather than setActionState so that airborne stays
     * true.
     */
    private boolean tryFall() {
        if (!this.hitGround) {
            this.airborne = true;
            this.setState(6);
            this.setAction(TileGroups.tileGroups[6][2]);
            return true;
        }
        // Finds the tile under the feet in 16-pixel tiles. For example, posX = 40960 is pixel 160,
        // tile 10; the +1 looks one pixel below posY.
        final int tileX = (this.posX >> 8) / 16;
        final int tileY = ((this.posY >> 8) + 1) / 16;
        if (this.stateId == 9) {
            // While crouched, pressing down over tile 17 drops through it. posY moves by 4096,
            // which is 16 pixels or one tile, and the hero starts falling.
            if (MapView.tileMap.getTile(tileX, tileY) == 17 && KeyInput.isPressed(2)) {
                this.hitCeiling = false;
                this.posY += 4096;
                this.airborne = true;
                this.setState(6);
                this.setAction(TileGroups.tileGroups[6][2]);
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns false, so the checks after it in updateIdle and updateWalk always run.
     */
    private boolean checkStub() {
        return false;
    }

    /**
     * The spell key 512 costs column 6 of the spell's cost row plus 20 stamina. A table value of
     * 15 needs 35, so 40 stamina leaves 5. Without enough stamina a float text is shown, and false
     * lets the caller go on.
     */
    private boolean tryCastSpell() {
        if (KeyInput.isPressed(512)) {
            final int cost = MapData.spellCosts[this.skills[0].getSubtype()][6] + 20;
            if (this.properties[2] >= cost) {
                this.properties[2] -= cost;
                // State 13 is entered without a default action because the cast plays
                // tileGroups[12][0], which updateCast recognises.
                this.setActionState(13, -1, false);
                this.casting = true;
                this.setAction(TileGroups.tileGroups[12][0]);
                this.spellUsed = true;
                this.spellStage = 1;
                return true;
            }
            this.addFloatText(0, "\u9b54\u6cd5\u4e0d\u8db3", (byte)1);
        }
        return false;
    }

    /**
     * Checks run in priority order, and each success ends the tick: falling, then casting, then
     * attacking. Movement keys are read only while the idle action itself is playing.
     */
    private void updateIdle() {
        final int idleAction = TileGroups.tileGroups[0][0];
        if (this.tryFall()) {
            return;
        }
        if (this.tryCastSpell()) {
            return;
        }
        if (this.tryAttackCombo()) {
            return;
        }
        if (this.checkStub()) {
            return;
        }
        if (this.actionId == idleAction && !this.tryTurn() && !this.tryCrouch()) {
            this.handleJumpKeys();
            this.tryWalk();
        }
    }

    private void updateRecoil() {
        // canAct turns camera tracking back on and unfreezes enemies every tick, so these two
        // settings last only while this state runs.
        MapView.trackHero = false;
        Enemy.frozen = true;
        final boolean animationDone = this.animation.hasFlag(4);
        // Chains tileGroups[9][0] into [9][1] and then idle, and returns [15][0] to idle when it
        // finishes. While tileGroups[14][0] plays, nothing changes.
        if (this.actionId != TileGroups.tileGroups[14][0]) {
            if (this.actionId == TileGroups.tileGroups[15][0]) {
                if (animationDone) {
                    this.setActionState(0, -1, true);
                }
            }
            else if (this.actionId == TileGroups.tileGroups[9][0]) {
                if (animationDone) {
                    this.setAction(TileGroups.tileGroups[9][1]);
                }
            }
            else if (this.actionId == TileGroups.tileGroups[9][1] && animationDone) {
                this.setActionState(0, -1, true);
            }
        }
    }

    private void updateNothing() {
    }

    /**
     * frameCounter counts walking ticks and decides whether releasing the forward key plays the
     * stop action.
     */
    private void updateWalk() {
        ++this.frameCounter;
        final int walkAction = TileGroups.tileGroups[2][0];
        final int stopAction = TileGroups.tileGroups[2][1];
        if (this.tryFall()) {
            return;
        }
        if (this.tryCastSpell()) {
            return;
        }
        if (this.tryAttackCombo()) {
            return;
        }
        if (this.tryCrouch()) {
            return;
        }
        if (this.checkStub()) {
            return;
        }
        if (this.actionId == walkAction) {
            if (!KeyInput.isHeld(this.sideKeyMask(true))) {
                // Released after more than 8 ticks, the stop action [2][1] plays and the counter
                // restarts. For example, 5 ticks of walking goes straight to idle, while 12 plays
                // the stop.
                if (this.frameCounter > 8) {
                    this.frameCounter = 0;
                    this.setAction(stopAction);
                }
                else {
                    this.setActionState(0, -1, true);
                }
                return;
            }
            this.handleJumpKeys();
        }
        else if (this.actionId == stopAction) {
            // Turning during the stop action ends it at once; otherwise the hero returns to idle
            // when the animation finishes.
            if (!this.tryTurn()) {
                if (this.animation.hasFlag(4)) {
                    this.setActionState(0, -1, true);
                }
            }
            else {
                this.setActionState(0, -1, true);
            }
        }
    }

    /**
     * Up stands the hero up. KeyInput.reset runs after standUp has already acted on the key.
     */
    private boolean tryStandUp() {
        if (KeyInput.isPressed(1)) {
            this.standUp();
            KeyInput.reset();
            return true;
        }
        return false;
    }

    /**
     * Crouch state, using sub-actions from row 9 of tileGroups. Each sub-action returns to the
     * crouch pose when its animation finishes.
     */
    private void updateCrouch() {
        final int crouchAction = TileGroups.tileGroups[9][0];
        final int standUpAction = TileGroups.tileGroups[9][1];
        final int crouchDownAction = TileGroups.tileGroups[9][2];
        final int crouchMoveAction = TileGroups.tileGroups[9][3];
        final int crouchHurtAction = TileGroups.tileGroups[9][4];
        final int crouchAttackAction = TileGroups.tileGroups[9][5];
        if (this.tryFall()) {
            return;
        }
        if (this.actionId == crouchDownAction) {
            if (this.animation.hasFlag(4)) {
                this.setAction(crouchAction);
            }
        }
        else if (this.actionId == standUpAction) {
            if (this.animation.hasFlag(4)) {
                this.setActionState(0, -1, true);
            }
        }
        else if (this.actionId == crouchAction) {
            if (!this.tryStandUp()) {
                // The attack key picks crouchAttackAction + 1 when the equipped weapon's name
                // contains character 22825 or 30495, and the plain crouch attack otherwise.
                if (KeyInput.isPressed(16384)) {
                    final Item item = (Item)this.items.get(this.properties[20] + "");
                    if (item != null && (item.getName().indexOf(22825) >= 0 || item.getName().indexOf(30495) >= 0)) {
                        this.setAction(crouchAttackAction + 1);
                    }
                    else {
                        this.setAction(crouchAttackAction);
                    }
                }
                else if (KeyInput.isPressed(this.sideKeyMask(false))) {
                    this.flipSprite();
                }
                else if (this.canCrouchMove() && (KeyInput.isPressed(this.sideKeyMask(true)) || KeyInput.isHeld(this.sideKeyMask(true)))) {
                    this.setAction(crouchMoveAction);
                }
            }
        }
        else if (this.actionId == crouchMoveAction) {
            if (this.animation.hasFlag(4)) {
                this.setAction(crouchAction);
            }
            // The crawl also strikes anything it overlaps.
            this.attackNearby();
        }
        else if (this.actionId == crouchHurtAction) {
            if (this.animation.hasFlag(4)) {
                this.setAction(crouchAction);
            }
        }
        else if (this.actionId == crouchAttackAction || this.actionId == crouchAttackAction + 1 || this.actionId == crouchAttackAction + 2) {
            if (this.animation.hasFlag(4)) {
                this.setAction(crouchAction);
            }
            // With properties[37] at 0 the ranged crouch attack fires a projectile; in every other
            // case the attack hits by overlap.
            if (this.properties[37] == 0 && this.actionId == crouchAttackAction + 1) {
                this.fireProjectile();
            }
            else {
                this.attackNearby();
            }
        }
    }

    public boolean canCrouchMove() {
        return true;
    }

    /**
     * Attack key handling. Weapons whose name contains character 22825 or 30495 use the single
     * action tileGroups[3][4]. The named weapon opens combo row 1 (mask 2), and all others open
     * row 0 (mask 1). setCombo, updateCombo and nextComboAction are called in that order so the
     * first hit starts this same tick.
     */
    private boolean tryAttackCombo() {
        if (KeyInput.isPressed(16384) || KeyInput.isHeld(16384)) {
            this.setState(3);
            final Item item = (Item)this.items.get(this.properties[20] + "");
            if (item != null && (item.getName().indexOf(22825) >= 0 || item.getName().indexOf(30495) >= 0)) {
                this.setAction(TileGroups.tileGroups[3][4]);
            }
            else if (item != null && item.getName().equals("\u53cc\u622a\u68cd")) {
                this.setCombo(2);
                this.updateCombo();
                this.nextComboAction();
            }
            else {
                this.setCombo(1);
                this.updateCombo();
                this.nextComboAction();
            }
            return true;
        }
        // When properties[37] is 1, a repeated forward key starts the action tileGroups[16][0],
        // which attackNearby also uses to trigger class-AI 13 objects.
        if (this.properties[37] == 1 && KeyInput.isRepeated(this.sideKeyMask(true))) {
            this.setState(3);
            this.setAction(TileGroups.tileGroups[16][0]);
            return true;
        }
        return false;
    }

    /**
     * Ground attack state, where combo hits chain as each animation ends.
     */
    private void updateGroundAttack() {
        if (this.tryFall()) {
            return;
        }
        this.items.get(this.properties[20] + "");
        // The ranged action [3][4] fires instead of striking, only while properties[37] is 0, and
        // goes idle when it finishes.
        if (this.properties[37] == 0 && this.actionId == TileGroups.tileGroups[3][4]) {
            this.fireProjectile();
            if (this.animation.hasFlag(4)) {
                this.setActionState(0, -1, true);
            }
        }
        else {
            if (this.animation.hasFlag(4)) {
                // At the end of a swing, nextComboAction plays the next hit only if updateCombo
                // matched a row during it; otherwise the hero goes idle. Clearing 1073807360
                // removes the mark attackNearby set on a connecting hit, ready for the next swing.
                if (!this.nextComboAction()) {
                    this.setActionState(0, -1, true);
                }
                this.clearFlags(1073807360);
            }
            this.attackNearby();
        }
    }

    /**
     * Fires only when isAnimationReady is true. The shot appears at the left x and the top y + 10
     * of box 2, shifted into fixed point, and faces left when the hero faces -1.
     */
    public void fireProjectile() {
        if (!this.isAnimationReady()) {
            return;
        }
        this.fillBox(2, Actor.scratchBoxA);
        final Actor projectile = Actor.spawnActor(this.getProperty(16399), Actor.scratchBoxA[0] << 8, Actor.scratchBoxA[1] + 10 << 8, this.getFacing() == -1);
        if (projectile != null) {
            // The projectile receives a full copy of the hero's properties, so it carries the
            // hero's stats.
            System.arraycopy(this.properties, 0, projectile.properties, 0, this.properties.length);
            final Item item = (Item)this.items.get(this.properties[20] + "");
            int projectileAction = 9;
            if (item != null && item.getName().indexOf("\u6765\u590d\u67aa") > -1) {
                projectileAction = 10;
            }
            projectile.setAction(projectileAction);
            // Every projectile from here gets counters[Enemy.friendlyIndex] set to 1, as
            // spawnSparks does for sparks.
            projectile.counters[Enemy.friendlyIndex] = 1;
        }
    }

    /**
     * Cast state. The hero strikes with box 2 while the animation is ready, then returns to idle
     * with stunTimer cleared when the animation finishes.
     */
    private void updateCast() {
        MapView.trackHero = false;
        if (this.tryFall()) {
            return;
        }
        if (this.isAnimationReady()) {
            this.fillBox(2, Actor.scratchBoxA);
            if (this.actionId == TileGroups.tileGroups[12][0]) {
                this.attackNearby();
            }
            else if (this.actionId == TileGroups.tileGroups[13][0]) {
                this.attackNearby();
            }
        }
        if (this.animation.hasFlag(4)) {
            this.setActionState(0, -1, true);
            this.stunTimer = 0;
        }
    }

    public void tickCooldown() {
        // Stops at zero or below; reset stores -1.
        if (Hero.sparkTimer <= 0) {
            return;
        }
        // For example, a timer of 17 becomes 16, a multiple of 8, so four sparks spawn; the values
        // 15 down to 9 spawn none.
        --Hero.sparkTimer;
        // a burst of sparks every eighth tick
        if (Hero.sparkTimer % 8 == 0) {
            this.spawnSparks(4);
        }
    }

    /**
     * Spawns count copies of the actor class from property 16399, placed relative to the camera
     * rather than the hero.
     */
    public void spawnSparks(final int count) {
        if (count <= 0) {
            return;
        }
        final Actor[] sparks = new Actor[count];
        for (int i = 0; i < sparks.length; ++i) {
            // x = cameraX + 120 + 30 * facing - 25 * i * facing + randomRange(0, 5). With facing
            // 1, spark 0 lands near cameraX + 150 and spark 1 near cameraX + 125. y starts at
            // cameraY and drops 10 per spark, plus randomRange(0, 60).
            sparks[i] = Actor.spawnActor(this.getProperty(16399), -25 * i * this.getFacing() + Camera.cameraX + 120 + 30 * this.getFacing() + Utils.randomRange(0, 5) << 8, Camera.cameraY + i * 10 + Utils.randomRange(0, 60) << 8, this.getFacing() == -1);
            if (sparks[i] != null) {
                sparks[i].setAction(Utils.randomRange(0, 3));
                System.arraycopy(this.properties, 0, sparks[i].properties, 0, this.properties.length);
                // The damage stat comes from the spell item, while the rest of the properties are
                // the hero's.
                sparks[i].properties[4] = this.skills[0].stats[4];
                sparks[i].counters[Enemy.friendlyIndex] = 1;
                sparks[i].moveSpeed = 100;
                // Velocity is set only when more than one spark spawns. A speed of 10 gives velX =
                // 2560 * facing and velY = 5120, since 2 * speed is shifted by 8.
                if (sparks.length > 1) {
                    final int speed = Utils.randomRange(9, 13);
                    sparks[i].velX = (speed << 8) * this.getFacing();
                    sparks[i].velY = 2 * speed << 8;
                }
            }
        }
    }

    /**
     * Hurt state: the hero keeps moving through moveStep and returns to idle when the hurt
     * animation ends.
     */
    private void updateHurt() {
        this.moveStep();
        if (this.animation.hasFlag(4)) {
            this.setActionState(0, -1, true);
        }
    }

    /**
     * Reacts to flag 1074790400, the same value attackNearby sets on actors it strikes. If
     * checkDeath finds the hero alive, the hurt action is chosen by state: air, crouch, or
     * standing state 5. The flag and keepHitAction are then cleared, so each hit is handled once.
     */
    public void updateRecover() {
        if (!this.hasFlag(1074790400)) {
            return;
        }
        if (!this.checkDeath()) {
            if (this.stateId == 6) {
                this.setAction(TileGroups.tileGroups[6][9]);
            }
            else if (this.stateId == 9) {
                this.setAction(TileGroups.tileGroups[9][4]);
            }
            else {
                this.setState(5);
                if (!this.keepHitAction) {
                    this.setAction(TileGroups.tileGroups[5][0]);
                }
            }
        }
        this.clearFlags(1074790400);
        this.keepHitAction = false;
    }

    /**
     * Falling raises accelY by 256 per tick, up to 768. Early in the rise (frameCounter under 4
     * update steps), holding up or the diagonal adds -256 to velY, while letting go adds accelY /
     * 2. For example, accelY 512 adds 256 per tick, cutting the jump short.
     */
    private void updateMomentum() {
        if (this.velY > 0) {
            this.accelY = ((this.accelY == 768) ? 768 : (this.accelY + 256));
        }
        if (this.velY <= 0 && this.frameCounter < 4 * Animation.getUpdateStep()) {
            if (this.actionId == TileGroups.tileGroups[6][1]) {
                if (KeyInput.isHeld(1)) {
                    this.velY -= 256;
                }
                else {
                    this.velY += this.accelY >> 1;
                }
            }
            else if (this.actionId == TileGroups.tileGroups[6][3]) {
                // The diagonal jump also counts forward and up held together.
                if (KeyInput.isHeld(this.diagonalKeyMask(true)) || (KeyInput.isHeld(this.sideKeyMask(true)) && KeyInput.isHeld(1))) {
                    this.velY -= 256;
                }
                else {
                    this.velY += this.accelY >> 1;
                }
            }
        }
    }

    /**
     * Allows one extra jump per flight. Up gives the action tileGroups[6][6]. The diagonals need
     * airborne and use [6][5]; the backward diagonal flips the sprite after the action is set.
     */
    private void handleDoubleJump() {
        if (KeyInput.isPressed(1) && this.canDoubleJump() && !Hero.doubleJumpUsed) {
            Hero.doubleJumpUsed = true;
            this.setActionState(6, -1, false);
            this.setAction(TileGroups.tileGroups[6][6]);
            return;
        }
        if (!Hero.doubleJumpUsed && this.airborne) {
            if (KeyInput.isPressed(this.diagonalKeyMask(true)) && this.canDoubleJump()) {
                Hero.doubleJumpUsed = true;
                this.setActionState(6, -1, false);
                this.setAction(TileGroups.tileGroups[6][5]);
            }
            else if (KeyInput.isPressed(this.diagonalKeyMask(false)) && this.canDoubleJump()) {
                Hero.doubleJumpUsed = true;
                this.setActionState(6, -1, false);
                this.setAction(TileGroups.tileGroups[6][5]);
                this.flipSprite();
            }
        }
    }

    /**
     * Always returns true, so doubleJumpUsed alone gates the double jump.
     */
    public boolean canDoubleJump() {
        return true;
    }

    /**
     * Starts an air attack unless one of the three air-attack actions is already playing. Names
     * containing character 26538 or the combo weapon's name use [3][7]; all others use [3][3].
     */
    private boolean tryAirAttack() {
        final int airAttackAction = TileGroups.tileGroups[3][3];
        final int secondRowAirAttackAction = TileGroups.tileGroups[3][7];
        final int thirdRowAirAttackAction = TileGroups.tileGroups[3][11];
        if (this.actionId != airAttackAction && this.actionId != secondRowAirAttackAction && this.actionId != thirdRowAirAttackAction && KeyInput.isPressed(16384)) {
            this.clearFlags(1077936128);
            final Item item = (Item)this.items.get(this.properties[20] + "");
            if (item != null && (item.getName().indexOf(26538) > -1 || item.getName().indexOf("\u53cc\u622a\u68cd") > -1)) {
                this.setAction(secondRowAirAttackAction);
            }
            else {
                this.setAction(airAttackAction);
            }
            return true;
        }
        return false;
    }

    /**
     * The backward key flips the sprite except during the air attack. The forward key sets velX to
     * facing * 2048; with no key, velX keeps its last value.
     */
    private void steerInAir() {
        final int airAttackAction = TileGroups.tileGroups[3][3];
        if (KeyInput.isPressed(this.sideKeyMask(false)) && this.actionId != airAttackAction) {
            this.flipSprite();
        }
        if (KeyInput.isPressed(this.sideKeyMask(true)) || KeyInput.isHeld(this.sideKeyMask(true))) {
            this.velX = this.getFacing() * 2048;
        }
    }

    /**
     * Airborne state. handleAirInput handles landing and control first. The action in play then
     * decides when rising turns to falling (velY reaching 0); the diagonal and double jumps use
     * the second fall action [6][4].
     */
    private void updateAirborne() {
        final int jumpAction = TileGroups.tileGroups[6][1];
        final int fallAction = TileGroups.tileGroups[6][2];
        final int airAttackAction = TileGroups.tileGroups[3][3];
        final int diagonalJumpAction = TileGroups.tileGroups[6][3];
        final int doubleJumpAction = TileGroups.tileGroups[6][6];
        final int secondFallAction = TileGroups.tileGroups[6][4];
        final int diagonalDoubleJumpAction = TileGroups.tileGroups[6][5];
        final int airHurtAction = TileGroups.tileGroups[6][9];
        if (this.handleAirInput()) {
            return;
        }
        if (this.actionId == jumpAction) {
            if (this.actionId != TileGroups.tileGroups[6][0]) {
                this.airborne = true;
            }
            if (this.velY >= 0) {
                this.clearFlags(1077936128);
                this.setAction(fallAction);
            }
        }
        else if (this.actionId == diagonalJumpAction || this.actionId == doubleJumpAction || this.actionId == diagonalDoubleJumpAction) {
            if (this.actionId != TileGroups.tileGroups[6][0]) {
                this.airborne = true;
            }
            if (this.velY >= 0) {
                this.clearFlags(1077936128);
                this.animation.clearFlag(8);
                this.setAction(secondFallAction);
            }
        }
        else if (this.actionId == airHurtAction) {
            this.moveStep();
            if (this.animation.hasFlag(4)) {
                this.tryFall();
            }
            this.tryLand();
        }
        else if (this.actionId == airAttackAction || this.actionId == airAttackAction + 1 || this.actionId == airAttackAction + 2) {
            if (this.properties[37] == 0 && this.actionId == airAttackAction + 1) {
                this.fireProjectile();
            }
            else {
                this.attackNearby();
            }
            if (this.animation.hasFlag(4)) {
                this.clearFlags(1077936128);
                this.setAction(fallAction);
                this.tryFall();
            }
        }
    }

    /**
     * Landing resets the shared double-jump flag and enters state 10, where setActionState
     * compares the fall height with fallTiles.
     */
    private boolean tryLand() {
        if (this.hitGround) {
            Hero.doubleJumpUsed = false;
            this.airborne = false;
            this.setActionState(10, -1, true);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the hero lands this tick. An air attack replaces double-jump,
     * steering and momentum for that tick. Upward velocity is cut to zero under a ceiling.
     */
    private boolean handleAirInput() {
        if (this.airborne) {
            if (this.tryLand()) {
                return true;
            }
            if (!this.tryAirAttack()) {
                this.handleDoubleJump();
                this.steerInAir();
                this.updateMomentum();
            }
            if (this.velY <= 0 && super.blockedAbove) {
                this.velY = 0;
            }
        }
        return false;
    }

    /**
     * After the landing animation, the hero turns if backward is held, then walks if forward is
     * held, and otherwise goes idle.
     */
    private void updateLanding() {
        if (this.animation.hasFlag(4)) {
            this.tryTurn();
            if (!this.tryWalk()) {
                this.setActionState(0, -1, true);
            }
        }
    }

    private void updateEmpty() {
    }

    private void updateFall() {
        if (this.animation.hasFlag(4)) {
            this.setActionState(0, -1, true);
        }
    }

    /**
     * Opens a 12-tick window for the first combo key. Row and step restart, and rowMask becomes
     * the set of allowed rows, with -1 enabling all of them.
     */
    public void setCombo(int rowMask) {
        this.comboTimer = 12;
        Hero.comboRow = -1;
        Hero.comboMask = 0;
        if (rowMask == -1) {
            Hero.comboMask = -1;
        }
        else {
            Hero.comboMask |= rowMask;
        }
        Hero.comboStep = 0;
    }

    /**
     * Scans the allowed rows for the key at comboStep, and the first match becomes comboRow. Other
     * rows whose key is not freshly pressed, or that are on their last step, are dropped.
     * comboTimer then goes to -1 to stop scanning. For example, setCombo(1) followed by an attack
     * press selects row 0 at step 0.
     */
    public void updateCombo() {
        if (this.comboTimer <= 0) {
            return;
        }
        --this.comboTimer;
        for (int i = 0; i < Hero.comboRowCount; ++i) {
            if ((Hero.comboMask & 1 << i) != 0x0 && (KeyInput.isPressed(Hero.comboKeys[i][Hero.comboStep]) || KeyInput.isHeld(Hero.comboKeys[i][Hero.comboStep]))) {
                Hero.comboRow = i;
                // drop every other combo row that cannot continue
                for (int j = 0; j < Hero.comboRowCount; ++j) {
                    if (i != j && (Hero.comboMask & 1 << j) != 0x0 && (!KeyInput.isPressed(Hero.comboKeys[j][Hero.comboStep]) || Hero.comboStep >= Hero.comboKeys[j].length - 1)) {
                        Hero.comboMask &= ~(1 << j);
                    }
                }
                this.comboTimer = -1;
                return;
            }
        }
    }

    /**
     * Values other than those listed, including 0 and 2, do nothing here; command 2 is read by
     * attackNearby instead.
     */
    private void applyOption(final int command) {
        switch (command) {
            case 8: {
                ScreenEffects.setShake(2, 100);
                break;
            }
            case 9: {
                ScreenEffects.setPaused(!ScreenEffects.paused);
                break;
            }
            case 12: {
                ScreenEffects.debugOverlay = !ScreenEffects.debugOverlay;
                break;
            }
            case 13: {
                ScreenEffects.debugBoxes = !ScreenEffects.debugBoxes;
                break;
            }
            case 14: {
                ScreenEffects.debugStats = !ScreenEffects.debugStats;
                break;
            }
            case 15: {
                ScreenEffects.resetFlags();
                break;
            }
        }
    }

    /**
     * Plays comboActions[comboRow][comboStep], refills the timer and advances the step. After the
     * last step the row's bit is removed, so updateCombo stops testing that row. Row 0 traces as
     * action 18 and step 1, then 19 and step 2, then 20 and step 3 with bit 0 cleared. comboRow
     * goes back to -1, so each further hit needs another matched key.
     */
    public boolean nextComboAction() {
        if (Hero.comboRow < 0) {
            return false;
        }
        this.setAction(Hero.comboActions[Hero.comboRow][Hero.comboStep]);
        this.comboTimer = 12;
        ++Hero.comboStep;
        if (Hero.comboStep >= Hero.comboActions[Hero.comboRow].length) {
            Hero.comboMask &= ~(1 << Hero.comboRow);
        }
        Hero.comboRow = -1;
        return true;
    }

    /**
     * Melee check of the hero's box 2 against every active actor in the GameCore slot list.
     */
    private void attackNearby() {
        this.fillBox(2, Actor.scratchBoxA);
        // A box with zero width or zero height means this frame has no attack area.
        if (Actor.scratchBoxA[0] == Actor.scratchBoxA[2] || Actor.scratchBoxA[1] == Actor.scratchBoxA[3]) {
            return;
        }
        if (!this.isAnimationReady()) {
            return;
        }
        for (int slot = GameCore.firstActive; slot != -1; slot = GameCore.nextSlot[slot]) {
            final Actor actor = GameCore.actors[slot];
            // Class-AI 13 objects respond only to the action tileGroups[16][0] while
            // properties[37] is 1; class-AI 30 objects respond to any overlap. Either kind gets
            // flag 1074790400 only while it is in action 0.
            if (Resources.classAi[actor.classId] == 13) {
                if (actor.actionId == 0 && this.overlapsOther(actor) && this.properties[37] == 1 && this.actionId == TileGroups.tileGroups[16][0]) {
                    actor.setFlags(1074790400);
                }
            }
            else if (Resources.classAi[actor.classId] == 30 && actor.actionId == 0 && this.overlapsOther(actor)) {
                actor.setFlags(1074790400);
            }
            // Damage needs bit 0 of the class flags, HP above zero, a stunTimer that is not
            // positive, flag -2147483640 and an overlap.
            if ((Resources.classFlags[actor.classId] & 0x1) != 0x0 && actor.properties[0] > 0 && actor.stunTimer <= 0 && actor.hasFlag(-2147483640) && this.overlapsOther(actor)) {
                if (this.pollCommand() == 2) {
                    ScreenEffects.setShake(2, 100);
                }
                // The hero is marked with 1073807360, which updateGroundAttack clears when the
                // swing ends, and the target with 1082130432. readPendingHit decides whether this
                // hit is critical.
                this.setFlags(1073807360);
                this.registerHit();
                actor.setFlags(1082130432);
                final boolean critical = actor.readPendingHit(this);
                actor.fillBox(1, Actor.scratchBoxA);
                Actor hitEffect = null;
                if (this.getProperty(16400) >= 0) {
                    // (a + b) << 7 is the box centre shifted into fixed point: a box from 100 to
                    // 140 gives 240 << 7 = 30720, which is 120 << 8. No effect spawns when
                    // property 16400 is negative.
                    hitEffect = Actor.spawnActor(this.getProperty(16400), (Actor.scratchBoxA[0] + Actor.scratchBoxA[2]) << 7, (Actor.scratchBoxA[3] + Actor.scratchBoxA[1]) << 7, false);
                }
                if (hitEffect != null) {
                    hitEffect.moveSpeed = 100;
                    if (!critical) {
                        // Normal hits use effect actions 0 to 6 from randomRange, and critical
                        // hits use 8 to 9.
                        hitEffect.setAction(Utils.randomRange(0, 6));
                    }
                    else {
                        hitEffect.setAction(Utils.randomRange(8, 9));
                        if (!this.critHit) {
                            this.critHit = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs checkHit against every actor with class flag 32. pendingOffX is added to velX before
     * each check and is taken off again, after applyBlockEffects, only when checkHit returns true.
     */
    public void onFrameEnd() {
        for (int slot = GameCore.firstActive; slot != -1; slot = GameCore.nextSlot[slot]) {
            final Actor other = GameCore.actors[slot];
            if (other.hasClassFlag(32)) {
                if (this.pendingOffX != 0) {
                    this.velX += this.pendingOffX;
                }
                if (other != this && this.checkHit(other)) {
                    this.applyBlockEffects();
                    if (this.pendingOffX != 0) {
                        this.velX -= this.pendingOffX;
                    }
                }
            }
        }
    }

    /**
     * Decides whether a platform actor counts as touched. Class AI 13 accepts contact bits 0xC
     * from canReachBits with mask 15, while class AI 16 accepts only bit 2 from mask 2. A ridden
     * platform stays ridden while box 1 of both actors overlaps; once they stop overlapping,
     * riding and collideMask are cleared and false is returned. Every other path, including no
     * contact, returns true.
     */
    public boolean checkHit(final Actor platform) {
        switch (Resources.classAi[platform.classId]) {
            case 13: {
                if (this.riding == platform && this.riding != null) {
                    this.riding.fillBox(1, Actor.scratchBoxA);
                    this.fillBox(1, Actor.scratchBoxB);
                    if (this.riding == platform && !Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                        this.collideMask = 0;
                        this.riding = null;
                        return false;
                    }
                    break;
                }
                final int contact = this.canReachBits(platform, 15);
                if ((contact & 0xC) != 0x0) {
                    this.collideMask = contact;
                    this.riding = platform;
                    return true;
                }
                break;
            }
            case 16: {
                if (this.riding == platform && this.riding != null) {
                    this.riding.fillBox(1, Actor.scratchBoxA);
                    this.fillBox(1, Actor.scratchBoxB);
                    if (this.riding == platform && !Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                        this.collideMask = 0;
                        this.riding = null;
                        return false;
                    }
                    break;
                }
                final int contact = this.canReachBits(platform, 2);
                if ((contact & 0x2) != 0x0) {
                    this.collideMask = contact;
                    this.riding = platform;
                    return true;
                }
                break;
            }
        }
        return true;
    }

    /**
     * Always returns false, so canAct never skips the update through this check.
     */
    public boolean isSuspended() {
        return false;
    }

    /**
     * Per-tick entry. It resets camera tracking and enemy freezing first. If the base class allows
     * acting, it then applies a pending kill, a level-up, the hit reaction, the state update and
     * movement, in that order. Game states 2 and 23 skip moveStep and experience for the tick and
     * return false; other paths return true.
     */
    public boolean canAct() {
        MapView.trackHero = true;
        Enemy.frozen = false;
        if (this.isSuspended()) {
            return true;
        }
        if (super.canAct()) {
            // killed overrides HP. The death state and action 40 are forced once, because later
            // ticks already see state 4.
            if (this.killed && this.stateId != 4) {
                this.setActionState(4, -1, true);
                this.setAction(40);
            }
            if (this.canLevelUp()) {
                this.levelUp(this.properties[19] + 1);
            }
            this.updateRecover();
            this.updateState();
            if (GameCore.gameState == 2 || GameCore.gameState == 23) {
                return false;
            }
            this.moveStep();
            // Pending experience from Camera is added on each tick while expPending holds; it is
            // not cleared here.
            if (Camera.expPending) {
                this.addExperience(Camera.expGain);
            }
        }
        return true;
    }

    /**
     * Draws floating texts 48 pixels above the feet, then the shared animation, then the body.
     * While stunTimer is positive, odd values skip the body, so a hit makes the sprite blink.
     */
    public void render(final Graphics graphics) {
        if (this.animation == null) {
            return;
        }
        this.drawFloatTexts(graphics, (this.posX >> 8) - Camera.cameraX, (this.posY >> 8) - Camera.cameraY - 48);
        this.drawSharedAnim(graphics);
        if (this.stunTimer <= 0 || this.stunTimer % 2 == 0) {
            this.animation.setPosition(this.posX >> 8, this.posY >> 8);
            this.animation.drawOffset(graphics, this.suit);
        }
        // Toggled every frame between 16754688 and -1.
        this.lastAnimation = ((this.lastAnimation == 16754688) ? -1 : 16754688);
    }

    /**
     * Stands up from a crouch. The idle action is set before filling box 1, so the tile check uses
     * that pose's box. If the head would be blocked, the hero goes back into crouch state 9.
     * Otherwise the stand-up action [9][1] plays, and updateCrouch returns to idle when it ends.
     */
    private void standUp() {
        this.setAction(TileGroups.tileGroups[0][0]);
        this.fillBox(1, Actor.scratchBoxA);
        this.checkTileCollision(Actor.scratchBoxA, this.getFacing(), 0);
        if (super.blockedAbove) {
            this.setActionState(9, -1, true);
        }
        else {
            this.setAction(TileGroups.tileGroups[9][1]);
        }
    }

    /**
     * experience is a long, and properties[14] mirrors it only up to 30000 so the short cast
     * cannot wrap. Adding 20 to 29990 leaves properties[14] at its old value.
     */
    public boolean addExperience(final int amount) {
        this.experience += amount;
        if (this.experience <= 30000L) {
            this.properties[14] = (short)this.experience;
        }
        return true;
    }

    /**
     * Each call raises the item's count in state[2], gives it the next key and stores it under its
     * uid. An item with the same uid replaces the earlier one in the table.
     */
    public boolean addItem(final Item item) {
        ++item.state[2];
        item.setKey(Hero.itemKeyCounter++ % 32767);
        this.items.put(String.valueOf(item.getUid()), item);
        System.out.println("\u589e\u52a0\u88c5\u5907\uff1a " + item.getName());
        return true;
    }

    /**
     * Subtracts count from state[2]. At zero or below the entry leaves the table: 3 - 5 stores -2
     * and removes it. A negative uid is rejected.
     */
    public boolean removeItem(final int uid, final int count) {
        if (uid < 0) {
            System.out.println("error: \u4e22\u5f03\u7269\u54c1\u4e0d\u5b58\u5728");
            return false;
        }
        final Item item = (Item)this.items.get(String.valueOf(uid));
        if (item != null) {
            final int remaining = item.state[2] - count;
            if (remaining > 0) {
                item.state[2] = (short)remaining;
            }
            else {
                item.state[2] = (short)remaining;
                this.items.remove(String.valueOf(uid));
            }
            return true;
        }
        return false;
    }

    public boolean removeItemCount(final Item item, final int count) {
        if (item == null) {
            System.out.println("error: \u4e22\u5f03\u7269\u54c1\u4e0d\u5b58\u5728,id =  ");
            return false;
        }
        return this.removeItem(item.getUid(), count);
    }

    /**
     * Wearing an item needs level properties[19] to be at least the item's stat 2. Part 0 to 4
     * selects slot 20 to 24, and a weapon (part 0) also maps subtype 0, 1, 2 to properties[34]
     * values 0, 2, 1. Any item already in the slot is unequipped first, so its bonuses come off
     * before the new ones go on.
     */
    public boolean equip(final int uid) {
        int slot = -1;
        final Item item = (Item)this.items.get(String.valueOf(uid));
        if (this.properties[19] < item.getStat(2)) {
            System.out.println("putOnEquip()->equipID=" + uid + ", heroLevel=" + this.properties[19] + ", equipLevel=" + item.getStat(2) + ",\u7b49\u7ea7\u4e0d\u591f\uff01\u65e0\u6cd5\u7a7f");
            return false;
        }
        switch (item.getPart()) {
            case 0: {
                slot = 20;
                final short subtype = (short)item.getSubtype();
                if (subtype == 0) {
                    this.properties[34] = 0;
                    break;
                }
                if (subtype == 1) {
                    this.properties[34] = 2;
                    break;
                }
                if (subtype == 2) {
                    this.properties[34] = 1;
                    break;
                }
                break;
            }
            case 1: {
                slot = 21;
                break;
            }
            case 2: {
                slot = 22;
                break;
            }
            case 3: {
                slot = 23;
                break;
            }
            case 4: {
                slot = 24;
                break;
            }
        }
        if (this.properties[slot] != -1) {
            this.unequip(this.properties[slot]);
        }
        this.properties[slot] = (short)uid;
        // Bonus i is added to properties[i], and clampProps then bounds the results.
        final short[] imageIds = item.getStatBonuses();
        for (int i = 0; i < imageIds.length; ++i) {
            if (imageIds[i] != 0) {
                this.properties[i] += imageIds[i];
            }
        }
        this.clampProps();
        // A weapon's tip string divided by 1000 sets suit[0]. For example, tip 3012 gives 3, which
        // is stored as 3 << 8 = 768.
        if (slot == 20) {
            final String tip = item.getTip();
            if (tip != null && tip.length() > 0) {
                this.setSuitValue(0, Integer.parseInt(tip) / 1000, 0);
            }
        }
        return true;
    }

    public boolean equipItem(final Item item) {
        if (item == null) {
            return false;
        }
        return this.equip(item.getUid());
    }

    /**
     * Tests state[1] against the item list of suit MapData.heroSuits[0][0].
     */
    public boolean isInSet(final Item item) {
        final short itemId = item.state[1];
        final short suitId = MapData.heroSuits[0][0];
        for (int i = 0; i < MapData.suitItems[suitId].length; ++i) {
            if (itemId == MapData.suitItems[suitId][i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only slots 20, 21 and 24 as worn.
     */
    public boolean isEquipped(final Item item) {
        return item.getUid() == this.properties[20] || item.getUid() == this.properties[21] || item.getUid() == this.properties[24];
    }

    /**
     * The reverse of equip: it empties the slot and subtracts each non-zero bonus. A uid not in
     * items returns false.
     */
    public boolean unequip(final int uid) {
        int slot = -1;
        final Item item = (Item)this.items.get(String.valueOf(uid));
        if (item == null) {
            return false;
        }
        switch (item.getPart()) {
            case 0: {
                slot = 20;
                break;
            }
            case 1: {
                slot = 21;
                break;
            }
            case 2: {
                slot = 22;
                break;
            }
            case 3: {
                slot = 23;
                break;
            }
            case 4: {
                slot = 24;
                break;
            }
        }
        this.properties[slot] = -1;
        final short[] imageIds = item.getStatBonuses();
        for (int i = 0; i < imageIds.length; ++i) {
            if (imageIds[i] != 0) {
                this.properties[i] -= imageIds[i];
            }
        }
        this.clampProps();
        return true;
    }

    public boolean unequipItem(final Item item) {
        if (item == null) {
            return false;
        }
        return this.unequip(item.getUid());
    }

    /**
     * Part-0 equipment is counted by name across items, using a template from Item.create. Other
     * subtypes return the bag count stored under subtype << 12 | id; subtype 1 with id 5 gives key
     * 4101.
     */
    public int countItem(final int id, final int subtype) {
        int count = 0;
        Item item = null;
        final short uid = (short)(subtype << 12 | id);
        if (subtype == 0) {
            item = Item.create((short)subtype, uid);
            if (item == null) {
                count = 0;
            }
            else {
                final String name = item.getName();
                final Enumeration keys = this.items.keys();
                while (keys.hasMoreElements()) {
                    if (((Item)this.items.get(keys.nextElement())).getName().equals(name)) {
                        ++count;
                    }
                }
            }
        }
        else {
            final Item packItem = (Item)this.bag.get(uid + "");
            final short packCount;
            if (packItem == null) {
                packCount = 0;
            }
            else {
                packCount = packItem.state[2];
            }
            return packCount;
        }
        return count;
    }

    /**
     * Returns slots 20, 21 and 24 in that order, or null rather than an empty array when nothing
     * is worn.
     */
    public Item[] getEquipped() {
        final Vector<Item> vector = new Vector<Item>();
        Item[] equipped = null;
        final Item item20 = (Item)this.items.get(this.properties[20] + "");
        if (item20 != null) {
            vector.addElement(item20);
        }
        final Item item21 = (Item)this.items.get(this.properties[21] + "");
        if (item21 != null) {
            vector.addElement(item21);
        }
        final Item item24 = (Item)this.items.get(this.properties[24] + "");
        if (item24 != null) {
            vector.addElement(item24);
        }
        if (vector.size() > 0) {
            equipped = new Item[vector.size()];
            for (int i = 0; i < equipped.length; ++i) {
                equipped[i] = vector.elementAt(i);
            }
        }
        return equipped;
    }

    /**
     * Reads the bag count under 0x1000 | item.getSlot(); slot 3 reads key 4099, and a missing
     * entry gives 0.
     */
    public int getPackCount(final Item item) {
        final int packKey = 0x1000 | item.getSlot();
        final Item packItem = (Item)this.bag.get(packKey + "");
        final short packCount;
        if (packItem == null) {
            packCount = 0;
        }
        else {
            packCount = packItem.state[2];
        }
        return packCount;
    }

    /**
     * Stacks onto the first bag item with the same name, capping its count at 999. Only a new name
     * is stored, under the new item's uid.
     */
    public boolean addToBag(final Item newItem) {
        final Enumeration keys = this.bag.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            final Item item = (Item)this.bag.get(key);
            if (Item.sameName(item, newItem)) {
                ++item.state[2];
                if (item.state[2] > 999) {
                    item.state[2] = 999;
                }
                return true;
            }
        }
        ++newItem.state[2];
        this.bag.put(String.valueOf(newItem.getUid()), newItem);
        System.out.println("\u589e\u52a0\u7269\u54c1\uff1a " + newItem.getName());
        return true;
    }

    /**
     * Consumes one unit before acting, and removes the entry when its count reaches zero. A
     * missing or empty entry returns false.
     */
    public boolean useItem(final int uid) {
        final Item item = (Item)this.bag.get(String.valueOf(uid));
        if (item == null) {
            return false;
        }
        if (item.state[2] > 0) {
            --item.state[2];
            // This named item only raises the level by one.
            if ("\u7ecf\u9a8c\u6c49\u5821".equals(item.getName())) {
                this.levelUp(this.properties[19] + 1);
                if (item.state[2] <= 0) {
                    this.bag.remove(String.valueOf(uid));
                }
                return true;
            }
            // Tip 5 teleports to (248, 408). In free-roam mode the hero is moved within the
            // current map and the camera and viewport are refreshed; otherwise map 4 is loaded.
            if (Integer.parseInt(item.getTip()) == 5) {
                if (GameCore.freeRoam) {
                    this.setPosition(248, 408);
                    Actor.inputBits = 0;
                    this.applyCamera();
                    Camera.update(false);
                    this.resetPhysics();
                    GameCore.world.updateViewport(Camera.cameraX, Camera.cameraY, true);
                    GameCore.setGameState(4);
                }
                else {
                    GameCore.loadMap(4, 248, 408, 0, true);
                }
                if (item.state[2] <= 0) {
                    this.bag.remove(String.valueOf(uid));
                }
                return true;
            }
            // Other items add their bonuses. Bonuses to HP (index 0) and stamina (index 2) show a
            // float text with the amount, and clampProps then bounds the results.
            final short[] imageIds = item.getStatBonuses();
            for (int i = 0; i < imageIds.length; ++i) {
                if (imageIds[i] != 0) {
                    this.properties[i] += imageIds[i];
                    String label = null;
                    switch (i) {
                        case 0: {
                            label = "\u751f\u547d + ";
                            break;
                        }
                        case 2: {
                            label = "\u7cbe\u529b + ";
                            break;
                        }
                    }
                    if (label != null) {
                        this.addFloatText(0, label + imageIds[i], (byte)1);
                    }
                }
            }
            this.clampProps();
            if (item.state[2] <= 0) {
                this.bag.remove(String.valueOf(uid));
            }
            return true;
        }
        return false;
    }

    public boolean useItemObj(final Item item) {
        return this.useItem(item.getUid());
    }

    /**
     * Works like removeItem but on the bag. The message prints uid & 0xFFF, the id part of a 1 <<
     * 12 | id key. Any uid that is found returns true.
     */
    public boolean discardItem(final int uid, final int count) {
        final Item item = (Item)this.bag.get(String.valueOf(uid));
        if (item == null) {
            System.out.println("\u4e22\u5f03\u7684\u7269\u54c1\u4e0d\u5b58\u5728\uff0cid =  " + (uid & 0xFFF));
            return false;
        }
        try {
            final int remaining = item.state[2] - count;
            if (remaining > 0) {
                item.state[2] = (short)remaining;
            }
            else {
                item.state[2] = (short)remaining;
                this.bag.remove(String.valueOf(uid));
            }
        }
        catch (Exception ex) {}
        return true;
    }

    public boolean discardItemObj(final Item item, final int count) {
        return this.discardItem(item.getUid(), count);
    }

    /**
     * Turns a touch into canvas key presses. In play (state 4), screen rectangles given as {left,
     * top, right, bottom} send fixed codes; 42, 48, 57 and 35 are the MIDP codes for *, 0, 9 and
     * #.
     */
    public void handleTouch(final int x, final int y) {
        if (GameCore.gameState == 4) {
            if (Utils.pointInRect(x, y, new short[] { 0, 290, 50, 320 })) {
                this.game.keyPressed(21);
                return;
            }
            if (Utils.pointInRect(x, y, new short[] { 190, 290, 240, 320 })) {
                this.game.keyPressed(22);
                return;
            }
            if (Utils.pointInRect(x, y, new short[] { 57, 292, 82, 317 })) {
                this.game.keyPressed(42);
            }
            else if (Utils.pointInRect(x, y, new short[] { 82, 292, 106, 317 })) {
                this.game.keyPressed(48);
            }
            else if (Utils.pointInRect(x, y, new short[] { 132, 292, 156, 317 })) {
                this.game.keyPressed(57);
            }
            else if (Utils.pointInRect(x, y, new short[] { 156, 292, 182, 317 })) {
                this.game.keyPressed(35);
            }
            else {
                // Other touches are compared with box 1 in world coordinates. Inside it sends 5,
                // and level with it sends 4 to the right or 3 to the left. Within 10 pixels of it
                // horizontally sends 50 above or 56 below; upper right sends 51 and upper left
                // sends 49. Touches at world x 20 or less, and lower diagonals, send nothing.
                final int worldX = x + Camera.cameraX;
                final int worldY = y + Camera.cameraY;
                this.fillBox(1, Actor.scratchBoxA);
                final int centerX = (Actor.scratchBoxA[0] + Actor.scratchBoxA[2]) / 2;
                final int centerY = (Actor.scratchBoxA[1] + Actor.scratchBoxA[3]) / 2;
                if (Utils.containsPoint(Actor.scratchBoxA, worldX, worldY)) {
                    this.game.keyPressed(5);
                }
                else if (worldY > Actor.scratchBoxA[1] && worldY < Actor.scratchBoxA[3] && worldX > 20) {
                    this.game.keyPressed((worldX > centerX) ? 4 : 3);
                }
                else if (worldX > Actor.scratchBoxA[0] - 10 && worldX < Actor.scratchBoxA[2] + 10 && worldX > 20) {
                    this.game.keyPressed((worldY < centerY) ? 50 : 56);
                }
                else if (worldX > centerX && worldX > 20 && worldY < centerY) {
                    this.game.keyPressed(51);
                }
                else if (worldX < centerX && worldX > 20 && worldY < centerY) {
                    this.game.keyPressed(49);
                }
            }
        }
        else if (GameCore.gameState == 18) {
            // Menu state 18: tapping a row selects it, and tapping the selected row again confirms
            // with 5.
            if (Utils.pointInRect(x, y, new short[] { 17, 116, 222, 140 })) {
                if (GameCore.menuIndex == 0) {
                    this.game.keyPressed(5);
                }
                else {
                    GameCore.menuIndex = 0;
                }
            }
            else if (Utils.pointInRect(x, y, new short[] { 17, 141, 222, 158 })) {
                if (GameCore.menuIndex == 1) {
                    this.game.keyPressed(5);
                }
                else {
                    GameCore.menuIndex = 1;
                }
            }
        }
        else {
            // Any other game state treats a tap as key 5.
            this.game.keyPressed(5);
        }
    }

    /**
     * Packs two bytes into suit[index], high byte first. For example, (3, 0x1FF) keeps only the
     * low 8 bits, 0xFF, giving 0x3FF. The suit array is made on first use from the animation
     * model.
     */
    public void setSuitValue(final int index, final int highByte, final int lowByte) {
        if (this.suit == null && this.animIndex != -1) {
            this.suit = this.animation.model.newSuit();
        }
        if (this.suit == null) {
            if (GameFlags.debug) {
                System.out.println("setSuit() -> suitInfo = null!!");
            }
            return;
        }
        this.suit[index] = (short)(highByte << 8 | (lowByte & 0xFF));
    }

    /**
     * Both trail sprites start from the current animation at the hero's pixel position.
     */
    public void createTrail() {
        Hero.trail[0] = new MapSprite(Resources.animations[this.animIndex], this.posX >> 8, this.posY >> 8);
        Hero.trail[1] = new MapSprite(Resources.animations[this.animIndex], this.posX >> 8, this.posY >> 8);
    }

    /**
     * Reuses the older sprite as the newest snapshot. trail[0] takes the current action, facing,
     * position and frame and moves to trail[1], while the previous trail[1] shifts to trail[0].
     */
    public void savePrevious() {
        this.trailSprite = Hero.trail[0];
        Hero.trail[0] = Hero.trail[1];
        this.trailSprite.play(this.actionId);
        this.trailSprite.facing = this.animation.facing;
        this.trailSprite.setPosition(this.posX >> 8, this.posY >> 8);
        this.trailSprite.sequenceIndex = this.animation.sequenceIndex;
        Hero.trail[1] = this.trailSprite;
    }

    /**
     * HP at zero or below either spends a revive item from the bag or enters death state 4 with
     * action [4][0]. Returns true only in the second case.
     */
    public boolean checkDeath() {
        if (this.properties[0] <= 0) {
            if (this.hasRevive()) {
                GameCore.showMessage((byte)1, "\u4f60\u5b8c\u7f8e\u7684\u590d\u6d3b\u4e86|\u6d88\u8017\u5341\u5b57\u7ae01\u679a", (short)(7 * Layout.lineHeight + 22));
                this.revive();
                return false;
            }
            this.setState(4);
            this.setAction(TileGroups.tileGroups[4][0]);
            return true;
        }
        return false;
    }

    /**
     * Spends bag key 4126 through useItem, so its count drops and any bonuses it carries apply.
     */
    public boolean hasRevive() {
        return this.useItem(4126);
    }

    /**
     * Restores full HP and stamina, clears both death flags, and enters state 10 without touching
     * the action.
     */
    public void revive() {
        this.deathFinished = false;
        this.killed = false;
        this.properties[0] = this.properties[1];
        this.properties[2] = this.properties[3];
        this.setState(10);
    }
}
