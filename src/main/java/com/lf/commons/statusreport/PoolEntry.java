package com.lf.commons.statusreport;

import com.lf.commons.statusreport.strategy.EntryStrategy;

import java.util.Date;

/**
 * 	One object kept in an {@link ObjectPool}, with its use statistics.
 */
public class PoolEntry {

	/** The pooled object. */
	public Object object;
	/** When the object was last handed out or given back. */
	public Date lastAccessDate;
	/** How often the object was handed out. */
	public int useCount;
	/** Decides when the free object is released, or null to keep it. */
	public EntryStrategy strategy;

	/**
	 * 	@param	object			The pooled object.
	 * 	@param	key				The locator it is pooled under (not kept: the pool files it under the key).
	 * 	@param	className		The object's class name (not kept: the object has it).
	 * 	@param	strategy		The release strategy, or null.
	 * 	@param	lastAccessDate	The last access.
	 * 	@param	useCount		The use count so far.
	 * 	@param	unused			Not read by anything, so not kept.
	 */
	public PoolEntry(Object object, String key, String className, EntryStrategy strategy, Date lastAccessDate, int useCount, int unused) {
		// key, className and unused are dropped. An entry cannot tell which locator it belongs to;
		// only where the pool keeps it shows that.
		this.object = object;
		this.strategy = strategy;
		this.lastAccessDate = lastAccessDate;
		this.useCount = useCount;
	}
}
