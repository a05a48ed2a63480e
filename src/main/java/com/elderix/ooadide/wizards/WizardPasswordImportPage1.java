/*
 * Import page that reads a properties file, chosen through the destination field, holding ProvideX
 * passwords, owner codes and flags. getTransfers lists only workspace projects whose names PvxUtil
 * finds in that file. Keys have the form "[project]resource", where an empty resource part means
 * the project itself. Values are semicolon-separated fields: password;owner;flags;isResource.
 * setPasswords and doApplyPasswords turn such entries into ProvideXPropertyPage.doApplyProps
 * calls, always passing null for the builder.
 */
package com.elderix.ooadide.wizards;

import com.elderix.ooadide.properties.ProvideXPropertyPage;
import com.elderix.ooadide.util.PvxUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.internal.wizards.preferences.PreferencesMessages;

public class WizardPasswordImportPage1 extends WizardPasswordPage {

	public WizardPasswordImportPage1() {
		this("preferencesImportPage1");
	}

	protected WizardPasswordImportPage1(String pageName) {
		super(pageName);
		setTitle("Import ProvideX Project properties");
		setDescription("Import ProvideX properties from a ProvideX properties file");
	}

	@Override
	protected String getAllButtonText() {
		return "Import all";
	}

	@Override
	protected String getChooseButtonText() {
		return "Choose specific projects to Import";
	}

	@Override
	protected PasswordTransferElement[] getTransfers() {
		// Without an existing, non-directory file the page offers no projects.
		if (validFromFile()) {

			Hashtable propProjects = PvxUtil.getProjectsInPropertiesFile(getDestinationValue());
			if (!propProjects.isEmpty()) {
				// Keyed by project name; when names repeat, the first transfer is kept.
				Hashtable workbenchProjects = new Hashtable();
				PasswordTransferElement[] transfers = super.getTransfers();
				for (int i = 0; i < transfers.length; i++) {
					PasswordTransferElement transfer = transfers[i];
					IProject prjct = (IProject) transfer.getTransElement();
					String projectName = prjct.getName();
					if (!workbenchProjects.containsKey(projectName)) {
						workbenchProjects.put(projectName, transfer);
					}
				}
				Vector projectsToTransfer = new Vector();
				// The result follows Hashtable key order, not the order super.getTransfers
				// returned.
				for (Enumeration wrkPrjEnum = workbenchProjects.keys(); wrkPrjEnum.hasMoreElements();) {
					String workspaceProjectName = wrkPrjEnum.nextElement().toString();
					if (propProjects.containsKey(workspaceProjectName)) {
						projectsToTransfer.add(workbenchProjects.get(workspaceProjectName));
					}
				}
				PasswordTransferElement[] retTrans = new PasswordTransferElement[projectsToTransfer.size()];
				retTrans = (PasswordTransferElement[]) projectsToTransfer.toArray(retTrans);
				return retTrans;
			}
		}
		return new PasswordTransferElement[0];

	}

	/**
	 * "[Foo]src/a.pvx" gives "Foo"; a key without '[' or with ']' before '[' gives "".
	 */
	public String extractProjectName(String key) {
		int indx1 = key.indexOf('[');
		int indx2 = key.indexOf(']');
		if (indx1 > -1 && indx2 > indx1) {
			return key.substring(indx1 + 1, indx2);
		}
		return "";
	}

	/**
	 * "[Foo]src/a.pvx" gives "src/a.pvx" and "[Foo]" gives "", meaning the project itself.
	 */
	public String extractResourceName(String key) {
		int indx1 = key.indexOf('[');
		int indx2 = key.indexOf(']');
		if (indx1 > -1 && indx2 > indx1) {
			return key.substring(indx2 + 1);
		}
		return "";
	}

	/*
	 * returns true if the from file exists and is not a directory
	 */
	private boolean validFromFile() {
		File fromFile = new File(getDestinationValue());
		if (fromFile.exists() && !fromFile.isDirectory()) {
			return true;
		}
		return false;
	}

	@Override
	protected void setPreferenceTransfers() {
		super.setPreferenceTransfers();
		// Shows a message when the file is valid but no workspace project matches it; otherwise
		// the text is cleared.
		if (validFromFile() && transfersTable.getItemCount() == 0) {
			text.setText(PreferencesMessages.WizardPreferences_noSpecificPreferenceDescription);
		} else {
			text.setText("");
		}
	}

	/*
	 * Create the section of the page used for describing the import options.
	 */

	@Override
	protected void createTransferArea(Composite composite) {
		createDestinationGroup(composite);
		createTransfersList(composite);
	}

	protected String getDestinationLabel() {
		return "From Properties File";
	}

	/**
	 * Keys with an empty project part are skipped, and so are unresolved resources and blank
	 * values. An empty resource part applies to the project argument as given, whatever project
	 * the key names; other resources are looked up under the key's project name.
	 */
	private void setPasswords(IProject project, Properties passProps) {
		for (Enumeration projectResources = passProps.keys(); projectResources.hasMoreElements();) {
			Object key = projectResources.nextElement();
			String prjAndRourceName = key.toString().trim();
			String projectName = extractProjectName(prjAndRourceName);
			if (projectName != null && !projectName.equals("")) {
				String resoureName = extractResourceName(prjAndRourceName);
				if (resoureName == null) {
					continue;
				}
				IResource resource;
				if (resoureName.equals("")) {
					resource = project;
				} else {
					resource = findResource(projectName, resoureName);
				}
				if (resource != null) {
					String passwordAndCodes = passProps.getProperty((String) key).trim();
					if (passwordAndCodes == null || passwordAndCodes.equals("")) {
						continue;
					} else {
						doApplyPasswords(resource, passwordAndCodes);
					}
				}
			}
		}
	}

	private void doApplyPasswords(IResource resource, final String passwordAndCodes) {

		String password = null;
		String ownerCode = null;
		String flags = null;
		boolean isResource = false;
		// Delimiters are returned as tokens, so "pw;;ff;true" yields pw, ;, ;, ff, ;, true:
		// password pw, owner "" (the lone ';' token), flags ff, isResource true.
		StringTokenizer tokens = new StringTokenizer(passwordAndCodes, ";", true);
		if (tokens.countTokens() > 0) {
			password = tokens.nextToken();
			if (password.equals(";")) {
				password = "";
			} else if (password.equals("null")) {
				password = null;
				if (tokens.hasMoreElements()) {
					tokens.nextToken();
				}
			} else {
				if (tokens.hasMoreElements()) {
					tokens.nextToken();// skip delimeter
				}
			}
			if (tokens.hasMoreElements()) {
				ownerCode = tokens.nextToken();
				if (ownerCode.equals(";")) {
					ownerCode = "";
				} else if (ownerCode.equals("null")) {
					ownerCode = null;
					if (tokens.hasMoreElements()) {
						tokens.nextToken();
					}
				} else {
					if (tokens.hasMoreElements()) {
						tokens.nextToken();// skip delimeter
					}
				}
				if (tokens.hasMoreElements()) {
					flags = tokens.nextToken();
					if (flags.equals(";")) {
						flags = "";
					} else if (flags.equals("null")) {
						flags = null;
						if (tokens.hasMoreElements()) {
							tokens.nextToken();
						}
					} else {
						if (tokens.hasMoreElements()) {
							tokens.nextToken();// skip delimeter
						}
					}
				}
				// Fields missing from the end stay null, and isResource stays false.
				if (tokens.hasMoreElements()) {
					final String isResStr = tokens.nextToken();
					if (isResStr.trim().equalsIgnoreCase("true")) {
						isResource = true;
					}
				}
			}
		}
		try {
			// we are not importing the builder
			ProvideXPropertyPage.doApplyProps(resource, ownerCode, flags, password, Boolean.toString(isResource), null,
					"false", resource.getName());
		} catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}

	private IResource findResource(String projectName, String resoureName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		// findMember returns null when the resource is absent, and setPasswords then skips the
		// entry.
		return project.findMember(resoureName);
	}

	public void handleEvent(Event e) {
		// Editing the file path rebuilds the project list before the parent handles the event.
		if (e.widget == destinationNameField) {
			setPreferenceTransfers();
		}
		super.handleEvent(e);
	}

	protected String getFileDialogTitle() {
		return "PreferencesMessages.WizardPreferencesImportPage1_title";
	}

	protected int getFileDialogStyle() {
		// SWT.OPEN makes the file dialog choose an existing file to read.
		return SWT.OPEN;
	}

	/*
	 * valid if the super check passes and the from file exists and is not a
	 * directory
	 */
	protected boolean validDestination() {

		if (super.validDestination() && validFromFile()) {
			return true;
		}
		return false;
	}

	protected String getInvalidDestinationMessage() {
		return "PreferencesMessages.WizardPreferencesImportPage1_invalidPrefFile";
	}
}
