package com.dravera.ie.pascal.library.ui.util;

import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.library.ui.listeners.IRefreshListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the subscribed views that the libraries changed, so they reload them.
 */
public class LibraryEventHandler {

	private static final LibraryEventHandler INSTANCE = new LibraryEventHandler();

	/**
	 * The copy-on-write list lets refresh() subscribe or unsubscribe without a
	 * ConcurrentModificationException. The loop walks the list as it was when the loop started.
	 */
	private final List<IRefreshListener> listeners = new CopyOnWriteArrayList<IRefreshListener>();

	private LibraryEventHandler() {
	}

	public static LibraryEventHandler getEventHandler() {
		return INSTANCE;
	}

	public void subScribeToListeners(IRefreshListener listener) {
		listeners.add(listener);
	}

	public void unsubscribe(IRefreshListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls {@link IRefreshListener#refresh()} of every subscriber on the UI thread; may be called
	 * from any thread.
	 */
	public void notifyRefreshListeners() {
		// asyncExec returns at once, so the views are not yet reloaded when this method returns.
		PAScalDisplay.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				for (IRefreshListener listener : listeners) {
					listener.refresh();
				}
			}
		});
	}
}
