/*
 * Guice scope that ties an instance to the DSTemplateRepresentation currently being processed. The
 * first get within a template creates the object and stores it as a template attribute named by
 * the key's string, and later gets return that stored object. Outside template processing, get
 * throws OutOfScopeException.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

/**
 * Implements {@link TemplateScoped} to provide an object used for the duration of 
 * the template processing
 *
 */
public class TemplateScope {
    private TemplateScope() {}

    static public final Scope REQUEST = new Scope() {
	    public <T> Provider<T> scope(final Key<T> key,  final Provider<T> creator) {
		final String name = key.toString();
		return new Provider<T>() {
		    public T get() {
			DSTemplateRepresentation template = DSTemplateRepresentation.getCurrent();
			if (null == template) {
			    throw new OutOfScopeException("Not in TemplateScope");
			}
			// Locking on the template makes the check-then-create step atomic, so concurrent
			// callers on one template share one instance.
			synchronized (template) {
			    @SuppressWarnings("unchecked")
				T current = (T) template.getAttribute(name);
			    // A creator that returns null leaves nothing stored, so the creator is called
			    // again on the next get.
			    if (current == null) {
				current = creator.get();
				template.setAttribute(name, current);
			    }
			    return current;
			}
		    }
		    public String toString() {
			return String.format("%s[%s]", creator, REQUEST);
		    }
		};
	    }
	    public String toString() {
		return "TemplateScope.REQUEST";
	    }
	};
}
