package com.dravera.ie.pascal.library.ui.listeners;

/**
 * Listener told by {@link com.dravera.ie.pascal.library.ui.util.LibraryEventHandler} that the
 * libraries changed and the listener has to reload them.
 */
public interface IRefreshListener {

	/**
	 * Reloads and redraws the listener's library contents. Called on the UI thread.
	 */
	void refresh();
}
