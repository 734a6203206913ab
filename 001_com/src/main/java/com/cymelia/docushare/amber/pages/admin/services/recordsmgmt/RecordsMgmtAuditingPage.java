/*
 * Admin page that reads the server's audit settings, optionally saves a submitted form, and hands
 * the resulting flags to generateXML. Server properties come from the DSServer configurable. On a
 * Submit post, each checkbox parameter becomes a boolean, and the checked operations are packed
 * into an int array of codes and stored together with the data-capture flag. Whether or not a save
 * happened, the flags are then read back from the properties bean through isEnabled into a
 * RecordsMgmtAuditingBean. Any exception is turned into a redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.recordsmgmt;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;

import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class RecordsMgmtAuditingPage extends ServicePage implements LicenseCheckPage {

    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
        throws ServletException, RedirectionException
    {
        IConfigurable serverConfigurable = getIConfigurable("DSServer", 2);
        RecordsMgmtAuditingBean rmAuditingBean = new RecordsMgmtAuditingBean();
        DSServerPropertyBean serverPropsBean = null;
        HashMap args = new HashMap();
        // These arguments travel with the bean into generateXML; a success message is added only
        // when a save takes place.
        args.put("prependLabel", "service.recordsmgmt.");
        args.put("actionPage", "RecordsMgmtAuditingPage.jsp");

        try {
            serverPropsBean =
                (DSServerPropertyBean)serverConfigurable.getConfig("123");

            if (mRequest.getParameter("Submit") != null) {
                // Boolean.valueOf is true only for the text "true" in any case, so an absent
                // parameter, as for an unchecked box, reads as false.
                boolean captureAuditData = Boolean.valueOf(mRequest.getParameter("AuditDataCapture")).booleanValue();
                boolean auditAdd = Boolean.valueOf(mRequest.getParameter("AuditAdd")).booleanValue();
                boolean auditContentRetrieve = Boolean.valueOf(mRequest.getParameter("AuditContentRetrieve")).booleanValue();
                boolean auditPermissionChanges = Boolean.valueOf(mRequest.getParameter("AuditPermissionChanges")).booleanValue();
                boolean auditUpdate = Boolean.valueOf(mRequest.getParameter("AuditUpdate")).booleanValue();
                boolean auditView = Boolean.valueOf(mRequest.getParameter("AuditView")).booleanValue();

                args.put("success", parseToEntity(getMessage("dscommand.succeed")));
                // Two passes: the first counts checked operations to size the array exactly, the
                // second fills it; with AuditAdd and AuditView checked, countOps reaches 2 and ops
                // becomes {0, 3}.
                int countOps = 0;

                if (auditAdd) countOps++;
                if (auditContentRetrieve) countOps++;
                if (auditPermissionChanges) countOps++;
                if (auditUpdate) countOps++;
                if (auditView) countOps++;

                int[] ops = new int[countOps];
                countOps = 0;

                // audit operation codes: add 0, content retrieve 4, permission change 5, update 2, view 3
                if (auditAdd) ops[countOps++] = 0;
                if (auditContentRetrieve) ops[countOps++] = 4;
                if (auditPermissionChanges) ops[countOps++] = 5;
                if (auditUpdate) ops[countOps++] = 2;
                if (auditView) ops[countOps++] = 3;

                serverPropsBean.setEnabledAuditOps(ops);
                serverPropsBean.setEnableAuditDataCapture(captureAuditData);
                // The bean is written back under the same key it was read with.
                serverConfigurable.setConfig(serverPropsBean, "123");
                
            }

            // now lets load up values, even in the case we saved
            int[] ops = serverPropsBean.getEnabledAuditOps();

            rmAuditingBean.setAuditDataCapture(serverPropsBean.getEnableAuditDataCapture());
            rmAuditingBean.setAuditAdd(isEnabled(ops, 0));
            rmAuditingBean.setAuditContentRetrieve(isEnabled(ops, 4));
            rmAuditingBean.setAuditPermissionChanges(isEnabled(ops, 5));
            rmAuditingBean.setAuditUpdate(isEnabled(ops, 2));
            rmAuditingBean.setAuditView(isEnabled(ops, 3));

            generateXML(rmAuditingBean, args);

        } catch (Exception ex) {
            throw redirect(ex);
        }
    }

    private boolean isEnabled(int[] ops, int operation)
    {
        // Linear search for one operation code; a null or empty array means no operation is
        // enabled, and with ops {0, 3}, code 4 gives false.
        if (ops == null || ops.length == 0) return(false);

        for (int i = 0; i < ops.length; i++) {
            if (ops[i] == operation) return(true);
        }

        return(false);
    }

    protected void cleanup()
    {
        super.cleanup();
    }

    public long getDSLicenseCode()
    {
        return(34L);
    }
}
