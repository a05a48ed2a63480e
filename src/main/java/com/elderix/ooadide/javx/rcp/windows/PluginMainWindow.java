/*
 * MainWindow subclass that adds nothing; both constructor arguments go straight to the superclass
 * constructor.
 */
package com.elderix.ooadide.javx.rcp.windows;

import javxclientcontrol.ConnectionControl;

import javxswing.MainWindow;
import javxswing.SwingWindow;

public class PluginMainWindow extends MainWindow {

	public PluginMainWindow(SwingWindow appl,
			ConnectionControl cc) {
		super(appl, cc);
	}


}
