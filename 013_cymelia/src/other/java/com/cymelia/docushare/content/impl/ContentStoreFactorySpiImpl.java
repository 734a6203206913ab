package com.cymelia.docushare.content.impl;

import com.cymelia.docushare.content.ContentStore;
import com.cymelia.docushare.content.ContentStoreException;
import com.cymelia.docushare.content.ContentStoreFactory;

/**
 * An implementation of ContentStoreFactorySpi interface.
 */
public class ContentStoreFactorySpiImpl implements ContentStoreFactory.ContentStoreFactorySpi {
    /** The ContentStore implementation. */
    private static ContentStoreImpl con = null;

    /**
     * Returns a ContentStore.
     *
     * @return the ContentStore to return.
     * @exception ContentStoreException if a problem occurs while trying to
     *                                  get the ContentStore.
     */
    public ContentStore getContentStore() throws ContentStoreException {
        // if the ContentStore has already been created
        if (con != null) {
            // The field is static, so every instance of this factory hands out the same
            // ContentStoreImpl.
            return con;
        }
        else {
            // create the ContentStore
            try {
                con =  new ContentStoreImpl();

                // check that we got a ContentStore
                if (con == null) {
                    throw new ContentStoreException (
                        21,
                        "Unable to create instance of ContentStoreImpl");
                }
            }
            catch (Exception e) {
                // Any constructor failure is wrapped with code 21. Because con is assigned only on
                // success, the next call tries again.
                throw new ContentStoreException (
                    21,
                    e);
            }
        }

        return con;
    }
}
