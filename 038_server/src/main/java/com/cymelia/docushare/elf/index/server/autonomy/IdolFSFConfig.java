/*
 * Reads and rewrites the import field operations in the file-system fetch config, found under the
 * install directory named by the com.cymelia.docushare.install system property. The constructor
 * checks that the file exists and loads the current custom field names. setImportFields copies the
 * file to a .bak backup and rebuilds it from that backup with a fresh set of field groups after
 * [Import]. getImportFieldOpParams parses the same three-line groups that addImportFieldOp writes,
 * so the two formats must stay in step.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.elf.index.server.IndexServerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class IdolFSFConfig {
    private String fsfcfg = null;
    /**
     * Field names taken from ImportFieldOpParam lines, without the two fixed ref_ fields; filled
     * once by the constructor and not refreshed by setImportFields.
     */
    private Vector importFields = null;

    private static Logger cat = IndexServerImpl.cat;

    public IdolFSFConfig() throws Exception {
        String installdir = System.getProperty("com.cymelia.docushare.install");
        cat.info("*** IdolFSFConfig: installdir = " + installdir);
        fsfcfg = installdir + "/IDOLServer/FileSystemFetch/AutonomyFileSystemFetch.cfg";
        File file = new File(fsfcfg);
        // A missing file fails construction, so every instance points at a config that existed
        // when it was built.
        if (!file.exists()) throw new Exception("IdolFSFConfig: cannot find FSF config.");
        importFields = new Vector();
        getImportFieldOpParams();
    }

    public Vector getImportFields() {
        return importFields;
    }

    /**
     * Writes groups for ref_acl (index 0), ref_parents (1) and then each non-blank entry of fields
     * from 2 upward; null or blank entries are skipped without using an index, so {"title", "",
     * "author"} gets indexes 2 and 3. Any failure is printed and rethrown.
     */
    public void setImportFields(Vector fields) throws Exception {
        try {
            File cfg = new File(fsfcfg);
            File bak = new File(fsfcfg + ".bak");
            // The old backup is deleted so copyFile makes a fresh one; the original is deleted
            // because the loop below reads from the backup and recreates the file.
            if (bak.exists()) bak.delete();
            FileUtils.copyFile(cfg, bak);
            cfg.delete();
            BufferedReader in = null;
            PrintWriter out = null;
            in = new BufferedReader(new InputStreamReader(new FileInputStream(fsfcfg + ".bak"), "UTF-8"));
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fsfcfg), "UTF-8"), true);
            String buf = null;
            // State 0 copies lines up to and including [Import], state 1 emits the generated
            // groups, and state 2 copies the rest while dropping every line starting with
            // ImportFieldOp, so no old group is left beside the new ones.
            int state = 0;
            int index = 0;
            while ((buf = in.readLine()) != null) {
                if (state == 0) {
                    if (buf.startsWith("[Import]")) {
                        state = 1;
                    }
                    out.println(buf);
                } else if (state == 1) {
                    // the line following [Import] is replaced by the generated field operations
                    addImportFieldOp(out, "ref_acl", index++);
                    addImportFieldOp(out, "ref_parents", index++);
                    if (fields != null && fields.size() != 0) {
                        for (int i = 0; i < fields.size(); i++) {
                            String field = (String) fields.elementAt(i);
                            if (field == null || field.trim().length() == 0) continue;
                            addImportFieldOp(out, field, index++);
                        }
                    }
                    state = 2;
                } else if (buf.startsWith("ImportFieldOp"))
                    continue;
                else {
                    out.println(buf);
                }
            }
            in.close();
            out.close();
        } catch (Exception e) {
            System.out.println("IdolToolImpl.setConfigProperty: Caught Exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * For fname title and x 2 this prints ImportFieldOp2=Expand, ImportFieldOpApplyTo2=title_fsf
     * and ImportFieldOpParam2=,;title; the reader turns the last line back into title.
     */
    private void addImportFieldOp(PrintWriter out, String fname, int x) {
        out.println("ImportFieldOp" + x + "=Expand");
        out.println("ImportFieldOpApplyTo" + x + "=" + fname + "_fsf");
        out.println("ImportFieldOpParam" + x + "=,;" + fname);
    }

    private void getImportFieldOpParams() {
        cat.info("IdolFSFConfig.getImportFieldOpParams called...");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fsfcfg), "UTF-8"));
            String buf = null;
            int state = 0;
            while ((buf = in.readLine()) != null) {
                // Lines starting with // are skipped in every state, so a commented-out [Import]
                // or group line is never read.
                if (buf.startsWith("//")) continue;
                if (state == 0) {
                    if (buf.startsWith("[Import]")) {
                        state = 1;
                    }
                } else if (buf.startsWith("ImportFieldOpParam")) {
                    cat.info("IdolFSFConfig.getImportFieldOpParams: buf = " + buf);
                    int x = buf.indexOf(";");
                    // The name is the text after the first semicolon, so ",;title" gives "title".
                    String fieldname = buf.substring(x + 1);
                    // setImportFields always writes these two, so they stay out of the editable
                    // list.
                    if (!fieldname.equals("ref_acl") && !fieldname.equals("ref_parents")) {
                        cat.info("IdolFSFConfig.getImportFieldOpParams: adding " + fieldname);
                        importFields.addElement(fieldname);
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            // Read errors are only logged, so the list keeps whatever was added before the
            // failure.
            cat.error("IdolFSFConfig.getImportFieldOpParams: Caught Exception: " + e.getMessage());
        }
    }
}
