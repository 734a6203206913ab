/*
 * Registers the three search resources with the shadow application: plain SPARQL, SPARQL without
 * prefixes, and content search.
 */
package com.cymelia.docushare.avalon.elfbase.search.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowSearchModule extends AbstractShadowModule implements Module {
    
    @Override
    public void configure() {
        bindResource(ShadowSearch.class);
        bindResource(ShadowSearchNoPrefixes.class);
        bindResource(ShadowSearchContent.class);
    }
}
