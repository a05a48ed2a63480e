/*
 * Orders PvxElement items by line number, lowest first; any pair where either item is not a
 * PvxElement compares as equal.
 */
package com.elderix.ooadide.views.comparators;

import com.elderix.ooadide.util.PvxElement;

import java.util.Comparator;

/**
 * Sorts Provide element by line number.
 * 
 */
public class PvxLineNoComparator implements Comparator
	{
	    public PvxLineNoComparator()
	    {
			super();
			}
		
		public int compare(Object o1, Object o2)
		{
			if (((o1 instanceof PvxElement)) && ((o2 instanceof PvxElement)))
			{
				PvxElement elm0 = (PvxElement) o1;
				PvxElement elm1 = (PvxElement) o2;

				// ------------------------------------------------------
				// Get line numbers from both items.
				// ------------------------------------------------------
				int elm0LineNo = elm0.getLineNumber();
				int elm1LineNo = elm1.getLineNumber();
				return elm0LineNo - elm1LineNo;
			}
			return 0;
		}
	}
