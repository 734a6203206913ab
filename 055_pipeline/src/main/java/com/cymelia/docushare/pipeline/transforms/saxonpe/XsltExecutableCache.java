/*
 * Singleton, so SaxonPEXSLTSPI instances share one generation-partitioned cache of compiled
 * stylesheets.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.sf.saxon.s9api.XsltExecutable;

@Singleton
public class XsltExecutableCache extends XExecutableCache<XsltExecutable> { 

@Inject
public XsltExecutableCache() {}

}
