/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

import javxclientcontrol.PvxHost;

/**
 * Makes the GUI manager of a session; ConnectionControl.connect asks for it once.
 */
public interface AbstractGUIManagerFactory {
	public GUIManagerI makeGUIManager(PvxHost pvxHost) throws Exception;
}
