/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JFrame;

import javxclientcontrol.PvxHost;

/**
 * Makes the windows the GUI manager opens (the plug-in makes its own subclasses).
 */
public class WindowFactory {
	public SwingWindow makeDialog(int argX, int argY, int argWidt, int argHeigh, String title, int[] curAttrb,
			int winNumb, boolean closable, boolean maximizable, boolean iconifiable, boolean withTitle, boolean txtWin,
			boolean statBr, PvxHost appl, boolean canHaveMnu, boolean resizeable, boolean rszWScrl,
			boolean initmultiActive) {
		return new JavXDialogFrame(argX, argY, argWidt, argHeigh, title, curAttrb, winNumb, closable, maximizable,
				iconifiable, withTitle, txtWin, statBr, appl, canHaveMnu, resizeable, rszWScrl, initmultiActive);
	}

	public SwingWindow makeChildNoTitleDialog(int argX, int argY, int argWidt, int argHeigh, int[] curAttrb,
			int winNumb, boolean txtWin, PvxHost appl, boolean multiActive, JFrame prnt) {
		return new SwingNoTitleBarDialogue(argX, argY, argWidt, argHeigh, curAttrb, winNumb, txtWin, appl, multiActive,
				prnt);
	}

	public JavXInternalFrame makeInternalFrame(int x, int y, int argWidth, int argHeight, String title,
			int[] curAttrb, int winNumb, boolean resizabl, boolean closable, boolean maximizable, boolean iconifiable,
			boolean withTitle, boolean statBar, boolean textWin, boolean border, PvxHost applet) {
		return new JavXInternalFrame(x, y, argWidth, argHeight, title, curAttrb, winNumb, resizabl, closable,
				maximizable, iconifiable, withTitle, statBar, textWin, border, applet);
	}
}
