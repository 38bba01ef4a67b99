package com.dravera.ie.pascal.library.validation;

import com.dravera.ie.pascal.common.util.DataValidator.Result;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.common.util.StringUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.dialogs.ILibraryDialogConstants;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Checks web addresses and the files that icons and documents refer to. A relative file is looked
 * up in the folder of the stored library (resourcePath) or, without one, in the manufacturer's
 * folder under the libraries path.
 */
public class URLValidator {

	/** The schemes of {@link ILibraryDialogConstants#URL_PATTERN}; text starting so is a web address. */
	private static final Pattern WEB_ADDRESS = Pattern.compile("(?i)(http|https|ftp|file)://.*");

	/**
	 * Compared case-insensitively, so "Icon.PNG" passes.
	 */
	private static final String PNG = FileExtension.PNG.getExtension();

	private URLValidator() {
	}

	/**
	 * An empty address is allowed; otherwise it must be a well-formed http, https, ftp or file
	 * address of at most {@link ILibraryDialogConstants#tTEXT} characters.
	 */
	public static Result validateURL(String url) {
		if (StringUtil.isStringNullOrEmpty(url)) {
			return new Result(true, "");
		}
		// The length is checked before parsing, so an overlong address reports TooLong even when
		// malformed.
		if (url.length() > ILibraryDialogConstants.tTEXT) {
			return new Result(false, NLS.bind(LibraryMessages.URLValidator_URL_TooLong, ILibraryDialogConstants.tTEXT));
		}
		if (!isWellFormedWebAddress(url)) {
			return new Result(false, NLS.bind(LibraryMessages.URLValidator_URL_Invalid, url));
		}
		return new Result(true, "");
	}

	/**
	 * An empty value is allowed; a web address must be well-formed; anything else is a file path
	 * that must end with "." + extension and exist.
	 */
	public static Result validateURLAndExtension(String manufacturerName, String dbFileName, String version, String url,
			String extension, String resourcePath) {
		if (StringUtil.isStringNullOrEmpty(url)) {
			return new Result(true, "");
		}
		// Only a leading http, https, ftp or file scheme makes a web address. A bare host name
		// without a scheme is taken as a file path and needs the extension.
		if (WEB_ADDRESS.matcher(url).matches()) {
			// A web address skips the extension check, so a "pdf" document may be a link to any
			// page.
			return validateURL(url);
		}
		if (!hasExtension(url, extension)) {
			return new Result(false, NLS.bind(LibraryMessages.URLValidator_Document_WrongType, url, extension));
		}
		return validateFileExists(manufacturerName, url, resourcePath);
	}

	/**
	 * An empty icon is allowed; otherwise it must be an existing .png file.
	 */
	static Result validateIcon(String manufacturerName, String iconFileName, String resourcePath) {
		if (StringUtil.isStringNullOrEmpty(iconFileName)) {
			return new Result(true, "");
		}
		if (!hasExtension(iconFileName, PNG)) {
			return new Result(false, NLS.bind(LibraryMessages.URLValidator_File_WrongType, iconFileName, PNG));
		}
		return validateFileExists(manufacturerName, iconFileName, resourcePath);
	}

	private static boolean isWellFormedWebAddress(String url) {
		if (!WEB_ADDRESS.matcher(url).matches()) {
			return false;
		}
		try {
			// URI rejects spaces and other illegal characters with URISyntaxException, which
			// counts as invalid.
			URI uri = new URI(url);
			return "file".equalsIgnoreCase(uri.getScheme()) || uri.getHost() != null;
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private static boolean hasExtension(String fileName, String extension) {
		// The leading dot is required: "xpng" fails for "png", while "doc.PDF" passes for "pdf".
		return fileName.toLowerCase().endsWith("." + extension.toLowerCase());
	}

	/**
	 * An absolute path is taken as it is; a relative one is resolved against resourcePath, or
	 * without it against &lt;libraries path&gt;/&lt;manufacturer name&gt;/.
	 */
	private static Result validateFileExists(String manufacturerName, String fileName, String resourcePath) {
		File file = new File(fileName);
		if (!file.isAbsolute()) {
			// With a resourcePath there is no fallback to the libraries path. manufacturerName is
			// used only when resourcePath is null.
			File folder = resourcePath != null ? new File(resourcePath)
					: new File(PAScalCommonUtil.getLibrariesPath(), manufacturerName);
			file = new File(folder, fileName);
		}
		// isFile is false for folders as well as missing paths.
		if (!file.isFile()) {
			return new Result(false, NLS.bind(LibraryMessages.URLValidator_File_NotFound, fileName));
		}
		return new Result(true, "");
	}
}
