/*
 * Keeps, per session, the 20 most recently issued tokens so a submitted token can be checked
 * against what that session was given. getInstance finds or creates the manager in
 * SessionDataManager under the session id and this class's name, and createToken and checkToken
 * share the list under its lock.
 */
package jp.co.beltelio.docushare.amber;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.Random;

class TransactionTokenManager implements jp.co.beltelio.docushare.amber.SessionData
{
    private static final int NUM_TOKENS = 20;

    private LinkedList tokenList = new LinkedList();
    private Random random = new SecureRandom();

    static TransactionTokenManager getInstance(String sessionId) {
	String name = TransactionTokenManager.class.getName();
	SessionDataManager sdm = SessionDataManager.getInstance();
	TransactionTokenManager manager =
	    (TransactionTokenManager) sdm.get(sessionId, name);
	if (manager == null) {
	    manager = new TransactionTokenManager();
	    sdm.put(sessionId, name, manager);
	}
	return manager;
    }

    /**
     * Create and return a new Token
     */

    String createToken()
    {
        // A random long in base 36, which may start with "-" when negative, followed by the
        // current time in milliseconds in base 36.
        String token = Long.toString(random.nextLong(), 36) +
            Long.toString(System.currentTimeMillis(), 36);

        // Add it to our list;
        synchronized(tokenList)
        {
            tokenList.add(token);
            // Once there are more than 20 tokens, the oldest is dropped, so the 21st token evicts
            // the first.
            if(tokenList.size() > NUM_TOKENS)
            {
                tokenList.removeFirst();
            }
        }

        return token;
    }

    /**
     * Check to see if the supplied token is valid.
     *
     */

    boolean checkToken(String token)
    {
        synchronized(tokenList)
        {
            // Checking does not remove the token, so it stays valid until 20 newer tokens evict it
            // or cleanup runs.
            return tokenList.contains(token);
        }
    }

    /**
     * Implementation of SessionData.cleanup
     */

    public void cleanup() {
	tokenList.clear();
        tokenList = null;
    }
}
