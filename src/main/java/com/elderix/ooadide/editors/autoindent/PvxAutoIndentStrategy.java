package com.elderix.ooadide.editors.autoindent;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;

/**
 * Auto edit strategy of the ProvideX editor: a new line starts with the leading whitespace of the
 * line it was split from.
 */
public class PvxAutoIndentStrategy extends DefaultIndentLineAutoEditStrategy {

	/**
	 * The editor has one partition and no per-project indent settings, so the indent rule needs
	 * neither argument.
	 */
	public PvxAutoIndentStrategy(String partitioning, IProject project) {
		super();
	}
}
