/*
 * Holds the admin-message flag, its text and the system mode that SiteStylesPage fills and passes
 * to generateXML; there are no checks, and unset fields stay false, null and zero.
 */
package com.cymelia.docushare.amber.pages.admin.server;

/**
 * Bean for SiteStylesPage
 */
public class SiteStylesBean {
    boolean mShowAdminMessage;
    String mAdminMessage;
    /**
     * Stores whatever number the page sets; the page's select only offers 2 or 3.
     */
    int mSystemMode;

    /**
     * Set showAdminMessage setting
     */
    public void setShowAdminMessage(boolean show) {
        mShowAdminMessage = show;
    }
    public boolean getShowAdminMessage() {
        return mShowAdminMessage;
    }

    /**
     * Set the admin message
     */
    public void setAdminMessage(String msg) {
        mAdminMessage = msg;
    }
    public String getAdminMessage() {
        return mAdminMessage;
    }

    public void setSystemMode(int mode) {
        mSystemMode = mode;
    }
    public int getSystemMode() {
        return mSystemMode;
    }

}
