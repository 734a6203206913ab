/*
 * Declares what a DocuShare event listener must answer: its id, principal and wanted event types,
 * plus one callback per kind of event, each typed by the event class that carries its data. The
 * interested types travel as a single int. The listener also takes a select set.
 */
package com.cymelia.docushare.event.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSClassChangeEvent;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSConfigEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSFederationMemberEvent;
import com.cymelia.docushare.event.DSFederationUserEvent;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSLoginEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.DSTimeEvent;

import java.util.EventListener;

/**
 * A listener for DocuShare events: its id, its principal and the event types it wants, and one
 * call for each kind of event. DSEventAdapter gives every call a default.
 */
public interface DSEventListener extends EventListener {

    public int getID();

    public DSHandle getPrincipal();

    public int getInterestedTypes();

    /**
     * Both the update and the replace call take the types as one int and return an int.
     */
    public int updateInterestedTypes(int types);

    public int replaceInterestedTypes(int types);

    public void setSelectSet(DSSelectSet props);

    /**
     * Login success and failure share DSLoginEvent and are told apart only by which method is
     * called.
     */
    public void loginSucceeded(DSLoginEvent event);

    public void loginFailed(DSLoginEvent event);

    /**
     * notifyEvent takes the base DSEventObj, not a subclass, so any kind of event can reach it.
     */
    public void notifyEvent(DSEventObj event);

    /**
     * Restore, delete and expunge share DSDeleteEvent. Creation, owner, ACL, property, publish and
     * classification changes share DSObjectEvent.
     */
    public void objectRestored(DSDeleteEvent event);

    public void objectCreated(DSObjectEvent event);

    public void objectOwnerChanged(DSObjectEvent event);

    public void objectAclChanged(DSObjectEvent event);

    public void objectPropChanged(DSObjectEvent event);

    public void objectDeleted(DSDeleteEvent event);

    public void objectExpunged(DSDeleteEvent event);

    public void objectPublished(DSObjectEvent event);

    /**
     * Lock and unlock both arrive as DSDocumentEvent.
     */
    public void documentLocked(DSDocumentEvent event);

    public void documentUnlocked(DSDocumentEvent event);

    public void linkChanged(DSLinkEvent event);

    /**
     * A label change and a change of the classes both use DSClassEvent. A change of one object's
     * class comes as DSClassChangeEvent instead.
     */
    public void classLabelChanged(DSClassEvent event);

    /**
     * The daily and weekly subscription calls get a DSTimeEvent rather than an object event.
     */
    public void subscribeDaily(DSTimeEvent event);

    public void subscribeWeekly(DSTimeEvent event);

    public void classesChanged(DSClassEvent event);

    public void configChanged(DSConfigEvent event);

    public void objectClassChanged(DSClassChangeEvent event);

    public void objectClassificationChanged(DSObjectEvent event);

    public void ferderationMemberAdded(DSFederationMemberEvent event);

    public void ferderationMemberDropped(DSFederationMemberEvent event);

    /**
     * User mappings use DSFederationUserEvent, while member changes use DSFederationMemberEvent.
     */
    public void userMappingAdded(DSFederationUserEvent event);

    public void userMappingDropped(DSFederationUserEvent event);

    public void customActProc(DSCustomEvent event);

    public void changeUserProc(DSChangeUserEvent event);
}
