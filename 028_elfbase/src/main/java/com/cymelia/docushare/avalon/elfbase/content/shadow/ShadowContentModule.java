/*
 * Registers the ContentResource, ObjectsResource, Content and ContentPath resources through the
 * inherited bindResource when configure is called.
 */
package com.cymelia.docushare.avalon.elfbase.content.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowContentModule
    extends AbstractShadowModule
    implements Module {

    @Override
    public void configure() {
        bindResource(ContentResource.class);
        bindResource(ObjectsResource.class);
        bindResource(Content.class);
        bindResource(ContentPath.class);
    }

}
