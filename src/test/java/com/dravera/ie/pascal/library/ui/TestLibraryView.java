package com.dravera.ie.pascal.library.ui;

import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.util.LibraryViewSorter;
import com.dravera.ie.pascal.library.ui.views.LibraryView;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewContentProvider;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewLabelProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewSite;

/**
 * The library view outside the workbench: its tree viewer on a shell as the view makes it, a site
 * that gives that shell, and command events whose active part the view is; and answers to the
 * dialogs its commands open.
 */
public final class TestLibraryView {

	private TestLibraryView() {
	}

	/**
	 * @return the view with the tree viewer createPartControl makes (which needs the workbench),
	 *         without contents; the images of its labels come from the workbench, so only their
	 *         texts
	 */
	public static LibraryView create(Shell shell) throws Exception {
		LibraryView view = new LibraryView();
		// Only getShell, hashCode and equals are answered. Every other method returns null, so a
		// site method with a primitive return type throws a NullPointerException.
		view.init((IViewSite) Proxy.newProxyInstance(TestLibraryView.class.getClassLoader(),
				new Class<?>[] { IViewSite.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getShell":
						return shell;
					case "hashCode":
						return 0;
					case "equals":
						// Equality by identity keeps the site usable as a key in hash-based
						// collections.
						return proxy == args[0];
					default:
						return null;
					}
				}));
		TreeViewer viewer = new TreeViewer(shell, SWT.MULTI);
		// The view listens to the viewer, so a selection set in the tree reaches the view as it
		// does in the workbench.
		viewer.addSelectionChangedListener(view);
		viewer.setContentProvider(new LibraryViewContentProvider());
		LibraryViewLabelProvider labels = new LibraryViewLabelProvider();
		// Only the texts are passed on; the label provider's images need the workbench.
		viewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return labels.getText(element);
			}
		});
		viewer.setSorter(new LibraryViewSorter());
		// Expands the roots and their children.
		viewer.setAutoExpandLevel(2);
		viewer.setUseHashlookup(true);
		// The view keeps its viewer in a private field; the name must match the one in
		// LibraryView.
		Field field = LibraryView.class.getDeclaredField("libraryViewer");
		field.setAccessible(true);
		field.set(view, viewer);
		return view;
	}

	/**
	 * Refreshes the view and runs the loading it queues.
	 */
	public static void refresh(LibraryView view) {
		view.refresh();
		// Must run on the display thread. readAndDispatch gives false once the queue is empty, so
		// the loop ends when the queued work is done.
		while (Display.getCurrent().readAndDispatch()) {
			// the queued load and tree refresh
		}
	}

	/**
	 * Selects the node reached from the roots through the children of those names.
	 *
	 * @return the node
	 */
	public static LibraryElement select(LibraryView view, String... names) {
		List<Object> segments = new ArrayList<>();
		Collection<?> level = (Collection<?>) view.getTreeViewer().getInput();
		for (String name : names) {
			// A name with no match at a level is skipped and the path goes on at that level. If
			// nothing matches, segments is empty and the get below fails.
			for (Object node : level) {
				if (((LibraryElement) node).getName().equals(name)) {
					segments.add(node);
					level = ((LibraryElement) node).getChildren();
					break;
				}
			}
		}
		view.getTreeViewer().setSelection(new TreeSelection(new TreePath(segments.toArray())));
		return (LibraryElement) segments.get(segments.size() - 1);
	}

	/**
	 * @return an event of a command run with the view as active part
	 */
	public static ExecutionEvent event(LibraryView view) {
		EvaluationContext context = new EvaluationContext(null, view);
		// A handler that reads the active part from the event's context gets the view.
		context.addVariable(ISources.ACTIVE_PART_NAME, view);
		return new ExecutionEvent(null, Collections.emptyMap(), null, context);
	}

	/**
	 * Answers the next dialog of that title: ticks its check box if asked, then presses the button
	 * of that label. A dialog without that button is closed.
	 *
	 * @return the texts of the dialog's labels, filled in when it is answered
	 */
	public static List<String> answer(String title, String button, boolean tick) {
		List<String> texts = new ArrayList<>();
		Display display = Display.getCurrent();
		// The handler opens a modal dialog and blocks in its event loop, where this timer fires.
		// It is therefore registered before the command runs, and polls every 50 ms for at most
		// 200 tries, about 10 seconds.
		display.timerExec(50, new Runnable() {

			private int tries;

			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// A shell that exists but is not yet open is skipped until a later try.
					if (title.equals(shell.getText()) && shell.isVisible()) {
						List<Control> controls = controls(shell);
						for (Control control : controls) {
							if (control instanceof Label) {
								texts.add(((Label) control).getText());
							}
							// setSelection fires no Selection event, so the listeners are notified
							// by hand to make the dialog see the tick.
							if (tick && control instanceof Button && (control.getStyle() & SWT.CHECK) != 0) {
								((Button) control).setSelection(true);
								control.notifyListeners(SWT.Selection, null);
							}
						}
						// Runs after the first pass, so check boxes are ticked before the button
						// closes the dialog.
						for (Control control : controls) {
							if (control instanceof Button && ((Button) control).getText().equals(button)) {
								control.notifyListeners(SWT.Selection, null);
								return;
							}
						}
						// Without the button the dialog is closed, so the blocked handler still
						// returns.
						shell.close();
						return;
					}
				}
				if (++tries < 200) {
					display.timerExec(50, this);
				}
			}
		});
		return texts;
	}

	/**
	 * @return every control below the parent, depth first
	 */
	public static List<Control> controls(Composite parent) {
		List<Control> controls = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			controls.add(child);
			if (child instanceof Composite) {
				controls.addAll(controls((Composite) child));
			}
		}
		return controls;
	}
}
