package com.lf.commons.statusreport.strategy;

import com.lf.commons.statusreport.PoolEntry;

/**
 * 	Releases pool entries that have been idle for too long.
 */
public class EntryStrategy {

	private final long idleMillis;

	/**
	 * 	@param	idleMinutes	The idle time after which an entry is released.
	 */
	public EntryStrategy(int idleMinutes) {
		// The long literal makes the product long, so a large minute count cannot overflow int; 30
		// minutes gives 1800000 ms.
		this.idleMillis = idleMinutes * 60000L;
	}

	/**
	 * 	@param	entry	The entry.
	 * 	@return	True when it was last accessed longer ago than the idle time.
	 */
	public boolean shouldRelease(PoolEntry entry) {
		// Strictly greater, so an entry idle for exactly the limit is kept.
		return System.currentTimeMillis() - entry.lastAccessDate.getTime() > this.idleMillis;
	}
}
