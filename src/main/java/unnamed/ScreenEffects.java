/*
 * Draws full-screen effects on a fixed 240 by 320 screen: snow, rain, black bar transitions,
 * stripe wipes, colour fades, camera shake, blinking overlays, animated framed windows and
 * fireflies. All state is static and shared. A 19-slot effect array switches effects on and off:
 * starters such as startTransition, setFadeMode and startFadeEffect set up their state and set a
 * slot through setEffect. drawAll, called once per frame, draws the effects whose slot is
 * positive, and each effect advances one step per call, clearing its own slot when it ends.
 * Windows live in a six-row table whose state code moves from opening to open to closing to free
 * as drawWindow is called. Shake nudges Camera.cameraX and cameraY each updateShake call and puts
 * them back when it ends.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScreenEffects {

    /**
     * Sizes the particle arrays. Snow fills every slot, and rain fills the first rainCount slots.
     */
    public static int particleCount = 20;
    /**
     * World coordinates of each particle. Snow and rain write the same xs, ys, speeds and kinds
     * arrays, and each keeps its own ready flag.
     */
    private static int xs[] = new int[particleCount];
    private static int ys[] = new int[particleCount];
    private static int rainLengths[] = new int[particleCount];
    private static int speeds[] = new int[particleCount];
    private static byte kinds[] = new byte[particleCount];
    /**
     * The wind shared by snow and rain. Snow uses it as a sideways step of -1 or 1 and rain as a
     * strength of 0 to 4; windTimer is the number of frames until the next change.
     */
    private static int windDir;
    private static int windTimer;
    /**
     * While false, the next draw call only seeds the particles and returns without drawing.
     */
    private static boolean snowReady = false;
    private static boolean rainReady = false;
    public static boolean animate = true;
    public static int snowDensity = 1;
    public static int rainOffset = 0;
    public static int rainBaseLength = 10;
    public static int rainBaseSpeed = 3;
    public static int timerBase = 20;
    /**
     * The number of rain drops. It must not exceed particleCount, because the rain loop indexes
     * the shared arrays.
     */
    public static int rainCount = 20;
    /**
     * For modes 0, 1 and 2, step 0 shows bars of topWipe and bottomWipe pixels and step 15 covers
     * the whole screen; modes 4 and 5 scale from no bars to 64 and 32 pixels.
     */
    public static int transitionStep;
    public static int transitionMode;
    public static int topWipe;
    public static int bottomWipe;
    /**
     * Shake state: shakeFrames counts the frames left, and savedX and savedY hold the camera
     * position to restore when it reaches zero.
     */
    private static int shakeAmount;
    private static int shakeFrames;
    private static int savedX = 0;
    private static int savedY = 0;
    /**
     * Starts at -1 because drawStripes increments it before use, so its first frame is stage 0.
     */
    private static int fadeStage = -1;
    private static byte fadeType;
    public static byte fadeDir;
    public static int fadeTime;
    public static int fadeStep;
    private static int fadeAlpha;
    private static int fadeRgb;
    /**
     * Corners of the 240 by 320 screen, clockwise from top-left, as quadX and quadY pairs.
     */
    private static final int quadX[] = new int[]{
        0, 240, 240, 0
    };
    private static final int quadY[] = new int[]{
        0, 0, 320, 320
    };
    public static boolean pulseA;
    public static boolean blinkWhite;
    public static boolean blinkRed;
    public static boolean blinkBlack;
    public static boolean shade;
    public static boolean effectSix;
    public static boolean effectSeven;
    public static int blinkTick = 0;
    public static int effectFlags[];
    /**
     * The chained assignment makes effectFlags and effectValues the same 19-int array. setEffect
     * writes slots through one name, and drawAll reads them through the other: slot 2 stripes, 5
     * snow, 6 rain, 8 transition, 10 fade.
     */
    private static int effectValues[] = effectFlags = new int[19];
    public static boolean paused;
    /** debug views the hero's commands 12-14 toggle */
    public static boolean debugOverlay;
    public static boolean debugBoxes;
    public static boolean debugStats;
    /** who acts at full pace (Actor.getTargetMode): 0 the class-0 actors, 1 everyone, 2 all but class 0; targetAll: everyone */
    public static int targetMode = 1;
    public static boolean targetAll;
    public static int pendingEffect;
    public static int colorA = 0x3f77aaff;
    public static int colorB = 0x3f7700ff;
    public static int colorC = 0x3f77aaff;
    public static int noneMarker = -1;
    public static int colorD = 0xcc292429;
    /**
     * The number of animation iterations per drawWindow call; the frame is drawn only on the last
     * one. Style-4 windows overwrite it with 3.
     */
    public static int repeatCount = 1;
    /**
     * When true, opening windows advance five inset steps per call instead of repeatCount.
     */
    public static boolean fastWindowOpen = false;
    public static int sizeFactorA = 2;
    public static int sizeFactorB = 2;
    public static int unsetA = -1;
    public static int unsetB = -1;
    public static int unsetC = -1;
    public static int unsetD = -1;
    public static int unsetE = -1;
    /**
     * Set after an open window has been drawn more than three times. Any opening or closing window
     * clears it.
     */
    public static boolean windowSettled = false;
    /**
     * Six window rows: [0] state (0 free, 1 open, 2/5/6 opening, 3/7/8 closing, 4 pulsing), [1..4]
     * x, y, w, h, [5] fill colour, [6]/[7] horizontal and vertical inset counters, [8] the pulse
     * direction flag, [9] the opening style saved once the window is fully open.
     */
    public static int windows[][] = new int[6][10];
    /**
     * Shared by all windows, so several open windows drawn in one frame settle sooner.
     */
    private static int windowTicks;
    public static Image fireflyImage = null;
    public static int fireflyFrame = 0;
    // firefly positions and velocities are fixed point with 8 fractional bits
    public static int fireflyPos[][] = new int[10][2];
    public static int fireflyVel[][] = new int[10][2];
    public static int fireflyExtra[][] = new int[10][2];
    /**
     * drawFireflies sets this and runs initFireflies on its first call only.
     */
    public static boolean fireflyInited = false;

    private static void drawSnow(Graphics g, int camX, int camY, int viewW, int viewH) {
        Random rand = new Random();
        if (!snowReady) {
            for (int i = 0; i < particleCount; i++) {
                // nextInt() % 100 lies in -99..99, so a flake can start up to almost a view width
                // left or right of the camera. For example, -50 with viewW 240 gives camX - 120,
                // and the wrap below pulls it back into view.
                xs[i] = (rand.nextInt() % 100) * viewW / 100 + camX;
                ys[i] = (rand.nextInt() % 100) * viewH / 100 + camY;
                // speeds and kinds each come out as -1, 0 or 1. A nonzero kind draws a single
                // pixel, and kind 0 draws a 2x2 square.
                speeds[i] = rand.nextInt() % 2;
                kinds[i] = (byte) (rand.nextInt() % 2);
            }

            snowReady = true;
            // Returns before drawing, so the frame that seeds the flakes shows no snow.
            return;
        }
        
        g.setColor(255, 0, 0);
        if (animate) {
            // Each animated frame counts the timer down. At 1 or below it reloads with timerBase
            // plus -7..7 (13..27 at the default 20) and picks a new direction.
            if (windTimer > 1) {
                windTimer--;
            } else {
                windTimer = timerBase + rand.nextInt() % 8;
                windDir = rand.nextInt() % 2;
                // Rerolls until the direction is nonzero, so the wind is always -1 or 1.
                while (windDir == 0) {
                    windDir = rand.nextInt() % 2;
                }
            }
        }

        for (int i = 0; i < particleCount; i++) {
            if (animate) {
                xs[i] += speeds[i];
                ys[i] += 1;
                // Adding viewW before the modulo keeps the result nonnegative for offsets down to
                // -viewW. For example, camX - 1 with viewW 240 becomes camX + 239, the right edge.
                xs[i] = (xs[i] - camX + viewW) % viewW + camX;
                ys[i] = (ys[i] - camY + viewH) % viewH + camY;

                // roll lies in -9..9. Only -9, -8 and -7 give the flake a fresh nonzero speed, and
                // every other roll sets it to the wind direction.
                if (windTimer <= 1) {
                    int roll = rand.nextInt() % 10;
                    if (roll < -6) {
                        speeds[i] = rand.nextInt() % 2;
                        while (speeds[i] == 0) {
                            speeds[i] = rand.nextInt() % 2;
                        }
                    } else {
                        speeds[i] = windDir;
                    }
                }
            }

            if (kinds[i] != 0) {
                g.drawLine(xs[i] - camX, ys[i] - camY, xs[i] - camX, ys[i] - camY);
            } else {
                g.drawRect(xs[i] - camX, ys[i] - camY, 1, 1);
            }
        }
    }

    public static void drawRain(Graphics g, int camX, int camY, int viewW, int viewH) {
        Random rand = new Random();
        if (!rainReady) {
            for (int i = 0; i < rainCount; i++) {
                // Drops start in fixed columns every 8 pixels (0 to 152 for 20 drops), not offset
                // by camX; the wrap below maps them into the view on the next frame.
                xs[i] = i * 8;
                ys[i] = (rand.nextInt() % 100) * viewH / 100 + camY;
                // Length is the base plus or minus 5. Speed is the absolute value of the base plus
                // -4..4, so 0..7 at the default base 3. kind lies in -5..5, so 0 (the short drop)
                // is one value in eleven.
                rainLengths[i] = rainBaseLength + rand.nextInt() % 6;
                int speed = (rainBaseSpeed + rand.nextInt() % 5);
                speed = speed < 0 ? -speed : speed;
                speeds[i] = speed;
                kinds[i] = (byte) (rand.nextInt() % 6);
            }

            rainReady = true;
            return;
        }
        

        g.setColor(167, 167, 167);
        // Only refills the wind here, with timerBase plus -79..79 frames and a strength of 0..4;
        // this method never counts windTimer down.
        if (animate && windTimer <= 1) {
            windTimer = timerBase + rand.nextInt() % 80;
            windDir = (rand.nextInt() % 5);
            windDir = windDir < 0 ? -windDir : windDir;
        }

        for (int i = 0; i < rainCount; i++) {
            if (animate) {
                // Kind-0 drops move 50 pixels down and 3 left per frame, and other drops move 70
                // down and 5 left; both then wrap into the view.
                if (kinds[i] == 0) {
                    ys[i] += 50;
                    xs[i] -= 3;
                } else {
                    ys[i] += 70;
                    xs[i] -= 5;
                }

                ys[i] = (ys[i] - camY + viewH) % viewH + camY;
                xs[i] = (xs[i] - camX + viewW) % viewW + camX;
                // roll lies in -9..9. Only 9 raises the speed, while -9..1 (11 of 19 values) lower
                // it, so speeds drift toward 0. The clamps keep speeds at 0..5, and a value above
                // 5 drops to 4.
                int roll = rand.nextInt() % 10;
                
                if (roll > 8)
                    speeds[i]++;

                if (roll < 2)
                    speeds[i]--;

                if (speeds[i] < 0) speeds[i] = 0;
                if (speeds[i] > 5) speeds[i] = 4;
            }

            // Kind-0 drops draw as a one-pixel diagonal tick, and others draw as a streak 7 pixels
            // left and 13 down, matching their slant.
            if (kinds[i] == 0) {
                g.drawLine(xs[i] - camX, ys[i] - camY, xs[i] - camX - 1, ys[i] - camY + 1);
            } else {
                g.drawLine(xs[i] - camX, ys[i] - camY, xs[i] - camX - 7, ys[i] - camY + 13);
            }
        }
    }

    /**
     * Mode 1 opens from full black to the current topWipe and bottomWipe bars, and mode 2 closes
     * to full black. Mode 4 grows 64/32 letterbox bars, and mode 5 shrinks them away. Mode 0 holds
     * 64/32 bars, and mode 3 switches slot 8 off. Mode 6 leaves slot 8 untouched, and any other
     * value changes nothing.
     */
    public static void startTransition(int mode) {
        if (mode == 1) {
            transitionMode = 1;
            transitionStep = 15;
            setEffect(1, 8);
        } else if (mode == 2) {
            transitionMode = 2;
            transitionStep = 0;
            setEffect(1, 8);
        } else if (mode == 4) {
            topWipe = 0;
            bottomWipe = 0;
            transitionMode = 4;
            transitionStep = 0;
            setEffect(1, 8);
        } else if (mode == 5) {
            topWipe = 64;
            bottomWipe = 32;
            transitionMode = 5;
            transitionStep = 15;
            setEffect(1, 8);
        } else if (mode == 0) {
            transitionStep = 0;
            topWipe = 64;
            bottomWipe = 32;
            transitionMode = 0;
            setEffect(1, 8);
        } else if (mode == 3) {
            transitionMode = 3;
            topWipe = 0;
            bottomWipe = 0;
            transitionStep = 0;
            setEffect(0, 8);
        } else if (mode == 6) {
            // Mode 6 is where a closing transition ends, and drawTransition repeats this call on
            // every frame while the mode stays 6.
            Utils.isPathClear(GameCore.panelX, 0, 0, 320);
            transitionMode = 6;
        }
    }

    public static void drawTransition(Graphics g) {
        int topLimit = 0;
        int bottomLimit = 0;
        int step = bottomLimit;

        // Advances one step per frame. Modes 1 and 5 count 15 down to 0 and then hand over to mode
        // 3. Mode 2 counts up to 15 and hands over to 6, mode 4 counts up and hands over to 0, and
        // mode 0 pins the step at 0.
        if (transitionMode == 1) {
            transitionStep--;
            if (transitionStep < 0) {
                transitionStep = 0;
                startTransition(3);
            }
        } else if (transitionMode == 2) {
            transitionStep++;
            if (transitionStep > 15) {
                transitionStep = 15;
                startTransition(6);
            }
        } else if (transitionMode == 4) {
            transitionStep++;
            if (transitionStep > 15) {
                transitionStep = 15;
                startTransition(0);
            }
        } else if (transitionMode == 5) {
            transitionStep--;
            if (transitionStep < 0) {
                transitionStep = 0;
                startTransition(3);
            }
        } else if (transitionMode == 0) {
            transitionStep = 0;
        }

        if (transitionMode == 6) {
            Utils.isPathClear(GameCore.panelX, 0, 0, 320);
        }

        // Interpolates from the wipe height at step 0 to 161 pixels at step 15, so the two bars
        // overlap and cover all 320 rows. For example, topWipe 64 at step 7 gives 64 + 7 * 97 / 15
        // = 109.
        if (transitionMode == 2 || transitionMode == 1 || transitionMode == 0) {
            step = transitionStep > 15 ? 15 : transitionStep;
            topLimit = topWipe + step * ((160 - topWipe) + 1) / 15;
            bottomLimit = bottomWipe + step * ((160 - bottomWipe) + 1) / 15;
        } else if (transitionMode == 4 || transitionMode == 5) {
            step = transitionStep;
            topLimit = step * 64 / 15;
            bottomLimit = step * 32 / 15;
        }

        // Modes 3 and 6 match neither branch, so their limits stay 0 and the bars are empty.
        g.setClip(0, 0, 240, 320);
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, topLimit);
        g.fillRect(0, 320 - bottomLimit, 240, bottomLimit);

        // Until the screen is fully covered, draws a two-pixel bevel along the inner edge of each
        // bar: dark grey first, then lighter grey.
        if (step != 15) {
            g.setColor(0x414141);
            g.drawLine(0, topLimit, 240, topLimit);
            g.drawLine(0, (320 - bottomLimit) - 1, 240, (320 - bottomLimit) - 1);

            g.setColor(0x6A6A6A);
            g.drawLine(0, topLimit + 1, 240, topLimit + 1);
            g.drawLine(0, (320 - bottomLimit) - 2, 240, (320 - bottomLimit) - 2);
        }
    }

    /**
     * A zero amount keeps the previous amount, and a zero duration leaves the running count alone.
     * Duration is divided by 50 to get frames, so 500 gives 10 frames and anything under 50 gives
     * no shake.
     */
    public static void setShake(int amount, int duration) {
        if (amount != 0) {
            shakeAmount = amount;
        }
        if (duration != 0) {
            // Saves the camera only when no shake is running, so restarting mid-shake still
            // restores the original resting position.
            if (!isShaking()) {
                savedX = Camera.cameraX;
                savedY = Camera.cameraY;
            }
            shakeFrames = duration / 50;
        }
    }

    public static boolean isShaking() {
        return shakeFrames > 0;
    }

    public static void updateShake() {
        if (shakeFrames > 0) {
            // Even counts push both axes by +amount and odd counts by -amount, a diagonal jitter.
            // The restore at zero cancels any net drift, for example the -amount left after a
            // three-frame shake.
            if ((shakeFrames & 1) == 0) {
                Camera.cameraX += shakeAmount;
                Camera.cameraY += shakeAmount;
            } else {
                Camera.cameraX -= shakeAmount;
                Camera.cameraY -= shakeAmount;
            }

            shakeFrames--;
            if (shakeFrames == 0) {
                Camera.cameraX = savedX;
                Camera.cameraY = savedY;
            }
        }
    }

    /**
     * Selects the stripe direction and rewinds the stage. This reset is needed, because a finished
     * run leaves fadeStage at 11 and drawStripes would switch slot 2 off again at once.
     */
    public static void setFadeMode(byte type) {
        fadeType = type;
        fadeStage = -1;
        setEffect(1, 2);
    }

    /**
     * Direction 1 rises from transparent to 255, and any other value falls from 255. The step is
     * 12750 / duration, which is 255 * 50, so the full range spans duration milliseconds at 50 per
     * frame. For example, 1000 gives 12 per frame, about 22 frames. A duration of 0 throws
     * ArithmeticException, and one above 12750 gives a step of 0.
     */
    public static void startFadeEffect(byte direction, int timer, int duration) {
        if (direction == 1) {
            fadeAlpha = 0;
        } else {
            fadeAlpha = 255;
        }

        fadeDir = direction;
        fadeTime = timer;
        fadeStep = 12750 / duration;
        setEffect(1, 10);
    }

    public static void drawFade(Graphics g) {
        // The rising fade clamps at 255 and leaves slot 10 on. Only the falling fade switches the
        // slot off, once alpha reaches 0.
        if (fadeDir == 1) {
            fadeAlpha += fadeStep;
            if (fadeAlpha >= 255) fadeAlpha = 255;
        } else {
            fadeAlpha -= fadeStep;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                setEffect(0, 10);
            }
        }
        
        // Puts alpha in the top byte above fadeRgb's colour bits to form the ARGB value.
        int alphaColor = fadeAlpha << 24 | fadeRgb;
        g.setClip(0, 0, 240, 320);
        g.setColor(alphaColor);
        g.fillRect(0, 0, 242, 320);
    }

    /**
     * Clears every blink and overlay flag and unpauses, leaving the effect slots as they are.
     */
    public static void resetFlags() {
        pulseA = false;
        blinkWhite = false;
        blinkRed = false;
        blinkBlack = false;
        shade = false;
        effectSix = false;
        effectSeven = false;
        setPaused(false);
    }

    public static void drawBlink(Graphics g) {
        // Wraps the counter so it runs 1..102, which keeps its parity alternating every call.
        if (blinkTick > 101) {
            blinkTick = 0;
        }
        blinkTick++;
        
        // Each flag flips the overlay colour every call: white alternates black and white, red
        // alternates white and red, and black alternates black and red. When several flags are
        // set, their overlays are drawn in this order.
        if (blinkWhite) {
            if (ScreenEffects.blinkTick % 2 == 0) {
                GameCore.drawOverlay(g, 0);
            } else {
                GameCore.drawOverlay(g, 0xffffff);
            }
        }
        if (blinkRed) {
            if (ScreenEffects.blinkTick % 2 == 0) {
                GameCore.drawOverlay(g, 0xffffff);
            } else {
                GameCore.drawOverlay(g, 0xff0000);
            }
        }
        if (blinkBlack) {
            if (ScreenEffects.blinkTick % 2 == 0) {
                GameCore.drawOverlay(g, 0);
            } else {
                GameCore.drawOverlay(g, 0xff0000);
            }
        }
        
        if (pulseA) {
            
        }
    }

    public static void setEffect(int value, int index) {
        // Ignores indexes outside 0..18 rather than throwing. A value of 0 or below switches an
        // effect off.
        if (index < 0 || index >= 19) {
            return;
        }

        effectValues[index] = value;
        if (value <= 0) {
            return;
        }
    }

    /**
     * Returns the live shared array, not a copy, so callers see and change the slots drawAll
     * reads.
     */
    public static final int[] getEffectValues() {
        return effectValues;
    }

    public static void clearEffectValues() {
        for (int i = 0; i < effectValues.length; i++)
            effectValues[i] = 0;
    }

    /**
     * The draw order sets the layering: fireflies go under stripes, weather, transition bars and
     * finally the fade. Only slots above 0 count as on.
     */
    public static void drawAll(Graphics g) {
        if (GameCore.showFireflies)
            drawFireflies(g);
        if (effectFlags[2] > 0)
            drawStripes(g);
        if (effectFlags[5] > 0)
            drawSnow(g, Camera.cameraX, Camera.cameraY, 240, 320);
        if (effectFlags[6] > 0)
            drawRain(g, Camera.cameraX, Camera.cameraY, 240, 320);
        if (effectFlags[8] > 0)
            drawTransition(g);
        if (effectFlags[10] > 0)
            drawFade(g);
    }

    public static void setPaused(boolean state) {
        if (paused == state)
            return;

        paused = state;
    }

    /**
     * Takes the first free row, seeds its inset counters for the opening style, and returns the
     * row index, or -1 when all six rows are busy. Style 2 starts both counters at half the size
     * in 6-pixel steps minus one; for example, w 120 and h 60 give 9 and 4. Style 5 opens
     * horizontally only and style 6 vertically only. Style 4 starts at w/4-1 and h/4-1 pixels.
     */
    public static int addWindow(int x, int y, int w, int h, int style, int fillColor, int flags) {
        int idx = -1;

        for (int i = 0; i < 6; i++) {
            if (windows[i][0] == 0) {
                windows[i][0] = style;
                windows[i][1] = x;
                windows[i][2] = y;
                windows[i][3] = w;
                windows[i][4] = h;
                windows[i][5] = fillColor;
                if (windows[i][0] == 4) {
                    windows[i][6] = w / 4 - 1;
                    windows[i][7] = h / 4 - 1;
                } else if (windows[i][0] == 2) {
                    windows[i][6] = w / 2 / 6 - 1;
                    windows[i][7] = h / 2 / 6 - 1;
                } else if (windows[i][0] == 6) {
                    windows[i][6] = 0;
                    windows[i][7] = h / 2 / 6 - 1;
                } else if (windows[i][0] == 5) {
                    windows[i][6] = w / 2 / 6 - 1;
                    windows[i][7] = 0;
                }

                windows[i][8] = flags;
                idx = i;
                break;
            }
        }

        return idx;
    }

    public static void clearWindows() {
        if (windows == null) {
            return;
        }
        
        for (int i = 0; i < 6; i++)
            windows[i][0] = 0;
        windowSettled = false;
    }

    /**
     * Frees the row at once with no closing animation. Negative indexes are ignored, and indexes
     * of 6 or more throw.
     */
    public static void removeWindow(int index) {
        if (windows == null || index < 0) {
            return;
        }
        
        windows[index][0] = 0;
    }

    /**
     * Starts the closing state that matches the style the window opened with (2→3, 5→7, 6→8). Rows
     * whose [9] holds any other value stay unchanged.
     */
    public static void activateWindow(int index) {
        if (windows == null) {
            return;
        }

        if (windows[index][9] == 2) {
            windows[index][0] = 3;
        } else if (windows[index][9] == 5) {
            windows[index][0] = 7;
        } else if (windows[index][9] == 6) {
            windows[index][0] = 8;
        }
    }

    public static void drawWindows(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (windows == null) {
            return;
        }
        
        for (int i = 0; i < 6; i++) {
            drawWindow(g, i);
        }
    }

    /**
     * A negative index logs a warning and draws nothing; free rows fall through to default.
     */
    public static void drawWindow(Graphics g, int index) {
        if (index < 0) {
            GameConfig.logWarning(false, "windowID \u4e0d\u6b63\u786e");
            return;
        }

        switch (windows[index][0]) {
            // An open window draws at its full rectangle and counts toward windowSettled.
            case 1: {
                drawWindowFrame(g, windows[index][1], windows[index][2], windows[index][3], windows[index][4], windows[index][5], 0);

                windowTicks++;
                if (windowTicks > 3) {
                    windowSettled = true;
                }
                break;
            }

            case 2:
            case 5:
            case 6: {
                windowTicks = 0;
                windowSettled = false;
                // Each call runs up to steps iterations, but it draws only on iteration
                // repeatCount - 1, before that iteration shrinks the inset. With the defaults, it
                // draws once and then advances once.
                int steps = fastWindowOpen ? 5 : repeatCount;
                
                for (int ix = 0; ix < steps; ix++) {
                    int insetX;
                    int insetY = 0;
                    
                    if (windows[index][0] == 2) {
                        // Each counter step is 6 pixels of inset per side. For example, counters 9
                        // and 4 on a 120x60 window give a centred 12x12 frame.
                        insetX = windows[index][6] * 6;
                        insetY = windows[index][7] * 6;
                    } else {
                        insetX = windows[index][6] * 6;
                        insetY = windows[index][7] * 6;
                    }
                    
                    if (ix == repeatCount - 1) {
                        drawWindowFrame(g,
                            windows[index][1] + insetX,
                            windows[index][2] + insetY,
                            windows[index][3] - 2 * insetX,
                            windows[index][4] - 2 * insetY,
                            windows[index][5], 0);
                    }
                    
                    if (windows[index][0] == 2) {
                        if (windows[index][6] > 0)
                            windows[index][6]--;
                        if (windows[index][7] > 0)
                            windows[index][7]--;
                    } else if (windows[index][0] == 5) {
                        if (windows[index][6] > 0)
                            windows[index][6]--;
                    } else if (windows[index][0] == 6 && windows[index][7] > 0) {
                        windows[index][7]--;
                    }
                    
                    // Once both counters reach 0, the window records its opening style in [9] and
                    // becomes open. The 120x60 example opens after 9 steps.
                    if (windows[index][0] != 1 && windows[index][6] == 0 && windows[index][7] == 0) {
                        windows[index][9] = windows[index][0];
                        windows[index][0] = 1;
                    }
                }
                break;
            }
                
            case 3:
            case 7:
            case 8:{
                windowTicks = 0;
                windowSettled = false;
                // Closing grows the insets back toward half the size in 6-pixel steps, drawing
                // before each increment. The row is freed (state 0) when the counters for its axes
                // reach their limits. Styles 7 and 8 close along one axis while the other counter
                // stays at 0.
                for (int ix = 0; ix < repeatCount; ix++) {
                    int insetX = 0;
                    int insetY = 0;
                    int maxStepsX = 0;
                    int maxStepsY = 0;
                    
                    if (windows[index][0] == 2) {
                        insetX = windows[index][6] * 6;
                        insetY = windows[index][7] * 6;
                        maxStepsX = windows[index][3] / 2 / 6 - 1;
                        maxStepsY = windows[index][4] / 2 / 6 - 1;
                    } else {
                        insetX = windows[index][6] * 6;
                        insetY = windows[index][7] * 6;
                        maxStepsX = windows[index][3] / 2 / 6 - 1;
                        maxStepsY = windows[index][4] / 2 / 6 - 1;
                    }
                    
                    if (ix == repeatCount - 1) {
                        drawWindowFrame(g,
                            windows[index][1] + insetX,
                            windows[index][2] + insetY,
                            windows[index][3] - 2 * insetX,
                            windows[index][4] - 2 * insetY,
                            windows[index][5], 0);
                    }
                    
                    if (windows[index][0] == 3) {
                        if (windows[index][6] < maxStepsX) {
                            windows[index][6]++;
                        }
                        if (windows[index][7] < maxStepsY) {
                            windows[index][7]++;
                        }
                    } else if (windows[index][0] == 7) {
                        if (windows[index][6] < maxStepsX)
                            windows[index][6]++;
                    } else if (windows[index][0] == 8 && windows[index][7] < maxStepsY) {
                        windows[index][7]++;
                    }
                    
                    if (windows[index][0] == 3) {
                       if (windows[index][6] == maxStepsX && windows[index][7] == maxStepsY)
                            windows[index][0] = 0;
                    } else if (windows[index][0] == 7) {
                        if (windows[index][6] == maxStepsX)
                            windows[index][0] = 0;
                    } else if (windows[index][0] == 8 && windows[index][7] == maxStepsY) {
                        windows[index][0] = 0;
                    }
                }
                break;
            }
                
            case 4: {
                windowTicks = 0;
                // Overwrites the shared repeatCount, so later opening and closing windows of any
                // style also take three iterations per call.
                repeatCount = 3;
                // [8] = 0 grows the inset 1 pixel per iteration up to w/4-1 and h/4-1, then flips
                // [8] to 1. Shrinking then runs back to 0 and flips it back, so the border pulses
                // forever. Passing style 4 to drawWindowFrame skips the fill.
                if (windows[index][8] == 0) {
                    for (int ix = 0; ix < repeatCount; ix++) {
                        int insetX = windows[index][6];
                        int insetY = windows[index][7];
                        if (ix == repeatCount - 1)
                            drawWindowFrame(g,
                                    windows[index][1] + insetX,
                                    windows[index][2] + insetY,
                                    windows[index][3] - 2 * insetX,
                                    windows[index][4] - 2 * insetY,
                                    windows[index][5], windows[index][0]);
                        if (windows[index][6] < windows[index][3] / 4 - 1) {
                            windows[index][6]++;
                        }
                        if (windows[index][7] < windows[index][4] / 4 - 1)
                            windows[index][7]++;
                        if (windows[index][6] == windows[index][3] / 4 - 1 && windows[index][7] == windows[index][4] / 4 - 1) {
                            windows[index][8] = 1;
                        }
                    }
                } else {
                    for (int ix = 0; ix < repeatCount; ix++) {
                        int insetX = windows[index][6];
                        int insetY = windows[index][7];
                        if (ix == repeatCount - 1)
                            drawWindowFrame(g,
                                    windows[index][1] + insetX,
                                    windows[index][2] + insetY,
                                    windows[index][3] - 2 * insetX,
                                    windows[index][4] - 2 * insetY,
                                    windows[index][5], windows[index][0]);
                        if (windows[index][6] > 0)
                            windows[index][6]--;
                        if (windows[index][7] > 0)
                            windows[index][7]--;
                        if (windows[index][6] == 0 && windows[index][7] == 0) {
                            windows[index][8] = 0;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the area tiled unless style is 4, then draws a gold outline 2 pixels outside the
     * rectangle, framed by black outlines at 1 and 3 pixels.
     */
    public static void drawWindowFrame(Graphics g, int x, int y, int w, int h, int fillColor, int style) {
        if (style != 4) {
            Utils.fillTiled(g, x - 2, y - 2, w + 4, h + 4, fillColor);
        }
        
        g.setColor(0xe5cb3c);
        g.drawRect(x - 2, y - 2, w + 4, h + 4);
        g.setColor(0x0);
        g.drawRect(x - 3, y - 3, w + 6, h + 6);
        g.drawRect(x - 1, y - 1, w + 2, h + 2);
    }

    public static void initFirefly(int idx) {
        // Respawns a firefly either on the bottom edge at a random x (81920 is 320 << 8) or on the
        // right edge at a random y (61440 is 240 << 8). Both velocities are negative, 512..2048,
        // that is 2 to 8 pixels per frame up and left.
        if (Utils.randomRange(1, 2) % 2 == 0) {
            fireflyPos[idx][0] = Utils.randomRange(0, 240) << 8;
            fireflyPos[idx][1] = 81920;
            fireflyVel[idx][0] = -Utils.randomRange(512, 2048);
            fireflyVel[idx][1] = -Utils.randomRange(512, 2048);
        } else {
            fireflyPos[idx][0] = 61440;
            fireflyPos[idx][1] = Utils.randomRange(0, 320) << 8;
            fireflyVel[idx][0] = -Utils.randomRange(512, 2048);
            fireflyVel[idx][1] = -Utils.randomRange(512, 2048);
        }
    }

    public static void initFireflies() {
        if (fireflyImage == null) {
            fireflyImage = Utils.loadImage("firefly");
        }

        // Zeroes all three tables before seeding each of the ten fireflies.
        for (int i = 0; i < 10; i++) {
            fireflyPos[i][0] = fireflyPos[i][1] = 0;
            fireflyVel[i][0] = fireflyVel[i][1] = 0;
            fireflyExtra[i][0] = fireflyExtra[i][1] = 0;
        }

        for (int i = 0; i < 10; i++) {
            initFirefly(i);
        }
    }

    public static void drawFireflies(Graphics g) {
        if (!fireflyInited) {
            fireflyInited = true;
            initFireflies();
        }

        for (int i = 0; i < 10; i++) {
            // Alternates between two 12x13 frames side by side in the image, at x 0 and 12, on
            // each call.
            g.drawRegion(fireflyImage, (fireflyFrame % 2) * 12, 0,
                    12, 13, 0, fireflyPos[i][0] >> 8, fireflyPos[i][1] >> 8, 0);
            fireflyPos[i][0] += fireflyVel[i][0];
            fireflyPos[i][1] += fireflyVel[i][1];
            // Respawns a firefly once its fixed-point position passes the left or top edge.
            if (fireflyPos[i][0] < 0 || fireflyPos[i][1] < 0) {
                initFirefly(i);
            }
        }

        fireflyFrame++;
    }

    private static boolean drawStripes(Graphics g) {
        // Increments before the check, so after setFadeMode the stages run 0..10, eleven frames.
        // Stage 11 then switches slot 2 off and sets fadeType to -1.
        fadeStage++;

        if (fadeStage < 0 || fadeStage >= 11) {
            setEffect(0, 2);
            fadeType = -1;
            return false;
        }

        g.setClip(0, 0, 240, 320);
        g.setColor(0x0);

        // Type 0 starts nearly solid and opens, with half-widths 11 down to 1. Other types close,
        // with half-widths 0 up to 10. Stripes every 20 pixels at width 20 or more cover the whole
        // screen.
        int halfWidth = fadeType == 0 ? 11 - fadeStage : fadeStage;

        for (int i = 0; i < 12; i++) {
            g.fillRect(i * 20, 0, halfWidth * 2, 320);
        }

        return true;
    }
}
