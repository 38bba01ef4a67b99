/*
 * Loads a test library holding one shown device and one archived device and shows it in a
 * TreeViewer fed by the LibraryViewManager singleton. The test then calls dragStart directly on
 * LibraryDragSourceListener and reads what it placed in LocalSelectionTransfer. The manager's
 * filters and FilterUtil's preference filters are both global, so closeViewer resets both to every
 * kind but UseCase after each test. Nodes are looked up by label path through find, with append
 * extending SWITCH for deeper nodes.
 */
package com.dravera.ie.pascal.library.ui.views;

import static com.dravera.ie.pascal.library.ui.TestLibraries.allKindsBut;
import static com.dravera.ie.pascal.library.ui.TestLibraries.archived;
import static com.dravera.ie.pascal.library.ui.TestLibraries.device;
import static com.dravera.ie.pascal.library.ui.TestLibraries.find;
import static com.dravera.ie.pascal.library.ui.TestLibraries.library;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.dravera.ie.pascal.library.Device;
import com.dravera.ie.pascal.library.DeviceSet;
import com.dravera.ie.pascal.library.Manufacturer;
import com.dravera.ie.pascal.library.UseCase;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryElementType;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Dragging devices out of the library view (J20): the drag carries new device sets with copies of
 * the devices, in a new header naming their library.
 */
public class LibraryDragSourceListenerTest {

	/**
	 * Label path from manufacturer down to the device set: manufacturer, library name, function
	 * level, group, set name. The function level uses the localized input label, so the path
	 * matches the text shown in the tree.
	 */
	private static final String[] SWITCH = { "Acme", "Sensors", LibraryMessages.DeviceDialog_UseCase_Function_Input,
			"Buttons", "Switch" };

	/**
	 * A shared singleton whose state outlasts the test, which is why closeViewer resets its
	 * filters.
	 */
	private final LibraryViewManager manager = LibraryViewManager.getInstance();

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void closeViewer() {
		shell.dispose();
		// Restores both filter sources to every kind but UseCase, so tests that run later start
		// from the same state.
		manager.applyFilters(allKindsBut(LibraryElementType.UseCase));
		FilterUtil.getInstance().savePreferenceFilters(allKindsBut(LibraryElementType.UseCase));
	}

	@Test
	public void dragCarriesCopiesOfTheShownDevicesWithTheirLibrary() throws Exception {
		TestEnvironment.libraries(library("Acme", "Sensors", "1.0.0",
				device("d1", "Switch", "Buttons", FunctionType.INPUT, "UC1", "UC2"),
				archived(device("d2", "Switch", "Buttons", FunctionType.INPUT, "UC3"))));
		// With no arguments, allKindsBut shows every kind in the manager, UseCase included, so the
		// UC nodes exist in the tree for the second selection below.
		manager.applyFilters(allKindsBut());
		// ShowArchive is left out of the preference filters, and the test expects the drag to
		// carry only d1 and leave out the archived d2.
		FilterUtil.getInstance().savePreferenceFilters(allKindsBut(LibraryElementType.ShowArchive));
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setContentProvider(new LibraryViewContentProvider());
		viewer.setInput(manager.getLibraryContents());
		LibraryDragSourceListener listener = new LibraryDragSourceListener(viewer);

		viewer.setSelection(new StructuredSelection(find(manager.getLibraryContents(), SWITCH)));
		// dragStart gets a null event, so the test expects it to take what it drags from the
		// viewer selection alone.
		listener.dragStart(null);
		DeviceSet dragged = dragged();
		assertEquals(List.of("d1"), ids(dragged));
		// assertNotSame shows that the dragged device is a copy, not the instance held in the
		// loaded library.
		assertNotSame(manager.findLibrary("Acme", "Sensors", "1.0.0").getManufacturer().getDevices().getDevice().get(0),
				dragged.getDevice().get(0));
		// The copied set sits inside a new Manufacturer header whose name, file name and version
		// repeat those of the source library.
		Manufacturer header = (Manufacturer) dragged.eContainer();
		assertEquals(List.of("Acme", "Sensors", "1.0.0"), List.of(header.getName(), header.getDBFileName(), header.getVersion()));

		// Selecting the single use case UC2 below d1 drags d1 with only that use case, so UC1 is
		// dropped and UC2 is kept.
		viewer.setSelection(new StructuredSelection(find(manager.getLibraryContents(), append(SWITCH, "d1", "UC2"))));
		listener.dragStart(null);
		List<UseCase> useCases = dragged().getDevice().get(0).getUseCases().getUseCase();
		assertEquals(1, useCases.size());
		// Use case ids are localized texts, and the English entry holds the id given when the test
		// library was built.
		assertEquals("UC2", useCases.get(0).getId().getTexts().get("en"));

		// dragFinished is expected to clear the transfer, so no stale selection is left for a
		// later drop.
		listener.dragFinished(null);
		assertNull(LocalSelectionTransfer.getTransfer().getSelection());
	}

	/**
	 * Returns the first element of the current LocalSelectionTransfer selection, which dragStart
	 * is expected to fill with a DeviceSet.
	 */
	private static DeviceSet dragged() {
		return (DeviceSet) ((IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection()).getFirstElement();
	}

	private static List<String> ids(DeviceSet deviceSet) {
		List<String> ids = new ArrayList<>();
		for (Device device : deviceSet.getDevice()) {
			ids.add(device.getId());
		}
		return ids;
	}

	/**
	 * Joins two paths into a new array without changing either; for example, the five-part SWITCH
	 * plus d1 and UC2 gives a seven-part path.
	 */
	private static String[] append(String[] path, String... more) {
		String[] result = new String[path.length + more.length];
		System.arraycopy(path, 0, result, 0, path.length);
		System.arraycopy(more, 0, result, path.length, more.length);
		return result;
	}
}
