/*
 * Holds the three children of the configuration element: a ProviderTable, a SpiFactory text
 * element and a LogLevel text element. marshal emits them as nested elements in that fixed order,
 * skipping any that are null. unmarshal looks each one up by its tag name and sets it through the
 * object setters, so a missing child leaves its field null. validate treats all three as required
 * and checks them in the same order, stopping early when firstError is set.
 */
package com.cymelia.docushare.authentication.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.ElementError;
import com.borland.xml.toolkit.ErrorList;
import com.borland.xml.toolkit.XmlObject;

import java.util.ArrayList;
import java.util.List;

public class Config extends XmlObject
{
    public static String _tagName = "Config";

    /**
     * Any of these may be null while building or after unmarshalling, but validate reports each
     * one that is null.
     */
    protected ProviderTable _objProviderTable;
    protected SpiFactory _objSpiFactory;
    protected LogLevel _objLogLevel;

    public ProviderTable getProviderTable()
    {
        return _objProviderTable;
    }

    public void setProviderTable(ProviderTable obj)
    {
        _objProviderTable = obj;

        if (obj == null) {
            return;
        }

        obj._setParent(this);
    }

    public String getSpiFactoryText()
    {
        return _objSpiFactory == null ? null : _objSpiFactory.getText();
    }

    /**
     * Null removes the SpiFactory element entirely. Otherwise the existing element is reused, or a
     * new one is created, and its text is set. The parent link is set on every call so that a
     * freshly created element is also attached to this Config.
     */
    public void setSpiFactoryText( String text )
    {
        
        if (text == null) {
            _objSpiFactory = null;
            return;
        }

        if (_objSpiFactory == null) {
            _objSpiFactory = new SpiFactory();
        }
    
        _objSpiFactory.setText( text );
        _objSpiFactory._setParent(this);
    }    

    public SpiFactory getSpiFactory()
    {
        return _objSpiFactory;
    }

    public void setSpiFactory(SpiFactory obj)
    {
        _objSpiFactory = obj;

        if (obj == null) {
            return;
        }

        obj._setParent(this);
    }

    public String getLogLevelText()
    {
        return _objLogLevel == null ? null : _objLogLevel.getText();
    }

    /**
     * Same rules as setSpiFactoryText: null drops LogLevel, and any other text reuses or creates
     * the element.
     */
    public void setLogLevelText( String text )
    {
        
        if (text == null) {
            _objLogLevel = null;
            return;
        }

        if (_objLogLevel == null) {
            _objLogLevel = new LogLevel();
        }
    
        _objLogLevel.setText( text );
        _objLogLevel._setParent(this);
    }    

    public LogLevel getLogLevel()
    {
        return _objLogLevel;
    }

    public void setLogLevel(LogLevel obj)
    {
        _objLogLevel = obj;

        if (obj == null) {
            return;
        }

        obj._setParent(this);
    }

    /**
     * Children are written in the order ProviderTable, SpiFactory, LogLevel, and null children
     * produce no element.
     */
    public Element marshal()
    {
        Element elem = new Element( get_TagName() );

        if (_objProviderTable != null) {
            elem.addContent( _objProviderTable.marshal() );
        }

        if (_objSpiFactory != null) {
            elem.addContent( _objSpiFactory.marshal() );
        }

        if (_objLogLevel != null) {
            elem.addContent( _objLogLevel.marshal() );
        }

        return elem;
    }

    /**
     * Each child is located by its own _tagName. When a lookup finds nothing, the child unmarshal
     * returns null and the matching field stays null.
     */
    public static Config unmarshal(Element elem)
    {
        if (elem == null) {
            return null;
        }

        Config __objConfig = new Config();

        __objConfig.setProviderTable( ProviderTable.unmarshal(elem.getChild(ProviderTable._tagName)) );

        __objConfig.setSpiFactory( SpiFactory.unmarshal(elem.getChild(SpiFactory._tagName)) );

        __objConfig.setLogLevel( LogLevel.unmarshal(elem.getChild(LogLevel._tagName)) );

        return __objConfig;
    }

    /**
     * Each missing child becomes an ElementError that names its class, which is loaded once into
     * the static caches below. Example: with firstError true and ProviderTable null, the method
     * returns after that single error and never inspects SpiFactory or LogLevel. With firstError
     * false, all three checks run. The method returns null when the list ends up empty.
     */
    public ErrorList validate(boolean firstError) {
        ErrorList errors = new ErrorList();

        if (_objProviderTable != null) {
            errors.add( _objProviderTable.validate(firstError) );
        }
        else {
            errors.add(new ElementError(this, (providerTableClass == null 
                    ? (providerTableClass = Config.loadClass("com.cymelia.docushare.authentication.impl.config.common.ProviderTable"))
                    : providerTableClass)));
        }
        if (firstError && errors.size() > 0) {
            return errors;
        }

        if (_objSpiFactory == null) {
            errors.add(new ElementError(this, (spiFactoryClass == null 
                    ? (spiFactoryClass = Config.loadClass("com.cymelia.docushare.authentication.impl.config.common.SpiFactory"))
                    : spiFactoryClass)));
        }
        else {
            errors.add( _objSpiFactory.validate(firstError) );
        }
        if (firstError && errors.size() > 0) {
            return errors;
        }

        if (_objLogLevel == null) {
            errors.add(new ElementError(this, (logLevelClass == null 
                    ? (logLevelClass = Config.loadClass("com.cymelia.docushare.authentication.impl.config.common.LogLevel"))
                    : logLevelClass)));
        }
        else {
            errors.add( _objLogLevel.validate(firstError) );
        }
        if (firstError && errors.size() > 0) {
            return errors;
        }

        return errors.size() == 0 ? null : errors;
    }

    public List _getChildren()
    {
        List children = new ArrayList();

        if (_objProviderTable != null) {
            children.add(_objProviderTable);
        }

        if (_objSpiFactory != null) {
            children.add(_objSpiFactory);
        }

        if (_objLogLevel != null) {
            children.add(_objLogLevel);
        }

        return children;
    }

    public String get_TagName()
    {
        return _tagName;
    }

    /**
     * Lazily loaded by validate and shared by all instances.
     */
    static Class providerTableClass;
    static Class spiFactoryClass;
    static Class logLevelClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a missing class is thrown from
     * validate rather than returned as an error.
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
