/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

/**
 * A control placed in a window, known to the host by its handle.
 */
public interface PvxComponent {
	public int getCtl();

	/** "Ctl" + handle, the key of the control in the GUI manager's tables. */
	public String getCtlString();

	public void removeAllPvxListeners();
}
