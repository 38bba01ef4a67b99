package com.dravera.ie.pascal.common.presentaion.layout;

import org.eclipse.swt.layout.GridLayout;

/**
 * The grid layouts used throughout the dialogs and views. Every call returns a new one-column
 * layout that the caller may change.
 */
public final class PilzGridLayoutFactory {

	private static final int STANDARD_MARGIN = 5;
	private static final int HEADER_MARGIN = 10;
	private static final int SPACING = 5;

	private PilzGridLayoutFactory() {
	}

	/**
	 * Standard margins and spacing of 5 pixels.
	 */
	public static GridLayout getGridLayoutForPilzStandard() {
		return create(STANDARD_MARGIN, SPACING);
	}

	/**
	 * No margins and no spacing.
	 */
	public static GridLayout getGridLayoutZero() {
		// Suits nested composites, which then add no border of their own to their parent's
		// margins.
		return create(0, 0);
	}

	/**
	 * Wider margins (10 pixels) for the top part of a page.
	 */
	public static GridLayout getGridLayoutForHeader() {
		return create(HEADER_MARGIN, SPACING);
	}

	/**
	 * No margins but standard spacing, for a composite that only holds other parts.
	 */
	public static GridLayout getGridLayoutHolder() {
		return create(0, SPACING);
	}

	private static GridLayout create(int margin, int spacing) {
		// The layout has one column, so only marginWidth, marginHeight and verticalSpacing change
		// how it looks.
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = margin;
		layout.marginHeight = margin;
		layout.horizontalSpacing = spacing;
		layout.verticalSpacing = spacing;
		return layout;
	}
}
