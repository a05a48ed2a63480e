package com.elderix.ooadide.tests;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEApplication;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts the IDE workbench as the README's start command does, then runs every *Test class of
 * this fragment on a background thread (UI work goes through {@link #ui(Runnable)}), prints
 * "N passed, N failed" and closes the workbench. -Dtests=Name runs only the classes whose name
 * contains Name.
 */
public class TestApplication implements IApplication {
	private volatile int failed = -1;

	public Object start(IApplicationContext context) throws Exception {
		Thread runner = new Thread(this::runTests, "junit-runner");
		runner.setDaemon(true);
		runner.start();
		new IDEApplication().start(context);
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop() {
	}

	private void runTests() {
		try {
			while (!PlatformUI.isWorkbenchRunning()
					|| PlatformUI.getWorkbench().getWorkbenchWindowCount() == 0) {
				Thread.sleep(200);
			}
			Thread.sleep(1000);
			// a debug launch would otherwise leave a modal "switch perspective?" prompt behind
			IEclipsePreferences debugUi = InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui");
			debugUi.put("org.eclipse.debug.ui.switch_to_perspective", "never");
			debugUi.put("org.eclipse.debug.ui.switch_perspective_on_suspend", "never");
			List<Class<?>> classes = findTests();
			// Bundles that the test methods' types start lazily start here on the UI thread: one
			// started on this thread while the workbench adapts on its own can deadlock the two.
			ui(() -> classes.forEach(Class::getDeclaredMethods));
			JUnitCore core = new JUnitCore();
			Result result = core.run(classes.toArray(new Class<?>[0]));
			for (Failure f : result.getFailures()) {
				System.out.println("FAILED " + f.getTestHeader());
				System.out.println(f.getTrace());
			}
			failed = result.getFailureCount();
			System.out.println("tests: " + (result.getRunCount() - failed) + " passed, " + failed
					+ " failed");
		} catch (Throwable e) {
			e.printStackTrace();
			System.out.println("tests: 0 passed, 1 failed");
			failed = 1;
		} finally {
			System.out.flush();
			ui(() -> PlatformUI.getWorkbench().close());
		}
	}

	private List<Class<?>> findTests() throws ClassNotFoundException {
		Bundle host = FrameworkUtil.getBundle(getClass());
		String only = System.getProperty("tests", "");
		List<String> names = new ArrayList<>();
		Enumeration<URL> entries = host.findEntries("/com/elderix/ooadide", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			if (!name.contains("$") && name.contains(only)) {
				names.add(name);
			}
		}
		Collections.sort(names);
		List<Class<?>> classes = new ArrayList<>();
		for (String name : names) {
			classes.add(host.loadClass(name));
		}
		return classes;
	}

	/** Runs the code on the UI thread and waits for it; what it throws is thrown here. */
	public static void ui(Runnable code) {
		Throwable[] thrown = new Throwable[1];
		Display.getDefault().syncExec(() -> {
			try {
				code.run();
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		if (thrown[0] instanceof RuntimeException) {
			throw (RuntimeException) thrown[0];
		}
		if (thrown[0] != null) {
			throw (Error) thrown[0];
		}
	}
}
