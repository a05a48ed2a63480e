/*
 * Holds the display label and the six preference keys for one built-in syntax category;
 * createItemList reads one of these for each entry of PreferenceConstants.keywordPrefList.
 */
package com.elderix.ooadide.preferences;

public class EditorSyntaxColorPref {
	private String keywordLabel;
	private String bgColorKey;
	private String fgColorKey;
	private String italicKey;
	private String boldKey;
	private String strikeThrough;
	private String underLine;

	/**
	 * The background key comes before the foreground key here, the reverse of the ListItem
	 * constructor and createItem. All the arguments are Strings, so a swap still compiles.
	 */
	public EditorSyntaxColorPref(String keywordLabel, String bgColorKey,
			String fgColorKey, String italicKey, String boldKey,
			String strikeThrough, String underLine) {
		super();
		this.setKeywordLabel(keywordLabel);
		this.setBgColorKey(bgColorKey);
		this.setFgColorKey(fgColorKey);
		this.setItalicKey(italicKey);
		this.setBoldKey(boldKey);
		this.strikeThrough = strikeThrough;
		this.setUnderLine(underLine);
	}
	void setKeywordLabel(String keywordLabel) {
		this.keywordLabel = keywordLabel;
	}
	String getKeywordLabel() {
		return keywordLabel;
	}
	void setBgColorKey(String bgColorKey) {
		this.bgColorKey = bgColorKey;
	}
	String getBgColorKey() {
		return bgColorKey;
	}
	void setFgColorKey(String fgColorKey) {
		this.fgColorKey = fgColorKey;
	}
	String getFgColorKey() {
		return fgColorKey;
	}
	void setItalicKey(String italicKey) {
		this.italicKey = italicKey;
	}
	String getItalicKey() {
		return italicKey;
	}
	void setBoldKey(String boldKey) {
		this.boldKey = boldKey;
	}
	String getBoldKey() {
		return boldKey;
	}
	public void setStrikeThrough(String strikeThrough) {
		this.strikeThrough = strikeThrough;
	}
	public String getStrikeThrough() {
		return strikeThrough;
	}
	public void setUnderLine(String underLine) {
		this.underLine = underLine;
	}
	public String getUnderLine() {
		return underLine;
	}
}
