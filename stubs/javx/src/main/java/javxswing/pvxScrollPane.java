/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JScrollPane;

/**
 * The scroll pane around a host control (a pvxTable, for one).
 */
public class pvxScrollPane extends JScrollPane {
}
