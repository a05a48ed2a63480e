/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JFrame;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;

import javxclientcontrol.PvxHost;

/**
 * A dialogue without a title bar, owned by prnt: a text plane of argWidt x argHeigh character
 * cells at cell argX, argY.
 */
public class SwingNoTitleBarDialogue extends JDialog implements SwingWindow {
	private final PvxCanvas canvas;

	public SwingNoTitleBarDialogue(int argX, int argY, int argWidt, int argHeigh, int[] curAttrb, int winNumb,
			boolean txtWin, PvxHost appl, boolean multiActive, JFrame prnt) {
		super(prnt);
		canvas = SwingGUIManager.makeCanvas(getContentPane(), argWidt, argHeigh, false, appl);
		setUndecorated(true);
		pack();
		setLocation(argX * canvas.getTextPlaneModel().getCharWidth(), argY * canvas.getTextPlaneModel().getCharHeight());
	}

	public PvxCanvas getCanvas() {
		return canvas;
	}

	public Container getDeskTopContainer() {
		return getLayeredPane();
	}

	public Container getPvxCompContainer() {
		return getLayeredPane();
	}

	public void destroy() {
		dispose();
	}

	public void setSelectedFrame(PvxBaseWindow internalFrame) {
		if (internalFrame instanceof Component) {
			((Component) internalFrame).requestFocus();
		}
	}
}
