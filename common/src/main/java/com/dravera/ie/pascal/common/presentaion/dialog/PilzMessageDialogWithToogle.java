package com.dravera.ie.pascal.common.presentaion.dialog;

import com.dravera.ie.pascal.common.PilzCommonPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal question with a "do not ask again" toggle. Answering Yes with the toggle ticked stores
 * false under the preference key in the common plug-in's store, so a caller that reads the key
 * with getBoolean skips the question from then on (and goes ahead as if Yes had been answered).
 * The return code is {@link IDialogConstants#YES_ID} or {@link IDialogConstants#NO_ID} for the
 * Yes and No labels, 256 ({@link IDialogConstants#INTERNAL_ID}) for the first other label, and
 * -1 when the dialog is closed without an answer.
 */
public class PilzMessageDialogWithToogle extends MessageDialogWithToggle {

	private PilzMessageDialogWithToogle(Shell parent, String[] buttonLabels, String title, String message,
			String toggleMessage, String prefKey) {
		// Button 0, the first label, is the default; the false starts the toggle unticked.
		super(parent, title, null, message, QUESTION, buttonLabels, 0, toggleMessage, false);
		// Only the key is kept; buttonPressed below writes the value.
		setPrefKey(prefKey);
	}

	/**
	 * Opens the question with the given buttons and returns it once it is closed.
	 */
	public static MessageDialogWithToggle openPilzQuestionToggleDialog(Shell parent, String[] buttonLabels,
			String title, String message, String toggleMessage, String prefKey) {
		PilzMessageDialogWithToogle dialog = new PilzMessageDialogWithToogle(parent, buttonLabels, title, message,
				toggleMessage, prefKey);
		// open blocks until the modal dialog is closed, so callers read getReturnCode and
		// getToggleState on the returned dialog.
		dialog.open();
		return dialog;
	}

	/**
	 * Opens the question with Yes and No and returns it once it is closed.
	 */
	public static MessageDialogWithToggle openPilzQuestionToggleDialog(Shell parent, String title, String message,
			String toggleMessage, String prefKey) {
		return openPilzQuestionToggleDialog(parent,
				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, title, message,
				toggleMessage, prefKey);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// No preference store is given to the super class, so it stores nothing itself.
		super.buttonPressed(buttonId);
		// Only Yes stores the answer: a ticked toggle with No or any other label stores nothing,
		// so the question is asked again next time.
		if (buttonId == IDialogConstants.YES_ID && getToggleState()) {
			// The value is written to the common plug-in's store whichever plug-in asked, so the
			// key has to be read from that store.
			PilzCommonPlugin.getDefault().getPreferenceStore().setValue(getPrefKey(), false);
		}
	}
}
