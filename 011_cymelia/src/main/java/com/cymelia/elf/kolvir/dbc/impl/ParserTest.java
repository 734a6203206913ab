/*
 * Parses a SPARQL string with no base URI, walks its tuple expression with JDOMVisitor and returns
 * the visitor's XML text.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import org.openrdf.query.MalformedQueryException;
import org.openrdf.query.QueryLanguage;
import org.openrdf.query.algebra.QueryModelNode;
import org.openrdf.query.parser.ParsedQuery;
import org.openrdf.query.parser.QueryParser;
import org.openrdf.query.parser.QueryParserUtil;

public class ParserTest {

	public static String getXML(String sparql) {
		QueryParser parser;
		try {
			parser = QueryParserUtil.createParser(QueryLanguage.SPARQL);
			ParsedQuery query = parser.parseQuery(sparql, null);
			JDOMVisitor visitor = new JDOMVisitor();
			QueryModelNode expr = query.getTupleExpr();
			expr.visit(visitor);
			return visitor.getTreeString();

		} catch (MalformedQueryException e) {
			// A malformed query is rethrown unchecked, so callers need no checked exception
			// handling.
			throw new RuntimeException("Failed to parse ", e);
		}

	}

}
