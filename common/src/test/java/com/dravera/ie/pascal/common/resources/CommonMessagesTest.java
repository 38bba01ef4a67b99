/*
 * Reads every public static String field of CommonMessages by reflection, and puts the search
 * labels into a set to find duplicates.
 */
package com.dravera.ie.pascal.common.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * Every message has a text, and the search parameters, which the search tells apart by their
 * text, are all different.
 */
public class CommonMessagesTest {

	@Test
	public void everyMessageHasAText() throws Exception {
		// getFields gives only public fields; the filter keeps the static String ones, which
		// field.get(null) reads without an instance. The field name is the failure message, so a
		// failure names the text that is missing.
		for (Field field : CommonMessages.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				String text = (String) field.get(null);
				// Besides null and an empty text, a text starting with that prefix counts as
				// missing.
				assertFalse(field.getName(), text == null || text.isEmpty() || text.startsWith("NLS missing message"));
			}
		}
	}

	@Test
	public void searchParametersAreDistinct() {
		// The 24 labels offered as search parameters.
		List<String> parameters = Arrays.asList(CommonMessages.LibrarySearch_All, CommonMessages.LibrarySearch_Name,
				CommonMessages.LibrarySearch_Description, CommonMessages.LibrarySearch_Id,
				CommonMessages.LibrarySearch_Material_Number, CommonMessages.LibrarySearch_opmode_Name,
				CommonMessages.LibrarySearch_Architectural_constraint, CommonMessages.LibrarySearch_PL,
				CommonMessages.LibrarySearch_SILCL, CommonMessages.LibrarySearch_PFHD, CommonMessages.LibrarySearch_MTTFD,
				CommonMessages.LibrarySearch_LambdaD, CommonMessages.LibrarySearch_MTTF, CommonMessages.LibrarySearch_MTBF,
				CommonMessages.LibrarySearch_B10d, CommonMessages.LibrarySearch_B10, CommonMessages.LibrarySearch_RDF,
				CommonMessages.LibrarySearch_Mission_Time, CommonMessages.LibrarySearch_Diagnostic_coverage,
				CommonMessages.LibrarySearch_Is_wear_out_part, CommonMessages.LibrarySearch_Internal_diagnostics_available,
				CommonMessages.LibrarySearch_Wiring_configuration_required,
				CommonMessages.LibrarySearch_Has_mechanical_switch, CommonMessages.LibrarySearch_Bus_connection_required);
		// A set drops duplicates, so two equal labels give, for example, 24 entries in the list
		// but 23 in the set, and the test fails.
		assertEquals(parameters.size(), new HashSet<String>(parameters).size());
	}
}
