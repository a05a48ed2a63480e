package com.elderix.ooadide.codehilite2;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.preferences.PreferenceInitializer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColourTokenFactory {
	/**
	 * Reads the keys from this plugin's own preference store; use the other overload to read
	 * another store.
	 */
	public static final Token makeColorToken(String boldKey, String italicKey, String fgColorKey, String bgColorKey, String strikeKey, String underLineKey) {
		ProvideXOOADPlugin plugin = ProvideXOOADPlugin.getPvxPluginInstance();
		return makeColorToken(boldKey, italicKey, fgColorKey, bgColorKey, strikeKey, underLineKey, plugin.getPreferenceStore());
	}

	/**
	 * Factory which constructs a token - creates a TextAttribute from the given preference
	 * keys and uses that to construct the Token which is returned.
	 * A white background is treated as no background colour.
	 * 
	 * @param boldKey
	 * @param italicKey
	 * @param fgColorKey
	 * @param bgColorKey
	 * @param strikeKey
	 * @param underLineKey
	 * @param store the preference store the keys are read from
	 * @return
	 */
	public static final Token makeColorToken(String boldKey, String italicKey, String fgColorKey, String bgColorKey, 
			String strikeKey, String underLineKey, IPreferenceStore store) {
		boolean isBold = store.getBoolean(boldKey);
		boolean isItalic = store.getBoolean(italicKey);
		
		boolean isStrikeThrough = store.getBoolean(strikeKey);
		boolean isUnderline = store.getBoolean(underLineKey);
		
		// SWT.BOLD and SWT.ITALIC share this int with the TextAttribute flags, whose bits lie
		// outside SWT's font-style bits, so all four combine with OR.
		int style = 0;
		
		if (isBold) style |= SWT.BOLD;
		if (isItalic) style |= SWT.ITALIC;
		if (isStrikeThrough) style |= TextAttribute.STRIKETHROUGH;
		if (isUnderline) style |= TextAttribute.UNDERLINE;
		
		Color fgColor = null;
		RGB fgRGB = PreferenceConverter.getColor(store, fgColorKey);
		if (fgRGB != null) {
			fgColor = new Color(null, fgRGB);
		}

		Color bgColor = null;
		RGB bgRGB = PreferenceConverter.getColor(store, bgColorKey);
		if (bgRGB != null) {
			// A white background gives a null colour, so the widget's own background shows through
			// instead of painting white.
			if (!bgRGB.equals(PreferenceInitializer.WHITE)) {
				bgColor = new Color(null, bgRGB);
			}
		}
		 	
		// Every call builds a new token and new Color objects; nothing is shared between calls.
		return new Token(new TextAttribute(fgColor, bgColor, style));
	}

}
