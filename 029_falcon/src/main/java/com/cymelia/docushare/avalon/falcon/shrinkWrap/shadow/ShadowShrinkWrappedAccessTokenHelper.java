/*
 * Dispatches access-token work to the injected set of token implementations, matching them by
 * service name. For a class name it builds a map from each property a token declares to that
 * token's service name, and caches the map per instance.
 */
package com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.falcon.shrinkWrap.shadow.accessToken.ShadowShrinkWrappedAccessToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class ShadowShrinkWrappedAccessTokenHelper {
	private final Set<ShadowShrinkWrappedAccessToken> shadowShrinkWrappedAccessToken;
	private HashMap<String, Map<String, String>> hmAccessTokenProperties = new HashMap<String, Map<String, String>>();
	
	
	@Inject
	public ShadowShrinkWrappedAccessTokenHelper(Set<ShadowShrinkWrappedAccessToken> shadowShrinkWrappedAccessToken) {
		this.shadowShrinkWrappedAccessToken = shadowShrinkWrappedAccessToken;
	}
	
	public Map<String, String> getAccessTokenProperties(String className) {
		// A class name that no token claims still caches an empty map, so the set is scanned only
		// once per class name.
		if (!hmAccessTokenProperties.containsKey(className)) {
			HashMap<String, String> tokenProperties = new HashMap<String, String>();
			for (ShadowShrinkWrappedAccessToken accessToken: shadowShrinkWrappedAccessToken) {
				List<String> lsProperties = accessToken.getAccessTokenProperties(className);
				if (lsProperties != null && lsProperties.size() > 0) {
					String serviceName = accessToken.getServiceName();
					for (String propertyName : lsProperties) {
						// If two tokens claim one property, the token iterated later wins.
						tokenProperties.put(propertyName, serviceName);
					}
				}
			}
			hmAccessTokenProperties.put(className, tokenProperties);
		}
		return hmAccessTokenProperties.get(className);
	}
	
	public void replaceTokenWithOwnerHandleIfAny(Element eObject, String serviceName) throws Exception {
		for (ShadowShrinkWrappedAccessToken accessToken: shadowShrinkWrappedAccessToken) {
			// Only the first token with a matching service name acts; an unknown name ends in a
			// plain Exception.
			if (accessToken.getServiceName().equals(serviceName)) {
				accessToken.replaceTokenWithOwnerHandleIfAny(eObject);
				return;
			}
		}
		throw new Exception("Unsupported token service " + serviceName);
	}
	
	public String requestAccessToken(String userName, String password, String serviceName) throws Exception {
		for (ShadowShrinkWrappedAccessToken accessToken: shadowShrinkWrappedAccessToken) {
			if (accessToken.getServiceName().equals(serviceName)) {
				// Uses the same lookup as replaceTokenWithOwnerHandleIfAny and returns the matched
				// token's result.
				return accessToken.requestAccessToken(userName, password);
			}
		}
		throw new Exception("Unsupported token service " + serviceName);
	}
	
}
