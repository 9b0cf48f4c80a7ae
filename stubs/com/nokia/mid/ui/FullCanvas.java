/*
 * Stand-in for the phone vendor's com.nokia.mid.ui.FullCanvas, which no registry serves: a small
 * working replacement with only what the game uses. It is an abstract Canvas that puts itself in
 * full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Abstract Canvas that switches itself to full-screen mode when constructed.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
