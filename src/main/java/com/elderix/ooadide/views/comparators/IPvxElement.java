package com.elderix.ooadide.views.comparators;

/**
 * Interface for Provide/Builder elements.
 * 
 */
public interface IPvxElement
{
	/**
	 * Sort key read by PvxStructureComparator; PvxLibElement returns the character code of the
	 * first character of its key.
	 */
	public int getType();
}
