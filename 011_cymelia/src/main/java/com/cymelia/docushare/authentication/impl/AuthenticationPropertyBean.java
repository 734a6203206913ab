package com.cymelia.docushare.authentication.impl;

import com.cymelia.docushare.authentication.AuthenticationException;
import com.cymelia.docushare.config.LoggingSetter;

import java.io.Serializable;

/**
 * Structure to allow exchanging configuration to clients.
 *
 */
public class AuthenticationPropertyBean implements Serializable, LoggingSetter
{

    /**
     * Construct a new AuthenticationPropertyBean.  The default properties will
     * be set.
     * @exception AuthenticationException thrown when default properties cannot
     * be retrieved.
     */
    public AuthenticationPropertyBean() throws AuthenticationException
    {
        _apbCommon = new AuthenticationPropertyBeanCommon(); // get defaults
    }

    /**
     * Constructor taking an AuthenticationPropertyBeanCommon argument, used to
     * set initial configuration data.
     *
     * @param bean The property bean to map and build from
     * @exception AuthenticationException thrown when a null pointer is supplied for bean.
     */
    public AuthenticationPropertyBean(AuthenticationPropertyBeanCommon bean)
                throws AuthenticationException
    {
        // Only this constructor rejects null; setPropertyBeanCommon accepts it, and getLogLevel
        // then throws.
        if ( bean == null )
            throw new AuthenticationException( 8, "Invalid arguments" );

        this._apbCommon = bean;
    }

    /* ***************************************************************
     * Property methods
     */

    /**
     * Get the current value of the "common" part of the
     * AuthenticationPropertyBean data.
     *
     * @return The current AuthenticationPropertyBeanCommon
     */
    public AuthenticationPropertyBeanCommon getPropertyBeanCommon()
    {
        return _apbCommon;
    }
    /**
     * Set the value of the AuthenticationPropertyBeanCommon to the
     * argument.
     *
     * @param apbCommon the new AuthenticationPropertyBeanCommon
     */
    public void setPropertyBeanCommon(AuthenticationPropertyBeanCommon apbCommon)
    {
        this._apbCommon = apbCommon;
        // The flag is never cleared, so after one change it stays true for the life of this bean.
        _bCommonUpdated = true;
    }

    /*
     * Check whether the AuthenticationPropertyBeanCommon has been set
     * since construction.
     *
     * @return true if it has been set, else false
     */
    public boolean isCommonUpdated()
    {
        return _bCommonUpdated;
    }

    /* ***************************************************************
     * com.cymelia.docushare.config.LoggingSetter methods
     */

    /**
     * Get the logging level.
     *
     * @return the new log level for services in string format or null if no
     * log level is specified.
     */
    @Override
    public String getLogLevel()
    {
        return getPropertyBeanCommon().getLogLevel();
    }

    /**
     * Set the logging level for the services that support and use this
     * object.
     *
     * @param sLogLevel is the new log level for this Config
     *
     */
    @Override
    public void setLogLevel(String sLogLevel)
    {
        // Changes the shared common bean in place and marks it updated, so callers holding the
        // same common object see the new level.
        AuthenticationPropertyBeanCommon bean = getPropertyBeanCommon();
        bean.setLogLevel(sLogLevel);
        setPropertyBeanCommon(bean);
    }

    /* ***************************************************************
     * Data
     */
    private AuthenticationPropertyBeanCommon _apbCommon = null;
    private boolean _bCommonUpdated = false;
}
