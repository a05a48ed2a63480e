/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JRadioButton;

/**
 * A radio button of a group; subId is its number within the group ("Ctl<id>:<subId>").
 */
public class pvxRadio extends JRadioButton {
	public int subId;
}
