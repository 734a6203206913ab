/*
 * Builds the ORDER BY and paging SQL fragments for one of three database dialects. It appends them
 * to three builders supplied by the caller, who places them around its query. Paging happens only
 * when both the offset and page size strings are given; any other provider name gets no fragments.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import java.util.ArrayList;

public class PagingManager
{

	public static void makePagingStringsFromColumns(String rootHitAlias,
		ArrayList<OrderByColumns> orderBy, String offsetStr,
		String pageSizeStr, String providerName,
		StringBuilder selectPrefix, StringBuilder selectSuffix,
		StringBuilder queryPostfix)
	{
	    int offset = 0;
	    int pageSize = 0;
	    boolean doPaging = (null != offsetStr && null != pageSizeStr);

	    // parse the paging parameter values
		if (doPaging)
		{
			// The offset becomes a 1-based row number. With offsetStr 20 and page size 10 it is
			// 21, so PostgreSQL and SQL Server emit offset 20 and Oracle keeps RN BETWEEN 21 AND
			// 30.
			offset = Integer.parseInt(offsetStr) + 1;
			pageSize = Integer.parseInt(pageSizeStr);
		}

		StringBuilder obcBuilder = makeOrderByClause(orderBy);

		if (providerName.equals("postgresql"))
		{
			if (doPaging)
				queryPostfix.append(obcBuilder.toString() + " limit " + pageSize + " offset " + Integer.toString(offset-1));
			else
				queryPostfix.append(obcBuilder.toString());
		}
		else if (providerName.equals("Oracle"))
		{
			if (doPaging)
			{
				// Oracle numbers the rows with row_number inside a with clause, so the ORDER BY
				// goes into the window rather than at the end.
				selectPrefix.append("with temp_result AS (");
				selectSuffix.append(", row_number() over (" + obcBuilder.toString() + ") RN ");
				queryPostfix.append(") select * ");
				queryPostfix.append("from temp_result where RN BETWEEN " + Integer.toString(offset) + " AND " + Integer.toString(offset + pageSize - 1));
			}
			else
				queryPostfix.append(obcBuilder.toString());
		}
		else if (providerName.equals("SQLServer"))
		{
			if (doPaging)
				queryPostfix.append(obcBuilder.toString() + " OFFSET " + Integer.toString(offset - 1) +
							" ROWS FETCH NEXT " + pageSizeStr + " ROWS ONLY ");
			else
				queryPostfix.append(obcBuilder.toString());
		}

		if(selectPrefix.length() > 0)
			selectPrefix.append("\n");
		if(selectSuffix.length() > 0)
			selectSuffix.append("\n");
		if(queryPostfix.length() > 0)
			queryPostfix.insert(0, "\n    ");
	}

	/**
	 * Returns an empty builder for an empty list. Otherwise it returns text such as "ORDER BY
	 * t.name ASC , t.id DESC ", with a trailing space.
	 */
	private static StringBuilder makeOrderByClause(ArrayList<OrderByColumns> orderBy)
	{
		StringBuilder returnThis = new StringBuilder("");
		if (orderBy.size() > 0)
		{
			returnThis.append("ORDER BY ");

			boolean didOne = false;
			for (OrderByColumns obc : orderBy)
			{
				if (didOne)
					returnThis.append(", ");

				returnThis.append(obc.aliasAndColumn);
				returnThis.append((obc.descending ? " DESC " : " ASC "));

				didOne = true;
			}
		}
		return returnThis;
	}
}
