package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbOwnedContentItem;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSOwnedContentItem;
import com.cymelia.docushare.object.DSUser;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * A client-side view of one user principal, reading and writing its properties through the session
 * and its remote back-end session.
 */
public class DSUserImpl extends DSPrincipalImpl implements DSUser {

	public DSUserImpl(DSSessionImpl session, DSHandle handle) 
			throws DSException {
		super(session, handle);
	}
	
	public DSUserImpl(DSSessionImpl session, DbResultItem dbobj) 
			throws DSException {
		super(session, dbobj);
	}

    // ---- isA methods

    /**
      * Gets a boolean flag indicating whether this user is the
      * guest user.
      * @return true if this user is the guest user; false otherwise
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public boolean isGuestUser() throws DSException {
		// A user is the guest only when its handle equals the domain principal for the server's
		// guest handle; every other user counts as registered.
		return (handle.equals(
				session.getDomainPrincipal(getSession().getServer().guest_handle())));
    }

    /**
      * Gets a boolean flag indicating whether this user is a
      * registered user.
      * @return true if this user is a registered user; false otherwise
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public boolean isRegisteredUser() throws DSException {
		// Defined purely as the negation of isGuestUser, so there is no third state between guest
		// and registered.
		return !isGuestUser();
    }

    /**
      * Checks whether this user has one or more administrative
      * privileges.
      * @param adminLevel admin privilege(s) to check for
      *   (same integer flags parameters as DSSession.isAdmin)
      * @return true if user has specified admin privilege(s)
      *   (or false if user does not, or if specified user is not a
      *   DocuShare administrator)
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public boolean isAdmin(int adminLevel) throws DSException {

		// Remote failures are wrapped in DSException code 28, as in every other back-end call in
		// this class.
		try {
			return session.getbsession().isAdmin(handle, adminLevel);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
    }

    /** 
      * Gets a boolean flag indicating if a feature is enabled for this user.
	  * 
	  * @param  code one of:
	  *   <ul>
	  *    <li> 49 (RM contribution) </li>
      *    <li> 50 (RM coordination) </li>
	  *    <li> 52 (RM administration) </li>
	  *    <li> 51 (Interact) </li>
      *   </ul>
	  *
      * @return enabled flag.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */ 
    public boolean isEnabled(long code) throws DSException {
	
		// Codes 49, 50 and 52 are the records features and are gated by license 34, while 51 is
		// Interact and is not gated; any other code is rejected.
		String prop;
		
		if ((code != 49L) &&
		    (code != 50L) && 
			(code != 52L)) {
			// Code 51 reaches this branch only after failing the three records checks above, so it
			// skips the license test entirely.
			if (code == 51L)
				prop = "isInteractEnabled";
			else
				throw new IllegalArgumentException("Invalid code for enable: " + code);
		} else {
			// if not RM licensed then every RM feature is disabled
			if (!session.getServer().isLicensed(34L))
				return false;
			else if (code == 49L)
				prop = "isRMContributorEnabled";
			else if (code == 50L)
				prop = "isRMCoordinatorEnabled";
			else
				prop = "isRMAdminEnabled";
		}
	
        // An unset property reads as disabled instead of throwing on unboxing.
        if ((Boolean)get(prop) == null) {
			return false;
		} else {
			return ((Boolean)get(prop)).booleanValue();
		}
    }

    /** 
      * Checks to see if user has a records management role.
	  *
	  * @param  role
	  * <ul>
	  * <li> 1 contributor </li>
	  * <li> 2 declarer (contributor allowed to declare) </li>
      * <li> 3 coordinator </li>
	  * <li> 4 administrator </li>
	  * </ul>
	  * Higher roles imply the lower ones.  If records management is not
	  * licensed for the server, no role is granted.
      * @return true if user has role; false if not.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */ 
    public boolean hasRMRole(int role) throws DSException {

		// if not RM licensed then no one has any role
		if (!session.getServer().isLicensed(34L))
			return false;
						
		// The three role flags are read before the switch, each treating an unset property as
		// false.
		boolean contrib = (get("isRMContributorEnabled") == null) ? 
			false : ((Boolean)get("isRMContributorEnabled")).booleanValue();
			
		boolean coord = (get("isRMCoordinatorEnabled") == null) ? 
			false : ((Boolean)get("isRMCoordinatorEnabled")).booleanValue();
		
		boolean admin = (get("isRMAdminEnabled") == null) ? 
			false : ((Boolean)get("isRMAdminEnabled")).booleanValue();
			
		// Roles are cumulative: a higher flag satisfies every lower role, so an admin passes roles
		// 1 through 4.
		switch (role) {
			case 1:
				return contrib || coord || admin;
			
			// A plain contributor is a declarer only when canDeclareIfContributor is also set, but
			// a coordinator or admin always is.
			case 2:
				boolean canDeclare = (get("canDeclareIfContributor") == null) ? 
					false : ((Boolean)get("canDeclareIfContributor")).booleanValue();
				return (contrib && canDeclare) || coord || admin;
			
			case 3:
				return coord || admin;
			
			case 4:
				return admin;
			
			// Only roles 1 to 4 are accepted; anything else throws even when the user has every
			// flag.
			default:
				throw new IllegalArgumentException("Invalid role: " + role);
		}
    }
	
	/** 
      * Checks to see if user has the specified user level.
	  *
	  * @param  level the user level being checked for
      * @return true if user has specified user level
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */ 
    public boolean isUserLevel(String level) throws DSException {
		// An unset user level matches nothing, not even a null argument.
		return (get("userLevel") == null) ? 
			false : (((String)get("userLevel")).equals(level));
    }

    
    
    // ---- LOGIN/PASSWORD methods

  	/** Changes the username for this user (local users only).
	  * @param newUsername The new username, which must be unique within the
      *  local domain
      * @param oldPassword The current password of the user.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSAuthenticationException wrong password provided.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void changeLocalUsername(String newUsername, String oldPassword)
			throws DSException, DSAuthenticationException, DSAuthorizationException {
			
		// The session carries out the rename and checks the old password.
		session.changeLocalUsername(this, newUsername, oldPassword);
	}

   /** Changes the password for this user (local users only).
	  * @param newPassword The new password for the local user.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void changeLocalPassword(String newPassword)
			throws DSException, DSAuthorizationException {
			
		try {
			session.getbsession().changeLocalPassword(handle, newPassword);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}
	
    /** Updates the "lastWhatsNew" date for this user.
	  * @param last_whats_new the new date.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void updateLastWhatsNew(Date last_whats_new)
			throws DSException, DSAuthorizationException {
		try {
			session.getbsession().updateLastWhatsNew(handle, last_whats_new);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}

    // ---- GETxxx methods

  	/** Gets the domain for the user.  
     * @return The user's domain.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getDomain()
			throws DSException, DSAuthorizationException {
		// The getters below return the raw property value cast to its type, so an unset property
		// comes back as null.
		return (String)get("domain");
	}

   /** Gets the userName for the user.
	  * @return The user's username.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getUserName()
			throws DSException, DSAuthorizationException {
		return (String)get("username");
	}
	
   /** Gets the password for the user.
	  * @return The user's password.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getPassword()
			throws DSException, DSAuthorizationException {
		return (String)get("password");
	}

   /** Gets the last name for the user.
	  * @return The user's last name.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getLastName()
			throws DSException, DSAuthorizationException {
		return (String)get("last_name");
	}
	
   /** Gets the first name for the user.
	  * @return The user's first name.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getFirstName()
			throws DSException, DSAuthorizationException {
		return (String)get("first_name");
	}

   /** Gets the e-mail address for the user.
	  * @return The user's e-mail address.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getEmail()
			throws DSException, DSAuthorizationException {
		return (String)get("email");
	}
	
   /** Gets the email format for the user.
	  * @return Email format for user (false=plain text, true=html).
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public boolean getEmailFormat()
			throws DSException, DSAuthorizationException {
			
		// property may be null
		checkAuthIfNull("email_format");
		// A null value is treated as false, but only after checkAuthIfNull has had the chance to
		// raise an authorization error; skipping that call would make a denied read look like
		// false.
		if (get("email_format") == null)
			return false;
		else
			return (Boolean)get("email_format");
	}

    /** Gets the date the user last logged in.
      * @return the date the user last logged in (perhaps never)
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public Date getLastLogin()
			throws DSException, DSAuthorizationException {
		return (Date)get("last_login");
	}

    /** Gets the date the user last saw the "What's New?" feature.
      * @return the date the user last saw the "What's New?" feature
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public Date getLastWhatsNew()
			throws DSException, DSAuthorizationException {
		return (Date)get("last_whats_new");
	}
	
   /** Gets whether this user is active or not.
	  * @return true of the user is active, false if not.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public boolean getIsActive()
			throws DSException, DSAuthorizationException {
			
		// property may be null
		checkAuthIfNull("isActive");
		// An unset isActive reads as inactive.
		if (get("isActive") == null)
			return false;
		else
			return (Boolean)get("isActive");
	}
	
	/** Get remote distinguished name for this user.
	  * @return the distinguished name for user (remote user only);
	  *   null for user local to domain.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
	  */
	public String getRemoteDistinguishedName()
			throws DSException, DSAuthorizationException {
		return (String)get("remote_DN");
	}

	/** Get email alias routing choice for this user.
	  * @return the routing choice.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
	  * @see DSObject#getProperty
	  */
	public String getRoutingChoice()
			throws DSException, DSAuthorizationException {
		return (String)get("routing_choice");
	}
	
  	/** Gets whether the email attachment option  for this user is
      * set to URL (as opposed to default - include attachment in email).
	  * @return true if attachment option is to send URL;
	  *   false if attachment option is to include file as attachment.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      * @see DSObject#setProperty
	  */
	public boolean getAttachmentAsURL()
			throws DSException, DSAuthorizationException {
			
		// property may be null
		checkAuthIfNull("attachmentAsURL");
		if (get("attachmentAsURL") == null)
			return false;
		else
			return (Boolean)get("attachmentAsURL");
	}
    
  	/** Gets whether Interact functionality is enabled for this user.
	  * @return true if Interact functionality is enabled;
	  *   false if not.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      * @see DSObject#setProperty
	  */
	public boolean getIsInteractEnabled()
			throws DSException, DSAuthorizationException {

		// property may be null
		checkAuthIfNull("isInteractEnabled");
		if (get("isInteractEnabled") == null)
			return false;
		else
			return (Boolean)get("isInteractEnabled");
	}
    
  	/** 
	  * No longer supported; always throws an IllegalArgumentException.
	  * Use isEnabled or the RM contributor/coordinator/admin getters instead.
      * @return never returns normally
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
	  * @see #getIsRMContributorEnabled() getIsRMCoordinatorEnabled()
	  * getIsRMAdminEnabled
      */
	public boolean getIsRMEnabled()
			throws DSException, DSAuthorizationException {
		
		// Always throws; callers must use the contributor, coordinator or admin getters instead.
		throw new IllegalArgumentException("isRMEnabled has been replaced by isRMContributor/Coordinator/AdminEnabled");
	}

    /** 
	  * <b>NOTE: USERS MUST HAVE A PREREQUISITE isRMContributorEnabled TO
	  * HAVE OTHER RECORDS ROLES.</b><br>
      *  Checks to see if user has Records Management Contributor enabled.
      * @return true if user has RM Contributor enabled
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
	  *
	  * @see #getCanDeclareIfContributor
	  */ 
    public boolean getIsRMContributorEnabled() throws DSException, DSAuthorizationException {
		// Unlike hasRMRole, these getters do not check the records license and report the stored
		// flag as it is.
		checkAuthIfNull("isRMContributorEnabled");
		if (get("isRMContributorEnabled") == null)
			return false;
		else
			return ((Boolean)get("isRMContributorEnabled")).booleanValue();
    }

	/** 
	  * <b>NOTE: USERS MUST HAVE A PREREQUISITE isRMContributorEnabled TO
	  * HAVE OTHER RECORDS ROLES.</b><br>
      *  Checks to see if user has Records Management Coordinator enabled.
      * @return true if user has RM Coordinator enabled
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */ 
    public boolean getIsRMCoordinatorEnabled() throws DSException, DSAuthorizationException {
		checkAuthIfNull("isRMCoordinatorEnabled");
		if (get("isRMCoordinatorEnabled") == null)
			return false;
		else
			return ((Boolean)get("isRMCoordinatorEnabled")).booleanValue();
    }

	/** 
	  * <b>NOTE: USERS MUST HAVE A PREREQUISITE isRMContributorEnabled TO
	  * HAVE OTHER RECORDS ROLES.</b><br>
      *  Checks to see if user has Records Management Administrator enabled.
      * @return true if user has RM Administrator enabled
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */ 
    public boolean getIsRMAdminEnabled() throws DSException, DSAuthorizationException {
		checkAuthIfNull("isRMAdminEnabled");
		if (get("isRMAdminEnabled") == null)
			return false;
		else
			return ((Boolean)get("isRMAdminEnabled")).booleanValue();
    }

	/** 
	  * Checks to see if a user can declare records if they are a records
	  * contributor.
      * @return true if a user can declare records if they are a records
	  * contributor.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */ 
    public boolean getCanDeclareIfContributor() throws DSException, DSAuthorizationException {
		checkAuthIfNull("canDeclareIfContributor");
		if (get("canDeclareIfContributor") == null)
			return false;
		else
			return ((Boolean)get("canDeclareIfContributor")).booleanValue();
    }
	
	
	/** Get date at which user's current password expires.
	  * @return date at which user's current password expires, or null if
	  *		never.
	  */
	public Date getPasswordExpiration() throws DSException, DSAuthorizationException {
		return (Date)get("passwordExpiration");
	}

  	/** Gets the current language for this user.
	  * @return the current language for this user (for example, <I>en_US</I>).
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getLanguage()
			throws DSException, DSAuthorizationException {
		return (String)get("language");
	}
    
  	/** Gets the current characterCode for this user.
	  * @return the current characterCode for this user.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getCharacterCode()
			throws DSException, DSAuthorizationException {
		return (String)get("characterCode");
	}
    
    /** Gets the "noSubscriptionNotifyFor" property for this user.
      * @return a string array containing handles to objects for which this
      *   user does not want to be notified when a subscription expires.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public String[] getNoSubscriptionNotifyFor()
		    throws DSException, DSAuthorizationException {
		    return (String[])get("noSubscriptionNotifyFor");
    }

    /** Gets the "noEmailAgentNotifyFor" property for this user.
      * @return a string array containing handles to objects for which this
      *   user does not want to be notified by an email agent task when an 
	  *   email message is received.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public String[] getNoEmailAgentNotifyFor()
		    throws DSException, DSAuthorizationException {
		    return (String[])get("noEmailAgentNotifyFor");
    }

    /** Gets the "alternateEmail" property for this user.
      * @return a string array containing alternate email addresses associated 
	  * with this user.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public String[] getAlternateEmail()
		    throws DSException, DSAuthorizationException {
		    return (String[])get("alternateEmail");
    }
      
    /** Gets the paging increment for this user.
      * If the value cannot be read, the default value of the "User" class
      * property is returned.
      * @return the number of returned objects per page
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public int getPagingIncrement()
		    throws DSException, DSAuthorizationException {

			// Run before the cast below, because the catch would otherwise turn a denied read into
			// the class default.
			checkAuthIfNull("pagingIncrement");
			int pageIncrement;
		
			try {
				// Unboxing a null value throws, so an unset or unreadable increment falls back to
				// the default on the "User" class property.
				pageIncrement = (Integer)get("pagingIncrement");
			} catch (Exception e) {
				// Any exception, not only a missing value, leads to this default; an unset default
				// would itself throw on unboxing.
				pageIncrement = (Integer) session.getDSClass("User").getPropDesc(
					"pagingIncrement").getDefaultValue();
			}
			return pageIncrement;
    }
      
  	/** Gets whether javascript is turned on for this user.
	  * @return true if javascript is turned on for this user;
	  *   false if not.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      * @see DSObject#setProperty
	  */
	public boolean getJavascriptOn()
			throws DSException, DSAuthorizationException {
			
		// property may be null
		checkAuthIfNull("javascriptOn");
		if (get("javascriptOn") == null)
			return false;
		else
			return (Boolean)get("javascriptOn");
    }
      
    /** Gets the layout defaults for this user.  (User settings which override
      *  server settings)
      * @return the layout defaults for this user.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getLayoutDefaults()
			throws DSException, DSAuthorizationException {
		return (String)get("layoutDefaults");
	}

    /** Gets the user level for this user.
      * @return the user level for this user.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getUserLevel()
			throws DSException, DSAuthorizationException {
		return (String)get("userLevel");
	}

    /** Gets the current homeSpace for this user (identifier for a space)
	  *  or returns a single space.
      * @return the current homeSpace for this user (identifier for a space).
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public String getHomeSpace()
			throws DSException, DSAuthorizationException {
		// Null and "" both come back as a single space, so callers never see an empty home space.
		String homeSpace = (String)get("homeSpace");
		
		// an unset home space is returned as a single space
		if (homeSpace == null)
			homeSpace = " ";
		else if (homeSpace.equals(""))
			homeSpace = " ";
			
		return homeSpace;
	}
	
  	/** Gets the user's rich text editor preference.
	  * @return true if user has rich text editing preference;
	  *   false if text area
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      * @see DSObject#setProperty
	  */
	public boolean getUseRichTextEdit()
			throws DSException, DSAuthorizationException {

		// property may be null
		checkAuthIfNull("useRichTextEdit");
		if (get("useRichTextEdit") == null)
			return false;
		else
			return (Boolean)get("useRichTextEdit");
	}

	// ---- QUOTA methods
	
	/** Gets the user's document count quota
      * @return the document count quota associated with this user.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public int getDocCountQuota() throws DSException, DSAuthorizationException {
		// Unboxing throws NullPointerException if the quota is unset.
		return (Integer)get("docCountQuota");
	}
	
	/** Gets the user's content size quota
      * @return the content size quota associated with this user.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public int getContentSizeMBQuota() 
			throws DSException, DSAuthorizationException {
		return (Integer)get("contentSizeMBQuota");
	}
	
	/** 
	  * Returns the file, byte and document counts of the content owned by
	  * the user.  All counts are retrieved.
	  *
	  * @return owned content item holding the counts.
	  * @exception DSException an error occurred on the server.  Call
	  *		getCause or printStackTrace for details.
	  * @see DSOwnedContentItem
	  * @see com.cymelia.docushare.db.DbOwnedContentItem
	  */
	 public DSOwnedContentItem ownedContent() throws DSException {
	
		try {
			// All three counts are requested; the overload below lets callers skip the costlier
			// ones.
			DbOwnedContentItem contentItem = session.getbsession().ownedContent(handle, 
				true, true, true);
			// The counts are copied into a client item tied to this user.
			return new DSOwnedContentItemImpl(contentItem.getFileCount(),
				contentItem.getByteCount(), contentItem.getDocCount(), this);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	 }
	 
	/** 
	  * Returns the file, byte and document counts of the content owned by
	  * the user, retrieving only the requested counts.
	  *
	  * @param retrieveCount determines whether the byte count is retrieved.
	  * @param retrieveFileCount determines whether file count is retrieved.
	  * @param retrieveDocumentCount determines whether document count is retrieved.
	  * @return owned content item holding the counts.
	  * @exception DSException an error occurred on the server.  Call
	  *		getCause or printStackTrace for details.
	  * @see DSOwnedContentItem
	  * @see com.cymelia.docushare.db.DbOwnedContentItem
	  */
	 public DSOwnedContentItem ownedContent(boolean retrieveCount, 
			 boolean retrieveFileCount, boolean retrieveDocumentCount) throws DSException {
	
		try {
			// Counts that were not requested come back however the back end leaves them, so only
			// the requested ones should be relied on.
			DbOwnedContentItem contentItem = session.getbsession().ownedContent(handle, 
				retrieveCount, retrieveFileCount, retrieveDocumentCount);
			return new DSOwnedContentItemImpl(contentItem.getFileCount(),
				contentItem.getByteCount(), contentItem.getDocCount(), this);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	 }


    // ---- PROPERTY methods


    /**
     * Gets a list of objects owned by the user.
     * 
     * @param selectList property list that control various aspects of the get
     * operation.
     * 
     * @return null if the server returned no result; otherwise an iterator
     * over the owned objects.
     *
     * @exception DSException an error occurred on the server.  Call
     * <i>getCause</i> or <i>printStackTrace</i> for details.
     */
	public DSObjectIterator getOwnedObjects(DSSelectSet selectList)
			throws DSException {

		try {
			DbResultIterator iter = session.getbsession().getOwnedObjects(handle, selectList);
			// A null result from the server is passed on as null, not as an empty iterator.
			if (iter == null)
				return null;
			
			return new DSObjectIteratorImpl(session, iter);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}
	
	/**
	 * Counts the objects that point at this user through their "owner" link.
	 */
	public long getOwnedObjectCount()
            throws DSException {

			// The false argument is passed to getSourceCount unchanged.
			return this.getSourceCount("owner",false);
	}

    // ---- SHORTCUT LINK METHODS
    
    /** Gets favorites for this user.
      * @param selectList property list that control various aspects of the
      *    get operation
      * @return a DSObjectIterator for looping through the favorites
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public DSObjectIterator getFavorites(DSSelectSet selectList)
		    throws DSException, DSAuthorizationException {
		    // Favorites are stored as "favorite" links from this user.
		    return getDestinations("favorite", 1, selectList);
		}



    /** Adds a favorite for this user.
      * @param favorite the object to add as a favorite
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public void addFavorite(DSObject favorite)
		    throws DSException, DSAuthorizationException {
		    addDestination("favorite", favorite);
			// Cached links are cleared after every link change so later reads fetch the updated
			// set.
			clearCachedLinks();
		}

    /** Removes a favorite for this user.
      * @param favorite the favorite to remove
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void removeFavorite(DSObject favorite)
		    throws DSException, DSAuthorizationException {
		    removeDestination("favorite", favorite);
			clearCachedLinks();
		}

    /** Gets the associated collection for this user.
      * @param selectList property list that control various aspects of the
      *    get operation
      * @return associated collection object or null if none found
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public DSCollection getAssociatedCollection(DSSelectSet selectList)
		    throws DSException, DSAuthorizationException {
			
			// space is needed to pick out the right collection below
			DSSelectSet useThisSelectSet = selectList;
			// The caller's set is copied rather than changed in place, and "space" is added so
			// getSpace works below; a null set is passed through as it is.
			if (selectList != null) {
				useThisSelectSet = new DSSelectSet(selectList.toArray());
				useThisSelectSet.add("space");
			}
			
		    DSObjectIterator iter = 
				getDestinations("associatedCollection", 1, 
				useThisSelectSet);
				
			// No linked collection at all gives null.
			if (iter.size() == 0)
				return null;
				
			// return the first associated collection that has no space
			while (iter.hasNext()) {
				// Only an associated collection with no space counts here; if every one has a
				// space the result is null.
				DSObject nextObject = iter.nextObject();
				if (nextObject.getSpace() == null)
					return (DSCollection)nextObject;
			}
			return null;
		}

    /** Gets the associated collections for this user.
      * @param selectList property list that control various aspects of the
      *    get operation
      * @return a DSObjectIterator for looping through the collections
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public DSObjectIterator getAssociatedCollections(DSSelectSet selectList)
		    throws DSException, DSAuthorizationException {
		    return getDestinations("associatedCollection", 1, selectList);
		}

    /** Adds an associated collection for this user.
      * @param homeCollection the associated collection for this user
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public void addAssociatedCollection(DSCollection homeCollection)
		    throws DSException, DSAuthorizationException {
		    addDestination("associatedCollection", homeCollection);
			clearCachedLinks();
		}

    /** Removes the associated collection for this user.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void removeAssociatedCollection()
		    throws DSException, DSAuthorizationException {
			// No properties are fetched because only the handle is needed to remove the link.
			DSObjectIterator iter = getDestinations(
				"associatedCollection", 1, DSSelectSet.NO_PROPERTIES);
			// With no associated collection there is nothing to remove and the cached links are
			// left alone.
			if (iter.size() == 0)
				return;
			
			// might be more than one; pick first one and remove it
		    removeDestination("associatedCollection", 
				(DSCollection)iter.nextObject());

			clearCachedLinks();
		}

    
    // ---- set-er methods


    /** Sets the value for the specified property.  Read-only user properties
     * (username, password, domain, last_whats_new, homeSpace) cannot be set
     * with this method.
     *
     * @param propName the property name
     * @param value the property value
     * @return the old property value
     * @exception IllegalArgumentException an argument is not valid for this
     *   operation.
     * @exception DSAuthorizationException caller does not have authorization 
     *   to modify this attribute.
     * @exception DSException an internal exception occurred.
     */
	public synchronized Object set(String propName,
		Object value) throws DSException, DSAuthorizationException {

		// guard against read-only properties being directly set via this method
		if (propName.equals("username") || propName.equals("password") ||
			propName.equals("domain") || propName.equals("last_whats_new") ||
			propName.equals("homeSpace")) {
		
			// These properties have dedicated methods or are read-only; setHomeSpace calls
			// super.set directly so that it can bypass this guard.
			throw new IllegalArgumentException("property \"" + propName +
				"\" cannot be set with set method.");
		} else if (propName.equals("isActive")) {
			// The old state is read before the change so it can be returned as the previous value.
			boolean isActiveNow = getIsActive();
			// isActive goes through setIsActive, which enforces the admin rule and calls the back
			// end, rather than a plain property write.
			setIsActive(((Boolean)value).booleanValue());		
			
			return isActiveNow;
		} else
			return super.set(propName, value);
	}


  	/** Sets the domain for the local user.
	  * @param domain if "example.com", login name here would be "username@example.com".
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
		*/
	public void setDomain(String domain)
			throws DSException, DSAuthorizationException {
				
		try {
			// only the domain is changed; the other parts are passed as null
			session.getbsession().changeUserDistinguishedName(handle, domain, null, null);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}
	
   /** Sets the last name for the user.
	  * @param last_name the user's last name.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void setLastName(String last_name)
			throws DSException, DSAuthorizationException {
		set("last_name", last_name);
	}

   /** Sets the first name for this user.
	  * @param first_name the user's first name
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void setFirstName(String first_name)
			throws DSException, DSAuthorizationException {
	
		set("first_name", first_name);
	}

  	/** Sets the e-mail address for this user.
	  * @param email the user's e-mail address
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void setEmail(String email)
			throws DSException, DSAuthorizationException {
	
		set("email", email);
	}
	
  	/** Sets the email format for this user.
	  * @param email_format Email format for user (false=plain text, true=html).
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
	public void setEmailFormat(boolean email_format)
			throws DSException, DSAuthorizationException {
	
		set("email_format", new Boolean(email_format));
	}

   /** Sets whether or not the user is active.
	  * @param isActive set to true of the user is active, false if not.
      * @exception IllegalArgumentException attempt to set the admin user
      *              to inactive.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
        * @exception DSException An error occurred on the server.  Call
	  *		getCause or printStackTrace for details.
      */
	public void setIsActive(boolean isActive)
			throws DSException, DSAuthorizationException {

		// The admin user may never be deactivated; activating it is allowed.
		if (handle.equals(getSession().getServer().admin_handle()) && !isActive)
			throw new IllegalArgumentException("Cannot set admin user to inactive.");

		try {
			// The back end takes an array of handles, so a single user is wrapped in a one-element
			// array.
			session.getbsession().setIsActive(new DSHandle[] {handle}, isActive);
		} catch (RemoteException e) {
			throw new DSException(DSException.NETWORK_COMMUNICATION_PROBLEM, e);
		}
	}
	
	/** Sets email alias routing choice for this user.
	  * @param routing_choice the routing choice.
      * @exception IllegalArgumentException the routing address is invalid.
      * @exception DSException An error occurred on the server.
	  * @see DSObject#setProperty
	  */
	public void setRoutingChoice(String routing_choice)
			throws DSException, DSAuthorizationException {
		set("routing_choice", routing_choice);
	}
	
  	/** Sets whether the email attachment option  for this user is
      * set to URL (as opposed to default - include attachment in email).
	  * @param attachmentAsURL true if attachment option is to send URL;
	  * 	false if attachment option is to include file as attachment.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception IllegalArgumentException This object does not support
      *              this property.
      * @exception DSException An error occurred on the server.
	  * @see DSObject#setProperty
	  */
	public void setAttachmentAsURL(boolean attachmentAsURL)
			throws DSException, DSAuthorizationException {
		set("attachmentAsURL", new Boolean(attachmentAsURL));
	}
	
	/** Sets the language for this user.
	  * @param language the current language for this user (for example, <I>en_US</I>).
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
        * @exception IllegalArgumentException This object does not support this property.
      * @exception DSException An error occurred on the server.
	  * @see DSObject#setProperty
	  */
	public void setLanguage(String language)
			throws DSException, DSAuthorizationException {
		set("language", language);
	}
    
	/** Sets the character code for this user.  Specifies the character code set
	  * which should be used when returning data to the client.
	  * @param characterCode the character code set.
      * @exception IllegalArgumentException This object does not support this property.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException An error occurred on the server.
	  * @see DSObject#setProperty
	  */
	public void setCharacterCode(String characterCode)
			throws DSException, DSAuthorizationException {
		set("characterCode", characterCode);
	}
    
    /** Sets the "noSubscriptionNotifyFor" property for this user.
      * @param noSubscriptionNotifyFor A string array containing handles to objects for 
      *   which this user does not want to be notified when a subscription
      *   expires.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public void setNoSubscriptionNotifyFor(String[] noSubscriptionNotifyFor)
		    throws DSException, DSAuthorizationException {
		    set("noSubscriptionNotifyFor", noSubscriptionNotifyFor);
    }

    /** Sets the "noEmailAgentNotifyFor" property for this user.  
	  * The specified containers will not generate notifications to this user
	  * when an email agent task receives an email message for that container.
      * @param noEmailAgentNotifyFor A string array containing handles to objects for 
      *   which this user does not want to be notified when an email agent
	  *   receives an email message.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public void setNoEmailAgentNotifyFor(String[] noEmailAgentNotifyFor)
		    throws DSException, DSAuthorizationException {
		    set("noEmailAgentNotifyFor", noEmailAgentNotifyFor);
    }
	
	/** Sets the "alternateEmail" property for this user.  
      * @param alternateEmail a string array containing alternate email addresses
	  * to associate with this user.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public void setAlternateEmail(String[] alternateEmail)
		    throws DSException, DSAuthorizationException {
		    set("alternateEmail", alternateEmail);
    }
      
    /** Sets the paging increment for this user.
      * @param pagingIncrement the number of returned objects per page
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception DSException an error occurred on the server.  Call
      *              getCause or printStackTrace for details.
      */
    public void setPagingIncrement(int pagingIncrement)
		    throws DSException, DSAuthorizationException {
		    set("pagingIncrement", new Integer(pagingIncrement));
    }

  	/** Sets whether javascript is turned on for this user.
	  * @param javascriptOn true if javascript is turned on for this user;
	  * 	false if not.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception IllegalArgumentException This object does not support
      *              this property.
      * @exception DSException An error occurred on the server.
	  * @see DSObject#setProperty
	  */
	public void setJavascriptOn(boolean javascriptOn)
			throws DSException, DSAuthorizationException {
		set("javascriptOn", new Boolean(javascriptOn));
    }
      
    /** Sets the layoutDefaults for this user.
      * @param layoutDefaults the layout defaults for this user
      * @exception DSException an error occurred on the server.  Call
      * getCause or printStackTrace for details.
      */
    public void setLayoutDefaults(String layoutDefaults)
		    throws DSException, DSAuthorizationException {
		    set("layoutDefaults", layoutDefaults);
    }
    
	 /** Sets the current homeSpace for this user (identifier for a space).
	   * @param homeSpace the current homeSpace for this user (identifier for a space).
       * @exception IllegalArgumentException the space name is not valid.
       * @exception DSAuthorizationException the current session does not have
       *              authorization to perform this operation on this
       *              object.
       * @exception DSException an error occurred on the server.  Call
       *              getCause or printStackTrace for details.
       */
	public void setHomeSpace(String homeSpace)
					throws DSException, DSAuthorizationException {


		// The space name is checked first, so an invalid name never reaches the property.
		if (!session.validSpace(homeSpace))
			throw new IllegalArgumentException("Invalid space name: " + homeSpace);
		
		// super.set is used because this class's set rejects "homeSpace".
		super.set("homeSpace", homeSpace);

   	}

  	/** Sets whether user desires Rich Text Editing, where available.
	  * @param useRichTextEdit true if user has rich text editing preference;
	  *	false if text area.
      * @exception DSAuthorizationException the current session does not have
      *              authorization to perform this operation on this
      *              object.
      * @exception IllegalArgumentException This object does not support
      *              this property.
      * @exception DSException An error occurred on the server.
	  * @see DSObject#setProperty
	  */
	public void setUseRichTextEdit(boolean useRichTextEdit)
			throws DSException, DSAuthorizationException {
		set("useRichTextEdit", new Boolean(useRichTextEdit));
    }
      

}
