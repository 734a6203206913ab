/*
 * Runs a subclass's body() inside a prepared request context. First it puts the default locale on
 * the thread and associates a shadow session. Then it fills the user name, user handle and
 * on-behalf-of token providers from getToken(), and runs body() in an ElfSession transaction. Each
 * attempt commits on success or rolls back on failure, and retryable failures repeat the attempt.
 * The thread's locale is restored and the session dissociated in finally blocks. In install
 * service mode the token is not interpreted: user name and handle are null and the raw token
 * serves as client name.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.cymelia.docushare.shadow.error.WebRetryableSystemException;
import com.cymelia.docushare.shadow.servlet.ThreadLocaleProvider;
import com.cymelia.docushare.shadow.servlet.TokenInterpreter;
import com.cymelia.docushare.shadow.session.ShadowSessionImpl;
import com.cymelia.docushare.shadow.session.ShadowSessionImplFactory;
import com.cymelia.docushare.util.guice.MutableProvider;
import com.cymelia.elf.kolvir.KVService;

import java.util.Locale;

import org.apache.log4j.Logger;

/*
 * This class provides implementers of requests with an ability to
 * establish the following:
 * - Establish the locale into thread local scope
 * - Associate and dissociate the shadow session.
 */
public abstract class WithSessionTransaction {
    @Inject
    private ShadowSessionImplFactory shadowSessionImplFactory;

    @Inject
    private ThreadLocaleProvider threadLocaleProvider;

    /**
     * Resolved through a Provider at call time, after associate(), because UserHandleProvider is
     * shadow-session scoped.
     */
    @Inject
    private Provider<UserHandleProvider> userHandleProvider;

    @Inject
    @Named("default")
    private Provider<Locale> defaultLocaleProvider;

    @Inject
    @Named("remoteUserName")
    private Provider<MutableProvider<String>> remoteUserNameProvider;
    
    @Inject
    @Named("onBehalfOfToken")
    private Provider<MutableProvider<String>> sessionTokenProvider;

    @Inject
    private Provider<ElfSession> elfSessionProvider;
    
    /**
     * The service mode decides whether the retrieve methods consult the TokenInterpreter at all.
     */
    @Inject
    private MutableProvider<KVService.ServiceMode> modeProvider;

    private final static Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");        
    
    /**
     * Work run inside the transaction, and its return value becomes the result of execute. It can
     * run up to six times if it keeps throwing WebRetryableSystemException.
     */
    public abstract Object body() throws Exception;
    /**
     * The source for user name, handle and client name. A null token leaves all three null in
     * every mode.
     */
    public abstract String getToken();

    public Object execute() throws Exception {
        Locale oldLocale = null;
        ShadowSessionImpl shadowSessionImpl = null;
        Object result = null;
        try {
            // enter returns the locale previously on the thread, and the outer finally puts it
            // back with exit.
            oldLocale = threadLocaleProvider.enter(defaultLocaleProvider.get());
            shadowSessionImpl = shadowSessionImplFactory.associate();
            // The retrieve methods log and swallow interpretation errors as null, so a bad token
            // does not stop body() from running.
            remoteUserNameProvider.get().set(retrieveUserName());
            userHandleProvider.get().set(retrieveUserHandle());
            sessionTokenProvider.get().set(retrieveClientName());
            boolean retry = false;
            boolean completed = false;
            boolean begun = false;
            int retryIterations = 0;
            // Obtained once, so every retry runs on the same ElfSession.
            ElfSession elfSession = elfSessionProvider.get();
            do {
                try {
                    elfSession.startTransaction();
                    begun = true;
                    // Cleared on each attempt, so an attempt that succeeds after a retry ends the
                    // loop.
                    retry = false;
                    result = body();
                    completed = true;
                } catch (WebRetryableSystemException e) {
                    // A retryable failure is retried at most 5 times, so up to 6 attempts; after
                    // that the last exception is rethrown to the caller.
                    if (++retryIterations <= 5) {
                        System.out.println("WithSessionTransaction retrying transaction on iteration " +
                                           retryIterations + " after exception " + e.getClass().getName() +
                                           " with message " + e.getMessage());
                        retry = true;
                    } else {
                        // The inner finally still rolls back this attempt before the exception
                        // leaves execute.
                        throw e;
                    }
                } finally {
                    // Other exceptions from body() are not caught, so they roll back here and
                    // propagate. If startTransaction throws on the first attempt, begun is still
                    // false and neither commit nor rollback runs.
                    if (begun) {
                        if (completed) {
                            elfSession.commit();
                        } else {
                            elfSession.rollback();
                        }
                    }
                }
            } while (retry);
        } finally {
            try {
                threadLocaleProvider.exit(oldLocale);
            } finally {
                // The nested finally makes dissociate run even if restoring the locale throws.
                shadowSessionImpl.dissociate();
            }
        }
        return result;
    }

    @Inject
    private TokenInterpreter tokenInterpreter;

    protected String retrieveUserHandle() {
        // In install mode no handle is derived and the token is ignored.
        if (KVService.ServiceMode.install.equals(modeProvider.get())) {
            return null;
        }
    	try {
    		if (getToken() == null) return null;
            return tokenInterpreter.getUserHandle(getToken());
    	} catch (Exception e) {
    		logger.error("WithSessionTransaction.retrieveUserHandle met an exception",e); 
    		return null;
    	}
    }
    
    private String retrieveClientName() {
        if (KVService.ServiceMode.install.equals(modeProvider.get())) {
            // Install mode passes the token through unchanged, so a token "abc" gives the client
            // name "abc".
            return getToken();
        }
        try {
            if (getToken() == null) {
                return null;
            }
            return tokenInterpreter.getClientName(getToken());
        } catch (Exception e) {
            logger.error("WithSessionTransaction.retrieveClientName met an exception",e); 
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
            // Two-step resolution: the token gives a user handle, and the handle gives the user
            // name.
            return tokenInterpreter.getUserName(tokenInterpreter.getUserHandle(getToken()));
        } catch (Exception e) {
            logger.error("WithSessionTransaction.retrieveUserName met an exception",e); 
            return null;
        }
    }
}
