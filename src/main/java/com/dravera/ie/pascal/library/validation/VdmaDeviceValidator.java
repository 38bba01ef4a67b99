/*
 * Checks what a user enters for a device, its use cases and their safety figures, and returns a
 * Result: success with an empty message, or failure with a localized message. Names and part
 * numbers only have to be present, descriptions are bounded by getDescriptionLimit, and icon and
 * document paths go to URLValidator. Every figure except RDF goes through validateNumber, which
 * matches a format pattern before it parses the text as a BigDecimal. Mission time and RDF may be
 * left empty, and every other figure is mandatory.
 */
package com.dravera.ie.pascal.library.validation;

import com.dravera.ie.pascal.common.util.DataValidator.Result;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.common.util.StringUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.dialogs.ILibraryDialogConstants;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * The device rules of the VDMA rule set (every validation type other than PASCAL). Descriptions are
 * limited to {@link ILibraryDialogConstants#tTEXT} characters; the number formats are those the
 * field tooltips state.
 */
public class VdmaDeviceValidator implements DeviceValidator {

	/** tRate: a rate per hour, e.g. 2.5E-8. */
	private static final Pattern RATE = Pattern.compile("\\d+(\\.\\d+)?([eE][-+]?\\d+)?");

	/** tYear2: years with at most 2 integer digits. */
	private static final Pattern YEARS_2 = Pattern.compile("\\d{1,2}(\\.\\d+)?");

	/** tYear7: years with at most 7 integer digits. */
	private static final Pattern YEARS_7 = Pattern.compile("\\d{1,7}(\\.\\d+)?");

	/** tCycles: a whole number of cycles. */
	private static final Pattern CYCLES = Pattern.compile("\\d+");

	/** RDF in percent. */
	private static final Pattern PERCENT = Pattern.compile("\\d{1,3}(\\.\\d+)?");

	/**
	 * compareTo ignores scale, so "100" and "100.00" both equal this bound and pass, while "100.5"
	 * is above it.
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	/** Maximum length of the device and use case descriptions. */
	protected int getDescriptionLimit() {
		// Both description rules read the limit through this method, so a subclass that overrides
		// it changes the device and use case limits together.
		return ILibraryDialogConstants.tTEXT;
	}

	@Override
	public Result validateIcon(String manufacturerName, String dbFileName, String version, String iconFileName,
			String resourcePath) {
		// The database file name and version are not passed on, so only the manufacturer, the icon
		// file and the resource path decide the result.
		return URLValidator.validateIcon(manufacturerName, iconFileName, resourcePath);
	}

	@Override
	public Result validateURL(String manufacturerName, String dbFileName, String version, String docFileName,
			String resourcePath) {
		// Unlike the icon rule, the document check gets the full library identity and the PDF
		// extension.
		return URLValidator.validateURLAndExtension(manufacturerName, dbFileName, version, docFileName,
				FileExtension.PDF.getExtension(), resourcePath);
	}

	@Override
	public Result validateDeviceDescription(String description) {
		// validateLength lets a null description pass and fails only on a longer text, binding the
		// limit into the message.
		return VdmaLibraryValidator.validateLength(description, getDescriptionLimit(),
				LibraryMessages.DeviceValidator_Description_TooLong);
	}

	@Override
	public Result validateDeviceName(String deviceName) {
		if (StringUtil.isStringNullOrEmpty(deviceName)) {
			return new Result(false, LibraryMessages.DeviceDialog_Validation_DeviceSet_Name);
		}
		return new Result(true, "");
	}

	@Override
	public Result validatePartNumber(String partNumber) {
		if (StringUtil.isStringNullOrEmpty(partNumber)) {
			return new Result(false, LibraryMessages.DeviceDialog_Validation_Device_PartNumber);
		}
		return new Result(true, "");
	}

	@Override
	public Result validateRdf(String rdf) {
		// RDF is optional, so a null or empty value passes before any format check.
		if (isAbsent(rdf)) {
			return new Result(true, "");
		}
		// The pattern runs first, so BigDecimal only parses digits with an optional fraction. For
		// example, "85.5" passes, "101" matches but exceeds 100, "1000" and "-5" fail the pattern,
		// and "0" passes.
		if (!PERCENT.matcher(rdf).matches() || new BigDecimal(rdf).compareTo(HUNDRED) > 0) {
			return new Result(false,
					NLS.bind(LibraryMessages.DeviceValidator_Rdf_Invalid, LibraryMessages.DeviceDialog_DeviceType_RDF_Tooltip));
		}
		return new Result(true, "");
	}

	@Override
	public Result validateMissionTime(String deviceIdentifier, String useCaseId, String value) {
		// Because an empty value returns here, validateNumber never reports mission time as
		// missing.
		if (isAbsent(value)) {
			return new Result(true, "");
		}
		// "20" and "20.5" pass, "150" fails the two-digit pattern, and "0" fails because the value
		// must be above zero.
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceValidator_MissionTime, YEARS_2,
				LibraryMessages.DeviceDialog_Validation_tYear2_Tooltip);
	}

	@Override
	public Result validatePfhd(String deviceIdentifier, String useCaseId, String value) {
		// PFHD is mandatory, and "2.5E-8" matches RATE and parses as a BigDecimal, while "-2.5E-8"
		// fails the pattern on its sign.
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceDialog_DeviceType_PFHD, RATE,
				LibraryMessages.DeviceDialog_Validation_tRate_Tooltip);
	}

	@Override
	public Result validateUseCaseDescription(String description) {
		return VdmaLibraryValidator.validateLength(description, getDescriptionLimit(),
				LibraryMessages.DeviceValidator_UseCaseDescription_TooLong);
	}

	@Override
	public Result validateMttfd(String deviceIdentifier, String useCaseId, String value) {
		// MTTFd, MTTF and MTBF share YEARS_7, so "150" passes and "12345678" fails.
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceValidator_MTTFd, YEARS_7,
				LibraryMessages.DeviceDialog_Validation_tYear7_Tooltip);
	}

	@Override
	public Result validateLamdbaD(String deviceIdentifier, String useCaseId, String value) {
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceValidator_LambdaD, RATE,
				LibraryMessages.DeviceDialog_Validation_tRate_Tooltip);
	}

	@Override
	public Result validateMttf(String deviceIdentifier, String useCaseId, String value) {
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceValidator_MTTF, YEARS_7,
				LibraryMessages.DeviceDialog_Validation_tYear7_Tooltip);
	}

	@Override
	public Result validateMtbf(String deviceIdentifier, String useCaseId, String value) {
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceValidator_MTBF, YEARS_7,
				LibraryMessages.DeviceDialog_Validation_tYear7_Tooltip);
	}

	@Override
	public Result validateB10D(String deviceIdentifier, String useCaseId, String value) {
		// B10d and B10 take only whole digits, so "2000000" passes but "2e6" and "2000000.0" fail
		// the pattern.
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceValidator_B10d, CYCLES,
				LibraryMessages.DeviceDialog_Validation_tCycles_Tooltip);
	}

	@Override
	public Result validateB10(String deviceIdentifier, String useCaseId, String value) {
		return validateNumber(deviceIdentifier, useCaseId, value, LibraryMessages.DeviceValidator_B10, CYCLES,
				LibraryMessages.DeviceDialog_Validation_tCycles_Tooltip);
	}

	/**
	 * A mandatory value in the given format and greater than 0; the message names the field and,
	 * for a bad value, repeats the format hint of its tooltip.
	 */
	private Result validateNumber(String deviceIdentifier, String useCaseId, String value, String name, Pattern format,
			String formatHint) {
		// Binds the device identifier, use case id and field name as arguments 0 to 2.
		if (isAbsent(value)) {
			return new Result(false,
					NLS.bind(LibraryMessages.DeviceValidator_Value_Missing, new Object[] { deviceIdentifier, useCaseId, name }));
		}
		// Short-circuiting keeps malformed text away from BigDecimal. signum rejects zero in any
		// form, for example "0.000", which matches YEARS_7.
		if (!format.matcher(value).matches() || new BigDecimal(value).signum() <= 0) {
			// The same three arguments as the missing message, followed by the format hint as a
			// fourth.
			return new Result(false, NLS.bind(LibraryMessages.DeviceValidator_Value_Invalid,
					new Object[] { deviceIdentifier, useCaseId, name, formatHint }));
		}
		return new Result(true, "");
	}

	private static boolean isAbsent(String value) {
		// Only null and "" count as absent, so a value of spaces goes on to the pattern and fails
		// there.
		return value == null || value.isEmpty();
	}
}
