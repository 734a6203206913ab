/*
 * A workspace's contract: child counting, listing, adding and removing, its membership group, and
 * string settings for layout, e-mail alias and icon file name.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

/**
 * A workspace: a shared area whose members (its membership group) hold its children,
 * with a layout, an e-mail alias and an icon.
 */
public interface DSWorkspace extends DSObject {

    /**
     * The class name in string form.
     */
    public static final String classname = "Workspace";

    public int getChildCount()
        throws DSException, DSAuthorizationException;

    public DSObjectIterator children(DSSelectSet s)
        throws DSException, DSAuthorizationException;

    /**
     * Like children(s), plus an array of destination type names that narrows which children are
     * returned.
     */
    public DSObjectIterator children(DSSelectSet s, String[] destTypes)
        throws DSException, DSAuthorizationException;

    /**
     * addChild and removeChild take the child object itself, not its handle.
     */
    public void addChild(DSObject object)
        throws DSException, DSAuthorizationException;

    public void removeChild(DSObject object)
        throws DSException, DSAuthorizationException;

    /**
     * The select set chooses which properties of the returned group are filled.
     */
    public DSGroup getMembershipGroup(DSSelectSet s)
        throws DSException, DSAuthorizationException;

    public String getLayout()
        throws DSException, DSAuthorizationException;

    /**
     * The layout is passed as an XML string, as its parameter name shows; nothing here parses it.
     */
    public void setLayout(String xmlString)
        throws DSException, DSAuthorizationException;

    public String getEmailAlias()
        throws DSException, DSAuthorizationException;

    public void setEmailAlias(String emailAlias)
        throws DSException, DSAuthorizationException;

    public String getIconFilename()
        throws DSException, DSAuthorizationException;

    public void setIconFilename(String iconFilename)
        throws DSException, DSAuthorizationException;
}
