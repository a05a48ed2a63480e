/*
 * Hover for a source viewer that shows context text for selected text. getHoverRegion gives a
 * zero-length region at the hover offset. getHoverInfo then runs doHiLightCheck on the UI thread,
 * which acts when that offset lies inside a non-empty selection: it looks the selected text up
 * with MyCompletionProcessor.getContextForKey and returns its display string. The constructors
 * keep none of their arguments.
 */
package com.elderix.ooadide.editors;

import com.elderix.ooadide.util.PvxUtil;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class TextHover implements ITextHover {
  public TextHover(ISourceViewer sourceViewer, String contentType, int stateMask) {
  
}


	public TextHover(ISourceViewer sourceViewer, String contentType) {
	}


	/**
	 * Returns null when no context is found, since retArray[0] stays unset, and an empty string if
	 * the check throws.
	 */
	public String getHoverInfo(final ITextViewer tv, final IRegion r) {
		try {
		String[] retArray = new String[1];
        doHiLightCheck(tv, r, retArray);
        return retArray[0];

    } catch (Exception e) {
      PvxUtil.log(e.getMessage(), e);
    }
  return "";

}

	/**
	 * The one-element array carries the result out of the Runnable when the check is re-run
	 * synchronously on the UI thread.
	 */
	private void doHiLightCheck(final ITextViewer tv, final IRegion r, final String[] retArray) {
		
		if (Display.getCurrent() == null)
		{
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					doHiLightCheck(tv, r, retArray);
				}
			});
		} 
		else {

			Point selectedRange = tv.getSelectedRange();

			if (selectedRange.y > 0) {
				int offset = r.getOffset();

				// Both ends count: for a selection at 10 of length 5, offsets 10 through 15
				// qualify.
				if (offset >= selectedRange.x && offset <= selectedRange.x +
				selectedRange.y) {
					IDocument doc = tv.getDocument();

					if (doc != null) {
						try {
							String selTxt = doc.get(selectedRange.x, selectedRange.y);
							IContextInformation retVal =
								MyCompletionProcessor.getContextForKey(selTxt);
							if (retVal != null) {
								retArray[0] = retVal.getContextDisplayString();
							}
						} catch (BadLocationException e) {
							PvxUtil.log(e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	/*
 * (non-Javadoc)
 * 
 * @see org.eclipse.jface.text.ITextHover#getHoverRegion(org.eclipse.jface.text.ITextViewer,
 *      int)
 */

	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		return new Region(offset, 0);
	}

}
