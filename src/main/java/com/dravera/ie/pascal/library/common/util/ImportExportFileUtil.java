package com.dravera.ie.pascal.library.common.util;

import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.LibraryPackage;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * File helpers of library import and export: temporary folders and copies, zip extraction, the
 * names of .slb files, checksums and the library content as XMI.
 */
public final class ImportExportFileUtil {

	private static final String TEMP_PREFIX = "library"; //$NON-NLS-1$

	private ImportExportFileUtil() {
	}

	/**
	 * The path of the .slb file of one language and one function (subsystem):
	 * {@code <dir><name>_<language>_<subsystem>.slb}. Export and its overwrite check both use it.
	 */
	public static String generateSistemaFilename(String dirWithSeparator, String baseName, String languageCode,
			String subsystemLabel) {
		// For example, "C:/out/", "Sensors", "de" and "SF1" give "C:/out/Sensors_de_SF1.slb". The
		// directory must already end with a separator.
		return dirWithSeparator + baseName + "_" + languageCode + "_" + subsystemLabel + "." //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ LibraryFileType.SistemaLibFile.getExtension();
	}

	/**
	 * Copies a .slb file to a new temporary file, so the database engine never opens the user's
	 * file.
	 *
	 * @return the path of the copy
	 */
	public static String getTempCopyOfSistemaLibrary(String slbPath) throws IOException {
		// Each call gets a fresh name, so copies never collide. REPLACE_EXISTING is needed because
		// createTempFile has already made the empty file.
		Path copy = Files.createTempFile(TEMP_PREFIX, "." + LibraryFileType.SistemaLibFile.getExtension()); //$NON-NLS-1$
		Files.copy(Path.of(slbPath), copy, StandardCopyOption.REPLACE_EXISTING);
		// The copy stays on disk for the caller to delete.
		return copy.toString();
	}

	/**
	 * @return a new, empty folder under the temporary folder
	 */
	public static File createTempDir() {
		try {
			return Files.createTempDirectory(TEMP_PREFIX).toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Extracts every entry of the zip file into the folder.
	 *
	 * @return false, with nothing extracted, when an entry would land outside the folder
	 */
	public static boolean unzipFileIntoDirectory(ZipFile zipFile, File directory) throws IOException {
		// The root is absolute and normalized so that startsWith compares paths of the same form.
		Path root = directory.toPath().toAbsolutePath().normalize();
		// Every entry is checked before anything is written, so a rejected archive leaves the
		// folder unchanged.
		for (ZipEntry entry : Collections.list(zipFile.entries())) {
			// An entry such as "../x.pcl", or one with an absolute name, resolves outside the root
			// and rejects the whole archive.
			if (!root.resolve(entry.getName()).normalize().startsWith(root)) {
				return false;
			}
		}
		for (ZipEntry entry : Collections.list(zipFile.entries())) {
			Path target = root.resolve(entry.getName()).normalize();
			if (entry.isDirectory()) {
				Files.createDirectories(target);
			} else {
				// Parents are created because an archive may list a file without an entry for its
				// folder.
				Files.createDirectories(target.getParent());
				try (InputStream in = zipFile.getInputStream(entry)) {
					// A later entry with the same name overwrites an earlier one.
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return true;
	}

	/**
	 * @return the files under the folder (sub-folders included) with the extension of the type,
	 *         ignoring case
	 */
	public static List<File> getLibraryFilesFromFolder(File folder, LibraryFileType fileType) {
		// The file name is lower-cased before comparing, so "A.XML" matches only if the type's
		// extension is lower case.
		String suffix = "." + fileType.getExtension(); //$NON-NLS-1$
		// The walk stream holds directory handles open, so it is closed by try-with-resources.
		try (Stream<Path> files = Files.walk(folder.toPath())) {
			return files.filter(Files::isRegularFile)
					.filter(file -> file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(suffix))
					.map(Path::toFile).collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Deletes the folder with everything in it.
	 *
	 * @return true if it is gone
	 */
	public static boolean deleteDirectory(File directory) {
		try (Stream<Path> files = Files.walk(directory.toPath())) {
			// Reverse order puts children before their folder, so each folder is empty when its
			// turn comes. A failed single delete shows only in the result.
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			return false;
		}
		// A folder that does not exist makes walk throw, which returns false.
		return !directory.exists();
	}

	/**
	 * @return the CRC32 of the UTF-8 bytes of the text as 8 upper-case hex digits
	 */
	public static String crc32(String text) {
		return crc32(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the CRC32 of the bytes as 8 upper-case hex digits
	 */
	public static String crc32(byte[] bytes) {
		CRC32 crc = new CRC32();
		crc.update(bytes);
		// %08X pads with zeros, so 0x1A2B gives "00001A2B". CRC32 values use only the low 32 bits
		// of the long.
		return String.format("%08X", crc.getValue()); //$NON-NLS-1$
	}

	/**
	 * @return a copy of the library as an XMI document; the library itself is left where it is
	 */
	public static String toXmi(DeviceLibrary library) throws IOException {
		Resource resource = new XMIResourceImpl(URI.createURI("library.xmi")); //$NON-NLS-1$
		// A copy is added because adding the library itself would take it out of its current
		// resource.
		resource.getContents().add(EcoreUtil.copy(library));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map<Object, Object> options = new HashMap<Object, Object>();
		options.put(XMLResource.OPTION_ENCODING, StandardCharsets.UTF_8.name());
		// Fixed encoding and line ends make equal libraries give equal text on every platform.
		options.put(XMLResource.OPTION_LINE_DELIMITER, "\n"); //$NON-NLS-1$
		resource.save(out, options);
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * @return the library of an XMI document, in a resource of its own (adding it to another
	 *         resource takes it out of that one)
	 */
	public static DeviceLibrary fromXmi(String xmi) throws IOException {
		// Touching eINSTANCE initializes the package, so loading can resolve the document's
		// namespace.
		LibraryPackage.eINSTANCE.getNsURI();
		Resource resource = new XMIResourceImpl(URI.createURI("library.xmi")); //$NON-NLS-1$
		resource.load(new ByteArrayInputStream(xmi.getBytes(StandardCharsets.UTF_8)), null);
		// An empty or foreign document fails as an IOException rather than as a
		// ClassCastException.
		if (resource.getContents().isEmpty() || !(resource.getContents().get(0) instanceof DeviceLibrary)) {
			throw new IOException("No library in the content"); //$NON-NLS-1$
		}
		return (DeviceLibrary) resource.getContents().get(0);
	}
}
