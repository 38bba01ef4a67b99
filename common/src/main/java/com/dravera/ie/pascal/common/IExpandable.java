package com.dravera.ie.pascal.common;

/**
 * A tree element that remembers whether it is expanded.
 */
public interface IExpandable {

	/**
	 * True when the element is shown expanded, false when collapsed.
	 */
	void setExpanded(boolean expanded);
}
