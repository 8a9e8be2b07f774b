package com.lf.commons.statusreport;

import java.util.Vector;

/**
 * 	Holds the objects that give status reports (such as object pools), registered when created.
 */
public class StatusReportRegistry {

	private static final Vector<Object> sources = new Vector<Object>();

	/**
	 * 	@param	source	The object to register; registering it again has no effect.
	 */
	public static synchronized void register(Object source) {
		// contains uses equals, so an equal object counts as already registered.
		if (!sources.contains(source)) sources.add(source);
	}
}
