/*
 * Holds one rename request: a property key, the offset of its value in a source file, and the new
 * value. The old value is read lazily from the file at that offset.
 */
package com.elderix.ooadide.properties.refactoring.core;

import com.elderix.ooadide.properties.refactoring.tagresolver.PvxtagResolver;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class ResourcePropertyInfo {
	private int offset;
	private String newName;
	private String oldName;
	private IFile sourceFile;
	private String propertyKey;

	public ResourcePropertyInfo(String initPropertyKey, String initNewName, IFile initSourceFile, int initoffset) {
		this.newName = initNewName;
		this.sourceFile = initSourceFile;
		this.setPropertyKey(initPropertyKey);
		this.offset = initoffset;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * When no old value was found, the new value is padded as two spaces, the value and one space.
	 * For example, new value X becomes "  X ", inserted because the old length is 0.
	 */
	public String getNewName() {

		if(getOldName().equals(""))
		{
			return  "  " + newName+" ";
		}
		else
			return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getOldName() {
		// The old value is read once and cached. If getting the file contents throws, the field
		// stays null and the next call tries again.
		if(oldName == null)
		{
			InputStream input = null;
			try
			{
					input = sourceFile.getContents();
					oldName = PvxtagResolver.getOldValueOfTag(input, offset);
				
			}
			catch(CoreException ce)
			{
				ce.printStackTrace();
			}
			finally
			{	
				try
				{
					if(input != null)
					{
						input.close();
						input = null;
					}
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public IFile getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(IFile sourceFile) {
		this.sourceFile = sourceFile;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

}
