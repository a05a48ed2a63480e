package com.elderix.ooadide.views.comparators;

import java.util.Comparator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;

/**
 * Compares two objects numerically.  Used for sorting numeric values.
 * 
 */
public class NumericComparator implements Comparator
	{
		int direction;
		int column;
		ITableLabelProvider lblProvider;
		
	    public NumericComparator(int dir, int numb, ITableLabelProvider initLblProvider)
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
				// Float.parseFloat throws NumberFormatException for empty or non-numeric column
				// text, and nothing here catches it.
				float val1 = Float.parseFloat(value1);
				String value2 = lblProvider.getColumnText(elm1, column);
				float val2 = Float.parseFloat(value2);
				float rVal;
				// Any direction other than SWT.UP sorts descending.
				if (direction == SWT.UP)
					rVal = val1 - val2;
				else
					rVal = val2 - val1;
				// Use the sign only, so fractional differences are not truncated to 0
				return (int)Math.signum(rVal);
			}
			// Pairs that are not both IPvxElement compare equal, so a stable sort leaves their
			// order unchanged.
			return 0;
		}
	}
