package com.cymelia.docushare.shadow.servlet;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.features.elf.UserNameToHandle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the client tokens that TokenProvider hands out: a token names its client (a KVService
 * or the web UI), and the client acts as the user account of that name (the service accounts
 * are users named after their service). The handles found are kept until removeUserHandle.
 */
@Singleton
public class TokenInterpreterImpl implements TokenInterpreter {
    private final TokenProvider tokenProvider;
    private final UserNameToHandle userNameToHandle;
    private final Map<String, String> handleByToken = new ConcurrentHashMap<String, String>();
    private final Map<String, String> nameByHandle = new ConcurrentHashMap<String, String>();

    @Inject
    public TokenInterpreterImpl(TokenProvider tokenProvider, UserNameToHandle userNameToHandle) {
        this.tokenProvider = tokenProvider;
        this.userNameToHandle = userNameToHandle;
    }

    /**
     * @return the handle of the user the token's client acts as, or null for an unknown token
     */
    public String getUserHandle(String token) {
        // Checking the cache first means the name and handle are looked up once per token. Two
        // threads that miss together both look them up, and the later put wins.
        String handle = handleByToken.get(token);
        if (handle == null) {
            String name = getClientName(token);
            if (name == null) {
                return null;
            }
            handle = userNameToHandle.getHandle(name);
            // A name without a user account is not cached, so each later call looks it up again.
            if (handle == null) {
                return null;
            }
            handleByToken.put(token, handle);
            nameByHandle.put(handle, name);
        }
        return handle;
    }

    public String getClientName(String token) {
        return tokenProvider.getName(token);
    }

    /**
     * @return the user name of a handle that getUserHandle gave, else null
     */
    public String getUserName(String userHandle) {
        // The null check is needed because ConcurrentHashMap.get throws NullPointerException for a
        // null key.
        return userHandle == null ? null : nameByHandle.get(userHandle);
    }

    public void removeUserHandle(String token) {
        // Only the handle cached for this token is dropped from nameByHandle; an unknown token
        // changes nothing.
        String handle = handleByToken.remove(token);
        if (handle != null) {
            nameByHandle.remove(handle);
        }
    }
}
