package com.dravera.ie.pascal.library.export;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.LanguageDef;
import com.dravera.ie.pascal.library.LanguageText;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.UseCases;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LanguageKeyData;
import com.dravera.ie.pascal.library.common.util.LanguageXmlFile;
import com.dravera.ie.pascal.library.common.util.LibraryXmlFile;
import com.dravera.ie.pascal.library.common.util.SistemaLibraryFile;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Writes the export files of a library: .xml and .pclx library files, language files and .slb
 * files. The library of the export request is left unchanged; a copy gets the new version, the
 * changeable flag and the chosen language.
 */
public final class LibraryFileWriter {

	/** Root element of an .xml library file (library.xsd). */
	public static final String VDMA_ROOT = "vdmaLibrary"; //$NON-NLS-1$

	/** Root element of a .pclx library file (pclx.xsd). */
	public static final String PCLX_ROOT = "pclxLibrary"; //$NON-NLS-1$

	private LibraryFileWriter() {
	}

	/**
	 * Writes an .xml or .pclx library file at directory + file name. An .xml file is never
	 * changeable; a .pclx file is changeable as the request says.
	 */
	public static void writeLibraryFile(ExportObject export, LibraryFileType fileType) throws IOException {
		// An .xml file is always written non-changeable, both in its header and in the copied
		// library.
		boolean changeable = fileType == LibraryFileType.PAScalPCLXFile && export.isChangeable();
		// A copy, so the library of the request keeps its version, flag and languages.
		DeviceLibrary library = prepareCopy(export, changeable);
		Manufacturer header = library.getManufacturer();
		// The checksum covers exactly this XMI text, so the content must not change between here
		// and the write.
		String content = ImportExportFileUtil.toXmi(library);
		// Any type other than VdmaLibFile gets the .pclx root element.
		new LibraryXmlFile(header.getName(), header.getDBFileName(), header.getVersion(), LibraryXmlFile.FORMAT_VERSION,
				String.valueOf(changeable), header.getURL(), header.getIconFileName(), getInformation(header),
				ImportExportFileUtil.crc32(content), content).write(new File(export.getDirectory() + export.getFileName()),
						fileType == LibraryFileType.VdmaLibFile ? VDMA_ROOT : PCLX_ROOT);
	}

	/**
	 * Writes a language file at directory + file name with the texts of the chosen language, or of
	 * all languages. Its language version is the library version.
	 */
	public static void writeLanguageFile(ExportObject export) throws IOException {
		// No copy is prepared, so a version raised by the request does not apply to language
		// files.
		DeviceLibrary library = export.getLibrary();
		Manufacturer header = library.getManufacturer();
		List<String> codes = new ArrayList<String>();
		// For all languages there is one code per language definition, in definition order.
		if (isAllLanguages(export.getLanguage())) {
			for (LanguageDef languageDef : header.getLanguage().getLanguageKeys().getLanguageDef()) {
				codes.add(new LanguageKeyData(languageDef.getLanguageKey()).getLanguageKey());
			}
		} else {
			codes.add(new LanguageKeyData(export.getLanguage()).getLanguageKey());
		}
		// Linked maps fix the order of languages and texts, so the written file and the checksum
		// computed from getContent see the same order.
		Map<String, Map<String, String>> texts = new LinkedHashMap<String, Map<String, String>>();
		List<String> names = new ArrayList<String>();
		for (String code : codes) {
			Map<String, String> languageTexts = new LinkedHashMap<String, String>();
			for (LanguageText text : getLanguageTexts(library)) {
				if (text.getTexts().containsKey(code)) {
					// A text missing in this language is left out, not filled from the primary
					// language.
					languageTexts.put(EcoreUtil.getRelativeURIFragmentPath(library, text), text.getTexts().get(code));
				}
			}
			texts.put(code, languageTexts);
			// Names "A" and "B" are joined into the single string "A, B".
			names.add(LanguageKeyData.getLanguageName(code));
		}
		// The library version is written twice, once as the library version and once as the
		// language version.
		new LanguageXmlFile(header.getName(), header.getDBFileName(), header.getVersion(), String.join(", ", names), //$NON-NLS-1$
				header.getVersion(), ImportExportFileUtil.crc32(LanguageXmlFile.getContent(texts)), texts)
						.write(new File(export.getDirectory() + export.getFileName()));
	}

	/**
	 * Writes one .slb file for each function of the request, in the language of the request, at
	 * the path {@link ImportExportFileUtil#generateSistemaFilename} gives. Each file holds the
	 * devices with use cases of that function, and only those use cases.
	 */
	public static void writeSistemaFiles(ExportObject export) throws IOException, SQLException {
		// Version, flag and language are applied once. Each function then works on its own copy,
		// so removals for one function do not reach the next.
		DeviceLibrary library = prepareCopy(export, export.isChangeable());
		List<FunctionType> functions = export.getFunctions();
		for (int index = 0; index < functions.size(); index++) {
			DeviceLibrary functionLibrary = EcoreUtil.copy(library);
			keepFunction(functionLibrary, functions.get(index));
			Manufacturer header = functionLibrary.getManufacturer();
			// The checksum is taken over the same UTF-8 bytes that are stored.
			byte[] content = ImportExportFileUtil.toXmi(functionLibrary).getBytes(StandardCharsets.UTF_8);
			// The format version comes from LibraryCommonUtil rather than FORMAT_VERSION, and the
			// changeable flag is written as requested.
			new SistemaLibraryFile(header.getName(), header.getDBFileName(),
					LibraryCommonUtil.getMostRecentSistemaVersionSupported(), export.isChangeable(), header.getURL(),
					header.getIconFileName(), getInformation(header), ImportExportFileUtil.crc32(content), content)
							.write(ImportExportFileUtil.generateSistemaFilename(export.getDirectory(), export.getFileName(),
									export.getLanguage(), getSubsystemLabel(functions, index)));
		}
	}

	/**
	 * The label of a function in .slb file names: its name, or its position (from 1) among the
	 * exported functions when the program runs in Japanese. The export dialog's overwrite check
	 * must build the same names.
	 */
	public static String getSubsystemLabel(List<FunctionType> functions, int index) {
		// Only the language is compared, so any Japanese locale qualifies. Functions [INPUT,
		// LOGIC] give "1" and "2" in Japanese, "INPUT" and "LOGIC" otherwise.
		if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())) {
			return String.valueOf(index + 1);
		}
		return functions.get(index).name();
	}

	/**
	 * @return a copy of the library with the requested version and changeable flag, reduced to the
	 *         requested language
	 */
	private static DeviceLibrary prepareCopy(ExportObject export, boolean changeable) {
		DeviceLibrary library = EcoreUtil.copy(export.getLibrary());
		Manufacturer header = library.getManufacturer();
		if (export.isVersionUpdateRequired()) {
			header.setVersion(export.getVersion());
		}
		// The flag is set on the copy even when false, overriding the library's own value.
		header.setEditable(changeable);
		if (!isAllLanguages(export.getLanguage())) {
			reduceToLanguage(library, new LanguageKeyData(export.getLanguage()).getLanguageKey());
		}
		return library;
	}

	private static boolean isAllLanguages(String language) {
		// The "all languages" option text is matched with letter case ignored.
		return language.equalsIgnoreCase(LibraryMessages.ExportLanguageLibraryDialog_All_languages_option);
	}

	/**
	 * Keeps only the language key and the texts of one language. A text missing in that language
	 * takes the text of the library's primary language.
	 */
	private static void reduceToLanguage(DeviceLibrary library, String code) {
		List<LanguageDef> languageDefs = library.getManufacturer().getLanguage().getLanguageKeys().getLanguageDef();
		// The primary language is read before the removal below, which may drop its definition.
		String primary = new LanguageKeyData(languageDefs.get(0).getLanguageKey()).getLanguageKey();
		// Keys are compared after normalizing through LanguageKeyData.
		languageDefs.removeIf(languageDef -> !new LanguageKeyData(languageDef.getLanguageKey()).getLanguageKey().equals(code));
		for (LanguageText text : getLanguageTexts(library)) {
			// A text missing in both this language and the primary one ends up with no entries.
			String value = text.getTexts().containsKey(code) ? text.getTexts().get(code) : text.getTexts().get(primary);
			text.getTexts().clear();
			if (value != null) {
				text.getTexts().put(code, value);
			}
		}
	}

	/**
	 * Removes the use cases without that function, and the devices left without use cases.
	 */
	private static void keepFunction(DeviceLibrary library, FunctionType function) {
		// The iterator's remove is used because devices are deleted during the loop.
		Iterator<Device> devices = library.getManufacturer().getDevices().getDevice().iterator();
		while (devices.hasNext()) {
			UseCases useCases = devices.next().getUseCases();
			if (useCases != null) {
				useCases.getUseCase().removeIf(useCase -> !hasFunction(useCase, function));
			}
			// Devices without a UseCases element are removed as well.
			if (useCases == null || useCases.getUseCase().isEmpty()) {
				devices.remove();
			}
		}
	}

	/**
	 * @return whether the use case has the function (input, logic or output)
	 */
	public static boolean hasFunction(UseCase useCase, FunctionType function) {
		switch (function) {
		case INPUT:
			return useCase.isInput();
		case LOGIC:
			return useCase.isLogic();
		// OUTPUT and any other value land here.
		default:
			return useCase.isOutput();
		}
	}

	/**
	 * @return every multilingual text of the library
	 */
	public static List<LanguageText> getLanguageTexts(DeviceLibrary library) {
		List<LanguageText> texts = new ArrayList<LanguageText>();
		// eAllContents visits every nested object but not the library itself.
		for (TreeIterator<EObject> contents = library.eAllContents(); contents.hasNext();) {
			EObject content = contents.next();
			if (content instanceof LanguageText) {
				texts.add((LanguageText) content);
			}
		}
		return texts;
	}

	/**
	 * @return the library information in the program language, else in the primary language
	 */
	private static String getInformation(Manufacturer header) {
		return LanguageModelUtil.getText(header.getLanguage(), header.getInformation());
	}
}
