/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves, done with MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    // paint asks once a frame, nearly always with the same Graphics, so the wrapper is kept.
    private static DirectGraphics last;

    public static DirectGraphics getDirectGraphics(Graphics g) {
        if(last == null || last.graphics != g) {
            last = new DirectGraphics(g);
        }
        return last;
    }
}
