package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text that scrolls through a window, as on the status screen.
 */
public final class BarRenderer {
    /**
     * Draws text at offset x from the window's left edge, clipped to the window {left, top,
     * width, height}, and returns the text's width, so the caller knows when it has passed.
     */
    public static int drawScrolling(Graphics g, String text, int x, int left, int top, int width, int height, int anchor) {
        if(text == null) {
            return 0;
        }
        g.setFont(UiConfig.primaryFont);
        g.setClip(left, top, width, height);
        g.setColor(0);
        g.drawString(text, left + x, top + 4, anchor);
        g.setClip(0, 0, 240, 320);
        return UiConfig.primaryFont.stringWidth(text);
    }
}
