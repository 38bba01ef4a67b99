package com.dravera.ie.pascal.library.validation;

import com.dravera.ie.pascal.common.util.DataValidator.Result;

/**
 * Rules for the fields of a library. Each method returns an invalid result with the message of
 * the first broken rule, otherwise a valid result with an empty message.
 */
public interface LibraryValidator {

	/** The manufacturer name is mandatory. */
	Result validateManufacturerName(String manufacturerName);

	/** The library name is mandatory and must be usable as a file name. */
	Result validateDbFileName(String libraryName);

	/** The version is mandatory and has the form x.y.z with up to 9 digits in each part. */
	Result validateVersion(String libraryName, String version);

	/** The library information may be empty; its length limit depends on the rule set. */
	Result validateLibraryDescription(String description);

	/** See {@link DeviceValidator#validateIcon(String, String, String, String, String)}. */
	Result validateIcon(String manufacturerName, String dbFileName, String version, String iconFileName, String resourcePath);

	/** See {@link URLValidator#validateURL(String)}. */
	Result validateURL(String url);
}
