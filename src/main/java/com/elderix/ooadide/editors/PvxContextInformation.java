package com.elderix.ooadide.editors;

import com.elderix.ooadide.ProvideXOOADPlugin;

import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 * Context information whose display text is read from a context file,
 * falling back to the information display string.
 */
public class PvxContextInformation implements IContextInformation {
	/**
	 * Wrapped object that supplies the image, the strings, equality and hash.
	 */
	ContextInformation ctx;
	String displayString;
	private static final String CONTEXT_FILE_EXTENSION = ".txt";
	private static final String CONTEXT_DIRECTORY = "PvxContextFiles/";

	/**
	 * Constructor for PvxContextInformation.
	 */
	public PvxContextInformation(Image init_ctxImage, String init_ctxStr, String init_infoDisplay) {
		super();
		ctx = new ContextInformation(init_ctxImage, init_ctxStr, init_infoDisplay);
	}
	
	/**
	 * @see IContextInformation#getContextDisplayString()
	 */
	public String getContextDisplayString() {
		// Loaded once and cached. A context string "PRINT" reads "PvxContextFiles/PRINT.txt".
		if (displayString == null) {
			final String page =CONTEXT_DIRECTORY + ctx.getContextDisplayString()+ CONTEXT_FILE_EXTENSION;
			displayString = ProvideXOOADPlugin.getPvxPluginInstance().getDocument(page);
			// A missing or empty document falls back to the information string. If that is null
			// too, a null result is looked up again on the next call, while an empty one stays
			// cached.
			if (displayString == null || displayString.equals(""))
				if (getInformationDisplayString() != null)
					displayString = getInformationDisplayString();
		}
		return displayString;
	}

	/**
	 * @see IContextInformation#getImage()
	 */
	public Image getImage() {
		return ctx.getImage();
	}

	/**
	 * @see IContextInformation#getInformationDisplayString()
	 */
	public String getInformationDisplayString() {
		return ctx.getInformationDisplayString();
	}

	/**
	 * @see Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		// Another instance is compared by its wrapped strings, not by its loaded file text.
		if (object instanceof PvxContextInformation)
			return ctx.equals(((PvxContextInformation) object).ctx);
		return ctx.equals(object);
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		return ctx.hashCode();
	}

}
