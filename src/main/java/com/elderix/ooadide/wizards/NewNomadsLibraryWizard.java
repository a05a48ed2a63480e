/*
 * New-file wizard for a NOMADS library. addPages builds a file-creation page and a properties page
 * and links each to the other, but adds only the file page. On finish the chosen name is joined to
 * the disk location of the selected container. That path goes, with the project's output
 * directory, to RunUtil.processPanel under "NOMADS_BLOCKING" and "NOMADS_libCreate", and the
 * wizard itself creates no workspace file. selectAndReveal queues a select-and-reveal of a
 * resource in each view and editor part already created on the active page.
 */
package com.elderix.ooadide.wizards;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.RunUtil;
import com.elderix.ooadide.wizards.programs.PvxNewProgramPropertiesWizardPage;
import com.elderix.ooadide.wizards.programs.PvxWizardNewFileCreatePage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.wizards.newresource.BasicNewFileResourceWizard;

public class NewNomadsLibraryWizard extends BasicNewFileResourceWizard
                                    implements INewWizard {

  protected PvxNewProgramPropertiesWizardPage propertiesPage;
  PvxWizardNewFileCreatePage newFilePage;
  protected ISelection selection;

  public static final String ID = "com.elderix.ooadide.wizards.nomads.newlibrarywizard";
  /**
   * Returns the page set by addPages or addTestPage, or null before either runs.
   */
  public PvxNewProgramPropertiesWizardPage getPvxWizPage() {
    return propertiesPage;
  }

  public NewNomadsLibraryWizard() {
    super();
  }

  /**
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  public void addPages() {
    propertiesPage = new PvxNewProgramPropertiesWizardPage (selection);
    // The stored selection is cast to IStructuredSelection, so init must have run with one.
    newFilePage = new PvxWizardNewFileCreatePage ("New NOMADS Library",
        "This wizard creates a new ProvideX NOMADS Library file",
                              (IStructuredSelection)selection);

    // The two pages hold references to each other, though only newFilePage is added to the wizard.
    propertiesPage.setFileCreatePage(newFilePage);
    newFilePage.setPropertiesPage(propertiesPage);

    addPage(newFilePage);
  }

  /**
 * @param testpage
 */
public void addTestPage(PvxNewProgramPropertiesWizardPage testpage) {
	  // Replaces the properties page, but a later addPages call overwrites it with a new one.
	  propertiesPage = testpage;
}

/**
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  public boolean performFinish() {
    String libName = newFilePage.getFileName ();
    IPath path = newFilePage.getContainerFullPath ();
    IWorkspaceRoot wrkRoot = ResourcesPlugin.getWorkspace ().getRoot ();

    IResource prnContainer = wrkRoot.findMember (path);
    // When the container path resolves to nothing, no library is made, yet finish still returns
    // true and the wizard closes.
    if (prnContainer != null) {
      IProject proj = prnContainer.getProject ();
      // The container's own location, which a linked folder has outside the workspace: for
      // example "/data/lib" and name "x.lib" give "/data/lib/x.lib".
      String fullPath = prnContainer.getLocation ().toPortableString () + "/" + libName;
      Path outdir = ProvideXBuilder.getDESTDIR (proj);

      // The output directory is passed as an OS-specific path string, while the library path uses
      // portable separators.
      RunUtil.processPanel("NOMADS_BLOCKING", "NOMADS_libCreate",
    		  proj, "", fullPath, "", outdir.toOSString (), true);
    }

    return true;
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.selection = selection;
  }

  protected void selectAndReveal(IResource newResource) {
      // Uses the plugin's active page window rather than the workbench given to init.
      IWorkbenchWindow window = getCurWorkWindow ();
      selectAndReveal (newResource, window);
  }
  private IWorkbenchWindow getCurWorkWindow() {
      return ProvideXOOADPlugin.getActivePage ().getWorkbenchWindow ();
  }
  public static void selectAndReveal (final IResource resource,
                                      final IWorkbenchWindow window) {
      // Validate input
      if (window == null || resource == null) {
          return;
      }
      // Get the active page.
      final IWorkbenchPage page = window.getActivePage ();
      if (page == null) {
          return;
      }
      // Get all the parts to select and reveal.
      final List parts = new ArrayList ();

      // Collect the open views.
      IWorkbenchPartReference[] refs = page.getViewReferences ();
      for (int i = 0; i < refs.length; i++) {
          // getPart(false) does not restore parts that were never created, so those views and
          // editors are skipped.
          IWorkbenchPart part = refs[i].getPart (false);
          if (part != null) {
              parts.add (part);
          }
      }

      // Editors
      refs = page.getEditorReferences ();
      for (int i = 0; i < refs.length; i++) {
          IWorkbenchPart e = refs[i].getPart (false);
          if (e != null) {
              parts.add (e);
          }
      }

      // Create a selection of the resource for the viewers.
      final ISelection selection = new StructuredSelection (resource);
      // Loop on the parts to select and reveal.
      Iterator itr = parts.iterator ();
      while (itr.hasNext ()) {
          IWorkbenchPart part = (IWorkbenchPart) itr.next ();

          // Get the part's <code>ISetSelectionTarget</code> adapter.
          ISetSelectionTarget target = null;
          if (part instanceof ISetSelectionTarget) {
              target = (ISetSelectionTarget) part;
          }
          else {
              // Parts that do not implement ISetSelectionTarget directly may still offer it as an
              // adapter.
              target = part
                      .getAdapter (ISetSelectionTarget.class);
          }

          // Select and reveal the resource.
          if (target != null) {
              final ISetSelectionTarget finalTarget = target;
              // Each select-and-reveal runs later on the UI thread, after this method has
              // returned.
              window.getShell ().getDisplay ().asyncExec (new Runnable () {
                  public void run() {
                      finalTarget.selectReveal (selection);
                  }
              });

          }
      }
  }
}
