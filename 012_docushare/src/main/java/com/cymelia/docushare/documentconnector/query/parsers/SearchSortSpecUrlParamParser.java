/*
 * Builds the sort specifications for the query from the sortKeys parameter. With no parameter, a
 * single spec on title is used. Otherwise the value is read as a comma-separated list of
 * field_order items, each turned into a DSSortSpec with order 0 or 1. The list is stored on the
 * query bean in the order given.
 */
package com.cymelia.docushare.documentconnector.query.parsers;

import com.cymelia.docushare.documentconnector.query.DocumentConnectorContext;
import com.cymelia.docushare.documentconnector.query.DocumentConnectorURLParam;
import com.cymelia.docushare.documentconnector.query.QueryParseException;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.List;

public class SearchSortSpecUrlParamParser extends SimpleUrlParamParser {
    
    public static final DSSortSpec DEFAULT_SEARCH_SORTSPEC = new DSSortSpec("title");
    
    @Override
    protected void process(String paramValue,
            DocumentConnectorContext context) throws QueryParseException {
        
        List<DSSortSpec> dsSortSpecs = null;
        
        if (null == paramValue) {
            dsSortSpecs = new ArrayList<DSSortSpec>(1);
            dsSortSpecs.add(DEFAULT_SEARCH_SORTSPEC);
        } else {
            dsSortSpecs = toSearchSortSpecs(paramValue);
        }
        
        if (null == dsSortSpecs) {
            throw new QueryParseException("Invalid Search Sort Keys.");
        }
        
        context.getQueryBean().setSortSpecs(dsSortSpecs);
    }
    
    private List<DSSortSpec> toSearchSortSpecs(String inputString) {
        
        final String[] splitStrings = inputString.split(",");
        final List<DSSortSpec> sortSpecs = new ArrayList<DSSortSpec>(splitStrings.length);
        
        // An empty entry, such as the middle of "a,,b", still becomes a spec with an empty field
        // name. Trailing empty entries, as in "a,b,", are dropped by split.
        for (String sortKey : splitStrings) {
            if (null != sortKey) {
                sortSpecs.add(getDSSortSpec(sortKey));
            }
        }
        
        return sortSpecs;
    }
    
    /**
     * Reads a key such as "modified_1" as field "modified" with order 1. The keys "title",
     * "title_5" and "title_x" all give order 0; the unparsable "title_x" is also logged. Only text
     * up to the second '_' is read, so "size_0_extra" gives field "size" and order 0.
     */
    private DSSortSpec getDSSortSpec(String sortKey) {
        
        String sortField = null;
        int sortOrder = 0;
        
        // The key "_" splits into an empty array, which leaves the field null.
        final String[] splitStrings = sortKey.split("_");
        if (splitStrings.length > 0) {
            sortField = splitStrings[0];
        }
        
        if (splitStrings.length > 1) {
            try {
                int order = Integer.parseInt(splitStrings[1]);
                // only sort orders 0 and 1 are accepted
                if (order == 0 || order == 1) {
                    sortOrder = order;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        
        return new DSSortSpec(sortField, sortOrder);
    }

    @Override
    protected DocumentConnectorURLParam getParamKey() {
        return DocumentConnectorURLParam.sortKeys;
    }

}
