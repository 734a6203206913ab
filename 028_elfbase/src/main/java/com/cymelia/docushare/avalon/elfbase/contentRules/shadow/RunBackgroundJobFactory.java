/*
 * Assisted-inject factory: callers pass the token, event and content rule, and Guice supplies the
 * job's other dependencies.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Interface to generate RunBackgroundJob Actions
 */
public interface RunBackgroundJobFactory {

    public RunBackgroundJob create(
            @Assisted("token") String token,
            Element event,
            Document contentRule);

}
