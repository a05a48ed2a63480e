/*
 * Turns the selected text into a block comment by putting "! " at the start of each line. It then
 * fills the shared info object with the data the delegate needs for a one-range TYPE_BLOCK_REM
 * replacement.
 */
package com.elderix.ooadide.refactor;

import com.elderix.ooadide.editors.PvxEditor;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.ITextSelection;

public class BlockCommentAction extends RenamePropertyAction {

	public static final String REM_BANG = "! ";
	
	@Override
	protected void applySelection(ITextSelection sel) {
		String newName = sel.getText();
		
		// StringTokenizer merges consecutive newlines, so blank lines in the selection are
		// dropped. For example, "a\nb" becomes "! a\n! b\n", with a newline added after the last
		// line as well.
		StringTokenizer tokenizer = new StringTokenizer(newName, "\n");
		int counter = 0;
		int tokenCount = tokenizer.countTokens();
		if(tokenCount > 1) {
			StringBuffer newTextBuffer = new StringBuffer();
			while(tokenizer.hasMoreTokens()) {
				String line = tokenizer.nextToken();
				newTextBuffer.append(line + "\n");
				if(++counter < tokenCount)
					newTextBuffer.append(REM_BANG);
			}
			newName = REM_BANG + newTextBuffer.toString();
		} else {
			// A single-line selection only gets the prefix, and no newline is added.
			newName = REM_BANG + newName;
		}
		
		// The length of the original text sets how wide the range is that the delegate replaces at
		// the selection offset.
		info.setOldName(sel.getText());
		info.setNewName(newName);
		info.setOffset(sel.getOffset());
		info.setSourceFile(getFile());
		// This cast throws ClassCastException if the target editor is not a PvxEditor.
		info.setEditor((PvxEditor)targetEditor);
		
		info.setChangeType(RenamePropertyInfo.TYPE_BLOCK_REM);
	}

	@Override
	protected void refuse() {
		String title = UITexts.renameProperty_refuseDlg_title;
		String message = UITexts.renameProperty_refuseDlg_message;
		MessageDialog.openInformation(getShell(), title, message);		
	}
	
}
