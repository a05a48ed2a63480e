/*
 * Wraps a refactoring processor in the LTK processor-based refactoring and keeps its own
 * reference, so getProcessor returns the instance given to the constructor.
 */
package com.elderix.ooadide.properties.refactoring.core;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

public class RenamePropertyRefactoring extends ProcessorBasedRefactoring {

	private final RefactoringProcessor processor;
	
	public RenamePropertyRefactoring(RefactoringProcessor processor) {
		super(processor);
		this.processor = processor;
	}
	
	public RefactoringProcessor getProcessor() {
		return processor;
	}
}
