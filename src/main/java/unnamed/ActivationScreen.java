/*
 * Runs a mobile game's startup logo sequence, a paid-activation dialog and an exit dialog, all
 * held in static state and driven by an outside canvas. The constructor reads a tagged text
 * resource for texts, URLs and a business flag. That flag picks either a plain four-image splash
 * or a logo, a sound prompt and a scripted icon animation; the caller keeps calling paint and the
 * key handlers until finished turns true. For activation, showBuyInfo opens the dialog,
 * handleKeyPressed moves through confirm, request, result and retry states, and activate sends an
 * HTTP GET, parses its status fields and stores the purchase flag in a record store. Key codes
 * arrive through keyPressed, which each handler reads as an absolute value and then clears;
 * confirm and back trade soft keys when swapKeys is 1.
 */
package unnamed;

import game.VservManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/// <summary>
/// 激活流程与动画界面
/// 负责激活提示、激活中状态和激活结果提示的绘制与输入处理
/// </summary>
public class ActivationScreen {
    /**
     * Startup stage used by paint when businessFlag is not 0: 0 draws the logo, 1 adds the sound
     * prompt, 2 runs the splash or animation; drawLogo, drawSoundAsk and handleLogoKey move it
     * forward.
     */
    private static int phase                = 0;
    /**
     * Paint counter shared by drawLogo and drawSplash and never reset, so the splash's 20-frame
     * slots continue from wherever the logo and sound prompt left it.
     */
    private static int frameCount           = 0;

    /**
     * Set true when a flow ends (splash or animation done, activation dialog left, exit
     * confirmed); the caller polls it and this class never clears it.
     */
    public static boolean finished          = false;
    private static int keyUp;
    private static int keyDown;
    private static int leftKey;
    private static int rightKey;
    /**
     * 1 when setKeyCodes sees the swapped soft-key layout; the dialog handlers and getButtonLabels
     * then treat the right key as confirm and the left as back.
     */
    private static int swapKeys;

    public static boolean soundPlayed       = false;
    /**
     * Chosen by configure: true runs the request on a new thread so painting goes on, false blocks
     * the thread that pressed the key.
     */
    private static boolean threadedActivation = true;
    private static boolean adsEnabled       = false;
    private static boolean showMoreGame     = false;
    /**
     * Last raw key code, written by setKeyPressed or a pointer hit; every handle method takes its
     * absolute value and resets it to 0, so one press is acted on once.
     */
    public static int keyPressed            = 0;

    private static String gameName;
    private static String vendorName;
    private static String price;
    private static String moreUrl;
    private static String activeUrl;

    /**
     * True when the server's status field was 1301; requestActivation sets it and showBuyInfo
     * clears it.
     */
    private static boolean activated        = false;
    public static boolean purchased         = false;
    /**
     * The buy-info text is shown and the dialog waits for confirm or back.
     */
    private static boolean confirmPending   = false;
    /**
     * The last request returned hRet 0, or the game was already activated; only a back button
     * remains.
     */
    private static boolean requestOk        = false;
    /**
     * The last request failed and the dialog offers retry or back.
     */
    private static boolean canRetry         = false;
    /**
     * A request is running: handleKeyPressed ignores every key and getButtonLabels returns blank
     * labels.
     */
    private static boolean busy             = false;
    /**
     * The second confirmation page (confirmText) is shown; only reached when needsConfirm is true.
     */
    private static boolean buyConfirm       = false;

    private static String buyInfo;
    private static String confirmText;
    private static String successMsg;
    private static String alreadyBoughtMsg;
    private static String failMsg;
    private static boolean useAgent;
    /**
     * Read from [BUSINESSFLAG]: 0 selects the plain splash and the simple exit dialog, 2 also
     * loads the saved purchase flag, and any non-zero value uses the logo, animation and
     * more-games exit page.
     */
    public static int businessFlag          = 0;
    /**
     * Read from [STAR]: how many of the five stars beside logo image 2 show their left half; 0
     * draws no stars and centres the image instead.
     */
    public static int starCount             = 0;

    public static int dialogWidth;
    public static int dialogHeight;
    public static int dialogX;
    public static int dialogY;
    public static int[] dialogRect;
    public static int[] innerRect;
    /**
     * Vertical text shift in pixels, from 0 (top) down to -scrollMax; scrollMax is text height
     * minus inner box height and is positive only when the text overflows.
     */
    public static int scrollOffset          = 0;
    public static int scrollMax             = 0;

    private static int frameDelay = 40;
    /**
     * Centre x of the three animation columns; loadResources overwrites them for the screen
     * heights it knows.
     */
    public static int[] columnX             = {35, 88, 140};
    /**
     * Y offsets used by animScript; drawAnimation also pauses when a type 0 or 1 image sits at
     * animOffsets[2].
     */
    public static int[] animOffsets         = {16, 14, 5,
                                                   1, -3, -2, 2};
    public static int[] stepOffsets         = {16, 12, 2, -8, -12};
    /**
     * Offsets for type 5 cells: drawAnimation matches the value to choose logo51, logo image 5,
     * logo52 or nothing.
     */
    public static int[] rowOffsets          = {18, 15, -2, 0};
    public int baseY                        = 72;

    /**
     * Each row is one frame: three (image index, y offset) pairs for columns 0 to 2, then a delay
     * value; index -1 leaves a column empty, 3 and 4 move the image to the first or third column,
     * and 5 draws the logo51/logo52 pieces. drawAnimation draws one row per paint and does not
     * read the delay or the extra eighth value some rows carry.
     */
    public static int[][] animScript        = new int[][]{
        {2, ActivationScreen.animOffsets[6],
               0, ActivationScreen.animOffsets[6],
               1, ActivationScreen.animOffsets[6], 500},
        {2, ActivationScreen.animOffsets[2],
               0, ActivationScreen.animOffsets[2],
               1, ActivationScreen.animOffsets[2], ActivationScreen.frameDelay},
        {2, ActivationScreen.animOffsets[1],
               0, ActivationScreen.animOffsets[1],
               1, ActivationScreen.animOffsets[1], ActivationScreen.frameDelay},
        {2, ActivationScreen.animOffsets[0],
               0, ActivationScreen.animOffsets[0],
               1, ActivationScreen.animOffsets[0], ActivationScreen.frameDelay, 2  },
        {-1, ActivationScreen.rowOffsets[0], 
               -1, ActivationScreen.rowOffsets[0],
               -1, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {-1, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[0],
               -1, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {-1, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[1],
               -1, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {-1, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[2],
               -1, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {-1, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[3],
               -1, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {-1, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[0],
               -1, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {-1, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[1],
               5, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay, 1},
        {-1, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[2],
               5, ActivationScreen.rowOffsets[1], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[3],
               5, ActivationScreen.rowOffsets[2], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[1],
               5, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[3], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[2],
               5, ActivationScreen.rowOffsets[1],
               5, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[3],
               5, ActivationScreen.rowOffsets[2],
               5, ActivationScreen.rowOffsets[1], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[3],
               5, ActivationScreen.rowOffsets[2], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[1],
               5, ActivationScreen.rowOffsets[0],
               5, ActivationScreen.rowOffsets[3], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[2],
               2, ActivationScreen.animOffsets[0],
               5, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[3],
               2, ActivationScreen.animOffsets[1],
               5, ActivationScreen.rowOffsets[1], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[0],
               2, ActivationScreen.animOffsets[2],
               5, ActivationScreen.rowOffsets[2], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[1],
               2, ActivationScreen.animOffsets[3],
               5, ActivationScreen.rowOffsets[3], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[2],
               2, ActivationScreen.animOffsets[4],
               5, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {5, ActivationScreen.rowOffsets[3],
               2, ActivationScreen.animOffsets[5],
               5, ActivationScreen.rowOffsets[1], ActivationScreen.frameDelay},
        {3, ActivationScreen.animOffsets[0],
               2, ActivationScreen.animOffsets[6],
               5, ActivationScreen.rowOffsets[2], ActivationScreen.frameDelay},
        {3, ActivationScreen.animOffsets[1],
               2, ActivationScreen.animOffsets[6],
               5, ActivationScreen.rowOffsets[3], ActivationScreen.frameDelay},
        {3, ActivationScreen.animOffsets[2],
               2, ActivationScreen.animOffsets[6],
               5, ActivationScreen.rowOffsets[0], ActivationScreen.frameDelay},
        {3, ActivationScreen.animOffsets[3],
               2, ActivationScreen.animOffsets[6],
               5, ActivationScreen.rowOffsets[1], ActivationScreen.frameDelay},
        {3, ActivationScreen.animOffsets[4],
               2, ActivationScreen.animOffsets[6],
               5, ActivationScreen.rowOffsets[2], ActivationScreen.frameDelay},
        {3, ActivationScreen.animOffsets[5],
               2, ActivationScreen.animOffsets[6],
               5, ActivationScreen.rowOffsets[3], ActivationScreen.frameDelay},
        {4, ActivationScreen.animOffsets[0],
               2, ActivationScreen.animOffsets[6],
               3, ActivationScreen.animOffsets[6], ActivationScreen.frameDelay},
        {4, ActivationScreen.animOffsets[1],
               2, ActivationScreen.animOffsets[6],
               3, ActivationScreen.animOffsets[6], ActivationScreen.frameDelay},
        {4, ActivationScreen.animOffsets[2],
               2, ActivationScreen.animOffsets[6],
               3, ActivationScreen.animOffsets[6], ActivationScreen.frameDelay},
        {4, ActivationScreen.animOffsets[6],
               2, ActivationScreen.animOffsets[6],
               3, ActivationScreen.animOffsets[6], 1000}
    };

    /**
     * Index of the next animScript row; drawAnimation advances it once per paint.
     */
    private static int animStep = 0;
    private static Player soundPlayer = null;
    private static boolean needsConfirm;
    private static String storeName = "ACTIVE";
    private static String message;
    private static String responseBody;
    /**
     * Status text from the last response; requestActivation clears it first, so a failure with
     * nothing parsed is shown as -1.
     */
    private static String statusCode = "";
    private static Image tileImage = null;
    private static Image background;
    private static Image clearImage;
    private static Image[] logoImages;
    private static Image gameLogo;
    private static Image soundAskImage;
    private static Image starImage;
    private static Image logo51Image;
    private static Image logo52Image;
    /**
     * Star row position and gap, computed in loadResources so the label image plus five half-width
     * stars is centred.
     */
    private static int starStartX;
    private static int starStartY;
    private static int starSpacing;
    /**
     * Extra downward shift for animation images (rowOffsetY) and for the logo51/logo52 pieces
     * (iconOffsetY), set per screen height.
     */
    private static int rowOffsetY;
    private static int iconOffsetY;
    private static int screenWidth;
    private static int screenHeight;
    private static boolean soundEnabled = false;
    /** the end ad's session has started (one for all presses of the more-games key) */
    private static boolean isEndInstanceRunning;
    public long lastTick = 0L;   
    private static MIDlet midlet;     
    public static Image moreGameImage;  
    /**
     * Whether the exit dialog still shows; handleDialogKey returns it and drawExitScreen draws
     * nothing once it is false.
     */
    public static boolean visible = true;
    /**
     * True on the exit dialog's second page, which shows the more-games image and text.
     */
    public static boolean moreGameShown = false;
    /**
     * Pixels of a 10x10 ARGB tile for drawTiledPattern; element 0 holds the colour tileImage was
     * last built from.
     */
    private static int[] pixelBuffer = new int[100];

    /// <summary>
    /// 初始化激活界面并预加载必要资源
    /// </summary>
    public ActivationScreen(int width, int height, boolean soundOn) {
        screenWidth  = width;
        screenHeight = height;
        // init runs first because loadConfig sets businessFlag, which the branch below reads.
        this.init();
        // Set before loadResources, which loads the sound and the prompt image only when this is
        // true.
        soundEnabled = soundOn;
        // Flag 0 needs only the four /bin/logo_N.png splash images; drawSplash shows indices 0, 1
        // and 3 and skips any that fail to load.
        if (businessFlag == 0) {
            logoImages = new Image[4];
            for (int i = 0; i < logoImages.length; i++) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("/bin/logo_").append(i).append(".png");
                logoImages[i] = loadImage(buffer.toString());
            }
        } else {
            // Screens narrower than 176 skip the background and animation images, matching paint,
            // which runs the splash instead of the animation there.
            loadResources(width < 176);
        }
    }

    /// <summary>
    /// 绘制激活流程当前所处阶段的画面
    /// </summary>
    public static void paint(Graphics graphics) {
        // drawSplash does not count frames itself, so paint increments frameCount before each
        // splash frame.
        if (businessFlag == 0) {
            frameCount++;
            drawSplash(graphics);
        } else {
            switch (phase) {
            case 0:
                drawLogo(graphics);
                break;
            case 1:
                drawLogo(graphics);
                drawSoundAsk(graphics);
                break;
            case 2:
                // Same width test as in the constructor, so drawAnimation only runs when the six
                // logo images and the background were requested.
                if (screenWidth < 176) {
                    frameCount++;
                    drawSplash(graphics);
                } else {
                    drawAnimation(graphics);
                }
            }
        }

    }

    /// <summary>
    /// 绘制激活结果或提示框
    /// </summary>
    public static void drawActivationScreen(Graphics graphics) {
        fillBackground(graphics, 0);
        // Centres the dialog on the first call; for a 240x320 screen init gives 220x300, so
        // dialogX and dialogY become 10.
        if (dialogX == 0 || dialogY == 0) {
            dialogX = (screenWidth  - dialogWidth)  / 2;
            dialogY = (screenHeight - dialogHeight) / 2;
        }
        if (dialogRect == null) {
            dialogRect    = new int[4];
            dialogRect[0] = dialogX;
            dialogRect[1] = dialogY;
            dialogRect[2] = dialogWidth;
            dialogRect[3] = dialogHeight;
        }
        drawDialogBox(graphics, dialogRect);
        // Text area inset inside the panel: with dialogRect {10, 10, 220, 300} it is {25, 30, 190,
        // 250}, leaving room at the bottom for the button labels.
        if (innerRect == null) {
            innerRect    = new int[4];
            innerRect[0] = dialogRect[0] + 15;
            innerRect[1] = dialogRect[1] + 20;
            innerRect[2] = dialogRect[2] - 30;
            innerRect[3] = dialogRect[3] - 50;
        }
        if (message != null) {
            // Anchor 17 (HCENTER|TOP) centres each line while busy, otherwise lines start at the
            // left edge; the drawn height minus the box height gives how far the text can scroll.
            scrollMax = drawWrappedText(graphics, message, scrollOffset, innerRect,
                             !busy ? 0 : 17, 16756480) - innerRect[3];
        }
        // The bar is drawn only when the text overflows, which also keeps drawScrollBar from
        // dividing by zero.
        if (scrollMax > 0) {
            drawScrollBar(graphics, new int[]{innerRect[0] + innerRect[2] + 3,
                                          innerRect[1] + 5, 6, innerRect[3] - 15});
        }
        // drawWrappedText left the clip on the text box, so it is reset before the labels go below
        // it.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        String[] buttons = getButtonLabels();
        // Labels sit at the dialog's bottom corners (anchor 36 bottom-left, 40 bottom-right); a
        // null label is not drawn, an empty one is drawn blank.
        if (buttons[0] != null) {
            drawOutlinedText(graphics, buttons[0], dialogX + 5,
                          dialogHeight + dialogY - 5,
                          36, 16756480, 0);
        }
        if (buttons[1] != null) {
            drawOutlinedText(graphics, buttons[1], dialogX + dialogWidth - 5,
                          dialogHeight + dialogY - 5,
                          40, 16756480, 0);
        }
    }

    /**
     * The thumb is a quarter of the track and moves over the other three quarters in proportion to
     * the scroll: a track of 235 gives 176 px of travel, so scrollOffset -50 of scrollMax 100 puts
     * it 88 px down. Two triangles above and below act as arrows.
     */
    private static void drawScrollBar(Graphics graphics, int[] bar) {
        graphics.setColor(16764672);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawRect(bar[0], bar[1], bar[2], bar[3]);
        graphics.fillRect(bar[0], bar[1] +
           Math.abs(scrollOffset * (bar[3] * 3 / 4) / scrollMax), bar[2],
           bar[3] / 4);
        graphics.fillTriangle(bar[0], bar[1] - 1, bar[0] + bar[2] / 2,
                        bar[1] - bar[2] - 1, bar[0] + bar[2], bar[1] - 1);
        graphics.fillTriangle(bar[0], bar[1] + bar[3] + 2, bar[0] +
                        bar[2] / 2, bar[1] + bar[3] + 2 + bar[2],
                        bar[0] + bar[2], bar[1] + bar[3] + 2);
    }

    /// <summary>
    /// 处理激活弹窗中的上下键（滚动提示）及按钮按下事件
    /// </summary>
    public static void handleKeyPressed() {
        // Negative key codes are folded to positive, so they must match leftKey, rightKey, keyUp
        // or keyDown as stored by setKeyCodes.
        int key = Math.abs(keyPressed);
        keyPressed = 0;
        if (key == 0) {
            return;
        }
        // Up and down keys are consumed by scrolling only when the text overflows; otherwise they
        // fall through to the button checks.
        if (scrollMax > 0 && scrollByKey(key)) {
            return;
        }
        // The confirm and back keys trade soft keys under the swapped layout, matching the label
        // order from getButtonLabels.
        int okKey  = leftKey;
        int cancKey = rightKey;
        if (swapKeys == 1) {
            okKey   = rightKey;
            cancKey = leftKey;
        }
        // While a request runs every key is dropped, so a second activate cannot start.
        if (!busy) {
            if (confirmPending) {
                if (key == okKey) {
                    scrollOffset = 0;
                    confirmPending = false;
                    // With needsConfirm the first confirm only opens the second page; otherwise it
                    // starts the request at once.
                    if (needsConfirm) {
                        buyConfirm = true;
                        message = confirmText;
                    } else {
                        scrollOffset = 0;
                        activate();
                    }
                } else if (key == cancKey) {
                    scrollOffset = 0;
                    finished = true;
                }
            } else if (buyConfirm) {
                if (key == okKey) {
                    buyConfirm = false;
                    scrollOffset = 0;
                    activate();
                } else if (key == cancKey) {
                    showBuyInfo();
                }
            } else if (requestOk || activated) {
                if (key == cancKey) {
                    scrollOffset = 0;
                    finished = true;
                }
            } else if (canRetry) {
                if (key == okKey) {
                    canRetry = false;
                    scrollOffset = 0;
                    activate();
                } else if (key == cancKey) {
                    showBuyInfo();
                }
            }
        }
    }

    /**
     * Sends the activation request and turns its result into a message: an earlier activation
     * gives the already-bought text, hRet 0 gives the success text, and anything else gives the
     * failure text with the status code appended. Both success cases set purchased and store it;
     * failure sets canRetry. Any exception is swallowed, leaving the state as it was.
     */
    private static void activate() {
        try {
            // The threaded path runs the request on its own thread so paint can show the busy text
            // meanwhile; it reaches the private fields through the static setters and getters at
            // the end of the class.
            if (threadedActivation) {
                (new Thread() {
                    public void run() {
                        ActivationScreen.setBusy(true);
                        ActivationScreen.setMessage("\u8bf7\u7a0d\u7b49\u6e38\u620f\u6fc0\u6d3b\u4e2d...");
                        ActivationScreen.setRequestOk(ActivationScreen.checkActivation());
                        try {
                            Thread.yield();
                        } catch (Exception e) {

                        }
                        // An earlier activation counts as success even when hRet is not 0, so the
                        // dialog offers only back.
                        ActivationScreen.setRequestOk(ActivationScreen.getRequestOk() || ActivationScreen.getActivated());
                        ActivationScreen.setBusy(false);
                        ActivationScreen.setCanRetry(!ActivationScreen.getRequestOk());
                        if (ActivationScreen.getActivated()) {
                            ActivationScreen.setMessage((String)null);
                            ActivationScreen.setMessage(ActivationScreen.getAlreadyBoughtMsg());
                            ActivationScreen.purchased = true;
                            ActivationScreen.persistState();
                        } else if (ActivationScreen.getRequestOk()) {
                            ActivationScreen.purchased = true;
                            ActivationScreen.persistState();
                            ActivationScreen.setMessage((String)null);
                            ActivationScreen.setMessage(ActivationScreen.getSuccessMsg());
                        } else {
                            ActivationScreen.setMessage((String)null);
                            // statusCode is empty when the response was not 200 or could not be
                            // read, so the shown code becomes -1.
                            if (ActivationScreen.getStatusCode().equals("")) {
                                ActivationScreen.setStatusCode("-1");
                            }
                            ActivationScreen.setMessage(new StringBuffer().append(ActivationScreen.getFailMsg()).append("(\u72b6\u6001\u7801: ").append(ActivationScreen.getStatusCode()).append(")").toString());
                        }
                        // Cleared last so the result state, not the buy-info state, decides the
                        // next key press.
                        ActivationScreen.setConfirmPending(false);
                    }
                }).start();
            } else {
                busy = true;
                message = "\u8bf7\u7a0d\u7b49\u6e38\u620f\u6fc0\u6d3b\u4e2d...";
                requestOk = requestActivation();
                try {
                    // The blocking path also waits five seconds on the calling thread before
                    // showing the result.
                    Thread.sleep(5000L);
                } catch (Exception e) {

                }
                requestOk = requestOk || activated;
                busy = false;
                canRetry = !requestOk;
                if (activated) {
                    message = null;
                    message = alreadyBoughtMsg;
                    purchased = true;
                    saveState();
                } else if (requestOk) {
                    purchased = true;
                    saveState();
                    message = null;
                    message = successMsg;
                } else {
                    message = null;
                    if (statusCode.equals("")) {
                        statusCode = "-1";
                    }

                    message = new StringBuffer().append(failMsg).append("(\u72b6\u6001\u7801: ").append(statusCode).append(")").toString();
                }

                confirmPending = false;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Moves the text 10 px per press and clamps it: with scrollMax 25, down goes 0, -10, -20, then
     * -25 because 20 >= 15; up goes back -15, -5, then 0. Keys 50 and 56 are the number keys 2 and
     * 8.
     */
    private static boolean scrollByKey(int key) {
        if (key == 50  || key == keyUp) {
            scrollOffset = scrollOffset + 10 >= 0 ? 0 : scrollOffset + 10;
            return true;
        } else if (key == 56  || key == keyDown) {
            scrollOffset = -scrollOffset >= scrollMax - 10 ? -scrollMax :
                           scrollOffset - 10;
            return true;
        } else {
            return false;
        }
    }

    /// <summary>
    /// 开机Logo和声音询问阶段的按键处理
    /// </summary>
    public static void handleLogoKey() {
        // Keys only matter on the sound prompt: left plays the logo sound and right skips it, and
        // both move on to stage 2.
        int key = Math.abs(keyPressed);
        keyPressed = 0;
        if (soundEnabled && businessFlag != 0) {
            if (phase == 1) {
                if (key == leftKey) {
                    soundPlayed = true;
                    playSound();
                    phase = 2;
                } else if (key == rightKey) {
                    soundPlayed = false;
                    phase = 2;
                }
            }
        }
    }

    private static void drawLogo(Graphics graphics) {
        frameCount++;
        fillBackground(graphics, 0);
        // The logo is centred across and placed in the upper half: for height 320 and a 60 px logo
        // the top is (160 - 60) >> 1 = 50.
        graphics.drawImage(gameLogo, screenWidth - gameLogo.getWidth() >> 1,
                    screenHeight / 2 - gameLogo.getHeight() >> 1, 20);
        // With no stars, logo image 2 is centred just under the game logo; otherwise it starts the
        // centred row at starStartX with the stars to its right.
        if (starCount == 0) {
            int base = (screenHeight / 2 - gameLogo.getHeight() >> 1) +
                           gameLogo.getHeight();
            graphics.drawImage(logoImages[2], screenWidth / 2, base +
                        logoImages[2].getHeight() / 2, 17);
        } else {
            graphics.drawImage(logoImages[2], starStartX, starStartY, 20);
            // Stars are centred vertically on logo image 2; each index below starCount draws the
            // left half of the star image, the rest the right half.
            int baseY = starStartY + (logoImages[2].getHeight() -
                           starImage.getHeight() >> 1);
            for (int i = 0; i < 5; i++) {
                drawStar(logoImages[2].getWidth() + starStartX + starSpacing +
                      i * (starSpacing + (starImage.getWidth() >> 1)), baseY, i >=
                      starCount ? starImage.getWidth() >> 1 : 0, 0, graphics);
            }
        }
        // After 11 logo frames the sound prompt is added; frameCount keeps counting while the
        // prompt waits for a key.
        if (frameCount > 10) {
            phase = 1;
        }

    }

    /**
     * Clips to half the star image's width, so clipOffsetX 0 shows its left half and clipOffsetX
     * set to that half width shifts the image left to show its right half.
     */
    private static void drawStar(int x, int y, int clipOffsetX, int clipOffsetY,
                          Graphics graphics) {
        graphics.setClip(x, y, starImage.getWidth() >> 1,
                     starImage.getHeight());
        graphics.drawImage(starImage, x - clipOffsetX, y - clipOffsetY, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Shows three 20-frame slots: image 0 for frames 0 to 19, image 1 for 20 to 39, image 3 for 40
     * to 59, then frees resources and ends the flow.
     */
    private static void drawSplash(Graphics graphics) {
        if (frameCount < 20) {
            fillBackground(graphics, businessFlag == 0 ? 16777215 : 0);
            if (logoImages[0] != null) {
                graphics.drawImage(logoImages[0], screenWidth / 2,
                            screenHeight / 2, 3);
            } else {
                // A missing image jumps frameCount 20 ahead, so the next slot's check in this same
                // call draws its image instead.
                frameCount += 20;
            }
        }
        if (frameCount >= 20 && frameCount < 40) {
            fillBackground(graphics, businessFlag == 0 ? 16777215 : 0);
            if (logoImages[1] != null) {
                graphics.drawImage(logoImages[1], screenWidth / 2,
                            screenHeight / 2, 3);
            } else {
                frameCount += 20;
            }
        }
        if (frameCount >= 40 && frameCount < 60) {
            if (logoImages[3] != null) {
                // The third slot always fills white, whatever the business flag.
                fillBackground(graphics, 16777215);
                graphics.drawImage(logoImages[3], screenWidth / 2, screenHeight / 2, 3);
            } else {
                frameCount += 20;
            }
        }
        if (frameCount >= 60) {
            releaseResources();
            finished = true;
        }
    }

    private static void drawSoundAsk(Graphics graphics) {
        // The prompt is anchored bottom-left (36); without sound or without the image the prompt
        // is skipped and stage 2 begins.
        if (soundEnabled && soundAskImage != null) {
            graphics.drawImage(soundAskImage, 0, screenHeight, 36);
        } else {
            phase = 2;
        }
    }

    private static void fillBackground(Graphics graphics, int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void drawAnimation(Graphics graphics) {
        graphics.drawImage(background, screenWidth / 2, screenHeight / 2, 3);
        for (int i = 0; i < 3; i++) {
            try {
                // Pauses 500 ms for each type 0 or 1 cell at animOffsets[2]; only the second row
                // has two such cells, so that frame holds for a second.
                if ((animScript[animStep][i * 2] == 0 ||
                     animScript[animStep][i * 2] == 1) &&
                    animScript[animStep][i * 2 + 1] ==
                    animOffsets[2]) {
                    Thread.sleep(500L);
                }
            } catch (Exception e) {

            }
            if (animScript[animStep][i * 2] == -1) {
                continue;
            }
            int x = columnX[i];
            // Types 3 and 4 draw logo images 3 and 4 in the first and third columns whatever the
            // cell's column.
            if (animScript[animStep][i * 2] == 3) {
                x = columnX[0];
            } else if (animScript[animStep][i * 2] == 4) {
                x = columnX[2];
            }
            // Type 5 maps the row offset to a piece: 18 draws logo51 at 73 plus iconOffsetY, 15
            // draws logo image 5 at 100 plus rowOffsetY, -2 draws logo52 at 72 plus iconOffsetY,
            // and 0 draws nothing; deltas nudge the second and third columns 1 px left.
            if (animScript[animStep][i * 2] == 5) {
                int[] deltas = {0, -1, -1};
                if (animScript[animStep][i * 2 + 1] == rowOffsets[0]) {
                    graphics.drawImage(logo51Image, x + deltas[i], 73 + iconOffsetY, 1 | 16);
                } else if (animScript[animStep][i * 2 + 1] == rowOffsets[1]) {
                    graphics.drawImage(logoImages[animScript[animStep][i * 2]], x,
                                100 + rowOffsetY, 3);
                } else if (animScript[animStep][i * 2 + 1] == rowOffsets[2]) {
                    graphics.drawImage(logo52Image, x + deltas[i], 72 + iconOffsetY, 1 | 16);
                }
            } else {
                // Other types draw their logo image centred at the column, offset from a base line
                // of 100 plus rowOffsetY.
                graphics.drawImage(logoImages[animScript[animStep][i * 2]], x,
                            animScript[animStep][i * 2 + 1] + 100 + rowOffsetY,
                            3);
            }
        }
        animStep++;
        // After the last row the images are freed and the paint call holds one second before
        // ending the flow.
        if (animStep >= animScript.length) {
            releaseResources();
            try {
                Thread.sleep(1000L);
                finished = true;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Draws the text four times at 1 px offsets in outlineColor, then once on top in color, and
     * restores the previous colour; a negative outlineColor skips the outline, though every caller
     * here passes 0 or more.
     */
    private static final void drawOutlinedText(Graphics graphics, String text,
                                    int x, int y,
                                    int anchor, int color, int outlineColor) {
        int oldColor = graphics.getColor();
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x - 1, y, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
        graphics.setColor(oldColor);
    }

    /**
     * The border is drawn one pixel larger than the panel, since drawRect covers width plus one.
     */
    private static void drawDialogBox(Graphics graphics, int[] rect) {
        drawPanel(graphics, rect[0], rect[1], rect[2], rect[3]);
        graphics.setColor(10921638);
        graphics.drawRect(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Fills with the tiled colour, then draws two nested rounded frames, an inner frame and three
     * decorative lines at fixed offsets from the corner.
     */
    private static void drawPanel(Graphics graphics, int x, int y, int width,
                           int height) {
        drawTiledPattern(graphics, x, y, width, height, -2062857191);
        graphics.setColor(1789033);
        graphics.drawRoundRect(x + 1, y + 1, width - 2, height - 2, 2, 2);
        graphics.setColor(4726840);
        graphics.drawRoundRect(x + 2, y + 2, width - 4, height - 4, 2, 2);
        graphics.setColor(4726840);
        graphics.drawRoundRect(x + 5, y + 5, width - 10, height - 10, 2, 2);
        graphics.drawLine(x + 5, y + 12, x + width - 10, y + 12);
        graphics.drawLine(x + 5, y + 19, x + width * 2 / 3, y + 19);
        graphics.drawLine(x + 12, y + 5, x + 12, y + height - 10);
    }

    /**
     * Rebuilds the 10x10 tile only when the colour changes, then covers the area with tiles in 10
     * px steps; tiles past the edge are cut off by the clip set here.
     */
    private static final void drawTiledPattern(Graphics graphics, int x, int y,
                                    int width, int height, int argb) {
        int tileX = 0, tileY = 0;
        graphics.setClip(x, y, width, height);
        if (pixelBuffer[0] != argb) {
            tileImage = null;
            for (int i = pixelBuffer.length - 1; i >= 0; i--) {
                pixelBuffer[i] = argb;
            }
            tileImage = Image.createRGBImage(pixelBuffer, 10, 10, true);
        }
        for (; tileY < height; tileY += 10) {
            for (; tileX < width; tileX += 10) {
                graphics.drawImage(tileImage, x + tileX, y + tileY, 0);
            }
            tileX = 0;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Breaks text greedily by character width and by the '&' and '|' markers, draws each line at
     * offsetY from the box top, and returns the height used: lines times font height plus 5. Three
     * lines with a 16 px font return 63. Empty text returns -rect[1], so scrollMax stays negative.
     */
    private static int drawWrappedText(Graphics graphics, String text, int offsetY,
                                int[] rect, int anchor, int color) {
        int lineX = rect[0], lineY = rect[1], maxWidth = rect[2], index = 0,
             lineWidth = 0, lineSpacing = 5, lineStart = 0, bottom = 0;
        String line = null;
        graphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        for (index = 0; index < text.length(); index++) {
            lineWidth += graphics.getFont().charWidth(text.charAt(index));
            // '&' 和 '|' 表示强制换行
            if (text.charAt(index) == 38  || text.charAt(index) == 124 ) {
                line = text.substring(lineStart, index);
                lineStart = index + 1;
                lineWidth = 0;
            } else {
                // The character that overflowed is stepped back over, so the next pass measures it
                // again as the first character of the next line.
                if (lineWidth > maxWidth) {
                    index--;
                    line = text.substring(lineStart, index + 1);
                    lineWidth = 0;
                    lineStart = index + 1;
                } else if (index == text.length() - 1) {
                    line = text.substring(lineStart, index + 1);
                    lineWidth = 0;
                }
            }
            if (line != null) {
                int[] point = computeAnchor(rect, anchor);
                lineX = point[0];
                graphics.setColor(color);
                // Without needsConfirm a line equal to this literal is drawn centred on the screen
                // in its own colour instead of at the box anchor.
                if (!needsConfirm && line.equals("正版激活")) {
                    graphics.setColor(16711680);
                    graphics.drawString(line, screenWidth >> 1, lineY + offsetY, 1 | 16);
                } else {
                    graphics.drawString(line, lineX, lineY + offsetY, anchor);
                }
                lineY += graphics.getFont().getHeight() + lineSpacing;
                bottom = lineY;
                line = null;
            }
        }
        // Relative to the box top, so the caller can subtract the box height to get the scroll
        // range.
        return bottom - rect[1];
    }

    /**
     * Turns a box and MIDP anchor bits into the reference point: BOTTOM (32) moves to the lower
     * edge, HCENTER (1) to the middle, RIGHT (8) to the right edge; anchor 17 on {25, 30, 190,
     * 250} gives {120, 30}.
     */
    private static int[] computeAnchor(int[] rect, int anchor) {
        int[] point = new int[2];
        point[0] = rect[0];
        point[1] = rect[1];
        if ((anchor & 32) != 0) {
            point[1] += rect[3];
        }
        if ((anchor & 1) != 0) {
            point[0] += rect[2] >> 1;
        } else if ((anchor & 8) != 0) {
            point[0] += rect[2];
        }
        return point;
    }

    /**
     * Returns the left and right label; swapKeys reverses each pair so the confirm label sits over
     * the key that confirms. Busy gives two empty strings, and a state with no match leaves both
     * null so nothing is drawn.
     */
    private static String[] getButtonLabels() {
        String[] labels = new String[2];
        if (!buyConfirm) {
            if (busy) {
                labels[0] = "";
                labels[1] = "";
            } else if (confirmPending) {
                if (swapKeys == 0) {
                    labels[0] = "\u786e\u8ba4";
                    labels[1] = "\u8fd4\u56de";
                } else {
                    labels[0] = "\u8fd4\u56de";
                    labels[1] = "\u786e\u8ba4";
                }
            } else if (requestOk || activated) {
                if (swapKeys == 0) {
                    labels[0] = "";
                    labels[1] = "\u8fd4\u56de";
                } else {
                    labels[0] = "\u8fd4\u56de";
                    labels[1] = "";
                }
            } else if (canRetry) {
                if (swapKeys == 0) {
                    labels[0] = "\u91cd\u8bd5";
                    labels[1] = "\u8fd4\u56de";
                } else {
                    labels[0] = "\u8fd4\u56de";
                    labels[1] = "\u91cd\u8bd5";
                }
            }
        } else if (swapKeys == 0) {
            labels[0] = "\u786e\u8ba4";
            labels[1] = "\u8fd4\u56de";
        } else {
            labels[0] = "\u8fd4\u56de";
            labels[1] = "\u786e\u8ba4";
        }
        return labels;
    }

    /**
     * Sends a GET to activeUrl and reads the body as text fields ended by a carriage return:
     * status sets statusCode and activated, and the result is true only when hRet is 0. A non-200
     * reply or any exception returns false without touching activated.
     */
    private static boolean requestActivation() {
        InputStream stream = null;
        HttpConnection connection = null;
        // Cleared so the caller can tell that no status was parsed this time.
        statusCode = "";
        try {
            connection = (HttpConnection)Connector.open(activeUrl);
            Thread.yield();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("X-Online-Host", "gmp.i139.cn:80");
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("Accept", "*/*");
            if (connection.getResponseCode() != 200) {
                return false;
            }
            stream = connection.openInputStream();
            responseBody = readStream(stream);
            stream.close();
            connection.close();

            // status=1301 means an earlier activation; a body "hRet=0\r\nstatus=1301\r\n" sets
            // statusCode to 1301, activated to true and returns true.
            statusCode = extractValue(responseBody, "status=", "\r");
            // 1301 表示已激活过
            activated = statusCode.equals("1301");
            String hRet = extractValue(responseBody, "hRet=", "\r");
            return hRet.equals("0");
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                    stream = null;
                }
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns the text between startKey and the next endKey after it, or an empty string when
     * either is missing; for "status=" in "hRet=0\r\nstatus=1301\r\n" start is 15, end is 19,
     * giving "1301".
     */
    private static String extractValue(String text, String startKey, String endKey) {
        int startLen = startKey.length();
        int start = -1;
        if ((start = text.indexOf(startKey)) > -1) {
            start += startLen;
        }
        int end = -1;
        end = text.indexOf(endKey, start + 1);
        return start > -1 && end > -1 ? text.substring(start, end) : "";
    }

    /**
     * Reads to end of stream one byte per char, so only single-byte text keeps its meaning; the
     * field names and codes parsed here are ASCII.
     */
    private static String readStream(InputStream in) throws IOException {
        StringBuffer buffer = new StringBuffer();
        int read;
        while ((read = in.read()) != -1) {
            buffer.append((char)read);
        }
        return buffer.toString();
    }

    /// <summary>
    /// 处理退出确认或营销弹窗的按键（确认/取消）
    /// </summary>
    public static boolean handleDialogKey() {
        // Returns whether the exit dialog stays visible. With flag 0, back ends the game and
        // confirm closes the dialog; otherwise left ends the game and right opens the more-games
        // page or closes, and on that page left opens the more-games link and right closes.
        int key = Math.abs(keyPressed);
        keyPressed = 0;
        if (key == 0) {
            return visible;
        } else if (businessFlag == 0) {
            int okKey  = leftKey;
            int cancKey = rightKey;
            if (swapKeys == 1) {
                okKey   = rightKey;
                cancKey = leftKey;
            }
            if (key == cancKey) {
                finished = true;
            } else if (key == okKey) {
                visible = false;
            }
        } else if (!moreGameShown) {
            if (key == leftKey) {
                finished = true;
            } else if (key == rightKey) {
                if (showMoreGame) {
                    moreGameShown = true;
                } else {
                    visible = false;
                }
            }
        } else if (key == leftKey) {
            openMoreGame();
        } else if (key == rightKey) {
            visible = false;
            moreGameImage = null;
        }

        return visible;
    }

    /**
     * Draws nothing once visible is false; flag 0 shows white outlined text with labels swapped
     * under swapKeys, other flags show the exit page or, after moreGameShown, the more-games page.
     */
    public static void drawExitScreen(Graphics graphics) {
        if (!visible) {
            return;
        }
        fillBackground(graphics, 0);
        if (businessFlag == 0) {
            drawOutlinedText(graphics, "\u786e\u8ba4\u9000\u51fa", screenWidth / 2, screenHeight
                          / 2, 33, 16777215, 0);
            drawOutlinedText(graphics, swapKeys == 1 ? "\u662f" : "\u5426",
                          screenWidth - 5, screenHeight - 5,
                          40, 16777215, 0);
            drawOutlinedText(graphics, swapKeys == 1 ? "\u5426" : "\u662f", 5,
                          screenHeight - 5, 36, 16777215, 0);
        } else {
            // The image is loaded on first draw and dropped again when the more-games page is
            // closed.
            if (moreGameImage == null) {
                moreGameImage = loadImage("/bin/sp/moreGame.png");
            }
            String[] lines = new String[3];
            graphics.setColor(16777215);
            if (moreGameShown) {
                graphics.drawImage(moreGameImage, screenWidth / 2, screenHeight / 2, 3);
                lines[0] = "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f";
                lines[1] = "\u5c3d\u5728\u6e38\u620f\u9891\u9053";
                lines[2] = "wap.mobilegames.example";

                for (int i = 0; i < lines.length; i++) {
                    // Lines are anchored bottom-centre (33) and stacked downward from the screen
                    // centre, one font height plus 1 px apart.
                    graphics.drawString(lines[i], screenWidth / 2, screenHeight / 2 + i *
                                 (graphics.getFont().getHeight() + 1), 33);
                }
                drawOutlinedText(graphics, "\u786e\u8ba4", 5, screenHeight - 5, 36,
                              0, 16711680);
                drawOutlinedText(graphics, "\u9000\u51fa", screenWidth - 5,
                              screenHeight - 5, 40, 0, 65280);
                return;
            }
            drawOutlinedText(graphics, "\u786e\u8ba4\u9000\u51fa", screenWidth / 2, screenHeight
                          / 2, 33, 0, 16777215);
            drawOutlinedText(graphics, "\u662f", screenWidth - 5, screenHeight - 5,
                          40, 0, 16711680);
            drawOutlinedText(graphics, "\u5426", 5, screenHeight - 5, 36, 0, 65280);
        }
    }

    /**
     * Puts the activation dialog in its first state: the buy-info text from the top with every
     * result flag cleared, so handleKeyPressed takes the confirmPending branch and getButtonLabels
     * shows the confirm pair.
     */
    public static void showBuyInfo() {
        message = null;
        message = buyInfo;
        confirmPending = true;
        scrollOffset = 0;
        buyConfirm = false;
        requestOk = false;
        activated = false;
        canRetry = false;
    }

    /**
     * threaded picks how activate runs, ads picks whether the more-games key also starts the ad
     * thread, and owner is the MIDlet used for platformRequest.
     */
    public void configure(boolean moreGame, boolean ads, boolean threaded, MIDlet owner) {
        showMoreGame = moreGame;
        threadedActivation = threaded;
        adsEnabled = ads;
        midlet = owner;
    }

    /**
     * Codes are stored as given, while handlers compare them with the absolute pressed code, so a
     * negative code passed here never matches a press.
     */
    public static void setKeyCodes(int up, int down, int left, int right) {
        keyUp     = up;
        keyDown   = down;
        leftKey   = left;
        rightKey  = right;
        // 该按键布局下左右软键互换
        if (Math.abs(leftKey) == 21 && Math.abs(keyDown) == 6) {
            swapKeys = 1;
        } else {
            swapKeys = 0;
        }
    }

    /**
     * Maps taps in 30 px squares at the dialog's bottom corners to the left and right keys; with
     * dialogX 10, dialogY 10, width 220 and height 300 the left square is x 11 to 39, y 281 to
     * 309. It relies on drawActivationScreen having set dialogX and dialogY.
     */
    public static void handlePointerPressed(int x, int y) {
        if (x > dialogX && x < dialogX + 30 && y >
                dialogY + dialogHeight - 30 && y <
                dialogY + dialogHeight) {
            setKeyPressed(leftKey);
        }
        if (x > dialogX + dialogWidth - 30 && x <
                dialogX + dialogWidth && y >
                dialogY + dialogHeight - 30 && y <
                dialogY + dialogHeight) {
            setKeyPressed(rightKey);
        }
    }

    /**
     * Loads the startup images and sound and sets layout for the screen size; an exception part
     * way stops the rest silently, leaving later fields at their defaults.
     */
    private static void loadResources(boolean smallScreen) {
        try {
            if (soundEnabled) {
                loadSound();
            }
            gameLogo = loadImage("/bin/sp/gameLogo.png");
            starImage = loadImage("/bin/sp/star.png");
            if (soundEnabled) {
                soundAskImage = loadImage("/bin/sp/soundAsk.png");
            }
            // Sound stays on only if the prompt image loaded, because the prompt is the only way
            // to choose it.
            soundEnabled = soundEnabled && soundAskImage != null;
            if (!smallScreen) {
                background = loadImage("/bin/sp/bg.png");
                logo51Image = loadImage("/bin/sp/logo51.png");
                logo52Image = loadImage("/bin/sp/logo52.png");
                // Large screens load six logo images, since animScript refers to index 5; small
                // screens load four for the splash.
                logoImages = new Image[6];
            } else {
                logoImages = new Image[4];
            }
            for (int i = 0; i < logoImages.length; i++) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("/bin/sp/logo").append(i).append(".png");
                logoImages[i] = loadImage(buffer.toString());
            }
            // Heights not listed keep the default columns and zero extra offsets; height 208
            // changes columns only when the width is also 208.
            switch (screenHeight) {
            case 208:
                if (screenWidth == 208) {
                    columnX[0] = 40;
                    columnX[1] = 102;
                    columnX[2] = 165;
                }
                break;
            case 240:
                columnX[0] = 75;
                columnX[1] = 160;
                columnX[2] = 245;
                rowOffsetY = 20;
                break;
            case 307:
            case 308:
            case 309:
            case 310:
            case 320:
                columnX[0] = 49;
                columnX[1] = 120;
                columnX[2] = 190;
                rowOffsetY = 58;
                iconOffsetY = 38;
                break;
            case 360:
                columnX[0] = 110;
                columnX[1] = 180;
                columnX[2] = 250;
                rowOffsetY = 88;
                iconOffsetY = 88;
            }
            starSpacing = 2;
            // Centres the label image plus five half-width stars: width 240, 20 px star, 60 px
            // label and spacing 2 give (240 - 60 - 60 - 2) >> 1 = 59.
            starStartX = screenWidth - 5 * (starSpacing + (starImage.getWidth() / 2)) - logoImages[2].getWidth() + (-starSpacing) >> 1;
            starStartY = screenHeight >> 1;
        } catch (Exception e) {

        }

    }

    /**
     * Returns null on any failure, so a missing resource shows up later as a null image rather
     * than here.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {

        }
        return image;
    }

    private static boolean loadSound() {
        try {
            // A missing resource makes createPlayer throw, leaving soundPlayer null and the method
            // returning false.
            soundPlayer = Manager.createPlayer("".getClass().getResourceAsStream("/bin/sp/logo_soud.wav"), "audio/x-wav");
        } catch (Exception e) {

        }
        return (soundPlayer != null);
    }

    private static void playSound() {
        if (!soundEnabled) {
            return;
        }
        try {
            // State 400 is Player.STARTED, so a sound already playing is not restarted; loop count
            // 1 plays it once.
            if (soundPlayer != null && soundPlayer.getState() != 400) {
                soundPlayer.setLoopCount(1);
                soundPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops every startup image and closes the player so the memory is free for the game; it
     * expects logoImages to be non-null.
     */
    private static void releaseResources() {
        gameLogo       = null;
        soundAskImage  = null;
        starImage      = null;
        background     = null;
        int i = 0;
        while (i < logoImages.length) {
            logoImages[i] = null;
            i++;
        }
        logoImages  = null;
        logo51Image = null;
        logo52Image = null;
        clearImage  = null;
        if (soundPlayer != null) {
            soundPlayer.close();
        }
        soundPlayer = null;
    }

    /**
     * The dialog is 20 px smaller than the screen in both directions; the saved purchase flag is
     * read only for business flag 2.
     */
    private void init() {
        dialogWidth = screenWidth - 20;
        dialogHeight = screenHeight - 20;
        loadConfig();
        if (businessFlag == 2) {
            loadState();
        }
    }

    /**
     * Reads /bin/active.bin as lines ended by CR LF, where a tag line such as [PRICE] is followed
     * by its value line, then builds buyInfo and confirmText from the values. A final line without
     * CR LF is not kept.
     */
    private void loadConfig() {
        Vector<String> lines = new Vector<String>();
        String pending = null;

        try {
            DataInputStream in = new DataInputStream("/bin/active.bin".getClass().getResourceAsStream("/bin/active.bin"));
            int length = 0;
            String encoding = null;
            // The first three bytes are read as a byte-order mark: FF FE or FE FF picks the UTF-16
            // branch, EF BB BF picks UTF-8, anything else ASCII; the bytes are consumed in every
            // case.
            byte[] bom = new byte[3];
            in.read(bom);
            if (bom[0] == -1 && bom[1] == -2) {
                encoding = "UICODE";
            } else if (bom[0] == -2 && bom[1] == -1) {
                encoding = "UICODE";
            } else if (bom[0] == -17 && bom[1] == -69 && bom[2] == -65) {
                encoding = "UTF-8";
            } else {
                encoding = "US-ASCII";
            }
            byte[] buffer = new byte[128];
            int read = 0;
            while ((read = in.read()) != -1) {
                // The byte after a CR is read at once so CR LF ends a line.
                if (13 == read && in.read() == 10) {
                    if (pending == null) {
                        pending = new String();
                    }
                    lines.addElement(
                       new StringBuffer().append(pending).append(new String(buffer, 0, length, encoding)).toString());
                    pending = null;
                    length = 0;
                } else {
                    buffer[length++] = (byte)read;
                    // Each full 128-byte block is decoded into pending, so lines longer than the
                    // buffer are kept whole.
                    if (length == 128) {
                        if (pending == null) {
                            pending = new String();
                        }
                        pending = new StringBuffer().append(pending).append(new String(buffer, 0, 128, encoding)).toString();
                        length = 0;
                    }
                }
            }
        } catch (IOException e) {

        }
        byte index = 0;
        while (index < lines.size()) {
            String line = (String)lines.elementAt(index);
            // A tag consumes the following line as its value, and the index++ below then skips
            // past that value.
            if (line.indexOf("[GAMENAME]") >= 0) {
                gameName = (String)lines.elementAt(++index);
            } else if (line.indexOf("[VENDOR]") >= 0) {
                vendorName = (String)lines.elementAt(++index);
            } else if (line.indexOf("[PRICE]") >= 0) {
                price = (String)lines.elementAt(++index);
            } else if (line.indexOf("[BUYOK]") >= 0) {
                successMsg = (String)lines.elementAt(++index);
            } else if (line.indexOf("[HADBUY]") >= 0) {
                alreadyBoughtMsg = (String)lines.elementAt(++index);
            } else if (line.indexOf("[BUYFAIL]") >= 0) {
                failMsg = (String)lines.elementAt(++index);
            } else if (line.indexOf("[MOREURL]") >= 0) {
                moreUrl = (String)lines.elementAt(++index);
            } else if (line.indexOf("[ACTIVEURL]") >= 0) {
                activeUrl = (String)lines.elementAt(++index);
            } else if (line.indexOf("[USEAGENT]") >= 0) {
                useAgent = ((String)lines.elementAt(++index)).equals("true");
            } else if (line.indexOf("[BUSINESSFLAG]") >= 0) {
                businessFlag = Integer.parseInt((String)lines.elementAt(++index));
            } else if (line.indexOf("[STAR]") >= 0) {
                starCount = Integer.parseInt((String)lines.elementAt(++index));
            } else if (line.indexOf("[TBCONFIM]") >= 0) {
                needsConfirm = ((String)lines.elementAt(++index)).equals("true");
            }
            index++;
        }
        // The '|' separators become forced line breaks in drawWrappedText.
        buyInfo = new StringBuffer().append("\u6e38\u620f\u540d\u79f0\uff1a").append(gameName)
                .append("|\u670d\u52a1\u63d0\u4f9b\u5546\uff1a").append(vendorName).append("|\u8d44\u8d39\u8bf4\u660e\uff1a")
                .append(price)
                .append("\u5143|\u70b9\u51fb\u786e\u8ba4\u6309\u94ae\u786e\u8ba4\u8d2d\u4e70\u3002\u4e00\u6b21\u6fc0\u6d3b\uff0c\u7ec8\u8eab\u4f7f\u7528\uff0c\u6fc0\u6d3b\u9700\u8054\u7f51\uff0c\u5982\u60a8\u66fe\u6fc0\u6d3b\u8fc7\u672c\u6e38\u620f\u5219\u6b64\u6b21\u6fc0\u6d3b\u4e0d\u6263\u8d39")
                .toString();
        // Without a second confirmation page a heading line is put in front of the buy info.
        if (!needsConfirm) {
            buyInfo = new StringBuffer().append("\u6b63\u7248\u6fc0\u6d3b|").append(buyInfo).toString();
        }
        confirmText = new StringBuffer().append("\u5c0a\u656c\u7684\u5ba2\u6237\uff0c\u60a8\u5373\u5c06\u8d2d\u4e70\uff1a|")
                .append("\u6e38\u620f\u540d\u79f0\uff1a").append(gameName).append("|\u670d\u52a1\u63d0\u4f9b\u5546\uff1a")
                .append(vendorName).append("|\u8d44\u8d39\u8bf4\u660e\uff1a").append(price)
                .append("\u5143|\u70b9\u51fb\u786e\u8ba4\u6309\u94ae\u786e\u8ba4\u8d2d\u4e70\u3002|\u4e2d\u56fd\u79fb\u52a8")
                .toString();
    }

    /**
     * Writes purchased into record 1 of the store; when the store is new a one-byte placeholder is
     * added first so record 1 exists for setRecord to replace.
     */
    private static void saveState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {

        }
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(storeName, true);
                store.addRecord(new byte[] {0}, 0, 1);
            } catch (Exception e) {

            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeBoolean(purchased);
            } catch (Exception e) {

            }
            out.close();
            byte[] data = bytes.toByteArray();
            store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
            bytes.close();
            bytes = null;
            store = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the purchased flag back from record 1; no store means not purchased, and a read error
     * leaves the flag unchanged.
     */
    public void loadState() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {

        }
        if (store == null) {
            purchased = false;
        } else {
            try {
                byte[] record = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                purchased = in.readBoolean();
                in.close();
                store.closeRecordStore();
                in = null;
                record = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Entry for the more-games key on the exit dialog; configure's ads flag decides which path
     * openExitAd takes.
     */
    public static void openMoreGame() {
        openExitAd(adsEnabled);
    }

    /**
     * With ads, a thread opens moreUrl, waits three seconds, then builds the ad settings and shows
     * the ad manager's end ad; without ads the exit dialog closes and moreUrl is opened directly.
     */
    private static void openExitAd(boolean showAd) {
        if (showAd) {
            (new Thread() {
                Hashtable configHashTable;
                MIDlet vservMidlet;

                public void run() {
                    try {
                        ActivationScreen.getMidlet().platformRequest(ActivationScreen.getMoreUrl());
                        Thread.sleep(3000L);
                        vservMidlet = ActivationScreen.getMidlet();
                        // Checked after the wait, so repeated presses each open the link but only
                        // the first builds the ad.
                        if (isEndInstanceRunning) {
                            return;
                        }
                        isEndInstanceRunning = true;
                        configHashTable = new Hashtable();
                        configHashTable.put("staticAdOnlyOnFailure", "false");
                        configHashTable.put("zoneId", "YOUR_ZONE_ID");
                        configHashTable.put("viewMandatory", "true");
                        configHashTable.put("staticAdResource",
                                         "Your_Resource_Name.Extention");
                        configHashTable.put("supportedScreens",
                                         "352x288|300x250|216x162|168x126|120x90");
                        configHashTable.put("staticAdPosition", "0");
                        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                        configHashTable.put("showAds", "true");
                        (new VservManager(vservMidlet, configHashTable)).showAtEnd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            moreGameImage = null;
            visible = false;

            try {
                midlet.platformRequest(moreUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setKeyPressed(int key) {
        keyPressed = key;
    }

    /**
     * These setters return their argument and, with the getters below, let the activation thread
     * in activate reach the private state.
     */
    public static boolean setBusy(boolean value) {
        busy = value;
        return value;
    }

    public static String setMessage(String value) {
        message = value;
        return value;
    }

    public static boolean setRequestOk(boolean value) {
        requestOk = value;
        return value;
    }

    public static boolean checkActivation() {
        return requestActivation();
    }

    public static boolean getRequestOk() {
        return requestOk;
    }

    public static boolean getActivated() {
        return activated;
    }

    public static boolean setCanRetry(boolean value) {
        canRetry = value;
        return value;
    }

    public static String getAlreadyBoughtMsg() {
        return alreadyBoughtMsg;
    }

    public static void persistState() {
        saveState();
    }

    public static String getSuccessMsg() {
        return successMsg;
    }

    public static String getStatusCode() {
        return statusCode;
    }

    public static String setStatusCode(String value) {
        statusCode = value;
        return value;
    }

    public static String getFailMsg() {
        return failMsg;
    }

    public static boolean setConfirmPending(boolean value) {
        confirmPending = value;
        return value;
    }

    public static String getMoreUrl() {
        return moreUrl;
    }

    public static MIDlet getMidlet() {
        return midlet;
    }
}
