/*
 * Fetches the governance groups from the local shadow REST service with a Restlet HTTP client and
 * builds a map from lowercased role name to object handle. main only calls getGovernanceGroup and
 * ignores what it returns. isLocalGroup sends a similar GET for one handle and reports whether the
 * reply lacks an LDAPPrincipals element. Both methods build the URL from LdapConstant, parse the
 * body only when the representation is available, release the resource before reading the parsed
 * document, and return a fallback value on any exception.
 */
package com.cymelia.falcon.directory.test;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.falcon.directory.util.LdapConstant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.data.Protocol;
import org.restlet.representation.Representation;
import org.restlet.resource.ClientResource;

public class TestEntry {

	/**
	 * Only isLocalGroup logs through this logger; getGovernanceGroup prints to standard output
	 * instead.
	 */
	private static Logger cat =Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");		

	public static void main(String[] args) {		
		getGovernanceGroup();

	}
	

	/**
	 * Any exception raised along the way, from the request, the parsing or the element lookups,
	 * makes the method return null instead of a partial map, so callers must check for null.
	 */
	public static HashMap<String,String> getGovernanceGroup() {
		
		System.out.println("LDAPRestfulUtil.getGovernanceGroup():Start get  governance group handles"); 
		try {
			//the key is lowercase of the governance group name, the value is the handle
			HashMap<String,String> hmGroups=new HashMap<String,String>();
			// With the constants shown, the request goes to the local server at
			// falcon/v1/shadow/elf/governanceGroups?system=true.
			String urlString=LdapConstant.LDAP_SERVER+LdapConstant.LDAP_SHADOWPATH+"elf/governanceGroups?system=true";			

			ClientResource clientResource=new ClientResource(urlString);
			Context jettyContext=new Context();
			Client client = new Client(jettyContext, Protocol.HTTP);
			// Attaches a freshly built HTTP client connector as the next handler, so the GET on
			// the following line goes out through it.
			clientResource.setNext(client);			
			Representation rep = clientResource.get();
			
			Document doc=null;      
			// When the response has no body, doc stays null and that null is what the
			// selectElement call below receives.
			if(rep.isAvailable()) {
	     
				doc=com.cymelia.docushare.util.JDOMUtil.jdomParse(rep.getStream());

			}
			// The stream is already parsed at this point, so the rest of the method works only on
			// the in-memory JDOM document.
			clientResource.release();

			Element eGroups=JDOMUtil.selectElement(doc,"found/objects");
			
			List<Element> children=eGroups.getChildren();      		
			Iterator<Element> it=children.iterator();    

			while(it.hasNext()) {
				Element eChild=it.next();
				// Keys are lowercased, so two groups whose role names differ only in case collapse
				// into one entry and the later handle overwrites the earlier one.
				String groupName=JDOMUtil.selectElement(eChild,"com.cymelia.xcm.elf.Governance/roleName").getText().toLowerCase();
				String handle=eChild.getAttributeValue("handle");
				System.out.println("LDAPRestfulUtil.getGovernanceGroup():"+groupName+" - "+handle); 
				hmGroups.put(groupName, handle);
 
			}
			
			return hmGroups;

		}
		catch(Exception e) {
			System.out.println("LDAPRestfulUtil.getGovernanceGroup() met exception:"+e);  
			return null;          
		}		

		
	}
	
	/**
	 * Returns true only when the reply parses and has no found/objects/object/LDAPPrincipals
	 * element. An exception also yields false, the same answer as a group that has the element.
	 */
	private static boolean isLocalGroup(String handle) {
		cat.debug("DirectoryServiceSync.isLocalGroup():Start querying com.cymelia.xcm.elf.LDAPPrincipals mixin for group "+handle);  
		try {
			String urlString=LdapConstant.LDAP_SERVER+LdapConstant.LDAP_SHADOWPATH+"object/"+handle+"/falcon";
			ClientResource clientResource=new ClientResource(urlString);
			Context jettyContext=new Context();
			Client client = new Client(jettyContext, Protocol.HTTP);
			clientResource.setNext(client);			
			Representation rep = clientResource.get();
			
			Document doc=null;      
			if(rep.isAvailable()) {
	     
				doc=com.cymelia.docushare.util.JDOMUtil.jdomParse(rep.getStream());

			}
			clientResource.release();
			Element eLDAPPrincipals=JDOMUtil.selectElement(doc,"found/objects/object/LDAPPrincipals");
			if(eLDAPPrincipals!=null) {
				return false;
			}
			else {
				cat.debug("DirectoryServiceSync.isLocalGroup():group "+handle+" does not enable com.cymelia.xcm.elf.LDAPPrincipals mixin");  
				return true;
			}
						
		}
		catch(Exception e) {
			cat.error("DirectoryServiceSync.isLocalGroup() met exception:"+e);  
			return false;          
		}		
	}

}
