/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxocx;

import java.util.Hashtable;

import javxbaseui.GUIManagerI;

/**
 * Hands out the handles of the objects a session registers.
 */
public class OCXHelper {
	private final Hashtable handles = new Hashtable();

	/**
	 * Gives obj the lowest free handle (from 1) and passes it to the GUI manager as control "Ctl" + handle,
	 * placed in the window (x, y, w, h in hundredths of character cells) when w is positive.
	 */
	public int addDefObject(GUIManagerI guiMnger, Object obj, int x, int y, int w, int h) {
		int ctl = 1;
		while (handles.containsKey("Ctl" + ctl)) {
			ctl++;
		}
		handles.put("Ctl" + ctl, obj);
		guiMnger.addJavaComponent(w > 0, obj, "Ctl" + ctl, x / 100, y / 100, w / 100, h / 100);
		return ctl;
	}

	/** Frees the handle of control ctl ("Ctl" + handle). */
	public void removeCtrl(String ctl) {
		handles.remove(ctl);
	}
}
