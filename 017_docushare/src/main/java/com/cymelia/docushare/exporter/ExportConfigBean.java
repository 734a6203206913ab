package com.cymelia.docushare.exporter;

/**
 * Implementations describe one export target, which the config bean looks up by getTargetName().
 */
public interface ExportConfigBean {
    
    /**
     * toString method: creates a string representation of the object
     * @return the string representation
     */
    public abstract String toString();
    
    public abstract String getTargetName();
    
    public abstract String getTransferProtocol();
    
    public abstract String getLocation();
}
