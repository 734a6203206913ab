package com.cymelia.docushare.impl.server;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.query.DSQuery;

import org.junit.Test;

/** The query parser on a query that orders its hits with the ascending element of the DTD. */
public class DSQueryParserTest {

    @Test
    public void acceptsAnAscendingSortspec() throws Exception {
        // The direction comes from the empty ascending element alone. With one sortspec only,
        // index 0 is the title one.
        DSQuery q = new DSQueryParser().parse("<?xml version=\"1.0\"?><query><select><allprop/></select>"
            + "<orderby><sortspec><propname>title</propname><ascending/></sortspec></orderby></query>");
        assertTrue(q.getSortSpecs()[0].isAscending());
    }
}
