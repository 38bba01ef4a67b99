package com.dravera.ie.pascal.library.ui.util;

import com.dravera.ie.pascal.library.ConstraintDef;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.Parameter;
import com.dravera.ie.pascal.library.SILCL;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.ui.models.dialogs.Constraint;
import com.dravera.ie.pascal.library.ui.models.dialogs.ConstraintList;
import com.dravera.ie.pascal.library.ui.models.dialogs.Device;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceSet;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType2.DeviceType2Choices;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType3.DeviceType3Choices;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.ui.models.dialogs.UseCase;
import com.dravera.ie.pascal.library.util.ConstraintsModelUtil;
import com.dravera.ie.pascal.library.util.DeviceModelUtil;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;
import com.dravera.ie.pascal.library.util.ManufacturerModelUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Converts between the stored library model and the editable models of the library and device
 * dialogs. Texts are read in the program language, else in the library's primary language, and
 * written in the program language; the texts in other languages stay as they are.
 */
public final class DomainModel2GUI {

	private static final LibraryFactory FACTORY = LibraryFactory.eINSTANCE;

	/**
	 * The stored attribute of the value of each choice of device types 2 and 3, by choice text.
	 */
	private static final Map<String, String> CHOICE_FEATURES = Map.of(
			DeviceType2Choices.MTTFd.toString(), "mttfd",
			DeviceType2Choices.LambdaD.toString(), "lambdaD",
			DeviceType2Choices.MTTF.toString(), "mttf",
			DeviceType2Choices.MTBF.toString(), "mtbf",
			DeviceType3Choices.B10d.toString(), "b10d",
			DeviceType3Choices.B10.toString(), "b10");

	private DomainModel2GUI() {
	}

	/**
	 * A detached UI model of a stored library with all its devices.
	 *
	 * @param devicesEditable
	 *            whether the loaded devices may be edited (false where only new devices may be)
	 */
	public static Manufacturer getManufacturerUIModel(DeviceLibrary library, boolean devicesEditable) {
		com.dravera.ie.pascal.library.Manufacturer header = library.getManufacturer();
		Manufacturer manufacturer = new Manufacturer(header.isEditable(),
				ConstraintsModelUtil.getLibraryConstraints(header));
		manufacturer.setManufacturerName(header.getName());
		manufacturer.setDbFileName(header.getDBFileName());
		manufacturer.setVersion(header.getVersion());
		manufacturer.setUrl(header.getURL());
		manufacturer.setIconFileName(header.getIconFileName());
		manufacturer.getInformation()
				.setText(ManufacturerModelUtil.getInformation(header.getLanguage(), header.getInformation()));
		manufacturer.setValidationType(Manufacturer.ValidationType.valueOf(header.getValidationType().name()));
		// A library without a devices element loads as an empty device set.
		EList<com.dravera.ie.pascal.library.Device> devices = header.getDevices() != null
				? header.getDevices().getDevice()
				: ECollections.<com.dravera.ie.pascal.library.Device>emptyEList();
		manufacturer.setDeviceSet(
				getDeviceSetUIModel(header.getLanguage(), null, manufacturer, devices, devicesEditable));
		return manufacturer;
	}

	/**
	 * The UI device set of the given stored devices named deviceName (all of them when deviceName
	 * is null), linked to the UI manufacturer, whose constraint definitions give the constraint
	 * texts. The set remembers the stored ids it was loaded with.
	 *
	 * @param editable
	 *            whether the converted devices may be edited
	 */
	public static DeviceSet getDeviceSetUIModel(Language language, String deviceName, Manufacturer manufacturer,
			EList<com.dravera.ie.pascal.library.Device> devices, boolean editable) {
		DeviceSet deviceSet = new DeviceSet();
		deviceSet.setManufacturer(manufacturer);
		if (deviceName != null) {
			deviceSet.setDeviceName(deviceName);
		}
		// Converted once and used for every device of the set.
		List<Constraint> definitions = new ConstraintList(manufacturer.getConstraints()).getConvertedConstraints();
		for (com.dravera.ie.pascal.library.Device stored : devices) {
			// Matching uses the name in the given language. A device whose name in that language
			// differs is not loaded.
			if (deviceName == null || deviceName.equals(DeviceModelUtil.getDeviceName(language, stored.getName()))) {
				Device device = new Device(deviceSet);
				device.setStoredId(stored.getId());
				device.setEditable(editable);
				readDevice(language, stored, device, definitions);
				deviceSet.getDevices().add(device);
				// The loaded ids tell writeDevices which stored devices to remove when the set no
				// longer holds them.
				deviceSet.getStoredIds().add(stored.getId());
			}
		}
		return deviceSet;
	}

	/**
	 * A new stored library (editable, in the program language) made of the UI manufacturer.
	 */
	public static DeviceLibrary createDomainModel(Manufacturer manufacturer) {
		DeviceLibrary library = FACTORY.createDeviceLibrary();
		com.dravera.ie.pascal.library.Manufacturer header = FACTORY.createManufacturer();
		header.setEditable(true);
		Language language = FACTORY.createLanguage();
		language.setLanguageKeys(FACTORY.createLanguageKeys());
		LanguageDef languageDef = FACTORY.createLanguageDef();
		// Only the program language is declared, because updateDomainModel writes every text under
		// that key.
		languageDef.setLanguageKey(LanguageModelUtil.getPAScalLanguageKey());
		language.getLanguageKeys().getLanguageDef().add(languageDef);
		header.setLanguage(language);
		library.setManufacturer(header);
		updateDomainModel(manufacturer, library);
		return library;
	}

	/**
	 * Writes the UI manufacturer into the stored library: header, constraint definitions and the
	 * editable devices. A device loaded from a stored device updates it; a device without one is
	 * appended; a stored device the UI set was loaded with and no longer holds is removed. Stored
	 * devices the UI set never held stay as they are.
	 */
	public static void updateDomainModel(Manufacturer manufacturer, DeviceLibrary target) {
		com.dravera.ie.pascal.library.Manufacturer header = target.getManufacturer();
		header.setName(manufacturer.getManufacturerName());
		header.setDBFileName(manufacturer.getDbFileName());
		header.setVersion(manufacturer.getVersion());
		header.setURL(manufacturer.getUrl());
		header.setIconFileName(manufacturer.getIconFileName());
		// A library without an information element gets one before writing.
		if (header.getInformation() == null) {
			header.setInformation(FACTORY.createLanguageInformation());
		}
		write(header.getInformation(), manufacturer.getInformation().getText());
		header.setValidationType(ValidationType.valueOf(manufacturer.getValidationType().name()));
		writeConstraintDefinitions(manufacturer.getConstraints(), header.getConstraints());
		if (header.getDevices() == null) {
			header.setDevices(FACTORY.createDeviceSet());
		}
		writeDevices(manufacturer.getDeviceSet(), header.getDevices().getDevice());
	}

	private static void readDevice(Language language, com.dravera.ie.pascal.library.Device stored, Device device,
			List<Constraint> definitions) {
		device.setPartNumber(stored.getPartNumber());
		device.setRevision(stored.getRevision());
		device.setIconFileName(stored.getIconFileName());
		device.setArchive(stored.isArchive());
		device.getName().setText(LanguageModelUtil.getText(language, stored.getName()));
		device.getGroup().setText(LanguageModelUtil.getText(language, stored.getGroup()));
		device.getDocFileName().setText(LanguageModelUtil.getText(language, stored.getDocument()));
		device.getDescription().setText(LanguageModelUtil.getText(language, stored.getDescription()));
		if (stored.getUseCases() != null) {
			for (com.dravera.ie.pascal.library.UseCase storedUseCase : stored.getUseCases().getUseCase()) {
				UseCase useCase = new UseCase(device);
				readUseCase(language, storedUseCase, useCase, definitions);
				device.getUseCases().add(useCase);
			}
		}
	}

	/**
	 * Each stored constraint key becomes the row of its definition in the slot of its level (index
	 * level - 1), empty lower levels holding placeholders, as the device dialog keeps them. A key
	 * without a definition keeps the next slot.
	 */
	private static void readUseCase(Language language, com.dravera.ie.pascal.library.UseCase stored, UseCase useCase,
			List<Constraint> definitions) {
		useCase.getFunction().setInput(stored.isInput());
		useCase.getFunction().setLogic(stored.isLogic());
		useCase.getFunction().setOutput(stored.isOutput());
		useCase.setCategory(UseCase.Category.getByCategory(stored.getCategory()));
		useCase.getDescription().setText(LanguageModelUtil.getText(language, stored.getDescription()));
		List<Constraint> constraints = useCase.getConstraints();
		for (String key : stored.getConstraints()) {
			// Fallback for a key without a definition: it has null text, so getId shows the key,
			// and it takes the next free slot.
			Constraint constraint = new Constraint(key, null, constraints.size() + 1);
			for (Constraint definition : definitions) {
				// If several definitions share the key, the last one wins.
				if (definition.getKey().equals(key)) {
					constraint = definition;
				}
			}
			// Example: keys of levels 1 and 3 fill slots 0 and 2. Slot 1 gets a placeholder with a
			// null key.
			while (constraints.size() < constraint.getLevel()) {
				constraints.add(new Constraint(null, null, constraints.size() + 1));
			}
			// set overwrites, so a later key of the same level replaces the earlier one.
			constraints.set(constraint.getLevel() - 1, constraint);
		}
		readDeviceType(stored.getParameter().getDeviceType(), useCase.getDeviceType());
	}

	private static void readDeviceType(com.dravera.ie.pascal.library.DeviceType stored, DeviceType deviceType) {
		// valueOf throws unless the UI enums use the same constant names as the stored ones.
		deviceType.setPl(DeviceType.PL.valueOf(stored.getPL().name()).toString());
		deviceType.setSilCl(DeviceType.SIL.valueOf(stored.getSILCL().name()).getSil());
		deviceType.setPfhd(toText(stored.getPFHD()));
		deviceType.setTmt(toText(stored.getMissionTime()));
		deviceType.setRdf(stored.getRDF());
		// Each choice is selected in turn so its value lands in its own slot. The stored choice is
		// set afterwards so that it stays current. Each mapped attribute must hold a Double.
		for (Map.Entry<String, String> choice : CHOICE_FEATURES.entrySet()) {
			deviceType.setChoice(choice.getKey());
			deviceType.setChoiceValue(toText((Double) get(stored, choice.getValue())));
		}
		deviceType.setChoice(stored.getChoice());
		deviceType.setDeviceTypeEnum(DeviceType.getDeviceTypeBySelectionIndex(stored.getKind()));
	}

	/**
	 * Rebuilds the definitions from the beans; a definition whose key stays keeps its texts in
	 * languages the bean has none for.
	 */
	private static void writeConstraintDefinitions(
			List<com.dravera.ie.pascal.library.constraints.model.Constraint> beans, EList<ConstraintDef> target) {
		// Definitions left in this map after the loop have no bean and are dropped by the clear
		// below.
		Map<String, ConstraintDef> stored = new HashMap<String, ConstraintDef>();
		for (ConstraintDef definition : target) {
			stored.put(definition.getKey(), definition);
		}
		List<ConstraintDef> definitions = new ArrayList<ConstraintDef>();
		for (com.dravera.ie.pascal.library.constraints.model.Constraint bean : beans) {
			ConstraintDef definition = stored.remove(bean.getKey());
			if (definition == null) {
				definition = FACTORY.createConstraintDef();
				definition.setKey(bean.getKey());
				definition.setText(FACTORY.createLanguageText());
			}
			definition.setLevel(bean.getLevel());
			for (com.dravera.ie.pascal.library.constraints.model.Language text : bean.getLanguages()) {
				// put only adds or overwrites the languages the bean has. Texts in other languages
				// stay.
				definition.getText().getTexts().put(text.getKey(), text.getValue());
			}
			definitions.add(definition);
		}
		// The new order follows the beans.
		target.clear();
		target.addAll(definitions);
	}

	private static void writeDevices(DeviceSet deviceSet, EList<com.dravera.ie.pascal.library.Device> target) {
		Map<String, com.dravera.ie.pascal.library.Device> byId = new HashMap<String, com.dravera.ie.pascal.library.Device>();
		for (com.dravera.ie.pascal.library.Device stored : target) {
			byId.put(stored.getId(), stored);
		}
		List<com.dravera.ie.pascal.library.Device> deleted = new ArrayList<com.dravera.ie.pascal.library.Device>();
		for (String storedId : deviceSet.getStoredIds()) {
			// For an id that is no longer stored, get yields null. That entry then matches nothing
			// in removeAll.
			deleted.add(byId.get(storedId));
		}
		for (Device device : deviceSet.getDevices()) {
			com.dravera.ie.pascal.library.Device stored = null;
			if (device.getStoredId() != null) {
				stored = byId.get(device.getStoredId());
				// A device the set still holds leaves the delete list, whether it is editable or
				// not.
				deleted.remove(stored);
			}
			// A non-editable device is neither written nor appended; its stored device stays as it
			// is.
			if (device.isEditable()) {
				if (stored == null) {
					stored = FACTORY.createDevice();
					target.add(stored);
				}
				writeDevice(device, stored);
			}
		}
		// Removes stored devices only after all writes, so an update never lands on a device that
		// has just been removed.
		target.removeAll(deleted);
	}

	/**
	 * Writes the device; a stored use case with the same constraints (so the same name) is updated,
	 * the others are replaced by new ones.
	 */
	private static void writeDevice(Device device, com.dravera.ie.pascal.library.Device target) {
		target.setId(device.getIdentifier());
		target.setPartNumber(device.getPartNumber());
		target.setRevision(device.getRevision());
		target.setIconFileName(device.getIconFileName());
		target.setArchive(device.isArchive());
		target.setName(write(target.getName(), device.getName().getText()));
		target.setGroup(write(target.getGroup(), device.getGroup().getText()));
		target.setDocument(write(target.getDocument(), device.getDocFileName().getText()));
		target.setDescription(write(target.getDescription(), device.getDescription().getText()));
		if (target.getUseCases() == null) {
			target.setUseCases(FACTORY.createUseCases());
		}
		EList<com.dravera.ie.pascal.library.UseCase> storedUseCases = target.getUseCases().getUseCase();
		List<com.dravera.ie.pascal.library.UseCase> useCases = new ArrayList<com.dravera.ie.pascal.library.UseCase>();
		for (UseCase useCase : device.getUseCases()) {
			List<String> keys = new ArrayList<String>();
			for (Constraint constraint : useCase.getConstraints()) {
				// Placeholders are skipped, so the keys stay in level order without gaps.
				if (constraint.getKey() != null) {
					keys.add(constraint.getKey());
				}
			}
			com.dravera.ie.pascal.library.UseCase stored = null;
			for (com.dravera.ie.pascal.library.UseCase candidate : storedUseCases) {
				// Takes the first stored use case with equal keys that is not already taken. Two
				// UI use cases with equal keys therefore get two different stored ones, or the
				// second gets a new one.
				if (stored == null && keys.equals(candidate.getConstraints()) && !useCases.contains(candidate)) {
					stored = candidate;
				}
			}
			if (stored == null) {
				stored = FACTORY.createUseCase();
				Parameter parameter = FACTORY.createParameter();
				parameter.setDeviceType(FACTORY.createDeviceType());
				stored.setParameter(parameter);
				// Keys are written only on a new use case. A reused one already has equal keys.
				stored.getConstraints().addAll(keys);
			}
			writeUseCase(useCase, stored);
			useCases.add(stored);
		}
		// Stored use cases left unmatched are dropped, and the order now follows the UI list.
		storedUseCases.clear();
		storedUseCases.addAll(useCases);
	}

	private static void writeUseCase(UseCase useCase, com.dravera.ie.pascal.library.UseCase target) {
		// The id text is the use case name, "#ConstraintsNotAvailable" when no constraint is
		// selected.
		target.setId(write(target.getId(), useCase.getId()));
		target.setInput(useCase.getFunction().isInput());
		target.setLogic(useCase.getFunction().isLogic());
		target.setOutput(useCase.getFunction().isOutput());
		// A use case without a category is stored with a null category.
		target.setCategory(useCase.getCategory() != null ? useCase.getCategory().getCategory() : null);
		target.setDescription(write(target.getDescription(), useCase.getDescription().getText()));
		writeDeviceType(useCase.getDeviceType(), target.getParameter().getDeviceType());
	}

	/**
	 * Writes the parameters of all kinds, each choice's value included (the current choice is
	 * switched through and set back).
	 */
	private static void writeDeviceType(DeviceType deviceType, com.dravera.ie.pascal.library.DeviceType target) {
		target.setKind(deviceType.getDeviceTypeComboIndex());
		// Reset before matching, so a text with no matching constant leaves PL null.
		target.setPL(null); // the default: not applicable
		for (DeviceType.PL pl : DeviceType.PL.values()) {
			if (pl.toString().equals(deviceType.getPl())) {
				target.setPL(PL.valueOf(pl.name()));
			}
		}
		// Same as PL: SILCL stays null unless a constant matches.
		target.setSILCL(null); // the default: not applicable
		for (DeviceType.SIL sil : DeviceType.SIL.values()) {
			if (sil.getSil().equals(deviceType.getSilCl())) {
				target.setSILCL(SILCL.valueOf(sil.name()));
			}
		}
		target.setPFHD(toNumber(deviceType.getPfhd()));
		target.setMissionTime(toNumber(deviceType.getTmt()));
		target.setRDF(deviceType.getRdf());
		// getChoiceValue reads the value of the current choice. The current choice is saved here
		// because the loop below overwrites it.
		String choice = deviceType.getChoice();
		for (Map.Entry<String, String> entry : CHOICE_FEATURES.entrySet()) {
			deviceType.setChoice(entry.getKey());
			// The attribute is looked up by its name in CHOICE_FEATURES, so those names must match
			// the stored attributes.
			target.eSet(target.eClass().getEStructuralFeature(entry.getValue()),
					toNumber(DeviceType.getChoiceValue(deviceType)));
		}
		// Restores the choice selected before the loop, in the UI model and in the stored model.
		deviceType.setChoice(choice);
		target.setChoice(choice);
	}

	private static Object get(EObject object, String feature) {
		return object.eGet(object.eClass().getEStructuralFeature(feature));
	}

	/**
	 * Puts the text under the program language into the given text (a new one if null); a null
	 * text is not written.
	 */
	private static LanguageText write(LanguageText text, String value) {
		// A given text object is changed in place and returned. Its entries in other languages
		// stay.
		LanguageText result = text != null ? text : FACTORY.createLanguageText();
		if (value != null) {
			result.getTexts().put(LanguageModelUtil.getPAScalLanguageKey(), value);
		}
		return result;
	}

	/**
	 * The number in plain notation ("0.000000025", "10"), as typed into the device dialog; null for
	 * null.
	 */
	public static String toText(Double value) {
		// Example: 2.5E-8 gives "0.000000025", and 10.0 gives "10", where stripTrailingZeros alone
		// would give "1E+1".
		return value == null ? null : BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * The number of a text; null for null and for a text that is no number (a value of a type or
	 * choice not selected is not validated by the dialog).
	 */
	private static Double toNumber(String text) {
		try {
			// Double.valueOf also accepts surrounding spaces, exponents, "NaN" and "Infinity".
			return text == null ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
