package com.cymelia.elf.kolvir.dbc;

import com.cymelia.elf.kolvir.KVException;

import java.util.List;

/**
 *  This class encapsulates a user's access credentials
 *  (user handle and membership).
 */ 
  
public class DbMembership
{
    // The user being assumed by the DbMembership construction process
    private String theUser; 
        
    // The membership (ACL) for this context
    private List<String> membership;
    
    /**
     * Both the user and the list are held by reference with no checks; either may be null.
     */
    public DbMembership(String user, List<String> membership)
    {
        this.theUser = user;
        this.membership = membership;
    }

    public String getPrincipalHandle() throws KVException
    {
        return theUser;
    }
    
    /**
     * Returns the ACL associated with the given user
     * @return List<String>
     */    
    public List<String> getMembership() throws KVException
    {
        return membership;
    }
    
}
