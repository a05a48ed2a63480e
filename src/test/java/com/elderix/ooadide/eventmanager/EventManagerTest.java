package com.elderix.ooadide.eventmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.builder.PvxPasswordInputDialogue;

import java.io.File;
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
}
