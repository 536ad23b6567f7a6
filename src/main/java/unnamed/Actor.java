package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Actor {

	public MapSprite animation;
	public int slot;
	public int actorId;
	public int classId;
	public int priority;
	public int linkIndex = -1;
	public int spawnDelay;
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
	public static short[] scratchBoxA = new short[4];//碰撞框
	public static short[] scratchBoxB = new short[4];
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
	public short[] properties = new short[38]; // 角色属性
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
	public int moveFlags;
	public int pendingOffX;
	public int pendingOffY;
	public boolean isPlayerSide;
	public int moveResult;
	private int[] newPos = new int[4];
	private int[] oldPos = new int[4];
	private short[] tryBox = new short[4];
	public boolean hitCeiling;
	public boolean hitLeft;
	public boolean hitSlope;
	public boolean hitEdgeA;
	public boolean hitWall;
	public boolean hitSide;
	public boolean hitFloorSide;
	public boolean hitGround;
	public boolean hitSpecial;
	public boolean hitEdgeB;
	public boolean hitEdgeC;
	public boolean hitEdgeD;
	public boolean hitBottom;
	public boolean bounceLeft;
	public boolean bounceFlag;
	public boolean bounceFlag2;
	public boolean hitRightEdge;
	public boolean hitWallLeft;
	public boolean hitWallRight;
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
	public int[] statBuf = new int[5];
	public int pushDirection;
	public boolean busy;
	public byte bumpLeft;
	public byte bumpRight;
	public byte bumpTop;
	public byte bumpBottom;
	public int collideMask;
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
	public boolean[] effectOn = new boolean[2];
	public int[] effectTimers = new int[2];
	public int[] effectParams = new int[2];
	public short[][] effectFrames = new short[2][2];
	public MapSprite effectAnim;
	public static byte linkSlotCount = 2;
	public int[] linkedSlots = new int[Actor.linkSlotCount];
	public static short lowHpThreshold;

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
			this.flags = -2147483636;
		}
		this.slot = slot;
		return true;
	}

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
			this.setPropertyShort((short)2, (int)(this.flags & 0x300000FF));
		}
		int slot = this.slot;
		int next = GameCore.nextSlot[slot];
		if (GameCore.releaseSlot(this.slot) != null) {
			this.unlink();
			if (GameCore.iterSlot == slot) {
				GameCore.iterSlot = next;
			}
		}
		this.setPropertyShort((short)2, (int)(this.flags & 0x300000FF));
	}

	public void setPropertyShort(short index, int value) {
		if (this.actorId < 0) {
			return;
		}
		if (this.actorId >= 0) {
			final short[] h = Resources.props;
			h[(index & 0xFF) + Resources.propOffset[this.actorId]] = (short)value;
		}
	}

	public static void setPropertyShortAt(int slot, short index, int value) {
		if (slot < 0) {
			return;
		}

		final short[] h = Resources.props;
		h[(index & 0xFF) + Resources.propOffset[slot]] = (short)value;
	}

	public boolean hasFlag(final int n) { return (this.flags & (n & 0x3FFFFFFF)) == (n & 0x3FFFFFFF); }

	public void setFacing(int n) {
		if (n < 0) {
			setFlags(-2147483647);
			if (this.animation != null) {
				this.animation.setFacing(-1);
			}
		} else if (n > 0) {
			clearFlags(-2147483647);
			if (this.animation != null) {
				this.animation.setFacing(1);
			}
		}
	}

	public void faceTowards(Actor other) { 
		this.setFacing(other.posX - this.posX); 
	}
	
	public int getFacing() {
		return this.hasFlag(-2147483647) ? -1 : 1;
	}

	public int toDirection(final int n) {
		if (n == 1) {
			return 1;
		} else {
			return -1;
		}
	}

	public void setPosition(int x, int y) {
		this.posX = x << 8;
		this.posY = y << 8;
	}
	
	public boolean isLeftOf(Actor other) {
		return ((this.posX - other.posX) ^ this.getFacing()) < 0;
	}

	public void setFlags(final int n) { this.flags |= (n & 0x3FFFFFFF); }

	public void clearFlags(final int n) { this.flags &= ~(n & 0x3FFFFFFF); }

	public boolean hasClassFlag(final int n) {
		if ((Resources.classFlags[this.classId] & n) != 0x0) {
			return true;
		}
		return false;
	}

	public boolean collidesWith(Actor other) {
		this.fillBox(1, Actor.scratchBoxA);
		other.fillBox(1, Actor.scratchBoxB);
		return Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB);
	}

	public static short[] copyPropertyBox(final int n, final short[] array) {
		System.arraycopy(Resources.props, Resources.propOffset[n] + 10, array, 0, 4);
		return array;
	}

	public short getProperty(final int n) {
		// 判断是不是角色
		if (this.actorId < 0) {
			return this.getPropertyOf(n, this.linkIndex);
		}
		return Resources.props[(n & 255) + Resources.propOffset[this.actorId]];
	}

	public short getPropertyOf(int n, int n2) {
		if (n2 < 0) {
			return 0;
		}
		
		return Resources.props[(n & 255) + Resources.propOffset[n2]];
	}

	public void fillBox(final int n, final short[] array) {
		int n3;
		if (n == 1) {
			n3 = 0;
		} else {
			n3 = 4;
		}
		System.arraycopy(this.animation.points, n3, array, 0, 4);
		Utils.offsetRect(array, this.posX >> 8, this.posY >> 8);
	}

	public void fillBoxAlt(final int n, final short[] array) {
		int n3;
		if (n == 1) {
			n3 = 0;
		} else {
			n3 = 4;
		}
		System.arraycopy(this.animation.points, n3, array, 0, 4);
	} 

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
			this.useSkill();
		}
		return true;
	}
	
	public void onInit() {}
	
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
			this.setPropertyShort((short)2, (int)(this.flags & 0x300000FF));
		}
		GameCore.scriptGroup = GameCore.scriptGroupOf(this.actorId);
		GameCore.scriptActorId = this.actorId;
		GameCore.scriptActor = this;
		GameCore.scriptFrame = -1;
	}
	
	public void updateScript() {
		final byte[] array = Resources.scripts[GameCore.scriptGroup][this.scriptIndex];
		final int n = array.length / 9; //一套脚本的数量
		int i;
		while (true) {
			i = this.scriptStep * 9;
			final byte b = array[i + 8];
			if (GameCore.scriptFrame == Utils.toShort(array[i + 0], array[i + 0 + 1])) { //正好在这一步的帧数上
				if (GameCore.scriptTick % 3 == 0) {
					if ((b & 0x2) == 0x2) {
						this.clearFlags(-2147483640);
					} else {
						this.setFlags(-2147483640);
					}
					if ((b & 0x1) == 0x1) {
						this.setFlags(-2147483647);
					} else {
						this.clearFlags(-2147483647);
					}
					if ((b & 0x8) == 0x8) {
						this.scriptIndex = -1;
						return;
					}
					if ((b & 0x4) == 0x4 && this.actorId != GameCore.scriptActorId) {
						this.scriptIndex = -1;
						this.despawn(false);
						return;
					}
					final int n2 = array[i + 2] & 0xFF;
					this.posX = Utils.toShort(array[i + 4], array[i + 4 + 1]) << 8;
					this.posY = Utils.toShort(array[i + 6], array[i + 6 + 1]) << 8;
					final int facing = (array[i + 3] >= 0) ? 1 : 0;
					if (Resources.classAi[this.classId] == 1) {
						if (n2 == 1) {
							ScreenEffects.setPaused(true);
						} else if (n2 == 2) {
							ScreenEffects.setPaused(false);
						} else if (n2 != 3 && n2 != 6 && n2 != 7) {
							if (n2 == 12) {
								GameCore.controlEnabled = false;
							} else if (n2 == 13) {
								GameCore.controlEnabled = true;
							} else if (this.animIndex == 3) {
								GameCore.triggerScriptEvent();
							}
						}
					}
					this.setAction(n2);
				}
				break;
			}
			if (GameCore.scriptFrame > (Utils.toShort(array[array.length - 9 + 0], array[array.length - 9 + 0 + 1]) & 0xFFFF) || (GameCore.scriptFrame > Utils.toShort(array[i + 0], array[i + 0 + 1]) && GameCore.scriptFrame < Utils.toShort(array[i + 0 + 9], array[i + 0 + 1 + 9]))) { //超过这个人物最后脚本或正好在两个脚本中间
				break;
			}
			if (GameCore.scriptFrame < Utils.toShort(array[i + 0], array[i + 0 + 1])) { //小于这一步的帧数
				this.scriptStep--;
				if (this.scriptStep < 0) {
					this.clearFlags(-2147483640);
					this.scriptStep = 0;
					return;
				}
				continue;
			}
			if (GameCore.scriptFrame >= Utils.toShort(array[i + 0 + 9], array[i + 0 + 1 + 9])) { //不小于下一步的帧数
				this.scriptStep++;
			}
		}
		if (this.velX == 0 && this.velY == 0 && this.accelX == 0 && this.accelY == 0) { //不走路
			if (this.scriptStep < n - 1) {
				final short short1 = Utils.toShort(array[i + 4], array[i + 4 + 1]);
				final short short2 = Utils.toShort(array[i + 6], array[i + 6 + 1]);
				final short short3 = Utils.toShort(array[i + 4 + 9], array[i + 4 + 9 + 1]);
				final short short4 = Utils.toShort(array[i + 6 + 9], array[i + 6 + 9 + 1]);
				final int n3 = (Utils.toShort(array[i + 0 + 9], array[i + 0 + 1 + 9]) - Utils.toShort(array[i + 0], array[i + 0 + 1])) * 3;
				final int n4 = GameCore.scriptTick - Utils.toShort(array[i + 0], array[i + 0 + 1]) * 3;
				this.posX = short1 + (short3 - short1) * n4 / n3 << 8;
				this.posY = short2 + (short4 - short2) * n4 / n3 << 8;
			}
		} else {
			this.velX += this.scaleByMode(this.accelX);
			this.velY += this.scaleByMode(this.accelY);
			this.posX += this.scaleByMode(this.velX);
			this.posY += this.scaleByMode(this.velY);
		}
	}

	public int scaleByMode(final int n) {
		if (Animation.bQuickActionEnabled) {
			return n / 3;
		}
		return n;
	}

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

	public void setBoxBounds(final short n, final short n2) {
		this.properties[25] = n2;
		this.properties[26] = n;
	}

	public void resetBox() {
		this.properties[25] = -1;
		this.properties[26] = -1;
	}

	public void applyCamera() {
		final int inputBits = Actor.inputBits & ~0xFFFFFF | ((Actor.inputBits & 0xFF) != 0x0 ? Actor.inputBits : this.defaultCameraBits) & 0xFF | ((Actor.inputBits & 0xFF00) != 0x0 ? Actor.inputBits : this.defaultCameraBits) & 0xFF00;
		if ((inputBits & 0x10000000) == 0x0 && (inputBits & 0x40000000) == 0x0) {
			this.cameraTargetY = (this.posY >> 8) - ((inputBits & 0xFF) - 8) * 20;
		} else if ((inputBits & 0x20000000) != 0x0) {
			this.cameraTargetY = Camera.centerY;
		}
		int n = ((inputBits & 0xFF00) - 2048 >> 8) * 15;
		if (this.getFacing() == -1 && (Actor.inputBits & 0xFF00) == 0x0) {
			n = -n;
		}
		int n2 = (this.posX >> 8) - n;
		if ((inputBits & 0x2000000) != 0x0) {
			n2 = Actor.cameraX;
			this.clampToLeft();
		} else if ((inputBits & 0x4000000) != 0x0) {
			this.cameraTargetY = Actor.cameraY;
		} else if ((inputBits & 0x8000000) != 0x0) {
			n2 = Actor.cameraX;
			this.cameraTargetY = Actor.cameraY;
			this.clampToLeft();
		}
		if ((inputBits & 0x40000000) != 0x0) {
			n2 = Camera.centerX;
			this.cameraTargetY = Camera.centerY;
		}
		Camera.moveTo(n2, this.cameraTargetY);
		if ((inputBits & 0x2000000) == 0x0 && (inputBits & 0x4000000) == 0x0 && (inputBits & 0x8000000) == 0x0
				&& (inputBits & 0x10000000) == 0x0 && (inputBits & 0x40000000) == 0x0 && (inputBits & 0x20000000) == 0x0) {
			Actor.inputBits = 0;
		}
	}

	public void clampToLeft() {
		final short n = (this.getFacing() == 1) ? this.animation.points[0] : this.animation.points[2];
		if (this.posX <= Camera.centerX - 120 + Math.abs(n) << 8 && this.velX <= 0) {
			this.posX = Camera.centerX - 120 + Math.abs(n) << 8;
			this.accelX = 0;
			this.velX = 0;
		} else if (this.posX >= Camera.centerX + 120 - Math.abs(n) << 8 && this.velX >= 0) {
			this.posX = Camera.centerX + 120 - Math.abs(n) << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}

	public void clampToBox(final short[] array) {
		final short n = (this.getFacing() == 1) ? this.animation.points[0] : this.animation.points[2];
		if (this.posX <= array[0] + Math.abs(n) << 8 && this.velX <= 0) {
			this.posX = array[0] + Math.abs(n) << 8;
			this.accelX = 0;
			this.velX = 0;
		} else if (this.posX >= array[2] - Math.abs(n) << 8 && this.velX >= 0) {
			this.posX = array[2] - Math.abs(n) << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}

	public void decayCombo() {
		--this.stunTimer;
		if (this.stunTimer <= 0) {
			this.stunTimer = 0;
		}
	}

	public void resetPhysics() {
		this.moveFlags &= 0x1000001;
		this.pendingOffX = 0;
		this.pendingOffY = 0;
		this.moveResult = 0;
		this.setBounds(null);
	}

	public void setBounds(final short[] array) {
		if (array == null) {
			this.boundsBox[0] = -32767;
			this.boundsBox[1] = -32767;
			this.boundsBox[2] = 32767;
			this.boundsBox[3] = 32767;
			this.boundsSet = false;
		} else {
			System.arraycopy(array, 0, this.boundsBox, 0, 4);
			this.boundsSet = true;
		}
	}

	public void moveStep() {
		if ((this.moveFlags & 0x1000000) != 0x0) {
			tileMask();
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

	public void applyMovement() {
		if (this == GameCore.player && this.velY <= 0 && this.velY + this.scaleByMode(this.accelY) > 0) {
			GameCore.player.lastHitTime = this.posY;
		}
		final int posY = this.posY;
		if ((this.moveFlags & 0x20) == 0x0) {
			this.posX += this.scaleByMode(this.pendingX);
			this.posY += this.scaleByMode(this.pendingY);
			this.velX += this.scaleByMode(this.accelX);
			this.velY += this.scaleByMode(this.accelY);
		}
		this.pendingY = 0;
		this.pendingX = 0;
		if (this == GameCore.player && this.posY != posY) {
			GameCore.player.trailFrame = 5;
		}
	}

	public void fallStep() {
		if (GameCore.freezeFall) {
			return;
		}
		this.velY = 25600; //下坠的速度
		this.moveStep();
		this.velY = 0;
	}

	public void flipSprite() {
		final short n = this.animation.points[0];
		final short n2 = this.animation.points[2];
		this.posX += n + n2 << 8;
		this.animation.setPoint(0, -n2);
		this.animation.setPoint(2, -n);
		final short n3 = this.animation.points[8];
		final short n4 = this.animation.points[9];
		this.animation.setPoint(8, -n3);
		this.animation.setPoint(9, -n4);
		final short n5 = this.animation.points[4];
		final short n6 = this.animation.points[6];
		this.animation.setPoint(4, -n5);
		this.animation.setPoint(6, -n6);
		this.setFacing(-this.getFacing());
		this.animation.setFacing(this.getFacing());
		this.velX = -this.velX;
		this.accelX = -this.accelX;
	}

	public void clearHitFlags() {
		this.hitCeiling = false;
		this.hitLeft = false;
		this.hitWall = false;
		this.hitFloorSide = false;
		this.hitGround = false;
		this.hitEdgeB = false;
		this.hitEdgeC = false;
		this.hitEdgeD = false;
		this.hitRightEdge = false;
		this.hitRoof = false;
		this.hitWallLeft = false;
		this.hitWallRight = false;
		this.hitTileTall = false;
		this.onSlope = false;
		this.clearFloor = true;
		this.hitFloorNear = false;
		this.hitTopEdge = false;
		this.hitEdgeA = false;
		this.hitBottom = false;
		this.bounceLeft = false;
		this.bounceFlag = false;
		this.bounceFlag2 = false;
		this.hitSide = false;
		this.hitSlope = false;
	}

	public void checkTileCollision(final short[] array, final int n, final int n2) {
		this.clearHitFlags();
		if (array[3] >= MapView.owner.pixelHeight - 1 || array[3] < 1) {
			this.hitCeiling = true;
			return;
		}
		if (array[1] < 1) {
			array[1] = 1;
		}
		if (array[0] <= 1) {
			if (n > 0) {
				this.hitWall = true;
				this.hitSide = true;
			} else {
				this.hitLeft = true;
				this.hitSlope = true;
				this.hitEdgeA = true;
			}
		}
		if (array[2] >= MapView.owner.pixelWidth - 1) {
			if (n < 0) {
				this.hitWall = true;
				this.hitSide = true;
			} else {
				this.hitLeft = true;
				this.hitSlope = true;
				this.hitEdgeA = true;
			}
		}
		// 按16像素一格换算成瓦片坐标
		final int n4 = array[0] / 16;
		final int n5 = array[2] / 16;
		final int n6 = array[1] / 16;
		final int n7 = array[3] / 16;
		final int n8 = (array[0] + array[2]) / 32;
		final int n9 = (array[1] + array[3]) / 32;
		final int n10 = (array[0] - 1) / 16;
		final int n11 = (array[2] + 1) / 16;
		final int n12 = (array[1] - 1) / 16;
		final int n13 = (array[3] + 1) / 16;
		int n14;
		int n15;
		int n16;
		int n17;
		int n18;
		if (n > 0) {
			n14 = n5;
			n15 = n4;
			n16 = n11;
			n17 = n10;
			n18 = 16 - 1;
		} else {
			n14 = n4;
			n15 = n5;
			n16 = n10;
			n17 = n11;
			n18 = 0;
		}
		final int rowTop = n6 * MapView.owner.columns;
		final int rowBottom = n7 * MapView.owner.columns;
		byte center = 0;
		try {
			center = MapView.owner.layer2[rowBottom + n8];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if ((center & 0x3F) == 13) {
			this.hitCeiling = true;
		}
		final int front = rowBottom + n14;
		if ((MapView.owner.layer2[front] & 0x3F) == 3) {
			if ((MapView.owner.layer2[front + n] & 0x7F) >= 10) {
				this.hitTileTall = true;
				this.tileX = n14 * 16 + n18 << 8;
			}
		}
		int k = rowTop + n16;
		int sideRow = n6 - 1;
		while (sideRow != n7) {
			sideRow++;
			final byte tile = MapView.owner.layer2[k];
			if ((tile & 0x7F) >= 10) {
				this.hitLeft = true;
				if ((tile & 0x7F) == 10) {
					this.hitSlope = true;
				}
				if (sideRow == n6) {
					this.hitEdgeA = true;
				}
				if (sideRow == n7) {
					this.hitRightEdge = true;
				}
			}
			k += MapView.owner.columns;
		}
		int m = rowTop + n16;
		int wallRow = n6 - 1;
		while (wallRow != n9) {
			wallRow++;
			final byte tile = MapView.owner.layer2[m];
			if ((tile & 0x3F) == 11) {
				if ((MapView.owner.layer2[m - MapView.owner.columns] & 0x7F) < 10) {
					this.hitWallLeft = true;
					this.wallX = n14 * 16 + n18 << 8;
					this.wallY = wallRow * 16 - 1 << 8;
				}
			} else if ((tile & 0x3F) == 16) {
				if ((MapView.owner.layer2[m - MapView.owner.columns] & 0x7F) < 10) {
					this.hitWallRight = true;
					this.wallX = n14 * 16 + n18 << 8;
					this.wallY = wallRow * 16 - 1 << 8;
				}
			}
			m += MapView.owner.columns;
		}
		int index = rowBottom + n14;
		if (n13 > n7) {
			index += MapView.owner.columns;
		}
		int column = n14 + n;
		if ((MapView.owner.layer2[index] & 0x3F) == 11) {
			this.clearFloor = false;
		}
		while (column != n15) {
			column -= n;
			final byte tile = MapView.owner.layer2[index];
			if ((tile & 0x3F) == 11) {
				this.hitRoof = true;
				if ((MapView.owner.layer2[index + n] & 0x3F) < 10) {
					this.slopeSign = -n;
				} else {
					this.slopeSign = n;
				}
				this.groundY = n13 * 16 - 1 << 8;
				this.groundX = column * 16 + ((this.slopeSign > 0) ? -1 : 16) << 8;
			}
			if ((tile & 0x3F) == 2) {
				this.hitTopEdge = true;
				this.wallX = column * 16 + (16 >> 1) << 8;
				this.wallY = n7 * 16 + 16 - 1 << 8;
			}
			final int n23 = tile & 0x7F;
			if ((n23 >= 10 && n23 != 17) || isSolidTile(tile) || (this.narrowBox && n23 == 17)) {
				this.hitGround = true;
				if (n23 == 10) {
					this.hitSpecial = true;
				}
				if (column == n14) {
					this.hitEdgeC = true;
				}
				if (column == n15) {
					this.hitEdgeD = true;
				}
				if (column == n8) {
					this.hitEdgeB = true;
				}
				if ((tile & 0x3F) == 13) {
					this.hitCeiling = true;
				}
			}
			index -= n;
		}
		int l = rowTop + n17;
		int backRow = n6 - 1;
		while (backRow != n7) {
			backRow++;
			final int n25 = MapView.owner.layer2[l] & 0x7F;
			if (n25 >= 10) {
				this.hitWall = true;
			}
			if (n25 == 10) {
				this.hitSide = true;
			}
			l += MapView.owner.columns;
		}
		int n26 = rowTop + n14 + n;
		int frontRow = n6 - 1;
		while (frontRow != n7) {
			frontRow++;
			if ((MapView.owner.layer2[n26] & 0x7F) >= 10) {
				this.clearFloor = false;
			}
			n26 += MapView.owner.columns;
		}
		int upper = rowTop + n14;
		int same = rowTop + n14;
		if (n12 < n6) {
			upper -= MapView.owner.columns;
		}
		int col = n14 + n;
		while (col != n15) {
			col -= n;
			final byte upTile = MapView.owner.layer2[upper];
			final byte tile = MapView.owner.layer2[same];
			if ((upTile & 0x3F) == 11) {
				if ((MapView.owner.layer2[upper + n] & 0x3F) >= 10 && col != n15) {
					this.hitWallLeft = true;
					this.wallY = n12 * 16 - 1 << 8;
					this.wallX = col * 16 + ((n > 0) ? -1 : 16) << 8;
				}
			}
			if ((tile & 0x3F) == 2) {
				this.hitFloorNear = true;
				this.wallX = col * 16 + (16 >> 1) << 8;
				this.wallY = (frontRow + 1) * 16 - 1 << 8;
			}
			if ((upTile & 0x7F) >= 10 && (upTile & 0x7F) != 17) {
				this.hitFloorSide = true;
			}
			upper -= n;
			same -= n;
		}
		if (this.hitFloorSide && this.hitWallLeft) {
			if ((MapView.owner.layer2[upper + n] & 0x7F) >= 10) {
				this.hitWallLeft = false;
			}
		}
	}

	public static boolean isSolidTile(final int n) {
		return (n & 0x3F) >= 4 && (n & 0x3F) <= 9;
	}

	public void tileMask() {
		this.moveResult = 0;
		this.fillBox(1, this.sideBox);
		if (this.sideBox[0] == this.sideBox[2] || this.sideBox[1] == this.sideBox[3]) {
			return;
		}
		int velX = this.velX + this.pendingOffX;
		int velY = this.velY + this.pendingOffY;
		if (this.velY == 0 && (this.moveFlags & 0x1) != 0x0) {
			this.moveResult |= 0x1;
			if (this.isPlayerSide) {
				velY = -5120;
			} else {
				velY = 5120;
			}
		}
		final int n = (velX >= 0) ? 2 : 0;
		final int n2 = (velY >= 0) ? 3 : 1;
		System.arraycopy(this.sideBox, 0, this.tryBox, 0, 4);
		this.tryBox[n] += velX >> 8;
		this.tryBox[n2] += velY >> 8;
		final int resolveAxis = this.resolveAxis(this.sideBox, this.tryBox, n, n2);
		this.moveResult |= resolveAxis;
		this.newPos[0] = this.tryBox[0];
		this.newPos[1] = this.tryBox[1];
		this.newPos[2] = this.tryBox[2];
		this.newPos[3] = this.tryBox[3];
		if ((this.moveFlags & 0x4) != 0x0) {
			this.moveResult |= resolveAxis;
		}
		this.oldPos[0] = this.sideBox[0];
		this.oldPos[1] = this.sideBox[1];
		this.oldPos[2] = this.sideBox[2];
		this.oldPos[3] = this.sideBox[3];
		this.newPos[0] = this.tryBox[0];
		this.newPos[1] = this.tryBox[1];
		this.newPos[2] = this.tryBox[2];
		this.newPos[3] = this.tryBox[3];
		int n4 = this.newPos[n] - this.oldPos[n];
		int n5 = this.newPos[n2] - this.oldPos[n2];
		if (((this.moveFlags & 0x10) != 0) && ((this.moveResult & 0xc) != 0)) {
			if (n4 == 0) {
				n5 = 0;
			} else if (n5 == 0) {
				n4 = 0;
			} else {
				int remainX = velX / n4;
				int remainY = velY / n5;
				if (remainX > 256 && remainY > 256) {
					if (remainX < remainY) {
						n4 = velX / remainY;
					} else if (remainX > remainY) {
						n5 = velY / remainX;
					}
				} else {
					n4 = 0;
					n5 = 0;
				}
			}
		}
		if ((this.moveResult & 0x1) != 0x0) {
			if (n5 == velY >> 8) {
				if ((this.moveFlags & 0x8) != 0x0) {
					n4 = 0;
					n5 = 0;
					this.moveResult &= ~1;
					this.moveResult |= 0x2;
				}
			} else {
				this.moveResult &= ~1;
			}
		}
		if (this.velY >= 0) {
			final int n6 = (this.posX >> 8) + n4;
			final int n7 = (this.posY >> 8) + n5;
			final int findGroundY = this.findGroundY(n6, n7);
			if (findGroundY >= 0) {
				n5 += findGroundY - n7 - 1;
				this.moveResult |= 0x8;
			}
		}
		if (velX >> 8 == n4) {
			this.pendingX = velX;
		} else {
			this.pendingX = n4 << 8;
		}
		if (velY >> 8 == n5) {
			this.pendingY = velY;
		} else {
			this.pendingY = n5 << 8;
		}
	}

	public int resolveAxis(final short[] array, final short[] array2, final int n, final int n2) {
		int n3 = 0;
		if (array2[n] == array[n] && array2[n2] == array[n2]) {
			return n3;
		}
		if (this.boundsSet) {
			if (array2[n] < this.boundsBox[0] || array2[n] > this.boundsBox[2]) {
				array2[n] = this.boundsBox[n];
				n3 |= 0x4;
			}
			if (array2[n2] < this.boundsBox[1] || array2[n2] > this.boundsBox[3]) {
				array2[n2] = this.boundsBox[n2];
				n3 |= 0x8;
			}
			this.setBounds(null);
		}
		final int n4 = n >> 1;
		final int n5 = n2 >> 1;
		final short n6 = array[n];
		final int n7 = array[n2] + n5;
		final short n8 = array[2 - n];
		final short n9 = array[4 - n2];
		final short n10 = array2[n];
		final short n11 = array2[n2];
		final int n12 = n6 >> 4;
		final int n13 = n8 >> 4;
		final int n14 = n10 >> 4;
		final int n15 = n7 >> 4;
		final int n16 = n9 >> 4;
		final int n17 = n11 >> 4;
		final int n18 = n - 1;
		final int n19 = n2 - 2;
		int n23 = (n15 == n17) ? 1 : 0;
		int i = (n23 != 0) ? n12 : n13;
		final int n26 = n14 + n18;
		int n27 = n17 + n19;
		this.narrowBox = (n19 == 1);
		// 逐格扫描移动经过的瓦片
		for (; i != n26; i += n18) {
			if (n23 == 0) {
				n23 = (i == n12) ? 1 : 0;
			}
			int n28 = (n23 == 0) ? 1 : 0;
			for (int n29 = (n23 != 0) ? n16 : n15; n29 != n27; n29 += n19) {
				if (n28 == 0) {
					n28 = (n29 == n15) ? 1 : 0;
				}
				final int tileMaskOf = this.tileMaskOf(i, n29, this.moveFlags);
				if (n28 != 0 && ((tileMaskOf & 0x8) != 0x0 || ((tileMaskOf & 0x200) != 0x0 && n19 == 1))) {
					n3 |= 0x8;
					array2[n2] = (short)((n29 + Actor.cornerOffsetA[n2] << 4) + Actor.cornerOffsetB[n2]);
					n27 = n29 + n19;
					break;
				}
				if (n23 != 0 && (tileMaskOf & 0x4) != 0x0) {
					final int n31 = n3 | 0x4;
					array2[n] = (short)((i + Actor.cornerOffsetA[n] << 4) + Actor.cornerOffsetB[n]);
					return n31;
				}
			}
		}
		return n3;
	}

	public int tileMaskOf(final int n, final int n2, final int n3) {
		final int n5 = 1 << MapView.owner.getTile(n, n2);
		int n4 = 0;
		if ((n5 & Actor.tileMaskSolid) != 0x0) {
			n4 |= 0x4;
		}
		if ((n5 & Actor.tileMaskSide) != 0x0) {
			n4 |= 0x8;
		}
		if ((n5 & Actor.tileMaskSpecial) != 0x0) {
			n4 |= 0x200;
		}
		return n4;
	}

	public int findGroundY(final int n, final int n2) {
		final int n3 = n >> 4;
		int n4 = n2 >> 4;
		int tile = MapView.owner.getTile(n3, n4);
		int n5 = 1 << tile;
		if ((n5 & 0x13F0) == 0x0) {
			n4 = n2 + 1 >> 4;
			tile = MapView.owner.getTile(n3, n4);
			n5 = 1 << tile;
			if ((n5 & 0x13F0) == 0x0) {
				return -1;
			}
		} else if ((n5 & 0x80) != 0x0) {
			tile = MapView.owner.getTile(n3, --n4);
			n5 = 1 << tile;
			if ((n5 & 0x13F0) == 0x0) {
				n4++;
				tile = MapView.owner.getTile(n3, n4);
				n5 = 1 << tile;
			}
		}
		int n9;
		if ((n5 & 0x1370) != 0x0) {
			int n10 = n & 0xF;
			if ((TileMap.lastAttribute & 0x80) == 0x0) {
				n10 = 16 - n10;
				this.moveResult |= 0x40;
			} else {
				this.moveResult |= 0x80;
			}
			if ((n5 & 0x70) != 0x0) {
				n9 = (n4 + 1 << 4) - ((6 - tile << 4) + n10) / 3;
			} else if ((n5 & 0x300) != 0x0) {
				n9 = (n4 + 1 << 4) - ((9 - tile << 4) + n10) / 2;
				this.moveResult |= 0x100;
			} else {
				n9 = (n4 + 1 << 4) - n10;
			}
		} else {
			n9 = n4 << 4;
		}
		return n9;
	}

	public boolean overlapsOther(final Actor other) {
		if (other != null) {
			this.fillBox(2, Actor.scratchBoxA);
			other.fillBox(1, Actor.scratchBoxB);
			return Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB);
		}
		return false;
	}

	public boolean readTargetStats(final Actor other) {
		int frameCount = 0;
		boolean b = false;

		for (int i = 0; i < this.statBuf.length; ++i) {
			this.statBuf[i] = 255;
		}
		this.statBuf[0] = other.getFrameWidth();
		this.statBuf[1] = other.getFrameHeight();
		this.statBuf[2] = other.getFrameCount() * other.getFacing();
		if (other == GameCore.player) {
			if (other.stateId == 13) {
				final short[] array = (GameCore.player.actionId == TileGroups.tileGroups[12][0]) ? GameCore.player.skills[0].stats : GameCore.player.skills[1].stats;
				frameCount = array[4] + GameCore.player.properties[19] * 2;
			} else {
				this.critical = false;
				b = other.rollDodge();
				frameCount = other.getFrameDuration() + other.properties[4] * (b ? 2 : 1);
				if (b) {
					ScreenEffects.setShake(2, 100);
				}
				this.critical = b;
			}
		} else {
			frameCount = other.getFrameDuration() + other.properties[4];
		}
		this.statBuf[3] = frameCount;
		this.statBuf[4] = other.getFacing();
		return b;
	}
	
	public int getFrameWidth() {
		return this.animation.getPartBank(this.actionId, this.animation.sequenceIndex);
	}
	
	public int getFrameHeight() {
		return this.animation.getPartLayer(this.actionId, this.animation.sequenceIndex);
	}
	
	public int getFrameCount() {
		return this.animation.getPartSlot(this.actionId, this.animation.sequenceIndex);
	}

	public int getFrameDuration() {
		return this.animation.getPartFlags(this.actionId, this.animation.sequenceIndex);
	}
	
	public boolean hasFrames() {
		return this.getFrameCount() != 0;
	}
	
	public void resetFrameFlag() {
		this.animation.holdCounter = this.getFrameHeight();
	}

	public void pushMove() {
		if (this.getFrameDuration() == 11) {
			if (this.hasClassFlag(8)) {
				this.pendingOffX = (this.getFrameCount() << 8) * -this.getFacing();
			} else {
				this.posX += (this.getFrameCount() << 8) * -this.getFacing();
			}
		} else {
			int i = (this.pushDirection == 0) ? this.getFacing() : this.pushDirection;
			if (this.hasClassFlag(8)) {
				this.pendingOffX = (this.getFrameCount() << 8) * i;
			} else {
				this.posX += (this.getFrameCount() << 8) * i;
			}
		}
	}
	
	public void applyStatVelocity() {
		this.animation.holdCounter = this.statBuf[1];
	}

	public void applyStatPush() {
		if (this.hasClassFlag(8)) {
			this.pendingOffX = this.statBuf[2] << 8;
		} else {
			this.posX += this.statBuf[2] << 8;
		}
	}
	
	public void tryStartPending() {
		if (this.hasFlag(1082130432)) {
			this.clearFlags(1082130432);
			this.clearEffect(0);
			if (this.tryHit(this.statBuf[3]) && !this.hasFlag(1090519040)) {
				this.setAction(this.statBuf[0]);
				this.pushDirection = this.statBuf[4];
				this.applyStatVelocity();
				this.applyStatPush();
				this.busy = true;
			}
		}
	}

	public boolean isAnimationReady() {
		if (this.animation == null) {
			return false;
		}
		return this.animation.isPartVisible(this.actionId, this.animation.sequenceIndex) && this.animation.frameTimer == 0;
	}
	
	public void onFrameEnd() {}
	 
	public boolean isBlocked(final Actor other) {
		other.fillBox(1, Actor.scratchBoxA);
		Actor.copyPropertyBox(this.actorId, Actor.scratchBoxB);
		return Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB);
	}
	
	public int canReachBits(final Actor other, final int n) {
        int n2 = 0;
        if ((n & 0x7) == 0x0) {
            return 0;
        }
        other.fillBox(1, Actor.scratchBoxA);
        this.fillBox(1, Actor.scratchBoxB);
        final boolean b = (n & 0x10) != 0x0;
        if ((n & 0x4) == 0x4) {
            int n3;
            int n4;
            boolean b2;
            if (!this.hasFlag(-2147483647)) {
                n3 = 0;
                n4 = 2;
                b2 = (other.velX < 0 || this.velX > 0) && other.posX >= this.posX;
            } else {
                n3 = 2;
                n4 = 0;
                b2 = (other.velX > 0 || this.velX < 0) && other.posX <= this.posX;
            }
            if (b || b2) {
                if (b2) {
                    Actor.scratchBoxA[n3] += other.velX >> 8;
                    Actor.scratchBoxB[n4] += this.velX >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    n2 |= 0x4;
                }
                if (b2) {
                    Actor.scratchBoxA[n3] -= other.velX >> 8;
                    Actor.scratchBoxB[n4] -= this.velX >> 8;
                }
            }
        }
        if ((n & 0x8) == 0x8) {
            int n5;
            int n6;
            boolean b4;
            if (!this.hasFlag(-2147483647)) {
                n5 = 2;
                n6 = 0;
                b4 = (other.velX > 0 || this.velX < 0) && other.posX <= this.posX;
            } else {
                n5 = 0;
                n6 = 2;
                b4 = (other.velX < 0 || this.velX > 0) && other.posX >= this.posX;
            }
            if (b || b4) {
                if (b4) {
                    Actor.scratchBoxA[n5] += other.velX >> 8;
                    Actor.scratchBoxB[n6] += this.velX >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    n2 |= 0x8;
                }
                if (b4) {
                    Actor.scratchBoxA[n5] -= other.velX >> 8;
                    Actor.scratchBoxB[n6] -= this.velX >> 8;
                }
            }
        }
        if ((n & 0x1) == 0x1) {
            final boolean b5 = (other.velY > 0 || this.velY < 0) && (this.posY >> 8) + (this.animation.points[1] + this.animation.points[3]) / 2 >= (other.posY >> 8) + other.animation.points[3];
            final int n7 = 1;
            final int n8 = 3;
            if (b || b5) {
                if (b5) {
                    Actor.scratchBoxA[n8] += other.velY >> 8;
                    Actor.scratchBoxB[n7] += this.velY >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    n2 |= 0x1;
                }
                if (b5) {
                    Actor.scratchBoxA[n8] -= other.velY >> 8;
                    Actor.scratchBoxB[n7] -= this.velY >> 8;
                }
            }
        }
        if ((n & 0x2) == 0x2) {
            final boolean b6 = (other.velY < 0 || this.velY > 0) && (this.posY >> 8) + (this.animation.points[3] + this.animation.points[1]) / 2 <= (other.posY >> 8) + other.animation.points[1];
            final int n9 = 1;
            final int n10 = 3;
            if (b || b6) {
                if (b6) {
                    Actor.scratchBoxA[n9] += other.velY >> 8;
                    Actor.scratchBoxB[n10] += this.velY >> 8;
                }
                if (Utils.overlaps(Actor.scratchBoxA, Actor.scratchBoxB)) {
                    n2 |= 0x2;
                }
                if (b6) {
                    Actor.scratchBoxA[n9] -= other.velY >> 8;
                    Actor.scratchBoxB[n10] -= this.velY >> 8;
                }
            }
        }
        return n2;
    }

	public boolean handleBlock(final Actor other) { //处理角色碰撞情况
		if (other == null) {
			return false;
		}
		this.bumpLeft = -1;
		this.bumpTop = -1;
		this.bumpRight = -1;
		this.bumpBottom = -1;
		final int n2 = this.posX - other.posX >> 8;
		final int n3 = this.posY - other.posY >> 8;
		other.fillBoxAlt(1, Actor.scratchBoxA);
		final short[] scratchBoxA = Actor.scratchBoxA;
		if (this.velY > 0) {
			if ((this.collideMask & 2) != 0x0) {
				this.posY = other.posY + (scratchBoxA[1] << 8);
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
				this.posY = other.posY + (scratchBoxA[3] << 8);
				this.velY = this.pendingY = -this.velY;
				this.bumpRight = 10;
				return true;
			}
		} else {
			if (n3 + this.animation.points[3] == scratchBoxA[1]) {
				this.bumpBottom = 10;
				return true;
			}
			if (n3 + this.animation.points[1] == scratchBoxA[3]) {
				this.bumpRight = 10;
				return true;
			}
		}
		if ((this.collideMask & 0x4) != 0x0) {
			if (this.hasFlag(-2147483647)) {
				this.bumpLeft = 10;
			} else {
				this.bumpTop = 10;
			}
			if (this.bumpLeft == 10) {
				this.posX = other.posX + (other.animation.points[2] - this.animation.points[0] << 8);
				this.posX += 256;
			} else if (this.bumpTop == 10) {
				this.posX = other.posX + (other.animation.points[0] - this.animation.points[2] << 8);
				this.posX -= 256;
			}
		} else if ((this.collideMask & 0x8) != 0x0) {
			if (!this.hasFlag(-2147483647)) {
				this.bumpLeft = 10;
			} else {
				this.bumpTop = 10;
			}
			if (this.bumpLeft == 10) {
				this.posX = other.posX + (other.animation.points[2] - this.animation.points[0] << 8);
				this.posX += 256;
			} else if (this.bumpTop == 10) {
				this.posX = other.posX + (other.animation.points[0] - this.animation.points[2] << 8);
				this.posX -= 256;
			}
		}
		return true;
	}

	public void applyBlockEffects() {
		if (this.riding != null && this.handleBlock(this.riding)) {
			if (this.bumpRight == 10) {
				this.hitFloorSide = true;
				this.bounceFlag2 = true;
			}
			if (this.bumpBottom == 10) {
				this.hitGround = true;
				this.bounceFlag = true;
			}
			if ((this.bumpLeft == 10 && this.getFacing() == -1) || (this.bumpTop == 10 && this.getFacing() == 1)) 
				this.hitBottom = true;
			if ((this.bumpLeft == 10 && this.getFacing() == 1) || (this.bumpTop == 10 && this.getFacing() == -1)) 
				this.bounceLeft = true;
		}
	}
	
	public Actor getOrLoadActor(final int n, final boolean b) {
		if (GameCore.linkSlots[n] < 0) {
			final Actor a = GameCore.allocActor(n, b);
			if (a == null) {
				return null;
			}
			a.reset();
		}
		return GameCore.actors[GameCore.linkSlots[n]];
	}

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
		if (this.isBlocked2() && !this.ready) {
			return false;
		}
		if (this.hasFlag(1090519040) || this.hasFlag(1107296256)) {
			return false;
		}
		if (this.isAnimationReady() && this.hasFrames()) {
			this.pushMove();
		}
		return true;
	}
	
	public boolean isBlocked2() {
		return false;
	}
	
	public void tryPush() {
		this.fillBox(2, Actor.scratchBoxA);
		if (Actor.scratchBoxA[0] == Actor.scratchBoxA[2] || Actor.scratchBoxA[1] == Actor.scratchBoxA[3]) {
			return;
		}
		if (!this.isAnimationReady()) {
			return;
		}
		if (this.overlapsOther(GameCore.player)) {
			final Actor cu = GameCore.player;
			this.resetFrameFlag();
			cu.setFlags(1082130432);
			cu.readTargetStats(this);
			if (!cu.isLeftOf(this)) {
				cu.flipSprite();
			}
			cu.fillBox(1, Actor.scratchBoxA);
			Actor linked = null;
			if (this.getProperty(16400) >= 0) {
			}
			if (linked != null) {
				linked.moveSpeed = 100;
				linked.setAction(Utils.randomRange(0, 6));
			}
		}
	}
	
	public void render(final Graphics g) {
        final int n = this.posX >> 8;
        final int n2 = this.posY >> 8;
        if (this.animation == null) {
            this.lastAnimation = -1;
            return;
        }
        if (this.animIndex == 5 && GameCore.gameState != 4) {
            this.lastAnimation = -1;
            return;
        }
        this.animation.setPosition(n, n2);
        this.animation.drawOffset(g, null);
        this.drawFloatTexts(g, n - Camera.cameraX, n2 - Camera.cameraY - 48);
        this.drawSharedAnim(g);
        this.drawEffects(g);
    }
	
	public static byte[][] getEmptyFrames() {
		return new byte[][] { Actor.defaultFrameBytes, new byte[0] };
	}
	
	public final void addFloatText(final int n, final String str, final byte b) {
		String value = str;
		if (value == null) {
			value = String.valueOf(n);
		}
		this.floatingTexts.addElement(new String[] { value, String.valueOf(0), String.valueOf(b) });
	}
	
	public final void drawFloatTexts(final Graphics g, int x, final int y) {

		if (this.floatingTexts.size() == 0) {
			return;
		}
		final int top = 25;
		int parseInt = Integer.parseInt(((String[]) this.floatingTexts.elementAt(0))[1]);
		for (int i = 0; i < this.floatingTexts.size(); ++i) {
			final String[] array = (String[]) this.floatingTexts.elementAt(i);
			final int int1 = Integer.parseInt(array[2]);
			if (array[0].startsWith("-")) {
				++parseInt;
				if (int1 == 0) {
					ParticleEffect.showNumber(0, -Integer.parseInt(array[0]), x, y, 0, 0);
				} else {
					ParticleEffect.showNumber(0, -Integer.parseInt(array[0]), x, y, 1, 0);
				}
				this.floatingTexts.removeElementAt(i--);
			} else {
				++parseInt;
				if (parseInt > 0) {
					if (x + (array[0].length() * Layout.charWidth >> 1) >= 240) {
						x = 240 - (array[0].length() * Layout.charWidth >> 1);
					} else if (x - (array[0].length() * Layout.charWidth >> 1) <= 0) {
						x = array[0].length() * Layout.charWidth >> 1;
					}
					Utils.drawOutlinedText(g, array[0], x, y - top - parseInt * 3 - i * Layout.lineHeight, 33, 16764672, 9262607);
				}
				if (parseInt > 20) {
					this.floatingTexts.removeElementAt(i--);
				} else {
					array[1] = String.valueOf(parseInt);
				}
			}
		}
	}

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
	
	public final void setSharedAnim(final int sharedAnimId) {
		if (this.sharedAnimId != sharedAnimId) {
			this.sharedAnimId = sharedAnimId;
			this.loadSharedAnim(0);
		}
	}

	public final void loadSharedAnim(final int n) {
        if (this.sharedAnimId == -1) {
            return;
        }
        int a = -1;
        switch (n) {
            case 0: {
                a = Resources.publicAnimPrimary;
                break;
            }
            case 1: {
                a = Resources.publicAnimSecondary;
                break;
            }
            case 2: {
                a = Resources.publicAnimTertiary;
                break;
            }
            case 3: {
                a = Resources.publicAnimQuaternary;
                break;
            }
            case 4: {
            	a = -1;
                break;
            }
            case 5: {
            	a = -1; 
                break;
            }
            default:
                break;
        }
        if (a < 0 || a > Resources.animations.length) {
            System.out.println(">>公共动画绘制(): Public AnimationID=" + a + ", 请检测公共动画的设置是否正确！！！！！");
        }

        if (this.sharedAnimation == null) {
            final int n2 = (this.posX >> 8) + (this.animation.points[0] + this.animation.points[2]) / 2;
            final int n3 = (this.posY >> 8) + this.animation.points[1] - 20;
            this.sharedAnimation = new MapSprite(Resources.animations[a], n2, n3, this.sharedAnimId);
        }
    }

    public final void drawSharedAnim(final Graphics g) {
        if (this.sharedAnimation == null) {
            return;
        }
        if (GameCore.drawOneShot(g, this.sharedAnimation)) {
            this.sharedAnimation = null;
            this.sharedAnimId = -1;
        }
    }
    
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
                final int n = this.animation.getSequenceLength(this.actionId) - 1;
                this.animation.start(this.actionId, n, 1);
            }
        }
        if (Camera.target != null) {
            Camera.target.applyCamera();
        }
    }
    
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
    
    public static Actor spawnActor(final int n, final int x, final int y, final boolean b) {
        GameCore.prepareLink(n);
        Actor g = GameCore.allocActor(-1, true);
        if (g == null) {
            System.out.println("****创建对象为null******");
            return null;
        }
        Actor source = null;
        if (GameCore.linkSlots[n] != -1) {
            source = GameCore.actors[GameCore.linkSlots[n]];
            g.posX = x;
            g.posY = y;
            g.classId = source.classId;
            g.actionId = source.actionId;
            g.priority = -1;
            short animIndex;
            if (g.classId < 0) {
                animIndex = -1;
            }
            else {
                animIndex = Resources.classAnim[g.classId];
            }
            g.animIndex = animIndex;
            g.setFacing(b ? -1 : 1);
            g.reset();
            g.linkIndex = n;
            if (g.actionId != -1) {
                g.setAction(g.actionId);
            }
            g.setFlags(-2147483640);
            g.setFlags(-2147483644);
        }
        else {
            System.out.println("******关联对象的LinkID为null 或者 未被激活*******");
            g.despawn(false);
            g = null;
        }
        return g;
    }
    
    public boolean tryHit(final int n) {
        if (this.stunTimer > 0) {
            return false;
        }
        if (this.properties[0] < 0) {
            return false;
        }
        if (this instanceof Hero && PayGame.bonusAmount > 0) {
            return false;
        }
        this.takeDamage(-n);
        this.setFlags(1074790400);
        return true;
    }
    
    public boolean takeDamage(final int n) {
        if (n < 0) {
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
            int n2;
            if (this.properties[5] > 0) {
                final int n3 = Math.abs(n) * 90 / 100 - this.properties[5];
                int n4;
                if (n3 < 0) {
                    n4 = 0;
                }
                else {
                    n4 = n3;
                }
                n2 = n * 10 / 100 - n4;
                if (n2 == 0) {
                	n2 = -1;
                }
            }
            else {
                n2 = n;
            }
            if (this.critical) {
                this.addFloatText(n2, null, (byte)1);
            }
            else if (n2 != 0) {
                this.addFloatText(n2, null, (byte)0);
            }
            this.properties[0] += n2;
            if (this.properties[0] <= 0) {
                this.clearAllEffects();
                this.setFlags(1074790400);
            }
            this.clampHp();
        }
        else if (n > 0) {
            this.addFloatText(n, "生命+" + n, (byte)1);
            this.properties[0] += n;
            this.clampHp();
        }
        return true;
    }
    
    public final void clampHp() {
        if (this.properties[0] < 0) {
            this.properties[0] = 0;
        }
        else if (this.properties[0] > this.properties[1]) {
            this.properties[0] = this.properties[1];
        }
    }
    
    public void gainExp(final int n) {
        if (this.properties[19] >= 999) {
            return;
        }
        final int n2 = n * ((Actor.expMultiplier > 1) ? Actor.expMultiplier : 1);
        this.properties[35] += n2;
        GameCore.player.addFloatText(0, "经验 + " + n2, (byte)1);
    }
    
    public void useSkill() {
        if (!this.hasClassFlag(128) || this.inited) {
            return;
        }
        this.inited = true;
        final short property = this.getProperty(16405);
        if (property > 0) {
            GameCore.player.properties[36] += property;
        }
        if (Resources.classAi[this.classId] != 30) {
            final short property2 = this.getProperty(16411);
            final int n2 = GameData.growthTable[property2][11][0] / 100;
            final int n3 = GameData.growthTable[property2][11][1] / 100;
            final int n4 = GameData.growthTable[property2][11][2] / 100;
            final int n5_ = GameData.growthTable[property2][11][3] / 100;
            final short property3 = this.getProperty(16410);
            final int n5 = n2 * property3 * property3 * property3 + n3 * property3 * property3 + n4 * property3 + n5_;
            if (n5 > 0 && this.getProperty(16404) != 0) {
                GameCore.player.gainExp(n5);
            }
        }
        final int n6 = Utils.randomRange(0, 100);
        if (n6 < this.getProperty(16399)) {
            final short property4 = this.getProperty(16406);
            final short property5 = this.getProperty(16400);
            if (property4 >= 0 && property5 > 0) {
                final Actor actor = this.getOrLoadActor(property4, true);
                if (actor == null) {
                    return;
                }
                actor.counters[0] = actor.getProperty(16399);
                for (int i = 0; i < property5; ++i) {
                	final Actor spawned = spawnActor(property4, this.posX, this.posY, this.getFacing() == -1);
                	if (spawned != null) {
                        spawned.counters[0] = actor.counters[0];
                        spawned.velX = Utils.randomRange(-5, 5) << 8;
                        spawned.velY = Utils.randomRange(-16, -9) << 8;
                        spawned.accelY = 512;
                    }
                }
            }
        }
        if (n6 < this.getProperty(16401)) {
            final short property6 = this.getProperty(16407);
            final short property7 = this.getProperty(16403);
            final short property8 = this.getProperty(16402);
            Actor dropped = null;
            if (property6 >= 0) {
                dropped = spawnActor(property6, this.posX, this.posY, this.getFacing() == -1);
            }
            if (dropped != null) {
                dropped.counters[0] = property8;
                dropped.counters[1] = property7;
                final Item create = Item.create(property8, property7);
                if (create != null) {
                    dropped.setAction(create.getIconId());
                }
            }
        }
    }
    
    public boolean canLevelUp() {
        return this.properties[19] < 999 && this.properties[35] >= this.properties[11] && this.properties[35] > 0;
    }
    
    public void levelUp(final int n) {
        final short[] computeStats = this.computeStats(n);
        final short[] computeStats2 = this.computeStats(this.properties[19]);
        this.properties[0] = (this.properties[1] += computeStats[0] - computeStats2[0]);
        this.properties[2] = (this.properties[3] += computeStats[2] - computeStats2[2]);
        this.properties[4] += computeStats[4] - computeStats2[4];
        this.properties[5] += computeStats[5] - computeStats2[5];
        this.properties[11] = computeStats[11];
        this.properties[6] += computeStats[6] - computeStats2[6];
        this.properties[35] = 0;
        this.properties[19] = (short)n;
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
    
    public short[] computeStats(int i) {
        --i;
        final short[] array = new short[12];
        if (i < 0) {
            return array;
        }
        if (this.properties[37] < 0) {
            return array;
        }
        for (int j = 0; j < array.length; ++j) {
            short n = this.properties[37];
            if (n == 11) {
                n = 0;
            }
            final short n2 = GameData.growthTable[n][j][0];
            final short n3 = GameData.growthTable[n][j][1];
            final short n4 = GameData.growthTable[n][j][2];
            final short n5 = GameData.growthTable[n][j][3];
            final int n6 = n2 * i * i * i / 100 + n3 * i * i / 100 + n4 * i / 100 + n5 / 100;
            if (n6 > 32767) {
                System.out.println("属性值大于short型范围，roleId = " + this.properties[37] + " ,propertyId = " + j + " , level = " + i);
            }
            array[j] = (short)n6;
        }
        return array;
    }
    
    public boolean isOffscreen(final int n, final int n2) {
        final int n3 = this.posX >> 8;
        final int n4 = this.posY >> 8;
        
        return n3 < Camera.viewRect[0] - n || n3 > Camera.viewRect[2] + n || n4 < Camera.viewRect[1] - n2 || n4 > Camera.viewRect[3] + n2;
    }
    
    public final void updateEffects() {
        if (this.properties[0] <= 0) {
            this.clearAllEffects();
            return;
        }
        for (byte b = 0; b < this.effectOn.length; ++b) {
            if (this.effectOn[b]) {
                if (--this.effectTimers[b] <= 0) {
                    if (b == 1) {
                        if (this.effectAnim.actionId == 12) {
                            this.effectAnim.play(13);
                        }
                        else if (this.effectAnim.hasFlag(4)) {
                            this.clearEffect(b);
                        }
                    }
                    else {
                        this.clearEffect(b);
                    }
                }
                if (!this.effectOn[b]) {
                    return;
                }
                switch (b) {
                    case 1: {
                        if (this.effectTimers[b] % 60 == 0) {
                            this.takeDamage(-this.effectParams[b]);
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
    
    public void drawEffects(final Graphics g) {
        if (this.effectAnim == null) {
            return;
        }
        for (byte b = 1; b >= 0; --b) {
            if (this.effectOn[b]) {
                if (this.effectAnim != null) {
                    this.effectAnim.setPosX(this.posX >> 8);
                    this.fillBox(1, Actor.scratchBoxA);
                    if (b == 1) {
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
    
    public final void clearEffect(final int n) {
        if (!this.effectOn[n]) {
            return;
        }
        switch (n) {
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
        this.effectOn[n] = false;
        this.effectTimers[n] = 0;
        this.effectParams[n] = 0;
    }
    
    public final void clearAllEffects() {
        for (int i = 0; i < 2; ++i) {
            if (this.effectOn[i]) {
                this.clearEffect(i);
            }
        }
    }
    
    public boolean isLowHp(final int n) {
        switch (n) {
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
    
    public void releaseLinked(final int n) {
        if (this.linkedSlots[n] < 0) {
            return;
        }
        if (this.isLowHp(0)) {
            spawnActor(this.linkedSlots[n], -1, -1, false);
            this.linkedSlots[n] = -1;
        }
    }
    
    public boolean canReach(final int n, final boolean b) {
        final Actor cu = GameCore.player;
        final int n2 = this.posX >> 8;
        final int n3 = this.posY >> 8;
        final int n4 = cu.posX >> 8;
        final int n5 = cu.posY >> 8;
        final int n6 = n3 + this.animation.points[1];
        if (b && n2 > n4 != this.hasFlag(-2147483647)) {
            return false;
        }
        if (Math.abs(n5 - n6) >= 63) {
            return false;
        }
        if (!Utils.isPathClear(n2, n6, n4, n5 + cu.getProperty(3)) && !Utils.isPathClear(n2, n6, n4, n5 + cu.getProperty(1))) {
            return false;
        }
        return Math.abs(n2 - n4) <= n;
    }
    
    public boolean canInteract(Actor other, int n) {
        return false;
    }
    
    public boolean rollDodge() {
        return Utils.randomRange(0, 100) <= this.properties[6];
    }
    
    private static final short[] cornerOffsetA;
    private static final short[] cornerOffsetB;
    
    public static int tileMaskSpecial;
    public static int tileMaskSide;
    public static int tileMaskSolid;

    public static final byte[] defaultFrameBytes;
    public static int hpPropertyId;
    public static int mpPropertyId;
    
    static {
        defaultFrameBytes = new byte[] { 2 };
        Actor.hpPropertyId = 16399;
        Actor.mpPropertyId = 16400;
        Actor.tileMaskSpecial = 131072;
        Actor.tileMaskSide = 101504;
        Actor.tileMaskSolid = 101376;
        cornerOffsetA = new short[] { 1, 1, 0, 0 };
        cornerOffsetB = new short[] { 0, 0, -1, -1 };
    }
}
