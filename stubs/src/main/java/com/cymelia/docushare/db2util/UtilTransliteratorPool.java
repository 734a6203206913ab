/*
 * Stand-in for UtilTransliteratorPool of the utility library of the bundled JDBC drivers (shared by the DB2, SQL Server
 * and Oracle drivers). That library belongs to the drivers' wire-protocol layer, which is not
 * shipped; this holds only the members the drivers call.
 */
package com.cymelia.docushare.db2util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps the transliterators of the most recently used code pages. */
public class UtilTransliteratorPool {

    private final Map<String, UtilTransliterator> pool;

    public UtilTransliteratorPool(final int maxSize) {
        pool = new LinkedHashMap<String, UtilTransliterator>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<String, UtilTransliterator> eldest) {
                return size() > maxSize;
            }
        };
    }

    public UtilTransliterator getTransliteratorForCodePage(String codePage) throws UtilException {
        UtilTransliterator t = pool.get(codePage);
        if (t == null) {
            t = UtilTransliterator.GetNewTransliterator(codePage);
            pool.put(codePage, t);
        }
        return t;
    }

    public void reset() {
        pool.clear();
    }
}
