package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts game.CMIDlet the way the emulator starts it (MicroEmulator's Headless, record stores in memory, the
 * game's 240x320 device), then reads and drives the game's classes through the MIDlet's class loader.
 */
public class Emulator {
    private static ClassLoader loader;

    public static void start() throws Exception {
        start(null);
    }

    /** Starts the MIDlet; with a store manager, on the record stores of an earlier start (the phone after a restart). */
    public static void start(RecordStoreManager stores) throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common common = (Common) field.get(headless);
        List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--propertiesjad", "game.jad", "game.CMIDlet"}));
        common.initParams(params, new DeviceEntry("Game", null, "device/device.xml", true, false), J2SEDevice.class);
        if (stores != null) {
            common.setRecordStoreManager(stores);
        }
        common.initMIDlet(true);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == before; i++) {
            Thread.sleep(50);
        }
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        for (int i = 0; i < 400 && (get("GameCore", "instance") == null || !((Canvas) get("GameCore", "instance")).isShown() || !running()); i++) {
            Thread.sleep(50);                          // until the canvas is shown (its showNotify clears the keys) and its loop runs
        }
    }

    public static Class type(String name) throws Exception {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    public static Object get(String cls, String name) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    public static void set(String cls, String name, Object value) throws Exception {
        Field f = type(cls).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Calls a method by name and argument count, on a class (static) or on an object. */
    public static Object call(Object target, String name, Object[] args) throws Exception {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Paints the game's canvas into a 240x320 image and returns its pixels. */
    public static int[] screen() throws Exception {
        Image image = Image.createImage(240, 320);
        call(get("GameCore", "instance"), "paint", new Object[] {image.getGraphics()});
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /** Waits until a static int field holds the value, or the time runs out; returns the last value. */
    public static int waitFor(String cls, String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        int v = ((Integer) get(cls, name)).intValue();
        while (v != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            v = ((Integer) get(cls, name)).intValue();
        }
        return v;
    }

    /** Waits until the game's frame loop sleeps between two frames (in GameCore.run): the frame that ran when the test acted has ended. */
    public static void frameEnd() throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && running(); Thread.sleep(5)) {
            for (Iterator it = Thread.getAllStackTraces().values().iterator(); it.hasNext();) {
                StackTraceElement[] stack = (StackTraceElement[]) it.next();
                for (int i = 1; i < stack.length; i++) {
                    if (stack[i].getClassName().equals("unnamed.GameCore") && stack[i].getMethodName().equals("run") && stack[i - 1].getMethodName().equals("sleep")) {
                        return;
                    }
                }
            }
        }
    }

    /** The frame loop goes on (the MIDlet was not quit). */
    private static boolean running() throws Exception {
        return ((Boolean) get("GameCore", "running")).booleanValue();
    }

    /** Holds a key on the game's canvas for some frames (60 ms each), lets it go, and waits until the frames that read it have ended. */
    public static void press(int keyCode, int frames) throws Exception {
        Object canvas = get("GameCore", "instance");
        call(canvas, "keyPressed", new Object[] {Integer.valueOf(keyCode)});
        Thread.sleep(frames * 60L + 30);
        call(canvas, "keyReleased", new Object[] {Integer.valueOf(keyCode)});
        for (int i = 0; i < 250 && !get("KeyInput", "queueHead").equals(get("KeyInput", "queueTail")) && running(); i++) {
            Thread.sleep(20);
        }
        frameEnd();
    }

    /** Stands the frame loop in the help screen (state 9), where a frame changes nothing, until no frame of another state runs: then the test may change the game itself. */
    public static void hold() throws Exception {
        do {
            set("GameCore", "gameState", Integer.valueOf(9));
            frameEnd();
        } while (((Integer) get("GameCore", "gameState")).intValue() != 9);
    }

    /** Loads a map as a door does, with the frame loop held meanwhile (loadMap sets play again). */
    public static void loadMap(int map, int x, int y, boolean save) throws Exception {
        hold();
        call("GameCore", "loadMap", new Object[] {map, x, y, 0, Boolean.valueOf(save)});
    }

    /** The main menu, reached behind the activation check as a test does. */
    public static void mainMenu() throws Exception {
        hold();
        call("GameCore", "enterMainMenu", new Object[0]);
    }

    /** Presses a key and waits for the state it leads to. */
    private static void pressFor(int keyCode, int state) throws Exception {
        press(keyCode, 1);
        Assert.assertEquals("key " + keyCode + " leads to state " + state, state, waitFor("GameCore", "gameState", state, 10000));
    }

    /**
     * From the main menu: 新游戏 (the role screen), the role (0 or 1) confirmed twice (the tutorial question), then 是 (the
     * tutorial's first text) or 否 (play on the first map). Each key waits for the screen it leads to.
     */
    public static void newGame(int role, boolean tutorial) throws Exception {
        mainMenu();
        pressFor(-5, 20);
        if (role == 1) {
            press(-4, 1);
        }
        press(-21, 1);
        pressFor(-21, 18);
        if (!tutorial) {
            press(-2, 1);
        }
        pressFor(-5, tutorial ? 15 : 4);
    }
}
