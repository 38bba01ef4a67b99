package com.dravera.ie.pascal.library.ui.views;

import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class works as result viewer. It shows the given log content
 * in a read-only text.
 */
public class ResultViewer extends TitleAreaDialog {

	private String _logContent = null;
	private String _dialogTitle = null;
	private String _shellTitle = null;
	
	/**
	 * Instantiates a new result viewer.
	 *
	 * @param parent the parent
	 * @param shellTitle the shell title
	 * @param dialogTitle the dialog title
	 * @param logContent the log content
	 */
	public ResultViewer(Shell parent, String shellTitle, String dialogTitle, String logContent) {
		super(parent);
		_shellTitle = shellTitle;
		_dialogTitle = dialogTitle;
		// logContent must be non-null, because trim throws NullPointerException otherwise.
		_logContent = logContent.trim();
	}

	/**
	 * Puts the shell title on the window.
	 *
	 * @param newShell the shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(_shellTitle);
	}

	/**
	 * This method sets the content of the dialog and the layout.
	 *
	 * @param parent the parent
	 * @return the control
	 */
	protected Control createDialogArea(Composite parent) {
		Label titleBarSeparator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite composite = new Composite(sc, SWT.NULL);
		GridLayout gridLayoutComposite = PilzGridLayoutFactory.getGridLayoutForPilzStandard();
		composite.setLayout(gridLayoutComposite);

		GridData gridDataComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Together with the text's 500 height, this fixes the scrolled area's initial height.
		gridDataComposite.heightHint = 500;
		composite.setLayoutData(gridDataComposite);

		composite.setFont(parent.getFont());
		createPilzDialogArea(composite);
		
		// The composite is sized before becoming the content, because ScrolledComposite does not
		// size its content itself.
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setContent(composite);
		// The minimum size makes scroll bars appear once the dialog shrinks below the content's
		// preferred size.
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		sc.setExpandHorizontal(true);

		return sc;
	}

	protected void createPilzDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		Text logText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);		
		logText.setText(_logContent);
		
		GridData gridData = new GridData();
		// A fixed width hint keeps the wrapped text from growing the dialog to fit long lines.
		gridData.widthHint = 650;
		gridData.heightHint = 500;
		logText.setLayoutData(gridData);
	}
	
	/**
	 * Creates the contents.
	 *
	 * @param parent the parent
	 * @return the control
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		// The title is set after super.createContents, because the title area does not exist
		// before it.
		setTitle(_dialogTitle);
		setMessage(PilzTitleAreaDialog.DESC_OK_TO_FINISH);
		
		return contents;
	}

	/**
	 * This method sets the content of the dialog button area. Only OK button is created here. OK button will close the dialog.
	 *
	 * @param parent the parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		okButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// OK closes the dialog directly. Its return code is whatever the default button
				// handling sets.
				close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
		});			
	}
}
