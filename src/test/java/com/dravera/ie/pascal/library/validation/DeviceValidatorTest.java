/*
 * Exercises the VDMA device rules through DeviceValidator by checking isValid and, in two cases,
 * the message text; the PAScal validator appears only where the length limits differ. A
 * TemporaryFolder gives the base path for the icon and document checks, so relative names resolve
 * against files created for each test.
 */
package com.dravera.ie.pascal.library.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceValidatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final DeviceValidator vdma = new VdmaDeviceValidator();

	@Test
	public void nameAndPartNumberAreMandatory() {
		// A name made only of whitespace fails, so a blank name counts as missing.
		assertFalse(vdma.validateDeviceName(" ").isValid());
		assertTrue(vdma.validateDeviceName("Relay").isValid());
		assertFalse(vdma.validatePartNumber(null).isValid());
		assertTrue(vdma.validatePartNumber("A1").isValid());
	}

	@Test
	public void rateNeedsAPositiveNumber() {
		assertTrue(vdma.validatePfhd("A1", "1", "2.5E-8").isValid());
		assertTrue(vdma.validateLamdbaD("A1", "1", "0.000001").isValid());
		// Zero fails the positive-number rule, and a comma as decimal separator is rejected rather
		// than read as 2.5.
		assertFalse(vdma.validatePfhd("A1", "1", "0").isValid());
		assertFalse(vdma.validateLamdbaD("A1", "1", "2,5").isValid());
	}

	@Test
	public void missingMandatoryValueNamesDeviceAndUseCase() {
		// A null value counts as missing, and the message must quote both the device and the use
		// case identifiers, with the space kept.
		String message = vdma.validatePfhd("A1 2", "UC7", null).getMessage();
		assertTrue(message, message.contains("A1 2") && message.contains("UC7"));
	}

	@Test
	public void missionTimeIsOptionalWithTwoIntegerDigits() {
		assertTrue(vdma.validateMissionTime("A1", "1", null).isValid());
		assertTrue(vdma.validateMissionTime("A1", "1", "20.5").isValid());
		// 120 has three integer digits, one more than allowed, while 20.5 passes with two.
		assertFalse(vdma.validateMissionTime("A1", "1", "120").isValid());
	}

	@Test
	public void yearsAllowSevenIntegerDigits() {
		// 1234567.5 has seven integer digits and passes, while 12345678 has eight and fails; MTBF
		// is mandatory, so null fails.
		assertTrue(vdma.validateMttfd("A1", "1", "1234567.5").isValid());
		assertFalse(vdma.validateMttf("A1", "1", "12345678").isValid());
		assertFalse(vdma.validateMtbf("A1", "1", null).isValid());
	}

	@Test
	public void cyclesAreWholeNumbers() {
		assertTrue(vdma.validateB10D("A1", "1", "2000000").isValid());
		assertFalse(vdma.validateB10("A1", "1", "1.5").isValid());
	}

	@Test
	public void rdfIsOptionalPercent() {
		assertTrue(vdma.validateRdf("").isValid());
		assertTrue(vdma.validateRdf("100").isValid());
		assertFalse(vdma.validateRdf("100.5").isValid());
	}

	@Test
	public void descriptionLimitDependsOnRuleSet() {
		// 2000 characters exceed the VDMA device limit but fit the PAScal use case limit, and five
		// copies, 10000 characters, exceed the PAScal device limit.
		String text = String.join("", Collections.nCopies(2000, "x"));
		assertFalse(vdma.validateDeviceDescription(text).isValid());
		assertTrue(new PAScalDeviceValidator().validateUseCaseDescription(text).isValid());
		assertFalse(new PAScalDeviceValidator().validateDeviceDescription(text + text + text + text + text).isValid());
	}

	@Test
	public void iconMustBeAnExistingPng() throws IOException {
		folder.newFile("icon.png");
		String path = folder.getRoot().getPath();
		// An empty icon name passes, so the icon is optional; a named icon must exist under the
		// path and end in png.
		assertTrue(vdma.validateIcon("M", "L", "1.0.0", "", path).isValid());
		assertTrue(vdma.validateIcon("M", "L", "1.0.0", "icon.png", path).isValid());
		assertFalse(vdma.validateIcon("M", "L", "1.0.0", "other.png", path).isValid());
		assertFalse(vdma.validateIcon("M", "L", "1.0.0", "icon.jpg", path).isValid());
	}

	@Test
	public void documentIsAWebAddressOrAnExistingPdf() throws IOException {
		File pdf = folder.newFile("doc.pdf");
		String path = folder.getRoot().getPath();
		// Relative names resolve against the folder, and an absolute path to the same file passes
		// as well.
		for (String good : Arrays.asList("https://www.example.com/doc", "doc.pdf", pdf.getAbsolutePath())) {
			assertTrue(good, vdma.validateURL("M", "L", "1.0.0", good, path).isValid());
		}
		for (String bad : Arrays.asList("http://", "doc.txt", "missing.pdf")) {
			assertFalse(bad, vdma.validateURL("M", "L", "1.0.0", bad, path).isValid());
		}
		// The message for a wrong extension must equal URLValidator's message with pdf as the
		// required extension.
		assertEquals(vdma.validateURL("M", "L", "1.0.0", "doc.txt", path).getMessage(),
				URLValidator.validateURLAndExtension("M", "L", "1.0.0", "doc.txt", "pdf", path).getMessage());
	}
}
