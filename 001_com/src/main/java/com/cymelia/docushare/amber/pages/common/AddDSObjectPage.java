/*
 * Creates DocuShare users and groups from submitted form fields. Both methods use the same loop:
 * for each property descriptor of the class, a multi-valued property takes every request value for
 * that name, trimmed. A single-valued property takes one trimmed value converted through
 * convertValue with the descriptor's default and type. A required expiration_date is always set to
 * the current time. createDSUser passes the properties and login fields to createUser.
 * createDSGroup creates the group with an owner, adds the listed members and can add one ACL entry
 * for the group itself.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import java.util.Date;

public abstract class AddDSObjectPage extends DSObjectPage {

    /**
     * Unlike createDSGroup, failures reach the caller unchanged rather than as a redirect. The
     * first_name, last_name and username parameters must be present, because trim() on a missing
     * one throws a NullPointerException; the password is passed untrimmed.
     */
    protected DSHandle createDSUser()  throws Exception{
        
        DSClass clazz                   = mDSSession.getDSClass("User");
        DSProperties dsProperties       = new DSProperties(clazz);
        DSPropDesc propDescs[]          = dsProperties.getPropDescs();
        String firstname                = mRequest.getParameter("first_name").trim();
        String lastname                 = mRequest.getParameter("last_name").trim();
        String password                 = mRequest.getParameter("password");
        String username                 = mRequest.getParameter("username").trim();
        String domain                   = mRequest.getParameter("domain");
        String ulevel                   = mRequest.getParameter("userLevel");
	
	    // With no domain parameter, the first internal domain is used, so mInternalDomains must
	    // hold at least one entry.
	    if (domain == null)
		    domain = mInternalDomains[0];
			
        // title is set before the loop, so a request parameter named after a "title" descriptor
        // would overwrite it there.
        dsProperties.setPropValue("title", GenericUtil.getLongName(lastname, firstname, ulevel, mDSSession));        
        
        for (int x = 0; x < propDescs.length; x++)
        {
            String name = propDescs[x].getName();
            
            if( propDescs[x].isMultiValued() )
            {
	        // Values are trimmed in place; empty strings are kept, not dropped.
	        String temp[] = mRequest.getParameterValues(name);
	        
	        if (temp != null) {
	            for (int k = 0; k < temp.length; ++k)
		        temp[k] = temp[k].trim();
		
	            dsProperties.setPropValue(name, temp);                
	        }
            }
            else
            {
                String value = mRequest.getParameter(name);
                // An absent parameter leaves the property as DSProperties initialised it.
                if (value != null)
                {
                    dsProperties.setPropValue(
                        name,
                        convertValue(
                            value.trim(),
                            propDescs[x].getDefaultValue(),
                            propDescs[x].getType()
                            ));
                }
            }
            
            // This runs after the request value is applied, so a submitted expiration date is
            // replaced by the current time whenever the descriptor is required.
            if (name.equals("expiration_date") && propDescs[x].isRequired())
                dsProperties.setPropValue("expiration_date", new Date());
            
        }

        return mDSSession.createUser(dsProperties, domain, username, password);
    }
    
    /**
     * Creates a group
     */    
    protected DSHandle createDSGroup()
    {
        // Any exception from the steps below, including one after the group exists, becomes a
        // redirect; a group created before the failure is not removed here.
        try
        {
            DSClass clazz                   = mDSSession.getDSClass("Group");
            DSProperties dsProperties       = new DSProperties(clazz);
            DSPropDesc propDescs[]          = dsProperties.getPropDescs();
            
            //Set the properties
            for (int x = 0; x < propDescs.length; x++)
            {
                String name = propDescs[x].getName();
                
                if( propDescs[x].isMultiValued() )
                {
                    String temp[] = mRequest.getParameterValues(name);
                    if (temp != null)
                    {
                        //Trim the values, in case user entered spaces in entry
                        for (int k = 0; k < temp.length; ++k)
                        {
                            temp[k] = temp[k].trim();
                        }
                                    
                        //set the property
                        dsProperties.setPropValue(name, temp);
                    }
                }
                else
                {
                    String value = mRequest.getParameter(name);
                    if (value != null)
                    {
                        dsProperties.setPropValue(
                            name,
                            convertValue(
                                value.trim(),
                                propDescs[x].getDefaultValue(),
                                propDescs[x].getType()
                                )
                            );
                    }
		
		            // The internal-domain fallback applies only when the parameter is missing; a
		            // submitted blank value goes through convertValue instead.
		            if (name.equals("domain") && propDescs[x].isRequired() && value == null)
			            dsProperties.setPropValue(name, mInternalDomains[0]);
                }
                    
                // As in createDSUser, a required expiration date is always reset to now.
                if (name.equals("expiration_date") && propDescs[x].isRequired())
                    dsProperties.setPropValue("expiration_date", new Date());
                    
            }
            
            // The owner is the object for getDomainPrincipal(2), cast to DSUser.
            DSUser owner            = (DSUser) mDSSession.getObject(mDSSession.getDomainPrincipal(2));
            DSHandle groupHandle    = mDSSession.createGroup(dsProperties,owner);
        
            // The new group is fetched by its handle so that members and ACL entries can be
            // changed on it.
            DSGroup g = (DSGroup) mDSSession.getObject(groupHandle);
            String[] members = mRequest.getParameterValues("members");
            if (members != null)
            {
                for (int i = 0; i < members.length; i++)
                {
                    mLogger.debug("members["+i+"]="+members[i]);
                    // Each member value is parsed as a DSHandle; an object that is not a
                    // DSPrincipal fails the cast and ends in the redirect below, leaving the
                    // members added before it.
                    DSObject m = mDSSession.getObject(new DSHandle(members[i]));
                    g.addMember((DSPrincipal) m);
                }
            }
            String temp = mRequest.getParameter("change_access");
            // Written as constant.equals so that a missing parameter gives false instead of a
            // NullPointerException.
            if ("members".equals(temp))
            {
                DSAclEntry entries[]    = new DSAclEntry[1];
                // A single ACL entry is built from the group's own handle and the value 2.
                entries[0]              = new DSAclEntry(g.getHandle(), 2);     
    	        g.modifyAclEntries(entries, null, false, false);
            }
            
            return groupHandle;
            
        }
        catch ( Exception ex )
        {
            throw redirect (ex);
        }
        
    }

}
