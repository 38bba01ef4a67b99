/*
 * Builds lookup tables that turn search words in the library view into EMF attributes or coded
 * values. The constructor walks every device of every displayed library. It keeps selected
 * attributes, chosen by feature ID, from each device's class and from the device type of each use
 * case's parameter, keyed by localized message text. It then fills fixed maps from lower-cased
 * localized words to integer codes or booleans. A single shared instance holds all the maps, and
 * the getters return them directly, so a change made through any getter is seen by every caller.
 */
package com.dravera.ie.pascal.library.ui.search;

import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.DeviceType;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.UseCases;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;

import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

public class LibrarySearchHashMapProvider {

	private static LibrarySearchHashMapProvider instance;

	/**
	 * Keyed by the localized search label. Each device class is read in turn, so a later device
	 * overwrites an earlier one's entry under the same label.
	 */
	private HashMap<String, EAttribute> _componentAttributeHashMap;
	/**
	 * Filled the same way as the component map, but from the device type reached through each use
	 * case's parameter.
	 */
	private HashMap<String, EAttribute> _operatingmodeAttributeHashMap;

	/**
	 * Keys are lower-cased localized words, so a query must be lower-cased before lookup; for
	 * example, the lower-cased single word gives 1 and the dual word gives 2.
	 */
	private HashMap<String, Integer> _architectualConstraintHashMap;
	private HashMap<String, Integer> _diagnosticCoverageHashMap;
	private HashMap<String, Integer> _noCorrespondenceHashMap;
	private HashMap<String, Boolean> _booleanHashMap;

	public static LibrarySearchHashMapProvider getSingleton() {

		// Lazy creation without synchronization; the maps are built from the libraries displayed
		// at the first call, and built again while those held no device to read attributes from.
		if (instance == null || instance._componentAttributeHashMap.isEmpty()) {
			// The check dereferences the old instance's map, which is always non-null because the
			// constructor assigns it before reading any library. A rebuild replaces the instance,
			// so maps already handed out by the old one are not refreshed.
			instance = new LibrarySearchHashMapProvider();
		}
		return instance;
	}

	/**
	 * Every map is created first, so the getters never return null, even when no library is
	 * displayed.
	 */
	private LibrarySearchHashMapProvider() {
		// Initialize Variables
		_componentAttributeHashMap = new HashMap<String, EAttribute>();
		_operatingmodeAttributeHashMap = new HashMap<String, EAttribute>();

		_architectualConstraintHashMap = new HashMap<String, Integer>();
		_diagnosticCoverageHashMap = new HashMap<String, Integer>();
		_noCorrespondenceHashMap = new HashMap<String, Integer>();
		_booleanHashMap = new HashMap<String, Boolean>();

		List<DeviceLibrary> libList = LibraryViewManager.getInstance()
				.getDisplayedLibraries();
		// The attribute maps stay empty when no libraries are displayed; the fixed keyword maps
		// below are filled in any case.
		if (libList != null && !libList.isEmpty()) {
			// first, get all available DeviceLibraries, Manufacturers,
			// DeviceSet and Devices to get all used Attribute names and Values
			for (DeviceLibrary library : libList) {
				// A manufacturer without a device set adds nothing and is skipped.
				DeviceSet deviceSet = library.getManufacturer().getDevices();
				if (deviceSet != null) {
					for (Device device : deviceSet.getDevice()) {
						EClass deviceEClass = device.eClass();
						EList<EAttribute> eAttributes = deviceEClass.getEAllAttributes();
						// gives attributes of the device Ids and Number
						for (EAttribute deviceAttribute : eAttributes) {
							// Attributes whose feature ID matches no case are ignored, and the
							// switch has no default. getEAllAttributes also lists inherited
							// attributes.
							switch (deviceAttribute.getFeatureID()) {
							case 0:
								_componentAttributeHashMap.put(CommonMessages.LibrarySearch_Id, deviceAttribute);
								break;
							case 3:
								_componentAttributeHashMap.put(CommonMessages.LibrarySearch_Material_Number, deviceAttribute);
								break;
						}
						}
						// A device without use cases adds only to the component map.
						UseCases uc = device.getUseCases();

							if (uc != null) {

									for (UseCase useCase : uc.getUseCase()) {
										
										Parameter param = useCase.getParameter();
										
										DeviceType devType = param.getDeviceType();
										EClass deviceTypeEClass = devType.eClass();
										EList<EAttribute> deviceTypeElements = deviceTypeEClass.getEAllAttributes();
										for (EAttribute deviceTypeElement : deviceTypeElements) {
											// Case order does not matter, because each feature ID
											// writes its own label key; a second device type with
											// the same IDs simply replaces the stored attribute.
											switch (deviceTypeElement.getFeatureID()) {
										case 0:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_PL,deviceTypeElement);
											break;
										case 4:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_MTTFD,deviceTypeElement);
											break;
										case 6:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_LambdaD,deviceTypeElement);
											break;
										case 14:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_B10,deviceTypeElement);
											break;
										case 12:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_B10d,deviceTypeElement);
											break;
										case 1:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_SILCL,deviceTypeElement);
											break;
										case 10:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_MTBF,deviceTypeElement);
											break;
										case 8:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_MTTF,deviceTypeElement);
											break;

										case 16:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_RDF,deviceTypeElement);
											break;
										case 2:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_PFHD,deviceTypeElement);
											break;
										case 17:
											_operatingmodeAttributeHashMap.put(CommonMessages.LibrarySearch_Mission_Time,deviceTypeElement);
											break;

										}

										}
									}
							
						}
					}
				}
			}
		}

		// These fixed maps do not depend on the libraries, so they are filled even when the
		// attribute maps stay empty.
		_architectualConstraintHashMap.put(CommonMessages.LibrarySearch_Single.toLowerCase(), 1);
		_architectualConstraintHashMap.put(CommonMessages.LibrarySearch_Dual.toLowerCase(), 2);
		
		// The codes do not follow the listing order: position monitoring gives 3 and feedback loop
		// gives 2.
		_diagnosticCoverageHashMap.put(CommonMessages.LibrarySearch_None.toLowerCase(), 0);
		_diagnosticCoverageHashMap.put(CommonMessages.LibrarySearch_Feasibility_check.toLowerCase(), 1);
		_diagnosticCoverageHashMap.put(CommonMessages.LibrarySearch_Position_monitoring.toLowerCase(), 3);
		_diagnosticCoverageHashMap.put(CommonMessages.LibrarySearch_Feedback_loop.toLowerCase(), 2);
		_diagnosticCoverageHashMap.put(CommonMessages.LibrarySearch_Manual.toLowerCase(), 4);

		// A single entry, so only the localized no-correspondence word, lower-cased, resolves
		// here, to 0.
		_noCorrespondenceHashMap.put(CommonMessages.LibrarySearch_No_Correspondence.toLowerCase(), 0);
		
		// Lets a yes or no answer typed in any letter case be turned into a boolean, once the
		// caller has lower-cased it.
		_booleanHashMap.put(CommonMessages.LibrarySearch_Yes.toLowerCase(),true);
		_booleanHashMap.put(CommonMessages.LibrarySearch_No.toLowerCase(),false);

	}

	/**
	 * Returns the instance's own map rather than a copy, so a caller's changes affect every later
	 * lookup until the instance is rebuilt.
	 */
	public HashMap<String, EAttribute> getOperatingModeAttributeHashMap() {
		return _operatingmodeAttributeHashMap;
	}

	public HashMap<String, EAttribute> getComponentAttributeHashMap() {
		return _componentAttributeHashMap;
	}

	public HashMap<String, Integer> getArchitectualConstraintHashMap() {
		return _architectualConstraintHashMap;
	}

	public HashMap<String, Integer> getDiagnosticCoverageHashMap() {
		return _diagnosticCoverageHashMap;
	}

	public HashMap<String, Integer> getNoCorrespondenceHashMap() {
		return _noCorrespondenceHashMap;
	}

	public HashMap<String, Boolean> getBooleanHashMap() {
		return _booleanHashMap;
	}

}
