package com.dravera.ie.pascal.license.handler;

import com.dravera.ie.application.log.ApplicationLogger;
import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.license.manager.LicenseManager;
import com.dravera.ie.pascal.license.manager.LicenseType;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the command handlers whose function may need a full licence or be limited in count.
 * Subclasses say which checks apply and call {@link #isValidToExecute()} before they act.
 */
public abstract class LicenseCommandHandler extends AbstractHandler {

	private static final ApplicationLogger LOGGER = ApplicationLogger.getLogger(LicenseCommandHandler.class);

	/**
	 * Only runs the checks (showing the message when they refuse); subclasses that do something
	 * override it.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The result is dropped; a subclass that overrides execute must call isValidToExecute
		// itself.
		isValidToExecute();
		return null;
	}

	/**
	 * Refuses, after showing {@link #getMessageToDisplay()}, when a full licence is required and
	 * the licence is not {@link LicenseType#FULL}, or when the count is checked and its maximum
	 * is reached; otherwise returns true.
	 */
	protected boolean isValidToExecute() {
		// Short-circuit: the licence is read only when a licence check is required, and
		// hasMaxCountReached only when the count is checked. As LicenseManager answers NONE, every
		// licence-checked handler is refused.
		boolean refused = (isLicenseCheckRequired() && LicenseManager.getInstance().getLicense() != LicenseType.FULL)
				|| (isCountCheckRequired() && hasMaxCountReached());
		if (refused) {
			// The message is shown here before returning, so callers need not show it again.
			showMessage(getMessageToDisplay());
		}
		return !refused;
	}

	/**
	 * Shows the message as an error or as information; without a running workbench it is logged.
	 */
	private void showMessage(String message) {
		// Checked first: without a workbench, as in unit tests, there is no shell to open a dialog
		// on.
		if (!PlatformUI.isWorkbenchRunning()) {
			LOGGER.logInfo(message);
		} else if (isErrorWindow()) {
			MessageDialog.openError(PAScalDisplay.getActiveShell(), CommonMessages.Common_Safety_Calculator, message);
		} else {
			MessageDialog.openInformation(PAScalDisplay.getActiveShell(), CommonMessages.Common_Safety_Calculator,
					message);
		}
	}

	/** Whether the function needs a full licence. */
	public abstract boolean isLicenseCheckRequired();

	/** Whether the function is limited in count. */
	public abstract boolean isCountCheckRequired();

	/** Whether the count limit is reached (read only when the count is checked). */
	public abstract boolean hasMaxCountReached();

	/** The message shown when the function is refused. */
	public abstract String getMessageToDisplay();

	/** Whether the refusal is shown as an error (else as information). */
	public abstract boolean isErrorWindow();
}
