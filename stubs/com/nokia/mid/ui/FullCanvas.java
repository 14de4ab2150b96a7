/*
 * Stand-in for the Nokia phone's com.nokia.mid.ui.FullCanvas (Nokia UI API), which no registry
 * serves: a canvas that covers the whole screen, with the codes of the phone's soft keys.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;
    public static final int KEY_SOFTKEY3 = -5;

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
