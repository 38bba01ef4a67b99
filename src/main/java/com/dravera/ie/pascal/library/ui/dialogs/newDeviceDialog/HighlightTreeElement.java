/*
 * Keeps one process-wide highlight state in static fields: a flag plus a device identifier and a
 * use-case identifier. Callers set these through the static setters, read them back through the
 * getters, and clear all three at once with reset.
 */
package com.dravera.ie.pascal.library.ui.dialogs.newDeviceDialog;

/**
 * Utility class for handling highlighted nodes of the device view.
 */
public class HighlightTreeElement {

    /**
     * All three fields are static, so only one highlight exists at a time and every reader sees
     * the values set most recently; nothing synchronises access to them.
     */
    private static String  deviceIdentifier;
    private static String  useCaseIdentifier;
    private static boolean isHighlight;

    public static void setHighlight(boolean isHighlight) {
	HighlightTreeElement.isHighlight = isHighlight;
    }

    public static void setDeviceIdentifier(String deviceIdentifier) {
	HighlightTreeElement.deviceIdentifier = deviceIdentifier;
    }

    public static void setUseCaseIdentifier(String usecaseIdentifier) {
	HighlightTreeElement.useCaseIdentifier = usecaseIdentifier;
    }

    public static boolean isHighlight() {
	return isHighlight;
    }

    /**
     * 
     * @return identifier of highlighted device
     */
    public static String getDeviceIdentifier() {
	return deviceIdentifier;
    }

    /**
     * 
     * @return identifier of highlighted usecase
     */
    public static String getUseCaseIdentifier() {
	return useCaseIdentifier;
    }

    /**
     * resets all highlights
     */
    public static void reset() {
	HighlightTreeElement.setHighlight(false);
	HighlightTreeElement.setDeviceIdentifier(null);
	HighlightTreeElement.setUseCaseIdentifier(null);
    }
}
