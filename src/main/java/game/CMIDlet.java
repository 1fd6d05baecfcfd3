package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The program's start: the splash canvas first, then the game canvas, once the splash's
 * integrity checks have passed.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    private boolean started;
    // Set once the MIDlet is ending; nothing starts after that.
    private boolean destroyed;

    public CMIDlet() {
        instance = this;
    }

    /**
     * Runs again after every pauseApp; only the first call builds the splash. The splash thread
     * spins without sleeping while its canvas is not shown, and the display shows a new current
     * canvas a moment later on its own thread, so the splash thread starts only once the canvas
     * is shown (or after 2 s at most).
     */
    protected void startApp() {
        if(started) {
            return;
        }
        started = true;
        final GameCanvas splash = new GameCanvas(this);
        new Thread() {
            public void run() {
                for(int i = 0; i < 100 && !splash.isShown(); ++i) {
                    try {
                        Thread.sleep(20);
                    } catch(InterruptedException e) {
                    }
                }
                splash.startThread();
            }
        }.start();
    }

    protected void pauseApp() {
    }

    /**
     * The emulator calls destroyApp again from inside notifyDestroyed, so only the first call
     * acts.
     */
    public void destroyApp(boolean unconditional) {
        if(destroyed) {
            return;
        }
        destroyed = true;
        notifyDestroyed();
    }

    /**
     * Any check that reports a difference ends the MIDlet, and startMainCanvas then does nothing.
     */
    public void onSplashFinished() {
        if(GameCanvas.checkIntegrity0() || GameCanvas.checkIntegrity1() || GameCanvas.checkIntegrity2()) {
            destroyApp(true);
        }
    }

    public void startMainCanvas() {
        if(destroyed) {
            return;
        }
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }
}
