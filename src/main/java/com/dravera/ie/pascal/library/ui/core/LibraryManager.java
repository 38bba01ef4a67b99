package com.dravera.ie.pascal.library.ui.core;

import com.dravera.ie.pascal.common.util.DataValidator.Result;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.DeviceType;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.LibraryFactory;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.ValidationType;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.imports.IImportDetails;
import com.dravera.ie.pascal.library.common.imports.ImportContentProviderFactory;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LanguageKeyData;
import com.dravera.ie.pascal.library.common.util.LanguageXmlFile;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.common.util.SistemaLibraryFile;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.common.validators.PascalPclxFileValidator;
import com.dravera.ie.pascal.library.common.validators.ValidationErrorType;
import com.dravera.ie.pascal.library.common.validators.VdmaLibraryFileValidator;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.export.ExportObject;
import com.dravera.ie.pascal.library.export.IResponse;
import com.dravera.ie.pascal.library.export.LibraryFileWriter;
import com.dravera.ie.pascal.library.export.MessageType;
import com.dravera.ie.pascal.library.export.Response;
import com.dravera.ie.pascal.library.export.ResultMessage;
import com.dravera.ie.pascal.library.service.ImportObject;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType2;
import com.dravera.ie.pascal.library.ui.models.dialogs.DeviceType3;
import com.dravera.ie.pascal.library.ui.models.view.DeviceSetElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.PartNumber;
import com.dravera.ie.pascal.library.ui.util.DomainModel2GUI;
import com.dravera.ie.pascal.library.util.DeviceModelUtil;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;
import com.dravera.ie.pascal.library.util.ManufacturerModelUtil;
import com.dravera.ie.pascal.library.validation.DeviceValidator;
import com.dravera.ie.pascal.library.validation.LibraryValidator;
import com.dravera.ie.pascal.library.validation.PAScalDeviceValidator;
import com.dravera.ie.pascal.library.validation.PAScalLibraryValidator;
import com.dravera.ie.pascal.library.validation.VdmaDeviceValidator;
import com.dravera.ie.pascal.library.validation.VdmaLibraryValidator;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Import and export of libraries in their file formats, and the library-level queries of the
 * export and import dialogs. Works on the libraries of {@link LibraryViewManager}.
 */
public final class LibraryManager {

	private static final String ZIP_EXTENSION = ".zip"; //$NON-NLS-1$

	private static LibraryManager instance;

	/** Results of {@link #isValidLibraryType} by library; emptied when anything in the library changes. */
	private final Map<DeviceLibrary, Map<ValidationType, Boolean>> validityCache
			= new WeakHashMap<DeviceLibrary, Map<ValidationType, Boolean>>();

	private LibraryManager() {
	}

	public static synchronized LibraryManager getInstance() {
		if (instance == null) {
			instance = new LibraryManager();
		}
		return instance;
	}

	/**
	 * Writes the export files of the given type ({@link LibraryFileType} name).
	 *
	 * @return the outcome; a file that cannot be written is reported as an error
	 * @throws LibraryException
	 *             for a type that cannot be exported
	 */
	public IResponse exportLibrary(IProgressMonitor monitor, ExportObject exportObject, String fileType)
			throws LibraryException {
		Response response = new Response();
		try {
			// An unknown type name throws IllegalArgumentException from valueOf. It is not turned
			// into a message.
			LibraryFileType type = LibraryFileType.valueOf(fileType);
			switch (type) {
			case VdmaLibFile:
			case PAScalPCLXFile:
				LibraryFileWriter.writeLibraryFile(exportObject, type);
				break;
			case LanguageFile:
				LibraryFileWriter.writeLanguageFile(exportObject);
				break;
			case SistemaLibFile:
				LibraryFileWriter.writeSistemaFiles(exportObject);
				break;
			default:
				// Reached by any file type beyond these four, which have no writer.
				throw new LibraryException(null, fileType);
			}
		} catch (IOException | SQLException e) {
			// Only I/O and database failures become an error message. A LibraryException goes to
			// the caller.
			return exportFailure(e);
		}
		return response;
	}

	/**
	 * @return the outcome of an export that failed for that cause: one error naming it
	 */
	public static IResponse exportFailure(Exception cause) {
		Response response = new Response();
		response.addMessage(new ResultMessage(
				LibraryMessages.ExportLibraryDialog_Failed_to_export + " " + cause.getLocalizedMessage(), MessageType.error)); //$NON-NLS-1$
		return response;
	}

	/**
	 * Imports the file of the request. A library file (.xml, .pclx, .slb, or the one library file
	 * of that type in a .zip, where a .pcl is upgraded) is added to the store under the name read
	 * from the file and the manufacturer, version and changeable flag of the request. A language
	 * file is merged into the loaded library it names.
	 *
	 * @return the outcome, with an error for a refused or unreadable file
	 */
	public IResponse importLibrary(IProgressMonitor monitor, ImportObject importObject, String fileType)
			throws LibraryException {
		// Parsed outside the try, so an unknown type name throws instead of being reported as an
		// unreadable file.
		LibraryFileType type = LibraryFileType.valueOf(fileType);
		Response response = new Response();
		String path = importObject.getFilepath();
		try {
			// Tested before the extension, so a language file is always read directly, even one
			// named .zip.
			if (type == LibraryFileType.LanguageFile) {
				importLanguage(new File(path), response);
			} else if (path.toLowerCase(Locale.ROOT).endsWith(ZIP_EXTENSION)) {
				importFromZip(importObject, type, response);
			} else {
				importLibraryFile(importObject, type, new File(path), response);
			}
		} catch (IOException | UncheckedIOException | SQLException e) {
			response.addMessage(new ResultMessage(NLS.bind(LibraryMessages.Import_Library_CannotReadFile, path),
					MessageType.error));
		}
		return response;
	}

	/**
	 * Imports the only library file of the type in the zip file.
	 */
	private void importFromZip(ImportObject importObject, LibraryFileType type, Response response)
			throws IOException, SQLException {
		// Created before the zip is opened. The finally block deletes it even when opening fails
		// or the import is refused.
		File directory = ImportExportFileUtil.createTempDir();
		try (ZipFile zipFile = new ZipFile(importObject.getFilepath())) {
			// A failed unzip gives an empty list and so falls under the same "no valid library
			// file" error.
			List<File> files = ImportExportFileUtil.unzipFileIntoDirectory(zipFile, directory)
					? ImportExportFileUtil.getLibraryFilesFromFolder(directory, type)
					: new ArrayList<File>();
			// Both zero and several files of the type are refused. The import never picks one of
			// several.
			if (files.size() != 1) {
				response.addMessage(new ResultMessage(
						NLS.bind(LibraryMessages.Import_Library_NoValidLibraryFile, importObject.getFilepath()),
						MessageType.error));
				return;
			}
			importLibraryFile(importObject, type, files.get(0), response);
		} finally {
			ImportExportFileUtil.deleteDirectory(directory);
		}
	}

	private void importLibraryFile(ImportObject importObject, LibraryFileType type, File file, Response response)
			throws IOException, SQLException {
		// Only VDMA and PCLX files pass the schema and CRC check. Sistema files go straight to
		// reading.
		if (type == LibraryFileType.VdmaLibFile || type == LibraryFileType.PAScalPCLXFile) {
			VdmaLibraryFileValidator validator = type == LibraryFileType.PAScalPCLXFile ? new PascalPclxFileValidator(type)
					: new VdmaLibraryFileValidator(type);
			if (!validator.validate(file.getPath())) {
				// A CRC error gets its own message. Every other failure is reported as a schema
				// error.
				String message = validator.getErrorType() == ValidationErrorType.CRC_ERROR
						? LibraryMessages.Import_VDMALibrary_CRCValidationError
						: LibraryMessages.Import_VDMA_SchemaValidationError;
				// The message names the path of the request, which for a zip is the archive and
				// not the extracted file.
				response.addMessage(new ResultMessage(NLS.bind(message, importObject.getFilepath()), MessageType.error));
				return;
			}
		}
		IImportDetails details = ImportContentProviderFactory.getImportDetails(type, file);
		DeviceLibrary library = readLibrary(type, file);
		Manufacturer header = library.getManufacturer();
		// The manufacturer of the file is kept unless the request says it was changed.
		header.setName(importObject.isManufacturerChanged() ? importObject.getManufacturerName() : details.getManufactureName());
		// The library name always comes from the file name, stripped of its extension, and never
		// from the request.
		header.setDBFileName(LibraryCommonUtil.formatToValidLibraryName(
				LibraryCommonUtil.getLibraryFileNameWithoutExtension(details.getLibraryFileName())));
		header.setVersion(importObject.getLibraryVersion());
		header.setEditable(importObject.isEditable());
		LibraryViewManager store = LibraryViewManager.getInstance();
		// Checked after the request has set name and version, so the same file imported again
		// under another version is accepted. The error shows "<library name>_<version>", for
		// example "Valves_1.2".
		if (store.findLibrary(header.getName(), header.getDBFileName(), header.getVersion()) != null) {
			response.addMessage(new ResultMessage(NLS.bind(LibraryMessages.Import_Library_AlreadyExists,
					header.getDBFileName() + "_" + header.getVersion()), MessageType.error)); //$NON-NLS-1$
			return;
		}
		store.addLibrary(library);
		// The library is only announced after it has been added to the store.
		store.changed();
	}

	/**
	 * @return the library stored in the file
	 */
	private static DeviceLibrary readLibrary(LibraryFileType type, File file) throws IOException, SQLException {
		if (type == LibraryFileType.SistemaLibFile) {
			// Sistema content comes as bytes and is decoded as UTF-8. The other formats are read
			// as text.
			return ImportExportFileUtil.fromXmi(
					new String(SistemaLibraryFile.read(file.getPath()).content(), StandardCharsets.UTF_8));
		}
		return ImportExportFileUtil.fromXmi(LibraryXmlFile.read(file).content());
	}

	/**
	 * Adds the languages of a language file to the loaded library it names, replacing an imported
	 * language of the same code: its key becomes an imported key with the file's language version,
	 * and each text is put at the path the file gives. Texts whose path leads to no text of the
	 * library are reported in one warning.
	 */
	private void importLanguage(File file, Response response) throws IOException {
		LanguageXmlFile languageFile = LanguageXmlFile.read(file);
		LibraryViewManager store = LibraryViewManager.getInstance();
		// The language file must name a loaded library by manufacturer, library name and version.
		// Without a match nothing changes.
		DeviceLibrary library = store.findLibrary(languageFile.manufacturer(), languageFile.libraryName(),
				languageFile.libraryVersion());
		if (library == null) {
			response.addMessage(new ResultMessage(
					NLS.bind(LibraryMessages.Import_LanguageFile_DoesNotMatch_SelectedLibrary, file.getName()),
					MessageType.error));
			return;
		}
		List<LanguageDef> languageDefs = library.getManufacturer().getLanguage().getLanguageKeys().getLanguageDef();
		// Counts unmatched texts across all languages of the file, so the single warning gives the
		// total.
		int unmatched = 0;
		for (Map.Entry<String, Map<String, String>> language : languageFile.texts().entrySet()) {
			String code = language.getKey();
			// Removes every key with this language code, whatever version it carries, so each code
			// has exactly one key afterwards.
			languageDefs.removeIf(languageDef -> new LanguageKeyData(languageDef.getLanguageKey()).getLanguageKey().equals(code));
			LanguageDef languageDef = LibraryFactory.eINSTANCE.createLanguageDef();
			languageDef.setLanguageKey(LanguageKeyData.getImportedKey(code, languageFile.languageVersion()));
			languageDefs.add(languageDef);
			// Old texts of this language are cleared from all texts first. Otherwise texts the
			// file leaves out would keep the previous translation.
			for (LanguageText text : LibraryFileWriter.getLanguageTexts(library)) {
				text.getTexts().removeKey(code);
			}
			for (Map.Entry<String, String> text : language.getValue().entrySet()) {
				// The key is an EMF URI fragment within the library. A path that resolves to
				// nothing or to something other than a LanguageText is counted as unmatched.
				EObject target = EcoreUtil.getEObject(library, text.getKey());
				if (target instanceof LanguageText) {
					((LanguageText) target).getTexts().put(code, text.getValue());
				} else {
					unmatched++;
				}
			}
		}
		if (unmatched > 0) {
			response.addMessage(new ResultMessage(unmatched
					+ " texts of the language file belong to no text of the library and were not imported.", //$NON-NLS-1$
					MessageType.warning));
		}
		// Saved even when every text was unmatched, because the language key has already been
		// replaced.
		store.saveLibrary(library);
		store.changed();
	}

	/**
	 * @return the changeable libraries of the manufacturer ({@link DeviceLibrary} elements)
	 */
	public List<Object> getEditableLibrariesByManufacturer(String manufacturerName) {
		return getLibraries(manufacturerName, true);
	}

	/**
	 * @return all libraries of the manufacturer ({@link DeviceLibrary} elements)
	 */
	public List<Object> getAllLibrariesFromManufacturer(String manufacturerName) {
		return getLibraries(manufacturerName, false);
	}

	private static List<Object> getLibraries(String manufacturerName, boolean editableOnly) {
		List<Object> libraries = new ArrayList<Object>();
		for (DeviceLibrary library : LibraryViewManager.getInstance().getLibraries()) {
			Manufacturer header = library.getManufacturer();
			// Manufacturer names must match exactly, case included.
			if (header.getName().equals(manufacturerName) && (!editableOnly || header.isEditable())) {
				libraries.add(library);
			}
		}
		return libraries;
	}

	/**
	 * Whether the whole library (header, devices, use cases) passes the library and device rules
	 * of the validation type. Results are kept until the library changes.
	 */
	public synchronized boolean isValidLibraryType(DeviceLibrary library, ValidationType validationType) {
		Map<ValidationType, Boolean> results = validityCache.get(library);
		if (results == null) {
			Map<ValidationType, Boolean> newResults = new EnumMap<ValidationType, Boolean>(ValidationType.class);
			// Added once per library, when its first result is cached. EContentAdapter follows the
			// whole content tree, so an edit to a device or use case also empties the results.
			library.eAdapters().add(new EContentAdapter() {
				@Override
				public void notifyChanged(Notification notification) {
					super.notifyChanged(notification);
					// Touch notifications change no value and keep the results.
					if (!notification.isTouch()) {
						// Same monitor as this method, so emptying the map cannot overlap a
						// computeIfAbsent on it. The map is cleared rather than removed, which
						// keeps the one adapter tied to the cached map.
						synchronized (LibraryManager.this) {
							newResults.clear();
						}
					}
				}
			});
			validityCache.put(library, newResults);
			results = newResults;
		}
		// Each validation type is computed at most once per unchanged library, while the lock is
		// held.
		return results.computeIfAbsent(validationType, type -> isValid(library, type));
	}

	private static boolean isValid(DeviceLibrary library, ValidationType validationType) {
		// Every type other than PASCAL is checked with the VDMA rules.
		boolean pascal = validationType == ValidationType.PASCAL;
		LibraryValidator libraryValidator = pascal ? new PAScalLibraryValidator() : new VdmaLibraryValidator();
		DeviceValidator deviceValidator = pascal ? new PAScalDeviceValidator() : new VdmaDeviceValidator();
		Manufacturer header = library.getManufacturer();
		Language language = header.getLanguage();
		String manufacturerName = header.getName();
		String libraryName = header.getDBFileName();
		String version = header.getVersion();
		// Icons and linked documents are looked up in the folder holding the library's file.
		String resourcePath = new File(library.eResource().getURI().toFileString()).getParent();
		// All rules run and are collected. The library is valid only when every result is valid.
		List<Result> results = new ArrayList<Result>();
		results.add(libraryValidator.validateManufacturerName(manufacturerName));
		results.add(libraryValidator.validateDbFileName(libraryName));
		results.add(libraryValidator.validateVersion(libraryName, version));
		results.add(libraryValidator.validateLibraryDescription(
				ManufacturerModelUtil.getInformation(language, header.getInformation())));
		results.add(libraryValidator.validateIcon(manufacturerName, libraryName, version, header.getIconFileName(),
				resourcePath));
		results.add(libraryValidator.validateURL(header.getURL()));
		// A library without device set has no devices to check.
		List<Device> devices = header.getDevices() == null ? new ArrayList<Device>() : header.getDevices().getDevice();
		for (Device device : devices) {
			String identifier = device.getPartNumber();
			results.add(deviceValidator.validateDeviceName(DeviceModelUtil.getDeviceName(language, device.getName())));
			results.add(deviceValidator.validatePartNumber(identifier));
			results.add(deviceValidator.validateIcon(manufacturerName, libraryName, version, device.getIconFileName(),
					resourcePath));
			results.add(deviceValidator.validateURL(manufacturerName, libraryName, version,
					LanguageModelUtil.getText(language, device.getDocument()), resourcePath));
			results.add(deviceValidator.validateDeviceDescription(DeviceModelUtil.getDescription(language, device.getDescription())));
			// A device without use cases is checked only on its own fields.
			if (device.getUseCases() != null) {
				for (UseCase useCase : device.getUseCases().getUseCase()) {
					String useCaseId = useCase.getId(language);
					DeviceType deviceType = useCase.getParameter().getDeviceType();
					results.add(deviceValidator.validateUseCaseDescription(LanguageModelUtil.getText(language, useCase.getDescription())));
					results.addAll(validateDeviceType(deviceValidator, identifier, useCaseId, deviceType));
				}
			}
		}
		return results.stream().allMatch(Result::isValid);
	}

	/**
	 * The value rules of the device type's kind: PFHd for kind 1 (PL/SIL); the chosen value and
	 * RDF for kinds 2 (MTTF) and 3 (B10); the mission time for all.
	 */
	private static List<Result> validateDeviceType(DeviceValidator validator, String identifier, String useCaseId,
			DeviceType deviceType) {
		List<Result> results = new ArrayList<Result>();
		// A kind other than 1, 2 or 3 gets only the mission-time rule.
		if (deviceType.getKind() == 1) {
			results.add(validator.validatePfhd(identifier, useCaseId, DomainModel2GUI.toText(deviceType.getPFHD())));
		}
		if (deviceType.getKind() == 2 || deviceType.getKind() == 3) {
			results.add(validateChoice(validator, identifier, useCaseId, deviceType));
			// An absent RDF adds no result and so does not fail the library.
			if (deviceType.getRDF() != null) {
				results.add(validator.validateRdf(deviceType.getRDF()));
			}
		}
		results.add(validator.validateMissionTime(identifier, useCaseId,
				DomainModel2GUI.toText(deviceType.getMissionTime())));
		return results;
	}

	/**
	 * The rule of the chosen reliability value; the choice is the text of the device dialog's
	 * combo. Without a known choice, the value counts as missing.
	 */
	private static Result validateChoice(DeviceValidator validator, String identifier, String useCaseId,
			DeviceType deviceType) {
		// Kind 3 with choice B10 uses the B10 rule. Any other known choice uses B10d. An unknown
		// choice checks B10d with no value, so it counts as missing.
		if (deviceType.getKind() == 3) {
			DeviceType3.DeviceType3Choices choice = DeviceType3.DeviceType3Choices.getEnum(deviceType.getChoice());
			if (choice == DeviceType3.DeviceType3Choices.B10) {
				return validator.validateB10(identifier, useCaseId, DomainModel2GUI.toText(deviceType.getB10()));
			}
			return validator.validateB10D(identifier, useCaseId,
					choice == null ? null : DomainModel2GUI.toText(deviceType.getB10d()));
		}
		DeviceType2.DeviceType2Choices choice = DeviceType2.DeviceType2Choices.getEnum(deviceType.getChoice());
		// A kind 2 type with an unknown choice is checked as a missing MTTFd.
		if (choice == null) {
			return validator.validateMttfd(identifier, useCaseId, null);
		}
		switch (choice) {
		case LambdaD:
			return validator.validateLamdbaD(identifier, useCaseId, DomainModel2GUI.toText(deviceType.getLambdaD()));
		case MTTF:
			return validator.validateMttf(identifier, useCaseId, DomainModel2GUI.toText(deviceType.getMTTF()));
		case MTBF:
			return validator.validateMtbf(identifier, useCaseId, DomainModel2GUI.toText(deviceType.getMTBF()));
		// MTTFd and any other choice fall back to the MTTFd rule.
		default:
			return validator.validateMttfd(identifier, useCaseId, DomainModel2GUI.toText(deviceType.getMTTFD()));
		}
	}

	/**
	 * @return a new library with the header of the given one and only the devices of the device
	 *         sets; the given library stays unchanged
	 */
	public DeviceLibrary getNewLibraryFromDeviceSetUsingCurrentLibInfomation(DeviceLibrary library,
			List<DeviceSetElement> deviceSets) {
		// A part number's id is the id of the device it stands for.
		Set<String> deviceIds = new HashSet<String>();
		for (DeviceSetElement deviceSet : deviceSets) {
			for (PartNumber partNumber : deviceSet.getPartNumbers()) {
				deviceIds.add(partNumber.getId());
			}
		}
		// A deep copy, so dropping devices leaves the given library and its resource untouched.
		DeviceLibrary newLibrary = EcoreUtil.copy(library);
		newLibrary.getManufacturer().getDevices().getDevice().removeIf(device -> !deviceIds.contains(device.getId()));
		return newLibrary;
	}

	/**
	 * @return the elements with each device set replaced by all its stored devices (part numbers),
	 *         archived ones too, whatever the tree shows
	 */
	public List<LibraryElement> getDevicesToDelete(List<LibraryElement> elements) {
		List<LibraryElement> devices = new ArrayList<LibraryElement>();
		for (LibraryElement element : elements) {
			if (element instanceof DeviceSetElement) {
				DeviceLibrary library = LibraryViewManager.getInstance().findLibrary(element);
				// All stored devices named like the set, found in the set's own library.
				for (Device device : LibraryViewManager.findDevices(library, element.getName())) {
					devices.add(LibraryViewManager.partNumber(device, library.getManufacturer()));
				}
			} else {
				// Any other element, including a single part number, is kept as it is.
				devices.add(element);
			}
		}
		return devices;
	}
}
