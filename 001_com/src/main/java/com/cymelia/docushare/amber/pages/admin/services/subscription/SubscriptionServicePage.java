/*
 * Shows and saves the subscription service settings for the current domain. It opens config
 * handles for the common, subscription and workflow services. On a submit it checks the posted
 * fields with ValidationEngine, and only if all of them pass does it write them into the common
 * and subscription beans, save both, and copy the SMTP host and port into the workflow attributes.
 * On a first visit it loads the stored values and falls back to a user's email when no admin email
 * is stored. Both paths fill a SubscriptionServiceBean and pass it with rootparams to generateXML,
 * and a ConnectException or NotBoundException becomes a subscription-unavailable redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.subscription;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.EmailAddressFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import com.cymelia.docushare.config.ServiceLocator;

/**
 * This page displays the properties for the subscription service.
 *
 */
public abstract class SubscriptionServicePage extends ServicePage 
{
	/** The admin email address **/
	protected String mAdminEmail = null;

	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException 
	{
		Object obj = null;
		try
		{
			// All three handles are taken before any branch, so a service that cannot be reached
			// ends the request in the catch blocks below and no partial page is built.
			IConfigurable cc = (IConfigurable) DSConnect.connect("Common", ServiceLocator.CONFIG);
			IConfigurable subcon = (IConfigurable) DSConnect.connect("Subscription", ServiceLocator.CONFIG);
			IConfigurable wf = (IConfigurable) DSConnect.connect("WorkflowServer", ServiceLocator.CONFIG);

			DSCommonPropsBean cb = null;
			SubscriptionBean sb = null;

			SubscriptionServiceBean bean = new SubscriptionServiceBean();

			// rootparams carries the rendering hints for generateXML: the post-back page, the
			// label prefix, per-field HTML types and option lists, and later readonly, success,
			// fields and errors.
			HashMap rootparams = new HashMap();
			rootparams.put("actionPage", "SubscriptionServicePage.jsp");
			rootparams.put("prependLabel", "service.subscription.");

			HashMap htmltype = new HashMap();
			htmltype.put("WeeklyDay", "select");
			rootparams.put("htmlType", htmltype);

			// This map goes into rootparams only when subscriptions are enabled, using the posted
			// flag on submit and the stored flag on a first visit.
			HashMap readonly = new HashMap();
			readonly.put("getEnableSubscriptions", null);

			// make up weekly day attributes
			String sun = getMessage("config.docushare.notification.send_dayofweek.sunday");
			String mon = getMessage("config.docushare.notification.send_dayofweek.monday");
			String tue = getMessage("config.docushare.notification.send_dayofweek.tuesday");
			String wed = getMessage("config.docushare.notification.send_dayofweek.wednesday");
			String thu = getMessage("config.docushare.notification.send_dayofweek.thursday");
			String fri = getMessage("config.docushare.notification.send_dayofweek.friday");
			String sat = getMessage("config.docushare.notification.send_dayofweek.saturday");
			// Option values run from "1" for Sunday to "7" for Saturday, which matches the 1..7
			// range checked for WeeklyDay on submit. For example, Tuesday posts "3".
			Attribute[] options = new Attribute[7];
			options[0] = new Attribute(sun, "1");
			options[1] = new Attribute(mon, "2");
			options[2] = new Attribute(tue, "3");
			options[3] = new Attribute(wed, "4");
			options[4] = new Attribute(thu, "5");
			options[5] = new Attribute(fri, "6");
			options[6] = new Attribute(sat, "7");

			HashMap multiselecthash = new HashMap();
			multiselecthash.put("WeeklyDay", options);
			rootparams.put("htmlValues", multiselecthash);

			String curDomain = mDSSession.getDomain();
			// Only the presence of the Submit parameter picks the save branch; its value is never
			// read.
			if (mRequest.getParameter("Submit") != null)
			{	// if the user clicked the submit button

				cb = (DSCommonPropsBean) cc.getConfig("123");
				sb = (SubscriptionBean) subcon.getConfig("123");

				mAdminEmail = aRequest.getParameter("AdminEmail");
                // If EnableSubscriptions is absent the flag stays true. Boolean.valueOf gives true
                // only for "true" in any case, so a value such as "on" disables it.
                String enablesub = mRequest.getParameter("EnableSubscriptions");
                boolean secconvtf = true;
                if(enablesub != null){
                    secconvtf = Boolean.valueOf(enablesub);
                }

				// These two lists run in parallel: the validator array at index i checks the field
				// at index i, so every add to one list must be matched by an add to the other, in
				// the same order.
				ArrayList validationList = new ArrayList();
				ArrayList formfields = new ArrayList();

				// The port must be non-blank, an integer, and within 1..65000. For example, "25"
				// passes and "70000" fails the range check.
				FieldValidator[] v = new FieldValidator[3];
				v[0] = new BlankFieldValidator(mLocale);
				v[1] = new IntegerFieldValidator();
				IntegerRangeFieldValidator vv = new IntegerRangeFieldValidator();
				vv.setRange(1, 65000);
				v[2] = vv;
			    // The host array reuses the blank validator v[0], so the host is only checked for
			    // being non-blank.
			    FieldValidator[] v2 = new FieldValidator[1];

                // First add SMTP port, then host;
                v2[0] = v[0];
				ValidationField smtpPortField = new ValidationField("SMTPPort", aRequest.getParameter("SMTPPort"));
				formfields.add(smtpPortField);
				validationList.add(v);
                
				ValidationField smtpHostField = new ValidationField("SMTPHost", aRequest.getParameter("SMTPHost"));
				formfields.add(smtpHostField);
				validationList.add(v2);

				// Now the admin email;
				v = new FieldValidator[1];
				// Unlike the test page, the admin email here gets only the address validator and
				// no blank check.
				v[0] = new EmailAddressFieldValidator(true);
				ValidationField adminEmailField = new ValidationField("AdminEmail", mAdminEmail);
				formfields.add(adminEmailField);
				validationList.add(v);

				// Weekly notification day
				FieldValidator[] v3 = new FieldValidator[3];
				v3[0] = new BlankFieldValidator(mLocale);
				v3[1] = new IntegerFieldValidator();
				vv = new IntegerRangeFieldValidator();
				vv.setRange(1, 7);
				v3[2] = vv;
				ValidationField weeklyDayField = new ValidationField("WeeklyDay", aRequest.getParameter("WeeklyDay"));
				formfields.add(weeklyDayField);
				validationList.add(v3);

				// Daily and weekly notification hour
				v3 = new FieldValidator[3];
				v3[0] = new BlankFieldValidator(mLocale);
				v3[1] = new IntegerFieldValidator();
				vv = new IntegerRangeFieldValidator();
				vv.setRange(0, 23);
				v3[2] = vv;
				ValidationField dailyHourField = new ValidationField("DailyHour", aRequest.getParameter("DailyHour"));
				formfields.add(dailyHourField);
				validationList.add(v3);

				// WeeklyHour reuses the 0..23 array built for DailyHour, so both hours follow the
				// same range.
				ValidationField weeklyHourField = new ValidationField("WeeklyHour", aRequest.getParameter("WeeklyHour"));
				formfields.add(weeklyHourField);
				validationList.add(v3);

				// Daily and weekly notification minute
				v3 = new FieldValidator[3];
				v3[0] = new BlankFieldValidator(mLocale);
				v3[1] = new IntegerFieldValidator();
				vv = new IntegerRangeFieldValidator();
				vv.setRange(0, 59);
				v3[2] = vv;
				ValidationField dailyMinuteField = new ValidationField("DailyMinute", aRequest.getParameter("DailyMinute"));
				formfields.add(dailyMinuteField);
				validationList.add(v3);

				// WeeklyMinute reuses the 0..59 array built for DailyMinute.
				ValidationField weeklyMinuteField = new ValidationField("WeeklyMinute", aRequest.getParameter("WeeklyMinute"));
				formfields.add(weeklyMinuteField);
				validationList.add(v3);

				// To Email  
				FieldValidator[] v5 = new FieldValidator[1];
				v5[0] = new EmailAddressFieldValidator(true);
				ValidationField toEmailField = new ValidationField("ToEmailAddress", aRequest.getParameter("ToEmailAddress"));
				formfields.add(toEmailField);
				validationList.add(v5);

				// Scope limit
				v3 = new FieldValidator[2];
				// The scope limit, the maximum recipients and the maximum summaries get blank and
				// integer checks but no range validator.
				ValidationField scopeLimitField = new ValidationField("SubscriptionScopeLimit", aRequest.getParameter("SubscriptionScopeLimit"));
				formfields.add(scopeLimitField);
				v3[0] = new BlankFieldValidator(mLocale);
				v3[1] = new IntegerFieldValidator();
				validationList.add(v3);

                // Maximum Number of Recipients
				v3 = new FieldValidator[2];
				ValidationField maxRecipientsField = new ValidationField("MaxEmailRecipients", aRequest.getParameter("MaxEmailRecipients"));
				formfields.add(maxRecipientsField);
				v3[0] = new BlankFieldValidator(mLocale);
				v3[1] = new IntegerFieldValidator();
				validationList.add(v3);
                
                // Maximum items
				v3 = new FieldValidator[2];
				ValidationField maxSummariesField = new ValidationField("MaxSummariesPerMessage", aRequest.getParameter("MaxSummariesPerMessage"));
				formfields.add(maxSummariesField);
				v3[0] = new BlankFieldValidator(mLocale);
				v3[1] = new IntegerFieldValidator();
				validationList.add(v3);
    
				// verifyMultiple returns null when every field passes; otherwise it returns the
				// error messages.
				ErrorMessage[] errors = ValidationEngine.verifyMultiple(formfields, validationList);
				// The beans are changed and saved only on this path, so a failed validation leaves
				// the stored configuration as it was.
				if (errors == null)
				{
					// no validation errors found
					sb.setWeeklyDay((String) weeklyDayField.getValue());
					sb.setWeeklyHour((String) weeklyHourField.getValue());
					sb.setWeeklyMinute((String) weeklyMinuteField.getValue());
					sb.setDailyHour((String) dailyHourField.getValue());
					sb.setDailyMinute((String) dailyMinuteField.getValue());
					cb.setSMTP_HOST((String) smtpHostField.getValue());
					cb.setSMTP_PORT((String) smtpPortField.getValue());

					cb.setEnableSubscriptions(secconvtf,curDomain);
					sb.setSubscriptionAdminEmail(mAdminEmail);
					
					sb.setToEmailAddress(aRequest.getParameter("ToEmailAddress"));
					// These read the raw request parameters, which passed the integer checks
					// above. Any NumberFormatException would still reach the generic catch and be
					// redirected.
					sb.setSubscriptionScopeLimit(Integer.parseInt( aRequest.getParameter("SubscriptionScopeLimit")));
                    
                    //set maxemail recipients
                    sb.setMaxEmailRecipients(Integer.parseInt( aRequest.getParameter("MaxEmailRecipients")));
                    //set maxsummaries per message
                    sb.setMaxSummariesPerMessage(Integer.parseInt( aRequest.getParameter("MaxSummariesPerMessage")));
                    
					sb.setEnableTemplate(aRequest.getParameter("EnableTemplate"));
					sb.setTemplateProperty(aRequest.getParameter("TemplateProperty"));
					sb.setUpdateTemplate(aRequest.getParameter("UpdateTemplate"));
					// Boolean.parseBoolean is true only for "true", so a missing checkbox stores
					// "no". The bean keeps the flag as "yes" or "no", and this is read back with
					// equalsIgnoreCase further down.
					sb.setdisplayAbstract(Boolean.parseBoolean(mRequest.getParameter("DisplayAbstract")) ? "yes" : "no");

					// The common and subscription beans are saved before the workflow bean is
					// fetched, so they are already stored if the workflow step throws.
					cc.setConfig(cb, "123");
					subcon.setConfig(sb, "123");
					// The workflow server keeps its own copy of the SMTP settings as named
					// attributes. The loop overwrites only SMTPSERVER and SMTPPORT with the host
					// and port just saved, then writes back the whole array.
					WorkflowConfigBean wfb = (WorkflowConfigBean) wf.getConfig("123");
					Attribute[] atts = wfb.getAttributes();
					String smtpname;
					for (int x=0; x<atts.length; x++) {
						smtpname = atts[x].getName();
						if (smtpname.equals("SMTPSERVER")) {
							atts[x].setValue(cb.getSMTP_HOST());
						} else if (smtpname.equals("SMTPPORT")) {
							atts[x].setValue(cb.getSMTP_PORT());
						}
					}
					wfb.setAttributes(atts);
					wf.setConfig(wfb, "123");

					// The localized success text goes through parseToEntity before it is handed to
					// the page.
					rootparams.put("success", parseToEntity(getMessage("dscommand.succeed")));
				}
				else
				{
					// validation errors
					if ( mLogger.isDebugEnabled() ){
						printErrors( errors );
					}
					// On failure the posted fields and their errors go back to the page so the
					// form can show them.
					rootparams.put("fields", formfields);
					rootparams.put("errors", errors);
				}

				// After a failed validation, cb and sb were never modified, so these are the
				// stored values. Only the enable flag and the admin email reflect what was posted.
				bean.setEnableSubscriptions(secconvtf);
				bean.setAdminEmail(mAdminEmail);
				bean.setSMTPHost(cb.getSMTP_HOST());
				bean.setSMTPPort(cb.getSMTP_PORT());
				bean.setDailyHour(sb.getDailyHour());
				bean.setDailyMinute(sb.getDailyMinute());
				bean.setWeeklyDay(sb.getWeeklyDay());
				bean.setWeeklyHour(sb.getWeeklyHour());
				bean.setWeeklyMinute(sb.getWeeklyMinute());
				bean.setToEmailAddress(sb.getToEmailAddress());
				bean.setSubscriptionScopeLimit(sb.getSubscriptionScopeLimit());
				bean.setMaxEmailRecipients(sb.getMaxEmailRecipients());
				bean.setMaxSummariesPerMessage(sb.getMaxSummariesPerMessage());
				bean.setEnableTemplate(sb.getEnableTemplate());
				bean.setTemplateProperty(sb.getTemplateProperty());
				bean.setUpdateTemplate(sb.getUpdateTemplate());
				bean.setDisplayAbstract("yes".equalsIgnoreCase(sb.getdisplayAbstract()));

                if (secconvtf){
                    rootparams.put("readonly", readonly);
                }

				generateXML(bean, rootparams);
			}
			else
			{
				// First visit to the subscription service page
				cb = (DSCommonPropsBean) cc.getConfig("123");
				sb = (SubscriptionBean) subcon.getConfig("123");
				mAdminEmail = sb.getSubscriptionAdminEmail();
                
				if (mAdminEmail == null || mAdminEmail.length()<1) {
					// With no stored admin email, the address comes from the DSUser fetched for
					// getDomainPrincipal(2). A null email there becomes "", so the bean never gets
					// null.
					obj = mDSSession.getObject(mDSSession.getDomainPrincipal(2));
					mAdminEmail = ((DSUser)obj).getEmail();
                
					mAdminEmail = mAdminEmail == null ? "" : mAdminEmail;
				}

				boolean enabsub = cb.getEnableSubscriptions(curDomain);
				if (enabsub){
					rootparams.put("readonly", readonly);
				}
		
				bean.setEnableSubscriptions(enabsub);
				bean.setAdminEmail(mAdminEmail);
				bean.setSMTPHost(cb.getSMTP_HOST());
				bean.setSMTPPort(cb.getSMTP_PORT());
				bean.setDailyHour(sb.getDailyHour());
				bean.setDailyMinute(sb.getDailyMinute());
				bean.setWeeklyDay(sb.getWeeklyDay());
				bean.setWeeklyHour(sb.getWeeklyHour());
				bean.setWeeklyMinute(sb.getWeeklyMinute());
				bean.setToEmailAddress(sb.getToEmailAddress());
				bean.setSubscriptionScopeLimit(sb.getSubscriptionScopeLimit());
				bean.setMaxEmailRecipients(sb.getMaxEmailRecipients());
				bean.setMaxSummariesPerMessage(sb.getMaxSummariesPerMessage());
				bean.setEnableTemplate(sb.getEnableTemplate());
				bean.setTemplateProperty(sb.getTemplateProperty());
				bean.setUpdateTemplate(sb.getUpdateTemplate());
				bean.setDisplayAbstract("yes".equalsIgnoreCase(sb.getdisplayAbstract()));
				generateXML(bean, rootparams);
			}
		}
		catch (ConnectException cex)
		{
			// if the connection to subscription failed
			throw redirect(new DSException(DSException.SUBSCRIPTION_SERVICE_UNAVAILABLE,"Subscription service not started."));
		}
		catch (NotBoundException nex)
		{
			// if the connection to subscription failed
			throw redirect(new DSException(DSException.SUBSCRIPTION_SERVICE_UNAVAILABLE,"Subscription service not started."));
		}
		catch (Exception ex)
		{
			// Every other failure, including parse errors and failed saves, is passed to redirect.
			throw redirect(ex);
		}
	}

	/**
	 * Cleans up the local member variables
	 */
	@Override
	protected void cleanup()
	{
		// The field is reset after the superclass cleanup so the next request does not see a
		// previous admin address.
		super.cleanup();
		mAdminEmail = null;
	}
}
