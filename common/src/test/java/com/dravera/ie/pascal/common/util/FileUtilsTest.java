/*
 * Checks, in a temporary folder, that FileUtils.copy copies a folder tree, including a nested
 * file, into another folder.
 */
package com.dravera.ie.pascal.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The default libraries are copied into the chosen folder with {@link FileUtils#copy}.
 */
public class FileUtilsTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test
	public void copyPutsTheFolderWithItsContentIntoTheTarget() throws Exception {
		File source = temporaryFolder.newFolder("defaults", "ISO and IEC");
		new File(source, "sub").mkdir();
		Files.write(new File(source, "sub/lib.xml").toPath(), "library".getBytes("UTF-8"));
		File target = temporaryFolder.newFolder("chosen");

		FileUtils.copy(source, target);

		// The copy lands under the source folder's own name, blanks included, rather than directly
		// in chosen, and the nested file keeps its bytes.
		File copied = new File(target, "ISO and IEC/sub/lib.xml");
		assertEquals("library", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
	}
}
