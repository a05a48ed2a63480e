/*
 * Feeds user-defined preference fields into a page through its visit callback. addFieldToPage
 * checks three hashtables in turn, user configs, jar configs, then external class preferences, and
 * skips any that are null or empty. From each one it picks the entries whose target page id
 * matches, sorts them and visits them one by one.
 */
package com.elderix.ooadide.preferences;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.eventmanager.EventManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 
 * Adds user defined preference fields to the preference page with the given id.
 * Fields come from the user configs, the jar configs and the external class preferences.
 *
 */



public class PrefPageVistor {

	
	
	
	public static void addFieldToPage(String id, PvxPrefVisitee page){
		Hashtable configs = ProvideXOOADPlugin.getUserConfigs();
		if(configs != null && !configs.isEmpty()){
			addRuntimeSpecifiedFields(configs, id, page);
		}
		configs = ProvideXOOADPlugin.getJarConfigs();
		if(configs != null && !configs.isEmpty()){
			addRuntimeSpecifiedFields(configs, id, page);
		}
		
		configs = EventManager.getExtClassPrefs();
		if(configs != null && !configs.isEmpty()){
			addRuntimeSpecifiedFields(configs, id, page);
		}
	
	}
	
	private static void addRuntimeSpecifiedFields(Hashtable configs, String id, PvxPrefVisitee page){
		
		Enumeration it = configs.keys();
		ArrayList<UserDefinedSortedField> sortedFields = new ArrayList<UserDefinedSortedField>();
		while(it.hasMoreElements()){
			String configKey = it.nextElement().toString();
			UserPrefElement userElemnt = (UserPrefElement)configs.get(configKey);
			String pageId = userElemnt.getPageToAdd();
			
			if(pageId.equals(id)){
				UserDefinedSortedField udsf = new UserDefinedSortedField(configKey,userElemnt);
				sortedFields.add(udsf);
			}
		}
		if(!sortedFields.isEmpty()){
			Collections.sort(sortedFields); // hashtable keys come in no particular order; sort into display order
			int numbElmts = sortedFields.size();
			// Sorting is done per source table, so all matched fields of one table are visited
			// before any of the next, and a key present in two tables is visited once for each.
			for(int x = 0; x < numbElmts;x++){
				UserDefinedSortedField usf = sortedFields.get(x);
				UserPrefElement userElemnt = usf.userElemnt;
				String displayName = userElemnt.getDisplayName();
				int dataType = userElemnt.getDataType();
				boolean enable = userElemnt.isEnabled();
				// Hands the page each field's data type, display name, config key and enabled
				// flag, in sorted order.
				page.visit(dataType, displayName, usf.key, enable);
			}	
		}
		
	}
	
}
