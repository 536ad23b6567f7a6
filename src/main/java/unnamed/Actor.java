/*
 * Models one game object: its position and motion in 8.8 fixed point, a flag word, a persisted
 * property record, an animation sprite, scripted cutscene playback, tile and actor collision,
 * damage, levelling, loot drops, timed effects and floating text. loadState binds an object to a
 * GameCore slot and reset initialises it. A tick typically runs canAct, then moveStep
 * (resolveTileMove, checkTileCollision, applyMovement), then updateAnim and render. Persistent
 * data lives in Resources.props at propOffset[actorId]. despawn and becomeActive write the flag
 * word back there, so loadState can refuse to revive the object. The static scratch boxes,
 * inputBits and camera fields are shared by every instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor {

	/**
	 * Supplies the body box (points 0..3), the second box (points 4..7) and per-frame hit data.
	 * Most movement and collision methods dereference it without a null check, so it must exist
	 * before they run.
	 */
	public MapSprite animation;
	public int slot;
	public int actorId;
	public int classId;
	public int priority;
	/**
	 * Actor id whose property record getProperty reads when this object's own actorId is negative.
	 * reset puts it back to -1.
	 */
	public int linkIndex = -1;
	public int spawnDelay;
	/**
	 * Positions, velocities and accelerations are 8.8 fixed point: the pixel value is the field
	 * shifted right by 8, so 256 is one pixel.
	 */
	public int posX;
	public int posY;
	public int savedPosX;
	public int savedPosY;
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	public int moveSpeed;
	public int stateId;

	public int animIndex; //角色动画
	public int actionId;

	public int stunTimer;
	public boolean paused;
	/**
	 * Static rectangles shared by every actor. collidesWith, overlapsOther, canReachBits,
	 * moveStep, tryPush and drawEffects overwrite them, so no caller can keep a box in them across
	 * one of those calls.
	 */
	public static short[] scratchBoxA = new short[4];//碰撞框
	public static short[] scratchBoxB = new short[4];
	/**
	 * setFlags, clearFlags and hasFlag mask their argument with 0x3FFFFFFF, so the high tag bits
	 * of the constants passed in never reach this field through them. For example -2147483647 acts
	 * as bit 0x1, which setFacing uses for facing left.
	 */
	public int flags; //标识
	public int frameCounter;
	public int lastAnimation = -1;
	public boolean autoMoving;
	public int autoMoveXCounter;
	public int autoMoveYCounter;
	public boolean animating;
	public int restAnim;
	public int idleAnim;
	public int delayTimer;
	public int repeatCount;
	public boolean loopAnim;
	public boolean narrowBox;
	/**
	 * Indices used in this class: 0 is lowered by damage and capped by 1, 2 is capped by 3, 19 and
	 * 35 take part in levelling against 11, and 25/26 receive the state pair from setState.
	 */
	public short[] properties = new short[38]; // 角色属性
	/**
	 * Zeroed by reset. Dropped objects carry their item type and id in slots 0 and 1.
	 */
	public int[] counters = new int[23];
	public boolean ready;
	public int prevStateId;
	public int scriptIndex; //现在使用的脚本编号
	public int scriptStep = 0; //现在到了脚本的第几步
	public byte[][] scriptData;
	public byte[][] frameData;
	public short variant;
	public short variantState = 0;
	public byte[] paletteData;
	public boolean dead;
	public Vector effects = new Vector();
	/**
	 * Static camera command word. applyCamera reads it and clears it unless a lock bit is present;
	 * its two low bytes override defaultCameraBits when non-zero.
	 */
	public static int inputBits;
	public int defaultCameraBits;
	public static int cameraX;
	public static int cameraY;
	public int cameraTargetY;
	public int pendingX;
	public int pendingY;
	public short[] sideBox = new short[4];
	public short[] boundsBox = new short[4];
	public boolean boundsSet;
	/**
	 * Bits tested in this class: 0x1 probes vertically when there is no vertical speed, 0x8
	 * cancels a probe that finds nothing, 0x10 clips both axes in proportion, 0x20 freezes
	 * integration, and 0x1000000 routes moveStep through tile collision.
	 */
	public int moveFlags;
	public int pendingOffX;
	public int pendingOffY;
	public boolean isPlayerSide;
	/**
	 * Result bits from resolveTileMove and findGroundY: 0x1 probe active, 0x2 probe cancelled, 0x4
	 * horizontal block, 0x8 vertical block or ground snap, 0x40 or 0x80 chosen by
	 * TileMap.lastAttribute bit 0x80, and 0x100 for tile types 8 and 9.
	 */
	public int moveResult;
	/**
	 * Per-instance scratch for resolveTileMove. tryBox is the body box pushed by the move and
	 * clipped by resolveAxis; oldPos and newPos hold the box edges before and after.
	 */
	private int[] newPos = new int[4];
	private int[] oldPos = new int[4];
	private short[] tryBox = new short[4];
	/**
	 * Contact flags written by checkTileCollision, which first resets them through clearHitFlags,
	 * and by applyBlockEffects. "Ahead" and "behind" are relative to the facing passed to the
	 * scan.
	 */
	public boolean hitCeiling;
	public boolean blockedAhead;
	public boolean wallAhead;
	public boolean blockedAheadTop;
	public boolean blockedBehind;
	public boolean wallBehind;
	public boolean blockedAbove;
	public boolean hitGround;
	public boolean wallBelow;
	public boolean groundAtCenter;
	public boolean groundAtFront;
	public boolean groundAtBack;
	public boolean ridingAhead;
	public boolean ridingBehind;
	public boolean landedOnRiding;
	public boolean hitRidingAbove;
	public boolean blockedAheadBottom;
	public boolean hitWallLeft;
	public boolean hitWallRight;
	/**
	 * Anchors in 8.8 recorded by checkTileCollision. Several scans write wallX and wallY, so the
	 * last match in scan order wins.
	 */
	public int wallX;
	public int wallY;
	public boolean hitRoof;
	public boolean clearFloor;
	public boolean hitFloorNear;
	public boolean hitTopEdge;
	public int groundX;
	public int groundY;
	public int slopeSign;
	public boolean hitTileTall;
	public int tileX;
	public boolean onSlope;
	/**
	 * Incoming hit queued by readPendingHit: [0] action to play, [1] hold frames, [2] signed push
	 * in pixels, [3] damage, [4] attacker facing. tryStartPending consumes it.
	 */
	public int[] pendingHit = new int[5];
	public int pushDirection;
	public boolean busy;
	/**
	 * handleBlock sets all four to -1, then sets to 10 each side where contact was resolved.
	 * applyBlockEffects reads them.
	 */
	public byte bumpLeft;
	public byte bumpTop;
	public byte bumpRight;
	public byte bumpBottom;
	/**
	 * Bits read by handleBlock: 0x2 lands on top while falling, 0x1 bounces off the underside
	 * while rising, and 0x4 and 0x8 push out sideways.
	 */
	public int collideMask;
	/**
	 * Actor that applyBlockEffects resolves against. unlink clears every reference to an actor
	 * that is despawning.
	 */
	public Actor riding;
	public int targetTag = 0;
	public static int scriptPhase = 2;
	public MapSprite auxAnimation;
	public boolean updatePending;
	public Vector floatingTexts = new Vector();

	public int sharedAnimId = -1; // 公共动画
	public MapSprite sharedAnimation;
	public boolean dodged;
	public short dodgeRate; //闪避概率
	public boolean critical = false;
	public static int expMultiplier = 1; //加成经验比例
	public boolean inited;
	public String levelText = "";
	/**
	 * Two timed effect slots, 0 and 1. Each has an on flag, a countdown in effectTimers and a
	 * parameter in effectParams; both slots draw through the single effectAnim sprite.
	 */
	public boolean[] effectOn = new boolean[2];
	public int[] effectTimers = new int[2];
	public int[] effectParams = new int[2];
	public short[][] effectFrames = new short[2][2];
	public MapSprite effectAnim;
	/**
	 * Sizes linkedSlots. reset sets entry 0 to -1, and releaseLinked spawns an entry's actor once,
	 * then clears it.
	 */
	public static byte linkSlotCount = 2;
	public int[] linkedSlots = new int[Actor.linkSlotCount];
	/**
	 * Compared against properties[0] by isLowHp(0).
	 */
	public static short lowHpThreshold;

	/**
	 * Reinitialises runtime state after loadState. Flag 0x400000 is set before setAction so that
	 * setAction copies the first frame's speed bytes through applyFrameOffsets. onInit is a
	 * subclass hook that runs after GameData.attach. canAct runs once at the end and its result is
	 * ignored.
	 */
	public void reset() {
		System.out.println("m_actorID" + this.actorId);
		this.velX = 0;
		this.velY = 0;
		this.accelX = 0;
		this.accelY = 0;
		this.stunTimer = 0;
		this.moveSpeed = Resources.classSpeed[this.classId];
		this.frameCounter = 0;
		this.setFlags(1077936128);
		this.savedPosX = this.posX;
		this.savedPosY = this.posY;
		this.paused = false;
		this.linkIndex = -1;
		this.autoMoving = false;
		this.animating = false;
		this.narrowBox = false;
		this.inited = false;
		this.busy = false;
		// The sprite is built only when none exists, at the current pixel position, so posX/posY
		// must already be set. An animIndex of -1 leaves animation null, and setAction then only
		// logs.
		if (this.animation == null && this.animIndex != -1) {
			this.animation = new MapSprite(Resources.animations[this.animIndex], this.posX >> 8, this.posY >> 8);
		}
		for (int i = 0; i < this.counters.length; i++) {
			this.counters[i] = 0;
		}
		this.scriptIndex = -1;
		this.riding = null;
		this.floatingTexts.removeAllElements();
		this.setAction(this.actionId);
		GameData.attach(this);
		this.onInit();
		this.linkedSlots[0] = -1;
		this.setFlags(1074266112);
		this.ready = true;
		this.clearAllEffects();
		this.canAct();
	}

	/**
	 * Refuses when the object holds no slot, when a script group is running and this object has a
	 * script, or when flag 0x100 is set. Otherwise it only marks slot as -1 and returns true.
	 */
	public boolean tryDespawn() {
		if (this.slot < 0) {
			return false;
		}
		if (GameCore.scriptGroup >= 0 && this.scriptIndex >= 0) {
			return false;
		}
		if (this.hasFlag(-2147483392)) {
			return false;
		} else {
			this.slot = -1;
			return true;
		}
	}

	/**
	 * Binds the object to slot. Returns false when it already holds one, or, without force, when
	 * the stored flag word (property 2) has bit 0x2, which despawn and becomeActive persist.
	 * Properties 8 and 9 are pixel coordinates, so property 8 = 100 gives posX 25600.
	 */
	public boolean loadState(int slot, int actorId, boolean force) {
		if (this.slot >= 0) {
			return false;
		}
		this.actorId = actorId;
		if (this.actorId >= 0) {
			this.flags = this.getProperty(2);
			if (!force && this.hasFlag(-2147483646)) {
				return false;
			}
			this.classId = this.getProperty(0);
			this.posX = this.getProperty(8) << 8;
			this.posY = this.getProperty(9) << 8;
			this.priority = this.getProperty(5);
			this.spawnDelay = this.getProperty(14);
			this.animIndex = Resources.classAnim[this.classId];
			if (GameFlags.debug && this.hasFlag(-2147483640) && this.animIndex > 0 && Resources.animations[this.animIndex] == null) {
				System.out.println("I\'m are a foolish pig~~~ToT");
				System.out.println("m_classID>>=" + this.classId + "   Animationsi\'s flag is not seleceted");
			}
			this.actionId = this.getProperty(7);
			this.stateId = this.getProperty(3);
		} else {
			// Negative ids skip the property table. The value is assigned directly, so the top bit
			// stays in the field, but hasFlag compares only the low 30 bits; bits 0x4 and 0x8 are
			// what count.
			this.flags = -2147483636;
		}
		this.slot = slot;
		return true;
	}

	/**
	 * Drops riding references in both directions: this actor's own, the player's, and those of
	 * every active slot walked from GameCore.firstActive through nextSlot. It then resets and
	 * releases the sprite, so a later reset builds a new one.
	 */
	public void unlink() {
		if (this.riding != null) {
			this.riding = null;
		}
		if (GameCore.player.riding == this) {
			GameCore.player.riding = null;
		}
		for (int i = GameCore.firstActive; i != -1; i = GameCore.nextSlot[i]) {
			Actor other = GameCore.actors[i];
			if (other.riding == this) {
				other.riding = null;
			}
		}
		// 释放动画资源。
		if (this.animation != null) {
			this.animation.reset();
			this.animation = null;
		}
	}

	/**
	 * Sets bits 0x80 and 0x2, clears 0x100, and sets 0x40 when keepLinked. It zeroes horizontal
	 * speed and persists flags & 0x300000FF into property 2, which keeps only the low byte and
	 * bits 28 and 29.
	 */
	public void despawn(boolean keepLinked) {
		if (this.slot < 0) {
			return;
		}
		setFlags(-2147483520);
		this.clearFlags(-2147483392);
		this.setFlags(-2147483646);
		if (keepLinked) {
			this.setFlags(-2147483584);
		}
		this.velX = 0;
		if (this.actorId >= 0) {
			this.setPropertyShort((short)2, this.flags & 0x300000FF);
		}
		// The successor is read before releaseSlot so that, if GameCore's iteration currently sits
		// on this slot, iterSlot can be advanced to it and the walk continues.
		int slot = this.slot;
		int next = GameCore.nextSlot[slot];
		// unlink runs only when releaseSlot returns a non-null result.
		if (GameCore.releaseSlot(this.slot) != null) {
			this.unlink();
			if (GameCore.iterSlot == slot) {
				GameCore.iterSlot = next;
			}
		}
		this.setPropertyShort((short)2, this.flags & 0x300000FF);
	}

	/**
	 * Writes into the shared table at propOffset[actorId] plus the low byte of index, truncating
	 * value to a short. A negative actorId writes nothing.
	 */
	public void setPropertyShort(short index, int value) {
		if (this.actorId < 0) {
			return;
		}
		if (this.actorId >= 0) {
			Resources.props[(index & 0xFF) + Resources.propOffset[this.actorId]] = (short)value;
		}
	}

	/**
	 * slot is used directly as the index into propOffset, exactly like an actor id.
	 */
	public static void setPropertyShortAt(int slot, short index, int value) {
		if (slot < 0) {
			return;
		}

		Resources.props[(index & 0xFF) + Resources.propOffset[slot]] = (short)value;
	}

	/**
	 * True only when every bit of the masked argument is set. hasFlag(-2147483636) needs both 0x4
	 * and 0x8.
	 */
	public boolean hasFlag(final int flag) { return (this.flags & (flag & 0x3FFFFFFF)) == (flag & 0x3FFFFFFF); }

	/**
	 * A direction of zero leaves facing as it is. A negative direction sets bit 0x1 and a positive
	 * one clears it, and the sprite is mirrored to match.
	 */
	public void setFacing(int direction) {
		if (direction < 0) {
			setFlags(-2147483647);
			if (this.animation != null) {
				this.animation.setFacing(-1);
			}
		} else if (direction > 0) {
			clearFlags(-2147483647);
			if (this.animation != null) {
				this.animation.setFacing(1);
			}
		}
	}

	/**
	 * When both x positions are equal, the direction is 0 and facing does not change.
	 */
	public void faceTowards(Actor other) { 
		this.setFacing(other.posX - this.posX); 
	}
	
	public int getFacing() {
		return this.hasFlag(-2147483647) ? -1 : 1;
	}

	/**
	 * Maps 1 to 1 and every other value, including 0, to -1.
	 */
	public int toDirection(final int value) {
		if (value == 1) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Takes pixel coordinates and stores them in 8.8.
	 */
	public void setPosition(int x, int y) {
		this.posX = x << 8;
		this.posY = y << 8;
	}
	
	/**
	 * XOR with -1 inverts dx and flips its sign, while XOR with 1 keeps the sign. Facing right,
	 * the result is true only when other.posX > posX. Facing left, it is true when other.posX <=
	 * posX; equal positions give ~0 = -1, which is negative.
	 */
	public boolean isFacing(Actor other) {
		return ((this.posX - other.posX) ^ this.getFacing()) < 0;
	}

	public void setFlags(final int flag) { this.flags |= (flag & 0x3FFFFFFF); }

	public void clearFlags(final int flag) { this.flags &= ~(flag & 0x3FFFFFFF); }

	/**
	 * True when any bit of flag is set in the class table entry for classId.
	 */
	public boolean hasClassFlag(final int flag) {
		if ((Resources.classFlags[this.classId] & flag) != 0x0) {
			return true;
		}
		return false;
	}

	public boolean collidesWith(Actor other) {
		this.fillBox(1, Actor.scratchBoxA);
		other.fillBox(1, Actor.scratchBoxB);
		return Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB);
	}

	/**
	 * Copies properties 10..13 of actorId's record into box and returns the same array.
	 */
	public static short[] copyPropertyBox(final int actorId, final short[] box) {
		System.arraycopy(Resources.props, Resources.propOffset[actorId] + 10, box, 0, 4);
		return box;
	}

	/**
	 * Only the low byte of index selects the slot, so 16399 (0x400F) reads slot 15. A negative
	 * actorId reads through linkIndex, which yields 0 when that is negative too.
	 */
	public short getProperty(final int index) {
		// 判断是不是角色
		if (this.actorId < 0) {
			return this.getPropertyOf(index, this.linkIndex);
		}
		return Resources.props[(index & 255) + Resources.propOffset[this.actorId]];
	}

	public short getPropertyOf(int index, int actorId) {
		if (actorId < 0) {
			return 0;
		}
		
		return Resources.props[(index & 255) + Resources.propOffset[actorId]];
	}

	/**
	 * boxType 1 copies sprite points 0..3 and any other value copies points 4..7. The box is then
	 * shifted to the world pixel position, keeping the left, top, right, bottom layout used
	 * throughout.
	 */
	public void fillBox(final int boxType, final short[] box) {
		int pointOffset;
		if (boxType == 1) {
			pointOffset = 0;
		} else {
			pointOffset = 4;
		}
		System.arraycopy(this.animation.points, pointOffset, box, 0, 4);
		Utils.offsetRect(box, this.posX >> 8, this.posY >> 8);
	}

	/**
	 * Same copy without the shift, so coordinates stay relative to the actor origin.
	 */
	public void fillRelativeBox(final int boxType, final short[] box) {
		int pointOffset;
		if (boxType == 1) {
			pointOffset = 0;
		} else {
			pointOffset = 4;
		}
		System.arraycopy(this.animation.points, pointOffset, box, 0, 4);
	} 

	/**
	 * Reads four signed bytes of the current frame as whole-pixel speed and acceleration and
	 * converts them to 8.8. The horizontal pair is mirrored when facing left: a byte of 3 while
	 * facing left gives velX -768.
	 */
	public void applyFrameOffsets() {
		final byte[] bytes = this.animation.getBytes();
		this.velX = bytes[0] << 8;
		this.velY = bytes[1] << 8;
		this.accelX = bytes[2] << 8;
		this.accelY = bytes[3] << 8;
		if (this.hasFlag(-2147483647)) {
			this.velX = -this.velX;
			this.accelX = -this.accelX;
		}
	}

	/**
	 * -1 is a no-op. Otherwise it persists the state in property 3, keeps the previous state,
	 * clears animation flag 15 and frameCounter, and stores the pair in properties 25/26. Entering
	 * state 4 runs dropRewards, which guards against repeating through inited.
	 */
	public boolean setState(int value) {
		if (value == -1) {
			return false;
		}
		this.setPropertyShort((short)3, value);
		this.prevStateId = this.stateId;
		this.stateId = value;
		this.animation.clearFlag(15);
		this.setBoxBounds((short)this.prevStateId, (short)this.stateId);
		this.frameCounter = 0;
		if (value == 4) {
			this.dropRewards();
		}
		return true;
	}
	
	public void onInit() {}
	
	/**
	 * actionId is updated even when the sprite or its model is missing, in which case the method
	 * only logs. Flag 0x1000000 blocks playback. Exceptions from play are printed, not propagated.
	 * Frame speeds are applied only if 0x400000 was already set. pushDirection is reset so that
	 * pushMove falls back to facing.
	 */
	public void setAction(int id) {
		this.actionId = id;
		if (this.animation == null || this.animation.model == null) {
			System.out.println("actorID>>>" + this.actorId + " , aiID>>>" + Resources.classAi[this.classId] + ">>>>的动画数据为null");
			return;
		}
		if (this.hasFlag(1090519040)) {
			return;
		}
		this.animation.setFacing(this.getFacing());
		this.animation.setPosition(this.posX >> 8, this.posY >> 8);
		try {
			this.animation.play(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (this.hasFlag(1077936128)) {
			this.applyFrameOffsets();
		}
		this.setFlags(1077936128);
		this.pushDirection = 0;
		if (this == GameCore.player) {
			GameCore.player.trailFrame = 5;
		}
	}

	/**
	 * The effect sprite keeps advancing even while flag 0x1000000 freezes the main sprite.
	 */
	public void updateAnim() {
		if (this.animation == null) {
			return;
		}
		if (this.effectAnim != null) {
			this.effectAnim.advance();
		}
		if (!this.hasFlag(1090519040)) {
			this.animation.advance();
		}
	}

	/**
	 * Makes this object the single cutscene actor, and does nothing while the player's
	 * properties[0] is 0 or less. A different previous script actor has its script cancelled and
	 * is despawned. Bit 0x2 is set and persisted, and scriptFrame is reset to -1 so playback
	 * restarts.
	 */
	public void becomeActive() {
		if (GameCore.player.properties[0] <= 0) {
			return;
		}
		if (GameCore.scriptActor != null && GameCore.scriptActor != this) {
			GameCore.scriptActor.scriptIndex = -1;
			GameCore.scriptActor.despawn(false);
		}
		this.setFlags(-2147483646);
		if (this.actorId >= 0) {
			this.setPropertyShort((short)2, this.flags & 0x300000FF);
		}
		GameCore.scriptGroup = GameCore.scriptGroupOf(this.actorId);
		GameCore.scriptActorId = this.actorId;
		GameCore.scriptActor = this;
		GameCore.scriptFrame = -1;
	}
	
	/**
	 * Each script step is 9 bytes: 0–1 frame number, 2 action, 3 a signed byte, 4–5 x, 6–7 y in
	 * pixels, 8 step flags. The loop moves scriptStep back or forward until it matches
	 * GameCore.scriptFrame or lies between two steps. Steps are applied only on ticks where
	 * scriptTick is a multiple of 3. Between steps the actor moves by its own speed or, when fully
	 * still, is interpolated toward the next step.
	 */
	public void updateScript() {
		final byte[] script = Resources.scripts[GameCore.scriptGroup][this.scriptIndex];
		final int stepCount = script.length / 9; //一套脚本的数量
		int i;
		while (true) {
			i = this.scriptStep * 9;
			final byte stepFlags = script[i + 8];
			// On an exact frame match, step flag 0x2 clears bit 0x8 (otherwise it is set), and 0x1
			// sets or clears facing bit 0x1. 0x8 ends the script, and 0x4 despawns the object
			// unless it is the current script actor.
			if (GameCore.scriptFrame == Utils.toShort(script[i + 0], script[i + 0 + 1])) { //正好在这一步的帧数上
				if (GameCore.scriptTick % 3 == 0) {
					if ((stepFlags & 0x2) == 0x2) {
						this.clearFlags(-2147483640);
					} else {
						this.setFlags(-2147483640);
					}
					if ((stepFlags & 0x1) == 0x1) {
						this.setFlags(-2147483647);
					} else {
						this.clearFlags(-2147483647);
					}
					if ((stepFlags & 0x8) == 0x8) {
						this.scriptIndex = -1;
						return;
					}
					if ((stepFlags & 0x4) == 0x4 && this.actorId != GameCore.scriptActorId) {
						this.scriptIndex = -1;
						this.despawn(false);
						return;
					}
					final int action = script[i + 2] & 0xFF;
					this.posX = Utils.toShort(script[i + 4], script[i + 4 + 1]) << 8;
					this.posY = Utils.toShort(script[i + 6], script[i + 6 + 1]) << 8;
					final int facing = (script[i + 3] >= 0) ? 1 : 0;
					// For classAi 1, actions 1 and 2 toggle the ScreenEffects pause and 12 and 13
					// toggle player control. Other actions, except 3, 6 and 7, trigger the script
					// event when animIndex is 3. setAction then plays the action in every case.
					if (Resources.classAi[this.classId] == 1) {
						if (action == 1) {
							ScreenEffects.setPaused(true);
						} else if (action == 2) {
							ScreenEffects.setPaused(false);
						} else if (action != 3 && action != 6 && action != 7) {
							if (action == 12) {
								GameCore.controlEnabled = false;
							} else if (action == 13) {
								GameCore.controlEnabled = true;
							} else if (this.animIndex == 3) {
								GameCore.triggerScriptEvent();
							}
						}
					}
					this.setAction(action);
				}
				break;
			}
			// Stops seeking when the frame is past the last step's frame (compared as unsigned) or
			// lies strictly between this step and the next.
			if (GameCore.scriptFrame > (Utils.toShort(script[script.length - 9 + 0], script[script.length - 9 + 0 + 1]) & 0xFFFF) || (GameCore.scriptFrame > Utils.toShort(script[i + 0], script[i + 0 + 1]) && GameCore.scriptFrame < Utils.toShort(script[i + 0 + 9], script[i + 0 + 1 + 9]))) { //超过这个人物最后脚本或正好在两个脚本中间
				break;
			}
			// Earlier than this step: step back. Falling below step 0 clears bit 0x8 and returns
			// without moving.
			if (GameCore.scriptFrame < Utils.toShort(script[i + 0], script[i + 0 + 1])) { //小于这一步的帧数
				this.scriptStep--;
				if (this.scriptStep < 0) {
					this.clearFlags(-2147483640);
					this.scriptStep = 0;
					return;
				}
				continue;
			}
			if (GameCore.scriptFrame >= Utils.toShort(script[i + 0 + 9], script[i + 0 + 1 + 9])) { //不小于下一步的帧数
				this.scriptStep++;
			}
		}
		// Interpolation is in ticks, three per script frame. With frames 10 and 20, x 100 and 160
		// and scriptTick 45: duration 30, elapsed 15, x = 130 px, stored as 130 << 8. The last
		// step keeps its recorded position.
		if (this.velX == 0 && this.velY == 0 && this.accelX == 0 && this.accelY == 0) { //不走路
			if (this.scriptStep < stepCount - 1) {
				final short fromX = Utils.toShort(script[i + 4], script[i + 4 + 1]);
				final short fromY = Utils.toShort(script[i + 6], script[i + 6 + 1]);
				final short toX = Utils.toShort(script[i + 4 + 9], script[i + 4 + 9 + 1]);
				final short toY = Utils.toShort(script[i + 6 + 9], script[i + 6 + 9 + 1]);
				final int duration = (Utils.toShort(script[i + 0 + 9], script[i + 0 + 1 + 9]) - Utils.toShort(script[i + 0], script[i + 0 + 1])) * 3;
				final int elapsed = GameCore.scriptTick - Utils.toShort(script[i + 0], script[i + 0 + 1]) * 3;
				this.posX = fromX + (toX - fromX) * elapsed / duration << 8;
				this.posY = fromY + (toY - fromY) * elapsed / duration << 8;
			}
		} else {
			this.velX += this.scaleByMode(this.accelX);
			this.velY += this.scaleByMode(this.accelY);
			this.posX += this.scaleByMode(this.velX);
			this.posY += this.scaleByMode(this.velY);
		}
	}

	/**
	 * Divides by 3 while Animation.bQuickActionEnabled is set: a speed of 768 (3 px) becomes 256
	 * (1 px) per tick. Integer division truncates toward zero, so magnitudes below 3 become 0.
	 */
	public int scaleByMode(final int value) {
		if (Animation.bQuickActionEnabled) {
			return value / 3;
		}
		return value;
	}

	/**
	 * Runs only for priority above -1, not dead, and while GameData is not busy.
	 * GameData.checkTrigger may mark the object dead; the box properties are reset afterwards, and
	 * the method returns true only when dead is then set.
	 */
	public final boolean tryPickup() {
		if (this.priority > -1 && !this.dead && !GameData.busy) {
			GameData.checkTrigger(this);
			this.resetBox();
			if (this.dead) {
				return true;
			}
		}
		return false;
	}

	/**
	 * properties[25] takes the new state and properties[26] the previous one. resetBox sets both
	 * to -1.
	 */
	public void setBoxBounds(final short prevState, final short state) {
		this.properties[25] = state;
		this.properties[26] = prevState;
	}

	public void resetBox() {
		this.properties[25] = -1;
		this.properties[26] = -1;
	}

	/**
	 * Builds a command word: the top byte comes from inputBits, and each low byte comes from
	 * inputBits when non-zero, otherwise from defaultCameraBits. A value of 8 is neutral in both
	 * bytes. The Y target is posY minus (low-8)*20 px, so 10 gives 40 px above. The X offset is
	 * (second-8)*15 px, so 10 gives 30 px, mirrored when facing left unless inputBits supplied
	 * that byte.
	 */
	public void applyCamera() {
		final int bits = Actor.inputBits & ~0xFFFFFF | ((Actor.inputBits & 0xFF) != 0x0 ? Actor.inputBits : this.defaultCameraBits) & 0xFF | ((Actor.inputBits & 0xFF00) != 0x0 ? Actor.inputBits : this.defaultCameraBits) & 0xFF00;
		if ((bits & 0x10000000) == 0x0 && (bits & 0x40000000) == 0x0) {
			this.cameraTargetY = (this.posY >> 8) - ((bits & 0xFF) - 8) * 20;
		} else if ((bits & 0x20000000) != 0x0) {
			this.cameraTargetY = Camera.centerY;
		}
		int offsetX = ((bits & 0xFF00) - 2048 >> 8) * 15;
		if (this.getFacing() == -1 && (Actor.inputBits & 0xFF00) == 0x0) {
			offsetX = -offsetX;
		}
		int targetX = (this.posX >> 8) - offsetX;
		// Lock bits: 0x2000000 holds X at the static cameraX and clamps the actor, 0x4000000 holds
		// Y, 0x8000000 holds both, and 0x40000000 (checked after these) centres on the Camera
		// centre. inputBits is cleared only when no lock bit is present.
		if ((bits & 0x2000000) != 0x0) {
			targetX = Actor.cameraX;
			this.clampToLeft();
		} else if ((bits & 0x4000000) != 0x0) {
			this.cameraTargetY = Actor.cameraY;
		} else if ((bits & 0x8000000) != 0x0) {
			targetX = Actor.cameraX;
			this.cameraTargetY = Actor.cameraY;
			this.clampToLeft();
		}
		if ((bits & 0x40000000) != 0x0) {
			targetX = Camera.centerX;
			this.cameraTargetY = Camera.centerY;
		}
		Camera.moveTo(targetX, this.cameraTargetY);
		if ((bits & 0x2000000) == 0x0 && (bits & 0x4000000) == 0x0 && (bits & 0x8000000) == 0x0
				&& (bits & 0x10000000) == 0x0 && (bits & 0x40000000) == 0x0 && (bits & 0x20000000) == 0x0) {
			Actor.inputBits = 0;
		}
	}

	/**
	 * Keeps the actor inside a 240 px window centred on Camera.centerX, on both sides, inset by
	 * the facing-side body edge. With centerX 200 and an edge of -10, the left limit is 90 px. A
	 * limit snaps the position and zeroes horizontal speed and acceleration only when moving
	 * toward, or resting against, that side.
	 */
	public void clampToLeft() {
		final short edge = (this.getFacing() == 1) ? this.animation.points[0] : this.animation.points[2];
		if (this.posX <= Camera.centerX - 120 + Math.abs(edge) << 8 && this.velX <= 0) {
			this.posX = Camera.centerX - 120 + Math.abs(edge) << 8;
			this.accelX = 0;
			this.velX = 0;
		} else if (this.posX >= Camera.centerX + 120 - Math.abs(edge) << 8 && this.velX >= 0) {
			this.posX = Camera.centerX + 120 - Math.abs(edge) << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}

	/**
	 * Same rule as clampToLeft, with box[0] and box[2] as the limits.
	 */
	public void clampToBox(final short[] box) {
		final short edge = (this.getFacing() == 1) ? this.animation.points[0] : this.animation.points[2];
		if (this.posX <= box[0] + Math.abs(edge) << 8 && this.velX <= 0) {
			this.posX = box[0] + Math.abs(edge) << 8;
			this.accelX = 0;
			this.velX = 0;
		} else if (this.posX >= box[2] - Math.abs(edge) << 8 && this.velX >= 0) {
			this.posX = box[2] - Math.abs(edge) << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}

	/**
	 * Counts down one per call and stays at 0.
	 */
	public void decayStunTimer() {
		--this.stunTimer;
		if (this.stunTimer <= 0) {
			this.stunTimer = 0;
		}
	}

	/**
	 * Keeps only moveFlags bits 0x1 and 0x1000000, clears the pushed offsets and the result bits,
	 * and removes bounds.
	 */
	public void resetPhysics() {
		this.moveFlags &= 0x1000001;
		this.pendingOffX = 0;
		this.pendingOffY = 0;
		this.moveResult = 0;
		this.setBounds(null);
	}

	/**
	 * null widens the bounds to ±32767 px and marks them unset. resolveAxis uses a set box once
	 * and then calls setBounds(null), so bounds must be applied again every tick.
	 */
	public void setBounds(final short[] box) {
		if (box == null) {
			this.boundsBox[0] = -32767;
			this.boundsBox[1] = -32767;
			this.boundsBox[2] = 32767;
			this.boundsBox[3] = 32767;
			this.boundsSet = false;
		} else {
			System.arraycopy(box, 0, this.boundsBox, 0, 4);
			this.boundsSet = true;
		}
	}

	/**
	 * With moveFlags 0x1000000, resolveTileMove plans pendingX/Y. The body box is advanced by the
	 * scaled plan, and checkTileCollision records contacts at the new place. Otherwise the plan is
	 * the scaled speed. applyMovement then moves, onFrameEnd is a subclass hook, and the pushed
	 * offsets read by resolveTileMove are cleared for the next tick.
	 */
	public void moveStep() {
		if ((this.moveFlags & 0x1000000) != 0x0) {
			resolveTileMove();
			this.fillBox(1, Actor.scratchBoxA);
			if (this.pendingX != 0) {
				Actor.scratchBoxA[0] += this.scaleByMode(this.pendingX) >> 8;
				Actor.scratchBoxA[2] += this.scaleByMode(this.pendingX) >> 8;
			}
			if (this.pendingY != 0) {
				Actor.scratchBoxA[1] += this.scaleByMode(this.pendingY) >> 8;
				Actor.scratchBoxA[3] += this.scaleByMode(this.pendingY) >> 8;
			}
			checkTileCollision(Actor.scratchBoxA, this.getFacing(), 0);
		} else {
			this.moveResult = 0;
			this.pendingX = this.scaleByMode(this.velX);
			this.pendingY = this.scaleByMode(this.velY);
		}
		this.applyMovement();
		this.onFrameEnd();
		this.pendingOffX = 0;
		this.pendingOffY = 0;
	}

	/**
	 * For the player, jumpPeakY is recorded on the tick where velY turns from at most 0 to above
	 * 0. The position uses the plan before acceleration changes the speed. moveFlags 0x20 freezes
	 * both steps, but the plan is cleared either way.
	 */
	public void applyMovement() {
		if (this == GameCore.player && this.velY <= 0 && this.velY + this.scaleByMode(this.accelY) > 0) {
			GameCore.player.jumpPeakY = this.posY;
		}
		final int oldPosY = this.posY;
		if ((this.moveFlags & 0x20) == 0x0) {
			this.posX += this.scaleByMode(this.pendingX);
			this.posY += this.scaleByMode(this.pendingY);
			this.velX += this.scaleByMode(this.accelX);
			this.velY += this.scaleByMode(this.accelY);
		}
		this.pendingY = 0;
		this.pendingX = 0;
		if (this == GameCore.player && this.posY != oldPosY) {
			GameCore.player.trailFrame = 5;
		}
	}

	/**
	 * Forces velY to 25600 (100 px) for a single moveStep, then sets it to 0. Does nothing while
	 * GameCore.freezeFall is set.
	 */
	public void fallStep() {
		if (GameCore.freezeFall) {
			return;
		}
		this.velY = 25600; //下坠的速度
		this.moveStep();
		this.velY = 0;
	}

	/**
	 * Swaps and negates body edges 0 and 2 while shifting posX by their sum, so the world box
	 * stays put. Left -10 and right 20 at x become -20 and 10 at x+10, still covering x-10..x+20.
	 * Points 4, 6, 8 and 9 are only negated, and facing, speed and acceleration are reversed.
	 */
	public void flipSprite() {
		final short bodyLeft = this.animation.points[0];
		final short bodyRight = this.animation.points[2];
		this.posX += bodyLeft + bodyRight << 8;
		this.animation.setPoint(0, -bodyRight);
		this.animation.setPoint(2, -bodyLeft);
		final short bodyFront = this.animation.points[8];
		final short bodyBack = this.animation.points[9];
		this.animation.setPoint(8, -bodyFront);
		this.animation.setPoint(9, -bodyBack);
		final short attackLeft = this.animation.points[4];
		final short attackRight = this.animation.points[6];
		this.animation.setPoint(4, -attackLeft);
		this.animation.setPoint(6, -attackRight);
		this.setFacing(-this.getFacing());
		this.animation.setFacing(this.getFacing());
		this.velX = -this.velX;
		this.accelX = -this.accelX;
	}

	/**
	 * Resets contact flags before a scan. clearFloor starts true and the scan clears it when it
	 * finds a blocking cell.
	 */
	public void clearHitFlags() {
		this.hitCeiling = false;
		this.blockedAhead = false;
		this.blockedBehind = false;
		this.blockedAbove = false;
		this.hitGround = false;
		this.groundAtCenter = false;
		this.groundAtFront = false;
		this.groundAtBack = false;
		this.blockedAheadBottom = false;
		this.hitRoof = false;
		this.hitWallLeft = false;
		this.hitWallRight = false;
		this.hitTileTall = false;
		this.onSlope = false;
		this.clearFloor = true;
		this.hitFloorNear = false;
		this.hitTopEdge = false;
		this.blockedAheadTop = false;
		this.ridingAhead = false;
		this.ridingBehind = false;
		this.landedOnRiding = false;
		this.hitRidingAbove = false;
		this.wallBehind = false;
		this.wallAhead = false;
	}

	/**
	 * Works on 16 px tiles, reading MapView.tileMap.collisionLayer at row * columns + col. The low
	 * 6 or 7 bits of each byte give the type. A bottom edge outside the map height sets hitCeiling
	 * and returns before any scan. Touching the map's side edges sets the blocked flags relative
	 * to facing.
	 */
	public void checkTileCollision(final short[] box, final int facing, final int mode) {
		this.clearHitFlags();
		if (box[3] >= MapView.tileMap.pixelHeight - 1 || box[3] < 1) {
			this.hitCeiling = true;
			return;
		}
		if (box[1] < 1) {
			box[1] = 1;
		}
		if (box[0] <= 1) {
			if (facing > 0) {
				this.blockedBehind = true;
				this.wallBehind = true;
			} else {
				this.blockedAhead = true;
				this.wallAhead = true;
				this.blockedAheadTop = true;
			}
		}
		if (box[2] >= MapView.tileMap.pixelWidth - 1) {
			if (facing < 0) {
				this.blockedBehind = true;
				this.wallBehind = true;
			} else {
				this.blockedAhead = true;
				this.wallAhead = true;
				this.blockedAheadTop = true;
			}
		}
		// 按16像素一格换算成瓦片坐标
		final int leftCol = box[0] / 16;
		// Example: box x 33..62 gives leftCol 2, rightCol 3, centerCol 95/32 = 2, outerLeftCol
		// 32/16 = 2 and outerRightCol 63/16 = 3.
		final int rightCol = box[2] / 16;
		final int topRow = box[1] / 16;
		final int bottomRow = box[3] / 16;
		final int centerCol = (box[0] + box[2]) / 32;
		final int middleRow = (box[1] + box[3]) / 32;
		final int outerLeftCol = (box[0] - 1) / 16;
		final int outerRightCol = (box[2] + 1) / 16;
		final int aboveRow = (box[1] - 1) / 16;
		final int belowRow = (box[3] + 1) / 16;
		int frontCol;
		int backCol;
		int outerFrontCol;
		int outerBackCol;
		int frontEdgeX;
		// The front column is on the facing side. frontEdgeX is the pixel inside that tile used
		// for anchors: 15 for the right edge, 0 for the left.
		if (facing > 0) {
			frontCol = rightCol;
			backCol = leftCol;
			outerFrontCol = outerRightCol;
			outerBackCol = outerLeftCol;
			frontEdgeX = 16 - 1;
		} else {
			frontCol = leftCol;
			backCol = rightCol;
			outerFrontCol = outerLeftCol;
			outerBackCol = outerRightCol;
			frontEdgeX = 0;
		}
		final int rowTop = topRow * MapView.tileMap.columns;
		final int rowBottom = bottomRow * MapView.tileMap.columns;
		byte center = 0;
		// Only this read is guarded. On an exception center stays 0.
		try {
			center = MapView.tileMap.collisionLayer[rowBottom + centerCol];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if ((center & 0x3F) == 13) {
			this.hitCeiling = true;
		}
		final int front = rowBottom + frontCol;
		// Type 3 in the front bottom cell, with a type of 10 or more one column further on, sets
		// hitTileTall and tileX to the front tile's facing edge.
		if ((MapView.tileMap.collisionLayer[front] & 0x3F) == 3) {
			if ((MapView.tileMap.collisionLayer[front + facing] & 0x7F) >= 10) {
				this.hitTileTall = true;
				this.tileX = frontCol * 16 + frontEdgeX << 8;
			}
		}
		// Scans the outer front column from topRow to bottomRow. A type of 10 or more blocks
		// ahead; type 10 also marks a wall, and the first and last rows set the top and bottom
		// flags.
		int sideIndex = rowTop + outerFrontCol;
		int sideRow = topRow - 1;
		while (sideRow != bottomRow) {
			sideRow++;
			final byte tile = MapView.tileMap.collisionLayer[sideIndex];
			if ((tile & 0x7F) >= 10) {
				this.blockedAhead = true;
				if ((tile & 0x7F) == 10) {
					this.wallAhead = true;
				}
				if (sideRow == topRow) {
					this.blockedAheadTop = true;
				}
				if (sideRow == bottomRow) {
					this.blockedAheadBottom = true;
				}
			}
			sideIndex += MapView.tileMap.columns;
		}
		// Scans the outer front column from topRow to middleRow for types 11 and 16 whose cell
		// above is below type 10. The anchor is the bottom pixel of the row above.
		int wallIndex = rowTop + outerFrontCol;
		int wallRow = topRow - 1;
		while (wallRow != middleRow) {
			wallRow++;
			final byte tile = MapView.tileMap.collisionLayer[wallIndex];
			if ((tile & 0x3F) == 11) {
				if ((MapView.tileMap.collisionLayer[wallIndex - MapView.tileMap.columns] & 0x7F) < 10) {
					this.hitWallLeft = true;
					this.wallX = frontCol * 16 + frontEdgeX << 8;
					this.wallY = wallRow * 16 - 1 << 8;
				}
			} else if ((tile & 0x3F) == 16) {
				if ((MapView.tileMap.collisionLayer[wallIndex - MapView.tileMap.columns] & 0x7F) < 10) {
					this.hitWallRight = true;
					this.wallX = frontCol * 16 + frontEdgeX << 8;
					this.wallY = wallRow * 16 - 1 << 8;
				}
			}
			wallIndex += MapView.tileMap.columns;
		}
		// The floor row is the one under the box when the bottom edge plus one crosses a tile
		// boundary, otherwise the box's own bottom row.
		int floorIndex = rowBottom + frontCol;
		if (belowRow > bottomRow) {
			floorIndex += MapView.tileMap.columns;
		}
		int column = frontCol + facing;
		if ((MapView.tileMap.collisionLayer[floorIndex] & 0x3F) == 11) {
			this.clearFloor = false;
		}
		// column starts one past frontCol and steps back before use, so the loop covers frontCol
		// through backCol inclusive while floorIndex moves in step.
		while (column != backCol) {
			column -= facing;
			final byte tile = MapView.tileMap.collisionLayer[floorIndex];
			if ((tile & 0x3F) == 11) {
				this.hitRoof = true;
				if ((MapView.tileMap.collisionLayer[floorIndex + facing] & 0x3F) < 10) {
					this.slopeSign = -facing;
				} else {
					this.slopeSign = facing;
				}
				this.groundY = belowRow * 16 - 1 << 8;
				this.groundX = column * 16 + ((this.slopeSign > 0) ? -1 : 16) << 8;
			}
			if ((tile & 0x3F) == 2) {
				this.hitTopEdge = true;
				this.wallX = column * 16 + (16 >> 1) << 8;
				this.wallY = bottomRow * 16 + 16 - 1 << 8;
			}
			final int tileType = tile & 0x7F;
			// Ground is a type of 10 or more except 17, types 4..9 through isSolidTile, or type 17
			// only while narrowBox is set by resolveAxis for a downward move.
			if ((tileType >= 10 && tileType != 17) || isSolidTile(tile) || (this.narrowBox && tileType == 17)) {
				this.hitGround = true;
				if (tileType == 10) {
					this.wallBelow = true;
				}
				if (column == frontCol) {
					this.groundAtFront = true;
				}
				if (column == backCol) {
					this.groundAtBack = true;
				}
				if (column == centerCol) {
					this.groundAtCenter = true;
				}
				if ((tile & 0x3F) == 13) {
					this.hitCeiling = true;
				}
			}
			floorIndex -= facing;
		}
		// Scans the outer back column over the box's rows for blocking and wall types.
		int backIndex = rowTop + outerBackCol;
		int backRow = topRow - 1;
		while (backRow != bottomRow) {
			backRow++;
			final int backTile = MapView.tileMap.collisionLayer[backIndex] & 0x7F;
			if (backTile >= 10) {
				this.blockedBehind = true;
			}
			if (backTile == 10) {
				this.wallBehind = true;
			}
			backIndex += MapView.tileMap.columns;
		}
		// Any blocking type in the column just ahead, over the box's rows, clears clearFloor.
		int frontIndex = rowTop + frontCol + facing;
		int frontRow = topRow - 1;
		while (frontRow != bottomRow) {
			frontRow++;
			if ((MapView.tileMap.collisionLayer[frontIndex] & 0x7F) >= 10) {
				this.clearFloor = false;
			}
			frontIndex += MapView.tileMap.columns;
		}
		// The above row is the row over the box only when the top edge sits exactly on a tile
		// boundary; otherwise the box's top row is used.
		int aboveIndex = rowTop + frontCol;
		int topIndex = rowTop + frontCol;
		if (aboveRow < topRow) {
			aboveIndex -= MapView.tileMap.columns;
		}
		int col = frontCol + facing;
		while (col != backCol) {
			col -= facing;
			final byte aboveTile = MapView.tileMap.collisionLayer[aboveIndex];
			final byte tile = MapView.tileMap.collisionLayer[topIndex];
			if ((aboveTile & 0x3F) == 11) {
				if ((MapView.tileMap.collisionLayer[aboveIndex + facing] & 0x3F) >= 10 && col != backCol) {
					this.hitWallLeft = true;
					this.wallY = aboveRow * 16 - 1 << 8;
					this.wallX = col * 16 + ((facing > 0) ? -1 : 16) << 8;
				}
			}
			if ((tile & 0x3F) == 2) {
				this.hitFloorNear = true;
				this.wallX = col * 16 + (16 >> 1) << 8;
				this.wallY = (frontRow + 1) * 16 - 1 << 8;
			}
			if ((aboveTile & 0x7F) >= 10 && (aboveTile & 0x7F) != 17) {
				this.blockedAbove = true;
			}
			aboveIndex -= facing;
			topIndex -= facing;
		}
		// After the loop aboveIndex + facing is the above-row cell at the back column. When it is
		// solid, the edge found while blocked above is dropped.
		if (this.blockedAbove && this.hitWallLeft) {
			if ((MapView.tileMap.collisionLayer[aboveIndex + facing] & 0x7F) >= 10) {
				this.hitWallLeft = false;
			}
		}
	}

	/**
	 * Types 4 to 9 in the low 6 bits.
	 */
	public static boolean isSolidTile(final int tile) {
		return (tile & 0x3F) >= 4 && (tile & 0x3F) <= 9;
	}

	/**
	 * Plans this tick's move: speed plus pushed offsets, clipped against tiles and bounds by
	 * resolveAxis along the leading x and y edges, optionally clipped in proportion, then snapped
	 * to ground. An empty body box returns with moveResult 0.
	 */
	public void resolveTileMove() {
		this.moveResult = 0;
		this.fillBox(1, this.sideBox);
		if (this.sideBox[0] == this.sideBox[2] || this.sideBox[1] == this.sideBox[3]) {
			return;
		}
		int moveX = this.velX + this.pendingOffX;
		int moveY = this.velY + this.pendingOffY;
		// The probe replaces zero vertical speed with 5120 (20 px) downward, or upward for
		// isPlayerSide, so contact can be checked while standing.
		if (this.velY == 0 && (this.moveFlags & 0x1) != 0x0) {
			this.moveResult |= 0x1;
			if (this.isPlayerSide) {
				moveY = -5120;
			} else {
				moveY = 5120;
			}
		}
		// Leading edges are right (2) when moving right or still, else left (0), and bottom (3)
		// when moving down or still, else top (1).
		final int xSide = (moveX >= 0) ? 2 : 0;
		final int ySide = (moveY >= 0) ? 3 : 1;
		System.arraycopy(this.sideBox, 0, this.tryBox, 0, 4);
		this.tryBox[xSide] += moveX >> 8;
		this.tryBox[ySide] += moveY >> 8;
		final int blockBits = this.resolveAxis(this.sideBox, this.tryBox, xSide, ySide);
		this.moveResult |= blockBits;
		this.newPos[0] = this.tryBox[0];
		this.newPos[1] = this.tryBox[1];
		this.newPos[2] = this.tryBox[2];
		this.newPos[3] = this.tryBox[3];
		if ((this.moveFlags & 0x4) != 0x0) {
			this.moveResult |= blockBits;
		}
		this.oldPos[0] = this.sideBox[0];
		this.oldPos[1] = this.sideBox[1];
		this.oldPos[2] = this.sideBox[2];
		this.oldPos[3] = this.sideBox[3];
		this.newPos[0] = this.tryBox[0];
		this.newPos[1] = this.tryBox[1];
		this.newPos[2] = this.tryBox[2];
		this.newPos[3] = this.tryBox[3];
		int stepX = this.newPos[xSide] - this.oldPos[xSide];
		int stepY = this.newPos[ySide] - this.oldPos[ySide];
		// When either axis was blocked, the other axis is cut to keep the direction. moveX 2560
		// with stepX 4 gives ratio 640, and moveY 2560 with stepY 8 gives 320, so stepY becomes
		// 2560/640 = 4. If either ratio is 256 or less, both steps become 0.
		if (((this.moveFlags & 0x10) != 0) && ((this.moveResult & 0xc) != 0)) {
			if (stepX == 0) {
				stepY = 0;
			} else if (stepY == 0) {
				stepX = 0;
			} else {
				int remainX = moveX / stepX;
				int remainY = moveY / stepY;
				if (remainX > 256 && remainY > 256) {
					if (remainX < remainY) {
						stepX = moveX / remainY;
					} else if (remainX > remainY) {
						stepY = moveY / remainX;
					}
				} else {
					stepX = 0;
					stepY = 0;
				}
			}
		}
		// A probe that reached its full distance found nothing: with moveFlags 0x8 the move is
		// cancelled and 0x2 replaces 0x1. A shortened probe clears 0x1.
		if ((this.moveResult & 0x1) != 0x0) {
			if (stepY == moveY >> 8) {
				if ((this.moveFlags & 0x8) != 0x0) {
					stepX = 0;
					stepY = 0;
					this.moveResult &= ~1;
					this.moveResult |= 0x2;
				}
			} else {
				this.moveResult &= ~1;
			}
		}
		// When not rising, the foot point is snapped one pixel above any surface findGroundY
		// reports. A foot y of 100 over ground 96 adds -5 to stepY.
		if (this.velY >= 0) {
			final int footX = (this.posX >> 8) + stepX;
			final int footY = (this.posY >> 8) + stepY;
			final int findGroundY = this.findGroundY(footX, footY);
			if (findGroundY >= 0) {
				stepY += findGroundY - footY - 1;
				this.moveResult |= 0x8;
			}
		}
		// An unclipped axis keeps its full 8.8 value including the fraction. A clipped axis
		// becomes whole pixels.
		if (moveX >> 8 == stepX) {
			this.pendingX = moveX;
		} else {
			this.pendingX = stepX << 8;
		}
		if (moveY >> 8 == stepY) {
			this.pendingY = moveY;
		} else {
			this.pendingY = stepY << 8;
		}
	}

	/**
	 * Sweeps tile cells from the trailing edge to the destination, column by column in the move
	 * direction and row by row within each column. Vertical blocking (mask 0x8, or 0x200 only when
	 * moving down) is tested on rows newly entered, and horizontal blocking (0x4) on columns newly
	 * entered. A vertical hit snaps toBox[ySide] and shortens later row scans; a horizontal hit
	 * snaps toBox[xSide] and returns. An unchanged box returns 0 without scanning.
	 */
	public int resolveAxis(final short[] fromBox, final short[] toBox, final int xSide, final int ySide) {
		int result = 0;
		if (toBox[xSide] == fromBox[xSide] && toBox[ySide] == fromBox[ySide]) {
			return result;
		}
		// A set bounds box clamps the leading edges to its matching side and reports 0x4 or 0x8,
		// then is discarded.
		if (this.boundsSet) {
			if (toBox[xSide] < this.boundsBox[0] || toBox[xSide] > this.boundsBox[2]) {
				toBox[xSide] = this.boundsBox[xSide];
				result |= 0x4;
			}
			if (toBox[ySide] < this.boundsBox[1] || toBox[ySide] > this.boundsBox[3]) {
				toBox[ySide] = this.boundsBox[ySide];
				result |= 0x8;
			}
			this.setBounds(null);
		}
		final int xHalf = xSide >> 1;
		final int yHalf = ySide >> 1;
		final short fromX = fromBox[xSide];
		// For the bottom edge one pixel is added, so fromRow is the row just below the box. For
		// the top edge it is the edge's own row.
		final int fromY = fromBox[ySide] + yHalf;
		final short trailX = fromBox[2 - xSide];
		final short trailY = fromBox[4 - ySide];
		final short toX = toBox[xSide];
		final short toY = toBox[ySide];
		final int fromCol = fromX >> 4;
		final int trailCol = trailX >> 4;
		final int toCol = toX >> 4;
		final int fromRow = fromY >> 4;
		final int trailRow = trailY >> 4;
		final int toRow = toY >> 4;
		final int colStep = xSide - 1;
		final int rowStep = ySide - 2;
		// Without a row change every column is new. Otherwise the scan starts at the trailing
		// column, and a column becomes a horizontal candidate only from fromCol onward.
		int checkX = (fromRow == toRow) ? 1 : 0;
		int i = (checkX != 0) ? fromCol : trailCol;
		final int endCol = toCol + colStep;
		int endRow = toRow + rowStep;
		// Set on every sweep, true only for a downward move. checkTileCollision reads it to treat
		// type 17 as ground.
		this.narrowBox = (rowStep == 1);
		// 逐格扫描移动经过的瓦片
		for (; i != endCol; i += colStep) {
			if (checkX == 0) {
				checkX = (i == fromCol) ? 1 : 0;
			}
			int checkY = (checkX == 0) ? 1 : 0;
			for (int row = (checkX != 0) ? trailRow : fromRow; row != endRow; row += rowStep) {
				if (checkY == 0) {
					checkY = (row == fromRow) ? 1 : 0;
				}
				final int mask = this.tileMaskOf(i, row, this.moveFlags);
				if (checkY != 0 && ((mask & 0x8) != 0x0 || ((mask & 0x200) != 0x0 && rowStep == 1))) {
					result |= 0x8;
					// Moving down and blocked at row 6 gives (6+0)*16 - 1 = 95, the last pixel
					// above that row. Moving up gives (6+1)*16 + 0 = 112, the first pixel below
					// it.
					toBox[ySide] = (short)((row + Actor.cornerOffsetA[ySide] << 4) + Actor.cornerOffsetB[ySide]);
					endRow = row + rowStep;
					break;
				}
				if (checkX != 0 && (mask & 0x4) != 0x0) {
					toBox[xSide] = (short)((i + Actor.cornerOffsetA[xSide] << 4) + Actor.cornerOffsetB[xSide]);
					return result | 0x4;
				}
			}
		}
		return result;
	}

	/**
	 * Bit n of each mask stands for tile type n from getTile: 0x4 for types 10, 11, 15 and 16, 0x8
	 * for those plus 7, and 0x200 for 17.
	 */
	public int tileMaskOf(final int col, final int row, final int moveFlags) {
		final int tileBit = 1 << MapView.tileMap.getTile(col, row);
		int mask = 0;
		if ((tileBit & Actor.tileMaskSolid) != 0x0) {
			mask |= 0x4;
		}
		if ((tileBit & Actor.tileMaskSide) != 0x0) {
			mask |= 0x8;
		}
		if ((tileBit & Actor.tileMaskSpecial) != 0x0) {
			mask |= 0x200;
		}
		return mask;
	}

	/**
	 * Returns the ground surface pixel y at x near y, or -1. Ground types are 4–9 and 12 (mask
	 * 0x13F0). With none at y it retries at y+1, and type 7 first looks one row up, keeping that
	 * row only if it holds a ground type. Types 4–6 rise a third per step, 8–9 a half, and 12
	 * fully, and TileMap.lastAttribute bit 0x80 picks the direction. Example: row 10, type 5, x&15
	 * = 4 with the bit clear gives slopeX 12 and 176 - 28/3 = 167.
	 */
	public int findGroundY(final int x, final int y) {
		final int col = x >> 4;
		int row = y >> 4;
		int tile = MapView.tileMap.getTile(col, row);
		int tileBit = 1 << tile;
		if ((tileBit & 0x13F0) == 0x0) {
			row = y + 1 >> 4;
			tile = MapView.tileMap.getTile(col, row);
			tileBit = 1 << tile;
			if ((tileBit & 0x13F0) == 0x0) {
				return -1;
			}
		} else if ((tileBit & 0x80) != 0x0) {
			tile = MapView.tileMap.getTile(col, --row);
			tileBit = 1 << tile;
			if ((tileBit & 0x13F0) == 0x0) {
				row++;
				tile = MapView.tileMap.getTile(col, row);
				tileBit = 1 << tile;
			}
		}
		int groundY;
		if ((tileBit & 0x1370) != 0x0) {
			int slopeX = x & 0xF;
			if ((TileMap.lastAttribute & 0x80) == 0x0) {
				slopeX = 16 - slopeX;
				this.moveResult |= 0x40;
			} else {
				this.moveResult |= 0x80;
			}
			if ((tileBit & 0x70) != 0x0) {
				groundY = (row + 1 << 4) - ((6 - tile << 4) + slopeX) / 3;
			} else if ((tileBit & 0x300) != 0x0) {
				groundY = (row + 1 << 4) - ((9 - tile << 4) + slopeX) / 2;
				this.moveResult |= 0x100;
			} else {
				groundY = (row + 1 << 4) - slopeX;
			}
		} else {
			groundY = row << 4;
		}
		return groundY;
	}

	/**
	 * Tests this actor's second box (points 4..7) against the other actor's body box.
	 */
	public boolean overlapsOther(final Actor other) {
		if (other != null) {
			this.fillBox(2, Actor.scratchBoxA);
			other.fillBox(1, Actor.scratchBoxB);
			return Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB);
		}
		return false;
	}

	/**
	 * Fills pendingHit from the attacker; unused entries are 255. A player attacker in state 13
	 * uses stat 4 of skill 0 or 1, picked by its action, plus properties[19]*2. Otherwise damage
	 * is the frame's hit power plus properties[4], and only properties[4] doubles on a critical:
	 * power 5 with properties[4] 10 gives 15, or 25 with a screen shake. Only a player attacker
	 * can roll a critical here.
	 */
	public boolean readPendingHit(final Actor other) {
		int damage = 0;
		boolean isCritical = false;

		for (int i = 0; i < this.pendingHit.length; ++i) {
			this.pendingHit[i] = 255;
		}
		this.pendingHit[0] = other.getHitAction();
		this.pendingHit[1] = other.getHitHold();
		this.pendingHit[2] = other.getHitPush() * other.getFacing();
		if (other == GameCore.player) {
			if (other.stateId == 13) {
				final short[] skillStats = (GameCore.player.actionId == TileGroups.tileGroups[12][0]) ? GameCore.player.skills[0].stats : GameCore.player.skills[1].stats;
				damage = skillStats[4] + GameCore.player.properties[19] * 2;
			} else {
				this.critical = false;
				isCritical = other.rollCritical();
				damage = other.getHitPower() + other.properties[4] * (isCritical ? 2 : 1);
				if (isCritical) {
					ScreenEffects.setShake(2, 100);
				}
				this.critical = isCritical;
			}
		} else {
			damage = other.getHitPower() + other.properties[4];
		}
		this.pendingHit[3] = damage;
		this.pendingHit[4] = other.getFacing();
		return isCritical;
	}
	
	/**
	 * The four hit values come from the sprite's part tables for the current frame of actionId, in
	 * turn the action played on the target, its hold frames, its push distance and its power.
	 */
	public int getHitAction() {
		return this.animation.getPartBank(this.actionId, this.animation.sequenceIndex);
	}
	
	public int getHitHold() {
		return this.animation.getPartLayer(this.actionId, this.animation.sequenceIndex);
	}
	
	public int getHitPush() {
		return this.animation.getPartSlot(this.actionId, this.animation.sequenceIndex);
	}

	public int getHitPower() {
		return this.animation.getPartFlags(this.actionId, this.animation.sequenceIndex);
	}
	
	public boolean hasHitPush() {
		return this.getHitPush() != 0;
	}
	
	public void holdHitFrame() {
		this.animation.holdCounter = this.getHitHold();
	}

	/**
	 * Power 11 pushes against facing. Otherwise the push goes toward pushDirection from the last
	 * hit, or toward facing when that is 0. Class flag 8 defers the push through pendingOffX,
	 * which resolveTileMove clips; otherwise posX moves at once without tile checks.
	 */
	public void pushMove() {
		if (this.getHitPower() == 11) {
			if (this.hasClassFlag(8)) {
				this.pendingOffX = (this.getHitPush() << 8) * -this.getFacing();
			} else {
				this.posX += (this.getHitPush() << 8) * -this.getFacing();
			}
		} else {
			int direction = (this.pushDirection == 0) ? this.getFacing() : this.pushDirection;
			if (this.hasClassFlag(8)) {
				this.pendingOffX = (this.getHitPush() << 8) * direction;
			} else {
				this.posX += (this.getHitPush() << 8) * direction;
			}
		}
	}
	
	public void applyPendingHold() {
		this.animation.holdCounter = this.pendingHit[1];
	}

	public void applyPendingPush() {
		if (this.hasClassFlag(8)) {
			this.pendingOffX = this.pendingHit[2] << 8;
		} else {
			this.posX += this.pendingHit[2] << 8;
		}
	}
	
	/**
	 * Consumes flag 0x800000, set by an attacker's tryPush. It clears effect 0 and applies damage
	 * through tryHit. When the hit is taken and the sprite is not frozen, it plays the hit action,
	 * takes the attacker's facing as push direction, holds, pushes and marks busy.
	 */
	public void tryStartPending() {
		if (this.hasFlag(1082130432)) {
			this.clearFlags(1082130432);
			this.clearEffect(0);
			if (this.tryHit(this.pendingHit[3]) && !this.hasFlag(1090519040)) {
				this.setAction(this.pendingHit[0]);
				this.pushDirection = this.pendingHit[4];
				this.applyPendingHold();
				this.applyPendingPush();
				this.busy = true;
			}
		}
	}

	/**
	 * True on the first tick of a frame whose part is visible, so pushes and hits happen once per
	 * frame.
	 */
	public boolean isAnimationReady() {
		if (this.animation == null) {
			return false;
		}
		return this.animation.isPartVisible(this.actionId, this.animation.sequenceIndex) && this.animation.frameTimer == 0;
	}
	
	public void onFrameEnd() {}
	 
	/**
	 * Tests the other actor's body box against this actor's stored box, properties 10..13.
	 */
	public boolean isBlocked(final Actor other) {
		other.fillBox(1, Actor.scratchBoxA);
		Actor.copyPropertyBox(this.actorId, Actor.scratchBoxB);
		return Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB);
	}
	
	/**
	 * sides bits: 0x4 other in front, 0x8 behind, 0x1 above, 0x2 below, 0x10 test even when not
	 * closing. When closing, the facing edges are widened by one tick of speed, overlap is tested,
	 * and the edges are restored. Returns 0 at once unless one of 0x1, 0x2 or 0x4 is present.
	 */
	public int canReachBits(final Actor other, final int sides) {
        int result = 0;
        if ((sides & 0x7) == 0x0) {
            return 0;
        }
        other.fillBox(1, Actor.scratchBoxA);
        this.fillBox(1, Actor.scratchBoxB);
        final boolean always = (sides & 0x10) != 0x0;
        if ((sides & 0x4) == 0x4) {
            int otherSide;
            int thisSide;
            boolean approaching;
            if (!this.hasFlag(-2147483647)) {
                otherSide = 0;
                thisSide = 2;
                approaching = (other.velX < 0 || this.velX > 0) && other.posX >= this.posX;
            } else {
                otherSide = 2;
                thisSide = 0;
                approaching = (other.velX > 0 || this.velX < 0) && other.posX <= this.posX;
            }
            if (always || approaching) {
                if (approaching) {
                    Actor.scratchBoxA[otherSide] += other.velX >> 8;
                    Actor.scratchBoxB[thisSide] += this.velX >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    result |= 0x4;
                }
                if (approaching) {
                    Actor.scratchBoxA[otherSide] -= other.velX >> 8;
                    Actor.scratchBoxB[thisSide] -= this.velX >> 8;
                }
            }
        }
        if ((sides & 0x8) == 0x8) {
            int otherSide;
            int thisSide;
            boolean approaching;
            if (!this.hasFlag(-2147483647)) {
                otherSide = 2;
                thisSide = 0;
                approaching = (other.velX > 0 || this.velX < 0) && other.posX <= this.posX;
            } else {
                otherSide = 0;
                thisSide = 2;
                approaching = (other.velX < 0 || this.velX > 0) && other.posX >= this.posX;
            }
            if (always || approaching) {
                if (approaching) {
                    Actor.scratchBoxA[otherSide] += other.velX >> 8;
                    Actor.scratchBoxB[thisSide] += this.velX >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    result |= 0x8;
                }
                if (approaching) {
                    Actor.scratchBoxA[otherSide] -= other.velX >> 8;
                    Actor.scratchBoxB[thisSide] -= this.velX >> 8;
                }
            }
        }
        if ((sides & 0x1) == 0x1) {
            // Closing from above: the other moves down or this moves up, and this body's vertical
            // centre is at or below the other's bottom edge.
            final boolean approaching = (other.velY > 0 || this.velY < 0) && (this.posY >> 8) + (this.animation.points[1] + this.animation.points[3]) / 2 >= (other.posY >> 8) + other.animation.points[3];
            final int thisSide = 1;
            final int otherSide = 3;
            if (always || approaching) {
                if (approaching) {
                    Actor.scratchBoxA[otherSide] += other.velY >> 8;
                    Actor.scratchBoxB[thisSide] += this.velY >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    result |= 0x1;
                }
                if (approaching) {
                    Actor.scratchBoxA[otherSide] -= other.velY >> 8;
                    Actor.scratchBoxB[thisSide] -= this.velY >> 8;
                }
            }
        }
        if ((sides & 0x2) == 0x2) {
            final boolean approaching = (other.velY < 0 || this.velY > 0) && (this.posY >> 8) + (this.animation.points[3] + this.animation.points[1]) / 2 <= (other.posY >> 8) + other.animation.points[1];
            final int otherSide = 1;
            final int thisSide = 3;
            if (always || approaching) {
                if (approaching) {
                    Actor.scratchBoxA[otherSide] += other.velY >> 8;
                    Actor.scratchBoxB[thisSide] += this.velY >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    result |= 0x2;
                }
                if (approaching) {
                    Actor.scratchBoxA[otherSide] -= other.velY >> 8;
                    Actor.scratchBoxB[thisSide] -= this.velY >> 8;
                }
            }
        }
        return result;
    }

	/**
	 * Resolves contact using the other actor's relative body box, and returns false only for null.
	 * Falling with mask 0x2 stands on the other's top and stops all motion. Rising with 0x1 sits
	 * under its bottom and reverses vertical speed. With no vertical speed, exact edge contact
	 * reports a bump. Otherwise 0x4 pushes out on the side faced and 0x8 on the opposite side.
	 */
	public boolean handleBlock(final Actor other) { //处理角色碰撞情况
		if (other == null) {
			return false;
		}
		this.bumpLeft = -1;
		this.bumpRight = -1;
		this.bumpTop = -1;
		this.bumpBottom = -1;
		final int dx = this.posX - other.posX >> 8;
		final int dy = this.posY - other.posY >> 8;
		other.fillRelativeBox(1, Actor.scratchBoxA);
		final short[] otherBox = Actor.scratchBoxA;
		if (this.velY > 0) {
			if ((this.collideMask & 2) != 0x0) {
				this.posY = other.posY + (otherBox[1] << 8);
				this.bumpBottom = 10;
				this.pendingX = 0;
				this.velX = 0;
				this.pendingY = 0;
				this.velY = 0;
				this.accelY = 0;
				return true;
			}
		} else if (this.velY < 0) {
			if ((this.collideMask & 0x1) != 0x0) {
				this.posY = other.posY + (otherBox[3] << 8);
				this.velY = this.pendingY = -this.velY;
				this.bumpTop = 10;
				return true;
			}
		} else {
			if (dy + this.animation.points[3] == otherBox[1]) {
				this.bumpBottom = 10;
				return true;
			}
			if (dy + this.animation.points[1] == otherBox[3]) {
				this.bumpTop = 10;
				return true;
			}
		}
		if ((this.collideMask & 0x4) != 0x0) {
			if (this.hasFlag(-2147483647)) {
				this.bumpLeft = 10;
			} else {
				this.bumpRight = 10;
			}
			if (this.bumpLeft == 10) {
				// Places this left edge one pixel past the other's right edge: other.posX plus
				// (other right - this left) px, plus 256.
				this.posX = other.posX + (other.animation.points[2] - this.animation.points[0] << 8);
				this.posX += 256;
			} else if (this.bumpRight == 10) {
				this.posX = other.posX + (other.animation.points[0] - this.animation.points[2] << 8);
				this.posX -= 256;
			}
		} else if ((this.collideMask & 0x8) != 0x0) {
			if (!this.hasFlag(-2147483647)) {
				this.bumpLeft = 10;
			} else {
				this.bumpRight = 10;
			}
			if (this.bumpLeft == 10) {
				this.posX = other.posX + (other.animation.points[2] - this.animation.points[0] << 8);
				this.posX += 256;
			} else if (this.bumpRight == 10) {
				this.posX = other.posX + (other.animation.points[0] - this.animation.points[2] << 8);
				this.posX -= 256;
			}
		}
		return true;
	}

	/**
	 * Maps the bumps from handleBlock against riding into the tile contact flags, with ahead and
	 * behind taken from the current facing.
	 */
	public void applyBlockEffects() {
		if (this.riding != null && this.handleBlock(this.riding)) {
			if (this.bumpTop == 10) {
				this.blockedAbove = true;
				this.hitRidingAbove = true;
			}
			if (this.bumpBottom == 10) {
				this.hitGround = true;
				this.landedOnRiding = true;
			}
			if ((this.bumpLeft == 10 && this.getFacing() == -1) || (this.bumpRight == 10 && this.getFacing() == 1)) 
				this.ridingAhead = true;
			if ((this.bumpLeft == 10 && this.getFacing() == 1) || (this.bumpRight == 10 && this.getFacing() == -1)) 
				this.ridingBehind = true;
		}
	}
	
	/**
	 * When actorId has no entry in GameCore.linkSlots, allocates one with force and resets it,
	 * returning null when allocation fails. The result is read back through linkSlots.
	 */
	public Actor getOrLoadActor(final int actorId, final boolean force) {
		if (GameCore.linkSlots[actorId] < 0) {
			final Actor actor = GameCore.allocActor(actorId, force);
			if (actor == null) {
				return null;
			}
			actor.reset();
		}
		return GameCore.actors[GameCore.linkSlots[actorId]];
	}

	/**
	 * Per-tick gate, in order: false in gameState 2. Outside states 15–19, with no animating or
	 * auto-moving actors, a successful pickup ends the tick. Flag 0x20 stops. Effects and pending
	 * hits are then processed before the later checks: isSuspended (false here) with ready clear,
	 * then flags 0x1000000 or 0x2000000. Finally the frame push runs on its first tick.
	 */
	public boolean canAct() {
		if (GameCore.gameState == 2) {
			return false;
		}
		if (GameCore.gameState != 16 && GameCore.gameState != 19 && GameCore.gameState != 15 && GameCore.gameState != 17 && GameCore.gameState != 18 && GameData.animActorCounter == 0 && GameData.autoMoveActorCounter == 0 && this.tryPickup()) {
			return false;
		}
		if (this.hasFlag(-2147483616)) {
			return false;
		}
		this.updateEffects();
		this.tryStartPending();
		if (this.isSuspended() && !this.ready) {
			return false;
		}
		if (this.hasFlag(1090519040) || this.hasFlag(1107296256)) {
			return false;
		}
		if (this.isAnimationReady() && this.hasHitPush()) {
			this.pushMove();
		}
		return true;
	}
	
	public boolean isSuspended() {
		return false;
	}
	
	/**
	 * Uses the second box as the attack area and does nothing when it is empty or the frame is not
	 * on its first tick. On overlap with the player it holds its own frame, flags the player's
	 * pending hit for the player's tryStartPending, fills the hit data and turns the player toward
	 * the attacker.
	 */
	public void tryPush() {
		this.fillBox(2, Actor.scratchBoxA);
		if (Actor.scratchBoxA[0] == Actor.scratchBoxA[2] || Actor.scratchBoxA[1] == Actor.scratchBoxA[3]) {
			return;
		}
		if (!this.isAnimationReady()) {
			return;
		}
		if (this.overlapsOther(GameCore.player)) {
			final Actor player = GameCore.player;
			this.holdHitFrame();
			player.setFlags(1082130432);
			player.readPendingHit(this);
			if (!player.isFacing(this)) {
				player.flipSprite();
			}
			player.fillBox(1, Actor.scratchBoxA);
			Actor linked = null;
			if (this.getProperty(16400) >= 0) {
			}
			if (linked != null) {
				linked.moveSpeed = 100;
				linked.setAction(Utils.randomRange(0, 6));
			}
		}
	}
	
	/**
	 * Draws nothing without a sprite. animIndex 5 is drawn only in gameState 4. Floating texts go
	 * 48 px above the origin in screen coordinates, then the shared animation and the effect
	 * overlay are drawn over the sprite.
	 */
	public void render(final Graphics g) {
        final int x = this.posX >> 8;
        final int y = this.posY >> 8;
        if (this.animation == null) {
            this.lastAnimation = -1;
            return;
        }
        if (this.animIndex == 5 && GameCore.gameState != 4) {
            this.lastAnimation = -1;
            return;
        }
        this.animation.setPosition(x, y);
        this.animation.drawOffset(g, null);
        this.drawFloatTexts(g, x - Camera.cameraX, y - Camera.cameraY - 48);
        this.drawSharedAnim(g);
        this.drawEffects(g);
    }
	
	/**
	 * Two entries: the shared defaultFrameBytes array (a single 2) and an empty array.
	 */
	public static byte[][] getEmptyFrames() {
		return new byte[][] { Actor.defaultFrameBytes, new byte[0] };
	}
	
	/**
	 * Entries are String triples of label, age and style. With no text the amount becomes its
	 * decimal form, so damage such as -30 becomes "-30", which drawFloatTexts passes to the number
	 * display instead of drawing it.
	 */
	public final void addFloatText(final int amount, final String text, final byte style) {
		String label = text;
		if (label == null) {
			label = String.valueOf(amount);
		}
		this.floatingTexts.addElement(new String[] { label, String.valueOf(0), String.valueOf(style) });
	}
	
	/**
	 * Age is read from the first entry and incremented once per entry, then written back, so later
	 * entries run ahead of the first by their index. "-" entries go once to ParticleEffect (style
	 * 0 or other) and are removed. Others rise 3 px per age step, stacked by lineHeight, and are
	 * removed past age 20; x is clamped so half the text width stays inside 0..240.
	 */
	public final void drawFloatTexts(final Graphics g, int x, final int y) {

		if (this.floatingTexts.size() == 0) {
			return;
		}
		final int top = 25;
		int age = Integer.parseInt(((String[]) this.floatingTexts.elementAt(0))[1]);
		for (int i = 0; i < this.floatingTexts.size(); ++i) {
			final String[] entry = (String[]) this.floatingTexts.elementAt(i);
			final int style = Integer.parseInt(entry[2]);
			if (entry[0].startsWith("-")) {
				++age;
				if (style == 0) {
					ParticleEffect.showNumber(0, -Integer.parseInt(entry[0]), x, y, 0, 0);
				} else {
					ParticleEffect.showNumber(0, -Integer.parseInt(entry[0]), x, y, 1, 0);
				}
				this.floatingTexts.removeElementAt(i--);
			} else {
				++age;
				if (age > 0) {
					if (x + (entry[0].length() * Layout.charWidth >> 1) >= 240) {
						x = 240 - (entry[0].length() * Layout.charWidth >> 1);
					} else if (x - (entry[0].length() * Layout.charWidth >> 1) <= 0) {
						x = entry[0].length() * Layout.charWidth >> 1;
					}
					Utils.drawOutlinedText(g, entry[0], x, y - top - age * 3 - i * Layout.lineHeight, 33, 16764672, 9262607);
				}
				if (age > 20) {
					this.floatingTexts.removeElementAt(i--);
				} else {
					entry[1] = String.valueOf(age);
				}
			}
		}
	}

	/**
	 * Keeps properties[2] in 0..properties[3] and properties[0] in 0..properties[1].
	 */
	public final void clampProps() {
		if (this.properties[2] < 0) {
			this.properties[2] = 0;
		} else if (this.properties[2] > this.properties[3]) {
			this.properties[2] = this.properties[3];
		}
		if (this.properties[0] < 0) {
			this.properties[0] = 0;
		} else if (this.properties[0] > this.properties[1]) {
			this.properties[0] = this.properties[1];
		}
		
	}
	
	/**
	 * Reloads only when the id changes, always with kind 0.
	 */
	public final void setSharedAnim(final int sharedAnimId) {
		if (this.sharedAnimId != sharedAnimId) {
			this.sharedAnimId = sharedAnimId;
			this.loadSharedAnim(0);
		}
	}

	/**
	 * Kinds 0–3 pick the public animation ids from Resources, and every other kind leaves -1; an
	 * out-of-range id is logged. A sprite is created only when none exists, centred on the body's
	 * width and 20 px above its top.
	 */
	public final void loadSharedAnim(final int kind) {
        if (this.sharedAnimId == -1) {
            return;
        }
        int animId = -1;
        switch (kind) {
            case 0: {
                animId = Resources.publicAnimPrimary;
                break;
            }
            case 1: {
                animId = Resources.publicAnimSecondary;
                break;
            }
            case 2: {
                animId = Resources.publicAnimTertiary;
                break;
            }
            case 3: {
                animId = Resources.publicAnimQuaternary;
                break;
            }
            case 4: {
            	animId = -1;
                break;
            }
            case 5: {
            	animId = -1; 
                break;
            }
            default:
                break;
        }
        if (animId < 0 || animId > Resources.animations.length) {
            System.out.println(">>公共动画绘制(): Public AnimationID=" + animId + ", 请检测公共动画的设置是否正确！！！！！");
        }

        if (this.sharedAnimation == null) {
            final int x = (this.posX >> 8) + (this.animation.points[0] + this.animation.points[2]) / 2;
            final int y = (this.posY >> 8) + this.animation.points[1] - 20;
            this.sharedAnimation = new MapSprite(Resources.animations[animId], x, y, this.sharedAnimId);
        }
    }

    /**
     * When drawOneShot reports the sprite finished, it is dropped and the id reset, so the same id
     * can be set again.
     */
    public final void drawSharedAnim(final Graphics g) {
        if (this.sharedAnimation == null) {
            return;
        }
        if (GameCore.drawOneShot(g, this.sharedAnimation)) {
            this.sharedAnimation = null;
            this.sharedAnimId = -1;
        }
    }
    
    /**
     * Each auto-move distance budget shrinks by the absolute speed on its axis, stops at 0, and
     * drops to 0 when that axis has no speed: 2560 at velX 512 lasts 5 ticks. When both reach 0,
     * autoMoving ends and GameData.autoMoveActorCounter is decremented; otherwise the camera
     * follows and moveStep runs.
     */
    public void updateCounters() {
        if (this.velX == 0) {
            this.autoMoveXCounter = 0;
        } else {
            this.autoMoveXCounter -= Math.abs(this.velX);
        }
        if (this.autoMoveXCounter <= 0) {
            this.autoMoveXCounter = 0;
        }
        if (this.velY == 0) {
            this.autoMoveYCounter = 0;
        } else {
            this.autoMoveYCounter -= Math.abs(this.velY);
        }
        if (this.autoMoveYCounter <= 0) {
            this.autoMoveYCounter = 0;
        }
        System.out.println("Script.autoMoveActorCounter -----" + GameData.autoMoveActorCounter);
        if (this.autoMoveXCounter <= 0 && this.autoMoveYCounter <= 0) {
            this.autoMoving = false;
            --GameData.autoMoveActorCounter;
        }
        if (!this.autoMoving) {
            return;
        }
        if (Camera.target != null) {
            Camera.target.applyCamera();
        }
        this.moveStep();
    }
    
    /**
     * Counts delayTimer down, then plays idleAnim once; delayTimer -1 prevents a replay. Each
     * animation flag 4 uses up one repeat, and the flag is cleared to continue unless it was the
     * last. At zero, animating ends, GameData.animActorCounter is decremented, and restAnim plays
     * when loopAnim is set, otherwise the last frame of the current sequence is held.
     */
    public void updateAnimState() {
        if (!this.animating) {
            return;
        }
        if (this.delayTimer > 0) {
            --this.delayTimer;
            return;
        }
        if (this.idleAnim > 0 && this.delayTimer == 0) {
            this.delayTimer = -1;
            this.animation.clearFlag(15);
            this.setAction(this.idleAnim);
        }
        this.updateAnim();
        if (this.repeatCount > 0 && this.animation.hasFlag(4)) {
            --this.repeatCount;
            if (this.repeatCount > 0) {
                this.animation.clearFlag(4);
            }
        }
        if (this.repeatCount == 0) {
            this.animating = false;
            --GameData.animActorCounter;
            if (this.loopAnim) {
                this.setAction(this.restAnim);
            } else {
                final int lastFrame = this.animation.getSequenceLength(this.actionId) - 1;
                this.animation.start(this.actionId, lastFrame, 1);
            }
        }
        if (Camera.target != null) {
            Camera.target.applyCamera();
        }
    }
    
    /**
     * Returns 1 or 3. Mode 1 accepts any class, mode 2 non-zero classes and mode 0 class 0;
     * targetAll accepts everything.
     */
    public int getTargetMode() {
        if (ScreenEffects.targetMode == 1) {
            return 1;
        }
        if (ScreenEffects.targetMode == 2) {
            if (this.classId != 0) {
                return 1;
            }
        } else if (ScreenEffects.targetMode == 0 && this.classId == 0) {
            return 1;
        }
        if (ScreenEffects.targetAll) {
            return 1;
        }
        return 3;
    }
    
    /**
     * Clones the object bound at linkSlots[actorId] into a slot allocated with id -1. x and y are
     * stored as given, so callers pass 8.8 values. linkIndex is set after reset because reset
     * clears it; getProperty then reads the template's record. priority -1 keeps tryPickup from
     * running on the clone. Without a template the new slot is despawned and null returned.
     */
    public static Actor spawnActor(final int actorId, final int x, final int y, final boolean faceLeft) {
        GameCore.prepareLink(actorId);
        Actor actor = GameCore.allocActor(-1, true);
        if (actor == null) {
            System.out.println("****创建对象为null******");
            return null;
        }
        Actor source = null;
        if (GameCore.linkSlots[actorId] != -1) {
            source = GameCore.actors[GameCore.linkSlots[actorId]];
            actor.posX = x;
            actor.posY = y;
            actor.classId = source.classId;
            actor.actionId = source.actionId;
            actor.priority = -1;
            short animIndex;
            if (actor.classId < 0) {
                animIndex = -1;
            }
            else {
                animIndex = Resources.classAnim[actor.classId];
            }
            actor.animIndex = animIndex;
            actor.setFacing(faceLeft ? -1 : 1);
            actor.reset();
            actor.linkIndex = actorId;
            if (actor.actionId != -1) {
                actor.setAction(actor.actionId);
            }
            actor.setFlags(-2147483640);
            actor.setFlags(-2147483644);
        }
        else {
            System.out.println("******关联对象的LinkID为null 或者 未被激活*******");
            actor.despawn(false);
            actor = null;
        }
        return actor;
    }
    
    /**
     * Rejects the hit while stunned, when properties[0] is negative, or for a Hero while
     * PayGame.bonusAmount is positive. Otherwise it calls takeDamage(-damage) and sets flag
     * 0x100000 whether or not damage landed.
     */
    public boolean tryHit(final int damage) {
        if (this.stunTimer > 0) {
            return false;
        }
        if (this.properties[0] < 0) {
            return false;
        }
        if (this instanceof Hero && PayGame.bonusAmount > 0) {
            return false;
        }
        this.takeDamage(-damage);
        this.setFlags(1074790400);
        return true;
    }
    
    /**
     * A negative amount is damage, a positive one healing, and 0 does nothing. Damage is skipped
     * at properties[0] of 0 or less or while stunned, and a dodge sets dodged without change. With
     * properties[5] above 0, the loss is 10% plus the part of 90% above properties[5]: -50 against
     * 20 gives -5-25 = -30, against 60 gives -5, and a result of 0 becomes -1. Reaching 0 clears
     * effects and sets 0x100000.
     */
    public boolean takeDamage(final int amount) {
        if (amount < 0) {
            if (this.properties[0] <= 0) {
                return false;
            }
            if (this.stunTimer > 0) {
                return false;
            }
            if (Utils.randomRange(0, 100) <= this.dodgeRate) {
                this.dodged = true;
                return true;
            }
            int change;
            if (this.properties[5] > 0) {
                final int excess = Math.abs(amount) * 90 / 100 - this.properties[5];
                int penetration;
                if (excess < 0) {
                    penetration = 0;
                }
                else {
                    penetration = excess;
                }
                change = amount * 10 / 100 - penetration;
                if (change == 0) {
                	change = -1;
                }
            }
            else {
                change = amount;
            }
            if (this.critical) {
                this.addFloatText(change, null, (byte)1);
            }
            else if (change != 0) {
                this.addFloatText(change, null, (byte)0);
            }
            this.properties[0] += change;
            if (this.properties[0] <= 0) {
                this.clearAllEffects();
                this.setFlags(1074790400);
            }
            this.clampHp();
        }
        else if (amount > 0) {
            this.addFloatText(amount, "生命+" + amount, (byte)1);
            this.properties[0] += amount;
            this.clampHp();
        }
        return true;
    }
    
    /**
     * Keeps properties[0] in 0..properties[1].
     */
    public final void clampHp() {
        if (this.properties[0] < 0) {
            this.properties[0] = 0;
        }
        else if (this.properties[0] > this.properties[1]) {
            this.properties[0] = this.properties[1];
        }
    }
    
    /**
     * Stops at level 999 and multiplies by expMultiplier only when it is above 1. The gain goes
     * into this actor's properties[35], but the text always floats over GameCore.player.
     */
    public void gainExp(final int amount) {
        if (this.properties[19] >= 999) {
            return;
        }
        final int gained = amount * ((Actor.expMultiplier > 1) ? Actor.expMultiplier : 1);
        this.properties[35] += gained;
        GameCore.player.addFloatText(0, "经验 + " + gained, (byte)1);
    }
    
    /**
     * Runs only for classes with class flag 128, and once per reset through inited. Property 21 is
     * added to the player's properties[36]. Unless classAi is 30, experience comes from row 11 of
     * growth type property 27 at level property 26, with each coefficient divided by 100 first:
     * 100, 0, 200, 500 at level 3 give 27+0+6+5 = 38. It is granted only when property 20 is
     * non-zero.
     */
    public void dropRewards() {
        if (!this.hasClassFlag(128) || this.inited) {
            return;
        }
        this.inited = true;
        final short reward = this.getProperty(16405);
        if (reward > 0) {
            GameCore.player.properties[36] += reward;
        }
        if (Resources.classAi[this.classId] != 30) {
            final short growthType = this.getProperty(16411);
            final int coefA = GameData.growthTable[growthType][11][0] / 100;
            final int coefB = GameData.growthTable[growthType][11][1] / 100;
            final int coefC = GameData.growthTable[growthType][11][2] / 100;
            final int coefD = GameData.growthTable[growthType][11][3] / 100;
            final short level = this.getProperty(16410);
            final int exp = coefA * level * level * level + coefB * level * level + coefC * level + coefD;
            if (exp > 0 && this.getProperty(16404) != 0) {
                GameCore.player.gainExp(exp);
            }
        }
        // One roll serves both drops. Below property 15, property 16 copies of actor property 22
        // are thrown with random speed and gravity 512 (2 px per tick squared). Below property 17,
        // one actor from property 23 carries item type property 18 and id property 19 in counters
        // and shows the item's icon action.
        final int roll = Utils.randomRange(0, 100);
        if (roll < this.getProperty(16399)) {
            final short dropActorId = this.getProperty(16406);
            final short dropCount = this.getProperty(16400);
            if (dropActorId >= 0 && dropCount > 0) {
                final Actor template = this.getOrLoadActor(dropActorId, true);
                if (template == null) {
                    return;
                }
                template.counters[0] = template.getProperty(16399);
                for (int i = 0; i < dropCount; ++i) {
                	final Actor spawned = spawnActor(dropActorId, this.posX, this.posY, this.getFacing() == -1);
                	if (spawned != null) {
                        spawned.counters[0] = template.counters[0];
                        spawned.velX = Utils.randomRange(-5, 5) << 8;
                        spawned.velY = Utils.randomRange(-16, -9) << 8;
                        spawned.accelY = 512;
                    }
                }
            }
        }
        if (roll < this.getProperty(16401)) {
            final short itemActorId = this.getProperty(16407);
            final short itemId = this.getProperty(16403);
            final short itemType = this.getProperty(16402);
            Actor dropped = null;
            if (itemActorId >= 0) {
                dropped = spawnActor(itemActorId, this.posX, this.posY, this.getFacing() == -1);
            }
            if (dropped != null) {
                dropped.counters[0] = itemType;
                dropped.counters[1] = itemId;
                final Item item = Item.create(itemType, itemId);
                if (item != null) {
                    dropped.setAction(item.getIconId());
                }
            }
        }
    }
    
    /**
     * True below level 999 when properties[35] is positive and has reached properties[11].
     */
    public boolean canLevelUp() {
        return this.properties[19] < 999 && this.properties[35] >= this.properties[11] && this.properties[35] > 0;
    }
    
    /**
     * Applies the difference between computeStats(level) and computeStats(current level). Maxima 1
     * and 3 grow and refill 0 and 2, properties[11] is replaced, experience in 35 resets, and only
     * the player gets a level message. updatePending and levelText publish the change.
     */
    public void levelUp(final int level) {
        final short[] newStats = this.computeStats(level);
        final short[] oldStats = this.computeStats(this.properties[19]);
        this.properties[0] = (this.properties[1] += newStats[0] - oldStats[0]);
        this.properties[2] = (this.properties[3] += newStats[2] - oldStats[2]);
        this.properties[4] += newStats[4] - oldStats[4];
        this.properties[5] += newStats[5] - oldStats[5];
        this.properties[11] = newStats[11];
        this.properties[6] += newStats[6] - oldStats[6];
        this.properties[35] = 0;
        this.properties[19] = (short)level;
        if (this == GameCore.player) {
            if (this.properties[19] >= 999) {
                this.properties[19] = 999;
                this.addFloatText(0, "已升至最高等级", (byte)0);
            }
            else {
                this.addFloatText(0, "升级", (byte)0);
            }
        }
        this.updatePending = true;
        this.levelText = this.properties[19] + "";
    }
    
    /**
     * Twelve values from the growth row of properties[37], with type 11 read as 0, evaluated at
     * level-1, each term divided by 100 separately. C 500 and D 1000 at level 3 give 500*2/100 +
     * 1000/100 = 20. Level below 1 or a negative type gives zeros, and values above 32767 are
     * logged and truncated by the cast.
     */
    public short[] computeStats(int level) {
        --level;
        final short[] stats = new short[12];
        if (level < 0) {
            return stats;
        }
        if (this.properties[37] < 0) {
            return stats;
        }
        for (int j = 0; j < stats.length; ++j) {
            short growthType = this.properties[37];
            if (growthType == 11) {
                growthType = 0;
            }
            final short coefA = GameData.growthTable[growthType][j][0];
            final short coefB = GameData.growthTable[growthType][j][1];
            final short coefC = GameData.growthTable[growthType][j][2];
            final short coefD = GameData.growthTable[growthType][j][3];
            final int value = coefA * level * level * level / 100 + coefB * level * level / 100 + coefC * level / 100 + coefD / 100;
            if (value > 32767) {
                System.out.println("属性值大于short型范围，roleId = " + this.properties[37] + " ,propertyId = " + j + " , level = " + level);
            }
            stats[j] = (short)value;
        }
        return stats;
    }
    
    /**
     * Tests the pixel origin against Camera.viewRect widened by the given margins.
     */
    public boolean isOffscreen(final int marginX, final int marginY) {
        final int x = this.posX >> 8;
        final int y = this.posY >> 8;
        
        return x < Camera.viewRect[0] - marginX || x > Camera.viewRect[2] + marginX || y < Camera.viewRect[1] - marginY || y > Camera.viewRect[3] + marginY;
    }
    
    /**
     * Runs once per tick from canAct, and clears both slots at properties[0] of 0 or less. On
     * expiry, slot 0 ends at once. Slot 1 switches effectAnim from action 12 to 13 and ends when
     * the sprite's flag 4 is set, and while active it deals effectParams damage whenever its timer
     * is a multiple of 60. The return ends the whole tick when a slot has just switched off.
     */
    public final void updateEffects() {
        if (this.properties[0] <= 0) {
            this.clearAllEffects();
            return;
        }
        for (byte i = 0; i < this.effectOn.length; ++i) {
            if (this.effectOn[i]) {
                if (--this.effectTimers[i] <= 0) {
                    if (i == 1) {
                        if (this.effectAnim.actionId == 12) {
                            this.effectAnim.play(13);
                        }
                        else if (this.effectAnim.hasFlag(4)) {
                            this.clearEffect(i);
                        }
                    }
                    else {
                        this.clearEffect(i);
                    }
                }
                if (!this.effectOn[i]) {
                    return;
                }
                switch (i) {
                    case 1: {
                        if (this.effectTimers[i] % 60 == 0) {
                            this.takeDamage(-this.effectParams[i]);
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Draws only the highest active slot: slot 1 at the body's vertical middle minus 10, slot 0 10
     * px above the top.
     */
    public void drawEffects(final Graphics g) {
        if (this.effectAnim == null) {
            return;
        }
        for (byte i = 1; i >= 0; --i) {
            if (this.effectOn[i]) {
                if (this.effectAnim != null) {
                    this.effectAnim.setPosX(this.posX >> 8);
                    this.fillBox(1, Actor.scratchBoxA);
                    if (i == 1) {
                        this.effectAnim.setPosY((Actor.scratchBoxA[1] + Actor.scratchBoxA[3] >> 1) - 10);
                    }
                    else {
                        this.effectAnim.setPosY(Actor.scratchBoxA[1] - 10);
                    }
                    this.effectAnim.drawOffset(g, null);
                }
                return;
            }
        }
    }
    
    /**
     * Slot 0 also clears flag 0x2000000, which canAct treats as blocking, zeroes the pushed
     * offsets and returns the object to state 0.
     */
    public final void clearEffect(final int index) {
        if (!this.effectOn[index]) {
            return;
        }
        switch (index) {
            case 0: {
                this.clearFlags(1107296256);
                this.pendingOffY = 0;
                this.pendingOffX = 0;
                this.setState(0);
                break;
            }
            default:
                break;
        }
        this.effectOn[index] = false;
        this.effectTimers[index] = 0;
        this.effectParams[index] = 0;
    }
    
    public final void clearAllEffects() {
        for (int i = 0; i < 2; ++i) {
            if (this.effectOn[i]) {
                this.clearEffect(i);
            }
        }
    }
    
    /**
     * Kind 0 compares properties[0] with the static lowHpThreshold; every other kind is false.
     */
    public boolean isLowHp(final int kind) {
        switch (kind) {
            case 0: {
                if (this.properties[0] <= Actor.lowHpThreshold) {
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }
    
    /**
     * Spawns the linked actor once at (-1, -1) when low on properties[0], then forgets the entry.
     */
    public void releaseLinked(final int index) {
        if (this.linkedSlots[index] < 0) {
            return;
        }
        if (this.isLowHp(0)) {
            spawnActor(this.linkedSlots[index], -1, -1, false);
            this.linkedSlots[index] = -1;
        }
    }
    
    /**
     * facingOnly rejects a player behind this actor. The vertical gap from this body's top to the
     * player origin must be under 63 px, and a clear path to the player's y plus property 3, or
     * property 1, is required before the horizontal range check.
     */
    public boolean canReach(final int range, final boolean facingOnly) {
        final Actor player = GameCore.player;
        final int x = this.posX >> 8;
        final int y = this.posY >> 8;
        final int playerX = player.posX >> 8;
        final int playerY = player.posY >> 8;
        final int topY = y + this.animation.points[1];
        if (facingOnly && x > playerX != this.hasFlag(-2147483647)) {
            return false;
        }
        if (Math.abs(playerY - topY) >= 63) {
            return false;
        }
        if (!Utils.isPathClear(x, topY, playerX, playerY + player.getProperty(3)) && !Utils.isPathClear(x, topY, playerX, playerY + player.getProperty(1))) {
            return false;
        }
        return Math.abs(x - playerX) <= range;
    }
    
    public boolean canInteract(Actor other, int mode) {
        return false;
    }
    
    public boolean rollCritical() {
        // Compares a random value in 0..100 with properties[6].
        return Utils.randomRange(0, 100) <= this.properties[6];
    }
    
    /**
     * Offsets resolveAxis uses to snap a blocked edge: left and top edges go to the first pixel
     * after the blocking cell, (cell+1)*16, and right and bottom edges to the last pixel before
     * it, cell*16-1.
     */
    private static final short[] cornerOffsetA;
    private static final short[] cornerOffsetB;
    
    /**
     * Tile-type bit sets: bit n stands for the type n returned by TileMap.getTile.
     */
    public static int tileMaskSpecial;
    public static int tileMaskSide;
    public static int tileMaskSolid;

    public static final byte[] defaultFrameBytes;
    public static int hpPropertyId;
    public static int mpPropertyId;
    
    static {
        defaultFrameBytes = new byte[] { 2 };
        // Only the low byte of a property index is used, so 16399 and 16400 address slots 15 and
        // 16.
        Actor.hpPropertyId = 16399;
        Actor.mpPropertyId = 16400;
        // Bit 17 only; types 7, 10, 11, 15 and 16; types 10, 11, 15 and 16.
        Actor.tileMaskSpecial = 131072;
        Actor.tileMaskSide = 101504;
        Actor.tileMaskSolid = 101376;
        cornerOffsetA = new short[] { 1, 1, 0, 0 };
        cornerOffsetB = new short[] { 0, 0, -1, -1 };
    }
}
