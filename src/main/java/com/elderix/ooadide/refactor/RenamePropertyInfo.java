/*
 * Holds the mutable state of one refactoring request. Actions fill it, and the delegate reads it
 * to validate the request and build text edits. The delegate can also set the function flag during
 * validation.
 */
package com.elderix.ooadide.refactor;

import com.elderix.ooadide.editors.PvxEditor;

import org.eclipse.core.resources.IFile;

public class RenamePropertyInfo {

	/**
	 * For a rename, oldName is the text searched for. For the other types only its length matters,
	 * because it sets how wide the replaced range is.
	 */
	private String oldName, newName;
	private IFile sourceFile;
	/**
	 * isFunction is set by the delegate when the old name is a function and not a property, and it
	 * steers the editor's element search.
	 */
	private boolean updateBundle, allProjects, isFunction;
	private PvxEditor editor;
	/**
	 * This is the start of the single replaced range for the non-rename change types.
	 */
	private int offset;
	
	/**
	 * The type of change applied
	 * 1: Property name to be refactored
	 * 2: selection to be block-rem'ed
	 * 3: selection to have numbers stripped
	 * 4: replace operation
	 */
	private int type;
	
	public static final int TYPE_PROPERTY_RENAME = 1;
	public static final int TYPE_BLOCK_REM = 2;
	public static final int TYPE_STRIP_NUMBERS = 3;
	public static final int TYPE_REPLACE = 4;
	
	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public IFile getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(IFile sourceFile) {
		this.sourceFile = sourceFile;
	}

	public boolean isAllProjects() {
		return allProjects;
	}

	public void setAllProjects(boolean allProjects) {
		this.allProjects = allProjects;
	}

	public boolean isUpdateBundle() {
		return updateBundle;
	}

	public void setUpdateBundle(boolean updateBundle) {
		this.updateBundle = updateBundle;
	}

	public void setEditor(PvxEditor editor) {
		this.editor = editor;
	}
	
	public PvxEditor getEditor() {
		return editor;
	}

	public void setFunction(boolean isFunction) {
		this.isFunction = isFunction;
	}
	
	public boolean isFunction() {
		return isFunction;
	}

	public void setChangeType(int changeType) {
		this.type = changeType;
	}
	
	public int getChangeType() {
		return this.type;
	}
}
