package com.cymelia.docushare.directory.impl;

import com.cymelia.docushare.impl.util.DSLevel;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Helper Class to Hold all Common LDAP property configuration information.
 *
 */
public class DirectoryPropertyBeanCommon implements Serializable {
    /**
     * String domain table which contains an entry for each domain 
     */
    private Hashtable _hDomainTable = null;

    /**
     * Provider table, where each entry is a row of strings for one provider
     * containing its class names and settings.
     */
    private Hashtable _hProviderTable = null;
    
    /**
     * Rows for a provider selection list, held exactly as given, like the tables above.
     */
    private Object[] _oaProviderComboTable = null;
    
    /**
     * SPI factory setting for the Directory Server Provider.
     */
    private String _sSpiFactory = null;
    
    /** 
     * log level 
     */
    private String mLogLevel = null;

    /**
     * Simple GET/SET methods
     */
    public String getSpiFactory(){
        return _sSpiFactory;
    }

    public void setSpiFactory(String sSpiFactory)
    {
        _sSpiFactory = sSpiFactory;
    }
    
    public Hashtable getDomainTable(){
        return _hDomainTable;
    }
    
    public void setDomainTable(Hashtable hDomainTable)
    {
        // The table is stored by reference, so later changes the caller makes to it show through
        // this bean.
        _hDomainTable = hDomainTable;
    }
    
    public Hashtable getProviderTable()
    {
        return _hProviderTable;
    }
    
    public void setProviderTable(Hashtable hProviderTable){
        _hProviderTable = hProviderTable;
    }
    
    public Object[] getProviderComboTable()
    {
        return _oaProviderComboTable;
    }
    
    public void setProviderComboTable(Object[] oaProviderComboTable)
    {
        _oaProviderComboTable = oaProviderComboTable;
    }

    public DSLevel getLogLevel() {
        // The stored text is converted on every call, so a value set with setLogLevel takes effect
        // at the next get.
        return DSLevel.toDSLevel(mLogLevel);
    }

    public void setLogLevel(String sLogLevel) {
        mLogLevel = sLogLevel;
    }

}
