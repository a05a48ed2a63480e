/*
 * Plain holder for one editor snapshot. initializeEditorState sets all three values and then
 * initialized, which EditorManager polls to know the snapshot is filled.
 */
package com.elderix.ooadide.eventmanager;

import org.eclipse.jface.text.ITextSelection;

public class EditorState {
	public String cFile;
	public ITextSelection cTextSelection;
	public int cAbsoluteCursorPosition;
	public boolean initialized;
	public EditorState() {
	}
	public void initializeEditorState (String file, ITextSelection textSelection, int absoluteCursorPosition) {
		cFile = file;
		cTextSelection = textSelection;
		cAbsoluteCursorPosition = absoluteCursorPosition;
		initialized = true;
	}
}
