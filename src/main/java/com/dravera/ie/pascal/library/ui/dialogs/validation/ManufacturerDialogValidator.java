package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.DataValidator;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;

import java.util.Set;

/**
 * Adds manufacturer-specific rules on top of the general library dialog validation.
 */
public class ManufacturerDialogValidator {

	/**
	 * Validates Manufacturer details for non empty mandatory fields and business rules
	 * <li>Returns an invalid result if a library with the same file name and version already exists for the
	 * manufacturer
	 *
	 * @param manufacturer
	 * @param action
	 * @param originalName
	 * @return the validation result
	 */
	public static DataValidator.Result validateBusinessRulesAndMandatoryFields(Manufacturer manufacturer,
			ElementAction action, String originalName) {

		// Mandatory-field and general rules run first; the duplicate-library check below only runs
		// when they passed, so their message takes precedence.
		DataValidator.Result state = LibraryDialogValidator.validateBusinessRulesAndMandatoryFields(manufacturer,
				action);

		// The lookup is skipped when the name is unchanged, ignoring case, so renaming only by
		// case or keeping the original name never triggers the duplicate check.
		if (state.isValid() && !manufacturer.getManufacturerName().equalsIgnoreCase(originalName)) {
			Set<String> libraries = LibraryViewManager.getInstance().getAllLibraries(manufacturer.getManufacturerName());
			for (String libraryName : libraries) {
				// File name and version are both compared ignoring case, so "Lib" version "1.0A"
				// clashes with an existing "lib" version "1.0a".
				if (manufacturer.getDbFileName().equalsIgnoreCase(libraryName)) {
					Set<String> libraryVersions = LibraryViewManager.getInstance()
							.getLibraryVersions(manufacturer.getManufacturerName(), libraryName);
					for (String version : libraryVersions) {
						if (manufacturer.getVersion().equalsIgnoreCase(version)) {
							return new DataValidator.Result(false, NLS.bind(
									LibraryMessages.ManufacturerDialog_Validation_ExistingLibraryInManufacturer,
									new Object[] { manufacturer.getManufacturerName(), libraryName, version }));
						}
					}
				}
			}
		}

		return state;
	}
}
