package com.dravera.ie.pascal.library.export;

/**
 * Kind of a message of an import or export result.
 */
public enum MessageType {
	/**
	 * Only these two kinds exist, so every message of a result marks a problem.
	 */
	error, warning
}
