/*
 * Strips line numbers from the selected source file and hands the result to the rename wizard
 * inherited from RenamePropertyAction. The `run` method saves all editors, checks the background
 * service through `EventManager`, then fills the shared `info` object before opening the wizard.
 * `doStrip` formats the file into a temporary copy in the project's DOM directory, runs the
 * stripper on that copy and reads the stripped text back. When stripping yields null or empty
 * text, an error dialog is shown instead of filling `info`.
 */
package com.elderix.ooadide.refactor;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.eventmanager.ResourceManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

public class RenumberAction extends RenamePropertyAction{

	/**
	 * Nothing happens unless `saveAll` succeeds; `applySelection` must run before `openWizard`
	 * because it fills `info`, which the wizard reads.
	 */
	public void run(IAction action) {
        if (saveAll()) {
            EventManager.confirmJavXIsRunning();
            
            applySelection();
            openWizard();
        }
	}

	protected void applySelection() {
		IFile file = getFile();
		
		String newName = doStrip(file);
		// Null comes from an `IOException` or a temporary file that could not be created; an empty
		// result is refused the same way.
		if( newName == null || newName.equals("") ){
			refuse();
		}else{
	        // The old value is the whole current file content, so the change covers the entire
	        // file rather than a single name.
	        info.setOldName(RenamePropertyDelegate.readFileContent(file, null));
	        info.setNewName(newName);
	        // Offset 0 because the old value starts at the beginning of the file.
	        info.setOffset(0);
	        info.setSourceFile(file);
	        info.setEditor((PvxEditor) targetEditor);
	        info.setChangeType(RenamePropertyInfo.TYPE_STRIP_NUMBERS);
		}
	}
	
	
	/**
	 * Writes a formatted copy of the file to a temporary file,
	 * runs the stripper on it and reads back the result.
	 * The temporary file is always deleted at the end.
	 * @param inputFile
	 * @return stripped File content or null if failed
	 */
	private String doStrip( IFile inputFile ){
		String retVal = null;
		
		IProject project = inputFile.getProject();
		String domDir = ResourceManager.getDOM_DIRECTORY(project);
		// A millisecond timestamp is appended to keep temporary names apart, e.g. "Foo.txt" at
		// time 12345 gives "Foo.txt12345".
		String fileName = new StringBuilder(inputFile.getName()).append(new Date().getTime()).toString();
	    String pthToOutput = new Path(new StringBuilder(String.valueOf(domDir)).append("/").append(fileName).toString()).toOSString();
	    
	     //---------- delete file if it exists ------------------
	    File tempOutputFile = new File(pthToOutput);
	    if( tempOutputFile.exists() ){
	    	tempOutputFile.delete();
	    }
	    // If the old file could not be deleted, nothing is stripped and null is returned.
	    if( !tempOutputFile.exists() ){
	        try {
				// `createNewFile` returns false when the file already exists, which also leaves
				// the result null.
				if( tempOutputFile.createNewFile() ){
					ProvideXBuilder.generateFormattedSourceFile(inputFile, pthToOutput);
					RunUtil.runStripper(project, tempOutputFile.getAbsolutePath());
			        
					// read the stripped output into a string
					InputStream in = new FileInputStream(tempOutputFile);
					retVal = RenamePropertyDelegate.readFileContent(in, null);
				}
				
			} catch ( IOException e ) {
				// The exception is only logged; the result stays null, and the caller then
				// refuses.
				PvxUtil.log( e.getMessage(), e );
			}finally{
				// remove the temporary file
				if( tempOutputFile != null && tempOutputFile.exists() ){
					tempOutputFile.delete();
				}
			}
	    }
	    
		
		return retVal;
	}
	
	protected void refuse() {
		String title = "Error";
		String message = "Error occurred, unable to strip line numbers";
	    MessageDialog.openInformation(getShell(), title, message);
	}
	
}
