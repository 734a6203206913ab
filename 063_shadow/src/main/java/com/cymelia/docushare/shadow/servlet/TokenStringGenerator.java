package com.cymelia.docushare.shadow.servlet;

/**
 * Generate a token for a kolvir client.
 * The token is a string, with size = length.
 */
public interface TokenStringGenerator {
    /**
     * Generate the token string, with size=length.
     */ 
    public String generateToken(int length);
}
