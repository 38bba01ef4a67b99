package com.dravera.ie.pascal.library.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.library.DeviceLibrary;
import com.dravera.ie.pascal.library.PL;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.export.SampleLibraries;
import com.dravera.ie.pascal.library.ui.TestEnvironment;
import com.dravera.ie.pascal.library.ui.core.LibraryList;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.models.view.LibraryInformation;
import com.dravera.ie.pascal.library.ui.models.view.ManufacturerElement;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewContentProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

/**
 * J21 quick find over the Library view's tree and J22 the advanced search job, on the sample
 * library "Acme / Sensors" (devices "Schalter" d1 and "Relais" d2, both PL d, both described
 * "Beschreibung / zweite Zeile").
 */
public class LibrarySearchTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the freshly loaded sample library. A test that changes it loads
		// its own copy.
		TestEnvironment.libraries(SampleLibraries.library());
	}

	@Test
	public void quickFindMatchesNamesAndDeviceTextsIgnoringCase() throws Exception {
		// the device set and the part number of "Relais"
		assertEquals(2, quickFind("RELAIS"));
		// both part numbers by their description
		assertEquals(2, quickFind("zweite zeile"));
		assertEquals(0, quickFind("Ventil"));
	}

	@Test
	public void quickFindMatchesPlLevelsAndNoCorrespondence() throws Exception {
		DeviceLibrary library = SampleLibraries.library();
		// The first use case of "Relais", the second device, loses its PL, so only "Schalter"
		// keeps PL d.
		library.getManufacturer().getDevices().getDevice().get(1).getUseCases().getUseCase().get(0).getParameter()
				.getDeviceType().setPL(PL.PL_NA);
		TestEnvironment.libraries(library);

		// the part number of "Schalter" by its PL d, the one of "Relais" by its missing PL
		assertEquals(1, quickFind("PL_d"));
		// The missing PL is found by the no-correspondence text.
		assertEquals(1, quickFind(CommonMessages.LibrarySearch_No_Correspondence));
	}

	@Test
	public void searchFirstRunWhileNoLibraryIsShownFindsKeywordsAndLaterLevels() throws Exception {
		// Clears the singleton so the search below builds its map from scratch, as on a first run.
		Field instance = LibrarySearchHashMapProvider.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		List<LibraryInformation> sensors = ((ManufacturerElement) LibraryViewManager.getInstance().getLibraryContents()
				.get(0)).getLibraryInfoList();
		// Hides the library; the finally block shows it again so later tests see it.
		LibraryList.getInstance().addAllToList(sensors, true);
		try {
			// the search covers hidden libraries too
			assertEquals(Arrays.asList("d1", "d2"),
					names(search(CommonMessages.LibrarySearch_Architectural_constraint, CommonMessages.LibrarySearch_Single)));
		} finally {
			LibraryList.getInstance().addAllToList(sensors, false);
		}
		// A second run, now with the map already built, still finds by PL.
		assertEquals(Arrays.asList("d1", "d2"), names(search(CommonMessages.LibrarySearch_PL, "PL_d")));
	}

	@Test
	public void searchByPlFindsEveryDeviceWithThatPl() throws Exception {
		List<LibraryElement> matches = search(CommonMessages.LibrarySearch_PL, "PL_d");
		assertEquals(Arrays.asList("d1", "d2"), names(matches));
	}

	@Test
	public void searchByNameWithoutMatchEndsWithNoResults() throws Exception {
		assertTrue(search(CommonMessages.LibrarySearch_Name, "Ventil").isEmpty());
	}

	/**
	 * @return the number of nodes of the Library view's tree that quick find matches
	 */
	private static int quickFind(String text) throws LibraryException {
		// The shell and viewer exist only for this search. The result count is read after
		// disposing them.
		Shell shell = new Shell(Display.getDefault());
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setContentProvider(new LibraryViewContentProvider());
		viewer.setInput(LibraryViewManager.getInstance().getLibraryContents());
		QuickFind quickFind = new QuickFind();
		quickFind.performTextsearchInTree(viewer, QuickFind.LIBRARY, text);
		shell.dispose();
		return quickFind.getNumberOfResults();
	}

	/**
	 * Runs the search job as the search dialog does and waits for the result its listener gets.
	 */
	private static List<LibraryElement> search(String parameter, String value) throws InterruptedException {
		Display display = Display.getDefault();
		List<List<LibraryElement>> result = new ArrayList<List<LibraryElement>>();
		LibrarySearchJob job = new LibrarySearchJob("Search job", parameter, value);
		job.addJobListener(new LibrarySearchJobListener(null) {

			@SuppressWarnings("unchecked")
			@Override
			public void finished(int statusCode, Object resultValue) {
				result.add((List<LibraryElement>) resultValue);
			}
		});
		job.schedule();
		// The listener's result can arrive through the display after join returns, so events are
		// dispatched until it comes.
		job.join();
		assertTrue(job.getResult().isOK());
		while (result.isEmpty()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result.get(0);
	}

	private static List<String> names(List<LibraryElement> elements) {
		List<String> names = new ArrayList<String>();
		for (LibraryElement element : elements) {
			names.add(element.getName());
		}
		return names;
	}
}
