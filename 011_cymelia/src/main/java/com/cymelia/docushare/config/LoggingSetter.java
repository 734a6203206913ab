package com.cymelia.docushare.config;

/**
* Interface to mark an object as having a log level set on it.
*/
public interface LoggingSetter {
    /**
    * Get the log level for the server.
    * @return The log level.
    */
    public String getLogLevel();
    
    /**
    * Set the log level for the server.
    * @param sLevel The log level as a string.
    */
    public void setLogLevel(String sLevel);
}
