package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

/**  
 * This class holds the cryptographic services needed by the Mailagent
 * to handle S/MIME messages, such as signature verification and
 * decoding of enveloped messages.
 */
public class Crypto 
{
	private WatcherMessageObject wmo = null;
   
	/**
	 * o must not be null; both checks call methods on it.
	 */
	public Crypto(WatcherMessageObject o) {
	    wmo = o;
  }


  // no signature check is performed; every message is accepted
  public boolean verifySignature() {

        if (!wmo.isSigned()) { return true; }

        return true;

  }
	  

	// no decoding is performed; every message is accepted
	public boolean decodeEnvelopedMessage() {

        if (!wmo.isEnveloped()) { return true; }

        return true;

 
  }

  public void clean() {
  }

  /**
   * This is an instance method, not a static entry point; it only constructs a Crypto with a null
   * message.
   */
  public void main(String[] args) {
    try {
        new Crypto(null);
    } catch (Exception exp) {
      _dscLog.trace( _pfix + "main() exit now.");
    }
  }

  private static String classname = "Crypto";
  private static String _pfix = classname + ".040728-";
    
  /** public logging definition to be used by Crypto and/or any inner classes */   
  public static DSLogger _dscLog = MailagentSVC._dscLog;
}
