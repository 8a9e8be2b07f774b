/*
 * Keeps connected PooledClient objects grouped by their URL ID, so a connection can be lent again
 * instead of reopened. A client counts as locked while it is in checkedOut. acquire hands out the
 * first free client for a URL, or returns null; the caller then creates a client and passes it to
 * addClient, which registers it already locked. releaseClient unlocks a client, and releaseUnused,
 * releaseAllUnused and releaseByStrategy disconnect free clients and drop them. getStatusReport
 * lists every client with its lock state and the stack that took each locked one.
 */
package com.lf.vfslib.pool;

import com.lf.commons.statusreport.ArrayHelper;
import com.lf.commons.statusreport.ObjectPool;
import com.lf.commons.statusreport.PoolEntry;
import com.lf.commons.statusreport.SimpleHashtable;
import com.lf.commons.statusreport.StatusReportRegistry;
import com.lf.commons.statusreport.TableFormatter;
import com.lf.commons.statusreport.strategy.EntryStrategy;
import com.lf.vfslib.core.VfsLib;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

public class ClientPool extends ObjectPool 
{
	/**
	 * Shared pool, created on the first getInstance call; the constructor is public, so further
	 * pools can still be built.
	 */
	protected static 				ClientPool instance = null;
	/**
	 * The same strategy object is attached to every entry created by addClient and is consulted by
	 * releaseByStrategy.
	 */
	protected static 				EntryStrategy releaseStrategy = new EntryStrategy(10);
	/**
	 * Maps a URL ID string to a Vector of PoolEntry whose object is a PooledClient; keys are never
	 * removed, only entries inside the vectors.
	 */
	protected					Hashtable clientsByUrl = null;
	private	Vector 				checkedOut;
	/**
	 * Maps each locked client to the stack of the thread that locked it; getStatusReport prints
	 * these traces.
	 */
	private Hashtable			checkoutTraces;
	
	public 	ClientPool()
	{
		super();
		StatusReportRegistry.register(this);
		this.clientsByUrl = new Hashtable(0);
		this.checkedOut = new Vector(0);
		checkoutTraces = new Hashtable(0);
	}

	@Override
	protected void finalize() throws Throwable 
	{
		super.finalize();
		
		// Disconnects every pooled client, locked or free, before clearing all three collections.
		Enumeration keys = this.clientsByUrl.keys();
		while ( keys.hasMoreElements() )
		{
			Vector clients = (Vector)this.clientsByUrl.get(keys.nextElement());
			int size = clients.size();
			for ( int i = 0; i < size; ++i )
			{
				PoolEntry rec = (PoolEntry)clients.elementAt(i);
				((PooledClient)rec.object).disconnectClient();
			}
			
			clients.removeAllElements();
		}
		
		this.clientsByUrl.clear();
		checkedOut.removeAllElements();
		checkoutTraces.clear();
	}
	
	public static synchronized ClientPool getInstance()
	{
		if ( instance == null )
			instance = new ClientPool();
		
		return instance;
	}
	
	@Override
	public synchronized Object acquire( Object resourceLocator ) 
	{
		// A locator that is not a String is keyed by String.valueOf, so a null locator looks up
		// the key "null".
		String url = resourceLocator instanceof String ? 
				(String)resourceLocator : String.valueOf(resourceLocator);
				
		Vector clientVect = (Vector)this.clientsByUrl.get(url);
		if(clientVect != null)
		{
			int size = clientVect.size(); 
			for ( int i = 0; i < size; ++i )
			{
				PoolEntry rec = (PoolEntry)clientVect.elementAt(i);
				PooledClient client = (PooledClient)rec.object;
				// Vectors keep insertion order, so the oldest free client for the URL is lent
				// first.
				if ( ! this.checkedOut.contains(client) )
				{
					VfsLib.logPrefixed(Level.CONFIG,"Recycled client " + url + " (" + 
							Integer.toHexString(client.hashCode()) + ") from pool");
					
					checkedOut.addElement(client);
					checkoutTraces.put(client,Thread.currentThread().getStackTrace());
					
					rec.lastAccessDate = new Date();
					rec.useCount++;
					return client;
				}
			}
		}else
		{
			// On a miss an empty vector is stored under the URL; either way null means no free
			// client, and the caller must create one and call addClient.
			clientVect = new Vector(0);
			this.clientsByUrl.put(url,clientVect);
		}
		
		return null;
	}
	
	//don't check not null. that happens on new clients
	public PooledClient getClient( String url )
	{
		// Goes through the shared instance rather than this object, so on any other ClientPool
		// this reads the singleton's clients.
		return (PooledClient)getInstance().acquire(url);
	}
	
	public synchronized void addClient( PooledClient client )
	{
		try
		{
			// The URL ID becomes the key, so it must equal the string later passed to acquire for
			// this client to be found again.
			String url = client.getURLID();
			
			Vector clients = (Vector)this.clientsByUrl.get(url);
			if ( clients == null )
			{
				clients = new Vector(0);
				this.clientsByUrl.put(url,clients);
			}
			
			String clientClass = client.getClass().getName();
			PoolEntry rec = new PoolEntry(client,url,clientClass,ClientPool.releaseStrategy,
					new Date(),0,0);
			clients.addElement(rec);
			
			// A new client is locked at once and stays with the caller until releaseClient;
			// nothing checks for duplicates, so adding the same client twice yields two entries.
			checkedOut.addElement(client);
			checkoutTraces.put(client,Thread.currentThread().getStackTrace());
			
			rec.lastAccessDate = new Date();
			rec.useCount++;
					
			VfsLib.logPrefixed(Level.CONFIG,"Added new client " + url + " (" + 
					Integer.toHexString(client.hashCode()) + ") to pool");
		}catch(Exception e)
		{
			// Errors are printed and swallowed, so a failure after the entry is added can leave it
			// in the pool but not locked.
			e.printStackTrace();
		}
	}
	
	public synchronized boolean releaseClient( PooledClient client )
	{
		if ( client == null )
			return false;
		
		try
		{
			// Entries are matched by object identity, so only the same instance passed to
			// addClient can be released.
			PoolEntry rec = findEntry(client);
			if ( rec != null )
			{
				// Releasing a client that is not locked changes nothing and returns false; a
				// released client is not disconnected and stays pooled.
				if ( this.checkedOut.contains(client) )
				{
					this.checkedOut.removeElement(client);
					checkoutTraces.remove(client);
					
					rec.lastAccessDate = new Date();
					
					VfsLib.logPrefixed(Level.CONFIG,"Unlocked client " + client.toString() + " (" + 
							Integer.toHexString(client.hashCode()) + ") in pool");
					
					return true;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;		
	}
	
	

	private PoolEntry findEntry(PooledClient client) 
	{
		Enumeration urls = this.clientsByUrl.keys();
		while ( urls.hasMoreElements() )
		{
			String url = (String)urls.nextElement();
			Iterator records = ((Vector)this.clientsByUrl.get(url)).iterator();
			while ( records.hasNext() )
			{
				PoolEntry entry = (PoolEntry)records.next();
				if ( entry.object == client )
					return entry;
			}
		}

		return null;
	}
	
		
	@Override
	public synchronized boolean canRecycle(Object resourceLocator)
	{
		// Every locator is reported as recyclable.
		return true;
	}
	@Override
	public synchronized void releaseUnused(Object resourceLocator) 
	{
		String url = resourceLocator instanceof String ? 
				(String)resourceLocator : String.valueOf(resourceLocator);

		Vector clients = (Vector)this.clientsByUrl.get(url);
		if(clients != null)
		{
			// Matches are collected first and removed in a second pass, because removing from the
			// vector while its iterator runs would throw ConcurrentModificationException.
			Vector removalCandidates = new Vector(0);
			Iterator objs = clients.iterator();
			while ( objs.hasNext() )
			{
				PoolEntry rec = (PoolEntry)objs.next();
				PooledClient client = (PooledClient)rec.object;
				
				if ( ! this.checkedOut.contains(client) )
					removalCandidates.addElement(rec);
			}
			
			objs = removalCandidates.iterator();
			while ( objs.hasNext() )
			{
				PoolEntry rec = (PoolEntry)objs.next();
				PooledClient client = (PooledClient)rec.object;
				
				// The result of disconnectClient is ignored; the entry is removed whether or not
				// the disconnect succeeded.
				client.disconnectClient();
				
				clients.remove(rec);
				
				VfsLib.logPrefixed(Level.CONFIG,"Released object " + client.toString());
			}
			
			removalCandidates.removeAllElements();
		}		
	}

	@Override
	public synchronized void releaseAllUnused() 
	{
		// releaseUnused only removes items inside the vectors and never changes the map's keys, so
		// this key enumeration stays valid.
		Enumeration keys = this.clientsByUrl.keys();
		while ( keys.hasMoreElements() )
			releaseUnused((String)keys.nextElement());
	}

	@Override
	public synchronized void releaseByStrategy() 
	{
		Enumeration keys = this.clientsByUrl.keys();
		while ( keys.hasMoreElements() )
		{
			String url = (String)keys.nextElement();
			// Both places that add keys store a non-null vector, so no null check is made here.
			Vector clients = (Vector)this.clientsByUrl.get(url);
			Vector removalCandidates = new Vector(0);
			Iterator objs = clients.iterator();
			while ( objs.hasNext() )
			{
				PoolEntry rec = (PoolEntry)objs.next();
				PooledClient client = (PooledClient)rec.object;
				if ( client != null && ! this.checkedOut.contains(client) )
				{
					// Only free clients are offered to the strategy; locked ones are kept whatever
					// it would decide.
					if ( rec.strategy != null && rec.strategy.shouldRelease(rec) )
						removalCandidates.addElement(rec);
				}
			}
			
			objs = removalCandidates.iterator();
			while ( objs.hasNext() )
			{
				PoolEntry rec = (PoolEntry)objs.next();
				PooledClient client = (PooledClient)rec.object;
				
				client.disconnectClient();
				clients.remove(rec);
				
				VfsLib.logPrefixed(Level.CONFIG,"Released object " + client.toString() + " by strategy");
			}
			
			removalCandidates.removeAllElements();
		}		
	}

	@Override
	public synchronized void discard(Object obj) 
	{
	}

	@Override
	public synchronized boolean hasAvailable(Object resourceLocator) 
	{
		// Applies the same free-client test as acquire, but locks nothing.
		String url = resourceLocator instanceof String ? 
				(String)resourceLocator : String.valueOf(resourceLocator);

		Vector clients = (Vector)this.clientsByUrl.get(url);
		if(clients != null && !clients.isEmpty())
		{
			Iterator objs = clients.iterator();
			while ( objs.hasNext() )
			{
				PoolEntry rec = (PoolEntry)objs.next();
				PooledClient client = (PooledClient)rec.object;
				
				if ( ! this.checkedOut.contains(client) )
					return true;
			}
		}
		
		return false;
	}

	
	@Override
	public synchronized Object resolve(Object resourceLocator, Object resolvedObject) 
	{
		// Always returns null.
		return null;
	}

	
	@Override
	public synchronized PoolEntry[] getEntries() 
	{
		// Flattens all URL vectors into one list and sorts it by URL ID through ClientComparator.
		Vector entries = new Vector(0);
		
		Enumeration keys = this.clientsByUrl.keys();
		while ( keys.hasMoreElements() )
		{
			String url = (String)keys.nextElement();
			Vector clients = (Vector)this.clientsByUrl.get(url);
			
			Iterator records = clients.iterator();
			while ( records.hasNext() )
				entries.addElement(records.next());
		}
		
		Collections.sort(entries,new ClientComparator(this));
		
		PoolEntry[] retEntries = new PoolEntry[entries.size()];
		for ( int i = 0; i < retEntries.length; ++i )
			retEntries[i] = (PoolEntry)entries.elementAt(i);
	
		entries.removeAllElements();
		return retEntries;
	}
	
	public synchronized String getStatusReport() 
	{
		// Starts with no rows; ArrayHelper.append adds one row per client.
		Object[][] report = new Object[0][6];
		// Stack traces are keyed by the client's hex hash code, the same value shown in the table.
		SimpleHashtable stacks = new SimpleHashtable(0);
		
		StringBuilder sb = new StringBuilder(0);
		
		Enumeration keys = this.clientsByUrl.keys();
		while ( keys.hasMoreElements() )
		{
			String url = (String)keys.nextElement();
			Vector clients = (Vector)this.clientsByUrl.get(url);
			for ( int i = 0; i < clients.size(); ++i )
			{
				PooledClient client = (PooledClient)((PoolEntry)clients.elementAt(i)).object;
				boolean locked = this.checkedOut.contains(client);
				String clientHashCode = Integer.toHexString(client.hashCode());
				
				if ( locked )
					stacks.put(clientHashCode, checkoutTraces.get(client));
					
				// The position column counts within the URL's vector; for example, the third of
				// four clients for a URL shows "3/4".
				report = (Object[][])ArrayHelper.append(report,new Object[]{client.getURLID(),
						client.getClass().getName(), clientHashCode,
						String.valueOf(i+1) + '/' + clients.size(),
						locked ? "locked" : "free"});

			}
		}
		
		if ( report.length < 1 )
			sb.append("\n\nNo open VFS clients available\n");
		else
		{
			// The table is followed by one trace block for each locked client.
			sb.append("\n\n" + TableFormatter.format(report, 5, null));

			keys = stacks.keys();
			while (keys.hasMoreElements())
			{
				String clientHashkey = (String)keys.nextElement();
				StackTraceElement[] trace = (StackTraceElement[])stacks.get(clientHashkey);
				
				sb.append("\nStack trace for client " + clientHashkey + ":\n\n");
				for (int i = 0; i < trace.length; ++i)
					sb.append("\tat " + trace[i] + '\n');
			}
		}
		
		stacks.clear();
		return sb.toString();
	}
}
