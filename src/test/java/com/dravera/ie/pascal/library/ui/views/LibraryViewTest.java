/*
 * Drives a LibraryView built by TestLibraryView on a test Shell, loads libraries through
 * TestEnvironment and reads the SWT tree items back to check order, expansion, selection, scroll
 * position and part name. Filters live in two global places, LibraryViewManager and FilterUtil, so
 * tests that change filters change both, and closeView restores the default of hiding UseCase
 * after each test. Dialogs are answered in advance through answer. settle pumps the display for a
 * fixed time wherever the tree scrolls through queued events.
 */
package com.dravera.ie.pascal.library.ui.views;

import static com.dravera.ie.pascal.library.ui.TestLibraries.allKindsBut;
import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static com.dravera.ie.pascal.library.ui.TestLibraryView.answer;
import static com.dravera.ie.pascal.library.ui.TestLibraryView.refresh;
import static com.dravera.ie.pascal.library.ui.TestLibraryView.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.TestLibraryView;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.util.LibraryEventHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

/**
 * Browsing the libraries (J1): the first load shows the manufacturers and their libraries in
 * order, a reload keeps what the user expanded, selected and scrolled to, the title tells whether
 * the tree is filtered, a failed upgrade is offered again, and a closed view is left alone; the
 * result viewer of the views.
 */
public class LibraryViewTest {

	/**
	 * The label of the input function level in tree paths, taken from the message bundle so that
	 * paths match the displayed text.
	 */
	private static final String INPUT = LibraryMessages.DeviceDialog_UseCase_Function_Input;

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void closeView() {
		shell.dispose();
		LibraryViewManager.getInstance().applyFilters(allKindsBut(LibraryElementType.UseCase));
		FilterUtil.getInstance().savePreferenceFilters(allKindsBut(LibraryElementType.UseCase));
	}

	@Test
	public void reloadKeepsExpansionAndSelection() throws Exception {
		// Beta is loaded before Acme, so the Acme-then-Beta order asserted below comes from
		// sorting, not from load order.
		TestEnvironment.libraries(library("Beta", "Logic", "2.0.0", device("d3", "Motor", "", FunctionType.OUTPUT, "UC3")),
				library("Acme", "Sensors", "1.0.0", device("d1", "Switch", "Buttons", FunctionType.INPUT, "UC1"),
						device("d2", "Relay", "", FunctionType.LOGIC, "UC2")));
		LibraryViewManager.getInstance().applyFilters(allKindsBut(LibraryElementType.UseCase));
		LibraryView view = TestLibraryView.create(shell);
		refresh(view);

		TreeItem[] manufacturers = view.getTreeViewer().getTree().getItems();
		assertEquals(List.of("Acme", "Beta"), texts(manufacturers));
		// On the first load both manufacturers are expanded while their libraries stay collapsed.
		assertTrue(manufacturers[0].getExpanded() && manufacturers[1].getExpanded());
		// Library nodes read as the name followed by the version in brackets.
		assertEquals(List.of("Sensors (1.0.0)"), texts(manufacturers[0].getItems()));
		assertFalse(manufacturers[0].getItem(0).getExpanded());
		assertEquals(CommonMessages.LibraryView, view.getPartName());

		LibraryElement beta = (LibraryElement) manufacturers[1].getData();
		// Collapsing Beta and selecting a set inside Acme give the reload a state to restore.
		view.getTreeViewer().collapseToLevel(beta, 1);
		LibraryElement switchSet = select(view, "Acme", "Sensors", INPUT, "Buttons", "Switch");
		// Hiding archived items changes the filter, so the reload rebuilds the tree and the title
		// switches to its filtered form.
		String[] withoutArchived = allKindsBut(LibraryElementType.UseCase, LibraryElementType.ShowArchive);
		LibraryViewManager.getInstance().applyFilters(withoutArchived);
		FilterUtil.getInstance().savePreferenceFilters(withoutArchived);
		refresh(view);

		assertEquals(switchSet, ((IStructuredSelection) view.getTreeViewer().getSelection()).getFirstElement());
		// Beta stays collapsed even though a first load expands manufacturers, and the Acme
		// library, opened to reach the selection, stays expanded.
		assertFalse(view.getTreeViewer().getTree().getItem(1).getExpanded());
		assertTrue(view.getTreeViewer().getTree().getItem(0).getItem(0).getExpanded());
		// The filtered title is the plain view name followed by FilterApplied in brackets with
		// spaces inside them.
		assertEquals(CommonMessages.LibraryView + " ( " + CommonMessages.FilterApplied + " )", view.getPartName());
	}

	@Test
	public void reloadKeepsTheScrollPositionOfTheSelection() throws Exception {
		// Forty sets in one library make the tree taller than the 300-pixel shell, so it has to
		// scroll.
		Device[] devices = new Device[40];
		for (int i = 0; i < devices.length; i++) {
			// Numbers start at 10 so every label has two digits and text order matches number
			// order; Set10 to Set49 line up with indexes 0 to 39, and sets[20] is Set30.
			devices[i] = device("d" + (10 + i), "Set" + (10 + i), "", FunctionType.INPUT, "UC" + i);
		}
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0", devices));
		LibraryViewManager.getInstance().applyFilters(allKindsBut(LibraryElementType.UseCase, LibraryElementType.PartNumber));
		shell.setLayout(new FillLayout());
		LibraryView view = TestLibraryView.create(shell);
		shell.setSize(300, 300);
		shell.open();
		refresh(view);
		view.getTreeViewer().expandAll();
		settle();
		// Goes down three levels: manufacturer, library and function level. With an empty group
		// name the test expects the sets to sit directly below the function level.
		TreeItem[] sets = view.getTreeViewer().getTree().getItem(0).getItem(0).getItem(0).getItems();
		// Scrolling sets[20] to the top first leaves the selected sets[25] inside the visible area
		// rather than at its edge.
		view.getTreeViewer().getTree().setTopItem(sets[20]);
		settle();
		Object selected = sets[25].getData();
		view.getTreeViewer().setSelection(new StructuredSelection(selected));
		settle();
		// Records the scrollbar value before the reload; the assertion requires exactly the same
		// value afterwards.
		int position = view.getTreeViewer().getTree().getVerticalBar().getSelection();
		refresh(view);
		settle();

		assertEquals(position, view.getTreeViewer().getTree().getVerticalBar().getSelection());
		assertEquals(selected, view.getTreeViewer().getStructuredSelection().getFirstElement());
	}

	@Test
	public void closedViewIsNoLongerRefreshed() throws Exception {
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0", device("d1", "Switch", "", FunctionType.INPUT, "UC1")));
		LibraryView view = TestLibraryView.create(shell);
		// The view is subscribed and then disposed along with its shell, so the refresh
		// notification that follows must leave the disposed tree untouched.
		LibraryEventHandler.getEventHandler().subScribeToListeners(view);
		view.dispose();
		shell.dispose();

		LibraryEventHandler.getEventHandler().notifyRefreshListeners();
		// Dispatching until the queue is empty runs any refresh that the notification queued for
		// later.
		while (Display.getCurrent().readAndDispatch()) {
			// a refresh of the disposed tree would throw here
		}
	}

	@Test
	public void failedUpgradeIsOfferedAgainOnTheNextReload() throws Exception {
		Path folder = TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0", device("d1", "Switch", "", FunctionType.INPUT, "UC1")));
		// An extra file in the library folder that holds no library content makes the load ask
		// whether to upgrade it.
		Files.writeString(folder.resolve("old.pcl"), "not a library");
		LibraryView view = TestLibraryView.create(shell);
		for (int reload = 0; reload < 2; reload++) {
			// Each pass registers a new answer for the upgrade dialog, and the test expects the
			// question on both reloads, so an upgrade that failed is asked about again rather than
			// skipped.
			List<String> question = answer(LibraryMessages.LibraryUpgrade_DialogTitle, IDialogConstants.YES_LABEL, false);
			refresh(view);
			assertTrue(question.contains(LibraryMessages.LibraryUpgrade_DialogMessage));
		}
	}

	@Test
	public void resultViewerShowsTheShellTitleAsCaption() {
		ResultViewer viewer = new ResultViewer(shell, LibraryMessages.PAScalLibType, "Import", "warning");
		// create builds the dialog shell, so its text can be read without opening the dialog.
		viewer.create();
		assertEquals(LibraryMessages.PAScalLibType, viewer.getShell().getText());
		viewer.close();
	}

	/**
	 * Lets the tree carry out the scrolling it has queued for its next frames.
	 */
	private static void settle() throws InterruptedException {
		// Runs for the full 300 ms however soon the queue empties, and sleeps 10 ms whenever no
		// event is pending so the loop does not spin.
		for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end;) {
			if (!Display.getCurrent().readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}

	/**
	 * Collects the item labels in tree order so they can be compared as a list.
	 */
	private static List<String> texts(TreeItem[] items) {
		List<String> texts = new ArrayList<>();
		for (TreeItem item : items) {
			texts.add(item.getText());
		}
		return texts;
	}
}
