package com.cymelia.docushare;

import java.util.Iterator;

/**
 * <code>DSCachedTreeIterator</code> is a java.util.Iterator for navigating
 * over the DSHandles contained in a DSCachedTree.
 *
 * <blockquote><code><em>NOTE TO DOCUSHARE API USERS: This interface can only be
 * implemented by the DocuShare API, and has no use from within custom code.
 * </em></code></blockquote>
 */
public interface DSCachedTreeIterator
    extends Iterator {

    /**
     * Return <code>true</code> if there are more nodes in the cached tree.
     * @return <code>true</code> if there are more nodes in the cached tree.
     */
    public boolean hasNext();

    /**
     * Return the next node in the cached tree.
     * <p>
     * 'Next' means the first available child object of the selected node.
     * Repeat the call to continue walking thru the tree.
     * @return the next node in the cached tree.
     */
    public DSHandle next();

    /**
     * Remove the current node; implementations may not support this.
     * @throws UnsupportedOperationException if removal is not supported.
     */
    public void remove() throws UnsupportedOperationException;

    /**
     * Release all resources associated with the CachedTreeIterator.
     * @throws DSException if a problem occurs.
     */
    public void close() throws DSException;

}
