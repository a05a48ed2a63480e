/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;

import javxbaseui.PvxBaseWindow;

import javxclientcontrol.ConnectionControl;

/**
 * The frame of a session: its windows open in the applet's desktop, or, without an applet, in
 * this frame's own desktop (the frame is then shown).
 */
public class MainWindow extends JFrame {
	final ConnectionControl cc;
	private final SwingWindow appl;
	private final JDesktopPane desktop = new JDesktopPane();

	public MainWindow(SwingWindow appl, ConnectionControl cc) {
		super("JavX");
		this.appl = appl;
		this.cc = cc;
		setContentPane(desktop);
		setSize(800, 600);
		if (appl == null) {
			setVisible(true);
		}
	}

	public Container getDeskTopContainer() {
		return appl != null ? appl.getDeskTopContainer() : desktop;
	}

	/**
	 * Closes window windNumb; 255 closes every window but the main window 1. The remaining window
	 * with the highest number becomes the high window.
	 */
	public void destroyNxtWind(final int windNumb) {
		SwingGUIManager gm = (SwingGUIManager) cc.getPvxGuiManager();
		SwingWindow top = SwingGUIManager.onEdt(() -> {
			SwingWindow high = null;
			int highNum = 0;
			for (Object key : new ArrayList<Object>(gm.ActiveWindows.keySet())) {
				int num = Integer.parseInt(key.toString().substring("Window".length()));
				if (num == windNumb || (windNumb == 255 && num != 1)) {
					((PvxBaseWindow) gm.ActiveWindows.remove(key)).destroy();
				} else if (num > highNum) {
					highNum = num;
					high = (SwingWindow) gm.ActiveWindows.get(key);
				}
			}
			return high;
		});
		if (top != null) {
			gm.selectWindow(top, true);
		} else {
			gm.highWindow = null;
		}
	}
}
