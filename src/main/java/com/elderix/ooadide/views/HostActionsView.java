package com.elderix.ooadide.views;

import com.elderix.ooadide.javx.IEmbeddedJavXView;
import com.elderix.ooadide.javx.PluginJavXApplet;
import com.elderix.ooadide.javx.PluginSwingGUIManager;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;

import java.awt.EventQueue;
import java.awt.Frame;

import javxbaseui.AbstractGUIManagerFactory;
import javxbaseui.GUIManagerI;

import javxclientcontrol.PvxHost;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;

/**
 * The view of the Event Manager's JavX session: EventManager starts the session with startJavX
 * once the host is launched, and the host shows its actions (and its menus, as view actions) in
 * it. The session runs whether or not the view is open: until the workbench creates the view the
 * applet sits in a frame that is never shown, and the view takes it in when it opens.
 * <p>
 * The applet loads its GUI manager factory by class name, so it makes an instance of this class
 * of its own. The state is therefore static and every instance answers for the one view.
 */
public class HostActionsView extends ViewPart implements IEmbeddedJavXView, AbstractGUIManagerFactory {

	public static final String ID = "com.elderix.ooadide.views.hostactionsview";

	private static String argsStr = "";
	private static PluginJavXApplet applet;
	/**
	 * The embedded frame of the open view, null while the view is not open.
	 */
	private static Frame viewFrame;
	private static IViewSite viewSite;
	private static IActionBars bars;

	private Composite composite;

	/**
	 * Starts a JavX session with the host listening on port, running the Event Manager program
	 * with PluginSwingGUIManager as its GUI manager. Returns at once; the session runs on its own
	 * thread until the host ends it. The program is ide_events.pvx run from its start (the args are
	 * split on ';', so no entry label can follow it).
	 */
	public static void startJavX(int port) {
		argsStr = "connectString=; server=localhost; port=" + port + "; program=" + RunUtil.PVXHELPER_DIR
				+ "ide_events.pvx; guiFactoryClassName=" + HostActionsView.class.getName() + "; ";
		Thread javxThread = new Thread("HostActionsJavX: " + port) {
			@Override
			public void run() {
				runSession(new HostActionsView());
			}
		};
		javxThread.start();
	}

	/**
	 * Shows or hides the session's applet; does nothing while no session runs.
	 */
	public static void setJavXVisible(final boolean visible) {
		final PluginJavXApplet current = applet;
		if (current != null) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					current.setVisible(visible);
				}
			});
		}
	}

	/**
	 * The applet is put in its frame before init, which takes the frame as its parent, on the AWT
	 * event thread like every change of the component tree here; start then connects and blocks
	 * for the whole session.
	 */
	private static void runSession(HostActionsView view) {
		final PluginJavXApplet sessionApplet = new PluginJavXApplet(view);
		final Frame frame = viewFrame != null ? viewFrame : new Frame();
		applet = sessionApplet;
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					frame.add(sessionApplet);
					frame.validate();
					sessionApplet.init();
				}
			});
		} catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
			return;
		}
		sessionApplet.start();

		// The session is over: a later startJavX brings a new applet.
		if (applet == sessionApplet) {
			applet = null;
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (sessionApplet.getParent() != null) {
					sessionApplet.getParent().remove(sessionApplet);
				}
			}
		});
	}

	@Override
	public void createPartControl(Composite parent) {
		// SWT.EMBEDDED is what lets SWT_AWT build an AWT frame in the composite.
		composite = new Composite(parent, SWT.EMBEDDED);
		viewSite = getViewSite();
		bars = viewSite.getActionBars();
		final Frame frame = SWT_AWT.new_Frame(composite);
		viewFrame = frame;
		final PluginJavXApplet current = applet;
		if (current != null) {
			// A session started before the view opened moves into it.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					frame.add(current);
					frame.validate();
				}
			});
		}
	}

	@Override
	public void setFocus() {
		composite.setFocus();
	}

	@Override
	public void dispose() {
		// SWT_AWT disposes the frame with the composite; a running session keeps its applet,
		// which the next opening of the view takes in again.
		viewFrame = null;
		viewSite = null;
		bars = null;
		super.dispose();
	}

	public GUIManagerI makeGUIManager(PvxHost pvxHost) throws Exception {
		return new PluginSwingGUIManager(this, pvxHost);
	}

	public String getArgsStr() {
		return argsStr;
	}

	public IActionBars getActionBars() {
		return bars;
	}

	public IViewSite getIViewSite() {
		return viewSite;
	}

	public void setActionBars(IActionBars actionBars) {
		bars = actionBars;
	}

	public void setViewSite(IViewSite site) {
		viewSite = site;
	}

	/**
	 * PluginJavXApplet connects without reporting back, so there is nothing to do here.
	 */
	public void notifyConnected() {
	}
}
