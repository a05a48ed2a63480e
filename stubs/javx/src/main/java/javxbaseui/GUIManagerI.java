/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

import java.util.Hashtable;

/**
 * The GUI side of a session: windows, the objects registered by handle ("Ctl" + handle), menu
 * bars and message boxes. ConnectionControl.run reaches the GUI only through these.
 */
public interface GUIManagerI {
	public PvxBaseWindow getHighWindow();

	public Hashtable getActiveWindows();

	public boolean isWindowsTopFrameNull(PvxBaseWindow window);

	/** Opens window number nxtWinNum (sizes in character cells) and makes it the high window. */
	public void addWindow(int argX, int argY, int argWidth, int argHeight, String title, int nxtWinNum,
			int[] curAttrb, int[] winOpts, boolean dialogBox, boolean textWin);

	/** Closes window windNumb; 255 closes every window but the main window 1. */
	public void destroyNxtWind(int windNumb);

	public int addDefObject(Object obj, int x, int y, int w, int h);

	public void addJavaComponent(boolean addToContainer, Object comp, String ctlValue, int x, int y, int w, int h);

	public void removeCtrl(String ctl, PvxBaseWindow window);

	public PvxComponent getHighCtrl();

	public void setHighCtrl(PvxComponent ctrl);

	public Hashtable getGlobalCtrls();

	public Hashtable getHighActiveCtrls();

	public void setHighActiveCtrls(Hashtable ctrls);

	public String getObjectNameFromList();

	public void addMenuBar(byte[] menuData);

	public void removeMenuBar();

	public boolean messageBox(String title, String text);

	/** Shows text with the comma-separated buttons and returns the chosen button's text. */
	public String addOptionMsgBox(String title, String text, String buttons);

	public void endSession(PvxBaseWindow controlBox);
}
