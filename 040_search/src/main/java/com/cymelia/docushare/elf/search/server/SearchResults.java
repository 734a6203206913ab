/*
 * Serializable holder for a Vector of results, two counts, a partial flag and an optional
 * suggestions map. All fields are public and are set only through the constructors.
 */
package com.cymelia.docushare.elf.search.server;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

public class SearchResults implements Serializable {
    public Vector results;
    public int totalCount;
    public boolean partial;
    public Map suggestions;
    /**
     * This is a long, so it can hold hit counts beyond the int range of totalCount.
     */
    public long totalhits;

    /**
     * This leaves results as null rather than an empty Vector, so readers must check for it.
     */
    public SearchResults() {
        super();
        this.results = null;
        this.totalCount = 0;
        this.partial = false;
        this.suggestions = null;
        this.totalhits = 0;
    }

    /**
     * Copies totalCount into totalhits. For example, (v, 25, false) gives totalCount 25, totalhits
     * 25 and null suggestions.
     */
    public SearchResults(final Vector results, final int totalCount, final boolean partial) {
        this(results, totalCount, totalCount, partial, null);
    }

    public SearchResults(final Vector results, final int totalCount, final long totalhits, final boolean partial) {
        this(results, totalCount, totalhits, partial, null);
    }

    public SearchResults(final Vector results, final int totalCount, final long totalhits, final boolean partial, final Map suggestions) {
        this.results = results;
        this.totalCount = totalCount;
        this.totalhits = totalhits;
        this.partial = partial;
        this.suggestions = suggestions;
    }
}
