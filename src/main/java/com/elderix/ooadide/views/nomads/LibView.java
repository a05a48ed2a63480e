/*
 * Shows the objects of a selected library file as rows in an Eclipse table view, and launches
 * external NOMADS programs on them. A post-selection listener on the workbench page passes each
 * selected resource that exists to handleSelectedFileChanged. That method keeps the file only if
 * its extension is accepted, stores it and its project as the current library, and has processLog
 * read the matching listing file on the display thread. Each listing line is split into fields and
 * turned into a PvxLibElement row. Most menu and toolbar actions build an element from the
 * selection, from several selected rows merged into one, or as an empty element for the current
 * library. They pass its key, path, type and output directory to RunUtil.processPanel, and wait
 * for completion only for delete, copy, import and merge.
 */
package com.elderix.ooadide.views.nomads;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.util.ExtensionUtil;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.util.RunUtil;
import com.elderix.ooadide.views.PvxView;
import com.elderix.ooadide.views.PvxViewSorter;
import com.elderix.ooadide.views.WinDefine;
import com.elderix.ooadide.views.comparators.SortListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * View listing the objects of a NOMADS library
 *
 */
public class LibView extends ViewPart implements PvxView
	{
	/**
	 * Entry-point names handed to RunUtil.processPanel: the designer program is used by new, edit
	 * and double-click, and the test program by the test action.
	 */
	public static final String WINDEFINE_PROGRAM = "NOMADS_designer";
	public static final String WINTEST_PROGRAM = "NOMADS_test";
	/* ************************************************************ */
	/* Fields */
	/* Labels and paths */
	private static final String DEFAULT_IMAGE = "$nl$/icons/template.gif";
	private static final String EDIT_PNL_IMAGE = "$nl$/icons/EditPnl.gif";
	/**
	 * A constant name that no code in this class reads.
	 */
	private static final String NEW_PANEL_PRG = "NEW_PANEL_PRG";

	/* ************************************************************ */
	/**
	 * Data structures/viewer
	 */
	protected TableViewer viewer;

	private Action editPanelAction;

	private Action editPanelInternalAction;

	private Action doubleClickAction;

	/**
	 * Workspace listener registered in the constructor and removed in dispose; it must stay in
	 * this field so that dispose can unregister the same instance.
	 */
	private IResourceChangeListener listener;

	/*
	 * Workspace used for the dummy resource listener.
	 */
	IWorkspace workspace = ResourcesPlugin.getWorkspace();

	/* ************************************************************ */
	/* keep track of the Navigator view */
	private ResourceNavigator navigatorView;

	/**
	 * Kept so that dispose can remove exactly the listener that hookPageSelection added to the
	 * page.
	 */
	private ISelectionListener pageSelectionListener;

	/* ************************************************************ */
	/* Actions for the explorer */
	/* ************************************************************ */
	private Action runPvxNomadsAction;

	private Action testPanelAction;

	public static final String LIBLOG_NAME = "liblog.txt";
	/**
	 * Encoding used by scanLog to decode the listing file.
	 */
	public static final String CHARSET = "ISO-8859-1";
	/**
	 * Field separator between values on one listing line; scanLog asks the tokenizer to return it
	 * as a token so that empty fields can be detected.
	 */
	public static final String sep = "\u008a";

	/* The current project and Library File */
	IProject curProject;
	IFile curLibFile;

	private Action editLibDefaultsAction;
	private Action deleteAction;
	private Action copyAction;
	private Action groupAction;
	private Action printAction;
	private Action compareAction;
	private Action importAction;
	private Action exportAction;
	private Action mergeAction;
	private Action newObjectAction;
	/*
	 *  Table column for Sorting and display
	 */
	private PvxViewSorter sorter;

	private TableColumn imageColumn;

	private TableColumn descriptionColumn;

	private Action pvxNmdAction;

	public static final String ID = "com.elderix.ooadide.nomadslibview";

	protected static final String NOMADS_COPY = "NOMADS_copy";
	protected static final String NOMADS_DELETE = "NOMADS_delete";
	protected static final String NOMADS_groupMaint = "NOMADS_groupMaint";
	protected static final String NOMADS_print = "NOMADS_print";
	protected static final String NOMADS_compare = "NOMADS_compare";
	protected static final String NOMADS_import = "NOMADS_import";
	protected static final String NOMADS_export = "NOMADS_export";
	protected static final String NOMADS_merge = "NOMADS_merge";
	protected static final String NOMADS_libDefaults = "NOMADS_libDefaults";
	/**
	 * Public, unlike its sibling entry-point names, so it can be read from outside this class.
	 */
	public static final String NOMADS_systemDefaults = "NOMADS_systemDefaults";

	/*
	 * Code to handle resource changes
	 */
	public LibView()
		{
		/*
		 * We will set up a dummy resource listener for now.
		 */
		listener = new IResourceChangeListener()
			{
			public void resourceChanged(IResourceChangeEvent event)
				{
				switch (event.getType())
					{
					case IResourceChangeEvent.POST_CHANGE:
						try
							{
							// The visitor walks the whole delta tree but records nothing, so the
							// table is not reloaded when library files change; refresh or a new
							// selection does that.
							event.getDelta().accept(new DeltaPrinter());
							}
						catch (CoreException ce)
							{
							// A failure during the walk is logged and does not reach the workspace
							// notifier.
							PvxUtil.log(ce.getMessage(), ce);
							}
						break;
					}
				}
			};
		workspace.addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		}

	/**
	 * Visits resource deltas without acting on them
	 */
	class DeltaPrinter implements IResourceDeltaVisitor
		{
		public boolean visit(IResourceDelta delta)
			{
			// Returning true makes the delta visit every child resource as well.
			return true; // visit the children
			}
		}

	/**
	 * Clear the file viewer table
	 */
	class RunnableClearer implements Runnable
		{
		public void run()
			{
			// Clears the item data and then sets the count to zero, which leaves the table with no
			// rows.
			viewer.getTable().clearAll();
			viewer.getTable().setItemCount(0);
			}
		}

	/**
	 * Add elements to the file viewer table
	 */
	class RunnableAdder implements Runnable
		{
		Enumeration<Object> msgs;

		public RunnableAdder(Enumeration<Object> e)
			{
			// The enumeration is consumed by run, so one adder can fill the table only once.
			msgs = e;
			}

		public void run()
			{
			while (msgs.hasMoreElements())
				viewer.add(msgs.nextElement());
			}
		}

	/**
	 * The content provider class is responsible for providing objects to the
	 * view. It can wrap existing objects in adapters or simply return objects
	 * as-is. These objects may be sensitive to the current input of the view,
	 * or ignore it and always show the same content (like Task List, for
	 * example).
	 */
	public class ViewContentProvider implements IStructuredContentProvider
		{
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
			{}

		public void dispose()
			{}

		public Object[] getElements(Object parent)
			{
			// Whatever the input, the table starts with one String row; the label provider leaves
			// it blank and it has no icon because it is not a PvxLibElement, and the selection
			// helpers treat it as nothing selected.
			return new String[] { "" };
		}	}

	/**
	 * The label provider for the table viewer. Returns the text and icon
	 * (optional) for each of the columns of the table
	 */
	public class ViewLabelProvider extends LabelProvider implements ITableLabelProvider
		{
		/**
		 * Name, type, title, date, time, user
		 * <p>
		 * Returns the column text for each column
		 */
		public String getColumnText(Object obj, int index)
			{
			// Column 0 holds only the icon, so it falls to the default branch and returns this
			// empty string, as does any object that is not a library element.
			String rVal = "";
			if (obj instanceof PvxLibElement)
				{
				PvxLibElement element = (PvxLibElement) obj;
				switch (index)
					{
					// Indexes 1 to 6 follow the header order built in setUpTblHeader: name, type,
					// title, date, time and user id.
					case 1:
						rVal = element.getStpElement(PvxLibElement.OBJ_KEY);
						break;
					case 2:
						rVal = element.getElement(PvxLibElement.OBJ_TYPE$);
						break;
					case 3:
						rVal = element.getElement(PvxLibElement.INIT_TEXT$);
						break;
					case 4:
						rVal = element.getStpElement(PvxLibElement.P_DATE$);
						break;
					case 5:
						rVal = element.getStpElement(PvxLibElement.P_TIME$);
						break;
					case 6:
						rVal = element.getStpElement(PvxLibElement.P_USERID$);
						break;
					default:
						break;
					}
				}
			return rVal;
			}

		/**
		 * Called to get the image of a library element. Only first column is
		 * valid. All others are null.
		 */
		public Image getColumnImage(Object obj, int index)
			{
			// Only the narrow first column gets an icon; returning null elsewhere leaves those
			// cells without an image.
			if (((obj instanceof PvxLibElement)) && (index == 0))
				{
				return ((PvxLibElement) obj).getImageForElement();
				}
			return null;
			}
		}

	/*
	 * End of code to listen to resource changes
	 *----------------------------------------------------------------------
	 * Start of LibView code
	 *----------------------------------------------------------------------
	 * This is a callback that will allow us to create the viewer and initialize
	 * it
	 */

	public void createPartControl(Composite parent)
		{
		// MULTI allows several rows to be selected, which getSelectedObjects needs to merge names;
		// FULL_SELECTION highlights the whole row.
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// The columns must exist before the label provider is used to fill rows, or index-based
		// text would have nowhere to go.
		setUpTblHeader();
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		viewer.setInput(getViewSite());
		sorter = new PvxViewSorter();
		// Actions must be created before the menus and toolbars are filled, because those methods
		// add the action fields directly and would otherwise add null.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		hookPageSelection();
		contributeToActionBars();
		getSite().setSelectionProvider(viewer);
		// Looked up last, once the page and its view references are available through the site.
		getNavView();
		}

	/**
	 * Creates the table columns: image, name, type, title, date, time and
	 * user id.
	 */
	protected void setUpTblHeader()
		{
		Table tbl = viewer.getTable();
		imageColumn = new TableColumn(tbl, SWT.LEFT);
		imageColumn.setText("");
		imageColumn.setWidth(16);
		descriptionColumn = new TableColumn(tbl, SWT.LEFT);
		descriptionColumn.setText("Name");
		descriptionColumn.setWidth(100);
		// A single listener is shared by the six text columns; the icon column gets none, so
		// clicking it does not sort.
		SortListener sortListener = new SortListener(viewer);
		descriptionColumn.addListener(SWT.Selection, sortListener);
		TableColumn typeColumn = new TableColumn(tbl, SWT.LEFT);
		typeColumn.setText("Type");
		typeColumn.setWidth(40);
		typeColumn.addListener(SWT.Selection, sortListener);
		TableColumn titleColumn = new TableColumn(tbl, SWT.LEFT);
		titleColumn.setText("Title");
		titleColumn.setWidth(180);
		titleColumn.addListener(SWT.Selection, sortListener);
		TableColumn pvxFileDateColumn = new TableColumn(tbl, SWT.LEFT);
		pvxFileDateColumn.setText("Date");
		pvxFileDateColumn.setWidth(100);
		pvxFileDateColumn.addListener(SWT.Selection, sortListener);
		TableColumn pvxFileTimeColumn = new TableColumn(tbl, SWT.LEFT);
		pvxFileTimeColumn.setText("Time");
		pvxFileTimeColumn.setWidth(100);
		pvxFileTimeColumn.addListener(SWT.Selection, sortListener);
		TableColumn pvxFileUserIDColumn = new TableColumn(tbl, SWT.LEFT);
		pvxFileUserIDColumn.setText("UserID");
		pvxFileUserIDColumn.setWidth(200);
		pvxFileUserIDColumn.addListener(SWT.Selection, sortListener);
		tbl.setHeaderVisible(true);
		tbl.setLinesVisible(true);
		}

	private void hookContextMenu()
		{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// With remove-all on show, the menu is emptied and rebuilt by fillContextMenu every time
		// it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
			{
			public void menuAboutToShow(IMenuManager manager)
				{
				LibView.this.fillContextMenu(manager);
				}
			});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the menu lets other plug-ins add entries at the additions separator added in
		// fillContextMenu.
		getSite().registerContextMenu(menuMgr, viewer);
		}

	private void contributeToActionBars()
		{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
		}

	private void fillLocalPullDown(IMenuManager manager)
		{
		manager.add(newObjectAction);
		manager.add(editPanelAction);
		manager.add(testPanelAction);
		manager.add(new Separator());
		manager.add(editLibDefaultsAction);
		manager.add(pvxNmdAction);
		manager.add(runPvxNomadsAction);
		manager.add(new Separator());
		manager.add(copyAction);
		manager.add(deleteAction);
		manager.add(groupAction);
		manager.add(printAction);
		manager.add(new Separator());
		manager.add(compareAction);
		manager.add(importAction);
		manager.add(exportAction);
		manager.add(mergeAction);
		// Named group where other contributions to the view menu can be placed.
		manager.add(new Separator("additions"));
		}

	protected void fillContextMenu(IMenuManager manager)
		{
		manager.add(editPanelAction);
		manager.add(testPanelAction);
		manager.add(copyAction);
		manager.add(deleteAction);
		manager.add(new Separator("additions"));
		}

	private void fillLocalToolBar(IToolBarManager manager)
		{
		manager.add(newObjectAction);
		manager.add(editPanelAction);
		manager.add(testPanelAction);
		manager.add(editLibDefaultsAction);
		}

	/**
	 * Returns the row at index 0 of the table as currently shown, or null when the table is empty
	 * or that row is not a library element, such as the placeholder row.
	 */
	private PvxLibElement getFirstElementInTable()
		{
		Table tbl = viewer.getTable();
		int count = tbl.getItemCount();
		if (count > 0)
			{
			Object obj = viewer.getElementAt(0);
			if (obj instanceof PvxLibElement)
				{
				return ((PvxLibElement) obj);
			}	}
		return null;
		}

	/**
	 * Gets the current selection if possible
	 *
	 * @return The object selected, or null
	 */
	private PvxLibElement getFirstSelectedObject()
		{
		PvxLibElement rVal = null;
		ISelection selection = viewer.getSelection();
		// An empty selection, or a first element that is not a library element, leaves the result
		// null, which the do*Call methods treat as no selection.
		if (!selection.isEmpty())
			{
			IStructuredSelection sSel = (IStructuredSelection) selection;
			Object obj = sSel.getFirstElement();
			if (obj instanceof PvxLibElement)
				{
				rVal = (PvxLibElement) obj;
				}
			}
		return rVal;
		}

	private PvxLibElement getSelectedObjects()
		{
		ISelection selection = viewer.getSelection();
		PvxLibElement rVal = null;
		if (!selection.isEmpty())
			{
			IStructuredSelection sSel = (IStructuredSelection) selection;
			StringBuffer panelNames = new StringBuffer();
			// A name list is built only when more than one row is selected; with one row the
			// selected element itself is returned unchanged.
			if (sSel.size() > 1)
				{
				for (Iterator<?> itr = sSel.iterator(); itr.hasNext();)
					{
					Object obj = itr.next();
					if (obj instanceof PvxLibElement)
						{
						PvxLibElement le = (PvxLibElement) obj;
						// Each key is followed by a comma, so selecting A and B gives "A,B," with
						// a trailing comma.
						panelNames.append(le.getStpElement(PvxLibElement.OBJ_KEY));
						panelNames.append(",");
						}
					}
				}
			Object obj = sSel.getFirstElement();
			if (obj instanceof PvxLibElement)
				{
				rVal = (PvxLibElement) obj;
				if (panelNames.length() > 0)
					{
					// A fresh element is filled with the first row's fields, so the selected row
					// is not modified; only name and key are then replaced with the joined list.
					PvxLibElement nwLe = makeDefaultLibElement();
					for (int x = 0; x < PvxLibElement.numbObjElemnts; x++)
						{
						nwLe.setElement(x, rVal.getElement(x));
						}
					String pNames = panelNames.toString();
					nwLe.setElement(PvxLibElement.OBJ_NME, pNames);
					nwLe.setElement(PvxLibElement.OBJ_KEY, pNames);
					rVal = nwLe;
					}
				}

			}
		return rVal;
		}

	/**
	 * Handles options 1 -> many objects
	 */
	private void handlePanel(String major, String entryPoint, PvxLibElement element)
		{
		// Every launch path ends here, so one null check covers no library chosen, an empty table
		// and an empty selection.
		if (element == null)
			{
			PvxUtil.showErrorDialogue("Error", "Nothing in Libary or nothing selected");
			return;
			}
		String panelName = element.getStpElement(PvxLibElement.OBJ_KEY);
		String libName = element.getPathToFile();
		String type = element.getElement(PvxLibElement.OBJ_TYPE$);
		String outputLib = element.getLibOutputDir();
		// Only the delete, copy, import and merge actions pass the blocking literal, so only they
		// ask RunUtil to wait for the external program to finish.
		boolean waitForComplete = major == "NOMADS_BLOCKING";
		RunUtil.processPanel(major, entryPoint, curProject, panelName, libName, type, outputLib, waitForComplete);
		}

	private PvxLibElement makeDefaultLibElement()
		{
		// No library has been chosen yet; callers pass this null on to handlePanel, which shows
		// the error dialog.
		if (curProject == null)
			{
			return null;
			}
		// curLibFile is non-null here because it is assigned together with curProject.
		String pth = curLibFile.getLocation().toOSString();
		// element data is left empty
		String[] libElementData = new String[PvxLibElement.numbObjElemnts];
		// Every field is an empty string rather than null, so code that reads the element gets
		// blanks for key, type and the other fields.
		Arrays.fill(libElementData, "");
		return new PvxLibElement(libElementData, curLibFile, pth);
		}

	/**
	 * Handles all possible calls with zero, one or many objects
	 */
	private void doZeroOrManyCall(String entryPoint, String major)
		{
		// Several rows give one merged element, one row gives that element, and none gives an
		// empty element for the current library.
		PvxLibElement ple = getSelectedObjects();
		if (ple == null)
			{
			ple = makeDefaultLibElement();
			}
		handlePanel(major, entryPoint, ple);
		}

	/**
	 * Handles all possible calls with zero objects
	 */
	private void doZeroCall(String entryPoint, String major)
		{
		// The selection is ignored; the program receives the current library with blank object
		// fields.
		PvxLibElement ple = makeDefaultLibElement();
		handlePanel(major, entryPoint, ple);
		}

	/**
	 * Handles all possible calls with one or more selected object
	 */
	private void doOneOrManyCall(String entryPoint, String major)
		{
		// Unlike doZeroOrManyCall there is no fallback, so at least one library row must be
		// selected.
		PvxLibElement le = getSelectedObjects();
		if (le == null)
			{
			PvxUtil.showErrorDialogue("Error", "Nothing in Libary or nothing selected");
			}
		else
			{
			handlePanel(major, entryPoint, le);
			}
		}

	/**
	 * Handles all possible calls with one object selected
	 */
	private void doOneOnlyCall(String entryPoint, String major)
		{
		// Only the first selected row is used even if several are selected, so the designer and
		// tester always get a single object.
		PvxLibElement le = getFirstSelectedObject();
		if (le == null)
			{
			PvxUtil.showErrorDialogue("Error", "Nothing in Libary or nothing selected; select a NOMADS Library");
			}
		else
			{
			handlePanel(major, entryPoint, le);
			}
		}

	/**
	 * Set up the actions for the pop up menu
	 */
	private void makeActions()
		{
		newObjectAction = new Action()
			{
				public void run()
					{
					/*
					 * Invoke a dialog that will allow the user
					 * to enter a name for a new object as well
					 * as the type, and pop up, query, file or panel
					 */
					NewNomadsObjectDialog nwObjDial = new NewNomadsObjectDialog(null, "New Object",
							"Create New NOMADS Library Object", "", null);
					// The dialog is shown before the library is checked, so the user learns there
					// is no library only after pressing OK; any other result does nothing.
					int rVal = nwObjDial.open();
					// Before any library is selected there is no library to add the object to.
					if (rVal == Window.OK && curLibFile == null)
						{
						PvxUtil.showErrorDialogue("Error", "Nothing in Libary or nothing selected; select a NOMADS Library");
						}
					else if (rVal == Window.OK)
						{
						String pth = curLibFile.getLocation().toOSString();
						String[] libElementData = new String[PvxLibElement.numbObjElemnts];
						Arrays.fill(libElementData, "");
						// The name typed in the dialog becomes both key and name, and the chosen
						// type fills the type field; all other fields stay empty.
						libElementData[PvxLibElement.OBJ_KEY] = nwObjDial.getValue();
						libElementData[PvxLibElement.OBJ_NME] = nwObjDial.getValue();
						libElementData[PvxLibElement.OBJ_TYPE$] = nwObjDial.getObjectType();
						PvxLibElement ple = new PvxLibElement(libElementData, curLibFile, pth);
						// The new object is opened directly in the designer without waiting, so it
						// is not added to the table until the listing is reread.
						handlePanel("NOMADS_NON_BLOCKING", WINDEFINE_PROGRAM, ple);
						}
					}	};
		newObjectAction.setText("New Object");
		newObjectAction.setToolTipText("Create new Panel, Query, File Maint, or Popup");
		newObjectAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_NEW_WIZARD));

		editPanelAction = new Action()
			{
				public void run()
					{
					doOneOnlyCall(WINDEFINE_PROGRAM, "NOMADS_NON_BLOCKING");
					}	};
		editPanelAction.setText("Edit Object");
		editPanelAction.setToolTipText("Edit object in NOMADS designer");
		ImageDescriptor edtPnlImgDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.elderix.ooadide", EDIT_PNL_IMAGE);
		editPanelAction.setImageDescriptor(edtPnlImgDesc);

		testPanelAction = new Action()
			{
				public void run()
					{
					doOneOnlyCall(WINTEST_PROGRAM, "NOMADS_NON_BLOCKING");
					}	};
		testPanelAction.setText("Test Object");
		testPanelAction.setToolTipText("Test object");
		testPanelAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_DEF_VIEW));

		editPanelInternalAction = new Action()
			{
				public void run()
					{
					// Assumes a structured selection; a non-library first element leaves the
					// WinDefine state unchanged and opens nothing.
					ISelection selection = viewer.getSelection();
					Object obj = ((IStructuredSelection) selection).getFirstElement();
					if (obj instanceof PvxLibElement)
						{
						PvxLibElement element = (PvxLibElement) obj;
						// The panel and library are set as static WinDefine state before the view
						// opens, so the view can read them when it appears.
						WinDefine.setPanel(element.getElement(PvxLibElement.OBJ_KEY));
						WinDefine.setLib(element.getPathToFile());
						openWinDefineView();
					}	}	};
		editPanelInternalAction.setText("Edit internal designer");
		editPanelInternalAction.setToolTipText("Open selected object in an Eclipse view");
		editPanelInternalAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE));
		// Starts disabled, so it does not run from the UI until something enables it.
		editPanelInternalAction.setEnabled(false);

		doubleClickAction = new Action()
			{
				public void run()
					{
					// Same entry point and mode as the edit action, so a double-click on a row
					// opens it in the designer.
					LibView.this.doOneOnlyCall(WINDEFINE_PROGRAM, "NOMADS_NON_BLOCKING");
					}	};

		runPvxNomadsAction = new Action()
			{
				public void run()
					{
					// Starts NOMADS without reference to any selection or library.
					RunUtil.runNomads();
					}	};
		runPvxNomadsAction.setText("Run NOMADS");
		runPvxNomadsAction.setToolTipText("Run ProvideX NOMADS (external)");

		editLibDefaultsAction = new Action()
			{
				public void run()
					{
					// Library and system defaults use an empty element, so they need a current
					// library but no selected row.
					doZeroCall(NOMADS_libDefaults, "NOMADS_NON_BLOCKING");
					}	};
		editLibDefaultsAction.setText("Library Defaults");
		editLibDefaultsAction.setToolTipText("Edit Library Defaults");
		editLibDefaultsAction.setImageDescriptor(JavaUI.getSharedImages().getImageDescriptor(org.eclipse.jdt.ui.ISharedImages.IMG_OBJS_LIBRARY));

		deleteAction = new Action()
			{
				public void run()
					{
					// Delete and copy accept several rows, which reach the program as a
					// comma-separated key list, and wait for it to finish.
					doOneOrManyCall(NOMADS_DELETE, "NOMADS_BLOCKING");
					}	};
		deleteAction.setText("Delete");
		deleteAction.setToolTipText("Delete object from library");
		deleteAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));

		copyAction = new Action()
			{
				public void run()
					{
					doOneOrManyCall(NOMADS_COPY, "NOMADS_BLOCKING");
					}	};
		copyAction.setText("Copy");
		copyAction.setToolTipText("Copy object within/between libraries");
		copyAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_COPY));

		groupAction = new Action()
			{
				public void run()
					{
					// Grouping, print and compare run on the selection if there is one, and
					// otherwise on the whole current library.
					doZeroOrManyCall(NOMADS_groupMaint, "NOMADS_NON_BLOCKING");
					}	};
		groupAction.setText("Grouping");
		groupAction.setToolTipText("Assign groups to panel objects");
		groupAction.setImageDescriptor(JavaUI.getSharedImages().getImageDescriptor("org.eclipse.jdt.ui.empty_logical_package_obj.gif"));

		printAction = new Action()
			{
				public void run()
					{
					doZeroOrManyCall(NOMADS_print, "NOMADS_NON_BLOCKING");
					}	};
		printAction.setText("Print");
		printAction.setToolTipText("Print Panels/Library");

		compareAction = new Action()
			{
				public void run()
					{
					doZeroOrManyCall(NOMADS_compare, "NOMADS_NON_BLOCKING");
					}	};
		compareAction.setText("Compare");
		compareAction.setToolTipText("Compare Panels/Library");
		ImageDescriptor imgDesc = AbstractUIPlugin.imageDescriptorFromPlugin("com.elderix.ooadide", DEFAULT_IMAGE);
		compareAction.setImageDescriptor(imgDesc);

		importAction = new Action()
			{
				public void run()
					{
					// Import and merge use an empty element and wait for completion; export uses
					// the same element but does not wait.
					doZeroCall(NOMADS_import, "NOMADS_BLOCKING");
					}	};
		importAction.setText("Import");
		importAction.setToolTipText("Import panel from text file");
		importAction.setImageDescriptor(JavaUI.getSharedImages().getImageDescriptor("org.eclipse.jdt.ui.impc_obj.gif"));

		exportAction = new Action()
			{
				public void run()
					{
					doZeroCall(NOMADS_export, "NOMADS_NON_BLOCKING");
					}	};
		exportAction.setText("Export");
		exportAction.setToolTipText("Export panel to text file");
		exportAction.setImageDescriptor(JavaUI.getSharedImages().getImageDescriptor("org.eclipse.jdt.ui.imp_obj.gif"));

		mergeAction = new Action()
			{
				public void run()
					{
					doZeroCall(NOMADS_merge, "NOMADS_BLOCKING");
					}	};
		mergeAction.setText("Merge");
		mergeAction.setToolTipText("Merge Panels");

		pvxNmdAction = new Action()
			{
				public void run()
					{
					doZeroCall(NOMADS_systemDefaults, "NOMADS_NON_BLOCKING");
					}	};
		pvxNmdAction.setText("System Defaults");
		pvxNmdAction.setToolTipText("Edit System Defaults (providex.nmd file)");
		}

	private void hookDoubleClickAction()
		{
		viewer.addDoubleClickListener(new IDoubleClickListener()
			{
			public void doubleClick(DoubleClickEvent event)
				{
				doubleClickAction.run();
				}	});
		}

	@SuppressWarnings("unused")
	private void showMessage(String message)
		{
		// Opens an information dialog on the table's shell.
		MessageDialog.openInformation(viewer.getControl().getShell(), "ProvideX Problems", message);
		}

	public void setFocus()
		{
		viewer.getControl().setFocus();
		}

	/*
	 * This method is called when we are about to be disposed
	 */
	public void dispose()
		{
		// This removes the workspace listener added in the constructor, and the page selection
		// listener added in hookPageSelection.
		if (listener != null && workspace != null)
			{
			// Both checks guard against an unset field; the listener is removed before
			// super.dispose so no event arrives for a disposed view.
			workspace.removeResourceChangeListener(listener);
			}
		if (pageSelectionListener != null)
			{
			// Removed from the same page it was added to in hookPageSelection.
			getSite().getPage().removePostSelectionListener(pageSelectionListener);
			}
		super.dispose();
		}

	/**
	 * Handles a change in the selected resource.
	 */
	protected void handleSelectedFileChanged(IResource selectedResource)
		{
		// Clear the current Eclipse File list
		clearPanelViewer();

		// The table is cleared first, so selecting a folder or project empties it, but curLibFile
		// keeps the previous library for refresh and the actions.
		if (!(selectedResource instanceof IFile))
			{
			return;
			}

		IFile selectedFile = (IFile) selectedResource;

		// A file with no extension skips this test and is treated as a library.
		if (selectedFile.getFileExtension() != null)
			{
			// The extension is upper-cased before the check, so a lower-case extension is matched
			// in the same way.
			if (!ExtensionUtil.isNomadsEditorExtension(selectedFile.getFileExtension().toUpperCase()))
				{
				return;
				}
			}

		curLibFile = selectedFile;

		curProject = selectedFile.getProject();

		// The file's own location, in OS form: a file in a linked folder lies outside the project's
		// directory.
		String pth = selectedFile.getLocation().toOSString();

		// The listing is located from the selected file through the builder using the lib suffix;
		// a null or missing result makes processLog do nothing, which leaves the table empty.
		File libLogFile = ProvideXBuilder.findDataDomFile(selectedFile, ".lib");
		processLog(libLogFile, pth);
		}

	//-------------------------------------------------------------------

	/**
	 * Shows the WinDefine view in the active page
	 */
	public void openWinDefineView()
		{
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window or page there is nowhere to show the view, so the request is
		// dropped quietly.
		if (activeWorkbenchWindow == null) {
			return;
			}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			return;
			}
		try
			{
			activePage.showView(WinDefine.ID);
			}
		catch (PartInitException e)
			{
			// A view that fails to open is only logged; the WinDefine panel and library stay set.
			PvxUtil.log(e.getMessage(), e);
			}
		}

	protected void hookPageSelection()
		{
		pageSelectionListener = new ISelectionListener()
			{
			public void selectionChanged(IWorkbenchPart part, ISelection selection)
				{
				// Empty selections and selections that are not structured, such as text in an
				// editor, are ignored, so the table keeps its rows.
				if ((!(selection.isEmpty())) && selection instanceof StructuredSelection)
					{
					StructuredSelection ss = (StructuredSelection) selection;
					Object first = ss.getFirstElement();
					if (first instanceof IResource)
						{
						IResource selectedResource = (IResource) first;
						// Resources that no longer exist are skipped, so the table is not cleared
						// for a stale selection.
						if (!selectedResource.exists()) {
							return;
							}
						LibView.this.handleSelectedFileChanged(selectedResource);
						}
					}		}		};
		// A post-selection listener is notified after the selection settles, not on every
		// intermediate change.
		getSite().getPage().addPostSelectionListener(pageSelectionListener);
		}

	/**
	 * Reads the library listing and loads its elements into the table
	 */
	protected void processLog(final File libLogFile, final String libPath)
		{
		// A null or missing listing does nothing; the caller has already cleared the table.
		if ((libLogFile != null) && libLogFile.exists())
			{
			// Table updates must run on the display thread, so from any other thread the method
			// calls itself again through syncExec and waits for that to finish.
			if (Display.getCurrent() == null)
				{
				Display.getDefault().syncExec(new Runnable()
					{
					public void run()
						{
						LibView.this.processLog(libLogFile, libPath);
						}	});
				return;
				}
			Vector<Object> msgs = new Vector<Object>();
			scanLog(libLogFile, msgs, libPath);
			// When no lines are read the table is not reloaded and stays as the caller's clear
			// left it.
			if (msgs.size() > 0)
				{
				loadTheTable(msgs);
				}
			}	}

	//---------------------------------------------------------------------

	/**
	 * Replaces the table contents with the given elements
	 *
	 * @param msgs
	 */
	private void loadTheTable(Vector<Object> msgs)
		{
		// Clear the table
		clearPanelViewer();
		//------------------------------------------------
		Enumeration<Object> msgsEnum = msgs.elements();
		// Elements are added one by one in file order.
		while (msgsEnum.hasMoreElements())
			{
			//----------------------------------
			viewer.add(msgsEnum.nextElement());
			//----------------------------------
			}
		}

	//---------------------------------------------------------------------

	/**
	 * This method clears the library table. Note that this can only be done
	 * on the display thread. If not, it will execute a syncExec to run this
	 * code there. If we are already on the display thread, we can really
	 * update the display.
	 */
	protected void clearPanelViewer()
		{
		// Same display-thread handoff as processLog: off the UI thread, the method reruns itself
		// through syncExec and then returns.
		if (Display.getCurrent() == null)
			{
			Display.getDefault().syncExec(new Runnable()
				{
				public void run()
					{
					LibView.this.clearPanelViewer();
					}	});
			return;
			}
		// Removes every row, including the initial placeholder row.
		viewer.getTable().removeAll();
		return;
		}

	public void scanLog(File libLog, Vector<Object> msgs, String libPath)
		{
		if (libLog.exists())
			{
			BufferedReader libReader = null;
			try
				{
				FileInputStream fis = new FileInputStream(libLog);
				InputStreamReader isr = new InputStreamReader(fis, CHARSET);
				libReader = new BufferedReader(isr);
				String line = libReader.readLine();
				// An empty listing writes a message to the console and returns; the finally block
				// still closes the reader.
				ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
				if (line == null)
					{
					console.println("No Panels in Lib", 1);
					return;
					}
				while (line != null)
					{
					// skip form feed lines
					if ((line.length() != 1) || (line.charAt(0) != 12))
						{
						// Passing true makes the separators come back as tokens, which
						// extractElemData uses to tell an empty field from a filled one.
						StringTokenizer lineToke = new StringTokenizer(line, sep, true);
						String[] libElementData = new String[PvxLibElement.numbObjElemnts];
						// Exactly numbObjElemnts fields are read from each line; a short line is
						// padded with empty strings and extra fields are dropped.
						for (int x = 0; x < PvxLibElement.numbObjElemnts; x++)
							{
							libElementData[x] = extractElemData(lineToke);
							}
						// Each element is tied to the current library field, not to the file
						// argument, so curLibFile must be set before this runs.
						PvxLibElement libelm = new PvxLibElement(libElementData, curLibFile, libPath);
						msgs.add(libelm);
						}
					line = libReader.readLine();
					}
				}
			catch (Exception e)
				{
				// Any read or parse error is logged and stops the scan; elements already added
				// stay in msgs and are still loaded by processLog.
				PvxUtil.log(e.getMessage(), e);
				}
			finally
				{
				if (libReader != null)
					{
					try
						{
						libReader.close();
						}
					catch (IOException e)
						{
						PvxUtil.log(e.getMessage(), e);
			}	}	}	}	}

	//--------------------------------------------------------------------------

	/**
	 * Gets the next field and consumes the separator after it; an empty field
	 * gives an empty string
	 *
	 * @param lineToke
	 * @return the String if any
	 */
	private static String extractElemData(StringTokenizer lineToke)
		{
		// Takes a field value and then its trailing separator. For the line A, sep, B, sep, sep,
		// C, the calls return A, then B, then an empty string for the doubled separator, then C.
		if (lineToke.hasMoreTokens())
			{
			String nxtToke = lineToke.nextToken();
			// A separator in field position means the field is empty; that separator has been
			// consumed, so the next call starts at the following field.
			if (!nxtToke.equals(sep))
				{
				if (lineToke.hasMoreTokens())
					{
					// must be seperator;
					lineToke.nextToken();
				}
				return nxtToke;
				}
			}
		// An exhausted tokenizer also gives an empty string, which is how short lines are padded.
		return "";
		}

	/*----------------------------------------------------------------------
	 * Start of code to track Navigator
	 */

	/*
	 * Use the WorkbenchPage to find the navigator view (if we can)
	 */
	protected ResourceNavigator getNavView()
		{
		// The lookup runs only until a navigator is found; after that the cached view is returned
		// without searching again.
		if (navigatorView == null)
			{
			// Get the Workbench Page from the Site
			IWorkbenchPage wpg = getSite().getPage();

			// Get the list of view references
			IViewReference[] vrs = wpg.getViewReferences();
			int vrsLen = vrs.length;
			for (int x = 0; x < vrsLen; x++)
				{
				IViewReference ivr = vrs[x];
				// Passing true restores the view if needed, so views that are not yet created may
				// be instantiated by this search.
				IViewPart view = ivr.getView(true);
				if (view instanceof ResourceNavigator)
					{
					// The loop does not stop at a match, so when several navigators are open the
					// last one in the reference list is kept.
					navigatorView = (ResourceNavigator) view;
				}	}		}
		return navigatorView;
		}

	/*
	 * This method can be called by a menu option or button
	 */
	public void refresh()
		{
		// Rereads the current library's listing; with no library yet, the null makes
		// handleSelectedFileChanged just clear the table.
		handleSelectedFileChanged(curLibFile);
		}
	}
