package com.dravera.ie.pascal.library.ui.views;

import com.dravera.ie.pascal.common.IExpandable;
import com.dravera.ie.pascal.common.IPAScalTreeViewActions;
import com.dravera.ie.pascal.common.PAScalDisplay;
import com.dravera.ie.pascal.common.PilzCommonPlugin;
import com.dravera.ie.pascal.common.commands.CommandUtil;
import com.dravera.ie.pascal.common.filters.TreePathPatternFilter;
import com.dravera.ie.pascal.common.filters.ui.CustomFilteredTree;
import com.dravera.ie.pascal.common.presentaion.dialog.PilzMessageDialog;
import com.dravera.ie.pascal.common.presentaion.layout.PilzGridLayoutFactory;
import com.dravera.ie.pascal.common.resources.CommonMessages;
import com.dravera.ie.pascal.common.resources.NLS;
import com.dravera.ie.pascal.common.util.PAScalCommonUtil;
import com.dravera.ie.pascal.library.common.resources.LibraryMessages;
import com.dravera.ie.pascal.library.exception.LibraryErrorType;
import com.dravera.ie.pascal.library.exception.LibraryException;
import com.dravera.ie.pascal.library.ui.LibraryUIPlugin;
import com.dravera.ie.pascal.library.ui.commands.PropertiesCommand;
import com.dravera.ie.pascal.library.ui.core.LibraryViewManager;
import com.dravera.ie.pascal.library.ui.dialogs.SelectLibraryLocationDialog;
import com.dravera.ie.pascal.library.ui.errorhandler.LibraryErrorHandler;
import com.dravera.ie.pascal.library.ui.listeners.IRefreshListener;
import com.dravera.ie.pascal.library.ui.models.view.LibraryElement;
import com.dravera.ie.pascal.library.ui.util.FilterUtil;
import com.dravera.ie.pascal.library.ui.util.LibraryEventHandler;
import com.dravera.ie.pascal.library.ui.util.LibraryViewSorter;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewContentProvider;
import com.dravera.ie.pascal.library.ui.views.provider.LibraryViewLabelProvider;
import com.dravera.ie.pascal.license.manager.LicenseManager;
import com.dravera.ie.pascal.license.manager.LicenseType;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * This class is the view for the PAScal library perspective.
 */
public class LibraryView extends ViewPart implements ISelectionChangedListener, IMenuListener, 
	IRefreshListener, ITabbedPropertySheetPageContributor, IPAScalTreeViewActions, ISelectionProvider {

	/** The Constant ID. */
	public static final String ID = "com.dravera.ie.pascal.library.ui.views.LibraryView";
	
	/** The library viewer. */
	private TreeViewer libraryViewer;
	
	/** The view manager. */
	private final LibraryViewManager viewManager = LibraryViewManager.getInstance();
	
	/** The event handler. */
	private final LibraryEventHandler eventHandler = LibraryEventHandler.getEventHandler();
	
	/** The property sheet page. */
	private TabbedPropertySheetPage propertySheetPage;

	/** The is upgrade being done. */
	private boolean isUpgradeBeingDone;
	
	/** The updated selection. */
	private ISelection updatedSelection;
	
	/** The scroll position. */
	private int scrollPosition;
	
	/** The scroll bar. */
	private ScrollBar scrollBar;

	/**
	 * This is a callback that will allow us to create the viewer and
	 * initialize it.
	 */
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getShell().getDisplay());
		parent.addDisposeListener(event -> toolkit.dispose());
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setBackground(PAScalDisplay.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		Composite client = new Composite(sashForm, SWT.NONE);
		client.setLayout(PilzGridLayoutFactory.getGridLayoutZero());
		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		createLibraryTable(client, toolkit);
		subscribeToViewListeners();
		createContextMenuFor(libraryViewer);

		getSite().setSelectionProvider(getTreeViewer());
		
		// Hash lookup is turned on before the first input is set. JFace requires this to be set
		// before input.
		libraryViewer.setUseHashlookup(true);
		
		refreshLibraryTree();
		
		ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
				setStatusLineManager(selectionChangedEvent.getSelection());
			}
		};
		
		libraryViewer.addSelectionChangedListener(selectionChangedListener);
	}

	/**
	 * Subscribe to view listeners.
	 */
	private void subscribeToViewListeners() {

		eventHandler.subScribeToListeners(this);
		
	}

	/**
	 * Method: getActionBars.
	 *
	 * @return the action bars
	 */
	public IActionBars getActionBars() {
		IActionBars actionBars = null;
		if (getViewSite() != null) {
			actionBars = getViewSite().getActionBars();
		}
		return actionBars;
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		libraryViewer.getControl().setFocus();
	}
	
	/**
	 * Creates the library table.
	 *
	 * @param client the client
	 * @param toolkit the toolkit
	 */
	protected void createLibraryTable(Composite client, FormToolkit toolkit) {
		// Container composite
		Composite container = toolkit.createComposite(client, SWT.NONE);
		GridLayoutFactory.swtDefaults().margins(0,0).applyTo(container);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		
		Composite libraryTreeComposite = new Composite(container, SWT.NONE);
		libraryTreeComposite.setBackground(PAScalDisplay.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridLayout libraryTreeLayout = new GridLayout();
		libraryTreeLayout.marginBottom = 0;
		libraryTreeLayout.marginWidth = 2;
		libraryTreeComposite.setLayout(libraryTreeLayout);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(libraryTreeComposite);
		
		// This sets a global workbench preference, not one for this view only.
		PlatformUI.getPreferenceStore().setValue("SHOW_FILTERED_TEXTS",true);
		
		TreePathPatternFilter patternFilter = new TreePathPatternFilter();
		FilteredTree treeFilter = new CustomFilteredTree(libraryTreeComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL,
				patternFilter, true);
		
		libraryViewer = treeFilter.getViewer();
		libraryViewer.addSelectionChangedListener(this);
		libraryViewer.setContentProvider(new LibraryViewContentProvider());
		libraryViewer.setLabelProvider(new LibraryViewLabelProvider());
		ColumnViewerToolTipSupport.enableFor(libraryViewer);
		
		// initialize drag and drop
		int operations = DND.DROP_MOVE | DND.DROP_COPY;
		Transfer[] trans = new Transfer[] { LocalSelectionTransfer.getTransfer() };
		// Drags carry the viewer selection through LocalSelectionTransfer, so they only work
		// within this workbench.
		libraryViewer.addDragSupport(operations, trans, new LibraryDragSourceListener(libraryViewer));
			
		toolkit.adapt(libraryViewer.getTree(), true, false);
		toolkit.setBorderStyle(SWT.NULL);
		toolkit.paintBordersFor(container);
		
		libraryViewer.setSorter(new LibraryViewSorter());
		// Level 2 shows the root items and their direct children when the input is set.
		libraryViewer.setAutoExpandLevel(2);
	
		libraryViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				CommandUtil.executeCommandById(PropertiesCommand.COMMAND_ID);
			}
		});
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(libraryViewer.getTree());
	}

	/**
	 * Creates the header.
	 *
	 * @param parent the parent
	 * @param toolkit the toolkit
	 * @param title the title
	 * @param description the description
	 * @return the composite
	 */
	protected Composite createHeader(Composite parent, FormToolkit toolkit, String title, String description) {
		Composite compo = toolkit.createComposite(parent);
		compo.setLayout(new TableWrapLayout());
		compo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Section section = toolkit.createSection(compo, Section.TITLE_BAR);
		section.setText(title);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	
		Composite sectionClient = toolkit.createComposite(section);
		return sectionClient;
	}
	
	/**
	 *  Records the selection and the scroll position when the selection is changed.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		
		setUpdatedSelection(event.getSelection());
		saveScrollBarPosition();
		
	}
	
	/**
	 * Refresh library tree library contents and set in input and expand tree levels and it preserve if any filters are set.
	 */
	private void refreshLibraryTree() {
		// On a first start with a full license, only the location dialog is queued and no
		// libraries are loaded. The "isFirstStart" flag stays true until a later call gets past
		// this check.
		if(isFirstLaunch()){
			return;
		}
		
		// This is cleared here, on the first load that gets past the first-launch check, so later
		// refreshes skip the location dialog.
		PilzCommonPlugin.getDefault().getPreferenceStore().setValue("isFirstStart", false);
		// Loading, the optional upgrade check and the final refresh are each queued with
		// asyncExec. They run in that order on the UI thread after createPartControl returns, so
		// the viewer exists by the time they run.
		PAScalDisplay.getDisplay().asyncExec(loadVdmaLibraries());
		
		if (viewManager.isUpgradeCheckRequired()) {
			PAScalDisplay.getDisplay().asyncExec(checkForUpgradeLibraries());
		}
		
		PAScalDisplay.getDisplay().asyncExec(refreshLibraryTreeAfterLoad());
		
	}
	
	/**
	 * This method refresh the library tree viewer after load. 
	 *
	 * @return the runnable
	 */
	private Runnable refreshLibraryTreeAfterLoad() {
		return new Runnable() {

			@Override
			public void run() {
				refreshTree();
			}

		};
	}
	
	/**
	 * Check for upgrade libraries before loading libraries.
	 *
	 * @return the runnable
	 */
	private Runnable checkForUpgradeLibraries() {
		
		return new Runnable() {
			
			@Override
			public void run() {
				
				// The flag guards against a second prompt if this runnable is queued again while
				// an upgrade is still running.
				if (viewManager.isUpgradeOfLibrariesRequired() && !isUpgradeBeingDone) {
					try {
						int returnCode = PilzMessageDialog.openPilzYesNoQuestionDialog(PAScalDisplay.getDisplay()
								.getActiveShell(), LibraryMessages.LibraryUpgrade_DialogTitle, LibraryMessages.LibraryUpgrade_DialogMessage);
						// A return code of 0 is the Yes answer of the question dialog.
						if (returnCode == 0) {
							isUpgradeBeingDone = true;
							ProgressMonitorDialog progMon = new ProgressMonitorDialog(PAScalDisplay.getDisplay()
									.getActiveShell());
							// This runs forked and cannot be cancelled. The flag is reset when
							// upgradeLibraries ends, and a failure goes to the error handler as a
							// failed load does.
							progMon.run(true, false, new IRunnableWithProgress() {

								@Override
								public void run(IProgressMonitor monitor) throws InvocationTargetException,
										InterruptedException {
									try {
										viewManager.upgradeLibraries(monitor, PAScalCommonUtil.getLibrariesPath());
										isUpgradeBeingDone = false;
									} catch (LibraryException e) {
										isUpgradeBeingDone = false;
										new LibraryErrorHandler().handleErrors(e);
									}
								}
							});
						}
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	/**
	 * Provide implementation to load libraries.
	 *
	 * @return the runnable
	 */
	private Runnable loadVdmaLibraries() {
		
		return new Runnable() {
			
			@Override
			public void run() {
				
				// Expansion is captured before the input is replaced, because setInput rebuilds
				// the tree items and would lose it.
				TreePath[] expandedTreePaths = libraryViewer.getExpandedTreePaths();
				// The first load has nothing to restore, so the auto-expand level applies to it.
				boolean isFirstLoad = libraryViewer.getInput() == null;
				// The selection is kept here, because clearing it below records the empty one.
				ISelection selection = getUpdatedSelection();
				// Redraw is held off until expansion is restored, so the tree does not flicker
				// through a collapsed state.
				libraryViewer.getTree().setRedraw(false);
				
				List<Object> allLibs = null;
				try {
					// Clearing the selection fires selectionChanged, which records the empty
					// selection and re-saves the scroll position.
					libraryViewer.setSelection(StructuredSelection.EMPTY);
					allLibs = viewManager.getLibraryContents();
				} catch (LibraryException e) {
					// On a partial load, whatever did load is still shown. For any other error
					// allLibs stays null and the tree gets null input.
					if (e.getErrorType() == LibraryErrorType.PartialLoad) {
						allLibs = viewManager.getLoadedLibraryContents();
					}

					new LibraryErrorHandler().handleErrors(e);
				}
		
				/*
				 * Set the library contents as input, restore expansion, scroll position and selection
				 * and update the part name with the filter message.
				 */

				libraryViewer.setInput(allLibs);
				libraryViewer.refresh();
				if (!isFirstLoad) {
					libraryViewer.setExpandedTreePaths(expandedTreePaths);
				}
				libraryViewer.getTree().setRedraw(true);
				// The scroll position is restored after redraw resumes, because the scroll bar
				// range is only valid once the items are laid out again.
				restoreScrollBarPosition();
				TreeItem topItem = getItemAtRow(libraryViewer.getTree().getItems(),
						new int[] { scrollPosition / libraryViewer.getTree().getItemHeight() });
				// This re-applies the selection recorded before the reload, which is EMPTY if
				// nothing was recorded, so the user's selection survives the reload.
				libraryViewer.setSelection(selection);
				// Selecting scrolls to the selection once the rows are laid out again, which
				// would undo the restored position: the row that was on top is put back on top.
				if (topItem != null) {
					libraryViewer.getTree().setTopItem(topItem);
				}
				checkForFilterMessage();
			}
		};
	}
	
	/**
	 * Recover the value of vertical bar in tree viewer.
	 */
	private void restoreScrollBarPosition() {
		ScrollBar bar = libraryViewer.getTree().getVerticalBar();
		// Nothing happens when the tree has no vertical bar.
		if (bar != null) {
			bar.setSelection(scrollPosition);
		}
	}

	/**
	 * @param row the index of the row among the shown rows, counted down to the one returned
	 * @return the item shown in that row of the expanded tree, or null
	 */
	private static TreeItem getItemAtRow(TreeItem[] items, int[] row) {
		for (TreeItem item : items) {
			if (row[0]-- == 0) {
				return item;
			}
			TreeItem found = item.getExpanded() ? getItemAtRow(item.getItems(), row) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Checks if is first launch.
	 *
	 * @return true, if is first launch
	 */
	private boolean isFirstLaunch() {
		// This is true only when the first-start flag is set and the license is FULL. Otherwise it
		// returns false without side effects.
		if (PilzCommonPlugin.getDefault().getPreferenceStore().getBoolean("isFirstStart") && LicenseManager.getInstance().getLicense().equals(LicenseType.FULL)) {
			PAScalDisplay.getDisplay().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					SelectLibraryLocationDialog selectLibraryLocationDialog = new SelectLibraryLocationDialog(PAScalDisplay.getDisplay().getActiveShell(), CommonMessages.LibrarySeparation_Select_library_location, CommonMessages.LibrarySeparation_Select_library_location);
					selectLibraryLocationDialog.open();
				}
			});
			return true;
		}
		
		return false;
	} 
	
	/**
	 * Gets the tree viewer.
	 *
	 * @return TreeViewer which is the viewer used for library view tree.
	 */
	public TreeViewer getTreeViewer() {
		return libraryViewer;
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collapse(int level) {
		// This assumes the viewer returns a TreeSelection. Any other ISelection would throw
		// ClassCastException.
		TreeSelection treeSelection = (TreeSelection)libraryViewer.getSelection();
		if (treeSelection != null) {
			TreePath[] treePaths = treeSelection.getPaths();
			if (treePaths.length > 0) {
				TreePath path = treePaths[0];
				int segmentCount = path.getSegmentCount();
				Object firstElement = treeSelection.getFirstElement();
				// For nested selections the element itself is collapsed. For a top-level path, the
				// path is used.
				if (segmentCount > 1) {
					libraryViewer.collapseToLevel(firstElement, level);
				} else {
					libraryViewer.collapseToLevel(path, level);
				}
			}  else {
				collapseAll();
			}
		} else {
			collapseAll();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collapse() {
		collapse(AbstractTreeViewer.ALL_LEVELS);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expand(int level) {
		TreeSelection treeSelection = (TreeSelection)libraryViewer.getSelection();
		if (treeSelection != null) {
			TreePath[] treePaths = treeSelection.getPaths();
			if (treePaths.length > 0) {
				TreePath path = treePaths[0];
				Object firstElement = treeSelection.getFirstElement();
				// The model's expanded flag is set before the viewer expands, so the element's own
				// state matches the tree.
				if (firstElement instanceof IExpandable) {
					((IExpandable)firstElement).setExpanded(true);
				}
			
				libraryViewer.expandToLevel(path, level);
			} else {
				expandAll();
			}
		} else {
			expandAll();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expand() {
		expand(AbstractTreeViewer.ALL_LEVELS);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void expandAll() {
		// This is deferred to the UI queue and wrapped in setRedraw(false/true), because expanding
		// every node one by one repaints many times.
		PAScalDisplay.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				libraryViewer.getTree().setRedraw(false);
				libraryViewer.expandAll();
				libraryViewer.getTree().setRedraw(true);
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void collapseAll() {
		libraryViewer.collapseAll();
	}

	/**
	 * Creates the context menu for the given viewer.
	 *
	 * @param viewer the viewer
	 */
	protected void createContextMenuFor(StructuredViewer viewer) {
		MenuManager contextMenu = new MenuManager("#PopUp");
		contextMenu.add(new Separator("additions"));
		// The menu is rebuilt on each show, and the site contributes items through the registered
		// "additions" group.
		contextMenu.setRemoveAllWhenShown(true);
		contextMenu.addMenuListener(this);
		Menu menu = contextMenu.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(contextMenu, viewer);
		// This sets the same viewer that createPartControl sets again right after.
		getSite().setSelectionProvider(viewer);
	}

	/**
	 * @see IMenuListener#menuAboutToShow(IMenuManager).
	 */
	public void menuAboutToShow(IMenuManager menuManager) {
		
	}

	/**
	 * Sets the part name.
	 *
	 * @param partName the new part name
	 */
	@Override
	public void setPartName(String partName) {
		super.setPartName(partName);
	}
	
	/**
	 * Refreshes the library view tree and command enablement.
	 */
	public void refresh() {
		// This flag forces the manager to re-read the libraries instead of reusing cached contents
		// on the next getLibraryContents.
		viewManager.setRefreshLibraryContents(true);
		refreshLibraryTree();
		refreshCommands();
	}

	/**
	 * Refresh Commands.
	 */
	public void refreshCommands() {
		final ICommandService service = getSite().getService(ICommandService.class);
		
		if (service != null) {
			PAScalDisplay.getDisplay().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					service.refreshElements("com.dravera.ie.pascal.library.ui.command.Filter", null);		
				}
			});
		}
	}
	
	/**
	 * Check for filter message.
	 */
	private void checkForFilterMessage() {
		if (FilterUtil.getInstance().isLibraryTreeFiltered()) {
			setPartName(getFilterMessageName());
		} else {
			setPartName(CommonMessages.LibraryView);
		}
	}
	
	/**
	 * Gets the filter message name.
	 *
	 * @return the filter message name
	 */
	private String getFilterMessageName() {
		 return CommonMessages.LibraryView + " ( " + CommonMessages.FilterApplied + " )";
	}
	
	/**
	 * Refresh tree.
	 */
	public void refreshTree() {
		getTreeViewer().refresh();
	}
	
	/**
	 * Sets the status line manager.
	 *
	 * @param selection the new status line manager
	 */
	public void setStatusLineManager(ISelection selection) {
		// getActionBars returns null when there is no view site, and the call on the next line
		// would then throw NullPointerException.
		IStatusLineManager statusLineManager = getActionBars().getStatusLineManager();
		
		if (statusLineManager != null) {
			if (selection instanceof IStructuredSelection) {
				Collection<?> collection = ((IStructuredSelection)selection).toList();

				switch (collection.size()) {
				
				case 0:
					statusLineManager.setMessage(getString("_UI_NoObjectSelected"));
					break;
				// For a single selection that is not a LibraryElement, the status message is left
				// unchanged.
				case 1: {
					Object next = collection.iterator().next();
					if (next instanceof LibraryElement) {
						String objectName = ((LibraryElement) next).getName();
						statusLineManager.setMessage(getString("_UI_SingleObjectSelected", objectName));
					}
					break;
				}
				default:
					// Example: with three items selected, "3" is bound into the multi-selection
					// message.
					statusLineManager.setMessage(getString("_UI_MultiObjectSelected", Integer.toString(collection.size())));
					break;
				}
			} else {
				// For a non-structured selection the message is cleared to an empty string.
				statusLineManager.setMessage("");
			}
		}
	}
	
	/**
	 * Returns the localized string for the given key.
	 *
	 * @param key the key
	 * @return the string
	 */
	private static String getString(String key) {
		return LibraryUIPlugin.getDefault().getString(key);
	}

	/**
	 * Returns the formatted localized string for the given key.
	 *
	 * @param key the key
	 * @param param the param
	 * @return the string
	 */
	private static String getString(String key, Object param) {
		return NLS.bind(LibraryUIPlugin.getDefault().getString(key), new Object[] { param });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContributorId() {
		return getSite().getId();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class key) {
		if (key.equals(IPropertySheetPage.class)) {
			return getPropertySheetPage();
		} 
		return super.getAdapter(key);
		
	}
	/**
	 * Gets the properties for the given resource.
	 *
	 * @return the property sheet page
	 */
	private Object getPropertySheetPage() {
		// The page is created lazily and reused for all later adapter requests.
		if (propertySheetPage == null) {
			propertySheetPage = new TabbedPropertySheetPage(this) {

				public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager, IStatusLineManager statusLineManager) {
					super.makeContributions(menuManager, toolBarManager, statusLineManager);
					// The base contributions are added first and then removed, leaving the toolbar
					// and menu empty.
					toolBarManager.removeAll();
					menuManager.removeAll();
				}
				
				@Override
				public void setActionBars(IActionBars actionBars) {
					super.setActionBars(actionBars);
				}
				
				// This override is empty, so the page does not resize its scrolled composite.
				public void resizeScrolledComposite() {
				
				}
			};
		}
		return propertySheetPage;
	}

	/**
	 * Stops the library change notifications, which would refresh the disposed tree.
	 */
	@Override
	public void dispose() {
		eventHandler.unsubscribe(this);
		super.dispose();
	}

	
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Listener and selection calls made before createPartControl are dropped, and getSelection
		// then returns null.
		if (libraryViewer != null) {
			libraryViewer.addSelectionChangedListener(listener);
		}
	}

	@Override
	public ISelection getSelection() {
		if (libraryViewer != null) {
			return libraryViewer.getSelection();
		} else {
			return null;
		}
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		if (libraryViewer != null) {
			libraryViewer.removeSelectionChangedListener(listener);
		}
	}

	@Override
	public void setSelection(ISelection selection) {
		if (libraryViewer != null) {
			libraryViewer.setSelection(selection);
			updatedSelection = selection;
		}
		// The status line is updated even when the viewer is not yet created.
		setStatusLineManager(selection);
	}

	/**
	 * Method to record ISelection changes.
	 *
	 * @param selection the new updated selection
	 */
	public void setUpdatedSelection(ISelection selection) {
		// A null selection is ignored, so the last non-null selection is kept.
		if (selection != null) {
			updatedSelection = selection;
		}
	}

	/**
	 * Method : saveScrollBarPosition saves the position of
	 * vertical scroll bar, which is used to compute
	 * offset position of the vertical slider bar.
	 */
	private void saveScrollBarPosition() {
		scrollBar = libraryViewer.getTree().getVerticalBar();
		// Without a vertical bar the position is stored as 0.
		scrollPosition = (scrollBar != null) ? scrollBar.getSelection() : 0;
	}
	
	/**
	 * Method : getUpdatedSelection() returns the updated selection.
	 *
	 * @return the updated the updated selection
	 */
	public ISelection getUpdatedSelection() {
		if (updatedSelection == null) {
			
			return StructuredSelection.EMPTY;
		} 
		return updatedSelection;
	}

	
}
