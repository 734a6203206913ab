/*
 * Singleton whose only method, getExistingEventTypes, returns the immutable
 * Collections.emptyList() on every call, so callers must not add to the result.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

@Singleton
public class EventProcessor {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
    
    @Inject
    public EventProcessor() {
    }
    
    public List<String> getExistingEventTypes() {
        return Collections.emptyList();
    }

}
