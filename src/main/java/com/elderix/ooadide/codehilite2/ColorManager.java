/*
 * Subclasses the JDT colour manager without changing its behaviour: every override only delegates
 * to the superclass, so colour lookup, caching and disposal work as in the parent.
 */
package com.elderix.ooadide.codehilite2;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.internal.ui.text.JavaColorManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorManager extends JavaColorManager {
	
	protected Map fColorTable;
	
	public ColorManager() {
		super();
		fColorTable = new HashMap(10);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	@Override
	public Color getColor(RGB rgb) {
		return super.getColor(rgb);
	}
	
	@Override
	public Color getColor(String key) {
		return super.getColor(key);
	}

}
