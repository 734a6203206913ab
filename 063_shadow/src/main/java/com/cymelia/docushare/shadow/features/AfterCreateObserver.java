package com.cymelia.docushare.shadow.features;

/**
 * Observe the validity of a proposed addition, similar to Observer.
 * AfterCreateObservers are called after the object has been added to the system's database.
 */
public interface AfterCreateObserver extends Observer {}
