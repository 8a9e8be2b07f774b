package com.lf.commons.statusreport;

/**
 * 	A pool of reusable objects, each kept in a {@link PoolEntry} and found by a resource locator
 * 	(e.g. a URL).
 */
public abstract class ObjectPool {

	/**
	 * The class holds no state. Subclasses keep the entries, their checked-out marks and the
	 * locator each entry is filed under.
	 */
	public ObjectPool() {
	}

	/**
	 * 	@return	A free pooled object for the locator, now checked out, or null when there is none.
	 */
	public abstract Object acquire(Object resourceLocator);

	/**
	 * 	@return	True when objects for the locator may be handed out again.
	 */
	public abstract boolean canRecycle(Object resourceLocator);

	/**
	 * 	Release the objects for the locator that are not checked out.
	 */
	public abstract void releaseUnused(Object resourceLocator);

	/**
	 * 	Release every object that is not checked out.
	 */
	public abstract void releaseAllUnused();

	/**
	 * 	Release the free objects whose entry strategy says so.
	 */
	public abstract void releaseByStrategy();

	/**
	 * 	Drop an object from the pool.
	 */
	public abstract void discard(Object obj);

	/**
	 * 	@return	True when a free object for the locator is available.
	 */
	public abstract boolean hasAvailable(Object resourceLocator);

	/**
	 * 	@return	The pooled object standing for resolvedObject under the locator, or null.
	 */
	public abstract Object resolve(Object resourceLocator, Object resolvedObject);

	/**
	 * 	@return	All entries of the pool.
	 */
	public abstract PoolEntry[] getEntries();
}
