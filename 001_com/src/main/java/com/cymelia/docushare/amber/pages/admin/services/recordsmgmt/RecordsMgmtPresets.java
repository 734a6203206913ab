/*
 * Admin page for the order in which user, group and collection presets take precedence. A first
 * visit loads the stored order from the Common configurable, falling back to a default when it is
 * empty. A submit stores the posted order, while an up or down press swaps the selected entry with
 * its neighbour without saving. Every path ends by building, in classificationPresets, an HTML
 * select of the three entries plus a hidden field carrying the comma-separated order, so the next
 * post returns the current order as the presets parameter.
 */
package com.cymelia.docushare.amber.pages.admin.services.recordsmgmt;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;

import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RecordsMgmtPresets extends ServicePage implements LicenseCheckPage {

    /**
     * Fallback order and the keys getPresetLabel recognises, compared without regard to case.
     */
    private static final String userPreset = "user";
    private static final String groupPreset = "group";
    private static final String collectionPreset = "collection";

    /**
     * Request parameter names: presets carries the hidden order, presetSelect the entry chosen in
     * the list.
     */
    private static final String presets = "presets";
    private static final String presetSelect = "presetSelect";

    /**
     * HTML fragment for the precedence list, rebuilt by every path through process.
     */
    protected String classificationPresets;

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException, RedirectionException 
    {
        // Writes each request parameter name and its values to standard output before any
        // handling.
        Enumeration pNames = aRequest.getParameterNames();
        while (pNames.hasMoreElements()) {
            String currName = (String)pNames.nextElement();
            String[] values = aRequest.getParameterValues(currName);
            System.out.print(currName + ": ");
            for (int i = 0; i < values.length; i++) 
                System.out.print(values[i] + " ");
            System.out.println();
        }

        IConfigurable configurableCommon =  
            getIConfigurable("Common", 2);
        DSCommonPropsBean commonPropsBean = null;

        String up = mRequest.getParameter("up");
        String down = mRequest.getParameter("down");
        
        // Up and down take priority: submit is considered only when neither is present.
        if ((up == null) && (down == null)) {
            if (mRequest.getParameter("submit") != null) {
                try {
                    // The posted order is stored as received, then parsed again to redraw the
                    // list.
                    String currPrecedence = mRequest.getParameter(presets);
                    commonPropsBean = (DSCommonPropsBean)configurableCommon.getConfig("123");
                    commonPropsBean.setRecordPresetPrecedence(currPrecedence);
                    configurableCommon.setConfig(commonPropsBean, "123");

                    doClassificationPresets(currPrecedence);
                }
                catch (Exception ex) {
                    throw redirect(ex);
                }  
            } else {   // 1st time page is displayed, no submit and no up/down are defined
                try {
                    commonPropsBean = 
                        (DSCommonPropsBean)configurableCommon.getConfig("123");

                    String precedence = commonPropsBean.getRecordPresetPrecedence();
                    // An empty stored value is shown in this default order but is not saved until
                    // a submit.
                    if ((precedence == null)||(precedence.length() == 0)) 
                        precedence = "Collection,Group,User";
                    doClassificationPresets(precedence);
                }
                catch (Exception ex) {
                    throw redirect(ex);
                }              
            }
        } 
        else { // the user pressed up or down, check what he selected
            String movingPreset = mRequest.getParameter(presetSelect);

            // Up or down with nothing selected shows the posted order unchanged.
            if ((movingPreset == null) || (movingPreset.length() == 0)) {
                // the up/down was pressed but nothing was selected
                doClassificationPresets(mRequest.getParameter(presets));
                return;
            }

            // The order comes back from the hidden field, so moves made earlier but not yet
            // submitted carry over from one press to the next.
            String currPrecedence = mRequest.getParameter(presets);

            String[] presetValues = getPrecedence(currPrecedence);
            
            int foundIndex = 0;  //  if not found, than set it to the first element
            for (int i = 0 ; i < 3; i++) {
                // Match is case-insensitive against the posted entries; with order
                // "collection,group,user" and selection "user", foundIndex is 2.
                if (presetValues[i].equalsIgnoreCase(movingPreset)) {
                    foundIndex = i;
                    break;
                }
            }
            
            // Up swaps with the previous entry, so that example becomes collection, user, group;
            // the top entry cannot move up.
            if (up != null) {  // up was pressed - a selection has to be found
                if (foundIndex != 0) {
                    String temp = presetValues[foundIndex - 1];
                    presetValues[foundIndex - 1] = presetValues[foundIndex];
                    presetValues[foundIndex] = temp;    
                }
            } 
            else {   // down was pressed
                if (foundIndex != 2) {
                    String temp = presetValues[foundIndex + 1];
                    presetValues[foundIndex + 1] = presetValues[foundIndex];
                    presetValues[foundIndex] = temp;    
                }
            }
            
            try {
                doClassificationPresets(presetValues);
            }
            catch (Exception ex) {
                throw redirect(ex);
            }
        }
    }
    
  
    protected void cleanup()
    {
        super.cleanup();
    }

    public long getDSLicenseCode()
    {
        return(34L);
    }


    /**
     * Parses a comma-separated order into three entries and renders them.
     */
    protected void doClassificationPresets(String presetOrder) 
    {
        String[] presetValues = getPrecedence(presetOrder);

        doClassificationPresets(presetValues);
    }


    /**
     * Expects at least three entries; option values and the hidden field are escaped, while the
     * labels come from getMessage lookups. The list shows three rows at once, in the given order.
     */
    protected void doClassificationPresets(String[] presetValues) 
    {
        String preset1Label = getPresetLabel(presetValues[0]);
        String preset2Label = getPresetLabel(presetValues[1]);
        String preset3Label = getPresetLabel(presetValues[2]);

        StringBuffer buf = new StringBuffer();
        buf.append("<select name=\"");      buf.append(presetSelect);                     buf.append("\" tabindex=\"1\" size=\"3\">");
        buf.append("<option value=\"");     buf.append(escapeHtml(presetValues[0]));    buf.append("\" >");
        buf.append(preset1Label);           buf.append("</option>");
        buf.append("<option value=\"");     buf.append(escapeHtml(presetValues[1]));    buf.append("\" >");
        buf.append(preset2Label);           buf.append("</option>");
        buf.append("<option value=\"");     buf.append(escapeHtml(presetValues[2]));    buf.append("\" >");
        buf.append(preset3Label);           buf.append("</option>");
        buf.append("</select>");
        buf.append("<input type=\"hidden\" name=\""); buf.append(presets); buf.append("\" value=\"");
        buf.append(escapeHtml(presetValues[0])); buf.append(",");
        buf.append(escapeHtml(presetValues[1])); buf.append(",");  
        buf.append(escapeHtml(presetValues[2])); buf.append("\" />");

        classificationPresets = buf.toString();
    }


    // escapes request-supplied text placed into HTML attribute values
    private static String escapeHtml(String value)
    {
        if (value == null) return null;
        // Ampersands are replaced first so the entities added by later replacements are not
        // escaped a second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }


    /**
     * Maps a preset key to its localized label, ignoring case; any other key yields null, which
     * StringBuffer.append renders as the text null.
     */
    private String getPresetLabel(String key)
    {
        if (userPreset.equalsIgnoreCase(key)) return getMessage("service.recordsmgmt.userPreset");
        if (groupPreset.equalsIgnoreCase(key)) return getMessage("service.recordsmgmt.groupPreset"); 
        if (collectionPreset.equalsIgnoreCase(key)) return getMessage("service.recordsmgmt.collectionPreset");
        return null;
    }


    /**
     * Splits on the first two commas and trims each part, so "Collection, Group ,User" gives
     * Collection, Group and User. Text after the second comma, commas included, all goes to the
     * third entry, so "a,b,c,d" gives c,d there.
     */
    private String[] getPrecedence(String presetOrder)
    {
        String[] precedence = new String[3];
        int firstCommaIndex = presetOrder.indexOf(',');
        int secondCommaIndex = presetOrder.indexOf(',', firstCommaIndex + 1);

        // Fewer than two commas yields the order user, group, collection; with a single comma the
        // second search starts after it and fails.
        if ((firstCommaIndex == -1)||(secondCommaIndex == -1)) {
            precedence[0] = userPreset;
            precedence[1] = groupPreset;
            precedence[2] = collectionPreset;
        }
        else {
            precedence[0] = presetOrder.substring(0, firstCommaIndex).trim();
            precedence[1] = presetOrder.substring(firstCommaIndex + 1, secondCommaIndex).trim();
            precedence[2] = presetOrder.substring(secondCommaIndex + 1).trim();
        }

        return precedence;

    }
}
