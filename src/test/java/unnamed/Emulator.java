package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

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

    /** Holds a key on the game's canvas for some frames (60 ms each), then lets it go. */
    public static void press(int keyCode, int frames) throws Exception {
        Object canvas = get("GameCore", "instance");
        call(canvas, "keyPressed", new Object[] {Integer.valueOf(keyCode)});
        Thread.sleep(frames * 60L + 30);
        call(canvas, "keyReleased", new Object[] {Integer.valueOf(keyCode)});
        Thread.sleep(150);
    }

    /** From the main menu (reached behind the activation check, as a test does): 新游戏, role 0, 否 to the tutorial: play on the first map. */
    public static void newGame() throws Exception {
        call("GameCore", "enterMainMenu", new Object[0]);
        Thread.sleep(300);
        int[] keys = {-5, -21, -21, -2, -5};
        for (int i = 0; i < keys.length; i++) {
            press(keys[i], 1);
            Thread.sleep(100);
        }
        waitFor("GameCore", "gameState", 4, 3000);
    }
}
