package com.cymelia.docushare.shadow.features;

/**
 * Observe the validity of a proposed modification, similar to Observer.
 * AfterSetPropertiesObservers are called after the object has been modified in the system's database.
 */
public interface AfterSetPropertiesObserver extends Observer {}
