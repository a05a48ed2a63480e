package com.elderix.ooadide.views.comparators;

import java.util.Comparator;

/**
 * Sorts Provide element.  The elements are sorted by type.
 * 
 */
public class PvxStructureComparator implements Comparator
	{
	    public PvxStructureComparator()
	    {
			super();
			}
		
		public int compare(Object o1, Object o2)
		{
			if (((o1 instanceof IPvxElement)) && ((o2 instanceof IPvxElement)))
			{
				IPvxElement elm0 = (IPvxElement) o1;
				IPvxElement elm1 = (IPvxElement) o2;

				// ------------------------------------------------------
				// Get type from both items.
				// ------------------------------------------------------
				int elm0Type = elm0.getType();
				int elm1Type = elm1.getType();
				// Ascending by type code; for PvxLibElement that is the first key character, so
				// elements group by that letter.
				return elm0Type - elm1Type;
			}
			return 0;
		}
	}
