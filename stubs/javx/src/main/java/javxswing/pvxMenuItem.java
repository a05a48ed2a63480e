/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JMenuItem;

/**
 * A menu item from the host's menu data "text=ctl"; choosing it sends its ctl to the host.
 */
public class pvxMenuItem extends JMenuItem {
	/** The ctl of an entry that names none. */
	static final int NO_CTL = 1000001;
	int ctl;

	public pvxMenuItem(String item, final MainWindow mainWin, boolean state) {
		super(textOf(item));
		ctl = ctlOf(item);
		setVisible(state);
		if (mainWin != null) {
			addActionListener(e -> mainWin.cc.sendCtl(ctl));
		}
	}

	public int getCtl() {
		return ctl;
	}

	static String textOf(String item) {
		int eq = item.lastIndexOf('=');
		return (eq < 0 ? item : item.substring(0, eq)).trim();
	}

	static int ctlOf(String item) {
		try {
			return Integer.parseInt(item.substring(item.lastIndexOf('=') + 1).trim());
		} catch (NumberFormatException e) {
			return NO_CTL;
		}
	}
}
