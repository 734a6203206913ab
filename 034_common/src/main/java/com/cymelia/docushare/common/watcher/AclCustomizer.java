package com.cymelia.docushare.common.watcher;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Logger;

public class AclCustomizer {
	
	/**
	 * Static and shared by all calls: a non-null logger passed to customize replaces it for every
	 * later call, and a null logger keeps the previous one.
	 */
	private static Logger mLogger= null;
	private AclCustomizer(){} //disable constructor
	
	
	public void customize(String aclValue, DSAclEntry[] parentAcl, DSSession dssession, 
			DSDocument myDoc, String docName, Logger logger) {
		customize(aclValue, parentAcl, dssession, myDoc, docName, logger, null);
	}
	
	
	public static void customize(String aclValue, DSAclEntry[] parentAcl, DSSession dssession, 
								DSDocument myDoc, String docName, Logger logger, String permission) {
		if(logger!=null) mLogger= logger;
		boolean ACLSpec= false;
		// Capacity hint only; parentAcl must be non-null, and an empty parentAcl gives a zero
		// capacity.
		Set smallACL= new HashSet(Math.max(parentAcl.length-1, 0));
		
		// First try to apply and enhance ACL User supplied value.
		if (!aclValue.trim().equals("owner") && !aclValue.trim().equals("inherit") && 
				!aclValue.trim().equals("ownerwrite")) { //not 'inherit' and not 'ownerwrite' nor 'owner'
			String infoStr= "modify ACL for " + docName + " by ACL specification -> " +aclValue;
			logInfo("Going to " + infoStr);
			try {
				// Any DSException from makeAclEntry or modifyAclEntries is logged and leaves
				// ACLSpec false, so the inherit and ownerwrite branches below still run for a
				// non-keyword value.
				smallACL= makeAclEntry(aclValue.trim(), dssession);
				// Apply the ACL again
				if (smallACL.size() > 0) {
					myDoc.modifyAclEntries((DSAclEntry[])smallACL.toArray(new DSAclEntry[0]), null, null, true/*applyToFile*/, false);
					ACLSpec= true;
				} else {
					//makeAclEntry() failed. Fall through to apply permission
					aclValue= permission;
				}
			} catch (DSException e) {
				logWarn("Failed to " + infoStr + ": " +e.getMessage());
			}
		}

		// When the specification yielded no entries, aclValue now holds permission, so a null
		// permission makes this trim() throw NullPointerException.
		if (!ACLSpec && !aclValue.trim().equals("owner")) {
			if(aclValue.trim().equals("inherit") ) {
				String infoStr= "modify ACL for " + docName + " by inheritance" ;
				logInfo("Going to " + infoStr);
				try {
					for(int i=0; i<parentAcl.length; i++) {
						// The session principal is left out of the copied ACL, so the document
						// owner entry is never replaced by the parent's entry.
						if(!parentAcl[i].principal.equals(dssession.getLoginPrincipalHandle()) ) { //not owner of this document
							smallACL.add(parentAcl[i]);
						}
					}
					myDoc.modifyAclEntries((DSAclEntry[])smallACL.toArray(new DSAclEntry[0]), null, null, true/*applyToFile*/, false);
				} catch (DSException e) {
					logWarn("Failed to " + infoStr + ": " +e.getMessage());
				}
			} else if(aclValue.trim().equals("ownerwrite") ) {
				String infoStr= "modify ACL for " + docName + " by inheritance and restrict write to owner" ;
				logInfo("Going to " + infoStr);
				try {
					for(int i=0; i<parentAcl.length; i++) {
						if(parentAcl[i].principal.equals(dssession.getLoginPrincipalHandle())) { //skip the owner of this document
							continue;
						} 

						if(parentAcl[i].principal.equals(DSGroup.content_admin_handle)) {
							// Skip the content-admin group.
							continue;			
						}

						// Write, write-linked and manage rights are dropped by rebuilding the
						// entry from its read-side bits only; for example read-object plus search
						// gives 0x4 | 0x8 = 0xC.
						if(parentAcl[i].hasWriteLinkedPermission() || parentAcl[i].hasWriteObjectPermission() || parentAcl[i].hasManagePermission()) {
							int permBits= 0x0;
							if(parentAcl[i].hasReadHistoryPermission()) permBits |= 0x40;
							if(parentAcl[i].hasReadLinkedPermission())  permBits |= 0x20;
							if(parentAcl[i].hasReadObjectPermission())  permBits |= 0x4;
							if(parentAcl[i].hasSearchPermission())      permBits |= 0x8;

							DSAclEntry reduced= new DSAclEntry(parentAcl[i].principal, permBits);
							logDebug("Reduced permission bits of " + parentAcl[i].principal + " from parent ACL to " +reduced.permissions);
							smallACL.add(reduced);
						} else { //no write bit to turn off so add direct to new ACL
							smallACL.add(parentAcl[i]);
						}
					}
					myDoc.modifyAclEntries((DSAclEntry[])smallACL.toArray(new DSAclEntry[0]), null, null, true/*applyToFile*/, false);
				} catch (DSException e) {
					logWarn("Failed to " + infoStr + ": " +e.getMessage());
				}
			}
		}
	}



	/* Parse the ACL comma delimited string and assemble 
	 * 1. the user/group handle in first item 
	 * 2. the SRWM bits in the second item.
	 */
	private static HashSet makeAclEntry(final String aclSpecs, final DSSession dssession) {

		LinkedList ll = CsvParser.parseOneLine(aclSpecs);
		logDebug("Parsed \"" + aclSpecs + "\" into " +ll);

		HashSet smallAcl = new HashSet();
		for(int i = 0; i < ll.size(); i++) {
			String anAclSpec= (String) ll.get(i);
			logDebug("\t" + "i=" + i +" " +anAclSpec);

			/*See if we can parse it*/
			int plusIndex = anAclSpec.indexOf("+");
			if(plusIndex < 0) {
				logWarn("\t" +"\"" +anAclSpec +"\" does not contain the plus symbol, skipped");
				continue;
			}

			String handleStr = anAclSpec.substring(0,plusIndex);
			handleStr= handleStr.trim();
			logDebug("\t" + "handleStr = \"" +handleStr +"\"");

			// Validate the handle
			// 1. make sure its long enough.
			if(handleStr.length() < 3) {
				logWarn("\t" +"\"" +handleStr +"\"" +" is too short, invalid DocuShare handle");
				continue;
			}

			// Compares against the trimmed length, so "handle+   " with only trailing spaces is
			// also rejected as lacking permission letters.
			if(plusIndex == (anAclSpec.trim().length()-1)) { // Plus symbol is last char of OneACL,
				logWarn("\t" +"\"" +anAclSpec +"\"" +" is missing permission bits specification, skip");
				continue;
			}
			String permBitsStr= anAclSpec.substring(plusIndex+1,anAclSpec.length());
			permBitsStr= permBitsStr.toUpperCase();

			// See if this the Group-2
			try {
				// The content-admin group and the session principal are never taken from the
				// specification, matching how the inherit branches treat them.
				if( (handleStr.equals(DSGroup.content_admin_handle.toString() )) ||
					(handleStr.equals( dssession.getLoginPrincipalHandle().toExternalForm() )) ) {
					// Always skip content-admin and the current session principal.
					logInfo("Skip Group-2 DSGroup.content_admin_handle and current session principal");
					continue;
				}
			} catch (DSException e) {
				logWarn("DSException when calling getLoginPrincipalHandle() e: " +e.getMessage() +", skipped");
				continue;
			}

			// 2. make sure that the principal actually exists and its a user or a group
			DSObject unknown;
			try {
				unknown = dssession.getObject(new DSHandle(handleStr));
			} catch (DSException e) {
				logWarn("\t" +"\"" +handleStr +"\"" +" does not exist, skipped");
				continue;
			}
			
			try {
				if("User".equals(unknown.getDSClass().getName()) == false &&
				   "Group".equals(unknown.getDSClass().getName()) == false) { //not user nor group
					logWarn("\t" +"\"" +handleStr +"\"" +" is not DSUser nor DSGroup, skipped");
					continue;
				}
			} catch (DSException e) {
				logWarn("DSException when calling getDSClass() and/or getName() e: " +e.getMessage() +", skipped");
				continue;
			}
			
			// Letters are matched anywhere and in any case after upper-casing, so "rw" and "WRX"
			// both count; unknown letters are ignored. For example "R" gives 0x40|0x20|0x4 = 0x64,
			// then search is added to make 0x6C.
			int permBits= 0x0; //0000.0000.0000.0000.0000.0000.0000.0000 
			if( permBitsStr.indexOf("S") >-1) {
				permBits |= 0x8;
			}
			if( permBitsStr.indexOf("R") >-1) {
				permBits |= 0x40;
				permBits |= 0x20;
				permBits |= 0x4;
			}
			if (permBitsStr.indexOf("W") >-1) {
				permBits |= 0x10;
				permBits |= 0x02;				
			}
			if( permBitsStr.indexOf("M") >-1) {
				permBits |= 0x1;
			}
			if(permBits <=0) {
				logWarn("Failed to find any of SRWM from " +"\"" +permBitsStr +"\"" + " skipped.");
				continue;
			}
			
			// Search is always granted with any other right, so every entry this method returns
			// has the 0x8 bit.
			if ((permBits & 0x8) == 0) {
		      		logDebug("Adding Search bit automatically to " + anAclSpec);
		      		permBits |= 0x8;
		    	}

			//OK adding now.
			DSAclEntry tmp = new DSAclEntry(new DSHandle(handleStr), permBits);
			logInfo("OK. Adding " + handleStr);
			// Entries go into a HashSet, so duplicates collapse only as far as DSAclEntry equality
			// allows.
			smallAcl.add(tmp);
		}

		return smallAcl;
	}


	private static void logWarn(final String str) {
		if(mLogger !=null) mLogger.warn(str);
		
	}


	private static void logInfo(final String str) {
		if(mLogger !=null) mLogger.info(str);
		
	}


	private static void logDebug(final String str) {
		if(mLogger !=null) mLogger.debug(str);
		
	}


}
