package com.cymelia.docushare.shadow.features.elf;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.servlet.SessionScoped;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jdom.Document;

/**
 * Guava cache of documents keyed by a "claim ticket", with an expireAfterWrite of 1 hour.
 * An entry is dropped once it is retrieved through remove, or when it expires.
 */
@SessionScoped
public class SessionStore {

	/**
	 * Entries expire one hour after their last put, whether or not they were read.
	 */
	private final Cache<String, Document> store = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.HOURS)
			.build();

	public String add(Document d) {
		String key = UUID.randomUUID().toString();
		store.put(key, d);
		return key;
	}

	/**
	 * Overwrites any document already stored under requestedKey.
	 */
	public String add(Document d, String requestedKey) {
		store.put(requestedKey, d);
		return requestedKey;
	}

	public boolean exists(String requestedKey) {
		return store.getIfPresent(requestedKey) != null;
	}

	/**
	 * Single-use retrieval: a found document is invalidated, so a second call with the same key
	 * returns null.
	 */
	public Document remove(String key) {
		Document d = store.getIfPresent(key);
		if (d != null) {
			store.invalidate(key);
		}
		return d;
	}

}
