/*
 * Stand-in for the JavX library, written from the plug-in's calls.
 */
package sagecrm;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Shows a message with moving dots while a connection is made.
 */
public class AnimatedPanel extends JLabel {
	private String message = "";
	private int dots;
	private final Timer timer = new Timer(400, e -> setText(message + "....".substring(0, dots++ % 4)));

	public AnimatedPanel() {
		timer.start();
	}

	public void setMessage(String message) {
		this.message = message;
		setText(message);
	}

	public void stop() {
		timer.stop();
	}
}
