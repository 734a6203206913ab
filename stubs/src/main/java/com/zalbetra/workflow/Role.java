/*
 * Stand-in for com.zalbetra.workflow.Role, part of the zalbetra workflow engine (outside code
 * that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * A role of an organization that tasks can be offered to.
 */
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Organization organization;
    private final String name;

    public Role(Organization organization, String name) {
        this.organization = organization;
        this.name = name;
    }

    public Organization getOrganization() {
        return organization;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Role)) return false;
        Role other = (Role) o;
        return name.equals(other.name)
            && (organization == null ? other.organization == null : organization.equals(other.organization));
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return organization == null ? name : organization + "/" + name;
    }
}
