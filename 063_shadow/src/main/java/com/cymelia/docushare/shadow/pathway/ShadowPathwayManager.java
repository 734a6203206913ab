/*
 * Pathway manager type for the /shadow application that adds a documentation URL to the
 * PathwayManager queries.
 */
package com.cymelia.docushare.shadow.pathway;

import com.cymelia.docushare.shadow.annotations.Documentation;

import java.net.URL;

@Documentation("ShadowPathwayManagerDocumentation.xml")
public interface ShadowPathwayManager extends PathwayManager {
    URL getDocumentationURL();
}
