/*
 * Registers the five permission resource classes of this package with the shadow module through
 * bindResource, one call each.
 */
package com.cymelia.docushare.avalon.elfbase.permission.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowPermissionModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(ACLMembership.class);
        bindResource(EffectiveACL.class);
        bindResource(NewEffectiveACL.class);
        bindResource(EffectiveACLAllPermissions.class);
        bindResource(EffectiveACLSpecificPermissions.class);
    }
}
