package com.elderix.ooadide.builder;

import com.elderix.ooadide.ConsoleDisplayManager;
import com.elderix.ooadide.util.PvxUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.tasklist.ITaskListResourceAdapter;

/**
 * Generic problem reported by the PVX translator.
 * 
 */
public class PvxProblem implements IAdaptable, ITaskListResourceAdapter {

	private IFile resource;
	private String error;
	private String resourcePath;
	private String description;
	/**
	 * Every marker created by markProblemFile, in this class or a subclass, is added here, even
	 * when setting its attributes fails. markAllProblemFiles empties the list before it marks a
	 * new set.
	 */
	public static Vector curMarkers = new Vector();
	// Start Line - we may update this later.
	private int startLine = 1;
	private int endLine = 1;
	private boolean isWarning;
	protected String correction;

	// Marker attribute names for the correction data
	public static final String PVXCORRECTION =
		"pvxcorrection";
	public static final String PVXCORRECTION_ACTION =
		"pvxcorrectionaction";

	public PvxProblem(
		boolean init_isWarning, 
		String resourcePath, 
		String error, 
		String desc, 
		IFile init_srcFile) {
		isWarning = init_isWarning;
		setDescription(desc);
		setResourcePath(resourcePath);
		setError(error);
		resource = init_srcFile;
		// Problems built here have line 0. markProblemFile gives a warning a line number only when
		// startLine > 0, so these warnings carry none; errors get line 0.
		startLine = 0;
	}
	
	public PvxProblem(
		String resourcePath, String error,
		String desc, IFile init_srcFile, String init_corr) {
		// Delegates with isWarning false, so the problem is always an error here; subclasses may
		// still choose their own severity.
		this(false, resourcePath, error, desc, init_srcFile);
		correction = init_corr;
	}


	public PvxProblem(
		boolean init_isWarning,
		String resourcePath,
		String error,
		int init_startLine,
		int init_endLine,
		String desc,
		IFile init_srcFile) {

		isWarning = init_isWarning;
		setDescription(desc);
		setResourcePath(resourcePath);
		setError(error);
		resource = init_srcFile;
		startLine = init_startLine;
		endLine = init_endLine;

	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setResourcePath(String resource) {
		resourcePath = resource;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}

	public static void scanPvxErrorLogString(final String errorLog, final IFile srcFile, final Vector msgs) {
		// this needs to run in the UI thread.
		if (Display.getCurrent() == null) {
			// syncExec blocks the caller until the UI thread has rerun this method. In that rerun
			// Display.getCurrent() is non-null, so it does not recurse again.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					PvxProblem.scanPvxErrorLogString(errorLog, srcFile, msgs);
				}	
			});
			return;
		}

		// A null or empty log adds nothing to msgs.
		if(errorLog == null || errorLog.equals(""))
			return;	

		BufferedReader errorReader = null;

		try {
			errorReader = new BufferedReader(new StringReader(errorLog));
			handleErrorLog(srcFile, msgs, errorReader);
		} catch (Exception e) {
			// This also catches NumberFormatException from a non-numeric line-number field.
			// Problems added to msgs before the failure stay in msgs.
			PvxUtil.log(e.getMessage(), e);
		} finally {
			if (errorReader != null) {
				try {
					errorReader.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}	
			}
		}
	}

	/**
	 * @param errorLog
	 * @param srcFile
	 * @param msgs
	 */
	public static void scanPvxErrorLogFile(final File errorLog, final IFile srcFile, final Vector msgs) {
		// this needs to run in the UI thread.
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					PvxProblem.scanPvxErrorLogFile(errorLog, srcFile, msgs);
				}
			});
			return;
		}

		if (!errorLog.exists())
			return;
		
		BufferedReader errorReader = null;

		try {
			errorReader = new BufferedReader(new FileReader(errorLog));
			handleErrorLog(srcFile, msgs, errorReader);
		} catch (Exception e) {
			PvxUtil.log(e.getMessage(), e);
		} finally {
			if (errorReader != null) {
				try {
					errorReader.close();
				} catch (IOException e) {
					PvxUtil.log(e.getMessage(), e);
				}	
			}
		}
	}

	/**
	 * This method will check to see what version of the error report we generated.
	 * 
	 * @param srcFile
	 * @param msgs
	 * @param errorReader
	 * @throws IOException
	 */
	private static void handleErrorLog(
		IFile srcFile,
		Vector msgs,
		BufferedReader errorReader)
		throws IOException {
			
		// This first line is consumed and discarded. A [VERSION] header is therefore only found on
		// the second line.
		String line = errorReader.readLine();
		ConsoleDisplayManager console = ConsoleDisplayManager.getDefault();

		if (line == null) {
			return;
		}

		// We have at least one error! Now, determine the report version
		int version = getErrorReportVersion(errorReader);

		// 1001 and 1002 select the sectioned formats. Any other value, including 0 for "no
		// header", falls back to the V0 layout.
		switch (version) {
			case 1001 :			
				processV1LogFile(
					srcFile,
					msgs,
					errorReader,
					console);
				break;
			case 1002 :
				processV2LogFile(
					srcFile,
					msgs,
					errorReader,
					console);
				break;
			default :
				processV0LogFile(
					srcFile,
					msgs,
					errorReader,
					console);
				break;
		}
	}

	/**
	 * Expects [NEW_PROGRAM], then one ignored line, then OUTPUT=<path>, then [ERRORS], then error
	 * records, then [SUMMARY], then the total line, then [WARNINGS] and warning records.
	 */
	private static void processV1LogFile(
		IFile srcFile,
		Vector msgs,
		BufferedReader errorReader,
		ConsoleDisplayManager console) {
		
		try {
			String line = errorReader.readLine();

			// Parse error report into PvxProblem.

			// Top of file, look for [NEW_PROGRAM]
			while (line != null && !line.equals("[NEW_PROGRAM]"))
				line = errorReader.readLine();
			
			String resource = "";

			// This assumes we get one program, but may not be 
			// completely correct - rethink this.
			if (line != null) {				
				// skip the line before the OUTPUT= line
				errorReader.readLine(); 
				// The OUTPUT= prefix is stripped when present; otherwise the whole line is used as
				// the resource.
				resource = errorReader.readLine();
				
				// This could probably be moved to its own method?
				if (resource.startsWith("OUTPUT="))
					resource = resource.substring("OUTPUT=".length());

			}

			// look for [ERRORS]
			while (line != null && !line.equals("[ERRORS]"))
				line = errorReader.readLine();
			
			// This is the top of the error block. Read down until we hit "[SUMMARY]"
			if (line != null) {
				line = errorReader.readLine();
				while (line != null && !line.equals("[SUMMARY]")) {
					String startLineStr = line;
					// An empty start or end field becomes line 1.
					int startLine = 1;
					if (!startLineStr.equals(""))
						startLine = Integer.parseInt(startLineStr);
					String endLineStr = errorReader.readLine();
					int endLine = 1;
					if (!endLineStr.equals(""))
						endLine = Integer.parseInt(endLineStr);
						
					// The error number is parsed only as a check. A non-numeric value throws and
					// ends the whole parse.
					String errorNumber = errorReader.readLine();
					if (!errorNumber.equals(""))
						Integer.parseInt(errorNumber);	
					
					String errorDesc = errorReader.readLine();
					String errorSourceCode = errorReader.readLine();
					
					// The source-code line becomes the error text and the message becomes the
					// description, so the marker reads "message: source".
					PvxProblem prb = new PvxProblem(
						false,
						resource.trim(),
						errorSourceCode,
						startLine,
						endLine,
						errorDesc,
						srcFile);
					msgs.add(prb);

					// Each error record is five fields plus one discarded line. The second read
					// fetches the next start line or [SUMMARY].
					line = errorReader.readLine();
					line = errorReader.readLine();
				}
				// we actually just got [SUMMARY] - read down the first line which has the total errors
				if (line != null) {
					line = errorReader.readLine();
					// The first line after [SUMMARY] is the total-errors line.
					console.println(line, 4);
					
					// Look for [warnings] - If found process warnings.
					while (line != null && !line.equals("[WARNINGS]"))
						line = errorReader.readLine();
				}
			}
			
			if (line != null) {
				while (line != null) {
					// A warning record is number, text, data and one discarded line. A blank or
					// missing number line ends the block.
					String warningNumber = errorReader.readLine();
					if(warningNumber == null || warningNumber.equals("")) break;
		
					if (!warningNumber.equals(""))
						Integer.parseInt(warningNumber);	
						String messageText = errorReader.readLine();
						String data = errorReader.readLine();
						
						// Uses the line-less constructor, so V1 warnings never get a line number
						// on their marker.
						PvxProblem prb =
							new PvxProblem(
								true,
								resource.trim(),
								messageText,
								data,
								srcFile);
						msgs.add(prb);

						line = errorReader.readLine();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Processes PVX error report version 2 and parses it into Eclipse
	 * error markers.
	 * 
	 * @param srcFile
	 * @param msgs
	 * @param errorReader
	 * @param console
	 */
	private static void processV2LogFile(
		IFile srcFile,
		Vector msgs,
		BufferedReader errorReader,
		ConsoleDisplayManager console) {

		try {
			String line = errorReader.readLine();

			// Parse error report into PvxProblem.

			// Top of file, look for [NEW_PROGRAM]
			while (line != null && !line.equals("[NEW_PROGRAM]"))
				line = errorReader.readLine();
			
			String resource = "";

			// This assumes we get one program, but may not be 
			// completely correct - rethink this.
			if (line != null) {
				
				// skip the line before the OUTPUT= line
				errorReader.readLine(); 
				resource = errorReader.readLine();
				
				// This could probably be moved to its own method?
				if (resource.startsWith("OUTPUT=")) {
					resource = resource.substring("OUTPUT=".length());
				}

			}

			// look for [ERRORS]
			while (line != null && !line.equals("[ERRORS]"))
				line = errorReader.readLine();
			
			// This is the top of the error block. Read down until we hit "[SUMMARY]" or [WARNINGS],
			// since [SUMMARY] may be missing when there are [WARNINGS].
			if (line != null) {
				line = errorReader.readLine();
				// [SUMMARY] may be absent when warnings follow, so [WARNINGS] also ends the error
				// block.
				while (line != null && !line.equals("[SUMMARY]") && !line.equals("[WARNINGS]")) {
					String startLineStr = line;
					int startLine = 1;
					if (!startLineStr.equals(""))
						startLine = Integer.parseInt(startLineStr);
					String endLineStr = errorReader.readLine();
					int endLine = 1;
					if (!endLineStr.equals(""))
						endLine = Integer.parseInt(endLineStr);
						
					String errorNumber = errorReader.readLine();
					if (!errorNumber.equals("")) {
						Integer.parseInt(errorNumber);	
					}
					
					String errorDesc = errorReader.readLine();
					String errorSourceCode = errorReader.readLine();
					
					PvxProblem prb = new PvxProblem(
						false,
						resource.trim(),
						errorSourceCode,
						startLine,
						endLine,
						errorDesc,
						srcFile);
					msgs.add(prb);

					line = errorReader.readLine();
					line = errorReader.readLine();
				}

				// If the loop stopped at [WARNINGS], the summary step is skipped. The reader is
				// then already past the header.
				if (line != null && !line.equals("[WARNINGS]")) {
					// we actually just got [SUMMARY] - read down the first line which has the total errors
					line = errorReader.readLine();
					console.println(line, 4);
					
					// Look for [warnings] - If found process warnings.
					while (line != null && !line.equals("[WARNINGS]"))
						line = errorReader.readLine();
				}
			}
			
			// At end of stream this returns null again, so a report without [ERRORS] or [WARNINGS]
			// adds no warnings.
			line = errorReader.readLine();
			
			if (line != null) {
				while (line != null) {
					// V2 warnings use the same seven-line record as errors. Unlike V1 warnings,
					// they carry line numbers.
					String startLineStr = line;
					int startLine = 1;
					if (!startLineStr.equals(""))
						startLine = Integer.parseInt(startLineStr);
					String endLineStr = errorReader.readLine();
					int endLine = 1;
					if (!endLineStr.equals(""))
						endLine = Integer.parseInt(endLineStr);
						
					// warning number, not used
					errorReader.readLine();
					
					String errorDesc = errorReader.readLine();
					String errorSourceCode = errorReader.readLine();
					
					PvxProblem prb = new PvxProblem(
						true,
						resource.trim(),
						errorSourceCode,
						startLine,
						endLine,
						errorDesc,
						srcFile);
					msgs.add(prb);

					line = errorReader.readLine();
					line = errorReader.readLine();				
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param errorReader
	 * @return the report version, or 0 if there is no [VERSION] header
	 */
	private static int getErrorReportVersion(BufferedReader errorReader) {
		int version;
		// mark(40) keeps reset valid only while at most 40 characters are read from the mark; a
		// longer header pair can make reset throw.
		try {
			// probe if first line is [VERSION]
			errorReader.mark(40); // try to keep it on one buffer
			String line = errorReader.readLine();
			// The match is case-insensitive and by prefix. If the log has only one line, line is
			// null here and the NullPointerException reaches the scan method's catch.
			if(line.toUpperCase().startsWith("[VERSION]")) {
				// Read next line to get version
				line = errorReader.readLine();
				// The version is parsed as a float and truncated, so "1002.0" selects 1002.
				version = (int)Float.parseFloat(line);
			} else {
				version = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			version =  0;
		}
		finally{
		    try {
				// Rewinds so the chosen processor starts again at the line after the discarded
				// first line.
				errorReader.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * This is the default/prior log file processing
	 * 
	 * @param srcFile
	 * @param msgs
	 * @param errorReader
	 * @param console
	 * @throws IOException
	 */
	private static void processV0LogFile(
		IFile srcFile,
		Vector msgs,
		BufferedReader errorReader,
		ConsoleDisplayManager console)
		throws IOException {
		// skip the header junk
		for (int x = 0; x < 3; x++) {
			// The three header lines are only echoed to the console.
			String line = errorReader.readLine();
			console.println(line, 1);
		}
		String line = errorReader.readLine();
						
		while (line != null) {
			console.println(line, 2);
			// A line holding only a form feed is a page break and is skipped.
			if (line.length() == 1 && line.charAt(0) == '\f') {
				line = errorReader.readLine();
				continue;
			}
								
			String resource = line;
			String error = errorReader.readLine();
			console.println(error, 4);
							
			String descrip = errorReader.readLine();
			console.println(descrip, 4);
							
			if (error == null || descrip == null) {
				break;
			}
							
			// "<n> Missing Statement Labels" is followed by up to n label lines, appended to the
			// description. For example, "3 Missing Statement Labels" appends up to 3 lines and
			// stops early at a blank line.
			int ckWarning =
				error.indexOf("Missing Statement Labels");
			if (ckWarning != -1) {
				// warnings
				String numWarnings =
					error.substring(0, ckWarning);
				int nWarns =
					Integer
						.parseInt(numWarnings.trim());
				for (int x = 0; x < nWarns; x++) {
					line = errorReader.readLine();
					console.println(line, 3);
					if (line == null || line.equals(""))
						break;

					descrip = descrip + " " + line;
				}
			}
							

			// V0 problems are always errors at line 0.
			PvxProblem prb =
				new PvxProblem(
					false,
					resource.trim(),
					error.trim(),
					descrip.trim(),
					srcFile);
			msgs.add(prb);
			// Peeks at the line after the record. The limit keeps the mark valid through a refill
			// while a line of up to 8192 characters is read.
			errorReader.mark(8192);
			line = errorReader.readLine();
			if (line == null)
				break;
			// A blank line separates records, and the line after it names the next resource.
			if (line.trim().equals("")) {
				line = errorReader.readLine();
				continue;
			}
			// A non-blank line starts another record for the same resource. After the reset, that
			// line is reread as its error text.
			line = resource;
			errorReader.reset();
		}
	}

	public void markProblemFile() {
		String attributeName;
		int severity;

		try {
			IMarker marker =
				getResource().createMarker(IMarker.PROBLEM);
			// The marker is recorded before its attributes are set, so it stays listed even if
			// setting them fails.
			curMarkers.add(marker);
			if (marker.exists()) {
				try {
					marker.setAttribute(
						IMarker.MESSAGE,
						getDescription() + ": " + getError());
					marker.setAttribute(
						IMarker.LOCATION,
						getResource().getName());
					marker.setAttribute(
						IMarker.PRIORITY,
						IMarker.PRIORITY_HIGH);
					attributeName = IMarker.PROBLEM;
					marker.setAttribute(attributeName,getError());
					// Non-transient markers are saved with the workspace.
					marker.setAttribute(IMarker.TRANSIENT, false);

					// There's likely a better way we should do this
					if (isWarning()) {
						severity = IMarker.SEVERITY_WARNING;
						// Warnings without a known line (startLine 0) get no line number.
						if (startLine > 0) {
							attributeName = IMarker.LINE_NUMBER;
							marker.setAttribute(attributeName,startLine);
						}
					} else {
						severity = IMarker.SEVERITY_ERROR;
						attributeName = IMarker.LINE_NUMBER;
						marker.setAttribute(attributeName,startLine);
					}
					attributeName = IMarker.SEVERITY;
					marker.setAttribute(attributeName, severity);
					// When correction is null the attribute stays undefined, so hasResolutions
					// reports no fix.
					marker.setAttribute(PVXCORRECTION, correction);
				} catch (Exception e) {
					PvxUtil.log(e.getMessage(), e);
				}
			}

		} catch (CoreException e) {
			PvxUtil.log(e.getMessage(), e);
		}
	}


	public static void markAllProblemFiles(Enumeration currentErrors) {
		if(!curMarkers.isEmpty()){
			// Only the list is emptied here; it then holds just the markers created below.
			curMarkers.clear();
			
		}

		if(currentErrors != null){
			while(currentErrors.hasMoreElements()){
				// Every element must be a PvxProblem. A null enumeration only clears the list.
				PvxProblem prb = (PvxProblem)currentErrors.nextElement();
				prb.markProblemFile();
			}
		}
	}


	public Object getAdapter(Class adapter) {
		// The resource is tried first, so a type matching both returns the file. A null resource
		// never matches.
		if (adapter.isInstance(getResource()))
			return getResource();
		if (adapter.isInstance(this)) {
			return this;
		}
		return null;
	}

	public IResource getAffectedResource(IAdaptable adaptable) {
		return getResource();
	}

	public IResource getResource() {
		return resource;
	}

	/**
	 * @param startLine The startLine to set.
	 */
	void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	/**
	 * @return Returns the startLine.
	 */
	public int getStartLine() {
		return startLine;
	}

	/**
	 * @param endLine The endLine to set.
	 */
	void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	/**
	 * @return Returns the endLine.
	 */
	int getEndLine() {
		return endLine;
	}

	/**
	 * @return Returns the isWarning.
	 */
	public boolean isWarning() {
		return isWarning;
	}
}
