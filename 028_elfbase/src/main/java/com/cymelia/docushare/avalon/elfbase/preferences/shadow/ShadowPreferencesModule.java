/*
 * Binds the ten preference resource classes through bindResource when the module is configured. A
 * new preference resource is bound by this module only once it is added to this list.
 */
package com.cymelia.docushare.avalon.elfbase.preferences.shadow;

import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;

public class ShadowPreferencesModule extends AbstractShadowModule implements Module {

    @Override
    public void configure() {
        bindResource(ShadowPreferences.class);
        bindResource(ShadowInitialPreferences.class);
        bindResource(ShadowClassPreferences.class);
        bindResource(ShadowObjectPreferences.class);
        bindResource(ShadowSitePreferences.class);
        bindResource(ShadowClassPreferencesAccessLevel.class);
        bindResource(ShadowObjectPreferencesAccessLevel.class);
        bindResource(ShadowSitePreferencesAccessLevel.class);
        bindResource(ShadowPreferencesMerge.class);
        bindResource(ShadowPreferencesRNCSchema.class);
    }
}
