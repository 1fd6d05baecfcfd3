/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves, done with MIDP 2.0:
 * a canvas that takes the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
