/*
 * Assisted-inject factory for RunErrorAction that takes the token, event and content rule from
 * callers, while Guice supplies the rest.
 */
package com.cymelia.docushare.avalon.elfbase.contentRules.shadow;

import com.google.inject.assistedinject.Assisted;

import org.jdom.Document;
import org.jdom.Element;

public interface RunErrorActionFactory {

    public RunErrorAction create(
            @Assisted("token") String token,
            Element event,
            Document contentRule);

}
