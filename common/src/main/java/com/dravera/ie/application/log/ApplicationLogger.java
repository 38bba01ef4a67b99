package com.dravera.ie.application.log;

import com.dravera.ie.pascal.common.PilzCommonPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Logger of one class. Entries go to the platform log through the common plug-in, prefixed with
 * the class name; while that bundle is not running they go to System.err.
 */
public final class ApplicationLogger {

	private final String className;

	private ApplicationLogger(Class<?> type) {
		className = type.getName();
	}

	public static ApplicationLogger getLogger(Class<?> type) {
		return new ApplicationLogger(type);
	}

	public void logError(String message, Throwable throwable) {
		log(IStatus.ERROR, message, throwable);
	}

	public void logInfo(String message) {
		log(IStatus.INFO, message, null);
	}

	/**
	 * Logged only while the common plug-in runs in debug mode (its "debug" tracing option).
	 */
	public void logDebug(String message) {
		PilzCommonPlugin plugin = PilzCommonPlugin.getDefault();
		// Checked here so that nothing is logged outside debug mode; log itself does not look at
		// the debug flag.
		if (plugin != null && plugin.isDebugging()) {
			log(IStatus.INFO, message, null);
		}
	}

	private void log(int severity, String message, Throwable throwable) {
		// The class name goes into the text because every entry carries the common plug-in's id,
		// not the caller's.
		String text = className + ": " + message; //$NON-NLS-1$
		PilzCommonPlugin plugin = PilzCommonPlugin.getDefault();
		// While the common bundle is stopped, entries go to System.err, so messages written during
		// start or shutdown are still seen.
		if (plugin != null && plugin.getBundle() != null) {
			plugin.getLog().log(new Status(severity, PilzCommonPlugin.PLUGIN_ID, text, throwable));
		} else {
			System.err.println(text);
			if (throwable != null) {
				throwable.printStackTrace();
			}
		}
	}
}
