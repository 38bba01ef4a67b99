package com.dravera.ie.pascal.common.presentaion.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal message dialogs. The answer of a question is the index of the pressed button (0 for the
 * first one); closing the dialog without a button gives -1.
 */
public class PilzMessageDialog extends MessageDialog {

	private PilzMessageDialog(Shell parent, String title, String message, int kind, String... buttonLabels) {
		// The null leaves the message area without an image. Button 0 is the default, so Enter
		// confirms or answers Yes.
		super(parent, title, null, message, kind, 0, buttonLabels);
	}

	public static void openPilzErrorDialog(Shell parent, String title, String message) {
		// The result is not returned because the only button is OK.
		openError(parent, title, message);
	}

	public static void openPilzWarningDialog(Shell parent, String title, String message) {
		openWarning(parent, title, message);
	}

	/**
	 * Asks for confirmation with OK and Cancel; 0 means confirmed.
	 */
	public static int openPilzConfirmQuestionDialog(Shell parent, String title, String message) {
		// The index follows the label order: 1 is Cancel, and -1 means the dialog was closed
		// without a button.
		return new PilzMessageDialog(parent, title, message, CONFIRM, IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL).open();
	}

	/**
	 * Asks a question with Yes and No; 0 means Yes.
	 */
	public static int openPilzYesNoQuestionDialog(Shell parent, String title, String message) {
		// 1 is No, and -1 means the dialog was closed without a button.
		return new PilzMessageDialog(parent, title, message, QUESTION, IDialogConstants.YES_LABEL,
				IDialogConstants.NO_LABEL).open();
	}
}
