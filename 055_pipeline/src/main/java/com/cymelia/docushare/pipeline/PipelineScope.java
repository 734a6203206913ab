/*
 * Scope that stores each object in the attributes of the pipeline currently running on the thread,
 * keyed by the Key's string form. The object is created on first request. Lookups never consult
 * enclosing pipelines, so a nested pipeline gets its own instances unless it stores one first. Use
 * outside any process call throws OutOfScopeException.
 */
package com.cymelia.docushare.pipeline;

import com.google.inject.Key;
import com.google.inject.OutOfScopeException;
import com.google.inject.Provider;
import com.google.inject.Scope;

public class PipelineScope {
    private PipelineScope() {};
    
    public static final Scope REQUEST = new Scope() {

	public <T> Provider<T> scope(final Key<T> key,
                final Provider<T> creator) {
                final String name = getName(key);
                
                return new Provider<T>() {

                    public T get() {
                        BasePipelineImpl pipelineImpl = BasePipelineImpl.getCurrent();
                        if (pipelineImpl == null ) { 
                                throw new OutOfScopeException("Not in PipelineScope");
                            }
                        T t = (T) pipelineImpl.getAttribute(name);
                        // A null from the creator is not stored, so the creator is called again on
                        // the next request.
                        if (t == null) {
                            t = creator.get();
                                pipelineImpl.setAttribute(name, t);
                        }
                        return t;
                    }

                    public String toString() {
                        return String.format("%s[%s]", creator, PipelineScope.REQUEST);
                    }
	                };
	            }
	
	  public String toString() {
	    return "PipelineScope.REQUEST";
	  }
    };
    
    public static <T> String getName(Key<T> key) {
    	return key.toString();
    }
}
