package com.lf.commons.statusreport;

import java.util.Hashtable;

/**
 * 	A Hashtable with String keys.
 */
public class SimpleHashtable extends Hashtable<String, Object> {

	/**
	 * Fixed because Hashtable is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 	@param	initialCapacity	The initial capacity.
	 */
	public SimpleHashtable(int initialCapacity) {
		super(initialCapacity);
	}
}
