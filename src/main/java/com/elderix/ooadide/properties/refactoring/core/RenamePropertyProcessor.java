/*
 * Runs a rename over property values that may lie in several source files by splitting the
 * requests per file and handing each group to a RenamePropertyDelegate. The constructor builds the
 * delegates once. Both condition checks then visit them in file order and return the first status
 * that is not OK. createChange collects every delegate's text change under one composite change
 * named after the processor.
 */
package com.elderix.ooadide.properties.refactoring.core;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

public class RenamePropertyProcessor extends RefactoringProcessor{

	private final ResourcePropertyInfo[] infos;
	private RenamePropertyDelegate[] delegates;
	
	public RenamePropertyProcessor(ResourcePropertyInfo[] info) {
		this.infos = info;
		// Files are kept in first-seen order with duplicates removed by equals. For example, infos
		// on files A, B, A give the list [A, B], then delegate A with infos 0 and 2 and delegate B
		// with info 1.
		ArrayList<IFile> fileList = new ArrayList<IFile>();
		//computing file list
		for(int i=0;i<infos.length;i++)
		{
			IFile srcFile = infos[i].getSourceFile();
			if(!fileList.contains(srcFile))
			{
				fileList.add(srcFile);
			}
		}
		int fileCount = fileList.size();
		if(fileCount > 0)
		{
			ArrayList<RenamePropertyDelegate> delagatesList = new ArrayList<RenamePropertyDelegate>();
			for(int i=0;i<fileCount;i++)
			{
				ArrayList<ResourcePropertyInfo> infosForFileList = new ArrayList<ResourcePropertyInfo>();
				IFile  srcFile = fileList.get(i);

				//find infos for file
				for(int j=0;j<infos.length;j++)
				{
					IFile curFle = infos[j].getSourceFile();
					// Matching uses equals, as the file list does, so infos holding distinct handles
					// of the same file join this file's delegate.
					if(srcFile.equals(curFle))
					{
						infosForFileList.add(infos[j]);
					}
				}//end of finding infos for file
				
				int numbInfosForFile = infosForFileList.size();
				if(numbInfosForFile > 0)
				{	
					//building delegates
					ResourcePropertyInfo[] infosForFile = new ResourcePropertyInfo[numbInfosForFile];
					infosForFile = infosForFileList.toArray(infosForFile);
					delagatesList.add(new RenamePropertyDelegate(infosForFile, srcFile));
				}
			}
			//building delegate array
			int numbDelegates = delagatesList.size();
			// The delegates array is assigned only when at least one delegate was built.
			if(numbDelegates > 0)
			{
				delegates = new RenamePropertyDelegate[numbDelegates];
				delegates = delagatesList.toArray(delegates);
			}
				
		}
	}

	public Object[] getElements() {
		// Returns the old values, so each getOldName call here may read its source file the first
		// time it is made.
		Object[] retVal = new Object[infos.length];
		for(int i=0;i<retVal.length;i++)
		{
			retVal[i] = infos[i].getOldName();
		}
		return retVal;
	}

	public String getIdentifier() {
		return this.getClass().getName();
	}

	public String getProcessorName() {
		return CoreTexts.renamePropertyProcessor_name;
	}

	public boolean isApplicable() throws CoreException {
		return true;
	}

	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		RefactoringStatus retVal = new RefactoringStatus();
		// Each delegate's status replaces the previous one, so the result is the first non-OK
		// status, or the last OK one.
		for(int i=0;i<delegates.length;i++)
		{
			retVal = delegates[i].checkInitialConditions();
			if(!retVal.isOK())
			{
				return retVal;
			}
		}
		return retVal;
	}

	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) {
		RefactoringStatus retVal = new RefactoringStatus();
		for(int i=0;i<delegates.length;i++)
		{
			retVal = delegates[i].checkFinalConditions(pm, context);
			if(!retVal.isOK())
			{
				return retVal;
			}
		}
		return retVal;
	}

	public Change createChange(IProgressMonitor pm) {
		// Delegates add their changes in the order of the file list built by the constructor.
		CompositeChange result = new CompositeChange(getProcessorName());
		for(int i = 0;i<delegates.length;i++)
		{
			delegates[i].createChange(pm, result);
		}

		return result;
	}

	public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
			SharableParticipants sharedParticipants) {
		// No participants are loaded, so only these text changes take part.
		return new RefactoringParticipant[0];
	}

}
