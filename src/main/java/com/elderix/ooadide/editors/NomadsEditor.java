package com.elderix.ooadide.editors;

import org.eclipse.ui.editors.text.TextEditor;

/**
 * Simple text editor implementation.
 */
public class NomadsEditor extends TextEditor {
	/**
	 * ID of this text editor
	 */
	public static final String ID = "com.elderix.ooadide.editors.NomadsEditor"; //$NON-NLS-1$
}
