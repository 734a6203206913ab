/*
 * Caches compiled executables by URI, partitioned by the session generation ID read from the
 * injected provider on each call. get and cache both start from that ID; when cache creates the
 * map for a generation not yet seen, every other generation is dropped. Threads storing the same
 * URI race through putIfAbsent and all get back the first executable stored. With caching disabled
 * in DebugTransforms, get always misses and cache returns its argument unchanged.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.SessionGeneration;
import com.cymelia.docushare.pipeline.transforms.DebugTransforms;

import java.net.URI;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public abstract class XExecutableCache<X> { 

private final static Logger logger = Logger.getLogger(XExecutableCache.class.getName());

/**
 * Outer key is the generation ID, inner key the URI.
 */
private final ConcurrentMap<String, ConcurrentMap<URI, X>> crock = new ConcurrentHashMap<String, ConcurrentMap<URI, X>>();

@Inject Provider<SessionGeneration> sessionGenerationProvider;

@Inject DebugTransforms debugTransforms;

// returns the cached entry for the current generation, or null if there is none
public X get(URI transformURI) {
	if (!debugTransforms.getCacheEnabled()) return null;
	String generationID = sessionGenerationProvider.get().getGenerationID();

	ConcurrentMap<URI, X> cachelet  = crock.get(generationID);
	// A generation with nothing stored yet is a miss.
	if (cachelet==null) return null;
	
	return cachelet.get(transformURI);
}

public X cache(final URI transformURI, final X xsltExecutable) {
	if (!debugTransforms.getCacheEnabled()) return xsltExecutable;
	final String generation = sessionGenerationProvider.get().getGenerationID();

	// threads race to put 
	
	ConcurrentMap<URI, X> generationCache = crock.get(generation);
	if (generationCache == null) {
		ConcurrentMap<URI, X> newGenerationCache = new ConcurrentHashMap<URI, X>();
		generationCache = crock.putIfAbsent(generation, newGenerationCache);
		// If another thread created this generation's map first, putIfAbsent returns it and that
		// map is used.
		if (generationCache == null) generationCache = newGenerationCache;
		// on a new generation flush out all the old ones
		expireOldGenerations(crock.keySet(), generation);
	}	
		
	// putIfAbsent returns the existing entry when there is one, so the caller's executable is
	// discarded.
	X winner = generationCache.putIfAbsent(transformURI, xsltExecutable);
	if (winner != null) {
		// toss it, we were beaten out by another thread
		return winner;
	} else {
		return xsltExecutable;
	}
}


private void expireOldGenerations(Set<String> generations, String generation) {
	logger.warn(XExecutableCache.class.getSimpleName()+": Expiring generation cache " + this + " because of new generation " + generation);
	// retainAll on the key-set view removes entries from crock itself; keys {g1, g2} with
	// generation g2 leave only {g2}.
	generations.retainAll(Collections.singleton(generation));
}


}
