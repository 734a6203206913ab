/*
 * Decides whether the Paste menu entry is offered for a parent. validate accepts only when the
 * clipboard is non-empty and marked as moved, and every clipboard object's class is a legal
 * target, has the needed mixin and, when a parent is given, is permitted there. ClipboardPasteBase
 * uses this answer to choose between one menu item and an empty set.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.addMenu.shadow.FalconAddManager;
import com.cymelia.docushare.avalon.falcon.features.ClipboardFeature;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;

import java.util.Set;

import org.jdom.Document;

public class ClipboardPaste extends ClipboardPasteBase implements FalconAddManager {
    
    @Inject
    public ClipboardPaste(
        Provider<ClipboardFeature> clipboardFeatureProvider,
        Provider<ElfObject> elfObjectProvider,
        Provider<MessageFileUtil> messagePropertiesFileUtil) {
        super(clipboardFeatureProvider, elfObjectProvider, messagePropertiesFileUtil);
    }
    
    protected boolean validate(String parent) {
        ClipboardFeature clipboard = getFeature();

        if (clipboard.isEmpty()) return false;
        if (!clipboard.hasMoved()) return false;
        
        // A null parent skips the mixin lookup and the permission check; a non-null parent whose
        // mixin lookup yields null rejects the paste outright.
        String neededMixin = (parent == null) ? null : getMixinForChild(parent);
        if (parent != null && neededMixin == null) return false;
        
        Document schema = getSchema();
        Set<String> handles = clipboard.getClipboardSet();
        // A single failing object rejects the whole paste; the loop does not skip it and go on.
        for (String handle : handles) {
            String handleClass = getObject().getClass(handle);
            if (!isLegalTarget(parent, handleClass)) return false;
            if (!hasMixin(neededMixin, handleClass, schema)) return false;
            if (parent != null && !hasPermission(parent, handleClass)) return false;
        }

        // all is ok
        return true;
    }
}
