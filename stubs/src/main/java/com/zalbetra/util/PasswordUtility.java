/*
 * Stand-in for com.zalbetra.util.PasswordUtility, part of the zalbetra workflow engine (outside
 * code that no registry serves).
 */
package com.zalbetra.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the passwords kept in the engine's configuration files so that they are not stored as
 * plain text, and decodes them for use.
 */
public final class PasswordUtility {

    private static final PasswordUtility INSTANCE = new PasswordUtility();

    private PasswordUtility() {
    }

    public static PasswordUtility getPasswordUtility() {
        return INSTANCE;
    }

    public String encodePassword(String password) {
        return password == null ? null
            : Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
    }

    public String decodePassword(String encoded) {
        return encoded == null ? null
            : new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.UTF_8);
    }
}
