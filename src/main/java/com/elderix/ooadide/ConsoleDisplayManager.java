package com.elderix.ooadide;

import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * The plug-in's console: one "ProvideX" console in the Console view that builds, launches and the
 * host print to. The level of a line chooses its colour: 1 plain text, 2 resource and detail lines
 * (blue), 3 warnings (orange), 4 errors (red); any other level prints as 1. Lines may be printed
 * from any thread, and writing brings the console to the front.
 */
public class ConsoleDisplayManager {

	private static ConsoleDisplayManager fDefault;

	private final MessageConsole fConsole;
	/**
	 * One stream per level, index 0 for level 1.
	 */
	private final MessageConsoleStream[] fStreams = new MessageConsoleStream[4];
	private static final Color[] LEVEL_COLORS = { null, new Color(0, 0, 192), new Color(224, 112, 0),
			new Color(255, 0, 0) };

	/**
	 * The console is made and added to the console manager on the first call.
	 */
	public static synchronized ConsoleDisplayManager getDefault() {
		if (fDefault == null) {
			fDefault = new ConsoleDisplayManager();
		}
		return fDefault;
	}

	private ConsoleDisplayManager() {
		fConsole = new MessageConsole("ProvideX", null);
		// The colours are set before the console is added, while no page listens to the streams.
		for (int x = 0; x < fStreams.length; x++) {
			fStreams[x] = fConsole.newMessageStream();
			fStreams[x].setColor(LEVEL_COLORS[x]);
			fStreams[x].setActivateOnWrite(true);
		}
		ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { fConsole });
	}

	public void println(String msg, int level) {
		int index = (level >= 1 && level <= fStreams.length) ? level - 1 : 0;
		fStreams[index].println(msg);
	}

	public void clear() {
		fConsole.clearConsole();
	}
}
