package com.lf.commons.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XML helpers working on the head of a document.
 */
public class XmlUtils {
	/** Skips text, processing instructions (the declaration too), comments and the DOCTYPE up to the root element's name */
	private static final Pattern ROOT = Pattern.compile(
			"(?:[^<]|<\\?.*?\\?>|<!--.*?-->|<!DOCTYPE(?:\"[^\"]*\"|'[^']*'|\\[.*?\\]|[^>\"'\\[])*>)*"
			+ "<([^\\s/>!?][^\\s/>]*)[\\s/>]", Pattern.DOTALL);
	/** The encoding in the XML declaration */
	private static final Pattern ENCODING = Pattern.compile(
			"<\\?xml\\s[^>]*?encoding\\s*=\\s*[\"']([A-Za-z][A-Za-z0-9._-]*)[\"']");
	/** The most bytes read to find the XML declaration */
	private static final int MAX_HEAD = 1024;
	
	/**
	 * Private, so the class is never instantiated.
	 */
	private XmlUtils() {
	}
	
	/**
	 * Checks the name of the document's root element.
	 * @param xmlHead The start of the document, at least up to the root element's name
	 * @param rootName The expected root name
	 * @return Whether the root element has this name
	 */
	public static boolean hasRootName(String xmlHead, String rootName) {
		Matcher m = ROOT.matcher(xmlHead);
		// lookingAt anchors at the start of the head. Group 1 is the first element name after the
		// prolog: "<?xml version='1.0'?><feed x='1'>" gives "feed". The comparison is exact,
		// prefix included.
		return m.lookingAt() && m.group(1).equals(rootName);
	}
	
	/**
	 * Detects a document's encoding from its byte order mark or else its XML declaration.
	 * Reads the stream up to the end of the declaration; the caller resets it.
	 * @param in The XML stream at its start
	 * @return The encoding, UTF-8 if neither tells it
	 */
	public static String detectEncoding(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		int b;
		// Stops at the first '>' or at MAX_HEAD bytes, so it reads the declaration and no further;
		// without a declaration it stops after the first tag.
		while(head.length() < MAX_HEAD && (b = in.read()) >= 0) {
			head.append((char)b);
			if(b == '>')
				break;
		}
		String s = head.toString();
		// EF BB BF is the UTF-8 byte order mark.
		if(s.startsWith("\u00EF\u00BB\u00BF"))
			return "UTF-8";
		if(s.startsWith("\u00FE\u00FF"))
			return "UTF-16BE";
		if(s.startsWith("\u00FF\u00FE"))
			return "UTF-16LE";
		// lookingAt needs the declaration at the very first char, so any text before it gives
		// UTF-8.
		Matcher m = ENCODING.matcher(s);
		// The name must start with a letter; encoding="ISO-8859-1" gives "ISO-8859-1".
		return m.lookingAt() ? m.group(1) : "UTF-8";
	}
}
