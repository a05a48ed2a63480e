/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package javxocx;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import javxbaseui.PvxComponent;

/**
 * A Java component registered by the host, as it is placed in a window.
 */
public class DefaultPvxComponent extends JPanel implements PvxComponent {
	private final Object javaComponent;
	private final String ctlString;

	public DefaultPvxComponent(Component javaComponent, String ctlString) {
		super(new BorderLayout());
		this.javaComponent = javaComponent;
		this.ctlString = ctlString;
		add(javaComponent, BorderLayout.CENTER);
	}

	public Object getJavaComponent() {
		return javaComponent;
	}

	public int getCtl() {
		return Integer.parseInt(ctlString.substring("Ctl".length()));
	}

	public String getCtlString() {
		return ctlString;
	}

	/** The stand-in attaches no listeners of its own to a control, so there are none to remove. */
	public void removeAllPvxListeners() {
	}
}
