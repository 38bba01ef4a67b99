/*
 * Stand-in for the Nebula PGroup widget (org.eclipse.nebula.widgets.pgroup), which no package
 * registry serves. It is a small collapsible group with only the members the device dialog uses;
 * it is not the Nebula code.
 */
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A titled group whose content (its children, laid out by its layout below the title) is shown
 * or hidden by clicking the title. It starts expanded.
 */
public class PGroup extends Composite {

	private static final int MARGIN = 4;
	private static final int TOGGLE_SIZE = 8;

	private final int titleHeight;
	private String text = ""; //$NON-NLS-1$
	private boolean expanded = true;

	public PGroup(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		GC gc = new GC(this);
		titleHeight = gc.getFontMetrics().getHeight() + 2 * MARGIN;
		gc.dispose();
		addPaintListener(event -> paintTitle(event.gc));
		addListener(SWT.MouseUp, event -> {
			// A click on the title toggles the group without sending the expand or collapse event
			// to listeners, unlike Nebula's PGroup, which notifies its expand listeners.
			if (event.button == 1 && event.y < titleHeight) {
				setExpanded(!expanded);
			}
		});
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text; //$NON-NLS-1$
		redraw();
	}

	/**
	 * Shows or hides the content and lays the parents out again.
	 */
	public void setExpanded(boolean expanded) {
		checkWidget();
		this.expanded = expanded;
		for (Control child : getChildren()) {
			child.setVisible(expanded);
		}
		requestLayout();
		redraw();
	}

	/**
	 * The area below the title, where the layout places the content.
	 */
	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		area.y += titleHeight;
		area.height = Math.max(0, area.height - titleHeight);
		return area;
	}

	/**
	 * The title plus, when expanded, the size of the content.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Point content = new Point(0, 0);
		if (expanded) {
			int contentHeightHint = hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - titleHeight);
			content = super.computeSize(wHint, contentHeightHint, changed);
		}
		GC gc = new GC(this);
		int titleWidth = 3 * MARGIN + TOGGLE_SIZE + gc.textExtent(text).x + MARGIN;
		gc.dispose();
		int width = wHint == SWT.DEFAULT ? Math.max(content.x, titleWidth) : wHint;
		int height = hHint == SWT.DEFAULT ? content.y + titleHeight : hHint;
		return new Point(width, height);
	}

	private void paintTitle(GC gc) {
		int width = super.getClientArea().width;
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.fillRectangle(0, 0, width, titleHeight);
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		int x = MARGIN;
		int middle = titleHeight / 2;
		int half = TOGGLE_SIZE / 2;
		// A triangle pointing down when expanded, right when collapsed.
		int[] toggle = expanded
				? new int[] { x, middle - half / 2, x + TOGGLE_SIZE, middle - half / 2, x + half, middle + half }
				: new int[] { x + half / 2, middle - half, x + half / 2, middle + half, x + half / 2 + half, middle };
		gc.fillPolygon(toggle);
		gc.drawText(text, x + TOGGLE_SIZE + 2 * MARGIN, MARGIN, true);
	}
}
