package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The speaker's portrait beside the dialog box. It rises out of the box's top edge over four
 * updates (states 1 to 3 show a growing part of it) and stands fully open in state 4.
 */
public final class DialogBubble {
    private static final int OPEN = 4;
    private static final int CLOSED = 5;
    private Animation animation;
    private int x;
    private int y;
    private int frame;
    private int state;
    // -1: the portrait's right edge is at x and it faces left (mirrored); otherwise its left edge.
    public int anchorMode;

    /**
     * y is the top of the dialog box; the portrait's bottom stands on it.
     */
    public DialogBubble(Animation anim, int x, int y, int frame) {
        animation = anim;
        this.x = x;
        this.y = y;
        this.frame = frame;
    }

    public void update() {
        if(state < OPEN) {
            ++state;
        }
    }

    public void render(Graphics g, Object unused) {
        draw(g);
    }

    public void draw(Graphics g) {
        if(animation == null || state == 0 || state == CLOSED) {
            return;
        }
        int w = animation.width(frame);
        int h = animation.height(frame);
        // Height shown so far; the rest is still below the box's edge.
        int shown = h * state / OPEN;
        boolean mirrored = anchorMode == -1;
        int left = mirrored ? x - w : x;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(left, y - shown, w, shown);
        // The anchor point that puts the frame's top left at left, y - shown (mirrored frames
        // flip about the anchor, see Animation.draw).
        int anchorX = mirrored ? x - animation.anchorX(frame) : x + animation.anchorX(frame);
        animation.draw(g, frame, anchorX, y - shown + animation.anchorY(frame), mirrored);
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public boolean isState(int s) {
        return state == s;
    }

    public void close() {
        state = CLOSED;
        animation = null;
    }
}
