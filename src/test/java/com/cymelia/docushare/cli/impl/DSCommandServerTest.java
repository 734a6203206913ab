/*
 * Runs each sub-command of the command-line tool as a separate Java process against the shared
 * running server, then checks its exit code and the text it prints. Every test builds its process
 * through run, which starts the named main class with the bin folder under the server's home as
 * the working directory and with the server's JVM options. The write test depends on the server
 * refusing changes. The read, export and translation tests check content that the seeded site or
 * files written to the temporary folder supply. Each assertion passes the process output as its
 * message, so a failure shows what the command printed.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.CoreServer;
import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sub-commands of the command-line tool against the running server, started as the launch
 * scripts start them (their own JVM, one folder below the install's config), each logging in
 * with the service credential. Reads answer from the database; the licence is expired, so every
 * write is refused.
 */
public class DSCommandServerTest {

    /**
     * Holds a fresh folder for each test's CSV, schema, migration and upload files, and JUnit
     * removes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File bin;

    /**
     * Each test starts from CoreServer.start(). The bin folder is created here because every
     * command process uses it as its working directory, so it must exist before run is called.
     */
    @Before
    public void setUp() throws Exception {
        CoreServer.start();
        bin = new File(CoreServer.HOME, "bin");
        bin.mkdirs();
    }

    /**
     * The first element of args is the sub-command's own name, for example "dsgetprop", which goes
     * to the process ahead of its options, so each call repeats it.
     */
    private JavaRun.Result run(Class<?> command, String... args) throws Exception {
        return JavaRun.run(bin, null, CoreServer.OPTIONS, command.getName(), args);
    }

    @Test
    public void getPropReadsObjectsAndServerProperties() throws Exception {
        // Reads two properties of one seeded group, and the output must list each property name
        // followed by whitespace and its value.
        JavaRun.Result group = run(DSGetProp.class, "dsgetprop", "Group-2", "title", "isRecord");
        assertEquals(group.output, 0, group.exitCode);
        // (?s) lets . cross line breaks. matches() must cover the whole output, so the pattern is
        // padded with .* on both ends, and title must come before isRecord.
        assertTrue(group.output, group.output.matches("(?s).*title\\s+Content Administrators.*isRecord\\s+false.*"));

        // The handle "server" reads a server property rather than an object's.
        JavaRun.Result server = run(DSGetProp.class, "dsgetprop", "server", "siteName");
        assertTrue(server.output, server.output.matches("(?s).*siteName\\s+DocuShare.*"));
    }

    @Test
    public void writesAreRefusedWhileTheLicenceIsExpired() throws Exception {
        // The refused change must end the process with exit code 1 and a server error message.
        JavaRun.Result setProp = run(DSSetProp.class, "dssetprop", "-q", "Group-4", "description", "changed");
        assertEquals(setProp.output, 1, setProp.exitCode);
        assertTrue(setProp.output, setProp.output.contains("Server error"));

        // A refused delete does not fail the process here; it reports a total of zero deleted.
        JavaRun.Result delete = run(DSDelete.class, "dsdelete", "-q", "Group-3");
        assertTrue(delete.output, delete.output.contains("Total 0 object(s) deleted."));

        File csv = groupCsv();
        // -w runs the import without writing, but it still parses the CSV and counts its one Group
        // row.
        JavaRun.Result whatIf = run(DSImport.class, "dsimport", "-q", "-w", "add", csv.getPath());
        assertTrue(whatIf.output, whatIf.output.contains("Processed 1 Group objects"));
        new File(folder.getRoot(), "groups.tmp.xml").delete();

        // The same CSV without -w tries to create Group-900 and must report that creation failed.
        JavaRun.Result add = run(DSImport.class, "dsimport", "-q", "add", csv.getPath());
        assertTrue(add.output, add.output.contains("Import creation/process Group-900 failed"));

        File in = folder.newFolder("in");
        Files.write(new File(in, "scan.txt").toPath(), "scanned".getBytes(StandardCharsets.UTF_8));
        // The upload is refused before any file is taken, so the source file must still be in
        // place afterwards.
        JavaRun.Result upload = run(DSUpload.class, "dsupload", "-q", "-t", "0", "-i", in.getPath(), "-c", "Collection-1");
        assertTrue(upload.output, upload.output.contains("Require valid license to use this tool"));
        assertTrue(new File(in, "scan.txt").isFile());
    }

    @Test
    public void statisticsListsAndReports() throws Exception {
        // One valid and one invalid class name: the invalid one is reported in the output, yet the
        // process still exits 0.
        JavaRun.Result stats = run(DSStats.class, "dsstats", "User", "Nope");
        assertEquals(stats.output, 0, stats.exitCode);
        // Each counted class prints on its own line as two spaces, the class name, a run of dots
        // and then the count.
        assertTrue(stats.output, stats.output.matches("(?s).*  User\\.+\\d+\n.*") && stats.output.contains("Nope is not valid class name"));

        JavaRun.Result server = run(DSListProp.class, "dslistprop", "Server");
        // Read-only Server properties are flagged with "(ReadOnly)", then padding spaces and a tab
        // before the property name, and the check needs that exact spacing.
        assertTrue(server.output, server.output.contains("(ReadOnly)     \tversion"));

        // On the seeded site the orphan list is empty. The trash can count may be any number, and
        // the host command prints each host with its address.
        assertTrue(run(DSOrphan.class, "dsorphan", "list").output.contains("No orphaned object found."));
        assertTrue(run(DSTrashcan.class, "dstrashcan", "list", "all").output.matches("(?s).*\\d+ object\\(s\\) in the trash can.*"));
        assertTrue(run(DSHost.class, "dshost", "host").output.contains(", address = "));
    }

    @Test
    public void exportTheSchemaAndTheMigrationDataAndIndexTheXmlData() throws Exception {
        File schema = new File(folder.getRoot(), "schema.xml");
        // Writes the whole schema to a file, which must show host_ID as null and contain a
        // Collection class element.
        JavaRun.Result export = run(DSSchema.class, "dsschema", "export", schema.getPath());
        assertEquals(export.output, 0, export.exitCode);
        String xml = new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<host_ID>null</host_ID>") && xml.contains("<schema_class classname=\"Collection\""));

        File out = folder.newFolder("migration");
        JavaRun.Result mexport = run(DSMExport.class, "dsmexport", "-q", "-d", out.getPath(), "start", "Group");
        assertEquals(mexport.output, 0, mexport.exitCode);
        File migration = new File(out, "Migration/Migration.xml");
        String data = new String(Files.readAllBytes(migration.toPath()), StandardCharsets.UTF_8);
        assertTrue(data, data.contains("Group-2"));
        // Importing that file back into the same site must process the groups yet report none of
        // them as new.
        JavaRun.Result mimport = run(DSMImport.class, "dsmimport", "-q", "start", migration.getPath());
        assertTrue(mimport.output, mimport.output.matches("(?s).*Processed \\d+ Group objects, of which 0 new\\..*"));

        // This tool takes its options in single-dash long form, and with no documents on the site
        // it reports the class as empty.
        JavaRun.Result xdb = run(XDBIndex.class, "xdb_index", "-classname", "Document", "index");
        assertTrue(xdb.output, xdb.output.contains("Class Document has no objects."));
    }

    @Test
    public void translatesTheSchemaOfAnOlderSite() throws Exception {
        // Builds a minimal older-site folder. classes.xml defines a File class with a project
        // attribute marked system 0 and a title attribute marked system 1, and propmsg.xml gives
        // project a label and help text.
        File site = folder.newFolder("ds22");
        Files.write(new File(site, "classes.xml").toPath(), ("<classes><File><__attributes__>"
            + "<item><system>0</system><name>project</name><type>String</type></item>"
            + "<item><system>1</system><name>title</name><type>String</type></item>"
            + "</__attributes__></File></classes>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(site, "propmsg.xml").toPath(), ("<messages><project.File_label>Project</project.File_label>"
            + "<project.File_help>Project code</project.File_help></messages>").getBytes(StandardCharsets.UTF_8));

        // DSTrans lives in another package, so its name is written in full. -d names the folder
        // under which the tool writes dstrans/schema31.xml.
        JavaRun.Result trans = run(com.cymelia.docushare.cli.trans.DSTrans.class, "dstrans", "-q", "-d", folder.getRoot().getPath(),
            "schema", site.getPath());
        assertEquals(trans.output, 0, trans.exitCode);
        String schema = new String(Files.readAllBytes(new File(folder.getRoot(), "dstrans/schema31.xml").toPath()), StandardCharsets.UTF_8);
        // File comes out as Document carrying project, while the system attribute title is left
        // out of the translated schema.
        assertTrue(schema, schema.contains("<schema_class classname=\"Document\"") && schema.contains("name=\"project\" className=\"Document\""));
        assertTrue(schema, !schema.contains("name=\"title\""));
    }

    @Test
    public void exportLockAndUnlockLeaveSystemObjectsAlone() throws Exception {
        File out = new File(folder.getRoot(), "out");
        // Exporting group Group-5 with -g ends the run with the message that nothing exportable
        // was found.
        JavaRun.Result export = run(DSExport.class, "dsexport", "-q", "-d", out.getPath(), "-g", "Group-5");
        assertTrue(export.output, export.output.contains("Export was terminated due to no exportable class/object"));

        // Locking and unlocking apply only to documents, so both refuse a group handle with the
        // same message.
        JavaRun.Result unlock = run(DSUnlock.class, "dsunlock", "-q", "Group-2");
        assertTrue(unlock.output, unlock.output.contains("Group-2 is not an valid DSDocument class"));
        JavaRun.Result lock = run(DSLock.class, "dslock", "-q", "Group-2");
        assertTrue(lock.output, lock.output.contains("Group-2 is not an valid DSDocument class"));
    }

    /** A group to import, with the header block that names the version of this server. */
    private File groupCsv() throws Exception {
        // The version is read from the running server so the header names it. The CSV is a host
        // block (title row, column names, one value row), a blank line, then a Group block with
        // handle and title columns and one row for Group-900, ending in a blank line.
        String version = CoreServer.adminSession().getServerProperty("version").toString();
        File csv = new File(folder.getRoot(), "groups.csv");
        Files.write(csv.toPath(), ("DocuShare Host,,,\nhost,port,encoding,version\nlocalhost,8080,UTF-8," + version
            + "\n\nGroup\nhandle,title\nGroup-900,Imported group\n\n").getBytes(StandardCharsets.UTF_8));
        return csv;
    }
}
