/*
 * Callback interface that receives the IFile that was saved.
 */
package com.elderix.ooadide.builder;

import org.eclipse.core.resources.IFile;

public interface IPvxSaveListener
{
   public void fileSaved(IFile file);
}
