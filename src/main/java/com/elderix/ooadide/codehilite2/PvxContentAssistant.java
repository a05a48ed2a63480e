/*
 * Keeps the completion processor's proposal-visible flag in step with the popup. The flag is set
 * true before the popup is shown and false when the popup is hidden or closed, each time before
 * the superclass acts.
 */
package com.elderix.ooadide.codehilite2;

import com.elderix.ooadide.editors.MyCompletionProcessor;

import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/** 
 * Extending ContentAssistant so that the completion processor is told
 * whether its proposal popup is currently visible.
 */
public class PvxContentAssistant extends ContentAssistant {

	/**
	 * Only the last MyCompletionProcessor registered is tracked. While none has been registered,
	 * every notification is skipped.
	 */
	MyCompletionProcessor pvxCompletionProcessor;
	@Override
	protected void hide() {
		if (pvxCompletionProcessor != null) {
			pvxCompletionProcessor.setProposalVisible(false);
		}
		super.hide();
	}

	@Override
	protected void possibleCompletionsClosed() {
		if (pvxCompletionProcessor != null) {
			pvxCompletionProcessor.setProposalVisible(false);
		}
		super.possibleCompletionsClosed();
	}

	@Override
	public String showPossibleCompletions() {
		if (pvxCompletionProcessor != null) {
			pvxCompletionProcessor.setProposalVisible(true);
		}
		return super.showPossibleCompletions();
	}

	@Override
	public void setContentAssistProcessor(IContentAssistProcessor processor,
			String contentType) {
		// Other processor types are still installed by the superclass, but they do not replace the
		// tracked processor.
		if (processor instanceof MyCompletionProcessor) {
			pvxCompletionProcessor = (MyCompletionProcessor) processor;
		}
		super.setContentAssistProcessor(processor, contentType);
	}


}
