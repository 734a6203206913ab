package com.cymelia.docushare.shadow.shrinkWrap;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.Walker;
import com.cymelia.docushare.shadow.features.elf.ElfSession;
import com.cymelia.docushare.shadow.features.elf.WalkerImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;

import java.util.List;

/**
 * The walker used to shrink-wrap (export) a set of objects: on top of the plain walker
 * operations it runs the shrink-wrap walker operations of the database, each through a
 * {@link ShrinkWrapSessionExecutor} on the session's connection.
 */
@ShadowSessionScoped
public class ShrinkWrapWalker extends WalkerImpl {

    /**
     * Kept beside the copy handed to the superclass, because every shrink-wrap executor is run
     * through it.
     */
    private final ElfSession elfSession;

    /**
     * Session scoped, so each shadow session has its own walker bound to that session's
     * ElfSession.
     */
    @Inject
    public ShrinkWrapWalker(final ElfSession elfSession) {
        super(elfSession);
        this.elfSession = elfSession;
    }

    /**
     * Marks the objects reachable from the handles for the action, skipping the objects whose
     * enabled mixins are listed.
     */
    @Override
    public void discoverForAction(Walker.Action action, ElfWalkerContext walkerContext, List<String> handles,
            List<String> skipEnabledMixins) {
        // The action is passed by its enum name, so renaming a Walker.Action constant changes what
        // the executor receives.
        elfSession.runShrinkWrapExecutor(ShrinkWrapSessionExecutor.getExecutorForDiscoverForAction(
                action.name(), walkerContext, handles, skipEnabledMixins));
    }

    /**
     * @return at most chunkSize of the class names of the objects discovered for the action
     */
    @SuppressWarnings("unchecked")
    public List<String> discoveredClassesForAction(Walker.Action action, ElfWalkerContext walkerContext, int chunkSize) {
        // The unchecked cast relies on the executor returning a List of String. Because of
        // erasure, another element type fails only when the caller reads an element.
        return (List<String>) elfSession.runShrinkWrapExecutor(ShrinkWrapSessionExecutor
                .getExecutorForDiscoveredClassesForAction(action.name(), walkerContext, chunkSize));
    }

    /**
     * @return the next chunk of the handles discovered for the action whose class is className
     */
    @SuppressWarnings("unchecked")
    public List<String> nextChunkForActionByClassName(Walker.Action action, String className,
            ElfWalkerContext walkerContext, int chunkSize) {
        return (List<String>) elfSession.runShrinkWrapExecutor(ShrinkWrapSessionExecutor
                .getExecutorNextChunkForActionByClassName(action.name(), className, walkerContext, chunkSize));
    }

    /**
     * @return the next chunk of the handles discovered for the action and not yet marked
     */
    @SuppressWarnings("unchecked")
    public List<String> getNextChunkUnmarkedObjects(Walker.Action action, ElfWalkerContext walkerContext, int chunkSize) {
        return (List<String>) elfSession.runShrinkWrapExecutor(ShrinkWrapSessionExecutor
                .getExecutorForNextChunkUnmarkedObjects(action.name(), walkerContext, chunkSize));
    }

    /**
     * Takes the handle, and what was discovered from it, out of the walker context.
     */
    public void unDiscoverHandle(ElfWalkerContext walkerContext, String handle) {
        // Runs on the same session connection as the discovery, so it sees the walker context
        // state that the discovery left.
        elfSession.runShrinkWrapExecutor(ShrinkWrapSessionExecutor.getExecutorForUnDiscoverHandle(walkerContext, handle));
    }

    /**
     * @return those of the handles that are not marked in the walker context
     */
    @SuppressWarnings("unchecked")
    public List<String> getUnmarkedInList(ElfWalkerContext walkerContext, List<String> handles) {
        return (List<String>) elfSession.runShrinkWrapExecutor(ShrinkWrapSessionExecutor
                .getExecutorForGetUnmarkedInList(walkerContext, handles));
    }

    /**
     * Drops the shrink-wrap state kept for the walker context.
     */
    public void cleanupForAction(ElfWalkerContext walkerContext) {
        elfSession.runShrinkWrapExecutor(ShrinkWrapSessionExecutor.getExecutorForCleanUpForAction(walkerContext));
    }
}
