/*
 * Registers ChangeLoginUserResource with the shadow application so its route is served; nothing
 * else is bound.
 */
package com.cymelia.docushare.avalon.falcon.changeUser.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowChangeUserModule extends AbstractShadowModule implements Module {
    public void configure () {
        bindResource(ChangeLoginUserResource.class); //Adds resource to the shadow.
    }
}
