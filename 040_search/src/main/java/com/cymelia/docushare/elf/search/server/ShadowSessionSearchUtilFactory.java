/*
 * Assisted-inject factory whose create arguments fill the two @Assisted constructor parameters.
 */
package com.cymelia.docushare.elf.search.server;

import java.util.Map;

public interface ShadowSessionSearchUtilFactory {
    public ShadowSessionSearchUtil create(String token,
        Map map) throws Exception;
}
