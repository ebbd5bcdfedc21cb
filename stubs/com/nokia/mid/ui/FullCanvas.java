/*
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves: a Canvas that
 * covers the whole screen, soft-key rows included, so that every key reaches keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
