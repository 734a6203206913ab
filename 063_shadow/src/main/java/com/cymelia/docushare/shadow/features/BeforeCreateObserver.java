package com.cymelia.docushare.shadow.features;

/**
 * Observe the validity of a proposed addition, similar to Observer.  Note that if you
 * need to do xpath on properties (e.g., check visibility in an ACL), you should use
 * an AfterCreateObserver.  These are fired after the object has been created but
 * before the creation of the object is made permanent.
 */
public interface BeforeCreateObserver extends Observer {

}
