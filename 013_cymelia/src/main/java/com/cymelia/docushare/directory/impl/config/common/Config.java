/*
 * Holds the five optional child elements of a Config XML element and converts them to and from an
 * Element tree. unmarshal reads each child by its tag name through the setters. marshal writes the
 * children that are present in a fixed order, and validate and _getChildren walk them in that same
 * order. Every object setter links the child back to this Config as its parent, so code that
 * attaches children should use the setters rather than the fields. The _class fields cache the
 * Class objects that validate reports when a child is absent.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

public class Config
    extends XmlObject
{

    public static String _tagName;
    protected SpiFactory _objSpiFactory;
    protected ProviderTable _objProviderTable;
    protected ProviderComboTable _objProviderComboTable;
    protected DomainTable _objDomainTable;
    protected LogLevel _objLogLevel;
    /**
     * These cached Class fields stay null until validate first reports the matching missing child,
     * and are then filled lazily through classForName.
     */
    static Class _classSpiFactory;
    static Class _classProviderTable;
    static Class _classProviderComboTable;
    static Class _classDomainTable;
    static Class _classLogLevel;

    public Config()
    {
    }

    public String getSpiFactoryText()
    {
        return _objSpiFactory != null ?
                                     _objSpiFactory.getText() :
                                     null;
    }

    /**
     * A null text removes the SpiFactory child entirely instead of keeping an empty one. Otherwise
     * the existing child is reused, or a new one is created, its text is set, and its parent is
     * reset to this Config.
     */
    public void setSpiFactoryText(String text)
    {
        if (text == null)
        {
            _objSpiFactory = null;
            return;
        }
        if (_objSpiFactory == null)
            _objSpiFactory = new SpiFactory();
        _objSpiFactory.setText(text);
        _objSpiFactory._setParent(this);
    }

    public SpiFactory getSpiFactory()
    {
        return _objSpiFactory;
    }

    /**
     * Null clears the child. A non-null child is re-parented to this Config, so that it is reached
     * as a child of this object.
     */
    public void setSpiFactory(SpiFactory obj)
    {
        _objSpiFactory = obj;
        if (obj == null)
        {
            return;
        } else
        {
            obj._setParent(this);
            return;
        }
    }

    public ProviderTable getProviderTable()
    {
        return _objProviderTable;
    }

    public void setProviderTable(ProviderTable obj)
    {
        _objProviderTable = obj;
        if (obj == null)
        {
            return;
        } else
        {
            obj._setParent(this);
            return;
        }
    }

    public ProviderComboTable getProviderComboTable()
    {
        return _objProviderComboTable;
    }

    public void setProviderComboTable(ProviderComboTable obj)
    {
        _objProviderComboTable = obj;
        if (obj == null)
        {
            return;
        } else
        {
            obj._setParent(this);
            return;
        }
    }

    public DomainTable getDomainTable()
    {
        return _objDomainTable;
    }

    public void setDomainTable(DomainTable obj)
    {
        _objDomainTable = obj;
        if (obj == null)
        {
            return;
        } else
        {
            obj._setParent(this);
            return;
        }
    }

    public String getLogLevelText()
    {
        return _objLogLevel != null ?
                                   _objLogLevel.getText() :
                                   null;
    }

    /**
     * Follows the same rules as setSpiFactoryText: null removes the LogLevel child, and any other
     * text updates the existing child or creates one.
     */
    public void setLogLevelText(String text)
    {
        if (text == null)
        {
            _objLogLevel = null;
            return;
        }
        if (_objLogLevel == null)
            _objLogLevel = new LogLevel();
        _objLogLevel.setText(text);
        _objLogLevel._setParent(this);
    }

    public LogLevel getLogLevel()
    {
        return _objLogLevel;
    }

    public void setLogLevel(LogLevel obj)
    {
        _objLogLevel = obj;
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
     * Children are appended in a fixed order and absent ones are skipped. For example, a Config
     * with only LogLevel set marshals to a Config element that holds a single LogLevel child.
     */
    public Element marshal()
    {
        Element elem = new Element(get_TagName());
        if (_objSpiFactory != null)
            elem.addContent(_objSpiFactory.marshal());
        if (_objProviderTable != null)
            elem.addContent(_objProviderTable.marshal());
        if (_objProviderComboTable != null)
            elem.addContent(_objProviderComboTable.marshal());
        if (_objDomainTable != null)
            elem.addContent(_objDomainTable.marshal());
        if (_objLogLevel != null)
            elem.addContent(_objLogLevel.marshal());
        return elem;
    }

    /**
     * Returns null for a null element. Otherwise each child is looked up by its tag name and
     * passed to that type's unmarshal, and the result goes through the setter so the parent link
     * is made.
     */
    public static Config unmarshal(Element elem)
    {
        if (elem == null)
            return null;
        Config config = new Config();
        config.setSpiFactory(SpiFactory.unmarshal(elem.getChild(SpiFactory._tagName)));
        config.setProviderTable(ProviderTable.unmarshal(elem.getChild(ProviderTable._tagName)));
        config.setProviderComboTable(ProviderComboTable.unmarshal(elem.getChild(ProviderComboTable._tagName)));
        config.setDomainTable(DomainTable.unmarshal(elem.getChild(DomainTable._tagName)));
        config.setLogLevel(LogLevel.unmarshal(elem.getChild(LogLevel._tagName)));
        return config;
    }

    /**
     * Checks the children in marshal order. A present child adds its own validate result, and an
     * absent one adds an ElementError naming the missing class. With firstErr true, checking stops
     * at the first child that leaves the list non-empty, so a missing SpiFactory returns one error
     * and the other children are never inspected. A null return means no errors were collected.
     */
    public ErrorList validate(boolean firstErr)
    {
        ErrorList errList = new ErrorList();
        if (_objSpiFactory != null)
            errList.add(_objSpiFactory.validate(firstErr));
        else
            errList.add(new ElementError(this, _classSpiFactory == null ? _classSpiFactory = classForName("com.cymelia.docushare.directory.impl.config.common.SpiFactory") : _classSpiFactory));
        if(firstErr && errList.size() > 0)
            return errList;
        if (_objProviderTable != null)
            errList.add(_objProviderTable.validate(firstErr));
        else
            errList.add(new ElementError(this, _classProviderTable == null ? _classProviderTable = classForName("com.cymelia.docushare.directory.impl.config.common.ProviderTable") : _classProviderTable));
        if(firstErr && errList.size() > 0)
            return errList;
        if (_objProviderComboTable != null)
            errList.add(_objProviderComboTable.validate(firstErr));
        else
            errList.add(new ElementError(this, _classProviderComboTable == null ? _classProviderComboTable = classForName("com.cymelia.docushare.directory.impl.config.common.ProviderComboTable") : _classProviderComboTable));
        if(firstErr && errList.size() > 0)
            return errList;
        if (_objDomainTable != null)
            errList.add(_objDomainTable.validate(firstErr));
        else
            errList.add(new ElementError(this, _classDomainTable == null ? _classDomainTable = classForName("com.cymelia.docushare.directory.impl.config.common.DomainTable") : _classDomainTable));
        if(firstErr && errList.size() > 0)
            return errList;
        if (_objLogLevel != null)
            errList.add(_objLogLevel.validate(firstErr));
        else
            errList.add(new ElementError(this, _classLogLevel == null ? _classLogLevel = classForName("com.cymelia.docushare.directory.impl.config.common.LogLevel") : _classLogLevel));
        if(firstErr && errList.size() > 0)
            return errList;
        if(errList.size() == 0)
            return null;
        return errList;
    }

    /**
     * Lists only the non-null children, in the same order marshal uses.
     */
    public List _getChildren()
    {
        List _childList = new ArrayList();
        if (_objSpiFactory != null)
            _childList.add(_objSpiFactory);
        if (_objProviderTable != null)
            _childList.add(_objProviderTable);
        if (_objProviderComboTable != null)
            _childList.add(_objProviderComboTable);
        if (_objDomainTable != null)
            _childList.add(_objDomainTable);
        if (_objLogLevel != null)
            _childList.add(_objLogLevel);
        return _childList;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so validate has no
     * checked exception to handle.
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
        _tagName = "Config";
    }
}
