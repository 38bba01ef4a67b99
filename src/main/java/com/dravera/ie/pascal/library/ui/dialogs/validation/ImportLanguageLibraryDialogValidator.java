package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.Language;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.imports.IImportDetails;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.ILibraryConstants;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.util.LanguageKeyData;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.common.validators.ValidationErrorType;
import com.dravera.ie.pascal.library.common.validators.VdmaLibraryFileValidator;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * This class have methods, to verify the selected language library files validated against the VDMA schema.
 */
public class ImportLanguageLibraryDialogValidator implements ILibraryConstants
{
    /**
     * Logs under ImportLibraryDialogValidator's name, not this class's, so entries from here
     * appear under that logger.
     */
    private static final ApplicationLogger logger = ApplicationLogger.getLogger(ImportLibraryDialogValidator.class);
    /**
     * Nothing in this class adds to this list; dispose only deletes what outside code put in it.
     */
    List<File> listOfTempDirs = new ArrayList<File>();
    private boolean hasError = false;
    /**
     * Holds only the latest message; each writeErrorMessage call overwrites the earlier one.
     */
    private String errorMessages;
    /**
     * Never assigned here, so isZipFile stays false unless set elsewhere.
     */
    private boolean isZipFile;
    /**
     * Never assigned here, so getXmlFileFromZipFile returns null unless set elsewhere.
     */
    private File xmlFile;

    /**
     * Checks whether the selected files are valid or not
     *
     * @param fileName
     * @param fileType Library file type
     */
    public boolean isValidFile(String fileName, LibraryFileType fileType)
    {
        boolean isValid = false;

        if (isValidXMLFile(fileName))
        {
            isValid = true;
        }
        else
        {
            // Falls back to the generic "supported files" message only when no specific message
            // was written. This branch relies on clearErrorMessages having set "" first; if
            // errorMessages is still null, this call throws.
            if(getErrorMessages().equalsIgnoreCase(""))
            {
                writeErrorMessage(LibraryMessages.Import_VDMA_Supported_Files);
            }
        }
        return isValid;
    }

    /**
     * Method to validate the extension of a selected file to a particular extension of the file type to import.
     *
     * @param fileName file name with full path
     * @param fileExtension the extension of a file type
     */
    private boolean isValidExtension(String fileName, String fileExtension)
    {
        boolean isValid = false;
        String extension = getFileExtension(fileName);
        if (extension.equalsIgnoreCase(fileExtension))
        {
            isValid = true;
        }
        else
        {
            // Records an error as a side effect, so a wrong extension sets hasError even though
            // isValidFile then returns false.
            writeErrorMessage(LibraryMessages.Import_Language_Library_Files);
        }
        return isValid;
    }

    /**
     * Method to verify XML schema and CRC validation for a XML file
     *
     * @param fileName file name with full path
     * @return <code>true</code> in case the selected file is valid
     */
    private boolean isValidXMLFile(String fileName)
    {
        // Short-circuit order matters: the extension is checked, and its message written, only
        // when the file exists, so "does not exist" is never overwritten by the extension error.
        if (isFileExist(fileName) && isValidExtension(fileName, FileExtension.XML.getExtension()))
        {

            try
            {
                // A new validator for each call keeps error type from an earlier file out of this
                // one.
                VdmaLibraryFileValidator vdmaValidator = new VdmaLibraryFileValidator(LibraryFileType.LanguageFile);
                if (vdmaValidator.validate(fileName))
                {
                    return true;
                }
                else
                {
                    // May write nothing if the validator reports no error type or an unlisted one;
                    // isValidFile then supplies the generic message.
                    writeXMLValidationFailedMessage(vdmaValidator, fileName);
                    return false;
                }

            }
            catch (IOException e)
            {
                // The file name is bound into the localized text and the exception text is
                // appended directly, with no separator.
                writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_CannotReadFile, new Object[] { fileName }) + e.getLocalizedMessage());
                logger.logError("Error while validating xml file", e);
                return false;
            }
            catch (Exception exception)
            {
                // Any other failure during validation is reported as a schema error; the
                // just-written message is used as the log text.
                writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMA_SchemaValidationError, new Object[] { fileName }));
                logger.logError(this.errorMessages, exception);
                return false;
            }
        }
        return false;
    }

    /**
     * Adds appropriate error message to writeErrorMessage based on type of failure we have got.
     *
     * @param vdmaValidator
     * @param fileName
     */
    private void writeXMLValidationFailedMessage(VdmaLibraryFileValidator vdmaValidator, String fileName)
    {
        final ValidationErrorType errorType = vdmaValidator.getErrorType();
        // A null error type leaves errorMessages untouched.
        if (errorType != null)
        {
            switch (errorType)
            {
            //Failure due to invalid XML so add appropriate message
                case SCHEMA_ERROR:
                    writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMA_SchemaValidationError, new Object[] { fileName }));
                    break;
                //Failure due to Checksum mismatch
                case CRC_ERROR:
                    writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMALibrary_CRCValidationError, new Object[] { fileName }));
                    break;
                //Failure due to empty or missing tag
                case EMPTY_OR_MISSING_TAG_ERROR:
                    writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMALanguageLibrary_SyntaxError, new Object[] { fileName }));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Method to verify the existence of a selected file.
     *
     * @param fileName file name with full path
     * @return <code>true</code> if file exists else <code>false</code>
     */
    private boolean isFileExist(String fileName)
    {
        // Null and empty names both mean nothing was chosen, so the "select a location" prompt is
        // shown instead of a file-not-found error.
        if (fileName != null && !fileName.isEmpty())
        {
            File file = new File(fileName);
            if (!file.exists())
            {
                writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_FileDoesNotExist, new Object[] { fileName }));
                return false;
            }
            return true;
        }
        else
        {
            writeErrorMessage(LibraryMessages.ImportLanguageLibraryDialog_Select_FileLocation);
            return false;
        }
    }

    /**
     *  Sets the given error message as errorMessages
     */
    public void writeErrorMessage(String message)
    {
        // Sets the flag and the text together; only clearErrorMessages resets both.
        hasError = true;
        errorMessages = message;
    }

    /**
     * Return the extension of a selected file.
     *
     * @param fileName file name with full path
     * @return extension of a selected file
     */
    private static String getFileExtension(String fileName)
    {
        final String extension;
        // A dot at position 0 (a hidden-style name like ".xml") gives no extension. Example:
        // "a/b.lang.xml" gives "xml". A dot in a directory name with none in the file name still
        // yields text after that dot.
        if (fileName.lastIndexOf(".") != -1 && fileName.lastIndexOf(".") != 0)
        {
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        else
        {
            extension = "";
        }
        return extension;
    }

    /**
     * Returns error message.
     *
     * @return Error message
     */
    public String getErrorMessages()
    {
        return errorMessages;
    }

    /**
     * Used to clear any error messages.
     */
    public void clearErrorMessages()
    {
        this.hasError = false;
        // Resets to "" rather than null, which isValidFile's empty check depends on.
        this.errorMessages = "";
    }

    /**
     * Method to return the selected file is zip file or not.
     *
     * @return the <code>isZipFile</code> value
     */
    public boolean isZipFile()
    {
        return isZipFile;
    }

    /**
     * Method to return XML file from a zip file.
     *
     * @return XML file read from a zip file
     */
    public File getXmlFileFromZipFile()
    {
        return xmlFile;
    }

    /**
     * Method to perform actions to be taken when import package wizard closed.
     */
    public void dispose()
    {
        deleteTempFiles();
        // Nulling the list makes a second dispose throw, so dispose must run only once.
        listOfTempDirs = null;
    }

    /**
     * Method to delete all the temporary folder created during import process and other temporary file used during import process.
     */
    private void deleteTempFiles()
    {
        for (File tempDestinationFolder : listOfTempDirs)
        {
            if (tempDestinationFolder.exists())
            {
                // Delete failures are silently skipped; only successful deletes are logged.
                final boolean deleteResult = ImportExportFileUtil.deleteDirectory(tempDestinationFolder);
                if (deleteResult)
                {
                    logger.logDebug("File " + tempDestinationFolder.getAbsolutePath() + " has been deleted");
                }
            }
        }
    }

    /**
     * Return whether error has occurred or not.
     *
     * @return <code>true</code> if error has occurred
     */
    public boolean hasError()
    {
        return hasError;
    }

    /**
     * Method to check whether the selected library file from the wizard matches the library selected.
     *
     * @param selectedFile - the import details of the selected Language Library file
     * @param selectedLibrary - the library selected in the first page of the wizard to import the selected Language Library file
     * @param noLibrariesToExport - denotes whether there are no libraries in the Model table which can be exported
     * @param manufacturerName - the manufacturer name of the selected library in the wizard of Model table
     */
    public void checkSelectedFileAgainstTheLibrarySelected(IImportDetails selectedFile, DeviceLibrary selectedLibrary, boolean noLibrariesToExport,
                                                           String manufacturerName)
    {

        //Show this message when no library is selected
        if (selectedLibrary == null)
        {
            // No library means no manufacturer to compare against, so return before the checks
            // below.
            writeErrorMessage(getSelectLibraryErrorMessage(noLibrariesToExport, manufacturerName));
            return;
        }

        final Manufacturer manufacturer = selectedLibrary.getManufacturer();

        // Manufacturer name, database file name without extension and library version must all
        // match, ignoring case; any one mismatch rejects the file.
        if (!manufacturer.getName().equalsIgnoreCase(selectedFile.getManufactureName())
                || !manufacturer.getDBFileName().equalsIgnoreCase(LibraryCommonUtil.getLibraryFileNameWithoutExtension(selectedFile.getLibraryFileName()))
                || !manufacturer.getVersion().equalsIgnoreCase(selectedFile.getLibraryVersion()))
        {
            //Selected language library does not match with the library that needs to be imported
            writeErrorMessage(NLS.bind(LibraryMessages.Import_LanguageFile_DoesNotMatch_SelectedLibrary, new Object[] { selectedFile.getLibraryFileName() }));
            return;
        }

        // check if we can import the selected language library into the selected library
        checkLanguageKeyCompatibility(manufacturer, selectedFile);
    }

    /**
     * <pre>
     * Check for language key compatibility.
     * 
     * Get the language keys from the built in library.
     * Get the language keys from the imported file.
     * 
     * Loop through both of them to check for exact match and some more checks for a valid content.
     * </pre>
     * 
     * @param manufacturer
     * @param selectedFile
     */
    private void checkLanguageKeyCompatibility(Manufacturer manufacturer, IImportDetails selectedFile)
    {
        // A built-in key entry is parsed by LanguageKeyData into a key, an imported flag and a
        // version.
        final List<String> languageKeysOfLibrary = getLanguageKeys(manufacturer.getLanguage());
        final List<String> languageKeysToImport = selectedFile.getLanguageValues();

        for (String langKeyOfLibrary : languageKeysOfLibrary)
        {
            final LanguageKeyData languageKeyData = new LanguageKeyData(langKeyOfLibrary);

            for (String lang : languageKeysToImport)
            {
                // Match ignores case. Each break ends only the inner loop; later library keys are
                // still checked and can overwrite the message, so the last failing key is what
                // gets reported.
                if (lang.equalsIgnoreCase(languageKeyData.getLanguageKey()))
                {
                    // Base (non-imported) languages can never be replaced by an import.
                    if (!languageKeyData.isImportedLanguage())
                    {
                        writeErrorMessage(NLS.bind(LibraryMessages.Import_LanguageFile_CannotOverride_Baselanguage,
                            new Object[] { languageKeyData.getLanguageKey() }));
                        break;
                    }
                    else if (languageKeyData.getLanguageVersion().equalsIgnoreCase(selectedFile.getLanguageVersion()))
                    {
                        writeErrorMessage(NLS.bind(LibraryMessages.Import_LanguageFile_AlreadyExist, new Object[] { selectedFile.getLanguageVersion() }));
                        break;
                    }
                    else if (LibraryCommonUtil.compareVersions(selectedFile.getLanguageVersion(), selectedFile.getLibraryVersion()) == -1)
                    {
                        // Version is not higher
                        writeErrorMessage(NLS.bind(LibraryMessages.Import_LanguageFileVersion_Lesserthan_LibraryVersion,
                            new Object[] { selectedFile.getLanguageVersion(), selectedFile.getLibraryVersion() }));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Get the list of language keys that are part of built in library or imported library.
     * 
     * @param language Selected language
     * @return List of language keys
     */
    private List<String> getLanguageKeys(Language language)
    {
        return LanguageModelUtil.getLanguageKeysOfLibrary(language);
    }

    /**
     * Get the error message string to be shown to user.
     *
     * @param noLibrariesToExport - denotes whether there are no libraries in the Model table which can be exported
     * @param manufacturerName - the manufacturer name of the selected library in the wizard of Model table
     * @return - the error message string
     */
    private String getSelectLibraryErrorMessage(boolean noLibrariesToExport, String manufacturerName)
    {
        String selectLibErrorMsg = LibraryMessages.ExportLanguageLibraryDialog_selectLibrary;
        // With no exportable libraries the message names the manufacturer and explains that only
        // editable libraries accept imports.
        if (noLibrariesToExport)
        {
            selectLibErrorMsg = NLS.bind(LibraryMessages.ImportLanguageLibraryDialog_OnlyEditableLibrariesToImport, new Object[] { manufacturerName });
        }
        return selectLibErrorMsg;
    }
}
