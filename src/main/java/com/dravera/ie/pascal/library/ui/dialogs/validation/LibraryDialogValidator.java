package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.DataValidator.Result;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.commands.util.ActionUtil;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.validation.LibraryValidator;
import com.dravera.ie.pascal.library.validation.PAScalLibraryValidator;
import com.dravera.ie.pascal.library.validation.VdmaLibraryValidator;

/**
 * Checks the library dialog's input field by field and returns the first failing Result, so only
 * one message reaches the user at a time.
 */
public class LibraryDialogValidator
{
	private static final String LIBRARY_EXCEPTION_MESSAGE = "An error occurred while validating fields of the manufacturer and library";

	private static final ApplicationLogger logger = ApplicationLogger.getLogger(LibraryDialogValidator.class);

	/**
	 * Validates the business rules and mandatory fields. The remaining fields are only validated for add library and
	 * properties actions.
	 * 
	 * @param originalManufacturer
	 * @param manufacturer
	 * @param action
	 * @param resourcePath
	 */
	public static Result validateBusinessRulesAndMandatoryFields(Manufacturer originalManufacturer, Manufacturer manufacturer, ElementAction action,
			String resourcePath)
	{

		// get the instance of the necessary library validator
		LibraryValidator validator = getLibraryValidator(manufacturer);

		// Mandatory fields come first; the icon and URL checks only run when these pass.
		Result result = validateMandatoryFields(validator, manufacturer, action, originalManufacturer);
		if (!result.isValid())
		{
			return result;
		}

		if (isValidateRemainingFields(action))
		{
			result = validateRemainingFields(validator, originalManufacturer, manufacturer, resourcePath);
			if (!result.isValid())
			{
				return result;
			}

		}

		return new Result(true, "");

	}

	/**
	 * Validates the business rules and mandatory fields. This is an wrapper class which delegate to
	 * {@link #validateBusinessRulesAndMandatoryFields(Manufacturer, Manufacturer, ElementAction, String)}
	 * 
	 * @param manufacturer
	 * @param action
	 */
	public static Result validateBusinessRulesAndMandatoryFields(Manufacturer manufacturer, ElementAction action)
	{

		// With no original manufacturer, properties actions would fail with a NullPointerException
		// in isValidateLibraryExist, so this overload suits add and other actions.
		return validateBusinessRulesAndMandatoryFields(null, manufacturer, action, null);
	}

	/**
	 * Return the instance of the library validator depending on the input manufacturer/library
	 * 
	 * @param manufacturer
	 * @return LibraryValidator
	 */
	public static LibraryValidator getLibraryValidator(Manufacturer manufacturer)
	{
		// Any validation type other than PASCAL, including new ones, gets the VDMA rules; a null
		// type throws NullPointerException.
		if (manufacturer.getValidationType().equals(Manufacturer.ValidationType.PASCAL))
		{
			return new PAScalLibraryValidator();
		}
		else
		{
			return new VdmaLibraryValidator();
		}
	}

	/**
	 * Validates the manufacturer name, library name, version and description, and whether the library already
	 * exists.
	 * 
	 * @param manufacturer
	 */
	private static Result validateMandatoryFields(LibraryValidator validator, Manufacturer manufacturer, ElementAction action,
			Manufacturer originalManufacturer)
	{
		String manufacturerName = manufacturer.getManufacturerName();
		String libraryName = manufacturer.getDbFileName();
		String version = manufacturer.getVersion();

		Result validateManufacturerName = validator.validateManufacturerName(manufacturerName);
		if (!validateManufacturerName.isValid())
		{
			return validateManufacturerName;
		}

		Result validateDbFileName = validator.validateDbFileName(libraryName);
		if (!validateDbFileName.isValid())
		{
			return validateDbFileName;
		}

		// The version rules are given the library name too, so the same version string may be
		// accepted for one library and rejected for another.
		Result validateVersion = validator.validateVersion(libraryName, version);
		if (!validateVersion.isValid())
		{
			return validateVersion;
		}

		Result validateLibraryInformation = validator.validateLibraryDescription(manufacturer.getInformation().getText());
		if (!validateLibraryInformation.isValid())
		{
			return validateLibraryInformation;
		}

		Result validateLibraryExists = validateIfLibraryAlreadyExists(action, manufacturer, originalManufacturer);
		if (!validateLibraryExists.isValid())
		{
			return validateLibraryExists;
		}

		return new Result(true, "");

	}

	/**
	 * Validates whether library with same name / version exists or not
	 * 
	 * @param action
	 * @param manufacturer
	 * @param originalManufacturer
	 * @return {@link Result}
	 */
	private static Result validateIfLibraryAlreadyExists(ElementAction action, Manufacturer manufacturer, Manufacturer originalManufacturer)
	{
		// The existence lookup only runs when a new identity is being created, so saving
		// properties unchanged does not report the library's own entry as a duplicate.
		if (isValidateLibraryExist(action, manufacturer, originalManufacturer))
		{
			boolean isLibraryExist;
			try
			{
				isLibraryExist = LibraryViewManager.getInstance().isLibraryExist(manufacturer.getManufacturerName(), manufacturer.getDbFileName(),
						manufacturer.getVersion());

				if (isLibraryExist)
				{
					Object[] bindings = new Object[] { manufacturer.getDbFileName(), manufacturer.getVersion(), manufacturer.getManufacturerName() };
					String message = NLS.bind(LibraryMessages.LibraryDialog_Validation_Library_Exists, bindings);
					return new Result(false, message);
				}
			}

			catch (LibraryException e)
			{

				logger.logError(LIBRARY_EXCEPTION_MESSAGE, e);
				// On a lookup failure the dialog shows the fixed English text rather than a
				// localized message.
				return new Result(false, LIBRARY_EXCEPTION_MESSAGE);
			}

		}

		return new Result(true, "");
	}

	/**
	 * Returns wheter {@link LibraryDialogValidator#validateIfLibraryAlreadyExists(ElementAction, Manufacturer, Manufacturer)} is to be executed
	 * or not.
	 * 
	 * @param action
	 * @param manufacturer
	 * @param originalManufacturer
	 * @return boolean
	 */
	private static boolean isValidateLibraryExist(ElementAction action, Manufacturer manufacturer, Manufacturer originalManufacturer)
	{
		if (ActionUtil.isAddLibraryAction(action))
		{
			return true;
		}

		// For properties, a change to any one of name, library name or version counts as a new
		// identity; the original manufacturer must not be null here.
		if (ActionUtil.isLibraryPropertiesSelected(action))
		{
			boolean isSameManufacturerName = manufacturer.getManufacturerName().equals(originalManufacturer.getManufacturerName());
			boolean isSameLibraryName = manufacturer.getDbFileName().equals(originalManufacturer.getDbFileName());
			boolean isSameVersion = manufacturer.getVersion().equals(originalManufacturer.getVersion());
			if (!isSameManufacturerName || !isSameLibraryName || !isSameVersion)
			{
				return true;
			}

		}
		return false;

	}

	/**
	 * Validates all other properties ( except db and version as they are validated in previous validation)
	 * 
	 * @param originalManufacturer
	 * @param manufacturer
	 * @return {@link Result}
	 */
	private static Result validateRemainingFields(LibraryValidator validator, Manufacturer originalManufacturer, Manufacturer manufacturer,
			String resourcePath)
	{

		// The icon is checked against the stored identity when one exists, since the icon
		// resources sit under the library as it was saved, not under edited values.
		String manufacturerName = originalManufacturer != null ? originalManufacturer.getManufacturerName() : manufacturer.getManufacturerName();
		String dbFileName = originalManufacturer != null ? originalManufacturer.getDbFileName() : manufacturer.getDbFileName();
		String version = originalManufacturer != null ? originalManufacturer.getVersion() : manufacturer.getVersion();

		Result validateIcon = validator.validateIcon(manufacturerName, dbFileName, version, manufacturer.getIconFileName(), resourcePath);
		if (!validateIcon.isValid())
		{
			return validateIcon;
		}

		Result validateURL = validator.validateURL(manufacturer.getUrl());
		if (!validateURL.isValid())
		{
			return validateURL;
		}

		return new Result(true, "");

	}

	/**
	 * Returns true if
	 * {@link LibraryDialogValidator#validateRemainingFields(LibraryValidator, Manufacturer, Manufacturer, String)} has
	 * be executed
	 * 
	 * @param action
	 * @return boolean
	 */
	private static boolean isValidateRemainingFields(ElementAction action)
	{

		if (ActionUtil.isAddLibraryAction(action) || ActionUtil.isPropertiesAction(action))
		{
			return true;
		}
		return false;
	}

}
