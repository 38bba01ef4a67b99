package com.dravera.ie.pascal.library.validation;

import com.dravera.ie.pascal.common.util.DataValidator.Result;
import com.dravera.ie.pascal.common.util.StringUtil;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.dialogs.ILibraryDialogConstants;

import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * The library rules of the VDMA rule set (every validation type other than PASCAL). The
 * information is limited to {@link ILibraryDialogConstants#tTEXT} characters.
 */
public class VdmaLibraryValidator implements LibraryValidator {

	/** x.y.z with 1 to 9 digits each, so at most {@link ILibraryDialogConstants#tVERSION} characters. */
	private static final Pattern VERSION = Pattern.compile("\\d{1,9}\\.\\d{1,9}\\.\\d{1,9}");

	/** Maximum length of the library information. */
	protected int getDescriptionLimit() {
		// A subclass can override this to change the limit for the library information.
		return ILibraryDialogConstants.tTEXT;
	}

	@Override
	public Result validateManufacturerName(String manufacturerName) {
		if (StringUtil.isStringNullOrEmpty(manufacturerName)) {
			return new Result(false, LibraryMessages.LibraryDialog_Validation_Manufacturer_Name);
		}
		return new Result(true, "");
	}

	@Override
	public Result validateDbFileName(String libraryName) {
		// Any single match of INVALID_FILE_NAME_CHARS anywhere in the name rejects it, because
		// find() is used rather than matches().
		if (StringUtil.isStringNullOrEmpty(libraryName)
				|| LibraryCommonUtil.INVALID_FILE_NAME_CHARS.matcher(libraryName).find()) {
			return new Result(false, LibraryMessages.LibraryDialog_Validation_Library_Name);
		}
		return new Result(true, "");
	}

	/**
	 * The library name plays no part in the rule.
	 */
	@Override
	public Result validateVersion(String libraryName, String version) {
		if (!VERSION.matcher(version).matches()) {
			return new Result(false, LibraryMessages.LibraryDialog_Validation_Library_Version2);
		}
		return new Result(true, "");
	}

	@Override
	public Result validateLibraryDescription(String description) {
		return validateLength(description, getDescriptionLimit(), LibraryMessages.LibraryValidator_Description_TooLong);
	}

	@Override
	public Result validateIcon(String manufacturerName, String dbFileName, String version, String iconFileName,
			String resourcePath) {
		return URLValidator.validateIcon(manufacturerName, iconFileName, resourcePath);
	}

	@Override
	public Result validateURL(String url) {
		return URLValidator.validateURL(url);
	}

	/**
	 * A text of at most limit characters; the message gets the limit.
	 */
	static Result validateLength(String text, int limit, String message) {
		// Null passes. The length is counted in UTF-16 chars, e.g. with limit 5 "abcdef" fails and
		// the message gets 5.
		if (text != null && text.length() > limit) {
			return new Result(false, NLS.bind(message, limit));
		}
		return new Result(true, "");
	}
}
