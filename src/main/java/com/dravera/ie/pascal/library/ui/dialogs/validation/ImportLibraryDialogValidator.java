package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.util.FileExtension;
import com.dravera.ie.pascal.common.util.FileUtils;
import com.dravera.ie.pascal.library.common.LibraryCommonUtil;
import com.dravera.ie.pascal.library.common.imports.IImportDetails;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.common.util.FBDataSource;
import com.dravera.ie.pascal.library.common.util.ILibraryConstants;
import com.dravera.ie.pascal.library.common.util.ImportExportFileUtil;
import com.dravera.ie.pascal.library.common.validators.LibraryFileType;
import com.dravera.ie.pascal.library.common.validators.PascalPclxFileValidator;
import com.dravera.ie.pascal.library.common.validators.ValidationErrorType;
import com.dravera.ie.pascal.library.common.validators.VdmaLibraryFileValidator;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.osgi.util.NLS;

/**
 * Validates a file chosen for library import and keeps the outcome as state: the last error
 * message, whether the input was a zip, the library file found inside it, and the temporary
 * directories that dispose() removes.
 */
public class ImportLibraryDialogValidator implements ILibraryConstants
{
	/** Add logger* */
	private final ApplicationLogger logger = ApplicationLogger.getLogger(ImportLibraryDialogValidator.class);

	/**
	 * Holds one message at a time; each writeErrorMessage call replaces the earlier one, so the
	 * last failure recorded wins.
	 */
	private String errorMessages;

	private boolean isZipFile;

	private File libraryFile;

	/**
	 * Each zip validation adds a directory here and none is removed until dispose(), so validating
	 * several zips keeps every extraction on disk until then.
	 */
	List<File> listOfTempDirs = new ArrayList<File>();
	
	private boolean hasError = false;

	/**
	 * Validates the given file.
	 * 
	 * @param fileName
	 *            the file path
	 * @return true if the file is valid
	 */
	public boolean isValidFile(String fileName)
	{

		boolean isValid = false;
		isZipFile = false;
		// State from an earlier call is reset first, so one instance can validate a series of
		// selections.
		clearErrorMessage();
		// Get the type of file that user selected to import
		FileExtension fileType = FileExtension.type(fileName);
		if (fileType != null)
		{
			switch (fileType)
			{
			case XML:
				isValid = isValidXMLFile(fileName);
				break;
			case PCLX:
				isValid = isValidPCLXfile(fileName);
				break;
			case SLB:
				isValid = isValidSistemaFile(fileName);
				break;
			case ZIP:
				isValid = isValidZipFile(fileName);
				break;
			default:
				isValid = false;
				writeErrorMessage(getSupportedFiles());
				break;
			}
		}
		else
		{
			writeErrorMessage(getSupportedFiles());
		}

		// If valid file clear the error message
		if (isValid)
		{
			// A sub-check may record a message and still pass, so a valid result always leaves an
			// empty message and hasError false.
			clearErrorMessage();
		}
		return isValid;
	}

	private boolean isValidPCLXfile(String fileName)
	{
		// Check if library file exists
		if (isFileExist(fileName))
		{
			try
			{
				PascalPclxFileValidator validator = new PascalPclxFileValidator(LibraryFileType.PAScalPCLXFile);

				if (validator.validate(fileName))
				{
					return true;
				}
				else
				{
					// Reuses the VDMA message writer, which relies on PascalPclxFileValidator
					// being accepted where a VdmaLibraryFileValidator is declared.
					writeXMLValidationFailedMessage(validator, fileName);
					return false;
				}
			}
			catch (IOException e)
			{
				writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_CannotReadFile, fileName));
				logger.logError("Error while validating xml file", e);
				return false;
			}
			catch (Exception exception)
			{
				writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMA_SchemaValidationError, fileName));
				// Logs the message just written above, so the log entry carries the file name.
				logger.logError(errorMessages, exception);
				return false;
			}
		}
		return false;

	}

	private boolean isValidSistemaFile(String fileName)
	{
		// Check if library file exists
		if (isFileExist(fileName))
		{
			return isValidSistemaDataFile(fileName);
		}
		return false;
	}

	private boolean isValidSistemaDataFile(String file)
	{
		// The check opens a temporary copy, not the selected file, and closes the connection again;
		// a failure here is logged and reported as an unsupported file.
		try (Connection connection = new FBDataSource(ImportExportFileUtil.getTempCopyOfSistemaLibrary(file)).getConnection())
		{
			if (null != connection)
			{
				return true;
			}
			else
			{
				writeErrorMessage(NLS.bind(LibraryMessages.Import_Sistema_Library_FileNotSupported, file));
				return false;
			}
		}
		catch (Exception exception)
		{
			logger.logError("Exception while validating sistema data file", exception);
			writeErrorMessage(NLS.bind(LibraryMessages.Import_Sistema_Library_FileNotSupported, file));
		}
		return false;
	}

	private String getSupportedFiles()
	{
		return LibraryMessages.ImportLibraryDialog_SupportedFiles;
	}

	/**
	 * @param fileName
	 *            the full path of the file
	 * @return <code>true</code> if the file is valid else <code>false</code>
	 */
	private boolean isValidXMLFile(String fileName)
	{
		// Check if library file exists
		if (isFileExist(fileName))
		{
			try
			{
				VdmaLibraryFileValidator validator = new VdmaLibraryFileValidator(LibraryFileType.VdmaLibFile);

				if (validator.validate(fileName))
				{
					return true;
				}
				else
				{
					writeXMLValidationFailedMessage(validator, fileName);
					return false;
				}
			}
			catch (IOException e)
			{
				writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_CannotReadFile, fileName));
				logger.logError("Error while validating xml file", e);
				return false;
			}
			catch (Exception exception)
			{
				writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMA_SchemaValidationError, fileName));
				logger.logError(errorMessages, exception);
				return false;
			}
		}
		return false;
	}

	/**
	 * Only CRC and schema errors produce a message; a null or other error type leaves the message
	 * unchanged, so the caller can get false with no explanation.
	 */
	private void writeXMLValidationFailedMessage(VdmaLibraryFileValidator validator, String fileName)
	{
		ValidationErrorType errorType = validator.getErrorType();
		if (errorType != null)
		{
			switch (errorType)
			{
			case CRC_ERROR:
				// CRC validation error
				writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMALibrary_CRCValidationError, fileName));
				break;
			case SCHEMA_ERROR:
				writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMA_SchemaValidationError, fileName));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @param fileName
	 *            the full path of the file
	 * @return <code>true</code> if the zip file has valid content else <code>false</code>
	 */
	private boolean isValidZipFile(String fileName)
	{
		boolean isValid = false;
		// Check if file has .zip extension and file exists
		if (getFileExtension(fileName).equalsIgnoreCase(FileExtension.ZIP.getExtension()) && isFileExist(fileName))
		{
			// Set before the archive is opened, so isZipFile() is true even when extraction or
			// content checks fail.
			isZipFile = true;
			// Create temporary directory
			File destDirectory = ImportExportFileUtil.createTempDir();
			// Add the temporary directories to list
			listOfTempDirs.add(destDirectory);
			ZipFile zipFile = null;
			try
			{
				zipFile = new ZipFile(fileName);
				// Unzip the file to destination directory
				boolean isUnzipSucess = ImportExportFileUtil.unzipFileIntoDirectory(zipFile, destDirectory);
				boolean validVDMAFileFound = false;
				boolean validPCLXFileFound = false;
				boolean validPCLFileFound = false;
				// Each kind counts only when exactly one file of that kind is present; two files
				// of the same kind count as none of that kind.
				if (isUnzipSucess)
				{
					// List all VDMA library files from destination directory
					List<File> vdmaFiles = ImportExportFileUtil.getLibraryFilesFromFolder(destDirectory, LibraryFileType.VdmaLibFile);
					// Check if valid VDMA file found

					if (vdmaFiles.size() == 1)
					{
						for (File vdmaFile : vdmaFiles)
						{
							// libraryFile is overwritten by each kind found in turn, so it only
							// identifies the library file when exactly one kind is valid; on
							// failure it may still point into the extracted directory.
							libraryFile = vdmaFile;
							validVDMAFileFound = true;
						}
					}
					List<File> pclFiles = ImportExportFileUtil.getLibraryFilesFromFolder(destDirectory, LibraryFileType.PAScalPCLFile);
					if (pclFiles.size() == 1)
					{
						for (File pclFile : pclFiles)
						{
							libraryFile = pclFile;
							validPCLFileFound = true;
						}
					}

					// Exactly one kind among VDMA, PCL and PCLX must be present. For example, one
					// VDMA and one PCLX file fail, and one PCLX file with two VDMA files passes.
					if (validVDMAFileFound && validPCLFileFound)
					{
						// More than one kind of library file in the archive
						isValid = false;
						writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_NoValidLibraryFile, fileName));
					}
					else
					{

						List<File> pclxFiles = ImportExportFileUtil.getLibraryFilesFromFolder(destDirectory, LibraryFileType.PAScalPCLXFile);
						if (pclxFiles.size() == 1)
						{
							for (File pclxFile : pclxFiles)
							{
								libraryFile = pclxFile;
								validPCLXFileFound = true;
							}
						}

						if (validVDMAFileFound && validPCLXFileFound || validPCLXFileFound && validPCLFileFound)
						{
							// More than one kind of library file in the archive
							isValid = false;
							writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_NoValidLibraryFile, fileName));
						}
						else if (!validVDMAFileFound && !validPCLXFileFound && !validPCLFileFound)
						{
							// No library file in the archive
							isValid = false;
							writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_NoValidLibraryFile, fileName));
						}
						else
						{
							isValid = true;
						}
					}
				}
				else
				{
					// A failed unzip is reported with the file-does-not-exist message.
					writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_FileDoesNotExist, fileName));
				}
			}
			catch (IOException e)
			{
				writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_FileDoesNotExist, fileName));
				logger.logError(errorMessages, e);
			}
			finally
			{
				// The archive is closed on every path; a failure while closing is only logged and
				// does not change the result.
				if (zipFile != null)
				{
					try
					{
						zipFile.close();
					}
					catch (IOException e)
					{
						logger.logError("Exception while closing the zip file", e);
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * @param fileName
	 *            the full path of the file
	 * @return <code>true</code> if the file exists else <code>false</code>
	 */
	public boolean isFileExist(String fileName)
	{
		boolean isExist = FileUtils.isFileExist(fileName);
		if (!isExist)
		{
			writeErrorMessage(NLS.bind(LibraryMessages.Import_Library_FileDoesNotExist, fileName));
		}
		return isExist;
	}

	public void writeErrorMessage(String message)
	{
		hasError = true;
		errorMessages = message;
	}

	public void clearErrorMessage()
	{
		hasError = false;
		errorMessages = "";
	}

	private static String getFileExtension(String fileName)
	{
		// A name with no dot, or only a leading dot such as ".zip", has no extension and yields
		// "".
		if ((fileName.lastIndexOf(".") == -1) || fileName.lastIndexOf(".") == 0)
			return "";
		else
			return fileName.substring(fileName.lastIndexOf(".") + 1);
	}

	public String getErrorMessages()
	{
		return errorMessages;
	}

	public boolean isZipFile()
	{
		return isZipFile;
	}

	public File getLibraryFile()
	{
		return libraryFile;
	}

	public void dispose()
	{
		deleteTempFiles();
		// After dispose the list is null, so a later zip validation or a second dispose throws
		// NullPointerException.
		listOfTempDirs = null;
	}

	private void deleteTempFiles()
	{

		for (File file : listOfTempDirs)
		{
			if (file.exists())
			{
				boolean deleteResult = ImportExportFileUtil.deleteDirectory(file);

				if (deleteResult)
				{
					logger.logDebug("File " + file.getAbsolutePath() + " has been deleted");
				}
			}
		}
	}

	public boolean isLibraryExists(IImportDetails details)
	{
		boolean isExists = false;

		try
		{
			// Get library information like manufacturer name, library name and library version
			String libraryName = getLibraryFileName(details);
			// format to valid library name
			libraryName = LibraryCommonUtil.formatToValidLibraryName(libraryName);
			// "-" as the manufacturer name is mapped to the generic unknown name, so the lookup
			// matches how such libraries are listed.
			String manufacturerName = details.getManufactureName().equals("-") ? CommonMessages.Generic_Unknown : details.getManufactureName();
			String libraryVersion = getLibraryVersion(details);
			// get library existence from LibraryViewManager
			isExists = LibraryViewManager.getInstance().isLibraryExist(manufacturerName, libraryName, libraryVersion);
		}
		catch (LibraryException exception)
		{
			logger.logError("Exception while verifying the existance of the library in PAScal", exception);
			// Only a LibraryException is turned into a message; the result is then false, which
			// reads the same as the library not existing.
			writeErrorMessage(NLS.bind(LibraryMessages.Import_VDMA_Unexpected_ERROR, details.getLibraryFileName()));
			isExists = false;
		}
		return isExists;

	}

	/**
	 * @return true if the selected library produces an error.
	 */
	public boolean hasError()
	{
		return hasError;
	}

	/**
	 * checks if the Sistema Library version is supported in PAScal
	 * @param version Version of the library to be imported.
	 * @return true if the version is supported else return false. 
	 */
	public boolean isSistemaLibraryVersionSupported(String version)
	{
		boolean supported = false;
		// Get the supported versions from properties
		String[] supportedVersions = LibraryCommonUtil.getSupportedSistemaVersions();
		for (String supportedVersion : supportedVersions)
		{
			// match the versions of the library file with the supported ones
			if (version.equals(supportedVersion))
			{
				supported = true;
				break;
			}
		}
		return supported;
	}

	private String getLibraryVersion(IImportDetails details)
	{
		// A CRC of "-" means version 1.0.0 is used in place of the details' own version. A null
		// details value passes this test and then fails on the next line.
		if (details != null && details.getCRC32().equalsIgnoreCase("-"))
		{
			// Default PAScal library version
			return "1.0.0";
		}
		return details.getLibraryVersion();
	}

	public String getLibraryFileName(IImportDetails details)
	{
		return LibraryCommonUtil.getLibraryFileNameWithoutExtension(details.getLibraryFileName());
	}

	/**
	 * @param fileName
	 *            of the selected file.
	 * @return true if the selected file has supported file type else false.
	 */
	public boolean isValidFileType(String fileName)
	{
		boolean isValid = false;
		isZipFile = false;
		clearErrorMessage();
		// Get the type of file that user selected to import
		FileExtension fileType = FileExtension.type(fileName);
		if (fileType != null)
		{
			switch (fileType)
			{
			case XML:
			case PCLX:
			case SLB:
			case ZIP:
				isValid = true;
				break;
			default:
				isValid = false;
				writeErrorMessage(getSupportedFiles());
				break;
			}
		}
		else
		{
			writeErrorMessage(getSupportedFiles());
		}
		// If valid file clear the error message
		if (isValid)
		{
			clearErrorMessage();
		}
		return isValid;
	}

}
