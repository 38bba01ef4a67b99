package com.dravera.ie.pascal.common;

/**
 * A tree element that can be marked as cut (waiting to be moved by a paste).
 */
public interface ICutable {

	/**
	 * True marks the element as cut; false clears the mark again.
	 */
	void setCutMode(boolean cutMode);
}
