package com.cymelia.docushare.pipeline.restlet;

import java.util.Date;

import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.representation.Representation;

/**
 * The cache state manages the state related to the cachability of a REST state.
 *
 */
public interface CacheStatus {
	/**
	 * @return True if the underlying data and thus item as a whole can be
	 *   cached or false otherwise.
	 */
	boolean isCacheable();
	
	
	/**
	 * @return The expiration date of the item.
	 */
	Date getExpirationDate();
	
	
	/**
	 * @return -1 if item is non-cacheable or the maximum age of how long the
	 *   item can be cached
	 */
	int getMaxAge();
	

	/**
	 * Add an add'l REST call to the state.
	 * 
	 * @param method
	 * @param response
	 * @param representation
	 */
	public void addRestCall(Method method, Response response, Representation representation);

	
	/**
	 * Add an add'l REST call to the state.
	 * 
	 * @param method
	 * @param stuple
	 */
	public void addRestCall(Method method, Stuple stuple);

	
	/**
	 * Add an add'l CacheState to the overall state.
	 * 
	 * @param cacheStatus
	 */
	public void addStatus(CacheStatus cacheStatus);

	
	/**
	 * Update the expiration date if the specified value is earlier than the
	 * stored value.
	 * 
	 * @param expirationDate
	 */
	public void updateExpirationDate(Date expirationDate);

	/**
	 * Update the max age if the specified value is less than the stored value
	 * of the expiration age.
	 * 
	 * @param maxAge
	 */
	public void updateMaxAge(int maxAge);

}
