package com.sellanix.gp;

import java.util.Comparator;

/**
 * Newest publication date first; issues without a date go last.
 */
public class DateComparator implements Comparator<GPEdition>
{
	@Override
	public int compare(GPEdition a, GPEdition b)
	{
		if (a.date == null || b.date == null)
			return (a.date == null ? 1 : 0) - (b.date == null ? 1 : 0);
		return b.date.compareTo(a.date);
	}
}
