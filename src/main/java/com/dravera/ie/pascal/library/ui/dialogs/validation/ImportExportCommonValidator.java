package com.dravera.ie.pascal.library.ui.dialogs.validation;

import com.dravera.ie.pascal.library.DeviceLibrary;

/**
 * Stateless helper with only static methods.
 */
public class ImportExportCommonValidator
{

    /**
     * <pre>
     * Compare libraryVersion
     * If the library version has not changed, returns false.
     * else, returns true.
     * </pre>
     * 
     * @param lib
     * @param prevLibVersion
     * @return boolean
     */
    public static boolean hasLibraryVersionChanged(DeviceLibrary lib, String prevLibVersion)
    {
        if (lib == null || prevLibVersion == null)
        {
            // Missing input counts as "unchanged", so callers never see a change they cannot
            // prove.
            return false;
        }

        final String newLibVersion = lib.getManufacturer().getVersion();

        // Comparison ignores case, so "1.0A" and "1.0a" count as the same version.
        if (!newLibVersion.equalsIgnoreCase(prevLibVersion))
        {
            return true;
        }

        return false;
    }

}
