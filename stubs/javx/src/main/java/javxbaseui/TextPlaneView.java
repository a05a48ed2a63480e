/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

import java.awt.Component;

/**
 * Shows a text plane: the host's text, and the lines typed into it.
 */
public interface TextPlaneView {
	/** Appends host text. */
	public void print(String text);

	/** Shows that the host has no development licence. */
	public void speedVisible();

	/** The component that takes the keyboard focus. */
	public Component getImplComponent();

	public void removeAllListeners();

	/** -1 close, 0 zoom, 1 show, 2 iconify. */
	public void showFrm(short state);
}
