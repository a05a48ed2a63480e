/*
 * Workbench action that loads ProvideX programs. setActivePart must run first to record the part;
 * run then takes files from the navigator's selected resources or from the file open in a text
 * editor. Each file's source path is mapped to its destination absolute path by ProvideXBuilder,
 * and RunUtil.loadProgram receives that path together with the file's project.
 */
package com.elderix.ooadide.editors;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.RunUtil;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.views.navigator.IResourceNavigator;

public class LoadProgramAction implements IObjectActionDelegate{
	IWorkbenchPart navPart;
	
	public LoadProgramAction(){
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		navPart = targetPart;
	}
	
	public void run(IAction action){
		 
		// The navigator is checked first; any other kind of part, or an editor whose input is not
		// a workspace file, does nothing.
		if (navPart instanceof IResourceNavigator){
			handleRightClickOnNavigator();
		} else if (navPart instanceof TextEditor){
			TextEditor editor = (TextEditor)navPart;
			IEditorInput input = editor.getEditorInput();
			if (input instanceof IFileEditorInput) {
				IFile fle = ((IFileEditorInput)input).getFile();
				doLoadProgram(fle);
			}
		}
	}
	private void doLoadProgram(IResource fle){
		IProject project = fle.getProject();
		String prgToRun = ProvideXBuilder.covertSrcPathToDestAbsolutePath(fle, project);
		RunUtil.loadProgram(project, prgToRun);
	}
	
	private void handleRightClickOnNavigator(){
		IResourceNavigator resNav = (IResourceNavigator)navPart;
		TreeViewer treeViewr = resNav.getViewer();
		ISelection selection = treeViewr.getSelection();
		
		if(selection.isEmpty() || !(selection instanceof IStructuredSelection)){ 
			return;
		}
		IStructuredSelection sSelt = (IStructuredSelection)selection;
		if (sSelt.isEmpty()){
			return;
		}
		
		// Each selected resource inside the source directory is loaded in turn, while other
		// resources and non-resource elements are skipped.
		for (Iterator it = sSelt.iterator(); it.hasNext();){
			Object nxt = it.next();
			if (nxt instanceof IResource){
				IResource srcFile = (IResource)nxt;
				if (ProvideXBuilder.isInSrcDir(srcFile))
					doLoadProgram(srcFile);
			}
		}
	}
	
	/**
	 * Selection changes are ignored, because run reads the navigator's current selection directly.
	 */
	public void selectionChanged(IAction action, ISelection selection){
	}
}
