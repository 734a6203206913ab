/*
 * Builds a document import object from a metafile node through the parent constructor, then takes
 * the handles under its "draftVersion" destination link as its draft versions and logs each one.
 */
package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Vector;

import org.w3c.dom.Node;

/**
  * Document object that also records its draft versions.
  */
public class DSMDocumentObject extends DSDocumentObject{
	public DSMDocumentObject (DSSession session, Node objnode, String operation) throws DSException{ 
                super( session, objnode, operation, false ); 
        	// destlinks has to be read after super() returns, because the parent constructor is
        	// what fills it in.
        	if(this.destlinks.containsKey("draftVersion")){
                	this.draftVersions = (Vector) this.destlinks.get("draftVersion");
			for(int i=0; i < this.draftVersions.size(); i++){
               			cat.debug("Doc draftversion=" + this.draftVersions.elementAt(i));
			}
		}
	}
}
