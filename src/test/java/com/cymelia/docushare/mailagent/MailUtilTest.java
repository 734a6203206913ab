/*
 * Checks three mail agent helpers: removeSurroundingPre drops the PRE tags and the trailing
 * newline but keeps the case and leaves plain text alone, removeReFwSeq strips leading Re:/Fwd:
 * prefixes only, and isValidDSClass accepts a Collection handle.
 */
package com.cymelia.docushare.mailagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Helpers the mail agent uses to read a mail's targets and to shape the text it stores. */
public class MailUtilTest {

    @Test
    public void removeSurroundingPreKeepsTheLetterCase() {
        assertEquals("Dear Ann,\nSee the Report.", MailUtil.removeSurroundingPre("<PRE>Dear Ann,\nSee the Report.</PRE>\n"));
        assertEquals("Quarterly Figures", MailUtil.removeSurroundingPre("Quarterly Figures"));
    }

    @Test
    public void subjectWordsStartingLikeAPrefixStay() {
        ThreadMessage tm = new ThreadMessage();
        assertEquals("Report for Q1", tm.removeReFwSeq("Re: Fwd: Report for Q1"));
        // "Reports" begins with the letters of "Re" but has no colon, so the subject stays whole.
        assertEquals("Reports for Q1", tm.removeReFwSeq("Reports for Q1"));
    }

    @Test
    public void collectionHandlesAreValidTargets() {
        assertTrue(MailagentSVC.isValidDSClass("Collection-12"));
    }
}
