package com.dravera.ie.pascal.library.ui.search;

/**
 * Job listener interface
 * 
 *
 */
public interface IJobListener {
	/**
	 * Updates progress
	 */
	void updateProgress(Object data);

	/**
	 * Jobs finished
	 */
	void finished(int statusCode, Object data);
}
