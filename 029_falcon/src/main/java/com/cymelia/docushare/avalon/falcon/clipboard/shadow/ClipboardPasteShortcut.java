/*
 * Decides whether the Paste Shortcut menu entry is offered for a parent. validate accepts only
 * when the clipboard is non-empty and not marked as moved, the reverse of ClipboardPaste, and
 * every clipboard object's class is a legal shortcutTo target in the schema. When a parent is
 * given, the parent must also need a mixin and permit each class.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.avalon.falcon.addMenu.shadow.FalconAddManager;
import com.cymelia.docushare.avalon.falcon.features.ClipboardFeature;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.i18n.MessageFileUtil;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.Set;

import org.jdom.Document;

public class ClipboardPasteShortcut extends ClipboardPasteBase implements FalconAddManager {

    @Inject
    public ClipboardPasteShortcut(
        Provider<ClipboardFeature> clipboardFeatureProvider,
        Provider<ElfObject> elfObjectProvider,
        Provider<MessageFileUtil> messagePropertiesFileUtil) {
        super(clipboardFeatureProvider, elfObjectProvider, messagePropertiesFileUtil);
    }

    protected boolean validate(String parent) {
        ClipboardFeature clipboard = getFeature();

        if (clipboard.isEmpty()) return false;
        if (clipboard.hasMoved()) return false;
        
        // With a null parent, only the shortcut-target check applies to each object.
        String neededMixin = (parent == null) ? null : getMixinForChild(parent);
        if (parent != null && neededMixin == null) return false;

        Document schema = getSchema();
        Set<String> handles = clipboard.getClipboardSet();
        // One object that cannot be a shortcut target, or is not permitted, rejects the whole
        // action.
        for (String handle : handles) {
            String handleClass = getObject().getClass(handle);
            if (!canMakeShortcut(handleClass, schema)) return false;
            if (parent != null && !hasPermission(parent, handleClass)) return false;
        }
        
        return true;
    }
    
    /**
     * True when the schema lists handleClass by name among the legal targets of the Shortcut
     * class's shortcutTo property; a class not listed gives null and so false.
     */
    private boolean canMakeShortcut(String handleClass, Document schema) {
        return JDOMUtil.selectElement(schema,
                String.format("/classes/class[@name = 'com.cymelia.xcm.falcon.Shortcut']" +
                        "/property[@name='shortcutTo']/type/legalTargetClassOrMixin/legalTarget[@name = '%s']", handleClass)
        ) != null;
    }
}
