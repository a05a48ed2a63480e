/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

/**
 * A GUI manager whose windows have text planes.
 */
public interface PvxGUIManager extends GUIManagerI {
	/** The canvas of the high window, or null when there is none. */
	public PvxCanvas getHighCanvas();
}
