/*
 * Assisted-inject factory: callers give the per-event values, and Guice injects the providers that
 * CommitEvents needs.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;
import com.cymelia.docushare.shadow.Nullable;

import org.jdom.Document;

/**
 * Interface to generate CommitEvents workers
 */
public interface CommitEventsFactory {

    /**
     * The "token" and "crHandle" names tell the two String arguments apart, so they must match the
     * CommitEvents constructor.
     */
    public CommitEvents create(
            @Assisted("token") String token,
            Document commitEventDoc,
            @Assisted("crHandle") @Nullable String crHandle);

}
