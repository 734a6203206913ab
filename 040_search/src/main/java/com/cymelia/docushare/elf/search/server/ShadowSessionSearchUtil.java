/*
 * Runs a command from a parameter map inside a shadow session. The "get" command fetches the JDOM
 * document for the map's "uri" through the inherited shadow access. The token and map are supplied
 * through an assisted-inject factory.
 */
package com.cymelia.docushare.elf.search.server;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.session.WithShadowSession;

import java.util.Map;

import org.jdom.Document;

/**
 * ShadowSessionSearchUtil is a ShadowSession that implements a single function:
 *     
 * get - get the document for a uri from the shadow access
 *
 */
public class ShadowSessionSearchUtil extends WithShadowSession {
    private final String token;
    private final Map map;

    @Inject public ShadowSessionSearchUtil(@Assisted String token, @Assisted Map map)
        throws Exception {
        this.token = token;
        this.map = map;
     }

    public Object body() throws Exception {

	String command;   	
    	try {

	   command = (String) map.get("command");
	    // A missing or empty "command" is rejected before any lookup, and the catch below prints
	    // and rethrows it.
	    if (command == null || command.length() == 0 ){
                System.out.println("ShadowSessionIndexUtil.body: Invalid parameter.");
                throw new Exception("ShadowSessionIndexUtil.body: Invalid parameter.");
            }
       if (command.equals("get")) {
	  
	     String uri = (String)map.get("uri");
	     Document doc; 
	     doc = getShadowAccess().get(uri);
	     return doc;
       }
       
       } catch (Exception e) {
	    System.out.println("ShadowSessionSearchUtil.body: caught exception: " + e);
	    e.printStackTrace();
	    throw e;
       }
       // Any command other than "get", for example "put", ends here and yields null rather than an
       // error.
       return null;
    }
    public String getToken() {
    	return token;
    }
}
