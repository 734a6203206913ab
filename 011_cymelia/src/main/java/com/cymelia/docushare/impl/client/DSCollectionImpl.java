/*
 * Client-side collection object. Its children are reached through links of one link type, taken
 * from the first entry of the class's container-source list on the server. The other methods read
 * and write named properties through the inherited get and set. The link type is looked up again
 * on every call rather than stored. Adding or removing a child changes a link and then clears the
 * cached links.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.object.DSCollection;

public class DSCollectionImpl extends DSObjectImpl implements DSCollection
{
    public DSCollectionImpl(DSSessionImpl session, DSHandle handle) throws DSException
    {
        super(session, handle);
    }

    public DSCollectionImpl(DSSessionImpl session, DbResultItem dbobj)
        throws DSException
    {
        super(session, dbobj);
    }

    /**
      @return number of children
    */
    public int getChildCount() throws DSException, DSAuthorizationException
    {
        // Asks the server's class definition which link types this class is a container source
        // for; only the first entry is used.
        String [] sourceTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
        // With no link type listed, the result is 0 and no links are counted. Unlike children,
        // this method has no fallback to "containment".
        if (sourceTypes == null || sourceTypes.length == 0) {
            return 0;
        } else {
            return getDestinationCount(sourceTypes[0], 1);
        }
    }


    /**
     *  @return Iterator of type DSObject (and its subclasses)
     */
    public DSObjectIterator children(DSSelectSet selectList)
        throws DSException, DSAuthorizationException
    {
        // TODO: use the static field for 'containment'.
        String [] sourceTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
        // Falls back to the "containment" link type when the class lists none. addChild and
        // removeChild repeat the same choice, so all three use one link type.
        String linkType;
        if (sourceTypes == null || sourceTypes.length == 0) {
            linkType = "containment";
        } else {
            linkType = sourceTypes[0];
        }
        return getDestinations(linkType, 1, selectList);
    }

    public void addChild(DSObject object)
        throws DSException, DSAuthorizationException
    {
        // TODO: use the static field for 'containment'.
        String [] sourceTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
        String linkType;
        if (sourceTypes == null || sourceTypes.length == 0) {
            linkType = "containment";
        } else {
            linkType = sourceTypes[0];
        }
        // The link is changed first and the cached links are cleared afterwards, so no cached link
        // data from before the change is kept.
        addDestination(linkType, object);
        clearCachedLinks();
    }

    public void removeChild(DSObject object)
        throws DSException, DSAuthorizationException
    {
        // TODO: use the static field for 'containment'.
        String [] sourceTypes = session.server.getDSClass(handle.getClassName()).getContainerSourceFor();
        String linkType;
        if (sourceTypes == null || sourceTypes.length == 0) {
            linkType = "containment";
        } else {
            linkType = sourceTypes[0];
        }
        // Same order as addChild: remove the link, then discard the cached links.
        removeDestination(linkType, object);
        clearCachedLinks();
    }

    public String getLogo() throws DSException, DSAuthorizationException
    {
        // get returns Object, so a stored value that is not a String would raise
        // ClassCastException here; the other string getters behave the same way.
        return (String) get("logo");
    }

    public String getBackgroundImage() throws DSException, DSAuthorizationException
    {
        return (String) get("bg_image");
    }

    public String getSortOrder() throws DSException, DSAuthorizationException
    {
        return (String) get("sort_order");
    }

    public String getViewFormat() throws DSException, DSAuthorizationException
    {
        return (String) get("view_format");
    }

    // Setters

    public void setLogo(String logoURL) throws DSException, DSAuthorizationException
    {
        set("logo", logoURL);
    }

    public void setBackgroundImage(String bg_imageURL) throws DSException, DSAuthorizationException
    {
        set("bg_image", bg_imageURL);
    }

    public void setSortOrder(String sort_order) throws DSException, DSAuthorizationException
    {
        set("sort_order", sort_order);
    }

    public void setViewFormat(String view_format) throws DSException, DSAuthorizationException
    {
        set("view_format", view_format);
    }

    public boolean getAddAsDraft() throws DSException, DSAuthorizationException
    {
        // checkAuthIfNull runs first, before a null value is turned into false.
        checkAuthIfNull("add_as_draft");
        // An unset value reads as false. Otherwise the stored Boolean is fetched a second time and
        // unboxed.
        if (get("add_as_draft") == null)
            return false;
        else return ((Boolean)get("add_as_draft")).booleanValue();
    }

    public void setAddAsDraft(boolean add_as_draft) throws DSException, DSAuthorizationException
    {
        set("add_as_draft", new Boolean(add_as_draft));
    }

    public String getEmailAlias() throws DSException, DSAuthorizationException
    {
        return (String) get("emailAlias");
    }

    public void setEmailAlias(String emailAlias) throws DSException, DSAuthorizationException
    {
        set("emailAlias", emailAlias);
    }

    public String getSpamControl() throws DSException, DSAuthorizationException
    {
        return (String) get("spamControl");
    }

    public void setSpamControl(String spamControl) throws DSException, DSAuthorizationException
    {
        set("spamControl", spamControl);
    }
}
