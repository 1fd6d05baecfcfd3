package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Short effect animations (hits, explosions) that play once at a map position and end.
 */
public final class EffectManager {
    // Fields of one effect, an int[]: animation id, x, y (map pixels of the anchor), frame, ticks
    // left on the frame, and 1 when drawn in front.
    private static final int ANIMATION = 0;
    private static final int X = 1;
    private static final int Y = 2;
    private static final int FRAME = 3;
    private static final int TICKS = 4;
    private static final int FRONT = 5;
    // Null after a level release; add creates it again.
    public static Vector activeEffects;

    private static Animation animationOf(int id) {
        Animation[] animations = ActorData.animations;
        return animations == null || id < 0 || id >= animations.length ? null : animations[id];
    }

    public static void add(int animation, int x, int y, boolean front) {
        Animation anim = animationOf(animation);
        if(anim == null || anim.frameCount() == 0) {
            return;
        }
        if(activeEffects == null) {
            activeEffects = new Vector();
        }
        activeEffects.addElement(new int[] {animation, x, y, 0, anim.duration(0), front ? 1 : 0});
    }

    /**
     * A frame lasts its duration in ticks, at least one; after the last frame the effect ends.
     * An effect whose animation was released ends at once.
     */
    public static void update() {
        if(activeEffects == null) {
            return;
        }
        for(int i = activeEffects.size() - 1; i >= 0; --i) {
            int[] effect = (int[])activeEffects.elementAt(i);
            Animation anim = animationOf(effect[ANIMATION]);
            if(anim != null && --effect[TICKS] > 0) {
                continue;
            }
            if(anim == null || ++effect[FRAME] >= anim.frameCount()) {
                activeEffects.removeElementAt(i);
            } else {
                effect[TICKS] = anim.duration(effect[FRAME]);
            }
        }
    }

    public static void clear() {
        if(activeEffects != null) {
            activeEffects.removeAllElements();
        }
    }

    private static void paint(Graphics g, int front) {
        if(activeEffects == null) {
            return;
        }
        for(int i = 0; i < activeEffects.size(); ++i) {
            int[] effect = (int[])activeEffects.elementAt(i);
            Animation anim;
            if(effect[FRONT] == front && (anim = animationOf(effect[ANIMATION])) != null) {
                anim.draw(g, effect[FRAME], effect[X] - CameraView.viewX, effect[Y] - CameraView.viewY, false);
            }
        }
    }

    public void paintBack(Graphics g) {
        paint(g, 0);
    }

    public void paintFront(Graphics g) {
        paint(g, 1);
    }
}
