/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JLabel;

/**
 * The one-line status bar under a window's text plane.
 */
public class StatusBar extends JLabel {
	public StatusBar() {
		super(" ");
	}
}
