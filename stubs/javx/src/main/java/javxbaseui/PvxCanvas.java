/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxbaseui;

/**
 * The drawing surface of a window: its text plane model (character cells) and view.
 */
public class PvxCanvas {
	private final TextPlaneModel model;
	private TextPlaneView view;

	public PvxCanvas(TextPlaneModel model) {
		this.model = model;
	}

	public TextPlaneModel getTextPlaneModel() {
		return model;
	}

	public TextPlaneView getTextPlaneView() {
		return view;
	}

	public void setTextPlaneView(TextPlaneView view) {
		this.view = view;
	}
}
