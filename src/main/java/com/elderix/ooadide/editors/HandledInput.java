package com.elderix.ooadide.editors;

import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The input PvxEditor opens for a file it was handed itself. XEditorMatchingStrategy never
 * matches this type, so the workbench opens it in a new editor instead of routing it back.
 */
public class HandledInput extends FileEditorInput {

	public HandledInput(IFileEditorInput input) {
		super(input.getFile());
	}
}
