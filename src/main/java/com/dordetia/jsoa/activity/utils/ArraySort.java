/*
 * Sorts a Set of strings, or a List of maps or objects, by a key in ascending or descending order.
 * sortList collects the distinct key values, either by map lookup or by following a '-'-separated
 * chain of declared fields by reflection. It sorts those values, then rebuilds the list by
 * gathering the elements whose key string equals each sorted value in turn. Any failure is logged
 * and the input list is returned unchanged.
 */
package com.dordetia.jsoa.activity.utils;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ArraySort {

	private ArraySort() {
	}

	/*
	 * 名称：对Set进行排序:目前set排序只支持String类型 描述：Set输入 asc升序 desc降序
	 */
	public static synchronized Object[] sortSet(Set<String> set, String dir) {
		Object[] arr = set.toArray();
		return sortObj(arr, dir);
	}

	/*
	 * 名称：对List进行排序 描述：List输入 sort排序键 asc升序 desc降序
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> List<T> sortList(List<T> data, String sort, String dir) {
		// An empty list is returned as is.
		if (data.iterator().hasNext()) {
			try {
				List<T> temList = data;
				// Keys go into a set so each distinct value is gathered once. Example: keys 3, 1,
				// 3 give {1, 3}; ascending then yields the 1-element, followed by both 3-elements
				// in their original order.
				Set<Object> set = dirSet(temList, sort);
				Object[] arr = set.toArray();
				arr = sortObj(arr, dir);
				return sortList(arr, data, sort);
			} catch (Exception e) {
				DordetiaLog.d("message", "排序失败:" + e.toString());
			}
		}
		return data;
	}

	/*
	 * 名称：提取List的排序键 描述：List输入 String排序键
	 */
	private static <T> Set<Object> dirSet(List<T> data, String sort) {
		List<T> temData = data;
		Set<Object> set = new HashSet<Object>();
		for (T o : temData) {
			if (o instanceof Map) {
				set.add(((Map<String, String>) o).get(sort));
			} else {
				set.add(findLastPro(o, sort));
			}
		}
		return set;
	}

	/*
	 * 名称：按已排序的键重新组织List 描述：依次取出排序键与之相等的元素
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<T> sortList(Object[] o, List<T> data, String sort) {
		List<T> temData = data;
		List<T> temList = new ArrayList<T>();
		// Scans the whole list once per distinct key. Within one key, elements keep their original
		// order. Keys are matched by their toString form.
		for (Object arr : o) {
			for (T obj : temData) {
				if (obj instanceof Map) {
					if (((Map<String, String>) obj).get(sort).toString().equals(arr.toString())) {
						temList.add(obj);
					}
				} else {
					if (findLastPro(obj, sort).toString().equals(arr.toString())) {
						temList.add(obj);
					}
				}
			}
		}
		return temList;
	}

	/*
	 * 名称：拆分排序键 描述：如200-8 拆分成200与8 得到最后一层
	 */
	private static Object findLastPro(Object obj, String sort) {
		// For "address-city" it reads the field address, then the field city of that value.
		// getDeclaredField sees only fields declared on the runtime class itself, not inherited
		// ones. Any failure is rethrown unchanged and ends up in sortList's catch.
		String[] key = sort.split("[-]");
		Object temSort = obj;
		for (String s : key) {
			try {
				Field field = temSort.getClass().getDeclaredField(s);
				field.setAccessible(true);
				temSort = field.get(temSort);
			} catch (Throwable th) {
				throw throwUnchecked(th);
			}
		}
		return temSort;
	}

	/*
	 * 名称：对数组进行排序 描述：asc升序 desc降序
	 */
	private static Object[] sortObj(Object[] o, String dir) {
		// Every dir other than "asc" sorts descending. Ascending uses natural ordering, so the
		// elements must be mutually Comparable.
		if (dir.equals("asc")) {
			Arrays.sort(o);
			return o;
		} else {
			// This guard must come before o[0] is read. The comparator is chosen from the first
			// element's type alone.
			if (o.length == 0) {
				return o;
			}
			if (o[0] instanceof Integer) {
				Arrays.sort(o, new NumberDescComparator());
				return o;
			} else if (o[0] instanceof Double) {
				Arrays.sort(o, new NumberDescComparator());
				return o;
			} else if (o[0] instanceof Date) {
				Arrays.sort(o, new DateDescComparator());
				return o;
			} else {
				Arrays.sort(o, new StringDescComparator());
				return o;
			}
		}
	}

	/*
	 * 原样重新抛出异常，不进行包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original exception, even a checked one, propagates
		// without wrapping. The return type only lets callers write throw.
		throw (T) thrown;
	}
}
