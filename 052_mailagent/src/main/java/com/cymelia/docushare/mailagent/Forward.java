/*
 * Decides how a received message is passed to its distribution list. doForward sends the original
 * message through forwardOriginalMessage when any of its checks hold, and calls forwardMessage
 * only when none do.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.IOException;

import javax.mail.MessagingException;

public class Forward
{

	private WatcherMessageObject wmo = null;

    private MailagentBean mbean = MailagentSVC.getBean();

	private Object getRecipients( String prop  ){
		return null;
	}


	public void setRecipients( Object rcpts ){
	    ;
	}

	private void makeOutgoingMsg(){
	    ;
	}


	private int sendMsg(){
	    return 1;
	}


	/**
	 * Checks run in order: an upload error, _noEmailArchive, an attachments-only upload list that
	 * is present but empty, a message containing images, and the agent's attachments-only setting.
	 * A null upload list skips its check rather than matching it.
	 */
	public void doForward( WatcherMessageObject wmo ) throws MessagingException, IOException
	{
		_dscLog.debug( "Inside doForward(). " );
		MailInfo minfo = wmo.getMailInfo();

		if( wmo.uploadErrorOccurred)
		    wmo.getDistribution().forwardOriginalMessage( wmo.getJMesaage() ,minfo );
		else if( wmo._noEmailArchive ) {
		    _dscLog.debug("***noEmailArchive is true, forward to members of groups.");
    	    wmo.getDistribution().forwardOriginalMessage( wmo.getJMesaage() ,minfo );
		}
		else if ( minfo.getAttachmentsOnlyUploads()!= null && minfo.getAttachmentsOnlyUploads().size() <= 0)
            wmo.getDistribution().forwardOriginalMessage( wmo.getJMesaage() ,minfo );
        else if( minfo.getMsgContainsImages())
            wmo.getDistribution().forwardOriginalMessage( wmo.getJMesaage() ,minfo );
		else if( mbean.getAttachmentsOnly())
		    wmo.getDistribution().forwardOriginalMessage( wmo.getJMesaage() ,wmo.getMailInfo());
		else
		    wmo.getDistribution().forwardMessage( wmo.getJMesaage() ,wmo.getMailInfo());
		_dscLog.debug("doForward() exit. ");
		return;
	}



	public void clean(){
		;
	}

	public void list(){
		;
	}

	public void main( String[] args ){
		  try{
			  Forward  forwd = new Forward();
		  } catch (Exception exp ) {
			  _dscLog.trace( _pfix + "main() exit now." );
		  }
	}


	private static String classname = "Forward";
	private static String _pfix = classname + "-";

	//use the _dscLog attribute in the MailagentSVC file

	public static DSLogger
		_dscLog = MailagentSVC._dscLog;

}
