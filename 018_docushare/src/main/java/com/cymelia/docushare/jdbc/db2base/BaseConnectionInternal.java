/*
 * Lets an object hand back the BaseConnection behind it, which may fail with SQLException.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

public interface BaseConnectionInternal {
	public static String footprint =
		"$Revision:   1.1.1.0  $";

	public abstract BaseConnection getBaseConnection()
	throws SQLException;
}
