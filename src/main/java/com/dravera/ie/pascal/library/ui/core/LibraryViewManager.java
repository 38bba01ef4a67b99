package com.dravera.ie.pascal.library.ui.core;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LibraryPackage;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.exception.LibraryErrorType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.export.LibraryFileWriter;
import com.dravera.ie.pascal.library.service.AttributeType;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;
import com.dravera.ie.pascal.library.ui.models.view.Group;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.models.view.UseCaseElement;
import com.dravera.ie.pascal.library.ui.util.DomainModel2GUI;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.util.LibraryEventHandler;
import com.dravera.ie.pascal.library.util.DeviceModelUtil;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

/**
 * Keeps the libraries stored under the libraries path (one XMI file a library), builds the
 * contents of the library view from them through the filters, and writes changes back to the
 * library files. Every change is announced to the {@link LibraryEventHandler} listeners.
 */
public final class LibraryViewManager {

	/** Extension of a stored library file. */
	public static final String LIBRARY_FILE_EXTENSION = ".xmi"; //$NON-NLS-1$

	/** Extension of a library file in the old format, converted by {@link #upgradeLibraries}. */
	private static final String OLD_LIBRARY_FILE_EXTENSION = ".pcl"; //$NON-NLS-1$

	/**
	 * Created on first use by getInstance, under the class lock.
	 */
	private static LibraryViewManager instance;

	private final ApplicationLogger logger = ApplicationLogger.getLogger(LibraryViewManager.class);

	/** Every loaded library, hidden ones included. */
	private final List<DeviceLibrary> libraries = new ArrayList<>();

	/** The folder the libraries were loaded from. */
	private String librariesPath;

	/** The filters set by {@link #applyFilters(String[])}; null until then (the saved ones apply). */
	private List<String> filters;

	/**
	 * Starts true so that the first getLibraryContents loads from disk.
	 */
	private boolean refreshLibraryContents = true;

	/** The view tree of the last load. */
	private List<Object> libraryContents = new ArrayList<>();

	/**
	 * Private so that getInstance hands out the only instance.
	 */
	private LibraryViewManager() {
		// The package registers itself when loaded; stored files name it.
		LibraryPackage.eINSTANCE.getNsURI();
	}

	public static synchronized LibraryViewManager getInstance() {
		if (instance == null) {
			instance = new LibraryViewManager();
		}
		return instance;
	}

	/*--------------------------------------------------------> Loading <----------------------------------------------*/

	/**
	 * (Re)loads every library file under the path. A file that cannot be read is skipped: then a
	 * {@link LibraryErrorType#PartialLoad} is thrown once the others are loaded, or
	 * {@link LibraryErrorType#InvalidLibraries} when none could be read.
	 *
	 * @param path the libraries folder
	 * @throws LibraryException for a missing folder, no libraries or unreadable files
	 */
	public synchronized void loadLibraries(String path) throws LibraryException {
		// The old list is dropped first, so on any failure below it holds only the files that did
		// load.
		libraries.clear();
		librariesPath = path;
		// Any load makes the next getLibraryContents rebuild the tree.
		refreshLibraryContents = true;
		List<Path> files = findFiles(path, LIBRARY_FILE_EXTENSION);
		List<String> broken = new ArrayList<>();
		for (Path file : files) {
			try {
				libraries.add(load(file.toString()));
			} catch (IOException | RuntimeException e) {
				broken.add(file.toString());
			}
		}
		// Checked after the loop, which does nothing for an empty folder.
		if (files.isEmpty()) {
			throw new LibraryException(LibraryErrorType.NoLibraries, path);
		}
		if (!broken.isEmpty()) {
			// InvalidLibraries when every file failed, PartialLoad when some loaded; the message
			// lists the failed paths, comma separated.
			throw new LibraryException(libraries.isEmpty() ? LibraryErrorType.InvalidLibraries
					: LibraryErrorType.PartialLoad, String.join(", ", broken)); //$NON-NLS-1$
		}
	}

	/**
	 * @return the files under the folder with that extension
	 * @throws LibraryException ({@link LibraryErrorType#InvalidLibraries}) when the folder is missing
	 */
	private static List<Path> findFiles(String path, String extension) throws LibraryException {
		// A null path or a plain file counts as a missing folder.
		if (path == null || !new File(path).isDirectory()) {
			throw new LibraryException(LibraryErrorType.InvalidLibraries, path);
		}
		// Files.walk descends into subfolders, which is where store puts each manufacturer's
		// files; try-with-resources closes the walk.
		try (Stream<Path> walk = Files.walk(Paths.get(path))) {
			// Sorted, so libraries always load in path order.
			return walk.filter(p -> p.toString().endsWith(extension)).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			throw new LibraryException(LibraryErrorType.InvalidLibraries, path, e);
		}
	}

	/**
	 * Reads one library file.
	 */
	private static DeviceLibrary load(String file) throws IOException {
		Resource resource = new XMIResourceImpl(URI.createFileURI(file));
		resource.load(null);
		// The first root object must be a library; anything else is reported as an IOException, so
		// loadLibraries counts the file as unreadable.
		if (resource.getContents().isEmpty() || !(resource.getContents().get(0) instanceof DeviceLibrary)) {
			throw new IOException(file);
		}
		return (DeviceLibrary) resource.getContents().get(0);
	}

	/**
	 * @return whether the libraries folder exists, so that it can hold libraries of the old format
	 */
	public boolean isUpgradeCheckRequired() {
		String path = PAScalCommonUtil.getLibrariesPath();
		return path != null && new File(path).isDirectory();
	}

	/**
	 * @return whether the libraries folder holds library files of the old format
	 */
	public boolean isUpgradeOfLibrariesRequired() {
		try {
			// A missing or null folder means there is nothing to upgrade.
			return !findFiles(PAScalCommonUtil.getLibrariesPath(), OLD_LIBRARY_FILE_EXTENSION).isEmpty();
		} catch (LibraryException e) {
			return false;
		}
	}

	/**
	 * Converts every library file of the old format under the path into a stored library, which
	 * replaces it, and reloads the libraries.
	 */
	public void upgradeLibraries(IProgressMonitor monitor, String path) throws LibraryException {
		// A missing folder throws here, before the monitor starts.
		List<Path> files = findFiles(path, OLD_LIBRARY_FILE_EXTENSION);
		monitor.beginTask(LibraryMessages.LibraryUpgrade_DialogTitle, files.size());
		try {
			for (Path file : files) {
				DeviceLibrary library = ImportExportFileUtil.fromXmi(LibraryXmlFile.read(file.toFile()).content());
				Manufacturer header = library.getManufacturer();
				// A library whose identity is already loaded is not added again, but its old file
				// is still deleted. addLibrary stores under the folder of the last load.
				if (findLibrary(header.getName(), header.getDBFileName(), header.getVersion()) == null) {
					addLibrary(library);
				}
				// Deleted only after the converted library is stored, so a failure leaves the old
				// file for the next upgrade.
				Files.delete(file);
				monitor.worked(1);
			}
		} catch (IOException | RuntimeException e) {
			// On any failure the loop stops and nothing is reloaded; the monitor still ends in
			// finally.
			throw new LibraryException(LibraryErrorType.InvalidLibraries, path, e);
		} finally {
			monitor.done();
		}
		// Rebuilds the loaded list from disk, picking up the converted files.
		loadLibraries(path);
		LibraryEventHandler.getEventHandler().notifyRefreshListeners();
	}

	/*--------------------------------------------------------> Tree contents <----------------------------------------*/

	/**
	 * @return the roots of the library view, filtered; reloaded from the libraries path after
	 *         {@link #setRefreshLibraryContents(boolean)}
	 * @throws LibraryException when loading failed; on a partial load
	 *             {@link #getLoadedLibraryContents()} holds what loaded
	 */
	public synchronized List<Object> getLibraryContents() throws LibraryException {
		if (refreshLibraryContents) {
			// Cleared before loading, so a failing load is not repeated on every call.
			refreshLibraryContents = false;
			try {
				loadLibraries(PAScalCommonUtil.getLibrariesPath());
			} finally {
				// Runs even when loading throws, so the view gets whatever did load; the exception
				// then reaches the caller.
				libraryContents = buildTree(getDisplayedLibraries(), this::isEnabled);
			}
		}
		return libraryContents;
	}

	/**
	 * @return the view contents of the last load, also after a partial load
	 */
	public synchronized List<Object> getLoadedLibraryContents() {
		return libraryContents;
	}

	/**
	 * @return the roots of every loaded library with every kind of node, hidden libraries included
	 */
	public synchronized Collection<?> getNonFilteredLibraryContents() throws LibraryException {
		// Loads only when nothing was ever loaded; otherwise the libraries as last loaded are
		// used.
		if (librariesPath == null) {
			loadLibraries(PAScalCommonUtil.getLibrariesPath());
		}
		// Every kind is enabled here, ShowArchive included, so archived devices are shown as well.
		return buildTree(getLibraries(), type -> true);
	}

	/**
	 * @return the libraries shown in the view (not hidden)
	 */
	public synchronized List<DeviceLibrary> getDisplayedLibraries() {
		return libraries.stream().filter(library -> !LibraryList.getInstance().isHidden(toInformation(library)))
				.collect(Collectors.toList());
	}

	public synchronized void setRefreshLibraryContents(boolean refreshLibraryContents) {
		this.refreshLibraryContents = refreshLibraryContents;
	}

	/**
	 * Sets the node kinds shown from the next refresh on.
	 *
	 * @param libraryElementTypeNames {@link LibraryElementType} names
	 */
	public synchronized void applyFilters(String[] libraryElementTypeNames) {
		// The names are compared with LibraryElementType.toString() in isEnabled.
		filters = Arrays.asList(libraryElementTypeNames);
		refreshLibraryContents = true;
	}

	private boolean isEnabled(LibraryElementType type) {
		// Once applyFilters has been called, the saved FilterUtil settings are no longer
		// consulted.
		return filters != null ? filters.contains(type.toString()) : FilterUtil.getInstance().isEnabled(type.toString());
	}

	/**
	 * @return the last segment of each selected path
	 */
	public List<LibraryElement> getSelectionFromTreeSelection(TreeSelection treeSelection) {
		List<LibraryElement> elements = new ArrayList<>();
		for (TreePath path : treeSelection.getPaths()) {
			// Every node of the library tree is taken to be a LibraryElement.
			elements.add((LibraryElement) path.getLastSegment());
		}
		return elements;
	}

	/**
	 * Builds the tree: manufacturer, library, function, group, device set (the devices of one
	 * name), part number (one device), use case; the kinds that are not enabled are left out and
	 * their children hang on the next node up. Archived devices only with
	 * {@link LibraryElementType#ShowArchive}.
	 */
	private static List<Object> buildTree(List<DeviceLibrary> libraries, Predicate<LibraryElementType> enabled) {
		// Sorted by name; libraries of the same manufacturer share one node.
		Map<String, ManufacturerElement> manufacturers = new TreeMap<>();
		for (DeviceLibrary library : libraries) {
			Manufacturer header = library.getManufacturer();
			ManufacturerElement manufacturer = manufacturers.computeIfAbsent(header.getName(), ManufacturerElement::new);
			LibraryInformation information = toInformation(library);
			// The information list gets every library, even when information nodes are not shown.
			manufacturer.getLibraryInfoList().add(information);
			LibraryElement parent = manufacturer;
			if (enabled.test(LibraryElementType.LibraryInformation)) {
				manufacturer.addChild(information);
				parent = information;
			}
			// Keeps the file order of each name's first device; a null device name becomes the
			// empty name.
			Map<String, List<Device>> deviceSets = new LinkedHashMap<>();
			if (header.getDevices() != null) {
				for (Device device : header.getDevices().getDevice()) {
					if (!device.isArchive() || enabled.test(LibraryElementType.ShowArchive)) {
						deviceSets.computeIfAbsent(Objects.toString(DeviceModelUtil.getDeviceName(header.getLanguage(),
								device.getName()), ""), name -> new ArrayList<>()).add(device); //$NON-NLS-1$
					}
				}
			}
			// A device set goes under each function that any of its devices has a use case for, so
			// one set can appear under several functions; functions without sets get no node.
			if (enabled.test(LibraryElementType.FunctionElement)) {
				// Function nodes follow the declaration order of FunctionType.
				for (FunctionType type : FunctionType.values()) {
					Map<String, List<Device>> sets = new LinkedHashMap<>();
					deviceSets.forEach((name, devices) -> {
						if (devices.stream().anyMatch(device -> hasFunction(device, type))) {
							sets.put(name, devices);
						}
					});
					if (!sets.isEmpty()) {
						FunctionElement function = new FunctionElement(getFunctionLabel(type), type, header.getName(),
								header.getDBFileName(), header.getVersion(), header.isEditable());
						parent.addChild(function);
						addDeviceSets(function, sets, header, enabled);
					}
				}
			} else {
				addDeviceSets(parent, deviceSets, header, enabled);
			}
		}
		// Manufacturer nodes come out sorted by name.
		return new ArrayList<>(manufacturers.values());
	}

	/**
	 * @return the function nodes of the library with its device sets below them
	 */
	static List<FunctionElement> getFunctionElements(DeviceLibrary library) {
		List<FunctionElement> functions = new ArrayList<>();
		// With only function nodes enabled, the function nodes hang right on the manufacturer and
		// archived devices are left out, so every child here is a FunctionElement.
		for (Object root : buildTree(Arrays.asList(library), type -> type == LibraryElementType.FunctionElement)) {
			for (LibraryElement child : ((LibraryElement) root).getChildren()) {
				functions.add((FunctionElement) child);
			}
		}
		return functions;
	}

	private static void addDeviceSets(LibraryElement parent, Map<String, List<Device>> deviceSets, Manufacturer header,
			Predicate<LibraryElementType> enabled) {
		Language language = header.getLanguage();
		// Only deduplicates groups: a group joins the parent where its first set occurs, among the
		// ungrouped sets, not in name order.
		Map<String, Group> groups = new TreeMap<>();
		deviceSets.forEach((name, devices) -> {
			DeviceSetElement deviceSet = new DeviceSetElement(name, header.getName(), header.getDBFileName(),
					header.getVersion(), header.isEditable());
			// The group of a set is that of its first device; sets are never empty, since each was
			// created with a device.
			String groupName = LanguageModelUtil.getText(language, devices.get(0).getGroup());
			// A null or empty group name puts the set directly under the parent.
			if (enabled.test(LibraryElementType.Group) && groupName != null && !groupName.isEmpty()) {
				groups.computeIfAbsent(groupName, group -> {
					Group node = new Group(group, header.getName(), header.getDBFileName(), header.getVersion(),
							header.isEditable());
					parent.addChild(node);
					return node;
				}).addChild(deviceSet);
			} else {
				parent.addChild(deviceSet);
			}
			for (Device device : devices) {
				PartNumber partNumber = partNumber(device, header);
				partNumber.setDeviceName(name);
				partNumber.setArchived(device.isArchive());
				// Part numbers and use cases are always recorded on their nodes; they become tree
				// children only when their kind is enabled.
				deviceSet.getPartNumbers().add(partNumber);
				if (enabled.test(LibraryElementType.PartNumber)) {
					deviceSet.addChild(partNumber);
				}
				if (device.getUseCases() == null) {
					continue;
				}
				for (UseCase useCase : device.getUseCases().getUseCase()) {
					UseCaseElement useCaseElement = new UseCaseElement(useCase.getId(language), header.getName(),
							header.getDBFileName(), header.getVersion(), header.isEditable());
					useCaseElement.setDeviceId(device.getId());
					useCaseElement.setDeviceName(name);
					partNumber.getUseCases().add(useCaseElement);
					if (enabled.test(LibraryElementType.UseCase)) {
						partNumber.addChild(useCaseElement);
					}
				}
			}
		});
	}

	/**
	 * A device without use cases has no function.
	 */
	private static boolean hasFunction(Device device, FunctionType type) {
		if (device.getUseCases() == null) {
			return false;
		}
		for (UseCase useCase : device.getUseCases().getUseCase()) {
			if (LibraryFileWriter.hasFunction(useCase, type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the label of a function node
	 */
	static String getFunctionLabel(FunctionType type) {
		switch (type) {
		case INPUT:
			return LibraryMessages.DeviceDialog_UseCase_Function_Input;
		case LOGIC:
			return LibraryMessages.DeviceDialog_UseCase_Function_Logic;
		// Any type other than INPUT and LOGIC is labelled as output.
		default:
			return LibraryMessages.DeviceDialog_UseCase_Function_Output;
		}
	}

	private static LibraryInformation toInformation(DeviceLibrary library) {
		Manufacturer header = library.getManufacturer();
		return new LibraryInformation(header.getDBFileName(), header.getName(), header.getVersion(), header.isEditable());
	}

	/*--------------------------------------------------------> Queries <----------------------------------------------*/

	/**
	 * @return every loaded library, hidden ones included
	 */
	public synchronized List<DeviceLibrary> getLibraries() {
		// A copy, so callers can iterate while libraries are added or removed.
		return new ArrayList<>(libraries);
	}

	/**
	 * @return the loaded library of that identity, or null
	 */
	public synchronized DeviceLibrary findLibrary(String manufacturerName, String libraryName, String version) {
		// The identity is manufacturer name, library name and version; the first match wins and a
		// null argument never matches.
		for (DeviceLibrary library : libraries) {
			Manufacturer header = library.getManufacturer();
			if (header.getName().equals(manufacturerName) && header.getDBFileName().equals(libraryName)
					&& header.getVersion().equals(version)) {
				return library;
			}
		}
		return null;
	}

	/**
	 * @return the names of the manufacturers of the loaded libraries, sorted
	 */
	public Set<String> getManufactures() {
		// The sorted set also merges duplicate names.
		return collect(library -> true, Manufacturer::getName);
	}

	/**
	 * @return the names of the editable libraries of the manufacturer (none for null), sorted
	 */
	public Set<String> getEditableLibraries(String manufacturerName) {
		// A null manufacturer name matches no library, so the result is empty.
		return collect(header -> header.isEditable() && header.getName().equals(manufacturerName),
				Manufacturer::getDBFileName);
	}

	/**
	 * @return the names of all libraries of the manufacturer, sorted
	 */
	public Set<String> getAllLibraries(String manufacturerName) {
		return collect(header -> header.getName().equals(manufacturerName), Manufacturer::getDBFileName);
	}

	/**
	 * @return the versions of the library, sorted
	 */
	public Set<String> getLibraryVersions(String manufacturerName, String libraryName) {
		return collect(header -> header.getName().equals(manufacturerName) && header.getDBFileName().equals(libraryName),
				Manufacturer::getVersion);
	}

	private synchronized Set<String> collect(Predicate<Manufacturer> filter,
			java.util.function.Function<Manufacturer, String> value) {
		return libraries.stream().map(DeviceLibrary::getManufacturer).filter(filter).map(value)
				.collect(Collectors.toCollection(TreeSet::new));
	}

	public boolean isLibraryExist(String manufacturerName, String dbFileName, String version) throws LibraryException {
		return findLibrary(manufacturerName, dbFileName, version) != null;
	}

	/**
	 * @return the loaded library of the node, or null
	 */
	DeviceLibrary findLibrary(LibraryElement element) {
		return findLibrary(element.getManufacturerName(), element.getLibraryName(), element.getLibraryVersion());
	}

	/**
	 * @return the stored library of the node
	 * @throws LibraryException when it is not loaded
	 */
	private DeviceLibrary getLibrary(LibraryElement element) throws LibraryException {
		DeviceLibrary library = findLibrary(element);
		if (library == null) {
			// Unlike findLibrary(LibraryElement), a library that is not loaded is an error.
			throw new LibraryException(LibraryErrorType.InvalidLibraries, element.getLibraryName());
		}
		return library;
	}

	/**
	 * @param devicesEditable whether the stored devices may be edited in the dialog (library
	 *            properties); false where only new devices are edited (add devices) or nothing is
	 * @return a detached editable model of the library
	 */
	public com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer getLibraryElement(LibraryInformation information,
			boolean devicesEditable) throws LibraryException {
		DeviceLibrary library = getLibrary(information);
		// Stored devices are editable only when asked for and the library itself is editable.
		return DomainModel2GUI.getManufacturerUIModel(library, devicesEditable && library.getManufacturer().isEditable());
	}

	/**
	 * Resolves a node in its library: {@link ElementType#LIBRARY} gives the {@link DeviceLibrary},
	 * {@link ElementType#DEVICE} the device whose id is the key, {@link ElementType#DEVICESET} the
	 * devices named by the key, {@link ElementType#LANGUAGE} the library's language.
	 *
	 * @return the stored object, or null when there is none
	 */
	public Object getLibraryElement(LibraryElement element, ElementType type, String key) throws LibraryException {
		DeviceLibrary library = findLibrary(element);
		// Unlike getLibrary, a library that is not loaded gives null rather than an exception.
		if (library == null) {
			return null;
		}
		switch (type) {
		case LIBRARY:
			return library;
		case LANGUAGE:
			return library.getManufacturer().getLanguage();
		case DEVICE:
			return findDevice(library, key);
		case DEVICESET:
			// A copy; empty, not null, when no device has that name.
			return new BasicEList<>(findDevices(library, key));
		default:
			return null;
		}
	}

	/**
	 * @return the devices of the library whose name (in its language) is the device set name
	 */
	static List<Device> findDevices(DeviceLibrary library, String deviceSetName) {
		Manufacturer header = library.getManufacturer();
		List<Device> devices = new ArrayList<>();
		// The library must have a devices list here.
		for (Device device : header.getDevices().getDevice()) {
			// Objects.equals lets a null set name match devices whose name resolves to null.
			if (Objects.equals(deviceSetName, DeviceModelUtil.getDeviceName(header.getLanguage(), device.getName()))) {
				devices.add(device);
			}
		}
		return devices;
	}

	/**
	 * @return the part number node of a stored device of the library with that header
	 */
	static PartNumber partNumber(Device device, Manufacturer header) {
		PartNumber partNumber = new PartNumber(device.getId(), header.getName(), header.getDBFileName(),
				header.getVersion(), header.isEditable());
		partNumber.setId(device.getId());
		return partNumber;
	}

	/**
	 * @return the device of the library with that id, or null
	 */
	static Device findDevice(DeviceLibrary library, String id) {
		if (library.getManufacturer().getDevices() != null) {
			for (Device device : library.getManufacturer().getDevices().getDevice()) {
				// A null id matches no device.
				if (device.getId().equals(id)) {
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * @return a detached editable model of the library holding only the devices of that name
	 */
	public com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer getDeviceSetElement(
			LibraryInformation information, String deviceName) throws LibraryException {
		DeviceLibrary library = getLibrary(information);
		Manufacturer header = library.getManufacturer();
		com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer manufacturer = DomainModel2GUI
				.getManufacturerUIModel(library, header.isEditable());
		manufacturer.setDeviceSet(DomainModel2GUI.getDeviceSetUIModel(header.getLanguage(), deviceName, manufacturer,
				header.getDevices().getDevice(), header.isEditable()));
		return manufacturer;
	}

	/**
	 * @return a detached editable model of the library holding only the devices of the set
	 */
	public com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer getDeviceSetElement(
			LibraryInformation information, DeviceSetElement deviceSet) throws LibraryException {
		return getDeviceSetElement(information, deviceSet.getName());
	}

	/*--------------------------------------------------------> Writes <-----------------------------------------------*/

	/**
	 * Stores a new library in its own file, {@code <libraries path>/<manufacturer>/<library>_<version>.xmi},
	 * and adds it to the loaded ones.
	 */
	public synchronized void addLibrary(DeviceLibrary library) throws IOException {
		// Stored first, so a failed write leaves the loaded list unchanged.
		store(library);
		libraries.add(library);
	}

	/**
	 * Writes the library into the file its identity names, leaving the file it came from.
	 */
	private void store(DeviceLibrary library) throws IOException {
		Manufacturer header = library.getManufacturer();
		// For manufacturer "Maker", library "Base" and version "1.2" this is <libraries
		// path>/Maker/Base_1.2.xmi; librariesPath must have been set by a load.
		Path file = Paths.get(librariesPath, header.getName(),
				header.getDBFileName() + "_" + header.getVersion() + LIBRARY_FILE_EXTENSION); //$NON-NLS-1$
		Files.createDirectories(file.getParent());
		Resource resource = new XMIResourceImpl(URI.createFileURI(file.toString()));
		// An EMF object is in one resource at a time, so this moves the library out of its old
		// resource; its eResource now names the new file.
		resource.getContents().add(library);
		resource.save(null);
	}

	/**
	 * Writes a loaded library back to its file.
	 */
	public void saveLibrary(DeviceLibrary library) throws IOException {
		// The library must belong to a resource, as loaded or stored ones do.
		library.eResource().save(null);
	}

	/**
	 * Deletes the file of a loaded library and forgets it.
	 */
	public synchronized void removeLibrary(DeviceLibrary library) throws IOException {
		// Deleted before it is forgotten, so a failed delete keeps the library loaded; a file
		// already gone is not an error.
		Files.deleteIfExists(Paths.get(library.eResource().getURI().toFileString()));
		libraries.remove(library);
	}

	/**
	 * Stores a new library made from the dialog model.
	 */
	public void createLibrary(com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer manufacturer)
			throws LibraryException, IOException {
		addLibrary(DomainModel2GUI.createDomainModel(manufacturer));
		changed();
	}

	/**
	 * Appends the new devices of the dialog model to the stored library of its identity.
	 */
	public void addDevicesToLibrary(com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer manufacturer)
			throws LibraryException, IOException {
		// The same model is passed as the original, so the identity counts as unchanged and the
		// library is saved in place.
		updateLibrary(manufacturer, manufacturer);
	}

	/**
	 * Saves the dialog model into the stored library of its identity.
	 */
	public void updateLibrary(com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer manufacturer)
			throws LibraryException, IOException {
		updateLibrary(manufacturer, manufacturer);
	}

	/**
	 * Saves the dialog model into the stored library of the original identity; when the identity
	 * (manufacturer, library name, version) changed, the library moves to the file of the new one.
	 */
	public void updateLibrary(com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer original,
			com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer manufacturer) throws LibraryException, IOException {
		DeviceLibrary library = findLibrary(original.getManufacturerName(), original.getDbFileName(),
				original.getVersion());
		if (library == null) {
			throw new LibraryException(LibraryErrorType.InvalidLibraries, original.getDbFileName());
		}
		// Taken before store, which moves the library to the file of its new identity.
		Path oldFile = Paths.get(library.eResource().getURI().toFileString());
		try {
			DomainModel2GUI.updateDomainModel(manufacturer, library);
			if (original.equals(manufacturer)) {
				saveLibrary(library);
			} else {
				store(library);
				// The old file is deleted only after the new one has been written.
				Files.deleteIfExists(oldFile);
			}
		} catch (IOException e) {
			// A failed save leaves the library as its file holds it, so that a retry starts from there.
			libraries.set(libraries.indexOf(library), load(oldFile.toString()));
			throw e;
		}
		// Reached only when saving succeeded.
		changed();
	}

	/**
	 * Sets attributes of a stored element: {@link AttributeType#ArchiveStatus} of a part number.
	 */
	public void updateLibraryElementAttributes(LibraryElement element, LibraryElementType type,
			Map<AttributeType, Object> attributes) {
		try {
			// Only the archive status of part numbers is handled; for any other input nothing is
			// stored, but the view still refreshes.
			if (type == LibraryElementType.PartNumber && attributes.containsKey(AttributeType.ArchiveStatus)) {
				DeviceLibrary library = getLibrary(element);
				findDevice(library, ((PartNumber) element).getId())
						.setArchive((Boolean) attributes.get(AttributeType.ArchiveStatus));
				saveLibrary(library);
			}
		} catch (LibraryException | IOException e) {
			// Errors are logged, not thrown, and the refresh below still runs.
			logger.logError("Exception while updating " + element.getName(), e); //$NON-NLS-1$
		}
		changed();
	}

	/**
	 * Removes libraries, manufacturers (all their libraries) or devices (part numbers) from the
	 * stored libraries.
	 */
	public void deleteLibraryElement(List<LibraryElement> elements, ElementType type) {
		for (LibraryElement element : elements) {
			try {
				switch (type) {
				case MANUFACTURER:
					// Iterates a copy because removeLibrary takes libraries out of the list.
					for (DeviceLibrary library : getLibraries()) {
						if (library.getManufacturer().getName().equals(element.getManufacturerName())) {
							removeLibrary(library);
						}
					}
					break;
				case LIBRARY:
					removeLibrary(getLibrary(element));
					break;
				case DEVICE:
				case PART_NUMBER:
					DeviceLibrary library = getLibrary(element);
					library.getManufacturer().getDevices().getDevice()
							.remove(findDevice(library, ((PartNumber) element).getId()));
					saveLibrary(library);
					break;
				default:
					break;
				}
			} catch (LibraryException | IOException e) {
				// A failed element is logged and the others are still processed; the view
				// refreshes once at the end.
				logger.logError("Exception while deleting " + element.getName(), e); //$NON-NLS-1$
			}
		}
		changed();
	}

	/**
	 * Makes the view reload the libraries.
	 */
	void changed() {
		// The flag is set before notifying, so listeners that read the contents get a reload.
		setRefreshLibraryContents(true);
		LibraryEventHandler.getEventHandler().notifyRefreshListeners();
	}
}
