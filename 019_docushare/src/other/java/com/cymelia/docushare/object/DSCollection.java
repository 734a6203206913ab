package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

/**
 * This interface provides methods and constants for use with a DSObject that
 * has a collection classname.
 *
 * @see DSObject
 *
 */
public interface DSCollection extends DSObject {

    /**
     * Class name string used to identify this object type; the constants that follow are property
     * names.
     */
    public static final String classname = "Collection";

    public static final String logo = "logo";
    public static final String bg_image = "bg_image";

    /**
     * These property names line up with the sort order, view format, draft, email alias and spam
     * accessors below.
     */
    public static final String sort_order = "sort_order";
    public static final String view_format = "view_format";
    public static final String add_as_draft = "add_as_draft";
    /**
     * The same property name is also declared on DSGroup.
     */
    public static final String emailAlias = "emailAlias";
    public static final String spamControl = "spamControl";

    /**
     * Get the number of children in this collection.
     * <pre>
     * e.g. int count = coll.getChildCount();
     * </pre>
     *
     * @return the count
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public int getChildCount ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the children in this collection as a DSObjectIterator.
     * <pre>
     * e.g. DSObjectIterator iter = coll.children( new DSSelectSet("name", "expanded_title") );
     * </pre>
     *
     * @param ss the DSSelectSet to use
     * @return the DSObjectIterator
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public DSObjectIterator children ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Add a child to this collection.
     * <pre>
     * e.g. coll.addChild( childColl );
     * </pre>
     *
     * @param obj the DSObject to add
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void addChild ( DSObject obj )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Remove a child from this collection.
     * <pre>
     * e.g. coll.removeChild( childColl );
     * </pre>
     *
     * @param obj the DSObject to remove
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void removeChild ( DSObject obj )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Get the logo name.
     *
     * @return the name
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getLogo ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the background image name.
     *
     * @return the name
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getBackgroundImage ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>sort_order</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getSortOrder ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>view_format</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getViewFormat ( )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Set the logo name.
     *
     * @param s the name
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setLogo ( String s )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the background image name.
     *
     * @param s the name
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setBackgroundImage ( String s )
                        throws DSException,
                        DSAuthorizationException;


    /**
     * Set the <b>sort_order</b> property.
     *
     * @param s the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setSortOrder ( String s )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>view_format</b> property.
     *
     * @param s the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setViewFormat ( String s )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>add_as_draft</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public boolean getAddAsDraft ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>add_as_draft</b> property.
     *
     * @param b the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setAddAsDraft ( boolean b )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>emailAlias</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getEmailAlias ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>emailAlias</b> property.
     *
     * @param s the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setEmailAlias ( String s )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Get the <b>spamControl</b> property.
     *
     * @return the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public String getSpamControl ( )
                        throws DSException,
                        DSAuthorizationException;

    /**
     * Set the <b>spamControl</b> property.
     *
     * @param s the value
     * @exception com.cymelia.docushare.DSException on error
     * @exception com.cymelia.docushare.DSAuthorizationException if access denied
     */
    public void setSpamControl ( String s )
                        throws DSException,
                        DSAuthorizationException;
}
