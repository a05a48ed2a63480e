/*
 * Builds and caches content-assist proposals for one keyword category. The key table is loaded
 * once through the plugin from the category's properties path. Keys starting with "Format:" are
 * dropped, the rest are sorted, and each becomes a proposal that shares the category image. The
 * first successful call to getPvxCompletionProposals fills keywords, allKeywords and keywordPropl,
 * and later calls return the cached array.
 */
package com.elderix.ooadide.editors.extkeyword;

import com.elderix.ooadide.PvxPlugin;
import com.elderix.ooadide.editors.PvxCompletionProposal;
import com.elderix.ooadide.editors.PvxContextInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public class ExtKeywordCategoryEntity {
	
	public ExtKeywordCategoryEntity(String categoryName, String path, Image initImage,
			PvxPlugin initfPlugin) {
		fCategoryName = categoryName;
		fCategoryPropertiesFile = path;
		fImage = initImage;
		fPlugin = initfPlugin;
	}
	private PvxCompletionProposal[]  keywordPropl;
	private String[] allKeywords;
	private String fCategoryName;
	String fCategoryPropertiesFile;
	Image fImage;
	private PvxPlugin fPlugin;
	Hashtable keywords;

	
	/**
	 * Returns null when the table is null or empty, or holds only "Format:" keys. In that case the
	 * build is tried again on each call, but a non-null table is never reloaded.
	 */
	public PvxCompletionProposal[] getPvxCompletionProposals(){
		if(keywords == null){
			keywords = fPlugin.getArgsFromProperties(fCategoryPropertiesFile);
		}
		if(keywordPropl == null){
			if(keywords !=null && keywords.size() >=1){
				Enumeration dirs = keywords.keys();
				ArrayList alldirs = new ArrayList();
				while(dirs.hasMoreElements()){
					// Keys are trimmed, so a key stored with surrounding spaces fails the
					// containsKey check below and gets no description.
					String nxtKeyword =dirs.nextElement().toString().trim();
					if(!nxtKeyword.startsWith("Format:")){
						alldirs.add(nxtKeyword);
					}
				}
				if(alldirs.size() >0){
					// Natural String order, so proposals appear alphabetically, with uppercase
					// before lowercase.
					Collections.sort(alldirs);
					allKeywords = new String[alldirs.size()];
					allKeywords = (String[])alldirs.toArray(allKeywords);
					int numbDirs = allKeywords.length ;
					keywordPropl = new PvxCompletionProposal[numbDirs];
					for(int x=0;x < numbDirs;x++){
						String displayString;
						String targetProposal = allKeywords[x];
						if(keywords.containsKey(targetProposal) ){
							// For example, key "PRINT" mapped to "expr" gives the display string
							// "PRINT expr".
							displayString = targetProposal + " " + keywords.get(targetProposal).toString();
						}else{
							displayString = targetProposal;
						}
						IContextInformation contextInformation = new PvxContextInformation(fImage, targetProposal , displayString);						
						keywordPropl[x] = new PvxCompletionProposal(targetProposal, displayString, contextInformation, fImage);
					}
				}
			}
		}
		return keywordPropl;
	}
	/**
	 * Replacing the keyword list does not rebuild keywordPropl once it is cached.
	 */
	public void setAllKeywords(String[] allKeywords) {
		this.allKeywords = allKeywords;
	}

	public String[] getAllKeywords() {
		return allKeywords;
	}
	/**
	 * Null until getPvxCompletionProposals has run.
	 */
	public Hashtable getKeywordsHashtable(){
		return this.keywords;
	}
	/**
	 * @param categoryName The categoryName to set.
	 */
	public void setCategoryName(String categoryName) {
		this.fCategoryName = categoryName;
	}
	/**
	 * @return Returns the categoryName.
	 */
	public String getCategoryName() {
		return fCategoryName;
	}
	/**
	 * @param plugin The plugin to set.
	 */
	public void setFPlugin(PvxPlugin plugin) {
		this.fPlugin = plugin;
	}
	/**
	 * @return Returns the plugin.
	 */
	public PvxPlugin getFPlugin() {
		return fPlugin;
	}
}
