/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import javxbaseui.PvxBaseWindow;
import javxbaseui.PvxCanvas;

import javxclientcontrol.PvxHost;

/**
 * A window of the session inside a desktop (the applet's or the main window's): a text plane of
 * argWidth x argHeight character cells at cell x, y.
 */
public class JavXInternalFrame extends JInternalFrame implements SwingWindow {
	public PvxCanvas canvas;

	public JavXInternalFrame(int x, int y, int argWidth, int argHeight, String title, int[] curAttrb, int winNumb,
			boolean resizabl, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle,
			boolean statBar, boolean textWin, boolean border, PvxHost applet) {
		super(title == null ? "" : title, resizabl, closable, maximizable, iconifiable);
		canvas = SwingGUIManager.makeCanvas(getContentPane(), argWidth, argHeight, statBar, applet);
		if (!withTitle) {
			((BasicInternalFrameUI) getUI()).setNorthPane(null);
		}
		if (!border) {
			setBorder(null);
		}
		pack();
		setLocation(x * canvas.getTextPlaneModel().getCharWidth(), y * canvas.getTextPlaneModel().getCharHeight());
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
		Container parent = getParent();
		dispose();
		if (parent != null) {
			parent.remove(this);
			parent.repaint();
		}
	}

	public void setSelectedFrame(PvxBaseWindow internalFrame) {
		if (internalFrame instanceof Component) {
			((Component) internalFrame).requestFocus();
		}
	}
}
