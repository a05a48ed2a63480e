/*
 * Runs a PluginJavXApplet client against the test thread acting as host over two loopback
 * ServerSockets: the client asks on hostPort for a session, openSession answers with the session
 * port, accepts the session there and exchanges the sync. The tests then talk to the client with
 * packets framed by write and parsed by read, building payloads from text, handle and concat. The
 * applet gets its settings through VIEW from the static args, so each test sets args before init.
 * The third test starts the applet through a launch configuration instead of in-process.
 */
package com.elderix.ooadide.javx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.eventmanager.EventManager;
import com.elderix.ooadide.launchers.thinclients.javx.JavXAppletTabGroup;
import com.elderix.ooadide.tests.TestApplication;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import javxbaseui.AbstractGUIManagerFactory;
import javxbaseui.GUIManagerI;
import javxbaseui.TextPlaneView;

import javxclientcontrol.PvxHost;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.junit.Test;

/**
 * A PluginJavXApplet session through PluginConnectionControl against a tiny host written here,
 * which speaks the stand-in's wire protocol on localhost.
 */
public class JavXConnectionTest {
	/**
	 * Read only through VIEW.getArgsStr, so it holds whichever settings the latest test assigned
	 * before calling applet.init.
	 */
	static String args;

	/**
	 * Only getArgsStr returns data; the action bars and site are null and the setters and
	 * notifyConnected do nothing.
	 */
	static final IEmbeddedJavXView VIEW = new IEmbeddedJavXView() {
		public String getArgsStr() {
			return args;
		}

		public IActionBars getActionBars() {
			return null;
		}

		public IViewSite getIViewSite() {
			return null;
		}

		public void setActionBars(IActionBars actionBars) {
		}

		public void setViewSite(IViewSite site) {
		}

		public void notifyConnected() {
		}
	};

	/** Loaded by name from the applet's guiFactoryClassName, as the event manager's view would be. */
	public static class Factory implements AbstractGUIManagerFactory {
		/**
		 * Each call builds a new PluginSwingGUIManager bound to VIEW and to the host the applet
		 * passes in.
		 */
		public GUIManagerI makeGUIManager(PvxHost pvxHost) {
			return new PluginSwingGUIManager(VIEW, pvxHost);
		}
	}

	/**
	 * The host negotiates the session, sends sync, creates a StringBuilder by class name ('Y',
	 * with the no-licence minor '$'), invokes append and toString on it ('M'), asks for a class
	 * that does not exist, prints a line ('T'), places a button and ends the session ('E').
	 */
	@Test
	public void sessionAnswersSyncCreatesInvokesAndPrints() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		JFrame frame = new JFrame("JavX session");
		PluginJavXApplet applet = new PluginJavXApplet(VIEW);
		// Ephemeral loopback ports with a backlog of one: hostPort takes the client's session
		// request, sessionPort the session itself.
		try (ServerSocket hostPort = new ServerSocket(0, 1, local); ServerSocket sessionPort = new ServerSocket(0, 1, local)) {
			// Semicolon-separated key=value settings; port points the client's first connection at
			// hostPort, where openSession expects it.
			args = "server=localhost; port=" + hostPort.getLocalPort() + "; program=HELLO; connectString=; "
					+ "guiFactoryClassName=" + Factory.class.getName();
			// invokeAndWait blocks until init has finished on the Swing event thread, so start
			// never runs on an uninitialised applet.
			SwingUtilities.invokeAndWait(() -> {
				frame.add(applet);
				frame.setSize(700, 500);
				frame.setVisible(true);
				applet.init();
			});
			// start keeps running for the whole session (the join after 'E' checks it ends), so it
			// gets its own thread while the test thread plays host.
			Thread client = new Thread(applet::start, "JavX client");
			client.start();

			// With 10-second accept timeouts, a client that never connects fails the test with a
			// SocketTimeoutException instead of hanging it.
			hostPort.setSoTimeout(10000);
			sessionPort.setSoTimeout(10000);
			try (Socket session = openSession(hostPort, sessionPort)) {
				DataInputStream in = new DataInputStream(session.getInputStream());

				// The create reply '!A' carries the new object's 4-byte handle, read next as an
				// int.
				write(session, 'Y', '$', concat(text("java.lang.StringBuilder"), new byte[16]));
				Packet created = read(in);
				assertEquals("!A", created.kind);
				int builder = created.in.readInt();

				// The payload is the target handle, the method name, a two-byte argument count (1
				// here, 0 for toString below), then each argument as a type byte ('S' for a
				// string) and its text.
				write(session, 'M', '&', concat(handle(builder), text("append"), new byte[] { 0, 1, 'S' }, text("JavX")));
				// append returns the builder, so its 'O' reply carries a handle that becomes the
				// target of the toString call.
				Packet appended = read(in);
				assertEquals("!A", appended.kind);
				assertEquals('O', appended.in.readByte());
				write(session, 'M', '&', concat(handle(appended.in.readInt()), text("toString"), new byte[] { 0, 0 }));
				Packet result = read(in);
				// The string comes back in readUTF form, a two-byte length then the bytes, which
				// matches what text writes for ASCII.
				assertEquals('S', result.in.readByte());
				assertEquals("JavX", result.in.readUTF());

				// The reply to an unknown class name is '!X' rather than '!A', with the code byte
				// 65 the test expects.
				write(session, 'Y', '&', concat(text("no.such.Type"), new byte[16]));
				Packet refused = read(in);
				assertEquals("!X", refused.kind);
				assertEquals(65, refused.in.readByte());

				write(session, 'T', 'P', text("Hello from the host\n"));
				TextPlaneView plane = waitForPlane(applet);
				JTextArea area = (JTextArea) plane.getImplComponent();
				// Text is drawn by the client thread, so the check polls up to 50 times at 100 ms,
				// about five seconds.
				for (int i = 0; i < 50 && !area.getText().contains("Hello from the host"); i++) {
					Thread.sleep(100);
				}
				assertEquals("Hello from the host\n", area.getText());
				// find looks only at the plane's direct children for a label with exactly this
				// text.
				JLabel noLicence = (JLabel) find((Container) plane, "No development licence");
				for (int i = 0; i < 50 && !noLicence.isShowing(); i++) {
					Thread.sleep(100);
				}
				assertTrue("the no-licence report is shown", noLicence.isShowing());

				// A component the host asks for in the top row with a size is placed in the window.
				write(session, 'Y', '&', concat(text("javax.swing.JButton"), handle(0), handle(0), handle(1000), handle(100)));
				// The reply holds the number under which the GUI manager keeps the control, looked
				// up as "Ctl" plus that number, e.g. reply 3 gives key "Ctl3".
				Packet placed = read(in);
				assertEquals("!A", placed.kind);
				Object button = applet.nwClient.getPvxGuiManager().getHighActiveCtrls().get("Ctl" + placed.in.readInt());
				assertTrue("the button is placed", ((Component) button).getParent() != null);

				// 'E' with an empty payload ends the session; start then returns, and the
				// 10-second join lets the client thread finish.
				write(session, 'E', '&', new byte[0]);
				client.join(10000);
				assertFalse("the session ended", client.isAlive());
			}
		} finally {
			// Only a connection that is this applet's client is cleared, so one set up elsewhere
			// stays in place.
			if (EventManager.getConCon() == applet.nwClient) {
				EventManager.setConCon(null);
			}
			// Resets the builder's build-error flag to false for the tests that run after this
			// one.
			ProvideXBuilder.setBuildError(false);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** Without a GUI factory name the applet takes JavX's Swing factory and its session runs. */
	@Test
	public void sessionWithoutAFactoryNameTakesTheSwingFactory() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		JFrame frame = new JFrame("JavX session");
		PluginJavXApplet applet = new PluginJavXApplet(VIEW);
		try (ServerSocket hostPort = new ServerSocket(0, 1, local); ServerSocket sessionPort = new ServerSocket(0, 1, local)) {
			// Without a guiFactoryClassName key the applet falls back to JavX's own Swing GUI
			// manager, checked by class name below.
			args = "server=localhost; port=" + hostPort.getLocalPort() + "; program=HELLO; connectString=";
			SwingUtilities.invokeAndWait(() -> {
				frame.add(applet);
				applet.init();
			});
			Thread client = new Thread(applet::start, "JavX client");
			client.start();
			hostPort.setSoTimeout(10000);
			sessionPort.setSoTimeout(10000);
			try (Socket session = openSession(hostPort, sessionPort)) {
				assertEquals("javxswing.SwingGUIManager", applet.nwClient.getPvxGuiManager().getClass().getName());
				write(session, 'E', '&', new byte[0]);
				client.join(10000);
			}
		} finally {
			if (EventManager.getConCon() == applet.nwClient) {
				EventManager.setConCon(null);
			}
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * J26: a JavX applet launch configuration with the tab group's defaults runs the applet it
	 * names in the applet viewer, with the JavX jar on its classpath; the applet asks the host
	 * named by its parameters for a session of its program and answers the host's sync.
	 */
	@Test
	public void javXAppletLaunchRunsTheAppletsHostSession() throws Exception {
		InetAddress local = InetAddress.getLoopbackAddress();
		// An unsaved working copy of the JavX applet launch type, filled by the tab group's
		// defaults.
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.elderix.ooadide.launchers.javXApplet").newInstance(null, "javXApplet");
		JavXAppletTabGroup tabs = new JavXAppletTabGroup();
		// The tabs build SWT controls, so they are created on the display thread before
		// setDefaults writes their defaults into config.
		TestApplication.ui(() -> {
			tabs.createTabs(null, ILaunchManager.RUN_MODE);
			tabs.setDefaults(config);
		});
		// FileLocator.toFileURL resolves the bundle entry to a file on disk, whose path the
		// launched JVM can put on its classpath.
		String jar = FileLocator.toFileURL(ProvideXOOADPlugin.getDefault().getBundle().getEntry("lib/javx-standin.jar")).getPath();
		// With the default classpath off, the launch uses only the single archive entry given in
		// ATTR_CLASSPATH.
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
		config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH,
				Collections.singletonList(JavaRuntime.newArchiveRuntimeClasspathEntry(new Path(jar)).getMemento()));
		ILaunch launch = null;
		try (ServerSocket hostPort = new ServerSocket(0, 1, local); ServerSocket sessionPort = new ServerSocket(0, 1, local)) {
			// The applet reads its settings from its args parameter, pointed at hostPort just as
			// the in-process tests do.
			config.setAttribute(IJavaLaunchConfigurationConstants.ATTR_APPLET_PARAMETERS, Collections.singletonMap("args",
					"server=localhost; port=" + hostPort.getLocalPort() + "; program=HELLO"));
			launch = config.launch(ILaunchManager.RUN_MODE, null);
			// Starting a separate JVM takes longer than an in-process client, so the first accept
			// gets 30 seconds.
			hostPort.setSoTimeout(30000);
			sessionPort.setSoTimeout(10000);
			try (Socket session = openSession(hostPort, sessionPort)) {
				write(session, 'E', '&', new byte[0]);
			}
		} finally {
			// launch stays null when config.launch throws, so only a started applet process is
			// terminated.
			if (launch != null) {
				launch.terminate();
			}
		}
	}

	/**
	 * Answers the client's request for a session of HELLO on hostPort with sessionPort, accepts the
	 * session there and sends sync, which the client must answer.
	 */
	private static Socket openSession(ServerSocket hostPort, ServerSocket sessionPort) throws IOException {
		// try-with-resources closes the negotiation socket once the port reply is sent; the
		// session then runs on the other socket.
		try (Socket negotiation = hostPort.accept()) {
			negotiation.setSoTimeout(10000);
			Packet ask = read(new DataInputStream(negotiation.getInputStream()));
			assertEquals("NP", ask.kind);
			// The request names the program, matching program=HELLO in the client's settings.
			assertEquals("HELLO", ask.in.readUTF());
			// The port goes back as decimal text, e.g. "50123" for port 50123.
			write(negotiation, 'N', 'P', text(String.valueOf(sessionPort.getLocalPort())));
		}
		Socket session = sessionPort.accept();
		session.setSoTimeout(10000);
		// Sync is '!' with minor ' ' and an empty payload; the client's answer must be '!A' before
		// any other packet is sent.
		write(session, '!', ' ', new byte[0]);
		assertEquals("!A", read(new DataInputStream(session.getInputStream())).kind);
		return session;
	}

	/**
	 * Polls up to 50 times at 100 ms until the client exists and its GUI manager has a high
	 * canvas, then returns that canvas's text plane.
	 */
	private static TextPlaneView waitForPlane(PluginJavXApplet applet) throws InterruptedException {
		for (int i = 0; i < 50 && (applet.nwClient == null
				|| ((PluginSwingGUIManager) applet.nwClient.getPvxGuiManager()).getHighCanvas() == null); i++) {
			Thread.sleep(100);
		}
		return ((PluginSwingGUIManager) applet.nwClient.getPvxGuiManager()).getHighCanvas().getTextPlaneView();
	}

	/**
	 * Searches only direct children, returning the first label whose text equals the given text,
	 * or null when none matches.
	 */
	private static Component find(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof JLabel && text.equals(((JLabel) c).getText())) {
				return c;
			}
		}
		return null;
	}

	/** A packet of the stand-in's framing; in reads its payload (text fields are readUTF's form). */
	private static class Packet {
		/**
		 * The major and minor header characters in order, e.g. "!A" or "NP".
		 */
		String kind;
		/**
		 * Holds only this packet's payload bytes, so reading past them fails instead of running
		 * into the next packet.
		 */
		DataInputStream in;
	}

	/**
	 * Skips bytes until it sees a 2 after at least three 22s: each 22 raises syn, any other byte
	 * resets it to 0, so 22 22 22 2 stops the loop with syn at 3. Then come two kind bytes, a
	 * two-byte length, two reserved bytes that are skipped, and exactly length payload bytes.
	 */
	private static Packet read(DataInputStream in) throws IOException {
		for (int syn = 0, c = in.readUnsignedByte(); c != 2 || syn < 3; c = in.readUnsignedByte()) {
			syn = c == 22 ? syn + 1 : 0;
		}
		Packet p = new Packet();
		p.kind = "" + (char) in.readUnsignedByte() + (char) in.readUnsignedByte();
		byte[] data = new byte[in.readUnsignedShort()];
		in.readUnsignedShort();
		in.readFully(data);
		p.in = new DataInputStream(new java.io.ByteArrayInputStream(data));
		return p;
	}

	/**
	 * Writes the same framing read expects, with the length and reserved field as big-endian
	 * shorts, and flushes so the peer gets each packet at once.
	 */
	private static void write(Socket s, int major, int minor, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(s.getOutputStream());
		out.write(new byte[] { 22, 22, 22, 2, (byte) major, (byte) minor });
		out.writeShort(data.length);
		out.writeShort(0);
		out.write(data);
		out.flush();
	}

	/**
	 * Two-byte big-endian length then ISO-8859-1 bytes, e.g. "HELLO" becomes 0, 5, 'H', 'E', 'L',
	 * 'L', 'O'.
	 */
	private static byte[] text(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		return concat(new byte[] { (byte) (b.length >> 8), (byte) b.length }, b);
	}

	/**
	 * Four bytes, most significant first, e.g. 1000 (0x3E8) becomes 0, 0, 0x03, 0xE8.
	 */
	private static byte[] handle(int h) {
		return new byte[] { (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h };
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			b.write(p, 0, p.length);
		}
		return b.toByteArray();
	}
}
