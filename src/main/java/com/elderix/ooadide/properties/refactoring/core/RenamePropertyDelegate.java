/*
 * Turns the rename requests for one source file into a single text change and checks that the file
 * can be edited. The processor builds one instance per file and calls checkInitialConditions and
 * checkFinalConditions before createChange. createChange adds a TextFileChange with one
 * ReplaceEdit per request to the shared composite change.
 */
package com.elderix.ooadide.properties.refactoring.core;

import com.elderix.ooadide.ProvideXOOADPlugin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

class RenamePropertyDelegate {

	private final ResourcePropertyInfo[] infos;
	private final IFile srcFile;

	RenamePropertyDelegate(ResourcePropertyInfo[] initInfos, IFile srcFile) {
		this.infos = initInfos;
		this.srcFile = srcFile;
	}

	/**
	 * The result is fatal when the file is null or missing. Only an existing file is then tested
	 * for read-only, so at most one error is added.
	 */
	RefactoringStatus checkInitialConditions() {
		RefactoringStatus result = new RefactoringStatus();
		// check source file if needed
		if (srcFile == null || !srcFile.exists())
			result.addFatalError(CoreTexts.renamePropertyDelegate_noSourceFile);
		else if (srcFile.isReadOnly())
			result.addFatalError(CoreTexts.renamePropertyDelegate_roFile);
		return result;
	}

	RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext ctxt) {
		return new RefactoringStatus();
	}

	void createChange(IProgressMonitor pm, CompositeChange rootChange) {
		try {
			pm.beginTask(
					CoreTexts.renamePropertyDelegate_collectingChanges,
					100);
			pm.worked(10);

			rootChange.add(createRenameChange());
			pm.worked(90);
		} finally {
			pm.done();
		}
	}
	private Change createRenameChange() {
		TextFileChange result = new TextFileChange(srcFile.getName(), srcFile);
		// Edits sit side by side under one MultiTextEdit, which rejects overlapping children, so
		// each request for this file must cover its own range.
		MultiTextEdit fileChangeRootEdit = new MultiTextEdit();
		
		result.setEdit(fileChangeRootEdit);
		for (int i = 0; i < infos.length; i++) {
			int offset = infos[i].getOffset();
			// Length is that of the old value read at the offset. For example, offset 31 with old
			// value abc and new value xyz replaces chars 31 to 33, and an empty old value gives an
			// insertion.
			int lengthToReplace = infos[i].getOldName().length();
			String newValue =  infos[i].getNewName();
			ReplaceEdit edit = new ReplaceEdit(offset,lengthToReplace,newValue);
			fileChangeRootEdit.addChild(edit);
		}
		return result;
	}
	private boolean isEmpty(String candidate) {
		if (candidate == null || candidate.trim().length() == 0)
			return true;
		return false;
	}
	/**
	 * Read content of file into a string
	 */
	private String readFileContent(IFile file, RefactoringStatus refStatus) {
		String result = null;
		try {
			// Reads in 1 KB chunks until read returns no bytes and decodes with the platform
			// default charset. On failure the result stays null and the error is both added to the
			// status and logged.
			InputStream is = file.getContents();
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = is.read(buf);
			while (len > 0) {
				bos.write(buf, 0, len);
				len = is.read(buf);
			}
			is.close();
			result = new String(bos.toByteArray());
		} catch (Exception ex) {
			String msg = ex.toString();
			refStatus.addFatalError(msg);
			String pluginId = ProvideXOOADPlugin.getPvxPluginInstance().getPluginId();
			IStatus status = new Status(IStatus.ERROR, pluginId, 0, msg, ex);
			ProvideXOOADPlugin.log(status);
		}
		return result;
	}
}
