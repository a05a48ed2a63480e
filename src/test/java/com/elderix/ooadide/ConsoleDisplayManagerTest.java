/*
 * Checks how ConsoleDisplayManager's output reaches the Eclipse console named "ProvideX": printed
 * lines appear in its document, opening the console view by UIManager.CONSOLE_VIEW_ID shows that
 * console, clear empties it, and each line's level decides its foreground colour. Output lands in
 * the document some time after println or clear returns, so the tests poll the document before
 * checking it, and they read views and style ranges on the UI thread through TestApplication.ui.
 */
package com.elderix.ooadide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.views.UIManager;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleDocumentPartitioner;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.TextConsole;
import org.junit.Test;

public class ConsoleDisplayManagerTest {

	/**
	 * Looks the console up by its name and returns null while no console of that name is
	 * registered.
	 */
	private static TextConsole console() {
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			if (c.getName().equals("ProvideX")) {
				return (TextConsole) c;
			}
		}
		return null;
	}

	/**
	 * Polls up to 50 times at 100 ms, about five seconds, and then returns the document whether or
	 * not the text arrived, so the caller's assertion reports a timeout along with the text that
	 * is there.
	 */
	private static String waitForText(TextConsole console, String text) throws InterruptedException {
		for (int x = 0; x < 50 && !console.getDocument().get().contains(text); x++) {
			Thread.sleep(100);
		}
		return console.getDocument().get();
	}

	@Test
	public void linesShowInTheConsoleThatTheViewIdOpens() throws Exception {
		ConsoleDisplayManager.getDefault().println("Build time: 0.012 s", 1);
		TextConsole console = console();
		assertTrue(waitForText(console, "Build time: 0.012 s").contains("Build time: 0.012 s"));

		// A one-element array lets the lambda run on the UI thread hand the opened view back,
		// since a lambda can only capture effectively final locals.
		IConsoleView[] view = new IConsoleView[1];
		TestApplication.ui(() -> {
			try {
				view[0] = (IConsoleView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView(UIManager.CONSOLE_VIEW_ID);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Printing after the view opens, then waiting for the line and half a second more, gives
		// the view time to settle on the console before it is compared.
		ConsoleDisplayManager.getDefault().println("shown", 1);
		waitForText(console, "shown");
		Thread.sleep(500);
		TestApplication.ui(() -> assertSame(console, view[0].getConsole()));

		// Clearing also happens later, so the loop waits until the document is empty before
		// asserting.
		ConsoleDisplayManager.getDefault().clear();
		for (int x = 0; x < 50 && console.getDocument().getLength() > 0; x++) {
			Thread.sleep(100);
		}
		assertEquals("", console.getDocument().get());
	}

	@Test
	public void theLevelChoosesTheColour() throws Exception {
		// Levels 1 to 4 are expected to give no colour, then the three given RGB values in turn,
		// and level 7 no colour at all.
		ConsoleDisplayManager manager = ConsoleDisplayManager.getDefault();
		manager.println("plain line", 1);
		manager.println("src/a.pvx", 2);
		manager.println("warning line", 3);
		manager.println("error line", 4);
		manager.println("odd level", 7);
		TextConsole console = console();
		String text = waitForText(console, "odd level");
		TestApplication.ui(() -> {
			IConsoleDocumentPartitioner partitioner = (IConsoleDocumentPartitioner) console.getDocument()
					.getDocumentPartitioner();
			assertNull(style(partitioner, text, "plain line").foreground);
			assertEquals(new RGB(0, 0, 192), style(partitioner, text, "src/a.pvx").foreground.getRGB());
			assertEquals(new RGB(224, 112, 0), style(partitioner, text, "warning line").foreground.getRGB());
			assertEquals(new RGB(255, 0, 0), style(partitioner, text, "error line").foreground.getRGB());
			assertNull(style(partitioner, text, "odd level").foreground);
		});
	}

	private static StyleRange style(IConsoleDocumentPartitioner partitioner, String text, String line) {
		// lastIndexOf takes the latest copy of the line, because the console is shared and may
		// already hold the same text; the first style range at that offset gives its colour.
		return partitioner.getStyleRanges(text.lastIndexOf(line), line.length())[0];
	}
}
