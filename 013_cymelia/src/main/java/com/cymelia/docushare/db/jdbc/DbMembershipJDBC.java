package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

/**
 * Holds a principal's handle, its group memberships and its admin flags, all computed once at
 * construction.
 */
public class DbMembershipJDBC
    implements DbMembership
{
    
    private boolean isAdmin = false;
    private boolean isContentAdmin = false;

    
    private boolean isAccountAdmin = false;
    private DSHandle theUser;
    private DSHandle[] membership;
    private String domain = null;


    
    public DbMembershipJDBC(DbConnectionJDBC dbConnection,
			    DSHandle theUser,
			    String domain,
			    DSHandle[] groups)
    {
        this.theUser = theUser;
        this.domain = domain;
        // With no groups, the membership holds only the user. Otherwise the groups come first and
        // the user is always last.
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
                
                // The guest user never gains an admin flag from group membership.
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

        
        // The admin user is a site admin regardless of its groups, including when groups is null.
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
	return this.membership;
    }

    
    public String getDomain(DbConnection dbConnection)
	throws DSException
    {
	// The domain is fetched once and cached. If the loaded property is null, it is looked up again
	// on the next call.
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
		// Any load failure is wrapped, keeping the original exception as the cause.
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
}
