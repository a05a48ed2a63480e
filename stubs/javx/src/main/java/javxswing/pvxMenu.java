/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu of the host's menu bar ("text" or "text=ctl"); one without items that names a ctl
 * sends it when chosen.
 */
public class pvxMenu extends JMenu {
	private final int ctl;

	public pvxMenu(String item, final MainWindow mainWin, boolean state) {
		super(pvxMenuItem.textOf(item));
		ctl = pvxMenuItem.ctlOf(item);
		setVisible(state);
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				if (getItemCount() == 0 && ctl != pvxMenuItem.NO_CTL && mainWin != null) {
					mainWin.cc.sendCtl(ctl);
				}
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	/** The entry's ctl, 1000001 when it names none. */
	public int getCtl() {
		return ctl;
	}
}
