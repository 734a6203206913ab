package com.cymelia.docushare.cli.impl;

import com.cymelia.docushare.conversion.ConversionException;
import com.cymelia.docushare.conversion.impl.ConversionConfig;
import com.cymelia.docushare.impl.util.DSLevel;

/**
 * Manage the conversion configuration settings.
 */

public class Conversion
{
    /**
     * These fields are static, so every instance shares the last home and level set.
     */
    private static String _sHome = null;
    private static String _sLogging = "INFO";
    private static ConversionConfig _ccConfig = null;

    /**
     * Constructor
     * 
     * @param sHome the new DocuShare install home
     */
    public Conversion(String sHome, String sLogging)
    {
        _sHome = sHome;
        // A null level keeps the current one, which is INFO until changed.
        if (sLogging != null)
            _sLogging = sLogging;
    }

    /**
     * Updates the conversion logging level and saves the configuration.
     * 
     * @return true if success
     */
    public boolean update()
    {
        boolean bSuccess = true;

        try
        {
            _ccConfig = ConversionConfig.getConfig();

            ConversionConfig.setLoggingLevel(DSLevel.toDSLevel(_sLogging));
            
            ConversionConfig.save();
        }
        catch (ConversionException ce)
        {
            // Only ConversionException is turned into false; other exceptions propagate.
            bSuccess = false;
        }

        return bSuccess;
    }
}
