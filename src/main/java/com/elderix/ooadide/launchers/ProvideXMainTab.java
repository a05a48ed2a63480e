/*
 * Builds a three-column grid of labelled text fields, each followed by a Browse button, and ends
 * with a window state combo. Every edit calls updateLaunchConfigurationDialog, so the dialog runs
 * isValid again and refreshes its buttons. initializeFrom copies the stored attributes into the
 * widgets, and performApply writes them back trimmed. isValid reads the widgets, not the
 * configuration it is passed. createControl must run before initializeFrom, performApply or
 * isValid, because those methods use the widgets it creates.
 */
package com.elderix.ooadide.launchers;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Main tab of the ProvideX launch configurations: project, program, executable, working directory
 * and window state. A blank executable or working directory is not stored, so the delegate falls
 * back to the ProvideX preference and to the project's output directory.
 */
public class ProvideXMainTab extends ProvideXLaunchConfigurationTab {

	/**
	 * Window states offered. The delegate passes the choice to the executable, "-rs" when blank.
	 */
	private static final String[] WINDOW_STATES = { "-rs", "-hd" };

	/**
	 * All five widgets stay null until createControl has run.
	 */
	private Text fProjectText;
	private Text fProgramText;
	private Text fExeText;
	private Text fWorkingDirText;
	private Combo fWindowStateCombo;

	/**
	 * One listener is shared by every text field and the combo, so any keystroke refreshes the
	 * dialog's error message and its Apply button.
	 */
	private ModifyListener fModifyListener = e -> updateLaunchConfigurationDialog();

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		// There are three columns: label, field and Browse button. createField fills the first two
		// cells of a row and browseButton fills the third. The window state row has only a label
		// and the combo.
		comp.setLayout(new GridLayout(3, false));
		comp.setFont(parent.getFont());

		fProjectText = createField(comp, "&Project:");
		browseButton(comp, () -> handleProjectButtonSelected());
		fProgramText = createField(comp, "P&rogram:");
		browseButton(comp, () -> handleProgramButtonSelected());
		fExeText = createField(comp, "ProvideX &executable (blank: the ProvideX preference):");
		browseButton(comp, () -> {
			// When the dialog is cancelled it returns null, and the field keeps its text.
			// Otherwise the chosen local path is stored exactly as returned.
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			String result = dialog.open();
			if (result != null) {
				fExeText.setText(result);
			}
		});
		fWorkingDirText = createField(comp, "&Working directory (blank: the project's output directory):");
		browseButton(comp, () -> {
			// This works like the executable button, but for a directory; cancelling leaves the
			// field unchanged.
			String result = new DirectoryDialog(getShell()).open();
			if (result != null) {
				fWorkingDirText.setText(result);
			}
		});

		new Label(comp, SWT.NONE).setText("Window &state:");
		// DROP_DOWN without READ_ONLY lets the user type a value other than the two offered, and
		// whatever text is in the combo gets stored.
		fWindowStateCombo = new Combo(comp, SWT.DROP_DOWN);
		fWindowStateCombo.setItems(WINDOW_STATES);
		fWindowStateCombo.addModifyListener(fModifyListener);
	}

	/**
	 * Adds a label and a single-line text that stretches across its cell, hooked to the shared
	 * modify listener.
	 */
	private Text createField(Composite comp, String label) {
		new Label(comp, SWT.NONE).setText(label);
		Text text = new Text(comp, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.addModifyListener(fModifyListener);
		return text;
	}

	/**
	 * createPushButton comes from the base tab, and the runnable runs on the UI thread on each
	 * click.
	 */
	private void browseButton(Composite comp, Runnable action) {
		Button button = createPushButton(comp, "Browse...", null);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
	}

	private void handleProjectButtonSelected() {
		// The list holds every project in the workspace, open or closed. Only the chosen project's
		// name goes into the field.
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), new WorkbenchLabelProvider());
		dialog.setTitle("Project Selection");
		dialog.setMessage("Select the project of the program:");
		dialog.setElements(ResourcesPlugin.getWorkspace().getRoot().getProjects());
		if (dialog.open() == ElementListSelectionDialog.OK) {
			fProjectText.setText(((IProject) dialog.getFirstResult()).getName());
		}
	}

	/**
	 * The program runs in the output directory, which mirrors the source folder, so the chosen
	 * file is stored by its path below its top folder: "src/lib/x.pvx" becomes "lib/x.pvx".
	 */
	private void handleProgramButtonSelected() {
		// Takes the project from the field's current text, so a name that has been typed but not
		// yet applied is used.
		IProject project = getProject();
		if (project == null || !project.isOpen()) {
			setErrorMessage("Select an open project first");
			return;
		}
		// IResource.FILE limits the dialog to files, which may lie in any folder of the project.
		ResourceListSelectionDialog dialog = new ResourceListSelectionDialog(getShell(), project, IResource.FILE);
		dialog.setTitle("Program Selection");
		if (dialog.open() == ResourceListSelectionDialog.OK && dialog.getResult().length > 0) {
			IPath path = ((IFile) dialog.getResult()[0]).getProjectRelativePath();
			// A file directly in the project root, such as "x.pvx", has a single segment and keeps
			// it.
			if (path.segmentCount() > 1) {
				path = path.removeFirstSegments(1);
			}
			fProgramText.setText(path.toString());
		}
	}

	private IProject getProject() {
		// getProject returns a handle even when no such project exists, so callers test isOpen or
		// exists themselves.
		String name = fProjectText.getText().trim();
		if (name.length() == 0) {
			return null;
		}
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Only the window state gets a default; the other attributes stay unset until performApply
		// writes them.
		configuration.setAttribute("ATTR_WINDOW_STATE", "-rs");
	}

	/**
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		// A missing attribute gives "", so its field shows blank. If a read fails, the fields set
		// before the failure show their new text and the rest keep their old text.
		try {
			fProjectText.setText(configuration.getAttribute("ATTR_PROJECT_NAME", ""));
			fProgramText.setText(configuration.getAttribute("ATTR_PROGRAM_NAME", ""));
			fExeText.setText(configuration.getAttribute("ATTR_LAUNCHER_PVX_EXE", ""));
			fWorkingDirText.setText(configuration.getAttribute("ATTR_LAUNCHER_WORKING_DIR", ""));
			fWindowStateCombo.setText(configuration.getAttribute("ATTR_WINDOW_STATE", ""));
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Every attribute is written each time, so clearing a field removes an attribute that was
		// stored earlier.
		configuration.setAttribute("ATTR_PROJECT_NAME", getAttributeValueFrom(fProjectText.getText()));
		configuration.setAttribute("ATTR_PROGRAM_NAME", getAttributeValueFrom(fProgramText.getText()));
		configuration.setAttribute("ATTR_LAUNCHER_PVX_EXE", getAttributeValueFrom(fExeText.getText()));
		configuration.setAttribute("ATTR_LAUNCHER_WORKING_DIR", getAttributeValueFrom(fWorkingDirText.getText()));
		configuration.setAttribute("ATTR_WINDOW_STATE", getAttributeValueFrom(fWindowStateCombo.getText()));
	}

	/**
	 * The delegate needs an existing, open project and a program name.
	 */
	public boolean isValid(ILaunchConfiguration configuration) {
		// Cleared first so that a message from an earlier check, or from the program Browse
		// button, does not linger once the fields are valid.
		setErrorMessage(null);
		IProject project = getProject();
		// The project is checked before the program, and only the first failure is reported.
		if (project == null || !project.exists() || !project.isOpen()) {
			setErrorMessage("Select an open project");
			return false;
		}
		if (fProgramText.getText().trim().length() == 0) {
			setErrorMessage("Enter the program to launch");
			return false;
		}
		return true;
	}

	/**
	 * Blank text gives null, which removes the attribute, so the delegate's default applies.
	 */
	private String getAttributeValueFrom(String text) {
		// For example, "  -hd " is stored as "-hd", and "   " becomes null.
		String content = text.trim();
		return content.length() > 0 ? content : null;
	}

	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return "Main";
	}
}
