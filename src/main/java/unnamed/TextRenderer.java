package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images by name, text painting and wrapping, and the integer geometry of the camera pan.
 */
public final class TextRenderer {
    // sin of 0 to 90 degrees in 1/1024 units; the other quadrants mirror it.
    private static final short[] SINE = new short[91];

    static {
        for(int i = 0; i <= 90; ++i) {
            SINE[i] = (short)(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    /**
     * Images live at /img/NAME.png. Returns null when the image is missing or unreadable, and
     * before the splash has ended (openResource gives nothing until then).
     */
    public static Image loadImage(String name) {
        try {
            InputStream in = GameCanvas.openResource(GameCanvas.class, "/img/" + name + ".png");
            if(in == null) {
                return null;
            }
            Image image = Image.createImage(in);
            in.close();
            return image;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Text in the primary font; the outline is four copies shifted by one pixel, left out when
     * outlineColor is negative.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        if(text == null) {
            return;
        }
        g.setFont(UiConfig.primaryFont);
        if(outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A message in a box at the screen centre, with soft-key labels in the bottom corners when
     * they are not null.
     */
    public static void paintPrompt(Graphics g, String text, String leftLabel, String rightLabel, int color, int outlineColor) {
        g.setClip(0, 0, 240, 320);
        int width = UiConfig.primaryFont.stringWidth(text) + 24;
        int height = UiConfig.lineHeight + 16;
        MenuPanel.fillBox(g, 120 - width / 2, 160 - height / 2, width, height, 0x808080, 0);
        drawText(g, text, 120, 160 - UiConfig.lineHeight / 2, Graphics.TOP | Graphics.HCENTER, color, outlineColor);
        if(leftLabel != null) {
            drawText(g, leftLabel, 4, 316, Graphics.BOTTOM | Graphics.LEFT, color, outlineColor);
        }
        if(rightLabel != null) {
            drawText(g, rightLabel, 236, 316, Graphics.BOTTOM | Graphics.RIGHT, color, outlineColor);
        }
    }

    /**
     * Breaks the text into lines no wider than width, between any two characters (Chinese has no
     * spaces), and at each '\n'.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for(int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if(ch == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int charWidth = font.charWidth(ch);
            // A line always keeps its first character, even one wider than the width.
            if(lineWidth + charWidth > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += charWidth;
        }
        if(start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Lines one line height apart onto GameCanvas.screenGraphics.
     */
    public static void drawLines(String[] lines, int x, int y, int color, int outlineColor, int anchor) {
        for(int i = 0; i < lines.length; ++i) {
            drawText(GameCanvas.screenGraphics, lines[i], x, y + i * UiConfig.lineHeight, anchor, color, outlineColor);
        }
    }

    /**
     * One line of text centred in the box and clipped to it.
     */
    public static void drawTextBox(Graphics g, String text, int x, int y, int width, int height, int color, int outlineColor) {
        g.setClip(x, y, width, height);
        drawText(g, text, x + width / 2, y, Graphics.TOP | Graphics.HCENTER, color, outlineColor);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Digits in the cells of the strip's ten glyphs, box {unused, x, y, width, height}. The
     * placeholder strip is one flat colour, so the digits themselves are drawn as outlined text
     * in those cells.
     */
    public static void drawNumber(Graphics g, Image digitImage, String digits, int[] box) {
        int cell = digitImage == null ? 8 : digitImage.getWidth() / 10;
        Font font = UiConfig.tertiaryFont;
        for(int i = 0; i < digits.length(); ++i) {
            int x = box[1] + i * cell + cell / 2;
            String digit = digits.substring(i, i + 1);
            g.setFont(font);
            g.setColor(0);
            g.drawString(digit, x + 1, box[2] + 1, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.drawString(digit, x, box[2], Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static int sin(int angle) {
        angle = (angle % 360 + 360) % 360;
        if(angle <= 90) {
            return SINE[angle];
        }
        if(angle <= 180) {
            return SINE[180 - angle];
        }
        if(angle <= 270) {
            return -SINE[angle - 180];
        }
        return -SINE[360 - angle];
    }

    /**
     * Direction of (dx, dy) in whole degrees 0 to 359: 0 is right and 90 down, as on the screen.
     */
    public static int angleOf(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // The first angle whose tangent reaches ay / ax, found as sin * ax >= cos * ay.
        int angle = 0;
        while(angle < 90 && SINE[angle] * ax < SINE[90 - angle] * ay) {
            ++angle;
        }
        if(dx < 0) {
            angle = 180 - angle;
        }
        if(dy < 0) {
            angle = 360 - angle;
        }
        return angle % 360;
    }

    /**
     * The x part of a speed along an angle, in the speed's own units (8.8 for the camera).
     */
    public static int scaleX(int speed, int angle) {
        return speed * sin(angle + 90) >> 10;
    }

    public static int scaleY(int speed, int angle) {
        return speed * sin(angle) >> 10;
    }

    /**
     * Whole-number square root of dx * dx + dy * dy, rounded down.
     */
    public static int distance(int dx, int dy) {
        int n = dx * dx + dy * dy;
        int root = 0;
        int bit = 1 << 30;
        while(bit > n) {
            bit >>= 2;
        }
        while(bit != 0) {
            if(n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /**
     * Rectangles as {left, top, right, bottom}; touching edges count as overlap.
     */
    public static boolean intersects(short[] a, short[] b) {
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }
}
