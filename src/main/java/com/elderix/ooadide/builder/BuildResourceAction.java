/*
 * Context-menu action that gathers workspace resources, from a resource navigator selection or
 * from the file open in a text editor, and passes them to a build of their project by the ProvideX
 * builder. setActivePart records the part the action was invoked from, and run picks a path by
 * that part's type. Navigator selections are filtered to resources in the source directory, and
 * folders are expanded recursively into their contents. The gathered list goes to a new background
 * thread, which puts it into the build arguments and runs a full build of the first resource's
 * project.
 */
package com.elderix.ooadide.builder;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.util.PvxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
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

public class BuildResourceAction implements IObjectActionDelegate
{
   /**
    * Set by setActivePart before run; if it is neither a resource navigator nor a text editor, run
    * does nothing.
    */
   IWorkbenchPart navPart;
   
   public void setActivePart(IAction action, IWorkbenchPart targetPart)
   {
      navPart = targetPart;
   }
   
   public void run(IAction action)
   {
      if(navPart instanceof IResourceNavigator)
      {
         handleRightClickOnNavigator();
      }
      else if(navPart instanceof TextEditor)
      {
         TextEditor editor = (TextEditor)navPart;
         IEditorInput input = editor.getEditorInput();
         if(input instanceof IFileEditorInput)
         {
            IFile fle = ((IFileEditorInput)input).getFile();
            // The single editor file is wrapped in a list so both paths share handleBuildInThread;
            // unlike navigator items, it is not checked against the source directory.
            ArrayList<IResource> resToTouch = new ArrayList<IResource>(); 
            resToTouch.add(fle);
            handleBuildInThread(resToTouch);
         }
      }
   }
   
   private void handleRightClickOnNavigator()
   {
      IResourceNavigator resNav = (IResourceNavigator)navPart;
      TreeViewer treeViewr = resNav.getViewer();
      ISelection selection = treeViewr.getSelection();
      if(selection.isEmpty())
      {
         return;
      }
      
      if(selection instanceof IStructuredSelection)
      {
         IStructuredSelection sSelt = (IStructuredSelection)selection;
         if(sSelt.isEmpty())
         {
            return;
         }
         
         ArrayList<IResource> resToTouch = new ArrayList<IResource>(); 
         Iterator it = sSelt.iterator();
         while(it.hasNext())
         {
            Object nxt = it.next();
            if(nxt instanceof IResource)
            {
               IResource srcFile = (IResource)nxt;
               // Items outside the source directory, and items that are not resources, are
               // skipped; if none remain the list stays empty and no build starts.
               if(ProvideXBuilder.isInSrcDir(srcFile))
               {
                  addResourceToList(srcFile, resToTouch);
               }
            }
         }
         handleBuildInThread(resToTouch);
      }
   }
   
   private void handleBuildInThread(final ArrayList<IResource> resToTouch)
   {
      // An empty list would make doMultipleBuild fail on get(0), so no thread is started in that
      // case.
      if(!resToTouch.isEmpty())
      {
         // Building on a separate thread lets run return without waiting for the build to finish.
         Thread strtThread = new Thread()
         {
            @Override
            public void run()
            {
               BuildResourceAction.doMultipleBuild(resToTouch);
            }
         };
         strtThread.start();
      }
   }

   private void touchOneResource(ArrayList<IResource> resToTouch)
   {
      IResource res = resToTouch.get(0);
      try
      {
         res.touch(null);
      }
      catch (CoreException e)
      {
         PvxUtil.log(e.getMessage(), e);
      }
   }

   /*
    * We are passing the list of resources through the arguments to the build
    * method.
    */
   public static void doMultipleBuild(ArrayList<IResource> resToTouch)
   {
      IResource[] resourcetoTouch = new IResource[resToTouch.size()];
      // The list is copied into an array, and that array is what goes into the build arguments
      // under the context-menu key.
      resourcetoTouch = resToTouch.toArray(resourcetoTouch);

      /*
       * Check that we have loaded the JavX files, and start if necessary.
       */
      EventManager.confirmJavXIsRunning();

      /*
       * Do a full Build of the relevant project.
       */
      IProject targetProject = resToTouch.get(0).getProject();
      // Only the project of the first resource is built, so resources from other projects in the
      // same selection still go into the arguments of this one build.
      Map args = new HashMap();
      args.put(ProvideXBuilder.PVX_CONTEXTMNU_BUILD, resourcetoTouch);
      try
      {
         // Failures are logged rather than rethrown, because this runs on the background thread
         // with no caller to report to.
         targetProject.build(IncrementalProjectBuilder.FULL_BUILD,
               ProvideXBuilder.BUILDER_ID, args, null);
      }
      catch (CoreException e)
      {
         PvxUtil.log(e.getMessage(), e);
      }
   }
   
   /**
    * Recurses through folders so a selected folder contributes every resource beneath it; anything
    * that is not an IFolder is added as is, and a folder whose members cannot be read is skipped
    * with a stack trace.
    */
   private void addResourceToList(IResource srcFile, ArrayList<IResource> resToTouch)
   {
      if(srcFile instanceof IFolder)
      {
         IFolder flder = (IFolder)srcFile;
         
         try
         {
            IResource[] members = flder.members();
            int count = members.length;
            for(int x = 0; x < count; ++x)
            {
               addResourceToList(members[x], resToTouch);
            }
         }
         catch (CoreException e)
         {
            e.printStackTrace();
         }
         
      }
      else
      {
         resToTouch.add(srcFile);
      }
   }

   /**
    * Selection changes are ignored because the navigator path reads the selection straight from
    * the viewer when run is called.
    */
   public void selectionChanged(IAction action, ISelection selection){}
}
