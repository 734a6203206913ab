/*
 * Implements Walker by forwarding each call straight to the injected ElfSession. Each
 * Walker.Action is turned into its name() string on the way. The context returned by
 * getWalkerContext is the object the action methods take back as a parameter. delete is the only
 * operation that takes neither an action nor a context.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.Walker;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;

import java.util.List;

@ShadowSessionScoped
public class WalkerImpl implements Walker {
    /**
     * Set once at construction, so every call on this walker reaches the same ElfSession.
     */
    private final ElfSession elfSession;
    
    @Inject
    public WalkerImpl(final ElfSession elfSession) {
        this.elfSession = elfSession;
    }
    
    @Override
    public ElfWalkerContext getWalkerContext(String eventId) {
        return elfSession.getWalkerContext(eventId);
    }

    @Override
    public void discoverForAction(Walker.Action action, ElfWalkerContext walkerContext, List<String> handles, List<String> skipEnabledMixins) {
        // name() gives the enum constant's declared name, so renaming a Walker.Action constant
        // changes the string ElfSession receives.
        elfSession.discoverForAction(action.name(), walkerContext, handles, skipEnabledMixins);
    }

    @Override
    public void discoverForAction(Walker.Action action, ElfWalkerContext walkerContext, String sparqlQuery) {
        elfSession.discoverForAction(action.name(), walkerContext, sparqlQuery);
    }

    @Override
    public List<String> nextChunkForAction(Walker.Action action, ElfWalkerContext walkerContext, int chunkSize) {
        return elfSession.nextChunkForAction(action.name(), walkerContext, chunkSize);
    }

    @Override
    public void removeChunkForAction(Walker.Action action, ElfWalkerContext walkerContext, List<String> handles) {
        elfSession.removeChunkForAction(action.name(), walkerContext, handles);
    }

    @Override
    public void cleanupForAction(Walker.Action action, ElfWalkerContext walkerContext) {
        elfSession.cleanupForAction(action.name(), walkerContext);
    }

    @Override
    public void delete(List<String> handles) {
        // Deletion maps to expungeObjects on the session, by handle only.
        elfSession.expungeObjects(handles);
    }      
}
