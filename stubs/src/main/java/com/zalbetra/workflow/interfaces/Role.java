/*
 * Stand-in for com.zalbetra.workflow.interfaces.Role, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.interfaces;

/**
 * The client view of a role.
 */
public interface Role {

    /** The organization and role name, as "organization/role". */
    String getFullyQualifiedName();
}
