package com.cymelia.docushare.shadow.features;

import org.jdom.Document;

/**
 *
 * The interface that all Observers must implement.
 *
 * An observer is cleanly separate from the system proper, in that it
 * may only function through the DocuShare API.
 *
 */
public interface Observer {

    /**
     * Notifies this object of an event.
     *
     * The contract here is that nothing bad will happen if the object
     * being observed is modified, deleted from, or added to by this
     * Observer, though it is best practice to behave in a well defined and
     * sensible manner.  Moreover, note that due to the semantics
     * of the underlying graph store you will not generally see objects
     * that you are creating by side effect.  For example, when creating
     * object Foo and Bar with a containerID as an attribute value, it may
     * be that Foo was created first, and so Bar (which references Foo) doesn't
     * really exist yet.
     *
     * @param docIn the document to be operated on.
     * @return An ObserverResult reporting the status of the outcome.
     */
    public ObserverResults notify(Document docIn);

    /**
     * The XPath fragment identifying the situation in which this Observer should be notified.
     * For before create and after create, this can obviously only xpath against the
     * object being created (and not the parent or children).
     * For before set properties and after set properties, this can xpath against the object
     * and/or parent.  Note that as for before and after create, you cannot check for children.
     *
     * Note that it's up to the server to enforce this XPath.
     *
     * @return The xpath that this Observer can be applied to
     */
    public String getXPathFilter();

}
