/*
 * Wraps a RefactoringProcessor in a processor-based refactoring and keeps its own reference to the
 * processor for getProcessor.
 */
package com.elderix.ooadide.refactor;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;
import org.eclipse.ltk.core.refactoring.participants.RefactoringProcessor;

public class RenamePropertyRefactoring extends ProcessorBasedRefactoring {

	/**
	 * This holds the same processor that was passed to the superclass.
	 */
	private final RefactoringProcessor processor;
	
	public RenamePropertyRefactoring(RefactoringProcessor processor) {
		super(processor);
		this.processor = processor;
	}
	
	public RefactoringProcessor getProcessor() {
		return processor;
	}
}
