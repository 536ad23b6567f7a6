/*
 * Adds per-class behaviour to Actor: canAct runs the base check, then dispatches on
 * Resources.classAi for this classId to one update routine. The routines cover a crumbling floor,
 * a switch, a moving platform, a trigger zone, coin and item pickups, a one-shot trigger, a
 * spawner and a play-once effect. Several routines treat flag 1074266112 as a setup tick: they
 * copy editor properties (keys from 0x400F up) into counters, clear the flag and return, so
 * behaviour starts on the next tick. They act on GameCore.player, the tile map, Camera and the
 * shared Actor.inputBits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MovingActor extends Actor {

    private byte stepCounter = 0;
    private short[] solidTileBox = new short[4];

    public void reset() {
        // Actors with class flag 8 get physics reset and moveFlags bits 16777217 set before the
        // base reset.
        if (this.hasClassFlag(8)) {
            this.resetPhysics();
            this.moveFlags |= 16777217;
        }
        super.reset();
    }

    public boolean canAct() {
        if (!super.canAct()) {
            return false;
        }
        // AI values not listed add nothing, and canAct still returns true.
        switch (Resources.classAi[this.classId]) {
            case 2:
                this.updateTriggerZone();
                break;
            case 3:
                this.updatePlayOnce();
                break;
            case 5:
                this.updateItemDrop();
                break;
            case 6:
                this.updateCoinPickup();
                break;
            case 8:
                this.updateSwitchState();
                break;
            case 13:
                this.updateOneShotTrigger();
                break;
            case 15:
                this.updateCrumblingFloor();
                break;
            case 16:
                this.updateMovingPlatform();
                break;
            case 30:
                this.updateSpawnEnemies();
                break;
        }
        return true;
    }

    public void updateCrumblingFloor() {
        if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            // Takes box 1 shifted by 16 on its first two entries, writes tile 10 over it and keeps
            // a copy, so state 2 can write -1 back.
            this.fillBox(1, Actor.scratchBoxB);
            Actor.scratchBoxB[1] += 16;
            Actor.scratchBoxB[0] += 16;
            for (int i = 0; i < 4; i++) {
                this.solidTileBox[i] = Actor.scratchBoxB[i];
            }
            MapView.tileMap.fillTiles(Actor.scratchBoxB, 10, true);
            this.setState(0);
            this.stepCounter = 0;
            return;
        }
        Actor player = GameCore.player;
        switch (this.stateId) {
            case 0:
                // Counts ticks where the player touches this actor with posY no greater than this
                // posY plus points[1] (8.8 fixed). The count is never cleared on leaving, so the
                // 6th such tick starts state 1.
                if (this.collidesWith(player) && player.posY <= this.posY + (this.animation.points[1] << 8)) {
                    this.stepCounter += 1;
                    if (this.stepCounter > 5) {
                        this.setState(1);
                        this.setAction(2);
                    }
                }
                break;
            case 1: {
                //goto 下一个状态
                if (this.animation.hasFlag(4)) {
                    this.setState(2);
                    this.animation.setFlag(8);
                }
                break;
            }
            case 2:
                //goto 下一个状态
                MapView.tileMap.fillTiles(this.solidTileBox, -1, false);
                this.setState(3);
                this.setAction(1);
                break;
            case 3: {
                this.moveStep();
                if (this.animation.hasFlag(4)) {
                    this.animation.setFlag(8);
                    this.despawn(false);
                }
                break;
            }
        }
    }

    private void updateSwitchState() {
        // Cycle: action 0→1 when the player's box 1 overlaps the property box, 1→2 when the
        // animation ends, 2→3 when the player leaves, and 3→0 when that animation ends.
        Actor.scratchBoxA = Actor.copyPropertyBox(this.actorId, Actor.scratchBoxA);
        GameCore.player.fillBox(1, Actor.scratchBoxB);
        switch (this.actionId) {
            case 0:
                if (Utils.overlaps(Actor.scratchBoxB, Actor.scratchBoxA)) {
                    this.setAction(1);
                }
                break;
            case 1:
                if (this.animation.hasFlag(4)) {
                    this.setAction(2);
                }
                break;
            case 2:
                if (!Utils.overlaps(Actor.scratchBoxB, Actor.scratchBoxA)) {
                    this.setAction(3);
                }
                break;
            case 3:
                if (this.animation.hasFlag(4)) {
                    this.setAction(0);
                }
                break;
        }
    }

    private void updateMovingPlatform() {
        if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            this.stepCounter = 0;
            // counters[0] is the mode, [1]/[2] are x/y velocity shifted into 8.8 fixed point, [3]
            // is move ticks and [4] is wait ticks. Mode 1 starts moving at once.
            this.counters[0] = this.getProperty(0x400F);
            this.counters[1] = this.getProperty(0x4010) << 8;
            this.counters[2] = this.getProperty(0x4012) << 8;
            this.counters[3] = this.getProperty(0x4011);
            this.counters[4] = this.getProperty(0x4013);
            if (this.counters[0] == 1) {
                this.velX = this.counters[1];
                this.velY = this.counters[2];
            }
            return;
        }
        // Example with wait 10 and move 30: counts 0–9 only wait, counts 10–40 move 31 times, and
        // at 41 the counter resets and velocity reverses without moving.
        if (this.stepCounter < this.counters[4]) {
            this.stepCounter += 1;
        } else if (this.stepCounter > this.counters[3] + this.counters[4]) {
            this.stepCounter = 0;
            this.velX = -this.velX;
            this.velY = -this.velY;
        } else {
            this.stepCounter += 1;
            this.posX += this.velX;
            this.posY += this.velY;
        }
        // A rider's y is pinned to the platform and its x is carried through pendingOffX. In mode
        // 2, a stopped platform restarts its cycle and restores any zero velocity from counters,
        // so riding sets it going.
        if (GameCore.player.riding != null && GameCore.player.riding == this) {
            GameCore.player.posY = this.posY + (this.animation.points[1] << 8);
            GameCore.player.pendingOffX = this.velX;
            switch (this.counters[0]) {
                case 2:
                    if (this.velX == 0 && this.velY == 0) {
                        this.stepCounter = 0;
                    }
                    this.velX = this.velX == 0 ? this.counters[1] : this.velX;
                    this.velY = this.velY == 0 ? this.counters[2] : this.velY;
                    break;
            }
            GameCore.player.pendingOffY = 0;
        }
    }

    public void updateTriggerZone() {
        if (this.hasFlag(1074266112)) {
            // Counters [0]/[1] pick camera locking, [2]/[3] are input nibbles, [4] selects
            // camera-zone mode, [5] enables the clear check and [6..9] are up to four actor ids
            // (negative ids are skipped).
            this.counters[0] = this.getProperty(0x400F);
            this.counters[1] = this.getProperty(0x4010);
            this.counters[2] = this.getProperty(0x4011);
            this.counters[3] = this.getProperty(0x4012);
            this.counters[4] = this.getProperty(0x4013);
            this.counters[5] = this.getProperty(0x4014);
            this.counters[6] = this.getProperty(0x4015);
            this.counters[7] = this.getProperty(0x4016);
            this.counters[8] = this.getProperty(0x4017);
            this.counters[9] = this.getProperty(0x4018);
            this.clearFlags(1074266112);
        }
        // The zone ends once every listed actor is missing, or has properties[0] <= 0 without flag
        // 1075838976. It then releases the camera, despawns and zeroes inputBits.
        if (this.counters[5] != 0) {
            int allCleared = 1;
            for (int i = 0; i < 4; i++) {
                if (this.counters[6 + i] >= 0) {
                    Actor target = this.getOrLoadActor(this.counters[6 + i], false);
                    if (target == null || (target.properties[0] <= 0 && !target.hasFlag(1075838976))) {
                        continue;
                    }
                    allCleared = 0;
                    break;
                }
            }
            if (allCleared != 0) {
                Camera.active = false;
                this.despawn(false);
                Actor.inputBits = 0;
                this.counters[0] = 0;
                this.counters[1] = 0;
                return;
            }
        }
        if (this.counters[4] != 0) {
            // Camera mode: on activation the property box is copied into Camera.savedBox with [0]
            // lowered and [2] raised by 240.
            if (Utils.overlaps(Camera.viewRect, Actor.copyPropertyBox(this.actorId, Actor.scratchBoxA))) {
                if (!Camera.active) {
                    System.arraycopy(Actor.scratchBoxA, 0, Camera.savedBox, 0, 4);
                    Camera.savedBox[0] -= 240; 
                    Camera.savedBox[2] += 240; 
                }
                Camera.active = true;
                return;
            }
        } else {
            Actor.copyPropertyBox(this.actorId, Actor.scratchBoxA);
            GameCore.player.fillBox(1, Actor.scratchBoxB);
            if (!Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                if (this.counters[5] == 0 && (this.counters[0] != 0 || this.counters[1] != 0)) {
                    Actor.inputBits = 0;
                }
                return;
            }
            // With both lock flags zero, counters[2] fills bits 8–11 and counters[3] bits 0–3; for
            // example, 3 and 5 give 0x305. Otherwise the camera is pinned to this actor's pixel
            // position on x, y or both, with a matching bit.
            if (this.counters[0] == 0 && this.counters[1] == 0) {
                Actor.inputBits |= (this.counters[2] & 0xF) << 8;
                Actor.inputBits |= this.counters[3] & 0xF;
            } else if (this.counters[0] != 0 && this.counters[1] != 0) {
                Actor.cameraX = this.posX >> 8;
                Actor.cameraY = this.posY >> 8;
                Actor.inputBits |= 0x8000000;
            } else if (this.counters[0] != 0) {
                Actor.inputBits |= 0x2000000;
                Actor.cameraX = this.posX >> 8;
            } else if (this.counters[1] != 0) {
                Actor.inputBits |= 0x4000000;
                Actor.cameraY = this.posY >> 8;
            }
        }
        // The action id goes into bits 24 and up. This is reached after an overlap in player mode,
        // or when in camera mode the view does not overlap.
        Actor.inputBits |= this.actionId << 24;
    }

    public void updateCoinPickup() {
        if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            this.setState(0);
            // counters[0] is the coin's amount, used for both the text and the experience gained.
            this.counters[0] = this.getProperty(0x400F);
            return;
        }
        Hero player = GameCore.player;
        this.moveStep();
        // Landing stops all motion, so the coin rests where it falls.
        if (this.hitGround) {
            this.accelY = 0;
            this.velY = 0;
            this.accelX = 0;
            this.velX = 0;
        }
        if (this.collidesWith(player)) {
            GameCore.player.addFloatText(this.counters[0], "金钱+" + this.counters[0], (byte) 1);
            GameCore.player.addExperience(this.counters[0]);
            this.despawn(false);
            this.setFlags(-2147483520);
            return;
        }
        // Only actors with negative actorId time out, and frameCounter advances only for them
        // because && short-circuits; past 130 they despawn unless the flag is set.
        if (this.actorId < 0 && this.frameCounter++ > 130 && !this.hasFlag(-2147483520)) {
            this.despawn(false);
        }
    }

    private void updateItemDrop() {
        if (this.hasFlag(1074266112)) {
            this.clearFlags(1074266112);
            this.counters[0] = this.getProperty(0x400F);
            this.counters[1] = this.getProperty(0x4010);
            return;
        }
        this.moveStep();
        if (this.collidesWith(GameCore.player)) {
            Item item = null;
            // Type 0 goes through addItem and type 1 through addToBag; the name text shows only
            // when the item was accepted, but the drop despawns on touch in every case.
            if (this.counters[0] == 0) {
                item = Item.create((short) this.counters[0], (short) this.counters[1]);
                if (GameCore.player.addItem(item)) {
                    GameCore.player.addFloatText(0, item.getName(), (byte) 0);
                }
            } else if (this.counters[0] == 1) {
                item = Item.create((short) this.counters[0], (short) this.counters[1]);
                if (GameCore.player.addToBag(item)) {
                    GameCore.player.addFloatText(0, item.getName(), (byte) 0);
                }
            }
            this.despawn(false);
        }
        // Same timeout as the coin, with a limit of 230.
        if (this.actorId < 0 && this.frameCounter++ > 230 && !this.hasFlag(-2147483520)) {
            this.despawn(false);
        }
    }

    private void updateOneShotTrigger() {
        // Each tick lets the player's attack test this actor. Action 0 turns into 1 on flag
        // 1074790400, action 1 despawns when its animation ends, and 4 moves to 5.
        GameCore.player.checkHit(this);
        switch (this.actionId) {
            case 0:
                if (this.hasFlag(1074790400)) {
                    this.setAction(1);
                }
                break;
            case 1:
                if (this.animation.hasFlag(4)) {
                    this.despawn(false);
                }
                break;
            case 4:
                if (this.animation.hasFlag(4)) {
                    this.setAction(5);
                }
                break;
            case 5:
                if (this.animation.hasFlag(4)) {
                }
                break;
        }
    }

    public void updateSpawnEnemies() {
        // When triggered, switches to state 4 and action 1 and swaps the trigger flag for others.
        // Action 1's end leads to action 2; action 2's end despawns this actor.
        if (this.hasFlag(1074790400)) {
            this.setState(4);
            this.setAction(1);
            this.setFlags(-2147483392);
            this.clearFlags(1074790400);
            this.setFlags(1075838976);
        } else {
            if (this.actionId == 1) {
                if (this.animation.hasFlag(4)) {
                    this.setAction(2);
                    return;
                }
            }
            if (this.actionId == 2) {
                if (this.animation.hasFlag(4)) {
                    this.despawn(false);
                    short spawnId = this.getProperty(0x4016);
                    this.getProperty(0x4013);
                    // Spawns property 0x4010 copies of actor 0x4016 here; the count is re-read on
                    // each pass. Each copy gets counters[0] 10, random velocity (x from -5..5, y
                    // from -16..-9, in 8.8 fixed point) and downward acceleration 512.
                    for (int i = 0; i < this.getProperty(0x4010); i++) {
                        Actor spawned = Actor.spawnActor(spawnId, this.posX, this.posY, this.getFacing() == -1);
                        if (spawned != null) {
                            spawned.counters[0] = 10;
                            spawned.velX = Utils.randomRange(-5, 5) << 8;
                            spawned.velY = Utils.randomRange(-16, -9) << 8;
                            spawned.accelY = 512;
                        }
                    }
                }
            }
        }
    }

    public void render(Graphics graphics) {
        super.render(graphics);
    }

    public void updatePlayOnce() {
        // Despawns with true once animation flag 4 is set.
        if (this.animation.hasFlag(4)) {
            this.despawn(true);
        }
    }
}
