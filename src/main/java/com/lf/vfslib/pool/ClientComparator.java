/*
 * Orders pool entries by the URL ID string of the client each one holds, so getEntries in
 * ClientPool can list entries grouped by URL.
 */
package com.lf.vfslib.pool;

import com.lf.commons.statusreport.PoolEntry;

import java.util.Comparator;

class ClientComparator implements Comparator
{
	final ClientPool owner;

	ClientComparator(ClientPool owner) 
	{
		super();
		this.owner = owner;
	}
	
	public int compareUrls(PoolEntry e1, PoolEntry e2) 
	{
		return ((PooledClient)e1.object).getURLID().compareTo(
				((PooledClient)e2.object).getURLID());
	}

	@Override
	public int compare(Object o1, Object o2) 
	{
		return compareUrls((PoolEntry)o1,(PoolEntry)o2);
	}
};
