/*
 * Holds one user handle string per shadow session scope: whatever set stores, get returns later,
 * and get returns null until set is called.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.guice.MutableProvider;

@ShadowSessionScoped
public class UserHandleProvider implements MutableProvider<String> {
    private String userHandle;

    @Inject
    UserHandleProvider() {
    }
    
    @Override
    public void set(final String userHandle) {
        this.userHandle = userHandle;
    }

    @Override
    public String get() {
        return userHandle;
    }
}
