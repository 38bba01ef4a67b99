/*
 * Classifies an ElementAction by matching its action id against known command ids and its element
 * type against ElementType constants. Each "...PropertiesSelected" check requires both a
 * properties action and a selected element of one type. Every type check first confirms that a
 * type is present, so a null type gives false instead of calling equals on null. The action checks
 * call equals on the id, so a non-null action id is a precondition of all of them.
 */
package com.dravera.ie.pascal.library.ui.commands.util;

import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.commands.AddDeviceCommand;
import com.dravera.ie.pascal.library.ui.commands.PropertiesCommand;

public class ActionUtil {
	
	public static boolean isAddDeviceAction(ElementAction elementAction) {
		return elementAction.getActionId().equals(AddDeviceCommand.COMMAND_ID);
	}

	public static boolean isPropertiesAction(ElementAction elementAction) {
		return elementAction.getActionId().equals(PropertiesCommand.COMMAND_ID);
	}

	/**
	 * The add-library id is written here as a literal rather than a shared constant, so renaming
	 * that command id means editing this string too.
	 */
	public static boolean isAddLibraryAction(ElementAction elementAction) {
		return elementAction.getActionId()
				.equals("com.dravera.ie.pascal.library.ui.commands.addLibrary"); //$NON-NLS-1$
	}

	/**
	 * A null element type stands for "no selection"; the selection checks use its negation as a
	 * guard before comparing types.
	 */
	public static boolean isNothingSelected(ElementAction elementAction) {
		return elementAction.getElementType() == null;
	}
	
	/**
	 * For example, a properties action with type LIBRARY gives true, and an add-device action with
	 * type LIBRARY gives false because the action check fails first.
	 */
	public static boolean isLibraryPropertiesSelected(ElementAction elementAction) {
		return isPropertiesAction(elementAction) && isLibrarySelected(elementAction);
	}
	
	private static boolean isLibrarySelected(ElementAction elementAction) {
		return isSomethingSelected(elementAction) && elementAction.getElementType().equals(ElementType.LIBRARY);
	}
	
	public static boolean isManufacturerPropertiesSelected(ElementAction elementAction) {
		return isPropertiesAction(elementAction) && isManufacturerSelected(elementAction);
	}
	
	public static boolean isManufacturerSelected(ElementAction elementAction) {
		return isSomethingSelected(elementAction) && elementAction.getElementType().equals(ElementType.MANUFACTURER);
	}
	
	public static boolean isDevicePropertiesSelected(ElementAction action) {
		return isPropertiesAction(action) && isDeviceSelected(action);
	}
	
	public static boolean isDeviceSelected(ElementAction elementAction) {
		return isSomethingSelected(elementAction) && elementAction.getElementType().equals(ElementType.DEVICE);
	}
	
	public static boolean isPartNumberPropertiesSelected(ElementAction action) {
		return isPropertiesAction(action) && isPartNumberSelected(action);
	}
	
	public static boolean isPartNumberSelected(ElementAction elementAction) {
		return isSomethingSelected(elementAction) && elementAction.getElementType().equals(ElementType.PART_NUMBER);
	}
	
	public static boolean isUseCasePropertiesSelected(ElementAction action) {
		return isPropertiesAction(action) && isUseCaseSelected(action);
	}
	
	public static boolean isUseCaseSelected(ElementAction elementAction) {
		return isSomethingSelected(elementAction) && elementAction.getElementType().equals(ElementType.USE_CASE);
	}
	
	/**
	 * This guard runs before every getElementType().equals(...) call below, which keeps those
	 * calls from running on a null type.
	 */
	private static boolean isSomethingSelected(ElementAction elementAction) {
		return !isNothingSelected(elementAction);
	}
}
