package com.dravera.ie.pascal.ui.propertytesters;

/**
 * Contains the property testers definitions which determine if menu visibility and functionality for
 * commands.
 */
public interface ILibraryPropertyTester {

    /**
     * Property names matched by LibraryElementEnabling; each value must equal the property name
     * declared for the tester, or the test falls through to false.
     */
    String IS_ADD_DEVICE_SET_ENABLED = "isAddDeviceSetEnabled";
    String IS_EXPORT_VDMA_ENABLED = "isExportVDMAEnabled";
    String IS_EXPORT_SISTEMA_ENABLED = "isExportSISTEMAEnabled";
    String IS_EXPORT_PASCAL_ENABLED = "isExportPAScalEnabled";
}
