/*
 * Runs a subclass's body inside a fresh shadow session, with the locale, user name, user handle
 * and client name for the call taken from the subclass's token. execute enters the default locale,
 * associates a session, fills the mutable providers, calls body, then restores the locale and
 * dissociates the session. The retrieve helpers turn token-interpretation failures into logged
 * null values, so a bad token does not stop body from running.
 */
package com.cymelia.docushare.shadow.session;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.servlet.ThreadLocaleProvider;
import com.cymelia.docushare.shadow.servlet.TokenInterpreter;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Bring up a session context for a webservice wrapper to do its thing.
 * Ensure now dynamic crappiness (such as locale/userhandle) leaks out.
 */
public abstract class WithShadowSession {
    @Inject private ShadowSessionImplFactory shadowSessionImplFactory;
    @Inject private ThreadLocaleProvider threadLocaleProvider;
    @Inject private Provider<UserHandleProvider> userHandleProvider;
	@Inject @Named("default") private Provider<Locale> defaultLocaleProvider;
	@Inject @Named("remoteUserName") private Provider<MutableProvider<String>> remoteUserNameProvider;
	@Inject @Named("onBehalfOfToken") private Provider<MutableProvider<String>> sessionTokenProvider;
	@Inject private Provider<ShadowAccess> shadowAccessProvider;
    @Inject private MutableProvider<KVService.ServiceMode> modeProvider;
    @Inject private TokenInterpreter tokenInterpreter;
    
	private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");
	
    public WithShadowSession() {
    }
    
    public abstract Object body() throws Exception;
    
    /**
     * Each helper calls this up to twice and execute runs three helpers, so it can be read up to
     * six times per execute.
     */
    public abstract String getToken();
        
    public Object execute() throws Exception {
        Locale oldLocale = null;
        ShadowSessionImpl shadowSessionImpl = null;
        try {
             oldLocale = threadLocaleProvider.enter(defaultLocaleProvider.get());
            // The session is associated before the providers below are resolved, because
            // ShadowScopes.SESSION throws OutOfScopeException for a session-scoped binding reached
            // with no current session.
            shadowSessionImpl = shadowSessionImplFactory.associate();
        	remoteUserNameProvider.get().set(retrieveUserName());
        	userHandleProvider.get().set(retrieveUserHandle());
            sessionTokenProvider.get().set(retrieveClientName());
            
            return body();
        } finally {
            // The nested finally blocks make dissociate run even if restoring the locale throws,
            // which pops this session off the thread.
            try {
                threadLocaleProvider.exit(oldLocale);
            } finally {
                shadowSessionImpl.dissociate();
            }
        }
    }
    
    protected ShadowAccess getShadowAccess() {
        return shadowAccessProvider.get();
    }
    
    private String retrieveUserHandle() {
        // In install mode there is no user handle, the client name is the raw token, and the user
        // name is null.
        if (KVService.ServiceMode.install.equals(modeProvider.get())) {
            return null;
        }
        
        try {
            if (getToken() == null) {
                return null;
            }
            return tokenInterpreter.getUserHandle(getToken());
        } catch (Exception e) {
            logger.error("WithShadowSession.retrieveUserHandle met an exception", e);
            return null;
        }
    }
    
    private String retrieveClientName() {
        if (KVService.ServiceMode.install.equals(modeProvider.get())) {
            return getToken();
        }
        
        try {
            if (getToken() == null) {
                return null;
            }
            return tokenInterpreter.getClientName(getToken());
        } catch (Exception e) {
            logger.error("WithShadowSession.retrieveClientName met an exception", e);
            return null;
        }
    }
    
    private String retrieveUserName() {
        if (KVService.ServiceMode.install.equals(modeProvider.get())) {
            return null;
        }
        
        try {
            if (getToken() == null) {
                return null;
            }
            // Maps the token to a handle and that handle to a user name, repeating the handle
            // lookup already done for the handle provider.
            return tokenInterpreter.getUserName(tokenInterpreter.getUserHandle(getToken()));
        } catch (Exception e) {
            logger.error("WithShadowSession.retrieveUserName met an exception", e);
            return null;
        }
    }
}
