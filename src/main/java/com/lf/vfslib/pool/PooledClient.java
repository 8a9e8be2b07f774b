package com.lf.vfslib.pool;

/**
 * A client is pooled under the string from getURLID, so that value decides which callers can share
 * it.
 */
public interface PooledClient 
{
	public String getURLID();
	
	//disconnect, logout or whatever is needed to release this opened connection
	public boolean disconnectClient();
}
