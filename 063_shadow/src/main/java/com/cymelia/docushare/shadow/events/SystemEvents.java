package com.cymelia.docushare.shadow.events;

/**
 * 'System' level event notifications. These are side effect to existing computation.
 * While you can stall on these they are commonly used for side effects to the current,
 * underlying, transaction.
 */
public interface SystemEvents
    extends Events
{
}
