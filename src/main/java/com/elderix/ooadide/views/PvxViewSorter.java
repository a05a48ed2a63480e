/*
 * Sorts viewer elements by delegating to a comparator that callers supply through
 * sortUsingComparator.
 */
package com.elderix.ooadide.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class PvxViewSorter extends ViewerSorter {

	Comparator comparator;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Until a comparator is set, every pair compares equal, so elements keep their input
		// order.
		if (comparator == null) return 0;
		return comparator.compare(e1, e2);
	}
	
	
	public void sortUsingComparator(Comparator init_comparator){
		comparator = init_comparator;
	}

}
