package com.elderix.ooadide.launchers;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Arguments tab of the ProvideX launch configurations: the program arguments, passed after
 * "-arg" (commas separate them), and the INI file through IniFileBlock.
 */
public class ProvideXArgumentsTab extends ProvideXLaunchConfigurationTab {

	private Text fArgumentsText;
	private IniFileBlock fIniFileBlock = new IniFileBlock();

	public void createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);
		comp.setLayout(new GridLayout());
		comp.setFont(parent.getFont());

		Group group = new Group(comp, SWT.NONE);
		group.setText("Program &arguments (separated by commas):");
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		fArgumentsText = new Text(group, SWT.SINGLE | SWT.BORDER);
		fArgumentsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fArgumentsText.addModifyListener(e -> updateLaunchConfigurationDialog());

		fIniFileBlock.createControl(comp);
	}

	/**
	 * The INI block shares the dialog, so its edits refresh the dialog too.
	 */
	public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
		super.setLaunchConfigurationDialog(dialog);
		fIniFileBlock.setLaunchConfigurationDialog(dialog);
	}

	/**
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		fIniFileBlock.setDefaults(configuration);
	}

	/**
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			fArgumentsText.setText(configuration.getAttribute("ATTR_PROGRAM_ARGS", ""));
		} catch (CoreException e) {
			e.printStackTrace();
		}
		fIniFileBlock.initializeFrom(configuration);
	}

	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Blank arguments are left out: the delegate reads a missing attribute as no arguments.
		String arguments = fArgumentsText.getText().trim();
		configuration.setAttribute("ATTR_PROGRAM_ARGS", arguments.length() > 0 ? arguments : null);
		fIniFileBlock.performApply(configuration);
	}

	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return "Arguments";
	}
}
