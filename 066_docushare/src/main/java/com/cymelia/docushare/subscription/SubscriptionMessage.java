/*
 * Declares the steps a subscription message builder provides: the sender field, the subject, and a
 * body built from a DSObject with a transform code, workflows and selection; the body text, plain
 * or HTML; and a footnote.
 */
package com.cymelia.docushare.subscription;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;

import java.util.Set;

public interface SubscriptionMessage {
    String doFromField (String szFrom);
    String doSubject   (DSObject dso, int transform, String szSubject) throws DSException;
    void   doMessageBody(DSObject dso, int transform, String szBody,Set workflows, DSSelectSet selection)throws DSException;
    String getMessageBody(boolean isHTML);
    String doFootnote(DSObject dso) throws DSException;
}
