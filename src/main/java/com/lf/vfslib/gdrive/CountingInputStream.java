package com.lf.vfslib.gdrive;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class CountingInputStream extends FilterInputStream
{
	final DriveRandomAccessContent owner;

	CountingInputStream( DriveRandomAccessContent owner, InputStream in )
	{
		super( in );
		this.owner = owner;
	}
	
	@Override
	public int read() throws IOException 
	{
		// A return of -1 marks end of stream and must not move the pointer, so only non-negative
		// results are counted.
		int rc = super.read();
		if ( rc > -1 )
			this.owner.filePointer++;
		
		return rc;
	}
	
	@Override
	public int read(byte[] b) throws IOException 
	{
		// Adds the number of bytes actually read, which may be fewer than the buffer length; the
		// wrapped stream is read directly, as super.read(b) would count them again in read(b, off, len).
		int rc = this.in.read(b);
		if ( rc > -1 )
			this.owner.filePointer += rc;
		
		return rc;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException 
	{
		int rc = super.read(b, off, len);
		if ( rc > -1 )
			this.owner.filePointer += rc;
		
		return rc;
	}
	
	// closing is delegated to the owning content, which closes the underlying stream
	@Override
	public void close() throws IOException
	{
		this.owner.close();
	}

	
};
