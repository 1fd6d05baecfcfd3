package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts, soft-key labels and text colours shared by the screens.
 */
public final class UiConfig {
    public static final Font primaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    // Dialog signs of kind 2 pick these by font id 1 and 2: emphasis and asides.
    public static final Font secondaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font tertiaryFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int lineHeight = primaryFont.getHeight();
    // Index 0 is the left soft key (confirm), index 1 the right soft key (back).
    public static final String[] softKeyLabels = {"确定", "返回"};
    // Colour ids of text styles: 0 white (GameCanvas answers it itself), 1 red, 2 green, 3 yellow,
    // 4 cyan, 5 orange, 6 grey.
    public static final int[] textColors = {0xffffff, 0xff4040, 0x40ff40, 0xffff00, 0x00ffff, 0xff9900, 0x808080};
}
