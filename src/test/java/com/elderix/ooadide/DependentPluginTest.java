/*
 * Checks two routes by which another plug-in can build on this one. A PvxPlugin registered with
 * addDependentPlugin adds a keyword category that must then show up in completion proposals and in
 * the keyword categories used for highlighting. A bundle that declares Require-Bundle on this
 * plug-in must load PvxPlugin and ProvideXOOADPlugin as the very same classes. Both tests work in
 * the running plug-in and its OSGi framework.
 */
package com.elderix.ooadide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.editors.MyCompletionProcessor;
import com.elderix.ooadide.editors.PvxCompletionProposal;
import com.elderix.ooadide.editors.extkeyword.ExtKeywordCategoryEntity;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;
import org.osgi.framework.Bundle;

public class DependentPluginTest {

	/**
	 * J33: a dependent plug-in's keyword category (its keywordcats.properties and the keyword file
	 * it names) reaches completion and the highlighting's keyword categories.
	 */
	@Test
	public void dependentPluginsKeywordsReachCompletionAndHighlighting() throws Exception {
		// Borrows the real plug-in's id and preference store; only the properties lookup adds new
		// data: keywordcats.properties names category ACME_CAT with keyword file
		// acmekeywords.properties, which holds ACME_OPEN with argument text "(name$)", and any
		// other file gives an empty table.
		PvxPlugin acme = new PvxPlugin() {
			public String getPvxHelperPath() {
				return "";
			}

			public String getPluginId() {
				return ProvideXOOADPlugin.getPvxPluginInstance().getPluginId();
			}

			public Hashtable getArgsFromProperties(String propFile) {
				Hashtable<String, String> rVal = new Hashtable<String, String>();
				if (propFile.equals("keywordcats.properties"))
					rVal.put("ACME_CAT", "acmekeywords.properties");
				else if (propFile.equals("acmekeywords.properties"))
					rVal.put("ACME_OPEN", "(name$)");
				return rVal;
			}

			public IPreferenceStore getPreferenceStore() {
				return ProvideXOOADPlugin.getPvxPluginInstance().getPreferenceStore();
			}
		};
		TestApplication.ui(() -> ProvideXOOADPlugin.getPvxPluginInstance().addDependentPlugin(acme));
		StringBuilder proposals = new StringBuilder();
		// A one-element array lets the UI-thread lambda report its result back to the test thread.
		boolean[] highlighted = new boolean[1];
		// completion and highlighting ask on the UI thread (the keyword images need the display)
		TestApplication.ui(() -> {
			for (PvxCompletionProposal p : MyCompletionProcessor.getExtKeywordCompletionProposals())
				proposals.append(p.getDisplayString()).append('\n');
			// The flag becomes true when a category named ACME_CAT lists ACME_OPEN among its
			// keywords, and |= keeps it true once it is found.
			for (Object cat : MyCompletionProcessor.getExtKeywordCategories())
				highlighted[0] |= ((ExtKeywordCategoryEntity) cat).getCategoryName().equals("ACME_CAT")
						&& Arrays.asList(((ExtKeywordCategoryEntity) cat).getAllKeywords()).contains("ACME_OPEN");
		});
		// The proposals are passed as the message, so a failure prints all of them; the expected
		// display string is the keyword followed by its argument text.
		assertTrue(proposals.toString(), proposals.toString().contains("ACME_OPEN (name$)"));
		assertTrue(highlighted[0]);
	}

	/**
	 * J33: a separate bundle (not a fragment) that requires the plug-in sees the types a dependent
	 * plug-in uses.
	 */
	@Test
	public void aBundleRequiringThePluginSeesTheDependentPluginTypes() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Bundle-ManifestVersion 2 is what makes OSGi read the Require-Bundle header.
		manifest.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		manifest.getMainAttributes().putValue("Bundle-SymbolicName", "acme.dependent");
		manifest.getMainAttributes().putValue("Require-Bundle", "com.elderix.ooadide");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The jar holds only the manifest; closing the stream writes it out.
		new JarOutputStream(jar, manifest).close();
		Bundle acme = ProvideXOOADPlugin.getPvxPluginInstance().getBundle().getBundleContext()
				.installBundle("acme.dependent", new ByteArrayInputStream(jar.toByteArray()));
		try {
			// Equal Class objects mean the new bundle gets the plug-in's own classes rather than
			// loading copies of its own.
			assertEquals(PvxPlugin.class, acme.loadClass(PvxPlugin.class.getName()));
			assertEquals(ProvideXOOADPlugin.class, acme.loadClass(ProvideXOOADPlugin.class.getName()));
		} finally {
			// Uninstalling in finally removes the test bundle from the framework even when an
			// assertion fails.
			acme.uninstall();
		}
	}
}
