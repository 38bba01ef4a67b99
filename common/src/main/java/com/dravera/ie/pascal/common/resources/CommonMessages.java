/*
 * Holds the common plug-in's translated texts as public static String fields that NLS fills from a
 * properties bundle, with each field name used as the key looked up in it. The static block runs
 * when the class is first touched, so every field holds its text before any caller reads it. A
 * class such as PilzTitleAreaDialog that copies a field into its own static constant therefore
 * gets the loaded text, not null.
 */
package com.dravera.ie.pascal.common.resources;

/**
 * Texts of the common plug-in, read from CommonMessages.properties beside this class.
 */
public class CommonMessages extends org.eclipse.osgi.util.NLS {

	/**
	 * Base name resolved against the class path, so the texts sit in
	 * com/dravera/ie/pascal/common/resources/CommonMessages.properties. Locale files such as
	 * CommonMessages_it.properties beside it are picked for the current locale.
	 */
	private static final String BUNDLE_NAME = "com.dravera.ie.pascal.common.resources.CommonMessages"; //$NON-NLS-1$

	/**
	 * Renaming or adding a field needs the same change to the key in every properties file; a
	 * field without a key is filled with an NLS "missing message" text instead of the translation.
	 * Fields must stay public, static and non-final so NLS can assign them.
	 */
	public static String Common_Safety_Calculator;
	public static String CustomDomainActionBarContributor_Confirm_Delete;
	public static String ExportLibraryDialog_Library_properties;
	public static String FilterApplied;
	public static String FindComponentDialog_Description;
	public static String FindComponent_Dialog_Title;
	public static String Generic_Unknown;
	public static String ImportLibraryDialog_Browse;
	public static String ImportLibraryDialog_Browse_for_file;
	public static String ImportLibraryDialog_Changeable;
	public static String ImportLibraryDialog_Component_Library;
	public static String ImportLibraryDialog_Import_Library;
	public static String ImportLibraryDialog_Name;
	public static String ImportLibraryDialog_No;
	public static String ImportLibraryDialog_Provider;
	public static String ImportLibraryDialog_The_system_failed_to_access_to_the_file_specified;
	public static String ImportLibraryDialog_Version;
	public static String ImportLibraryDialog_Yes;
	public static String LibrarySearch_All;
	public static String LibrarySearch_Architectural_constraint;
	public static String LibrarySearch_B10;
	public static String LibrarySearch_B10d;
	public static String LibrarySearch_Bus_connection_required;
	public static String LibrarySearch_Default_Message;
	public static String LibrarySearch_Description;
	public static String LibrarySearch_Diagnostic_coverage;
	public static String LibrarySearch_Dual;
	public static String LibrarySearch_Feasibility_check;
	public static String LibrarySearch_Feedback_loop;
	public static String LibrarySearch_Has_mechanical_switch;
	public static String LibrarySearch_Id;
	public static String LibrarySearch_Internal_diagnostics_available;
	public static String LibrarySearch_Invalid_value;
	public static String LibrarySearch_Is_wear_out_part;
	public static String LibrarySearch_LambdaD;
	public static String LibrarySearch_Library_Search;
	public static String LibrarySearch_MTBF;
	public static String LibrarySearch_MTTF;
	public static String LibrarySearch_MTTFD;
	public static String LibrarySearch_Manual;
	public static String LibrarySearch_Match_found;
	public static String LibrarySearch_Matches_found;
	public static String LibrarySearch_Material_Number;
	public static String LibrarySearch_Mission_Time;
	public static String LibrarySearch_Name;
	public static String LibrarySearch_No;
	public static String LibrarySearch_No_Correspondence;
	public static String LibrarySearch_No_Results_Found;
	public static String LibrarySearch_No_match_found;
	public static String LibrarySearch_None;
	public static String LibrarySearch_PFHD;
	public static String LibrarySearch_PL;
	public static String LibrarySearch_Parameter;
	public static String LibrarySearch_Position_monitoring;
	public static String LibrarySearch_RDF;
	public static String LibrarySearch_Running;
	public static String LibrarySearch_SILCL;
	public static String LibrarySearch_Search;
	public static String LibrarySearch_Search_value;
	public static String LibrarySearch_Shell_Title;
	public static String LibrarySearch_Single;
	public static String LibrarySearch_Textsearch_Tooltip;
	public static String LibrarySearch_Wiring_configuration_required;
	public static String LibrarySearch_Yes;
	public static String LibrarySearch_opmode_Name;
	public static String LibrarySeparation_Browse;
	public static String LibrarySeparation_Browse_for_libraries;
	public static String LibrarySeparation_Location;
	public static String LibrarySeparation_Pre_Def_libraries;
	public static String LibrarySeparation_Select_Pre_Defined;
	public static String LibrarySeparation_Select_library_location;
	public static String LibraryView;
	public static String License_Purchase_Info;
	public static String MessagePref_do_not_show;
	public static String Operation_In_Progress;
	public static String SubsystemTypeSelection_Choose_subsystem;
	public static String TitleAreaDialog_Must_be_filled;
	public static String TitleAreaDialog_OK_to_finish;
	public static String Validation_In_Progress;

	static {
		// Loads the bundle and assigns each field by reflection. The fields carry no initializers,
		// since one declared after this block would overwrite the loaded text.
		initializeMessages(BUNDLE_NAME, CommonMessages.class);
	}

	/**
	 * The texts are only read through the static fields, so no instance is ever made.
	 */
	private CommonMessages() {
	}
}
