/*
 * Wraps a single Config child as the root of the authentication configuration's XML form. The
 * marshal overloads build an element tree from this object down through Config and write it out
 * with the stored publicId and systemId. The unmarshal overloads read a document root and rebuild
 * the tree through Config.unmarshal. validate walks the same tree and reports a missing Config as
 * an error, and _getChildren exposes the Config to the toolkit.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;
import com.borland.xml.toolkit.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class AuthConfigCommon extends XmlObject
{
    public static String _tagName = "AuthConfigCommon";

    protected Config _objConfig;

    public Config getConfig()
    {
        return _objConfig;
    }

    /**
     * Storing null clears the child. A non-null Config is also given this object as its parent.
     */
    public void setConfig(Config obj)
    {
        _objConfig = obj;

        if (obj == null) {
            return;
        }

        obj._setParent(this);
    }

    public void marshal(OutputStream out)
        throws IOException
    {
        // Each output overload first builds the full element tree. It then passes that tree to
        // XmlUtil.writeDocument together with the current publicId and systemId, so set both ids
        // before marshalling.
        Element elem = marshal();

        XmlUtil.writeDocument(out, elem, getPublicId(), getSystemId());
    }

    public void marshal(String fileName)
        throws IOException
    {
        Element elem = marshal();

        XmlUtil.writeDocument(fileName, elem, getPublicId(), getSystemId());
    }

    public void marshal(File file)
        throws IOException
    {
        Element elem = marshal();

        XmlUtil.writeDocument(file, elem, getPublicId(), getSystemId());
    }

    public void marshal(Writer writer)
        throws IOException
    {
        Element elem = marshal();

        XmlUtil.writeDocument(writer, elem, getPublicId(), getSystemId());
    }

    public static AuthConfigCommon unmarshal(InputStream in)
    {
        // Each input overload reads the document root and delegates to unmarshal(Element). The
        // root's own tag name is not checked anywhere on this path.
        return unmarshal(XmlUtil.getDocRootElement(in));
    }

    public static AuthConfigCommon unmarshal(File file)
    {
        return unmarshal(XmlUtil.getDocRootElement(file));
    }

    public static AuthConfigCommon unmarshal(String fileName)
    {
        return unmarshal(XmlUtil.getDocRootElement(fileName));
    }

    public static AuthConfigCommon unmarshal(Reader reader)
    {
        return unmarshal(XmlUtil.getDocRootElement(reader));
    }

    /**
     * Both ids start as empty strings and are read only by the document-writing marshal overloads.
     * unmarshal never sets them, so an unmarshalled object starts with empty ids.
     */
    protected String publicId = "";
    protected String systemId = "";

    public String getPublicId() { return publicId; }
    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }
    public String getSystemId() { return systemId; }
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public Element marshal()
    {
        Element elem = new Element( get_TagName() );

        // A null Config yields an empty root element rather than an error. The missing child is
        // reported only by validate.
        if (_objConfig != null) {
            elem.addContent( _objConfig.marshal() );
        }

        return elem;
    }

    public static AuthConfigCommon unmarshal(Element elem)
    {
        if (elem == null) {
            return null;
        }

        AuthConfigCommon __objAuthConfigCommon = new AuthConfigCommon();

        // If getChild yields null, Config.unmarshal returns null and setConfig leaves the field
        // null without setting any parent.
        __objAuthConfigCommon.setConfig( Config.unmarshal(elem.getChild(Config._tagName)) );

        return __objAuthConfigCommon;
    }

    /**
     * Returns null when nothing is wrong, otherwise the collected list. A missing Config becomes
     * an ElementError carrying the Config class, which is loaded on first need and cached in
     * configClass.
     */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();

        if (_objConfig != null) {
            errors.add( _objConfig.validate(firstError) );
        }
        else {
            errors.add(new ElementError(this, (configClass == null 
                    ? (configClass = AuthConfigCommon.loadClass("com.cymelia.docushare.authentication.impl.config.common.Config"))
                    : configClass)));
        }
        if (firstError && errors.size() > 0) {
            return errors;
        }

        return errors.size() == 0 ? null : errors;
    }

    public List _getChildren()
    {
        List children = new ArrayList();

        if (_objConfig != null) {
            children.add(_objConfig);
        }

        return children;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    /**
     * Filled lazily by validate and shared by every instance.
     */
    static Class configClass;

    /**
     * Rethrows ClassNotFoundException as the unchecked NoClassDefFoundError, so a missing class
     * surfaces as an error thrown from validate.
     */
    static Class loadClass( String className )
    {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError( e.getMessage() );
        }
    }
}
