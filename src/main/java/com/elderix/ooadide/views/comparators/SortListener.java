package com.elderix.ooadide.views.comparators;

import com.elderix.ooadide.views.nomads.PvxLibElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts the table contents when a column header is selected.
 * 
 */
public class SortListener implements Listener {
	protected TableViewer viewer;
	
	boolean isNumeric;
		
	public SortListener (TableViewer initViewer) {
		viewer = initViewer;
	}
	
	public SortListener (TableViewer initViewer, boolean numeric) {
		this(initViewer);
		isNumeric = numeric;
	}	
	
	public void handleEvent(Event e) {
		
		// determine new sort column and direction
		Table table = viewer.getTable();
		TableColumn sortColumn = table.getSortColumn();
		TableColumn currentColumn = (TableColumn) e.widget;
		int dir = table.getSortDirection();
		// Clicking the current sort column toggles direction; a newly clicked column always starts
		// ascending.
		if (sortColumn == currentColumn) {
			dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
			} else {
				table.setSortColumn(currentColumn);
				dir = SWT.UP;
			}
		
		int count = table.getItemCount();
		table.getItems();
		
		// Create an ArrayList for the elements in the table.
		ArrayList<PvxLibElement> elemntsInTable = new ArrayList<PvxLibElement>();
		// Other rows (the view's blank placeholder row) are kept aside and added back unsorted.
		ArrayList<Object> otherRows = new ArrayList<Object>();
		if (count > 0) {
			for (int x=0; x<count; x++) {
				Object obj = viewer.getElementAt(x);
				// Only PvxLibElement rows are collected for sorting.
				if (obj instanceof PvxLibElement) {
					elemntsInTable.add((PvxLibElement)obj);
				} else {
					otherRows.add(obj);
				}
			}
			
			// Convert list to array
			Object [] sorted = elemntsInTable.toArray();
			
			// Get the column number
			int curColNumb = getColumnNumber(table, currentColumn);
			
			// sort the data based on column and direction
			ITableLabelProvider lblProvider = (ITableLabelProvider) viewer.getLabelProvider();
			Comparator comparator;
			// The flag is fixed per listener, so every column this listener serves sorts the same
			// way.
			if (isNumeric) {
				comparator = new NumericComparator(dir, curColNumb, lblProvider);
			} else {
				comparator = new PvxElementAlphaComparator(dir, curColNumb, lblProvider);
			}
			// Arrays.sort on objects is stable, so rows with equal text keep their current
			// relative order.
			Arrays.sort(sorted, comparator);
			
			// update data displayed in table
			table.removeAll();

			// Remove items from list
			viewer.remove(sorted);
			for (int x=0; x<sorted.length; x++) {
				viewer.add(sorted[x]);
			}
			viewer.add(otherRows.toArray());
		}
		// The direction is stored even for an empty table, so the next click on this column
		// toggles from it.
		table.setSortDirection(dir);
	}
	
	private int getColumnNumber(Table table, TableColumn currentColumn) {
		TableColumn [] columns = table.getColumns();
		for (int x=0; x<columns.length; x++) {
			if (currentColumn == columns[x]) {
				return x;
			}
		}
		// -1 when the clicked column does not belong to this table.
		return -1;
	}
}
