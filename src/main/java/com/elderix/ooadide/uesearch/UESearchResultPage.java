/*
 * A flat table page for a UESearchResult. The content provider takes the result's elements, which
 * are Entry objects. The label provider reads each entry's marker line. Opening a row ignores the
 * match itself and runs the result's goto action, and any change refreshes the whole table.
 */
package com.elderix.ooadide.uesearch;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;

/**
 * The Search view's page for a UESearchResult: one row a match, "file:line  description".
 * Opening a row runs the goto action the search was started with.
 */
public class UESearchResultPage extends AbstractTextSearchViewPage {

	public UESearchResultPage() {
		super(AbstractTextSearchViewPage.FLAG_LAYOUT_FLAT);
	}
	
	protected void configureTableViewer(TableViewer viewer) {
		viewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object input) {
				return ((UESearchResult)input).getElements();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				UESearchResult.Entry entry = (UESearchResult.Entry)element;
				int line = entry.getSelectedMarker().getAttribute(IMarker.LINE_NUMBER, 0);
				return entry.getResource().getName() + ":" + line + "  " + entry.description;
			}
		});
		// The default ViewerComparator sorts rows by their label text. Line numbers therefore
		// compare as text, for example "a:10" before "a:9".
		viewer.setComparator(new ViewerComparator());
	}

	/**
	 * Only the flat layout is offered.
	 */
	protected void configureTreeViewer(TreeViewer viewer) {
	}

	/**
	 * The match, offsets and activate flag are unused. The action given when the search started
	 * runs instead.
	 */
	protected void showMatch(Match match, int currentOffset, int currentLength, boolean activate) {
		((UESearchResult)getInput()).gotoAction.run();
	}

	protected void elementsChanged(Object[] objects) {
		// Additions and clearing both redraw the table from the result's current elements.
		getViewer().refresh();
	}

	protected void clear() {
		getViewer().refresh();
	}
}
