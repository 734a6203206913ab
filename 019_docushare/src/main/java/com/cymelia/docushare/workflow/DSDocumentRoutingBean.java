package com.cymelia.docushare.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Document routing bean - holds static routing scripts and attributes.
 *
 */
public class DSDocumentRoutingBean implements Serializable {
		
	/**
	* list of step information (ArrayList of DSStepInfo objects)
	*/			
	public ArrayList stepInfos = null;
	
	/**
	* XML representation of route
	*/
	public String stepXML = null;
	
	/**
	* Routing workflow attributes (handle, routename, routedescription, etc, name)
	*/		
	public HashMap routingInfo = new HashMap();		

}
