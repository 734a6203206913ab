/*
 * A subtype of DSSynchronousTask that adds no members of its own.
 */
package com.cymelia.docushare.workflow;

public abstract interface DSOrTask
  extends DSSynchronousTask
{}
