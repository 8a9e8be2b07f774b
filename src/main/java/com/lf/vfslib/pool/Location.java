package com.lf.vfslib.pool;

/**
 * A place given by its URI, for example a bookmark in a browser.
 */
public class Location 
{
	protected final String uri;
	
	public Location( String uri )
	{
		// Kept as given, not parsed or checked; toString hands it back.
		this.uri = uri;
	}
	
	@Override
	public String toString()
	{
		return this.uri;
	}
}
