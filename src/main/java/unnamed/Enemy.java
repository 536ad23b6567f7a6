/*
 * Runs enemy actors whose behaviour is chosen by Resources.classAi[classId]: kind 4 flies and
 * damages on contact, kind 12 bounces and hurts the player on touch, kind 21 hovers beside the
 * player and fires, and kind 22 is a ground fighter driven by loaded percentages, ranges and
 * timers. updateAction runs a one-time setup for the kind, then picks a first behaviour. Each
 * frame canAct dispatches to the kind's update. For the ground fighter, chooseBehavior rolls,
 * applyBehavior turns the roll into a state through playAnimation and stateTable, and
 * updateState's per-state handlers call applyBehavior again when a timer runs out or an animation
 * ends. The static frozen flag halts every enemy at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Actor {

  /**
   * Set to 30 by a non-lethal hit in updateHit and lowered by one on each render that draws the
   * bar, so the bar stays up for 30 drawn frames.
   */
  private byte healthBarTimer = 0;
  /**
   * Shared by all enemies; while true, canAct returns false before any kind's per-frame update
   * runs.
   */
  public static boolean frozen;
  /**
   * The percentage thresholds below are checked in order against a single roll in chooseBehavior,
   * so they act as rising upper bounds: the first one that is at least the roll wins, and one set
   * lower than an earlier threshold can never be chosen.
   */
  private short firstAttackChance;
  private short secondAttackChance;
  private short thirdAttackChance;
  private short patrolChance;
  private short chaseChance;
  private short backOffChance;
  private short idleChance;
  private short standStillChance;
  private short baseDodgeRate;
  private short counterChance;
  private short fuseChance;
  private short retreatChance;
  /**
   * Default until loadFromData overwrites it with property 16424.
   */
  private short turnAndWalkChance = 40;
  private short lowHealthThreshold;
  /**
   * The timers are counted in updates: idle, patrol, chase and back-off are scaled by
   * getTargetMode, while fuseTime is compared with a plain frame count.
   */
  private short patrolTime;
  private short backOffTime;
  private short chaseTime;
  private short idleTime;
  private short fuseTime;
  private short attackChoice;
  // range picked by selectAttackRange for the current attackChoice
  private short attackRange;
  /**
   * Ranges are passed to canReach; selectAttackRange copies one of the three attack ranges into
   * attackRange.
   */
  private short firstAttackRange;
  private short secondAttackRange;
  private short thirdAttackRange;
  private short sightRange;
  private short backOffRange;
  /**
   * One row per state id, holding that state's action ids. Row 3 holds the three attacks picked by
   * attackChoice, row 4 the two death actions played in order, and row 5 the hurt actions: entries
   * 0 and 1 are the light hits and 2, 4, 3 form a chain. Row 9 is the back-off action.
   */
  public static final int[][] stateTable = {
    {4, 5},
    {6},
    {7},
    {8, 9, 10},
    {21, 21},
    {0, 1, 2, 19, 20},
    new int[0],
    {14},
    {19},
    new int[]{6},
    {-1}
  };
  /**
   * Allows one counter roll per hurt; tryCounter clears it and the end of a hurt animation re-arms
   * it.
   */
  private boolean counterReady = true;
  /**
   * Index into counters used by updateProjectile: a zero there means the shot hits the player; any
   * other value makes it hit other actors.
   */
  public static short friendlyIndex = 0;
  public static int stateIdle = 0;
  public static int stateWalk = 1;
  public static int stateChase = 2;
  public static int stateAttack = 3;

  /**
   * For actors with class flag 8, physics and hit flags are reset first. Every property is zeroed
   * before super.reset, and updateAction then runs any pending per-kind setup and picks a first
   * behaviour.
   */
  public void reset() {
    if (hasClassFlag(8)) {
      resetPhysics();
      clearHitFlags();
      moveFlags |= 0x1000001;
    }
    for (int i = 0; i < properties.length; i++) {
      properties[i] = 0;
    }
    super.reset();
    updateAction();
  }

  /**
   * The setup flag 1074266112 is cleared after the per-kind setup, so the setup runs once. The
   * default branch returns early, which leaves the flag set and skips applyBehavior for other
   * kinds.
   */
  public void updateAction() {
    if (!hasFlag(1074266112)) {
    }
    else {
      switch (Resources.classAi[classId]) {
        case 4:
          onEnter();
          break;

        case 12:
          loadPhysics();
          break;

        case 21:
          initFlyer();
          break;

        case 22:
          loadFromData();
          break;

        default:
          return;
      }
      clearFlags(1074266112);
    }
    // A first behaviour is chosen unless flag -2147483616 is set.
    if (hasFlag(-2147483616)) {
    }
    else {
      applyBehavior();
    }
  }

  /**
   * The switch holds only a default, so this always returns false after the base class has changed
   * state.
   */
  public boolean setState(int state) {
    super.setState(state);
    switch (stateId) {
      default:
        return false;
    }
  }

  public void render(Graphics graphics) {
    // Flag 1075838976 is set when a death sequence finishes and hides the actor until it despawns.
    if (hasFlag(1075838976)) {
    }
    else {
      super.render(graphics);
      // Kind 4 never shows a health bar.
      if (Resources.classAi[classId] != 4 && healthBarTimer > 0) {
        drawHealthBar(graphics);
      }
    }
  }

  /**
   * Positions are 8.8 fixed point, so >> 8 gives pixels, and subtracting the camera gives screen
   * coordinates. The bar is 30 by 3 pixels, centred 15 to the left and drawn 80 above the
   * position. Its fill is 30 * properties[0] / properties[1], current over maximum health. For
   * example, 5 of 20 health gives 150 / 20 = 7 pixels. The timer counts down even when health is 0
   * and nothing is drawn.
   */
  private void drawHealthBar(Graphics graphics) {
    if (properties[0] > 0) {
      graphics.setColor(0xF00000);
      graphics.fillRect((posX >> 8) - Camera.cameraX - 15, (posY >> 8) - Camera.cameraY - 80, (30 * properties[0]) / properties[1], 3);
      graphics.setColor(0xABE53C);
      graphics.drawRect((posX >> 8) - Camera.cameraX - 15, (posY >> 8) - Camera.cameraY - 80, 30, 3);
    }
    healthBarTimer--;
  }

  /**
   * Asking whether the enemy can act also runs its per-kind update for this frame, then clears
   * ready.
   */
  public boolean canAct() {
    if (super.canAct() == false) {
      return false;
    }
    if (frozen) {
      return false;
    }
    switch (Resources.classAi[classId]) {
      case 4:
        updateProjectile();
        break;

      case 12:
        updateFall();
        break;

      case 21:
        updateDive();
        break;

      case 22:
        tickFrame();
        break;

      default:
        break;
    }
    ready = false;
    return true;
  }

  /**
   * Returns a state id: 3 for an attack (after storing attackChoice and its range), 1 patrol, 2
   * chase, 9 back off, 0 idle, 6 stand still, or -1 when the roll is above every threshold. For
   * example, with firstAttackChance 20 and secondAttackChance 35, a roll of 30 fails the first
   * check and passes the second, giving attack 1.
   */
  private int chooseBehavior() {
    int roll = Utils.randomRange(0, 100);
    if (isWithin(roll, firstAttackChance)) {
      attackChoice = 0;
      selectAttackRange(attackChoice);
      return 3;
    }
    if (isWithin(roll, secondAttackChance)) {
      attackChoice = 1;
      selectAttackRange(attackChoice);
      return 3;
    }
    if (isWithin(roll, thirdAttackChance)) {
      attackChoice = 2;
      selectAttackRange(attackChoice);
      return 3;
    }
    if (isWithin(roll, patrolChance)) {
      return 1;
    }
    if (isWithin(roll, chaseChance)) {
      return 2;
    }
    if (isWithin(roll, backOffChance)) {
      return 9;
    }
    if (isWithin(roll, idleChance)) {
      return 0;
    }
    if (isWithin(roll, standStillChance)) {
      return 6;
    }
    return -1;
  }

  /**
   * Sets the state and, when withAction is true, the first action of that state's row. The attack
   * state uses attackChoice instead, and back-off also reverses velX. States with no case, such as
   * 5, 6 and 11, only change state.
   */
  public boolean playAnimation(int state, boolean withAction) {
    super.setState(state);
    if (withAction) {
      switch (stateId) {
        case 8:
          setAction(stateTable[8][0]);
          break;

        case 1:
          setAction(stateTable[1][0]);
          break;

        case 0:
          setAction(stateTable[0][0]);
          break;

        case 2:
          setAction(stateTable[2][0]);
          break;

        case 3:
          setAttackAction(attackChoice);
          break;

        case 4:
          setAction(stateTable[4][0]);
          break;

        case 9:
          setAction(stateTable[9][0]);
          velX = -velX;
          break;

        case 10:
          setAction(stateTable[10][0]);
          break;

        case 7:
          setAction(stateTable[7][0]);
          break;

        default:
          break;
      }
    }
    return true;
  }

  /**
   * Turns a rolled choice into a state after distance checks. When a check fails, the method calls
   * itself for a fresh roll. The empty branches mean the sprite turns only when the player is
   * within sight and the enemy faces away. A result of -1 falls to the default and leaves the
   * state unchanged.
   */
  private void applyBehavior() {
    switch (chooseBehavior()) {
      case 0:
        if (isFacing(GameCore.player) || !canReach(sightRange, false)) {

        }
        else {
          flipSprite();
        }
        playAnimation(0, true);
        break;

      case 2:
        // A chase becomes a back-off when the player is within backOffRange. It runs as a chase
        // within sightRange. Otherwise there is a turnAndWalkChance chance to turn and walk away,
        // and failing that, another roll.
        if (isFacing(GameCore.player) || !canReach(sightRange, false)) {

        }
        else {
          flipSprite();
        }
        if (canReach(backOffRange, false)) {
          playAnimation(9, true);

        }
        else if (canReach(sightRange, false)) {
          playAnimation(2, true);
        }
        else if (rollChance(turnAndWalkChance)) {
          flipSprite();
          playAnimation(1, true);
        }
        else {
          applyBehavior();
        }
        break;

      case 3:
        // The true argument selects a different reach test than the sight checks. When the
        // attack's range is not met, the choice is re-rolled.
        if (canReach(attackRange, true)) {
          playAnimation(3, true);
        }
        else {
          applyBehavior();
        }
        break;

      case 1:
        if (isFacing(GameCore.player) || !canReach(sightRange, false)) {

        }
        else {
          flipSprite();
        }
        if (canReach(backOffRange, false)) {
          playAnimation(9, true);

        }
        else {
          playAnimation(1, true);
        }
        break;

      case 6:
        playAnimation(6, true);
        break;

      // Back-off is only kept while the player is in sight.
      case 9:
        if (canReach(sightRange, false)) {
          playAnimation(9, true);
        }
        else if (rollChance(turnAndWalkChance)) {
          flipSprite();
          playAnimation(1, true);
        }
        else {
          applyBehavior();
        }
        break;

      default:
        break;
    }
  }

  /**
   * resetAi runs first, so choices, counter readiness and fuseTime start fresh before the values
   * are loaded. The level from 16410 is applied through levelUp, and dodgeRate and its base copy
   * start equal. fuseTime comes from 16439, out of sequence with the other ids.
   * Actor.lowHpThreshold is static, so the enemy loaded last sets it for everyone.
   */
  public void loadFromData() {
    resetAi();
    short level = getProperty(16410);
    properties[37] = getProperty(16411);
    levelUp(level);
    firstAttackChance = getProperty(16412);
    secondAttackChance = getProperty(16413);
    thirdAttackChance = getProperty(16414);
    patrolChance = getProperty(16415);
    chaseChance = getProperty(16416);
    backOffChance = getProperty(16417);
    idleChance = getProperty(16418);
    standStillChance = getProperty(16419);
    dodgeRate = baseDodgeRate = getProperty(16420);
    counterChance = getProperty(16421);
    fuseChance = getProperty(16422);
    retreatChance = getProperty(16423);
    turnAndWalkChance = getProperty(16424);
    lowHealthThreshold = getProperty(16425);
    patrolTime = getProperty(16426);
    backOffTime = getProperty(16427);
    chaseTime = getProperty(16428);
    idleTime = getProperty(16429);
    fuseTime = getProperty(16439);
    sightRange = getProperty(16430);
    firstAttackRange = getProperty(16431);
    secondAttackRange = getProperty(16432);
    thirdAttackRange = getProperty(16433);
    backOffRange = getProperty(16434);
    linkedSlots[0] = getProperty(16436);
    Actor.lowHpThreshold = getProperty(16435);
  }

  /**
   * A hit is processed before updateState, so a hit or death this frame replaces the current state
   * before its handler runs. Movement follows unless flag -2147483520 blocks it.
   */
  public void tickFrame() {
    updateHit();
    releaseLinked(0);
    updateState();
    if (!hasFlag(-2147483520)) {
      moveStep();
    }
    if (Camera.syncRandom && !hasFlag(-2147483520)) {
      // The result of this roll is discarded.
      rollChance(Camera.syncChance);
    }
  }

  private void updateState() {
    switch (stateId) {
      case 3:
        updateAttack();
        break;

      case 4:
        // Death runs in two steps. When the first action ends, the second is set together with the
        // hide flag, and the following frame despawns the actor. Property 16437 marks enemies
        // whose death also toggles Animation.bQuickActionEnabled, matching updateHit.
        if (hasFlag(1075838976)) {
          despawn(false);
          return;
        }
        if (animation.hasFlag(4)) {
          if (actionId == stateTable[4][0]) {
            setAction(stateTable[4][1]);
            setFlags(1075838976);
            lastAnimation = -1;
            if (getProperty(16437) > 0) {
              Animation.bQuickActionEnabled = false;
            }
          }
          else {
            if (actionId == stateTable[4][1]) {
              despawn(false);
            }
          }
        }
        break;

      case 5:
        updateHurt();
        break;

      case 7:
        updateStagger();
        break;

      case 9:
        updateBackOff();
        break;

      case 8:
        updateFuse();
        break;

      case 11:
        updateRetreat();
        break;

      case 1:
        updatePatrol();
        break;

      case 0:
        updateIdle();
        break;

      case 2:
        updateChase();
        break;

      default:
        break;
    }
  }

  /**
   * The counter and the limit are both scaled by getTargetMode, so idleTime counts updates while
   * the mode stays fixed. For example, with idleTime 30 and mode 2 the counter gains 2 per frame
   * and reaches 60 after 30 frames.
   */
  private void updateIdle() {
    frameCounter += getTargetMode();
    if (isFacing(GameCore.player) || !canReach(sightRange, false)) {

    }
    else {
      flipSprite();
    }
    if (frameCounter >= idleTime * getTargetMode()) {
      applyBehavior();
    }
  }

  private void updatePatrol() {
    frameCounter += getTargetMode();
    // A patrol turns around at a wall or a ledge instead of walking off.
    if (atWallOrLedge()) {
      flipSprite();
    }
    if (frameCounter >= patrolTime * getTargetMode()) {
      applyBehavior();
    }
  }

  private void updateChase() {
    frameCounter += getTargetMode();
    if (atWallOrLedge()) {
      flipSprite();
    }
    if (frameCounter >= chaseTime * getTargetMode()) {
      applyBehavior();
    }
  }

  private void updateBackOff() {
    frameCounter += getTargetMode();
    // Back-off ends early when the way behind is blocked or has no ground.
    if (frameCounter >= backOffTime * getTargetMode() || backOffBlocked()) {
      applyBehavior();
    }
  }

  private void updateAttack() {
    // Animation flag 4 is treated as the end signal here and in the other handlers; updateHit
    // clears it so a new state does not see a stale one.
    if (animation.hasFlag(4)) {
      applyBehavior();
    }
    // When property 16438 is set, an actor of that id spawns at box 2's first corner each time the
    // animation reports ready. It gets a copy of all properties, then [0] and [6] are zeroed.
    // Without that property the attack pushes instead.
    if (getProperty(16438) >= 0) {
      if (isAnimationReady()) {
        fillBox(2, Actor.scratchBoxA);
        Actor spawned = Actor.spawnActor(getProperty(16438), Actor.scratchBoxA[0] << 8, Actor.scratchBoxA[1] << 8, getFacing() == -1);
        if (spawned != null) {
          System.arraycopy(properties, 0, spawned.properties, 0, properties.length);
          spawned.properties[6] = spawned.properties[0] = 0;
        }
      }
    }
    else {
      tryPush();
    }
  }

  private void updateHurt() {

    // While a light hit plays, one counter roll is allowed. On success the enemy skips the rest of
    // the hurt and attacks.
    if (actionId == stateTable[5][0] || actionId == stateTable[5][1]) {
      if (tryCounter()) {
        playAnimation(3, true);

        return;
      }
    }

    if (animation.hasFlag(4)) {
      counterReady = true;
      // A light hit returns to idle and clears the animation flag 8 set by updateHit. The heavy
      // chain steps 2 to 4 to 3, each on animation end.
      if (actionId == stateTable[5][0] || actionId == stateTable[5][1]) {
        playAnimation(0, true);
        animation.clearFlag(8);
      }
      else if (actionId == stateTable[5][2]) {
        setAction(stateTable[5][4]);
      }
      else if (actionId == stateTable[5][4]) {
        setAction(stateTable[5][3]);
      }
      else if (actionId == stateTable[5][3]) {
        // rollChance is evaluated first, so a roll is drawn even when health is above
        // lowHealthThreshold. Retreat needs both conditions. Otherwise there is a fuseChance
        // chance to fuse, else idle.
        if (rollChance(retreatChance) && properties[0] <= lowHealthThreshold) {
          playAnimation(11, true);
        }
        else if (rollChance(fuseChance)) {
          playAnimation(8, true);
        }
        else {
          playAnimation(0, true);

        }
      }
    }
  }

  private void updateStagger() {
    if (this.animation.hasFlag(4)) {
      applyBehavior();
    }
  }

  private void updateFuse() {
    // Unlike the other timers, this counter is not scaled, so fuseTime is plain frames.
    frameCounter++;
    if (frameCounter >= fuseTime) {
      applyBehavior();
    }
  }

  private void updateRetreat() {
    // A retreating enemy is removed once its box leaves the camera view. Its motion comes from
    // moveStep in tickFrame.
    if (!Utils.overlaps(Camera.viewRect, Actor.copyPropertyBox(actorId, Actor.scratchBoxA))) {
      despawn(false);
    }
  }
  // ---- Helper methods ----

  private boolean rollChance(int chance) {
    if (Utils.randomRange(0, 100) <= chance) {
      return true;
    }
    return false;
  }

  private boolean isWithin(int value, int limit) {
    if (value <= limit) {
      return true;
    }
    return false;
  }

  private boolean atWallOrLedge() {
    // Pixel position divided by 16 gives the tile column and row. The actor is at a ledge when
    // there is no ground in front and its own tile is not solid.
    int tile = MapView.tileMap.getTile((posX >> 8) / 16, (posY >> 8) / 16);
    if (wallAhead || (!groundAtFront && !Actor.isSolidTile(tile))) {
      return true;
    }
    return false;
  }

  private boolean backOffBlocked() {
    if (blockedBehind || !groundAtBack) {
      return true;
    }
    return false;
  }

  /**
   * Values other than 0 to 2 leave attackRange unchanged.
   */
  private void selectAttackRange(int attack) {
    if (attack == 0) {
      attackRange = firstAttackRange;
    }
    else if (attack == 1) {
      attackRange = secondAttackRange;
    }
    else if (attack == 2) {
      attackRange = thirdAttackRange;
    }
  }

  // only one roll per hurt cycle; counterReady is re-armed when the animation ends
  private boolean tryCounter() {
    if (counterReady) {
      counterReady = false;
      if (Utils.randomRange(0, 100) <= counterChance) {
        // A stunTimer above zero also makes updateProjectile skip this actor.
        stunTimer = 10;
        return true;
      }
    }
    return false;
  }

  private void setAttackAction(int attack) {
    if (attack == 0) {
      setAction(stateTable[3][0]);
    }
    else if (attack == 1) {
      setAction(stateTable[3][1]);
    }
    else if (attack == 2) {
      setAction(stateTable[3][2]);
    }
  }

  /**
   * Flag 1074790400 marks a pending hit, set by the damage code, including updateProjectile for
   * kind-30 actors. No health left starts death, with a red flash for enemies carrying property
   * 16437. Otherwise the health bar shows, and a dodge gives the stagger state while a normal hit
   * gives hurt.
   */
  private void updateHit() {
    if (hasFlag(1074790400)) {
      if (properties[0] <= 0) {
        playAnimation(4, true);

        if (getProperty(16437) > 0) {
          GameCore.flashTime = 16;
          GameCore.flashCount = 3;
          GameCore.flashColor = 0xff0000;
          Animation.bQuickActionEnabled = true;
        }
      }
      else {
        healthBarTimer = 30;
        if (dodged) {
          dodged = false;
          playAnimation(7, true);

        }
        else {
          setState(5);
        }
      }
      // The hit flag is cleared so the hit is handled once. Animation flag 4 is cleared so the new
      // state does not end at once. The enemy then turns toward the player.
      clearFlags(1074790400);
      animation.clearFlag(4);
      animation.setFlag(8);
      if (!isFacing(GameCore.player)) {
        flipSprite();
      }
    }
  }

  public void onEnter() {
  }

  /** a ground fighter starts over: no attack chosen, the counter roll re-armed */
  public void resetAi() {
    // Called by loadFromData before the loaded values replace the timers.
    attackChoice = 0;
    attackRange = 0;
    counterReady = true;
    frameCounter = 0;
    fuseTime = 0;
  }

  /**
   * Action 4 is the impact action: the shot waits for it to finish, then despawns. With
   * counters[friendlyIndex] at zero it moves with collision and despawns on touching the player or
   * a wall. Otherwise it checks every active actor.
   */
  public void updateProjectile() {
    if (actionId == 4) {
      if (animation.hasFlag(4)) {
        despawn(false);
      }
      return;
    }
    if (counters[friendlyIndex] == 0) {
      moveStep();
      if (collidesWith(GameCore.player)) {
        if (GameCore.player.tryHit(properties[4])) {
          GameCore.player.setAction(0);
        }
        despawn(false);
      }
      if (wallAhead) {
        despawn(false);
      }
    }
    else {
      for (int index = GameCore.firstActive; index != -1; index = GameCore.nextSlot[index]) {
        Actor other = GameCore.actors[index];
        if (Resources.classAi[other.classId] == 30) {
          if (other.actionId == 0) {
            if (collidesWith(other)) {
              other.setFlags(1074790400);
            }
          }
        }
        // Targets need class flag 1, health, no stun and flag -2147483640. Actions 5 to 8 pass
        // through: after a hit they continue to the next actor. Other actions switch to impact and
        // stop. For example, action 6 hits and keeps going, while action 9 hits and becomes action
        // 4.
        if ((Resources.classFlags[other.classId] & 1) != 0) {
          if (other.properties[0] > 0) {
            if (other.stunTimer <= 0) {
              if (other.hasFlag(-2147483640)) {
                if (collidesWith(other)) {
                  if (other.tryHit(properties[4])) {
                    if (actionId < 5) {
                      if (!canInteract(other, 0) && !other.effectOn[0]) {
                        other.setAction(0);
                      }
                    }
                    if (actionId == 9 || actionId == 10 || actionId >= 5 && actionId <= 8) {
                      other.clearEffect(0);
                      other.setAction(0);
                    }
                  }
                  if (actionId >= 5) {
                    if (actionId != 9 && actionId != 10) {
                      continue;
                    }
                  }
                  setAction(4);
                  break;
                }
              }
            }
          }
        }
      }

    }
    // Actions 5, 6 and 7 advance by one when each animation ends, and action 8 despawns. Actions 9
    // and 10 move with collision and stop at a wall. All other actions move by plain velocity and
    // acceleration, with no tile checks.
    if (actionId == 8) {
      if (animation.hasFlag(4)) {
        despawn(false);
      }
    }
    else {
      if (actionId == 5 || actionId == 6 || actionId == 7) {
        if (animation.hasFlag(4)) {
          setAction(actionId + 1);
        }
      }
      else {
        if (actionId == 9 || actionId == 10) {
          moveStep();
          if (wallAhead || ridingAhead) {
            setAction(4);
            return;
          }

        }
        else {
          velX += accelX;
          velY += accelY;
          posX += velX;
          posY += velY;
        }
      }
    }
    if (isOffscreen(10, 20)) {
      despawn(false);
    }
  }

  /**
   * Property 16399 is contact damage. Properties 16400 and 16402 give the start speed and gravity
   * in whole pixels, shifted into 8.8 fixed point.
   */
  public void loadPhysics() {
    properties[4] = getProperty(16399);
    velY = getProperty(16400) << 8;
    accelY = getProperty(16402) << 8;
  }

  public void updateFall() {
    // On landing while falling, the speed is reset upward from property 16400 and gravity switches
    // to property 16401. For example, 16400 = 5 gives velY = -1280, which is 5 pixels per frame
    // upward.
    if (hitGround && velY > 0) {
      velY = -Math.abs(getProperty(16400) << 8);
      accelY = getProperty(16401) << 8;
    }
    if (velY <= 0 && actionId != 0) {
      // setAction may change velY, so the speed is saved and restored around it, and gravity is
      // set again. Action 0 shows while rising and action 1 while falling.
      int savedVelY = velY;
      setAction(0);
      velY = savedVelY;
      accelY = getProperty(16401) << 8;
    }
    if (velY > 0 && actionId != 1) {
      int savedVelY = velY;
      setAction(1);
      velY = savedVelY;
      accelY = getProperty(16401) << 8;
    }
    if (!hasFlag(-2147483520)) {
      moveStep();
    }
    if (collidesWith(GameCore.player)) {
      if (GameCore.player.tryHit(properties[4])) {
        GameCore.player.setAction(0);
      }
    }
  }

  /**
   * Skipped once the actor is in action 6. Health is set to 10 of 10 after levelUp, so it replaces
   * whatever levelUp gave.
   */
  public void initFlyer() {
    if (actionId != 6) {
      short level = getProperty(16410);
      properties[37] = getProperty(16411);
      levelUp(level);
      setState(0);
      randomizeOffsets();
      properties[0] = properties[1] = 10;
    }
  }

  public void updateDive() {
    // Action 6 flies straight. It despawns on hitting the player or leaving the screen, and skips
    // all hover logic.
    if (actionId == 6) {
      velX += accelX;
      velY += accelY;
      posX += velX;
      posY += velY;
      if (collidesWith(GameCore.player)) {
        if (GameCore.player.tryHit(properties[4])) {
          GameCore.player.setAction(0);
        }
        despawn(false);
      }
      if (isOffscreen(10, 10)) {
        despawn(false);
      }
      return;
    }
    if (hasFlag(1074790400)) {
      if (properties[0] <= 0) {
        setState(4);
        setAction(5);
      }
      else {
        setState(5);
      }
      clearFlags(1074790400);
    }
    Actor target = GameCore.player;
    target.fillBox(1, Actor.scratchBoxA);
    int centerX = (Actor.scratchBoxA[0] + Actor.scratchBoxA[2]) / 2 << 8;
    int centerY = (Actor.scratchBoxA[1] + Actor.scratchBoxA[3]) / 2 << 8;
    int topY = Actor.scratchBoxA[1] + 3 << 8;
    int bottomY = Actor.scratchBoxA[3] << 8;
    // hover beside the target at the randomized offsets
    int targetX = centerX + ((posX <= centerX ? -counters[2] : counters[2]) << 8);
    int targetY = bottomY - (counters[3] << 8);
    setFlags(-2147483392);
    if (properties[0] > 0) {
      faceTowards(target);
    }
    frameCounter++;
    // Far offscreen, the whole update stops, including movement.
    if (isOffscreen(80, 80)) {
      return;
    }
    switch (stateId) {
      case 0:
        // The flyer approaches while farther than one frame's step plus one pixel (256). It stops
        // while the target is below it and moving up. Once close, with the target alive and at
        // least 20 frames counted, it holds in state 9 and fires after 15 more.
        if (Utils.approxLength(targetX - posX, targetY - posY) > Utils.approxLength(velX, velY) + 256) {
          if (target.posY > posY && target.velY < 0) {
            accelX = 0;
            velX = accelY = velY = 0;
          }
          else {
            int angle = Utils.angleOf(targetX - posX, targetY - posY);
            velX = Utils.cosScaled(4, angle) << 8;
            velY = Utils.sinScaled(4, angle) << 8;
          }
        }
        else if (target.properties[0] > 0 && frameCounter >= 20) {
          setState(9);
          velY = velX = accelY = accelX = 0;
        }
        break;

      case 3: {
        fillBox(2, Actor.scratchBoxA);
        // A non-empty box 2 spawns a shot aimed at the target's centre at speed 17. The shot gets
        // the flyer's properties with [0] and [6] zeroed. When the animation ends, the flyer
        // returns to hovering with new offsets.
        if (Actor.scratchBoxA[0] != Actor.scratchBoxA[2] && Actor.scratchBoxA[1] != Actor.scratchBoxA[3]) {
          int angle = Utils.angleOf(centerX - (Actor.scratchBoxA[0] << 8), centerY - (Actor.scratchBoxA[1] << 8));
          Actor spawned = Actor.spawnActor(getProperty(16438), Actor.scratchBoxA[0] << 8, Actor.scratchBoxA[1] << 8, getFacing() == -1);
          if (spawned != null) {
            spawned.velX = Utils.cosScaled(17, angle) << 8;
            spawned.velY = Utils.sinScaled(17, angle) << 8;
            spawned.moveSpeed = 100;
            System.arraycopy(properties, 0, spawned.properties, 0, properties.length);
            spawned.properties[6] = spawned.properties[0] = 0;
          }
        }
        if (animation.hasFlag(4)) {
          setState(0);
          setAction(3);
          randomizeOffsets();
        }
        break;
      }

      // The hide flag is set when the death animation ends, and the next frame despawns the actor.
      case 4: {
        if (hasFlag(1075838976)) {
          despawn(false);
          return;
        }
        if (animation.hasFlag(4)) {
          setFlags(1075838976);
          return;
        }
        if (isOffscreen(10, 10)) {
          despawn(false);
          return;
        }
        break;
      }

      case 5: {
        if (animation.hasFlag(4)) {
          setState(0);
          setAction(3);
        }
        break;
      }

      case 9:
        if (frameCounter >= 15) {
          setState(3);
          setAction(4);
        }
        break;

      default:
        break;
    }
    velX += accelX;
    velY += accelY;
    posX += velX;
    posY += velY;
  }

  public void randomizeOffsets() {
    // Offsets of about 70 and 110 pixels, each shifted by up to 20 either way.
    counters[2] = 70 + Utils.randomRange(-20, 20);
    counters[3] = 110 + Utils.randomRange(-20, 20);
  }

  /**
   * For each other actor with class flag 32, applyBlockEffects is called when canTarget accepts
   * that actor. Otherwise pendingOffX is taken back out of velX.
   */
  public void onFrameEnd() {
    for (int index = GameCore.firstActive; index != -1; index = GameCore.nextSlot[index]) {
      Actor other = GameCore.actors[index];
      if (other != this && other.hasClassFlag(32)) {
        if (pendingOffX != 0) {

        }
        if (other != this && canTarget(other)) {
          applyBlockEffects();
        } else if (pendingOffX != 0) {
          velX -= pendingOffX;
        }
      }
    }
  }

  /**
   * The switch holds only a default, so every actor is accepted.
   */
  public boolean canTarget(Actor other) {
    switch (Resources.classAi[other.classId]) {
      default:
        return true;
    }
  }
}
