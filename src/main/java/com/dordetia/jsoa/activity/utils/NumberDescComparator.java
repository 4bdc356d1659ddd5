/*
 * Orders values largest first by parsing each value's string form as a Long, so every value must
 * print as a whole number within long range.
 */
package com.dordetia.jsoa.activity.utils;

import java.util.Comparator;

class NumberDescComparator implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		Long a1 = new Long(String.valueOf(o1));
		Long a2 = new Long(String.valueOf(o2));

		if (a1 > a2) {
			return -1;
		} else if (a1 < a2) {
			return 1;
		} else {
			return 0;
		}
	}
}
