package com.elderix.ooadide;

import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.editors.MyCompletionProcessor;
import com.elderix.ooadide.editors.PvxCompletionProposal;
import com.elderix.ooadide.editors.extkeyword.ExtKeywordCategoryEntity;
import com.elderix.ooadide.tests.TestApplication;

import java.util.Arrays;
import java.util.Hashtable;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.Test;

public class DependentPluginTest {

	/**
	 * J33: a dependent plug-in's keyword category (its keywordcats.properties and the keyword file
	 * it names) reaches completion and the highlighting's keyword categories.
	 */
	@Test
	public void dependentPluginsKeywordsReachCompletionAndHighlighting() throws Exception {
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
		boolean[] highlighted = new boolean[1];
		// completion and highlighting ask on the UI thread (the keyword images need the display)
		TestApplication.ui(() -> {
			for (PvxCompletionProposal p : MyCompletionProcessor.getExtKeywordCompletionProposals())
				proposals.append(p.getDisplayString()).append('\n');
			for (Object cat : MyCompletionProcessor.getExtKeywordCategories())
				highlighted[0] |= ((ExtKeywordCategoryEntity) cat).getCategoryName().equals("ACME_CAT")
						&& Arrays.asList(((ExtKeywordCategoryEntity) cat).getAllKeywords()).contains("ACME_OPEN");
		});
		assertTrue(proposals.toString(), proposals.toString().contains("ACME_OPEN (name$)"));
		assertTrue(highlighted[0]);
	}
}
