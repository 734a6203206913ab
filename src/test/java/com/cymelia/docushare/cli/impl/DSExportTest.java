/*
 * Puts one export job into ExportJobManager's private job list by reflection, and expects the list
 * to empty within five seconds after the manager starts. The job's start is overridden to wait
 * until its thread ends, so the job is already done when start returns, and the manager must still
 * remove it.
 */
package com.cymelia.docushare.cli.impl;

import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.cli.XMLUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The multi-thread export job pool. */
public class DSExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jobThatFinishesAtOnceIsRemoved() throws Exception {
        new XMLUtils().makeExpFile(folder.getRoot().getPath(), new String[] {"out"}, true, "UTF-8");
        DSExport export = new DSExport() {
            @Override
            protected void processObject(DSObject obj, boolean isNested, StringBuffer stf) {
            }
        };
        DSObject obj = (DSObject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DSObject.class},
            (p, m, a) -> null);
        // ExportJobManager and exportThread are both inner classes, so each is created through the
        // export instance.
        DSExport.ExportJobManager manager = export.new ExportJobManager();
        // The job is done before start returns, as when a worker skips an object at once.
        DSExport.exportThread job = export.new exportThread(obj, false) {
            @Override
            public synchronized void start() {
                super.start();
                try {
                    join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        Field f = DSExport.ExportJobManager.class.getDeclaredField("joblist");
        f.setAccessible(true);
        // The cast of the private field is unchecked. The test adds to this list and polls it
        // directly, sharing it with the manager.
        List<Object> joblist = (List<Object>) f.get(manager);
        joblist.add(job);
        manager.start();
        try {
            long end = System.currentTimeMillis() + 5000;
            // The loop polls every 50 ms until the list is empty or 5000 ms have passed, so a
            // manager that never removes the job fails the test instead of hanging it.
            while (!joblist.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue(joblist.isEmpty());
        } finally {
            manager.close();
        }
    }
}
