/*
 * Checks the host actions view and the progress dialog over local sockets and the UI thread. The
 * first test plays the host: it accepts the JavX client's negotiation on one server socket,
 * answers with the port of a second one, sends a packet on that session, and then toggles and
 * checks the view. The second test drives a MonitorState and watches the dialog. waitFor polls a
 * condition, and onUi evaluates the condition on the UI thread, because widget state must be read
 * there.
 */
package com.elderix.ooadide.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.javx.PluginSwingGUIManager;
import com.elderix.ooadide.tests.TestApplication;

import java.awt.Component;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class HostActionsViewTest {

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, then evaluates once more inside the
	 * assertion.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int x = 0; x < 100 && !condition.getAsBoolean(); x++) {
			Thread.sleep(100);
		}
		assertTrue(what, condition.getAsBoolean());
	}

	private static boolean onUi(BooleanSupplier condition) {
		boolean[] result = new boolean[1];
		TestApplication.ui(() -> result[0] = condition.getAsBoolean());
		return result[0];
	}

	/** A packet of the JavX framing with one text field (none when text is null). */
	private static void send(OutputStream out, char major, char minor, String text) throws IOException {
		// ISO-8859-1 encodes one byte per character, so field.length equals the text's length.
		byte[] field = text == null ? new byte[0] : text.getBytes("ISO-8859-1");
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] { 22, 22, 22, 2, (byte) major, (byte) minor });
		// The length counts the field's own 2-byte length prefix plus its bytes: for "5000" it is
		// 6, and a packet without text carries 0 and no field.
		o.writeShort(text == null ? 0 : field.length + 2);
		o.writeShort(0);
		if (text != null) {
			o.writeShort(field.length);
			o.write(field);
		}
		o.flush();
	}

	/**
	 * J23: the Event Manager's JavX client asks the host on the given port for the event manager
	 * program, runs the session with PluginSwingGUIManager, and shows it in the host actions view
	 * when the host asks for that view; the host sees that view visible and hides it.
	 */
	@Test
	public void startJavXRunsTheEventManagerSessionInTheView() throws Exception {
		// Clears any connection an earlier test left, so the "connected" wait below sees only the
		// new one.
		EventManager.setConCon(null);
		InetAddress local = InetAddress.getByName("localhost");
		// Port 0 lets the system pick free ports; both sockets listen on localhost only, with a
		// backlog of 1.
		try (ServerSocket hostPort = new ServerSocket(0, 1, local);
				ServerSocket sessionPort = new ServerSocket(0, 1, local)) {
			HostActionsView.startJavX(hostPort.getLocalPort());
			try (Socket negotiation = hostPort.accept()) {
				DataInputStream in = new DataInputStream(negotiation.getInputStream());
				// These reads mirror send's layout: skip the four header bytes, read the two
				// command characters, skip the two shorts, then read the length-prefixed program
				// name.
				in.skipBytes(4);
				assertEquals('N', in.read());
				assertEquals('P', in.read());
				in.skipBytes(4);
				byte[] program = new byte[in.readShort()];
				in.readFully(program);
				assertTrue(new String(program, "ISO-8859-1").endsWith("/pvxhelpers/ide_events.pvx"));
				// The session port goes back as text, and the accept below blocks until the client
				// connects there.
				send(negotiation.getOutputStream(), 'N', 'P', "" + sessionPort.getLocalPort());
			}
			try (Socket session = sessionPort.accept()) {
				send(session.getOutputStream(), '!', ' ', null);
				waitFor("connected", () -> EventManager.getConCon() != null);
				assertTrue(EventManager.getConCon().getPvxGuiManager() instanceof PluginSwingGUIManager);
				// The component is captured once, so the later visibility checks follow this one.
				Component applet = (Component) EventManager.getConCon().applet;

				EventManager.notifyEclipse(EventManager.HOST_IS_READY, "true", "");
				UIManager.showView(HostActionsView.ID);
				// isShowing is true only while the component and all of its parents are displayed,
				// and it is read on the UI thread.
				waitFor("shown in the view", () -> onUi(() -> applet.isShowing()));
				HostActionsView.setJavXVisible(false);
				waitFor("hidden", () -> onUi(() -> !applet.isShowing()));
				HostActionsView.setJavXVisible(true);
				assertTrue(UIManager.isViewVisible(HostActionsView.ID));
				UIManager.hideView(HostActionsView.ID);
				assertTrue(onUi(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(HostActionsView.ID) == null));
			}
		} finally {
			// Runs even if an assertion fails, so later tests start with no connection and with
			// the view hidden.
			EventManager.setPvxReady(false);
			EventManager.setConCon(null);
			TestApplication.ui(() -> {
				org.eclipse.ui.IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.hideView(page.findView(HostActionsView.ID));
			});
		}
	}

	/**
	 * The progress dialog the host opens through UIManager follows its state: hidden and shown
	 * again with setDialogueVisible, closed by done.
	 */
	@Test
	public void theProgressDialogFollowsItsState() throws Exception {
		// Each state change reaches the dialog asynchronously, so every check polls through
		// waitFor on the UI thread.
		MonitorState state = UIManager.getProgressMonitor("Waiting for ProvideX", 10);
		waitFor("opened", () -> onUi(UIManager::isPvxProgressMonitorDialogVisible));
		state.setTaskDetail("connecting");
		state.setWorked(4);
		state.setDialogueVisible(false);
		waitFor("hidden", () -> onUi(() -> !UIManager.isPvxProgressMonitorDialogVisible()));
		state.setDialogueVisible(true);
		waitFor("shown again", () -> onUi(UIManager::isPvxProgressMonitorDialogVisible));
		state.done();
		// The dialog counts as closed once its shell is null.
		waitFor("closed", () -> onUi(() -> UIManager.dial.getShell() == null));
	}
}
