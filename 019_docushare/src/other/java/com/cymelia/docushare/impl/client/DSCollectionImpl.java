/*
 * Collection object built on DSObjectImpl that adds child handling and a set of collection display
 * and mail properties. The child methods take their link type from the first entry of the class's
 * getContainerSourceFor list, which is looked up on the server on each call. children, addChild
 * and removeChild fall back to "containment" when the list is empty, while getChildCount returns 0
 * instead. The property accessors read and write named properties through the inherited get and
 * set.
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

/**
 * 
 * The DSCollectionImpl class is specialized implementation of the base
 * DSObject class that adds methods to handle collection-specific 
 * meta property fields and members.
 */

public class DSCollectionImpl extends DSObjectImpl implements DSCollection
{
    /** Constructor to create a new empty object prototype in session s
        with handle h. */
    public DSCollectionImpl( DSSessionImpl s, DSHandle h )
        throws DSException  {
            super( s, h );
    }
                
    /** Constructor to create a collection from a database result */
    public DSCollectionImpl( DSSessionImpl s, DbResultItem dbobj )
        throws DSException
    {
        super( s, dbobj );
    }

    /**
     * Counts only along the first container link type. With none declared it returns 0 without a
     * query, while children() would still search "containment" links.
     */
    public int getChildCount()
        throws DSException, DSAuthorizationException
    {
        String[] linkTypes = this.session.server.getDSClass( this.handle.getClassName() ).getContainerSourceFor();
        if( linkTypes == null || linkTypes.length == 0 ) 
        {
            return 0;
        }
        else
        {
            // Any further link types in the array are ignored.
            return getDestinationCount( linkTypes[0], 1 );
        }
    }

    public DSObjectIterator children( DSSelectSet selectList )
        throws DSException, DSAuthorizationException
    {
        // This class lookup is repeated in each child method, so server class changes are seen on
        // the next call.
        String[] linkTypes = this.session.server.getDSClass( this.handle.getClassName() ).getContainerSourceFor();
        String linkType;
        if( linkTypes == null || linkTypes.length == 0 ) 
        {
            // Fallback when the class declares no container link type, shared by children,
            // addChild and removeChild.
            linkType = "containment";
        }
        else
        {
            linkType = linkTypes[0];
        }

        return getDestinations( linkType, 1, selectList );
    }

    public void addChild(DSObject child)
        throws DSException, DSAuthorizationException
    {
        String[] linkTypes = this.session.server.getDSClass( this.handle.getClassName() ).getContainerSourceFor();
        String linkType;
        if( linkTypes == null || linkTypes.length == 0 ) 
        {
            linkType = "containment";
        }
        else
        {
            linkType = linkTypes[0];
        }

        // After adding the link, the cached links are cleared because this call has changed the
        // object's links.
        addDestination( linkType, child );
        clearCachedLinks();        
    }

    public void removeChild(DSObject child)
        throws DSException, DSAuthorizationException
    {
        String[] linkTypes = this.session.server.getDSClass( this.handle.getClassName() ).getContainerSourceFor();
        String linkType;
        if( linkTypes == null || linkTypes.length == 0 ) 
        {
            linkType = "containment";
        }
        else
        {
            linkType = linkTypes[0];
        }

        // The cached links are likewise cleared after removal.
        removeDestination( linkType, child );
        clearCachedLinks();                
    }

    public String getLogo()
        throws DSException, DSAuthorizationException
    {
        // The cast fails with ClassCastException if the stored value is not a String; a missing
        // value returns null.
        return (String)get( "logo" );
    }

    public String getBackgroundImage()
        throws DSException, DSAuthorizationException
    {
        return (String)get( "bg_image" );
    }

    public String getSortOrder()
        throws DSException, DSAuthorizationException
    {
        // The value is returned as stored, with no check against known sort orders.
        return (String)get( "sort_order" );
    }

    public String getViewFormat()
        throws DSException, DSAuthorizationException
    {
        return (String)get( "view_format" );
    }

    public void setLogo(String logoURL)
        throws DSException, DSAuthorizationException
    {
        set( "logo", logoURL );
    }

    public void setBackgroundImage(String bg_imageURL)
        throws DSException, DSAuthorizationException
    {
        set( "bg_image", bg_imageURL );
    }

    public void setSortOrder(String sort_order)
        throws DSException, DSAuthorizationException
    {
        set( "sort_order", sort_order );
    }

    public void setViewFormat(String view_format)
        throws DSException, DSAuthorizationException
    {
        set( "view_format", view_format );   
    }
    
    public boolean getAddAsDraft() 
        throws DSException, DSAuthorizationException
    {
        // The authorization check runs before the null test, so an unset value for a caller
        // without access can fail instead of being read as false.
        this.checkAuthIfNull( "add_as_draft" );
        // An unset property reads as false, so callers never see a null.
        if( this.get ( "add_as_draft" ) == null )
        {
            return false;
        }
        else
        {
            // The cast assumes the stored value is a Boolean, as setAddAsDraft writes it.
            return ((Boolean) this.get ( "add_as_draft" )).booleanValue();
        }
    }
    
    public void setAddAsDraft( boolean add_as_draft ) 
        throws DSException, DSAuthorizationException
    {
        // Stored boxed, matching the cast in getAddAsDraft.
        this.set( "add_as_draft", new Boolean( add_as_draft ) );
    }
	
    public String getEmailAlias()
        throws DSException, DSAuthorizationException
    {
        // Returns null when no alias is set.
        return (String)this.get( "emailAlias" );
    }
	
    public void setEmailAlias( String emailAlias )
        throws DSException, DSAuthorizationException
    {
        this.set( "emailAlias", emailAlias );
    }
	
    public String getSpamControl()
        throws DSException, DSAuthorizationException
    {
       return (String)this.get( "spamControl" );
    }
 	   
    public void setSpamControl( String spamControl )
        throws DSException, DSAuthorizationException
    {
        // Stored as given, including null.
        this.set( "spamControl", spamControl );
    }
    
}
