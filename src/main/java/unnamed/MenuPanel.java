package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Framed panels and the screen effects over the world: cutscene letterbox bars, the objective
 * title, and the story picture's reveal.
 *
 * A panel opens over a few frames and is ready when fully open. panelRects[id] is {state, x, y,
 * width, height}; states are 0 free, 1 opening, 2 open, 3 closing. Animation runs in
 * nextFrameTick, which paint calls once a frame in every scene.
 */
public final class MenuPanel {
    private static final int PANELS = 8;
    public static int[][] panelRects = new int[PANELS][5];
    // Opening in per mille of the full height, the step per frame, the goal, the fill colour and
    // the unfold kind (0 from the middle row outward, 1 rising from the bottom edge).
    private static int[] progress = new int[PANELS];
    private static int[] steps = new int[PANELS];
    private static int[] goals = new int[PANELS];
    private static int[] fills = new int[PANELS];
    private static byte[] unfolds = new byte[PANELS];
    private static int lastPanel = -1;
    public static int mainPanel;
    public static int choicePanel;
    // The style of a panel is its fill colour.
    public static int defaultStyle = 0x102040;
    // False while any panel is still opening.
    public static boolean ready = true;
    public static int frameTick;
    // True makes cutscene ticks advance on every third frame.
    public static boolean slowMode;
    // Frames left to show the objective title statusTexts[2 * statusIndex].
    public static int statusTimer;
    public static int statusIndex;
    // 0 cutscene (letterbox bars), 1 map hidden (actors on black), 3 normal play.
    private static int mode = 3;
    private static int barHeight;
    private static int scrollX;
    private static int scrollY;
    private static int scrollWidth;
    private static int scrollHeight;
    private static int scrollSpeed;
    private static int scrollShown;
    private static boolean scrollFromBottom;
    private static byte scrollMode;

    /**
     * Kind 6, the dialog boxes, rises from the bottom edge; other kinds unfold from the middle.
     * speed 3 opens in five frames (240 per mille a frame).
     */
    public static int createPanel(int x, int y, int width, int height, int kind, int style, int speed) {
        int id = 0;
        while(id < PANELS - 1 && panelRects[id][0] != 0) {
            ++id;
        }
        int[] rect = panelRects[id];
        rect[0] = 1;
        rect[1] = x;
        rect[2] = y;
        rect[3] = width;
        rect[4] = height;
        progress[id] = 0;
        goals[id] = 1000;
        steps[id] = speed * 80;
        fills[id] = style;
        unfolds[id] = (byte)(kind == 6 ? 1 : 0);
        lastPanel = id;
        ready = false;
        return id;
    }

    /**
     * Moves the panel created last.
     */
    public static void setBounds(int x, int y, int width, int height) {
        if(lastPanel >= 0) {
            panelRects[lastPanel][1] = x;
            panelRects[lastPanel][2] = y;
            panelRects[lastPanel][3] = width;
            panelRects[lastPanel][4] = height;
        }
    }

    /**
     * Opens the panel created last again, from and to in per mille of its height; type 0 unfolds
     * from the middle row, 1 rises from the bottom edge.
     */
    public static void startAnimation(byte type, int from, int to) {
        if(lastPanel >= 0) {
            panelRects[lastPanel][0] = 1;
            progress[lastPanel] = from;
            goals[lastPanel] = to;
            unfolds[lastPanel] = type;
            ready = false;
        }
    }

    /**
     * Closes the panel over a few frames; its slot is free once it has shut.
     */
    public static void hidePanel(int id) {
        if(panelRects[id][0] != 0) {
            panelRects[id][0] = 3;
        }
    }

    public static void closePanel(int id) {
        panelRects[id][0] = 0;
    }

    public static void reset() {
        for(int i = 0; i < PANELS; ++i) {
            panelRects[i][0] = 0;
        }
        lastPanel = -1;
        ready = true;
        scrollHeight = 0;
    }

    /**
     * Level start: no panels, normal play mode, no objective title.
     */
    public static void init() {
        reset();
        mode = 3;
        barHeight = 0;
        statusTimer = 0;
    }

    public static int nextFrameTick() {
        boolean opening = false;
        for(int i = 0; i < PANELS; ++i) {
            int[] rect = panelRects[i];
            if(rect[0] == 1) {
                progress[i] = Math.min(progress[i] + steps[i], goals[i]);
                if(progress[i] >= goals[i]) {
                    rect[0] = 2;
                } else {
                    opening = true;
                }
            } else if(rect[0] == 3) {
                progress[i] -= steps[i];
                if(progress[i] <= 0) {
                    rect[0] = 0;
                }
            }
        }
        ready = !opening;
        if(scrollShown < scrollHeight) {
            scrollShown = Math.min(scrollShown + scrollSpeed, scrollHeight);
        }
        return frameTick + 1;
    }

    public static void paintFrame(Graphics g) {
        for(int i = 0; i < PANELS; ++i) {
            int[] rect = panelRects[i];
            if(rect[0] == 0) {
                continue;
            }
            int x = rect[1];
            int width = rect[3];
            int height = rect[4] * progress[i] / 1000;
            int y = unfolds[i] == 0 ? rect[2] + (rect[4] - height) / 2 : rect[2] + rect[4] - height;
            fillBox(g, x, y, width, height, -1, fills[i]);
            paintBorder(g, x, y, width, height);
        }
    }

    /**
     * Corners from GameCanvas.borderImages (top left, bottom left, top right, bottom right, as
     * loadUiImages flips them), edges tiled from leftEdgeImages and topEdgeImages (index 1 is
     * the opposite side). A panel lower than two corners gets only a line.
     */
    private static void paintBorder(Graphics g, int x, int y, int width, int height) {
        Image[] corners = GameCanvas.borderImages;
        if(corners == null || corners[0] == null || GameCanvas.leftEdgeImages == null || GameCanvas.topEdgeImages == null) {
            g.setColor(0xc0a060);
            g.drawRect(x, y, width - 1, height - 1);
            return;
        }
        int cw = corners[0].getWidth();
        int ch = corners[0].getHeight();
        if(height < 2 * ch) {
            g.setColor(0xc0a060);
            g.drawLine(x, y, x + width - 1, y);
            return;
        }
        Image top = GameCanvas.topEdgeImages[0];
        Image left = GameCanvas.leftEdgeImages[0];
        tile(g, top, x + cw, y, width - 2 * cw, top.getHeight());
        tile(g, GameCanvas.topEdgeImages[1], x + cw, y + height - top.getHeight(), width - 2 * cw, top.getHeight());
        tile(g, left, x, y + ch, left.getWidth(), height - 2 * ch);
        tile(g, GameCanvas.leftEdgeImages[1], x + width - left.getWidth(), y + ch, left.getWidth(), height - 2 * ch);
        g.drawImage(corners[0], x, y, 20);
        g.drawImage(corners[1], x, y + height - ch, 20);
        g.drawImage(corners[2], x + width - cw, y, 20);
        g.drawImage(corners[3], x + width - cw, y + height - ch, 20);
    }

    private static void tile(Graphics g, Image image, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        for(int ty = y; ty < y + height; ty += image.getHeight()) {
            for(int tx = x; tx < x + width; tx += image.getWidth()) {
                g.drawImage(image, tx, ty, 20);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * A negative borderColor draws no border.
     */
    public static void fillBox(Graphics g, int x, int y, int width, int height, int borderColor, int fillColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        if(borderColor >= 0) {
            g.setColor(borderColor);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    /**
     * Once a play frame: the objective title's count-down and the letterbox bars, which slide 3
     * pixels a frame to 30 pixels in cutscene mode and away otherwise.
     */
    public static void update() {
        if(statusTimer > 0) {
            --statusTimer;
        }
        int target = mode == 0 ? 30 : 0;
        if(barHeight < target) {
            barHeight += 3;
        } else if(barHeight > target) {
            barHeight -= 3;
        }
    }

    /**
     * Over the level view only: the letterbox bars and the current objective's title in a box
     * near the top, for the frames that update counts down.
     */
    public static void paintEffects(Graphics g) {
        if(barHeight > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, barHeight);
            g.fillRect(0, 320 - barHeight, 240, barHeight);
        }
        String[] texts = LevelData.statusTexts;
        if(statusTimer > 0 && texts != null && 2 * statusIndex < texts.length && texts[2 * statusIndex] != null) {
            int height = UiConfig.lineHeight + 8;
            fillBox(g, 20, 34, 200, height, 0xffcc00, 0);
            TextRenderer.drawText(g, texts[2 * statusIndex], 120, 38, Graphics.TOP | Graphics.HCENTER, 0xffcc00, -1);
        }
    }

    /**
     * The story picture's cover.
     */
    public static void paintOverlay(Graphics g) {
        if(scrollHeight > 0) {
            int covered = scrollMode == 0 ? scrollHeight - scrollShown : scrollShown;
            // Revealing downward leaves the cover at the bottom; the other three cases mirror it.
            int top = (scrollMode == 0) != scrollFromBottom ? scrollY + scrollHeight - covered : scrollY;
            g.setColor(0);
            g.fillRect(scrollX, top, scrollWidth, covered);
        }
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    public static boolean isMapHidden() {
        return mode == 1;
    }

    /**
     * The area that the story picture is revealed in, speed pixel rows a frame, downward or,
     * with fromBottom, upward.
     */
    public static void setScrollArea(int x, int y, int width, int height, int speed, boolean fromBottom) {
        scrollX = x;
        scrollY = y;
        scrollWidth = width;
        scrollHeight = height;
        scrollSpeed = speed;
        scrollFromBottom = fromBottom;
        scrollShown = 0;
    }

    /**
     * 0 reveals the area row by row; 1 covers it the same way.
     */
    public static void setScrollMode(byte newMode) {
        scrollMode = newMode;
        scrollShown = 0;
    }
}
