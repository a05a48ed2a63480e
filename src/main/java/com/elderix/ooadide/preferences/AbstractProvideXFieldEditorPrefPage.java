package com.elderix.ooadide.preferences;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base for pages whose fields are built from the plugin preference store. The page ID returned by
 * getID selects which fields the visitor adds.
 */
public abstract class AbstractProvideXFieldEditorPrefPage
							extends FieldEditorPreferencePage
							implements PvxPrefVisitee, IWorkbenchPreferencePage {

//  To handle dependent preferences
	static HashMap<String, ArrayList>dependentPreferences = new HashMap<String, ArrayList>();
	// Also keep a list of all the field editors
	HashMap<String, FieldEditor>fieldEditorList = new HashMap<String, FieldEditor>();
	// Whether the event manager is stopped when OK is pressed
	private boolean restartEventManager = false;

	protected AbstractProvideXFieldEditorPrefPage(int style) {
		super(style);
		// Use ProvideX Plugin preference store
		this.setPreferenceStore(ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore());
	}

	public void init(IWorkbench workbench) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {
		// The spacer is added before the visitor runs, so it sits above every generated field.
		SpacerFieldEditor spacer1 = new SpacerFieldEditor(this.getFieldEditorParent());
		addField(spacer1);
		PrefPageVistor.addFieldToPage(getID(), this);
	}

	abstract public String getID();

	/**
	 * dataType STRING_DATA to RADIOGROUP_DATA (PvxUtil) gives a string, boolean, directory, file,
	 * list or radio-group editor; any other value adds nothing. Each editor is stored under
	 * configKey so propertyChange can find it, and a repeated key replaces the earlier map entry.
	 */
	public void visit(int dataType, String displayName, String configKey, boolean enable) {
		switch(dataType) {
			case PvxUtil.STRING_DATA: {
		    	StringFieldEditor prefField = new StringFieldEditor(configKey, displayName, this.getFieldEditorParent());
				prefField.setEnabled(enable, getFieldEditorParent());
		    	this.addField(prefField);
		    	fieldEditorList.put(configKey, prefField);
		    	break;
		    }
			case PvxUtil.BOOLEAN_DATA: {
		    	BooleanFieldEditor bPrefField = new BooleanFieldEditor(configKey, displayName, this.getFieldEditorParent());
		    	bPrefField.setEnabled(enable, getFieldEditorParent());
		    	this.addField(bPrefField);
		    	fieldEditorList.put(configKey, bPrefField);
		    	break;
			}
			case PvxUtil.DIRECTORY_DATA: {
		    	DirectoryFieldEditor dPrefField = new DirectoryFieldEditor(configKey, displayName, this.getFieldEditorParent());
		    	dPrefField.setEnabled(enable, getFieldEditorParent());
		    	this.addField(dPrefField);
		    	fieldEditorList.put(configKey, dPrefField);
		    	break;
			}
			case PvxUtil.FILE_DATA: {
		    	FileFieldEditor fPrefField = new FileFieldEditor(configKey, displayName, this.getFieldEditorParent());
		    	fPrefField.setEnabled(enable, getFieldEditorParent());
		    	this.addField(fPrefField);
		    	fieldEditorList.put(configKey, fPrefField);
		    	break;
			}
			case PvxUtil.LIST_DATA: {
		    	ListEditor listPrefField = new PvxListEditor(configKey, displayName, this.getFieldEditorParent());
		    	listPrefField.setEnabled(enable, getFieldEditorParent());
		    	this.addField(listPrefField);
		    	fieldEditorList.put(configKey, listPrefField);
		    	break;
			}
			case PvxUtil.RADIOGROUP_DATA: {
				// It comes in a parseable string
				String[] labelAndValues = displayName.split(":");
				if(labelAndValues != null) {
					displayName = labelAndValues[0];
					// Defines how many columns
					int columnCount = Integer.parseInt(labelAndValues[1]);
					// The third part holds the labels and values
					String[] parsedLblsAndVals = labelAndValues[2].split("\\|");
					if(parsedLblsAndVals != null && parsedLblsAndVals.length > 0) {
						String[][] actualLblsAndValues = new String[parsedLblsAndVals.length][parsedLblsAndVals.length];
						for(int x = 0; x < parsedLblsAndVals.length; x++) {
							actualLblsAndValues[x] = parsedLblsAndVals[x].split("=");
						}
						RadioGroupFieldEditor radioPrefField = new RadioGroupFieldEditor(configKey, displayName, columnCount, actualLblsAndValues, this.getFieldEditorParent());
						radioPrefField.setEnabled(enable, getFieldEditorParent());
				    	this.addField(radioPrefField);
				    	fieldEditorList.put(configKey, radioPrefField);
					}
				}
				break;
			}
		}
	}


	/**
	 * A repeated controller and slave pair is ignored, so each slave is listed once per
	 * controller.
	 */
	public static void addToDependencies(String controller, String slave) {
		// Make sure not already there
		if(dependentPreferences.containsKey(controller)) {
			ArrayList slaveList = dependentPreferences.get(controller);
			if(!slaveList.contains(slave)) {
				slaveList.add(slave);
			}
		} else {
			ArrayList slaveList = new ArrayList();
			slaveList.add(slave);
			dependentPreferences.put(controller, slaveList);
		}
	}

	/**
	 * Only a field editor's value change is published and toggles dependents; its validity
	 * changes are left to the superclass. The event is published before dependents are toggled.
	 * Both old and new values must be non-null, since toString is called on them.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Slaves need to be either enabled or disabled
		Object src = event.getSource();
		if(src instanceof FieldEditor && FieldEditor.VALUE.equals(event.getProperty())) {
			FieldEditor editr = ((FieldEditor)src);
			String property = editr.getPreferenceName();
			String newValue = event.getNewValue().toString();
			String oldValue = event.getOldValue().toString();
			// Send an event
			Properties props = new Properties();
			props.put("PREFERENCE_PROPERTY", property);
			props.put("PREFERENCE_NEW_VALUE", newValue);
			props.put("PREFERENCE_OLD_VALUE", oldValue);
			EventManager.handleEvent(true, "PREFERENCE_CHANGE", property+" changed", props);
			// Then check if it has slaves
			if(dependentPreferences.containsKey(property)) {
				// Get the list
				ArrayList toNotify = dependentPreferences.get(property);
				// Get each key
				Iterator it = toNotify.iterator();
				while(it.hasNext()) {
					String dependent = it.next().toString();
					// Only dependents that have an editor on this page are toggled; keys that live
					// on other pages are skipped.
					if(fieldEditorList.containsKey(dependent)) {
						FieldEditor edtr = fieldEditorList.get(dependent);
						// A dependent is enabled only when the new value is "true", ignoring case;
						// any other value disables it.
						boolean enabled = Boolean.parseBoolean(newValue);
						edtr.setEnabled(enabled, this.getFieldEditorParent());
					}
				}
			}
		}

		// The superclass call comes last so that page validity is rechecked after the dependents
		// change.
		super.propertyChange(event);
	}

	protected void prefButtonPressed(String buttonHit) {
		Properties props = new Properties();
		props.put("PREFERENCE_PAGE_ID", getID());
		EventManager.handleEvent(true, "PREFERENCE_PAGE_BUTTON", buttonHit, props);
	}

	/*
	 * Overrides from FieldEditorPreferencePage
	 */
	@Override
	protected void performDefaults() {
		super.performDefaults();
		prefButtonPressed("performDefaults");
	}

	@Override
	public boolean performOk() {
		boolean retVal = super.performOk();
		// When a restart is requested, the event manager is stopped and the usual performOk button
		// event is not sent. The superclass result is returned either way.
		if(isRestartEventManager()) {
			// Stop the event manager and alert user
			EventManager.bye();
			PvxUtil.showMessageDialogue("Stopping ProvideX", "The ProvideX Event Manager will be stopped to allow the new ProvideX executable to take affect");
		} else {
			prefButtonPressed("performOk");
		}
		return retVal;
	}

	@Override
	protected void performApply() {
		super.performApply();
		prefButtonPressed("performApply");
	}

	@Override
	public boolean performCancel() {
		boolean retVal = super.performCancel();
		prefButtonPressed("performCancel");
		return retVal;
	}

	@Override
	public boolean isValid() {
		// This prevents any changes during build
		this.setErrorMessage(null);
		if(EventManager.isBlocking()) {
			this.setErrorMessage("Cannot change preferences during build");
			return false;
		}

		return super.isValid();
	}

	protected void setRestartEventManager(boolean restartEventManager) {
		this.restartEventManager = restartEventManager;
	}

	protected boolean isRestartEventManager() {
		return restartEventManager;
	}




}
