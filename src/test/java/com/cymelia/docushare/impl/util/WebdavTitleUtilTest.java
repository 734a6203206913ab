package com.cymelia.docushare.impl.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Splitting a WebDAV file name into title, handle and extension. */
public class WebdavTitleUtilTest {

    @Test
    public void titleEndingInParenthesisWithoutHandle() throws Exception {
        // A closing parenthesis with no opening one stays in the title, and the handle is null.
        assertArrayEquals(new String[] {"Plan B)", null, "doc"}, WebdavTitleUtil.parseWebdavTitle("Plan B).doc"));
    }
}
