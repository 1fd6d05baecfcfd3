package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Name entry on the keypad, multi-tap: 2 ABC, 3 DEF, 4 GHI, 5 JKL, 6 MNO, 7 PQRS, 8 TUV, 9 WXYZ.
 * Pressing the same key again within 10 frames (600 ms) steps to its next letter; the timeout
 * or another key commits the letter. The right soft key drops a pending letter, or else deletes
 * the last one.
 */
public final class NameInput {
    private static final int[] KEY_MASKS = {0x80000, 32, 0x200000, 128, 0x400000, 64, 0x100000, 256};
    private static final String[] LETTERS = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
    private static final int MAX_LENGTH = 8;
    private static final int COMMIT_FRAMES = 10;
    public String text = "";
    // 1 while a multi-tap letter is pending. GameCanvas sets it to 0 to drop that letter.
    public int mode;
    private int x;
    private int y;
    private int width;
    private int height;
    private int borderColor;
    private int fillColor;
    private int textColor;
    // Index into KEY_MASKS of the pending letter's key, -1 for none.
    private int pendingKey = -1;
    private int pendingLetter;
    private int pendingFrames;
    private int frame;

    public void setup(int x, int y, int width, int height, int borderColor, int fillColor, int textColor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.textColor = textColor;
        text = "";
        mode = 0;
        pendingKey = -1;
    }

    public void update() {
        ++frame;
        if(KeyInput.isPressed(8192)) {
            // A pending letter (possibly dropped by GameCanvas already) goes first.
            if(pendingKey >= 0) {
                pendingKey = -1;
                mode = 0;
            } else if(text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            return;
        }
        if(mode == 0) {
            pendingKey = -1;
        }
        for(int key = 0; key < KEY_MASKS.length; ++key) {
            if(KeyInput.isPressed(KEY_MASKS[key])) {
                if(key == pendingKey) {
                    pendingLetter = (pendingLetter + 1) % LETTERS[key].length();
                } else {
                    commit();
                    if(text.length() >= MAX_LENGTH) {
                        return;
                    }
                    pendingKey = key;
                    pendingLetter = 0;
                    mode = 1;
                }
                pendingFrames = 0;
                return;
            }
        }
        if(pendingKey >= 0 && ++pendingFrames >= COMMIT_FRAMES) {
            commit();
        }
    }

    private void commit() {
        if(pendingKey >= 0) {
            text = text + LETTERS[pendingKey].charAt(pendingLetter);
            pendingKey = -1;
            mode = 0;
        }
    }

    public void paint(Graphics g) {
        TextRenderer.drawText(g, "请输入名字：", x, y - 4, Graphics.BOTTOM | Graphics.LEFT, textColor, -1);
        MenuPanel.fillBox(g, x, y, width, height, borderColor, fillColor);
        int textY = y + (height - UiConfig.lineHeight) / 2;
        TextRenderer.drawText(g, text, x + 4, textY, Graphics.TOP | Graphics.LEFT, textColor, -1);
        int end = x + 4 + UiConfig.primaryFont.stringWidth(text);
        if(pendingKey >= 0) {
            String letter = LETTERS[pendingKey].substring(pendingLetter, pendingLetter + 1);
            TextRenderer.drawText(g, letter, end, textY, Graphics.TOP | Graphics.LEFT, 0xffff00, -1);
        } else if(frame / 4 % 2 == 0) {
            // The cursor blinks: 4 frames on, 4 off.
            g.setColor(textColor);
            g.drawLine(end, textY, end, textY + UiConfig.lineHeight - 2);
        }
        TextRenderer.drawText(g, "数字键输入字母", x, y + height + 4, Graphics.TOP | Graphics.LEFT, 0x808080, -1);
        TextRenderer.drawText(g, UiConfig.softKeyLabels[0], 4, 316, Graphics.BOTTOM | Graphics.LEFT, 0x808080, 0xffffff);
        TextRenderer.drawText(g, "删除", 236, 316, Graphics.BOTTOM | Graphics.RIGHT, 0x808080, 0xffffff);
    }
}
