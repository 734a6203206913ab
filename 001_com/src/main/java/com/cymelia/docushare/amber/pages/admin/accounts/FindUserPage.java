/*
 * Serves a user search form and runs the search once it is submitted. process uses the Submit
 * parameter to tell a first visit from a submission. On submission, processCreate validates the
 * input. If it passes, findUsers fills mUsers and an icon path is set; if not, the form XML is
 * rebuilt with the errors. generateTheXML builds the form from a header, an optional domain menu,
 * three user fields and a footer, and cleanup clears the per-request state.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.display.ClassIconsBean;
import com.cymelia.docushare.amber.pages.common.FindDSObjectPage;
import com.cymelia.docushare.amber.util.PNGImageUtility;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FindUserPage extends FindDSObjectPage {

    /**
     * Holds the findUsers result, set only on a submit with no validation errors; it stays null on
     * a first visit or when validation fails.
     */
    protected ArrayList mUsers = null;
    /**
     * The "images/" prefix joined to whatever icon name the class-icons bean returns for "User";
     * set on the same path as mUsers.
     */
    protected String mImageURL = null;
    /**
     * Built on each submit from the session, the VDF manager and the request; getImage depends on
     * it.
     */
    private PNGImageUtility mPNGImageUtility = null;

    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, RedirectionException {
        // The handle is fetched on every request but read only after a search succeeds.
        IConfigurable configurable = getIConfigurable("classicons", 2);
        ClassIconsBean classIcons = null;

        // Any Submit parameter, whatever its value, marks a submitted search; without it the blank
        // form is produced.
        if (mRequest.getParameter("Submit") != null) {
            try {
                // Created before validation, so it exists whether the search runs or the form is
                // redisplayed with errors.
                mPNGImageUtility = new PNGImageUtility(mDSSession, mAmberUtility.getVDFManager(), mRequest);
                // A null array means validation found no errors; any non-null array, even an empty
                // one, takes the redisplay branch.
                ErrorMessage[] errors = processCreate("User");

                if (errors == null) {
                    // No error, run find.
                    mUsers = findUsers();
                    classIcons = (ClassIconsBean) configurable.getConfig("123");
                    mImageURL = "images/" + classIcons.retrieveIcon("User");
                } else {
                    // There was an error, redisplay form.
                    mXML = generateTheXML("User", 3, errors);
                }
            } catch (Exception ex) {
                // A failure in validation, the search or the icon lookup leaves the page through
                // redirect instead of producing partial output.
                throw redirect(ex);
            }
        } else {
            // First time, generate clean form.
            mXML = generateTheXML("User", 3, null);
        }
    }

    /**
     * mode picks the domain list, with 2 using mInternalDomains and any other value using
     * mDomains, and only mode 3 puts a "*" entry first. This class always passes 3, so domains "a"
     * and "b" give the menu entries "*", "a", "b", each domain serving as its own value and label.
     */
    private String generateTheXML(String className, int mode, ErrorMessage[] errors) throws RedirectionException {
        DSClass dsClass = null;
        StringBuffer buf = new StringBuffer();
        boolean domainEnabled = isDomainEnabled();

        try {
            dsClass = mDSSession.getDSClass(className);
            buf.append(generateHeader(null, className, mode));

            if (domainEnabled) {
                String[] theDomains = (mode == 2 ? mInternalDomains : mDomains);
                ArrayList list = new ArrayList();
                if (mode == 3) {
                    list.add(new Attribute("*", getMessage("AllDomains")));
                }
                for (int x = 0; x < theDomains.length; x++) {
                    list.add(new Attribute(theDomains[x], theDomains[x]));
                }
                Attribute[] attribute = (Attribute[]) list.toArray(new Attribute[list.size()]);
                // The same array is passed as both arguments. The last three flags are constants
                // except mode == 0, which is false for the mode 3 used here.
                buf.append(createMenuPropDesc("domain", getMessage("form.domain"), attribute, attribute, "User.domain", false, true, (mode == 0), false));
            }
            buf.append(getDSClassXML(dsClass));
            buf.append(generateFooter(errors));
        } catch (Exception ex) {
            throw redirect(ex);
        }
        return buf.toString();
    }

    /**
     * Renders only username, last_name and first_name, in the order getPropDescs returns them, and
     * skips domain, which the menu already covers. Submitted text is trimmed and converted to the
     * property type, so a redisplayed form keeps what the user typed.
     */
    private String getDSClassXML(DSClass theDSClass) {
        StringBuffer buf = new StringBuffer();
        try {
            DSPropDesc props[] = theDSClass.getPropDescs();
            for (int k = 0; k < props.length; k++) {
                String name = props[k].getName();

                // Skip domain property here.
                if (name.equals("domain")) {
                    continue;
                }

                if (name.equals("username")
                        || name.equals("last_name")
                        || name.equals("first_name")) {
                    Object value = null;
                    String theValue = mRequest.getParameter(name);
                    // With no parameter, as on a first visit, value stays null and the field is
                    // rendered with a null value.
                    if (theValue != null) {
                        value = convertValue(theValue.trim(),
                                                       props[k].getDefaultValue(),
                                                       props[k].getType());
                    }
                    // val is used only in the debug output below.
                    String val = (value == null ? "" : value.toString());
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("name = " + name);
                        mLogger.debug("value = " + val);
                        mLogger.debug("-------------------------------------------");
                    }
                    buf.append(getPropDescXML(props[k], theDSClass, value));
                }
            }
        } catch (Exception ex) {
            throw redirect(ex);
        }
        return buf.toString();
    }

    /**
     * mPNGImageUtility is set only on a submit, so calling this on a first visit or after cleanup
     * fails.
     */
    protected String getImage(String icon) {
        return mPNGImageUtility.getImage(icon);
    }

    @Override
    protected void cleanup() {
        super.cleanup();

        mUsers = null;
        mImageURL = null;
        mPNGImageUtility = null;
    }
}
