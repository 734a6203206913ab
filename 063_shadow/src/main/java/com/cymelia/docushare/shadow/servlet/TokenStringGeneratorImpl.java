package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Singleton;

import java.security.SecureRandom;

/**
 * Generates client tokens of random letters and digits from a SecureRandom, so a token can't be
 * guessed from the ones handed out before it.
 */
@Singleton
public class TokenStringGeneratorImpl implements TokenStringGenerator {
    private static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();

    public String generateToken(int length) {
        // A length of 0 gives an empty token; a negative length throws from the StringBuilder
        // constructor.
        StringBuilder token = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // 62 symbols give about 5.95 bits per character, so a length of 20 gives about 119
            // bits.
            token.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return token.toString();
    }
}
