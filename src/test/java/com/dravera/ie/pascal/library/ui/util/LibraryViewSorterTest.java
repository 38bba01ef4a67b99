/*
 * Sorts three function nodes with LibraryViewSorter against a real SWT TreeViewer, which needs a
 * Shell on the default Display. The test checks that the order follows FunctionType rather than
 * the node labels.
 */
package com.dravera.ie.pascal.library.ui.util;

import static org.junit.Assert.assertArrayEquals;

import com.dravera.ie.pascal.library.service.FunctionType;
import com.dravera.ie.pascal.library.ui.models.view.FunctionElement;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The order of the library view (J1): functions in the order input, logic, output, whatever
 * their labels.
 */
public class LibraryViewSorterTest {

	@Test
	public void functionsSortInputLogicOutputWhateverTheirLabels() {
		Shell shell = new Shell(Display.getDefault());
		TreeViewer viewer = new TreeViewer(shell);
		viewer.setLabelProvider(new LabelProvider());
		// The labels A, B and C run opposite to the expected order, so an alphabetical sort would
		// put output first and fail the assertion.
		FunctionElement output = new FunctionElement("A", FunctionType.OUTPUT, "Acme", "Sensors", "1.0.0", true);
		FunctionElement logic = new FunctionElement("B", FunctionType.LOGIC, "Acme", "Sensors", "1.0.0", true);
		FunctionElement input = new FunctionElement("C", FunctionType.INPUT, "Acme", "Sensors", "1.0.0", true);
		Object[] nodes = { output, logic, input };

		// The JFace viewer sorter reorders the array in place, and the assertion reads that same
		// array back.
		new LibraryViewSorter().sort(viewer, nodes);
		assertArrayEquals(new Object[] { input, logic, output }, nodes);
		shell.dispose();
	}
}
