package com.elderix.ooadide.views.nomads;

import com.elderix.ooadide.builder.ProvideXBuilder;
import com.elderix.ooadide.views.comparators.IPvxElement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Element used for the views.
 * 
 */
public class PvxLibElement implements IPvxElement, Cloneable
	{
	/**
	 * Fields at fixed positions given by the constants below; the caller's array is held by
	 * reference, so setElement changes it too.
	 */
	private String [] elements;
	private String pathToFile;
	private IResource library;
	
	// Offsets in array
	public static final int numbObjElemnts = 11;
	public static final int P_USERID$ = 10;
	public static final int P_TIME$ = 9;
	public static final int P_DATE$ = 8;
	public static final int INIT_TEXT$ = 7;
	public static final int OBJ_TYPE$ = 6;
	public static final int OBJ_H = 5;
	public static final int OBJ_W = 4;
	public static final int OBJ_L = 3;
	public static final int OBJ_C = 2;
	public static final int OBJ_NME = 1;
	public static final int OBJ_KEY = 0;	
	
	/**
	 * Creates an instance.
	 * @param libElementData String[]
	 * @param lib IResource
	 * @param initPath String
	 */
	public PvxLibElement(String [] libElementData, IResource lib, String initPath)
	{
		elements = libElementData;  
		setPathToFile(initPath);
		library = lib;
	}
	
	/**
	 * Obtains the image used for library elements.
	 * @return Image
	 */
	public Image getImageForElement()
	{
		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_DEF_VIEW");
	}
	
	/**
	 * Obtains elements when spaces are used as fillers.
	 * @param indx
	 * @return
	 */
	public String getStpElement(int indx) {
		if (indx >= elements.length) {
			return "";
		}
		String rVal = elements[indx].trim();
		int s = rVal.indexOf(" ");
		// Cuts at the first space only when it falls at index 2 or later: "AB CD" gives "AB", but
		// "A B" stays "A B".
		if (s > 1) {
			rVal = rVal.substring(0,s);
		}
		return rVal;
	}

	/**
	 * Sets element value.
	 * @param indx
	 * @param value
	 */
	public void setElement(int indx, String value) {
		if (indx < elements.length) {
			elements[indx] = value;
		}
	}
	
	/**
	 * Obtains the element as stored.
	 * @param indx
	 * @return
	 */
	public String getElement(int indx) {
		if (indx >= elements.length) {
			return "";
		}
		return elements[indx];
	}
	
	/**
	 * Sets the object path.
	 * @param pathToFile
	 */
	private void setPathToFile(String pathToFile)
	{
		this.pathToFile = pathToFile;
	}

	public String getPathToFile() {
		return pathToFile;
	}

	public String getLibOutputDir() {
		IProject project = library.getProject();
		return ProvideXBuilder.getDESTDIR(project).toOSString();
	}
	
	/**
	 * Clones an element.
	 * @see java.lang.Object#clone()
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		// Shallow copy; the clone shares the elements array and library resource with this
		// instance.
		return super.clone();
	}

	
	public String getName() {
		String rVal = getStpElement(OBJ_KEY);
		if (rVal == null) rVal = "";
		return rVal;
	}
	
	public int getType() {
		String rVal = getElement(OBJ_KEY);
		if (rVal == null) return 0;
		rVal = rVal.trim();
		if (rVal.length() < 1) return 0;
		// Character code of the first non-blank key character, e.g. 'W' gives 87; a null or blank
		// key gives 0.
		return rVal.charAt(0);
	}
	
	/**
	 * Returns the text to be displayed.
	 */
	public String toString()
	{
		String rVal = getElement(OBJ_KEY);
		if ((rVal != null) && (!rVal.equals(""))) {
			return rVal;
		}
		// An empty key falls back to Object.toString.
		return super.toString();
	}
}
