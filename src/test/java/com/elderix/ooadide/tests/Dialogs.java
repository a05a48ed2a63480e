package com.elderix.ooadide.tests;

import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the modal dialog the code under test opens: runs the code on the UI thread while a
 * watcher presses the button labelled button in the first shell titled title (any title when
 * null) that has one, then waits for the watcher (30 s at most).
 */
public class Dialogs {
	/** The dialog's label texts, or null when no such dialog opened. */
	public static String answer(String title, String button, Runnable code) throws InterruptedException {
		StringBuilder seen = new StringBuilder();
		boolean[] done = new boolean[1];
		Thread watcher = new Thread(() -> {
			for (int x = 0; x < 300 && !done[0]; x++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						Button b = (Button) find(shell, c -> c instanceof Button && ((Button) c).getText().replace("&", "").equals(button));
						if (!done[0] && b != null && shell.isVisible() && (title == null || shell.getText().equals(title))) {
							texts(shell, seen, c -> c instanceof Label);
							done[0] = true;
							b.notifyListeners(SWT.Selection, new Event());
						}
					}
				});
			}
		});
		watcher.start();
		try {
			TestApplication.ui(code);
		} finally {
			watcher.join();
		}
		return seen.length() == 0 ? null : seen.toString();
	}

	public static Control find(Control c, Predicate<Control> which) {
		if (which.test(c))
			return c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Control found = find(child, which);
				if (found != null)
					return found;
			}
		return null;
	}

	public static void texts(Control c, StringBuilder into, Predicate<Control> which) {
		if (which.test(c))
			into.append(c instanceof Label ? ((Label) c).getText() : c instanceof Button ? ((Button) c).getText() : "").append('\n');
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				texts(child, into, which);
	}
}
