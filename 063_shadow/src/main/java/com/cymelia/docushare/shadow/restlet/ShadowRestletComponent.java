/*
 * Singleton Restlet component whose context each application derives a child context from. Its log
 * service is turned off during construction.
 */
package com.cymelia.docushare.shadow.restlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.restlet.Component;

@Singleton
public class ShadowRestletComponent extends Component {
    
    @Inject
    ShadowRestletComponent() {
        // suppress annoying log messages
        getLogService().setEnabled(false);
    }

}
