package com.cymelia.docushare.cli.objects;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAdminSession;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.cli.impl.DSImport;
import com.cymelia.docushare.cli.impl.ImportUtil;
import com.cymelia.docushare.impl.DSSessionSpecial;
import com.cymelia.docushare.impl.client.DSSessionImpl;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSPropTypes;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * One record read from an import or export metafile: loads handle, class, links, properties and
 * ACLs from its node, then creates or updates the object on this server and sets its links in a
 * later pass.
 */
public class DSImportObject{

	protected DSSession session = null;
	protected Node objnode = null;  // Deleted AFTER this object is processed!!!
						// So if you need more child Nodes or properties,
						//  you must add code for them here!

	protected Date modifiedDate = null, createDate = null;
        protected String modifiedHandle = null;  // This gets set to an importHandle for the user object
	public DSProperties props = null;
	public Map srclinks = null; // <String, Vector of Strings> 
	public Map destlinks = null; // <String, Vector of Strings> 
	public Vector acls = null; // vector of DSAclEntry objects.
	public String handle = null;    // Original handle in import metafile
	public String mhandle = null;   // New handle in this server
	public String classname = null, baseClassname = null, operation = null;
	public boolean isRoot = false, useReference = false, isImport = true; 

	static DSLogger cat = DSLogger.getInstance(DSImportObject.class);

	public DSImportObject(DSSession session, Node objnode, String operation, boolean isImport) throws DSException {
		this.operation = operation;
		this.session = session;
		this.objnode = objnode;
                this.isImport = isImport;
                if(!(this.isImport)){
                      // Outside import only "add" is ever carried out, whatever operation was
                      // passed in.
                      this.operation = "add"; // We're cauterizing the operation here!
                }
		// load() reads links before properties, because property loading and the precheck depend
		// on handle, classname and links being set.
		load();
        }

        // When the metafile was already read into memory, use this constuctor
        public DSImportObject(Node objnode, DSSession session, String operation, String mhandle, boolean isImport) throws DSException {
                this.operation = operation;
                this.session = session;
                this.objnode = objnode;
                this.isImport = isImport;
                if(!(this.isImport))
                      this.operation = "add"; // We're cauterizing the operation here!
                // resumeLoad() does not read properties or ACLs, so props stays null and add() and
                // replace() return at once unless props is set elsewhere.
                this.resumeLoad();
                // Assigned after resumeLoad(), so nothing in resumeLoad() sees this mhandle.
                this.mhandle = mhandle;
        }


        // When the metafile was already read into memory, use this resumeLoad to complete setup 
        protected void resumeLoad() throws DSException {
                this.loadLinks();  // Read the handle gufunk for this new Node
		Object tmp = null;

                // get the props Node for objnode and get modfied_date. 
                Node cld = ImportUtil.getChildNode(objnode, "props");
                // DATE is passed to convertValue to get a Date; a missing date comes back
                // as null and is filled in below.
                tmp = ImportUtil.getNodeValue(ImportUtil.getPropNode(cld, "modified_date"));
		modifiedDate  = (Date)ImportUtil.convertValue(tmp, DSPropTypes.DATE);
                tmp = ImportUtil.getNodeValue(ImportUtil.getPropNode(cld, "create_date"));
		createDate  = (Date)ImportUtil.convertValue(tmp, DSPropTypes.DATE);
                // Both dates end up non-null: with neither present both become now; with only
                // create_date present modified becomes now; with only modified_date present
                // create_date copies it.
                if ((modifiedDate == null) && (createDate == null)) {
                        modifiedDate = new Date();
                        createDate = modifiedDate;
                }
                else if ((modifiedDate == null) && (createDate != null)) {
                        modifiedDate = new Date();
                }
                else if ((createDate == null) && (modifiedDate != null)) {
                        createDate = modifiedDate;
                }
                // Needs destlinks, which loadLinks() filled in at the top of this method.
                this.setModifiedHandle();

        }// end of resumeLoad


	// Reads handle, classnames and links of objnode and validates them.
	protected void loadLinks() throws DSException {

		// With no node nothing is read and handle, classname and links stay null.
		if (objnode == null) { return; }	
		this.handle = ImportUtil.getNodePropValue(objnode, "handle");
		this.classname =  ImportUtil.getNodePropValue(objnode, "classname");
		this.baseClassname = ImportUtil.getNodePropValue(objnode, "baseClassname");
	
		// Empty strings are rejected the same as missing ones, with error code 8.
		if((this.handle == null) || (this.handle.length()==0) || (this.classname == null) || (this.classname.length()==0) ||
											(this.baseClassname == null) || (this.baseClassname.length()==0)){
		        cat.error("Invalid data.");
                        throw new DSException(DSException.INVALID_DATA);
		}
				
		// check the validity of classnames and baseClassnames
		if(!session.containsDSClass(this.baseClassname)){
		       cat.error("Invalid base classname, " + this.baseClassname);
		       throw new DSException(DSException.INVALID_DATA, "Invalid base classname, " + this.baseClassname);
		}
	        if(!session.containsDSClass(this.classname)){
                       cat.error("Invalid classname, " + this.classname);
                       throw new DSException(DSException.INVALID_DATA, "Invalid classname, " + this.classname);
                }

			// We need to call this only if the operation is ADD
			// Cuz otherwise, the object already exists.
			if(this.operation.equals("add") && !DSImport.isSingleImport) {
		           this.srclinks = ImportUtil.getSourceLinks(objnode);
			}
		   this.destlinks = ImportUtil.getDestinationLinks(objnode);
		// The precheck is done only during import
		if(isImport) {
			// A failed precheck only ends loading early; no exception is thrown and the caller
			// still goes on to load properties.
			if (!preProcessCheck()) {
				return;
			}
		} //end of if(isImport)
	}

	/**
	 * The object itself is handed to getObjectProps, so that call can see the handle, links and
	 * dates already read.
	 */
	protected void loadPropsAndAcl() throws DSException {

		try {
			this.props = ImportUtil.getObjectProps(this.session, this.objnode, this.classname, this.baseClassname, this.operation, this);
		}
		catch (DSException e) {
			cat.error("While getObjectProps() " + handle + " encountered: " + e.getMessage());
			throw e;
		}

		this.acls = ImportUtil.getAcls(this.objnode);
		// Store the acls of a subscription when not importing
		if (this.isImport == false && this.baseClassname.equals("Subscription")) {
			DSImport.subscriptionAcl.put(handle, acls);
		}
	
	}


	/**
	 * Only the first modifiedBy entry is used; an empty vector is logged and leaves modifiedHandle
	 * null.
	 */
	protected void setModifiedHandle() throws DSException {
                if(this.destlinks == null){ cat.debug(handle  + " destlinks == null"); }
		if ((this.destlinks != null) && (destlinks.containsKey("modifiedBy"))) {
        		if((destlinks.get("modifiedBy") != null)){
                		Vector modbyVec = (Vector)destlinks.get("modifiedBy");
				try {
					modifiedHandle = (modbyVec.firstElement()).toString();
				} catch ( NoSuchElementException e ) {
					cat.info("DSImportObject load() " + handle + " failed to get modifiedBy element from Vector: " + e.getMessage());
				}
			}
                }

	}


	protected void load() throws DSException {

		this.loadLinks();

		this.loadPropsAndAcl();

		// Same date defaults as resumeLoad(), but the filled-in values are also written back into
		// props so they are stored on the server.
		modifiedDate = (Date)props.getPropValue("modified_date");
		createDate = (Date)props.getPropValue("create_date");

		if (modifiedDate == null && createDate == null) {
			modifiedDate = new Date();
			props.setPropValue("modified_date", modifiedDate);
			props.setPropValue("create_date", modifiedDate);
		}
		// one of the props is not null then set the date to the not null values
		// because certain ds objects does not have both props
		// non-null case
		// if modified is null but create is not,  set modified to now
		else if (modifiedDate == null && createDate != null) {
			modifiedDate = new Date();
			props.setPropValue("modified_date", modifiedDate);
		}
		// if created is null but modified is not - set create to modified
		else if (createDate == null && modifiedDate != null) {
			props.setPropValue("create_date", modifiedDate);
		}
		this.setModifiedHandle();

	}


	/**
	 * Dispatch: "add" creates, "replace" overwrites every property, "modify" changes only those in
	 * the metafile; anything else fails with code 7.
	 */
	public void process() throws DSException {
		if(this.operation.equals("add"))      this.add();
		else if(this.operation.equals("replace"))  this.replace(true);
		else if(this.operation.equals("modify"))   this.replace(false);
		else{
		   cat.error("Invalid operation: " + this.operation);
		   throw new DSException(DSException.INVALID_OPERATION);
		}

		// Get rid of extra, unused memory
               if(!(this.baseClassname.equals("Group")) && !(this.baseClassname.equals("User"))){
                     this.acls = null;
	        }
		this.props = null;
                // The node is dropped here, so all node data setLinks() needs must already be
                // copied into fields.
                this.objnode = null;
	}


	public void add() throws DSException {

		if(this.props == null) { 
			return;
        	}
                 // Owner comes from the first "owner" link, mapped to its handle on this server.
                 Vector ownedByVec = (destlinks == null) ? null : (Vector)destlinks.get("owner");
		 String importHandle = (ownedByVec == null) ? null : (String)ownedByVec.firstElement();
		 importHandle = ImportUtil.getMappedHandle(importHandle); // look it up and set the maped hnd for this
		 DSHandle owner = null;
		 try {
			if(importHandle != null){
			   owner = new DSHandle(importHandle);
			}
			else if(DSImport.force){
			   owner = ImportUtil.getPrincipalHandle(session);
			}
		 }
		 catch (DSException e) {
			owner = null;
		 }

       		 DSAclEntry[] acls = (this.acls == null) ? null : 
			(DSAclEntry[])this.acls.toArray(new DSAclEntry[0]);

		// The -w option stops here, after all lookups but before anything is written.
		if(DSImport.what) return;  // skip if -w

		cat.debug("Creating " + this.classname + " object...");

		DSHandle nnow = null;

		String type = "containment";

		if (this.baseClassname.equals("Bulletin")) { 
            		type = "bulletin"; 
        	}
		else if (this.baseClassname.equals("Event")) { 
            		type = "event"; 
		}
		else if (this.baseClassname.equals("Subscription")) { 
            		type = "subscription"; 
		}

		// Import lets the server assign a new handle; otherwise the object is recreated under its
		// original handle.
		if (this.isImport == true) {
			nnow = ((DSSessionSpecial)session).recreateObject(null, this.props, type, null, owner, acls);	
		}
		else {
			nnow = ((DSSessionSpecial)session).recreateObject(new DSHandle(this.handle), this.props, type, null, owner, acls);
		}
		this.mhandle = nnow.toExternalForm();
		cat.debug("Object " + this.mhandle + " created.");
		if(this.isRoot){
			// Lacking admin privilege to add a root is only logged; the object itself stays
			// created.
			try{
				((DSAdminSession)session).addRoot(session.getObject(nnow, DSSelectSet.NO_PROPERTIES));
				cat.debug(nnow + " is added as root object.");
			}
			catch(DSAdminPrivilegeException e){
		  			cat.debug(nnow + " is not added as root object by " +
                                          session.getLoginPrincipalHandle().toExternalForm() + ". Message: " + 
                                          e.getMessage());
			}
		}

            	// The old to new handle mapping must be recorded before links are set, since later
            	// lookups go through getMappedHandle.
            	DSImport.addToHandleMap(this.handle, this.mhandle);  // keep mappings of handles
		this.addInstanceProps();
	}

	public void addInstanceProps() throws DSException {
		cat.debug("Setting instance property for " + mhandle);
		Node cld_node = ImportUtil.getChildNode(this.objnode, "props");
        	ArrayList instnprops = ImportUtil.getInstancePropNodes( cld_node );
		if(instnprops != null && instnprops.size() > 0)  {
			DSObject obj = session.getObject(new DSHandle(mhandle), DSSelectSet.NO_PROPERTIES);
			if (obj == null)  {
				cat.error("Object not found, " + mhandle);
				throw new DSException(DSException.NOT_FOUND, "Object not found, " + mhandle);
			}
			for (int i = 0; i < instnprops.size(); i++)  {
				ArrayList elem = (ArrayList)instnprops.get(i);
				String pname = (String)elem.get(0);
				int ptype = ((Integer)elem.get(1)).intValue();
				Object pvalue = elem.get(2);
				HashMap linkInfoMap = (HashMap)elem.get(3);
				HashMap dslist = (HashMap)elem.get(4);
				// Missing values of types STRING, TEXT and XML are stored as empty strings; for XML
				// the text then has "&gt;" turned back into ">".
				if ((pvalue == null)  && (ptype == DSPropTypes.TEXT || ptype == DSPropTypes.STRING || ptype == DSPropTypes.XML))
					pvalue = new String("");
                if(ptype == DSPropTypes.XML)
                   pvalue = pvalue.toString().replaceAll("&gt;", ">");
				obj.addInstanceProperty(pname, ptype, pvalue, linkInfoMap, dslist);
			}
			// One save covers all instance properties added in the loop.
			obj.save();
		}

	}

	public void replace(boolean fullReplace) throws DSException{
		if(this.props == null) {
			return;
        	}
                // For replace and modify the handle from the metafile is used unchanged as the
                // handle here.
                DSHandle handle = new DSHandle(this.handle); //TODO handle lookup
		this.mhandle = this.handle; //TODO handle lookup
		DSObject myobj = session.getObject(handle, DSSelectSet.ALL_PROPERTIES); 
		if (myobj == null) {
			throw new DSException(DSException.INVALID_HANDLE, "Invalid Handle.");
		}  
	       	// A fresh prototype gives the server-side default value for each property.
	       	DSProperties myProps = myobj.getDSClass().createPrototype();

		if(DSImport.what) return; // skip if -w

		// Names of the props to replace/modify
		String[] props = this.props.getPropNames();
		Node pnode = null;
		Node propsNd = ImportUtil.getChildNode(objnode, "props");
		// Loop over all props in Import object to do replace/modify
		for ( int i=0; i < props.length; i++) {
			DSPropDesc pdesc = this.props.getPropDesc(props[i]);
			Object pvalue = this.props.getPropValue(props[i]);
			if(pvalue == null){
			   	// set to the server side default if we're doing full replace and
				//  the prop hasn't been replaced already
				if(fullReplace){
					pnode = ImportUtil.getPropNode(propsNd, props[i]);
					if(pnode == null){ 
						pvalue = myProps.getPropValue(props[i]);
						if(pvalue == null) { pvalue = doClientWorkaroundNullReplace(pdesc); }
					}
				     	else { pvalue = doClientWorkaroundNullReplace(pdesc); } 
				}
				else  continue;  // This is a simple modify and prop isn't in map. So don't set anything
			}
                        
			// Only values that differ from what is stored are set, and read-only ones are logged
			// and skipped.
			if ( (pvalue != null) && (!pvalue.equals(myobj.get(props[i])))  )  {
                            
				if ( pdesc.isReadOnly() )  {
					cat.log(DSPriority.WARN, "Property "+ props[i] +" is readonly, can't be modified");
				}
				else  {
                                        if (!ImportUtil.skipProperty(this.baseClassname, props[i], true)) {
        					cat.debug(" *** Setting " + props[i] + " = " + pvalue);
        					myobj.set(props[i], pvalue);
                                        }
				}
			}
		}


		myobj.save();

		// Set ACLs
		// do not do for csvImport

		if(!(DSImport.isCSVImport)) {
			// ACLs are replaced only when the login principal can manage the object; otherwise
			// only logged.
			if ( myobj.canManage() )  {
       				DSAclEntry[] acls = (this.acls == null) ? null : 
					(DSAclEntry[])this.acls.toArray(new DSAclEntry[0]);
				if (acls != null) {
					myobj.replaceAclEntries(acls, false, false);
				}
			}
	    		else	{
				cat.info( session.getLoginPrincipalHandle() + " has no manager permission to modify ACL of "+ myobj.getHandle().toExternalForm() );
	    		}
		}

        	// keep mappings of handles
        	DSImport.addToHandleMap(this.handle, this.mhandle);
	}

	/**
	 * Returns "" for single-valued type 10 and for type 11, null for multi-valued type 10 and all
	 * other types, so null props are left unset.
	 */
	protected Object doClientWorkaroundNullReplace(DSPropDesc pdesc){
		if(pdesc != null) {
			if(pdesc.isMultiValued() && pdesc.getType() == DSPropTypes.STRING) return null;
			switch(pdesc.getType()) {
				case DSPropTypes.STRING:
				case DSPropTypes.TEXT: return "";
				default : return null;
			}
		}
		return null;
	}

        public void setLinks() throws DSException {
			cat.debug("DSImportObject.setLinks called. handle=" + this.handle + " mhand=" + this.mhandle);
                String mhand = this.mhandle;

		// Returns before the null-handle check, so -w never throws here.
		if(DSImport.what) return;

		if(this.useReference) return; // skip it
		
		// If the mhandle is null and the object is a group, the group has been replaced, and we 
		// should skip its acl's and membership settings for now!

		if ((mhand == null) && (this.baseClassname.equals("Group"))) { return; }
		else if (mhand == null) {
                   throw new DSException(DSException.NOT_INITIALIZED);
               	}

		// These two users get ACLs and modify data through the admin session only; their links are
		// not set.
		if((this.handle.equals("User-1")) || (this.handle.equals("User-2"))){
                    cat.debug("Process User-1, User-2 modifyBy & ACL");
                    DSAdminSession adminSession = session.getAdminSession();
                    DSUser nuser = (DSUser)adminSession.getObject(new DSHandle(mhand), DSSelectSet.NO_PROPERTIES);
	            // Assumes acls was loaded; process() keeps User and Group ACLs for this pass.
	            DSAclEntry[] acls = (DSAclEntry[])this.acls.toArray(new DSAclEntry[0]);
		    nuser.replaceAclEntries(acls, false, false);
		    if(modifiedDate != null){
			DSHandle modifiedByH = null;
			if(modifiedHandle != null){
       	                   	 String modifiedByMH = ImportUtil.getMappedHandle(modifiedHandle); 
		          	 modifiedByH = new DSHandle(modifiedByMH); 
			}
            		((DSSessionImpl)DSImport.adminUserSession).recreateModifyData(new DSHandle(mhand),
				modifiedDate, modifiedByH);
                    }
		}
	    // System groups: ACLs, static membership and modifyBy
	    else if ((this.handle.equals("Group-1")) || (this.handle.equals("Group-2")) || (this.handle.equals("Group-3")) || (this.handle.equals("Group-4")) || (this.handle.equals("Group-5"))) {
                    DSAdminSession adminSession = session.getAdminSession();
                    DSGroup nuser = (DSGroup)adminSession.getObject(new DSHandle(mhand), DSSelectSet.NO_PROPERTIES);
	            DSAclEntry[] acls = (DSAclEntry[])this.acls.toArray(new DSAclEntry[0]);
		    nuser.replaceAclEntries(acls, false, false);
		    // static group membership case: if any of the static grp, has membership, do it below
		    if ((this.handle.equals("Group-1")) || (this.handle.equals("Group-2")) || (this.handle.equals("Group-3"))) {
			cat.debug("Set membership for system group " + this.handle + " mhandle=" + this.mhandle);
                        Vector mval = (destlinks == null) ? null : (Vector)destlinks.get("membership");
                        for ( int j=0; mval != null && j < mval.size(); j++) {
                                String mlk = ImportUtil.getMappedHandle((String)mval.get(j));
                                if (mlk == null) continue; // no permitted target
                                try {
                                	DSObject aL = adminSession.getObject(new DSHandle(mlk), DSSelectSet.NO_PROPERTIES);
                                        DSPrincipal amem = (DSPrincipal)aL;
                                        nuser.addMember(amem);
                                }
                        	catch (DSException e) { } // next member
                        }
		    }
		    // end of static group membership case
		    if(modifiedDate != null){
			DSHandle modifiedByH = null;
			if(modifiedHandle != null){
       	                   	 String modifiedByMH = ImportUtil.getMappedHandle(modifiedHandle); 
		          	 modifiedByH = new DSHandle(modifiedByMH); 
			}
	            ((DSSessionImpl)DSImport.adminUserSession).recreateModifyData(new DSHandle(mhand), modifiedDate, modifiedByH);
		    }
	    }

		// For the rest, objects may have ACLs and links to set. 

		else  {
			// Every other object gets source and destination links, then its modify date and
			// modifier.
			DSObject myobj = session.getObject(new DSHandle(mhand), DSSelectSet.NO_PROPERTIES);
			if (myobj == null)  { 
        	 	        cat.error("Object not found, " + mhand);
				throw new DSException(DSException.NOT_FOUND, "Object not found, " + this.mhandle);
			}

                        cat.debug("Setting source links for " + mhand);
			ImportUtil.setSourceLinks(this.session, myobj, this.srclinks);

                        cat.debug("Setting destination links for " + mhand);
			ImportUtil.setDestinationLinks(session, myobj, this.destlinks);

			if(operation.equals("add") || (operation.equals("replace"))){ 
                   		if(DSImport.userFlag) cat.debug("Login pricipal is " + session.getLoginPrincipalHandle().toExternalForm() +
		       		", use " + DSImport.adminUserSession.getLoginPrincipalHandle().toExternalForm() + " for recreateModifyData() on " + mhand);
	   			if(this.modifiedHandle == null){
				// No modifier handle in the metafile
			     ((DSSessionImpl)DSImport.adminUserSession).recreateModifyData(new DSHandle(mhand),
				modifiedDate, null);
                }
	        	else {
         			String modval = ImportUtil.getMappedHandle(this.modifiedHandle);
	   			DSUser modByUser = null;
	   			try{
				   	// If the mapped modifier cannot be fetched, the modify data is recreated with
				   	// no modifier.
				   	modByUser = (modval == null) ? null : (DSUser)session.getObject(new DSHandle(modval), DSSelectSet.NO_PROPERTIES);
				   	if(modByUser != null){
	          				((DSSessionImpl)DSImport.adminUserSession).recreateModifyData(
                                        	new DSHandle(mhand), modifiedDate, new DSHandle(modval));
						if("User-1".equals(modval)) cat.warn("Object " + this.handle + " modified by " + modval + "(Guest). Please contact DocuShare Support");
                    			}
			   	}
				catch(DSException e){
                  			((DSSessionImpl)DSImport.adminUserSession).recreateModifyData(new DSHandle(mhand), modifiedDate, null);
					cat.warn("Login principal could not find " + modval + " on server -> hence modified_by = login principal.");
				}
	        	}
			}

		// Group ACLs are applied after links and membership; failures are logged and do not stop
		// the import.
		if (baseClassname.equals("Group") && !DSImport.isCSVImport) {
			try {
				DSGroup nuser = (DSGroup)session.getObject(new DSHandle(this.mhandle), DSSelectSet.NO_PROPERTIES);
				DSAclEntry[] acls = (DSAclEntry[])this.acls.toArray(new DSAclEntry[0]);
				nuser.replaceAclEntries(acls, false, false);
			}
			catch ( Exception e ) {
				cat.error("Reset Permission of Group " + this.mhandle + " meet exception: " + e.getMessage());
			}
		}
	} // end of ELSE
    } //end of setLinks()

        /**
         * Returns false with no node or when any link or ACL target cannot be looked up in the
         * session.
         */
        public boolean preProcessCheck() throws DSException {

                if (objnode == null) {
                        return false;
                }

		// These messages are extremely verbose. They should only be written if
		//  trace logging is turned on
   if(cat.isTraceEnabled()){
	if( handle != null ){
        	if( !handle.startsWith("Version-") ){
        		if( !handle.startsWith("Rendition-") )
               			cat.trace("For " + handle + " going to call checkSourceLinks() checkDestinationLinks() checkAcls()");
        	}
	}
   }
		// Following methods need session, as they do lookup
                if (!ImportUtil.checkSourceLinks(session, srclinks) || !ImportUtil.checkDestinationLinks(session, destlinks) || !ImportUtil.checkAcls(session, objnode)) {
                        cat.debug("preProcessCheck failed.");
                        return false;
                }

                return true;

        }

	/**
	 * Orders by the numeric id in the handle.
	 */
	protected int compare(DSImportObject other) {
		int myid = ImportUtil.idFromHandle(handle);
		int otherid = ImportUtil.idFromHandle(other.handle);
		if(myid < otherid) return -1;
		else if(myid == otherid) return 0;
		else return 1;  // Myid > otherid
	}

	// Insert any priority object into a vector so that the vector is in 
	// ascending [descending] order of object id (Insertion order, not modified-date order).
	protected void insertToSortedVector(Vector v){ insertToSortedVector(v, true); }
	/**
	 * Inserts before the first element that sorts after this one, so equal ids keep arrival order;
	 * with none found, appends at the end.
	 */
	protected void insertToSortedVector(Vector v, boolean ascending) {
		for(int i=0; i<v.size(); ++i){
			int comp = compare((DSImportObject)v.elementAt(i));
			if(ascending == (comp < 0)) {
				v.add(i, this);
				return;
			}
		}
		v.add(this);
	}

} // end of class
