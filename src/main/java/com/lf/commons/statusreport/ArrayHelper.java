package com.lf.commons.statusreport;

import java.util.Arrays;

/**
 * 	Array helpers.
 */
public class ArrayHelper {

	/**
	 * 	@param	array	The array.
	 * 	@param	item	The item to add at its end.
	 * 	@return	A new array of the same component type as array, one longer, ending with item.
	 */
	public static Object[] append(Object[] array, Object item) {
		// copyOf keeps the runtime component type, so appending an Integer to a String[] throws
		// ArrayStoreException.
		Object[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = item;
		return result;
	}
}
