/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import javxbaseui.AbstractGUIManagerFactory;
import javxbaseui.GUIManagerI;

import javxclientcontrol.PvxHost;

/**
 * The default factory: a plain SwingGUIManager.
 */
public class SwingGUIManagerFactory implements AbstractGUIManagerFactory {
	public GUIManagerI makeGUIManager(PvxHost pvxHost) {
		return new SwingGUIManager(pvxHost);
	}
}
