package com.dravera.ie.pascal.common.presentaion.statusLine;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

/**
 * Status line field that shows an error text with an error icon; an empty text clears it.
 */
public class StatusLineContributionItem extends ContributionItem {

	private static final int WIDTH_IN_CHARS = 40;

	/**
	 * Starts empty, so fill shows a blank field when no error has been set yet.
	 */
	private String errorText = ""; //$NON-NLS-1$
	private CLabel label;

	/**
	 * @param id
	 *            the id the item is found by in the status line manager
	 */
	public StatusLineContributionItem(String id) {
		super(id);
	}

	/**
	 * Shows the text as an error; "" clears the field.
	 */
	public void setErrorText(String text) {
		errorText = text;
		// Before fill, or after the label is disposed, only the text is kept; fill shows it.
		if (label != null && !label.isDisposed()) {
			showErrorText();
		}
	}

	@Override
	public void fill(Composite parent) {
		label = new CLabel(parent, SWT.SHADOW_NONE);
		GC gc = new GC(label);
		StatusLineLayoutData layoutData = new StatusLineLayoutData();
		// The field is 40 average characters wide; at 7 pixels per character that is 280 pixels.
		layoutData.widthHint = (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth() * WIDTH_IN_CHARS);
		// The GC holds a native resource, so it is disposed as soon as the width has been
		// measured.
		gc.dispose();
		label.setLayoutData(layoutData);
		showErrorText();
	}

	private void showErrorText() {
		label.setText(errorText);
		// JFaceResources owns the shared image, so the label must not dispose it. A null text
		// throws here; "" clears the field.
		label.setImage(errorText.isEmpty() ? null : JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
	}
}
