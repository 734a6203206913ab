/*
 * A URI resolver that also serves unparsed text to Saxon and reports its cache status.
 */
package com.cymelia.docushare.pipeline.transforms;

import com.cymelia.docushare.pipeline.restlet.CacheStatus;

import javax.xml.transform.URIResolver;

import net.sf.saxon.lib.UnparsedTextURIResolver;

public interface TransformURIResolver extends URIResolver,
        UnparsedTextURIResolver {
    CacheStatus getCacheStatus();
}
