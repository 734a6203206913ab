/*
 * Adapts ClipboardFeature to the Clipboard contract. get wraps the feature's element in a new
 * document, getCount delegates directly, and set sends a posted document to exactly one feature
 * operation chosen by its action attribute, returning the document that operation produces.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.avalon.falcon.features.ClipboardFeature;
import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Document;
import org.restlet.resource.ResourceException;

public class ClipboardImpl implements Clipboard {
    private final ClipboardFeature clipboardFeature;
    
    @Inject
    public ClipboardImpl (ClipboardFeature clipboardFeature) {
        this.clipboardFeature = clipboardFeature;
    }

    public Document get () {
        return new Document(clipboardFeature.toElement());
    }
    
    public Document set (Document postedDoc) throws ResourceException {
        Document doc = null;
        
        // With no /clipboard/@action the action defaults to "cut". For example, action="paste"
        // leads to clipboardFeature.paste. valueOf is case-sensitive, so a value such as "Paste"
        // throws IllegalArgumentException rather than a ResourceException.
        String strAction = JDOMUtil.ref(postedDoc, "/clipboard/@action", Actions.cut.toString());
        Clipboard.Actions action = Clipboard.Actions.valueOf(strAction);
        switch (action) {
            case cut:
                doc = clipboardFeature.cut(postedDoc);
                break;
                    
            case copyshortcut:
                doc = clipboardFeature.copyshortcut(postedDoc);
                break;
                
            case paste:
                doc = clipboardFeature.paste(postedDoc);
                break;
                    
            case pasteshortcut:
                doc = clipboardFeature.pasteshortcut(postedDoc);
                break;
                
            case delete:
                doc = clipboardFeature.delete(postedDoc);
                break;
                
            // All five constants have their own case, so this branch runs only if a constant is
            // added without one; it then returns the current clipboard unchanged.
            default:
                doc = get();
        }
        
        return doc;
    }

    public int getCount () {
        return clipboardFeature.getCount();
    }
}
