/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A table control of the host.
 */
public class pvxTable extends JTable {
	/** Drops the table's data once the table is no longer shown. */
	public void setToNull() {
		setModel(new DefaultTableModel());
	}
}
