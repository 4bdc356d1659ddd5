/*
 * Orders values in reverse lexicographic order of their toString form by negating
 * String.compareTo.
 */
package com.dordetia.jsoa.activity.utils;

import java.util.Comparator;

class StringDescComparator implements Comparator<Object> {
	public int compare(Object o1, Object o2) {
		return -o1.toString().compareTo(o2.toString());
	}
}
