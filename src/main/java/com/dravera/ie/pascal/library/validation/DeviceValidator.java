package com.dravera.ie.pascal.library.validation;

import com.dravera.ie.pascal.common.util.DataValidator.Result;

/**
 * Rules for the fields of a device and its use cases. Each method returns an invalid result with
 * the message of the first broken rule, otherwise a valid result with an empty message. The
 * number checks name the device identifier and use case id they are given; a null value counts as
 * empty.
 */
public interface DeviceValidator {

	/** An empty icon is allowed; otherwise an existing .png file, see {@link URLValidator}. */
	Result validateIcon(String manufacturerName, String dbFileName, String version, String iconFileName, String resourcePath);

	/** The same answer as {@link URLValidator#validateURLAndExtension} for "pdf". */
	Result validateURL(String manufacturerName, String dbFileName, String version, String docFileName, String resourcePath);

	/** The description may be empty; its length limit depends on the rule set. */
	Result validateDeviceDescription(String description);

	/** The device name is mandatory. */
	Result validateDeviceName(String deviceName);

	/** The part number is mandatory. */
	Result validatePartNumber(String partNumber);

	/** RDF is optional; otherwise a number from 0 to 100 (percent). */
	Result validateRdf(String rdf);

	/** Mission time is optional; otherwise years greater than 0 with at most 2 integer digits. */
	Result validateMissionTime(String deviceIdentifier, String useCaseId, String value);

	/** PFHd is mandatory: a rate per hour greater than 0, decimal or in E notation. */
	Result validatePfhd(String deviceIdentifier, String useCaseId, String value);

	/** The description may be empty; its length limit depends on the rule set. */
	Result validateUseCaseDescription(String description);

	/** MTTFd is mandatory: years greater than 0 with at most 7 integer digits. */
	Result validateMttfd(String deviceIdentifier, String useCaseId, String value);

	/** LambdaD is mandatory: a rate per hour like PFHd. */
	Result validateLamdbaD(String deviceIdentifier, String useCaseId, String value);

	/** MTTF is mandatory: years like MTTFd. */
	Result validateMttf(String deviceIdentifier, String useCaseId, String value);

	/** MTBF is mandatory: years like MTTFd. */
	Result validateMtbf(String deviceIdentifier, String useCaseId, String value);

	/** B10d is mandatory: a whole number of cycles greater than 0. */
	Result validateB10D(String deviceIdentifier, String useCaseId, String value);

	/** B10 is mandatory: cycles like B10d. */
	Result validateB10(String deviceIdentifier, String useCaseId, String value);
}
