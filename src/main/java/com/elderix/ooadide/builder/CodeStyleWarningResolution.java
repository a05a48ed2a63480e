/*
 * Quick fix for a marker that replaces the marker's problem text with a fixed correction string.
 * The constructor supplies the text shown to the user and the replacement. run opens the marker's
 * file in an editor and fetches its document. It then finds the first occurrence of the text in
 * the marker's PROBLEM attribute at or after the start of the marker's line, and replaces that
 * match.
 */
package com.elderix.ooadide.builder;

import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMarkerResolution2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

public class CodeStyleWarningResolution 
                                implements IMarkerResolution2
{
   /**
    * Returned as the description and, unless empty, as the label; an empty string yields the
    * placeholder label instead.
    */
   String resolution;
   /**
    * Replacement text; when null or empty, run returns before opening any editor.
    */
   String resolutionAction;
   
   public CodeStyleWarningResolution(String correction, String corAction)
   {
      resolution = correction;
      resolutionAction = corAction;
   }
   
   public String getDescription()
   {
      return resolution;
   }

   public Image getImage()
   {
      return null;
   }

   public String getLabel()
   {
      if(resolution.equals(""))
      {
         return "Quick Fix not available";
      }
      return resolution;
   }

   public void run(IMarker marker)
   {
      if(resolutionAction == null || resolutionAction.equals(""))
      {
         return;
      }
      IFile file = (IFile)marker.getResource();
      IWorkbenchPage page = PlatformUI.getWorkbench()
         .getActiveWorkbenchWindow().getActivePage();
      IEditorPart part;
      try
      {
         part = IDE.openEditor(page, file, true);
      }
      catch (PartInitException e)
      {
         PvxUtil.log(e.getMessage(), e);
         return;
      }

      // Only text editors expose a document provider, so other editor kinds end the fix silently.
      if(!(part instanceof ITextEditor))return;
      
      ITextEditor editor = (ITextEditor)part;
      IDocument doc = editor.getDocumentProvider()
         .getDocument( new FileEditorInput(file));
      
      // An empty document has nothing to search, so the fix is skipped.
      int index = doc.getLength();
      if(index > 0)
      {
         try
         {
            String key = (String)marker.getAttribute(IMarker.PROBLEM);
            int line = marker.getAttribute(IMarker.LINE_NUMBER, 0);
            if(line < 1)return;

            int lineOffset = doc.getLineOffset(line-1);

            FindReplaceDocumentAdapter rAdptr = 
               new FindReplaceDocumentAdapter(doc); 

            // The search runs forward from the line start, case-sensitive, not whole-word and not
            // a regular expression, and is not bounded to that line.
            IRegion region = rAdptr.find(lineOffset, key, true, false, 
                                         false, false);
            if(region != null)
            {
               // replace acts on the region matched by the preceding find, so it only runs after a
               // successful find.
               rAdptr.replace(resolutionAction, false);
            }
         }
         catch (Exception e)
         {
            PvxUtil.log(e.getMessage(), e);
         }
      }
   }
}
