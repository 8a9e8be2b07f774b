/*
 * Checks AbstractXmlDocument through a small subclass tied to a root named config: encoding
 * detection while parsing, path selection, writing to a byte stream and to a servlet response, and
 * a root check on streams with and without mark support. The servlet request and response are
 * dynamic proxies, so only the calls the code makes get an answer, and the response records each
 * setter's first argument under its method name. The last two tests call XmlUtils directly for
 * root-name and encoding detection.
 */
package com.lf.commons.web.xml;

import static org.junit.jupiter.api.Assertions.*;

import com.lf.commons.web.RequestContext;
import com.lf.commons.xml.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class AbstractXmlDocumentTest {
	static class Config extends AbstractXmlDocument {
		Config() throws Exception {
			super(new URL("http://127.0.0.1/config.dtd"), "config");
		}
	}
	
	/**
	 * Holds non-ASCII letters, so a wrong encoding on read or write would change the text.
	 */
	static final String NAME = "Gr\u00FC\u00DFe";
	/**
	 * %s takes the encoding name; the comment and DOCTYPE come before the root element, so the
	 * root check has to skip them.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"%s\"?>\n<!-- head -->\n<!DOCTYPE config SYSTEM \"config.dtd\">\n"
			+ "<config version=\"2\"><name>" + NAME + "</name><item>a</item><item>b</item><size>42</size></config>";
	
	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, InvocationHandler handler) {
		// Every interface method goes to handler; a null answer is only usable for methods that
		// return an object or void.
		return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
	}
	
	@Test
	void parsesSelectsAndWrites() throws Exception {
		Config doc = new Config();
		for(String enc : new String[] {"UTF-8", "ISO-8859-1"}) {
			// The bytes use the same charset that the declaration names.
			ByteArrayInputStream in = new ByteArrayInputStream(String.format(XML, enc).getBytes(enc));
			// ByteArrayInputStream supports mark, so the root check can read ahead and rewind, and
			// parse then reads the same stream from its start.
			assertTrue(doc.isRootMatching(in));
			assertTrue(doc.parse(in));
			assertEquals(enc, doc.getEncoding());
			assertEquals(NAME, doc.selectElementValue("/config/name"));
		}
		// These selections read the ISO-8859-1 parse, which is the last one in the loop.
		assertEquals("2", doc.selectAttributeValue("/config/@version"));
		assertEquals(2, doc.selectNodes("//item").size());
		assertEquals(42, doc.selectNumber("/config/size"));
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(doc.writeTo(out, "ISO-8859-1"));
		String written = out.toString("ISO-8859-1");
		assertTrue(written.contains("encoding=\"ISO-8859-1\"") && written.contains(NAME), written);
		
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ServletOutputStream sos = new ServletOutputStream() {
			public void write(int b) { body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) { }
		};
		Map<String, Object> set = new HashMap<>();
		HttpServletResponse response = proxy(HttpServletResponse.class, (p, m, a) -> {
			if(m.getName().equals("getOutputStream"))
				return sos;
			// Records the first argument of every other call, so the content type and character
			// encoding set by writeResponse can be checked below.
			set.put(m.getName(), a[0]);
			return null;
		});
		HttpServletRequest request = proxy(HttpServletRequest.class,
				(p, m, a) -> m.getName().equals("getCharacterEncoding") ? "UTF-8" : null);
		// as the serving code does
		RequestContext.getInstance().setCharacterEncoding(request.getCharacterEncoding());
		assertTrue(doc.writeResponse(request, response));
		assertEquals("text/xml", set.get("setContentType"));
		assertEquals("UTF-8", set.get("setCharacterEncoding"));
		written = body.toString("UTF-8");
		assertTrue(written.contains("encoding=\"UTF-8\"") && written.contains(NAME), written);
		
		// The name element is never closed, so parse reports failure by returning false rather
		// than by throwing.
		assertFalse(doc.parse(new ByteArrayInputStream("<config><name></config>".getBytes("UTF-8"))));
	}
	
	@Test
	void rootCheckLeavesAStreamWithoutMarkWhole() throws Exception {
		Config doc = new Config();
		// PushbackInputStream has no mark support, so the root check answers false and leaves the
		// stream unread for parse.
		PushbackInputStream in = new PushbackInputStream(new ByteArrayInputStream(String.format(XML, "UTF-8").getBytes("UTF-8")));
		assertFalse(doc.isRootMatching(in));
		assertTrue(doc.parse(in));
		assertEquals(NAME, doc.selectElementValue("/config/name"));
	}
	
	@Test
	void hasRootNameSkipsTheHead() {
		// The comment and the entity value contain '>' and '<x>', which a plain scan would take
		// for tag ends or a root; only the real config element may count.
		assertTrue(XmlUtils.hasRootName("<?xml version=\"1.0\"?>\n<!-- a>b <x> -->\n"
				+ "<!DOCTYPE config [<!ENTITY e \"a>b<x>\">]>\n<config>", "config"));
		// configs is a different name, even though it begins with config.
		assertFalse(XmlUtils.hasRootName("<?xml version=\"1.0\"?><configs>", "config"));
		// Text inside an unfinished comment is not a root.
		assertFalse(XmlUtils.hasRootName("<!-- cut <config> ", "config"));
	}
	
	static String detect(byte[] head) throws IOException {
		return XmlUtils.detectEncoding(new ByteArrayInputStream(head));
	}
	
	@Test
	void detectEncodingFromBomOrDeclaration() throws IOException {
		// The first two inputs have no declaration, so their results come from the leading bytes
		// alone; the last case shows that an encoding attribute on an element is not read as the
		// declaration.
		assertEquals("UTF-8", detect(new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF, '<', 'a', '/', '>'}));
		assertEquals("UTF-16LE", detect(new byte[] {(byte)0xFF, (byte)0xFE, '<', 0, 'a', 0}));
		assertEquals("windows-1252", detect("<?xml version='1.0' encoding='windows-1252'?><a/>".getBytes("UTF-8")));
		assertEquals("UTF-8", detect("<?xml version=\"1.0\"?><a encoding=\"x\"/>".getBytes("UTF-8")));
	}
}
