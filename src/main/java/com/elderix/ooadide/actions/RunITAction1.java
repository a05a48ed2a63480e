package com.elderix.ooadide.actions;

import com.elderix.ooadide.util.RunUtil;

import org.eclipse.jface.action.IAction;

/**
 * RunITAction1.java is an Eclipse Action class that
 * executes when an item on a menu, toolbar or popup menu is clicked. 
 * This class is called from an editor. It saves all editors and then 
 * launches an IT program for the edited file. 
 *     
 */
public class RunITAction1 extends AbstractPvxEditorAction
{
	/**
	 * The IT program is launched for the edited file only when saveAll() returns true.
	 */
	public void run(IAction action)
	{
		if(saveAll())
		{
			RunUtil.runIT(getFile());
		}
	}
}
