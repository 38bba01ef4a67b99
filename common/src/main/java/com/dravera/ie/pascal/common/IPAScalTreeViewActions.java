package com.dravera.ie.pascal.common;

/**
 * Expand and collapse actions that a tree view offers to other plug-ins. The level-less variants
 * act on all levels below the selection; the "All" variants on the whole tree.
 */
public interface IPAScalTreeViewActions {

	/**
	 * Levels are counted below the selection; the level-less variant covers them all.
	 */
	void collapse(int level);

	void collapse();

	void expand(int level);

	void expand();

	void expandAll();

	void collapseAll();
}
