package com.dravera.ie.pascal.library.util;

import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageText;

/**
 * Texts of devices in the language to show.
 */
public final class DeviceModelUtil {

	private DeviceModelUtil() {
	}

	/** The device name in the program language, else in the library's primary language; may be null. */
	public static String getDeviceName(Language language, LanguageText name) {
		// Same fallback as LanguageModelUtil.getText. A null name gives null.
		return LanguageModelUtil.getText(language, name);
	}

	/** The description in the program language, else in the library's primary language; may be null. */
	public static String getDescription(Language language, LanguageText description) {
		return LanguageModelUtil.getText(language, description);
	}
}
