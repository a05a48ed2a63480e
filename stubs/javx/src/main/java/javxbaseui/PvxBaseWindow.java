/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

/**
 * A window of a session (applets and frames; all are AWT Components).
 */
public interface PvxBaseWindow {
	public void destroy();

	public void setSelectedFrame(PvxBaseWindow internalFrame);
}
