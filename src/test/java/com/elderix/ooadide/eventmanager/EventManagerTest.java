package com.elderix.ooadide.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.builder.PvxPasswordInputDialogue;
import com.elderix.ooadide.javx.PluginConnectionControl;
import com.elderix.ooadide.tests.TestApplication;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * The Event Manager connection with the ProvideX stand-in as executable and host.
 */
public class EventManagerTest {

	/**
	 * The plug-in starts the host and connects to it; a build event compiles a program with a
	 * password through the host, the password dialogue's check validates through the host, and
	 * ECLIPSE_SHUTDOWN ends the host.
	 */
	@Test
	public void hostBuildsValidatesPasswordsAndShutsDown() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		EventManager.getInstance();
		EventManager.confirmJavXIsRunning();
		assertTrue(EventManager.hostIsConnected());
		assertTrue(EventManager.isPvxReady());

		File dir = Files.createTempDirectory("host").toFile();
		File src = new File(dir, "prog.pvx");
		Files.write(src.toPath(), "0010 PRINT \"hi\"\n0020 END\n".getBytes());
		Properties props = new Properties();
		props.put("BUILDTYPE", "BUILDONE");
		props.put("SourceFile", src.getPath());
		props.put("Destination", dir + "/out/prog.pvx");
		props.put("DomDir", dir + "/prog.dom");
		props.put("Buildlog", dir + "/build.log");
		props.put("PROPERTY_FILE_KEY_PASSWORD", "secret");
		assertTrue(EventManager.handleEvent(true, EventManager.INCREMENTAL_BUILD, "", props));

		assertTrue(PvxPasswordInputDialogue.isPasswordValid("secret", dir + "/out/prog.pvx"));
		assertFalse(PvxPasswordInputDialogue.isPasswordValid("wrong", dir + "/out/prog.pvx"));

		EventManager.shutDownHost();
		for (int x = 0; x < 50 && !EventManager.connectionWasDropped(); x++)
			Thread.sleep(100);
		assertFalse(EventManager.hostIsConnected());
		assertEquals(0, EventManager.blockedEvents.size());
		ProvideXBuilder.setBuildError(false);
	}

	/** J32: the host's restart request ('Z' on the request socket) leaves a fresh host connected. */
	@Test
	public void restartRequestLeavesAFreshHostConnected() throws Exception {
		ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore().setValue("pathPreference",
				new File("stubs/pvx/pvx").getAbsolutePath());
		EventManager.getInstance();
		EventManager.confirmJavXIsRunning();
		PluginConnectionControl old = EventManager.getConCon();
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), PvxRequestManager.getInstance().getEventPort())) {
			s.getOutputStream().write(new byte[] { 22, 22, 22, 2, 'Z', ' ', 0, 0, 0, 0, 22, 22, 22, 2, 'z', ' ', 0, 0, 0, 0 });
			for (int x = 0; x < 300 && (EventManager.getConCon() == old || !EventManager.isPvxReady()); x++)
				Thread.sleep(100);
		}
		assertTrue(EventManager.getConCon() != old && EventManager.hostIsConnected() && EventManager.isPvxReady());
		EventManager.shutDownHost();
		ProvideXBuilder.setBuildError(false);
	}

	/**
	 * Calls queued for the display thread all run, whether callMethods runs off the display thread
	 * or on it.
	 */
	@Test
	public void queuedDisplayThreadCallsAllRun() throws Exception {
		StringBuilder calls = new StringBuilder();
		Class[] types = { String.class };
		DelayedMethodHandler.addMethodToInvokeLaterList(calls, types, new Object[] { "a" }, "append");
		DelayedMethodHandler.addMethodToInvokeLaterList(calls, types, new Object[] { "b" }, "append");
		DelayedMethodHandler.callMethods();
		DelayedMethodHandler.addMethodToInvokeLaterList(calls, types, new Object[] { "c" }, "append");
		TestApplication.ui(DelayedMethodHandler::callMethods);
		assertEquals("abc", calls.toString());
	}
}
