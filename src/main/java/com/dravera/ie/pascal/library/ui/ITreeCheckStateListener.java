package com.dravera.ie.pascal.library.ui;

/**
 * Callback methods which are implemented by checkbox tree table
 */
public interface ITreeCheckStateListener{
	
	/**
	 * Called with the new check state of a tree item; true means checked.
	 */
	void checkStateChanged(boolean state);

}
