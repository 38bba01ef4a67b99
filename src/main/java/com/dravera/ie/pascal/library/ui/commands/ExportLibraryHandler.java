/*
 * Shared base for the export handlers. It resolves the DeviceLibrary from the event's context and
 * answers the LicenseCommandHandler hooks: a license check is required, no count check is made,
 * the maximum count is never reached, and the message is not an error window.
 */
package com.dravera.ie.pascal.library.ui.commands;

import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.service.ElementType;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.license.handler.LicenseCommandHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.IEvaluationContext;

/**
 * Handler class for all export library commands
 */
public class ExportLibraryHandler extends LicenseCommandHandler {

	/**
	 * Reads the context's default variable and, when it is a LibraryInformation, asks
	 * LibraryViewManager for the matching LIBRARY element. A missing context, any other default
	 * variable or a LibraryException each gives null.
	 */
	protected DeviceLibrary getLibraryFromExecutionEvent(ExecutionEvent event) {
		IEvaluationContext context = (IEvaluationContext) event.getApplicationContext();
		if (context != null) {
			Object obj = context.getDefaultVariable();
			if (obj != null && obj instanceof LibraryInformation) {
				LibraryInformation libraryInformation = (LibraryInformation) obj;
				if (libraryInformation != null) {
					try {
						return (DeviceLibrary) LibraryViewManager.getInstance().getLibraryElement(
								libraryInformation, ElementType.LIBRARY, null);
					} catch (LibraryException libraryException) {
						return null;
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean isLicenseCheckRequired() {
		return true;
	}

	@Override
	public boolean isCountCheckRequired() {
		return false;
	}

	@Override
	public boolean hasMaxCountReached() {
		return false;
	}

	@Override
	public String getMessageToDisplay() {
		// The message is the export license notice followed by the common purchase information,
		// with no separator added here.
		return LibraryMessages.ExportAsVDMALibrary_Full_license_reqd + CommonMessages.License_Purchase_Info;
	}

	@Override
	public boolean isErrorWindow() {
		return false;
	}

}
