package jp.co.beltelio.docushare.amber;

/**
 * Data that the web UI keeps for a user's session in the SessionDataManager (choosers, paging
 * state, site maps...). cleanup is called when the data is dropped: on expiry, replacement or
 * the end of the session.
 */
public interface SessionData
{
    /**
     * Releases what the data holds.
     */
    public void cleanup();
}
