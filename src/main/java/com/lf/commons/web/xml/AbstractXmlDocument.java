package com.lf.commons.web.xml;

import com.lf.commons.web.RequestContext;
import com.lf.commons.web.XmlDocumentSource;
import com.lf.commons.xml.XmlUtils;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.SneakyThrows;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Handles the basic XMl access.
 */
public abstract class AbstractXmlDocument implements XmlDocumentSource {
	/** The loaded XML document */
	protected Document document = null;
	/** The location of the DTD */
	protected URL dtdUrl = null;
	/** The expected base element name of the root */
	protected String rootName = null;
	/** The output format */
	protected Format outputFormat = Format.getPrettyFormat();
	/** The document's original encoding. */
	protected String encoding = null;
	
	/**
	 * Constructor. This is the designer constructor!
	 * It explicitly does NOT do anything!
	 * DO NOT USE THIS CONSTRUCTOR!
	 */
	@SneakyThrows
	public AbstractXmlDocument() {
		super();
		
		// Throws unless running inside a bean builder tool, so at runtime only the two-argument
		// constructor yields a usable instance; @SneakyThrows lets the checked
		// InstantiationException escape undeclared.
		if(!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}
	
	/**
	 * Constructor.
	 * @param dtdUrl The DTD URL
	 * @param rootName The XML root name
	 */
	public AbstractXmlDocument(final URL dtdUrl, final String rootName) {
		super();
		
		// Both values are required here; the no-argument constructor leaves them null.
		if(dtdUrl == null)
			throw new NullPointerException("DTD must be specified");
		if(rootName == null)
			throw new NullPointerException("Document root name must be specified");
		
		this.dtdUrl = dtdUrl;
		this.rootName = rootName;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Common implementations of XmlDocumentSource interface:
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean isRootMatching(InputStream xmlInputStream) {
		if(xmlInputStream == null)
			throw new NullPointerException();
		
		try {
			// Only the first 1024 bytes are read to find the root element; a root that starts
			// after that (for example behind a long comment or DOCTYPE) is not found and the
			// method returns false.
			final int maxLength = 1024;
			// The mark must be set before reading so that reset() puts the stream back for a later
			// parse; a stream without mark support is not read and gives false.
			if(!xmlInputStream.markSupported())
				return false;
			xmlInputStream.mark(maxLength);
			byte[] buffer = new byte[maxLength];
			// read() may return fewer than 1024 bytes, or -1 on an empty stream; -1 makes the
			// String constructor throw, which is caught and gives false.
			int len = xmlInputStream.read(buffer, 0, buffer.length); 
			xmlInputStream.reset();
			
			// ISO-8859-1 maps each byte to one char, so the bytes always decode, whatever the
			// document's real encoding.
			return XmlUtils.hasRootName(new String(buffer, 0, len, "ISO-8859-1"), rootName);
		}
		catch(Exception ignored) {
		}
		
		// Any failure, including a missing rootName, counts as "not matching" rather than an
		// error.
		return false;
	}
	
	@Override
	@SneakyThrows
	public boolean parse(InputStream xmlInputStream) {
		if(xmlInputStream == null)
			throw new NullPointerException();
		
		try {
			// Encoding detection needs to rewind afterwards; streams without mark support skip
			// detection and leave encoding unchanged.
			if(xmlInputStream.markSupported()) {
				try {
					// Integer.MAX_VALUE keeps the mark valid however far detectEncoding reads.
					xmlInputStream.mark(Integer.MAX_VALUE);
					encoding = XmlUtils.detectEncoding(xmlInputStream);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					// Runs even when detection fails, so the builder always starts at the first
					// byte.
					xmlInputStream.reset();
				}
			}
			
			// The parser does not validate and never loads the DTD or external entities, so
			// parsing needs no network or file access and dtdUrl is not consulted here.
			SAXBuilder builder = new SAXBuilder(false);
			builder.setFeature("http://xml.org/sax/features/validation", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// document is replaced only after a successful build; on a JDOMException the previous
			// document stays loaded.
			document = builder.build(xmlInputStream);
			return true;
		}
		catch(JDOMException e) {
			e.printStackTrace();
		}
		// Only JDOMException yields false; IOException and the SAXBuilder feature exceptions
		// escape through @SneakyThrows.
		return false;
	}
	
	/**
	 * Parses a byte array containing the XML contents. Supports multiple encodings.
	 * @param xmlBytes The XML contents
	 * @return Whether it parsed ok or not.
	 */
	public boolean parseBytes(byte[] xmlBytes) throws IOException {
		if(xmlBytes == null)
			throw new NullPointerException();
		
		try {
			ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(xmlBytes);
			
			if(xmlInputStream.markSupported()) {
				try {
					xmlInputStream.mark(Integer.MAX_VALUE);
					encoding = XmlUtils.detectEncoding(xmlInputStream);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				finally {
					xmlInputStream.reset();
				}
			}
			
			SAXBuilder builder = new SAXBuilder(false);
			builder.setFeature("http://xml.org/sax/features/validation", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = builder.build(xmlInputStream);
			return true;
		}
		catch(JDOMException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean writeTo(OutputStream out, String encoding) throws IOException {
		if(out == null)
			throw new NullPointerException();
		
		// The encoding is written into the shared outputFormat, so it stays in effect for later
		// writes that pass null.
		if(encoding != null)
			outputFormat.setEncoding(encoding);
		
		// A null document, when nothing is loaded, is handed to the outputter as is.
		new XMLOutputter(outputFormat).output(document, out);
		return true;
	}
	
	@Override
	public boolean writeResponse(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if(request == null)
			throw new NullPointerException();
		if(response == null)
			throw new NullPointerException();
		
		response.setContentType("text/xml");
		
		// The encoding comes from the current request context, not from the request argument; when
		// it is null the format keeps its previous encoding and the response charset is left
		// unset.
		String encoding = RequestContext.getInstance().getCharacterEncoding();
		if(encoding != null) {
			outputFormat.setEncoding(encoding);
			response.setCharacterEncoding(encoding);
		}
		
		new XMLOutputter(outputFormat).output(document, response.getOutputStream());
		return true;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Methods of this class:
	////////////////////////////////////////////////////////////////////////////
	
	@Override
	public boolean isLoaded() {
		return document != null;
	}
	
	@Override
	public boolean isUsable() {
		return true;
	}
	
	public URL getDtdUrl() {
		return dtdUrl;
	}
	
	/**
	 * Select a single attribute from the XML.
	 * @param xpath The XPath location
	 * @return The requested attribute or <code>null</code> otherwise
	 */
	public Attribute selectAttribute(String xpath) {
		try {
			return (Attribute)XPath.newInstance(xpath).selectSingleNode(document);
		}
		catch(Exception ignored) {
		}
		return null;
	}
	
	/**
	 * Select a single attributes value from the XML.
	 * @param xpath The XPath location
	 * @return The requested attribute's value or <code>null</code> if non-existant
	 */
	public String selectAttributeValue(String xpath) {
		try {
			// No match makes getValue() throw a NullPointerException, which is caught, so a
			// missing attribute and an error both give null.
			return ((Attribute)XPath.newInstance(xpath).selectSingleNode(document)).getValue();
		}
		catch(Exception ignored) {
		}
		return null;
	}
	
	/**
	 * Selects a single element from the XML.
	 * @param xpath The XPath location
	 * @return The requested element or <code>null</code> otherwise
	 */
	public Element selectElement(String xpath) {
		try {
			return (Element)XPath.newInstance(xpath).selectSingleNode(document);
		}
		catch(Exception ignored) {
		}
		return null;
	}
	
	/**
	 * Gets a single element's value from the XML.
	 * @param xpath The XPath location
	 * @return The requested element's value or <code>null</code> otherwise
	 */
	public String selectElementValue(String xpath) {
		try {
			// Element.getValue() returns the concatenated text of all descendants, not just the
			// direct text.
			return ((Element)XPath.newInstance(xpath).selectSingleNode(document)).getValue();
		}
		catch(Exception ignored) {
		}
		return null;
	}
	
	/**
	 * Select nodes from the XML.
	 * @param xpath The XPath location
	 * @return A list of the selected nodes or <code>null</code> on error
	 */
	public List selectNodes(String xpath) {
		try {
			return XPath.newInstance(xpath).selectNodes(document);
		} 
		catch(Exception ignored) {
		}
		return null;
	}
	
	/**
	 * Select a numerical value from the XML.
	 * @param xpath The XPath location
	 * @return The requested number or <code>-1</code> if non-existant
	 */
	public int selectNumber(String xpath) {
		try {
			// XPath number conversion yields NaN for a missing node, and intValue() turns NaN into
			// 0, so a missing node usually gives 0; -1 only comes from an exception. Fractions are
			// truncated, e.g. 2.9 becomes 2.
			return XPath.newInstance(xpath).numberValueOf(document).intValue();
		}
		catch(Exception ignored) {
		}
		return -1;
	}
	
	/**
	 * Debug utility: print out the XML.
	 * @param encoding The encoding to use
	 */
	public void printXml(String encoding) {
		if(!isLoaded())
			return;
		
		System.out.println(toXmlString(encoding));
	}
	
	/**
	 * Get the complete XML.
	 * @param encoding The encoding to use
	 * @return The document - if loaded - otherwise <code>null</code>
	 */
	public String toXmlString(String encoding) {
		if(!isLoaded())
			return null;
		
		try {
			// This changes the shared outputFormat for later writes too; a null encoding makes the
			// String constructor throw and the method returns null.
			outputFormat.setEncoding(encoding);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new XMLOutputter(outputFormat).output(document, out);
			out.flush();
			out.close();
			// Decoding with the same encoding used for output gives back the serialized text
			// unchanged.
			return new String(out.toByteArray(), encoding);
		}
		catch(Exception ignored) {
			return null;
		}
	}
	
	public void setOutputFormat(Format outputFormat) {
		if(outputFormat == null)
			throw new NullPointerException();
		
		this.outputFormat = outputFormat;
	}
	
	/**
	 * Get the raw JDOM document.
	 * @return The raw JDOM document.
	 */
	public Document getDocument() {
		return document;
	}
	
	public void setEncoding(String encoding) {
		// Only records the value; output uses the encoding passed to the write methods or taken
		// from the request context.
		this.encoding = encoding;
	}
	
	public String getEncoding() {
		return encoding;
	}
}
