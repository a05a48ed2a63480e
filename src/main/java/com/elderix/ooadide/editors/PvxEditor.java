/*
 * Text editor for source files, with bracket highlighting, code folding, content assist actions
 * and lookups that find and mark named functions, properties and routines. The constructor
 * installs the viewer configuration and records itself in a static field that
 * closeAndReOpenCurrent and fixCase act on. Inside super.createPartControl, createSourceViewer
 * builds a projection viewer and then createActions sets up the paint manager, bracket painter and
 * assist actions. After that, createPartControl installs folding, and only then can
 * updateFoldingStructure replace the folding annotations. The lookup methods scan the document
 * with FindReplaceDocumentAdapter and return the region of a search hit, which the highlight
 * methods pass to setRangeIndication.
 */
package com.elderix.ooadide.editors;

import com.elderix.ooadide.ProvideXOOADPlugin;
import com.elderix.ooadide.actions.GenericAction;
import com.elderix.ooadide.codehilite2.ColorManager;
import com.elderix.ooadide.codehilite2.XMLConfiguration2;
import com.elderix.ooadide.editors.autoindent.PvxPairMatcher;
import com.elderix.ooadide.util.PvxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.PaintManager;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.MatchingCharacterPainter;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IShowEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * Implements IShowEditorInput so that the workbench can hand a matched input to this editor
 * through showEditorInput instead of opening another one.
 */
public class PvxEditor extends TextEditor implements IShowEditorInput {

	/**
	 * Created in the constructor and disposed in dispose; the viewer configuration gets it for its
	 * colours.
	 */
	private ColorManager colorManager;
	/**
	 * Editor id used with openEditor in closeAndReOpenCurrent and showEditorInput.
	 */
	public static final String ID = "com.elderix.ooadide.editors.PvxEditor";
	/**
	 * Serves both as the action key and as the command id of the Ctrl+Space content assist action.
	 */
	private static final String CONTENTASSIST_PROPOSAL_ID = "com.elderix.editors.ContentAssistProposal";
	/**
	 * Created in createActions; startBracketHighlighting needs it to exist before adding the
	 * painter.
	 */
	protected PaintManager fPaintManager;
	/**
	 * Null while bracket highlighting is off; start and stop test it so the painter is never added
	 * or removed twice.
	 */
	protected MatchingCharacterPainter fBracketPainter;
	private ProjectionSupport projectionSupport;
	private ProjectionAnnotationModel annotationModel;
	/**
	 * Given to PvxPairMatcher as characters in pairs, opener first.
	 */
	protected final static char[] BRACKETS = { '{', '}', '(', ')', '[', ']', '<', '>' };
	private static final String TEMPLATE_PROPOSALS = "template_proposals_action";
	/**
	 * Set by every constructor call, so it names the most recently created editor, not necessarily
	 * the focused one; static code reaches the editor through it.
	 */
	static PvxEditor thisEditr;
	/**
	 * Folding annotations added by the last updateFoldingStructure call, null before the first;
	 * the next call removes them.
	 */
	private Annotation[] oldAnnotations;

	public PvxEditor() {
		super();
		// Overwrites any earlier editor here, so a reopened editor becomes the new target of
		// closeAndReOpenCurrent.
		thisEditr = this;
		colorManager = new ColorManager();
		// The configuration must be set before the part controls are created; it receives this
		// editor and the colour manager.
		setSourceViewerConfiguration(new XMLConfiguration2(colorManager, this));

	}

	/**
	 * Sends the keyword conversion message through GenericAction with this editor as target. It
	 * then refreshes the file of thisEditr at depth zero, so the workspace resource is
	 * synchronised with the file system. A refresh failure is only printed.
	 */
	private void fixCase() {
		GenericAction action  = new GenericAction();
		action.setActiveEditor(null, this);
		action.sendActionMsg("Keyword Conversion");
		IFile file = ResourceUtil.getFile(thisEditr.getEditorInput());
		try {
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Acts on thisEditr, the most recently constructed editor, which need not be the active one.
	 * Off the UI thread it re-invokes itself synchronously on it. Does nothing without an editor, a
	 * workspace file or an active window.
	 */
	public static void closeAndReOpenCurrent(){
			if (Display.getCurrent() == null) {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						closeAndReOpenCurrent();
					}
				});
			} 
			else{
				IFile file = thisEditr == null ? null : ResourceUtil.getFile(thisEditr.getEditorInput());
				if (file != null) {
					IWorkbenchWindow activeWind = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (activeWind != null) {
						// Passing true saves the editor first if it is dirty, so the editor opened
						// below reads the saved file; that new editor's constructor then replaces
						// thisEditr.
						activeWind.getActivePage().closeEditor(thisEditr, true);
						try {
							activeWind.getActivePage().openEditor(new FileEditorInput(file), PvxEditor.ID);
						} catch (PartInitException e) {
							e.printStackTrace();
						}
					}
				}
			}

	}

	/**
	 * Always true, so createActions starts bracket highlighting for every instance unless a
	 * subclass overrides this.
	 */
	protected boolean isBracketHighlightingEnabled()
	{
		return true;	
	}

	private void startBracketHighlighting()
	{
		if (fBracketPainter == null)
		{
			ISourceViewer sourceViewer = getSourceViewer();
			PvxPairMatcher pairMatcher = new PvxPairMatcher(BRACKETS);
			fBracketPainter = new MatchingCharacterPainter(sourceViewer, pairMatcher);
			// Runs on the UI thread from createActions, so Display.getCurrent is the editor's
			// display.
			fBracketPainter.setColor(new Color(Display.getCurrent(), new RGB(127,0,85)));
			fPaintManager.addPainter(fBracketPainter);
		}	
	}

	private void stopBracketHighlighting()
	{
		if (fBracketPainter != null)
		{
			// The painter is removed from the paint manager first, then deactivated with a redraw
			// and disposed; nulling it lets a later start build a new one.
			fPaintManager.removePainter(fBracketPainter);
			fBracketPainter.deactivate(true);
			fBracketPainter.dispose();
			fBracketPainter = null;
		}	
	}
	/**
	 * @see org.eclipse.ui.IWorkbenchPart#dispose()
	 */
	public void dispose() {
		// Released before super.dispose; this editor's constructor created the colour manager.
		colorManager.dispose();
		super.dispose();
	}
	/**
	 * Finds a declaration of the form keyword name(...), where keyword is searchStr, and returns
	 * the region of the keyword hit whose following name equals name ignoring case, or null. The
	 * text after each hit is upper-cased and searched for searchStr, so if searchStr has
	 * lower-case letters that lookup fails and null is returned. After the keyword the code skips
	 * whitespace, reads the name up to whitespace, '(' or a line break, and requires '(' after
	 * optional blanks. For "FUNCTION Foo(a)", searchStr "FUNCTION" and name "foo", the result is
	 * offset 0, length 8.
	 */
	public IRegion getFunctionRegion(String name, ISourceViewer viewer, String searchStr) {
		if (viewer != null) {
			IDocument docu = viewer.getDocument();
			int curOffset = 0;
			int docLen = docu.getLength();
			int srchLen = searchStr.length();
			try {
				// Arguments: start offset, forward, case-insensitive, whole word, no regular
				// expression.
				IRegion region = new FindReplaceDocumentAdapter(docu).find(curOffset, searchStr, true, false, true, false);
				while (region != null) {
					// Text from the hit to the document end; locOfFunc indexes into this string
					// and is normally 0.
					String regionText = docu.get(region.getOffset(), (docLen - region.getOffset()));
					int locOfFunc = regionText.toUpperCase().indexOf(searchStr);
					if (locOfFunc != -1) {
						curOffset = region.getOffset() + locOfFunc;
						curOffset += srchLen;
						int lenFnc = 0;
						char ch = docu.getChar(curOffset + lenFnc);
						while ((curOffset + lenFnc) < docLen && (Character.isWhitespace(ch) || ch == '\n' || ch == '\r')) {
							lenFnc++;
							ch = docu.getChar(curOffset + lenFnc);
						}
						curOffset += lenFnc;
						int lenFncName = 0;
						if (curOffset < docLen) {
							ch = docu.getChar(curOffset);
							while ((curOffset + lenFncName) < docLen && (!(Character.isWhitespace(ch)) && ch != '(' && ch != '\n' && ch != '\r')) {
								lenFncName++;
								ch = docu.getChar(curOffset + lenFncName);
							}
							String funcName =docu.get(curOffset, lenFncName);
							curOffset += lenFncName;
							if (ch != '(') {
								// Moves ch to the first character after the name that is not
								// whitespace, without moving curOffset.
								for (int lenArguments = 0; (curOffset + lenArguments) < docLen && (ch != '(' && (Character.isWhitespace(ch) || ch == '\n' || ch == '\r')); lenArguments++, ch = docu.getChar(curOffset + lenArguments)) {
								}
							}
							if(ch == '(')
							{
								// idxCls is the first ')' after the keyword in regionText, less
								// the name and keyword lengths; only a non-negative value lets the
								// name check run. For "FUNCTION Foo(a)" it is 14 - 3 - 8 = 3.
								int idxCls = regionText.indexOf(")",locOfFunc);
								idxCls -= funcName.length();
								idxCls -= searchStr.length();
								if(idxCls > - 1)
								{
									String fncAndArg = (funcName.trim() + docu.get(curOffset, idxCls));
									fncAndArg.replace('\t', ' ');
									fncAndArg.replace('\n', ' ');
									fncAndArg.replace('\r', ' ');
									fncAndArg.replaceAll(" ", "");
									// The comparison ignores case; the region returned is the
									// keyword hit, not the name.
									if(funcName.equalsIgnoreCase(name))
									{
										return region;
									}								
								}
							}
							// No match here, so the search resumes just past the name.
							region = new FindReplaceDocumentAdapter(docu).find(curOffset, searchStr, true, false, true, false);
						} 
						else {
							// The name would start at or past the document end, so the scan ends.
							region = null;
						}
					} else {
						region = null;
					}
				}
			} catch (BadLocationException e) {
				// Reading a character at the document end, for example a keyword that ends the
				// document, also lands here, and the method returns null.
				PvxUtil.log(e.getMessage(), e);
			}
		}
		return null;
	}
	/**
	 * Drops everything from the first '(' when it is not the first character, so "Calc(x, y)"
	 * searches for "Calc". The range indication then marks the keyword hit and moves the caret
	 * there.
	 */
	public void highLightFunction(String name, String srchStr) {
		ISourceViewer viewer = getSourceViewer();
		int indxOpnBrc = name.indexOf('(');
		if(indxOpnBrc > 0)
		{
			name = name.substring(0,indxOpnBrc);
		}
		IRegion func = getFunctionRegion(name.trim(), viewer, srchStr);
		if (func != null) {

			viewer.setRangeIndication(func.getOffset(), func.getLength(), true);

		}
	}
	/**
	 * Upper-cases and trims the name before the whole-name search from curOffset; the search
	 * itself ignores case anyway.
	 */
	public IRegion getLocationOfElement(String propName, int curOffset, boolean isFunction) {
		ISourceViewer viewer = getSourceViewer();
		propName = propName.trim().toUpperCase();
		return getRoutineRegion(propName.trim(), viewer, curOffset, isFunction);

	}
	/**
	 * True when the name occurs anywhere in the document as a whole name, in the sense of
	 * getRoutineRegion.
	 */
	public boolean isProperty(String propName) {
		ISourceViewer viewer = getSourceViewer();
		propName = propName.trim().toUpperCase();
		IRegion rtn = getRoutineRegion(propName.trim(), viewer, 0, false);
		if (rtn != null) {
			return true;
		} else
			return false;

	}
	/**
	 * True when a "FUNCTION" declaration names propName, ignoring case.
	 */
	public boolean isFunction(String propName) {
		ISourceViewer viewer = getSourceViewer();
		propName = propName.trim().toUpperCase();
		IRegion rtn = getFunctionRegion(propName.trim(), viewer, "FUNCTION");
		if (rtn != null) {
			return true;
		} else
			return false;

	}


	public void highLiteElementAtLine(int lineNo, int length) {
		ISourceViewer viewer = getSourceViewer();
		IDocument docu = viewer.getDocument();

		try {
			// getLineInformation takes a 0-based line index, so lineNo is a 1-based line number: 1
			// means the first line. The range starts at that line's start and spans length
			// characters.
			IRegion rtn = docu.getLineInformation(lineNo -1);
			viewer.setRangeIndication(rtn.getOffset(), length, true);
		} catch (BadLocationException e) {
			// An out-of-range line number only prints the exception, and no range is shown.
			e.printStackTrace();
		}

	}
	/**
	 * Marks the first whole-name occurrence from the document start and moves the caret to it; if
	 * there is none, nothing happens.
	 */
	public void highLightAttrib(String name) {
		ISourceViewer viewer = getSourceViewer();
		name = name.trim();
		IRegion rtn = getRoutineRegion(name.trim(), viewer, 0, false);
		if (rtn != null) {
			viewer.setRangeIndication(rtn.getOffset(), rtn.getLength(), true);
		}

	}
	public void highLightRoutine(String name) {
		ISourceViewer viewer = getSourceViewer();
		name = name.trim();
		// Routines are looked up with a trailing colon, so "Init" matches "init:" but not
		// "Init=1".
		name += ":";
		IRegion rtn = getRoutineRegion(name.trim(), viewer, 0, false);
		if (rtn != null) {
			viewer.setRangeIndication(rtn.getOffset(), rtn.getLength(), true);
		}

	}
	/**
	 * Finds searchStr, in any case, from curOffset onward. A hit must be the whole name: neither
	 * preceded nor followed by a character of a name (see isNameChar). For example "ABC" matches in
	 * " abc=1", "X=(ABC+1)" and "obj'ABC(" but not in "XABC=1" or "ABCS=1".
	 */
	private IRegion getRoutineRegion(String searchStr, ISourceViewer viewer, int curOffset, boolean isFunction) {
		if (viewer != null) {
			IDocument docu = viewer.getDocument();
			int docLen = docu.getLength();
			int srchLen = searchStr.length();

			// An offset past the end gives null instead of a BadLocationException from find.
			if (curOffset > docLen) {
				return null;
			}
			try {
				// Forward, case-insensitive and not whole word; the whole-name test is made below
				// with isNameChar.
				IRegion region = new FindReplaceDocumentAdapter(docu).find(curOffset, searchStr, true, false, false, false);
				while (region != null) {
					curOffset = region.getOffset();
					String regionText = docu.get(curOffset, region.getLength());
					int locOfRtn = regionText.toUpperCase().indexOf(searchStr.toUpperCase());
					if (locOfRtn != -1) {
						curOffset += locOfRtn;
						boolean isMatch = false;
						// A hit at offset 0 has no preceding character and counts as the start of
						// a name.
						if (curOffset > 0) {
							isMatch = !isNameChar(docu.getChar(curOffset - 1));
						}
						else
							isMatch = true;
							
						curOffset += srchLen;
						if (isMatch) {
							// A hit that ends the document has no following character and counts
							// as a whole name.
							if (docLen <= curOffset) {
								return region;
							}
							if (!isNameChar(docu.getChar(curOffset))) {
								return region;
							}
							
						}
					}
					// Resume after this hit; at the document end the loop stops with region null.
					curOffset = region.getOffset() + region.getLength();
					region = null;
					if (curOffset < docLen) {
						region = new FindReplaceDocumentAdapter(docu).find(curOffset, searchStr, true, false, false, false);
					}
				}
			} catch (BadLocationException e) {
				PvxUtil.log(e.getMessage(), e);
			}
		}
		return null;
	}
	/**
	 * A letter, digit, '_', '.', '$' or '%': a neighbour that makes a hit part of a longer name.
	 */
	private static boolean isNameChar(char ch) {
		return Character.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '$' || ch == '%';
	}
	/**
	 * Returns the resource navigator view of this page, if one is open.
	 */
	private ResourceNavigator getNavView() {
		IWorkbenchPage wpg = this.getSite().getPage();
		IViewReference[] vrs = wpg.getViewReferences();
		int vrsLen = vrs.length;
		for (int x = 0; x < vrsLen; x++) {
			// getView(true) restores the view if needed, so this scan can instantiate views not
			// yet created.
			IViewPart view = vrs[x].getView(true);
			if (view instanceof ResourceNavigator) {
				return (ResourceNavigator) view;
			}
		}

		return null;
	}

	/*
	 * @see org.eclipse.ui.IShowEditorInput#showEditorInput(org.eclipse.ui.IEditorInput)
	 */
	public void showEditorInput(IEditorInput editorInput) {
		try {
			IFile file = ResourceUtil.getFile(editorInput);
			// Only workspace files whose extension is null or empty are handled; any other input
			// returns at once.
			if (file == null  || (file.getFileExtension() != null && !file.getFileExtension().equals("")))
				return;
			IWorkbenchPage workPage = this.getSite().getWorkbenchWindow().getActivePage();
			IEditorReference opnEditr = XEditorMatchingStrategy.findOpenEditor(file);
			// A new editor is opened when the file is not open in the active page, or when the
			// page is not of the workbench's own page class; otherwise the open editor is focused.
			if (opnEditr == null || !(workPage instanceof WorkbenchPage) ){
				try {
					IEditorPart editor = null;
					{
						// XEditorMatchingStrategy.matches returns false for a HandledInput, so the
						// strategy never pairs it with an open editor. The cast throws for an
						// input that is not an IFileEditorInput, and the catch below logs it.
						HandledInput hi = new HandledInput((IFileEditorInput) editorInput);
						editor = workPage.openEditor(hi, PvxEditor.ID);
					}
					if (editor != null) {
						editor.setFocus();
					}
				}catch (Exception e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}
			else {
				doSetFocusTo(workPage, opnEditr);
			}
		}
		catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}

	private void doSetFocusTo(IWorkbenchPage workPage, IEditorPart edPart) {
		// Activates, brings to top and focuses the part, in that order.
		workPage.activate(edPart);
		workPage.bringToTop(edPart);
		edPart.setFocus();
	}
	private void doSetFocusTo(IWorkbenchPage workPage, IEditorReference opnEditr) {
		// Off the UI thread it re-runs itself synchronously on the default display, since
		// workbench page calls need the UI thread; getEditor(true) restores the editor part if it
		// has not been created.
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				
				public void run() {
					doSetFocusTo(workPage, opnEditr);
				}
			});
		} 
		else {
			doSetFocusTo(workPage, opnEditr.getEditor(true));
		}
		
	}
	/*
	 * Creates a projection viewer so that the editor supports folding.
	 */
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler,int styles) {
		ISourceViewer viewer = new ProjectionViewer(parent, ruler,getOverviewRuler(), isOverviewRulerVisible(), styles);
		// Called for its side effect of creating the decoration support for this viewer; the
		// returned object is not needed here.
		getSourceViewerDecorationSupport(viewer);
		return viewer;

	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);	
		// The cast holds because createSourceViewer builds a ProjectionViewer.
		ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();

		projectionSupport = new ProjectionSupport(viewer, getAnnotationAccess(),getSharedColors());
		projectionSupport.install();

		// Turns projection mode on; the projection annotation model is fetched only after this.
		viewer.doOperation(ProjectionViewer.TOGGLE);

		annotationModel = viewer.getProjectionAnnotationModel();
	}

	/**
	 * Replaces all folding regions with one collapsible annotation per entry of positions, each
	 * entry being a Position. modifyAnnotations removes the previous batch and adds the new one in
	 * one call, and an empty list removes every earlier region. annotationModel must already be
	 * set by createPartControl. For three positions, three new annotations replace whatever the
	 * last call added.
	 */
	public void updateFoldingStructure(ArrayList positions) {
		Annotation[] annotations = new Annotation[positions.size()];		
		//this will hold the new annotations along
		//with their corresponding positions
		HashMap newAnnotations = new HashMap();

		for (int i = 0; i < positions.size(); i++) {
			ProjectionAnnotation annotation = new ProjectionAnnotation();
			newAnnotations.put(annotation, positions.get(i));
			annotations[i] = annotation;
		}

		annotationModel.modifyAnnotations(oldAnnotations, newAnnotations, null);
		oldAnnotations = annotations;		
	}

	protected void createActions() {
		super.createActions();
		ISourceViewer sourceViewer = this.getSourceViewer();
		// The paint manager must exist before startBracketHighlighting adds the painter to it.
		fPaintManager = new PaintManager(sourceViewer);
		if(isBracketHighlightingEnabled()) {
			startBracketHighlighting();
		}
		ResourceBundle bundle = ProvideXOOADPlugin.getPvxPluginInstance().getResourceBundle();
		// The prefix names the bundle keys read for this action's label and tooltip.
		IAction action= new TextOperationAction(bundle, "ContentAssistProposal", this, ISourceViewer.CONTENTASSIST_PROPOSALS);//$NON-NLS-1$
		action.setActionDefinitionId(CONTENTASSIST_PROPOSAL_ID);
		setAction(CONTENTASSIST_PROPOSAL_ID, action);
		// Fires the action on Ctrl with the space character, for any key code.
		setActionActivationCode(CONTENTASSIST_PROPOSAL_ID, ' ', -1, SWT.CTRL);

		// A second action for the same content assist operation, stored under the template key and
		// bound to the platform content assist command.
		action = new TextOperationAction(bundle, "Editor." + TEMPLATE_PROPOSALS + ".", this, ISourceViewer.CONTENTASSIST_PROPOSALS);//$NON-NLS-1$ //$NON-NLS-2$		
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction(TEMPLATE_PROPOSALS, action);
		// Marked state-dependent, so the editor updates it whenever its state changes.
		markAsStateDependentAction(TEMPLATE_PROPOSALS, true);
	}
}
