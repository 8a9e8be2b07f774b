package com.lf.commons.web;

/**
 * The context of the request the current thread serves.
 */
public class RequestContext {
	/** One context per thread */
	private static final ThreadLocal<RequestContext> CONTEXTS = ThreadLocal.withInitial(RequestContext::new);
	
	/** The current request's character encoding */
	private String characterEncoding = null;
	
	/**
	 * @return The context of the current thread's request
	 */
	public static RequestContext getInstance() {
		// withInitial gives each thread its own context on its first call, so this never returns
		// null.
		return CONTEXTS.get();
	}
	
	/**
	 * @return The current request's character encoding or <code>null</code> if not set
	 */
	public String getCharacterEncoding() {
		return characterEncoding;
	}
	
	/**
	 * Set by the code that serves the request, <code>null</code> at its end.
	 * @param characterEncoding The request's character encoding
	 */
	public void setCharacterEncoding(String characterEncoding) {
		// On a pooled thread the context outlives the request, so the value must be reset to null
		// at its end or the next request on that thread sees it.
		this.characterEncoding = characterEncoding;
	}
}
