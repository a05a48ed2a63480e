/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

import java.awt.Container;

/**
 * A window with a text plane canvas and a container for child windows.
 */
public interface PvxWindow extends PvxBaseWindow {
	public PvxCanvas getCanvas();

	public Container getDeskTopContainer();

	public void setLocation(int x, int y);
}
