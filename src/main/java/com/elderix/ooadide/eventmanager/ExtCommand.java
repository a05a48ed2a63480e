/*
 * Pairs a command string with a listener object, plus a flag read through notifyEventManager; the
 * two-argument constructor sets that flag to true.
 */
package com.elderix.ooadide.eventmanager;

import com.elderix.ooadide.actions.IExtCommand;

public class ExtCommand implements IExtCommand {
		
	String command;
	Object listener;
	/**
	 * Defaults to true; only the three-argument constructor can clear it.
	 */
	boolean notifyEventManager;
	
	public ExtCommand(String initCmd, Object initlistener){
		this(initCmd, initlistener, true);
	}
	public ExtCommand(String initCmd, Object initlistener, boolean initViaEventManager){
		command = initCmd;
		listener = initlistener;
		notifyEventManager = initViaEventManager;
	}
	/**
	 * @return Returns the command.
	 */
	public String getCommand() {
		return command;
	}
	
	/**
	 * @return Returns the listener.
	 */
	public Object getListener() {
		return listener;
	}
	
	public boolean notifyEventManager(){
		return notifyEventManager;
	}
}
