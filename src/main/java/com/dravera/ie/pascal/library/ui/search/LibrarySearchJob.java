package com.dravera.ie.pascal.library.ui.search;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.DeviceType;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

/**
 * Eclipse job that walks the unfiltered library tree, collects every LibraryElement whose name,
 * description or device attribute matches searchValue, and hands the list to the listener on the
 * UI thread once the walk ends.
 */
public class LibrarySearchJob extends Job {

	private String searchParameter;
	private String searchValue;
	/**
	 * True only when the constructor received LibrarySearch_All; every other parameter restricts
	 * the search to one attribute.
	 */
	private boolean _searchAll = false;
	/**
	 * One list is reused for the whole run and passed by reference to the listener, so it must not
	 * be cleared while the viewer may still read it.
	 */
	private final List<LibraryElement> matchedElements = new ArrayList<LibraryElement>();
	private final ApplicationLogger logger = ApplicationLogger.getLogger(LibrarySearchJob.class);
	/**
	 * Stays null until addJobListener is called; updateListeners dereferences it, so the listener
	 * must be added before the job is scheduled.
	 */
	private LibrarySearchJobListener listener;

	/**
	 * Overloaded constructor
	 * 
	 * @param name
	 */
	public LibrarySearchJob(final String name) {
		super(name);

	}

	/**
	 * Construct the library search job and saves the search parameters
	 * 
	 * @param name
	 *            name of the schedulded job
	 * @param searchParameter
	 *            the attribute to search in; LibrarySearch_All searches in all
	 *            attributes
	 * @param searchValue
	 *            Search for this value (string)
	 */
	public LibrarySearchJob(final String name, final String searchParameter, final String searchValue) {
		super(name);

		this.searchParameter = searchParameter;
		this.searchValue = searchValue;

		// searchParameter must be non-null here, otherwise this throws before the job exists.
		if (searchParameter.equals(CommonMessages.LibrarySearch_All)) {
			this._searchAll = true;
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// search in the libraries elements
		this.search();
		// Always reports OK; lookup failures are only logged, so a failed search shows up as an
		// empty or partial result, not as an error status.
		return Status.OK_STATUS;
	}

	public void addJobListener(LibrarySearchJobListener listener) {
		this.listener = listener;
		// The same object is also registered as a job change listener, so it receives both the
		// finished callback and the standard job events.
		this.addJobChangeListener(listener);
	}

	/**
	 * Search in the root library elements in the tree
	 */
	private void search() {

		// get the library elements from the tree
		ArrayList<Object> libraries = new ArrayList<Object>();

		try {
			// A LibraryException leaves the list empty, which then takes the empty branch below,
			// so the viewer is still told that the search finished.
			libraries.addAll(LibraryViewManager.getInstance().getNonFilteredLibraryContents());
		} catch (final LibraryException exception) {
			logger.logError("Exception while searching the library elements", exception);
		}

		if (libraries.isEmpty()) {
			logger.logInfo("No libraries found in the library tree for the serach operation");

			// even if empty list we have to stop the filtering job in viewer and
			// the progress bar
			this.updateListeners(matchedElements, true);
			// Without the finished notification above, the viewer would keep its progress bar
			// running forever.
			return;
		}
		// initialize the model hashmap singleton
		LibrarySearchHashMapProvider.getSingleton();

		// search in every libraryElement
		for (final Iterator<Object> iterator = libraries.iterator(); iterator.hasNext();) {
			// Every root entry is assumed to be a LibraryElement; any other type throws
			// ClassCastException and aborts the job.
			final LibraryElement lib = (LibraryElement) iterator.next();

			// The root is matched first and its subtree afterwards, so matchedElements holds
			// elements in depth-first pre-order.
			searchLibraryElement(lib);
			searchChildElements(lib);
		}

		// search finished, stop the progress bar and filter the viewer
		this.updateListeners(matchedElements, true);
	}

	/**
	 * Get the type of the libraryElement and compare content of the element
	 * with search value
	 * 
	 * @param libraryElement
	 */
	private void searchLibraryElement(final LibraryElement libraryElement) {

		if (libraryElement == null) {
			return;
		}

		// search the element in libraryElements
		switch (libraryElement.getElementType()) {
		case LibraryInformation:
			// Description search only runs when Description was chosen explicitly; in search-all
			// mode a library is matched by its name alone.
			if (!_searchAll) {
				if (searchParameter.equals(CommonMessages.LibrarySearch_Description)) {
					this.compareLibraryDescriptions(libraryElement);
				}
			}
			// searchNames may add the same element a second time if the description already
			// matched, so duplicates in matchedElements are possible.
			searchNames(libraryElement);

			break;
		case ManufacturerElement:
		case DeviceSetElement:
		case Group:
		case FunctionElement:
			searchNames(libraryElement);
			break;
		case PartNumber:
			// The element type and the Java class are checked separately; a PartNumber type on any
			// other class is silently skipped.
			if (libraryElement instanceof PartNumber) {
				final PartNumber part = (PartNumber) libraryElement;

				try {
					Object deviceObject = LibraryViewManager.getInstance().getLibraryElement(libraryElement,
							ElementType.DEVICE, part.getId());

					// Only a resolved Device is searched; if the lookup gives anything else the
					// part number cannot match.
					if (deviceObject instanceof Device) {
						// The cast assumes the LIBRARY lookup always gives a DeviceLibrary;
						// compareLibraryDescriptions checks this first, this path does not.
						DeviceLibrary libraryObject = (DeviceLibrary) LibraryViewManager.getInstance()
								.getLibraryElement(libraryElement, ElementType.LIBRARY,
										libraryElement.getLibraryName());
						Device device = (Device) deviceObject;

						// search in all parameters or only in the selected one
						if (_searchAll) {
							searchAllParameters(libraryObject, device, libraryElement);
						} else {
							searchOneParameter(libraryObject, device, libraryElement);
						}
					}
				} catch (final LibraryException exception) {
					logger.logError("Exception while searching partnumbers in library ", exception);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Compare description of the library element
	 * 
	 * @param libraryElement
	 */
	private void compareLibraryDescriptions(LibraryElement libraryElement) {
		try {

			Object deviceLibObj = LibraryViewManager.getInstance().getLibraryElement(libraryElement,
					ElementType.LIBRARY, libraryElement.getLibraryName());
			if (!(deviceLibObj instanceof DeviceLibrary)) {
				return;
			}

			DeviceLibrary library = (DeviceLibrary) deviceLibObj;
			// get the description of the information
			LanguageInformation information = library.getManufacturer().getInformation();
			Language language = library.getManufacturer().getLanguage();
			String libraryDescription = ManufacturerModelUtil.getInformation(language, information);
			if (libraryDescription == null) {
				return;
			}

			// Matching is a case-insensitive substring test, so an empty searchValue matches every
			// non-null description.
			if (libraryDescription.toLowerCase().contains(searchValue.toLowerCase())) {
				this.match(libraryElement);
				return;
			}

		} catch (final LibraryException exception) {
			logger.logError("Exception while retrieving library informations", exception);
		}
	}

	/**
	 * Compare names of the library elements
	 * 
	 * @param libraryElement
	 */
	private void searchNames(LibraryElement libraryElement) {

		// Both branches run the same case-insensitive substring test; names are searched only in
		// all mode or when Name was chosen.
		if (_searchAll) {
			final String elementName = libraryElement.getName();

			if (elementName == null) {
				return;
			}
			if (elementName.toLowerCase().contains(searchValue.toLowerCase())) {
				this.match(libraryElement);
				return;
			}
		} else if (searchParameter.equals(CommonMessages.LibrarySearch_Name)) {
			final String elementName = libraryElement.getName();

			if (elementName == null) {
				return;
			}
			if (elementName.toLowerCase().contains(searchValue.toLowerCase())) {
				this.match(libraryElement);
				return;
			}
		}

	}

	/**
	 * Search for matches in the Children of the current element
	 * 
	 * @param lib
	 */
	private void searchChildElements(final LibraryElement lib) {

		// A null element or null child list ends this branch of the walk; the recursion depth
		// follows the tree depth.
		if (lib == null || lib.getChildren() == null) {
			return;
		}
		// search the children of lib
		for (final LibraryElement libElement : lib.getChildren()) {

			this.searchLibraryElement(libElement);

			// search children
			this.searchChildElements(libElement);
		}
	}

	/**
	 * Set search parameter on Match
	 * 
	 * @param librarySearchMatch
	 */
	private void match(final LibraryElement librarySearchMatch) {
		// No duplicate check, so an element can be added more than once.
		this.matchedElements.add(librarySearchMatch);

		// viewer filter can update all the elements
		this.updateListeners(matchedElements, false);
	}

	/**
	 * Update the viewer and progress bar in searchViewer according to the
	 * jobFinished parameter
	 * 
	 * @param matchedElements
	 *            elements that are included in the search result
	 * @param jobFinished
	 *            stop the job and remove the progress bar
	 */
	private void updateListeners(final List<LibraryElement> matchedElements, final boolean jobFinished) {

		// do the update on the UI Thread

		PAScalDisplay.getDisplay().asyncExec(new Runnable() {

			public void run() {

				if (jobFinished) {
					listener.finished(0, matchedElements);
				} else {
					logger.logInfo("Library SearchJob : Job not finished");
				}

			}
		});
	}

	/**
	 * Get checked value for key in hash map
	 * 
	 * @param key
	 *            key of the hashmap item
	 * @param translated
	 *            make a contains check against the diagnostic coverage keys
	 * @return
	 */
	private Object checkHashMapForKey(final String key, final boolean translated) {

		// Gives the value to compare against for the attribute named by key: a lookup result, an
		// int[] of allowed architecture numbers, or the raw searchValue. Null means the lookup
		// table has no entry for it.
		Object checkedValue;
		try {
			if (key.equals(CommonMessages.LibrarySearch_Is_wear_out_part)
					|| key.equals(CommonMessages.LibrarySearch_Internal_diagnostics_available)
					|| key.equals(CommonMessages.LibrarySearch_Wiring_configuration_required)
					|| key.equals(CommonMessages.LibrarySearch_Has_mechanical_switch)
					|| key.equals(CommonMessages.LibrarySearch_Bus_connection_required)) {
				checkedValue = LibrarySearchHashMapProvider.getSingleton().getBooleanHashMap()
						.get(searchValue.toLowerCase());
			} else if (key.equals(CommonMessages.LibrarySearch_Architectural_constraint)) {
				// Single and Dual are wrapped as one-element int[] so that compareValues tests
				// them against the model's integer. The unboxing throws NullPointerException if
				// the map has no entry.
				if (searchValue.toLowerCase().equals(CommonMessages.LibrarySearch_Single.toLowerCase())) {
					checkedValue = new int[] { LibrarySearchHashMapProvider.getSingleton()
							.getArchitectualConstraintHashMap().get(CommonMessages.LibrarySearch_Single.toLowerCase()) };
				}

				else if (searchValue.toLowerCase().equals(CommonMessages.LibrarySearch_Dual.toLowerCase())) {
					checkedValue = new int[] { LibrarySearchHashMapProvider.getSingleton()
							.getArchitectualConstraintHashMap().get(CommonMessages.LibrarySearch_Dual.toLowerCase()) };

				} else {
					// look up the search value directly
					checkedValue = LibrarySearchHashMapProvider.getSingleton().getArchitectualConstraintHashMap()
							.get(searchValue.toLowerCase());

				}

			} else if (key.equals(CommonMessages.LibrarySearch_Diagnostic_coverage)) {
				// make a contains check against the keys
				if (translated) {
					// In translated mode, the first key containing searchValue wins, for example
					// "60" would match a key such as "60-90%". The result therefore depends on the
					// key iteration order of the map.
					Set<String> keys = LibrarySearchHashMapProvider.getSingleton().getDiagnosticCoverageHashMap()
							.keySet();
					for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
						String actualKey = iterator.next();
						if (actualKey.toLowerCase().contains(this.searchValue.toLowerCase())) {
							checkedValue = LibrarySearchHashMapProvider.getSingleton().getDiagnosticCoverageHashMap()
									.get(actualKey);
							return checkedValue;
						}

					}
					// no key contains the search value
					checkedValue = searchValue;
				} else {
					checkedValue = LibrarySearchHashMapProvider.getSingleton().getDiagnosticCoverageHashMap()
							.get(searchValue.toLowerCase());
					// In untranslated mode an exact miss returns null, and the caller then falls
					// back to the raw searchValue.
					return checkedValue;
				}

			} else if (key.equals(CommonMessages.LibrarySearch_SILCL) || key.equals(CommonMessages.LibrarySearch_PL)) {

				if (searchValue.toLowerCase().equals(CommonMessages.LibrarySearch_No_Correspondence.toLowerCase())) {
					checkedValue = LibrarySearchHashMapProvider.getSingleton().getNoCorrespondenceHashMap()
							.get(searchValue.toLowerCase());
				} else {
					checkedValue = searchValue;
				}

			} else {
				// search values in the model
				checkedValue = searchValue;
			}
		} catch (NumberFormatException numex) {
			// exception while parsing the hash map string value
			logger.logError("Number format exception in hashMapKeys", numex);
			// Null tells the caller to use the raw searchValue instead.
			return null;
		}
		return checkedValue;
	}

	/**
	 * Get type of searchValue
	 * 
	 * @param checkedValue
	 * @return
	 */
	private Object getTypeOfSearchValue(Object checkedValue) {
		// --- int values---

		// check if value is value of search is an integer
		try {
			// Tries Integer before Double, so "80" becomes Integer 80 and "80.5" becomes Double
			// 80.5; anything else is returned unchanged. A null argument throws
			// NullPointerException here.
			checkedValue = Integer.valueOf(checkedValue.toString());
			return checkedValue;
		} catch (NumberFormatException intException) {
			try {
				checkedValue = Double.valueOf(checkedValue.toString());
				return checkedValue;
			} catch (NumberFormatException doubleException) {
				return checkedValue;

			}
		}
	}

	/**
	 * Search through model using libraryModel and deviceModel objects
	 * 
	 * @param library
	 * @param device
	 * @param libraryElement
	 */
	private void searchAllParameters(final DeviceLibrary library, final Device device,
			final LibraryElement libraryElement) {

		// if all is checked search for selected words in where name or
		// description equals the search content
		if (this.compareNames(library, device)) {
			this.match(libraryElement);
			return;
		}

		// Name is tested first, then description, then component attributes, then operating modes;
		// the first hit records the element once and returns.
		if (this.compareDescriptions(library, device)) {
			this.match(libraryElement);
			return;
		}

		// HashMap of all possible device attributes
		final HashMap<String, EAttribute> hashMap = LibrarySearchHashMapProvider.getSingleton()
				.getComponentAttributeHashMap();

		// hashmap entries
		EObject eComponent = device;

		for (final Iterator<String> iterator = hashMap.keySet().iterator(); iterator.hasNext();) {
			final String key = iterator.next();

			Object value;
			Object checkedValue;

			// get all possible search value
			Object hashMapValue = this.checkHashMapForKey(key, true);

			if (hashMapValue == null) {
				// With no mapped value, the raw text is typed and compared against every component
				// attribute, whatever the key.
				value = searchValue;
			} else {
				value = hashMapValue;
			}

			checkedValue = this.getTypeOfSearchValue(value);

			// value is reused here: it now holds the model attribute, and checkedValue holds the
			// search value.
			value = eComponent.eGet(hashMap.get(key));
			if (this.compareValues(value, checkedValue)) {
				this.match(libraryElement);
				return;
			}
		}

		// no match so far check for everything in the operating modes
		final HashMap<String, EAttribute> hashMapOpModes = LibrarySearchHashMapProvider.getSingleton()
				.getOperatingModeAttributeHashMap();

		// opModes are fine for the usecases
		for (final Iterator<String> iterator = hashMapOpModes.keySet().iterator(); iterator.hasNext();) {
			final String key = iterator.next();
			Object value;
			Object checkedValue;

			// get all possible search values
			Object hashMapValue = this.checkHashMapForKey(key, true);

			// Unlike the component loop, operating-mode keys without a mapped value are skipped,
			// not compared against the raw text.
			if (hashMapValue == null) {
				// no search values
				continue;

			} else {
				checkedValue = this.getTypeOfSearchValue(hashMapValue);

				UseCases useCases = device.getUseCases();

				if (useCases == null) {
					// No usecases, continue with the next key
					continue;
				}

				// search in all usecases for the device type
				for (UseCase useCase : useCases.getUseCase()) {

					// search the devicetype
					final Parameter parameter = useCase.getParameter();
					// Assumes every use case has a parameter with a non-null device type; a null
					// here throws and ends the job.
					final DeviceType deviceType = parameter.getDeviceType();

					value = deviceType.eGet(hashMapOpModes.get(key));
					if (this.compareValues(value, checkedValue)) {
						this.match(libraryElement);
						return;
					}
				}
			}
		}
	}

	/**
	 * Search in one specific parameter
	 * 
	 * @param library
	 * @param device
	 * @param libraryElement
	 */
	private void searchOneParameter(final DeviceLibrary library, final Device device,
			final LibraryElement libraryElement) {

		Object value = null;
		Object checkedValue;
		EObject eComponent = device;

		// if Name is chosen
		if (searchParameter.equals(CommonMessages.LibrarySearch_Name)) {
			// search for selected words
			if (this.compareNames(library, device)) {
				this.match(libraryElement);
			}
		}
		// check for operating modes
		else if (searchParameter.equals(CommonMessages.LibrarySearch_opmode_Name)
				|| searchParameter.equals(CommonMessages.LibrarySearch_Architectural_constraint)) {

			UseCases useCases = device.getUseCases();
			// No usecases so we can't find a parameter with more
			// accuracy
			if (useCases == null) {
				return;
			}

			for (final UseCase usecaseModel : useCases.getUseCase()) {

				// Use case names are read in the manufacturer's language, the same language used
				// for the device name and description.
				String usecaseName = usecaseModel.getId(library.getManufacturer().getLanguage());

				if (searchParameter.equals(CommonMessages.LibrarySearch_opmode_Name)) {
					// No return after a match, so a device with several matching use cases is
					// added once per use case.
					if (usecaseName.toLowerCase().contains(searchValue.toLowerCase())) {
						this.match(libraryElement);
					}
					// continue with next usecase
					continue;
				}

				if (searchParameter.equals(CommonMessages.LibrarySearch_Architectural_constraint)) {
					// architectural constraint of the usecase
					int usecaseNumber = usecaseModel.getInternalArchitecture();

					// architectural constraints of usecases are a specific
					// parameter
					Object hashMapDeviceType = this.checkHashMapForKey(searchParameter, true);
					if (hashMapDeviceType == null) {
						value = searchValue;
					} else {
						value = hashMapDeviceType;
					}

					checkedValue = this.getTypeOfSearchValue(value);
					value = usecaseNumber;

					if (compareValues(value, checkedValue)) {
						this.match(libraryElement);
						return;
					}

				}
			}
			return;
		}
		// description check
		else if (searchParameter.equals(CommonMessages.LibrarySearch_Description)) {

			// search also for multiple words in description
			if (this.compareDescriptions(library, device)) {
				this.match(libraryElement);
			}

		} else {

			// by default the normal search for the selected attribute

			// HashMap selects attributes in the component
			HashMap<String, EAttribute> hashMap = LibrarySearchHashMapProvider.getSingleton()
					.getComponentAttributeHashMap();

			// Component attributes take priority; operating-mode attributes are used only when the
			// component map has no key for this parameter.
			EAttribute attribute = hashMap.get(searchParameter);

			// search in operating modes if not the case in componentModel
			boolean useOpMode = false;
			if (attribute == null) {
				// attribute isn't part of the component model
				hashMap = LibrarySearchHashMapProvider.getSingleton().getOperatingModeAttributeHashMap();
				attribute = hashMap.get(searchParameter);
				useOpMode = true;
			}

			if (attribute == null) {
				// attribute is always null at this point, so the message prints "null".
				System.err.println("LibrarySearch: attribute can't be found in component or op mode : " + attribute);
				return;
			}

			// Untranslated mode: diagnostic coverage needs an exact key here instead of a
			// substring match on the keys.
			Object hashMapValue = this.checkHashMapForKey(searchParameter, false);
			if (hashMapValue == null) {
				hashMapValue = searchValue;
			}

			checkedValue = this.getTypeOfSearchValue(hashMapValue);

			if (useOpMode == false) {
				value = eComponent.eGet(attribute);
				if (this.compareValues(value, checkedValue)) {
					this.match(libraryElement);
				}
			} else {

				UseCases useCases = device.getUseCases();

				// No usecases so we can't find a parameter with more
				// accuracy
				if (useCases == null) {
					return;
				}

				// search in all usecases for match
				for (UseCase useCase : useCases.getUseCase()) {

					// search the devicetype
					final Parameter parameter = useCase.getParameter();
					final DeviceType deviceType = parameter.getDeviceType();

					value = deviceType.eGet(attribute);
					if (value == null) {
						// attribute isn't found in the deviceType
						System.err.println("Attribute not known in OperatingModeType: " + attribute);
						continue;
					}

					// compare possible predefined literal-enumarations
					if (searchParameter.equals(CommonMessages.LibrarySearch_PL)
							|| searchParameter.equals(CommonMessages.LibrarySearch_SILCL)) {
						// PL and SILCL enum values are turned into their literal text so the
						// substring compare on strings can apply.
						value = this.getLiteralsValue(value);
					}

					if (this.compareValues(value, checkedValue)) {
						this.match(libraryElement);
						return;
					}
				}
			}
		}
	}

	/**
	 * Translate the literals to string
	 * 
	 * @param value
	 * @return
	 */
	private String getLiteralsValue(Object value) {

		if (value instanceof PL) {
			PL plValue = (PL) value;
			return plValue.getLiteral();
		}

		if (value instanceof SILCL) {
			SILCL clValue = (SILCL) value;
			return clValue.getLiteral();
		}
		// value is non-null here because the caller skips null attribute values.
		return value.toString();
	}

	/**
	 * Compare the name of the device with the search value
	 * 
	 * @param library
	 * @param device
	 * @return
	 */
	private boolean compareNames(final DeviceLibrary library, final Device device) {
		final String deviceName = DeviceModelUtil.getDeviceName(library.getManufacturer().getLanguage(),
				device.getName());

		if (deviceName == null) {
			return false;
		}
		if (deviceName.toLowerCase().contains(searchValue.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * compare description of the device
	 * 
	 * @param library
	 * @param device
	 * @return
	 */
	private boolean compareDescriptions(final DeviceLibrary library, final Device device) {

		final String description = DeviceModelUtil.getDescription(library.getManufacturer().getLanguage(),
				device.getDescription());

		// Unlike compareNames there is no null check, so a null description throws
		// NullPointerException.
		if (description.toLowerCase().contains(searchValue.toLowerCase())) {
			return true;
		}

		return false;

	}

	/**
	 * Compare values of parameters
	 * 
	 * @param value
	 *            value of parameter
	 * @param checkedValue
	 *            value from search textfield
	 * @return
	 */
	private boolean compareValues(Object value, Object checkedValue) {

		// check if both values are doubles
		if (value instanceof Double && checkedValue instanceof Double) {

			if (value.equals(checkedValue)) {
				return true;
			}

			// check if both values are ints
		} else if (value instanceof Integer && checkedValue instanceof Integer) {

			if (value.equals(checkedValue)) {
				return true;
			}

			// value 1.00000 and checkedValue 1

		} else if (value instanceof Double && checkedValue instanceof Integer) {
			// model value is double, search value is int
			if (value.equals(Double.valueOf(checkedValue.toString()))) {
				return true;
			}

			// if the model value (first) is int and search value is array of
			// integer
		} else if (value instanceof Integer && checkedValue instanceof int[]) {

			for (int index = 0; index < ((int[]) checkedValue).length; index++) {
				if (value.equals(((int[]) checkedValue)[index])) {
					return true;
				}
			}
			return false;

			// check if both values are strings
		} else if (value instanceof String && checkedValue instanceof String) {

			if (value.toString().toUpperCase().contains(((String) checkedValue).toUpperCase())) {
				return true;
			}

			// check if both values are boolean
		} else if (value instanceof Boolean && checkedValue instanceof Boolean) {

			if (value.equals(checkedValue)) {
				return true;
			}

			// check if model value is String and checkValue is converted into
			// Integer or Double
			// e.g. one value is 80.0 and the other is in "80-90%"
		} else if (value instanceof String && (checkedValue instanceof Integer || checkedValue instanceof Double)) {

			String valToCompare = String.valueOf(checkedValue);

			if (((String) value).contains(valToCompare)) {
				return true;
			}
		}

		return false;
	}

}
