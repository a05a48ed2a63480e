package com.elderix.ooadide.tests;

import java.util.HashSet;
import java.util.Set;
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
 * Answers the modal dialogs the code under test opens: runs the code on the UI thread while a
 * watcher presses the button labelled button in each shell titled title (any title when null)
 * that has one, until the code has returned and a dialog was answered (30 s at most; then the
 * dialogs left open are closed, so that the test fails instead of hanging).
 */
public class Dialogs {
	/** The answered dialogs' label texts, or null when no such dialog opened. */
	public static String answer(String title, String button, Runnable code) throws InterruptedException {
		StringBuilder seen = new StringBuilder();
		Set<Shell> answered = new HashSet<>();
		boolean[] done = new boolean[1];
		Thread watcher = new Thread(() -> {
			for (int x = 0; x < 300 && !(done[0] && !answered.isEmpty()); x++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells()) {
						Button b = (Button) find(shell, c -> c instanceof Button && ((Button) c).getText().replace("&", "").equals(button));
						if (b != null && b.isEnabled() && shell.isVisible() && (title == null || shell.getText().equals(title))) {
							if (answered.add(shell))
								texts(shell, seen, c -> c instanceof Label);
							b.notifyListeners(SWT.Selection, new Event());
						}
					}
				});
			}
			if (!done[0])
				Display.getDefault().syncExec(() -> {
					for (Shell shell : Display.getDefault().getShells())
						if (shell.getParent() != null && shell.isVisible())
							shell.close();
				});
		});
		watcher.start();
		try {
			TestApplication.ui(code);
		} finally {
			done[0] = true;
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
