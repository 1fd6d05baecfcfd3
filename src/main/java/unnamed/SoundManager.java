package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import game.CMIDlet;

/**
 * Music: one MMAPI player at a time, tracks 1 to 5 at /music/N.mid. The game canvas listens to
 * the player; its playerUpdate rewinds at the end of the track. MicroEmulator closes a player at
 * its end before telling the listener, so the player is also asked to loop by itself.
 */
public final class SoundManager {
    public static boolean enabled = true;
    // The track playing now, 0 for none.
    public static int currentTrack;
    private static Player player;

    /**
     * A track that cannot be found, created or started is skipped without a word: the game
     * goes on silent.
     */
    public static void play(int track) {
        stop();
        if(track <= 0) {
            return;
        }
        currentTrack = track;
        try {
            InputStream in = GameCanvas.openResource(SoundManager.class, "/music/" + track + ".mid");
            if(in == null) {
                return;
            }
            player = Manager.createPlayer(in, "audio/midi");
            Displayable current = Display.getDisplay(CMIDlet.instance).getCurrent();
            if(current instanceof GameCanvas) {
                player.addPlayerListener((GameCanvas)current);
            }
            player.realize();
            player.prefetch();
            player.setLoopCount(-1);
            player.start();
        } catch(Exception e) {
            player = null;
        }
    }

    public static void stop() {
        currentTrack = 0;
        if(player != null) {
            try {
                player.stop();
                player.close();
            } catch(Exception e) {
            }
            player = null;
        }
    }
}
