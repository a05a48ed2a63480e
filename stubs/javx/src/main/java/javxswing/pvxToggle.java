/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JToggleButton;

/**
 * A toggle button of a group; subId is its number within the group ("Ctl<id>:<subId>").
 */
public class pvxToggle extends JToggleButton {
	public int subId;
}
