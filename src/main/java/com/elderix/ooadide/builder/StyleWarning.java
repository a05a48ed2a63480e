/*
 * Parses a translator style-warning log into StyleWarning objects and later turns each one into a
 * warning marker that carries its correction data for quick fixes. scanWarningLog appends six-line
 * records to the caller's msgs vector, and markProblemFile writes the marker and records it in the
 * shared curMarkers list.
 */
package com.elderix.ooadide.builder;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.util.PvxUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * This holds the 'warning' (warning or message) of a
 * style issue given by the translator, together with its line
 * number and correction data.
 */
public class StyleWarning extends PvxProblem {
	/**
	 * Marker line, kept apart from the inherited startLine, which the five-argument superclass
	 * constructor sets to 0.
	 */
	private int lineNumber = 1;
	String correctionAction;

	/**
	 * @param resourcePath Resource
	 * @param error Error
	 * @param desc Description
	 * @param init_srcFile
	 * @param init_corr
	 * @param init_line
	 * @param init_corAction
	 */
	public StyleWarning(
		String resourcePath,
		String error,
		String desc,
		IFile init_srcFile,
		String init_corr,
		int init_line,
		String init_corAction) {

		// The delegated constructor leaves isWarning false, so the warning severity comes only
		// from markProblemFile below.
		super(resourcePath,error,desc,init_srcFile,init_corr);
		lineNumber = init_line;
		correctionAction = init_corAction;
	}

	/**
	 * @param warningLog
	 * @param srcFile
	 * @param msgs
	 */
	public static void scanWarningLog(final File warningLog,final IFile srcFile,final Vector msgs) {
		// this needs to run in the UI thread.
		if (Display.getCurrent() == null) {
			// syncExec blocks the caller until the recursive call has run on the UI thread, so
			// msgs is filled when this method returns.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					scanWarningLog(warningLog, srcFile, msgs);
				}
			});
			return;
		}

		if (!warningLog.exists())
			return;
		
		BufferedReader errorReader = null;

		try {
			errorReader = new BufferedReader(new FileReader(warningLog));

			String line = errorReader.readLine();
			int lineNum = 1;
			ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();
			if (line == null) {
				console.println("No errors", 1);

				return;
			}
			console.println(line, 1);
			// Each record is six lines: resource, description, error, start line, correction and
			// correction action; a resource line read as null ends the loop.
			while (line != null) {
				String resource = line;
				String descrip = errorReader.readLine();
				String error = errorReader.readLine();
				console.println(line, 2);
				console.println(error, 4);
				console.println(descrip, 4);

				// -- Start Line
				lineNum = 1;
				// A missing or non-numeric line logs the exception and leaves lineNum at 1, so "
				// 12 " gives 12 but "x" gives 1.
				try {
					String lineN = errorReader.readLine().trim();
					lineNum = Integer.parseInt(lineN);
				} catch(Exception e) {
					PvxUtil.log(e.getMessage(), e);
				}
				// -- Correction info
				String correction = errorReader.readLine();
				String correctionAction = errorReader.readLine();

				// If a record stops after its resource line, error or descrip is null and trim
				// throws; the outer catch logs it, and records added before stay in msgs.
				StyleWarning prb =
					new StyleWarning(
						resource.trim(),
						error.trim(),
						descrip.trim(),
						srcFile,
						correction,
						lineNum,
						correctionAction);
				msgs.add(prb);
				line = errorReader.readLine();
			}
		} catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		} finally {
			if (errorReader != null) {
				try {
					errorReader.close();
				} catch (IOException e1) {
					PvxUtil.log(e1.getMessage(), e1);
				}
			}
		}

	}

	@Override
	public void markProblemFile() {

		try {
			IMarker marker =
				getResource().createMarker(IMarker.PROBLEM);
			curMarkers.add(marker);
			if (marker.exists()) {
				try {
					marker.setAttribute(
						IMarker.MESSAGE,
						getDescription() + ": " + correction);
					marker.setAttribute(
						IMarker.LOCATION,
						getResource().getName());
					marker.setAttribute(
						IMarker.PRIORITY,
						IMarker.PRIORITY_HIGH);
					marker.setAttribute(
						IMarker.PROBLEM,
						getError());
					marker.setAttribute(IMarker.TRANSIENT, false);

					// Severity is always warning and the line comes from lineNumber, unlike the
					// superclass, which picks severity from isWarning.
					marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
					marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
					marker.setAttribute(PVXCORRECTION, correction);
					marker.setAttribute(PVXCORRECTION_ACTION, correctionAction);
				} catch (Exception e) {
				}
			}
		} catch (CoreException e1) {
			PvxUtil.log(e1.getMessage(), e1);
		}
	}
}
