package com.dravera.ie.pascal.library.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;

public interface ILibraryDialogConstants extends IDialogConstants
{

    /** Library Name maximum length */
    public static final int tNAME                   = 255;
    /** Library Key maximum length */
    public static final int tKEY                    = 255;

    /** Library Copyright, Messages and URL maximum length */
    public static final int tTEXT                   = 1024;

    /** Library Description maximum length */
    public static final int tTEXT_PAScal            = 8192;

    /** Library version maximum length */
    public static final int tVERSION = 29;

    /** Pattern to check the URL Format */
    public static final String URL_PATTERN          = "(http|https|ftp|file):\\/\\/[A-Za-z\\.]*\\.(com|org|net|ie)";

    /** State when library file present */
    public static final int LIBRARY_FILE_PRESENT             = 0;

    /** State when library file absent */
    public static final int LIBRARY_FILE_NOT_PRESENT         = 1;

    /** Library version is same as pou/datatype version */
    public static final int LIBRARY_VERSION_CURRENT          = 0;

    /** Library version is lower than pou/datatype version */
    public static final int LIBRARY_VERSION_PREVIOUS         = 1;

    /** Library version is higher than pou/datatype version */
    public static final int LIBRARY_VERSION_FUTURE           = 2;

    /** Invalid Library, need to update project */
    public static final int LIBRARY_VERSION_INVALID          = 3;

    /**
     * The arrow labels carry spaces around the single arrows, which the double arrows lack; the
     * spacing is part of the displayed text.
     */
    public static final String ADD_ARROW                    = " > ";

    public static final String ADD_ALL_ARROW                = ">>";

    public static final String REMOVE_ARROW                 = " < ";

    public static final String REMOVE_ALL_ARROW             = "<<";

}
