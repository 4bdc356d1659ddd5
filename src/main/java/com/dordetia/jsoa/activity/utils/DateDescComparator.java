/*
 * Orders Date objects newest first by comparing getTime values. Anything that is not a Date causes
 * a ClassCastException.
 */
package com.dordetia.jsoa.activity.utils;

import java.util.Comparator;
import java.util.Date;

class DateDescComparator implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		Long a1 = ((Date) o1).getTime();
		Long a2 = ((Date) o2).getTime();
		if (a1 > a2) {
			return -1;
		}
		if (a1 < a2) {
			return 1;
		} else {
			return 0;
		}
	}
}
