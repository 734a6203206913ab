/*
 * A marker subtype of DSTask with no members. Many task interfaces here extend it.
 */
package com.cymelia.docushare.workflow;

public abstract interface DSSynchronousTask
  extends DSTask
{}
