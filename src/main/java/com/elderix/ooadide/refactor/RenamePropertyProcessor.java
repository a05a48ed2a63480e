/*
 * Adapts RenamePropertyInfo to the LTK processor API. The info's old name is the sole element, and
 * the class name serves as the identifier. The initial and final checks, and the building of the
 * change, go to a delegate made once in the constructor.
 */
package com.elderix.ooadide.refactor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

/**
 * Hands every step of the refactoring to one RenamePropertyDelegate built over the info.
 */
public class RenamePropertyProcessor extends RefactoringProcessor {

	private final RenamePropertyInfo info;
	/**
	 * Built over the same info object that the action passes to the wizard, so values set on the
	 * info there are the ones the delegate sees.
	 */
	private final RenamePropertyDelegate delegate;
	
	public RenamePropertyProcessor(RenamePropertyInfo info) {
		this.info = info;
		delegate = new RenamePropertyDelegate(info);
	}

	public Object[] getElements() {
		return new Object[] { info.getOldName() };
	}

	public String getIdentifier() {
		return this.getClass().getName();
	}

	public String getProcessorName() {
		return UITexts.renamePropertyProcessor_name;
	}

	public boolean isApplicable() {
		// Always applicable. Whether the rename may go ahead is left to the delegate's condition
		// checks.
		return true;
	}

	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		return delegate.checkInitialConditions();
	}

	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) {
		return delegate.checkFinalConditions(pm, context);
	}

	/**
	 * The file's change goes under one CompositeChange named after the processor.
	 */
	public Change createChange(IProgressMonitor pm) {
		CompositeChange result = new CompositeChange(getProcessorName());
		// The delegate adds its changes into result. The composite is returned even if the
		// delegate added nothing.
		delegate.createChange(pm, result);
		return result;
	}

	/**
	 * No other participants take part in this change.
	 */
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status,
			SharableParticipants sharedParticipants) {
		// An empty array, so the refactoring runs with no extra participants.
		return new RefactoringParticipant[0];
	}
}
