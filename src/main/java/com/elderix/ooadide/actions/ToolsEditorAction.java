/*
 * GenericAction variant whose isBlocking returns false, so handleEvent always receives false as
 * its wait flag.
 */
package com.elderix.ooadide.actions;

public class ToolsEditorAction extends GenericAction
{
	protected boolean isBlocking()
	{
		return false;
	}	
}
