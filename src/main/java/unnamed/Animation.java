package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One animation: frames cut from one sprite sheet. Every frame has a source rectangle, an anchor
 * (the point that lands on the actor's position, its feet for people) and a duration in ticks.
 */
public final class Animation {
    // Shorts per frame in frames: x, y, width, height, anchorX, anchorY, duration.
    static final int STRIDE = 7;
    public SpriteSheet sheet;
    // Index into ActorData.spriteSheets, kept so release can tell which sheets are still in use.
    int sheetIndex;
    short[] frames;

    public int frameCount() {
        return frames == null ? 0 : frames.length / STRIDE;
    }

    // Any frame number is taken modulo the frame count, negative ones too.
    private int offset(int frame, int field) {
        int count = frames.length / STRIDE;
        return (frame % count + count) % count * STRIDE + field;
    }

    private int value(int frame, int field) {
        return frames == null || frames.length == 0 ? 0 : frames[offset(frame, field)];
    }

    public int duration(int frame) {
        return value(frame, 6);
    }

    public int width(int frame) {
        return value(frame, 2);
    }

    public int height(int frame) {
        return value(frame, 3);
    }

    int anchorX(int frame) {
        return value(frame, 4);
    }

    int anchorY(int frame) {
        return value(frame, 5);
    }

    /**
     * x, y is the screen point of the anchor. A mirrored frame is flipped about the anchor's
     * vertical line, so its left edge lands width - anchorX to the left of x.
     */
    public void draw(Graphics g, int frame, int x, int y, boolean mirrored) {
        if(sheet == null || sheet.image == null || frames == null || frames.length == 0) {
            return;
        }
        int i = offset(frame, 0);
        int w = frames[i + 2];
        int h = frames[i + 3];
        int left = mirrored ? x - (w - frames[i + 4]) : x - frames[i + 4];
        g.drawRegion(sheet.image, frames[i], frames[i + 1], w, h, mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, left, y - frames[i + 5], Graphics.TOP | Graphics.LEFT);
    }

    public void dispose() {
        frames = null;
        sheet = null;
    }
}
