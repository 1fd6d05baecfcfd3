/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves, done with MIDP 2.0:
 * the extended graphics of a Graphics. The project calls none of its drawing methods, so it
 * only wraps the Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }
}
