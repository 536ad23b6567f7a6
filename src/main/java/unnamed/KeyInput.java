/*
 * Turns raw key input into per-frame bitmask state that the game polls. Keys come from one of two
 * sources: a 6-slot ring buffer filled by enqueueKey, or a scripted event list added by
 * startScript. update() must run once per frame. Each call takes that frame's key mask, derives
 * the press and release edges against the previous mask, and tracks double taps. The isHeld,
 * isPressed, isRepeated and hasNewPress queries only read fields that the last update() set.
 * Script playback takes priority over the queue until the script list runs empty.
 */
package unnamed;

import java.util.Vector;

/**
 * KeyInput — Virtual key polling module with keyboard FIFO queue,
 * scripted input playback, and bitmask key state transitions.
 */
public class KeyInput {

    // ==================== 公开静态字段 ====================

    /** 当前按住的键位掩码 */
    public static int keyState;

    /** 当前帧按下的键 (pressed this frame = current & ~previous) */
    public static int pressedNow;

    /** 当前帧松开的键 (released this frame = previous & ~current) */
    public static int releasedNow;

    /** 双击键 (double-tap: same key detected again within 4 frames) */
    public static int doubleTapKeys;

    /** 上一次检测到的按键（用于双击检测） */
    public static int lastPressKeys;

    /** 距上次按键的帧数（在每次 update() 中递增） */
    public static int holdFrames;

    /** 按住的键（队列为空时返回） */
    public static int heldKeys;

    /** 键队列 (FIFO) — 6 个槽位 */
    private static int[] keyQueue;

    /** 队列尾指针 */
    private static int queueTail;

    /** 队列头指针 */
    private static int queueHead;

    /** 脚本按键事件（每组四项：键索引、类型、重复次数、等待帧数） */
    public static Vector scriptEvents;  // Vector

    /** 是否正在播放脚本按键 */
    public static boolean playScript;

    /** 附加按键状态（reset 时清零） */
    public static int chordKeys;

    /** 按键锁定剩余帧数（英雄每帧递减） */
    public static int lockFrames;

    // ==================== 静态初始化 ====================

    static {
        // One slot is always kept free to tell full from empty, so the queue holds at most 5
        // pending keys.
        keyQueue = new int[6];
        scriptEvents = new Vector();
    }

    // ==================== 公开方法 ====================

    /** 重置所有按键状态，全部清零 */
    public static void reset() {
        keyState = 0;
        pressedNow = 0;
        releasedNow = 0;
        doubleTapKeys = 0;
        lastPressKeys = 0;
        holdFrames = 0;
        heldKeys = 0;
        chordKeys = 0;
        // Leaves playScript, scriptEvents and lockFrames untouched, so a running script survives
        // the resets done during its wait frames.
        for (int i = 0; i < 6; i++) {
            keyQueue[i] = 0;
        }
        queueHead = 0;
        queueTail = 0;
    }

    /** 将按键放入队列尾部，队满返回 false */
    public static boolean enqueueKey(int key) {
        // The queue is full when tail sits just behind head. For example, head 0 and tail 5 give
        // (5+1)%6 = 0, which means full with 5 keys queued.
        if ((queueTail + 1) % 6 == queueHead) {
            return false;
        } else {
            keyQueue[queueTail] = key;
            queueTail = (queueTail + 1) % 6;
            return true;
        }
    }

    /** 从队列头部取键，队空返回 heldKeys */
    public static int dequeueKey() {
        // An empty queue yields heldKeys, so update() treats that mask as the current key state.
        if (queueTail == queueHead) {
            return heldKeys;
        } else {
            int key = keyQueue[queueHead];
            queueHead = (queueHead + 1) % 6;
            return key;
        }
    }

    /**
     * 按键索引转位掩码：0-9 对应数字键，10 为 *，11 为 #。
     * 未知索引返回 -1
     */
    public static int keyIndexToMask(int keyIndex) {
        // Masks match gameKeyToMask for the same digit. For example, index 2 here and key code 50
        // there both give 1.
        switch (keyIndex) {
            case 0: return 16;      // 0 键
            case 1: return 32;      // 1 键
            case 2: return 1;       // 2 键（上）
            case 3: return 64;      // 3 键
            case 4: return 4;       // 4 键（左）
            case 5: return 16384;   // 5 键（确定）
            case 6: return 8;       // 6 键（右）
            case 7: return 256;     // 7 键
            case 8: return 2;       // 8 键（下）
            case 9: return 512;     // 9 键
            case 10: return 1024;   // * 键
            case 11: return 2048;   // # 键
            default: return -1;
        }
    }

    /**
     * 追加脚本按键数据并开始播放。
     *
     * @param script 每个事件四项：键索引、类型、重复次数、等待帧数
     */
    public static void startScript(int[] script) {
        // Appends to any events already queued, so those play first. Values are stored as strings
        // and parsed back in update().
        playScript = true;
        for (int i = 0; i < script.length; i++) {
            scriptEvents.addElement(String.valueOf(script[i]));
        }
    }

    /**
     * 每帧更新按键状态：
     * 1. 播放脚本时从脚本队列取当前事件，否则从键队列取键
     * 2. 计算本帧按下与松开的键
     * 3. 进行双击检测
     */
    public static void update() {
        if (playScript) {
        	if (scriptEvents.size() == 0) {
                playScript = false;
                // 脚本结束：状态为 16 时重新进入该状态
                if (GameCore.gameState == 16) {
                    GameCore.setGameState(GameCore.gameState);
                }
                return;
            }

            // 读取当前事件
            int repeat = Integer.parseInt((String) scriptEvents.elementAt(2));
            // The first four elements always form the current event, in the order key index, type,
            // repeat, wait.
            int eventType = Integer.parseInt((String) scriptEvents.elementAt(1));
            int waitFrames = Integer.parseInt((String) scriptEvents.elementAt(3));
            int keyMask = keyIndexToMask(Integer.parseInt((String) scriptEvents.elementAt(0)));
            int current = keyMask;

            // 类型 2：先清除该键的按住状态
            if (eventType == 2) {
                // Clearing the key first makes the press edge fire again on every frame the key is
                // in current, rather than only on the first.
                keyState &= ~keyMask;
            }

            // Worked example, event {5,1,2,0}: frames 1-2 hold 16384 while repeat goes 2 to 1 to
            // 0. Frame 3 drops the event, and releasedNow becomes 16384. With a wait of 3 instead,
            // frames 3-5 reset and count down, and frame 6 drops the event with no release edge.
            if (repeat == 0) {
                current &= ~keyMask;

                if (waitFrames > 0) {
                    // 等待期间清空按键状态并递减等待帧数
                    reset();
                    // The wait count is rewritten in place at index 3 so the same event is seen
                    // again next frame.
                    waitFrames--;
                    scriptEvents.removeElementAt(3);
                    scriptEvents.insertElementAt(String.valueOf(waitFrames), 3);
                    return;
                } else {
                    // 事件结束，删除
                    scriptEvents.removeElementAt(3);
                    scriptEvents.removeElementAt(2);
                    scriptEvents.removeElementAt(1);
                    scriptEvents.removeElementAt(0);
                }
            } else if (repeat > 0) {
                // 递减重复次数
                repeat--;
                scriptEvents.removeElementAt(2);
                scriptEvents.insertElementAt(String.valueOf(repeat), 2);
            }

            pressedNow = ~keyState & current;
            releasedNow = keyState & ~current;
            keyState = current;
        } else {
            int current = dequeueKey();
            pressedNow = ~keyState & current;
            releasedNow = keyState & ~current;
            keyState = current;
        }

        // Counts updates since the last new press that was not a double tap. Script wait frames
        // return early and are not counted.
        ++holdFrames;

        if (pressedNow != 0) {
            // 双击检测：与上一次按键相同且在 4 帧内再按下则视为双击
            if (lastPressKeys != 0 && holdFrames < 4 && lastPressKeys == pressedNow) {
                doubleTapKeys = pressedNow;
                lastPressKeys = 0;
            } else {
                holdFrames = 0;
                doubleTapKeys = 0;
                lastPressKeys = pressedNow;
            }
        } else if (doubleTapKeys != 0) {
            doubleTapKeys = 0;
        }
    }

    /**
     * 键是否按住 (keyState & mask)
     * */
    public static boolean isHeld(int mask) {
        return (keyState & mask) != 0;
    }

    /**
     * 本帧是否有新按键 (pressedNow != 0)
     * */
    public static boolean hasNewPress() {
        return pressedNow != 0;
    }

    /**
     * 是否双击 (doubleTapKeys & mask)
     * */
    public static boolean isRepeated(int mask) {
        return (doubleTapKeys & mask) != 0;
    }

    /**
     * 本帧是否按下 (pressedNow & mask)
     * */
    public static boolean isPressed(int mask) {
        return (pressedNow & mask) != 0;
    }

    /**
     * 设备键码转位掩码，未知键码返回 0
     *
     * @param keyCode 设备键码，负值取绝对值后查表
     */
    public static int gameKeyToMask(int keyCode) {
        // Negative codes are folded to positive, so -1 and 1 both map to up.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }

        // 21 and 22 give 4096 and 8192, which no keyIndexToMask index produces, so scripts cannot
        // generate them.
        switch (keyCode) {
            case -1:  return 32768;
            case 1:
            case 50:  return 1;        // 上 / 2 键
            case 2:
            case 56:  return 2;        // 下 / 8 键
            case 3:
            case 52:  return 4;        // 左 / 4 键
            case 4:
            case 54:  return 8;        // 右 / 6 键
            case 5:
            case 53:  return 16384;    // 确定 / 5 键
            case 21:  return 4096;
            case 22:  return 8192;
            case 35:  return 2048;     // # 键
            case 42:  return 1024;     // * 键
            case 48:  return 16;       // 0 键
            case 49:  return 32;       // 1 键
            case 51:  return 64;       // 3 键
            case 55:  return 256;      // 7 键
            case 57:  return 512;      // 9 键
            default:  return 0;
        }
    }
}
