package com.elderix.ooadide.actions;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Shows each contributed tool in the chooser by its command text.
 */
public class ExtActionsLabelProvider extends LabelProvider
{
	public String getText(Object element)
	{
		if(element instanceof IExtCommand)
		{
			return ((IExtCommand) element).getCommand();
		}
		return super.getText(element);
	}
}
