/*
 * Singleton, so every injection shares one generation-partitioned cache of compiled XQuery
 * executables.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.sf.saxon.s9api.XQueryExecutable;

@Singleton
public class XQueryExecutableCache extends XExecutableCache<XQueryExecutable> { 

@Inject
public XQueryExecutableCache() {}

}
