/*
 * Adds bold italic style ranges over the headings "Format" and "Description" in hover text, and
 * returns the text unchanged.
 */
package com.elderix.ooadide.codehilite2;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;

public class PvxInfoPresenter implements DefaultInformationControl.IInformationPresenter {

	public String updatePresentation(Display display, String infoText,
			TextPresentation presentation, int maxWidth, int maxHeight) {
		String fmt = "Format";
		// indexOf finds only the first occurrence, so a repeated heading stays plain. For "Format"
		// at offset 0, the range covers characters 0 to 5.
		int indxFmt = infoText.indexOf(fmt);
        if (indxFmt > -1) {
        	  StyleRange range = new StyleRange(indxFmt, fmt.length(), null, null, SWT.BOLD | SWT.ITALIC);
              presentation.addStyleRange(range);
        }
		String desc = "Description";
		indxFmt = infoText.indexOf(desc);
        if (indxFmt > -1) {
        	  StyleRange range = new StyleRange(indxFmt, desc.length(), null, null, SWT.BOLD | SWT.ITALIC);
              presentation.addStyleRange(range);
        }
        
        // The same text is returned, so nothing is wrapped or cut to maxWidth or maxHeight.
        return infoText;
	}

}
