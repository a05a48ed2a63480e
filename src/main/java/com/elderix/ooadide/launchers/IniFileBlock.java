package com.elderix.ooadide.launchers;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * A Widget to use in the launch dialogue to specify the ini file
 * for the .pvx program to launch.
 * 
 *
 */
public class IniFileBlock extends ProvideXLaunchConfigurationTab {
	
	/**
	 * A text field for the ini file path
	 */
	protected Text iniFileText;

	/**
	 * The button to push if the user wants to search for an ini file
	 */
	protected Button fSearchButton;
	
	/**
	 * The listener for the events on the widgets
	 */
	private WidgetListener fListener = new WidgetListener();

	/**
	 * A listener which handles widget change events for the controls
	 * in this tab.
	 */
	private class WidgetListener implements ModifyListener, SelectionListener {
		public void modifyText(ModifyEvent e) {
			// Every edit refreshes the launch dialog, so its Apply and Revert state follows the
			// typed path.
			updateLaunchConfigurationDialog();
		}		
		public void widgetSelected(SelectionEvent e) {
			Object source = e.getSource();
			// The listener is shared, but only the Search button is registered for selection
			// events.
			if (source == fSearchButton) {
				handleSearchButtonSelected();
			} 
		}
		public void widgetDefaultSelected(SelectionEvent e) {/*do nothing*/}
	}
		
	
	/**
	 * The group is the tab's control. It lays out two columns: the path field fills the first and
	 * the Search button sits in the second.
	 */
	public void createControl(Composite parent) {
		Font font = parent.getFont();
		Group group = new Group(parent, SWT.NONE);
		setControl(group);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);
		group.setText("Path to &Ini file:");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		group.setLayout(layout);
		group.setFont(font);
		
		iniFileText = new Text(group, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		iniFileText.setLayoutData(gd);
		iniFileText.setFont(font);
		
		iniFileText.addModifyListener(fListener);
		
		fSearchButton = createPushButton(group, "Search", null);
		fSearchButton.addSelectionListener(fListener);
	}
	
	private void handleSearchButtonSelected() {
		IPath rootLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation();
    		      		
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterPath(rootLocation.toOSString());
		String result = dialog.open();
		if (result != null) {
			// The result is rebuilt from the folder and file name, and Path turns the "/" joint
			// into the platform separator. For example, "C:\ws" and "a.ini" become "C:\ws\a.ini".
			String filePath = dialog.getFilterPath() + "/" + dialog.getFileName();
			iniFileText.setText(new Path(filePath).toOSString());
		}
	}
	
	/**
	 * @see ILaunchConfigurationTab#setDefaults(ILaunchConfigurationWorkingCopy)
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// "[Project Default]" is a marker, not a file. The launch delegate recognises it after
		// trimming and uses the project's own ini path instead.
		configuration.setAttribute("ATTR_PROGRAM_INI_FILE", "[Project Default]");		
	}
	
	/**
	 * @see ILaunchConfigurationTab#initializeFrom(ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// A missing attribute shows as an empty field, and the delegate also treats that as
			// the project default.
			iniFileText.setText(configuration.getAttribute("ATTR_PROGRAM_INI_FILE", ""));			
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @see ILaunchConfigurationTab#performApply(ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("ATTR_PROGRAM_INI_FILE", getAttributeValueFrom(iniFileText));
	}
	
	/**
	 * @see ILaunchConfigurationTab#getName()
	 */
	public String getName() {
		return "Arguments";
	}
	
	/**
	 * Return the trimmed text for the given text widget
	 */
	protected String getAttributeValueFrom(Text text) {
		// Text that is blank or only whitespace gives null, so no path is stored. Other text is
		// stored trimmed.
		String content = text.getText().trim();
		if (content.length() > 0) {
			return content;
		} 
		return null;
	}


	public void setEnabled(boolean enabled) {
		iniFileText.setEnabled(enabled);
	}
}
