/*
 * Walks trees of library elements depth first and collects each element that matches a text search
 * value into one shared list. Both entry points store the search value, then for each element call
 * searchLibraryElement and recurse through searchChildElements. Container elements match on their
 * names, and library information also matches on its manufacturer text. A part number loads its
 * Device and matches on name, description, component attributes or operating-mode attributes.
 * checkHashMapForKey and getTypeOfSearchValue turn the search text into typed values for
 * compareValues, and match skips duplicates.
 */
package com.dravera.ie.pascal.library.ui.search;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageInformation;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.SILCL;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.UseCases;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.util.DeviceModelUtil;
import com.dravera.ie.pascal.library.util.ManufacturerModelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

/**
 * Searches library elements and their children for a search value and collects the matching elements
 */
public class FindAndSearchHelper {

	// variables to keep track of search status
	private final List<LibraryElement> matchedElements = new ArrayList<LibraryElement>();
	private final ApplicationLogger logger = ApplicationLogger.getLogger(LibrarySearchJob.class);
	/**
	 * Set by each entry point before any comparison; every helper lowercases or upper-cases it, so
	 * it must not be null.
	 */
	private String searchValue;
	private final boolean _searchAll = true;

	/**
	 * Each entry must be a LibraryElement or the cast throws. Matches join those already in
	 * matchedElements, which nothing here clears, so repeated calls on one instance return the
	 * same growing list.
	 */
	public List<LibraryElement> getSearchedElements(ArrayList<Object> libraries, String searchValue) {
		this.searchValue = searchValue;
		Iterator<Object> iterator = libraries.iterator();
		while (iterator.hasNext()) {
			LibraryElement lib = (LibraryElement) iterator.next();
			searchLibraryElement(lib);
			searchChildElements(lib);
		}
		return matchedElements;
	}

	public List<LibraryElement> getSearchedElements(Object[] elements, String searchValue) {
		this.searchValue = searchValue;

		// A null or empty array searches nothing and returns the current matches.
		if (elements != null && elements.length > 0) {
			// Sorting reorders the caller's array in place and needs mutually comparable elements;
			// unlike the list variant, top-level elements are visited in sorted order.
			Arrays.sort(elements);
			for (Object element : elements) {
				LibraryElement lib = (LibraryElement) element;
				searchLibraryElement(lib);
				searchChildElements(lib);
			}
		}
		logger.logDebug("Total elements matched = " + matchedElements.size());
		return matchedElements;
	}

	/**
	 * searches library elements which are of type PartNumber comparing keys and values of Device and Parameters data
	 * 
	 * @param libraryElement
	 *            for search operation
	 */
	private void searchLibraryElement(LibraryElement libraryElement) {

		if (libraryElement == null) {
			return;
		}

		// Types not listed fall to default and are not matched themselves, but searchChildElements
		// still visits their children.
		switch (libraryElement.getElementType()) {
		case ManufacturerElement:
		case DeviceSetElement:
		case Group:
		case FunctionElement:
		case UseCase:
			searchNames(libraryElement);
			break;
		// A library can satisfy both checks; match ignores the second add.
		case LibraryInformation:
			// match description of library
			compareLibraryDescriptions(libraryElement);
			// match name
			searchNames(libraryElement);
			break;
		case PartNumber:
			// The instanceof check guards the cast, so an element tagged PartNumber but of another
			// class is skipped.
			if (libraryElement instanceof PartNumber) {
				PartNumber part = (PartNumber) libraryElement;

				try {
					// The device is looked up by part id and searched only if the result is a
					// Device; the library supplies the manufacturer language for name and
					// description text.
					Object deviceObject = LibraryViewManager.getInstance().getLibraryElement(libraryElement,
							ElementType.DEVICE, part.getId());
					if (deviceObject instanceof Device) {

						DeviceLibrary libraryObject = (DeviceLibrary) LibraryViewManager.getInstance().getLibraryElement(
								libraryElement, ElementType.LIBRARY, libraryElement.getLibraryName());
						Device device = (Device) deviceObject;
						searchAllParameters(libraryObject, device, libraryElement);
					}
				} catch (LibraryException e) {
					// A failed lookup is logged and the element simply counts as unmatched, so the
					// search continues.
					logger.logError("Exception while searching partnumbers in library ", e);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Matches the manufacturer information text of the library against the search value
	 * 
	 * @param libraryElement
	 */
	private void compareLibraryDescriptions(LibraryElement libraryElement) {
		try {
			Object deviceLibObj = LibraryViewManager.getInstance().getLibraryElement(libraryElement, ElementType.LIBRARY,
					libraryElement.getLibraryName());
			// The text comes from the manufacturer information in the manufacturer's language and
			// is matched as a case-insensitive substring.
			if (deviceLibObj instanceof DeviceLibrary) {
				DeviceLibrary library = (DeviceLibrary) deviceLibObj;

				LanguageInformation information = library.getManufacturer().getInformation();
				Language language = library.getManufacturer().getLanguage();

				String libraryDescription = ManufacturerModelUtil.getInformation(language, information);
				if (libraryDescription != null && libraryDescription.toLowerCase().contains(searchValue.toLowerCase())) {
					match(libraryElement);
				}
			}
		} catch (LibraryException exception) {
			logger.logError("Exception while retrieving library informations", exception);
		}
	}

	private void searchNames(LibraryElement libraryElement) {
		// Check for name match
		String elementName = libraryElement.getName();
		// Case-insensitive substring match, so the search text "VALV" matches the name "Safety
		// valve"; a null name never matches.
		if (elementName != null && elementName.toLowerCase().contains(searchValue.toLowerCase())) {
			match(libraryElement);
		}
	}

	private void searchChildElements(LibraryElement lib) {
		// Elements without a child collection end the recursion.
		if (lib == null || lib.getChildren() == null) {
			return;
		}
		Object[] childElements = lib.getChildren().toArray();
		// Children are sorted before the visit, so within each parent, matches are added in sorted
		// order.
		Arrays.sort(childElements);
		for (Object libObject : childElements) {
			LibraryElement libElement = (LibraryElement) libObject;
			// Search lib element
			searchLibraryElement(libElement);
			searchChildElements(libElement);
		}
	}

	/**
	 * adds the element to the matched elements if it is not already contained
	 * 
	 * @param librarySearchMatch
	 */
	private void match(LibraryElement librarySearchMatch) {

		// Duplicates are found with equals through a linear scan of the list.
		if (!matchedElements.contains(librarySearchMatch)) {
			matchedElements.add(librarySearchMatch);
		}
	}

	/**
	 * Checks run from cheapest to broadest: name, description, component attributes, then
	 * operating-mode attributes of each use case, stopping at the first hit.
	 */
	private void searchAllParameters(DeviceLibrary lib, Device component, LibraryElement libraryElement) {
		if (compareNames(lib, component)) {
			match(libraryElement);
			return;
		} else if (compareDescriptions(lib, component)) {
			match(libraryElement);
			return;
		}

		EObject eComponent;
		EObject deviceType;

		HashMap<String, EAttribute> hashMap = LibrarySearchHashMapProvider.getSingleton().getComponentAttributeHashMap();
		eComponent = component;
		// compare the attributes of the component
		for (String key : hashMap.keySet()) {
			Object value, checkedValue;
			// When mapping gives null, such as an unknown word for a boolean attribute, the raw
			// search text is compared instead.
			Object hashMapValue = checkHashMapForKey(key, true);
			if (hashMapValue == null) {
				hashMapValue = searchValue;
			}
			checkedValue = getTypeOfSearchValue(hashMapValue);
			value = eComponent.eGet(hashMap.get(key));
			if (compareValues(value, checkedValue)) {
				match(libraryElement);
				return;
			}
		}

		HashMap<String, EAttribute> hashMapOpModes = LibrarySearchHashMapProvider.getSingleton()
				.getOperatingModeAttributeHashMap();

		// compare the device type attributes of the use case parameters (operating modes etc.)
		for (String key : hashMapOpModes.keySet()) {
			Object value, checkedValue;

			// Unlike the component loop, a null mapping skips this attribute rather than falling
			// back to the raw text.
			Object hashMapValue = checkHashMapForKey(key, true);
			if (hashMapValue == null) {
				continue;
			}
			checkedValue = getTypeOfSearchValue(hashMapValue);

			UseCases useCases;

			// A device without use cases is skipped for this key; otherwise each use case's
			// parameter device type is read through the attribute.
			if ((useCases = component.getUseCases()) != null) {
				for (UseCase useCase : useCases.getUseCase()) {
					Parameter parameter = useCase.getParameter();
					deviceType = parameter.getDeviceType();

					value = deviceType.eGet(hashMapOpModes.get(key));
					if (compareValues(value, checkedValue)) {
						match(libraryElement);
						return;
					}
				}
			}
		}
	}

	private Object getLiteralCheckedValue(Object value, Object checkedValue) {
		// This uses contains, while checkHashMapForKey needs the exact no-correspondence text; a
		// PL or SIL CL value is then compared against the NA literal text.
		if (searchValue.toLowerCase().contains(CommonMessages.LibrarySearch_No_Correspondence.toLowerCase())) {
			if (value instanceof PL) {
				return PL.PL_NA.toString();
			}
			if (value instanceof SILCL) {
				return SILCL.SIL_NA.toString();
			}
		}
		return checkedValue;
	}

	private String getLiteralsValue(Object value) {

		if (value instanceof PL) {
			PL plValue = (PL) value;
			return plValue.getLiteral();
		} else if (value instanceof SILCL) {
			SILCL clValue = (SILCL) value;
			return clValue.getLiteral();
		}
		// Any other value is compared through its toString form.
		return value.toString();
	}

	private boolean compareNames(DeviceLibrary lib, Device device) {
		String deviceName = DeviceModelUtil.getDeviceName(lib.getManufacturer().getLanguage(), device.getName());
		if (deviceName != null && deviceName.toLowerCase().contains(searchValue.toLowerCase())) {
			return true;
		}
		return false;
	}

	private boolean compareDescriptions(DeviceLibrary lib, Device device) {
		String description = DeviceModelUtil.getDescription(lib.getManufacturer().getLanguage(), device.getDescription());
		if (description != null && description.toLowerCase().contains(searchValue.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * Only matching type pairs compare. A value of 3.0 with checked 3 matches through
	 * Double.valueOf("3"), but a value of 3 with checked 3.0 fits no branch and returns false.
	 */
	private boolean compareValues(Object value, Object checkedValue) {
		/**
		 * Comparison for the Matching Values of the parameters(Operating Modes) etc.
		 */
		if (value instanceof PL || value instanceof SILCL) {
			// PL and SIL CL values compare as their literal texts, "no correspondence" as the NA literal.
			checkedValue = getLiteralCheckedValue(value, checkedValue);
			value = getLiteralsValue(value);
		}
		if (value instanceof Double && checkedValue instanceof Double) {
			if (value.equals(checkedValue)) {
				return true;
			}
		} else if (value instanceof Integer && checkedValue instanceof Integer) {
			if (value.equals(checkedValue)) {
				return true;
			}
		} else if (value instanceof Double && checkedValue instanceof Integer) {
			if (value.equals(Double.valueOf(checkedValue.toString()))) {
				return true;
			}
		} else if (value instanceof Integer && checkedValue instanceof int[]) {
			// The search matches if any array element equals the integer value.
			for (int i = 0; i < ((int[]) checkedValue).length; i++) {
				if (value.equals(((int[]) checkedValue)[i])) {
					return true;
				}
			}

			return false;
		} else if (value instanceof String && checkedValue instanceof String) {

			// For strings, the comparison is a case-insensitive substring check.
			if (value.toString().toUpperCase().contains(((String) checkedValue).toUpperCase())) {
				return true;
			}
		} else if (value instanceof Boolean && checkedValue instanceof Boolean) {
			if (value.equals(checkedValue)) {
				return true;
			}
		} else if (value instanceof String && (checkedValue instanceof Integer || checkedValue instanceof Double)) {
			// A numeric search is matched as text, so "Cat 4" matches checked 4.
			String valToCompare = String.valueOf(checkedValue);
			if (((String) value).contains(valToCompare)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps the search value to the value to compare for the given attribute key
	 * 
	 * @param key
	 *            <li>attribute key
	 * @param searchForContaining
	 *            <li>flag whether the hashmap keys are matched by
	 *            <li>Contains(<code>true </code>) or Equals(<code>false </code>)
	 * @return the value to compare with, the search value itself if the key needs no mapping
	 */
	private Object checkHashMapForKey(String key, boolean searchForContaining) {

		// Only diagnostic coverage uses searchForContaining, and both callers pass true.
		try {
			// boolean attributes: map the search text to a boolean value
			if (key.equals(CommonMessages.LibrarySearch_Is_wear_out_part)
					|| key.equals(CommonMessages.LibrarySearch_Internal_diagnostics_available)
					|| key.equals(CommonMessages.LibrarySearch_Wiring_configuration_required)
					|| key.equals(CommonMessages.LibrarySearch_Has_mechanical_switch)
					|| key.equals(CommonMessages.LibrarySearch_Bus_connection_required)) {

				// The boolean map is keyed by lowercase text; an unknown word yields null.
				return LibrarySearchHashMapProvider.getSingleton().getBooleanHashMap().get(searchValue.toLowerCase());
			}

			// architectural constraint: single and dual are returned as integer arrays
			else if (key.equals(CommonMessages.LibrarySearch_Architectural_constraint)) {
				// Exact single or dual text is wrapped in a one-element int array so compareValues
				// takes its int[] branch; other text is a plain map lookup.
				if (searchValue.toLowerCase().equals(CommonMessages.LibrarySearch_Single.toLowerCase())) {
					return new int[] { LibrarySearchHashMapProvider.getSingleton()
							.getArchitectualConstraintHashMap().get(CommonMessages.LibrarySearch_Single.toLowerCase()) };
				} else if (searchValue.toLowerCase().equals(CommonMessages.LibrarySearch_Dual.toLowerCase())) {
					return new int[] { LibrarySearchHashMapProvider.getSingleton()
							.getArchitectualConstraintHashMap().get(CommonMessages.LibrarySearch_Dual.toLowerCase()) };
				}
				return LibrarySearchHashMapProvider.getSingleton().getArchitectualConstraintHashMap()
						.get(searchValue.toLowerCase());
			} else if (key.equals(CommonMessages.LibrarySearch_Diagnostic_coverage)) {
				// the first diagnostic coverage key containing the search value is used
				if (searchForContaining) {
					// The first key containing the search text, in the map's iteration order,
					// decides the value.
					Set<String> keys = LibrarySearchHashMapProvider.getSingleton().getDiagnosticCoverageHashMap().keySet();
					Iterator<String> iterator = keys.iterator();
					while (iterator.hasNext()) {
						String actualKey = iterator.next();

						if (actualKey.toLowerCase().contains(searchValue.toLowerCase())) {
							return LibrarySearchHashMapProvider.getSingleton().getDiagnosticCoverageHashMap().get(actualKey);
						}
					}
				} else {
					return LibrarySearchHashMapProvider.getSingleton().getDiagnosticCoverageHashMap()
							.get(searchValue.toLowerCase());
				}
			} else if (key.equals(CommonMessages.LibrarySearch_SILCL) || key.equals(CommonMessages.LibrarySearch_PL)) {
				// Only the exact no-correspondence text is mapped for PL and SIL CL.
				if (searchValue.toLowerCase().equals(CommonMessages.LibrarySearch_No_Correspondence.toLowerCase())) {
					return LibrarySearchHashMapProvider.getSingleton().getNoCorrespondenceHashMap()
							.get(searchValue.toLowerCase());
				}
			}
		} catch (NumberFormatException numex) {
			// For a NumberFormatException, null is returned: the component loop then compares the
			// raw text, and the operating-mode loop skips the key.
			return null;
		}
		// The raw search text is returned for keys with no mapping, for diagnostic coverage with
		// no containing key, and for PL or SIL CL text other than no-correspondence.
		return searchValue;
	}

	/**
	 * Integer parsing is tried first, then Double: "3" gives 3, "0.9" gives 0.9, and "yes", a
	 * Boolean or an int array come back unchanged.
	 */
	private Object getTypeOfSearchValue(Object value) {
		try {
			return Integer.valueOf(value.toString());
		} catch (NumberFormatException eI) {
			try {
				return Double.valueOf(value.toString());
			} catch (NumberFormatException eD) {
				return value;
			}
		}
	}
}
