/*
 * Stand-in for com.zalbetra.workflow.Organization, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.workflow;

import java.io.Serializable;

/**
 * An organization (a domain, or a group inside one, whose parent is then the domain) with its
 * roles.
 */
public class Organization implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String parentName;
    private final String name;

    public Organization(String parentName, String name) {
        this.parentName = parentName;
        this.name = name;
    }

    public String getParentName() {
        return parentName;
    }

    public String getName() {
        return name;
    }

    public Role getRole(String roleName) {
        return new Role(this, roleName);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Organization)) return false;
        Organization other = (Organization) o;
        return name.equals(other.name)
            && (parentName == null ? other.parentName == null : parentName.equals(other.parentName));
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return parentName == null ? name : parentName + ":" + name;
    }
}
