package com.cymelia.docushare.shadow.features;

import java.util.List;

/**
 * Keeps track of the interposer filter history on an object while an event is running.
 * 
 * 
 */
public interface EventFilterHistory {

	/** Add a filter. 
	 * 
	 * @param filter
	 */
	public void add(String filter);
	
	/** Get the history thus far. The final entry should always be the original client request.
	 * 
	 * @return
	 */
	public List<String> getHistory();
	
	/** Return the last item on the list. Will always be the original request.
	 * 
	 * @return
	 */
	public String getLast();
}
