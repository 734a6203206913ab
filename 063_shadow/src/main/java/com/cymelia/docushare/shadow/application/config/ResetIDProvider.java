package com.cymelia.docushare.shadow.application.config;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.cymelia.docushare.amber.base.Resettable;

import java.util.Date;

/**
 * Holds the ResetID value: the time of the last reset in milliseconds.
 */
@Singleton
public class ResetIDProvider implements Provider<String>, Resettable {

    @Inject
    ResetIDProvider() {
        // Set at construction so get never returns null.
        reset();
    }

    private String value;

    private Date modificationDate;

    @Override
    public String get() {
        return value;
    }

    @Override
    public void reset() {
        // The ID is the millisecond time; two resets in the same millisecond give the same ID.
        long time = System.currentTimeMillis();
        modificationDate = new Date(time);
        value = String.valueOf(time);
    }

    /**
     * Return the time of the last reset.
     *
     * @return the modification date
     */
    public Date getModificationDate() {
        return modificationDate;
    }
}
