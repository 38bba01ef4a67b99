package com.dravera.ie.pascal.library.ui.core;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.ui.exception.LibraryUIErrorType;
import com.dravera.ie.pascal.library.ui.exception.LibraryUIException;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Pastes copied or cut library view nodes into a target node by changing the stored libraries of
 * {@link LibraryViewManager}: a copy adds duplicates of the model objects to the target's library,
 * a cut moves them there. The libraries involved are saved and the views told to reload. Called
 * off the UI thread. A failed save is thrown as {@link UncheckedIOException}.
 */
public final class LibraryCopyCutPasteManager {

	private static LibraryCopyCutPasteManager instance;

	private LibraryCopyCutPasteManager() {
	}

	/**
	 * Synchronized because calls come from threads other than the UI thread.
	 */
	public static synchronized LibraryCopyCutPasteManager getInstance() {
		if (instance == null) {
			instance = new LibraryCopyCutPasteManager();
		}
		return instance;
	}

	/*--------------------------------------------------------> Copy <-------------------------------------------------*/

	public void copyLibraryToManufacturer(ManufacturerElement target, LibraryInformation library) throws LibraryUIException {
		copyLibraryToManufacturer(target, Collections.singletonList(library));
	}

	/**
	 * Stores a copy of each library, renamed to the target manufacturer, as a new library.
	 *
	 * @throws LibraryUIException if the manufacturer already has a library of the name and version
	 *             of one of them; nothing is copied then
	 */
	public void copyLibraryToManufacturer(ManufacturerElement target, List<LibraryInformation> libraries)
			throws LibraryUIException {
		// A null list does nothing and sends no notice; an empty list still notifies the views.
		if (libraries == null) {
			return;
		}
		// Every library is checked before any copy is added, so a conflict leaves nothing copied.
		for (LibraryInformation library : libraries) {
			if (LibraryViewManager.getInstance().findLibrary(target.getManufacturerName(), library.getLibraryName(),
					library.getLibraryVersion()) != null) {
				throw invalid(NLS.bind(LibraryMessages.ManufacturerDialog_Validation_ExistingLibraryInManufacturer,
						new Object[] { target.getManufacturerName(), library.getLibraryName(), library.getLibraryVersion() }));
			}
		}
		for (LibraryInformation library : libraries) {
			// Deep copy, so the stored source library keeps its manufacturer name when the copy is
			// renamed.
			DeviceLibrary copy = EcoreUtil.copy(library(library));
			copy.getManufacturer().setName(target.getManufacturerName());
			// A failed add throws UncheckedIOException; copies added earlier in the loop stay
			// stored.
			add(copy);
		}
		LibraryViewManager.getInstance().changed();
	}

	public void copyDeviceSetToLibrary(LibraryInformation target, DeviceSetElement deviceSet) throws LibraryUIException {
		copyDeviceSetToLibrary(target, Collections.singletonList(deviceSet));
	}

	/**
	 * Adds copies of all devices of the device sets to the target library.
	 *
	 * @throws LibraryUIException if the library is read-only or already has one of the devices;
	 *             nothing is copied then
	 */
	public void copyDeviceSetToLibrary(LibraryInformation target, List<DeviceSetElement> deviceSets)
			throws LibraryUIException {
		if (deviceSets == null) {
			return;
		}
		// Only copied: the devices keep their group and name.
		addCopies(target, devicesOf(deviceSets), device -> {
		});
	}

	public void copyDeviceSetToGroup(Group target, DeviceSetElement deviceSet) throws LibraryUIException {
		copyDeviceSetToGroup(target, Collections.singletonList(deviceSet));
	}

	/**
	 * Adds copies of all devices of the device sets to the group's library, in that group.
	 *
	 * @throws LibraryUIException as {@link #copyDeviceSetToLibrary(LibraryInformation, List)}
	 */
	public void copyDeviceSetToGroup(Group target, List<DeviceSetElement> deviceSets) throws LibraryUIException {
		if (deviceSets == null) {
			return;
		}
		// The group text is taken once from a device already in the group. Each copy gets its own
		// duplicate, so no two devices share one LanguageText object.
		LanguageText group = groupText(target);
		addCopies(target, devicesOf(deviceSets), device -> device.setGroup(EcoreUtil.copy(group)));
	}

	public void copyDeviceToDeviceSet(DeviceSetElement target, PartNumber partNumber) throws LibraryUIException {
		copyDeviceToDeviceSet(target, Collections.singletonList(partNumber));
	}

	/**
	 * Adds copies of the devices, named like the target device set, to its library.
	 *
	 * @throws LibraryUIException as {@link #copyDeviceSetToLibrary(LibraryInformation, List)}
	 */
	public void copyDeviceToDeviceSet(DeviceSetElement target, List<PartNumber> partNumbers) throws LibraryUIException {
		if (partNumbers == null) {
			return;
		}
		// Taken from the target set's first device, so the set must hold at least one device or
		// get(0) throws.
		LanguageText name = nameText(target);
		addCopies(target, devicesOfPartNumbers(partNumbers), device -> device.setName(EcoreUtil.copy(name)));
	}

	public void copyUseCaseToPartNumber(PartNumber target, UseCaseElement useCase) throws LibraryUIException {
		copyUseCaseToPartNumber(target, Collections.singletonList(useCase));
	}

	/**
	 * Adds copies of the use cases to the target device.
	 *
	 * @throws LibraryUIException if the library is read-only or the device already has a use case
	 *             of that id; nothing is copied then
	 */
	public void copyUseCaseToPartNumber(PartNumber target, List<UseCaseElement> useCases) throws LibraryUIException {
		if (useCases == null) {
			return;
		}
		// Throws before anything is copied if the target library is read-only.
		DeviceLibrary library = editableLibrary(target);
		Language language = library.getManufacturer().getLanguage();
		// Ids are compared as text in the manufacturer's language.
		EList<UseCase> targetUseCases = LibraryViewManager.findDevice(library, target.getId()).getUseCases().getUseCase();
		Set<String> ids = new HashSet<>();
		for (UseCase useCase : targetUseCases) {
			ids.add(useCase.getId(language));
		}
		List<UseCase> copies = new ArrayList<>();
		for (UseCaseElement element : useCases) {
			UseCase copy = EcoreUtil.copy(findUseCase(element));
			// A false return means the id exists in the target or among earlier copies of this
			// batch. Throwing before addAll leaves the device unchanged.
			if (!ids.add(copy.getId(language))) {
				throw invalid(NLS.bind(LibraryMessages.LibraryView_Edit_Paste_Invalid_UseCaseExists, target.getName(),
						copy.getId(language)));
			}
			copies.add(copy);
		}
		// Added in one call, only after every check passed.
		targetUseCases.addAll(copies);
		save(library);
		LibraryViewManager.getInstance().changed();
	}

	/*--------------------------------------------------------> Cut <--------------------------------------------------*/

	public void cutLibraryToManufacturer(ManufacturerElement target, LibraryInformation library) {
		cutLibraryToManufacturer(target, Collections.singletonList(library));
	}

	/**
	 * Moves the libraries to the target manufacturer (new files, old ones deleted), skipping those
	 * it already has a library of the same name and version for.
	 */
	public void cutLibraryToManufacturer(ManufacturerElement target, List<LibraryInformation> libraries) {
		// Unlike copy, a clash is no error: that library is skipped and the rest are still moved.
		if (libraries == null) {
			return;
		}
		LibraryViewManager store = LibraryViewManager.getInstance();
		for (LibraryInformation library : libraries) {
			if (store.findLibrary(target.getManufacturerName(), library.getLibraryName(),
					library.getLibraryVersion()) != null) {
				continue;
			}
			DeviceLibrary source = library(library);
			// The renamed copy is added before the source is removed, so a failed add leaves the
			// source in place.
			DeviceLibrary moved = EcoreUtil.copy(source);
			moved.getManufacturer().setName(target.getManufacturerName());
			try {
				store.addLibrary(moved);
				store.removeLibrary(source);
			} catch (IOException e) {
				// If only the removal fails, the library exists under both manufacturers.
				// Libraries moved earlier in the list stay moved.
				throw new UncheckedIOException(e);
			}
		}
		LibraryViewManager.getInstance().changed();
	}

	public void cutDeviceSetToLibrary(LibraryInformation target, DeviceSetElement deviceSet) {
		cutDeviceSetToLibrary(target, Collections.singletonList(deviceSet));
	}

	/**
	 * Moves all devices of the device sets to the target library; see {@link #move}.
	 */
	public void cutDeviceSetToLibrary(LibraryInformation target, List<DeviceSetElement> deviceSets) {
		if (deviceSets == null) {
			return;
		}
		// The devices keep their group and name.
		move(target, devicesOf(deviceSets), device -> {
		});
	}

	public void cutDeviceSetToGroup(Group target, DeviceSetElement deviceSet) {
		cutDeviceSetToGroup(target, Collections.singletonList(deviceSet));
	}

	/**
	 * Moves all devices of the device sets into the group; see {@link #move}.
	 */
	public void cutDeviceSetToGroup(Group target, List<DeviceSetElement> deviceSets) {
		if (deviceSets == null) {
			return;
		}
		LanguageText group = groupText(target);
		// Each device gets its own copy of the group text, so no LanguageText object is shared.
		move(target, devicesOf(deviceSets), device -> device.setGroup(EcoreUtil.copy(group)));
	}

	public void cutDeviceToDeviceSet(DeviceSetElement target, PartNumber partNumber) {
		cutDeviceToDeviceSet(target, Collections.singletonList(partNumber));
	}

	/**
	 * Moves the devices into the target device set, renaming them to its name; see {@link #move}.
	 */
	public void cutDeviceToDeviceSet(DeviceSetElement target, List<PartNumber> partNumbers) {
		if (partNumbers == null) {
			return;
		}
		LanguageText name = nameText(target);
		move(target, devicesOfPartNumbers(partNumbers), device -> device.setName(EcoreUtil.copy(name)));
	}

	/*--------------------------------------------------------> Helpers <----------------------------------------------*/

	/**
	 * Adds changed copies of the devices to the target's library, which is then saved.
	 *
	 * @throws LibraryUIException if the library is read-only or would hold two devices of one id
	 */
	private void addCopies(LibraryElement target, List<Device> devices, Consumer<Device> change)
			throws LibraryUIException {
		DeviceLibrary library = editableLibrary(target);
		// The change below touches only these copies, never the source devices.
		Collection<Device> copies = EcoreUtil.copyAll(devices);
		// Seeded with the target's ids so a clash with an existing device or within the batch is
		// caught.
		Set<String> ids = new HashSet<>();
		for (Device device : devices(library)) {
			ids.add(device.getId());
		}
		for (Device copy : copies) {
			// The copies are not yet in the library, so throwing here leaves the target unchanged.
			if (!ids.add(copy.getId())) {
				throw invalid(NLS.bind(LibraryMessages.LibraryView_Edit_Paste_Invalid_DeviceExists, target.getLibraryName(),
						copy.getId()));
			}
			change.accept(copy);
		}
		// All copies are added at once after every check.
		devices(library).addAll(copies);
		save(library);
		LibraryViewManager.getInstance().changed();
	}

	/**
	 * Applies the change to the devices and moves those of other libraries into the target's
	 * library; a device whose id the target library already has stays where it is. Every library
	 * involved is saved. Nothing happens if the target library is read-only.
	 */
	private void move(LibraryElement target, List<Device> devices, Consumer<Device> change) {
		DeviceLibrary library = library(target);
		// Returns silently, whereas the copy path throws for a read-only library.
		if (!library.getManufacturer().isEditable()) {
			return;
		}
		// Insertion order saves the target library first. Being a set, it saves each source
		// library once however many devices came from it.
		Set<DeviceLibrary> changed = new LinkedHashSet<>();
		changed.add(library);
		for (Device device : devices) {
			// The root container is the library the device is stored in; the cast requires the
			// device to sit in a DeviceLibrary tree.
			DeviceLibrary source = (DeviceLibrary) EcoreUtil.getRootContainer(device);
			// Devices already in the target library are only changed, not added again.
			if (source != library) {
				if (LibraryViewManager.findDevice(library, device.getId()) != null) {
					// On an id clash the device stays in its source library and is not changed
					// either.
					continue;
				}
				// Adding to the target list takes the device out of its source list.
				devices(library).add(device);
				changed.add(source);
			}
			// Applied after the move, so the renamed or regrouped device already sits in the
			// target.
			change.accept(device);
		}
		for (DeviceLibrary each : changed) {
			// A failed save stops the loop; libraries later in the set keep their change in memory
			// only.
			save(each);
		}
		LibraryViewManager.getInstance().changed();
	}

	/**
	 * @return the stored library of the node
	 */
	private static DeviceLibrary library(LibraryElement element) {
		return LibraryViewManager.getInstance().findLibrary(element);
	}

	/**
	 * @throws LibraryUIException if the library of the paste target is read-only
	 */
	private static DeviceLibrary editableLibrary(LibraryElement target) throws LibraryUIException {
		DeviceLibrary library = library(target);
		// The manufacturer's editable flag decides for the whole library.
		if (!library.getManufacturer().isEditable()) {
			throw invalid(NLS.bind(LibraryMessages.LibraryView_Edit_Paste_Invalid_ReadOnly, target.getLibraryName()));
		}
		return library;
	}

	private static EList<Device> devices(DeviceLibrary library) {
		// Live containment list of the library's device set.
		return library.getManufacturer().getDevices().getDevice();
	}

	/**
	 * @return the devices a device set node stands for: those of its library with its name
	 */
	private static List<Device> devicesOf(List<DeviceSetElement> deviceSets) {
		List<Device> result = new ArrayList<>();
		for (DeviceSetElement deviceSet : deviceSets) {
			// A device set is no model object; its devices are those of its library that carry the
			// node's name.
			result.addAll(LibraryViewManager.findDevices(library(deviceSet), deviceSet.getName()));
		}
		return result;
	}

	private static List<Device> devicesOfPartNumbers(List<PartNumber> partNumbers) {
		List<Device> result = new ArrayList<>();
		for (PartNumber partNumber : partNumbers) {
			// One device per part number, looked up by id in its own library.
			result.add(LibraryViewManager.findDevice(library(partNumber), partNumber.getId()));
		}
		return result;
	}

	/**
	 * @return the name text (all languages) of the devices of the device set
	 */
	private static LanguageText nameText(DeviceSetElement deviceSet) {
		// The devices of a set share their name, so the first device's multilingual text serves
		// for all.
		return devicesOf(Collections.singletonList(deviceSet)).get(0).getName();
	}

	/**
	 * @return the group text (all languages) of a device of the group's library in that group
	 */
	private static LanguageText groupText(Group group) {
		DeviceLibrary library = library(group);
		Language language = library.getManufacturer().getLanguage();
		for (Device device : devices(library)) {
			// Group nodes show the text in the manufacturer's language, so the comparison uses
			// that language to find the full multilingual text.
			if (group.getName().equals(LanguageModelUtil.getText(language, device.getGroup()))) {
				return device.getGroup();
			}
		}
		// Null when no device of the library is in the group.
		return null;
	}

	private static UseCase findUseCase(UseCaseElement element) {
		DeviceLibrary library = library(element);
		Language language = library.getManufacturer().getLanguage();
		for (UseCase useCase : LibraryViewManager.findDevice(library, element.getDeviceId()).getUseCases().getUseCase()) {
			// A use case node's name is the use case id in the manufacturer's language.
			if (element.getName().equals(useCase.getId(language))) {
				return useCase;
			}
		}
		// Null when no use case of the device matches the node.
		return null;
	}

	private static LibraryUIException invalid(String message) {
		// Every paste rejection uses the InvalidPaste error type.
		return new LibraryUIException(message, LibraryUIErrorType.InvalidPaste);
	}

	private static void add(DeviceLibrary library) {
		try {
			LibraryViewManager.getInstance().addLibrary(library);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void save(DeviceLibrary library) {
		try {
			LibraryViewManager.getInstance().saveLibrary(library);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
