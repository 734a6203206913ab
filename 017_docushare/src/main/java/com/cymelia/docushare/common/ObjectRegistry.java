package com.cymelia.docushare.common;

import com.cymelia.docushare.DSException;

import java.util.HashMap;
import java.util.Map;

/**
 * This singleton provides convenient access to an object registry that can be used for accessing common objects.
 * 
 */
public class ObjectRegistry {
	/**
	 * This stays null until initialize() runs. getObject dereferences it and throws
	 * NullPointerException before that.
	 */
	private static ObjectRegistry theRegistry;
	private Map singletons = new HashMap();
				
	/**
	 * Initialize singleton for custom use. The registry can be initialized once. Specifically, only the first initialization
	 * is allowed - all others result in a <code>DSException</code>
	 * @throws DSException Already initialized
	 */
	public static synchronized void initialize() throws DSException {
		// Only the first call succeeds. Any later call throws, even from another thread, because
		// the method is synchronized.
		if( theRegistry != null ) throw new DSException( DSException.INVALID_REQUEST, "Registry already initialized." );
		theRegistry = new ObjectRegistry();
	}
	
	/**
	 * Return the singleton.
	 * @return ObjectRegistry the <code>ObjectRegistry</code> singleton, or null if not initialized
	 */
	public static ObjectRegistry getRegistry() {
		return theRegistry;
	}
	
	/**
	 * A convenience method for retrieving a registered object from the registry.
	 * @return Object the object requested or null if not found
	 */
	public static Object getObject( String key ) {
		// Reads and registrations lock the same map, so a lookup never sees a half-done put.
		synchronized( theRegistry.singletons ) {
			return theRegistry.singletons.get( key );
		}		
	}
		
	/**
	 * Register a key-object pair. No over-writing. The key acts to uniquely identify the object.
	 * @param key String used to uniquely identify the object
	 * @param object Object to register
	 * @throws DSException Already exists
	 */
	public void registerObject( String key, Object object ) throws DSException {
		synchronized( singletons ) {
			// Keys are never overwritten or removed. Registering a second time throws
			// INVALID_REQUEST.
			if( singletons.containsKey( key )) throw new DSException( DSException.INVALID_REQUEST, "Object already registered." );
			singletons.put( key, object );
		}
	}			
}
