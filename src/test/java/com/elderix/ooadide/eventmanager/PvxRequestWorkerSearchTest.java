package com.elderix.ooadide.eventmanager;

import static org.junit.Assert.assertEquals;

import com.elderix.ooadide.tests.TestApplication;
import com.elderix.ooadide.uesearch.SearchGotoAction;
import com.elderix.ooadide.uesearch.UESearchResult;
import com.elderix.ooadide.uesearch.UESearchResultView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * The host's search requests ('S' start, 'R'/'f' mark, 'D' done) as they come over the request
 * socket, shown in the Search view and opened from there; marks on a file in a linked folder too
 * ('R'/'b' bookmark); requests the worker passes over ('R'/'C' copy) leave it handling the rest.
 */
public class PvxRequestWorkerSearchTest {

	/** A request packet: SYN SYN SYN STX, major, minor, 2-byte length, 2 reserved bytes, payload. */
	private static void packet(OutputStream out, char major, char minor, String... fields) throws Exception {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		for (String field : fields) {
			payload.write(0);
			payload.write(field.length() >> 8);
			payload.write(field.length());
			payload.write(field.getBytes("ISO-8859-1"));
		}
		int len = fields.length == 0 ? 0 : payload.size();
		out.write(new byte[] { 22, 22, 22, 2, (byte) major, (byte) minor, (byte) (len >> 8), (byte) len, 0, 0 });
		out.write(payload.toByteArray(), 0, len);
	}

	@Test
	public void findMarksBecomeSearchMatchesThatOpenTheirLine() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("searchTest");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile("prog.txt");
		if (!file.exists())
			file.create(new ByteArrayInputStream("0010 A=1\n0020 PRINT A\n".getBytes()), true, null);

		// A file in a linked folder, outside the workspace, gets its hit and a bookmark too.
		IFolder linked = project.getFolder("linked");
		if (!linked.exists())
			linked.createLink(Files.createTempDirectory("linked").toUri(), 0, null);
		IFile linkedFile = linked.getFile("report.pvx");
		if (!linkedFile.exists())
			linkedFile.create(new ByteArrayInputStream("0010 PRINT 1\n".getBytes()), true, null);

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket host = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			OutputStream out = host.getOutputStream();
			packet(out, 'S', 'f', "Find: PRINT");
			// A copy out of the workspace, a bookmark short of fields and one whose line is no
			// number are passed over, and the requests after them are still handled.
			packet(out, 'R', 'C', file.getLocation().toOSString(), "/nowhere/copy.txt");
			packet(out, 'R', 'b', linkedFile.getLocation().toOSString());
			packet(out, 'R', 'b', linkedFile.getLocation().toOSString(), "0", "x|bad");
			packet(out, 'R', 'f', file.getLocation().toOSString(), "0", "2|0020 PRINT A");
			packet(out, 'R', 'f', linkedFile.getLocation().toOSString(), "0", "1|0010 PRINT 1");
			packet(out, 'R', 'b', linkedFile.getLocation().toOSString(), "1", "1|check");
			packet(out, 'D', 'f');
			packet(out, 'z', ' ');
			out.flush();
			new PvxRequestWorker(server.accept()).run();
		}

		UESearchResult[] shown = new UESearchResult[1];
		TestApplication.ui(() -> shown[0] = (UESearchResult) ((AbstractTextSearchViewPage) NewSearchUI.getSearchResultView().getActivePage()).getInput());
		UESearchResult result = shown[0];
		assertEquals("Find: PRINT", result.getLabel());
		assertEquals(2, result.getMatchCount());
		assertEquals(1, linkedFile.findMarkers(IMarker.BOOKMARK, true, 0).length);
		UESearchResult.Entry entry = (UESearchResult.Entry) Arrays.stream(result.getElements())
				.filter(element -> ((UESearchResult.Entry) element).getResource().equals(file)).findFirst().get();
		assertEquals(2, entry.getSelectedMarker().getAttribute(IMarker.LINE_NUMBER, 0));

		// The view shows new matches through a UI job, so the row is selected once it is there.
		int[] line = { -1 };
		for (int tries = 0; tries < 50 && line[0] < 0; tries++) {
			Thread.sleep(100);
			TestApplication.ui(() -> {
				ISelectionProvider rows = NewSearchUI.getSearchResultView().getActivePage().getSite().getSelectionProvider();
				rows.setSelection(new StructuredSelection(entry));
				if (rows.getSelection().isEmpty())
					return;
				new SearchGotoAction(UESearchResultView.getDefault()).run();
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				ITextEditor editor = (ITextEditor) page.getActiveEditor();
				line[0] = ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine();
				page.closeAllEditors(false);
			});
		}
		assertEquals(1, line[0]);
		project.delete(true, null);
	}
}
