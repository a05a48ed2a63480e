/*
 * Checks that a double click inside a variable name selects the whole name.
 */
package com.elderix.ooadide.codehilite2;

import static org.junit.Assert.assertEquals;

import com.elderix.ooadide.tests.TestApplication;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class XMLDoubleClickStrategyTest {

	@Test
	public void selectsTheWholeVariableNameAroundTheClick() {
		Point[] selected = new Point[1];
		TestApplication.ui(() -> {
			Shell shell = new Shell();
			TextViewer viewer = new TextViewer(shell, SWT.NONE);
			viewer.setDocument(new Document("PRINT CUST_NAME$,I%"));
			// Offset 9 lies inside CUST_NAME$, which starts at 6, just after "PRINT ", and is 10
			// characters long. The expected range is therefore Point(6, 10), given as offset and
			// length, which takes in the $ and leaves out the comma.
			viewer.setSelectedRange(9, 0);
			new XMLDoubleClickStrategy().doubleClicked(viewer);
			selected[0] = viewer.getSelectedRange();
			shell.dispose();
		});
		assertEquals(new Point(6, 10), selected[0]);
	}
}
