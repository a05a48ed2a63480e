package com.elderix.ooadide.uesearch;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultViewEntry;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;

/**
 * One search run shown in the Search view; it is its own query. The matches come from outside
 * (the UE_Search process or the host), so running the query only puts it in the view. Each
 * match's element is an Entry.
 */
public class UESearchResult extends AbstractTextSearchResult implements ISearchQuery {

	private final String label;
	final IAction gotoAction;
	
	UESearchResult(String label, IAction gotoAction) {
		this.label = label;
		this.gotoAction = gotoAction;
	}
	
	public IStatus run(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public String getLabel() {
		return label;
	}

	public boolean canRerun() {
		return false;
	}

	public boolean canRunInBackground() {
		return true;
	}

	public ISearchResult getSearchResult() {
		return this;
	}

	public String getTooltip() {
		return label;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public ISearchQuery getQuery() {
		return this;
	}

	public IEditorMatchAdapter getEditorMatchAdapter() {
		return null;
	}

	public IFileMatchAdapter getFileMatchAdapter() {
		return null;
	}
	
	/**
	 * One reported match: its description and the search marker on its file.
	 */
	public static class Entry implements ISearchResultViewEntry {
		final String description;
		private final Object groupByKey;
		private final IResource resource;
		private final IMarker marker;
		
		Entry(String description, Object groupByKey, IResource resource, IMarker marker) {
			this.description = description;
			this.groupByKey = groupByKey;
			this.resource = resource;
			this.marker = marker;
		}

		public Object getGroupByKey() {
			return groupByKey;
		}

		public IResource getResource() {
			return resource;
		}

		public int getMatchCount() {
			return 1;
		}

		public IMarker getSelectedMarker() {
			return marker;
		}
	}
}
