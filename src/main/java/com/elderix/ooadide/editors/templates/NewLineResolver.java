/*
 * Picks the line delimiter that a template inserts. It gives CRLF when the context has no document
 * or when the document accepts CRLF; otherwise it gives the document's first legal delimiter.
 */
package com.elderix.ooadide.editors.templates;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.TemplateContext;

public class NewLineResolver extends PvxPropertyResolver {
	
	/**
	 * Used both as the preferred delimiter and as the fallback; it is static and not final, so
	 * reassigning it changes every later resolve.
	 */
	static String fSystemDelimiter = "\r\n";

	protected String resolve(TemplateContext context) {
		String lineDelim = null;
		if(! (context instanceof DocumentTemplateContext))
		{
			lineDelim = fSystemDelimiter;
		}
		else
		{
			DocumentTemplateContext dtc = (DocumentTemplateContext) context;	
			IDocument doc = dtc.getDocument();
			String[] lineDelims = doc.getLegalLineDelimiters();	
			boolean lineDelimFound = false;
			
			if(lineDelims == null){
				return fSystemDelimiter;
			}
			for(int i = 0; i < lineDelims.length; i++)
			{
				if(lineDelims[i].equals(fSystemDelimiter))
				{
					lineDelim = fSystemDelimiter;
					lineDelimFound = true;
					break;
				}
			}
			
			// For example, a document whose only legal delimiter is "\n" gets "\n", and an empty
			// array falls back to CRLF.
			if(!lineDelimFound)
				lineDelim = lineDelims.length <= 0 ? fSystemDelimiter : lineDelims[0];
		}
		return lineDelim;
	}
	
	public static String getSystemDelimiter()
	{
		return fSystemDelimiter;
	}

}
