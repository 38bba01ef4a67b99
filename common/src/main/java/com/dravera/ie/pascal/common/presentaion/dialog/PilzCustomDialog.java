package com.dravera.ie.pascal.common.presentaion.dialog;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Title area dialog with a shell title, a dialog title and OK and Cancel buttons. Subclasses
 * build their content in {@link #createControl(Composite)}, which runs before the button bar is
 * created.
 */
public abstract class PilzCustomDialog extends TitleAreaDialog {

	private final String shellTitle;
	private final String title;

	/**
	 * @param helpAvailable
	 *            whether the help button is shown
	 */
	public PilzCustomDialog(Shell parent, String shellTitle, String title, boolean helpAvailable) {
		this(parent, shellTitle, title);
		setHelpAvailable(helpAvailable);
	}

	public PilzCustomDialog(Shell parent, String shellTitle, String title) {
		super(parent);
		this.shellTitle = shellTitle;
		this.title = title;
	}

	/**
	 * Creates the content of the dialog below the title area.
	 */
	protected abstract void createControl(Composite parent);

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(shellTitle);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		setTitle(title);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(area, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createControl(composite);
		return area;
	}
}
