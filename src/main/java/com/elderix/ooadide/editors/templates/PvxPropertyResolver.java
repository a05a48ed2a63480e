package com.elderix.ooadide.editors.templates;

import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class PvxPropertyResolver extends TemplateVariableResolver{

	public PvxPropertyResolver() {
		super();
	}

	/**
	 * Reads the property under qualifier "com.elderix.ooadide" from the file in the active Pvx editor,
	 * not from the context's document. Never returns null: it gives "" without a document context,
	 * without a file editor, when the property is unset, or when reading fails.
	 */
	public String resolvePropertyOnFile(String propertyKey, TemplateContext context) {
		String retVal = null;
		if (!(context instanceof DocumentTemplateContext))
			return "";
		PvxEditor editor = PvxUtil.getActivePvxEditor();
		if(editor != null){
			//Get the input resource
			IEditorInput ein = editor.getEditorInput();
			if (ein instanceof IFileEditorInput) {
				IFileEditorInput fledr = (IFileEditorInput) editor.getEditorInput();
				IFile file = fledr.getFile();
				if(file !=null){
					try {
						retVal = file.getPersistentProperty(new QualifiedName("com.elderix.ooadide", propertyKey));
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
		}	
		if(retVal == null){
			retVal = "";
		}
		return retVal;
	}
}
