/*
 * Stand-in for com.zalbetra.workflow.util.AttributeUtility, part of the zalbetra workflow engine
 * (outside code that no registry serves).
 */
package com.zalbetra.workflow.util;

/**
 * Checks attribute names, which must be legal Java identifiers.
 */
public final class AttributeUtility {

    private AttributeUtility() {
    }

    public static boolean isLegalJavaIdentifier(String name) {
        if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
        }
        return true;
    }
}
