package com.cymelia.docushare.shadow.events;

/**
 * 'User' level event notifications. These are things that are executed after the current transaction
 * is committed and use their own underlying transaction.
 */
public interface UserEvents
    extends Events
{
}
