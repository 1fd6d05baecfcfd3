package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.CMIDlet;

/**
 * Starts the real MIDlet in the headless emulator, once per JVM, and waits until the splash, its
 * integrity checks and the boot screen have passed and the main menu (scene 2) is up.
 */
public final class Emulator {
    public interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean started;

    public static synchronized void start() throws Exception {
        if(!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            Thread thread = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "game.CMIDlet"}));
            thread.setDaemon(true);
            thread.start();
        }
        waitFor(() -> !CanvasHost.showing && GameCanvas.sceneId == 2 && current() instanceof GameCanvas, 20000);
    }

    public static Displayable current() {
        return CMIDlet.instance == null ? null : Display.getDisplay(CMIDlet.instance).getCurrent();
    }

    public static void waitFor(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while(!condition.holds()) {
            if(System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** A press and release, each followed by three 60 ms frames. */
    public static void press(int mask) throws Exception {
        GameCanvas.pressKey(mask);
        Thread.sleep(180);
        GameCanvas.releaseKey(mask);
        Thread.sleep(180);
    }

    /** A private static field of GameCanvas. */
    public static Object get(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** What a private static paint method of GameCanvas draws on a blank 240 x 320 image. */
    public static Image paint(String name) throws Exception {
        Image image = Image.createImage(240, 320);
        Method method = GameCanvas.class.getDeclaredMethod(name, Graphics.class);
        method.setAccessible(true);
        method.invoke(null, image.getGraphics());
        return image;
    }

    public static int num(String name) throws Exception {
        return ((Number)get(name)).intValue();
    }

    /** The main menu with its intro ended. */
    public static void menu() throws Exception {
        start();
        if((Boolean)get("introPlaying")) {
            press(4);
        }
    }

    /** The main menu's cursor on item, then confirm (select). */
    public static void choose(int item) throws Exception {
        menu();
        for(int i = 0; i < 7 && num("choiceIndex") != item; ++i) {
            press(2);
        }
        press(16384);
    }

    public static void waitScene(int scene) throws Exception {
        try {
            waitFor(() -> GameCanvas.sceneId == scene, 15000);
        } catch(AssertionError e) {
            throw new AssertionError("scene " + GameCanvas.sceneId + ", not " + scene);
        }
    }

    /** Holds a key for ms, as a walking player does, then lets two frames pass. */
    public static void hold(int mask, long ms) throws Exception {
        GameCanvas.pressKey(mask);
        Thread.sleep(ms);
        GameCanvas.releaseKey(mask);
        Thread.sleep(120);
    }

    /** The hero at x, y (pixels), then two frames. */
    public static void at(int x, int y) throws Exception {
        GameCanvas.mainActor.setPosition(x, y);
        Thread.sleep(120);
    }

    /** New game from the menu, through loading and level 0's start event, into play. */
    public static void newGame() throws Exception {
        choose(0);
        waitScene(15);
        ok();
        waitScene(4);
    }

    /** Confirm (5) once the panel of the scene has opened; earlier presses are not read. */
    public static void ok() throws Exception {
        ready();
        press(128);
    }

    public static void ready() throws Exception {
        Thread.sleep(100);
        waitFor(() -> MenuPanel.ready, 3000);
    }
}
