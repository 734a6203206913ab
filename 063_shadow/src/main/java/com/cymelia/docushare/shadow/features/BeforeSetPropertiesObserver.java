package com.cymelia.docushare.shadow.features;

/**
 * Observe the validity of a proposed modification, similar to Observer.
 * BeforeSetPropertiesObservers are called before the object has been modified in the system's database.
 */
public interface BeforeSetPropertiesObserver extends Observer {

}
