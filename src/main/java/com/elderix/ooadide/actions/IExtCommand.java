/*
 * Contributed tool entry, either sent through EventManager or invoked through its listener.
 */
package com.elderix.ooadide.actions;

public interface IExtCommand
{
	public String getCommand();
	public Object getListener();
	public boolean notifyEventManager();
}
