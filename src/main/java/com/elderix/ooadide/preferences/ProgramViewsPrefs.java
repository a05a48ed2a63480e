/*
 * Preference page with four checkboxes bound to the store returned by PvxUtil.getPrefsStore(). The
 * 5D checkbox is shown but disabled. The border and maximize checkboxes are enabled only while the
 * "run inside Eclipse" checkbox is ticked. setEnableOptions re-applies that rule after the editors
 * are built, on each property change and on each state check. Restoring defaults and a successful
 * OK both copy the 5D checkbox value into the static JavXUtil.is5D flag.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.util.PvxUtil;

import javxclientcontrol.JavXUtil;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Captures general workbench preferences regarding ProvideX executable views inside Eclipse
 */
public class ProgramViewsPrefs extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    private BooleanFieldEditor isInternal;
    private BooleanFieldEditor isShowBorders;
    BooleanFieldEditor isMaxWins;
    private BooleanFieldEditor is5D;

    public ProgramViewsPrefs() {
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(PvxUtil.getPrefsStore());
        setDescription("Appearance of applications running in Provide Program Views");
    }

    public void createFieldEditors() {
        is5D = new BooleanFieldEditor("P_5D",
                "ProvideX 5D LookAndFeel", getFieldEditorParent());
        addField(is5D);
        // Disabled right after it is added, so the user cannot toggle it, but its stored value
        // still loads and is still copied to JavXUtil.is5D.
        is5D.setEnabled(false, getFieldEditorParent());

        isInternal = new BooleanFieldEditor("P_EXTERNAL_DIALOGUES",
                "&Run Programs inside Eclipse views", getFieldEditorParent());
        addField(isInternal);
        isShowBorders = new BooleanFieldEditor("P_SHOW_BORDERS",
                "&Show internal window borders", getFieldEditorParent());
        addField(isShowBorders);
        isMaxWins = new BooleanFieldEditor("P_MAX_WINDOWS",
                "Maximize internal windows", getFieldEditorParent());
        addField(isMaxWins);

        // Runs only after all four editors exist, so the first enablement follows the value of
        // isInternal loaded from the store.
        setEnableOptions();
    }

    public void setEnableOptions() {
        // The null checks cover calls made before createFieldEditors. isInternal is not checked
        // itself, but it is always created before both of these.
        if (isShowBorders != null) {
            isShowBorders.setEnabled(isInternal.getBooleanValue(), getFieldEditorParent());
        }
        if (isMaxWins != null) {
            isMaxWins.setEnabled(isInternal.getBooleanValue(), getFieldEditorParent());
        }
    }

    public void init(IWorkbench workbench) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        setEnableOptions();
    }

    @Override
    protected void checkState() {
        super.checkState();
        setEnableOptions();
    }

    @Override
    protected void performDefaults() {
        // The checkbox is read before super.performDefaults reloads the editors, so the flag
        // receives the value shown before the reset.
        JavXUtil.is5D = is5D.getBooleanValue();
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        boolean retVal = super.performOk();
        // The flag is updated only when the base class reports that the values were stored.
        if (retVal) {
            JavXUtil.is5D = is5D.getBooleanValue();
        }
        return retVal;
    }
}
