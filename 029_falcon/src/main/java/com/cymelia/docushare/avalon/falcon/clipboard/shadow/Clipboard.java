/*
 * Contract for reading, changing and counting the clipboard as XML; set picks its operation by an
 * Actions name.
 */
package com.cymelia.docushare.avalon.falcon.clipboard.shadow;

import org.jdom.Document;
import org.restlet.resource.ResourceException;

public interface Clipboard {
    public enum Actions {cut, paste, copyshortcut, pasteshortcut, delete};
    
    public Document get() throws ResourceException;
    public Document set(Document postedDoc) throws ResourceException;
    
    public int getCount();
}
