/*
 * Base for principal wrappers. Counts and lists are delegated to the DSPrincipal held in the
 * inherited dsobject field, and iterators become VDFArrayLists through createList. member_of()
 * adds built-in domain groups to the stored membership sources, chosen by whether the principal is
 * the guest and, for users, by user level. Subclasses must supply getFullName.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFSession;

public abstract class VDFPrincipalImpl extends VDFRestfulObjectImpl
    implements VDFPrincipal, Restful
{

    public VDFPrincipalImpl(DSPrincipal principal, VDFSession session)
        throws DSWebException
    {
        super(principal, session);
    }

    public int num_groups()
        throws DSException
    {
        return ((DSPrincipal)dsobject).getGroupCount();
    }

    public VDFArrayList groups()
        throws DSWebException, DSException
    {
        DSObjectIterator iterator = ((DSPrincipal)dsobject).getGroups(null);
        return createList(iterator);
    }

    public int num_subscription_received()
        throws DSException
    {
        return ((DSPrincipal)dsobject).getSubscriptionReceivedCount();
    }
    
    public boolean has_size()
    {
        // Principals never report a size here.
        return false;
    }

    public VDFArrayList subscriptions_received()
        throws DSWebException, DSException
    {
        DSObjectIterator iterator = ((DSPrincipal)dsobject).subscriptionsReceived(null);
        return createList(iterator);
    }

   public abstract String getFullName()
        throws DSException;

// Get the list of groups and users that this Principal is a member of.

   public VDFArrayList member_of()
        throws DSWebException, DSException
    {
        DSSession dsSession = session.getDSSession();
        
        // The select set names the properties fetched for each source object, so list entries
        // built from it carry only these.
        DSSelectSet dsselectset = new DSSelectSet(new String[] {
            "isRoot", "Object.title", "User.last_name", "User.first_name", "User.username", "User.domain", "Group.domain", "space"
        });
        // Sources of the "membership" link are what the principal belongs to. The false flag is
        // passed through as given.
        DSObjectIterator dsobjectiterator = dsobject.getSources("membership", false, dsselectset);
        
        VDFArrayList vdfarraylist = createList(dsobjectiterator);
 
        // always adds the All users group
        
        DSGroup all_user_group = (DSGroup)dsSession.makeEmptyObject(dsSession.getDomainPrincipal(1002));
        vdfarraylist.add(session.getVDFObject(all_user_group));
        
        // if guest is not me
        DSHandle guest = dsSession.getDomainPrincipal(1);  
        // Worked cases: the guest ends with one built-in group (1002 only). A non-guest group gets
        // two (1002, 1003). A non-guest user gets three: 1002, 1003, then 1006 or 1007 by level.
        if (!guest.equals(dsobject.getHandle())) 
        {
          // adds the All except Guest group
            DSGroup all_user_except_guest_group = (DSGroup)dsSession.makeEmptyObject(dsSession.getDomainPrincipal(1003));
            vdfarraylist.add(session.getVDFObject(all_user_except_guest_group));
            
            // if im a user
            if (dsobject.isTypeOf("User")) 
            {
              // if im a minimum user, adds the all minimum users group 
              if (((DSUser)dsobject).isUserLevel("minimum")) 
              {
                DSGroup all_minujmum_users_group = (DSGroup)dsSession.makeEmptyObject(dsSession.getDomainPrincipal(1006));
                vdfarraylist.add(session.getVDFObject(all_minujmum_users_group));
              } 
              else 
              {
                //  otherwise adds the all except readonly users group
                DSGroup all_except_readonly_users_group = (DSGroup)dsSession.makeEmptyObject(dsSession.getDomainPrincipal(1007));
                vdfarraylist.add(session.getVDFObject(all_except_readonly_users_group));
              } 
            } 
          } 
          return vdfarraylist;
        
    } 

}
