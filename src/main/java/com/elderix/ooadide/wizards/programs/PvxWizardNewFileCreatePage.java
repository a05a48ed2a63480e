/*
 * Lets the user choose the container and name for a new ProvideX program, and checks that they are
 * acceptable. On each successful base validation it checks that the container lies in a ProvideX
 * project source path and that the file name has an extension. It then pushes the path and name
 * into the linked properties page through setFields. The new file's initial contents are the
 * properties page's resolved header template, or the superclass default when there is none. The
 * two pages must be linked with setPropertiesPage for these cross-page steps.
 */
package com.elderix.ooadide.wizards.programs;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.PvxUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * 
 * 
 * File creation page of the New File Wizard
 * 
 *
 */
public class PvxWizardNewFileCreatePage extends WizardNewFileCreationPage {
	
	/**
	 * Set through setPropertiesPage. While it is null, validation does only the superclass checks.
	 */
	private PvxNewProgramPropertiesWizardPage newPropertiesPage;


	public PvxWizardNewFileCreatePage(String pageName, String desc, IStructuredSelection selection) {
        super(pageName, selection);
        setTitle(pageName);
        setDescription(desc);
    }


	@Override
	protected void createAdvancedControls(Composite parent) {
		// Only delegates; no extra controls are added.
		super.createAdvancedControls(parent);
	}
	
	
	/**
	 * Validates this pages, when enabled, and 
	 * resets the visible fields on the properties page
	 *  {@link PvxNewProgramPropertiesWizardPage} 
	 * 
	 * @return true if valid, false if not.
	 */
    @Override
    protected boolean validatePage() {
        // Cleared first so that an error from an earlier run does not linger when every check
        // passes.
        setErrorMessage(null);
     	boolean isValid = super.validatePage();
     	if(isValid && newPropertiesPage!=null){
     		
     		IPath containerPath = getContainerFullPath();
	        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(containerPath);
	        // A container that does not exist skips the project checks, but the extension check
	        // still runs.
	        if(resource!=null){
	        	IProject prj = resource.getProject();
	        	// getProject returns null for the workspace root.
	        	if(prj==null){
	                setErrorMessage("Select a parent folder");
	                return false;
	        	}else {
		        	if(!PvxUtil.isPvxProject(prj)){
		                setErrorMessage(prj.getName() + " is not a ProvideX Project");
	    	            return false;	        		
		        	}
	 
		        	//a source directory is replaced by its project
	        		if(ProvideXBuilder.isSourceDirectory(resource)){
	        			resource = resource.getProject();
	        		}
	        		
	        		//If not in sourcedirectory reject page
	        		else if(!ProvideXBuilder.isInSrcDir(resource)){
   		                setErrorMessage("Program must reside in a ProvideX Project source path");
		    	        return false;
	        		}
	        	}
	        }
	        
	        //file name must have extension
	        String fleName = getFileName();  
	        if(fleName!=null && !fleName.trim().equals("")){
	        	Path srcPth = new Path(fleName);
		        // Example: "main.pvc" passes; "main" has no extension and is rejected.
		        if(srcPth.getFileExtension()==null){
		        	setErrorMessage("Source Program must have a file extention.");
	                return false;		        	
		        }
	        }
	        
	        //reset the property page
	        newPropertiesPage.setFields(containerPath, fleName);

       }
   	 return isValid;
    }

	public void setPropertiesPage(
			PvxNewProgramPropertiesWizardPage newPropertiesPage) {
		this.newPropertiesPage = newPropertiesPage;
	}

	public PvxNewProgramPropertiesWizardPage getPropertiesPage() {
		return newPropertiesPage;
	}


	@Override
	protected InputStream getInitialContents() {
		//try to get a  resolved pattern
		String headPattern = newPropertiesPage.getHeaderTemplatePattern();
		if(headPattern==null)return super.getInitialContents();
		// getBytes with no argument encodes the header in the platform default charset.
		return new ByteArrayInputStream(headPattern.getBytes());
	}

}
