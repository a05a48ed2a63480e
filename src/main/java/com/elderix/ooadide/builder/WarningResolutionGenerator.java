/*
 * Supplies quick fixes for markers that carry the correction attribute written by the problem
 * classes.
 */
package com.elderix.ooadide.builder;

import com.elderix.ooadide.util.PvxUtil;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public class WarningResolutionGenerator implements IMarkerResolutionGenerator2 {

  /**
   * Always offers one CodeStyleWarningResolution built from the correction-action attribute,
   * passed as both arguments; if reading a marker attribute throws CoreException, it logs and
   * returns null.
   */
  public IMarkerResolution[] getResolutions(IMarker marker) {
    IMarkerResolution[] rVal = null;
    try {
		String attribute = (String) marker.getAttribute(PvxProblem.PVXCORRECTION);
		String corAction =  (String) marker.getAttribute(PvxProblem.PVXCORRECTION_ACTION);
		ArrayList resolutions = new ArrayList();
		CodeStyleWarningResolution csResolution = new CodeStyleWarningResolution(corAction, corAction);
		resolutions.add(csResolution);
		// We just need to deliver the ones we have.
		rVal = (IMarkerResolution[])resolutions.toArray(new IMarkerResolution[resolutions.size()]);

    } catch (CoreException e) {
		PvxUtil.log(e.getMessage(), e);
    }


	return rVal;

  }


@Override
public boolean hasResolutions(IMarker marker) {
	Object cor = null;
	try {
		cor = marker.getAttribute(PvxProblem.PVXCORRECTION);
	} catch (CoreException e) {
		PvxUtil.log(e.getMessage(), e);
	}
	// getAttribute gives null when the attribute is absent, so only markers with a correction
	// value count.
	if (cor != null)
		return true;

	return false;
}

}
