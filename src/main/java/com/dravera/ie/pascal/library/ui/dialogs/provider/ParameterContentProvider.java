/*
 * Supplies the library search's parameter texts, all taken from CommonMessages; the PL, SIL CL and
 * architectural-constraint texts are the ones SearchValueContentProvider compares against to offer
 * fixed values.
 */
package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.common.resources.CommonMessages;

/**
 * Parameters offered by the library search: the texts the search job tells them apart by,
 * "all" (free text) first.
 */
public class ParameterContentProvider {

	public Object getParameterContent() {
		// Builds a new 18-element String array on each call and returns it typed as Object, so
		// callers must cast it before reading entries.
		return new String[] { CommonMessages.LibrarySearch_All, CommonMessages.LibrarySearch_Name,
				CommonMessages.LibrarySearch_Description, CommonMessages.LibrarySearch_Id,
				CommonMessages.LibrarySearch_Material_Number, CommonMessages.LibrarySearch_opmode_Name,
				CommonMessages.LibrarySearch_Architectural_constraint, CommonMessages.LibrarySearch_PL,
				CommonMessages.LibrarySearch_SILCL, CommonMessages.LibrarySearch_PFHD,
				CommonMessages.LibrarySearch_MTTFD, CommonMessages.LibrarySearch_LambdaD,
				CommonMessages.LibrarySearch_MTTF, CommonMessages.LibrarySearch_MTBF,
				CommonMessages.LibrarySearch_B10d, CommonMessages.LibrarySearch_B10,
				CommonMessages.LibrarySearch_RDF, CommonMessages.LibrarySearch_Mission_Time };
	}
}
