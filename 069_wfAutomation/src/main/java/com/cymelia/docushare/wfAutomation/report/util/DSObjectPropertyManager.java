/*
 * Converts one named property of a repository object into display text for reports. It picks a
 * locale, using the request's when a request is given and the session's otherwise, and confirms
 * the class declares the property, ignoring case. It then branches on the property type: menu
 * values become localized labels, dates go through DateUtils, and description text is stripped of
 * HTML tags. Integers and other types use their string form. Any exception on the way is logged
 * and yields an empty string, so callers never get null.
 */
package com.cymelia.docushare.wfAutomation.report.util;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.wfAutomation.logs.WFAutomationLog;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class DSObjectPropertyManager {

    /**
     * Returns "" when the class has no such property, when the stored value is null, or when any
     * step throws.
     */
    public static String getPropertyValue(DSObject dsObject, String propName, DSSession dsSession, HttpServletRequest request) {
        String propertyValue = "";
        try {
            DSClass dsClass = dsObject.getDSClass();
            // The session locale is only a default, because a non-null request replaces it on the
            // next lines.
            Locale locale = Localized.getDSSessionLocale(dsSession);
            if (request != null) {
                locale = Localized.getRequestLocale(request);
            }
            boolean flag = false;
            // A linear scan over the class's property names, compared with equalsIgnoreCase, so a
            // property asked for as "Title" is found when the class declares "title".
            String[] allProps = dsClass.getPropNames();
            for (int i = 0; i < allProps.length; i++) {
                String tmpName = allProps[i];
                if (tmpName.equalsIgnoreCase(propName)) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                DSPropDesc propDesc = dsClass.getPropDesc(propName);
                if (propDesc.getType() == DSPropTypes.MENU) {
                    if (propDesc.isMultiValued()) {
                        // A multi-valued menu with no value leaves the result as "".
                        if (dsObject.get(propName) != null) {
                            DSMenuPropDesc menuDesc = (DSMenuPropDesc) propDesc;
                            String[] menuItems = (String[]) dsObject.get(propName);
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < menuItems.length; i++) {
                                String menuItem = "";
                                try {
                                    // Each stored menu key is turned into its label for the chosen
                                    // locale; a failed lookup is logged and the raw key is shown
                                    // instead, so one bad item does not empty the whole result.
                                    menuItem = menuDesc.getMenuDescLabel(menuItems[i], locale);
                                } catch (Exception e) {
                                    WFAutomationLog.logger.error("Exception 1  in getPropertyValue()", e);
                                    menuItem = menuItems[i];
                                }
                                // Every label is followed by ";" and the last one is cut off
                                // below. For example, the keys ["a","b"] with labels "Alpha" and
                                // "Beta" build "Alpha;Beta;", which becomes "Alpha;Beta".
                                buffer.append(menuItem + ";");
                            }
                            // An empty array skips the trim, which would otherwise call
                            // substring(0, -1) on an empty buffer.
                            if (menuItems.length > 0) {
                                String str = buffer.toString();
                                propertyValue = str.substring(0, str.length() - 1);
                            }
                        }
                    } else {
                        Object object = dsObject.get(propName);
                        if (object != null) {
                            DSMenuPropDesc menuDesc = (DSMenuPropDesc) propDesc;
                            propertyValue = "";
                            try {
                                // A single-valued menu follows the same rule: the label if it
                                // resolves, otherwise the stored value's toString.
                                propertyValue = menuDesc.getMenuDescLabel(object.toString(), locale);
                            } catch (Exception e) {
                                WFAutomationLog.logger.error("Exception 2 in getPropertyValue()", e);
                                propertyValue = object.toString();
                            }
                        }
                    }
                } else if (propDesc.getType() == DSPropTypes.DATE) {
                    // The value is cast to Date, and the request and locale are passed on so
                    // DateUtils can apply the same locale precedence.
                    Date date = (Date) dsObject.get(propName);
                    if (date != null) {
                        propertyValue = DateUtils.getStringFromDate(date, request, locale);
                    }
                } else if (propDesc.getType() == DSPropTypes.INTEGER) {
                    Object object = dsObject.get(propName);
                    if (object != null) {
                        propertyValue = object.toString();
                    }
                } else {
                    propertyValue = "";
                    // Only a property named "description", in any case, has its HTML removed. When
                    // its value is null, toString throws and the outer catch returns "".
                    if (propName.equalsIgnoreCase("description")) {
                        propertyValue = getStringWithoutHTMLTags(dsObject.get(propName).toString());
                    } else {
                        Object object = dsObject.get(propName);
                        if (object != null) {
                            propertyValue = object.toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            WFAutomationLog.logger.error("Exception 3 in getPropertyValue()", e);
            propertyValue = "";
        }
        return propertyValue;
    }

    // Removes "&nbsp;" and the tags from an HTML string, keeping stray '<' characters.
    private static String getStringWithoutHTMLTags(String str) {
        // Walks the string from each '<' to the next '>', keeping the text outside tags. For
        // example, "a<b>c" gives "ac". When a second '<' comes before the '>', the first '<' and
        // the text after it are kept: "x<y<z>w" gives "x<yw". An unclosed '<' is kept with the
        // rest, so "a<b" stays "a<b".
        StringBuffer buffer = new StringBuffer();
        str = str.replaceAll("&nbsp;", "");
        // The loop is controlled only by length, which is set to 0 to stop once no more tags
        // remain.
        for (int length = str.length(); length > 0;) {
            int index_1 = str.indexOf("<");
            if (index_1 != -1) {
                buffer.append(str.substring(0, index_1));
                str = str.substring(index_1 + 1);
                int i = str.indexOf(">");
                if (i != -1) {
                    int index_2 = str.indexOf("<");
                    // Each '<' found before the pending '>' is written back out as text, and the
                    // search then moves on to the next '<'.
                    while (index_2 != -1 && index_2 < i) {
                        buffer.append("<");
                        buffer.append(str.substring(0, index_2));
                        str = str.substring(index_2 + 1);
                        i = str.indexOf(">");
                        index_2 = str.indexOf("<");
                    }
                    // The tag, up to and including its '>', is dropped, and the loop continues on
                    // the remainder.
                    str = str.substring(i + 1);
                    length = str.length();
                } else {
                    buffer.append("<");
                    buffer.append(str);
                    length = 0;
                }
            } else {
                buffer.append(str);
                length = 0;
            }
        }
        return buffer.toString();
    }

}
