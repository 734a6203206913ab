/*
 * Listens for directory changes through a persistent search and turns each reported user or group
 * entry into a push operation. persistentSearch puts a change-notification control on the
 * inherited context _ctx and searches every entry under _sNamespaceRoot. It then loops over the
 * results with no exit of its own. Each result is classified by objectClass, copied into a fresh
 * LDAPObjectBean, and judged as add, modify, rename or delete. The judgement compares create and
 * modify timestamps and looks the entry up by GUID on a second context from DSServerChooser, and
 * the verdict goes to a DirectoryServiceSync made for that event.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.bean.LDAPObjectBeanProvider;
import com.cymelia.falcon.directory.service.DirectoryServiceConfig;
import com.cymelia.falcon.directory.service.DirectoryServiceSync;
import com.cymelia.falcon.directory.service.DirectoryServiceSyncFactory;
import com.cymelia.falcon.directory.util.LDAPRdnUtil;
import com.cymelia.falcon.directory.util.LdapConstant;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;

public class OracleDS extends DirectoryServer {
	
	/**
	 * Supplies the second context used for GUID lookups, kept apart from _ctx, which carries the
	 * persistent-search request control.
	 */
	private DSServerChooser serverChooser;
	
	/**
	 * Guice assisted injection: token and server name come from the caller through
	 * OracleDSFactory, and every other argument is injected.
	 */
	@Inject
	public OracleDS(@Assisted("token") String token,
			@Assisted("servername")String serverName,
			DirectoryServiceConfig ldapConfig, 
			LDAPObjectBeanProvider ldapObjectBeanProvider,
			DSServerChooser serverChooser,
			DirectoryServiceSyncFactory serviceSyncFactory,
			LDAPRdnUtil rdnUtil)
	{
		super(token,serverName,ldapConfig,ldapObjectBeanProvider,serviceSyncFactory,rdnUtil);
		this.serverChooser=serverChooser;
	}
	

	@Override
	public void persistentSearch()
	{		
		try
		{		
            SearchControls searchCtx = new SearchControls();
            // Scope follows the inherited _bSubtreeSearch flag, and the later GUID lookup reuses
            // the same scope.
            if(_bSubtreeSearch)
            	searchCtx.setSearchScope(SearchControls.SUBTREE_SCOPE);
            else
            	searchCtx.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                        
            // A null attribute list returns all attributes, which are needed because objectClass,
            // both timestamps and the GUID are read from each result.
            searchCtx.setReturningAttributes(null);
            
             String searchFilter ="(objectClass=*)";
            String searchBase =_sNamespaceRoot;
            // The control's OID is chosen by server type, so the same class can send a different
            // notification OID per configured server.
            NotifyControlOracle rspn_ctrl = new NotifyControlOracle(LdapConstant.getPersistentSearchOID(_serverBean.get_iServerType()));
            Control[] rqstCtls = new Control[] { rspn_ctrl };
            // Indicate that the request controls are to be used in subsequent requests.
             _ctx.setRequestControls(rqstCtls);
             // Start a persistent search.
             NamingEnumeration answer = _ctx.search(searchBase, searchFilter,searchCtx);
             
             
             //Here we get the orginal copy of current domain
             DirContext ctx2 = serverChooser.getServer(token, _sServerName)._ctx;
             
             // This is the same SearchControls object, not a copy, so the lookup shares the
             // persistent search's scope and attribute list.
             SearchControls searchCtls2 = searchCtx;
             
             String sObjectClass;
             
             while(true) {
                 cat.info( "DirectoryServer.persistentSearch:  waiting for changes" );
             	
                 // Waits for the next pushed change; any exception here or further down leaves the
                 // loop through the outer catch and ends the method.
                 SearchResult sr = (SearchResult)answer.next();
                 String srDN = sr.getName();
                 cat.info("DirectoryServer.persistentSearch:  Receive event from:" +srDN+" toStr="+sr.toString());
                 /*  Here we need to create a runnable to handl those push operations   */	
         		DirectoryServiceSync sync=serviceSyncFactory.create(token);
         	    
         		// A new bean per event, so fields such as _sNewRDN never carry over from an
         		// earlier change.
         		LDAPObjectBean itemBean = ldapObjectBeanProvider.get();
         		itemBean.set_sServerName(_sServerName);
                 
                 //First we check if the returned entry is a group or person
                 
                Attributes attrs = sr.getAttributes();
                Attribute objectClasses= attrs.get("objectClass");
       		    NamingEnumeration classes = objectClasses.getAll();
       		    // Stays true when no objectClass value matches either configured class, and such
       		    // entries produce no push at all.
       		    boolean ignore=true;// for receiving entries that are neither group nor person
       		    while (classes.hasMore()) 
       		    {
   		    	   sObjectClass=classes.next().toString(); 
   					// Values are checked in the order returned, with the user class tested before
   					// the group class for each value; the first value matching either one decides.
   					// For an entry whose values are top, group, person, the group class is matched
   					// at group and isUser becomes false.
   					if(sObjectClass.equalsIgnoreCase(_serverBean.get_sUserObjectClass()))
   					{
   						itemBean.setUser(true);
   						ignore=false;
   						break;
   					}
   					else if(sObjectClass.equalsIgnoreCase(_serverBean.get_sGroupObjectClass()))
   					{
   						itemBean.setUser(false);
   						ignore=false;
   						break;
   					}
       		    }
                 if(!ignore)
                 {
                	 // The result name is joined with _sNamespaceRoot to form the DN stored in the
                	 // bean; the rename branch builds the new DN the same way.
                	 itemBean.set_sRDN(srDN+","+_sNamespaceRoot);
         	    	 String sModifyTime;
         	    	 try{
         	    		 Attribute modifyTime=attrs.get(LdapConstant.getLdapModifyAttr(_serverBean.get_iServerType()));
         	    		 NamingEnumeration mofidy=modifyTime.getAll();
         	    		 // A modify-time attribute with no values is taken as a newly added entry.
         	    		 if(!mofidy.hasMore())
         	    		 {
                    		fillAttributes(itemBean,attrs);
                            cat.info("DirectoryServer.persistentSearch:  new Added:"+srDN);
                            sync.runPushOP(1, itemBean); // push add
                            continue;
         	    		 }
         	    		 else{
         	    			 sModifyTime=mofidy.next().toString();
         	    		 }
         	    	 }
         	    	 catch(Exception e)
         	    	 {
                		fillAttributes(itemBean,attrs);
                        cat.info("DirectoryServer.persistentSearch:  new Added:"+srDN);
                        sync.runPushOP(1, itemBean); // push add
                        continue;
         	    	 }
         	    	 Attribute createTime=attrs.get(LdapConstant.getLdapCreateAttr(_serverBean.get_iServerType()));
         	    	 NamingEnumeration create=createTime.getAll();
         	    	 // This read has no local catch, so an exception here leaves the while loop
         	    	 // through the outer handler.
         	    	 String sCreateTime=create.next().toString();
         	    	  
         	    	 // Equal create and modify times, compared case-insensitively, mean the entry
         	    	 // has not changed since creation, so it is pushed as an add.
         	    	 if(sCreateTime.equalsIgnoreCase(sModifyTime))
         	    	 {
                    		fillAttributes(itemBean,attrs);
                            cat.info("DirectoryServer.persistentSearch:  new Added:"+srDN);
                            sync.runPushOP(1, itemBean); // push add
                            continue;
         	    		 
         	    	 }
                	 
         	    	Attribute guidAttr=attrs.get(LdapConstant.getGUIDAtrr(_serverBean.get_iServerType()));
             		String guidFilter="";
             		
             		NamingEnumeration guidEnum=guidAttr.getAll();
             		// With no GUID value, nothing is pushed for this entry.
             		if(guidEnum.hasMore())
             		{
             			
             			byte[] asBytes = (byte[])guidEnum.next();
             		    for(int i=0;i<asBytes.length;i++)
             		    {
             		    	byte asByte=asBytes[i];
             		    	String hexString= Integer.toString(asByte,16);
             		    	// Masking with 255 turns a signed byte into 0..255, and single digits
             		    	// are zero-padded. For example byte -1 becomes ff and byte 10 becomes
             		    	// 0a, giving \ff\0a, the backslash-hex escaping an LDAP filter uses
             		    	// for binary values.
             		    	hexString=Integer.toHexString((int)asBytes[i]&255); // & 255 is necessary to get the last 2 digits
             		    	if(hexString.length()==1)
             		    		hexString="0"+hexString;
             		    	guidFilter+="\\"+hexString;
             		    }
             		    
             		    cat.info("DirectoryServer.persistentSearch:  the GUID is:"+guidFilter);
             		    String myFilter="("+LdapConstant.getGUIDAtrr(_serverBean.get_iServerType())+"="+guidFilter+")";
             		    // Runs on the listening thread, so each GUID lookup delays handling of the
             		    // next notification by one second.
             		    java.lang.Thread.sleep(1000);
                 		NamingEnumeration ctxEnum=ctx2.search(searchBase,myFilter,searchCtls2);
                 		// When no entry with this GUID remains under the search base, the change
                 		// is pushed as a delete without filling attributes.
                 		if(!ctxEnum.hasMore())
                 		{
                 		    cat.info("DirectoryServer.persistentSearch:  Deleted:"+srDN);
                 		    sync.runPushOP(4, itemBean); // push delete
                 		    continue;
                 		}
                 		else
                 		{
                 			SearchResult sr2 = (SearchResult)ctxEnum.next();
                 			String newSrDN = sr2.getName();
                 			// Names are compared case-insensitively: a GUID found under the same
                 			// name means modify, and a different name means rename.
                 			if(newSrDN.equalsIgnoreCase(srDN))
                 			{
                 				fillAttributes(itemBean,attrs);
                     		   cat.info("DirectoryServer.persistentSearch:  modify:"+srDN);
                     		   sync.runPushOP(2, itemBean); // push modify
                 			}
                 			else
                 			{
                 				itemBean.set_sNewRDN(newSrDN+","+_sNamespaceRoot);
                 				fillAttributes(itemBean,attrs);
                   		    	cat.info("DirectoryServer.persistentSearch:  rename from "+srDN+" to "+newSrDN);
                   		    	sync.runPushOP(3, itemBean); // push rename
                 			}	
                 		}
             		}//end of if GUID found

        
                 }//end of if not ignore
                 
            }//end of while(true) for listening for push changes
        }
        catch(Exception e)
        {
        	// Any exception, including one raised while waiting for changes, is only logged and
        	// ends the persistent search.
        	cat.error( e );
        }

	}
}
