/*
 * Models one entry of a Pvx DOM log: a name, a numeric kind, an optional source line number and
 * the file it came from. scanPvxDomLog finds the first block header and turns each later non-blank
 * line into an element, whose constructor reads the leading symbol, parentheses and a trailing ~
 * suffix. getImage maps the kind to a shared workbench or JDT image.
 */
package com.elderix.ooadide.util;

import com.elderix.ooadide.views.comparators.IPvxElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/** object to hold name of either a Pvx object or PRG filename
 	and Eclipse resource path (if there is one)		*/

public class PvxElement implements IPvxElement {
	
	/**
	 * A FILE_INFO header switches every following line to data-file parsing.
	 */
	public static final String DOM_INFO_BLOCK_HEADER = "[DOM_INFO]"; //$NON-NLS-1$
	public static final String FILE_INFO_BLOCK_HEADER = "[FILE_INFO]"; //$NON-NLS-1$
	public static final int RTN_TYPE = 1;
	public static final int FUNCTION_TYPE = 2;
	public static final int ATTRIB_TYPE = 3;
	public static final int PVXDATA_TYPE = 4; // is the type represented by the image from the data field in
	  										  //   a pvxData file.
	public static final int NOICON_TYPE = 5;
	public static final int NON_OBJ_FUNCTION_TYPE = 6;
	public static final int LOCAL_TYPE = 7;
	public static final int PRIVATE_FUNCTION = 8;
	public static final int PVXOBJ_PROP = 9;
	public static final int VARIABLE_TYPE = 10;
	/**
	 * Symbols share characters: ' covers functions and attributes, @ covers private functions and
	 * locals, and the constructor separates them by parentheses.
	 */
	public static final char FUNCTION_TYPE_SYMBOL = '\''; // 2
	public static final char ATTRIB_TYPE_SYMBOL = '\''; // 3
	public static final char NON_OBJ_FUNCTION_SYMBOL = '.'; // 6
	public static final char LOCAL_SYMBOL = '@'; // 7, 8
	public static final char PRIVATE_FUNCTION_SYMBOL = '@'; // 8
	public static final char PVXOBJ_PROP_SYMBOL = '>'; // 9
	public static final char VARIABLE_TYPE_SYMBOL = '='; // 10
	
	
    String name;
	String resourcePath;
	private IFile srcFile;
	private int type;
	/**
	 * Set to -1 when a parsed value has no usable ~ suffix; stays 0 when the value is null or
	 * empty.
	 */
	private int lineNumber;
	Image image;
	
    public PvxElement(String value, IFile initSrcFile, boolean isDataFile){
    	setSrcFile(initSrcFile);
    	// With a null or empty value nothing is parsed, so name stays null and type stays 0, which
    	// matches no kind.
    	if (value != null && !value.equals("")) { //$NON-NLS-1$
    		char symbolType = value.charAt(0);
	    	
	    	if (isDataFile) { //symbols in pvxData files are different from those in .prg files
	    		this.name = value;
	    		// Data-file lines keep their full text as the name; only the prefix picks the
	    		// kind.
	    		if (value.startsWith("Alt:")) { //$NON-NLS-1$
					type = ATTRIB_TYPE;
				} else if (value.startsWith("  ")) { //$NON-NLS-1$
					type = NOICON_TYPE;
				} else {
					type = PVXDATA_TYPE;
				}
	    	} else {
		    	if (symbolType == FUNCTION_TYPE_SYMBOL
						||  symbolType == ATTRIB_TYPE_SYMBOL
						||  symbolType == PRIVATE_FUNCTION_SYMBOL
						||  symbolType == LOCAL_SYMBOL
						||  symbolType == PVXOBJ_PROP_SYMBOL) {
					boolean bIsPrivate = false;
					boolean bIsObject = false;
					if (symbolType == PRIVATE_FUNCTION_SYMBOL) {
						bIsPrivate = true;
					}
					if (symbolType == PVXOBJ_PROP_SYMBOL) {
						bIsObject = true;
					}
					
					this.name = value.substring(1).trim();
					int indxOpnBrc = name.indexOf('(');
					int indxClsBrc = name.indexOf(')');
					
					// A '(' with a later ')' marks a function, so 'Foo(x) gives FUNCTION_TYPE and
					// @Foo(x) gives PRIVATE_FUNCTION, while @bar gives LOCAL_TYPE and >bar gives
					// PVXOBJ_PROP; >m() becomes a plain FUNCTION_TYPE.
					if (indxOpnBrc != -1 && indxClsBrc > indxOpnBrc) {
						if (bIsPrivate) {
			 				type = PRIVATE_FUNCTION;
						} else {
							type = FUNCTION_TYPE;
						}
					} else {
						if (bIsPrivate) {
			      			type = LOCAL_TYPE;
						} else if (bIsObject) {
			 				type = PVXOBJ_PROP;
						} else {
							type = ATTRIB_TYPE;
						}
					}
				} else if (symbolType == NON_OBJ_FUNCTION_SYMBOL) {
					this.name = value.substring(1).trim();
					type = NON_OBJ_FUNCTION_TYPE;
				} else if (symbolType == VARIABLE_TYPE_SYMBOL) {
					this.name = value.substring(1).trim();
					type = VARIABLE_TYPE;
				} else {
					// Any other first character is a routine whose name keeps that character.
					type = RTN_TYPE;
					this.name = value;
				}
	    	}
	    	
			// Splits a trailing suffix off the name: Foo(x)~12 leaves the name Foo(x) and the line
			// number 12.
			int idxOfLineSep = name.indexOf('~');
			int lineNo = -1;
			// A ~ at index 0 is not a separator, and a bare trailing ~ is stripped while the line
			// number stays -1.
			if (idxOfLineSep > 0) {
				String lineNumb = name.substring(idxOfLineSep).trim();
				this.name = name.substring(0,idxOfLineSep);
				if (lineNumb.length() > 1) {
					lineNumb = lineNumb.substring(1);
					// A non-numeric suffix throws NumberFormatException out of the constructor,
					// which ends a scanPvxDomLog run.
					lineNo = Integer.parseInt(lineNumb);
				}
	    	}
	    	
	    	setLineNumber(lineNo);
		}

    }

    /**
     * Returns the name of the Pvx element.
     */
    public String toString() {
        return name;
    }
    
	public Image getImage() {
		// Computed once and cached, so a setType after the first call does not change the image;
		// NOICON_TYPE and unparsed elements get null.
		if (image == null) {
			switch (type) {
	    	case RTN_TYPE:
	    		image = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OPEN_MARKER"); //$NON-NLS-1$
	    	break;
	    	case FUNCTION_TYPE:
	    	case NON_OBJ_FUNCTION_TYPE:
	    		image = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.methpub_obj.gif"); //$NON-NLS-1$
	    	break;
	    	case ATTRIB_TYPE:
	    		image = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.field_public_obj.gif"); //$NON-NLS-1$
	    	break;
	    	case PVXDATA_TYPE:
	    		image = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.library_obj.gif"); //$NON-NLS-1$
	    	break;
	    	case LOCAL_TYPE:
	    		image = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.field_private_obj.gif"); //$NON-NLS-1$
	    	break;
	    	case PRIVATE_FUNCTION:
	    		image = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.methpri_obj.gif"); //$NON-NLS-1$
	    	break;
			case PVXOBJ_PROP:
				image = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.innerclass_public_obj.gif"); //$NON-NLS-1$
	    	break;
	    	case VARIABLE_TYPE:
	    		image = JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.envvar_obj.gif"); //$NON-NLS-1$
	    	break;
	    	}
		}
		return image;
	}
	
    public String getName() {
        return name;
    }
    
    public String getResourcePath() {
        return resourcePath;
    }

	public static void scanPvxDomLog(File domLog, IFile srcFile, Vector msgs) {
		if (domLog.exists()) {
			BufferedReader domReader = null;
			try {
				domReader = new BufferedReader(new FileReader(domLog));
				String line = domReader.readLine();
				// Lines before the first header are skipped, and if no header appears msgs is left
				// unchanged.
				while (line != null && !line.equals(DOM_INFO_BLOCK_HEADER) && !line.equals(FILE_INFO_BLOCK_HEADER)) {
					line = domReader.readLine();
				}
				
				if (line != null) {
					// Only the first header sets the mode; later header lines are parsed as
					// ordinary entries.
					boolean isDataFile = line.equals(FILE_INFO_BLOCK_HEADER);
					line = domReader.readLine();
					while (line != null ) {
						// Drops empty lines and lines made of one form-feed character (code 12).
						if ((!line.equals("")) && (!(line.length() == 1 && (line.charAt(0)==12)))) { //$NON-NLS-1$
							PvxElement elm = new PvxElement(line, srcFile, isDataFile);
							msgs.add(elm);
						}
						line = domReader.readLine();
					}
					
				}
			} catch (Exception e) {
				// Any read or parse error ends the scan, and elements added before it stay in
				// msgs.
				PvxUtil.log(e.getMessage(), e);
			} finally {
				if (domReader != null) {
					try {
						domReader.close();
					} catch (IOException e) {
						PvxUtil.log(e.getMessage(), e);
					}
				}
			}
		}

	}

	public void setSrcFile(IFile srcFile) {
		this.srcFile = srcFile;
	}

	public IFile getSrcFile() {
		return srcFile;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	private void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}
}
