/*
 * Orders two rows by the text a label provider shows in one column, comparing char by char,
 * ascending when the direction is SWT.UP and descending otherwise; pairs that are not both
 * IPvxElement compare as equal.
 */
package com.elderix.ooadide.views.comparators;

import java.util.Comparator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;

/**
 * Used for sorting strings.
 * 
 */
public class PvxElementAlphaComparator implements Comparator
	{
		int direction;
		int column;
		ITableLabelProvider lblProvider;
		
	    public PvxElementAlphaComparator(int dir, int numb, ITableLabelProvider initLblProvider)
	    {
	    	direction = dir;
	    	column = numb;
			lblProvider = initLblProvider;
			}
		
		public int compare(Object o1, Object o2)
		{
			if (((o1 instanceof IPvxElement)) && ((o2 instanceof IPvxElement)))
			{
				IPvxElement elm0 = (IPvxElement) o1;
				IPvxElement elm1 = (IPvxElement) o2;

				// ------------------------------------------------------
				// Get text from both items.
				// ------------------------------------------------------
				String value1 = lblProvider.getColumnText(elm0, column);
				int len1 = value1.length();
				String value2 = lblProvider.getColumnText(elm1, column);
				int len2 = value2.length();
				int minLen = Math.min(len1, len2);
				// The first differing char decides, e.g. "ab" against "ac" gives 'b' - 'c' = -1
				// when ascending.
				for (int i = 0; i < minLen; i++)
				{
					char c1 = value1.charAt(i);
					char c2 = value2.charAt(i);
					if (c1 != c2)
					{
						if (direction == SWT.UP)
							return c1 - c2;
						else
							return c2 - c1;
					}
					}
				// Reached only when one text is a prefix of the other, so the shorter sorts first
				// ascending: "ab" against "abc" gives -1.
				int rVal;
				if (direction == SWT.UP)
					rVal = len1 - len2;
				else
					rVal = len2 - len1;
				return rVal;
			}
			return 0;
		}
	}
