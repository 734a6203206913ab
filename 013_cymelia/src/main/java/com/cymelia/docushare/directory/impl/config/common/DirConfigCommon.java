/*
 * Acts as the document root: it wraps one Config element and reads or writes it as a whole XML
 * document. The marshal overloads for stream, path, file and writer each build the Element tree
 * with marshal() and pass it to XmlUtil together with the public and system identifiers. The
 * matching unmarshal overloads get the document root element through XmlUtil and delegate to
 * unmarshal(Element).
 */
package com.cymelia.docushare.directory.impl.config.common;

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

public class DirConfigCommon
    extends XmlObject
{

    public static String _tagName;
    protected Config _objConfig;
    protected String publicId;
    protected String systemId;
    static Class _classConfig;

    /**
     * Both identifiers start as empty strings. The marshal overloads pass them to
     * XmlUtil.writeDocument unless they are changed through the setters first.
     */
    public DirConfigCommon()
    {
        publicId = "";
        systemId = "";
    }

    public Config getConfig()
    {
        return _objConfig;
    }

    /**
     * A non-null Config is re-parented to this root. Null removes it, and validate then reports
     * the Config as missing.
     */
    public void setConfig(Config obj)
    {
        _objConfig = obj;
        if (obj == null)
        {
            return;
        } else
        {
            obj._setParent(this);
            return;
        }
    }

    /**
     * Builds the tree first, so the output always reflects the current Config, then writes it
     * together with the identifiers held by this object.
     */
    public void marshal(OutputStream os)
        throws IOException
    {
        Element root = marshal();
        XmlUtil.writeDocument(os, root, getPublicId(), getSystemId());
    }

    public void marshal(String pathName)
        throws IOException
    {
        Element root = marshal();
        XmlUtil.writeDocument(pathName, root, getPublicId(), getSystemId());
    }

    public void marshal(File file)
        throws IOException
    {
        Element root = marshal();
        XmlUtil.writeDocument(file, root, getPublicId(), getSystemId());
    }

    public void marshal(Writer writer)
        throws IOException
    {
        Element root = marshal();
        XmlUtil.writeDocument(writer, root, getPublicId(), getSystemId());
    }

    public static DirConfigCommon unmarshal(InputStream is)
    {
        return unmarshal(XmlUtil.getDocRootElement(is));
    }

    public static DirConfigCommon unmarshal(File file)
    {
        return unmarshal(XmlUtil.getDocRootElement(file));
    }

    public static DirConfigCommon unmarshal(String pathName)
    {
        return unmarshal(XmlUtil.getDocRootElement(pathName));
    }

    public static DirConfigCommon unmarshal(Reader reader)
    {
        return unmarshal(XmlUtil.getDocRootElement(reader));
    }

    public String getPublicId()
    {
        return publicId;
    }

    public void setPublicId(String publicId)
    {
        this.publicId = publicId;
    }

    public String getSystemId()
    {
        return systemId;
    }

    public void setSystemId(String systemId)
    {
        this.systemId = systemId;
    }

    public Element marshal()
    {
        Element elem = new Element(get_TagName());
        if (_objConfig != null)
            elem.addContent(_objConfig.marshal());
        return elem;
    }

    /**
     * Returns null for a null root. Otherwise it builds a new object whose Config is unmarshalled
     * from the child named by Config._tagName. The identifiers are not read here, so they keep
     * their empty defaults.
     */
    public static DirConfigCommon unmarshal(Element elem)
    {
        if (elem == null)
            return null;
        DirConfigCommon dirConfigCommon = new DirConfigCommon();
        dirConfigCommon.setConfig(Config.unmarshal(elem.getChild(Config._tagName)));
        return dirConfigCommon;
    }

    /**
     * An absent Config adds one ElementError naming the Config class, and a present Config adds
     * its own validate result. Returns null when nothing was collected.
     */
    public ErrorList validate(boolean firstErr)
    {
        ErrorList errList = new ErrorList();
        if (_objConfig != null)
            errList.add(_objConfig.validate(firstErr));
        else
            errList.add(new ElementError(this, _classConfig == null ? _classConfig = classForName("com.cymelia.docushare.directory.impl.config.common.Config") : _classConfig));
        if(firstErr && errList.size() > 0)
            return errList;
        if(errList.size() == 0)
            return null;
        return errList;
    }

    public List _getChildren()
    {
        List _childList = new ArrayList();
        if (_objConfig != null)
            _childList.add(_objConfig);
        return _childList;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    /**
     * Wraps ClassNotFoundException as the unchecked NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static 
    {
        _tagName = "DirConfigCommon";
    }
}
