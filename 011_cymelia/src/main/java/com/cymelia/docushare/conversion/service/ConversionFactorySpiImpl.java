/*
 * Supplies conversion server clients for the conversion factory by building a
 * ConversionServerImpl, and turns any failure while building it into a ConversionException.
 */
package com.cymelia.docushare.conversion.service;

import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.ConversionFactory;
import com.cymelia.docushare.conversion.ConversionServer;

import org.apache.log4j.Logger;

public class ConversionFactorySpiImpl implements ConversionFactory.ConversionFactorySpi
{
    private static Logger _dslLogger = Logger.getLogger(ConversionFactorySpiImpl.class);

    public ConversionFactorySpiImpl() throws ConversionException
    {
    }

    /**
     * Creates a conversion server client connected to the RMI conversion service.
     */
    public ConversionServer createServer(String host) throws ConversionException
    {
        _dslLogger.debug("ConversionFactorySpiImpl.createServer: start");
        try {
            // The ConversionServerImpl constructor does the RMI lookup, so each call makes a fresh
            // lookup.
            return new ConversionServerImpl(host);

        } catch (Exception ex) {
            _dslLogger.debug("ConversionFactorySpiImpl.createServer: Remote_dslLogger.debug "+ex.getMessage());
            // Only the message is carried over, so callers do not see the original exception type.
            throw new ConversionException(ex.getMessage());
        }
    }
}
