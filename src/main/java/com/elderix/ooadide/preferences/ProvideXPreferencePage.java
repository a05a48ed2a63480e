/*
 * Preference page that puts an executable-path field ahead of the fields the abstract base page
 * creates, and accepts a ProvideX executable only if its activation level is at least 7. While
 * validating, it also decides through setRestartEventManager whether the event manager must
 * restart. A restart is requested only when a live connection runs a different executable that
 * passes the check. Changes from the path editor call checkState, which reaches isValid; all other
 * events go to the base page.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Captures general workbench preferences
 */
public class ProvideXPreferencePage extends AbstractProvideXFieldEditorPrefPage implements IWorkbenchPreferencePage {

    public static final String ID = "com.elderix.ooadide.preferences.ProvideXPreferencePage";

    public ProvideXPreferencePage() {
        super(GRID);
        this.setDescription("ProvideX Event Manager Configuration");
    }

    /**
     * Adds no behaviour to StringFieldEditor; only the constructor is passed through.
     */
    class PvxCodeCheckerFieldEditor extends StringFieldEditor {
        public PvxCodeCheckerFieldEditor(String name, String labelText, Composite parent) {
            super(name, labelText, parent);
        }
    }

    /**
     * Kept so propertyChange can recognise events from this editor by identity.
     */
    PvxDirectoryFieldEditor pvxDirEditor;

    class PvxDirectoryFieldEditor extends FileFieldEditor {
        public PvxDirectoryFieldEditor(String name, String labelText, Composite parent) {
            super(name, labelText, parent);
        }

        /**
         * Fails if the base file check fails or the probed level is below 7. Every level failure
         * shows a modal dialog each time validation runs.
         */
        @Override
        public boolean isValid()
        {
            if(!super.isValid())
            {
                return false;
            }
            String exePath = getStringValue();
            int isValidVersion = 0;
            String errMsg = "";
            // Cleared on each validation, so a restart request from an earlier path does not carry
            // over to a later one.
            ProvideXPreferencePage.this.setRestartEventManager(false);
            // An empty or blank path is given level 0 and so ends in the "development license"
            // message.
            if(exePath == null || exePath.trim().equals(""))
            {
                isValidVersion = 0;
            }
            else
            {
                if(!EventManager.connectionWasDropped())
                {
                    // A path equal to the executable the live event manager runs is taken as level
                    // 7 without probing it.
                    if(EventManager.getRunningPvxExecutable().trim().equals(exePath.trim()))
                    {
                        isValidVersion = 7;
                    }
                    else
                    {
                        isValidVersion = RunUtil.getPvxExeVersion(exePath);
                        // For example, a different executable probing at 8 while connected passes
                        // and requests a restart. One probing at 5 fails and shows "activation
                        // level of 5".
                        if(isValidVersion >= 7)
                        {
                            ProvideXPreferencePage.this.setRestartEventManager(true);
                        }
                    }
                }
                else
                {
                    // With the connection dropped, the executable is probed but no restart is
                    // requested, even when it passes.
                    isValidVersion = RunUtil.getPvxExeVersion(exePath);
                }
            }
            if(isValidVersion < 7)
            {
                // A nonzero level below 7 is reported as too low an activation; a level of 0 is
                // reported as a missing development license.
                if(isValidVersion != 0)
                {
                    errMsg = "Require at least a v7 activation.\n" +
                            "The selected executable has an activation level of " + isValidVersion + ".";
                }
                else
                {
                    errMsg = "A development license is required.";
                }
                PvxUtil.showMessageDialogue("Invalid ProvideX Executable", "The selected " +
                        "ProvideX executable cannot be used by the Plug-in.\n\n" +
                            errMsg);
            }
            return isValidVersion >= 7;
        }
    }

    @Override
    public void createFieldEditors() {
        pvxDirEditor = new PvxDirectoryFieldEditor(
                "pathPreference", "ProvideX E&xecutable:",
                getFieldEditorParent());
        // Added before super.createFieldEditors, so the path field comes first on the page.
        this.addField(pvxDirEditor);
        super.createFieldEditors();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events from the path editor skip the base handler and only re-run validation through
        // checkState.
        if(event.getSource() == pvxDirEditor)
        {
            checkState();
        }
        else
        {
            super.propertyChange(event);
        }
    }

    @Override
    public String getID() {
        return ProvideXPreferencePage.ID;
    }

    @Override
    public void init(IWorkbench workbench) {
    }
}
