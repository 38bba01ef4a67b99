package com.dravera.ie.pascal.common.commands;

import com.dravera.ie.application.log.ApplicationLogger;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Runs workbench commands from code.
 */
public final class CommandUtil {

	private static final ApplicationLogger LOGGER = ApplicationLogger.getLogger(CommandUtil.class);

	private CommandUtil() {
	}

	/**
	 * Runs the command through the handler service of the active window, so its handler sees the
	 * current selection. A command that is undefined, disabled, unhandled or fails is logged.
	 */
	public static void executeCommandById(String commandId) {
		IHandlerService handlerService = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getService(IHandlerService.class);
		try {
			// With a null event, the handler service builds the execution event from the current
			// evaluation context.
			handlerService.executeCommand(commandId, null);
		} catch (Exception exception) {
			// Every failure, runtime exceptions included, is logged and not passed on, so the
			// caller cannot tell whether the command ran.
			LOGGER.logError("Command " + commandId + " could not be run", exception); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
