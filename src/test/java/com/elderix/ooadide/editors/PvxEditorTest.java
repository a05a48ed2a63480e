/*
 * Opens demo.pvx through the default editor lookup and checks what the editor offers: keyword
 * colouring, the numeric literal rule, completion proposals and their insertion, parameter info
 * after an opening bracket, and hover text. Each test adds its observations to the seen list
 * inside a UI block and compares the list's toString once at the end, so a failure shows every
 * value at once. A fresh project and editor are made before each test, and both are closed and
 * deleted after it.
 */
package com.elderix.ooadide.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elderix.ooadide.codehilite2.PvxNumbLiteralRule;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A .pvx file opens in the ProvideX editor, whose colouring, content assist and hover come from
 * the keyword data (directives, sysfuncs ... properties and PvxContextFiles).
 */
public class PvxEditorTest {
	private IProject project;
	private IEditorPart editor;
	private ITextViewer viewer;
	/**
	 * Holds what each test observes; its toString gives the bracketed, comma-separated form the
	 * assertions compare.
	 */
	private final List<Object> seen = new ArrayList<>();

	@Before
	public void openPvxFile() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("PvxEditorTest");
		project.create(null);
		project.open(null);
		IFile file = project.getFile("demo.pvx");
		file.create(new ByteArrayInputStream("PRINT FOO\n".getBytes()), true, null);
		TestApplication.ui(() -> {
			try {
				editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
				// The text viewer is obtained as the editor's adapter for ITextOperationTarget and
				// then cast.
				viewer = (ITextViewer) editor.getAdapter(ITextOperationTarget.class);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@After
	public void close() throws Exception {
		TestApplication.ui(() -> editor.getSite().getPage().closeEditor(editor, false));
		project.delete(true, null);
	}

	@Test
	public void keywordDataColoursAndCompletes() {
		assertTrue(editor instanceof PvxEditor);
		TestApplication.ui(() -> {
			// PRINT is a directive and gets its colour; FOO is no keyword
			seen.add(viewer.getTextWidget().getStyleRangeAtOffset(0).foreground != null);
			seen.add(viewer.getTextWidget().getStyleRangeAtOffset(6).foreground != null);
			IDocument doc = viewer.getDocument();
			// a name at the start of a line is no number; digits followed by a letter are no
			// number and are scanned from their first digit on
			doc.set("A =1\n");
			seen.add(viewer.getTextWidget().getStyleRangeAtOffset(0).foreground != null);
			RuleBasedScanner numbers = new RuleBasedScanner();
			numbers.setRules(new IRule[] { new PvxNumbLiteralRule() });
			// The scanner gets " 12AB" with its range starting at offset 1 for 4 characters, so it
			// begins on the first digit; the length it reports is the 1 in the expected list.
			numbers.setRange(new Document(" 12AB"), 1, 4);
			numbers.nextToken();
			seen.add(numbers.getTokenLength());
			doc.set("PRINT LE");
			// Proposals are computed at the end of "PRINT LE", so they complete the prefix LE; the
			// expected list holds a LET entry and then a LEN( entry.
			ICompletionProposal[] proposals = new MyCompletionProcessor((PvxEditor) editor)
					.computeCompletionProposals(viewer, doc.getLength());
			for (ICompletionProposal p : proposals) {
				seen.add(p.getDisplayString());
			}
			// directives come before functions
			proposals[1].apply(doc);
			// Applying the LEN( proposal replaces the typed LE and gives "PRINT LEN( )".
			seen.add(doc.get());
			// "PRINT LEN(" is 10 characters long, so a selection start of 10 puts the caret just
			// after the opening bracket.
			seen.add(proposals[1].getSelection(doc).x);
		});
		assertEquals("[true, false, false, 1, LET Assignment, LEN( ) Length of a string, PRINT LEN( ), 10]",
				seen.toString());
	}

	@Test
	public void parameterInfoAfterBracketAndHoverFromContextFile() {
		TestApplication.ui(() -> {
			// In "X=MID(" offset 6 is the end of the document, just after the bracket.
			viewer.getDocument().set("X=MID(");
			MyCompletionProcessor processor = new MyCompletionProcessor((PvxEditor) editor);
			IContextInformation[] info = processor.computeContextInformation(viewer, 6);
			seen.add(info[0].getInformationDisplayString());
			// Two separate computations at the same offset must give equal information objects.
			seen.add(info[0].equals(processor.computeContextInformation(viewer, 6)[0]));
			seen.add(processor.getContextInformationValidator().getClass().getSimpleName());
			// The selection covers MID (offset 2, length 3), and the hover region at offset 3 lies
			// inside it; the expected hover text is MID's Format and Description entry.
			viewer.setSelectedRange(2, 3);
			seen.add(new TextHover(null, null).getHoverInfo(viewer, new Region(3, 0)));
		});
		assertEquals("[MID(string$,start[,length]), true, PvxParameterListValidator, Format\n"
				+ "    MID(string$,start[,length])\n\nDescription\n"
				+ "    The characters of the string from position start on, length of them or up to the end.\n]",
				seen.toString());
	}
}
