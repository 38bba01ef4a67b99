package com.dravera.ie.pascal.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * File system helpers.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Copies the file or folder (with everything below it) into the target folder, so
	 * "a/Lib" copied to "b" gives "b/Lib". Existing files are overwritten.
	 */
	public static void copy(File source, File target) throws IOException {
		Path from = source.toPath();
		// For a folder, the first walked path is the folder itself, so createDirectories also
		// makes the target folder. A single file needs the target folder to exist already.
		Path to = target.toPath().resolve(source.getName());
		// Files.walk keeps directories open until the stream is closed.
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk lists a folder before its content, so folders exist before their files.
			for (Iterator<Path> iterator = paths.iterator(); iterator.hasNext();) {
				Path path = iterator.next();
				// Resolving by string also works when source and target lie on different file
				// systems.
				Path destination = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(destination);
				} else {
					// Files that exist in the target but not in the source are left in place.
					Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * True when a file or folder of that name exists; false for null.
	 */
	public static boolean isFileExist(String fileName) {
		return fileName != null && new File(fileName).exists();
	}
}
