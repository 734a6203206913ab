/*
 * Emails resource warnings to the site administrator and only logs every other event type. On
 * first use, emitEvent builds a long-lived admin backend session, the admin's email and last name,
 * and SMTP host and port settings. It keeps these in static fields that later calls reuse. Mail
 * goes through the SMTPSenderUtil session when one is supplied, otherwise through a JavaMail
 * default session built from those settings. Send failures are logged and never thrown.
 */
package com.cymelia.docushare.event.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.notification.DSResourceEvent;
import com.cymelia.docushare.impl.BackendSession;
import com.cymelia.docushare.impl.server.BackendCredential;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * JDKEventQImpl is an interim event sender that e-mails resource warning
 * events (DSResourceEvent) to the administrator over SMTP.
 * All other event types are skipped.
 */
public class JDKEventQImpl {
   static private Integer _this = new Integer(1);
   static private String adm_email = null;
   static private String adm_name = null;
   static private Properties admProps = new Properties();
   static private BackendServerImpl bserver = null;
   static private BackendSession bsession = null;

   private static DSLogger _dscLog = DSLogger.getInstance(JDKEventQImpl.class);

   /**
    * Calling this before emitEvent fills NotifConstants.EM_FROM, the fallback admin address used
    * there.
    */
   public void setConstants(Serializable config) {
   	NotifConstants.setConstants(config);
   }

   public static void emitEvent(DSEventObj event) throws DSException {
		if (event instanceof DSResourceEvent) {
			_dscLog.info("emitEvent() ResourceEvent=" + event.toString());
			DSResourceEvent revent = (DSResourceEvent) event;

			try {
				// Runs only while either static is null, so after the first success every later
				// call shares one session opened with the admin credential.
				if ((bsession == null) || (bserver == null)) { //just create a dsadmin backend session
					bserver = BackendServerImpl.getInstance();
					BackendCredential dsadmin_credential = bserver.createCredential(BackendServerImpl.getInstance().admin_handle);
					bsession = bserver.createSession(dsadmin_credential,"DSServer-Long-Lived").getBSession();
				}

				//(re)Use the global props
				if (adm_email == null || adm_name == null || adm_email.length() == 0) {
					// Because the check above also tests adm_name, these properties are reloaded
					// on each call for as long as the admin has no last name.
					Map admPs = bsession.loadProperties(bserver.admin_handle, new DSSelectSet(new String[] { "email", "last_name" }));
					adm_email = (String) admPs.get("email");
					adm_name = (String) admPs.get("last_name");
					// When the admin record has no email, the configured EM_FROM string becomes
					// the recipient address and, without an SMTPSenderUtil sender, the sender too.
					if (adm_email == null || adm_email.length() == 0) adm_email = NotifConstants.EM_FROM;
				}
				// SMTP settings are read from the common config once and are not refreshed after
				// mail.smtp.host is stored.
				if (!admProps.containsKey("mail.smtp.host")) {
					DSCommonPropsBean commonBean = bserver.getCommonConfig("123");
					admProps.put("mail.smtp.host", commonBean.getSMTP_HOST());
					admProps.put("mail.smtp.port", commonBean.getSMTP_PORT());
				}
				Session msess = SMTPSenderUtil.getSession();
				if(msess == null){
					// Session.getDefaultInstance returns the JVM-wide default session, which keeps
					// the properties it was first created with.
					msess = Session.getDefaultInstance(admProps, null);
				}
				//set debug on if need be
				msess.setDebug(false);

				// construct the message
				MimeMessage msg = new MimeMessage(msess);
				InternetAddress addr = SMTPSenderUtil.getFrom(adm_name);
				if(addr == null){
					addr = new InternetAddress(adm_email, adm_name);
				}

				msg.setSentDate(new Date());
				msg.setFrom(addr);
				msg.setRecipient(Message.RecipientType.TO, new InternetAddress(adm_email, adm_name));
				msg.setSubject(revent.getSubject());

				if(revent.getHtml()){
					msg.setContent(((DSResourceEvent)event).getMessage(),"text/html;charset=UTF-8");
				}else{
					msg.setContent(revent.getMessage(), "text/plain;charset=UTF-8");
				}

				_dscLog.warn("JDKEventQImpl.emitEvent() send warning msg=>" + revent.getMessage() + "<");
				// send the message
				Transport.send(msg);
			}/*end of try*/
			catch (MessagingException me) {
	   		 	// A MessagingException may wrap a further exception, which is printed as well;
	   		 	// neither reaches the caller.
	   		 	me.printStackTrace();
			    Exception ex = null;
				if ((ex = me.getNextException()) != null)
	         		ex.printStackTrace();

				_dscLog.error("JDKEventQImpl.emitEvent() : **ERROR** fail to send Resource Warning, caught MessagingException - " + me.toString());
			}
			catch (Exception e) {
	   		   	e.printStackTrace();

				_dscLog.error("JDKEventQImpl.emitEvent() : **ERROR** fail to send Resource Warning, caught Exception - " + e.toString());
			}
		}
		else {
			// The caller gets no signal that nothing was sent.
			_dscLog.warn("***newEvent***JDKEventQImpl.emitEvent() skip unsupported event - " + event.toString());
		}
	}/*end of emitEvent*/

}
