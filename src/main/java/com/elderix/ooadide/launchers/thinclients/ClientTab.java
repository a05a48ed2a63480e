/*
 * Builds the Client tab of a launch configuration dialog from SWT controls for the host address,
 * port, application-server options and debug target, loads them from launch attributes in
 * initializeFrom and writes them back in performApply. The text listener and the shared selection
 * listener both call updateLaunchConfigurationDialog, which asks the dialog to refresh its buttons
 * and message. The default-host check box controls whether the Optional group is enabled, and the
 * Application Server check box controls its nested group; both rules are applied on selection and
 * again when a configuration is loaded. setLaunchConfigurationDialog must run before
 * createControl, because createDebugGroup calls getMode on the stored dialog, and createControl
 * must run before initializeFrom, because every control field stays null until then.
 */
package com.elderix.ooadide.launchers.thinclients;

import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ClientTab extends PvxBaseClientConfigTab {
	private Label fHostLabel;
	private Text fHostText;
	private Label fPortLabel;
	private Text fPortText;
	private Label fFIDLabel;
	private Text fFIDText;

	/**
	 * Enabled-state rules: appsrvGroup only while the Application Server box is checked, mainGroup
	 * only while the default-host box is unchecked, debugGroup only when the dialog's mode is
	 * "debug".
	 */
	Group appsrvGroup;
	Group mainGroup;
	Group debugGroup;

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Set only by setLaunchConfigurationDialog and read through getLaunchDialog; null until then.
	 */
	protected ILaunchConfigurationDialog fLaunchDialog;

	/**
	 * Shared by the host, port and FID fields, so every keystroke refreshes the dialog's buttons
	 * and message.
	 */
	private ModifyListener fModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			updateLaunchConfigurationDialog();
		}
	};
	private SelectionAdapter fSelectionListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only the Application Server and default-host boxes change group states; the SSL,
			// Force Login, Embed on applet and both debug buttons go straight to the dialog
			// refresh below.
			if ( e.getSource() == ClientTab.this.fApplicationServerButton ) {
				final boolean enable = isApplicationServer();
				if ( enable != appsrvGroup.isEnabled()) {
					appsrvGroup.setEnabled(enable);
				}
			}
			else if ( e.getSource() == ClientTab.this.defaultHostButton ) {
				checkDefaultHostUI();
			}
			// Runs for every source, so any check box or radio change refreshes the dialog.
			updateLaunchConfigurationDialog();
		}

	};

	private Button         defaultHostButton;
	private Button         fApplicationServerButton;
	private Button         fEmbedonAppletButton;
	private Button         fSSLButton;
	private Button         fForceLoginButton;

	private Button         fDebugHostButton;
	private Button         fDebugClientButton;

	/**
	 * Lays out a three-column grid: the Debug group across the top, the default-host check box,
	 * then the Optional group holding host, port, the Application Server box beside its group
	 * (SSL, Force Login, FID) and Embed on applet.
	 */
	public void createControl(Composite parent) {
		Font font = parent.getFont();
		Composite projComp = new Composite(parent, SWT.NONE);
		setControl(projComp);

		GridLayout projLayout = new GridLayout();
		projLayout.numColumns = 3;
		projComp.setLayout(projLayout);
		projComp.setFont(font);

		// Runs first so the Debug group is the top row; it needs the launch dialog to be set
		// already.
		createDebugGroup(font, projComp);

		GridData gd;
		createVerticalSpacer(projComp, 2);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		projComp.setLayoutData(gd);

		createVerticalSpacer(projComp, 2);

		// Check to run ProvideX host locally
		defaultHostButton = createCheckButton(projComp, "Automatically launch ProvideX host locally on any free socket");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = SWT.LEFT;
		defaultHostButton.setLayoutData(gd);
		defaultHostButton.setFont(font);
		defaultHostButton.addSelectionListener(fSelectionListener);


		// Optional Section
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// A span of 3 makes the Optional group fill a whole row of the three-column grid.
		gd.horizontalSpan = 3;
		mainGroup = new Group(projComp, SWT.NONE);
		mainGroup.setText("&Optional:"); //$NON-NLS-1$
		mainGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		mainGroup.setLayout(layout);
		mainGroup.setFont(font);

		// Host Name
		fHostLabel = new Label(mainGroup, SWT.NONE);
		fHostLabel.setText("ProvideX host (domain name or IP address):");
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.END;
		fHostLabel.setLayoutData(gd);
		fHostLabel.setFont(font);

		// The label takes one column and this field spans two, completing the group's three-column
		// row; the port row below follows the same pattern.
		fHostText = new Text(mainGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fHostText.setLayoutData(gd);
		fHostText.setFont(font);
		fHostText.addModifyListener(fModifyListener);

		// Port
		fPortLabel = new Label(mainGroup, SWT.NONE);
		fPortLabel.setText("Port number for host:");
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.END;
		fPortLabel.setLayoutData(gd);
		fPortLabel.setFont(font);

		// Port Text
		fPortText = new Text(mainGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		fPortText.setLayoutData(gd);
		fPortText.setFont(font);
		fPortText.addModifyListener(fModifyListener);

		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		// The check box takes one column and the Application Server group spans the other two, so
		// they share a row.
		fApplicationServerButton = createCheckButton(mainGroup, "Application Server");
		fApplicationServerButton.setLayoutData(gd);
		fApplicationServerButton.addSelectionListener(fSelectionListener);

		// Application Server info
		appsrvGroup = new Group(mainGroup, SWT.NONE);
		appsrvGroup.setText("&Application Server:"); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		appsrvGroup.setLayoutData(gd);
		layout = new GridLayout();
		layout.numColumns = 2;
		appsrvGroup.setLayout(layout);
		appsrvGroup.setFont(font);

		fSSLButton = createCheckButton(appsrvGroup, "Secure Sockets (SSL)");
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		fSSLButton.setLayoutData(gd);
		fSSLButton.addSelectionListener(fSelectionListener);

		fForceLoginButton = createCheckButton(appsrvGroup, "Force Login");
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		fForceLoginButton.setLayoutData(gd);
		fForceLoginButton.addSelectionListener(fSelectionListener);

		fFIDLabel = new Label(appsrvGroup, SWT.NONE);
		fFIDLabel.setText("FID:");
		gd = new GridData();
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = GridData.END;
		fFIDLabel.setLayoutData(gd);
		fFIDLabel.setFont(font);

		// FID Text
		fFIDText = new Text(appsrvGroup, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		fFIDText.setLayoutData(gd);
		fFIDText.setFont(font);
		fFIDText.addModifyListener(fModifyListener);

		// Disable App Server Group by default
		appsrvGroup.setEnabled(false);

		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 1;
		fEmbedonAppletButton = createCheckButton(mainGroup, "Embed on applet");
		fEmbedonAppletButton.setLayoutData(gd);
		fEmbedonAppletButton.addSelectionListener(fSelectionListener);

		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = 3;

	}

	private void createDebugGroup(Font font, Composite projComp) {
		GridData gd;
		// A null mode counts as not debug, so the group and both buttons start disabled.
		final String mode = getLaunchDialog().getMode();
		final boolean isDebugMode = mode != null ?
				mode.equals("debug") : false;
		// Group titled Debug
		debugGroup = new Group(projComp, SWT.NONE);
		debugGroup.setText("&Debug:"); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		debugGroup.setLayoutData(gd);
		// The group and each radio button are disabled separately outside debug mode.
		debugGroup.setEnabled(isDebugMode);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		debugGroup.setLayout(layout);
		debugGroup.setFont(font);
		// Host Debug
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 10;
		fDebugHostButton = createRadioButton(debugGroup, "Host");
		fDebugHostButton.setLayoutData(gd);
		fDebugHostButton.addSelectionListener(fSelectionListener);
		fDebugHostButton.setToolTipText("Control the Process running on the host");
		fDebugHostButton.setEnabled(isDebugMode);
		// Client Debug
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.horizontalIndent = 20;
		fDebugClientButton = createRadioButton(debugGroup, "Client");
		fDebugClientButton.setLayoutData(gd);
		fDebugClientButton.addSelectionListener(fSelectionListener);
		fDebugClientButton.setEnabled(isDebugMode);
	}

	/**
	 * These getters read the live widget state, not the saved configuration, so isValid sees
	 * unsaved edits.
	 */
	protected boolean isDefaultHost() {
		return defaultHostButton.getSelection();
	}

	protected boolean isApplicationServer() {
		return fApplicationServerButton.getSelection();
	}

	protected boolean isEmbedOnApplet() {
		return fEmbedonAppletButton.getSelection();
	}

	protected boolean isSSL() {
		return fSSLButton.getSelection();
	}

	protected boolean isForceLogin() {
		return fForceLoginButton.getSelection();
	}

	/**
	 * updateAppSrverFromConfig also loads the default host flag and sets the Application Server and
	 * Optional groups' enabled state. A missing or unreadable attribute falls back to the default given in each
	 * reader.
	 */
	public void initializeFrom(ILaunchConfiguration config) {
		// Each reader catches its own CoreException, so one unreadable attribute leaves only its
		// own control at the default while the rest still load.
		updateHostNameFromConfig(config);
		updatePortFromConfig(config);
		updateAppSrverFromConfig(config);
		updateEmbedFromConfig(config);
		updateSSLFromConfig(config);
		updateForceLoginFromConfig(config);
		updateFIDFromConfig(config);
		updateDebugFromConfig(config);
	}

	private void updateHostNameFromConfig(ILaunchConfiguration config) {
		// Starts at the fallback so a CoreException leaves the field empty; the same fallback
		// covers a missing attribute.
		String hostName = EMPTY_STRING;
		try {
			hostName = config.getAttribute("ATTR_HOST_ADDR",EMPTY_STRING);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fHostText.setText(hostName);
	}
	private void updatePortFromConfig(ILaunchConfiguration config) {
		String portNumb = EMPTY_STRING;
		try {
			// The port is kept as a string attribute and is not parsed here; isValid only checks
			// that it is non-blank.
			portNumb = config.getAttribute("ATTR_HOST_PORT",EMPTY_STRING);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fPortText.setText(portNumb);
	}
	private void updateSSLFromConfig(ILaunchConfiguration config) {
		boolean ssl = false;
		try {
			ssl = config.getAttribute("ATTR_CLIENT_SSL", false);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fSSLButton.setSelection(ssl);
	}

	private void updateForceLoginFromConfig(ILaunchConfiguration config) {
		boolean forceLogin = false;
		try {
			forceLogin = config.getAttribute("ATTR_CLIENT_FORCE_LOGIN", false);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fForceLoginButton.setSelection(forceLogin);
	}

	private void updateFIDFromConfig(ILaunchConfiguration config) {
		String fid = EMPTY_STRING;
		try {
			fid = config.getAttribute("ATTR_CLIENT_FID", EMPTY_STRING);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fFIDText.setText(fid);
	}

	private void updateEmbedFromConfig(ILaunchConfiguration config) {
		boolean embedit = false;
		try {
			embedit = config.getAttribute("ATTR_EMBED_ONAPPLET", false);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fEmbedonAppletButton.setSelection(embedit);
	}

	private void updateDebugFromConfig(ILaunchConfiguration config) {
		// Host debugging defaults to true and client debugging to false, the same defaults the
		// launch delegate uses, so a configuration without these attributes selects Host.
		boolean hostD = true;
		try {
			hostD = config.getAttribute("ATTR_DEBUG_HOST", true);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fDebugHostButton.setSelection(hostD);
		
		boolean clientD = false;
		try {
			clientD = config.getAttribute("ATTR_DEBUG_CLIENT", false);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fDebugClientButton.setSelection(clientD);
	}

	private void updateAppSrverFromConfig(ILaunchConfiguration config) {
		boolean appSrv = false;
		try {
			appSrv = config.getAttribute("ATTR_APPSERVER", false);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		fApplicationServerButton.setSelection(appSrv);
		// setSelection fires no selection event, so the group follows the box here.
		appsrvGroup.setEnabled(appSrv);

		// Defaults to true, so a new configuration starts with the host launched automatically and
		// the Optional group disabled.
		boolean isDefaultHost = true;
		try {
			isDefaultHost = config.getAttribute("ATTR_DEFAULT_HOST", true);
		} catch (CoreException ce) {
			PvxUtil.log(ce.getMessage(), ce);
		}
		defaultHostButton.setSelection(isDefaultHost);
		
		// Called directly for the same reason as the group update above, so the Optional group
		// matches the loaded flag.
		checkDefaultHostUI();
	}

	/**
	 * Writes every control's state. A blank or whitespace-only host, port or FID is written as
	 * null, not as an empty string.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		// Values are trimmed, so " myhost " is saved as "myhost" and a blank field is saved as
		// null.
		String host = getAttributeValueFrom(fHostText);
		String port = getAttributeValueFrom(fPortText);
		String fid = getAttributeValueFrom(fFIDText);
		boolean isdefaulthost = this.defaultHostButton.getSelection();
		boolean appsrv = this.fApplicationServerButton.getSelection();
		boolean embed = this.fEmbedonAppletButton.getSelection();
		boolean ssl = this.fSSLButton.getSelection();
		boolean forceLogin = this.fForceLoginButton.getSelection();
		boolean isHostDebug = this.fDebugHostButton.getSelection();
		boolean isClientDebug = this.fDebugClientButton.getSelection();
		config.setAttribute("ATTR_DEFAULT_HOST", isdefaulthost);
		// Host and port are written even when the default-host box is checked; the delegate reads
		// them only when ATTR_DEFAULT_HOST is false.
		config.setAttribute("ATTR_HOST_ADDR", host);
		config.setAttribute("ATTR_HOST_PORT", port);
		config.setAttribute("ATTR_APPSERVER", appsrv);
		config.setAttribute("ATTR_EMBED_ONAPPLET", embed);
		config.setAttribute("ATTR_CLIENT_SSL", ssl);
		config.setAttribute("ATTR_CLIENT_FORCE_LOGIN", forceLogin);
		config.setAttribute("ATTR_CLIENT_FID", fid);
		// The delegate debugs with its own thread only when both of these flags are true;
		// otherwise it uses the base class.
		config.setAttribute("ATTR_DEBUG_HOST", isHostDebug);
		config.setAttribute("ATTR_DEBUG_CLIENT", isClientDebug);
	}

	public void dispose() {
	}

	private void handleAppletViewerClassDefaultSelected() {
	}

	// Utilities
	/**
	 * Returns the workspace root.
	 *
	 * @return the workspace root
	 */
	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	@Override
	protected void updateLaunchConfigurationDialog() {
		// Skips the refresh when no dialog is set.
		if(getLaunchConfigurationDialog() != null) {
			getLaunchConfigurationDialog().updateButtons();
			getLaunchConfigurationDialog().updateMessage();
		}
	}

	/**
	 * @see ILaunchConfigurationTab#isValid(ILaunchConfiguration)
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clears earlier messages first, so an error from a previous check does not stay on screen
		// once the input is valid.
		setErrorMessage(null);
		setMessage(null);
		// Only a manually chosen host is checked, and only the port is required: with the box
		// unchecked and the port "  ", the trimmed text is empty, so an error is set and false is
		// returned.
		if ( !isDefaultHost() ) {
			String name = fHostText.getText().trim();
			if ( name.length() > 0 ) {
			}
			name = fPortText.getText().trim();
			if ( name.length() == 0) {
				setErrorMessage("Error must enter port number for host");
				return false;
			}
		}
		return true;
	}
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		// Host and port are written as null, so the readers show empty fields; the debug,
		// default-host, Force Login and FID attributes are not written here and keep their
		// readers' defaults.
		config.setAttribute("ATTR_HOST_ADDR", (String)null);
		config.setAttribute("ATTR_HOST_PORT", (String)null);
		config.setAttribute("ATTR_APPSERVER", false);
		config.setAttribute("ATTR_EMBED_ONAPPLET", false);
		config.setAttribute("ATTR_CLIENT_SSL", false);
	}

	public String getName() {
		return "Client";
	}

	public Image getImage() {
		// Uses the shared JDT image for JAR files as the tab icon.
		return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.jar_obj.gif");
	}

	public void activated(ILaunchConfigurationWorkingCopy workingCopy) {
		// do nothing
	}

	public void deactivated(ILaunchConfigurationWorkingCopy workingCopy) {
		// do nothing
	}
	/**
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#setLaunchConfigurationDialog(ILaunchConfigurationDialog)
	 */
	@Override
	public void setLaunchConfigurationDialog(ILaunchConfigurationDialog dialog) {
		// A separate reference is kept because createDebugGroup reads the launch mode through
		// getLaunchDialog.
		super.setLaunchConfigurationDialog(dialog);
		// Keeps the same dialog the superclass receives, so getLaunchDialog matches it.
		fLaunchDialog = dialog;
	}

	protected ILaunchConfigurationDialog getLaunchDialog() {
		return fLaunchDialog;
	}
	/*
	 * Return the attribute value associated with the text field
	 */
	protected String getAttributeValueFrom(Text text) {
		// Trimming makes a whitespace-only field count as blank, which is returned as null.
		String content = text.getText().trim();
		if (content.length() > 0) {
			return content;
		}
		return null;
	}

	/**
	 * Enables the optional host settings only when the host is not launched automatically.
	 */
	private void checkDefaultHostUI() {
		// For example, a checked default-host box gives enable = false and disables the Optional
		// group; the state is changed only when it differs.
		final boolean enable = !isDefaultHost();
		if ( enable != mainGroup.isEnabled()) {
			mainGroup.setEnabled(enable);
		}
	}

}
