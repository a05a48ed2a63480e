package com.elderix.ooadide.util;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of a viewer whose input is a List, such as the ArrayList of test folders on the
 * property page. The list is read again on each refresh, so adding to it and refreshing the viewer
 * shows the new item.
 */
public class DefaultItemContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return ((List) inputElement).toArray();
	}
}
