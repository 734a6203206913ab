/*
 * Gives each shadow session a generation ID built from the schema version and reset ID seen when
 * the session's instance is created, and checks on every read that neither value has changed since
 * then. It also holds the generation ID that a request is to match, which can be set only once.
 */
package com.cymelia.docushare.shadow.session;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.pipeline.SessionGeneration;
import com.cymelia.docushare.shadow.error.WebSystemException;

@ShadowSessionScoped
public class ShadowSessionGeneration implements SessionGeneration {
    private final long schemaVersionID;
    private final String resetID;
    private final Provider<Long> schemaVersionIDProvider;
    private final Provider<String> resetIDProvider;
    private String generationID = null;
    private String generationIDMatch = null;
    
    @Inject
    ShadowSessionGeneration(
            @Named("com.cymelia.docushare.schemaVersion") long schemaVersionID,
            @Named("com.cymelia.docushare.resetID") String resetID,
            @Named("com.cymelia.docushare.schemaVersion") Provider<Long> schemaVersionIDProvider, 
            @Named("com.cymelia.docushare.resetID") Provider<String> resetIDProvider) {
        this.schemaVersionID = schemaVersionID;
        this.resetID = resetID;
        this.schemaVersionIDProvider = schemaVersionIDProvider;
        this.resetIDProvider = resetIDProvider;
    }
    
    public String getGenerationID() {
        if (generationID == null) {
            // For schema version 7 and reset ID abc this is 7-abc; it is built on the first call
            // and reused after that.
            generationID = String.valueOf(schemaVersionID) + "-" + resetID;
        }
        long newVersion = schemaVersionIDProvider.get();
        if (schemaVersionID != newVersion) {
            throw new WebSystemException(String.format("BUG: Old schemaVersionID=%d newVersion=%d", schemaVersionID, newVersion));
        }
        // The reset ID comparison ignores case. A mismatch in either value throws
        // WebSystemException instead of returning a stale ID.
        String newID = resetIDProvider.get();
        if (!resetID.equalsIgnoreCase(newID)) {
            throw new WebSystemException(String.format("BUG: Old resetID=%s newID=%s", resetID, newID));
        }
        return generationID;
    }
    
    public void setGenerationIDMatch(String generationIDMatch) {
        // The first non-null value wins and later calls are ignored, while a null passed first
        // leaves the field open.
        if (this.generationIDMatch == null) {
            this.generationIDMatch = generationIDMatch;
        }
    }
    
    @Override
    public String getGenerationIDMatch() {
        return generationIDMatch;
    }
}
