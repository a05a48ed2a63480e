/*
 * Wraps one workspace project as an IPreferenceFilter so the password transfer pages can list it;
 * only the name, description and the wrapped project carry data, while image, scopes and mapping
 * are null.
 */
package com.elderix.ooadide.wizards;

import com.elderix.ooadide.util.PvxUtil;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IPreferenceFilter;
import org.eclipse.jface.resource.ImageDescriptor;

public class PasswordTransferElement implements IPreferenceFilter {

	IProject project = null;

	public PasswordTransferElement(IProject init_project) {
		project = init_project;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String[] getName() {
		return new String[] { project.getName() };
	}

	public String getDescription() {
		// The project comment is appended straight after the location with no separator; if
		// reading the description fails, only the location is returned.
		String retVal = project.getLocation().toOSString();
		try {
			retVal += project.getDescription().getComment();
		} catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
		}
		return retVal;
	}

	public String[] getScopes() {
		return null;
	}

	public Map getMapping(String scope) {
		return null;
	}

	public Object getTransElement() {
		return project;
	}

}
