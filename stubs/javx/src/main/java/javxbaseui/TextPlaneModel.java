/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

/**
 * The character grid of a text plane: the cell size in pixels.
 */
public class TextPlaneModel {
	private final int charWidth;
	private final int charHeight;

	public TextPlaneModel(int charWidth, int charHeight) {
		this.charWidth = charWidth;
		this.charHeight = charHeight;
	}

	public int getCharWidth() {
		return charWidth;
	}

	public int getCharHeight() {
		return charHeight;
	}

	/**
	 * Called when an internal frame is opened over the plane. The stand-in's plane keeps its text
	 * under such frames unchanged, so there is nothing to record.
	 */
	public void addInternalFrm(boolean withTitle, boolean border) {
	}
}
