package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The boot screen between the splash and the main menu: a logo on a canvas of its own for about
 * two seconds or until a key, then the displayable it was given is current again.
 */
public final class CanvasHost extends Canvas implements Runnable {
    // True until the boot screen has handed the display back.
    public static boolean showing = true;
    // 2000 ms of showing, checked every 100 ms.
    private static final int SHOW_MS = 2000;
    private final Display display;
    private final Displayable previous;
    private final int width;
    private final int height;
    // True keeps the screen until a key is pressed.
    private final boolean waitForKey;
    private Image logo;
    private volatile boolean dismissed;

    public CanvasHost(MIDlet midlet, Displayable previous, int width, int height, boolean waitForKey) {
        this.display = Display.getDisplay(midlet);
        this.previous = previous;
        this.width = width;
        this.height = height;
        this.waitForKey = waitForKey;
        try {
            logo = Image.createImage("/sp/logo.png");
        } catch(Exception e) {
        }
        setFullScreenMode(true);
        display.setCurrent(this);
        new Thread(this).start();
    }

    public void run() {
        int shownMs = 0;
        while(!dismissed && (waitForKey || shownMs < SHOW_MS)) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException e) {
            }
            // Time runs only while the screen is really shown.
            if(isShown()) {
                shownMs += 100;
            }
        }
        if(previous != null) {
            display.setCurrent(previous);
        }
        showing = false;
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        if(logo != null) {
            g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    protected void keyPressed(int keyCode) {
        dismissed = true;
    }
}
