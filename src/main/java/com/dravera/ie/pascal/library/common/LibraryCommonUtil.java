package com.dravera.ie.pascal.library.common;

import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.validation.URLValidator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Static helpers of the library plug-in: the libraries path, version numbers, language codes and
 * library names.
 */
public class LibraryCommonUtil {

	/** Resource beside this class that lists the supported .slb format versions. */
	private static final String SISTEMA_PROPERTIES = "sistema.properties";

	private static final String SUPPORTED_VERSIONS_KEY = "supportedVersions";

	/** Preference of the common plug-in holding the online update addresses, separated by spaces. */
	private static final String ONLINE_UPDATE_URLS = "online_update_urls";

	/** Characters that a file name may not contain; the library name is used as a file name. */
	public static final Pattern INVALID_FILE_NAME_CHARS = Pattern.compile("[\\\\/:*?\"<>|]");

	private LibraryCommonUtil() {
	}

	/**
	 * Stores the libraries root for {@link PAScalCommonUtil#getLibrariesPath()}, always ending with
	 * a file separator.
	 */
	public static void setLibrariesPath(String path) {
		// Callers may pass the path with or without the separator. Readers can then append file
		// names directly.
		PAScalCommonUtil.setLibrariesPath(path.endsWith(File.separator) ? path : path + File.separator);
	}

	/**
	 * Compares dotted version numbers part by part as numbers ("1.10.0" is higher than "1.9.0").
	 * A missing or non-numeric part counts as 0.
	 *
	 * @return -1, 0 or 1
	 */
	public static int compareVersions(String a, String b) {
		// split drops trailing empty parts, so "1.2." has two parts. A missing part compares as 0,
		// so "1.2" equals "1.2.0".
		String[] partsA = a.split("\\.");
		String[] partsB = b.split("\\.");
		for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
			int result = Long.compare(versionPart(partsA, i), versionPart(partsB, i));
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int index) {
		// At most 18 digits keeps Long.parseLong from overflowing. A longer, signed or non-numeric
		// part counts as 0, so "1.x" equals "1.0".
		return index < parts.length && parts[index].matches("\\d{1,18}") ? Long.parseLong(parts[index]) : 0;
	}

	/**
	 * Returns the locale code of a language combo text. The text has the form
	 * "&lt;language name&gt; (&lt;code&gt;)", e.g. "German (de)", as built by
	 * {@code LanguageKeyData.getDisplayLanagugeKey()}; a text without brackets is returned as it is.
	 */
	public static String getLanguageLocaleCode(String displayText) {
		int open = displayText.lastIndexOf('(');
		int close = displayText.lastIndexOf(')');
		// With no brackets, or a ")" before the last "(", the whole text is taken as the code.
		if (open < 0 || close < open) {
			return displayText;
		}
		return displayText.substring(open + 1, close).trim();
	}

	/**
	 * The .slb format versions that can be imported, read from sistema.properties.
	 */
	public static String[] getSupportedSistemaVersions() {
		Properties properties = new Properties();
		try (InputStream in = LibraryCommonUtil.class.getResourceAsStream(SISTEMA_PROPERTIES)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Parts are not trimmed, so the value lists versions separated by commas only, e.g.
		// "1.1,2.0".
		return properties.getProperty(SUPPORTED_VERSIONS_KEY).split(",");
	}

	/**
	 * The newest supported .slb format version; export writes this version.
	 */
	public static String getMostRecentSistemaVersionSupported() {
		String newest = null;
		for (String version : getSupportedSistemaVersions()) {
			// Versions are compared as numbers, not as text, so "2.10" wins over "2.9".
			if (newest == null || compareVersions(version, newest) > 0) {
				newest = version;
			}
		}
		return newest;
	}

	/**
	 * Turns a name taken from a file into a library name: characters a file name may not contain
	 * become '_', and surrounding blanks are removed.
	 */
	public static String formatToValidLibraryName(String name) {
		// Blanks are trimmed after replacing, so " a/b " becomes "a_b".
		return INVALID_FILE_NAME_CHARS.matcher(name).replaceAll("_").trim();
	}

	/**
	 * "X.xml" gives "X"; a name without a dot is returned as it is.
	 */
	public static String getLibraryFileNameWithoutExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * True for a non-empty, well-formed web address that is not yet in the online update list.
	 */
	public static boolean isValidURLToAddToOnlineUpdate(String url) {
		if (url.isEmpty() || !URLValidator.validateURL(url).isValid()) {
			return false;
		}
		String urls = PilzCommonPlugin.getDefault().getPreferenceStore().getString(ONLINE_UPDATE_URLS);
		// The list is split on single spaces. An empty preference gives [""], which no non-empty
		// address equals.
		return !Arrays.asList(urls.split(" ")).contains(url);
	}
}
