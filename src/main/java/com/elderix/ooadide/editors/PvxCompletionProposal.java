/*
 * Plain holder for one completion proposal: the target proposal text, the label shown in the
 * popup, optional context information and an image. It does not implement ICompletionProposal
 * itself.
 */
package com.elderix.ooadide.editors;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public class PvxCompletionProposal {
	private IContextInformation contextInformation;
	private String displayString;
	private String targetProposal;
	private Image ctxImage;
	
	public PvxCompletionProposal(String init_targetProposal,
			String init_displayString,
			IContextInformation init_contextInformation,
			Image init_ctxImage) {
		
		super();
		
		this.targetProposal = init_targetProposal;
		this.displayString = init_displayString;
		this.contextInformation = init_contextInformation;
		this.setCtxImage(init_ctxImage);
	}
	
	/**
	 * The target proposal has package-private access, so only classes in this package can read or
	 * change it.
	 */
	void setTargetProposal(String init_targetProposal) {
		this.targetProposal = init_targetProposal;
	}
	
	String getTargetProposal() {
		return this.targetProposal;
	}
	
	public void setDisplayString(String init_displayString) {
		this.displayString = init_displayString;
	}
	
	public String getDisplayString() {
		return this.displayString;
	}
	
	public void setContextInformation(IContextInformation init_contextInformation) {
		this.contextInformation = init_contextInformation;
	}
	
	public IContextInformation getContextInformation() {
		return this.contextInformation;
	}

	public void setCtxImage(Image init_ctxImage) {
		this.ctxImage = init_ctxImage;
	}

	public Image getCtxImage() {
		return ctxImage;
	}
	
	/**
	 * Returns the target proposal rather than the display string, so any string conversion of a
	 * proposal shows the target text.
	 */
	public String toString() {
		return this.targetProposal;
	}
	
}
