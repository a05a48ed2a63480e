package com.elderix.ooadide.uesearch;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.ui.IActionGroupFactory;
import org.eclipse.search.ui.IContextMenuContributor;
import org.eclipse.search.ui.IGroupByKeyComputer;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * Takes the place of the classic search result view that SearchUI.getSearchResultView() found
 * before Eclipse 4: each searchStarted opens a new UESearchResult in the Search view and addMatch
 * adds to it. It is never shown itself; the ViewPart members only satisfy ISearchResultView.
 * May be called from any thread.
 */
public class UESearchResultView extends ViewPart implements ISearchResultView {

	private static final UESearchResultView DEFAULT = new UESearchResultView();
	private volatile UESearchResult result;
	private ILabelProvider labelProvider;
	
	public static ISearchResultView getDefault() {
		return DEFAULT;
	}
	
	/**
	 * Starts a search labelled with label. The other forms of searchStarted come here.
	 */
	public void searchStarted(String pageId, String label, ImageDescriptor imageDescriptor, IContextMenuContributor contributor,
			ILabelProvider labelProvider, IAction gotoAction, IGroupByKeyComputer groupByKeyComputer, IRunnableWithProgress operation) {
		this.labelProvider = labelProvider;
		final UESearchResult query = new UESearchResult(label, gotoAction);
		result = query;
		// The Search view is opened on the display thread; syncExec runs at once when already there.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				NewSearchUI.runQueryInBackground(query);
			}
		});
	}

	public void searchStarted(String pageId, String singularLabel, String pluralLabelPattern, ImageDescriptor imageDescriptor,
			IContextMenuContributor contributor, ILabelProvider labelProvider, IAction gotoAction, IGroupByKeyComputer groupByKeyComputer,
			IRunnableWithProgress operation) {
		searchStarted(pageId, singularLabel, imageDescriptor, contributor, labelProvider, gotoAction, groupByKeyComputer, operation);
	}

	public void searchStarted(IActionGroupFactory groupFactory, String singularLabel, String pluralLabelPattern, ImageDescriptor imageDescriptor,
			String pageId, ILabelProvider labelProvider, IAction gotoAction, IGroupByKeyComputer groupByKeyComputer,
			IRunnableWithProgress operation) {
		searchStarted(pageId, singularLabel, imageDescriptor, null, labelProvider, gotoAction, groupByKeyComputer, operation);
	}

	/**
	 * The Search view updates itself as matches are added, so nothing is left to do.
	 */
	public void searchFinished() {
	}

	public void addMatch(String description, Object groupByKey, IResource resource, IMarker marker) {
		result.addMatch(new Match(new UESearchResult.Entry(description, groupByKey, resource, marker), 0, 0));
	}

	/**
	 * The selection of the Search view's page, whose elements are UESearchResult entries.
	 */
	public ISelection getSelection() {
		return NewSearchUI.getSearchResultView().getActivePage().getSite().getSelectionProvider().getSelection();
	}

	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	public void createPartControl(Composite parent) {
	}

	public void setFocus() {
	}
}
