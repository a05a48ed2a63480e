/*
 * Checks that running ToggleBreakpointAction twice on the same ruler line first adds one ProvideX
 * line breakpoint to the opened file and then removes it. The test creates a project with a
 * three-line file and opens the file in the default text editor on the UI thread. It then builds
 * the action from that editor and from a ruler whose line queries all answer 1. Breakpoints are
 * read back from the debug plugin's breakpoint manager for the ProvideX debug model id. The
 * finally block closes the editor and deletes the project.
 */
package com.elderix.ooadide.launchers.debug;

import static org.junit.Assert.assertEquals;

import com.elderix.ooadide.Constants;
import com.elderix.ooadide.tests.TestApplication;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

public class ToggleBreakpointActionTest {

	@Test
	public void togglingAtTheRulerLineAddsThenRemovesAProvideXLineBreakpoint() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("ToggleBreakpointTest");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		IFile file = project.getFile("prog.pvx");
		file.create(new ByteArrayInputStream("PRINT 1\nPRINT 2\nPRINT 3\n".getBytes()), true, null);
		IVerticalRulerInfo ruler = new IVerticalRulerInfo() {
			public Control getControl() { return null; }
			public int getLineOfLastMouseButtonActivity() { return 1; }
			public int toDocumentLineNumber(int y) { return 1; }
			public int getWidth() { return 0; }
		};
		// A one-element array lets the UI lambda hand the opened editor back out, because a lambda
		// can capture only effectively final locals.
		IEditorPart[] editor = new IEditorPart[1];
		try {
			TestApplication.ui(() -> {
				try {
					editor[0] = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file,
							"org.eclipse.ui.DefaultTextEditor");
				} catch (Exception e) {
					// openEditor throws a checked exception, which cannot leave a Runnable unless
					// it is wrapped in an unchecked one.
					throw new RuntimeException(e);
				}
			});
			ToggleBreakpointAction action = new ToggleBreakpointAction((ITextEditor) editor[0], ruler);

			action.run();
			IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(Constants.ID_PVX_DEBUG_MODEL);
			assertEquals(1, breakpoints.length);
			assertEquals(file, breakpoints[0].getMarker().getResource());
			assertEquals(2, ((ILineBreakpoint) breakpoints[0]).getLineNumber());

			// A second run at the same ruler line finds the existing breakpoint and removes it
			// instead of adding another.
			action.run();
			assertEquals(0, DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(Constants.ID_PVX_DEBUG_MODEL).length);
		} finally {
			TestApplication.ui(() -> editor[0].getSite().getPage().closeEditor(editor[0], false));
			project.delete(true, null);
		}
	}
}
