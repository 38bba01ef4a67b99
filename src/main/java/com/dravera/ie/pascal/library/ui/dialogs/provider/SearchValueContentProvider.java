package com.dravera.ie.pascal.library.ui.dialogs.provider;

import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.SILCL;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Fixed search values of the library search parameters that take one of a few values: PL, SIL
 * CL and architectural constraint. Every other parameter takes free text.
 */
public class SearchValueContentProvider {

	private final List<String> searchValueContent = new ArrayList<>();

	/**
	 * Returns false and loads the fixed values when the parameter has a fixed value list, true
	 * for free text. The argument is the parameter selection's text, "[&lt;parameter&gt;]".
	 * PL and SIL CL offer the values of the stored literals without their prefix ("PL_d" gives
	 * "d"), which the search dialog puts back, and "no correspondence" for the n.a. literal.
	 */
	public boolean checkLimitation(String selection) {
		// Strips the surrounding brackets: "[PL]" gives "PL". A selection shorter than two
		// characters throws StringIndexOutOfBoundsException.
		String parameter = selection.substring(1, selection.length() - 1);
		// Clearing first ensures a free-text parameter leaves the list empty, so the method
		// returns true.
		searchValueContent.clear();
		if (parameter.equals(CommonMessages.LibrarySearch_PL)) {
			addLevels(PL.values(), PL.PL_NA, "PL_");
		} else if (parameter.equals(CommonMessages.LibrarySearch_SILCL)) {
			addLevels(SILCL.values(), SILCL.SIL_NA, "SIL_");
		} else if (parameter.equals(CommonMessages.LibrarySearch_Architectural_constraint)) {
			searchValueContent.add(CommonMessages.LibrarySearch_Single);
			searchValueContent.add(CommonMessages.LibrarySearch_Dual);
		}
		// An empty list is what signals free text to the caller.
		return searchValueContent.isEmpty();
	}

	/**
	 * Adds the literals other than the n.a. one without their prefix, then "no correspondence".
	 */
	private void addLevels(Enumerator[] literals, Enumerator notApplicable, String prefix) {
		for (Enumerator literal : literals) {
			// Enum literals are singletons, so the identity check reliably skips the n.a. literal.
			if (literal != notApplicable) {
				// Every other literal must start with the prefix. For example, "SIL_2" with prefix
				// "SIL_" gives "2".
				searchValueContent.add(literal.getLiteral().substring(prefix.length()));
			}
		}
		// "No correspondence" always comes last, after the levels.
		searchValueContent.add(CommonMessages.LibrarySearch_No_Correspondence);
	}

	public Object getSearchValueContent() {
		return searchValueContent.toArray();
	}

	public void deleteSearchContent() {
		searchValueContent.clear();
	}
}
