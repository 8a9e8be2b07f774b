package com.lf.commons.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An XML document that can be read from a stream and served to a stream or a servlet response.
 */
public interface XmlDocumentSource {
	/**
	 * Checks whether the stream holds a document with the expected root element.
	 * The stream is put back to where it was, so it can be parsed afterwards.
	 * @param xmlInputStream The XML stream
	 * @return Whether the root element matches
	 */
	boolean isRootMatching(InputStream xmlInputStream);
	
	/**
	 * Parses the XML stream.
	 * @param xmlInputStream The XML stream
	 * @return Whether it parsed ok or not
	 */
	boolean parse(InputStream xmlInputStream);
	
	/**
	 * @return Whether a document is loaded
	 */
	boolean isLoaded();
	
	/**
	 * @return Whether the document can be used
	 */
	boolean isUsable();
	
	/**
	 * Writes the document.
	 * @param out The output stream
	 * @param encoding The encoding to write in, <code>null</code> for the current one
	 * @return Whether it was written
	 */
	boolean writeTo(OutputStream out, String encoding) throws IOException;
	
	/**
	 * Writes the document as the response to a request.
	 * @param request The request
	 * @param response The response
	 * @return Whether it was written
	 */
	boolean writeResponse(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
