package com.cymelia.elf.kolvir.dbc.impl;

/**
 * Container class for a column that will be ordered.
 */
public class OrderByColumns
{
	/**
	 * Already qualified by the table alias, for example "t.name"; it goes straight into the SQL
	 * text.
	 */
	public String aliasAndColumn = null;
	public boolean descending = false;

	public OrderByColumns(String aliasAndColumn, boolean descending)
	{
		this.aliasAndColumn = aliasAndColumn;
		this.descending = descending;
	}
}
