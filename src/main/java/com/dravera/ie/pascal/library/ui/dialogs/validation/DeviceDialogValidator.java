/*
 * Validates a device set edited in the library dialog. validateBusinessRulesAndMandatoryFields
 * walks every device of the set, validates the selected devices (first the device fields, then
 * each use case and its device type), records failures by internal id, groups devices by
 * identifier, and then reports duplicate identifiers. Each check returns a DataValidator.Result
 * holding a validity flag and a message, and a chain of checks stops at the first failure and
 * returns it. As a side effect, validation writes valid flags onto devices and use cases. The
 * manufacturer's validation type chooses which DeviceValidator applies the field rules.
 */
package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.DataValidator;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.common.util.StringUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.commands.util.ActionUtil;
import com.dravera.ie.pascal.library.ui.commands.util.ElementAction;
import com.dravera.ie.pascal.library.ui.dialogs.AddEditLibraryDialog;
import com.dravera.ie.pascal.library.ui.dialogs.provider.DeviceTreeContentProvider;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType2;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType3;
import com.dravera.ie.pascal.library.ui.models.dialogs.Function;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;
import com.dravera.ie.pascal.library.validation.DeviceValidator;
import com.dravera.ie.pascal.library.validation.PAScalDeviceValidator;
import com.dravera.ie.pascal.library.validation.URLValidator;
import com.dravera.ie.pascal.library.validation.VdmaDeviceValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceDialogValidator {

	/**
	 * Validation process for devices, which checks not only the data of this
	 * devices, but also the data of it's use cases
	 */
	public static DataValidator.Result validateDevice(AddEditLibraryDialog addEditLibraryDialog,
			DeviceValidator deviceValidator, Device selectedDevice) {

		// The device's valid flag reflects only the device-level checks; use-case failures are
		// reported through the returned result and the use cases' own flags.
		DataValidator.Result deviceValidationResult = validateDeviceBusinessRulesAndMandatoryFields(deviceValidator,
				selectedDevice, addEditLibraryDialog);
		selectedDevice.setDeviceValid(deviceValidationResult.isValid());

		// in case of device is not valid, checks are still made but not
		// reflected in messages
		if (deviceValidationResult.isValid()) {
			// When the device passes, the use-case result becomes the return value. That result is
			// never null here, because the device checks already fail when the device has no use
			// cases.
			deviceValidationResult = validateDeviceUseCases(deviceValidator, selectedDevice);
		} else {
			// Called only so that each use case's valid flag is updated; the device's own failure
			// message is kept.
			validateDeviceUseCases(deviceValidator, selectedDevice);
		}
		return deviceValidationResult;
	}

	/**
	 * Sets every use case's flag and returns the first failing result. With use cases A valid, B
	 * invalid and C invalid, B's result is kept because a failed result is never replaced. If all
	 * pass, the last result is returned, and an empty list returns null.
	 */
	private static DataValidator.Result validateDeviceUseCases(DeviceValidator deviceValidator, Device selectedDevice) {
		DataValidator.Result result = null;
		for (UseCase usecase : selectedDevice.getUseCases()) {
			DataValidator.Result useCaseResult = validateUseCaseBusinessRulesAndMandatoryFields(deviceValidator,
					usecase);
			usecase.setUsecaseValid(useCaseResult.isValid());
			if (result == null || result.isValid()) {
				result = useCaseResult;
			}
		}
		return result;
	}

	public static DataValidator.Result validateDeviceSet(AddEditLibraryDialog addEditLibraryDialog, DeviceSet deviceSet) {
		// the device set name is mandatory only when modifying device properties
		ElementAction action = addEditLibraryDialog.getElementAction();
		if( ActionUtil.isDevicePropertiesSelected(action) && StringUtil.isStringNullOrEmpty(deviceSet.getDeviceName()) ) {
			return new DataValidator.Result(false, LibraryMessages.DeviceDialog_Validation_DeviceSet_Name);
		}

		return new DataValidator.Result(true,"");
	}

	public static DeviceValidation validateBusinessRulesAndMandatoryFields(AddEditLibraryDialog addEditLibraryDialog,
			DeviceSet payload) {

		ElementAction action = addEditLibraryDialog.getElementAction();

		Manufacturer manufacturer = payload.getManufacturer();
		DeviceValidation result = new DeviceValidation(validateDeviceSet(addEditLibraryDialog, payload));
		// The loop below fills these two maps taken from result, and
		// validateDevicesWithSameIdentifier later reads them back through the same getters.
		Map<Integer, DeviceValidationResult> invalidDevices = result.getInvalidDevices();
		Map<String, List<Device>> devicesWithSameIdentifier = result.getDevicesWithSameIdentifier();

		DataValidator.Result validationResult = new DataValidator.Result(true, "");

		for (Device device : payload.getDevices()) {
			
			// A device skipped here counts as valid but still joins the identifier grouping below,
			// so read-only devices still take part in duplicate detection.
			if(isValidateDevice(device, action)) {
				validationResult = validateDevice(addEditLibraryDialog, getDeviceValidator(manufacturer), device);
			}
			else {
				validationResult = new DataValidator.Result(true,"");
			}
			// store devices with the same identifier
			String deviceIdentifier = device.getIdentifier();
			if (devicesWithSameIdentifier.get(deviceIdentifier) == null) {
				devicesWithSameIdentifier.put(deviceIdentifier, new ArrayList<>());
			}
			devicesWithSameIdentifier.get(deviceIdentifier).add(device);

			if (!validationResult.isValid()) {
				DeviceValidationResult deviceValidationResult = new DeviceValidationResult(device, validationResult);
				// Only failures are recorded. The internal-id key is what
				// validateDevicesWithSameIdentifier checks to tell whether a device failed its own
				// checks.
				invalidDevices.put(device.getInternalId(), deviceValidationResult);
			}
		}

		// validate devices with same identifier
		DataValidator.Result sameIdentifierValidationResult = validateDevicesWithSameIdentifier(addEditLibraryDialog, result);

		// The duplicate-identifier outcome is stored apart from the device-set result that was
		// passed to the constructor.
		result.setDevicesWithSameIdentifierErrorState(sameIdentifierValidationResult);

		return result;
	}

	/**
	 * Under a device, part-number or use-case properties action, only editable devices are
	 * validated. For any other action, every device is validated whatever its editable flag.
	 */
	private static boolean isValidateDevice(Device device, ElementAction action) {
		
		boolean isPropertiesSelected=	ActionUtil.isDevicePropertiesSelected(action)
				|| ActionUtil.isPartNumberPropertiesSelected(action)
				|| ActionUtil.isUseCasePropertiesSelected(action);
		
		return !isPropertiesSelected || device.isEditable();
	}

	/**
	 * Scans the identifier groups built during validation. The first reportable duplicate group
	 * marks all of its devices invalid and ends the scan, so groups visited after it are neither
	 * reported nor restored. Which group comes first depends on the map's iteration order.
	 */
	public static DataValidator.Result validateDevicesWithSameIdentifier(AddEditLibraryDialog addEditLibraryDialog,
			DeviceValidation result) {
		
		ElementAction action = addEditLibraryDialog.getElementAction();
		
		Map<String, List<Device>> devicesWithSameIdentifier = result.getDevicesWithSameIdentifier();
		for (Map.Entry<String, List<Device>> entry : devicesWithSameIdentifier.entrySet()) {
			List<Device> devices = entry.getValue();
			// Every list holds at least one device, because a list is created only just before a
			// device is added to it.
			if (devices.size() > 1) {
				if( isDisplayDevicesWithSameIdentifierError(action, devices)) {
					for (Device device : devices) {
						device.setDeviceValid(false);
					}
					return getDevicesWithSameIdentifierErrorResult(action, devices);
				}				
			} else {
				// if only one device with a given identifier exists and it was
				// invalid and not stored, it should become valid again
				Device device = devices.get(0);
				// This clears an invalid flag that a previous duplicate check left on a device
				// which passed its own checks in this run.
				if (!device.isDeviceValid() && result.getInvalidDevices().get(device.getInternalId()) == null) {
					device.setDeviceValid(true);
				}
			}
		}
		
		return new DataValidator.Result(true, "");
	}

	/**
	 * Outside the device-properties action, every duplicate group is reported. Under that action,
	 * a group is reported only if at least one of its devices is editable; two read-only devices
	 * sharing an identifier are not reported.
	 */
	private static boolean isDisplayDevicesWithSameIdentifierError(ElementAction action, List<Device> devices) {
		boolean result=true;
		
		if( ActionUtil.isDevicePropertiesSelected(action)) {
			
			result=false;
			//for device modification at least one device must be editable
			for (Device device : devices) {
				if (device.isEditable()) {
					result = true;
				}
			}
		}				
		return result;
	}

	/**
	 * The message names the device set, or the manufacturer's database file name when the
	 * duplicate devices have differing names or the set has no name, or a fixed unknown text when
	 * that is empty.
	 */
	private static DataValidator.Result getDevicesWithSameIdentifierErrorResult(ElementAction action, List<Device> devices) {
		
		boolean showIdentifier=false;
		// Differing names are looked for only under the device-properties action; for other
		// actions the set's own name is tried first.
		if( ActionUtil.isDevicePropertiesSelected(action)) {
			//in case of conflicting names, at least 2 entries with different name exists
			Device device = getConflictingDevice(devices);
			showIdentifier = (device != null);
		}
		
		Device firstDevice = devices.get(0);
		DeviceSet deviceSet = firstDevice.getDevice();
		String deviceName = deviceSet.getDeviceName();
		
		if( showIdentifier) {
			deviceName=null;
		}
		
		if (StringUtil.isStringNullOrEmpty(deviceName)) {
			
			String dbFileName = deviceSet.getManufacturer().getDbFileName();
			if( !StringUtil.isStringNullOrEmpty(dbFileName)) {
				deviceName = dbFileName;
			}
			else{
				deviceName = LibraryMessages.DeviceDialog_DeviceSet_DeviceName_Unknown;	
			}
		}
		
		Object[] bindings = new Object[] { deviceName }; 
		String message = NLS.bind(LibraryMessages.DeviceDialog_Validation_Device_UniqueIdentifier,bindings);
		
		// An add-device action while the tree content provider's showAll flag is off gets the
		// ShowAllDevices variant of the message, bound to the same name.
		if (ActionUtil.isAddDeviceAction(action) &&  !DeviceTreeContentProvider.showAll) {
			message = NLS.bind(LibraryMessages.DeviceDialog_Validation_Device_UniqueIdentifier_ShowAllDevices,bindings);
		}
			
		return new DataValidator.Result(false,message);
	}

	/**
	 * Runs the device field checks in a fixed order and returns the first failure: name, part
	 * number, icon, PDF documentation file, description, then at least one use case. Icon and
	 * documentation paths are checked against the dialog's original manufacturer and resource
	 * path, not against the payload's set.
	 */
	private static DataValidator.Result validateDeviceBusinessRulesAndMandatoryFields(DeviceValidator deviceValidator,
			Device payload, AddEditLibraryDialog addEditLibraryDialog) {
		

		DataValidator.Result result = null;
		Manufacturer originalManufacturer = addEditLibraryDialog.getOriginalManufacturer();
		ElementAction action = addEditLibraryDialog.getElementAction();
		String manufacturerFilePath = addEditLibraryDialog.getResourcePath();
		
	
		// The name is skipped only when the action is a properties action and a device is
		// selected; every other action validates it.
		if( !ActionUtil.isPropertiesAction(action) || !ActionUtil.isDeviceSelected(action)) {
			
			result = deviceValidator.validateDeviceName(payload.getName().getText());
			if (!(result.isValid())) {
				return result;
			}
		}
			
		result = deviceValidator.validatePartNumber(payload.getPartNumber());
		if (!(result.isValid())) {
			return result;
		}
		
		result = deviceValidator.validateIcon(originalManufacturer.getManufacturerName(), originalManufacturer.getDbFileName(), originalManufacturer.getVersion(),
		        payload.getIconFileName(), manufacturerFilePath);
		if (!(result.isValid())) {
			return result;
		}

		// The documentation file must pass URL validation with the PDF extension, using the same
		// manufacturer name, database file, version and resource path as the icon check.
		result=URLValidator.validateURLAndExtension(originalManufacturer.getManufacturerName(),
		        originalManufacturer.getDbFileName(), originalManufacturer.getVersion(), payload.getDocFileName().getText(), FileExtension.PDF.getExtension(), manufacturerFilePath );
		if (!(result.isValid())) {
			return result;
		}

		result = deviceValidator.validateDeviceDescription(payload.getDescription().getText());
		if (!(result.isValid())) {
			return result;
		}

		if (payload.getUseCases().isEmpty()) {
			// The bound label joins the part number and revision with a space: part "X1" with
			// revision "B" gives "X1 B", a null part with revision "B" gives " B", and both null
			// give an empty string.
			String pn = payload.getPartNumber() != null ? payload.getPartNumber() : "";
			String rev = payload.getRevision() != null ? " " + payload.getRevision() : "";
			String deviceStr = pn + rev;

			result = new DataValidator.Result(false,
					NLS.bind(LibraryMessages.DeviceDialog_Validation_Device_AtLeastOneUseCase, new Object[] { deviceStr }));
			return result;
		}

		return new DataValidator.Result(true, ""); // valid
	}

	/**
	 * Uses the first device's name text as the reference and returns the first later device whose
	 * name text differs, or null when all names match.
	 */
	private static Device getConflictingDevice(List<Device> devices) {
		Device result = null;
		String name = null;
		for (Device device : devices) {
			if (name == null) {
				name = device.getName().getText();
				continue;
			}
			if (!name.equals(device.getName().getText())) {
				result = device;
				break;
			}
		}
		return result;
	}

	/**
	 * Finds another use case of the same device that is equal by equals; the reference check keeps
	 * payload from matching itself.
	 */
	private static UseCase getConflictingUseCase(UseCase usecase) {
		UseCase result = null;
		Device device = usecase.getDevice();
		for (UseCase other : device.getUseCases()) {
			if (usecase != other && usecase.equals(other)) {
				result = other;
				break;
			}
		}
		return result;
	}

	/**
	 * Use-case checks run in this order and stop at the first failure: duplicate use case,
	 * configured constraint, function, category, description, then the device-type rules.
	 */
	private static DataValidator.Result validateUseCaseBusinessRulesAndMandatoryFields(DeviceValidator deviceValidator,
			UseCase payload) {

		DataValidator.Result result;
		Device device = payload.getDevice();

		// check for use cases with the same values
		UseCase conflictingUseCase = getConflictingUseCase(payload);
		if (conflictingUseCase != null) {
			result = new DataValidator.Result(false,
					NLS.bind(LibraryMessages.DeviceDialog_Validation_Device_NonUniqueUseCases,
							new Object[] { device.getIdentifier() }));
			return result;
		}

		// at least one constraint per usecase

		if (!payload.isConfiguredUseCase()) {
			// An unconfigured use case is an error only when the device has more than one use
			// case, so a device's sole use case may stay unconfigured.
			if (device.getUseCases().size() > 1) {
				result = new DataValidator.Result(false, NLS.bind(
						LibraryMessages.DeviceDialog_Validation_Device_UseCase_AtLeastOneConstraint,
						new Object[] { payload.getId(), device.getIdentifier() }));
				return result;
			}
		}

		result = validateFunction(device, payload);
		if (!result.isValid()) {
			return result;
		}

		result = validateCategory(device, payload);
		if (!result.isValid()) {
			return result;
		}

		result = deviceValidator.validateUseCaseDescription(payload.getDescription().getText());
		if (!(result.isValid())) {
			return result;
		}

		return validateDeviceTypeBusinessRulesAndMandatoryFields(deviceValidator, payload);
	}

	private static DataValidator.Result validateDeviceTypeBusinessRulesAndMandatoryFields(
			DeviceValidator deviceValidator, UseCase payload) {

		// The device type must be chosen first, because each branch below switches on its type
		// enum.
		DataValidator.Result result = validateDeviceType(payload);
		if (!result.isValid()) {
			return result;
		}

		Device device = payload.getDevice();
		DeviceType deviceType = payload.getDeviceType();
		// Types 1 and 4 both require PL and SIL CL, and each missing value is named in its own
		// message; only type 1 also has its PFHd checked.
		if (deviceType.getDeviceTypeEnum().equals(DeviceType.DeviceTypeEnum.DeviceType1)
				|| deviceType.getDeviceTypeEnum().equals(DeviceType.DeviceTypeEnum.DeviceType4)) {
			if (StringUtil.isStringNullOrEmpty(deviceType.getPl())) {
				result = new DataValidator.Result(false, 
						NLS.bind(LibraryMessages.DeviceDialog_Validation_DeviceType,
								new Object[] { device.getIdentifier(), payload.getId(), LibraryMessages.DeviceDialog_DeviceType_PL }));
				return result;
			}
			if (StringUtil.isStringNullOrEmpty(deviceType.getSilCl())) {
				result = new DataValidator.Result(false, 
						NLS.bind(LibraryMessages.DeviceDialog_Validation_DeviceType,
								new Object[] { device.getIdentifier(), payload.getId(), LibraryMessages.DeviceDialog_DeviceType_SILCL }));
				return result;
			}

			if (deviceType.getDeviceTypeEnum().equals(DeviceType.DeviceTypeEnum.DeviceType1)) {
				result = deviceValidator.validatePfhd(device.getIdentifier(), payload.getId(), deviceType.getPfhd());
				if (!(result.isValid())) {
					return result;
				}
			}
		}

		// Types 2 and 3 require a valid choice value, while RDF is validated only when it has been
		// set.
		if (deviceType.getDeviceTypeEnum().equals(DeviceType.DeviceTypeEnum.DeviceType2)
				|| deviceType.getDeviceTypeEnum().equals(DeviceType.DeviceTypeEnum.DeviceType3)) {
			result = validateChoiceValue(deviceValidator, deviceType);
			if (!result.isValid()) {
				return result;
			}

			if (deviceType.getRdf() != null) {
				result = deviceValidator.validateRdf(deviceType.getRdf());
				if (!(result.isValid())) {
					return result;
				}
			}
		}

		// Mission time is checked for every device type, after all type-specific checks have
		// passed.
		result = deviceValidator.validateMissionTime(device.getIdentifier(), payload.getId(), deviceType.getTmt());
		if (!(result.isValid())) {
			return result;
		}

		return new DataValidator.Result(true, "");
	}

	/**
	 * An MTTF device type reads its choice as a DeviceType2 choice; any other type reads it as a
	 * DeviceType3 choice. The matching validator receives the device identifier, the use-case id
	 * and the value taken from DeviceType.getChoiceValue.
	 */
	public static DataValidator.Result validateChoiceValue(DeviceValidator deviceValidator, DeviceType deviceType) {
		UseCase usecase = deviceType.getUseCase();
		Device device = usecase.getDevice();
		String value = DeviceType.getChoiceValue(deviceType);
		if (deviceType.isMTTF()) {
			DeviceType2.DeviceType2Choices deviceType2Choice = DeviceType2.DeviceType2Choices
					.getEnum(deviceType.getChoice());
			switch (deviceType2Choice) {
				case MTTFd:
					return deviceValidator.validateMttfd(device.getIdentifier(), usecase.getId(), value);

				case LambdaD:
					return deviceValidator.validateLamdbaD(device.getIdentifier(), usecase.getId(), value);

				case MTTF:
					return deviceValidator.validateMttf(device.getIdentifier(), usecase.getId(), value);

				case MTBF:
					return deviceValidator.validateMtbf(device.getIdentifier(), usecase.getId(), value);
			}
		} else {
			DeviceType3.DeviceType3Choices deviceType3Choice = DeviceType3.DeviceType3Choices
					.getEnum(deviceType.getChoice());
			switch (deviceType3Choice) {
				case B10d:
					return deviceValidator.validateB10D(device.getIdentifier(), usecase.getId(), value);

				case B10:
					return deviceValidator.validateB10(device.getIdentifier(), usecase.getId(), value);
			}
		}
		// Reached only when the choice matches none of the cases above.
		return null;
	}

	public static DataValidator.Result validateDeviceType(UseCase payload) {
		DeviceType deviceType = payload.getDeviceType();
		Device device = payload.getDevice();
		if (deviceType.getDeviceTypeEnum() == null) {
			return new DataValidator.Result(false, NLS
					.bind(LibraryMessages.DeviceDialog_Validation_DeviceTypeMustBeSelected, new Object[] { device.getIdentifier(), payload.getId() }));
		}
		return new DataValidator.Result(true, "");
	}

	public static DataValidator.Result validateFunction(Device device, UseCase usecase) {

		Function function = usecase.getFunction();
		// A use case must have at least one of the input, logic or output roles set.
		if (!(function.isInput() || function.isLogic() || function.isOutput())) {
			return new DataValidator.Result(false, NLS.bind(
					LibraryMessages.DeviceDialog_Validation_Device_UseCase_AtLeastOneFunction,
					new Object[] { usecase.getId(), device.getIdentifier() }));
		}
		return new DataValidator.Result(true, "");
	}

	public static DataValidator.Result validateCategory(Device device, UseCase usecase) {
		if (usecase.getCategory() == null) {
			return new DataValidator.Result(false,
					NLS.bind(LibraryMessages.DeviceDialog_Validation_Device_UseCase_Category,
							new Object[] { usecase.getId(), device.getIdentifier() }));
		}
		return new DataValidator.Result(true, "");
	}

	/**
	 * A PASCAL validation type selects PAScalDeviceValidator, and every other value selects
	 * VdmaDeviceValidator. A new instance is created on every call, including once for each
	 * validated device.
	 */
	public static DeviceValidator getDeviceValidator(Manufacturer manufacturer) {
		if (manufacturer.getValidationType().equals(Manufacturer.ValidationType.PASCAL)) {
			return new PAScalDeviceValidator();
		} else {
			return new VdmaDeviceValidator();
		}
	}
}
