/*
 * Lets the user edit a manufacturer's list of constraints in a table of key, level and constraint
 * text, then writes the edited rows back on OK. The constructor copies each Constraint into a
 * TableRow, which is held both in the ordered rows list and in tableRowMap under its id. Every
 * table item stores that id, so the handlers can map items back to rows. Adding, deleting and
 * editing cells change the rows, then call validateDialog to set each row's highlight flag and the
 * error state, then refreshAndfillTable to rebuild the items; sorting only refills. okPressed
 * replaces the manufacturer's constraints with ones built from the rows in their displayed order.
 */
package com.dravera.ie.pascal.library.ui.dialogs;

import com.dravera.ie.pascal.common.presentaion.dialog.PilzTitleAreaDialog;
import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.constraints.model.Constraint;
import com.dravera.ie.pascal.library.constraints.model.Language;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.models.dialogs.Manufacturer;
import com.dravera.ie.pascal.library.util.LanguageModelUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ManageConstraintsDialog extends PilzTitleAreaDialog {
	
	/**
	 * Editable copy of one constraint. The id stays fixed for the row's life and links a table
	 * item's data to tableRowMap. The constraint field holds the text of the PAScal-key language,
	 * and languages keeps the constraint's other Language entries for writing back.
	 */
	private class TableRow {
		private final int id;
		private String key;
		private int level;
		private String constraint;
		private final List<Language> languages;
		private boolean highlight;
		
		public TableRow(int id, String key, int level, String constraint, List<Language> languages) {
			this.id = id;
			this.key = key;
			this.level = level;
			this.constraint = constraint;
			this.languages = languages;
		}
		
		/**
		 * Cell texts in column order. Column 0 is empty because it shows only the check box, and
		 * the level is rendered in decimal, so level 3 shows as "3".
		 */
		public String[] asString() {
			return new String[] {
					"", //$NON-NLS-1$
					this.key,
					Integer.toString(this.level),
					this.constraint
			};
		}
		
	}
	
	/**
	 * Orders rows by level, ascending under SWT.UP and descending otherwise. Equal levels compare
	 * as 0, and Collections.sort is stable, so such rows keep their previous relative order.
	 */
	private final Comparator<TableRow> BY_LEVEL = new Comparator<TableRow>() {
		@Override
		public int compare(TableRow o1, TableRow o2) {
			if (sortDirection == SWT.UP) {
				if (o1.level < o2.level)
					return -1;
				if (o1.level > o2.level)
					return 1;
			} else {
				if (o1.level > o2.level)
					return -1;
				if (o1.level < o2.level)
					return 1;
			}
			return 0;
		}
	};
	
	private final Comparator<TableRow> BY_KEY = new Comparator<TableRow>() {
		@Override
		public int compare(TableRow o1, TableRow o2) {
			// Under SWT.UP, keys sort in ascending string order, as levels do.
			if (sortDirection == SWT.UP) {
				return o1.key.compareTo(o2.key);
			}
			return o2.key.compareTo(o1.key);
		}
	};
	
	/**
	 * Created once when the class loads and shared by every dialog instance. checkboxYes and
	 * checkboxNo also serve as the header's select-all state, which is compared by identity.
	 */
	private static final Image deleteImg = LibraryUIPlugin.getImageDescriptor("icons/app/delete.gif").createImage();//$NON-NLS-1$
	private static final Image addImg = LibraryUIPlugin.getImageDescriptor("icons/app/add.gif").createImage();//$NON-NLS-1$;
	private static final Image checkboxYes = LibraryUIPlugin.getImageDescriptor("icons/app/checkbox_yes.png").createImage();//$NON-NLS-1$
	private static final Image checkboxNo = LibraryUIPlugin.getImageDescriptor("icons/app/checkbox_no.png").createImage();//$NON-NLS-1$
	
	/**
	 * Key under which each TableItem stores its row id.
	 */
	private static final String ID = "id";//$NON-NLS-1$
	private static final int KEY_COLUMN = 1;
	private static final int LEVEL_COLUMN = 2;
	
	/**
	 * Both structures hold the same rows, and every add or delete updates both: rows gives the
	 * display order, and tableRowMap finds a row from an item's stored id.
	 */
	private final Map<Integer, TableRow> tableRowMap;
	private final List<TableRow> rows;
	private final Color lightRedBackgroundColor;
	private int nextConstraintId;
	/**
	 * Read by both comparators and flipped by any click on a sortable header.
	 */
	private int sortDirection = SWT.UP;
	
	private final Manufacturer manufacturer;
	
	private Table table;

	public ManageConstraintsDialog(Manufacturer manufacturer, Shell shell, String shellTitle, String dialogTitle) {
		super(shell, shellTitle, dialogTitle);
		this.manufacturer = manufacturer;
		this.tableRowMap = new HashMap<Integer, TableRow>();
		this.rows = new LinkedList<ManageConstraintsDialog.TableRow>();
		this.lightRedBackgroundColor = new Color(shell.getDisplay(), 255, 168, 168);
		// Initial rows get ids 0 to size-1, so starting new ids at size+1 keeps every id distinct;
		// with 3 constraints the first added row gets id 4.
		this.nextConstraintId = manufacturer.getConstraints().size()+1;
		
		initTableRows(manufacturer.getConstraints());
	}
	
	/**
	 * Splits each constraint's languages. The entry whose key equals the PAScal language key
	 * becomes the editable text: if there are several, the last one wins, and if there is none the
	 * text stays empty, which validation flags. The other entries are kept untouched, and the list
	 * index becomes the row id.
	 */
	private void initTableRows(List<Constraint> constraints) {
		for (int i = 0; i < constraints.size(); i++) {
			final Constraint constraint = constraints.get(i);
			final String key = constraint.getKey();
			final int level = constraint.getLevel();
			String constraintTxt = ""; //$NON-NLS-1$
			final List<Language> languages = new LinkedList<Language>();
			for (Language language : constraint.getLanguages()) {
				if (language.getKey().equals(LanguageModelUtil.getPAScalLanguageKey()))
					constraintTxt = language.getValue();
				else languages.add(language);
			}
			
			final TableRow row = new TableRow(i, key, level, constraintTxt, languages);
			this.rows.add(row);
			this.tableRowMap.put(i, row);
		}
	}

	/**
	 * Validation needs the OK button, which exists only after the superclass call, and it reads
	 * this.table set in createPilzDialogArea. The refill then shows the highlights that validation
	 * computed, since the first fill ran before any validation.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// re-validate contraints
		validateDialog();
		refreshAndfillTable(this.table);
	}
	
	/**
	 * Rebuilds every item from rows after sorting them in place by the current sort column: the
	 * key column uses BY_KEY and any other column uses BY_LEVEL. Check states are not kept,
	 * because removeAll discards the old items.
	 */
	private void refreshAndfillTable(Table table) {
		// removes all table contents
		table.removeAll();
		
		if (table.getColumn(KEY_COLUMN) == table.getSortColumn()) {
			Collections.sort(this.rows, this.BY_KEY);
	    } else {
	    	Collections.sort(this.rows, this.BY_LEVEL);
	    }
		
		for (final TableRow row : this.rows) {
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setData(ID, row.id);
			item.setText(row.asString());
			if (row.highlight) {
				item.setBackground(this.lightRedBackgroundColor);
			} else {
				// A null background restores the default, which clears a highlight left by an
				// earlier fill.
				item.setBackground(null);
			}
		}
	}
	
	@Override
	protected Control createPilzDialogArea(Composite parent) {
		final Composite group = new Composite(parent, SWT.NONE);
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true,false).applyTo(group);
		GridLayoutFactory.fillDefaults().spacing(10, 10).numColumns(2).applyTo(group);
		
		// Frees the Color built in the constructor once the shell is disposed.
		getShell().addDisposeListener(event -> lightRedBackgroundColor.dispose());
		
		final Button deleteSelectedBtn = new Button(group, SWT.NONE);
		deleteSelectedBtn.setImage(deleteImg);
		deleteSelectedBtn.setEnabled(false);
		
		final Button addConstraintBtn = new Button(group, SWT.NONE);
		addConstraintBtn.setText(LibraryMessages.ManageConstraintsDialog_Constraint);
		addConstraintBtn.setImage(addImg);
		
		// SWT.CHECK gives each row the check box that the delete button and the header toggle work
		// on.
		this.table = new Table(group, SWT.CHECK | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(true);
		GridDataFactory.fillDefaults().hint(600, 500).span(2, 1).applyTo(this.table);
		
		final String titles[] = { "", //$NON-NLS-1$
				LibraryMessages.ManageConstraintsDialog_Table_Column_Key,
				LibraryMessages.ManageConstraintsDialog_Table_Column_Level,
				LibraryMessages.ManageConstraintsDialog_Constraint };
		
		boolean firstColumn = true;
		for (String title : titles) {
			TableColumn column = new TableColumn(this.table, SWT.NULL);
			column.setText(title);
			if (firstColumn) {
				column.setImage(checkboxNo);
				firstColumn = false;
			}
		}
		
		// Starts sorted by level in the field's initial direction, SWT.UP, so ascending.
		this.table.setSortColumn(this.table.getColumn(LEVEL_COLUMN));
		this.table.setSortDirection(this.sortDirection);
		
		// fill the table, then pack the columns to their content
		refreshAndfillTable(this.table);
		for (int i = 0; i < titles.length; i++) {
			this.table.getColumn(i).pack();
		}
		
		addConstraintBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Post-increment hands out the current id and advances the counter, so each added
				// row gets a fresh id. The new row's empty key, level 0 and empty text all fail
				// validation, so it shows highlighted and OK stays disabled until it is filled in.
				final int id = nextConstraintId++;
				final TableRow tableRow = new TableRow(id, "", 0, "", new LinkedList<Language>()); //$NON-NLS-1$ //$NON-NLS-2$
				rows.add(tableRow);
				tableRowMap.put(id, tableRow);
				// re-validate contraints
				validateDialog();
				refreshAndfillTable(table);
			}
		});
		
		deleteSelectedBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Items are only read here; rows are removed from both structures and the table is
				// rebuilt afterwards, so the indices stay valid for the whole loop.
				for (int i = 0; i < table.getItemCount(); i++) {
					final TableItem item = table.getItem(i);
					if (item.getChecked()) {
						final Integer id = (Integer) item.getData(ID);
						final TableRow tableRow = tableRowMap.get(id);
						rows.remove(tableRow);
						tableRowMap.remove(id);
						
					}
				}
				// re-validate contraints
				validateDialog();
				refreshAndfillTable(table);
				deleteSelectedBtn.setEnabled(false);
				// The refill leaves no item checked, so the header's select-all image goes back to
				// unchecked.
				if (table.getColumn(0).getImage() == checkboxYes)
					table.getColumn(0).setImage(checkboxNo);
			}
		});
		
		final TableEditor editor = new TableEditor(this.table);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		// Keeps the delete button in step when Space toggles a check. The selected item's own
		// state is read before the toggle, so an unchecked selected item is treated as about to
		// become checked. For example, with no other item checked and the selected one unchecked,
		// delete is enabled.
		this.table.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// With no row selected (an empty table, say) there is no check for Space to toggle.
				if (event.keyCode == SWT.SPACE && table.getSelectionIndex() != -1) {
					final TableItem selectedTableItem = table.getItem(table.getSelectionIndex());
					boolean isDeleteEnabled = false;
					for (int i = 0; i < table.getItemCount(); i++) {
						final TableItem item = table.getItem(i);
						if (item != selectedTableItem && !isDeleteEnabled && item.getChecked()) {
							isDeleteEnabled = true;
							break;
						}
					}
					if (!isDeleteEnabled && !selectedTableItem.getChecked()) isDeleteEnabled = true;
					deleteSelectedBtn.setEnabled(isDeleteEnabled);
				}
			}
		});
		// A click on a key, level or constraint cell opens a Text editor over that cell. Clicks
		// elsewhere, including on the check column, only refresh the delete button.
		this.table.addListener(SWT.MouseDown, new Listener() {
			@Override
			public void handleEvent(Event event) {
				final Rectangle clientArea = table.getClientArea();
				final Point pt = new Point(event.x, event.y);
				int index = table.getTopIndex();
				boolean isDeleteEnabled = false;
				// Scanning starts at the top visible item and stops at the first item with no cell
				// inside the client area.
				while (index < table.getItemCount()) {
					boolean visible = false;
					final TableItem item = table.getItem(index);
					for (int i = 0; i < table.getColumnCount(); i++) {
						final Rectangle rect = item.getBounds(i);
						if (rect.contains(pt)) {
							// Final copy of the loop index, so the anonymous listener can capture
							// the clicked column.
							final int column = i;
							if (column != 0) {
								final Text text = new Text(table, SWT.NONE);
								final Listener textListener = new Listener() {
									public void handleEvent(final Event e) {
										final Integer id = (Integer) item.getData(ID);
										// Leaving the editor or pressing Return commits the text,
										// while Escape discards it; in each case the Text is
										// disposed.
										switch (e.type) {
										case SWT.FocusOut:
											setCellInput(id);
											text.dispose();
											break;
										case SWT.Traverse:
											switch (e.detail) {
											case SWT.TRAVERSE_RETURN:
												setCellInput(id);
												//$FALL-THROUGH$
											case SWT.TRAVERSE_ESCAPE:
												text.dispose();
												e.doit = false;
											}
											break;
										}
									}

									// Writes the edited text into the row found by id, but only
									// when it differs from the cell, so an unchanged edit skips
									// validation and the refill. A level that does not parse, such
									// as "abc", leaves the level as it was and shows a warning
									// instead. A level of "7" parses and is stored, and validation
									// then flags it as outside 1 to 5.
									private void setCellInput(int id) {
										if (column == KEY_COLUMN) {
											if (item.getText(KEY_COLUMN).equals(text.getText()))
												return;
											tableRowMap.get(id).key = text.getText();
										} else if (column == LEVEL_COLUMN) {
											if (item.getText(LEVEL_COLUMN).equals(text.getText()))
												return;
											try {
												final int level = Integer.parseInt(text.getText());
												tableRowMap.get(id).level = level;
											} catch (NumberFormatException nfe) {
												setMessage(LibraryMessages.ManageConstraintsDialog_Validation_Warning_Constraint_Level, IMessageProvider.WARNING);
												return;
											}
										} else {
											// Any other editable column is the constraint text
											// column, index 3.
											if (item.getText(3).equals(text.getText()))
												return;
											tableRowMap.get(id).constraint = text.getText();
										}
										// re-validate contraints
										validateDialog();
										refreshAndfillTable(table);
									}
								};
								text.addListener(SWT.FocusOut, textListener);
								text.addListener(SWT.Traverse, textListener);
								// The TableEditor places the Text over cell i of the clicked item.
								// Returning here skips the delete-button update below.
								editor.setEditor(text, item, i);
								text.setText(item.getText(i));
								text.selectAll();
								text.setFocus();
								return;
							}
						} else if (!visible && rect.intersects(clientArea)) {
							visible = true;
						}
					}
					if (!visible)
						break;
					index++;
				}
				// Any checked row, also one scrolled out of view, keeps delete enabled.
				for (int i = 0; i < table.getItemCount() && !isDeleteEnabled; i++) {
					isDeleteEnabled = table.getItem(i).getChecked();
				}
				deleteSelectedBtn.setEnabled(isDeleteEnabled);
			}
		});
		
		// Clicking the check column header toggles select-all, with the header image serving as
		// the state. Going from checkboxNo to checkboxYes checks every item, and going back
		// unchecks them all. An empty table ignores the click.
		final Listener imageListener = new Listener() {
			public void handleEvent(Event e) {
				if (table.getItemCount() > 0) {
					final TableColumn column = (TableColumn) e.widget;
					boolean checked = false;
					if (column.getImage() == checkboxNo) {
						checked = true;
						column.setImage(checkboxYes);
					} else {
						column.setImage(checkboxNo);
					}
					// Every item, also those scrolled out of view, is set to the new state. The delete
					// button follows that state.
					for (int i = 0; i < table.getItemCount();i++) {
						final TableItem item = table.getItem(i);
						item.setChecked(checked);
					}
					deleteSelectedBtn.setEnabled(checked);
				}
			}
		};
		
		// Every click flips the direction, even when it switches columns: while sorted ascending
		// by level, a click on the key header sorts by key descending. The refill applies the
		// comparators, which read the new direction.
		final Listener sortListener = new Listener() {
			public void handleEvent(Event e) {
				sortDirection = (sortDirection == SWT.UP) ? SWT.DOWN : SWT.UP;
				table.setSortDirection(sortDirection);
				final TableColumn column = (TableColumn) e.widget;
				table.setSortColumn(column);
				refreshAndfillTable(table);
			}
		};
		// Only the key and level headers sort; the constraint header has no listener.
		table.getColumn(0).addListener(SWT.Selection, imageListener);
		table.getColumn(KEY_COLUMN).addListener(SWT.Selection, sortListener);
		table.getColumn(LEVEL_COLUMN).addListener(SWT.Selection, sortListener);
		
		return group;
	}
	
	/**
	 * Recomputes every row's highlight flag from scratch, along with the dialog's error state. It
	 * does not repaint, so callers refill the table afterwards. A row is flagged for empty
	 * constraint text, a reserved key or a level outside 1 to 5, and through the uniqueness check
	 * for a duplicate or empty key.
	 */
	private void validateDialog() {
		unhighlightRows();
		
		final boolean isKeyUniquessValid = validateConstraintsKeyUniqueness();
		boolean isConstraintNotAvailableKeyReserved = true;
		boolean isConstraintNotApplicableKeyReserved = true;
		boolean isConstraintValid = true;
		boolean isLevelValid = true;
		
		for (TableRow row : this.rows) {
			
			if (row.constraint.isEmpty()) {
				row.highlight = true;
				if (isConstraintValid)
					isConstraintValid = false;
			}
			if (row.key.equals("#ConstraintsNotAvailable") || row.key.equals("#NotApplicable")) { //$NON-NLS-1$ //$NON-NLS-2$
				row.highlight = true;
				if (row.key.equals("#ConstraintsNotAvailable")) { //$NON-NLS-1$
					if (isConstraintNotAvailableKeyReserved)
						isConstraintNotAvailableKeyReserved = false;
				} else {
					if (isConstraintNotApplicableKeyReserved)
						isConstraintNotApplicableKeyReserved = false;
				}
			}
			
			if (row.level < 1 || row.level > 5) {
				row.highlight = true;
				if (isLevelValid)
					isLevelValid = false;
			}
			
		}
		
		// OK is enabled only when all five checks pass; otherwise each failed check adds its
		// message on its own line. A row with an empty key, level 0 and empty text gives three
		// lines: level, key uniqueness and empty constraint.
		if (isConstraintNotAvailableKeyReserved && isConstraintNotApplicableKeyReserved && isLevelValid && isKeyUniquessValid && isConstraintValid) {
			setErrorMessage(null);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
		} else {
			String errorMessage = ""; //$NON-NLS-1$
			if (!isLevelValid) {
				errorMessage += LibraryMessages.ManageConstraintsDialog_Validation_Error_Constraint_Level;
			}
			if (!isConstraintNotAvailableKeyReserved || !isConstraintNotApplicableKeyReserved) {
				if (!errorMessage.isEmpty()) errorMessage += "\n"; //$NON-NLS-1$
				// The message names only one key; when both reserved keys occur, it names
				// #ConstraintsNotAvailable.
				errorMessage += NLS.bind(LibraryMessages.ManageConstraintsDialog_Validation_Error_ConstraintKeyIsReserved, new Object[] {!isConstraintNotAvailableKeyReserved ? "#ConstraintsNotAvailable" : "#NotApplicable"}); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!isKeyUniquessValid) {
				if (!errorMessage.isEmpty()) errorMessage += "\n"; //$NON-NLS-1$
				errorMessage += LibraryMessages.ManageConstraintsDialog_Validation_Error_Constraint_Key_Uniqueness;
			}
			if (!isConstraintValid) {
				if (!errorMessage.isEmpty()) errorMessage += "\n"; //$NON-NLS-1$
				errorMessage += LibraryMessages.ManageConstraintsDialog_Validation_Error_Constraint_Not_Empty;
			}
			setErrorMessage(errorMessage);
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
	}
	
	private void unhighlightRows() {
		for (TableRow row : this.rows) {
			row.highlight = false;
		}
	}

	/**
	 * Groups rows by key and fails when any key is empty or shared by several rows. Only on
	 * failure are the rows of offending groups highlighted: with keys A, A and B, both A rows are
	 * flagged and B is not. Returns true when all keys are distinct and non-empty.
	 */
	private boolean validateConstraintsKeyUniqueness() {
		final Map<String, List<TableRow>> constraintKeyMap = new HashMap<String, List<TableRow>>();
		boolean isErrorMessage = false;
		for (TableRow row : this.rows) {
			if (constraintKeyMap.get(row.key) == null) {
				constraintKeyMap.put(row.key, new LinkedList<TableRow>());
			}
			constraintKeyMap.get(row.key).add(row);
			if (!isErrorMessage && 
					(constraintKeyMap.get(row.key).size() > 1 
					|| row.key.isEmpty())) {
				isErrorMessage = true;
			}
		}
		
		if (isErrorMessage) {
			for (Map.Entry<String, List<TableRow>> entry : constraintKeyMap.entrySet()) {
				final List<TableRow> value = entry.getValue();
				final boolean highlightRow = value.size() > 1 || entry.getKey().isEmpty();
				if (highlightRow) {
					for (final TableRow row : value) row.highlight = highlightRow;
				}
			}
		}
		
		return !isErrorMessage;
	}
	
	/**
	 * Replaces the manufacturer's constraints with one new Constraint per row, in the table's
	 * current sort order; row ids are not stored. Each row's kept languages get a new PAScal-key
	 * entry holding the edited text, and that list becomes the constraint's languages, so rows
	 * added in the dialog carry only that entry.
	 */
	@Override
	protected void okPressed() {
		super.okPressed();
		this.manufacturer.getConstraints().clear();
		
		for (final TableRow row : this.rows) {
			final Constraint constraint = new Constraint();
			constraint.setKey(row.key);
			constraint.setLevel(row.level);
			
			final Language language = new Language();
			language.setKey(LanguageModelUtil.getPAScalLanguageKey());
			language.setValue(row.constraint);
			row.languages.add(language);
			
			constraint.setLanguages(row.languages);
			
			this.manufacturer.getConstraints().add(constraint);
		}
	}
}
