package com.elderix.ooadide.launchers.debug;

import com.elderix.ooadide.editors.PvxEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.ui.ISourcePresentation;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Source lookup of the ProvideX launches: a suspended frame's source is the launched program,
 * looked up by its name in the containers of the launch (PvxSourcePathComputer: the project's
 * source folder), and shown in the ProvideX editor.
 */
public class PvxSourceLookupDirector extends AbstractSourceLookupDirector implements ISourcePresentation {

	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[] { new AbstractSourceLookupParticipant() {
			public String getSourceName(Object object) throws CoreException {
				return ((IDebugElement) object).getLaunch().getLaunchConfiguration().getAttribute("ATTR_PROGRAM_NAME", "");
			}
		} });
	}

	public IEditorInput getEditorInput(Object element) {
		return element instanceof IFile ? new FileEditorInput((IFile) element) : null;
	}

	public String getEditorId(IEditorInput input, Object element) {
		return PvxEditor.ID;
	}
}
