package com.cymelia.docushare.spyglass.controls;

/**
 * Interface defining the Spyglass controls for image conversion.
 * <p>
 * Currently only supports one parameter that determines if image conversion is
 * enabled in an application that is configured to perform re-encoding.
 * </p>
 * 
 */

public interface ControlCheck {

    /**
     * Returns if image conversion is currently enabled. This is only
     * significant in applications configured to require image re-encoding.
     * When re-encoding is not needed the return value of this method is
     * irrelavent.
     * @return boolean
     */
    boolean getCheckingEnabled();

    /**
     * Sets if image conversion is currently enabled. This is only significant
     * in applications configured to require image re-encoding.  When
     * re-encoding is not needed the value set by this method is irrelavent.
     * @param checking boolean
     */
    void setCheckingEnabled(boolean checking);
}
