/*
 * Stand-in for the workgroup localization library, which can't be had here. It holds no
 * translations, so every key is its own text.
 */
package com.dratetro.workgroup.common.localization;

import java.text.MessageFormat;

public class LocalizationHelper {
	/**
	 * @param key the text to localise
	 * @return the localised text; with no translations, the key itself
	 */
	public static String getString(String key) {
		return key;
	}

	/**
	 * @param key a java.text.MessageFormat pattern to localise
	 * @param args the values for its fields
	 * @return the localised pattern with its fields filled in
	 */
	public static String formatMessage(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
