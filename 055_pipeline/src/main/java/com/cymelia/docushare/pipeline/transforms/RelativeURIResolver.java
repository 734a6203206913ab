/*
 * Resolves stylesheet and resource URIs. It first fills in a default base when the caller gives
 * none, then asks each injected TransformURIResolver in turn, and falls back to the parent
 * resolver only when every one of them returns null.
 */
package com.cymelia.docushare.pipeline.transforms;

import com.google.inject.Inject;

import java.net.URI;
import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;

/**
 * Relative URIResolver resolves transform URIs.
 * 
 */
public class RelativeURIResolver implements URIResolver {
    private URIResolver parent;
    private String base; // should resolver compute File URIs from other than cwd?
    private final Set<TransformURIResolver> resolvers;

    @Inject
    RelativeURIResolver(Set<TransformURIResolver> resolvers) {
        this.resolvers = resolvers;
    }

    public void setParent(URIResolver parent) {
        this.parent = parent;
    }

    public void setBase(URI base) {
        this.base = base.toString();
    }

    @Override
    public Source resolve(String href, String base) throws TransformerException {
        // A null or empty base is replaced by the value set through setBase, which is itself null
        // until setBase is called.
        if ((base == null)
                || (base.length() == 0))
            base = this.base;
        // The first non-null Source wins, so set iteration order decides precedence when several
        // resolvers can handle the same href.
        for (TransformURIResolver r : resolvers) {
            Source s = r.resolve(href, base);
            if (s != null)
                return s;
        }
        return parent.resolve(href, base);
    }
}
