/*
 * Reads the first element of the view's structured selection. When that element is a search result
 * entry, it hands the entry's marker to the active workbench page to open. Any other selection is
 * ignored.
 */
package com.elderix.ooadide.uesearch;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.search.ui.ISearchResultView;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Opens the match selected in the search results: the entry's file in its editor, at the line of
 * the entry's search marker.
 */
public class SearchGotoAction extends Action {

	private final ISearchResultView view;
	
	public SearchGotoAction(ISearchResultView view) {
		this.view = view;
	}
	
	public void run() {
		// Only the first selected element is used, so a multiple selection opens just one editor.
		ISelection selection = view.getSelection();
		if( selection instanceof IStructuredSelection ){
			Object element = ((IStructuredSelection)selection).getFirstElement();
			if( element instanceof ISearchResultViewEntry ){
				IMarker marker = ((ISearchResultViewEntry)element).getSelectedMarker();
				try {
					// getActiveWorkbenchWindow returns null off the display thread, so run is
					// meant to be called on that thread.
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), marker);
				} catch (PartInitException e) {
					// If the editor fails to open, the stack trace is printed and the action ends
					// without telling the user.
					e.printStackTrace();
				}
			}
		}
	}
}
