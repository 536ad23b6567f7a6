package unnamed;

import game.CMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * GameCore — 游戏主画布：帧循环、状态机、角色池与场景绘制。
 */
public class GameCore extends Canvas implements Runnable {

    // ==================== 状态 ====================
    /** 0 开机画面，1 激活检查，2 主菜单，3 退出确认，4 游戏中，9 帮助，11 商店，13 兑换，15 教学提示，
     *  16 教学演示，18 二选一，20 游戏内菜单，23 游戏结束，24 计费画面 */
    public static int gameState;
    public static int lastState;
    public static int menuIndex;
    public static boolean controlEnabled = true;
    public static boolean freezeFall;
    public static boolean freeRoam;
    public static boolean showMiniMap;
    public static boolean showFireflies;
    public static boolean musicEnabled = true;
    public static boolean resumed;
    public static int gameProgress;
    public static Hashtable variables = new Hashtable();
    public static int panelX;
    public static Graphics screenGraphics;
    public static GameCore instance;
    private static boolean running;
    private static int heldKeys;

    // ==================== 角色池 ====================
    public static final int MAX_ACTORS = 64;
    public static Actor[] actors = new Actor[MAX_ACTORS];
    public static int[] nextSlot = new int[MAX_ACTORS];
    public static int firstActive = -1;
    public static int iterSlot = -1;
    /** the slot of each loaded actor id, -1 when it isn't */
    public static int[] linkSlots = new int[0];
    /** the slots of the two role actors on the role screen */
    public static int[] roleSlots = new int[2];
    public static Hero player;
    public static MapView world;
    public static Resources resources;

    // ==================== 脚本 ====================
    public static int scriptGroup = -1;
    public static int scriptFrame;
    public static int scriptTick;
    public static Actor scriptActor;
    public static int scriptActorId = -1;

    // ==================== 画面效果 ====================
    public static int flashTime;
    public static int flashCount;
    public static int flashColor;

    public static int currentMap = -1;
    /** the hero's role (0 or 1), properties[37] */
    public static int role;
    private static String messageText;
    /** the music setting was read from CL_GAME_CF (the splash asks only when it was not) */
    private static boolean configSaved;
    /** the first stage the stage purchase guards, and the door that waits for it: map, x, y */
    private static final int PAID_STAGE = 6;
    private static int[] pendingDoor;
    private static int messageWindow = -1;
    private static int messageY;

    public GameCore() {
        instance = this;
        setFullScreenMode(true);
        resources = new Resources();
        MapView.createBuffer();
        MapView.wrapping = true;
        world = new MapView(TileMap.getInstance());
        new Layout();
        configSaved = EventLog.loadGame("CL_GAME_CF", 1);
        new ActivationScreen(240, 320, !configSaved).configure(true, false, true, CMIDlet.instance);
        ActivationScreen.setKeyCodes(1, 2, 21, 22);
        new PayGame();
        new Thread(this).start();
    }

    public void run() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            if (!GameFlags.paused) {
                KeyInput.update();
                update();
                repaint();
                serviceRepaints();
            }
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        screenGraphics = g;
        g.setClip(0, 0, 240, 320);
        draw(g);
    }

    // ==================== 按键与触摸 ====================

    public void keyPressed(int keyCode) {
        heldKeys |= KeyInput.gameKeyToMask(keyCode);
        KeyInput.heldKeys = heldKeys;
        KeyInput.enqueueKey(heldKeys);
        if (gameState <= 3) {
            ActivationScreen.setKeyPressed(keyCode);
        } else if (gameState == 24) {
            PayGame.setKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        heldKeys &= ~KeyInput.gameKeyToMask(keyCode);
        KeyInput.heldKeys = heldKeys;
        KeyInput.enqueueKey(heldKeys);
    }

    protected void pointerPressed(int x, int y) {
        if (gameState == 2) {
            int row = (y - 130 + 4) / (Layout.lineHeight + 8);
            if (row >= 0 && row < menuItems().length) {
                menuIndex = row;
                keyPressed(-5);
            }
        } else if (gameState == 9 || gameState == 23) {
            keyPressed(-22);
        } else if (gameState <= 3) {
            ActivationScreen.handlePointerPressed(x, y);
        } else if (gameState == 20 || gameState == 11 || gameState == 13) {
            CraftScreen.handleTouch(x, y);
        } else if (player != null) {
            player.handleTouch(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        heldKeys = 0;
        KeyInput.heldKeys = 0;
        KeyInput.enqueueKey(0);
    }

    protected void hideNotify() {
        GameFlags.paused = true;
        BgmPlayer.stopTrack();
    }

    protected void showNotify() {
        GameFlags.paused = false;
        KeyInput.reset();
        heldKeys = 0;
        if (musicEnabled && gameState >= 2) {
            BgmPlayer.play(BgmPlayer.currentTrack);
        }
    }

    // ==================== 状态机 ====================

    public static void setGameState(int state) {
        if (state == 16 && gameState == 16) {
            tutorialWaiting = true;
        } else if (state == 16 && choosingRole) {
            roleChosen();
            return;
        }
        lastState = gameState;
        gameState = state;
    }

    public static boolean isState(byte state) {
        return gameState == state;
    }

    private static void update() {
        if (messageText != null) {
            if (KeyInput.isPressed(16384 | 4096 | 8192)) {
                ScreenEffects.activateWindow(messageWindow);
                if (ScreenEffects.windows[messageWindow][0] != 3) {
                    ScreenEffects.removeWindow(messageWindow);
                }
                messageText = null;
                KeyInput.reset();
                if (gameState == 15) {
                    KeyInput.startScript(TUTORIAL_KEYS[tutorialStep]);
                    setGameState(16);
                }
            }
            return;
        }
        switch (gameState) {
            case 0:
                ActivationScreen.handleLogoKey();
                if (ActivationScreen.finished) {
                    ActivationScreen.finished = false;
                    if (!configSaved) {
                        configSaved = true;
                        musicEnabled = ActivationScreen.soundPlayed;
                        EventLog.saveGame("CL_GAME_CF", 1);
                    }
                    ActivationScreen.setKeyPressed(0);
                    if (ActivationScreen.businessFlag == 2 && !ActivationScreen.purchased) {
                        ActivationScreen.showBuyInfo();
                        setGameState(1);
                    } else {
                        enterMainMenu();
                    }
                }
                break;
            case 1:
                ActivationScreen.handleKeyPressed();
                if (ActivationScreen.finished) {
                    ActivationScreen.finished = false;
                    if (ActivationScreen.purchased) {
                        enterMainMenu();
                    } else {
                        openExit();
                    }
                }
                break;
            case 2:
                updateMainMenu();
                break;
            case 3:
                if (!ActivationScreen.handleDialogKey()) {
                    running = false;
                    CMIDlet.instance.destroyApp(true);
                } else if (ActivationScreen.finished) {
                    ActivationScreen.finished = false;
                    if (lastState == 1) {
                        ActivationScreen.showBuyInfo();
                    }
                    setGameState(lastState);
                }
                break;
            case 16:
                updateTutorial();
                break;
            case 18:
                updateQuestion();
                break;
            case 4:
                if (pendingDoor != null) {
                    int[] door = pendingDoor;
                    pendingDoor = null;
                    if (PayGame.sendedFlags[0]) {
                        loadMap(door[0], door[1], door[2], 0, true);
                        break;
                    }
                    for (int i = firstActive; i != -1; i = nextSlot[i]) {
                        if (actors[i].priority > -1 && actors[i].getProperty(16399) == GameData.EVENT_DOOR) {
                            actors[i].dead = false;
                        }
                    }
                }
                updateWorld();
                break;
            case 9:
            case 23:
                if (KeyInput.isPressed(16384 | 4096 | 8192)) {
                    KeyInput.reset();
                    if (gameState == 23) {
                        resetGame(true);
                    }
                    if (gameState == 9 && lastState == 20) {
                        setGameState(20);
                    } else {
                        enterMainMenu();
                    }
                }
                break;
            case 11:
                CraftScreen.updateTransactionMenu();
                break;
            case 13:
                CraftScreen.updateExchangeMenu();
                break;
            case 20:
                CraftScreen.update();
                break;
            case 24:
                PayGame.handleKey();
                break;
        }
    }

    private static void draw(Graphics g) {
        g.setFont(Layout.font);
        switch (gameState) {
            case 0:
                ActivationScreen.paint(g);
                break;
            case 1:
                ActivationScreen.drawActivationScreen(g);
                break;
            case 2:
                drawMainMenu(g);
                break;
            case 3:
                ActivationScreen.drawExitScreen(g);
                break;
            case 9:
                drawHelp(g);
                break;
            case 11:
                drawScene(g);
                CraftScreen.paintTransactionMenu(g);
                break;
            case 13:
                drawScene(g);
                CraftScreen.paintExchangeMenu(g);
                break;
            case 20:
                drawScene(g);
                CraftScreen.paint(g);
                break;
            case 23:
                drawOverlay(g, 0);
                Utils.drawOutlinedText(g, "\u6e38\u620f\u7ed3\u675f", -1, 150, 20, 0xff0000, 0);
                drawSoftKey(g, "\u8fd4\u56de", Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, 0);
                break;
            case 24:
                PayGame.paint(g, 240, 320);
                break;
            default:
                drawScene(g);
                drawHud(g);
                if (gameState == 18) {
                    drawQuestion(g);
                }
                break;
        }
        if (messageText != null) {
            ScreenEffects.drawWindows(g);
            String[] lines = Utils.wrapText(messageText, Layout.font, 200);
            for (int i = 0; lines != null && i < lines.length; i++) {
                Utils.drawOutlinedText(g, lines[i], -1, messageY + 8 + i * Layout.lineHeight, 20, 0xffffff, 0);
            }
        } else if (messageWindow >= 0) {
            ScreenEffects.drawWindows(g);
            if (ScreenEffects.windows[messageWindow][0] == 0) {
                messageWindow = -1;
            }
        }
    }

    // ==================== 主菜单、帮助、退出 ====================

    private static final String[] HELP = {
        "\u65b9\u5411\u952e/2468\uff1a\u79fb\u52a8\u3001\u8df3\u3001\u4e0b",
        "5/\u786e\u5b9a\uff1a\u653b\u51fb\uff08\u8fde\u6309\u8fde\u62db\uff09",
        "9\uff1a\u6cd5\u672f  0\uff1a\u5c0f\u5730\u56fe",
        "*\uff1a\u7ea2\u836f  #\uff1a\u84dd\u836f",
        "\u5de6\u8f6f\u952e\uff1a\u4efb\u52a1  \u53f3\u8f6f\u952e\uff1a\u83dc\u5355"
    };

    private static String[] menuItems() {
        String music = UiLabels.optionLabels[musicEnabled ? 0 : 1];
        if (EventLog.hasSavedGame()) {
            return new String[] {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", music, "\u5e2e\u52a9", "\u9000\u51fa"};
        }
        return new String[] {"\u65b0\u6e38\u620f", music, "\u5e2e\u52a9", "\u9000\u51fa"};
    }

    public static void enterMainMenu() {
        menuIndex = 0;
        KeyInput.reset();
        setGameState(2);
        if (musicEnabled) {
            BgmPlayer.play(1);
        }
    }

    private static void updateMainMenu() {
        String[] items = menuItems();
        if (KeyInput.isPressed(1)) {
            menuIndex = (menuIndex + items.length - 1) % items.length;
        } else if (KeyInput.isPressed(2)) {
            menuIndex = (menuIndex + 1) % items.length;
        } else if (KeyInput.isPressed(16384 | 4096)) {
            KeyInput.reset();
            String item = items[menuIndex < items.length ? menuIndex : 0];
            if (item == items[0]) {
                newGame();
            } else if (items.length == 5 && menuIndex == 1) {
                continueGame();
            } else if (item.equals("\u5e2e\u52a9")) {
                setGameState(9);
            } else if (item.equals("\u9000\u51fa")) {
                openExit();
            } else {
                musicEnabled = !musicEnabled;
                EventLog.saveGame("CL_GAME_CF", 1);
                if (musicEnabled) {
                    BgmPlayer.play(1);
                } else {
                    BgmPlayer.stopTrack();
                }
            }
        }
    }

    private static void drawMainMenu(Graphics g) {
        drawOverlay(g, 0x102040);
        String[] items = menuItems();
        for (int i = 0; i < items.length; i++) {
            Utils.drawOutlinedText(g, items[i], -1, 130 + i * (Layout.lineHeight + 8), 20, i == menuIndex ? 0xffcc00 : 0xffffff, 0);
        }
        drawSoftKey(g, "\u786e\u5b9a", Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0);
    }

    private static void drawHelp(Graphics g) {
        drawOverlay(g, 0x102040);
        Utils.drawOutlinedText(g, "\u5e2e\u52a9", -1, 30, 20, 0xffcc00, 0);
        for (int i = 0; i < HELP.length; i++) {
            Utils.drawOutlinedText(g, HELP[i], 10, 70 + i * (Layout.lineHeight + 6), 20, 0xffffff, 0);
        }
        drawSoftKey(g, "\u8fd4\u56de", Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, 0);
    }

    private static void openExit() {
        ActivationScreen.setKeyPressed(0);
        ActivationScreen.visible = true;
        ActivationScreen.moreGameShown = false;
        ActivationScreen.finished = false;
        setGameState(3);
    }

    // ==================== 游戏进程 ====================

    /** 新游戏：载入第一张地图，两个角色站好，进入选角（菜单状态 10） */
    private static void newGame() {
        resetGame(true);
        player = new Hero();
        role = 0;
        startMap();
        for (int i = 0; i < 2; i++) {
            roleSlots[i] = player.getOrLoadActor(Resources.heroActorIds[i], true).slot;
        }
        choosingRole = true;
        CraftScreen.navigateTo(10);
        setGameState(20);
    }

    /** the first map with a new hero of the chosen role */
    private static void startMap() {
        loadMap(0, Resources.mapStartX[0], Resources.mapStartY[0], 0, false);
        player.resetWorld();
        short[] before = player.computeStats(1);
        player.properties[37] = (short) role;
        short[] after = player.computeStats(1);
        player.properties[0] = player.properties[1] += after[0] - before[0];
        player.properties[2] = player.properties[3] += after[2] - before[2];
        for (int k = 4; k < 7; k++) {
            player.properties[k] += after[k] - before[k];
        }
        player.properties[11] = after[11];
    }

    /** 选角结束（CraftScreen 转入状态 16）：按所选角色重开第一张地图，问是否进行教学 */
    private static void roleChosen() {
        choosingRole = false;
        role = CraftScreen.roleIndex;
        player = new Hero();
        startMap();
        menuIndex = 0;
        setGameState(18);
    }

    private static void updateQuestion() {
        if (KeyInput.isPressed(1 | 2)) {
            menuIndex = 1 - menuIndex;
        } else if (KeyInput.isPressed(16384 | 4096)) {
            KeyInput.reset();
            if (menuIndex == 0) {
                tutorialStep = 0;
                showTutorialStep();
            } else {
                setGameState(4);
            }
        }
    }

    private static void drawQuestion(Graphics g) {
        ScreenEffects.drawWindowFrame(g, 17, 88, 206, 72, 0xc0202040, 0);
        Utils.drawOutlinedText(g, TUTORIAL_QUESTION, -1, 94, 20, 0xffcc00, 0);
        for (int i = 0; i < 2; i++) {
            Utils.drawOutlinedText(g, UiLabels.choiceLabels[i], -1, 120 + i * 21, 20, i == menuIndex ? 0xffcc00 : 0xffffff, 0);
        }
    }

    // ==================== 新手教学 ====================

    private static final String TUTORIAL_QUESTION = "\u662f\u5426\u8fdb\u884c\u65b0\u624b\u6559\u5b66\uff1f";
    /** 每一步的提示 */
    private static final String[] TUTORIAL_TEXTS = {
        "\u6309\u65b9\u5411\u952e\u6216 4/6 \u952e\u5de6\u53f3\u884c\u8d70",
        "\u6309\u4e0a\u6216 2 \u952e\u8df3\u8dc3",
        "\u6309 5 \u952e\u653b\u51fb\uff0c\u8fde\u6309\u53ef\u4ee5\u8fde\u62db",
        "\u6309 9 \u952e\u65bd\u653e\u6cd5\u672f\uff0c\u6d88\u8017\u6cd5\u529b"
    };
    /** 每一步演示的按键（KeyInput.startScript：键索引、类型、重复次数、等待帧数） */
    private static final int[][] TUTORIAL_KEYS = {
        {6, 1, 12, 10},
        {2, 1, 2, 20},
        {5, 1, 1, 8, 5, 1, 1, 8, 5, 1, 1, 20},
        {9, 1, 1, 30}
    };
    /** 演示后玩家要按的键 */
    private static final int[] TUTORIAL_MASKS = {4 | 8, 1, 16384, 512};
    private static int tutorialStep;
    /** 这一步的演示放完，等玩家照做 */
    private static boolean tutorialWaiting;
    private static boolean choosingRole;

    private static void showTutorialStep() {
        tutorialWaiting = false;
        setGameState(15);
        showMessage((byte) 1, TUTORIAL_TEXTS[tutorialStep], (short) 100);
    }

    private static void updateTutorial() {
        updateWorld();
        if (tutorialWaiting && KeyInput.isPressed(TUTORIAL_MASKS[tutorialStep])) {
            tutorialStep++;
            if (tutorialStep < TUTORIAL_TEXTS.length) {
                showTutorialStep();
            } else {
                setGameState(4);
            }
        }
    }

    private static void continueGame() {
        resetGame(true);
        player = new Hero();
        EventLog.loadGame("CL_GAME_RL", 1);
        EventLog.loadGame("CL_GAME_TL", 1);
        role = EventLog.restoredAttribute;
        int map = gameProgress;
        loadMap(map, Resources.mapStartX[map], Resources.mapStartY[map], 0, false);
        player.restoreFrom(EventLog.gameData);
    }

    /** 所有角色退出活动链表（换图、回主菜单） */
    private static void clearActors() {
        for (int i = firstActive; i != -1; ) {
            int next = nextSlot[i];
            actors[i].slot = -1;
            actors[i].unlink();
            i = next;
        }
        firstActive = -1;
        iterSlot = -1;
    }

    /** 回到主菜单前清掉上一局 */
    public static void resetGame(boolean clear) {
        clearActors();
        scriptGroup = -1;
        scriptActor = null;
        controlEnabled = true;
        messageText = null;
        ScreenEffects.clearWindows();
        ScreenEffects.clearEffectValues();
        ParticleEffect.clearParticles();
        if (clear) {
            variables.clear();
            gameProgress = 0;
            currentMap = -1;
            PayGame.bonusAmount = 0;
            Resources.restoreProps();
            Animation.bQuickActionEnabled = false;
            flashTime = 0;
            for (int i = 0; i < GameData.flags.length; i++) {
                GameData.flags[i] = 0;
            }
            for (int i = 0; i < ItemTemplates.templates.length; i++) {
                ItemTemplates.templates[i].status = GameData.QUEST_OPEN;
                ItemTemplates.templates[i].cooldown = 0;
            }
        }
    }

    public static void loadMap(int map, int x, int y, int dir, boolean save) {
        if (map == PAID_STAGE && currentMap != PAID_STAGE && !PayGame.sendedFlags[0]) {
            pendingDoor = new int[] {map, x, y};
            PayGame.setKey(0);
            PayGame.selectItem((byte) 0, true);
            return;
        }
        clearActors();
        linkTemplate = -1;
        if (linkSlots.length != Resources.propOffset.length) {
            linkSlots = new int[Resources.propOffset.length];
        }
        for (int i = 0; i < linkSlots.length; i++) {
            linkSlots[i] = -1;
        }
        ParticleEffect.clearParticles();
        Camera.reset();
        TileMap.getInstance().loadLevel(map, "/bin/level.bin");
        world.computeViewSize();
        currentMap = map;
        freeRoam = Resources.mapKind[map] == 1;
        Actor hero = allocActor(Resources.heroActorIds[role], true);
        hero.reset();
        hero.setPosition(x, y);
        if (dir != 0) {
            hero.setFacing(dir);
        }
        if (freeRoam) {
            player.setActionState(17, -1, true);
        }
        for (int i = 0; i < Resources.mapActors[map].length; i++) {
            Actor actor = allocActor(Resources.mapActors[map][i], false);
            if (actor != null) {
                actor.reset();
            }
        }
        Camera.target = player;
        player.applyCamera();
        Camera.update(false);
        world.updateViewport(Camera.cameraX, Camera.cameraY, true);
        ScreenEffects.clearEffectValues();
        if (Resources.mapWeather[map] > 0) {
            ScreenEffects.setEffect(1, Resources.mapWeather[map]);
        }
        ScreenEffects.startTransition(1);
        showFireflies = Resources.mapFireflies[map];
        if (musicEnabled) {
            BgmPlayer.play(Resources.mapMusic[map]);
        }
        KeyInput.reset();
        setGameState(4);
        if (save) {
            gameProgress = map;
            EventLog.saveGame("CL_GAME_RL", 1);
            EventLog.saveGame("CL_GAME_TL", 1);
        }
    }

    /** 每帧更新所有活动角色、镜头与脚本 */
    private static void updateWorld() {
        if (!controlEnabled) {
            KeyInput.reset();
        }
        if (PayGame.bonusAmount > 0) {
            PayGame.bonusAmount--;
        }
        if (scriptGroup >= 0) {
            updateScriptGroup();
        }
        for (int i = firstActive; i != -1; i = iterSlot) {
            iterSlot = nextSlot[i];
            Actor actor = actors[i];
            if (scriptGroup >= 0 && actor.scriptIndex >= 0) {
                actor.updateScript();
                actor.updateAnim();
                continue;
            }
            if (actor.animating) {
                actor.updateAnimState();
                continue;
            }
            if (actor.autoMoving) {
                actor.updateCounters();
                actor.updateAnim();
                continue;
            }
            actor.decayStunTimer();
            actor.canAct();
            actor.updateAnim();
        }
        if (MapView.trackHero && Camera.target != null) {
            Camera.target.applyCamera();
        }
        Camera.update(true);
        world.updateViewport(Camera.cameraX, Camera.cameraY, false);
        if (player.deathFinished) {
            player.deathFinished = false;
            PayGame.setKey(0);
            PayGame.selectItem((byte) 1, false);
        }
    }

    /** 画地图、角色与粒子（菜单、计费画面在它上面画） */
    public static void drawScene(Graphics g) {
        if (currentMap < 0) {
            drawOverlay(g, 0);
            return;
        }
        ModelData.bind(Resources.parts);
        world.paintMap(g, Camera.cameraX, Camera.cameraY);
        g.setClip(0, 0, 240, 320);
        for (int i = firstActive; i != -1; i = nextSlot[i]) {
            if (actors[i].hasFlag(-2147483640)) {
                actors[i].render(g);
            }
        }
        g.setClip(0, 0, 240, 320);
        ParticleEffect.drawParticles(g);
        ScreenEffects.drawAll(g);
        ScreenEffects.drawBlink(g);
        if (flashTime > 0) {
            flashTime--;
            if (flashCount > 0 && (flashTime & 3) < 2) {
                drawOverlay(g, flashColor);
            }
            if (flashTime == 0 && --flashCount > 0) {
                flashTime = 16;
            }
        }
    }

    /** 生命、法力、等级、金钱与软键 */
    private static void drawHud(Graphics g) {
        short[] properties = player.properties;
        g.setClip(0, 0, 240, 320);
        drawBar(g, 4, 4, properties[0], properties[1], 0xe02020);
        drawBar(g, 4, 12, properties[2], properties[3], 0x2060e0);
        Utils.drawOutlinedText(g, "Lv" + properties[19], 110, 2, 20, 0xffffff, 0);
        Utils.drawOutlinedText(g, "\u91d1" + player.experience, 236, 2, 24, 0xffcc00, 0);
        if (showMiniMap) {
            world.drawMinimap(g);
        }
        drawSoftKey(g, "\u4efb\u52a1", Graphics.BOTTOM | Graphics.LEFT, 0xffffff, 0);
        drawSoftKey(g, "\u83dc\u5355", Graphics.BOTTOM | Graphics.RIGHT, 0xffffff, 0);
    }

    private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0);
        g.fillRect(x, y, 102, 6);
        g.setColor(color);
        g.fillRect(x + 1, y + 1, max > 0 ? 100 * Math.max(value, 0) / max : 0, 4);
    }

    // ==================== 提示与脚本 ====================

    /** 在窗口中显示一段提示，玩家按键后关闭 */
    public static void showMessage(byte kind, String text, short y) {
        ScreenEffects.clearWindows();
        int lines = Utils.wrapText(text, Layout.font, 200).length;
        messageY = y;
        messageWindow = ScreenEffects.addWindow(16, y, 208, lines * Layout.lineHeight + 16, 2, 0xc0202040, 0);
        messageText = text;
        KeyInput.reset();
    }

    /** 以 actorId 的 becomeActive 开始的脚本组 */
    public static int scriptGroupOf(int actorId) {
        for (int group = 0; group < Resources.scriptTriggers.length; group++) {
            if (Resources.scriptTriggers[group] == actorId) {
                return group;
            }
        }
        return -1;
    }

    /** 脚本组的事件步：过场结束，交还控制 */
    public static void triggerScriptEvent() {
        controlEnabled = true;
    }

    private static void updateScriptGroup() {
        if (scriptFrame < 0) {
            scriptTick = 0;
            for (int t = 0; t < Resources.scripts[scriptGroup].length; t++) {
                Actor actor = player.getOrLoadActor(Resources.scriptActors[scriptGroup][t], true);
                if (actor != null) {
                    actor.scriptIndex = t;
                    actor.scriptStep = 0;
                }
            }
        } else {
            scriptTick++;
        }
        scriptFrame = scriptTick / 3;
        boolean playing = false;
        for (int i = firstActive; i != -1; i = nextSlot[i]) {
            playing |= actors[i].scriptIndex >= 0;
        }
        if (!playing) {
            scriptGroup = -1;
            scriptActor = null;
            controlEnabled = true;
        }
    }

    /** 任务进度提示：要的物品、已有数量与需要数量 */
    public static String getQuestHint(int quest) {
        Item item = Item.create((short) 1, GameData.questItem[quest]);
        return item.getName() + " " + player.countItem(GameData.questItem[quest], 1) + "/" + GameData.questCount[quest];
    }

    public static int scaleValue(int v) {
        return v;
    }

    // ==================== 角色池 ====================

    /** the actor id whose class the next allocActor(-1, ...) takes (prepareLink) */
    private static int linkTemplate = -1;

    /** 取一个空槽装入角色 actorId（-1 为复制出的角色），挂到活动链表末尾；已死亡的角色不强制时不装入 */
    public static Actor allocActor(int actorId, boolean force) {
        if (actorId >= 0 && linkSlots[actorId] >= 0) {
            return actors[linkSlots[actorId]];
        }
        int slot = 0;
        while (slot < MAX_ACTORS && actors[slot] != null && actors[slot].slot >= 0) {
            slot++;
        }
        if (slot == MAX_ACTORS) {
            return null;
        }
        Actor actor = newActor(actorId >= 0 ? actorId : linkTemplate);
        actor.slot = -1;
        if (!actor.loadState(slot, actorId, force)) {
            return null;
        }
        actors[slot] = actor;
        nextSlot[slot] = -1;
        if (firstActive == -1) {
            firstActive = slot;
        } else {
            int last = firstActive;
            while (nextSlot[last] != -1) {
                last = nextSlot[last];
            }
            nextSlot[last] = slot;
        }
        if (actorId >= 0) {
            linkSlots[actorId] = slot;
        }
        return actor;
    }

    /** the subclass the actor's AI type needs: the hero, an enemy kind, or a moving thing */
    private static Actor newActor(int actorId) {
        if (actorId == Resources.heroActorIds[role]) {
            return player;
        }
        int ai = actorId < 0 ? 0 : Resources.classAi[Resources.props[Resources.propOffset[actorId]]];
        if (ai == 4 || ai == 12 || ai == 21 || ai == 22) {
            return new Enemy();
        }
        return new MovingActor();
    }

    /** 从活动链表取下槽位 slot 的角色 */
    public static Actor releaseSlot(int slot) {
        if (slot < 0 || actors[slot] == null) {
            return null;
        }
        int prev = -1;
        int i = firstActive;
        while (i != -1 && i != slot) {
            prev = i;
            i = nextSlot[i];
        }
        if (i == -1) {
            return null;
        }
        if (prev == -1) {
            firstActive = nextSlot[slot];
        } else {
            nextSlot[prev] = nextSlot[slot];
        }
        Actor actor = actors[slot];
        if (actor.actorId >= 0 && linkSlots[actor.actorId] == slot) {
            linkSlots[actor.actorId] = -1;
        }
        actor.slot = -1;
        return actor;
    }

    /** 复制角色 actorId 之前：记下它的类，并在它未装入时装入它 */
    public static void prepareLink(int actorId) {
        linkTemplate = actorId;
        if (linkSlots[actorId] < 0) {
            Actor template = allocActor(actorId, true);
            if (template != null) {
                template.reset();
            }
        }
    }

    // ==================== 绘制 ====================

    /** 整屏填色（闪屏） */
    public static void drawOverlay(Graphics g, int color) {
        g.setClip(0, 0, 240, 320);
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /** 画一个角色模型的精灵（菜单光标等） */
    public static void drawSprite(Graphics g, MapSprite sprite) {
        ModelData.bind(Resources.parts);
        sprite.draw(g);
    }

    /** 在场景中播放一次性动画，播完返回 true */
    public static boolean drawOneShot(Graphics g, MapSprite sprite) {
        ModelData.bind(Resources.parts);
        sprite.drawOffset(g, null);
        sprite.advance();
        return sprite.hasFlag(4);
    }

    /** 软键文字：anchor 带 LEFT 画在左下角，带 RIGHT 画在右下角 */
    public static void drawSoftKey(Graphics g, String text, int anchor, int fillColor, int outlineColor) {
        g.setClip(0, 0, 240, 320);
        Utils.drawOutlinedText(g, text, (anchor & Graphics.RIGHT) != 0 ? 238 : 2, 318, anchor, fillColor, outlineColor);
    }
}
