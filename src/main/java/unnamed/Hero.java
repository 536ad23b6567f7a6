package unnamed;

import game.CMIDlet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Hero extends Actor implements TileGroups {
    public GameCore game;
    private byte regenTick = 0;
    private static int tickRate = 50;
    private static short sparkTimer = 0;
    public static boolean dashUsed;
    public int lastHitTime;
    public static byte fallTiles = 7;
    public int comboTimer;
    public static final int[][] comboKeys = { { 16384, 16384, 16384 }, { 16384, 16384, 16384 }, { 16384, 16384, 16384 } };
    public static final int[][] comboActions = { { 18, 19, 20 }, { 21, 22, 23 }, { 24, 25, 26 } };
    public static final int comboRowCount = Hero.comboKeys.length;
    public static int comboMask;
    public static byte comboStep;
    public static int comboRow;
    public boolean deathFinished;
    public MapSprite heldSprite;
    public boolean casting;
    public long experience = 0L;
    public Hashtable items = new Hashtable();
    public Hashtable bag = new Hashtable();
    public static int itemKeyCounter;
    public Item[] skills = new Item[1];
    public short[] suit;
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
    public boolean enemyPausedLolol;
    /** in the air (jumping or falling); Actor's hitFloorSide, the ceiling test, stays super.hitFloorSide */
    public boolean hitFloorSide;
    /** hits landed (attackNearby) */
    public int hitCount;

    /** the current action's command (the fifth byte of its frame-offset record): 2 a heavy hit, 8 shake, 9 pause, 12-15 debug */
    public int pollCommand() {
        if (this.animation == null || this.animation.model == null || this.animation.model.byteOffsets == null) {
            return 0;
        }
        final int n = this.animation.model.byteOffsets[this.actionId] * 5 + 4;
        return (n < this.animation.model.byteData.length) ? this.animation.model.byteData[n] : 0;
    }

    public void registerHit() {
        ++this.hitCount;
    }

    public Hero() {
        this.lastAnimation = 16754688;
        this.game = CMIDlet.mainCanvas;
    }

    public void reset() {
        super.reset();
        this.moveFlags |= 0x1000001;
        this.resetPhysics();
        this.setActionState(0, -1, true);
        this.createTrail();
        this.shadow = null;
        this.heldSprite = null;
        Hero.sparkTimer = -1;
    }

    public void resetWorld() {
        this.items.clear();
        this.bag.clear();
        this.skills = new Item[1];
        for (int i = 0; i < this.properties.length; ++i) {
            this.properties[i] = 0;
        }
        this.properties[21] = -1;
        this.properties[22] = -1;
        this.properties[20] = -1;
        this.properties[24] = -1;
        this.properties[27] = -1;
        this.properties[31] = 1;
        this.properties[33] = 1;
        this.properties[34] = 0;
        this.levelUp(1);
        this.experience = 0L;
        this.removed = false;
        this.floatingTexts.removeAllElements();
        this.properties[37] = 0;
        this.animIndex = 0;
        Item equip = null;
        if (MapData.startEquip[0][0] >= 0) {
            equip = Item.create((short)0, MapData.startEquip[0][0]);
            this.addItem(equip);
            this.equipItem(equip);
        }
        final Item item = Item.create((short)2, (short)10);
        this.skills[0] = item;
    }

    public void restoreFrom(final Hero hero) {
        this.items = hero.items;
        this.bag = hero.bag;
        this.skills = hero.skills;
        this.properties = hero.properties;
        this.experience = hero.experience;
        this.levelText = new StringBuffer().append(this.properties[19]).append("").toString();
        this.equipItem((Item)this.items.get(new StringBuffer().append(this.properties[20]).append("").toString()));
    }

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
        this.defaultCameraBits = 1548;
        return true;
    }

    public boolean setActionState(final int stateId, final int n, final boolean b) {
        if (GameCore.freeRoam && (this.actionId == 38 || this.actionId == 39)) {
            this.setAction(39);
            return false;
        }
        this.setState(stateId);
        this.hitFloorSide = false;
        if (b) {
            if (n != -1) {
                this.animation.setFlag(n);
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
                    if (this.posY - this.lastHitTime > 16 * Hero.fallTiles << 8) {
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

    public int attackKeyMask(final boolean b) {
        return ((b ^ this.hasFlag(-2147483647)) ? 8 : 4);
    }

    public int guardKeyMask(final boolean b) {
        return ((b != this.hasFlag(-2147483647)) ? 64 : 32);
    }

    public boolean tryHit(final int n) {
        if (super.tryHit(n)) {
            this.stunTimer = 12;
            return true;
        }
        return false;
    }

    private void updateState() {
        // stamina regenerates by one point every sixth tick
        this.regenTick = (byte)((this.regenTick < 6) ? (this.regenTick + 1) : 0);
        if (this.regenTick == 6) {
            this.properties[2] = (short)((this.properties[2] < this.properties[3]) ? (this.properties[2] + 1) : this.properties[3]);
        }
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
            GameCore.showMiniMap = !GameCore.showMiniMap;
            MapView.miniX = 240;
            MapView.miniY = 0;
        }
        else if (KeyInput.isPressed(1024) && this.properties[0] > 0) {
            if (this.properties[0] >= this.properties[1]) {
                final String s = "\u751f\u547d\u5df2\u6ee1\uff01";
                if (s != null) {
                    this.addFloatText(0, s, (byte)1);
                }
            }
            else if (!this.useItem(4096) && !this.useItem(4097) && !this.useItem(4098)) {
                this.addFloatText(0, "\u6ca1\u836f\u5242\u4e86", (byte)1);
            }
        }
        if (KeyInput.isPressed(2048) && this.properties[0] > 0) {
            if (this.properties[2] >= this.properties[3]) {
                final String s2 = "\u7cbe\u529b\u5df2\u6ee1\uff01";
                if (s2 != null) {
                    this.addFloatText(0, s2, (byte)1);
                }
            }
            else if (!this.useItem(4099) && !this.useItem(4100) && !this.useItem(4101)) {
                this.addFloatText(0, "\u6ca1\u836f\u5242\u4e86", (byte)1);
            }
        }
        this.applyOption(this.pollCommand());
        this.tickCooldown();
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
                this.updateSwing();
                break;
            }
            case 3: {
                this.updateDefend();
                break;
            }
            case 4: {
                this.waitForGuard();
                break;
            }
            case 5: {
                this.updateHurt();
                break;
            }
            case 6: {
                this.updateAttackState();
                break;
            }
            case 9: {
                this.updateCombat();
                break;
            }
            case 10: {
                this.updateRoll();
                break;
            }
            case 11: {
                this.updateEmpty();
                break;
            }
            case 12: {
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
        if (KeyInput.remaining > 0) {
            KeyInput.remaining--;
        }
    }

    private void waitForGuard() {
        if (this.actionId == TileGroups.tileGroups[4][0] && this.animation.hasFlag(4)) {
            this.deathFinished = true;
        }
    }

    private void handleMove() {
        this.tryRecover();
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

    private boolean tryRoll() {
        if (KeyInput.isHeld(this.attackKeyMask(true)) || KeyInput.isPressed(this.attackKeyMask(true))) {
            this.setActionState(2, -1, true);
            return true;
        }
        return false;
    }

    private boolean tryRecover() {
        if (KeyInput.isHeld(this.attackKeyMask(false)) || KeyInput.isPressed(this.attackKeyMask(false))) {
            this.flipSprite();
            return true;
        }
        return false;
    }

    private void handleGuardRelease() {
        if (KeyInput.isPressed(1) || KeyInput.isHeld(1)) {
            this.setActionState(6, -1, true);
        }
        else if (KeyInput.isPressed(this.guardKeyMask(true)) || KeyInput.isHeld(this.guardKeyMask(true))) {
            this.setActionState(6, -1, false);
            this.setAction(TileGroups.tileGroups[6][3]);
        }
        else if (KeyInput.isPressed(this.guardKeyMask(false)) || KeyInput.isHeld(this.guardKeyMask(false))) {
            this.flipSprite();
            this.setActionState(6, -1, false);
            this.setAction(TileGroups.tileGroups[6][3]);
        }
    }

    private boolean tryJump() {
        if (KeyInput.isPressed(2) || KeyInput.isHeld(2)) {
            this.setActionState(9, -1, true);
            return true;
        }
        return false;
    }

    private boolean tryStartCharge() {
        if (!this.hitGround) {
            this.hitFloorSide = true;
            this.setState(6);
            this.setAction(TileGroups.tileGroups[6][2]);
            return true;
        }
        final int n3 = (this.posX >> 8) / 16;
        final int n4 = ((this.posY >> 8) + 1) / 16;
        if (this.stateId == 9) {
            if (MapView.owner.getTile(n3, n4) == 17 && KeyInput.isPressed(2)) {
                this.hitCeiling = false;
                this.posY += 4096;
                this.hitFloorSide = true;
                this.setState(6);
                this.setAction(TileGroups.tileGroups[6][2]);
                return true;
            }
        }
        return false;
    }

    private boolean checkStub() {
        return false;
    }

    private boolean tryCastSpell() {
        if (KeyInput.isPressed(512)) {
            final int n = MapData.spellCosts[this.skills[0].getSubtype()][6] + 20;
            if (this.properties[2] >= n) {
                this.properties[2] -= (short)n;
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

    private void updateIdle() {
        final int n = TileGroups.tileGroups[0][0];
        if (this.tryStartCharge()) {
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
        if (this.actionId == n && !this.tryRecover() && !this.tryJump()) {
            this.handleGuardRelease();
            this.tryRoll();
        }
    }

    private void updateRecoil() {
        MapView.trackHero = false;
        Enemy.paused2 = true;
        final boolean hasFlag = this.animation.hasFlag(4);
        if (this.actionId != TileGroups.tileGroups[14][0]) {
            if (this.actionId == TileGroups.tileGroups[15][0]) {
                if (hasFlag) {
                    this.setActionState(0, -1, true);
                }
            }
            else if (this.actionId == TileGroups.tileGroups[9][0]) {
                if (hasFlag) {
                    this.setAction(TileGroups.tileGroups[9][1]);
                }
            }
            else if (this.actionId == TileGroups.tileGroups[9][1] && hasFlag) {
                this.setActionState(0, -1, true);
            }
        }
    }

    private void updateNothing() {
    }

    private void updateSwing() {
        ++this.frameCounter;
        final int n = TileGroups.tileGroups[2][0];
        final int n2 = TileGroups.tileGroups[2][1];
        if (this.tryStartCharge()) {
            return;
        }
        if (this.tryCastSpell()) {
            return;
        }
        if (this.tryAttackCombo()) {
            return;
        }
        if (this.tryJump()) {
            return;
        }
        if (this.checkStub()) {
            return;
        }
        if (this.actionId == n) {
            if (!KeyInput.isHeld(this.attackKeyMask(true))) {
                if (this.frameCounter > 8) {
                    this.frameCounter = 0;
                    this.setAction(n2);
                }
                else {
                    this.setActionState(0, -1, true);
                }
                return;
            }
            this.handleGuardRelease();
        }
        else if (this.actionId == n2) {
            if (!this.tryRecover()) {
                if (this.animation.hasFlag(4)) {
                    this.setActionState(0, -1, true);
                }
            }
            else {
                this.setActionState(0, -1, true);
            }
        }
    }

    private boolean tryUseItem() {
        if (KeyInput.isPressed(1)) {
            this.performDash();
            KeyInput.reset();
            return true;
        }
        return false;
    }

    private void updateCombat() {
        final int n = TileGroups.tileGroups[9][0];
        final int n2 = TileGroups.tileGroups[9][1];
        final int n3 = TileGroups.tileGroups[9][2];
        final int n4 = TileGroups.tileGroups[9][3];
        final int n5 = TileGroups.tileGroups[9][4];
        final int n6 = TileGroups.tileGroups[9][5];
        if (this.tryStartCharge()) {
            return;
        }
        if (this.actionId == n3) {
            if (this.animation.hasFlag(4)) {
                this.setAction(n);
            }
        }
        else if (this.actionId == n2) {
            if (this.animation.hasFlag(4)) {
                this.setActionState(0, -1, true);
            }
        }
        else if (this.actionId == n) {
            if (!this.tryUseItem()) {
                if (KeyInput.isPressed(16384)) {
                    final Item item = (Item)this.items.get(new StringBuffer().append(this.properties[20]).append("").toString());
                    if (item != null && (item.getName().indexOf(22825) >= 0 || item.getName().indexOf(30495) >= 0)) {
                        this.setAction(n6 + 1);
                    }
                    else {
                        this.setAction(n6);
                    }
                }
                else if (KeyInput.isPressed(this.attackKeyMask(false))) {
                    this.flipSprite();
                }
                else if (this.canAct2() && (KeyInput.isPressed(this.attackKeyMask(true)) || KeyInput.isHeld(this.attackKeyMask(true)))) {
                    this.setAction(n4);
                }
            }
        }
        else if (this.actionId == n4) {
            if (this.animation.hasFlag(4)) {
                this.setAction(n);
            }
            this.attackNearby();
        }
        else if (this.actionId == n5) {
            if (this.animation.hasFlag(4)) {
                this.setAction(n);
            }
        }
        else if (this.actionId == n6 || this.actionId == n6 + 1 || this.actionId == n6 + 2) {
            if (this.animation.hasFlag(4)) {
                this.setAction(n);
            }
            if (this.properties[37] == 0 && this.actionId == n6 + 1) {
                this.fireProjectile();
            }
            else {
                this.attackNearby();
            }
        }
    }

    public boolean canAct2() {
        return true;
    }

    private boolean tryAttackCombo() {
        if (KeyInput.isPressed(16384) || KeyInput.isHeld(16384)) {
            this.setState(3);
            final Item item = (Item)this.items.get(new StringBuffer().append(this.properties[20]).append("").toString());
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
        if (this.properties[37] == 1 && KeyInput.isRepeated(this.attackKeyMask(true))) {
            this.setState(3);
            this.setAction(TileGroups.tileGroups[16][0]);
            return true;
        }
        return false;
    }

    private void updateDefend() {
        if (this.tryStartCharge()) {
            return;
        }
        this.items.get(new StringBuffer().append(this.properties[20]).append("").toString());
        if (this.properties[37] == 0 && this.actionId == TileGroups.tileGroups[3][4]) {
            this.fireProjectile();
            if (this.animation.hasFlag(4)) {
                this.setActionState(0, -1, true);
            }
        }
        else {
            if (this.animation.hasFlag(4)) {
                if (!this.nextComboAction()) {
                    this.setActionState(0, -1, true);
                }
                this.clearFlags(1073807360);
            }
            this.attackNearby();
        }
    }

    public void fireProjectile() {
        if (!this.isAnimationReady()) {
            return;
        }
        this.fillBox(2, Actor.scratchBoxA);
        final Actor spawnActor = Actor.spawnActor(this.getProperty(16399), Actor.scratchBoxA[0] << 8, Actor.scratchBoxA[1] + 10 << 8, this.getFacing() == -1);
        if (spawnActor != null) {
            System.arraycopy(this.properties, 0, spawnActor.properties, 0, this.properties.length);
            final Item item = (Item)this.items.get(new StringBuffer().append(this.properties[20]).append("").toString());
            int i = 9;
            if (item != null && item.getName().indexOf("\u6765\u590d\u67aa") > -1) {
                i = 10;
            }
            spawnActor.setAction(i);
            spawnActor.counters[Enemy.noneValue] = 1;
        }
    }

    private void updateCast() {
        MapView.trackHero = false;
        if (this.tryStartCharge()) {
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
        if (Hero.sparkTimer <= 0) {
            return;
        }
        --Hero.sparkTimer;
        // a burst of sparks every eighth tick
        if (Hero.sparkTimer % 8 == 0) {
            this.spawnSparks(4);
        }
    }

    public void spawnSparks(final int n) {
        if (n <= 0) {
            return;
        }
        final Actor[] array = new Actor[n];
        for (int i = 0; i < array.length; ++i) {
            array[i] = Actor.spawnActor(this.getProperty(16399), -25 * i * this.getFacing() + Camera.cameraX + 120 + 30 * this.getFacing() + Utils.randomRange(0, 5) << 8, Camera.cameraY + i * 10 + Utils.randomRange(0, 60) << 8, this.getFacing() == -1);
            if (array[i] != null) {
                array[i].setAction(Utils.randomRange(0, 3));
                System.arraycopy(this.properties, 0, array[i].properties, 0, this.properties.length);
                array[i].properties[4] = this.skills[0].stats[4];
                array[i].counters[Enemy.noneValue] = 1;
                array[i].moveSpeed = 100;
                if (array.length > 1) {
                    final int randomRange = Utils.randomRange(9, 13);
                    array[i].velX = (randomRange << 8) * this.getFacing();
                    array[i].velY = 2 * randomRange << 8;
                }
            }
        }
    }

    private void updateHurt() {
        this.moveStep();
        if (this.animation.hasFlag(4)) {
            this.setActionState(0, -1, true);
        }
    }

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
                if (!this.enemyPausedLolol) {
                    this.setAction(TileGroups.tileGroups[5][0]);
                }
            }
        }
        this.clearFlags(1074790400);
        this.enemyPausedLolol = false;
    }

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
                if (KeyInput.isHeld(this.guardKeyMask(true)) || (KeyInput.isHeld(this.attackKeyMask(true)) && KeyInput.isHeld(1))) {
                    this.velY -= 256;
                }
                else {
                    this.velY += this.accelY >> 1;
                }
            }
        }
    }

    private void updateCounter() {
        if (KeyInput.isPressed(1) && this.canDash() && !Hero.dashUsed) {
            Hero.dashUsed = true;
            this.setActionState(6, -1, false);
            this.setAction(TileGroups.tileGroups[6][6]);
            return;
        }
        if (!Hero.dashUsed && this.hitFloorSide) {
            if (KeyInput.isPressed(this.guardKeyMask(true)) && this.canDash()) {
                Hero.dashUsed = true;
                this.setActionState(6, -1, false);
                this.setAction(TileGroups.tileGroups[6][5]);
            }
            else if (KeyInput.isPressed(this.guardKeyMask(false)) && this.canDash()) {
                Hero.dashUsed = true;
                this.setActionState(6, -1, false);
                this.setAction(TileGroups.tileGroups[6][5]);
                this.flipSprite();
            }
        }
    }

    public boolean canDash() {
        return true;
    }

    private boolean tryHeavyAttack() {
        final int n = TileGroups.tileGroups[3][3];
        final int n2 = TileGroups.tileGroups[3][7];
        final int n3 = TileGroups.tileGroups[3][11];
        if (this.actionId != n && this.actionId != n2 && this.actionId != n3 && KeyInput.isPressed(16384)) {
            this.clearFlags(1077936128);
            final Item item = (Item)this.items.get(new StringBuffer().append(this.properties[20]).append("").toString());
            if (item != null && (item.getName().indexOf(26538) > -1 || item.getName().indexOf("\u53cc\u622a\u68cd") > -1)) {
                this.setAction(n2);
            }
            else {
                this.setAction(n);
            }
            return true;
        }
        return false;
    }

    private void updateAim() {
        final int n = TileGroups.tileGroups[3][3];
        if (KeyInput.isPressed(this.attackKeyMask(false)) && this.actionId != n) {
            this.flipSprite();
        }
        if (KeyInput.isPressed(this.attackKeyMask(true)) || KeyInput.isHeld(this.attackKeyMask(true))) {
            this.velX = this.getFacing() * 2048;
        }
    }

    private void updateAttackState() {
        final int n = TileGroups.tileGroups[6][1];
        final int n2 = TileGroups.tileGroups[6][2];
        final int n3 = TileGroups.tileGroups[3][3];
        final int n4 = TileGroups.tileGroups[6][3];
        final int n5 = TileGroups.tileGroups[6][6];
        final int n6 = TileGroups.tileGroups[6][4];
        final int n7 = TileGroups.tileGroups[6][5];
        final int n8 = TileGroups.tileGroups[6][9];
        final int n9 = TileGroups.tileGroups[6][7];
        final int n10 = TileGroups.tileGroups[6][8];
        if (this.tryChargeAttack()) {
            return;
        }
        if (this.actionId == n) {
            if (this.actionId != TileGroups.tileGroups[6][0]) {
                this.hitFloorSide = true;
            }
            if (this.velY >= 0) {
                this.clearFlags(1077936128);
                this.setAction(n2);
            }
        }
        else if (this.actionId == n4 || this.actionId == n5 || this.actionId == n7) {
            if (this.actionId != TileGroups.tileGroups[6][0]) {
                this.hitFloorSide = true;
            }
            if (this.velY >= 0) {
                this.clearFlags(1077936128);
                this.animation.clearFlag(8);
                this.setAction(n6);
            }
        }
        else if (this.actionId == n8) {
            this.moveStep();
            if (this.animation.hasFlag(4)) {
                this.tryStartCharge();
            }
            this.tryLand();
        }
        else if (this.actionId == n3 || this.actionId == n3 + 1 || this.actionId == n3 + 2) {
            if (this.properties[37] == 0 && this.actionId == n3 + 1) {
                this.fireProjectile();
            }
            else {
                this.attackNearby();
            }
            if (this.animation.hasFlag(4)) {
                this.clearFlags(1077936128);
                this.setAction(n2);
                this.tryStartCharge();
            }
        }
    }

    private boolean tryLand() {
        if (this.hitGround) {
            Hero.dashUsed = false;
            this.hitFloorSide = false;
            this.setActionState(10, -1, true);
            return true;
        }
        return false;
    }

    private boolean tryChargeAttack() {
        if (this.hitFloorSide) {
            if (this.tryLand()) {
                return true;
            }
            if (!this.tryHeavyAttack()) {
                this.updateCounter();
                this.updateAim();
                this.updateMomentum();
            }
            if (this.velY <= 0 && super.hitFloorSide) {
                this.velY = 0;
            }
        }
        return false;
    }

    private void updateRoll() {
        if (this.animation.hasFlag(4)) {
            this.tryRecover();
            if (!this.tryRoll()) {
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

    public void setCombo(int n) {
        this.comboTimer = 12;
        Hero.comboRow = -1;
        Hero.comboMask = 0;
        if (n == -1) {
            Hero.comboMask = -1;
        }
        else {
            Hero.comboMask |= n;
        }
        Hero.comboStep = 0;
    }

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

    private void applyOption(final int n) {
        switch (n) {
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

    private void attackNearby() {
        this.fillBox(2, Actor.scratchBoxA);
        if (Actor.scratchBoxA[0] == Actor.scratchBoxA[2] || Actor.scratchBoxA[1] == Actor.scratchBoxA[3]) {
            return;
        }
        if (!this.isAnimationReady()) {
            return;
        }
        for (int n = GameCore.firstActive; n != -1; n = GameCore.nextSlot[n]) {
            final Actor actor = GameCore.actors[n];
            if (Resources.classAi[actor.classId] == 13) {
                if (actor.actionId == 0 && this.overlapsOther(actor) && this.properties[37] == 1 && this.actionId == TileGroups.tileGroups[16][0]) {
                    actor.setFlags(1074790400);
                }
            }
            else if (Resources.classAi[actor.classId] == 30 && actor.actionId == 0 && this.overlapsOther(actor)) {
                actor.setFlags(1074790400);
            }
            if ((Resources.classFlags[actor.classId] & 0x1) != 0x0 && actor.properties[0] > 0 && actor.stunTimer <= 0 && actor.hasFlag(-2147483640) && this.overlapsOther(actor)) {
                if (this.pollCommand() == 2) {
                    ScreenEffects.setShake(2, 100);
                }
                this.setFlags(1073807360);
                this.registerHit();
                actor.setFlags(1082130432);
                final boolean readTargetStats = actor.readTargetStats(this);
                actor.fillBox(1, Actor.scratchBoxA);
                Actor spawnActor = null;
                if (this.getProperty(16400) >= 0) {
                    spawnActor = Actor.spawnActor(this.getProperty(16400), (Actor.scratchBoxA[0] + Actor.scratchBoxA[2]) << 7, (Actor.scratchBoxA[3] + Actor.scratchBoxA[1]) << 7, false);
                }
                if (spawnActor != null) {
                    spawnActor.moveSpeed = 100;
                    if (!readTargetStats) {
                        spawnActor.setAction(Utils.randomRange(0, 6));
                    }
                    else {
                        spawnActor.setAction(Utils.randomRange(8, 9));
                        if (!this.critHit) {
                            this.critHit = true;
                        }
                    }
                }
            }
        }
    }

    public void onFrameEnd() {
        for (int n = GameCore.firstActive; n != -1; n = GameCore.nextSlot[n]) {
            final Actor a = GameCore.actors[n];
            if (a.hasClassFlag(32)) {
                if (this.pendingOffX != 0) {
                    this.velX += this.pendingOffX;
                }
                if (a != this && this.checkHit(a)) {
                    this.applyBlockEffects();
                    if (this.pendingOffX != 0) {
                        this.velX -= this.pendingOffX;
                    }
                }
            }
        }
    }

    public boolean checkHit(final Actor riding) {
        switch (Resources.classAi[riding.classId]) {
            case 13: {
                if (this.riding == riding && this.riding != null) {
                    this.riding.fillBox(1, Actor.scratchBoxA);
                    this.fillBox(1, Actor.scratchBoxB);
                    if (this.riding == riding && !Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                        this.collideMask = 0;
                        this.riding = null;
                        return false;
                    }
                    break;
                }
                final int contact = this.canReachBits(riding, 15);
                if ((contact & 0xC) != 0x0) {
                    this.collideMask = contact;
                    this.riding = riding;
                    return true;
                }
                break;
            }
            case 16: {
                if (this.riding == riding && this.riding != null) {
                    this.riding.fillBox(1, Actor.scratchBoxA);
                    this.fillBox(1, Actor.scratchBoxB);
                    if (this.riding == riding && !Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                        this.collideMask = 0;
                        this.riding = null;
                        return false;
                    }
                    break;
                }
                final int contact2 = this.canReachBits(riding, 2);
                if ((contact2 & 0x2) != 0x0) {
                    this.collideMask = contact2;
                    this.riding = riding;
                    return true;
                }
                break;
            }
        }
        return true;
    }

    public boolean isBlocked2() {
        return false;
    }

    public boolean canAct() {
        MapView.trackHero = true;
        Enemy.paused2 = false;
        if (this.isBlocked2()) {
            return true;
        }
        if (super.canAct()) {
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
            if (Camera.expPending) {
                this.addExperience(Camera.expGain);
            }
        }
        return true;
    }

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
        this.lastAnimation = ((this.lastAnimation == 16754688) ? -1 : 16754688);
    }

    private void performDash() {
        this.setAction(TileGroups.tileGroups[0][0]);
        this.fillBox(1, Actor.scratchBoxA);
        this.checkTileCollision(Actor.scratchBoxA, this.getFacing(), 0);
        if (super.hitFloorSide) {
            this.setActionState(9, -1, true);
        }
        else {
            this.setAction(TileGroups.tileGroups[9][1]);
        }
    }

    public boolean addExperience(final int n) {
        this.experience += n;
        if (this.experience <= 30000L) {
            this.properties[14] = (short)this.experience;
        }
        return true;
    }

    public boolean addItem(final Item item) {
        ++item.state[2];
        item.setKey(Hero.itemKeyCounter++ % 32767);
        this.items.put(String.valueOf(item.getUid()), item);
        System.out.println(new StringBuffer().append("\u589e\u52a0\u88c5\u5907\uff1a ").append(item.getName()).toString());
        return true;
    }

    public boolean removeItem(final int n, final int n2) {
        if (n < 0) {
            System.out.println("error: \u4e22\u5f03\u7269\u54c1\u4e0d\u5b58\u5728");
            return false;
        }
        final Item item = (Item)this.items.get(String.valueOf(n));
        if (item != null) {
            final int n3 = item.state[2] - n2;
            if (n3 > 0) {
                item.state[2] = (short)n3;
            }
            else {
                item.state[2] = (short)n3;
                this.items.remove(String.valueOf(n));
            }
            return true;
        }
        return false;
    }

    public boolean removeItemCount(final Item item, final int n) {
        if (item == null) {
            System.out.println("error: \u4e22\u5f03\u7269\u54c1\u4e0d\u5b58\u5728,id =  ");
            return false;
        }
        return this.removeItem(item.getUid(), n);
    }

    public boolean equip(final int n) {
        int n2 = -1;
        final Item item = (Item)this.items.get(String.valueOf(n));
        if (this.properties[19] < item.getStat(2)) {
            System.out.println(new StringBuffer().append("putOnEquip()->equipID=").append(n).append(", heroLevel=").append(this.properties[19]).append(", equipLevel=").append(item.getStat(2)).append(",\u7b49\u7ea7\u4e0d\u591f\uff01\u65e0\u6cd5\u7a7f").toString());
            return false;
        }
        switch (item.getUnlockLevel()) {
            case 0: {
                n2 = 20;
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
                n2 = 21;
                break;
            }
            case 2: {
                n2 = 22;
                break;
            }
            case 3: {
                n2 = 23;
                break;
            }
            case 4: {
                n2 = 24;
                break;
            }
        }
        if (this.properties[n2] != -1) {
            this.unequip(this.properties[n2]);
        }
        this.properties[n2] = (short)n;
        final short[] imageIds = item.getImageIds();
        for (int i = 0; i < imageIds.length; ++i) {
            if (imageIds[i] != 0) {
                final short[] properties = this.properties;
                final int n3 = i;
                properties[n3] += imageIds[i];
            }
        }
        this.clampProps();
        if (n2 == 20) {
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

    public boolean isInSet(final Item item) {
        final short n = item.state[1];
        final short n2 = MapData.heroSuits[0][0];
        for (int i = 0; i < MapData.suitItems[n2].length; ++i) {
            if (n == MapData.suitItems[n2][i]) {
                return true;
            }
        }
        return false;
    }

    public boolean isEquipped(final Item item) {
        return item.getUid() == this.properties[20] || item.getUid() == this.properties[21] || item.getUid() == this.properties[24];
    }

    public boolean unequip(final int n) {
        int n2 = -1;
        final Item item = (Item)this.items.get(String.valueOf(n));
        if (item == null) {
            return false;
        }
        switch (item.getUnlockLevel()) {
            case 0: {
                n2 = 20;
                break;
            }
            case 1: {
                n2 = 21;
                break;
            }
            case 2: {
                n2 = 22;
                break;
            }
            case 3: {
                n2 = 23;
                break;
            }
            case 4: {
                n2 = 24;
                break;
            }
        }
        this.properties[n2] = -1;
        final short[] imageIds = item.getImageIds();
        for (int i = 0; i < imageIds.length; ++i) {
            if (imageIds[i] != 0) {
                final short[] properties = this.properties;
                final int n3 = i;
                properties[n3] -= imageIds[i];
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

    public int countItem(final int i, final int subtype) {
        int n = 0;
        Item item = null;
        final short uid = (short)(subtype << 12 | i);
        if (subtype == 0) {
            item = Item.create((short)subtype, uid);
            if (item == null) {
                n = 0;
            }
            else {
                final String name = item.getName();
                final Enumeration keys = this.items.keys();
                while (keys.hasMoreElements()) {
                    if (((Item)this.items.get(keys.nextElement())).getName().equals(name)) {
                        ++n;
                    }
                }
            }
        }
        else {
            final Item item2 = (Item)this.bag.get(new StringBuffer().append(uid).append("").toString());
            final short n2;
            if (item2 == null) {
                n2 = 0;
            }
            else {
                n2 = item2.state[2];
            }
            final int n3 = n2;
            return n3;
        }
        return n;
    }

    public Item[] getEquipped() {
        final Vector<Item> vector = new Vector<Item>();
        Item[] array = null;
        final Item item = (Item)this.items.get(new StringBuffer().append(this.properties[20]).append("").toString());
        if (item != null) {
            vector.addElement(item);
        }
        final Item item2 = (Item)this.items.get(new StringBuffer().append(this.properties[21]).append("").toString());
        if (item2 != null) {
            vector.addElement(item2);
        }
        final Item item3 = (Item)this.items.get(new StringBuffer().append(this.properties[24]).append("").toString());
        if (item3 != null) {
            vector.addElement(item3);
        }
        if (vector.size() > 0) {
            array = new Item[vector.size()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = vector.elementAt(i);
            }
        }
        return array;
    }

    public int getPackCount(final Item item) {
        int n = 0;
        int n2 = 0;
        final int n3 = 0x1000 | item.getSlot();
        final Item item2 = (Item)this.bag.get(new StringBuffer().append(n3).append("").toString());
        final short n4;
        if (item2 == null) {
            n4 = 0;
        }
        else {
            n4 = item2.state[2];
        }
        return n4;
    }

    public boolean addToBag(final Item obj) {
        final Enumeration keys = this.bag.keys();
        while (keys.hasMoreElements()) {
            final String s = (String)keys.nextElement();
            final Item item = (Item)this.bag.get(s);
            if (Item.sameName(item, obj)) {
                ++item.state[2];
                if (item.state[2] > 999) {
                    item.state[2] = 999;
                }
                return true;
            }
        }
        ++obj.state[2];
        this.bag.put(String.valueOf(obj.getUid()), obj);
        System.out.println(new StringBuffer().append("\u589e\u52a0\u7269\u54c1\uff1a ").append(obj.getName()).toString());
        return true;
    }

    public boolean useItem(final int n) {
        final Item item = (Item)this.bag.get(String.valueOf(n));
        if (item == null) {
            return false;
        }
        if (item.state[2] > 0) {
            --item.state[2];
            if ("\u7ecf\u9a8c\u6c49\u5821".equals(item.getName())) {
                this.levelUp(this.properties[19] + 1);
                if (item.state[2] <= 0) {
                    this.bag.remove(String.valueOf(n));
                }
                return true;
            }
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
                    this.bag.remove(String.valueOf(n));
                }
                return true;
            }
            final short[] imageIds = item.getImageIds();
            for (int i = 0; i < imageIds.length; ++i) {
                if (imageIds[i] != 0) {
                    final short[] properties = this.properties;
                    final int n3 = i;
                    properties[n3] += imageIds[i];
                    String s = null;
                    switch (i) {
                        case 0: {
                            s = "\u751f\u547d + ";
                            break;
                        }
                        case 2: {
                            s = "\u7cbe\u529b + ";
                            break;
                        }
                    }
                    if (s != null) {
                        this.addFloatText(0, new StringBuffer().append(s).append(imageIds[i]).toString(), (byte)1);
                    }
                }
            }
            this.clampProps();
            if (item.state[2] <= 0) {
                this.bag.remove(String.valueOf(n));
            }
            return true;
        }
        return false;
    }

    public boolean useItemObj(final Item item) {
        return this.useItem(item.getUid());
    }

    public boolean discardItem(final int n, final int n2) {
        final Item item = (Item)this.bag.get(String.valueOf(n));
        if (item == null) {
            System.out.println(new StringBuffer().append("\u4e22\u5f03\u7684\u7269\u54c1\u4e0d\u5b58\u5728\uff0cid =  ").append(n & 0xFFF).toString());
            return false;
        }
        try {
            final int n3 = item.state[2] - n2;
            if (n3 > 0) {
                item.state[2] = (short)n3;
            }
            else {
                item.state[2] = (short)n3;
                this.bag.remove(String.valueOf(n));
            }
        }
        catch (Exception ex) {}
        return true;
    }

    public boolean discardItemObj(final Item item, final int n) {
        return this.discardItem(item.getUid(), n);
    }

    public void handleTouch(final int n, final int n2) {
        if (GameCore.gameState == 4) {
            if (Utils.pointInRect(n, n2, new short[] { 0, 290, 50, 320 })) {
                this.game.keyPressed(21);
                return;
            }
            if (Utils.pointInRect(n, n2, new short[] { 190, 290, 240, 320 })) {
                this.game.keyPressed(22);
                return;
            }
            if (Utils.pointInRect(n, n2, new short[] { 57, 292, 82, 317 })) {
                this.game.keyPressed(42);
            }
            else if (Utils.pointInRect(n, n2, new short[] { 82, 292, 106, 317 })) {
                this.game.keyPressed(48);
            }
            else if (Utils.pointInRect(n, n2, new short[] { 132, 292, 156, 317 })) {
                this.game.keyPressed(57);
            }
            else if (Utils.pointInRect(n, n2, new short[] { 156, 292, 182, 317 })) {
                this.game.keyPressed(35);
            }
            else {
                final int n3 = n + Camera.cameraX;
                final int n4 = n2 + Camera.cameraY;
                this.fillBox(1, Actor.scratchBoxA);
                final int n5 = (Actor.scratchBoxA[0] + Actor.scratchBoxA[2]) / 2;
                final int n6 = (Actor.scratchBoxA[1] + Actor.scratchBoxA[3]) / 2;
                if (Utils.containsPoint(Actor.scratchBoxA, n3, n4)) {
                    this.game.keyPressed(5);
                }
                else if (n4 > Actor.scratchBoxA[1] && n4 < Actor.scratchBoxA[3] && n3 > 20) {
                    this.game.keyPressed((n3 > n5) ? 4 : 3);
                }
                else if (n3 > Actor.scratchBoxA[0] - 10 && n3 < Actor.scratchBoxA[2] + 10 && n3 > 20) {
                    this.game.keyPressed((n4 < n6) ? 50 : 56);
                }
                else if (n3 > n5 && n3 > 20 && n4 < n6) {
                    this.game.keyPressed(51);
                }
                else if (n3 < n5 && n3 > 20 && n4 < n6) {
                    this.game.keyPressed(49);
                }
            }
        }
        else if (GameCore.gameState == 18) {
            if (Utils.pointInRect(n, n2, new short[] { 17, 116, 222, 140 })) {
                if (GameCore.menuIndex == 0) {
                    this.game.keyPressed(5);
                }
                else {
                    GameCore.menuIndex = 0;
                }
            }
            else if (Utils.pointInRect(n, n2, new short[] { 17, 141, 222, 158 })) {
                if (GameCore.menuIndex == 1) {
                    this.game.keyPressed(5);
                }
                else {
                    GameCore.menuIndex = 1;
                }
            }
        }
        else {
            this.game.keyPressed(5);
        }
    }

    public void setSuitValue(final int n, final int n2, final int n3) {
        if (this.suit == null && this.animIndex != -1) {
            this.suit = this.animation.model.newSuit();
        }
        if (this.suit == null) {
            if (GameFlags.debug) {
                System.out.println("setSuit() -> suitInfo = null!!");
            }
            return;
        }
        this.suit[n] = (short)(n2 << 8 | (n3 & 0xFF));
    }

    public void createTrail() {
        Hero.trail[0] = new MapSprite(Resources.animations[this.animIndex], this.posX >> 8, this.posY >> 8);
        Hero.trail[1] = new MapSprite(Resources.animations[this.animIndex], this.posX >> 8, this.posY >> 8);
    }

    public void savePrevious() {
        this.trailSprite = Hero.trail[0];
        Hero.trail[0] = Hero.trail[1];
        this.trailSprite.play(this.actionId);
        this.trailSprite.facing = this.animation.facing;
        this.trailSprite.setPosition(this.posX >> 8, this.posY >> 8);
        this.trailSprite.sequenceIndex = this.animation.sequenceIndex;
        Hero.trail[1] = this.trailSprite;
    }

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

    public boolean hasRevive() {
        return this.useItem(4126);
    }

    public void revive() {
        this.deathFinished = false;
        this.killed = false;
        this.properties[0] = this.properties[1];
        this.properties[2] = this.properties[3];
        this.setState(10);
    }
}
