package com.cymelia.docushare.shadow.features;

import java.sql.Connection;

import org.jdom.Element;

public interface ExternalDatabaseConnection {

    /**
     * Get a Connection to an external database, using the access parameters in the 'config' element.
     * The caller is responsible for closing the connection when done using it.
     * @param config
     * @return a Connection
     */
    public Connection getConnection(Element config) throws Exception ;

	/**
	 * Maps an error code to the text of its message.
	 */
	public String getMessage(String errorCode);

}
