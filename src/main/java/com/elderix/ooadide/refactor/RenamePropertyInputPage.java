package com.elderix.ooadide.refactor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the info's new name and its two flags. The new name starts as the action set it, so the
 * multi-line texts of the block-rem and strip types show in a multi-line field.
 */
public class RenamePropertyInputPage extends UserInputWizardPage {

	private final RenamePropertyInfo info;
	private Text txtNewName;
	
	public RenamePropertyInputPage(RenamePropertyInfo info) {
		super(RenamePropertyInputPage.class.getName());
		this.info = info;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		composite.setLayout(gridLayout);
		initializeDialogUnits(composite);
		Dialog.applyDialogFont(composite);
		setControl(composite);

		Label lblNewName = new Label(composite, SWT.NONE);
		lblNewName.setText(UITexts.renamePropertyInputPage_lblNewName);
		lblNewName.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		
		String newName = info.getNewName() == null ? "" : info.getNewName();
		boolean multi = newName.indexOf('\n') != -1;
		txtNewName = new Text(composite, multi ? SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL : SWT.BORDER);
		txtNewName.setText(newName);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = convertWidthInCharsToPixels(40);
		if(multi)
			gd.heightHint = convertHeightInCharsToPixels(10);
		txtNewName.setLayoutData(gd);
		// The listener comes after the initial text, so an untouched field leaves the info as is.
		txtNewName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				info.setNewName(txtNewName.getText());
				validate();
			}
		});

		final Button cbUpdateBundle = createCheckBox(composite, UITexts.renamePropertyInputPage_cbUpdateBundle, info.isUpdateBundle());
		cbUpdateBundle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				info.setUpdateBundle(cbUpdateBundle.getSelection());
			}
		});
		final Button cbAllProjects = createCheckBox(composite, UITexts.renamePropertyInputPage_cbAllProjects, info.isAllProjects());
		cbAllProjects.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				info.setAllProjects(cbAllProjects.getSelection());
			}
		});
		
		txtNewName.setFocus();
		txtNewName.selectAll();
		validate();
	}
	
	private Button createCheckBox(Composite composite, String text, boolean selected) {
		Button result = new Button(composite, SWT.CHECK);
		result.setText(text);
		result.setSelection(selected);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		result.setLayoutData(gd);
		return result;
	}
	
	/**
	 * The page is complete when the new name is not empty and differs from the old name.
	 */
	private void validate() {
		String txt = txtNewName.getText();
		setPageComplete(txt.length() > 0 && !txt.equals(info.getOldName()));
	}
}
