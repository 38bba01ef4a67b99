package com.dravera.ie.pascal.library.common.validators;

/**
 * The file formats libraries are imported from and exported to. The name of a literal is the type
 * string passed to the library manager.
 */
public enum LibraryFileType {

	/** .xml library file (header, CRC32 and the library). */
	VdmaLibFile("xml", "library.xsd"),

	/** .pcl: the older library file without format version and CRC, only found inside a .zip. */
	PAScalPCLFile("pcl", null),

	/** .pclx library file; may stay changeable after import. */
	PAScalPCLXFile("pclx", "pclx.xsd"),

	/** .slb database file holding one language and one function of a library. */
	SistemaLibFile("slb", null),

	/** .xml language file: the texts of one or all languages of a library. */
	LanguageFile("xml", "language.xsd");

	/**
	 * VdmaLibFile and LanguageFile share "xml", so the extension alone does not tell them apart;
	 * their schemas do.
	 */
	private final String extension;
	private final String schema;

	LibraryFileType(String extension, String schema) {
		this.extension = extension;
		this.schema = schema;
	}

	/**
	 * @return the file extension without the dot
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * @return the name of the schema resource beside this class, null for formats without schema
	 */
	public String getSchema() {
		// The name is resolved by Class.getResource relative to this class's package. It is null
		// for .pcl and .slb.
		return schema;
	}
}
