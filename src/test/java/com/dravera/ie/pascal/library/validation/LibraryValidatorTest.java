/*
 * Checks the VDMA library rules through LibraryValidator by calling each validate method with
 * passing and failing values and reading isValid; the PAScal validator is brought in only for the
 * description limit.
 */
package com.dravera.ie.pascal.library.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class LibraryValidatorTest {

	private final LibraryValidator vdma = new VdmaLibraryValidator();

	@Test
	public void manufacturerNameIsMandatory() {
		assertFalse(vdma.validateManufacturerName("").isValid());
		assertTrue(vdma.validateManufacturerName("Maker").isValid());
	}

	@Test
	public void libraryNameMustBeAFileName() {
		assertFalse(vdma.validateDbFileName(null).isValid());
		// A slash cannot appear in a file name, while a space can.
		assertFalse(vdma.validateDbFileName("Safety/Relays").isValid());
		assertTrue(vdma.validateDbFileName("Safety relays").isValid());
	}

	@Test
	public void versionHasThreeNumberParts() {
		// 1.10.0 shows that a part may have more than one digit, 1.0 has only two parts, and a
		// ten-digit part is rejected.
		assertTrue(vdma.validateVersion("L", "1.10.0").isValid());
		assertFalse(vdma.validateVersion("L", "1.0").isValid());
		assertFalse(vdma.validateVersion("L", "1234567890.0.0").isValid());
	}

	@Test
	public void informationLimitDependsOnRuleSet() {
		// 1025 characters fail under VDMA but pass under PAScal, while 8193 fail under PAScal; a
		// null description passes, so it is optional.
		String text = String.join("", Collections.nCopies(1025, "x"));
		assertTrue(vdma.validateLibraryDescription(null).isValid());
		assertFalse(vdma.validateLibraryDescription(text).isValid());
		assertTrue(new PAScalLibraryValidator().validateLibraryDescription(text).isValid());
		assertFalse(new PAScalLibraryValidator().validateLibraryDescription(String.join("", Collections.nCopies(8193, "x"))).isValid());
	}

	@Test
	public void urlIsOptionalAndWellFormed() {
		assertTrue(vdma.validateURL(null).isValid());
		assertTrue(vdma.validateURL("https://www.example.com/libraries").isValid());
		// An address without a scheme fails, and so does a well-formed address once a
		// 1024-character path is added to it.
		assertFalse(vdma.validateURL("www.example.com").isValid());
		assertFalse(vdma.validateURL("http://www.example.com/" + String.join("", Collections.nCopies(1024, "x"))).isValid());
	}
}
