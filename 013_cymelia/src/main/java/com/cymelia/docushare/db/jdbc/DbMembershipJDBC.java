/*
 * Holds one principal's handle and group handles together with its admin flags, which are worked
 * out once in the constructor. Domain, user level and the domain principal map are set by callers.
 * The domain can also be read lazily through DbConnection.loadProperties. The records-management
 * contributor flag, the password-change flag and the password expiry are read through the same
 * call, and only the contributor flag is cached.
 */
package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.util.Date;
import java.util.Map;

public class DbMembershipJDBC
    implements DbMembership
{
    
    private boolean isAdmin = false;
    private boolean isContentAdmin = false;

    
    private boolean isAccountAdmin = false;
    private DSHandle theUser;
    /**
     * Group handles, followed by the principal's own handle as the last element.
     */
    private DSHandle[] membership;
    /**
     * Null until it is set, or until it is first read by getDomain.
     */
    private String domain = null;
    private String userLevel = null;
    /**
     * Maps the system principals to those of the membership's domain; null when the domain
     * uses the system principals.
     */
    private Map domainPrincipals = null;
    /**
     * The records-management contributor flag, null until read.
     */
    private Boolean rmContributor = null;


    
    public DbMembershipJDBC(DbConnectionJDBC dbConnection,
			    DSHandle theUser,
			    String domain,
			    DSHandle[] groups)
    {
        this.theUser = theUser;
        this.domain = domain;
        // With no groups, the membership holds only the principal, and every admin flag stays
        // false unless the principal is the admin handle.
        if (groups == null) 
        {
            this.membership = new DSHandle[] { theUser };
        }
        else
        {
            this.membership = new DSHandle[ groups.length+1 ];
            for (int i=0; i<groups.length; i++)
            {
                this.membership[i] = groups[i];
                
                // The guest principal never gains an admin flag from group membership, whatever
                // groups it lists.
                if (!theUser.equals(DSUser.guest_handle))
                {
                    if (membership[i].equals(DSGroup.site_admin_handle))
                        isAdmin = true;
                    if (membership[i].equals(DSGroup.content_admin_handle))
                        isContentAdmin = true;
                    
                    if (membership[i].equals(DSGroup.account_admin_handle))
                        isAccountAdmin = true;
                }
            }
            this.membership[groups.length] = theUser;
        }

        
        // The admin principal is always a site admin, even without the site admin group.
        if (theUser.equals(DSUser.admin_handle))
            isAdmin = true;

    }


    
    public boolean isSiteAdmin()
    {
	return this.isAdmin;
    }

    
    public boolean isContentAdmin()
    {
	return this.isContentAdmin;
    }


    
    public boolean isAccountAdmin()
    {
	return this.isAccountAdmin;
    }


    
    public DSHandle getPrincipalHandle()
    {
	return this.theUser;
    }

    
    public DSHandle[] getMembership()
    {
	// Returns the internal array itself, so a caller's change to an element is seen by later
	// calls.
	return this.membership;
    }

    
    public String getDomain(DbConnection dbConnection)
	throws DSException
    {
	// If the load yields null, the field stays null and the next call queries again.
	if (this.domain == null)
	{
	    DbResultItem resultItem = null;
	    try
	    {
		resultItem =
		    dbConnection.loadProperties(this.theUser,
						new DSSelectSet(new String[] { "domain" }),
						this);
	    }
	    catch (Exception e)
	    {
		// Any failure of the load, checked or unchecked, is wrapped in a DSException.
		throw new DSException("Couldn't get domain", e);
	    }
	    this.domain = (String) resultItem.getProperties().get("domain");
	}
	return this.domain;
    }

    
    public void setDomain(String domain)
    {
	this.domain = domain;
    }

    /**
     * Sets the map from system principals to the principals of the membership's domain.
     */
    public void setDomainPrincipals(Map domainPrincipals)
    {
	this.domainPrincipals = domainPrincipals;
    }

    public boolean isAnyAdmin()
    {
	return this.isAdmin || this.isContentAdmin || this.isAccountAdmin;
    }

    public DSHandle getDomainPrincipal(DSHandle systemPrincipal)
    {
	// A principal with no entry in the map, or any principal when no map is set, maps to itself.
	if (this.domainPrincipals != null && this.domainPrincipals.get(systemPrincipal) != null)
	{
	    return (DSHandle) this.domainPrincipals.get(systemPrincipal);
	}
	return systemPrincipal;
    }

    public String getUserLevel()
    {
	return this.userLevel;
    }

    public void setUserLevel(String userLevel)
    {
	this.userLevel = userLevel;
    }

    public boolean isLoaded()
    {
	// True only after isRMContributor has read and cached its flag.
	return this.rmContributor != null;
    }

    public boolean isRMContributor(DbConnection dbConnection)
	throws DSException
    {
	if (this.rmContributor == null)
	{
	    Object value = loadUserProperty(dbConnection, "isRMContributorEnabled");
	    // Anything other than Boolean.TRUE counts as false, including null for a non-user or a
	    // missing property.
	    this.rmContributor = Boolean.valueOf(Boolean.TRUE.equals(value));
	}
	return this.rmContributor.booleanValue();
    }

    public boolean changePasswordAtLogin(DbConnection dbConnection)
	throws DSException
    {
	// Not cached, so each call queries the database again.
	return Boolean.TRUE.equals(loadUserProperty(dbConnection, "changePasswordAtLogin"));
    }

    public Date getPasswordExpiration(DbConnection dbConnection)
	throws DSException
    {
	// Yields null for a non-user, or when the property has no value.
	return (Date) loadUserProperty(dbConnection, "passwordExpiration");
    }

    /**
     * Reads one property of the principal when it is a user; null for groups.
     */
    private Object loadUserProperty(DbConnection dbConnection, String propName)
	throws DSException
    {
	// The test is on the handle's class name, so a principal of any other class gets null without
	// a database query.
	if (!this.theUser.getClassName().equals("User"))
	{
	    return null;
	}
	DbResultItem resultItem =
	    dbConnection.loadProperties(this.theUser, new DSSelectSet(new String[] { propName }), this);
	// A null result item also yields null.
	return (resultItem == null) ? null : resultItem.getProperties().get(propName);
    }
}
