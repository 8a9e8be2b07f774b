package com.lf.commons.i18n;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 	The texts of one locale, read from a texts file: UTF-8 lines "key=value" split at the first
 * 	'=', lines starting with '#' are comments, blank lines are ignored. Keys may hold ':', which
 * 	is why java.util.Properties is not used. The table also counts objects registered with it.
 */
public class TextTable {

	/**
	 * Hashtable synchronizes each call and takes no null keys or values; load never produces
	 * either.
	 */
	private final Map<String, String> texts = new Hashtable<String, String>();
	/** Registration counts per kind, keyed by object identity. */
	private final Map<Integer, Map<Object, Integer>> counts = new Hashtable<Integer, Map<Object, Integer>>();

	public TextTable() {
	}

	/**
	 * 	Add the texts of a texts file; a key read again replaces the earlier text.
	 * 
	 * 	@param	in	The texts file; it is not closed.
	 */
	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			int eq = line.indexOf('=');
			// The trim makes indented '#' lines comments too. A line without '=' is dropped rather
			// than read as a key with no text.
			if (line.trim().startsWith("#") || eq < 0) continue;
			// Only the key is trimmed; the value keeps its spaces, so "a = b" stores " b" under
			// "a".
			this.texts.put(line.substring(0, eq).trim(), line.substring(eq + 1));
		}
	}

	/**
	 * 	@return	The keys of all texts (empty when nothing was loaded).
	 */
	public Set<String> getKeys() {
		// A live view: clear() or a later load changes what a caller already holds.
		return this.texts.keySet();
	}

	/**
	 * 	Remove all texts.
	 */
	public void clear() {
		this.texts.clear();
	}

	/**
	 * 	@param	key		The key, "<class name>:<KEY>" for class texts.
	 * 	@param	type	The type wanted; texts are strings, so another type throws a ClassCastException.
	 * 	@return	The text, or null when there is none.
	 */
	public Object getValue(String key, Class type) {
		// A missing key gives null, which cast passes through for any type.
		return type.cast(this.texts.get(key));
	}

	/**
	 * 	Count one more registration of an object.
	 * 
	 * 	@param	o		The object.
	 * 	@param	owner	The class the object is registered for (the count does not depend on it).
	 * 	@param	kind	The kind of registration; each kind is counted on its own.
	 */
	public synchronized void registerObject(Object o, Class owner, int kind) {
		Map<Object, Integer> byObject = this.counts.get(kind);
		if (byObject == null) {
			// Identity, not equals: two equal but distinct objects are counted apart.
			byObject = new IdentityHashMap<Object, Integer>();
			this.counts.put(kind, byObject);
		}
		Integer n = byObject.get(o);
		byObject.put(o, (n == null) ? 1 : n + 1);
	}

	/**
	 * 	@param	o		The object.
	 * 	@param	kind	The kind of registration.
	 * 	@return	How often the object was registered with that kind.
	 */
	public synchronized int countObject(Object o, int kind) {
		Map<Object, Integer> byObject = this.counts.get(kind);
		Integer n = (byObject == null) ? null : byObject.get(o);
		// An object never registered, under that kind or at all, counts 0.
		return (n == null) ? 0 : n;
	}
}
