/*
 * Eclipse new-file wizard for ProvideX sources. init keeps the workbench selection, and addPages
 * builds a file-creation page and a properties page and links each to the other. performFinish
 * asks the file page to create the file, selects it in every already-open view and editor that
 * accepts a selection, then opens it in an editor on the active page. The static selectAndReveal
 * queues each selection on the UI thread instead of applying it at once.
 */
package com.elderix.ooadide.wizards.programs;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.util.PvxUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class NewPvxProgramWizard extends BasicNewFileResourceWizard implements
		INewWizard {
	
	/**
	 * Cross-linked with newFilePage in addPages, so either page can read the other's state.
	 */
	protected PvxNewProgramPropertiesWizardPage propertiesPage;
	PvxWizardNewFileCreatePage newFilePage;
	
	/**
	 * Set only by init; addPages casts it to IStructuredSelection, so init must run first.
	 */
	protected ISelection selection;
	
	public static String ID = "com.elderix.ooadide.wizards.programs.programwizard"; 
	
	/**
	 * Creates a wizard for creating a new ProvideX program. 
	 */
	public NewPvxProgramWizard() {
		super();
		// The progress monitor shows while the container runs the finish work.
		setNeedsProgressMonitor(true);
	}

	public PvxNewProgramPropertiesWizardPage getPvxWizPage() {
		return propertiesPage;
	}
	
    public void addPages() {
    	propertiesPage = new PvxNewProgramPropertiesWizardPage( selection );
    	newFilePage = new PvxWizardNewFileCreatePage(
    		"New ProvideX Program", //$NON-NLS-1$
    		"This wizard creates a new ProvideX program source file", //$NON-NLS-1$
    		(IStructuredSelection) selection );
       	
    	// The two-way link lets the properties page read the target container from the file page,
    	// and the file page reach the properties page.
    	propertiesPage.setFileCreatePage( newFilePage );
    	newFilePage.setPropertiesPage( propertiesPage );

   		// The file page is added first, so it is shown before the properties page.
   		addPage( newFilePage );
   		addPage( propertiesPage.getWizardPage() );
    }
	
	/**
	 * Replaces the properties page directly, without building or linking any page; a later
	 * addPages call would overwrite it.
	 */
	public void addTestPage(PvxNewProgramPropertiesWizardPage testpage)
    {
		this.propertiesPage = testpage;
    }
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// A null result makes the method return false, which keeps the wizard open.
		IFile resource = newFilePage.createNewFile();
		if (resource == null)
			return false;
		selectAndReveal(resource);

		IWorkbenchWindow window = getCurWorkWindow();
		
		try {
			if (window != null) {
				IWorkbenchPage page = window.getActivePage();
				if (page != null) {
					// The final true activates the editor so it takes focus.
					IDE.openEditor(page, resource, true);
				}
			}
		
		} catch (PartInitException e) {
			PvxUtil.log(e.getMessage(), e);
		}
		return true;
	}

	/**
	 * Only the selection is kept; the workbench argument is not used.
	 */
	public void init(IWorkbench wbench, IStructuredSelection sel) {
		selection = sel;
	}
	
	/**
	 * Selects and reveals the newly added resource in all parts of the active
	 * workbench window's active page.
	 */
	protected void selectAndReveal(IResource newResource) {
		IWorkbenchWindow window = getCurWorkWindow();
		selectAndReveal(newResource, window);
	}

	private IWorkbenchWindow getCurWorkWindow() {
		return ProvideXOOADPlugin.getActivePage()
				.getWorkbenchWindow();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard#selectAndReveal(org.eclipse.core.resources.IResource,
	 *      org.eclipse.ui.IWorkbenchWindow)
	 */
	public static void selectAndReveal(IResource newResource,
			IWorkbenchWindow window) {
		// validate the input
		if (window == null || newResource == null)
			return;

		// get the active page
		IWorkbenchPage activePage = window.getActivePage();
		if (activePage == null)
			return;

		// get all the view and editor parts
		List parts = new ArrayList();
		// getPart(false) returns a part only if it is already instantiated, so views and editors
		// that were never created are skipped instead of being restored.
		IWorkbenchPartReference refs[] = activePage.getViewReferences();
		for (int i = 0; i < refs.length; i++) {
			IWorkbenchPart part = refs[i].getPart(false);
			if (part != null)
				parts.add(part);
		}
		refs = activePage.getEditorReferences();
		for (int i = 0; i < refs.length; i++) {
			if (refs[i].getPart(false) != null)
				parts.add(refs[i].getPart(false));
		}
		final ISelection selection = new StructuredSelection(newResource);
		Iterator itr = parts.iterator();
		// loop over all the parts
		while (itr.hasNext()) {
			IWorkbenchPart part = (IWorkbenchPart) itr.next();

			// get the part's ISetSelectionTarget implementation
			ISetSelectionTarget target = null;
			// A part may implement the target interface directly or expose it only through
			// getAdapter; both are tried.
			if (part instanceof ISetSelectionTarget)
				target = (ISetSelectionTarget) part;
			else
				target = part
						.getAdapter(ISetSelectionTarget.class);

			if (target != null) {
				// select and reveal resource
				final ISetSelectionTarget finalTarget = target;
				// Each target gets its own runnable on the display thread, and all of them share
				// one StructuredSelection holding the new resource.
				window.getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						finalTarget.selectReveal(selection);
					}
				});

			}
		}
	}
}
