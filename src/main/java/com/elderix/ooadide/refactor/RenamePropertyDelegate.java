/*
 * Builds the text changes for a refactoring described by a RenamePropertyInfo.
 * checkInitialConditions validates the source file and the selected name, and createChange adds
 * one TextFileChange for the source file. When bundle update is on, createChange also adds one
 * change for each entry in propertiesFiles, which maps related files to the offsets of their keys.
 * Only handleFile, reached through search, fills that map, so bundle changes exist only after
 * search has run. The static readFileContent helpers read a stream or workspace file into a string
 * and record failures as fatal status errors.
 */
package com.elderix.ooadide.refactor;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.util.PvxUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

class RenamePropertyDelegate {

	/**
	 * This file extension marks bundle candidates, and getBundleBaseName strips it from the source
	 * file name.
	 */
	private static final String EXT_PROPERTIES = "pvc";
	private final RenamePropertyInfo info;
	/**
	 * The keys are IFile objects and the values are Integer offsets of the old key in each file.
	 */
	private final Map propertiesFiles;
	
	RenamePropertyDelegate(RenamePropertyInfo info) {
		this.info = info;
		propertiesFiles = new HashMap();
	}
	
	RefactoringStatus checkInitialConditions() {
		RefactoringStatus result = new RefactoringStatus();
		IFile sourceFile = info.getSourceFile();
		if(sourceFile != null && sourceFile.exists()) {
			// The checks run in order: read-only file, then an empty old name, which only
			// TYPE_REPLACE allows, then for a rename whether the editor knows the name. That last
			// check may set the info's function flag, which createRenameChange uses later.
			if(info.getSourceFile().isReadOnly())
				result.addFatalError(UITexts.renamePropertyDelegate_roFile);
			else if(isEmpty(info.getOldName()) && info.getChangeType() != RenamePropertyInfo.TYPE_REPLACE)
				result.addFatalError(info.getOldName() + " " + UITexts.renamePropertyDelegate_noPropertyKey);
			else if(info.getChangeType() == RenamePropertyInfo.TYPE_PROPERTY_RENAME &&
					!isProperty(info.getSourceFile())) {
				result.addFatalError(info.getOldName() + " " + UITexts.renamePropertyDelegate_noPropertyKey);
			}
		} else {
			// Reached when the source file is null or does not exist.
			result.addFatalError(UITexts.renamePropertyDelegate_noSourceFile);
		}
		return result;
	}
	
	RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext ctxt) {
		// There are no final checks, so this status is always OK.
		return new RefactoringStatus();
	}
	
	void createChange(IProgressMonitor pm, CompositeChange rootChange) {
		try {
			// Progress counts 100 units: 10 after the source change and 90 more at the end,
			// whether or not bundle changes were added.
			pm.beginTask(UITexts.renamePropertyDelegate_collectingChanges, 100);
			rootChange.add(createRenameChange());
			pm.worked(10);
			if(info.isUpdateBundle()) {
				rootChange.addAll(createChangesForBundle());
			}
			pm.worked(90);
		} finally {
			pm.done();
		}
	}

	
	private Change createRenameChange() {
		IFile file = info.getSourceFile();
		TextFileChange result = new TextFileChange(file.getName(), file);
		MultiTextEdit fileChangeRootEdit = new MultiTextEdit();
		result.setEdit(fileChangeRootEdit);
		
		switch(info.getChangeType()) {
		case RenamePropertyInfo.TYPE_PROPERTY_RENAME: {
			int curOffset = 0;
			PvxEditor editor = info.getEditor();
			// The search starts at offset 0 and uses the function flag that the initial check may
			// have set.
			IRegion region = editor.getLocationOfElement(info.getOldName(), curOffset, info.isFunction());	
			while(region != null) {
				ReplaceEdit edit = new ReplaceEdit(region.getOffset(), info.getOldName().length(), info.getNewName());		
				fileChangeRootEdit.addChild(edit);
				// The next search starts just after the match, so matches do not overlap. For
				// example, "abc" found at 5 makes the next search start at 8. The loop ends when
				// the editor returns null.
				curOffset = region.getOffset() + info.getOldName().length();
				region = editor.getLocationOfElement(info.getOldName(), curOffset, info.isFunction());
			}	
			break;
		}
		case RenamePropertyInfo.TYPE_BLOCK_REM:
		case RenamePropertyInfo.TYPE_STRIP_NUMBERS:
		// These types replace one range that starts at the stored offset and is as long as the old
		// name. With an empty old name, which only TYPE_REPLACE allows, the edit is a pure
		// insertion.
		case RenamePropertyInfo.TYPE_REPLACE: {
			String newText = info.getNewName();
			int lenRangeToReplace = info.getOldName().length();
			int offset = info.getOffset();
			ReplaceEdit edit = new ReplaceEdit(offset, lenRangeToReplace, newText);		
			fileChangeRootEdit.addChild(edit);
			break;
		}
		// Any other type leaves the change with an empty edit tree.
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Each collected file gets its own change, which replaces the old name at the offset stored
	 * for that file.
	 */
	private Change[] createChangesForBundle() {
		List result = new ArrayList();
		
		Iterator it = propertiesFiles.keySet().iterator();
		while(it.hasNext()) {
			IFile file = (IFile)it.next();
			TextFileChange textChange = new TextFileChange(file.getName(), file);
			MultiTextEdit fileChangeRootEdit = new MultiTextEdit();
			textChange.setEdit(fileChangeRootEdit);
			
			ReplaceEdit edit = new ReplaceEdit(getKeyOffset(file), info.getOldName().length(), info.getNewName());		
			fileChangeRootEdit.addChild(edit);
			result.add(textChange);
		}
		
		return (Change[])result.toArray(new Change[result.size()]);
	}
	
	private boolean isEmpty(String candidate) {
		// Null and whitespace-only strings both count as empty.
		if(candidate == null || candidate.trim().length() == 0)
			return true;
		return false;		
	}
	
	/**
	 * The result depends only on the editor and the old name, not on the file passed in. When the
	 * name is a function and not a property, the info's function flag is set as a side effect.
	 */
	private boolean isProperty(IFile file) {
		boolean result = false;
		PvxEditor editor = info.getEditor();
		String candidate = info.getOldName();
		result = editor.isProperty(candidate);
		if(!result) {
			result = editor.isFunction(candidate);
			if(result)
				info.setFunction(true);	
		}
		
		return result;
	}
	
	private boolean isToRefactor(IFile file) {
		// A file qualifies when it has the bundle extension, its name starts with the bundle base
		// name, it is not the source file, and the name check passes.
		if(	EXT_PROPERTIES.equals(file.getFileExtension()) &&
			file.getName().startsWith(getBundleBaseName()) &&
			!file.equals(info.getSourceFile()) &&
			isProperty(file)) {
			return true;
		}
		return false;
	}
	
	private String getBundleBaseName() {
		// For example, "msg_de.pvc" gives "msg" from the underscore. "msg.pvc" has no underscore,
		// so indexOf("pvc") is 4, minus 1 for the dot gives 3, and the result is again "msg".
		String result = info.getSourceFile().getName();
		int underscoreIndex = result.indexOf('_');
		if(underscoreIndex != -1) {
			result = result.substring(0, underscoreIndex);
		} else {
			int index = result.indexOf(EXT_PROPERTIES) - 1;
			result = result.substring(0, index);
		}
		return result;
	}

	private void search(IContainer rootContainer, RefactoringStatus status) {
		try {
			// The walk is recursive: folders are descended into and other members are handled as
			// files. A CoreException ends the listing of that container and becomes a fatal error.
			IResource[] members = rootContainer.members();
			for(int i=0; i<members.length; i++)
				if(members[i] instanceof IContainer) {
					search((IContainer)members[i], status);
				} else {
					IFile file = (IFile)members[i];
					handleFile(file, status);
				}
		} catch (CoreException cex) {
			status.addFatalError(cex.getMessage());
		}
	}
	
	private void handleFile(IFile file, RefactoringStatus status) {
		if(isToRefactor(file)) {
			int keyOffset = determineKeyOffset(file, status);
			// Only files where a key occurrence was found are stored. Handling the same file again
			// overwrites its offset.
			if(keyOffset != -1) {
				Integer offset = new Integer(keyOffset);
				propertiesFiles.put(file, offset);
			}
		}
	}
	
	private int getKeyOffset(IFile file) {
		// The file must already be in the map, or this throws NullPointerException.
		return ((Integer)propertiesFiles.get(file)).intValue();
	}
	
	/**
	 * Returns the first occurrence that is used as a key, or -1 and a warning naming the file's
	 * path (-1 alone for a file that can't be read). The next search starts one character on, so
	 * overlapping matches are still found.
	 */
	private int determineKeyOffset(IFile file, RefactoringStatus status) {
		String content = readFileContent(file, status);
		int result = -1;
		// readFileContent has recorded the fatal error already.
		if(content == null)
			return result;
		// Searching starts at index 0.
		int candidateIndex = content.indexOf(info.getOldName());
		while(result == -1 && candidateIndex != -1) {
			if(isKeyOccurrence(content, candidateIndex))
				result = candidateIndex;
			else
				candidateIndex = content.indexOf(info.getOldName(), candidateIndex + 1);
		}
		
		if(result == -1) {
			String msg = UITexts.renamePropertyDelegate_propNotFound + file.getLocation().toOSString();
			status.addWarning(msg);
		}
		return result;
	}
	
	public static String readFileContent(InputStream input, RefactoringStatus refStatus) {
		String result = null;
		try {
			// The stream is read in 1 KB chunks until read returns 0 or less. The bytes are
			// decoded with the platform default charset.
			byte[] buf = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = input.read(buf);
			while(len > 0) {
				bos.write(buf, 0, len);
				len = input.read(buf);
			}
			input.close();
			result = new String(bos.toByteArray());
		} catch(Exception ex) {
			String msg = ex.toString();
			if(refStatus != null)
				refStatus.addFatalError(msg);
			PvxUtil.log(ex.getMessage(), ex);
		}
		return result;
	}
	
	public static String readFileContent(IFile file, RefactoringStatus refStatus) {
		String result = null;
		try {
			InputStream is = file.getContents();
			return RenamePropertyDelegate.readFileContent(is, refStatus);
		} catch(CoreException ex) {
			String msg = ex.toString();
			if(refStatus != null)
				refStatus.addFatalError(msg);
			PvxUtil.log(ex.getMessage(), ex);
		}
		return result;
	}
	
	private boolean isKeyOccurrence(String content, int candidateIndex) {
		// For example, with content "key = value" and old name "key", the scan starts at 3, skips
		// the space, finds '=' at 4 and returns true. "keyX=1" returns false, and so does a match
		// at the end of the content.
		int index = candidateIndex + info.getOldName().length();
		while(index < content.length() && (content.charAt(index) == ' ' || content.charAt(index) == '\t'))
			index++;
		if(index >= content.length())
			return false;
		if(!(content.charAt(index) == '=' || content.charAt(index) == ':'))
			return false;
		return true;
	}
	
}
