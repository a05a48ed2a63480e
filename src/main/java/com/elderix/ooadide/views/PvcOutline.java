/*
 * Shows a table outline of the ProvideX elements found in the DOM log generated for the file being
 * edited or selected. Page selection events from text editors and the resource navigator lead to
 * updateDomList, which scans the log, fills the table and splits the elements into per-type
 * arrays. The content provider picks one of those arrays according to the shared filter field, and
 * the actions switch that filter and the sorter's comparator before refreshing. Double-clicking
 * opens the element's source and highlights it, by line number or by a name search.
 */
package com.elderix.ooadide.views;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.editors.PvxEditor;
import com.elderix.ooadide.eventmanager.ResourceManager;
import com.elderix.ooadide.util.PvxElement;
import com.elderix.ooadide.util.PvxUtil;
import com.elderix.ooadide.views.comparators.PvxElementAlphaComparator;
import com.elderix.ooadide.views.comparators.PvxLineNoComparator;
import com.elderix.ooadide.views.comparators.PvxStructureComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * The table viewer, the filter field and the four content arrays are shared by the providers,
 * actions and updateDomList, so each action sets the filter and comparator first and then calls
 * viewer.refresh().
 */
public class PvcOutline extends ViewPart {
	private TableViewer viewer;
	private Action sortByStructureAction;
	private Action sortByLineNo;
	private Action filterVariables;
	private Action filterRtns;
	private Action filterPubFunc;
	private Action doubleClickAction;
	private IResourceChangeListener listener;
	IWorkspace workspace = ResourcesPlugin.getWorkspace();
	private ResourceNavigator navigatorView;

	public static final String ID = "com.elderix.ooadide.pvcoutline";
	private ISelectionListener pageSelectionListener;
	private static final String TITLE = "Outline: ";
	/**
	 * Holds the translated DOM path of the file now shown, so a repeated selection of the same
	 * file can skip a rescan.
	 */
	private String currentDomFile;
	private PvxViewSorter sorter;
	/**
	 * All four arrays are null when no file, no DOM log or no element of that kind is present;
	 * getElements handles that case.
	 */
	PvxElement[] allContent;
	private PvxElement[] variablesOnlyContent;
	private PvxElement[] rtnOnlyContent;
	private PvxElement[] publicFuncOnlyContent;
	/**
	 * Holds one of the filter constants below; it starts as NO_FILTER because an int field
	 * defaults to 0.
	 */
	int filter;

	private static final int NO_FILTER = 0;
	private static final int VARIABLE_FILTER = 1;
	private static final int RTN_FILTER = 2;
	private static final int PUB_FUNC_FILTER = 3;

	class DeltaPrinter implements IResourceDeltaVisitor {
		public boolean visit(IResourceDelta delta) {
			return true;
		}
	}

	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * Ignores the viewer input and returns the array chosen by the current filter.
		 */
		public Object[] getElements(Object parent) {
			Object[] retVal;
			switch (filter) {
			case VARIABLE_FILTER:
				retVal = variablesOnlyContent;
				break;
			case RTN_FILTER:
				retVal = rtnOnlyContent;
				break;
			case PUB_FUNC_FILTER:
				retVal = publicFuncOnlyContent;
				break;
			case NO_FILTER:
			default:
				retVal = allContent;
			}
			// An empty or null array becomes a single empty string, which shows one blank row; the
			// label provider gives it no text or image, and a double-click on it does nothing.
			if (retVal == null || retVal.length == 0) {
				retVal = new String[] { "" };
			}
			return retVal;
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			String rVal = "";
			if (obj instanceof PvxElement) {
				PvxElement element = (PvxElement) obj;
				switch (index) {
				// Column 1 is the Name column created in setUpTblHeader; column 0 holds only the
				// image, so its text stays empty.
				case 1:
					rVal = element.getName();
					break;
				}
			}
			return rVal;
		}

		public Image getColumnImage(Object obj, int index) {
			if (obj instanceof PvxElement && index == 0) {
				return ((PvxElement) obj).getImage();
			}
			return null;
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// setUpTblHeader must create the columns before the providers and sorter are attached, so
		// the label provider's column indexes match.
		viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.MULTI);
		setUpTblHeader();
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		sorter = new PvxViewSorter();
		viewer.setSorter(sorter);

		// The view site is only a placeholder input, since getElements ignores it; at this point
		// every array is null, so the table starts with one blank row.
		viewer.setInput(getViewSite());

		// The actions must exist before the menu, double-click and action-bar hooks run, because
		// those add or call the action fields.
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		hookPageSelection();
		contributeToActionBars();
		getSite().setSelectionProvider(viewer);
		getNavView();
	}

	private void hookPageSelection() {
		pageSelectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part,
					ISelection selection) {
				pageSelectionChanged(part, selection);
			}
		};
		getSite().getPage().addPostSelectionListener(pageSelectionListener);
	}

	protected void pageSelectionChanged(IWorkbenchPart part, ISelection selection) {
		// Selections made inside this view are ignored, so clicking a row does not reload the
		// outline.
		if (part == this) {
			return;
		}
		// For a text editor the file is taken from the workbench's active editor, not from the
		// selection itself, and only when its input is file-backed.
		if (part instanceof TextEditor) {
			updateDomList(false, getEditingFile());
		} else if (part instanceof ResourceNavigator
				&& selection instanceof StructuredSelection) {
			StructuredSelection strSel = (StructuredSelection) selection;
			Object frstSel = strSel.getFirstElement();
			// Only the first selected element counts; folders, projects and multi-selections past
			// the first item leave the outline unchanged.
			if (frstSel != null && frstSel instanceof IFile) {
				IFile selResource = (IFile) frstSel;
				updateDomList(false, selResource);
			}
		}
	}

	private void getNavView() {
		IWorkbenchPage wpg = getSite().getPage();
		IViewReference[] vrs = wpg.getViewReferences();
		int vrsLen = vrs.length;
		for (int x = 0; x < vrsLen; x++) {
			IViewReference ivr = vrs[x];
			// getView(true) restores each view if needed; when several navigators are open, the
			// last one in the list is kept.
			IViewPart view = ivr.getView(true);
			if (view instanceof ResourceNavigator) {
				navigatorView = (ResourceNavigator) view;
			}
		}
	}

	private void setUpTblHeader() {
		Table tbl = viewer.getTable();
		// Column 0 is a narrow 20-pixel icon column and column 1 is the 260-pixel name column;
		// headers and grid lines are hidden.
		TableColumn imageColumn = new TableColumn(tbl, SWT.LEFT);
		imageColumn.setText(""); // $NON-NLS-1$
		imageColumn.setWidth(20);
		TableColumn descriptionColumn = new TableColumn(tbl, SWT.LEFT);
		descriptionColumn.setText("Name"); // $NON-NLS-1$
		descriptionColumn.setWidth(260);
		tbl.setHeaderVisible(false);
		tbl.setLinesVisible(false);
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied and refilled by fillContextMenu each time it is shown.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(sortByStructureAction);
		manager.add(sortByLineNo);
		manager.add(new Separator());
		manager.add(filterVariables);
		manager.add(filterPubFunc);
		manager.add(filterRtns);

	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(sortByStructureAction);
		manager.add(sortByLineNo);
		manager.add(new Separator());
		manager.add(filterVariables);
		manager.add(filterPubFunc);
		manager.add(filterRtns);
		// Other plug-ins can contribute their actions here
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(sortByStructureAction);
		manager.add(sortByLineNo);
		manager.add(new Separator());
		manager.add(filterVariables);
		manager.add(filterPubFunc);
		manager.add(filterRtns);
	}

	private void makeActions() {
		sortByStructureAction = new Action() {
			public void run() {
				// Both sort actions pass NO_FILTER, so any active filter is cleared before the
				// full list is reordered.
				setFilterValue(NO_FILTER);
				sorter.sortUsingComparator(new PvxStructureComparator());
				viewer.refresh();
			}
		};
		sortByStructureAction.setText("Sort by structure");
		sortByStructureAction.setToolTipText("Group function, routines, "
				+ "attributes, etc");
		sortByStructureAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor("IMG_TOOL_UNDO"));
		sortByLineNo = new Action() {
			public void run() {
				setFilterValue(NO_FILTER);
				sorter.sortUsingComparator(new PvxLineNoComparator());
				viewer.refresh();
			}
		};
		sortByLineNo.setText("List as generated");
		sortByLineNo.setToolTipText("List as generated");
		sortByLineNo.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor("IMG_TOOL_REDO"));
		filterVariables = new Action() {
			public void run() {
				setFilterValue(VARIABLE_FILTER);
				// Each filter action sorts alphabetically on column 1 using the viewer's label
				// provider, so entries order by element name; choosing the same filter twice turns
				// filtering off, because setFilterValue toggles.
				ITableLabelProvider lblProvider = (ITableLabelProvider) viewer
						.getLabelProvider();
				sorter.sortUsingComparator(new PvxElementAlphaComparator(
						SWT.UP, 1, lblProvider));
				viewer.refresh();
			}
		};
		filterVariables.setText("Filter variables");
		filterVariables.setToolTipText("Show variables only");
		filterVariables.setImageDescriptor(JavaUI.getSharedImages()
				.getImageDescriptor("org.eclipse.jdt.ui.envvar_obj.gif"));
		filterRtns = new Action() {

			public void run() {
				setFilterValue(RTN_FILTER);
				ITableLabelProvider lblProvider = (ITableLabelProvider) viewer
						.getLabelProvider();
				sorter.sortUsingComparator(new PvxElementAlphaComparator(
						SWT.UP, 1, lblProvider));
				viewer.refresh();
			}
		};
		filterRtns.setText("Filter routines");
		filterRtns.setToolTipText("Show line labels only");
		filterRtns.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor("IMG_OPEN_MARKER"));
		filterPubFunc = new Action() {

			public void run() {
				setFilterValue(PUB_FUNC_FILTER);
				ITableLabelProvider lblProvider = (ITableLabelProvider) viewer
						.getLabelProvider();
				sorter.sortUsingComparator(new PvxElementAlphaComparator(
						SWT.UP, 1, lblProvider));
				viewer.refresh();
			}
		};
		filterPubFunc.setText("Filter public functions");
		filterPubFunc.setToolTipText("Show public functions only");
		filterPubFunc.setImageDescriptor(JavaUI
				.getSharedImages()
				.getImageDescriptor("org.eclipse.jdt.ui.methpub_obj.gif"));
		// Opens the element's source file, then works on whatever PvxEditor is active afterwards;
		// nothing happens if no such editor is found.
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection) selection)
						.getFirstElement();
				if (obj instanceof PvxElement) {
					PvxElement elemnt = (PvxElement) obj;
					IFile elementSrc = elemnt.getSrcFile();
					PvxUtil.openPvxEditor(elementSrc);
					PvxEditor editor = PvxUtil.getActivePvxEditor();
					if (editor != null) {
						String elemName = elemnt.getName();
						int lineOffset = elemnt.getLineNumber();
						// The recorded line number is used only when it is not negative and the
						// editor has no unsaved changes; otherwise the element is searched by name
						// according to its type, and other types are not highlighted.
						if (lineOffset > -1 && !editor.isDirty()) {
							editor.highLiteElementAtLine(lineOffset, elemName.length());
						} else
						// no usable line number: search the source by element kind
						switch (elemnt.getType()) {
						case PvxElement.RTN_TYPE:
							editor.highLightRoutine(elemName);
							break;
						case PvxElement.FUNCTION_TYPE:
							editor.highLightFunction(elemName,"FUNCTION");
							break;
						case PvxElement.ATTRIB_TYPE:
							editor.highLightAttrib(elemName);
							break;
						case PvxElement.NON_OBJ_FUNCTION_TYPE:
							editor.highLightFunction(elemName,"DEF");
							break;
						}
					}
				}
			}
		};
	}

	/**
	 * Toggle: choosing the filter already in effect resets it to NO_FILTER. For example, pressing
	 * the variable filter twice yields 1, then 0.
	 */
	private void setFilterValue(int newFilterValue) {
		if (filter == newFilterValue) {
			filter = NO_FILTER;
		} else {
			filter = newFilterValue;
		}
	}

	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction.run();
			}
		});
	}

	private void showMessage(String message) {
		MessageDialog.openInformation(viewer.getControl().getShell(), "ProvideX Problems",
				message);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Remove the IResource Listener and the page selection listener When the Window is Closed
	 */
	public void dispose() {
		// Both listeners are removed before the part is disposed, so the page stops calling back
		// into a disposed view.
		if (listener != null && workspace != null)
			workspace.removeResourceChangeListener(listener);
		if (pageSelectionListener != null)
			getSite().getPage().removePostSelectionListener(pageSelectionListener);
		super.dispose();
	}

	/**
	 * Returns null when there is no active window or page, for example during startup or shutdown.
	 */
	public static final IEditorPart getActiveEditor() {
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IEditorPart retVal = null;
		if (activeWorkbenchWindow != null) {
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null) {
				retVal = activePage.getActiveEditor();
			}
		}
		return retVal;
	}

	/**
	 * Returns null when no editor is active or when its input is not a workspace file.
	 */
	public static IFile getEditingFile() {
		IFile retVal = null;
		IEditorPart editor = getActiveEditor();
		if (editor != null) {
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput != null && editorInput instanceof IFileEditorInput) {
				IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
				retVal = fileEditorInput.getFile();
			}
		}
		return retVal;
	}

	/**
	 * Returns an empty string when the active editor is not a PvxEditor.
	 */
	public static final String getEditingFileName() {
		String retVal = "";
		PvxEditor editor = PvxUtil.getActivePvxEditor();
		if (editor != null) {
			retVal = editor.getEditorInput().getName();
		}
		return retVal;
	}

	/**
	 * The rebuilt flag forces a rescan even when the same DOM file is already shown; a null file
	 * clears the outline.
	 */
	public void updateDomList(final boolean rebuilt, final IFile curEdit) {
		// SWT widgets may be touched only on the UI thread, so a call from any other thread
		// reposts itself there and returns.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					updateDomList(rebuilt, curEdit);
				}
			});
			return;
		}
		if (curEdit == null) {
			viewer.getTable().clearAll();
			viewer.getTable().setItemCount(0);
			// The arrays are emptied too, so a sort or filter shows nothing of the previous file.
			variablesOnlyContent = null;
			allContent = null;
			rtnOnlyContent = null;
			publicFuncOnlyContent = null;
			setCurrentDomFile("");
			return;
		}
		String prjRelPth = curEdit.getProjectRelativePath().toString();
		String domDotPath = ProvideXBuilder.translatePath(prjRelPth);
		// The current DOM path is recorded before the log is checked for existence, so a later
		// call for the same file with rebuilt false returns here even when no log was found.
		if (domDotPath.equals(getCurrentDomFile())) {
			if (!rebuilt) {
				return;
			}
		} else {
			setCurrentDomFile(domDotPath);
		}
		String domDir = ResourceManager.getDOM_DIRECTORY(curEdit
				.getProject());
		// The DOM file is looked up under the project's DOM directory using the translated path,
		// converted to the platform's separator form.
		File domFile = new File(new Path(domDir + "/" + domDotPath).toOSString());
		if (domFile != null && domFile.exists()) {
			viewer.getTable().clearAll();
			viewer.getTable().setItemCount(0);
			Vector<PvxElement> msgs = new Vector<PvxElement>();
			// scanPvxDomLog fills the vector with the elements parsed from the log for this source
			// file.
			PvxElement.scanPvxDomLog(domFile, curEdit, msgs);
			setPartName(TITLE + curEdit.getName());
			int msgsLen = msgs.size();
			ArrayList<PvxElement> varList = new ArrayList<PvxElement>();
			ArrayList<PvxElement> rtnList = new ArrayList<PvxElement>();
			ArrayList<PvxElement> pubFuncList = new ArrayList<PvxElement>();
			// The old arrays are dropped before the new scan is split, so a file with no
			// variables, for example, leaves variablesOnlyContent null rather than showing the
			// previous file's entries.
			variablesOnlyContent = null;
			allContent = null;
			rtnOnlyContent = null;
			publicFuncOnlyContent = null;
			if (msgsLen > 0) {
				allContent = new PvxElement[msgsLen];
				allContent = msgs.toArray(allContent);
				for (int x = 0; x < msgsLen; x++) {
					// Each element is added to the table directly, and the same array is what
					// getElements returns when the viewer later refreshes.
					viewer.add(allContent[x]);
					int type = allContent[x].getType();
					// sort each element into the per-filter lists
					switch (type) {
					case PvxElement.RTN_TYPE:
						rtnList.add(allContent[x]);
						break;
					case PvxElement.FUNCTION_TYPE:
						pubFuncList.add(allContent[x]);
						break;
					case PvxElement.VARIABLE_TYPE:
						varList.add(allContent[x]);
						break;
					}
				}
				if (!varList.isEmpty()) {
					variablesOnlyContent = new PvxElement[varList.size()];
					variablesOnlyContent = varList
							.toArray(variablesOnlyContent);
				}
				if (!pubFuncList.isEmpty()) {
					publicFuncOnlyContent = new PvxElement[pubFuncList.size()];
					publicFuncOnlyContent = pubFuncList
							.toArray(publicFuncOnlyContent);
				}
				if (!rtnList.isEmpty()) {
					rtnOnlyContent = new PvxElement[rtnList.size()];
					rtnOnlyContent = rtnList.toArray(rtnOnlyContent);
				}
			}
		} else {
			// With no DOM log, the table is emptied but the part title keeps the name of the last
			// file shown.
			viewer.getTable().clearAll();
			viewer.getTable().setItemCount(0);
			// No DOM file: the arrays are emptied too, so a sort or filter shows nothing of the
			// previous file.
			variablesOnlyContent = null;
			allContent = null;
			rtnOnlyContent = null;
			publicFuncOnlyContent = null;
		}
	}

	private void setCurrentDomFile(String currentDomFile) {
		this.currentDomFile = currentDomFile;
	}

	private String getCurrentDomFile() {
		return currentDomFile;
	}

}
