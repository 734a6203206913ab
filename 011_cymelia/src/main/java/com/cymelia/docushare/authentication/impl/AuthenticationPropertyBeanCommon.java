package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.config.LoggingSetter;

import java.io.Serializable;
import java.util.Map;

/**
 * Structure to allow exchanging "common" configuration to client.
 *
 *
 */
public class AuthenticationPropertyBeanCommon implements Serializable, LoggingSetter
{

    /**
     * Get SPI Factory Implementation
     *
     * @return the SPI Factory Implementation
     */
    public String getSpiFactory()
    {
        // get the spi factory
        return _sSpiFactory;
    }

    /**
     * Set SPI Factory Implementation
     *
     * @param sSpiFactory SPI factory implementation class name
     */
    public void setSpiFactory(String sSpiFactory)
    {
        // set the spi factory
        _sSpiFactory = sSpiFactory;
    }

    /**
     * Get current provider table.
     *
     * @return the Provider Table
     */
    public Map<String, String[]> getProviderTable()
    {
        // return the provider table
        return _hProviderTable;
    }

    /**
     * Set new provider table.
     *
     * @param hProviderTable to set
     */
    public void setProviderTable(Map<String, String[]> hProviderTable)
    {
        // set the provider table
        _hProviderTable = hProviderTable;
    }

    /* ***************************************************************
     * com.cymelia.docushare.config.LoggingSetter methods
     */

    /**
     * Get the logging level.
     * @return the log level for services in string format
     */
    @Override
    public String getLogLevel() { return mLogLevel; }

    /**
     * Set the logging level for the services that support and use this
     * object.
     *
     * @param sLogLevel is the new log level for this Config
     *
     */
    @Override
    public void setLogLevel( String sLogLevel ) { mLogLevel = sLogLevel; }

    /* ***************************************************************
     * Data
     */
    private Map<String, String[]> _hProviderTable  = null;
    /**
     * Fields must stay serializable; the String[] values of the provider table are sent along with
     * the bean.
     */
    private String  _sSpiFactory  = null;
    private String  mLogLevel = null;
    /**
     * The fixed id keeps stored or remote copies compatible only while the field layout stays
     * unchanged.
     */
    private static final long serialVersionUID = -1;
}
