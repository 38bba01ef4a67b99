package com.dravera.ie.pascal.library;

import org.eclipse.emf.ecore.EObject;

/**
 * A device (part number) of a library. The order of its features is fixed: the library search
 * reads the id at feature ID 0 and the part number at feature ID 3.
 */
public interface Device extends EObject {

	/** The identifier built from part number and revision. */
	String getId();

	void setId(String value);

	LanguageText getName();

	void setName(LanguageText value);

	LanguageText getDescription();

	void setDescription(LanguageText value);

	/**
	 * Feature ID 3, read by the library search; keep the attribute order in LibraryPackage.
	 */
	String getPartNumber();

	void setPartNumber(String value);

	String getRevision();

	void setRevision(String value);

	LanguageText getGroup();

	void setGroup(LanguageText value);

	String getIconFileName();

	void setIconFileName(String value);

	LanguageText getDocument();

	void setDocument(LanguageText value);

	boolean isArchive();

	void setArchive(boolean value);

	UseCases getUseCases();

	void setUseCases(UseCases value);
}
