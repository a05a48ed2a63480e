/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;

import javxclientcontrol.PvxHost;

/**
 * A dialogue of the session in a frame of its own: a text plane of argWidt x argHeigh character
 * cells at cell argX, argY.
 */
public class JavXDialogFrame extends JFrame implements SwingWindow {
	private final PvxCanvas canvas;

	public JavXDialogFrame(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, int winNumb,
			PvxHost appl, boolean initmultiActive) {
		this(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, true, false, false, true, true, false, appl, false,
				false, false, initmultiActive);
	}

	public JavXDialogFrame(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb, int winNumb,
			boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, boolean txtWin,
			boolean statBr, PvxHost appl, boolean canHaveMnu, boolean resizeable, boolean rszWScrl,
			boolean initmultiActive) {
		super(title == null ? "" : title);
		canvas = SwingGUIManager.makeCanvas(getContentPane(), argWidt, argHeigh, statBr, appl);
		setUndecorated(!withTitle);
		setResizable(resizeable);
		setDefaultCloseOperation(closable ? HIDE_ON_CLOSE : DO_NOTHING_ON_CLOSE);
		pack();
		setLocation(argX * canvas.getTextPlaneModel().getCharWidth(), argY * canvas.getTextPlaneModel().getCharHeight());
	}

	/**
	 * Opens an internal frame over this dialogue, placed and sized in character cells (moved up
	 * by barHeight pixels).
	 */
	public JavXInternalFrame addChildWindow(WindowFactory windowFactory, int argX, int argY, int argWidth,
			int argHeight, String title, int[] curAttrb, int winNumb, boolean resizable, boolean closable,
			boolean maximizable, boolean iconifiable, boolean withTitle, int barHeight, boolean statBar,
			boolean textWin, boolean border, PvxHost applet) {
		JavXInternalFrame child = windowFactory.makeInternalFrame(argX, argY, argWidth, argHeight, title, curAttrb,
				winNumb, resizable, closable, maximizable, iconifiable, withTitle, statBar, textWin, border, applet);
		child.setLocation(child.getX(), child.getY() - barHeight);
		getLayeredPane().add(child, JLayeredPane.PALETTE_LAYER);
		child.setVisible(true);
		canvas.getTextPlaneModel().addInternalFrm(withTitle, border);
		return child;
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
