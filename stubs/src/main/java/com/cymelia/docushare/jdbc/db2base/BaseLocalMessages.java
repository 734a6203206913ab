/*
 * Stand-in for BaseLocalMessages of the JDBC base layer of the bundled drivers. That layer (it speaks
 * the database servers' wire protocols) is not shipped; this holds only what the drivers use of it:
 * the superclass of a driver's message-number class (such as OracleLocalMessages). BaseMessages names
 * a message after the constant of that class which holds its number.
 */
package com.cymelia.docushare.jdbc.db2base;

public class BaseLocalMessages {
}
