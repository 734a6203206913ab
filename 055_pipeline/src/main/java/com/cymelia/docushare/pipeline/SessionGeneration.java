package com.cymelia.docushare.pipeline;

/**
 * generation id for resources
 */
public interface SessionGeneration {

	/**
	 * The current generation
	 */

	String getGenerationID();
	
	/**
	 * Setter for current generation of the resource.  
	 */
	void setGenerationIDMatch(String match);
	
	/**
	 * Getter for current generation of the resource.  
	 */
	String getGenerationIDMatch();
}
