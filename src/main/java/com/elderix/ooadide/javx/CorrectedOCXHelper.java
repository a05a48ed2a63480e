package com.elderix.ooadide.javx;

import java.util.Enumeration;
import java.util.Hashtable;

import javxbaseui.GUIManagerI;

import javxocx.OCXHelper;

/**
 * JavX OCX support for the Plugin only
 */
public class CorrectedOCXHelper extends OCXHelper {
	private Hashtable ocxHandles = new Hashtable();

	/**
	 * Adds a Dynamic Java display object (one written in Java) to to Guimanager
	 * 
	 * @param guiMnger
	 * @param obj
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @return The OCX handle
	 */
	public int addDefObject(GUIManagerI guiMnger, Object obj, int x, int y,
			int w, int h) {
		int ocxCtl = getLowestFreeOcxHandle();
		String ctlValue = "Ctl" + ocxCtl;
		ocxHandles.put(ctlValue, new Integer(ocxCtl));
		if (w > 0 && h > 0) {
			x = x / 100;
			y = y / 100;
			w = w / 100;
			h = h / 100;
			guiMnger.addJavaComponent(true, obj, ctlValue, x, y, w, h);
		} else {
			guiMnger.addJavaComponent(false, obj, ctlValue, 0, 0, 0, 0);
		}
		return ocxCtl;
	}

	/**
	 * Generates a handle one below the lowest handle in use, registers it
	 * and returns it
	 * 
	 * @return The lowest free OCX handle
	 */
	public int getLowestFreeOcxHandle() {
		int i;
		int retVal = -1;
		if (!ocxHandles.isEmpty()) {
			Enumeration enm = ocxHandles.elements();
			while (enm.hasMoreElements()) {
				i = ((Integer) enm.nextElement()).intValue();
				if (i < retVal) {
					retVal = i;
				}
			}
		} else {
			retVal = -32000;
		}
		if (retVal <= -32000) {
			retVal--;
			String ctlName = "Ctl" + retVal;
			ocxHandles.put(ctlName, new Integer(retVal));
		}
		return retVal;
	}

	/**
	 * Clears the table
	 */
	public void removeAllCtrls() {
		ocxHandles.clear();
	}

	/**
	 * Remove the OCX control name
	 * 
	 * @param ctl
	 *            The OCX control
	 */
	@Override
	public void removeCtrl(String ctl) {
		if (ocxHandles.containsKey(ctl)) {
			ocxHandles.remove(ctl);
		}
	}
}
