package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import java.util.Vector;

import org.w3c.dom.Node;

/**
  * Version object that is marked as a draft version when listed among the draft versions.
  */
public class DSMVersionObject extends DSVersionObject{
	public DSMVersionObject (DSSession session, Node objnode, String operation, Vector draftVersions, String mhandle) 
		throws DSException 
	{
                // The handle passed in is the new server handle; the object is built with isImport
                // false.
                super( session, objnode, operation, mhandle, false ); 
		// mark this version as a draft version if its handle is listed
		if(draftVersions != null){
			// Matched against the original metafile handle, not the new one.
			if(draftVersions.contains(this.handle)){
               			cat.debug("Drafter Version handle=" + this.handle);
				this.versionType = "draftVersion";	
			}
		}
	}
}
