/*
 * Checks the admin email posted from the subscription form, then sends a plain-text test message
 * to that address. Host and port come from the stored common configuration, and they are used only
 * when SMTPSenderUtil offers no session. A validation or configuration failure redirects with an
 * error, while a mail failure is logged and leaves mSuccess false. cleanup resets all four fields.
 */
package com.cymelia.docushare.amber.pages.admin.services.subscription;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.EmailAddressFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This page tests the subscription SMTP server properties
 *
 */
public abstract class SubscriptionTestPage extends ServicePage
{
	protected String mAdminEmail;
	protected String mSMTPHost;
	protected String mSMTPPort;
	/**
	 * This becomes true only after Transport.send returns; every other path leaves it false or
	 * sets it false.
	 */
	protected boolean mSuccess = false;

	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException
	{
		IConfigurable cc = getIConfigurable("Common", 2);
		DSCommonPropsBean cb = null;
		ErrorMessage[] errors = null;

		try
		{
			// The returned domain is not used.
			mDSSession.getDomain();

			cb = (DSCommonPropsBean) cc.getConfig("123");

			mAdminEmail = mRequest.getParameter("AdminEmail");

			ArrayList validationList = new ArrayList();
			ArrayList formfields = new ArrayList();

			// Here the address must be non-blank as well as a valid email.
			FieldValidator[] v = new FieldValidator[2];
			v[0] = new BlankFieldValidator(mLocale);
			v[1] = new EmailAddressFieldValidator();
			ValidationField f1 = new ValidationField("AdminEmail", mAdminEmail);
			formfields.add(f1);
			validationList.add(v);

			errors = ValidationEngine.verifyMultiple(formfields, validationList);

			// Host and port come from saved configuration, not the request, so the test uses the
			// last saved values.
			mSMTPHost = cb.getSMTP_HOST();
			mSMTPPort = cb.getSMTP_PORT();
		}
		catch (Exception ex)
		{
			throw redirect(ex);
		}

		// Only the first error is reported: its message key is formatted with the localized
		// AdminEmail label as the parameter.
		if (errors != null)
		{
			String[] partialparam = new String[1];
			partialparam[0] = getMessage("service.subscription.AdminEmail");

			throw redirect(new Exception(getMessage(errors[0].getMessage(),partialparam)));
		}

		try
		{
			// first lets try to get the session, if unsuccessful, generate one
			Session s = SMTPSenderUtil.getSession();
			// An existing SMTPSenderUtil session is used as it is; a new one with the stored host
			// and port is built only when it returns null.
			if (s == null)
			{
				Properties props = new Properties();
				props.put("mail.smtp.host", mSMTPHost);
				props.put("mail.smtp.port", mSMTPPort);

				s = Session.getInstance(props, null);
			}
			s.setDebug(false);

			MimeMessage msg = new MimeMessage(s);

			InternetAddress from = SMTPSenderUtil.getFrom("DocuShare");

			// Without a configured sender, the admin address, shown as "DocuShare", becomes both
			// the sender and the recipient.
			if (from == null)
				from = new InternetAddress(mAdminEmail, "DocuShare");

			msg.setFrom(from);

			InternetAddress to = new InternetAddress(mAdminEmail);
			msg.setRecipient(Message.RecipientType.TO, to);
			// The subject and body come from message keys and are encoded as UTF-8.
			msg.setSubject(getMessage("TestMessage"), MimeUtility.mimeCharset("UTF-8"));
			msg.setContent(getMessage("TestMessageDisplayable"), "text/plain;charset=UTF-8");
			msg.setSentDate(new Date());

			Transport.send(msg);

			mSuccess = true;
		}
		catch (MessagingException mex)
		{
			// A send failure does not redirect: it is logged, the stack trace is printed only at
			// debug level, and the page reports failure through mSuccess.
			if ( mLogger.isDebugEnabled() ){
				mex.printStackTrace();
			}
			mLogger.error(mex.getMessage());
			mSuccess = false;
		}
		catch (Exception ex)
		{
			throw redirect(ex);
		}
	}

	/**
	 * Cleans up the local member variables
	 */
	@Override
	protected void cleanup()
	{
		// All four fields are reset so the next request starts with no address, no host or port,
		// and mSuccess false.
		super.cleanup();
		mAdminEmail = null;
		mSMTPHost = null;
		mSMTPPort = null;
		mSuccess = false;
	}
}
