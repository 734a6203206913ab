/*
 * Logs in to a repository server on localhost port 1099 as an admin and prints the name of each
 * class cloned from the Document class, leaving out Document itself. main gets the session from
 * getAdminSession and passes it to getAllCustomObjectsOfDocuments.
 */
package com.cymelia.docushare.test;

import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSSession;

import java.util.LinkedList;
import java.util.List;

public class Test {

	
	public static DSSession getAdminSession() {
		DSSession session2 = null;
		
		try {
			DSAdminSession session = null;
			
			// If the session is not a DSAdminSession, the cast throws and the catch leaves null as
			// the result.
			session = (DSAdminSession)DSFactory.createServer("localhost", 1099).createSession("DocuShare", "admin", "admin");
			
			session2 = session;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return session2;
	}
	
	public static List<String> getAllCustomObjectsOfDocuments(DSSession session) {
		
		List<String> odList = new LinkedList();
		
		try {
			DSClass[] dsClasses = session.getDSClasses();
			
			for(int i=0; i< dsClasses.length; i++) {
				
				// The name match ignores case, so a class named "document" is skipped as well.
				if(!dsClasses[i].getName().equalsIgnoreCase("Document")) {
					// check whether the other class is cloned from the Document class
					if(dsClasses[i].isClonedFrom(session.getDSClass("Document"))) {
						odList.add(dsClasses[i].getName());
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return odList;
	}
	
	public static void main(String[] args) {

		try {
			DSSession session = Test.getAdminSession();
			System.out.println("dssession: "+session);
			// A null session makes the helper throw inside its own try, so an empty list comes
			// back.
			List<String> documentList = Test.getAllCustomObjectsOfDocuments(session);
			for(int i=0; i< documentList.size(); i++) {
				System.out.println("documentList: "+documentList.get(i));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
