package com.dravera.ie.pascal.library.ui.util;

/**
 * Image paths are relative, and the folder constants end in "/" so file names append directly.
 */
public interface ILibraryUIConstants {

	/**
	 * <code>String</code> which contains the root path of the icons.
	 */
	public String ICONS_FOLDER = "icons/"; //$NON-NLS-1$

	/**
	 * Interface fields are implicitly public static final, so these concatenations are
	 * compile-time constants: ADD_IMG is "icons/app/add.gif".
	 */
	public String APPLICATION_IMG_FOLDER = ICONS_FOLDER+"app/"; //$NON-NLS-1$

	/**
	 * For example, EXPORT_DIALOG_IMG becomes "icons/dialogs/export.gif".
	 */
	public String DIALOG_IMG_FOLDER = ICONS_FOLDER+"dialogs/"; //$NON-NLS-1$

	/**
	 * add button image path
	 */
	public String ADD_IMG = APPLICATION_IMG_FOLDER + "add.gif";  //$NON-NLS-1$

	/**
	 * delete button image path
	 */
	public String DELETE_IMG = APPLICATION_IMG_FOLDER + "delete.gif"; //$NON-NLS-1$


	/**
	 * Image to be used in CheckboxTree for Checked elements
	 */
	public String CHECKBOX_CHECKED_IMG = APPLICATION_IMG_FOLDER + "checkbox_yes.png"; //$NON-NLS-1$

	/**
	 * Image to be used in CheckboxTree for Unchecked elements
	 */
	public String CHECKBOX_UNCHECKED_IMG = APPLICATION_IMG_FOLDER + "checkbox_no.png"; //$NON-NLS-1$

	/**
	 * Image to be used for an applied filter
	 */
	public String APPLIED_FILTER_IMG = APPLICATION_IMG_FOLDER + "10-filter_apply.png"; //$NON-NLS-1$

	/**
	 * Image to be used for the default filter
	 */
	public String DEFAULT_FILTER_IMG = APPLICATION_IMG_FOLDER + "09-filter.png"; //$NON-NLS-1$

	/**
	 * Image to be used in Clone button
	 */
	public String CLONE_IMG = APPLICATION_IMG_FOLDER + "clone.png"; //$NON-NLS-1$

	/**
	 * Image to be used in Export dialog
	 */
	public String EXPORT_DIALOG_IMG = DIALOG_IMG_FOLDER + "export.gif"; //$NON-NLS-1$

	/**
	 * Image to be used in Import dialog
	 */
	public String IMPORT_DIALOG_IMG = DIALOG_IMG_FOLDER + "import.gif"; //$NON-NLS-1$
	
	/**
	 * Japanese Language text to be appended to filename
	 */
	public String EXPORT_DIALOG_JAPANESE_LANGTEXT = "ja"; //$NON-NLS-1$
}
