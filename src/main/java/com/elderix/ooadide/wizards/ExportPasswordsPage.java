package com.elderix.ooadide.wizards;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.PvxUtil;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ExportPasswordsPage extends WizardPasswordPage {

	
	/** The default name for this page. */
	private static final String PASSWORDSEXPORTPAGE1 = "pvxPasswordExportPage1";		//$NON-NLS-1$

	/**
	 * Creates a new project preferences wizard page with the given name.
	 * 
	 * @param name
	 *            the name of the page
	 */
	protected ExportPasswordsPage(String name) {
		super(name);

		setTitle("Export ProvideX Project properties");
		setDescription("Export ProvideX properties from the workspace to a properties file");
	}

	/**
	 * Creates a new project preferences wizard page.
	 */
	public ExportPasswordsPage() {
		this(PASSWORDSEXPORTPAGE1);
	}
	
	/**
	 * Get the suffix required for the destination file.
	 * 
	 * @return java.lang.String
	 */
	protected String getOutputSuffix() {
		return ".properties";
	}
	
	/**
	 * Answer the contents of self's destination specification widget. If
	 * this value does not have the required suffix then add it first.
	 * 
	 * @return java.lang.String
	 */
	@Override
	protected String getDestinationValue() {
		String idealSuffix = this.getOutputSuffix();
		String destinationText = super.getDestinationValue();

		// only append a suffix if the destination doesn't already have
		// a . in its last path segment. 
		// Also prevent the user from having a path separator as the last
		// character.
		if (destinationText.length() != 0 && !destinationText.endsWith(File.separator)) {
			// Only a dot after the last separator counts as an extension. With "/" as separator,
			// "out" becomes "out.properties", "my.dir/out" becomes "my.dir/out.properties", and
			// "out.txt" or "my.dir/out.txt" stay as typed. An empty value, or one ending in a
			// separator, is returned unchanged.
			int dotIndex = destinationText.lastIndexOf('.');
			if (dotIndex != -1) {
				int pathSepIndex = destinationText.lastIndexOf(File.separator);
				// A dot with no separator at all, as in "out.txt", means the name already has an
				// extension, so nothing is added.
				if (pathSepIndex != -1 && dotIndex < pathSepIndex) {
					destinationText += idealSuffix;
				}
			}
			else {
				destinationText += idealSuffix;
			}
		}

		return destinationText;
	}
	
	/**
	 * Get the text to display on the 'All' button. Subclasses can override
	 * 
	 * @return java.lang.String
	 */
	@Override
	protected String getAllButtonText() {
		return "Export all";
	}
	
	/**
	 * Get the text to display on the 'Choose Subset' button. Subclasses can override
	 * 
	 * @return java.lang.String
	 */
	@Override
	protected String getChooseButtonText() {
		return "Choose specific projects to Export";
	}
	
	/**
	 * Create the transfer area. Subclasses can override to tweak this
	 * method
	 */
	@Override
	protected void createTransferArea(Composite parent) {
		// Create the list of transfers
		createTransfersList(parent);

		// Create the export destination specification widgets
		createDestinationGroup(parent);
		createOptionsGroup(parent);
	}

	/**
	 * Get the destination widget label. Subclasses can override
	 * 
	 * @return java.lang.String
	 */
	@Override
	protected String getDestinationLabel() {
		return "To &Property file";
	}
	
	/**
	 * Get the elements to export.
	 *
	 * @return the elements being exported
	 */
	@Override
	protected PasswordTransferElement[] getTransfers() {
		return super.getTransfers();
	}
	
	/**
	 * Each transfer element must hold an IProject. The result has one entry for the project
	 * itself, then one per resource below its source folder, at every depth; the source folder
	 * itself gets no entry.
	 */
	private Properties getPassProperties(PasswordTransferElement[] transfers) {
		int numbProjects = transfers.length;
		Properties props = new Properties();
		for (int x = 0; x < numbProjects; x++) {
			IProject project = (IProject) transfers[x].getTransElement();
			putPassAndCodesIntoProperties(props, project.getName(), project);
			scanFolder(project.getFolder( ProvideXBuilder.getSRCDIR(project) ), props, project.getName());
		}
		return props;
	}
	
	/**
	 * Folders are recorded before their contents. A CoreException while listing a folder is logged
	 * and skips only the rest of that folder; the caller carries on.
	 */
	private void scanFolder(IFolder srcFolder, Properties props, String projectName) {
		try {
			IResource[] resources = srcFolder.members();
			int numbFiles = resources.length;
			for (int x = 0; x < numbFiles; x++) {
				IResource srcFile = resources[x];
				putPassAndCodesIntoProperties(props, projectName, srcFile);
				if (srcFile instanceof IFolder) {
					scanFolder((IFolder)srcFile, props, projectName);
				}
			}
		} catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}


	private void putPassAndCodesIntoProperties(Properties props, String projectName,
			                                   IResource srcFile) {
		String value;
		String password = null;
		String ownerCode = null;
		String flags = null;
		// If one read throws, the reads after it are skipped and those values stay null; the entry
		// is still written.
		try {
			password = srcFile.getPersistentProperty(
					             new QualifiedName( "com.elderix.ooadide", 
					            		              "passwordPreference"));
			ownerCode = srcFile.getPersistentProperty(
		             new QualifiedName( "com.elderix.ooadide", 
		            		              "ownerCodePreference"));
			flags = srcFile.getPersistentProperty(
		             new QualifiedName( "com.elderix.ooadide", 
		            		              "ownerFlagsPreference"));
		} catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
		}
		// Missing values are written as the literal text "null", so every value always has three
		// fields.
		if (password == null) password = "null";
		if (ownerCode == null) ownerCode = "null";
		if (flags == null) flags = "null";
		value = password + ";" + ownerCode + ";" + flags + ";";
		// Example: project "demo" and file "src/a.txt" with password "pw" and no owner code or
		// flags give key "[demo]src/a.txt" and value "pw;null;null;". The project's own relative
		// path is empty, so its key is just "[demo]".
		props.put("["+projectName+"]" + srcFile.getProjectRelativePath().toString(), value);
	}


	/* (non-Javadoc)
	 * @see com.elderix.ooadide.wizards.WizardPasswordPage#getFileDialogTitle()
	 */
	@Override
	protected String getFileDialogTitle()
	{
		return "Export to file";
	}

	/* (non-Javadoc)
	 * @see com.elderix.ooadide.wizards.WizardPasswordPage#getFileDialogStyle()
	 */
	@Override
	protected int getFileDialogStyle()
	{
		// A save dialog lets the user name a file that does not exist yet.
		return SWT.SAVE;
	}

	/* (non-Javadoc)
	 * @see com.elderix.ooadide.wizards.WizardPasswordPage#getInvalidDestinationMessage()
	 */
	@Override
	protected String getInvalidDestinationMessage()
	{
		return "Property file not set, or is not a normal file";
	}
}
