package com.cymelia.docushare.index.server.autonomy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.index.server.JobEntry;

import org.junit.Test;

/**
 * A conversion job that runs past its time limit is stopped and closed by the conversion manager;
 * the caller waiting on it still sees it done, with the time-out as its error.
 */
public class CvJobTest {

    @Test
    public void timedOutJobStaysDoneWithItsErrorAfterClose() throws Exception {
        CvJob job = new CvJob(new JobEntry(new DSHandle("Document-12")), "text");
        job.setStatus(CvMgr.RUNNING);
        job.starttime = System.currentTimeMillis() - (IdolIndexMgr.timeout + 6) * 60 * 1000L;

        assertTrue(job.timedOut());
        job.close(); // as the manager does for a timed-out job

        assertTrue(job.isDone());
        assertNotNull(job.getException());
    }
}
