package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;

/**
 * Checks the password policy settings of the server configuration: the minimum length may not be
 * negative, and must leave room for the kinds of character a password is required to contain.
 */
class PasswordPolicy {

    void checkConfig(DSServerPropertyBean bean) throws DSException {
        int minimumLength = bean.getMinimumPasswordLength();
        // Zero is allowed and skips the room check below.
        if (minimumLength < 0) {
            throw new DSException(DSException.ILLEGAL_VALUE, "The minimum password length may not be negative");
        }
        int requiredCharacters = 0;
        if (bean.getMustContainMixedCase()) {
            // Mixed case needs both an upper and a lower case letter, so it counts 2 and already
            // covers the alpha requirement.
            requiredCharacters += 2;
        } else if (bean.getMustContainAlpha()) {
            requiredCharacters++;
        }
        if (bean.getMustContainNumeric()) {
            requiredCharacters++;
        }
        if (bean.getMustContainPunctuation()) {
            requiredCharacters++;
        }
        // For example, mixed case, numeric and punctuation need 4 characters, so a minimum of 3 is
        // rejected while 4 passes.
        if (minimumLength > 0 && requiredCharacters > minimumLength) {
            throw new DSException(DSException.ILLEGAL_VALUE, "A minimum password length of " + minimumLength
                                  + " leaves no room for the " + requiredCharacters + " kinds of character required");
        }
    }
}
