/*
 * Carries the two list-orphans paging settings, the page size and whether paging is on (off unless
 * set), from the settings bean to the properties page's XML output.
 */
package com.cymelia.docushare.amber.pages.admin.content;

public class ListOrphansPropertiesBean {
    private int mListOrphansPageSize;

    private boolean mEnableListOrphansPaging = false; // paging is off by default

    public int getListOrphansPageSize() {
        return mListOrphansPageSize;
    }

    public void setListOrphansPageSize(int aListOrphansPageSize) {
        mListOrphansPageSize = aListOrphansPageSize;
    }

    public boolean getEnableListOrphansPaging() {
        return mEnableListOrphansPaging;
    }

    public void setEnableListOrphansPaging(boolean aEnableListOrphansPaging) {
        mEnableListOrphansPaging = aEnableListOrphansPaging;
    }
}
