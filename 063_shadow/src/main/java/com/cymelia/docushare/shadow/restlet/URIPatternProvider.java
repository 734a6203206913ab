/*
 * Keeps one URI pattern per thread: enter installs a new pattern and returns the previous one,
 * which the caller passes back to exit to restore it, so nested scopes unwind correctly.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

@Singleton
public class URIPatternProvider implements Provider<String> {

	private final ThreadLocal<String> currentStack;
	
	@Inject
	URIPatternProvider() {
		this.currentStack = new ThreadLocal<String>();
	}
	
	public String enter(String pattern) {
		String old = currentStack.get();
		currentStack.set(pattern);
		return(old);
	}
	
	public void exit(String old) {
		currentStack.set(old);
	}
	
	@Override
	public String get() {
		return(currentStack.get());
	}
}
