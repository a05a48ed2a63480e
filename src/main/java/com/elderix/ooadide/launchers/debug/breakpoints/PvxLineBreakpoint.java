package com.elderix.ooadide.launchers.debug.breakpoints;

import com.elderix.ooadide.Constants;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * A line breakpoint of the ProvideX debug model. Its marker type is registered in plugin.xml as a
 * subtype of the debug line breakpoint marker, so the ruler shows the breakpoint image.
 */
public class PvxLineBreakpoint extends LineBreakpoint {

	public static final String MARKER_ID = "com.elderix.ooadide.pvxLineBreakpointMarker";

	/**
	 * Used by the breakpoint manager to restore breakpoints from their markers.
	 */
	public PvxLineBreakpoint() {
	}

	/**
	 * Creates the marker on the resource at the 1-based line.
	 */
	public PvxLineBreakpoint(final IResource resource, final int lineNumber) throws CoreException {
		run(getMarkerRule(resource), monitor -> {
			IMarker marker = resource.createMarker(MARKER_ID);
			setMarker(marker);
			marker.setAttribute(IBreakpoint.ENABLED, true);
			marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
			marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
			marker.setAttribute(IMarker.MESSAGE, "ProvideX line breakpoint: " + resource.getName() + " [line: " + lineNumber + "]");
		});
	}

	public String getModelIdentifier() {
		return Constants.ID_PVX_DEBUG_MODEL;
	}
}
