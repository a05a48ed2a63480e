/*
 * Holds one queued property write: a file path, property key and value, applied later by
 * doUpdateProps.
 */
package com.elderix.ooadide.eventmanager;

/**
 * Helper Class for ResourceManager
 */
class UpdateProp {
	/**
	 * Path resolved through getFile when applied; the entry is skipped if no file exists.
	 */
	public String file;
	public String pref;
	public String value;
	
	public UpdateProp(String file, String pref, String value) {
		this.file = file;
		this.pref = pref;
		this.value = value;
	}
}
