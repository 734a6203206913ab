/*
 * Singleton holding one boolean flag that starts as true; the getter returns whatever the setter
 * last stored, with one instance per injector.
 */
package com.cymelia.docushare.spyglass.controls;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ControlCheckImpl implements ControlCheck {

    private boolean enableChecking = true;

    @Inject
    ControlCheckImpl() {
    }

    @Override
    public boolean getCheckingEnabled() {
        return enableChecking;
    }

    @Override
    public void setCheckingEnabled(boolean checking) {
        enableChecking = checking;
    }
}
