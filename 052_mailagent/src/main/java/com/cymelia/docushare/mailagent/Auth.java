package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;

// *****************************************************************************
// Sender authorization for an incoming message.
// The lookup methods are placeholders and currently return null.
// *****************************************************************************
public class Auth {

  private WatcherMessageObject wmo = null;

  /**
   * Method Auth
   * Keep the message whose sender is to be checked.
   *
   * @param message
   *
   */
//------------------------------------------------------------
  public Auth(WatcherMessageObject message) {
    // A null message leaves wmo null, and no exception is thrown.
    if (message == null) {
      return;
    }

    wmo = message;
  }

  //*********************************************************
  // Placeholder: always returns null.
  //*********************************************************
  public DSHandle getDSUser() {
    return null;
	}

  //********************************************************
  // Placeholder: always returns null.
  //********************************************************
  private Object getOriginalSender() {
    return null;
  }

  private void setSender() {
  }

  public void clean() {
     
  }

  public void list() {
    
  }

  public void main(String[] args) {

    // Any exception from the constructor is only traced, so main never fails outward.
    try {
		  new Auth(null);
    } catch(Exception exp) {
      _dscLog.trace(_pfix + "main() exit now." );
    }
	}

  // logging ***************************************************
  private static String  classname = "Auth";
  /**
   * The prefix marks every log line from this class as coming from Auth.
   */
  private static String _pfix      = classname + ".040728-"; // logging prefix
  public  static DSLogger _dscLog = MailagentSVC._dscLog;
}
