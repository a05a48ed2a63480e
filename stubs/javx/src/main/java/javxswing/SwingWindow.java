/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxswing;

import java.awt.Container;

import javxbaseui.PvxWindow;

/**
 * A Swing window of a session: the applets, internal frames and dialogues.
 */
public interface SwingWindow extends PvxWindow {
	/** Where the host's Java components are placed (layer 200 of a layered pane). */
	public Container getPvxCompContainer();
}
