/*
 * Shows and saves the site's account policies: password rules, first-login password change,
 * session logout mode and the failed-login limit. Without a Submit parameter it reads the current
 * settings from three configuration objects (server and common, both shared, and the per-domain
 * Amber settings) into an AccountPoliciesBean and renders it with generateXML. With Submit it
 * checks for a site admin and reloads the server properties from file. It then copies each form
 * field into both the configuration beans and the display bean, saves all three configurations,
 * and emits config-changed events. Both paths show an unlimited session interval or failed-login
 * limit (stored as Integer.MAX_VALUE) as 0.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSUtil;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class corresponding to AccountPoliciesPage.jsp.
 */
public abstract class AccountPoliciesPage extends ServicePage {

    /**
     * Session logout modes, compared against the "sessionLogout" request parameter in the save
     * path; SESSION_LOGOUT_NEITHER is also the default when that parameter is absent.
     */
    public static String SESSION_LOGOUT_TIMED() {
        return "timed";
    }
    public static String SESSION_LOGOUT_PERSISTENT() {
        return "persistent";
    }
    public static String SESSION_LOGOUT_NEITHER() {
        return "neither";
    }

    /**
     * Shows the account policies, or saves them when the form is submitted.
     * Any exception is passed on to redirect.
     */
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {

        // Get the domain.
        String domain = null;
        // A failure to read the domain ends the request through redirect before any configuration
        // is touched.
        try {
            domain = mDSSession.getDomain();
        } catch (Exception ex) {
            throw redirect(ex);
        }

        // The Amber settings are looked up per domain, while the server and common configurations
        // are fetched by fixed names; each is read here and written back only on submit.
        IConfigurable amberConfigurable =
                getAmberIConfigurable(domain);
        IConfigurable serverConfigurable =
                getIConfigurable("DSServer", 2);
        IConfigurable commonConfigurable =
                getIConfigurable("Common", 2);

        // Get the info that the jsp shows
        HashMap args = new HashMap();
        args.put("actionPage", "AccountPoliciesPage.jsp");

        // Only the presence of Submit matters, not its value; every other request just displays
        // the current settings.
        if (mRequest.getParameter("Submit") != null) {
            try {
                // Make sure the user is a site admin
                if (!mDSSession.isAdmin(1)) {
                    mLogger.error("NotSiteAdminError");
                    throw new DSException(16,
                            getMessage("NotSiteAdminError"));
                }

                // The existing configuration beans are fetched so that the setConfig calls below
                // write back the same objects with only this form's fields changed.
                DSServerPropertyBean serverPropsBean =
                        (DSServerPropertyBean) serverConfigurable.getConfig("123");
                DSCommonPropsBean commonPropsBean =
                    (DSCommonPropsBean) commonConfigurable.getConfig("123");
                AmberSettingsBean amberSettingsBean =
                    (AmberSettingsBean) amberConfigurable.getConfig("123");
                AccountPoliciesBean bean = new AccountPoliciesBean();

                // reload the current values.
                serverPropsBean.load(DSUtil.getConfigLocation("DSServerProperties.properties"));

                // An unchecked box yields 0, which turns aging off; for example expireChk=true
                // with expire=90 enables aging with interval 90. A missing or non-numeric value
                // makes parseInt throw, and the catch below redirects.
                int passwordAgeInterval = parseRequestValue("expireChk", "expire", 0);
                serverPropsBean.setEnablePasswordAging(passwordAgeInterval != 0);
                serverPropsBean.setPasswordAgeInterval(passwordAgeInterval);
                bean.setPasswordAgeInterval(passwordAgeInterval);

                boolean changeAtFirstLogin = parseRequestBoolean("firstLoginPasswordChangeChk", false);
                // Convert boolean to int value.
                int firstLoginSetting = changeAtFirstLogin ? 1 : 2;
                serverPropsBean.setChangePasswordAtFirstLogin(firstLoginSetting);
                bean.setChangePasswordAtFirstLogin(firstLoginSetting);

                // Defaults to 1 when unchecked, matching the display path, which shows a stored 0
                // as 1.
                int minPasswordLength = parseRequestValue("passLengthChk", "passLength", 1);
                serverPropsBean.setMinimumPasswordLength(minPasswordLength);
                bean.setMinimumPasswordLength(minPasswordLength);

                boolean alphaRequired = parseRequestBoolean("alphaCharChk", false);
                serverPropsBean.setMustContainAlpha(alphaRequired);
                bean.setMustContainAlpha(alphaRequired);

                boolean numericRequired = parseRequestBoolean("numCharChk", false);
                serverPropsBean.setMustContainNumeric(numericRequired);
                bean.setMustContainNumeric(numericRequired);

                boolean punctuationRequired = parseRequestBoolean("punctCharChk", false);
                serverPropsBean.setMustContainPunctuation(punctuationRequired);
                bean.setMustContainPunctuation(punctuationRequired);

                // Checkbox is backwards (i.e. if checked, DO NOT allow
                // variants of the username in the password).
                boolean usernameVariantsAllowed = !parseRequestBoolean("noNameIncludeChk", false);
                serverPropsBean.setMayUseUsernameVariants(usernameVariantsAllowed);
                bean.setMayUseUsernameVariants(usernameVariantsAllowed);

                boolean mixedCaseRequired = parseRequestBoolean("mixedCaseCharChk", false);
                serverPropsBean.setMustContainMixedCase(mixedCaseRequired);
                bean.setMustContainMixedCase(mixedCaseRequired);

                // Checkbox is backwards (i.e. if checked, DO NOT let user
                // reuse current password).
                boolean reuseAllowed = !parseRequestBoolean("noReuseChk", false);
                serverPropsBean.setMayReuseCurrentPassword(reuseAllowed);
                bean.setMayReuseCurrentPassword(reuseAllowed);

                // With no "sessionLogout" parameter the mode is neither and the value is 0.
                TernaryValue sessionLogout = parseRequestTernary("sessionLogout", SESSION_LOGOUT_NEITHER(),
                                                                 "sessionLogoutValue", 0);
                // Timed mode stores 0 as Integer.MAX_VALUE, meaning no limit. For example, value
                // 30 stores and shows 30, while value 0 stores MAX_VALUE and shows 0. Persistent
                // login is switched off.
                if (sessionLogout.ternaryValue.equals(SESSION_LOGOUT_TIMED())) {
                    commonPropsBean.setTimeIntervalForInactiveSessions(sessionLogout.value == 0 ?
                                                                           Integer.MAX_VALUE :
                                                                           sessionLogout.value);
                    bean.setTimeIntervalForInactiveSessions(sessionLogout.value == Integer.MAX_VALUE ?
                                                                0 : sessionLogout.value);
                    amberSettingsBean.setEnablePersistentLogin(false);
                    bean.setEnablePersistentLogin(false);
                } else if (sessionLogout.ternaryValue.equals(SESSION_LOGOUT_PERSISTENT())) {
                    commonPropsBean.setTimeIntervalForInactiveSessions(Integer.MAX_VALUE);
                    bean.setTimeIntervalForInactiveSessions(0);
                    amberSettingsBean.setEnablePersistentLogin(true);
                    bean.setEnablePersistentLogin(true);
                } else if (sessionLogout.ternaryValue.equals(SESSION_LOGOUT_NEITHER())) {
                    commonPropsBean.setTimeIntervalForInactiveSessions(Integer.MAX_VALUE);
                    bean.setTimeIntervalForInactiveSessions(0);
                    amberSettingsBean.setEnablePersistentLogin(false);
                    bean.setEnablePersistentLogin(false);
                } else {
                    throw new RuntimeException("AccountPoliciesPage: sessionLogout not specified");
                }

                // Any count above 0 enables the limit; for example 5 stores 5 tries. A count of 0
                // or below disables it, storing MAX_VALUE and showing 0.
                int failedLoginMaxTries = parseRequestValue("enablePasswordLoginFailMax", "failedLoginMaxTries", 0);
                if (failedLoginMaxTries > 0) {
                    serverPropsBean.setEnablePasswordLoginFailMax(true);
                    serverPropsBean.setFailedLoginMaxTries(failedLoginMaxTries);
                    bean.setEnablePasswordLoginFailMax(true);
                    bean.setFailedLoginMaxTries(failedLoginMaxTries);
                }
                else {
                    serverPropsBean.setEnablePasswordLoginFailMax(false);
                    serverPropsBean.setFailedLoginMaxTries(Integer.MAX_VALUE);
                    bean.setEnablePasswordLoginFailMax(false);
                    bean.setFailedLoginMaxTries(0);
                }

                // All three configurations are saved before the success message is built, so the
                // page reports success only after every setConfig call returned.
                amberConfigurable.setConfig(amberSettingsBean, "123");
                serverConfigurable.setConfig(serverPropsBean, "123");
                commonConfigurable.setConfig(commonPropsBean, "123");

                // Set up the information the jsp shows
                args.put("success", parseToEntity(getMessage("dscommand.succeed")));

                generateXML(bean, args);
                // The system domain uses the plain event names. Any other domain appends its name,
                // so a domain "x" emits "DSServerx" and "Amberx". The Common event is always
                // emitted without a domain suffix.
                if (mServer.getSystemDomain().equals(domain)) {
                    System.out.println("++AccountPoliciesPage emit DSMainConstants.DSSERVER event");
                    emitConfigChangedEvent("DSServer");
                    System.out.println("++SiteParametersPage emit DSMainConstants.AMBER event");
                    emitConfigChangedEvent("Amber");
                } else {
                    System.out.println("++AccountPoliciesPage emit DSMainConstants.DSSERVER" + domain + " event");
                    emitConfigChangedEvent("DSServer" + domain);
                    System.out.println("++SiteParametersPage emit DSMainConstants.AMBER" + domain + " event");
                    emitConfigChangedEvent("Amber" + domain);
                }
                System.out.println("++AccountPoliciesPage emit DSMainConstants.COMMON event");
                emitConfigChangedEvent("Common");
            }
            catch (Exception ex) {
                throw redirect(ex);
            }
        } else {
            // Display path: fills the bean from the stored configuration using the same 0
            // conventions as the save path.
            try {
                DSServerPropertyBean serverPropsBean =
                        (DSServerPropertyBean) serverConfigurable.getConfig("123");
                DSCommonPropsBean commonPropsBean =
                    (DSCommonPropsBean) commonConfigurable.getConfig("123");
                AmberSettingsBean amberSettingsBean =
                    (AmberSettingsBean) amberConfigurable.getConfig("123");
                AccountPoliciesBean bean = new AccountPoliciesBean();

                // Fetch current values from the beans
                bean.setPasswordAgeInterval(
                    serverPropsBean.getEnablePasswordAging() ?
                    serverPropsBean.getPasswordAgeInterval() : 0);

                bean.setChangePasswordAtFirstLogin(
                    serverPropsBean.getChangePasswordAtFirstLogin()
                    );

                // A stored minimum of 0 is shown as 1, the same default the save path uses for an
                // unchecked box.
                int minPasswordLength =
                    serverPropsBean.getMinimumPasswordLength();
                bean.setMinimumPasswordLength(minPasswordLength == 0 ?
                                              1 : minPasswordLength);

                bean.setMustContainAlpha(serverPropsBean.getMustContainAlpha());
                bean.setMustContainNumeric(serverPropsBean.getMustContainNumeric());
                bean.setMustContainPunctuation(serverPropsBean.getMustContainPunctuation());

                bean.setMayUseUsernameVariants(serverPropsBean.getMayUseUsernameVariants());
                bean.setMustContainMixedCase(serverPropsBean.getMustContainMixedCase());
                bean.setMayReuseCurrentPassword(serverPropsBean.getMayReuseCurrentPassword());
                bean.setEnablePersistentLogin(amberSettingsBean.getEnablePersistentLogin());
                int timeInterval = commonPropsBean.getTimeIntervalForInactiveSessions();
                // A stored Integer.MAX_VALUE (no limit) is shown as 0.
                bean.setTimeIntervalForInactiveSessions(timeInterval == Integer.MAX_VALUE ?
                                                            0 : timeInterval);

                boolean enabled = serverPropsBean.getEnablePasswordLoginFailMax();
                int failedTries = serverPropsBean.getFailedLoginMaxTries();
                bean.setEnablePasswordLoginFailMax(enabled);
                // The enabled flag is copied as stored, and a MAX_VALUE count is shown as 0.
                bean.setFailedLoginMaxTries(failedTries == Integer.MAX_VALUE ?
                                                0 : failedTries);

                generateXML(bean, args);
            }
            catch (Exception ex) {
                throw redirect(ex);
            }
        }
    }

    /**
     * The value parameter is read only when the check parameter is exactly "true"; otherwise
     * defaultValue is returned. With the box checked, a missing or non-numeric value throws
     * NumberFormatException from Integer.parseInt.
     */
    private int parseRequestValue(String checkParameter, String valueParameter, int defaultValue) {
        int val = defaultValue;

        if ("true".equals(mRequest.getParameter(checkParameter))) {
            val = Integer.parseInt(mRequest.getParameter(valueParameter));
        }

        return val;
    }

    /**
     * Returns true when the parameter is exactly "true", and defaultValue for any other value,
     * such as "on", or when it is absent.
     */
    private boolean parseRequestBoolean(String parameter, boolean defaultValue) {
        boolean val = defaultValue;

        if ("true".equals(mRequest.getParameter(parameter))) {
            val = true;
        }

        return val;
    }
    /**
     * Pairs the chosen mode string with its numeric value.
     */
    private static class TernaryValue {
        String ternaryValue;
        int value;
    }
    /**
     * With the mode present but no value, the value falls back to defaultValue; with the mode
     * absent, both fall back to defaults. For example, sessionLogout=timed with no
     * sessionLogoutValue gives ("timed", 0), which the save path stores as MAX_VALUE. A
     * non-numeric value throws NumberFormatException.
     */
    private TernaryValue parseRequestTernary(String ternaryParameter, String defaultTernaryValue,
                                             String valueParameter, int defaultValue) {
        TernaryValue tVal = new TernaryValue();

        if (mRequest.getParameter(ternaryParameter) != null) {
            tVal.ternaryValue = mRequest.getParameter(ternaryParameter);
            if (mRequest.getParameter(valueParameter) != null) {
                tVal.value = Integer.parseInt(mRequest.getParameter(valueParameter));
            } else {
                tVal.value = defaultValue;
            }
        } else {
            tVal.ternaryValue = defaultTernaryValue;
            tVal.value = defaultValue;
        }

        return tVal;
    }
}
